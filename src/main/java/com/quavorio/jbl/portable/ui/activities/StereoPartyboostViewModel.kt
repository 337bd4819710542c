/*
 * Drives the pairing of the main speaker with a second speaker into a stereo group, and keeps the
 * UI told of the speaker's party boost state. Connection events, scan results and device messages
 * arrive through three listeners that onResume registers and onPause removes. Each listener turns
 * an event into a page string posted to pageStatus, or into a recomputed SpeakerPartyBoostStatus
 * posted to speakerPBStatus. Protocol 4 devices run a MAC exchange between both speakers before
 * the create command goes to the secondary, while other devices report success through a group
 * status message. setSecondaryDeviceInformation must run before that exchange, since every step
 * that needs the secondary is skipped while secDevice is null.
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
import com.quavorio.sdk.utils.HexUtil
import com.quavorio.sdk.utils.MD5Util
import com.quavorio.sdk.utils.MessageID
import com.quavorio.sdk.utils.StatusCode
import java.util.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class StereoPartyboostViewModel : BaseViewModel() {
    /**
     * Page event strings posted to pageStatus through smartPostValue, so the screen can react to
     * each stage of pairing, linking or leaving; DEVICE_INFO and TAG are plain keys.
     */
    companion object{
        const val PAGE_AC_STEREO_CREATE_SUCCESS = "PAGE_AC_STEREO_CREATE_SUCCESS"
        const val PAGE_CONNECTED_DEVICE_FAILED = "PAGE_CONNECTED_DEVICE_FAILED"
        const val PAGE_LINKED_DEVICE_SUCCEED = "PAGE_LINKED_DEVICE_SUCCEED"
        const val TAG = "StereoPartyboostViewModel"
        val PAGE_STEREO_ONE_SPEAKER_AUTO_PARTY = "PAGE_STEREO_ONE_SPEAKER_AUTO_PARTY"
        val PAGE_STEREO_TWO_SPEAKER_AUTO_PARTY = "PAGE_STEREO_TWO_SPEAKER_AUTO_PARTY"
        val PAGE_PARTY_ONE_AUTO_STEREO = "PAGE_PARTY_ONE_AUTO_STEREO"
        val PAGE_FINISH_SELF = "PAGE_FINISH_SELF"
        val PAGE_LINK_ON = "PAGE_LINK_ON"
        val PAGE_LINK_OFF = "PAGE_LINK_OFF"
        val PAGE_GOTO_PRODUCT_LIST = "PAGE_GOTO_PRODUCT_LIST"
        val PAGE_SECONDARY_BLE_CONNECTED = "PAGE_SECONDARY_BLE_CONNECTED"
        val PAGE_LLS_CONNECT_ON = "PAGE_LLS_CONNECT_ON"
        val DEVICE_INFO = "DEVICE_INFO"
    }

    private val IS_SHOW_STEREO_INTRODUCTION = "IS_SHOW_STEREO_INTRODUCTION"
    private var stereoGroupName: String = ""
    /**
     * Defaults to the right channel until setSecondaryDeviceInformation supplies the one the user
     * picked; it is sent only to the secondary, inside the create command.
     */
    private var secondaryChannel: AudioChannel = AudioChannel.STEREO_RIGHT
    private val devicesLiveData = MutableLiveData<List<HmDevice>>()
    val speakerPBStatus = MutableLiveData<SpeakerPartyBoostStatus>()
    /**
     * Last status computed by refreshSpeakerPBStatus, kept so the next refresh can tell whether
     * the speaker moved from stereo into a party layout.
     */
    private var currentStatus = SpeakerPartyBoostStatus.party_one_speaker
    private var job: Job? = null
    /**
     * Set together with secondaryDevice by setSecondaryDeviceInformation; the message handlers
     * read this copy, while getPartyBoostStatus reads secondaryDevice.
     */
    private var secDevice: HmDevice? = null
    var secondaryDevice: HmDevice? = null
        private set
    private var secMacAddress: String? = null
    /**
     * The device passed to attemptBleConnect; connection callbacks for it are routed to the
     * secondary connect handling, and disconnectSecondaryDevice clears it.
     */
    private var actionDevice: HmDevice? = null
    /**
     * Marks a device whose drop was asked for by disconnectSecondaryDevice, so that drop is not
     * reported as a connect failure.
     */
    private var disconnectingDevice: HmDevice? = null
    /**
     * Created once on first use and then reused, so the primary and secondary create commands
     * carry the same ID whichever is sent first.
     */
    private var stereoGroupID: ByteArray? = null

    // Flag to prevent duplicate PAGE_LLS_CONNECT_ON notifications
    private var llsConnectStatusNotified = false

    /**
     * Any scan result from a speaker other than the main one may change the nearby count, so the
     * status is recomputed; only the main device going offline closes the page.
     */
    private val scanListener = object : ScanManager.ScanListener {
        override fun onScanResult(scannedDevice: HmDevice) {
            if (scannedDevice != mainDevice) {
                Logger.d(TAG, "onScanResult refreshSpeakerPBStatus")
                refreshSpeakerPBStatus()
            }
        }

        override fun onDeviceOffline(device: HmDevice) {
            if (mainDevice.hasSameAddressWith(device)) finishSelf() else {
                Logger.d(TAG, "onDeviceOffline refreshSpeakerPBStatus")
                refreshSpeakerPBStatus()
            }
        }

        override fun onScanFailed(code: Int, message: String?) {
            // No operation for scan failure
        }
    }

    /**
     * Callbacks are told apart by device: the main device, then an expected disconnect, then the
     * device being connected by attemptBleConnect. Callbacks for any other device are ignored.
     */
    private val connectionListener: DeviceConnector.ConnectionListener = object : DeviceConnector.ConnectionListener {
        override fun onStatusChanged(device: HmDevice?, status: Int, protocol: DeviceProtocol) {
            if (mainDevice.hasSameAddressWith(device)) {
                // A status of 0 on the main device sends the user back to the product list instead
                // of finishing this page.
                if (status == 0) {
                    smartPostValue(pageStatus, PAGE_GOTO_PRODUCT_LIST)
                }
            } else if (status == 0 && disconnectingDevice != null && disconnectingDevice == device) {
                // The expected drop after disconnectSecondaryDevice only clears the marker.
                disconnectingDevice = null
            } else if (actionDevice == device) {
                // Only statuses 0 and 2 are handled for the device being connected; any other
                // status value is ignored.
                when (status) {
                    0 -> {
                        if (disconnectingDevice == device) disconnectingDevice = null
                        else {
                            Logger.d(TAG, "Failed to connect Secondary device")
                            smartPostValue(pageStatus, PAGE_CONNECTED_DEVICE_FAILED)
                        }
                    }

                    2 -> {
                        Logger.d(TAG, "Secondary device connected")
                        disconnectingDevice = null
                        onSecondaryBLEConnected(device)
                    }
                }

            }
        }

        override fun onDataReceived(deviceMessage: BaseMessage) { // No operation for data received
        }
    }

    /**
     * Both reads and change notifications go through the same handler, so a reply to a request and
     * an unsolicited update are treated alike.
     */
    private val deviceListener = object : DeviceListener {
        override fun onRead(device: HmDevice, code: StatusCode, msg: BaseMessage) {
            processMsg(device, code, msg)
        }

        override fun onChanged(device: HmDevice, code: StatusCode, msg: BaseMessage) {
            processMsg(device, code, msg)
        }
    }

    fun deviceList(): MutableLiveData<List<HmDevice>> {
        return devicesLiveData
    }

    /**
     * The controller and connector are looked up for the main device and asserted non-null, so
     * mainDevice must already have both when the page resumes.
     */
    override fun onResume() {
        super.onResume()
        addScanListener(scanListener)
        DeviceMgr.getDeviceController(mainDevice)!!.registerGlobalListener(deviceListener)
        DeviceMgr.getDeviceConnector(mainDevice)!!.registerConnectionListener(connectionListener)
    }

    override fun onPause() {
        super.onPause()
        removeScanListener(scanListener)
        DeviceMgr.getDeviceController(mainDevice)!!.unregisterGlobalListener(deviceListener)
        DeviceMgr.getDeviceConnector(mainDevice)!!.unregisterConnectionListener(connectionListener)
    }

    /**
     * Only STATUS_SUCCESS messages are acted on. Messages from the main device and from any other
     * device take separate branches, and inside each branch protocol 4 devices are handled apart
     * from the rest.
     */
    private fun processMsg(device: HmDevice, code: StatusCode, msg: BaseMessage) {
        val bl: Boolean = device == mainDevice
        Logger.d(TAG, "msg = $msg device.equals(mainDevice) = ${bl} device = ${device.role}")
        if (device == mainDevice && code == StatusCode.STATUS_SUCCESS) {
            // A success message from the main device while its A2DP or main link is down ends the
            // page, before any pairing step runs.
            if (!device.isA2dpConnected || !device.isConnected) {
                Logger.d(TAG, "device is disconnected so finish" + device.deviceName)
                finishSelf()
            } else {
                if (DeviceUtils.isSupportFeatureProtocol4(device.devicePid)) {
                    // Protocol 4 flow on the primary: when it asks for its partner's MAC, the
                    // secondary's MAC is sent back. Once it acknowledges that MAC, the create
                    // command goes to the secondary.
                    if (msg.msgID == MessageID.SEND_LLS_PARTNER_MAC_ADDRESS) {
                        Log.d(TAG, "primary SEND_LLS_PARTNER_MAC_ADDRESS")
                        if (secDevice != null) PortableControl.sendLLSPartnerMacAddress(
                            mainDevice, null, secDevice!!.getDeviceMACFromDevice()
                        )
                    } else if (msg.msgID == MessageID.LLS_MAC_ADDRESS_ACKNOWLEDGED) {
                        Log.d(TAG, "primary LLS_MAC_ADDRESS_ACKNOWLEDGED")
                        //send to secondary device here
                        if (secDevice != null) {
                            createStereoGroupCommandToSec(
                                stereoGroupName, secondaryChannel, secDevice!!
                            )
                        }
                    } else if (msg.msgID == MessageID.NOTIFY_LLS_CONNECT_STATUS) {
                        // Check if notification was already sent
                        if (!llsConnectStatusNotified) {
                            Logger.d(TAG, "PAGE_LLS_CONNECT_ON ${device.deviceName}")
                            llsConnectStatusNotified = true
                            smartPostValue(pageStatus, PAGE_LLS_CONNECT_ON)
                        } else {
                            Logger.d(TAG, "PAGE_LLS_CONNECT_ON already notified, ignoring for ${device.deviceName}")
                        }
                    }
                } else {
                    // For devices without protocol 4, a group status message from the main device
                    // is taken as the stereo group having been created.
                    if (msg.msgID == MessageID.AURA_CAST_GROUP_STATUS) {
                        Logger.d(
                            TAG, "AURA_CAST_GROUP_STATUS , call PAGE_AC_STEREO_CREATE_SUCCESS = " +
                                    device.deviceName
                        )
                        smartPostValue(pageStatus, PAGE_AC_STEREO_CREATE_SUCCESS)
                    } else if (msg.msgID == MessageID.NOTIFY_LLS_CONNECT_STATUS) {
                        // Check if notification was already sent
                        if (!llsConnectStatusNotified) {
                            Logger.d(TAG, "PAGE_LLS_CONNECT_ON ${device.deviceName}")
                            llsConnectStatusNotified = true
                            smartPostValue(pageStatus, PAGE_LLS_CONNECT_ON)
                        } else {
                            Logger.d(TAG, "PAGE_LLS_CONNECT_ON already notified, ignoring for ${device.deviceName}")
                        }
                    }
                }
            }
        } else if (device != mainDevice && code == StatusCode.STATUS_SUCCESS) {
            // Mirror of the primary's MAC exchange. The reply and the group update go to
            // secDevice, not to the device that sent the message, so a message from an unrelated
            // speaker would still act on secDevice.
            if (DeviceUtils.isSupportFeatureProtocol4(device.devicePid)) {
                if (msg.msgID == MessageID.SEND_LLS_PARTNER_MAC_ADDRESS) {
                    Log.d(TAG, "secondary SEND_LLS_PARTNER_MAC_ADDRESS")
                    if (secDevice != null) PortableControl.sendLLSPartnerMacAddress(
                        secDevice!!, null, mainDevice.getDeviceMACFromDevice()
                    )
                } else if (msg.msgID == MessageID.LLS_MAC_ADDRESS_ACKNOWLEDGED) {
                    Log.d(TAG, "secondary LLS_MAC_ADDRESS_ACKNOWLEDGED")

                    // Runs off the main thread so the 200 ms gap does not block; the main device
                    // is updated first and the secondary follows, and is skipped if secDevice is
                    // null by then.
                    CoroutineScope(Dispatchers.IO).launch {
                        PortableControl.updateLLSGroup(mainDevice, null, true)
                        delay(200)
                        if (secDevice != null) PortableControl.updateLLSGroup(secDevice!!, null, true)
                    }
                }
            } else {
                if (msg.msgID == MessageID.NOTIFY_LLS_CONNECT_STATUS) {
                    // Check if notification was already sent
                    if (!llsConnectStatusNotified) {
                        Logger.d(TAG, "PAGE_LLS_CONNECT_ON ${device.deviceName}")
                        llsConnectStatusNotified = true
                        smartPostValue(pageStatus, PAGE_LLS_CONNECT_ON)
                    } else {
                        Logger.d(TAG, "PAGE_LLS_CONNECT_ON already notified, ignoring for ${device.deviceName}")
                    }
                } else if (msg.msgID == MessageID.LINK_MODE_STATUS) {
                    Logger.d(TAG, "refresh speakers by add nearby device  = ${device.deviceName}")
                    refreshSpeakerPBStatus()
                }
            }
        }
    }

    /**
     * Must be called before the secondary connects, because the MAC exchange and the create
     * command read these fields. Clearing the flag lets the new pairing post PAGE_LLS_CONNECT_ON
     * once more.
     */
    fun setSecondaryDeviceInformation(
        groupName: String, secDevice: HmDevice, secChannel: AudioChannel,
    ) {
        Log.d(TAG, "secondary device information collected...")
        this.stereoGroupName = groupName
        this.secDevice = secDevice
        this.secondaryDevice = secDevice
        this.secondaryChannel = secChannel
        // Reset the notification flag when setting new secondary device information
        // This ensures we can receive notifications for the new pairing
        llsConnectStatusNotified = false
    }

    /**
     * Protocol 4 devices are asked for their MAC address first, which starts the LLS MAC exchange
     * handled in processMsg; the page event is posted for every non-null device.
     */
    private fun onSecondaryBLEConnected(device: HmDevice?) {
        if (device != null) {
            if (DeviceUtils.isSupportFeatureProtocol4(device.devicePid)) {
                PortableControl.getDeviceMacAddress(device, null)
            }
            smartPostValue(pageStatus, PAGE_SECONDARY_BLE_CONNECTED)
        }
    }

    /**
     * Generates a new 4-byte (8 hex characters) group ID ensuring the first byte isn't 00
     * @return the ID as a byte array
     */
    private fun generateGroupID(): ByteArray {
        // The seed is the current time in milliseconds followed by a random number from 0 to 9999,
        // hashed so that IDs made in the same millisecond still differ.
        val uuidString = MD5Util.md5ForString(
            System.currentTimeMillis().toString() + Random().nextInt(10000)
        )   // MD5 hash
        // Take first 4 bytes (8 hex characters)
        val groupId = uuidString.substring(0, 8)

        // Check if first byte (first 2 characters) is 00
        val firstByte = groupId.substring(0, 2)
        // Worked example: "00a1b2c3" has its first two characters removed and "01" put in front,
        // giving "01a1b2c3". A prefix such as "3f" is left as it is.
        val finalGroupId = if (firstByte == "00") {
            // Replace first byte with 01
            Logger.d(TAG, "stereoGroupID before replacement: $groupId")
            val modifiedGroupId = "01" + groupId.replaceRange(0, 2, "")
            Logger.d(TAG, "stereoGroupID after replacement: $modifiedGroupId")
            modifiedGroupId
        } else {
            groupId
        }
        // Eight hex characters become four bytes, so "01a1b2c3" becomes 0x01, 0xa1, 0xb2, 0xc3.
        val bytes = HexUtil.hexStringToByteArray(finalGroupId)
        return bytes
    }

    /**
     * Creates a stereo group command with the specified parameters
     * @param stereoName The name of the stereo group
     * @param channel The audio channel (left/right)
     */
    fun createStereoGroupCommandToSec(stereoName: String, channel: AudioChannel, device: HmDevice) {
        // Built as a slave member of a stereo group. The channel is set only on devices without
        // the AIR_TOUCH_STEREO feature, and the partner address is the main device's MAC string
        // turned into bytes.
        val stereoGroup = AuraCastGroupInfo().apply {
            action = AuracastGroupAction.CREATE
            type = AuraCastGroupType.STEREO
            role = DeviceRole.SLAVE
            if (!DeviceUtils.isSupportedFeature(device.devicePid, "AIR_TOUCH_STEREO")) {
                this.channel = channel
            }
            if (this@StereoPartyboostViewModel.stereoGroupID == null) {
                this@StereoPartyboostViewModel.stereoGroupID = generateGroupID()
            }
            Logger.d(TAG, "stereoGroupID for secondary: ${HexUtil.encodeHexStr(this@StereoPartyboostViewModel.stereoGroupID)}")
            stereoGroupID = this@StereoPartyboostViewModel.stereoGroupID
            stereoGroupName = stereoName
            stereoPartnerAddress = mainDevice?.getDeviceMACFromDevice()?.let {
                HexUtil.hexStringToByteArray(
                    it
                )
            }
        }
        PortableControl.createLLStereo(device, null, stereoGroup)
    }

    /**
     * Creates a stereo group command with the specified parameters
     * @param stereoName The name of the stereo group
     * @param channel The audio channel (left/right)
     */
    fun createStereoGroupCommandToPrimary(stereoName: String, channel: AudioChannel) {
        // Asks the main device for its MAC before building the command. The partner address comes
        // from actionDevice, so it is null if attemptBleConnect has not been called or a
        // disconnect has since cleared it.
        PortableControl.getDeviceMacAddress(mainDevice, null)
        val stereoGroup = AuraCastGroupInfo().apply {
            action = AuracastGroupAction.CREATE
            type = AuraCastGroupType.STEREO
            role = DeviceRole.MASTER
            if (!DeviceUtils.isSupportedFeature(mainDevice.devicePid, "AIR_TOUCH_STEREO")) {
                this.channel = channel
            }
            if (this@StereoPartyboostViewModel.stereoGroupID == null) {
                this@StereoPartyboostViewModel.stereoGroupID = generateGroupID()
            }
            Logger.d(TAG, "stereoGroupID for Primary: ${HexUtil.encodeHexStr(this@StereoPartyboostViewModel.stereoGroupID)}")
            stereoGroupID = this@StereoPartyboostViewModel.stereoGroupID
            stereoGroupName = stereoName
            stereoPartnerAddress = actionDevice?.getDeviceMACFromDevice()?.let { HexUtil.hexStringToByteArray(it)
            }
        }
        if (mainDevice != null) {
            PortableControl.createLLStereo(mainDevice, null, stereoGroup)
        }
    }

    fun getGroupIdByte(): String {
        // Only the first byte of the shared group ID is encoded, so an ID of 0x01a1b2c3 gives
        // "01".
        val byteArray = HexUtil.encodeHexStr(stereoGroupID?.let { byteArrayOf(it[0]) })
        Logger.d(TAG, "grpIdByte : $byteArray")
        return byteArray
    }

    /**
     * Debounces the identify tone: while a job exists further calls return at once, and the job
     * clears itself about one second after sending the command, so taps in that window are
     * dropped.
     */
    fun playTone() {
        if (job != null) {
            return
        }
        job = CoroutineScope(Dispatchers.IO).launch {
            Logger.d(TAG, "playTone called")
            PortableControl.identifyDevice(mainDevice, null, 0)
            delay(1000L)
            job = null
        }
    }

    fun attemptBleConnect(device: HmDevice) {
        Logger.d(TAG, " attemptBleConnect called")
        // Recorded before connecting so the connection listener can tell this device's callbacks
        // from those of other devices.
        actionDevice = device
        // A device already connected over a protocol other than GATT_BR_EDR is treated as ready
        // and goes straight to the connected step. One connected over GATT_BR_EDR, or not
        // connected at all, is connected again.
        if (device.isConnected && device.preferredProtocol != DeviceProtocol.PROTOCOL_GATT_BR_EDR) {
            if (device.isConnected) {
                Logger.d(TAG, " BLE connection already present ${device.deviceMAC}")
                onSecondaryBLEConnected(device)
            }
        } else {
            if (DeviceUtils.isSupportFeatureProtocol4(device.devicePid)) {
                // The MTU of 256 is set on the device object before connecting, so it is in place
                // when the link comes up.
                device.mtu = 256
            }
            Logger.d(TAG, " BLE connect called ${device.deviceMAC}")
            DeviceMgr.getDeviceConnector(device)?.connect(device)
        }
    }

    fun setSecMacAddr(secMacAddr: String) {
        this.secMacAddress = secMacAddr
    }

    private fun finishSelf() {
        smartPostValue(pageStatus, PAGE_FINISH_SELF)
    }

    /**
     * Compares the previous status with the new one before saving it. Example: stereo_only_left
     * followed by party_two_diff_speakers posts PAGE_STEREO_ONE_SPEAKER_AUTO_PARTY, and
     * stereo_left_right followed by party_more_speakers posts PAGE_STEREO_TWO_SPEAKER_AUTO_PARTY.
     * The new status is posted in every case.
     */
    private fun refreshSpeakerPBStatus() {
        val spbPlayLinkStatus = getPartyBoostStatus()
        if (currentStatus == SpeakerPartyBoostStatus.stereo_only_left || currentStatus == SpeakerPartyBoostStatus.stereo_only_right) {
            // check nearby+1 speaker
            if (spbPlayLinkStatus === SpeakerPartyBoostStatus.party_two_diff_speakers) {
                smartPostValue(pageStatus, PAGE_STEREO_ONE_SPEAKER_AUTO_PARTY)
            }
        } else if (currentStatus == SpeakerPartyBoostStatus.stereo_left_right || currentStatus == SpeakerPartyBoostStatus.stereo_right_left) {
            // check nearby+2 speaker
            if (spbPlayLinkStatus === SpeakerPartyBoostStatus.party_more_speakers) {
                smartPostValue(pageStatus, PAGE_STEREO_TWO_SPEAKER_AUTO_PARTY)
            }
        }
        currentStatus = spbPlayLinkStatus
        Logger.d(TAG, "Post speakerPBStatus : $spbPlayLinkStatus ")
        smartPostValue(speakerPBStatus, spbPlayLinkStatus)
    }

    fun setLinkMode(
        isPBOn: Boolean,
        device: HmDevice
    ) {
        // With the boost on, Xtreme4 devices get link mode 2 and all other devices get 1; turning
        // it off sends 0.
        val linkMode: Byte
        linkMode = if (isPBOn) {
            if (DeviceUtils.isXtreme4Pid(device.devicePid)) 2 else 1
        } else {
            0
        }
        Logger.d(
            TAG, "setLinkMode for " + device.getDeviceName() + " and " + device.getDeviceMAC()
        )
        PortableControl.changeAuraCastMode(device, null, linkMode)
    }

    fun disconnectSecondaryDevice(device: HmDevice) {
        Logger.d(TAG, "disconnectSecondaryDevice : ${device.deviceMAC}")
        // Set before the disconnect call so that the drop callback, even if it arrives at once,
        // finds the marker and only clears it.
        this.disconnectingDevice = device
        DeviceMgr.getDeviceConnector(device)?.disconnect(device)
        // Cleared so that later callbacks for this device no longer count as the device being
        // connected.
        actionDevice = null
    }

    fun destroyStereoGroup(device: HmDevice) {
        // Local device fields are reset right away, before the speaker answers, so the UI stops
        // treating it as grouped even if the destroy command fails.
        device.stereoGroupId = "00"
        device.isStereoGroup = false

        // Reset the notification flag when destroying the stereo group
        llsConnectStatusNotified = false

        // Reuses the ID, name and partner address the main device reports for its current stereo
        // group. If it reports no ID, a fresh one is generated just so the command has an ID. The
        // channel is set to none only on devices without the AIR_TOUCH_STEREO feature.
        val destroyInfo = AuraCastGroupInfo().apply {
            action = AuracastGroupAction.DESTROY
            type = AuraCastGroupType.STEREO
            role = DeviceRole.MASTER
            if (!DeviceUtils.isSupportedFeature(device.devicePid, "AIR_TOUCH_STEREO")) {
                channel = AudioChannel.NONE_CHANNEL
            }

            val stereoId = mainDevice?.stereoAuraCastGroupInfo?.stereoGroupID
            Logger.d(TAG, "mainDevice stereoGroupID: ${HexUtil.encodeHexStr(stereoId)}")

            stereoGroupID = mainDevice?.stereoAuraCastGroupInfo?.stereoGroupID ?: generateGroupID()
            stereoGroupName = mainDevice?.stereoAuraCastGroupInfo?.stereoGroupName
            stereoPartnerAddress = mainDevice?.stereoAuraCastGroupInfo?.stereoPartnerAddress
            Logger.d(TAG, "stereoGroupID set: ${stereoGroupID}")
        }
        Logger.d(TAG, "SetAuraCastGroupCommand to destroy stereo group")
        PortableControl.destroyLLSGroup(device, null, destroyInfo)
    }

    /**
     * A known secondary always yields a stereo pair status, decided by the main channel. For
     * example, a right channel gives stereo_right_left.
     */
    internal fun getPartyBoostStatus(): SpeakerPartyBoostStatus {
        var status = SpeakerPartyBoostStatus.party_one_speaker
        if (mainDevice != null) {
            // On Xtreme4 devices the channel reported for the stereo group comes first, and the
            // device channel is the fallback when that is null.
            val channel = if (DeviceUtils.isXtreme4Pid(mainDevice!!.devicePid) && mainDevice != null) {
                mainDevice?.stereoAuraCastGroupInfo?.channel ?: mainDevice!!.channel
            } else {
                mainDevice!!.channel
            }
            if (secondaryDevice != null) {
                return if (channel === AudioChannel.STEREO_RIGHT) {
                    SpeakerPartyBoostStatus.stereo_right_left
                } else {
                    SpeakerPartyBoostStatus.stereo_left_right
                }
            }

            val speakers = getDeviceList(mainDevice!!.getPlatform(), true).size
            // Without a secondary, the main device's channel picks the status. A channel that is
            // neither left nor right counts as a single party speaker. More than two linked
            // speakers, or two different ones, are a party instead.
            when (channel) {
                AudioChannel.STEREO_RIGHT -> {
                    status = SpeakerPartyBoostStatus.stereo_only_right
                }

                AudioChannel.STEREO_LEFT -> {
                    status = SpeakerPartyBoostStatus.stereo_only_left
                }

                else -> {
                    status = SpeakerPartyBoostStatus.party_one_speaker
                }
            }
            // The speaker count overrides the channel result. Three or more speakers give
            // party_more_speakers. Two different products give party_two_diff_speakers, while two
            // of the same product keep the channel status, such as stereo_only_left.
            if (speakers > 2) status = SpeakerPartyBoostStatus.party_more_speakers
            else if (speakers == 2 && !isSameProduct(getDeviceList(mainDevice!!.getPlatform(), true))) status = SpeakerPartyBoostStatus.party_two_diff_speakers
        }
        return status
    }

    /**
     * Always reports false, whatever speakers are nearby.
     */
    fun hasNearbySpeakers(): Boolean {
        return false
    }
}
