/*
 * Drives a stereo-pairing screen for a main speaker. It listens to scan results, connection
 * changes and device messages, and turns them into page-status strings and a party/stereo status,
 * both posted through LiveData. A typical pairing runs like this: attemptBleConnect records the
 * candidate as actionDevice and connects to it, and the connection listener posts
 * PAGE_SECONDARY_BLE_CONNECTED. The stereo-group or link-mode commands can then be sent, and
 * processMsg finishes the pairing when the replies arrive. getPartyBoostStatus derives the status
 * from the main device's channel and its linked-device list, and refreshSpeakerPBStatus compares
 * each new result with the stored currentStatus.
 */
package com.quavorio.jbl.portable.ui.activities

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
import com.quavorio.sdk.utils.AuraCastStatus
import com.quavorio.sdk.utils.AuracastGroupAction
import com.quavorio.sdk.utils.DeviceProtocol
import com.quavorio.sdk.utils.DeviceRole
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.HexUtil
import com.quavorio.sdk.utils.MD5Util
import com.quavorio.sdk.utils.MessageID
import com.quavorio.sdk.utils.StatusCode

import java.util.ArrayList
import java.util.Random

class NonLLStereoViewModel : BaseViewModel() {
    private val devicesLiveData = MutableLiveData<List<HmDevice>>()
    private val IS_SHOW_STEREO_INTRODUCTION = "IS_SHOW_STEREO_INTRODUCTION"

    /**
     * When set through setSecMacAddr, getPartyBoostStatus accepts only the linked device with this
     * MAC as the stereo partner. While it is null, any candidate with the same PID can match,
     * subject to the group-ID check.
     */
    private var secMacAddress: String? = null
    /**
     * The device a BLE connection was last attempted for. Connection events and successful
     * LINK_MODE_STATUS messages from this device are handled as the secondary flow. It is set back
     * to null right after this class disconnects it.
     */
    private var actionDevice: HmDevice? = null
    /**
     * Marks a disconnect that this class started, so the status 0 that follows is consumed quietly
     * and not reported as a failed connection.
     */
    private var disconnectingDevice: HmDevice? = null
    /**
     * The stereo partner. It is set by a successful link-mode reply, or by getPartyBoostStatus
     * when it is still null, and getPartyBoostStatus checks it first on every later call.
     */
    var secondaryDevice: HmDevice? = null
        private set
    var isRecreatingStereo = false
    /**
     * Generated lazily by whichever create command runs first and reused by the other, so the
     * primary and the secondary are sent the same ID. Nothing in this class clears it.
     */
    private var stereoGroupID: ByteArray? = null

    /**
     * @description  Partyboost status
     */
    val speakerPBStatus = MutableLiveData<SpeakerPartyBoostStatus>()
    /**
     * The last status this class recorded. refreshSpeakerPBStatus compares the new status against
     * it to decide whether to post an auto-party page, then overwrites it.
     */
    private var currentStatus: SpeakerPartyBoostStatus = SpeakerPartyBoostStatus.party_one_speaker

    /**
     * @description  status of Secondary device gatt connection status
     */
    var isSecondaryDeviceConnectionInProgress = false
    fun deviceList(): MutableLiveData<List<HmDevice>> {
        return devicesLiveData
    }
    /**
     * Clears only the partner reference; secMacAddress, actionDevice and stereoGroupID keep their
     * values, so the next getPartyBoostStatus call may pick a new partner from the linked list.
     */
    fun resetSecondaryDevice(){
        secondaryDevice = null
    }

    /**
     * Registers the scan, message and connection listeners for mainDevice unless a secondary
     * connection is in progress. The !! means a null controller or connector for mainDevice throws
     * here.
     */
    override fun onResume() {
        super.onResume()
        if (isSecondaryDeviceConnectionInProgress.not()) {
            addScanListener(scanListener)
            DeviceMgr.getDeviceController(mainDevice)!!.registerGlobalListener(deviceListener)
            DeviceMgr.getDeviceConnector(mainDevice)!!.registerConnectionListener(connectionListener)
        }
    }

