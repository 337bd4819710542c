/*
 * Drives a screen for a primary speaker and its stereo partner. It turns scan events, connection
 * changes and device messages about mainDevice, the primary and the secondary into page commands
 * on pageStatus, and derives a party-boost status that it posts on speakerPBStatus. Listeners are
 * attached to mainDevice's controller and connector in onResume and removed in onPause, so
 * mainDevice must be set, for example by assignMainDevice, before onResume. setDevices fills the
 * primary and secondary that processMsg and getPartyBoostStatus compare against, and
 * getPartyBoostStatus may fill the secondary itself when it finds a matching linked speaker.
 */
package com.quavorio.jbl.portable.ui.activities.stereo

import android.bluetooth.BluetoothProfile
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.quavorio.jbl.portable.BaseViewModel
import com.quavorio.jbl.portable.model.SpeakerPartyBoostStatus
import com.quavorio.log.Logger
import com.quavorio.sdk.DeviceMgr
import com.quavorio.sdk.connect.DeviceConnector
import com.quavorio.sdk.control.DeviceListener
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.scan.ScanManager
import com.quavorio.sdk.utils.AudioChannel
import com.quavorio.sdk.utils.DeviceProtocol
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.MessageID
import com.quavorio.sdk.utils.StatusCode

class StereoSpeakersInGroupViewModel : BaseViewModel() {

    /**
     * Values this view model posts to pageStatus to tell the screen what to do next.
     */
    companion object {
        const val TAG = "StereoSpeakersInGroupViewModel"
        val PAGE_STEREO_ONE_SPEAKER_AUTO_PARTY = "PAGE_STEREO_ONE_SPEAKER_AUTO_PARTY"
        val PAGE_STEREO_TWO_SPEAKER_AUTO_PARTY = "PAGE_STEREO_TWO_SPEAKER_AUTO_PARTY"
        val PAGE_FINISH_SELF = "PAGE_FINISH_SELF"
        val PAGE_LINK_OFF = "PAGE_LINK_OFF"
        val PAGE_GOTO_PRODUCT_LIST = "PAGE_GOTO_PRODUCT_LIST"
        val PAGE_SECONDARY_BLE_CONNECTED = "PAGE_SECONDARY_BLE_CONNECTED"
        const val PAGE_CONNECTED_DEVICE_FAILED = "PAGE_CONNECTED_DEVICE_FAILED"
        val PAGE_LLS_CONNECT_OFF = "PAGE_LLS_CONNECT_OFF"
        const val PRIMARY_DEVICE_INFO = "PRIMARY_DEVICE_INFO"
    }

    private val devicesLiveData = MutableLiveData<List<HmDevice>>()
    /**
     * Receives every status computed by refreshSpeakerPBStatus and is exposed through
     * getSpeakerPBStatus.
     */
    private val speakerPBStatus = MutableLiveData<SpeakerPartyBoostStatus>()

    /**
     * Last status computed by refreshSpeakerPBStatus. It starts as party_one_speaker, so the first
     * refresh cannot post an auto-party page, because both transition checks need a stereo status
     * to start from.
     */
    private var currentStatus = SpeakerPartyBoostStatus.party_one_speaker

    // These two are linked speakers assigned via setDevices
    private var primaryDevcie : HmDevice? = null // Primary speaker in Stereo
    private var secondaryDevice : HmDevice? = null // Secondary speaker in Stereo
    /**
     * A disconnect of actionDevice counts as expected, rather than as a failed connect, only while
     * this equals that device. Any connect or expected disconnect clears it.
     */
    private var disconnectingDevice: HmDevice? = null
    /**
     * The device last passed to attemptBleConnect. Connection events for it are read as the
     * outcome of that connect.
     */
    private var actionDevice: HmDevice? = null

