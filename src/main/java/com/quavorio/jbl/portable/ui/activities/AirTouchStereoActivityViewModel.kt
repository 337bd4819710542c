/*
 * Pairs a second speaker with the main device into a stereo group and reports the pair's stereo or
 * party state to the UI through LiveData and page-status posts. The UI first calls
 * setSecondaryDeviceInformation and attemptBleConnect. connectionListener then reacts when that
 * speaker connects, and processMsg moves the handshake forward as replies arrive from either
 * speaker: partner MAC exchange, acknowledgement, then group creation or an LLS group update.
 * Listeners are registered in onResume and removed in onPause, so nothing here reacts while the
 * page is paused. stereoGroupID is generated once and reused by both create commands, so primary
 * and secondary receive the same ID.
 */
package com.quavorio.jbl.portable.ui.activities

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.quavorio.jbl.portable.BaseViewModel
import com.quavorio.jbl.portable.model.SpeakerPartyBoostStatus
import com.quavorio.log.Logger
import com.quavorio.sdk.DeviceMgr
import com.quavorio.sdk.connect.DeviceConnector
import com.quavorio.sdk.control.DeviceListener
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.protocol4.cmd.PortableControl
import com.quavorio.sdk.scan.ScanManager
import com.quavorio.sdk.utils.AudioChannel
import com.quavorio.sdk.utils.AuraCastGroupInfo
import com.quavorio.sdk.utils.AuraCastGroupType
import com.quavorio.sdk.utils.AuracastGroupAction
import com.quavorio.sdk.utils.DeviceProtocol
import com.quavorio.sdk.utils.DeviceRole
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.HexUtil.encodeHexStr
import com.quavorio.sdk.utils.HexUtil.hexStringToByteArray
import com.quavorio.sdk.utils.MD5Util.md5ForString
import com.quavorio.sdk.utils.MessageID
import com.quavorio.sdk.utils.StatusCode
import java.util.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AirTouchStereoActivityViewModel : BaseViewModel() {
    private val devicesLiveData = MutableLiveData<List<HmDevice>>()
    /**
     * Receives each status that refreshSpeakerPBStatus recomputes; the UI observes it through
     * getSpeakerPBStatus.
     */
    private val speakerPBStatus = MutableLiveData<SpeakerPartyBoostStatus>()

    /**
     * Target of the handshake commands in processMsg; while it is null, the protocol-4 replies
     * that need it are dropped.
     */
    private var secDevice: HmDevice? = null
    /**
     * Non-null while a playTone coroutine runs, which turns repeat calls into no-ops for about one
     * second.
     */
    private var job: Job? = null
    private var secMacAddress: String? = null



    private var stereoGroupName: String = ""
    /**
     * Set together with secDevice; getPartyBoostStatus treats any non-null value as a formed
     * stereo pair.
     */
    private var secondaryDevice: HmDevice? = null
    /**
     * The speaker whose connection events connectionListener handles; set by attemptBleConnect,
     * cleared by disconnectSecondaryDevice, and used as the partner address in
     * createStereoGroupCommandToPrimary.
     */
    private var actionDevice: HmDevice?=null
    /**
     * Marks a disconnect that disconnectSecondaryDevice requested, so that a status 0 for that
     * speaker is not reported as a failed connection.
     */
    private var disconnectingDevice:HmDevice?=null
    /**
     * Defaults to STEREO_RIGHT until setSecondaryDeviceInformation overrides it; passed into
     * createStereoGroupCommandToSec.
     */
    private var secondaryChannel=AudioChannel.STEREO_RIGHT
    /**
     * Created lazily by whichever create command runs first and never reset here, so later groups
     * reuse it for as long as this view model lives.
     */
    private var stereoGroupID: ByteArray? = null
    private val IS_SHOW_STEREO_INTRODUCTION = "IS_SHOW_STEREO_INTRODUCTION"

    fun deviceList() = devicesLiveData

    fun getSpeakerPBStatus(): MutableLiveData<SpeakerPartyBoostStatus> = speakerPBStatus

    /**
     * Last status posted; refreshSpeakerPBStatus compares the new status against it to detect a
     * switch from stereo to party.
     */
    private var currentStatus = SpeakerPartyBoostStatus.party_one_speaker

    private val scanListener = object : ScanManager.ScanListener {
        override fun onScanResult(scannedDevice: HmDevice) {
            // A scan result from any speaker other than the main device may change the linked
            // speaker count, so the status is recomputed.
            if(!scannedDevice.equals(mainDevice)){
                Logger.d(TAG,"onScanResult refreshSpeakerPBStatus")
                refreshSpeakerPBStatus()
            }
        }

        override fun onDeviceOffline(device: HmDevice) {
            // If the main device goes offline the page closes; any other speaker going offline
            // only triggers a status recompute.
            if(mainDevice.hasSameAddressWith(device)){
                finishSelf()
            }else {
                Logger.d(TAG,"onDeviceOffline refreshSpeakerPBStatus")
                refreshSpeakerPBStatus()
            }
        }

        override fun onScanFailed(code: Int, message: String?) {

        }
    }

    private val connectionListener=object : DeviceConnector.ConnectionListener {
        override fun onStatusChanged(device: HmDevice?, status: Int, protocol: DeviceProtocol) {
            // Events from the main device matter only when it disconnects. Other speakers are
            // handled only if they are the actionDevice that attemptBleConnect targeted.
            if(mainDevice.hasSameAddressWith(device)){
                // 0: disconnected
                if(status== 0){
                    smartPostValue(pageStatus, PAGE_GOTO_PRODUCT_LIST)
                }
            }else if(actionDevice==device){
                when (status) {
                    // 2: connected
                    2 -> {
                        Logger.d(TAG, "Secondary device connected")
                        // Clears any pending disconnect marker, so that a later drop of this
                        // speaker counts as a failure.
                        disconnectingDevice=null
                        device?.let { onSecondaryBLEConnected(it) }
                    }
                    0 -> {
                        // For example, after disconnectSecondaryDevice(B), status 0 for B only
                        // clears the marker. A status 0 for B with no marker posts
                        // PAGE_CONNECTED_DEVICE_FAILED.
                        if (disconnectingDevice==device){
                            disconnectingDevice=null
                        }else{
                            Logger.d(TAG, "Failed to connect Secondary device")
                            smartPostValue(pageStatus, PAGE_CONNECTED_DEVICE_FAILED)
                        }
                    }
                }
            }
        }

        override fun onDataReceived(deviceMessage: BaseMessage) {

        }

    }

    /**
     * Read replies and unsolicited change notifications take the same path through processMsg.
     */
    private val deviceListener = object : DeviceListener {
        override fun onRead(device: HmDevice, code: StatusCode, msg: BaseMessage) {
            processMsg(device, code, msg)
        }

        override fun onChanged(device: HmDevice, code: StatusCode, msg: BaseMessage) {
            processMsg(device, code, msg)
        }
    }

    override fun onResume() {
        super.onResume()
        addScanListener(scanListener)
        // The !! throws if the main device has no controller or connector, so registration assumes
        // the main device is already set up.
        DeviceMgr.getDeviceController(mainDevice)!!
            .registerGlobalListener(deviceListener)
        DeviceMgr.getDeviceConnector(mainDevice)!!.registerConnectionListener(connectionListener)
    }

    override fun onPause() {
        super.onPause()
        removeScanListener(scanListener)
        DeviceMgr.getDeviceController(mainDevice)!!
            .unregisterGlobalListener(deviceListener)
        DeviceMgr.getDeviceConnector(mainDevice)!!.unregisterConnectionListener(connectionListener)
    }
    /**
     * Acts only on STATUS_SUCCESS messages and splits them by sender (main device or another) and
     * by whether the sender's PID supports protocol 4. On protocol-4 speakers it runs the MAC
     * exchange: whichever speaker asks receives its partner's MAC. A main-device acknowledgement
     * sends the create command to the secondary, and a secondary acknowledgement updates the LLS
     * group on both. Other speakers only post page states or refresh the status.
     */
    private fun processMsg(device: HmDevice, code: StatusCode, msg: BaseMessage?) {
        val isPrimary = device.equals(mainDevice)
        val role = device.role

        Logger.d(TAG, "msg = $msg device.equals(mainDevice) = $isPrimary device = $role")
            if (device.equals(mainDevice) && code == StatusCode.STATUS_SUCCESS) {
                // Any successful message from the main device while its A2DP or connection is down
                // closes the page before other handling.
                if (!device.isA2dpConnected || !device.isConnected) {
                    Logger.d(TAG, "device is disconnected so finish" + device.deviceName)
                    finishSelf()
                    return
                }
                if (DeviceUtils.isSupportFeatureProtocol4(device.devicePid)) {
                    if (msg?.msgID == MessageID.SEND_LLS_PARTNER_MAC_ADDRESS) {
                        Log.d(TAG, "primary SEND_LLS_PARTNER_MAC_ADDRESS")
                        // Answers the main device's request with the secondary's MAC; nothing is
                        // sent until setSecondaryDeviceInformation has run.
                        secDevice?.let {
                            PortableControl.sendLLSPartnerMacAddress(
                                mainDevice,
                                null,
                                it.deviceMACFromDevice
                            )
                        }
                    } else if (msg?.msgID == MessageID.LLS_MAC_ADDRESS_ACKNOWLEDGED) {
                        Log.d(TAG, "primary LLS_MAC_ADDRESS_ACKNOWLEDGED")
                        secDevice?.let {
                            // Once the main device has acknowledged the secondary's MAC, the
                            // secondary is told to create the group as SLAVE, using the shared
                            // stereoGroupID.
                            createStereoGroupCommandToSec(stereoGroupName, secondaryChannel, it)
                        }
                    }else if (msg?.msgID == MessageID.NOTIFY_LLS_CONNECT_STATUS) {
                        Logger.d(TAG, "PAGE_LLS_CONNECT_ON ${device.deviceName}")
                        smartPostValue(pageStatus, PAGE_LLS_CONNECT_ON)
                    }
                } else {
                    if (msg?.msgID == MessageID.AURA_CAST_GROUP_STATUS) {
                        Logger.d(
                            TAG,
                            "AURA_CAST_GROUP_STATUS , call PAGE_AC_STEREO_CREATE_SUCCESS = ${device.deviceName}"
                        )
                        smartPostValue(pageStatus, PAGE_AC_STEREO_CREATE_SUCCESS)
                    }else if (msg?.msgID == MessageID.NOTIFY_LLS_CONNECT_STATUS) {
                        Logger.d(TAG, "PAGE_LLS_CONNECT_ON ${device.deviceName}")
                        smartPostValue(pageStatus, PAGE_LLS_CONNECT_ON)
                    }
                }
            } else if (!device.equals(mainDevice) && code == StatusCode.STATUS_SUCCESS) {
                if (DeviceUtils.isSupportFeatureProtocol4(device.devicePid)) {
                    if (msg?.msgID == MessageID.SEND_LLS_PARTNER_MAC_ADDRESS) {
                        Log.d(TAG, "secondary SEND_LLS_PARTNER_MAC_ADDRESS")
                        secDevice?.let {
                            // The command goes to secDevice, not necessarily to the speaker that
                            // sent this message, and carries the main device's MAC.
                            PortableControl.sendLLSPartnerMacAddress(
                                it,
                                null,
                                mainDevice.deviceMACFromDevice
                            )
                        }
                    } else if (msg?.msgID == MessageID.LLS_MAC_ADDRESS_ACKNOWLEDGED) {
                        Log.d(TAG, "secondary LLS_MAC_ADDRESS_ACKNOWLEDGED")
                        // The main device is updated first and the secondary 200 ms later; the
                        // pause runs on an IO coroutine rather than in the listener callback.
                        CoroutineScope(Dispatchers.IO).launch {
                            PortableControl.updateLLSGroup(mainDevice, null, true)
                            delay(200)
                            secDevice?.let { PortableControl.updateLLSGroup(it, null, true) }
                        }
                    }
                } else {
                    if (msg?.msgID == MessageID.NOTIFY_LLS_CONNECT_STATUS) {
                        Logger.d(TAG, "PAGE_LLS_CONNECT_ON ${device.deviceName}")
                        smartPostValue(pageStatus, PAGE_LLS_CONNECT_ON)
                    } else if (msg?.msgID == MessageID.LINK_MODE_STATUS) {
                        Logger.d(TAG, "refresh speakers by add nearby device  = ${device.deviceName}")
                        refreshSpeakerPBStatus()
                    }
                }
            }
    }

    /**
     * Must run before the handshake messages arrive, since processMsg reads secDevice and
     * secondaryChannel from here. Setting secondaryDevice also makes getPartyBoostStatus report a
     * stereo pair.
     */
    fun setSecondaryDeviceInformation(
        groupName: String,
        secDevice: HmDevice,
        secChannel: AudioChannel
    ) {
        Log.d(TAG,"secondary device information collected...")
        stereoGroupName= groupName
        this.secDevice = secDevice
        this.secondaryDevice = secDevice
        secondaryChannel=secChannel
    }

    /**
     * Asks a protocol-4 speaker for its MAC address; every speaker then gets
     * PAGE_SECONDARY_BLE_CONNECTED posted.
     */
    private fun onSecondaryBLEConnected(device: HmDevice) {
        if (device != null) {
            if (DeviceUtils.isSupportFeatureProtocol4(device.devicePid)) {
                PortableControl.getDeviceMacAddress(device,null)
            }
            smartPostValue(pageStatus, PAGE_SECONDARY_BLE_CONNECTED)
        }
    }

    /**
     * Hashes the current time in milliseconds joined with a random number from 0 to 9999, keeps
     * the first 8 hex characters of the MD5 (4 bytes), and replaces a leading "00" with "01" so
     * the first byte is never zero. Example: "00a1b2c3" becomes "01a1b2c3", while "7fa1b2c3" is
     * kept as is.
     */
    private fun generateGroupID(): ByteArray {
        val stereoGroupIdStr = System.currentTimeMillis().toString() + Random().nextInt(10000)

        val MD5Str = md5ForString(stereoGroupIdStr)
        val trimmedMD5Str=MD5Str.substring(0, 8)
        val firstTwoDigits = trimmedMD5Str.substring(0, 2)
        if(firstTwoDigits=="00"){
            Logger.d(TAG, "stereoGroupID before replacement: $trimmedMD5Str")
            val stereoGroupIDStr=trimmedMD5Str.replaceRange(0, 2, "01")
            Logger.d(TAG, "stereoGroupID after replacement: $stereoGroupIDStr")
            return hexStringToByteArray(stereoGroupIDStr)
        }else{
            return hexStringToByteArray(trimmedMD5Str)
        }
    }

    /**
     * Builds a CREATE, STEREO, SLAVE command for the secondary. The channel is set only when the
     * PID lacks the AIR_TOUCH_STEREO feature; otherwise it is left unset. The partner address is
     * the main device's MAC converted from hex.
     */
    fun createStereoGroupCommandToSec(stereoName: String, channel: AudioChannel, device: HmDevice) {
        val cmdInfo = AuraCastGroupInfo()
        cmdInfo.action = AuracastGroupAction.CREATE
        cmdInfo.type = AuraCastGroupType.STEREO
        cmdInfo.role = DeviceRole.SLAVE
        if (!DeviceUtils.isSupportedFeature(
                device.devicePid,
                "AIR_TOUCH_STEREO"
            )
        ) {
            cmdInfo.channel = channel
        }
        // The first create command to run generates the ID and the other reuses it, so both
        // speakers share one group ID.
        if (stereoGroupID == null)
            stereoGroupID = generateGroupID()
        Logger.d(TAG, "stereoGroupID for secondary: "+ encodeHexStr(stereoGroupID))
        cmdInfo.stereoGroupID = stereoGroupID
        cmdInfo.stereoGroupName = stereoName
        // If the main device's MAC is null, the partner address stays null.
        cmdInfo.stereoPartnerAddress = mainDevice?.deviceMACFromDevice?.let {
                hexStringToByteArray(
                    it
                )
            }
        PortableControl.createLLStereo(device, null, cmdInfo)
    }

    /**
     * Requests the main device's MAC, then sends a CREATE command as MASTER with the
     * actionDevice's MAC as partner. If no speaker is being acted on, for example after
     * disconnectSecondaryDevice, the partner address is null.
     */
    fun createStereoGroupCommandToPrimary(stereoName: String, channel: AudioChannel) {
        PortableControl.getDeviceMacAddress(mainDevice,null)
        val cmdInfo = AuraCastGroupInfo()
        cmdInfo.action = AuracastGroupAction.CREATE
        cmdInfo.type = AuraCastGroupType.STEREO
        cmdInfo.role = DeviceRole.MASTER
        if (!DeviceUtils.isSupportedFeature(mainDevice.devicePid, "AIR_TOUCH_STEREO")) {
            cmdInfo.channel = channel
        }
        if (stereoGroupID == null)
            stereoGroupID = generateGroupID()
        Logger.d(TAG, "stereoGroupID for Primary: "+encodeHexStr(stereoGroupID))
        cmdInfo.stereoGroupID = stereoGroupID
        cmdInfo.stereoGroupName = stereoName
        cmdInfo.stereoPartnerAddress = actionDevice?.deviceMACFromDevice?.let {
            hexStringToByteArray(
                it
            )
        }
        mainDevice?.let { PortableControl.createLLStereo(it, null, cmdInfo) }
    }
    /**
     * Returns the hex of the first byte of the group ID; for example, ID 01a1b2c3 gives "01".
     */
    fun getGroupIdByte(): String {
        var idByte:String = encodeHexStr(stereoGroupID?.get(0)?.let { byteArrayOf(it) })
        Logger.d(TAG,"grpIdByte : $idByte")
        return idByte
    }

    /**
     * Limits identify requests to one per second: job stays set until the coroutine finishes its
     * 1000 ms delay, and calls during that window return at once.
     */
    fun playTone() {
        if(job!=null){
            return
        }
        job=CoroutineScope(Dispatchers.IO).launch {
            Logger.d(TAG,"playTone called")
            PortableControl.identifyDevice(mainDevice,null,0)
            delay(1000)
            job=null
        }
    }

    fun hasNearbySpeakers(): Boolean {
        return false
    }

    /**
     * A speaker that is already connected and not using GATT over BR/EDR is treated as connected
     * straight away. Any other speaker is connected first, with MTU 256 on protocol-4 PIDs, and
     * the outcome arrives through connectionListener as status 2 or 0.
     */
    fun attemptBleConnect(device: HmDevice) {
        Logger.d(TAG," attemptBleConnect called")
        // Must be set before connecting, or connectionListener would ignore this speaker's status
        // events.
        actionDevice=device
        if(device.isConnected && device.preferredProtocol!=DeviceProtocol.PROTOCOL_GATT_BR_EDR){
            if(device.isConnected){
                Logger.d(TAG," BLE connection already present ${device.deviceMAC}")
                onSecondaryBLEConnected(device)
            }
        }else{
            if ((DeviceUtils.isSupportFeatureProtocol4(device.devicePid))) {
                    device.setMtu(256)
            }
            Logger.d(TAG," BLE connect called ${device.deviceMAC}")
            DeviceMgr.getDeviceConnector(device)?.connect(device)
        }
    }

    fun setSecMacAddr(secMacAddr: String) {
        this.secMacAddress=secMacAddr;
    }

    fun getSecondaryDevice(): HmDevice? {
        return this.secondaryDevice;
    }

    private fun finishSelf() {
        smartPostValue(pageStatus, PAGE_FINISH_SELF)
    }

    /**
     * Posts an auto-party page only when stereo turns into party. For example, stereo_only_left
     * followed by party_two_diff_speakers posts PAGE_STEREO_ONE_SPEAKER_AUTO_PARTY, and
     * stereo_left_right followed by party_more_speakers posts PAGE_STEREO_TWO_SPEAKER_AUTO_PARTY.
     * The new status is posted every time, even when unchanged.
     */
    private fun refreshSpeakerPBStatus() {
        val newStatus = getPartyBoostStatus()

        if ((currentStatus == SpeakerPartyBoostStatus.stereo_only_left ||
                    currentStatus == SpeakerPartyBoostStatus.stereo_only_right) &&
            newStatus == SpeakerPartyBoostStatus.party_two_diff_speakers
        ) {
            smartPostValue(pageStatus, PAGE_STEREO_ONE_SPEAKER_AUTO_PARTY)
        } else if ((currentStatus == SpeakerPartyBoostStatus.stereo_left_right ||
                    currentStatus == SpeakerPartyBoostStatus.stereo_right_left) &&
            newStatus == SpeakerPartyBoostStatus.party_more_speakers
        ) {
            smartPostValue(pageStatus, PAGE_STEREO_TWO_SPEAKER_AUTO_PARTY)
        }

        // Stored before posting, so the next call compares against this value.
        currentStatus = newStatus
        Logger.d(TAG, "Post speakerPBStatus : " + newStatus + " ")
        smartPostValue(speakerPBStatus, newStatus)
    }
    /**
     * The mode byte is 2 for PIDs that isXtreme4Pid accepts and 1 for others when turning on, and
     * 0 when turning off.
     */
    fun setLinkMode(isPBOn: Boolean, device: HmDevice) {
        val status: Byte = if (DeviceUtils.isXtreme4Pid(device.devicePid)) {
            2 } else { 1 }
        Logger.d(TAG, "setLinkMode for ${device.deviceName} and ${device.deviceMAC}")
        PortableControl.changeAuraCastMode(device, null,
            if (isPBOn) {
                status
            } else
                0
        )
    }

    fun disconnectSecondaryDevice(device: HmDevice) {
        Logger.d(TAG,"disconnectSecondaryDevice : ${device.deviceMAC}")
        // Set before disconnecting so connectionListener can tell this disconnect apart from a
        // failed connection.
        disconnectingDevice=device
        DeviceMgr.getDeviceConnector(device)?.disconnect(device)
        actionDevice=null
    }

    /**
     * Sends DESTROY as MASTER, using the group ID, name and partner address stored in the main
     * device's stereoAuraCastGroupInfo. If no ID is stored, a fresh one is generated for this
     * command only and not kept in stereoGroupID. The channel is NONE_CHANNEL only on PIDs without
     * AIR_TOUCH_STEREO.
     */
    fun destroyStereoGroup(device: HmDevice) {
        val cmdInfo = AuraCastGroupInfo()
        cmdInfo.action = AuracastGroupAction.DESTROY
        cmdInfo.type = AuraCastGroupType.STEREO
        cmdInfo.role = DeviceRole.MASTER
        if (!DeviceUtils.isSupportedFeature(device.devicePid, "AIR_TOUCH_STEREO")) {
            cmdInfo.channel = AudioChannel.NONE_CHANNEL
        }
        val grpId= mainDevice?.stereoAuraCastGroupInfo?.stereoGroupID
        Logger.d(TAG,"mainDevice stereoGroupID: "+ encodeHexStr(grpId))
        cmdInfo.stereoGroupID = mainDevice?.stereoAuraCastGroupInfo?.stereoGroupID?:generateGroupID()
        cmdInfo.stereoGroupName = mainDevice?.stereoAuraCastGroupInfo?.stereoGroupName
        cmdInfo.stereoPartnerAddress = mainDevice?.stereoAuraCastGroupInfo?.stereoPartnerAddress
        Logger.d(TAG, "stereoGroupID set: "+cmdInfo.stereoGroupID)
        Logger.d(TAG, "SetAuraCastGroupCommand to destroy stereo group")
        PortableControl.destroyLLSGroup(device, null, cmdInfo)
    }
    /**
     * Derives the status from the main device's channel and the count of linked speakers. A null
     * main device gives party_one_speaker.
     */
    internal fun getPartyBoostStatus(): SpeakerPartyBoostStatus {
        var groupStatus: SpeakerPartyBoostStatus = SpeakerPartyBoostStatus.party_one_speaker
        mainDevice?.let {
            var selectedDeviceChannel = it.channel
            // On isXtreme4Pid speakers, the channel stored in the group info takes priority. The
            // run branch falls back to the main device's own channel, because it has no parameter
            // of its own and so refers to the outer device.
            if (DeviceUtils.isXtreme4Pid(it.devicePid)) {
                it.stereoAuraCastGroupInfo?.channel?.let {
                    selectedDeviceChannel = it
                }?: kotlin.run {
                    selectedDeviceChannel = it.channel
                }
            }

            // get channel of this device, then check if its in parypartyboost, return it if it is
            if(secondaryDevice!=null){
                // With a secondary set, STEREO_RIGHT gives stereo_right_left, and every other
                // channel, including none, gives stereo_left_right.
                if (selectedDeviceChannel == AudioChannel.STEREO_RIGHT)
                    groupStatus = SpeakerPartyBoostStatus.stereo_right_left
                else
                    groupStatus = SpeakerPartyBoostStatus.stereo_left_right
            }else{
                // no secondary device: status follows this speaker's channel and the linked count
                val deviceList = getDeviceList(it.platform, true).size
                deviceList.let {
                    // Without a secondary, the status follows this speaker's channel: right, left,
                    // or party_one_speaker for anything else. More than two linked speakers, or
                    // two different ones, are a party instead.
                    when (selectedDeviceChannel) {
                        AudioChannel.STEREO_RIGHT -> {
                            groupStatus = SpeakerPartyBoostStatus.stereo_only_right }
                        AudioChannel.STEREO_LEFT -> {
                            groupStatus = SpeakerPartyBoostStatus.stereo_only_left }
                        else -> groupStatus = SpeakerPartyBoostStatus.party_one_speaker
                    }
                    // Example: a main device on STEREO_LEFT with 3 linked speakers gives
                    // party_more_speakers. With 2 speakers of different products it gives
                    // party_two_diff_speakers, and with 2 of the same product it stays
                    // stereo_only_left.
                    if (it > 2) groupStatus = SpeakerPartyBoostStatus.party_more_speakers
                    else if (it == 2 && !isSameProduct(getDeviceList(mainDevice.platform, true))) groupStatus = SpeakerPartyBoostStatus.party_two_diff_speakers
                }
            }
        }
        return groupStatus
    }

    /**
     * Page keys are posted to pageStatus for the activity to act on; TAG labels every log line in
     * this class.
     */
    companion object {
        const val TAG = "StereoPartyboostViewModel"
        const val PAGE_CONNECTED_DEVICE_FAILED = "PAGE_CONNECTED_DEVICE_FAILED"
        const val PAGE_LINKED_DEVICE_SUCCEED = "PAGE_LINKED_DEVICE_SUCCEED"
        const val PAGE_AC_STEREO_CREATE_SUCCESS = "PAGE_AC_STEREO_CREATE_SUCCESS"

        val PAGE_STEREO_ONE_SPEAKER_AUTO_PARTY = "PAGE_STEREO_ONE_SPEAKER_AUTO_PARTY"
        val PAGE_STEREO_TWO_SPEAKER_AUTO_PARTY = "PAGE_STEREO_TWO_SPEAKER_AUTO_PARTY"
        val PAGE_PARTY_ONE_AUTO_STEREO = "PAGE_PARTY_ONE_AUTO_STEREO"
        val PAGE_FINISH_SELF="PAGE_FINISH_SELF"

        val PAGE_LINK_ON = "PAGE_LINK_ON"
        val PAGE_LINK_OFF = "PAGE_LINK_OFF"
        val PAGE_GOTO_PRODUCT_LIST = "PAGE_GOTO_PRODUCT_LIST"
        val PAGE_SECONDARY_BLE_CONNECTED = "PAGE_SECONDARY_BLE_CONNECTED"
        val PAGE_LLS_CONNECT_ON  = "PAGE_LLS_CONNECT_ON"

        val DEVICE_INFO = "DEVICE_INFO"
    }
}
