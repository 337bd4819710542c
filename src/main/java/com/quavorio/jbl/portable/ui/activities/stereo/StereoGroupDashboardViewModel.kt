/*
 * Backs a dashboard for a main speaker and its stereo partner. While resumed it listens for scan,
 * connection and device-message events and turns them into page-status strings. It also sends
 * stereo-group, channel, link-mode and lighting commands through PortableControl. onResume
 * registers three listener instances and onPause removes the same ones, so the two must stay
 * paired. processMsg only reacts to successful messages from the main device. getPartyBoostStatus
 * classifies the speaker arrangement and caches the first matching partner in secondaryDevice.
 * refreshSpeakerPBStatus compares that result with the previous one to trigger auto-party pages.
 * The two create-group methods share one lazily made stereoGroupID and target the device recorded
 * by attemptBleConnect.
 */
package com.quavorio.jbl.portable.ui.activities.stereo

import androidx.lifecycle.MutableLiveData

import com.quavorio.jbl.portable.BaseViewModel
import com.quavorio.jbl.portable.model.SpeakerPartyBoostStatus
import com.quavorio.log.Logger
import com.quavorio.sdk.DeviceMgr
import com.quavorio.sdk.command.ReqSerialNumberCommand
import com.quavorio.sdk.connect.DeviceConnector
import com.quavorio.sdk.control.DeviceListener
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.message.LightShowNew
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

class StereoGroupDashboardViewModel : BaseViewModel() {
    companion object {
        const val TAG = "StereoGroupDashboardViewModel"
        val PAGE_STEREO_ONE_SPEAKER_AUTO_PARTY = "PAGE_STEREO_ONE_SPEAKER_AUTO_PARTY"
        val PAGE_STEREO_TWO_SPEAKER_AUTO_PARTY = "PAGE_STEREO_TWO_SPEAKER_AUTO_PARTY"
        val PAGE_PARTY_ONE_AUTO_STEREO = "PAGE_PARTY_ONE_AUTO_STEREO"
        val PAGE_FINISH_SELF = "PAGE_FINISH_SELF"
        const val PAGE_CONNECTED_DEVICE_FAILED = "PAGE_CONNECTED_DEVICE_FAILED"
        val PAGE_LINK_ON = "PAGE_LINK_ON"
        val PAGE_LINK_OFF = "PAGE_LINK_OFF"
        val PAGE_GOTO_PRODUCT_LIST = "PAGE_GOTO_PRODUCT_LIST"
        const val PAGE_AC_STEREO_CREATE_SUCCESS = "PAGE_AC_STEREO_CREATE_SUCCESS"
        const val PAGE_LINKED_DEVICE_SUCCEED = "PAGE_LINKED_DEVICE_SUCCEED"
        const val PAGE_STATUS_BATTERY = "PAGE_STATUS_BATTERY"

        val PAGE_SECONDARY_BLE_CONNECTED = "PAGE_SECONDARY_BLE_CONNECTED"
        val PAGE_LLS_CONNECT_OFF = "PAGE_LLS_CONNECT_OFF"

        const val AIR_TOUCH_STEREO_CREATED = "AIR_TOUCH_STEREO_CREATED"

        const val LIGHT_SHOW_STATUS = "LIGHT_SHOW_STATUS"
        const val LIGHT_COLOR_MODE_STATUS = "LIGHT_COLOR_MODE_STATUS"
        const val LIGHT_COLOR_MODE = "LIGHT_COLOR_MODE"
    }