    private val scanListener = object : ScanManager.ScanListener{
        override fun onScanResult(scannedDevice: HmDevice) {
            // Any scan result other than mainDevice may change how many linked speakers exist, so
            // the status is recomputed.
            if (scannedDevice != mainDevice) {
                Logger.d(TAG, "onScanResult refreshSpeakerPBStatus")
                refreshSpeakerPBStatus()
            }
        }

        override fun onScanFailed(code: Int, message: String?) {
        }

        override fun onDeviceOffline(device: HmDevice) {
            // finish current page if mainDevice went offline
            if (mainDevice.hasSameAddressWith(device)) {
                finishSelf()
            } else {
                Logger.d(TAG, "onDeviceOffline refreshSpeakerPBStatus")
                refreshSpeakerPBStatus()
            }
        }
    }

    /**
     * When non-null, getPartyBoostStatus accepts only a linked speaker with this MAC as the stereo
     * partner, and it skips the group-id comparison there.
     */
    private var secMacAddress : String? = null

    /**
     * Watches mainDevice's connector. A disconnect of mainDevice sends the screen to the product
     * list, while events for actionDevice report how attemptBleConnect went.
     */
    private val connectionListener = object : DeviceConnector.ConnectionListener {
        override fun onStatusChanged(device: HmDevice?, status: Int, protocol: DeviceProtocol) {
            if (mainDevice.hasSameAddressWith(device)) {
                if (status == BluetoothProfile.STATE_DISCONNECTED) {
                    smartPostValue(pageStatus, PAGE_GOTO_PRODUCT_LIST)
                }
            } else if (actionDevice == device) {
                // A disconnect is a failed connect unless the device was the expected
                // disconnectingDevice. That field is cleared, so a later disconnect is treated as
                // a failure.
                if (status == BluetoothProfile.STATE_DISCONNECTED) {
                    if (disconnectingDevice == device) {
                        disconnectingDevice = null
                    } else {
                        Logger.d(TAG, "Failed to connect Secondary device" )
                        smartPostValue(pageStatus, PAGE_CONNECTED_DEVICE_FAILED)
                    }
                } else if (status == BluetoothProfile.STATE_CONNECTED) {
                    Logger.d(TAG, "Secondary device connected" )
                    disconnectingDevice = null
                    device?.let { onSecondaryBLEConnected(it) }
                }
            }
        }
        override fun onDataReceived(deviceMessage: BaseMessage) {
        }
    }

    /**
     * Change notifications and read replies both go through processMsg, so an answer to
     * getDeviceInfo and an unsolicited update are handled the same way.
     */
    private val deviceListener = object : DeviceListener {
        override fun onChanged(device: HmDevice, code: StatusCode, msg: BaseMessage) {
            processMsg(device,code,msg)
        }

        override fun onRead(device: HmDevice, code: StatusCode, msg: BaseMessage) {
            processMsg(device,code,msg)
        }
    }

    fun deviceList(): MutableLiveData<List<HmDevice>> {
        return devicesLiveData
    }

    fun getSpeakerPBStatus(): MutableLiveData<SpeakerPartyBoostStatus> {
        return speakerPBStatus
    }

    /**
     * The !! throws if DeviceMgr has no controller or connector for mainDevice. onPause removes
     * the same three listeners.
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
     * Sets the fields that processMsg compares. A non-null secondary makes getPartyBoostStatus
     * report a stereo pair without looking at the linked list.
     */
    fun setDevices(primaryDevice: HmDevice, secondaryDevice: HmDevice) {
        this.primaryDevcie = primaryDevice
        this.secondaryDevice = secondaryDevice
    }

    /**
     * Requests device info for the primary with no callback. The reply only comes back as
     * PRIMARY_DEVICE_INFO through deviceListener, so it is handled only between onResume and
     * onPause.
     */
    fun updateDeviceInfo() {
        primaryDevcie?.let {
            val deviceController = DeviceMgr.getDeviceController(it)
            deviceController?.getDeviceInfo(it, null)
        }
    }