    /**
     * Uses the same flag test as onResume, so listeners are removed only when the flag is false at
     * the time of the pause.
     */
    override fun onPause() {
        super.onPause()
        if (isSecondaryDeviceConnectionInProgress.not()) {
            removeScanListener(scanListener)
            DeviceMgr.getDeviceController(mainDevice)!!.unregisterGlobalListener(deviceListener)
            DeviceMgr.getDeviceConnector(mainDevice)!!.unregisterConnectionListener(connectionListener)
        }
    }

    private val scanListener: ScanManager.ScanListener = object : ScanManager.ScanListener {
        // Any scanned device other than the main one triggers a status recompute, since a new
        // nearby speaker can change the linked-device list.
        override fun onScanResult(scannedDevice: HmDevice) {
            if (scannedDevice != mainDevice) {
                refreshSpeakerPBStatus()
            }
        }

        // Losing the main device closes the page, and losing any other device recomputes the
        // status. When mainDevice is null, nothing happens.
        override fun onDeviceOffline(device: HmDevice) {
            mainDevice?.let {
                if (it.hasSameAddressWith(device)) {
                    finishSelf()
                } else {
                    Logger.d(TAG, "onDeviceOffline refreshSpeakerPBStatus")
                    refreshSpeakerPBStatus()
                }
            }
        }

        // Scan failures are ignored.
        override fun onScanFailed(code: Int, message: String?) {

        }

    }

    private val connectionListener: DeviceConnector.ConnectionListener =
        object : DeviceConnector.ConnectionListener {
            override fun onStatusChanged(
                device: HmDevice?,
                status: Int,
                protocol: DeviceProtocol
            ) {
                // Events for the main device are matched by address. Only status 0 is acted on: it
                // sends the page back to the product list.
                if (mainDevice.hasSameAddressWith(device)) {
                    // Main device disconnect flow
                    if (status == 0) {
                        smartPostValue(pageStatus, PAGE_GOTO_PRODUCT_LIST)
                    }
                } else if (actionDevice == device) {
                    // Secondary device connect flow: 2 is connected, 0 is disconnected
                    when (status) {
                        // Connected: clears the in-progress flag and any pending disconnect mark,
                        // then posts PAGE_SECONDARY_BLE_CONNECTED through onSecondaryBLEConnected.
                        2 -> {
                            isSecondaryDeviceConnectionInProgress = false
                            Logger.d(TAG, "Secondary device connected")
                            disconnectingDevice = null
                            device?.let { onSecondaryBLEConnected(it) }
                        }
                        // Disconnected: the in-progress flag is cleared either way. A disconnect
                        // started by this class is absorbed; any other status 0 means the attempt
                        // failed.
                        0 -> {
                           isSecondaryDeviceConnectionInProgress = false
                            // This match only happens while actionDevice still equals the device.
                            // Both disconnect paths set actionDevice to null right after calling
                            // disconnect, so this needs the status event to arrive before that
                            // assignment.
                            if (disconnectingDevice == device) {
                                disconnectingDevice = null
                            } else {
                                Logger.d(TAG, "Failed to connect Secondary device")
                                smartPostValue(pageStatus, PAGE_CONNECTED_DEVICE_FAILED)
                            }
                        }
                        else -> {
                        }
                    }
                }
            }

            // Incoming data is not used here; messages are handled through deviceListener instead.
            override fun onDataReceived(deviceMessage: BaseMessage) {
            }

        }