    /**
     * Receives every status computed by refreshSpeakerPBStatus, including repeats of the same
     * value.
     */
    val speakerPBStatus = MutableLiveData<SpeakerPartyBoostStatus>()
    private val devicesLiveData = MutableLiveData<List<HmDevice>>()
    /**
     * Previous classification, used by refreshSpeakerPBStatus to detect transitions. It starts as
     * party_one_speaker, which matches neither transition branch, so the first refresh can never
     * post an auto-party page.
     */
    private var currentStatus = SpeakerPartyBoostStatus.party_one_speaker
    /**
     * Generated on the first create command and then reused by both create methods, so primary and
     * secondary receive the same ID. Nothing in this class resets it.
     */
    private var stereoGroupID: ByteArray? = null
    /**
     * Target of the create-group commands. attemptBleConnect sets it and both disconnect methods
     * clear it; while it is null, the create methods send nothing.
     */
    private var actionDevice: HmDevice? = null
    private var disconnectingDevice: HmDevice? = null
    /**
     * Last channel sent by switchChannel, used to force alternation when the computed channel
     * would repeat.
     */
    private var previousChannel: AudioChannel? = null
    /**
     * Once set, by getPartyBoostStatus or getSecondaryDevice, it makes getPartyBoostStatus return
     * a two-speaker stereo status straight away. Nothing in this class sets it back to null.
     */
    private var secondaryDevice: HmDevice? = null
    /**
     * When non-null, restricts partner matching in getPartyBoostStatus to the nearby device whose
     * deviceMAC equals this string.
     */
    private var secMacAddress: String? = null

    private val scanListener = object : ScanManager.ScanListener {
        override fun onScanResult(scannedDevice: HmDevice) {
            // Uses equals here, while onDeviceOffline compares with hasSameAddressWith.
            if (!scannedDevice.equals(mainDevice)) {
                Logger.d(TAG, "onScanResult refreshSpeakerPBStatus")
                refreshSpeakerPBStatus()
            }

        }

        override fun onDeviceOffline(device: HmDevice) {
            if (mainDevice.hasSameAddressWith(device)) {
                finishSelf()
            } else {
                Logger.d(TAG, "onDeviceOffline refreshSpeakerPBStatus")
                refreshSpeakerPBStatus()
            }
        }

        // Scan failures are ignored and leave the current status untouched.
        override fun onScanFailed(code: Int, message: String?) {}
    }

    private val connectionListener: DeviceConnector.ConnectionListener =
        object : DeviceConnector.ConnectionListener {
            override fun onStatusChanged(
                device: HmDevice?,
                status: Int,
                protocol: DeviceProtocol
            ) {
                if (mainDevice.hasSameAddressWith(device)) {
                    // Only a status of 0 reported for the main device leads to the product list;
                    // every other status and every other device is ignored.
                    if (status == 0) {
                        smartPostValue(pageStatus, PAGE_GOTO_PRODUCT_LIST)
                    }
                }
            }

            override fun onDataReceived(deviceMessage: BaseMessage) {

            }

        }