    /**
     * Compares the string, ignoring case, with both the BLE address and the MAC of each connected
     * device. If several match, the last one wins. With an empty string, no match or a thrown
     * exception, mainDevice stays unchanged.
     */
    fun assignMainDevice(deviceStr: String) {
        try {
            if (!TextUtils.isEmpty(deviceStr)) {
                getBtConnectedDeviceList()?.let {
                    for (dev in it) {
                        if (deviceStr.equals(dev.bleAddress, true) ||
                            deviceStr.equals(dev.deviceMAC, true)) {
                            mainDevice = dev
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Only successful messages from the primary or the secondary count, and the two checks run one
     * after the other. The primary also gets a connection check and an LLS branch, while the
     * secondary handles only the three info message IDs.
     */
    private fun processMsg(device: HmDevice, code: StatusCode, msg: BaseMessage) {
        Logger.d(TAG, "msg = $msg device.equals(mainDevice) = ${device == mainDevice} device = ${device.role}")
        if (device == primaryDevcie && code == StatusCode.STATUS_SUCCESS) {
            // Any successful message from a primary that lacks either A2DP or its link closes the
            // page, whatever the message ID.
            if (device.isA2dpConnected && device.isConnected) {
                if (msg.msgID == MessageID.NOTIFY_LLS_CONNECT_STATUS) {
                    Logger.d("StereoGroupDashboardViewModel", "PAGE_LLS_CONNECT_OFF ${device.deviceName}")
                    smartPostValue(pageStatus, StereoGroupDashboardViewModel.PAGE_LLS_CONNECT_OFF)
                } else  if (msg.msgID == MessageID.DEVICE_INFO) {
                    Logger.d(TAG, "AURA_CAST_GROUP_STATUS , call PAGE_AC_STEREO_CREATE_SUCCESS = " + device.deviceName)
                    smartPostValue(pageStatus, PRIMARY_DEVICE_INFO)
                } else  if (msg.msgID == MessageID.RET_SERIAL_NUMBER) {
                    Logger.d(TAG, "AURA_CAST_GROUP_STATUS , call PAGE_AC_STEREO_CREATE_SUCCESS = " + device.deviceName)
                    smartPostValue(pageStatus, PRIMARY_DEVICE_INFO)
                } else  if (msg.msgID == MessageID.FIRMWARE_STATUS) {
                    Logger.d(TAG, "AURA_CAST_GROUP_STATUS , call PAGE_AC_STEREO_CREATE_SUCCESS = " + device.deviceName)
                    smartPostValue(pageStatus, PRIMARY_DEVICE_INFO)
                }
            } else {
                Logger.d("StereoGroupDashboardViewModel", "device is disconnected so finish" + device.deviceName)
                finishSelf()
            }
        }
        // The secondary has no connection check. Its device info, serial number or firmware status
        // replies also post PRIMARY_DEVICE_INFO.
        if (device == secondaryDevice && code == StatusCode.STATUS_SUCCESS) {
            if (msg.msgID == MessageID.DEVICE_INFO) {
                Logger.d(TAG, "AURA_CAST_GROUP_STATUS , call PAGE_AC_STEREO_CREATE_SUCCESS = " + device.deviceName)
                smartPostValue(pageStatus, PRIMARY_DEVICE_INFO)
            } else  if (msg.msgID == MessageID.RET_SERIAL_NUMBER) {
                Logger.d(TAG, "AURA_CAST_GROUP_STATUS , call PAGE_AC_STEREO_CREATE_SUCCESS = " + device.deviceName)
                smartPostValue(pageStatus, PRIMARY_DEVICE_INFO)
            } else  if (msg.msgID == MessageID.FIRMWARE_STATUS) {
                Logger.d(TAG, "AURA_CAST_GROUP_STATUS , call PAGE_AC_STEREO_CREATE_SUCCESS = " + device.deviceName)
                smartPostValue(pageStatus, PRIMARY_DEVICE_INFO)
            }

        }
    }

    private fun onSecondaryBLEConnected(mDevice: HmDevice) {
        if (mDevice != null) {
            smartPostValue(pageStatus, PAGE_SECONDARY_BLE_CONNECTED)
        }
    }

    /**
     * The device is stored as actionDevice first so connectionListener can attribute the result. A
     * device already connected over a protocol other than PROTOCOL_GATT_BR_EDR is reported
     * connected at once. Otherwise, including a device connected over GATT_BR_EDR, connect is
     * called and the outcome arrives through the connection listener.
     */
    fun attemptBleConnect(device: HmDevice) {
        Logger.d(TAG, " attemptBleConnect called")
        actionDevice = device
        if (device.isConnected && device.preferredProtocol != DeviceProtocol.PROTOCOL_GATT_BR_EDR) {
            if (device.isConnected) {
                Logger.d(TAG, " BLE connection already present " + device.deviceMAC)
                onSecondaryBLEConnected(device)
            }
        } else {

            Logger.d(TAG, " BLE connect called " + device.deviceMAC)
            DeviceMgr.getDeviceConnector(device)?.connect(device)
        }
    }

    private fun finishSelf() {
        smartPostValue(pageStatus, PAGE_FINISH_SELF)
    }

    /**
     * Example: if currentStatus is stereo_only_left and the new status is party_two_diff_speakers,
     * PAGE_STEREO_ONE_SPEAKER_AUTO_PARTY is posted. If stereo_left_right becomes
     * party_more_speakers, PAGE_STEREO_TWO_SPEAKER_AUTO_PARTY is posted. Other transitions post no
     * page. The new status is always stored and posted, even when unchanged.
     */
    private fun refreshSpeakerPBStatus() {
        val pbstatus = getPartyBoostStatus()
        if ((currentStatus == SpeakerPartyBoostStatus.stereo_only_left || currentStatus == SpeakerPartyBoostStatus.stereo_only_right) &&
            (pbstatus == SpeakerPartyBoostStatus.party_two_diff_speakers)) {
            smartPostValue(pageStatus, PAGE_STEREO_ONE_SPEAKER_AUTO_PARTY)
        } else if ((currentStatus == SpeakerPartyBoostStatus.stereo_left_right || currentStatus == SpeakerPartyBoostStatus.stereo_right_left)
            && (pbstatus == SpeakerPartyBoostStatus.party_more_speakers)) {
            smartPostValue(pageStatus, PAGE_STEREO_TWO_SPEAKER_AUTO_PARTY)
        }
        currentStatus = pbstatus;
        //Post status
        Logger.d(TAG, "Post speakerPBStatus : $pbstatus ")
        smartPostValue(speakerPBStatus, pbstatus)
    }

    /**
     * Derives the status from mainDevice's channel and its linked speakers. If a secondary is
     * already set, the result is a stereo pair ordered by the main channel: right gives
     * stereo_right_left, and anything else, including null, gives stereo_left_right. Otherwise the
     * result starts from the linked-device count and, for a left or right channel, a same-PID
     * partner search that may also set secondaryDevice.
     */
    internal fun getPartyBoostStatus(): SpeakerPartyBoostStatus {
        var partyBoostStatus: SpeakerPartyBoostStatus = SpeakerPartyBoostStatus.party_one_speaker
        mainDevice?.let {
            //Get party boost type for main device
            var mainChannel: AudioChannel?
            mainChannel = if (DeviceUtils.isXtreme4Pid(mainDevice.getDevicePid())) {
                mainDevice?.stereoAuraCastGroupInfo?.channel ?: mainDevice.getChannel()
            } else {
                mainDevice.getChannel()
            }

            // Go to first check. If No secondary device is assigned by user.
            if (secondaryDevice != null) {
                // User assigned one secondary. Check main is left or right
                return if (mainChannel == AudioChannel.STEREO_RIGHT) {
                    SpeakerPartyBoostStatus.stereo_right_left
                } else {
                    SpeakerPartyBoostStatus.stereo_left_right
                }
            } else {
                // User did not assign any secondary. Check for 2 party speakers or stereo left only or right only
                var linkedSpeakerList = getDeviceList(mainDevice?.platform, true)
                val listSize = linkedSpeakerList!!.size

                // Default when no partner is found: a left or right channel gives stereo_only_left
                // or stereo_only_right, and any other channel gives party_one_speaker. More than
                // two linked speakers, or two different ones, are a party instead.
                partyBoostStatus = when(mainChannel) {
                    AudioChannel.STEREO_LEFT -> {
                        SpeakerPartyBoostStatus.stereo_only_left
                    }
                    AudioChannel.STEREO_RIGHT -> {
                        SpeakerPartyBoostStatus.stereo_only_right
                    } else -> {
                        SpeakerPartyBoostStatus.party_one_speaker
                    }
                }
                // Example: a left main channel with three linked devices becomes
                // party_more_speakers, and with two devices of different products becomes
                // party_two_diff_speakers. Two of the same product stay stereo_only_left. A
                // partner found below can still override this.
                if (listSize > 2) partyBoostStatus = SpeakerPartyBoostStatus.party_more_speakers
                else if (listSize == 2 && !isSameProduct(linkedSpeakerList)) partyBoostStatus = SpeakerPartyBoostStatus.party_two_diff_speakers

                if (mainChannel == AudioChannel.STEREO_LEFT || mainChannel == AudioChannel.STEREO_RIGHT) {
                    // A fresh copy is taken so that removing mainDevice does not change the
                    // returned list, and the search below sees only the other speakers.
                    linkedSpeakerList = ArrayList(getDeviceList(mainDevice?.platform, true))
                    linkedSpeakerList.remove(mainDevice)

                    Logger.d(TAG, " Linked device List size : " + linkedSpeakerList.size)
                    Logger.d(TAG, " secMacAddress : $secMacAddress")

                    if (linkedSpeakerList != null && !linkedSpeakerList.isEmpty()) {
                        for (device in linkedSpeakerList) {
                            Logger.d(TAG, "mainDevice?.stereoGroupId = " + mainDevice?.stereoGroupId +  " and  device?.stereoGroupId : " + device?.stereoGroupId)
                            // Check the list of linked devices to find if any one is stereo paired with mainDevice
                            if (mainDevice?.devicePid == device.devicePid) {
                                if(DeviceUtils.isXtreme4Pid(mainDevice?.devicePid) && secMacAddress == null) {
                                    if(mainDevice?.stereoGroupId != null && device?.stereoGroupId != null && (mainDevice?.stereoGroupId != device?.stereoGroupId)) {
                                        Logger.d(TAG, "Device GroupId "+device?.deviceMAC+" did not match with main Group Id "+mainDevice?.deviceMAC)
                                        continue
                                    }
                                }
                                if(secMacAddress != null && secMacAddress != device?.deviceMAC) {
                                    Logger.d(TAG, "Secondary Device Mac address "+secMacAddress+" did not match with "+device?.deviceMAC)
                                    continue
                                }
                                // The first qualifying speaker becomes the secondary, so later
                                // calls take the early stereo return at the top.
                                if(secondaryDevice == null) {
                                    Logger.d(TAG, "Secondary Device found is "+device.getDeviceMAC()+" and "+device.getDeviceName())
                                    secondaryDevice = device
                                }
                                partyBoostStatus = if (mainChannel == AudioChannel.STEREO_RIGHT) {
                                    SpeakerPartyBoostStatus.stereo_right_left
                                } else {
                                    SpeakerPartyBoostStatus.stereo_left_right
                                }
                                // The first match ends the search, and the remaining linked
                                // speakers are not checked.
                                break
                            }
                        }
                    }
                }

            }
        }

        // If mainDevice is null, this returns party_one_speaker.
        return partyBoostStatus
    }

    /**
     * Whether 2 speakers of a stereo pair are nearby to create a group; currently always false
     */
    fun hasNearbySpeakers(): Boolean {
        return false
    }

}