    /**
     * Read replies and change notifications are handled identically by processMsg.
     */
    private val deviceListener: DeviceListener = object : DeviceListener {
        override fun onRead(device: HmDevice, code: StatusCode, msg: BaseMessage) {
            processMsg(device, code, msg)
        }

        override fun onChanged(device: HmDevice, code: StatusCode, msg: BaseMessage) {
            processMsg(device, code, msg)
        }

    }
    /**
     * Acts only on STATUS_SUCCESS, in three branches: the main device, then actionDevice, then any
     * other device. Within the main-device branch the checks run in order and the first match
     * returns: disconnected, group status, role NORMAL, unlinked TWS, and finally link-mode or
     * device info.
     */
    private fun processMsg(device: HmDevice, status: StatusCode?, msg: BaseMessage) {
        Logger.d(
            TAG,
            "msg = " + msg + " device.equals(mainDevice) = " + (device == mainDevice) + " device = " + device?.getRole()
        )
        if (device == mainDevice && status == StatusCode.STATUS_SUCCESS) {
            // If either the A2DP link or the control connection is down, the page closes before
            // any message is interpreted.
            if (!device.isA2dpConnected() || !device.isConnected()) {
                Logger.d(
                    TAG,
                    "device is disconnected so finish" + device?.deviceName
                )
                finishSelf()
                return
            }
            // Any successful group-status message from the main device counts as a stereo group
            // creation success; the payload is not inspected.
            if (msg.msgID == MessageID.AURA_CAST_GROUP_STATUS) {
                Logger.d(
                    TAG,
                    "AURA_CAST_GROUP_STATUS , call PAGE_AC_STEREO_CREATE_SUCCESS = " + device.getDeviceName()
                )
                smartPostValue(pageStatus, PAGE_AC_STEREO_CREATE_SUCCESS)
                return
            }
            //Parties is turned off on certain speaker
            if (mainDevice!!.getRole() == DeviceRole.NORMAL) {
                // Reached by every successful main-device message that passes the two checks
                // above. So any message, not only a link-mode one, posts PAGE_LINK_OFF while the
                // role is NORMAL.
                Logger.d(
                    TAG,
                    "Main Device Role change to Normal, so turn off AC/PB " + device.getDeviceName()
                )
                smartPostValue(pageStatus, PAGE_LINK_OFF)
                return
            }
            // A TWS product with no entry under KEY_TWS_LINKED_DEVICE closes the page.
            if (DeviceUtils.isTwsProduct(mainDevice) && mainDevice?.getExtraInfo(
                    "KEY_TWS_LINKED_DEVICE"
                ) == null
            ) {
                Logger.d(
                    TAG,
                    "Device is TWS Product " + device.getDeviceName()
                )
                finishSelf()
                return
            }
            if (msg.msgID == MessageID.LINK_MODE_STATUS || msg.msgID == MessageID.DEVICE_INFO) {
                Logger.d(
                    TAG,
                    "Refresh speakers and = " + device.getDeviceName()
                )
                // The returned status is not posted here. The call can still set secondaryDevice
                // when it finds a partner.
                getPartyBoostStatus()
                smartPostValue(
                    pageStatus,
                    PAGE_LINK_ON
                )
            }
        } else if (device == actionDevice && status == StatusCode.STATUS_SUCCESS) {
            // Ensure it's from the secondary device
            if (msg.msgID == MessageID.LINK_MODE_STATUS && device.getRole() != DeviceRole.NORMAL) {
               // A LINK_MODE_STATUS reply from the secondary whose role is no longer NORMAL counts
               // as the secondary having joined.
               Logger.d(
                    TAG,
                    "Secondary device link mode success  = " + device.getDeviceName()
                )
                // Only models outside the new stereo flow finish pairing here. For new-flow models
                // this message changes nothing, and success comes from AURA_CAST_GROUP_STATUS on
                // the main device instead.
                if (!DeviceUtils.supportNewStereoFlow(mainDevice!!.devicePid)) {
                    Logger.d(
                        TAG,
                        "Disconnect BLE for Partyboost devices"
                    )
                    // disconnectingDevice must be set before disconnect is called, so the
                    // resulting status 0 is not reported as a failure.
                    disconnectingDevice = device
                    DeviceMgr.getDeviceConnector(device)?.disconnect(device)
                    // With actionDevice cleared, later messages from this device fall through to
                    // the third branch.
                    actionDevice = null
                    secondaryDevice = device
                    // Example: a main device on STEREO_RIGHT gives stereo_right_left; any other
                    // channel, including none, gives stereo_left_right. Setting currentStatus
                    // directly makes the next refresh compare against this paired state.
                    currentStatus =
                        if (mainDevice!!.channel == AudioChannel.STEREO_RIGHT) SpeakerPartyBoostStatus.stereo_right_left else SpeakerPartyBoostStatus.stereo_left_right
                    smartPostValue(speakerPBStatus, currentStatus)
                    smartPostValue(
                        pageStatus,
                        PAGE_LINKED_DEVICE_SUCCEED
                    )
                }
            }
        } else if (device != mainDevice && status == StatusCode.STATUS_SUCCESS) {
            //Partyboost is set on certain speaker , so refresh speakers
            if (msg.msgID == MessageID.LINK_MODE_STATUS) {
                // A link-mode change on any other speaker recomputes the status, which may post an
                // auto-party page.
                refreshSpeakerPBStatus()
            }
        }
    }