    /**
     * Read replies and change notifications are handled identically through processMsg.
     */
    private val deviceListener: DeviceListener = object : DeviceListener {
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
     * The !! assertions throw if DeviceMgr has no controller or connector for mainDevice. The
     * light-state request at the end relies on the global listener being registered first, so
     * processMsg can map a LIGHT_STATE_RECEIVED message to LIGHT_STATUS.
     */
    override fun onResume() {
        super.onResume()
        addScanListener(scanListener)
        DeviceMgr.getDeviceController(mainDevice)!!
            .registerGlobalListener(deviceListener)
        DeviceMgr.getDeviceConnector(mainDevice)!!
            .registerConnectionListener(connectionListener)
        PortableControl.getLightState(mainDevice, null)
    }

    /**
     * Mirrors onResume and passes the same listener objects, since those field instances are what
     * was registered.
     */
    override fun onPause() {
        super.onPause()
        removeScanListener(scanListener)
        DeviceMgr.getDeviceController(mainDevice)!!
            .unregisterGlobalListener(deviceListener)
        DeviceMgr.getDeviceConnector(mainDevice)!!.unregisterConnectionListener(connectionListener)
    }


    fun sendRequestAuraCastInfoCommand() {
        // Nothing is sent when mainDevice is null; the same guard applies to the two query methods
        // below.
        mainDevice?.let { deviceControl ->
            PortableControl.getPartyInfo(deviceControl,null)
        }
    }

    fun getLightShowShuffle() {
        mainDevice?.let {
            PortableControl.getLightShowShuffle(it,null)
        }
    }

    fun getSecondaryDeviceInformation() {
        mainDevice?.let {
            // Both queries are sent to the main device with a trailing true flag.
            PortableControl.getSerialNumber(it,null,true)
            PortableControl.getFirmwareVersion(it,null,true)
        }
    }
    fun playTone(deviceIndex: Int, device: HmDevice) {
        // deviceIndex is forwarded unchanged to identifyDevice on the given device, which need not
        // be the main one.
        PortableControl.identifyDevice(device,null,deviceIndex)
    }
    /**
     * Only successful messages from the main device get through the first check; everything else
     * is dropped without logging beyond the line above. If the main device is not both
     * A2DP-connected and connected, any such message finishes the page, whatever its ID.
     * DEVICE_INFO and BATTERY_STATUS both map to PAGE_STATUS_BATTERY. Message IDs not listed post
     * nothing.
     */
    private fun processMsg(
        device: HmDevice,
        status: StatusCode,
        msg: BaseMessage
    ) {
        Logger.d(
            TAG,
            "msg = ${msg} device.equals(mainDevice) = ${device.equals(mainDevice)} device = ${device.role}"
        )
        if (device.equals(mainDevice) && status == StatusCode.STATUS_SUCCESS) {
            if (device.isA2dpConnected && device.isConnected) {
                if (msg.msgID == MessageID.AURA_CAST_GROUP_STATUS) {
                    // AURA_CAST_GROUP_STATUS posts AIR_TOUCH_STEREO_CREATED only when the model
                    // supports DUAL_LLS_SUPPORT and air-touch stereo is connected; otherwise it
                    // falls through and posts nothing.
                    if (DeviceUtils.isSupportedFeature(
                            mainDevice.devicePid,
                            "DUAL_LLS_SUPPORT"
                        )
                    ) {
                        if (mainDevice.isAirTouchStereoConnected) {
                            smartPostValue(
                                pageStatus, AIR_TOUCH_STEREO_CREATED
                            )
                            return
                        }
                    }
                } else if (msg.msgID == MessageID.LIGHT_STATE_RECEIVED) {
                    Logger.d("NewDashboardActivityViewModel", "LIGHT_STATE_RECEIVED ${device.deviceName}")
                    smartPostValue(pageStatus, "LIGHT_STATUS")
                    return
                } else if (msg.msgID == MessageID.NOTIFY_LLS_CONNECT_STATUS) {
                    Logger.d(TAG, "PAGE_LLS_CONNECT_OFF ${device.deviceName}")
                    smartPostValue(pageStatus, PAGE_LLS_CONNECT_OFF)
                    return
                } else if (msg.msgID == MessageID.DEVICE_INFO) {
                    smartPostValue(pageStatus, PAGE_STATUS_BATTERY)
                    Logger.d(TAG, "PAGE_STATUS_BATTERY called ${device.batteryInfo}")
                    return
                } else if (msg.msgID == MessageID.BATTERY_STATUS) {
                    smartPostValue(pageStatus, PAGE_STATUS_BATTERY)
                    return
                } else if (msg.msgID == MessageID.LIGHT_SHOW_ID_RECEIVED) {
                    Logger.d(TAG, "PAGE_LIGHT_SHOW_ID ${device.deviceName}")
                    smartPostValue(pageStatus, LIGHT_SHOW_STATUS)
                    return
                } else if (msg.msgID == MessageID.LIGHT_SHOW_COLOR_MODE_RECEIVED) {
                    Logger.d("NewDashboardActivityViewModel", "PAGE_LIGHT_SHOW_COLOR_STATUS ${device.deviceName}")
                    smartPostValue(pageStatus, LIGHT_COLOR_MODE_STATUS)
                    return
                } else if (msg.msgID == MessageID.LIGHT_COLOR_RECEIVED) {
                    Logger.d(TAG, "PAGE_LIGHT_COLOR_MODE ${device.deviceName}")
                    smartPostValue(pageStatus, LIGHT_COLOR_MODE)
                    return
                }
            } else {
                Logger.d(TAG,"device is disconnected so finish"+ device.deviceName)
                finishSelf()
            }
        }
    }

    /**
     * Returns true only when the main device sits on a stereo channel with role NORMAL. Xtreme4
     * PIDs read the channel and role from stereoAuraCastGroupInfo; other models read the device's
     * own channel and role. For example, a non-Xtreme4 device on STEREO_RIGHT with role NORMAL
     * gives true, while the same device with role MASTER, or with a null mainDevice, gives false.
     */
    internal fun checkStereoResume(): Boolean {
        var shouldStereoResume = false
        mainDevice?.let { mainDevice ->
            if (DeviceUtils.isXtreme4Pid(mainDevice.devicePid)) {
                Logger.d(
                    TAG,
                    "stereoAuraCastGroupInfo : ${mainDevice.stereoAuraCastGroupInfo?.channel} and ${mainDevice.stereoAuraCastGroupInfo?.role} and ${mainDevice.stereoAuraCastGroupInfo?.stereoGroupID}"
                )
                Logger.d(TAG, "stereoGroupId : ${mainDevice.stereoGroupId}")
                if ((mainDevice.stereoAuraCastGroupInfo?.channel == AudioChannel.STEREO_LEFT || mainDevice.stereoAuraCastGroupInfo?.channel == AudioChannel.STEREO_RIGHT) && mainDevice.stereoAuraCastGroupInfo?.role == DeviceRole.NORMAL) {
                    Logger.d(TAG, "shouldStereoResume set to true")
                    shouldStereoResume = true
                }
            } else if (mainDevice.channel == AudioChannel.STEREO_LEFT || mainDevice.channel == AudioChannel.STEREO_RIGHT) {
                Logger.d(
                    TAG,
                    "Non Auracast : ${mainDevice.channel} and ${mainDevice.role}"
                )
                mainDevice?.role?.let { role ->
                    if (role == DeviceRole.NORMAL) {
                        Logger.d(TAG, "shouldStereoResume set to true")
                        shouldStereoResume = true
                    }
                }
            }
        }

        Logger.d(TAG,"checkStereoResume : "+ shouldStereoResume)

        return shouldStereoResume
    }

    /**
     * Hashes the current time in milliseconds with a random number from 0 to 9999 appended. The
     * first 8 hex characters of the hash are then decoded into a 4-byte group ID.
     */
    private fun generateGroupID(): ByteArray {
        val deviceID: String = MD5Util.md5ForString(System.currentTimeMillis().toString() + Random().nextInt(10000));
        val groupID: String = deviceID.substring(0, 8)
        var groupIDArray: ByteArray = HexUtil.hexStringToByteArray(groupID)
        return groupIDArray
    }

    /**
     * The secondary is created as STEREO_RIGHT and the primary, in the next method, as
     * STEREO_LEFT. Both use the same stereoGroupID, whichever of the two runs first.
     */
    fun createStereoGroupCommandToSec() {
        var mInfo = AuraCastGroupInfo()

        mInfo.action = AuracastGroupAction.CREATE

        mInfo.type = AuraCastGroupType.STEREO

        mInfo.channel = AudioChannel.STEREO_RIGHT

        if (stereoGroupID == null) {
            stereoGroupID = generateGroupID()
        }
        Logger.d(
            TAG,
            "stereoGroupID: " + HexUtil.encodeHexStr(stereoGroupID)
        )

        mInfo.stereoGroupID = stereoGroupID
        // Sent to actionDevice, so attemptBleConnect must have recorded the intended speaker
        // beforehand.
        actionDevice?.let { device ->
            PortableControl.createLLStereo(device,null,mInfo)
        }
    }

    fun createStereoGroupCommandToPrimary() {
        var mInfo = AuraCastGroupInfo()
        mInfo.action = AuracastGroupAction.CREATE
        mInfo.type = AuraCastGroupType.STEREO
        mInfo.channel = AudioChannel.STEREO_LEFT
        if (stereoGroupID == null) {
            stereoGroupID = generateGroupID()
        }
        Logger.d(
            TAG,
            "stereoGroupID: " + HexUtil.encodeHexStr(stereoGroupID)
        )

        mInfo.stereoGroupID = stereoGroupID
        actionDevice?.let { createStereoDevice ->
            PortableControl.createLLStereo(createStereoDevice,null,mInfo)
        }
    }

    /**
     * Records the device as actionDevice even when no connection attempt is made. Connecting
     * happens when the device is not connected, or when its preferred protocol is GATT_BR_EDR even
     * though it is connected.
     */
    fun attemptBleConnect(device: HmDevice) {
        Logger.d(TAG, " attemptBleConnect called")
        actionDevice = device
        if (!device.isConnected || device.preferredProtocol == DeviceProtocol.PROTOCOL_GATT_BR_EDR) {
            Logger.d(TAG, " BLE connect called ${device.deviceMAC}")
            DeviceMgr.getDeviceConnector(device)?.connect(device)
        }


    }

    fun setSecMacAddr(secMacAddr: String) {
        secMacAddress = secMacAddr
    }

    /**
     * Takes nearby devices of the main device's platform, excluding the main device, with the same
     * PID and the same stereoGroupId. The first match is stored in secondaryDevice and returned.
     * With no match, whatever secondaryDevice already held, possibly null, is returned.
     */
    fun getSecondaryDevice(): HmDevice? {
        // Copies the list so that removing the main device does not change the collection returned
        // by getDeviceList.
        val nearbyList = ArrayList(getDeviceList(mainDevice.platform))
        nearbyList.remove(mainDevice)
        Logger.d(TAG, " nearbyList size : ${nearbyList.size}")
        var filteredNearbyList: MutableList<HmDevice> = ArrayList()
        for (nearbyDevice in nearbyList)
            if (mainDevice.devicePid == nearbyDevice.devicePid) {
                filteredNearbyList.add(nearbyDevice)
            }

        val stereoList =
            filteredNearbyList.filter { device -> device.stereoGroupId == mainDevice.stereoGroupId }
        if (!stereoList.isNullOrEmpty()) {
            secondaryDevice = stereoList[0]
        } else {
            Exception("")
        }
        return secondaryDevice

    }

    private fun finishSelf() {
        smartPostValue(
            pageStatus,
            PAGE_FINISH_SELF
        )
    }

    /**
     * Transitions are checked against the old currentStatus before it is overwritten. For example,
     * old stereo_only_left with new party_two_diff_speakers posts
     * PAGE_STEREO_ONE_SPEAKER_AUTO_PARTY. Old stereo_left_right with new party_more_speakers posts
     * PAGE_STEREO_TWO_SPEAKER_AUTO_PARTY. In every case the new status is then stored and posted.
     */
    private fun refreshSpeakerPBStatus() {
        val partyBoostStatus: SpeakerPartyBoostStatus = getPartyBoostStatus()
        if ((currentStatus == SpeakerPartyBoostStatus.stereo_only_left || currentStatus == SpeakerPartyBoostStatus.stereo_only_right) && partyBoostStatus == SpeakerPartyBoostStatus.party_two_diff_speakers) {
            smartPostValue(pageStatus, PAGE_STEREO_ONE_SPEAKER_AUTO_PARTY)

        } else if ((currentStatus == SpeakerPartyBoostStatus.stereo_left_right || currentStatus == SpeakerPartyBoostStatus.stereo_right_left) && partyBoostStatus == SpeakerPartyBoostStatus.party_more_speakers) {
            smartPostValue(pageStatus, PAGE_STEREO_TWO_SPEAKER_AUTO_PARTY)
        }

        currentStatus = partyBoostStatus
        Logger.d(TAG, "Post speakerPBStatus : $partyBoostStatus ")
        smartPostValue(speakerPBStatus, partyBoostStatus)
    }

    fun setLinkMode(isPBOn: Boolean, device: HmDevice) {
        // Mode byte is 0x02 for Xtreme4 PIDs and 0x01 for other models; turning the link off
        // always sends 0x00.
        var mode=if (DeviceUtils.isXtreme4Pid(device.devicePid)) 0x02 else 0x01
        Logger.d(
            TAG,
            "setLinkMode for ${device.deviceName} and ${device.deviceMAC}"
        )

        PortableControl.changeAuraCastMode(device,null,if (isPBOn) mode.toByte() else 0x00)


    }

    fun disconnectSecondaryDevice(device: HmDevice) {
        Logger.d(
            TAG,
            "disconnectSecondaryDevice : ${device.deviceMAC}"
        )
        // Recorded before the disconnect call; actionDevice is cleared afterwards so later create
        // commands have no target.
        disconnectingDevice = device
        DeviceMgr.getDeviceConnector(device)?.disconnect(device)
        actionDevice = null
    }

    fun disconnectPrimaryDevice(device: HmDevice?) {
        // A null device skips the disconnect but still clears actionDevice.
        device?.let {
            DeviceMgr.getDeviceConnector(it)?.disconnect(it)
        }
        actionDevice = null
    }

    /**
     * Builds a DESTROY request with role MASTER and NONE_CHANNEL, reusing the group ID, name and
     * partner address from the main device's stereoAuraCastGroupInfo. If that info has no ID, a
     * fresh one is generated for this request only and is not stored in stereoGroupID.
     */
    fun destroyStereoGroup(device: HmDevice) {
        val mInfo = AuraCastGroupInfo()
        mInfo.action = AuracastGroupAction.DESTROY
        mInfo.type = AuraCastGroupType.STEREO
        mInfo.role = DeviceRole.MASTER
        mInfo.channel = AudioChannel.NONE_CHANNEL
        val id = mainDevice?.stereoAuraCastGroupInfo?.stereoGroupID
        Logger.d(
            TAG,
            "mainDevice stereoGroupID: " + HexUtil.encodeHexStr(id)
        )
        val groupID = mainDevice?.stereoAuraCastGroupInfo?.stereoGroupID ?: generateGroupID()
        mInfo.stereoGroupID = groupID
        val stereoGroupName = mainDevice?.stereoAuraCastGroupInfo?.stereoGroupName
        mInfo.stereoGroupName = stereoGroupName
        val stereoPartnerAddress = mainDevice?.stereoAuraCastGroupInfo?.stereoPartnerAddress
        mInfo.stereoPartnerAddress = stereoPartnerAddress
        Logger.d(
            TAG,
            "stereoGroupID set: " + mInfo.stereoGroupID
        )
        Logger.d(TAG, "SetAuraCastGroupCommand to destroy stereo group")
        PortableControl.destroyLLSGroup(device,null,mInfo)

    }

    /**
     * Renaming is sent as a CREATE request that carries the new name with the existing ID and
     * partner address. The channel comes from stereoAuraCastGroupInfo, then the device's own
     * channel, and falls back to STEREO_LEFT only when mainDevice is null.
     */
    fun renameStereoGroup(device: HmDevice, groupName: String) {
        val mInfo = AuraCastGroupInfo()
        mInfo.action = AuracastGroupAction.CREATE
        mInfo.type = AuraCastGroupType.STEREO
        mInfo.role = DeviceRole.MASTER
        val auracastchannel = mainDevice?.let {
            mainDevice?.stereoAuraCastGroupInfo?.channel ?: mainDevice.channel
        } ?: AudioChannel.STEREO_LEFT
        mInfo.channel = auracastchannel
        val id = mainDevice?.stereoAuraCastGroupInfo?.stereoGroupID
        Logger.d(
            TAG,
            "mainDevice stereoGroupID: " + HexUtil.encodeHexStr(id)
        )
        val groupID = mainDevice?.stereoAuraCastGroupInfo?.stereoGroupID ?: generateGroupID()
        mInfo.stereoGroupID = groupID
        mInfo.stereoGroupName = groupName
        val stereoPartnerAddress = mainDevice?.stereoAuraCastGroupInfo?.stereoPartnerAddress
        mInfo.stereoPartnerAddress = stereoPartnerAddress
        Logger.d(
            TAG,
            "stereoGroupID set: " + mInfo.stereoGroupID
        )
        Logger.d(TAG, "SetAuraCastGroupCommand to destroy stereo group")

        PortableControl.createLLStereo(device,null,mInfo)
    }

    /**
     * Only models without protocol-4 support get these requests: a device-info read and a
     * ReqSerialNumberCommand sent through the device controller.
     */
    fun updateDeviceInfo() {
        mainDevice?.let { mainDevice ->
            if (!DeviceUtils.isSupportFeatureProtocol4(mainDevice.devicePid)) {
                DeviceMgr.getDeviceController(mainDevice)?.getDeviceInfo(mainDevice, null)
                DeviceMgr.getDeviceController(mainDevice)?.sendCommand(
                    mainDevice,
                    ReqSerialNumberCommand(),
                    null
                )
            }

        }
    }

    /**
     * Protocol-4 devices on STEREO_LEFT go to STEREO_RIGHT. Otherwise the target is STEREO_LEFT,
     * unless stereoAuraCastGroupInfo already reports STEREO_LEFT. A repeat of previousChannel is
     * flipped. For example, if the device state never updates and LEFT is computed each time,
     * successive calls send LEFT, RIGHT (a repeat of LEFT flipped), LEFT, and so on.
     */
    fun switchChannel() {
        var channelToSet = if (DeviceUtils.isSupportFeatureProtocol4(mainDevice?.devicePid) && mainDevice?.channel == AudioChannel.STEREO_LEFT) {
            AudioChannel.STEREO_RIGHT
        } else {
            if (mainDevice?.stereoAuraCastGroupInfo?.channel != AudioChannel.STEREO_LEFT) {
                AudioChannel.STEREO_LEFT
            } else {
                AudioChannel.STEREO_RIGHT
            }
        }
        if (previousChannel == channelToSet) {
            channelToSet = if (channelToSet == AudioChannel.STEREO_LEFT) AudioChannel.STEREO_RIGHT else AudioChannel.STEREO_LEFT
        }
        previousChannel = channelToSet
        Logger.d("PROTOCOL_4", "sending channel is : ${channelToSet}")
        mainDevice?.let {
            PortableControl.changeAudioChannel(it, null, channelToSet)
        }
        // Logged after the command is issued, even when mainDevice is null and nothing was sent.
        logStereoEvents("switch_channel")
    }

    fun changeLightShow(lightShow: LightShowNew) {
        // The lighting setters here and below pass mainDevice without a null check and null as the
        // second argument. Only lightShow.type is sent, not the whole object.
        PortableControl.setLightShow(mainDevice,null,lightShow.type)
    }

    fun changeLightShowState(status: Boolean) {
        PortableControl.setLightState(mainDevice,null,status)
    }

    fun changeLightColorMode(colorMode: Int) {
        PortableControl.setLightColorMode(mainDevice,null,colorMode)
    }

    fun saveAirTouchToLLS() {
        PortableControl.setAirTouchToLLS(mainDevice,null)
    }

    fun changeLightBrightness(brightness: Int, status: Boolean) {
        PortableControl.setLightBrightness(mainDevice,null,brightness,status)
    }

    /**
     * A cached secondaryDevice returns a stereo pair at once: stereo_right_left when the primary
     * is on STEREO_RIGHT, stereo_left_right otherwise. Without one, the channel sets a stereo_only
     * or party_one base. The linked-device count then overrides it, and the partner search can
     * still upgrade to a pair. Example: a primary on STEREO_LEFT with one linked same-PID speaker,
     * no secMacAddress and matching group IDs gets stereo_only_left, then finds the partner,
     * caches it and returns stereo_left_right.
     */
    internal fun getPartyBoostStatus(): SpeakerPartyBoostStatus {
        var spkPartyBoostStatus = SpeakerPartyBoostStatus.party_one_speaker

        mainDevice?.let { device ->
            var audioChannelPrimary = if (DeviceUtils.isXtreme4Pid(device.devicePid)) {
                mainDevice?.stereoAuraCastGroupInfo?.channel ?: device.channel
            } else {
                device.channel
            }

            if (secondaryDevice != null) {
                return if (audioChannelPrimary == AudioChannel.STEREO_RIGHT) {
                    SpeakerPartyBoostStatus.stereo_right_left
                } else
                    SpeakerPartyBoostStatus.stereo_left_right
            }

            val groupCount = getDeviceList(mainDevice.platform, true).size
            spkPartyBoostStatus = when (audioChannelPrimary) {
                AudioChannel.STEREO_RIGHT -> SpeakerPartyBoostStatus.stereo_only_right
                AudioChannel.STEREO_LEFT -> SpeakerPartyBoostStatus.stereo_only_left
                else -> SpeakerPartyBoostStatus.party_one_speaker
            }
            // More than two linked speakers, or two different ones, are a party unless a partner
            // is found below.
            if (groupCount > 2) spkPartyBoostStatus = SpeakerPartyBoostStatus.party_more_speakers
            else if (groupCount == 2 && !isSameProduct(getDeviceList(mainDevice.platform, true))) spkPartyBoostStatus = SpeakerPartyBoostStatus.party_two_diff_speakers

            // The partner search runs only for a stereo channel, so party_one_speaker and party
            // results from non-stereo channels are returned unchanged.
            if (audioChannelPrimary == AudioChannel.STEREO_RIGHT || audioChannelPrimary == AudioChannel.STEREO_LEFT) {
                val nearbyList = ArrayList(getDeviceList(mainDevice.platform, true))
                nearbyList.remove(mainDevice)
                Logger.d(TAG, " Linked device List size : ${nearbyList.size}")
                Logger.d(TAG, " secMacAddress : ${secMacAddress}")
                if (nearbyList.isNotEmpty()) {
                    for (nearbyDevice in nearbyList) {
                        Logger.d(
                            TAG,
                            "mainDevice?.stereoGroupId = ${mainDevice?.stereoGroupId} and  device?.stereoGroupId : ${nearbyDevice?.stereoGroupId}"
                        )
                        if (mainDevice.devicePid == nearbyDevice.devicePid) {
                            // For Xtreme4 PIDs with no secMacAddress set, a candidate is skipped
                            // only when both group IDs are known and differ. A null ID on either
                            // side still lets it match.
                            if (DeviceUtils.isXtreme4Pid(mainDevice.devicePid) && secMacAddress == null && mainDevice?.stereoGroupId != null && nearbyDevice?.stereoGroupId != null && mainDevice?.stereoGroupId != nearbyDevice?.stereoGroupId) {
                                Logger.d(
                                    TAG,
                                    "Device GroupId ${nearbyDevice?.deviceMAC} did not match with main Group Id ${mainDevice?.deviceMAC}"
                                )
                                continue
                            } else if (secMacAddress != null && secMacAddress != nearbyDevice?.deviceMAC) {
                                Logger.d(
                                    TAG,
                                    "Secondary Device Mac address ${secMacAddress} did not match with ${nearbyDevice?.deviceMAC}"
                                )
                                continue
                            } else {
                                // Keeps the first partner ever found and returns the pair status
                                // even if this candidate differs from the cached one.
                                if (secondaryDevice == null) {
                                    Logger.d(
                                        TAG,
                                        "Secondary Device found is ${nearbyDevice.deviceMAC} and ${nearbyDevice.deviceName}"
                                    )
                                    secondaryDevice = nearbyDevice
                                }
                                return if (audioChannelPrimary == AudioChannel.STEREO_RIGHT) {
                                    SpeakerPartyBoostStatus.stereo_right_left
                                } else
                                    SpeakerPartyBoostStatus.stereo_left_right

                            }
                        }
                    }

                }
            }


        }
        return spkPartyBoostStatus
    }

    fun hasNearbySpeakers(): Boolean {
        return false
    }
}