    /**
     * Posts only for a non-null device; it is shared by the connection listener and by
     * attemptBleConnect's already-connected path.
     */
    private fun onSecondaryBLEConnected(device: HmDevice?) {
        if (device != null) {
            smartPostValue(pageStatus, PAGE_SECONDARY_BLE_CONNECTED)
        }
    }

    /**
     * Returns true when the main device still reports a left or right stereo channel while its
     * role is NORMAL. A null mainDevice gives false.
     */
    internal fun checkStereoResume(): Boolean {
        var shouldStereoResume = false
        if (mainDevice != null) {
            // New-flow models read the channel through getMainChannel and the role from the stereo
            // group info. Missing group info leaves the role null, so the result is false.
            if (DeviceUtils.supportNewStereoFlow(mainDevice!!.getDevicePid())) {
                val stereoAuraCastGroupInfo: AuraCastGroupInfo? = mainDevice?.getStereoAuraCastGroupInfo()
                Logger.d("NonLLStereoViewModel", "stereoAuraCastGroupInfo : " + (mainDevice?.getStereoAuraCastGroupInfo()
                    ?.channel ?: null) + " and " + (mainDevice?.getStereoAuraCastGroupInfo()?.role
                    ?: null) + " and " + (mainDevice?.getStereoAuraCastGroupInfo()
                    ?.stereoGroupID ?: null))
                Logger.d(
                    "NonLLStereoViewModel",
                    "stereoGroupId : " + mainDevice?.getStereoGroupId()
                )
                if (getMainChannel(mainDevice!!) == AudioChannel.STEREO_LEFT || getMainChannel(
                        mainDevice!!
                    ) == AudioChannel.STEREO_RIGHT
                ) {
                    if (stereoAuraCastGroupInfo?.role == DeviceRole.NORMAL) {
                        shouldStereoResume = true
                        Logger.d("NonLLStereoViewModel", "shouldStereoResume set to true")
                    }
                }
            } else {
                // Other models read the channel and the role directly from the device.
                if (mainDevice?.getChannel() == AudioChannel.STEREO_LEFT || mainDevice?.getChannel() == AudioChannel.STEREO_RIGHT) {
                    Logger.d(
                        "NonLLStereoViewModel",
                        "Non Auracast : " + (mainDevice?.getChannel() ?: null) + " and " + (mainDevice?.getRole()
                            ?: null)
                    )
                    if (mainDevice?.getRole() == DeviceRole.NORMAL) {
                        shouldStereoResume = true
                        Logger.d("NonLLStereoViewModel", "shouldStereoResume set to true")
                    }
                }
            }
        }
        Logger.d("NonLLStereoViewModel", "checkStereoResume : $shouldStereoResume")
        return shouldStereoResume
    }

    /**
     * Builds a 4-byte group ID from an MD5 of the current time joined with a random number from 0
     * to 9999.
     */
    private fun generateGroupID(): ByteArray {
        val randomNumber: Int = Random().nextInt(10000)
        val timeNow: Long = System.currentTimeMillis()
        val sptTransaction: String = MD5Util.md5ForString("" + timeNow.toString() + randomNumber)
        // The first eight hex characters become four bytes. For example, "0a1b2c3d" gives 0x0A
        // 0x1B 0x2C 0x3D.
        val sidStr: String = sptTransaction.substring(0, 8)
        return HexUtil.hexStringToByteArray(sidStr)
    }

    /**
     * Sends a CREATE stereo group command that puts the secondary (actionDevice) on STEREO_RIGHT.
     * When actionDevice is null, nothing is sent, but the group ID is still generated and kept.
     */
    fun createStereoGroupCommandToSec() {
        val stereoGroupInfo = AuraCastGroupInfo()
        stereoGroupInfo!!.action = AuracastGroupAction.CREATE
        stereoGroupInfo!!.type = AuraCastGroupType.STEREO
        stereoGroupInfo!!.channel = AudioChannel.STEREO_RIGHT
        if (stereoGroupID == null) stereoGroupID = generateGroupID()
        Logger.d(
            "NonLLStereoViewModel",
            "stereoGroupID: " + HexUtil.encodeHexStr(stereoGroupID)
        )
        stereoGroupInfo!!.stereoGroupID = stereoGroupID
        if (actionDevice != null) PortableControl.createStereoGroup(
            actionDevice!!,
            null,
            stereoGroupInfo!!
        )
    }

    /**
     * The primary counterpart puts mainDevice on STEREO_LEFT with the same cached stereoGroupID,
     * so primary and secondary end up in one group whichever command is sent first.
     */
    fun createStereoGroupCommandToPrimary() {
        val stereoGroupInfo = AuraCastGroupInfo()
        stereoGroupInfo!!.action = AuracastGroupAction.CREATE
        stereoGroupInfo!!.type = AuraCastGroupType.STEREO
        stereoGroupInfo!!.channel = AudioChannel.STEREO_LEFT
        if (stereoGroupID == null)
            stereoGroupID = generateGroupID()
        Logger.d(
            "NonLLStereoViewModel",
            "stereoGroupID: " + HexUtil.encodeHexStr(stereoGroupID)
        )
        stereoGroupInfo!!.stereoGroupID = stereoGroupID
        if (mainDevice != null) PortableControl.createStereoGroup(
            mainDevice!!,
            null,
            stereoGroupInfo!!
        )
    }

    /**
     * actionDevice is recorded first so that the connection listener and processMsg recognise
     * events from this device. The in-progress flag is not set here.
     */
    fun attemptBleConnect(device: HmDevice) {
        Logger.d(TAG, " attemptBleConnect called")
        actionDevice = device
        // A connect is started when the device is not connected, and also when its preferred
        // protocol is PROTOCOL_GATT_BR_EDR even if it is already connected.
        if (!device.isConnected() || device.getPreferredProtocol() === DeviceProtocol.PROTOCOL_GATT_BR_EDR) {
            Logger.d(TAG, " BLE connect called " + device.getDeviceMAC())
            DeviceMgr.getDeviceConnector(device)?.connect(device)
        } else if (device.isConnected()) {
            // Otherwise the existing connection is reused and PAGE_SECONDARY_BLE_CONNECTED is
            // posted at once, without waiting for a status event.
            Logger.d(TAG, " BLE connection already present " + device.getDeviceMAC())
            onSecondaryBLEConnected(device)
        }
    }
    fun setSecMacAddr(secMacAddr: String){
        secMacAddress = secMacAddr
    }


    private fun finishSelf() {
        smartPostValue(pageStatus, PAGE_FINISH_SELF)
    }

    /**
     * Auto-party pages are posted only on two transitions: from a single-speaker stereo status to
     * party_two_diff_speakers, or from a paired stereo status to party_more_speakers.
     */
    private fun refreshSpeakerPBStatus() {
        val status = getPartyBoostStatus()
        if (currentStatus == SpeakerPartyBoostStatus.stereo_only_left || currentStatus == SpeakerPartyBoostStatus.stereo_only_right) {
            if (status == SpeakerPartyBoostStatus.party_two_diff_speakers) {
                smartPostValue(
                    pageStatus,
                    PAGE_STEREO_ONE_SPEAKER_AUTO_PARTY
                )
            }
        } else if (currentStatus == SpeakerPartyBoostStatus.stereo_left_right || currentStatus == SpeakerPartyBoostStatus.stereo_right_left) {
            if (status == SpeakerPartyBoostStatus.party_more_speakers) {
                smartPostValue(
                    pageStatus,
                    PAGE_STEREO_TWO_SPEAKER_AUTO_PARTY
                )
            }
        }

        // currentStatus is overwritten and the status is posted on every call, even when it has
        // not changed.
        currentStatus = status
        Logger.d(TAG, "Post speakerPBStatus : $status ")
        smartPostValue(speakerPBStatus, status)
    }

    /**
     * New-stereo-flow models and models with the AURACAST_SUPPORT feature get mode 2, and all
     * others get mode 1.
     */
    fun setLinkMode(isPBOn: Boolean, device: HmDevice) {
        val mode =
            if (DeviceUtils.supportNewStereoFlow(device.devicePid) || DeviceUtils.isSupportedFeature(
                    device.devicePid,
                    "AURACAST_SUPPORT"
                )
            ) 2
            else 1
        Logger.d(TAG, "setLinkMode for " + device.deviceName + " and " + device.deviceMAC)
        // Turning off always sends 0, whatever the model.
        PortableControl.changeAuraCastMode(device, null, if (isPBOn) mode.toByte() else 0)
    }


    /**
     * Does the same bookkeeping as the link-mode success path, but leaves secondaryDevice
     * unchanged.
     */
    fun disconnectSecondaryDevice(device: HmDevice) {
        Logger.d(TAG, "disconnectSecondaryDevice : " + device.deviceMAC)
        disconnectingDevice = device
        DeviceMgr.getDeviceConnector(device)?.disconnect(device)
        actionDevice = null
    }

    /**
     * Sends a DESTROY stereo command with NONE_CHANNEL to the given device, using the
     * createStereoGroup call.
     */
    fun destroyStereoGroup(device: HmDevice) {
        val stereoGroupInfo = AuraCastGroupInfo()
        stereoGroupInfo!!.action = AuracastGroupAction.DESTROY
        stereoGroupInfo!!.type = AuraCastGroupType.STEREO
        stereoGroupInfo!!.channel = AudioChannel.NONE_CHANNEL

        val stereoGroupIDMS: ByteArray? = mainDevice?.getStereoAuraCastGroupInfo()?.stereoGroupID
        Logger.d(
            "NonLLStereoViewModel",
            "mainDevice stereoGroupID: " + HexUtil.encodeHexStr(stereoGroupIDMS)
        )
        // Uses the group ID stored on the main device's group info. If there is none, it falls
        // back to a freshly generated ID, not to the cached stereoGroupID field.
        val stereoGroupID1: ByteArray = mainDevice?.getStereoAuraCastGroupInfo()?.stereoGroupID ?: generateGroupID()
        stereoGroupInfo.stereoGroupID = stereoGroupID1
        Logger.d(
            "NonLLStereoViewModel",
            "stereoGroupID set: " + stereoGroupInfo.stereoGroupID
        )
        Logger.d(
            "NonLLStereoViewModel",
            "SetAuraCastGroupCommand to destroy stereo group"
        )
        PortableControl.createStereoGroup(device, null, stereoGroupInfo)
    }

    /**
     * Toggles the main device's channel: STEREO_LEFT becomes STEREO_RIGHT, and any other value,
     * including none, becomes STEREO_LEFT.
     */
    fun switchChannel() {
        PortableControl.changeAudioChannel(
            mainDevice,
            null,
            if (mainDevice?.getChannel() == AudioChannel.STEREO_LEFT) AudioChannel.STEREO_RIGHT else AudioChannel.STEREO_LEFT
        )
        logStereoEvents("switch_channel")
    }

    /**
     * For PIDs matched by the two DeviceUtils checks, prefers the channel in the stereo group info
     * and falls back to the device channel when that info or its channel is null. Other devices
     * use the device channel only.
     */
    private fun getMainChannel(device: HmDevice): AudioChannel? {
        var channel: AudioChannel? = null
        if (DeviceUtils.isXtreme4Pid(device.getDevicePid()) || DeviceUtils.isGo4ActionsPid(
                device.getDevicePid()
            )
        ) {
            channel = device.getStereoAuraCastGroupInfo()?.channel ?: device.getChannel()
        } else {
            channel = device.getChannel()
        }
        return channel
    }

    /**
     * Matches by MAC address rather than by object equality, so a re-created device object with
     * the same MAC still counts.
     */
    private fun isDeviceExists(deviceList: ArrayList<HmDevice>, hmDevice: HmDevice): Boolean {
        var device =
            deviceList.find { it.getDeviceMAC() == hmDevice.getDeviceMAC() }
        return device != null
    }

    /**
     * Returns party_one_speaker when mainDevice is null or its channel is neither left nor right.
     * May set secondaryDevice as a side effect.
     */
    internal fun getPartyBoostStatus(): SpeakerPartyBoostStatus {
        var mainChannel: AudioChannel? = AudioChannel.NONE_CHANNEL
        var currentStatus1: SpeakerPartyBoostStatus = SpeakerPartyBoostStatus.party_one_speaker
        if (mainDevice != null) {
            mainChannel = getMainChannel(mainDevice!!)
            // The linked devices for the main device's platform are copied into a mutable list so
            // that the main device can be removed below.
            var filteredLinkedDevices = getDeviceList(mainDevice!!.getPlatform(), true)
            var linkedDeviceList = ArrayList<HmDevice>(filteredLinkedDevices)
            //Update current Status
            if (secondaryDevice != null && isDeviceExists(linkedDeviceList, secondaryDevice!!) && secondaryDevice!!.auraCastStatus == AuraCastStatus.AURACAST && secondaryDevice?.isAllowParty() == true && (
                        !DeviceUtils.supportNewStereoFlow(secondaryDevice?.devicePid) || (getMainChannel(
                    secondaryDevice!!
                ) == AudioChannel.STEREO_RIGHT
                        || getMainChannel(
                    secondaryDevice!!
                ) == AudioChannel.STEREO_LEFT)
                        )
            ) {
                // Fast path: the known secondary is still linked (matched by MAC), is in AURACAST
                // status and allows party. It must also be either an old-flow model or on a left
                // or right channel. The result then depends only on the main channel.
                return if (mainChannel == AudioChannel.STEREO_RIGHT) SpeakerPartyBoostStatus.stereo_right_left
                else SpeakerPartyBoostStatus.stereo_left_right
            }

            currentStatus1 =
                if (mainChannel == AudioChannel.STEREO_RIGHT) SpeakerPartyBoostStatus.stereo_only_right else if (mainChannel == AudioChannel.STEREO_LEFT) SpeakerPartyBoostStatus.stereo_only_left
                else SpeakerPartyBoostStatus.party_one_speaker

            val linkedDevicesCount1 = linkedDeviceList.size

            // Only a stereo main device searches for a partner; other channels skip to the final
            // mapping and get party_one_speaker.
            if (mainChannel == AudioChannel.STEREO_RIGHT || mainChannel == AudioChannel.STEREO_LEFT) {
                // The main device is removed so that it cannot match itself as the partner.
                linkedDeviceList.remove(mainDevice)
                Logger.d(
                    TAG,
                    " Linked device List size : " + linkedDeviceList.size
                )

                //Check for other states
                Logger.d(
                    TAG,
                    " secMacAddress : " + secMacAddress
                )
                // An empty list means no partner, so the status is stereo-only on the main
                // channel.
                if (linkedDeviceList.isNotEmpty()) {
                    for (it in linkedDeviceList) {
                        Logger.d(
                            TAG,
                            "mainDevice?.stereoGroupId = " + mainDevice?.stereoGroupId + " and  device?.stereoGroupId : " + it?.stereoGroupId
                        )
                        // A candidate must share the main device's PID. The extra channel
                        // condition tests the current secondaryDevice, not the candidate, and
                        // passes whenever secondaryDevice is null.
                        if (mainDevice!!.devicePid
                                .equals(it.devicePid) && (secondaryDevice == null || !DeviceUtils.supportNewStereoFlow(
                                secondaryDevice?.devicePid
                            ) || (getMainChannel(secondaryDevice!!) == AudioChannel.STEREO_RIGHT
                                    || getMainChannel(
                                secondaryDevice!!
                            ) == AudioChannel.STEREO_LEFT))
                        ) {
                            // For new-flow models with no target MAC, a candidate whose group ID
                            // differs from the main device's is skipped. If either group ID is
                            // null, the candidate is not skipped.
                            if (DeviceUtils.supportNewStereoFlow(mainDevice!!.devicePid) && secMacAddress == null && mainDevice?.stereoGroupId != null && it?.stereoGroupId != null && mainDevice?.stereoGroupId != it?.stereoGroupId) {
                                Logger.d(
                                    TAG,
                                    "Device GroupId " + it?.deviceMAC + " did not match with main Group Id " + mainDevice?.deviceMAC
                                )
                                continue
                            } else if (secMacAddress == null || secMacAddress.equals(it?.deviceMAC)) {

                                // secondaryDevice is set only when it is null, so a different
                                // matching device can return the paired status while
                                // secondaryDevice still points at the earlier one.
                                if (secondaryDevice == null) {
                                    Logger.d(
                                        TAG,
                                        "Secondary Device found is " + it.deviceMAC + " and " + it.deviceName
                                    )
                                    secondaryDevice = it
                                }
                                // Example: main on STEREO_LEFT, list [main, B] with the same PID,
                                // no target MAC and equal group IDs. B becomes secondaryDevice,
                                // and stereo_left_right is returned.
                                return if (mainChannel == AudioChannel.STEREO_RIGHT) SpeakerPartyBoostStatus.stereo_right_left
                                else SpeakerPartyBoostStatus.stereo_left_right
                            } else {
                                // A candidate with a different MAC is logged and the loop
                                // continues. If no candidate matches, the final mapping gives the
                                // stereo-only status.
                                Logger.d(
                                    TAG,
                                    "Secondary Device Mac address " + secMacAddress + " did not match with " + it?.deviceMAC
                                )
                            }
                        }

                    }
                } else {
                    return when {
                        mainChannel == AudioChannel.STEREO_RIGHT -> {
                            SpeakerPartyBoostStatus.stereo_only_right
                        }

                        mainChannel == AudioChannel.STEREO_LEFT -> {
                            SpeakerPartyBoostStatus.stereo_only_left
                        }

                        else -> {
                            SpeakerPartyBoostStatus.party_one_speaker
                        }
                    }
                }
            }
        }
        // The final mapping: STEREO_RIGHT gives stereo_only_right, STEREO_LEFT gives
        // stereo_only_left, and anything else gives party_one_speaker.
        currentStatus1 =
        when {
            mainChannel == AudioChannel.STEREO_RIGHT -> {
                SpeakerPartyBoostStatus.stereo_only_right
            }

            mainChannel == AudioChannel.STEREO_LEFT -> {

                SpeakerPartyBoostStatus.stereo_only_left
            }

            else -> {

                SpeakerPartyBoostStatus.party_one_speaker
            }
        }
        return currentStatus1
    }

    fun hasNearbySpeakers(): Boolean {
        return false
    }
    /**
     * Strings that this class posts to pageStatus to tell the screen what to show next.
     */
    companion object{
        const val TAG = "NonLLStereoViewModel"
        const val PAGE_CONNECTED_DEVICE_FAILED = "PAGE_CONNECTED_DEVICE_FAILED"
        val PAGE_FINISH_SELF = "PAGE_FINISH_SELF"
        val PAGE_SECONDARY_BLE_CONNECTED = "PAGE_SECONDARY_BLE_CONNECTED"
        const val PAGE_LINKED_DEVICE_SUCCEED = "PAGE_LINKED_DEVICE_SUCCEED"
        val PAGE_GOTO_PRODUCT_LIST = "PAGE_GOTO_PRODUCT_LIST"
        val PAGE_STEREO_ONE_SPEAKER_AUTO_PARTY =
            "PAGE_STEREO_ONE_SPEAKER_AUTO_PARTY"
        val PAGE_STEREO_TWO_SPEAKER_AUTO_PARTY =
            "PAGE_STEREO_TWO_SPEAKER_AUTO_PARTY"
        val PAGE_PARTY_ONE_AUTO_STEREO =
            "PAGE_PARTY_ONE_AUTO_STEREO"
        val PAGE_LINK_OFF = "PAGE_LINK_OFF"
        val PAGE_LINK_ON = "PAGE_LINK_ON"
        const val PAGE_AC_STEREO_CREATE_SUCCESS = "PAGE_AC_STEREO_CREATE_SUCCESS"

    }
}
