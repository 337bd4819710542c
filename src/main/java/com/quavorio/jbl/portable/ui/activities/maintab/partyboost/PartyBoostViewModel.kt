/*
 * Keeps two speaker lists for the party boost screen, connected and nearby, up to date from scan
 * events and the shared device list. It also drives connection, party mode toggling and music
 * control for one main device. Scan events flow through deviceReceived and deviceInfoExpired into
 * LiveData and pageStatus. Connect requests register connectionListener and deviceListener through
 * setListener, and their callbacks feed processMsg, which posts results back out. Callers set
 * setPBStatusRequired and setPartyModeSupportedType before attemptBleConnect, because the connect
 * path reads both to decide whether party mode is switched on or off.
 */
package com.quavorio.jbl.portable.ui.activities.maintab.partyboost

import android.bluetooth.le.ScanCallback
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.quavorio.jbl.portable.BaseViewModel
import com.quavorio.jbl.portable.utils.PartyUtil
import com.quavorio.log.Logger
import com.quavorio.sdk.DeviceMgr
import com.quavorio.sdk.command.RoleCheckCommand
import com.quavorio.sdk.command.playSettings.ReqPlayerSettingsCommand
import com.quavorio.sdk.command.playSettings.SetPlayerSettingsCommand
import com.quavorio.sdk.concurrent.SnapshotArrayList
import com.quavorio.sdk.connect.DeviceConnector
import com.quavorio.sdk.control.DeviceListener
import com.quavorio.sdk.control.DeviceStatusControl
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.protocol4.cmd.PortableControl
import com.quavorio.sdk.scan.ScanManager
import com.quavorio.sdk.utils.AudioChannel
import com.quavorio.sdk.utils.AuraCastStatus
import com.quavorio.sdk.utils.AuraCastSupportType
import com.quavorio.sdk.utils.DeviceProtocol
import com.quavorio.sdk.utils.DeviceRole
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.MessageID
import com.quavorio.sdk.utils.StatusCode
import com.ralteto.awsdataanalysisilib.imp.SADataAnalyticManager

import java.util.ArrayList
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicInteger
import java.util.stream.Collectors

class PartyBoostViewModel : BaseViewModel() {

    var linkAction = AtomicInteger(LINK_ACTION_IDLE);


    companion object {

        /**
         * Tag for the Logger and Log calls in this class.
         */
        const val TAG = "PartyBoostViewModel Marlo"

        /**
         * Posted to pageStatus once a player settings reply for the main device has been parsed
         * into isMusicPlaying and volume.
         */
        const val PLAYER_SETTINGS_STATUS = "PLAYER_SETTINGS_STATUS"

        /**
         * Posted to pageStatus whenever the connected list is empty after a resume or a removal.
         */
        const val NO_CONNECTED_SPEAKERS_FOUND = "NO_CONNECTED_SPEAKERS_FOUND"

        const val NO_NEAR_BY_SPEAKERS_FOUND = "NO_NEAR_BY_SPEAKERS_FOUND"

        /**
         * Posted to pageStatus when a link mode status arrives while the device role is NORMAL.
         */
        const val DEVICE_LINK_MODE_IS_TURN_OFF = "DEVICE_LINK_MODE_IS_TURN_OFF"

        const val DEVICE_LINK_MODE_IS_TURN_ON = "DEVICE_LINK_MODE_IS_TURN_ON"

        /**
         * Posted to pageStatus when a disconnect arrives for a device other than the one a
         * connection attempt is pending for.
         */
        const val BLE_CONNECTION_ATTEMPT_FAILED = "BLE_CONNECTION_ATTEMP_FAILED"

        /**
         * The "what" code the handler reacts to. It clears the recorded MAC that hides a
         * just-linked device from the nearby list.
         */
        const val MSG_DELAY_FOR_FLIP_6_CHARGE_5 = 101

        const val LINK_ACTION_IDLE = 0

        const val LINK_ACTION_TURNING_ON = 1

        const val LINK_ACTION_TURNING_OFF = 2

    }


    /**
     * In-flight guard for the player settings request. It is set by callMusicPlayStatus and
     * cleared by a PLAYER_SETTINGS_STATUS reply or a TIMEOUT_STATUS message.
     */
    private var isPlayerSettingsCommandCalled: Boolean = false


    /**
     * Devices that are A2DP connected or auth verified, ordered by firstTouchTime. They are
     * changed under their own monitor in deviceReceived and deviceInfoExpired.
     */
    private val connectedDeviceModels = LinkedList<HmDevice>()
    private val connectedDevicesLiveData = MutableLiveData<List<HmDevice>>()
    /**
     * Party-capable devices that are not A2DP connected, ordered by firstTouchTime. An
     * auth-verified device that is not A2DP connected can sit in both lists.
     */
    private val nearByDeviceModels = LinkedList<HmDevice>()
    private val nearByDevicesLiveData = MutableLiveData<List<HmDevice>>()
    private val removedDeviceLiveData = MutableLiveData<HmDevice>()
    /**
     * Set to false when a connection attempt starts and to true after every connection status
     * callback, whatever the status.
     */
    val delayFunctionForProcessStatus = MutableLiveData<Boolean>()
    private val pbStatusChangeStatus = MutableLiveData<Boolean>()
    /**
     * Device a connection attempt is pending for. A disconnect from any other device while this is
     * set is reported as a failed attempt.
     */
    private var disconnectingDevice: HmDevice? = null
    /**
     * Non-main device being connected. processMsg uses it to run the role check and then drop the
     * link if the device is not A2DP connected.
     */
    private var actionDevice: HmDevice? = null
    /**
     * One-shot request to toggle party mode. A connected status event reads it and then clears it;
     * turnOnOffPartyBoost reads it but leaves it set.
     */
    private var isPBStatusChangeRequired: Boolean = false
    /**
     * Selects link value 2 instead of 1 when turning party mode on. It also takes part in deciding
     * when a device is switched off instead.
     */
    private var partyModeSupportedType: PartyModeSupportedType? = null

    val mainDeviceLiveData = MutableLiveData<HmDevice>()
    /**
     * Last known audio channel of the main device. processMsg compares DEVICE_INFO against it so a
     * change is posted only once.
     */
    private var previousChannel = AudioChannel.UNKNOWN

    /**
     * While true, deviceReceived drops the device at flipSixChargeFiveMacAddress from incoming
     * batches so it does not show up as nearby.
     */
    private var flipSixChargeFiveTurnOnPB: Boolean = false
    private var flipSixChargeFiveMacAddress: String? = null
    private val bleDisconnectedDeviceName = MutableLiveData<String>()

    fun getConnectedDeviceList(): MutableLiveData<List<HmDevice>> {
        return connectedDevicesLiveData
    }

    fun getNearByDeviceList(): MutableLiveData<List<HmDevice>> {
        return nearByDevicesLiveData
    }

    fun getRemoveDevice(): MutableLiveData<HmDevice> {
        return removedDeviceLiveData
    }

    fun getPBStatusChangeStatus(): MutableLiveData<Boolean> {
        return pbStatusChangeStatus
    }

    fun getBLEDisconnectedDeviceName(): MutableLiveData<String> {
        return bleDisconnectedDeviceName
    }


    /**
     * Devices that neither allow party nor support radio are handled as expired, so a device that
     * loses these flags leaves both lists.
     */
    private val scanListener = object : ScanManager.ScanListener {
        override fun onScanResult(scannedDevice: HmDevice) {
            if (scannedDevice.isAllowParty || DeviceUtils.isSupportedFeature(
                    scannedDevice.devicePid,
                    "RADIO_SUPPORT"
                )
            ) {
                val deviceList = LinkedList<HmDevice>()
                deviceList.add(scannedDevice)
                deviceReceived(deviceList)
            } else {
                deviceInfoExpired(scannedDevice)
            }
        }

        override fun onScanFailed(errorCode: Int, msg: String?) {
            // Other scan failure codes are ignored without logging.
            if (errorCode == ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) {
                Logger.d(TAG, "code is SCAN_FAILED_APPLICATION_REGISTRATION_FAILED, restart your device")
            }
        }

        override fun onDeviceOffline(device: HmDevice) {
            deviceInfoExpired(device)
        }

    }

    /**
     * Returning false leaves the message unconsumed. Only the delay message clears the two filter
     * fields, and any other "what" is ignored.
     */
    private val aHandler = Handler(Looper.getMainLooper()) {
        if (it.what == MSG_DELAY_FOR_FLIP_6_CHARGE_5) {
            flipSixChargeFiveTurnOnPB = false
            flipSixChargeFiveMacAddress = null
        }
        false
    }

    /**
     * Switches the main device only when the MAC differs from the current one (case-insensitive)
     * and the new device is A2DP connected. Otherwise the call does nothing.
     */
    fun setMainDevice(aMainDevice: HmDevice){


        aMainDevice.also {



            if((mainDevice == null || !mainDevice!!.deviceMAC.equals(it.deviceMAC,true))&&it.isA2dpConnected ){

                // When the old main device exists, its listeners are removed and it is
                // disconnected before the switch. With no old main device,
                // unregisterConnectedDevice has nothing to act on.
                if(!mainDevice?.deviceMAC.equals(it.deviceMAC,true)){
                    //it means mac changed

                    unregisterConnectedDevice()

                }

                mainDevice = aMainDevice



                // attemptMainBleConnect posts the new main device and starts the BLE link only if
                // it is not connected yet, or if its preferred protocol is GATT over BR/EDR.
                setListener(it)
                attemptMainBleConnect(it)

            }
        }
    }




    /**
     * Rebuilds the connected list from allDeviceList on every resume. The nearby list is not
     * cleared here, so scan results keep adding to it.
     */
    override fun onResume() {
        super.onResume()

        // With Bluetooth off, the scan listener is not added and the lists are left untouched.
        if (!isBtEnabled()) {
            smartPostValue(pageStatus, "PAGE_TURN_ON_BT_FRAGMENT")
            return
        }
        connectedDeviceModels.clear()

        deviceReceived(allDeviceList)

        addScanListener(scanListener)
        if (connectedDeviceModels.size == 0) {
            smartPostValue(pageStatus, NO_CONNECTED_SPEAKERS_FOUND)
        }
    }

    override fun onBtEnabled(isEnable: Boolean) {
        super.onBtEnabled(isEnable)
        if (isEnable) {
            getContext()?.let {
                // Scanning resumes only if location and the Bluetooth permission are also in
                // place.
                if (isBluetoothLocationEnabled(it) && isBluetoothPermissionGranted(it)) {
                    addScanListener(scanListener)
                }
            }

        } else {
            removeScanListener(scanListener)
            smartPostValue(pageStatus, "PAGE_TURN_ON_BT_FRAGMENT")
        }
    }

    override fun onLocationEnabled(isEnable: Boolean) {
        super.onLocationEnabled(isEnable)
        getContext()?.let {
            if (isEnable) {
                if (isBtEnabled() && isBluetoothPermissionGranted(it)) {
                    addScanListener(scanListener)
                }
            } else {
                // A location change with speakers still listed does not switch pages.
                if (connectedDeviceModels.size == 0 &&
                    (!isBluetoothLocationEnabled(it) || !isBluetoothPermissionGranted(
                        it
                    ))
                ) {
                    smartPostValue(pageStatus, "PAGE_GRANT_LOCATION_SERVICE_FRAGMENT")
                }
            }
        }
    }

    /**
     * Paired with onResume, so scan events reach this model only while the screen is in front.
     */
    override fun onPause() {
        super.onPause()
        removeScanListener(scanListener)
    }

    /**
     * Removes a device from both lists, tells observers through removedDeviceLiveData, and reposts
     * each list or its empty status.
     */
    private fun deviceInfoExpired(device: HmDevice) {
        Log.d(TAG, "deviceInfoExpired $device")

        synchronized(connectedDeviceModels) {
            connectedDeviceModels.remove(device)
        }

        synchronized(nearByDeviceModels) {
            nearByDeviceModels.remove(device)
        }

        removedDeviceLiveData.postValue(device)

        // The location page is posted before NO_CONNECTED_SPEAKERS_FOUND, so both statuses reach
        // pageStatus in that order when the list is empty.
        if (connectedDeviceModels.size == 0) {
            getContext()?.let {
                if (!isBluetoothLocationEnabled(it) || !isBluetoothPermissionGranted(it)) {
                    smartPostValue(pageStatus, "PAGE_GRANT_LOCATION_SERVICE_FRAGMENT")
                }
            }
        }

        if (connectedDeviceModels.size == 0) {
            smartPostValue(pageStatus, NO_CONNECTED_SPEAKERS_FOUND)
        } else {
            smartPostValue(connectedDevicesLiveData, connectedDeviceModels)
        }

        if (nearByDeviceModels.size == 0) {
            smartPostValue(pageStatus, NO_NEAR_BY_SPEAKERS_FOUND)
        } else {
            smartPostValue(nearByDevicesLiveData, nearByDeviceModels)
        }
    }

    /**
     * Clears both lists without posting anything, so observers keep the last lists they received.
     */
    fun clearDevices(){
        nearByDeviceModels.clear()
        connectedDeviceModels.clear()
    }

    /**
     * Merges a batch into both lists. Each device is first removed and then reinserted before the
     * first entry with a later firstTouchTime, so there are no duplicates and the order stays
     * sorted. For example, with stored times [5, 9], a device with time 7 goes in at index 1,
     * giving [5, 7, 9]. A device with the same time goes after existing equals.
     */
    private fun deviceReceived(deviceList: LinkedList<HmDevice>) {
        val partyDevices = LinkedList<HmDevice>(deviceList)
        val tempDeviceList = SnapshotArrayList<HmDevice>().apply {
            for (hmDevice in deviceList) {
                add(hmDevice)
            }
        }

        //This condition executed when Flip6 and Charge5 is turned On via party boost
        //that will avoid from showing those device in the nearby list
        if (flipSixChargeFiveTurnOnPB) {
            // The literal matches MSG_DELAY_FOR_FLIP_6_CHARGE_5. Each batch received while the
            // flag is set queues one more clear message 7000 ms ahead, and the first to fire
            // resets the filter.
            aHandler.sendEmptyMessageDelayed(101, 7000)
            val macList: List<HmDevice>? =
                flipSixChargeFiveMacAddress?.let { getHmDeviceByMac(it, tempDeviceList) }

            // When the batch holds the recorded MAC, that device is left out and the other
            // devices in it are kept.
            if (macList != null && macList.isNotEmpty()) {
                partyDevices.removeAll(macList)
            }
        }

        //Keep only devices which are valid for party and allowed to party (or support radio)
        val allowPartyDevices = LinkedList<HmDevice>().apply {
            for (hmDevice in partyDevices) {
                if (PartyUtil.isValidDeviceForParty(hmDevice)) {
                    // A device must pass PartyUtil.isValidDeviceForParty and also either allow
                    // party or support radio, the same test the scan listener uses.
                    if (hmDevice.isAllowParty || DeviceUtils.isSupportedFeature(
                            hmDevice.devicePid,
                            "RADIO_SUPPORT"
                        )
                    ) {
                        add(hmDevice)
                    }

                }
            }
        }

        synchronized(connectedDeviceModels) {

            for (device in allowPartyDevices) {
                connectedDeviceModels.remove(device)
                // A device that is neither A2DP connected nor auth verified stays removed, so a
                // disconnected speaker drops out of this list on its next update.
                if (device.isA2dpConnected || device.isAuthVerified) {
                    val  sizeTemp = connectedDeviceModels.size
                    for (i in 0 until connectedDeviceModels.size) {
                        // Only connected or verified entries count as insertion points here. If
                        // none has a later time, the size check below appends the device at the
                        // end.
                        if ((connectedDeviceModels[i].isA2dpConnected || connectedDeviceModels[i].isAuthVerified) && connectedDeviceModels[i].firstTouchTime  > device.firstTouchTime) {
                            connectedDeviceModels.add(i, device)
                            break
                        }
                    }
                    if (sizeTemp == connectedDeviceModels.size) {
                        connectedDeviceModels.addLast(device)
                    }
                }
                // This post is inside the loop, so observers may get one update per device in the
                // batch, each reordered by getSortedDevice.
                if (isBtEnabled() && connectedDeviceModels.size > 0) {
                    val treeMap = getSortedDevice(connectedDeviceModels)
                    connectedDevicesLiveData.postValue(treeMap)
                }
            }
        }

        synchronized(nearByDeviceModels) {
            for (device in allowPartyDevices) {
                nearByDeviceModels.remove(device)
                // A device that became A2DP connected is removed but not reinserted, so it moves
                // out of the nearby list.
                if (!device.isA2dpConnected) {
                    val sizeTemp = nearByDeviceModels.size
                    for (i in 0 until nearByDeviceModels.size) {
                        if (nearByDeviceModels[i].firstTouchTime > device.firstTouchTime) {
                            nearByDeviceModels.add(i, device)
                            break
                        }
                    }
                    if (sizeTemp == nearByDeviceModels.size) {
                        nearByDeviceModels.addLast(device)
                    }
                }
            }
            if (isBtEnabled() && nearByDeviceModels.size > 0) {
                val treeMap = getSortedDevice(nearByDeviceModels)
                nearByDevicesLiveData.postValue(treeMap)
            }
        }
    }

    /**
     * Returns true only for a device that supports AURACAST, lacks NON_PARTY_BOOST_SUPPORT, has a
     * role other than NORMAL and is currently in AURACAST status.
     */
    private fun isMixDeviceInAC(device: HmDevice): Boolean {
        if (device.auraCastSupportType == AuraCastSupportType.AURACAST || DeviceUtils.isSupportedFeature(
                device.devicePid,
                "NON_PARTY_BOOST_SUPPORT"
            )
        ) {
            if (DeviceUtils.isSupportedFeature(device.devicePid, "NON_PARTY_BOOST_SUPPORT")) {
                return false
            }
            if (device.role != DeviceRole.NORMAL && device.auraCastStatus == AuraCastStatus.AURACAST) {
                return true
            }
        }
        return false
    }

     /**
      * Returns an empty list when the scan manager is absent. Otherwise it keeps connected or
      * verified portable devices that allow party, pass the party check, and are either in the
      * Auracast config check or not mixed in an active Auracast session.
      */
     fun getPartyBtConnectedDeviceList(): List<HmDevice> {
        val deviceList: Collection<HmDevice> = DeviceMgr.getScanManager()?.getDeviceList()
            ?: return ArrayList<HmDevice>()
        val partyReadyDeviceList: ArrayList<HmDevice> = ArrayList()
        for (hmDevice in deviceList) {
            if (hmDevice.isA2dpConnected || hmDevice.isAuthVerified) {
                if (hmDevice.isAllowParty && PartyUtil.isValidDeviceForParty(hmDevice)) {
                    if (DeviceUtils.isPortableProductPid(hmDevice.devicePid)) {
                        if (DeviceUtils.isVimicroOrActionInAuracastConfig(hmDevice.devicePid) || !isMixDeviceInAC(
                                hmDevice
                            )
                        ) {
                            partyReadyDeviceList.add(hmDevice)
                        }
                    }
                }
            }
        }
        return partyReadyDeviceList
    }

    /**
     * Matches the MAC with plain case-sensitive equality against a snapshot of the list. The
     * result is empty when nothing matches and can hold more than one entry.
     */
    fun getHmDeviceByMac(
        deviceMac: String,
        hmDeviceList: SnapshotArrayList<HmDevice>
    ): List<HmDevice> {
        return hmDeviceList.snapshot.stream()
            .filter { device: HmDevice -> device.deviceMAC == deviceMac }
            .collect(Collectors.toList())
    }

    // Order: Auracast devices, Auracast devices without party boost, other Vimicro devices, the rest
    private fun getSortedDevice(connectedDeviceModels: LinkedList<HmDevice>): LinkedList<HmDevice> {
        // Each bucket keeps the input order, so the firstTouchTime order from deviceReceived
        // survives inside each group.
        val acPartyModeTypeList = LinkedList<HmDevice>()
        val acOnlyTypeList = LinkedList<HmDevice>()
        val partyModeTypeList = LinkedList<HmDevice>()
        val notSupportTypeList = LinkedList<HmDevice>()
        for (aHmDevice in connectedDeviceModels) {
            // Any platform other than VIMICRO, compared case-insensitively, goes to the last
            // bucket whatever its Auracast support.
            if (aHmDevice.platform.equals("VIMICRO", ignoreCase = true)) {
                if (aHmDevice.auraCastSupportType === AuraCastSupportType.AURACAST) {
                    if (DeviceUtils.isSupportedFeature(aHmDevice.devicePid, "NON_PARTY_BOOST_SUPPORT")) {
                        val partyModeType = PartyModeSupportedType.AURACAST
                        acOnlyTypeList.add(aHmDevice)
                    } else {
                        acPartyModeTypeList.add(aHmDevice)
                    }
                } else {
                    partyModeTypeList.add(aHmDevice)
                }
            } else {
                notSupportTypeList.add(aHmDevice)
            }
        }
        acPartyModeTypeList.addAll(acOnlyTypeList)
        acPartyModeTypeList.addAll(partyModeTypeList)
        acPartyModeTypeList.addAll(notSupportTypeList)
        return acPartyModeTypeList
    }

    /**
     * Returns the application context of the fragment held weakly by the base class. It returns
     * null when the fragment is gone or not attached, because requireContext throws
     * IllegalStateException then.
     */
    private fun getContext(): Context? {
        val fragment = fragmentWeakReference.get()
        if (fragment != null) {
            try {
                val context = fragment.requireContext()
                if (context != null) {
                    return context.applicationContext
                }
            } catch (e: IllegalStateException) {
                //ignore
            }
        }
        return null
    }

    fun setPBStatusRequired(pbStatus: Boolean) {
        isPBStatusChangeRequired = pbStatus
    }

    fun setPartyModeSupportedType(partyModeType: PartyModeSupportedType) {
        partyModeSupportedType = partyModeType
    }

    /**
     * Copies allDeviceList under its own lock, so the MAC search runs on a stable list. It returns
     * false when no device matches, and otherwise reports whether the first match has a role other
     * than NORMAL.
     */
    fun checkIfPartyOn(macAddress: String): Boolean {
        val tempDeviceList = SnapshotArrayList<HmDevice>()
        synchronized(allDeviceList) {
            for (hmDevice in allDeviceList) {
                tempDeviceList.add(hmDevice)
            }
        }

        val deviceList = getHmDeviceByMac(macAddress, tempDeviceList)
        val role = deviceList.firstOrNull()?.role ?: return false
        return (role != DeviceRole.NORMAL)
    }

    /**
     * Picks the command by the format string DeviceUtils gives for the pid. Formats 1 and 3 send
     * on = 1 through the controller, and are skipped if there is no controller. Any other format,
     * including none, goes through PortableControl with link 2 for AURACAST or 1 otherwise, and
     * the final flag is true only for format 4.
     */
    private fun turnOnAuracast(hmDevice: HmDevice) {
        val commandFormat: String? = DeviceUtils.getAuraCastCommandFormat(hmDevice.devicePid)
        if (commandFormat == "cmd_format_1") {
            val deviceController: DeviceStatusControl? = DeviceMgr.getDeviceController(hmDevice)
            if (deviceController != null) {
                val link: Byte = 1.toByte()
                deviceController.setProAuracastMode(hmDevice, link, null)
            }
        } else if (commandFormat == "cmd_format_3") {
            val deviceController: DeviceStatusControl? = DeviceMgr.getDeviceController(hmDevice)
            if (deviceController != null) {
                val on: Byte = 1.toByte()
                deviceController.setPartyBoxAuracastMode(hmDevice, on, null)
            }
        } else {
            val link: Byte
            link = if (partyModeSupportedType == PartyModeSupportedType.AURACAST)
                2.toByte()
            else 1.toByte()
            PortableControl.changeAuraCastModeInParty(
                hmDevice, null,
                link,  commandFormat == "cmd_format_4"
            )
        }


    }

    /**
     * The else-if chain is checked in order, so an actionDevice message is handled by the first
     * two branches and never reaches the later ones. Non-success results only matter for timeouts.
     */
    private fun processMsg(device: HmDevice, status: StatusCode, message: BaseMessage) {
        if (status == StatusCode.STATUS_SUCCESS) {
            // First step of the role check for a device being linked: once its link mode reports a
            // role other than NORMAL, a RoleCheckCommand is sent. The reply is handled by the next
            // branch.
            if (device == actionDevice && (message.msgID == MessageID.LINK_MODE_STATUS && device.role != DeviceRole.NORMAL)) {
                val deviceController = DeviceMgr.getDeviceController(device)
                deviceController?.sendCommand(device, RoleCheckCommand(), null)
            } else if (device == actionDevice && (message.msgID == MessageID.RET_ROLE_INFO)) {
                // Setting disconnectingDevice to this device first makes the resulting disconnect
                // look expected to connectionListener, so no failure is posted for it.
                if (actionDevice != null && !actionDevice!!.isA2dpConnected) {
                    disconnectingDevice = device
                    val deviceConnector = DeviceMgr.getDeviceConnector(device)
                    deviceConnector?.disconnect(device)
                    actionDevice = null
                }
            } else if (mainDevice != null && mainDevice!!.deviceMAC.isNotEmpty() && message.msgID == MessageID.DEVICE_INFO) {
                // The MAC compare is case-insensitive. The channel is posted only when it differs
                // from previousChannel, so repeated DEVICE_INFO messages with the same channel
                // post nothing.
                if (device.deviceMAC.equals(mainDevice!!.deviceMAC, ignoreCase = true)) {
                    mainDevice?.setBatteryInfo(device.batteryInfo)
                    if (device.channel != previousChannel) {
                        previousChannel = device.channel
                        pbStatusChangeStatus.postValue(true)
                    }
                }
            } else if (message.msgID == MessageID.LINK_MODE_STATUS && device.role == DeviceRole.NORMAL) {
                smartPostValue(pageStatus, DEVICE_LINK_MODE_IS_TURN_OFF)
            } else if (message.msgID == MessageID.PLAYER_SETTINGS_STATUS &&
                mainDevice?.deviceMAC.equals(device.deviceMAC, true)
            ) {
                // The message content is cast to String and parsed into the main device's play
                // state and volume before the status page is posted. Clearing the guard afterwards
                // allows the next request.
                setDevicePlayerSettingStatus(message.msgContent as String)

                smartPostValue(pageStatus, PLAYER_SETTINGS_STATUS)
                isPlayerSettingsCommandCalled = false
            }


        } else if (message.msgID == MessageID.TIMEOUT_STATUS) {
            // Clears the guard on a timeout, so callMusicPlayStatus can ask again instead of
            // waiting forever for a reply.
            isPlayerSettingsCommandCalled = false
        }
    }

    fun disconnectDevice(connectedDevice: HmDevice) {
        val deviceConnector = DeviceMgr.getDeviceConnector(connectedDevice)
        deviceConnector?.disconnect(connectedDevice)
    }

    /**
     * Skips the first six characters, then reads entries as a two-character hex type. For types 1
     * to 3, the next two characters are skipped and the two after them are read as the hex value.
     * For example, "01010103010A" after the prefix gives type 1 with value 1 (playing), then type
     * 3 with value 0x0A (volume 10). An input of six or fewer characters changes nothing.
     */
    private fun setDevicePlayerSettingStatus(status: String) {
        if (!TextUtils.isEmpty(status) && status.length > 6) {
            var substring = status.substring(6)
            while (!TextUtils.isEmpty(substring)) {
                val typeValInt: Byte =
                    string2Int(substring.substring(0, 2)).toByte()
                substring = substring.substring(2)
                val i = if (typeValInt.toInt() == 1) {
                    val typeValStr = substring.substring(2, 4)
                    substring = substring.substring(4)
                    string2Int(typeValStr)
                } else if (typeValInt.toInt() == 2) {
                    val typeValStr = substring.substring(2, 4)
                    substring = substring.substring(4)
                    string2Int(typeValStr)
                } else if (typeValInt.toInt() == 3) {
                    val typeValStr = substring.substring(2, 4)
                    substring = substring.substring(4)
                    string2Int(typeValStr)
                } else {
                    0
                }
                // Type 2 is parsed so the cursor moves past it, but its value is not applied.
                if (typeValInt.toInt() == 1) {
                    // play status
                    mainDevice.isMusicPlaying = i != 0
                } else if (typeValInt.toInt() == 2) {
                    // nothing to apply for this type
                } else if (typeValInt.toInt() == 3) {
                    // volume
                    mainDevice.volume = i
                }
            }
        }
    }

    /**
     * Reads the string as hexadecimal, so "0A" gives 10. Text that does not parse yields 0 after
     * the stack trace is printed.
     */
    private fun string2Int(str: String): Int {
        var value = 0
        try {
            value = str.toInt(16)
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
        return value
    }

    /**
     * Takes one of three paths. With no main device and an A2DP-connected device, it either adopts
     * an already connected device and toggles party mode at once, or starts the main connect so
     * the toggle happens on the connected event. A connected portable main device is toggled
     * directly. Any other device is connected as actionDevice.
     */
    fun attemptBleConnect(hmDevice: HmDevice) {
        if(mainDevice == null && hmDevice.isA2dpConnected){
            if(hmDevice.isConnected){

                mainDevice = hmDevice

                mainDeviceLiveData.postValue(mainDevice)
                setListener(mainDevice!!)
                turnOnOffPartyBoost(hmDevice)


            }else{
                attemptMainBleConnect(hmDevice)


            }


           return
        }else if(mainDevice != null && mainDevice!!.deviceMAC.equals(hmDevice.deviceMAC,true)
            && mainDevice!!.isConnected && DeviceUtils.isPortableProductPid(mainDevice!!.devicePid)){

            turnOnOffPartyBoost(hmDevice)
            return
        }

        setListener(hmDevice)
        attemptOtherBleConnect(hmDevice)
    }

    /**
     * Does nothing unless a toggle was requested. Because && binds tighter than ||, it switches
     * off (mode 0) a non-NORMAL device when either the supported type is AURACAST and the device
     * is in AURACAST status, or the supported type is not AURACAST. Otherwise it switches on.
     */
    private fun turnOnOffPartyBoost(device: HmDevice?) {
        device?.let {
            if (!isPBStatusChangeRequired) return
            if ((it.role != DeviceRole.NORMAL) && partyModeSupportedType === PartyModeSupportedType.AURACAST && it.auraCastStatus === AuraCastStatus.AURACAST || it.role != DeviceRole.NORMAL && partyModeSupportedType !== PartyModeSupportedType.AURACAST) {
                PortableControl.changeAuraCastMode(it, null, 0.toByte())
                return
            }
            // For these pid families, the MAC is recorded so deviceReceived hides the device from
            // the nearby list until the handler timer clears it.
            if (DeviceUtils.isFlip6Pid(it.devicePid) || DeviceUtils.isCharge5Pid(it.devicePid) || DeviceUtils.isClip5Pid(it.devicePid) || DeviceUtils.isGo4Pid(
                    it.devicePid
                ) || DeviceUtils.isGo4DuoLeftPid(it.devicePid) || DeviceUtils.isGo4DuoRightPid(it.devicePid)
            ) {
                flipSixChargeFiveMacAddress = it.deviceMAC
                flipSixChargeFiveTurnOnPB = true
            }
            val link: Byte
            link = if (partyModeSupportedType === PartyModeSupportedType.AURACAST) {
                2.toByte()
            } else {
                1.toByte()
            }
            PortableControl.changeAuraCastMode(it, null, link)
        }
    }

    /**
     * Always makes the device the main one and posts it. A connect is started only when the device
     * is not connected, or when its preferred protocol is GATT over BR/EDR. In that case
     * disconnectingDevice marks the attempt so that only other devices' disconnects count as
     * failures.
     */
    private fun attemptMainBleConnect(hmDevice: HmDevice) {
        mainDevice = hmDevice
        mainDeviceLiveData.postValue(mainDevice)
        setListener(mainDevice!!)

        if(!hmDevice.isConnected){

            delayFunctionForProcessStatus.postValue(false)
            disconnectingDevice = hmDevice
            val deviceConnector = DeviceMgr.getDeviceConnector(hmDevice)
            deviceConnector?.connect(hmDevice)
            return
        }else if(hmDevice.preferredProtocol === DeviceProtocol.PROTOCOL_GATT_BR_EDR){
            delayFunctionForProcessStatus.postValue(false)
            disconnectingDevice = hmDevice
            val deviceConnector = DeviceMgr.getDeviceConnector(hmDevice)
            deviceConnector?.connect(hmDevice)
            return
        }
    }

    /**
     * Marks the device as both the action target and the pending attempt before connecting, so
     * processMsg and connectionListener can recognise its events.
     */
    private fun attemptOtherBleConnect(hmDevice: HmDevice) {
        actionDevice = hmDevice
        disconnectingDevice = hmDevice
        val deviceConnector = DeviceMgr.getDeviceConnector(hmDevice)
        deviceConnector?.connect(hmDevice)
        delayFunctionForProcessStatus.postValue(false)
    }

    private val connectionListener = object : DeviceConnector.ConnectionListener {

        // Status 0 is handled as disconnected and 2 as connected, and other values only reach the
        // final post. delayFunctionForProcessStatus is set true after every call.
        override fun onStatusChanged(connectedDevice: HmDevice?, status: Int, aProtocol: DeviceProtocol) {
            when (status) {
                // disconnected
                0 -> {
                    // Losing the main device removes the listeners registered on it and
                    // disconnects it.
                    if (mainDevice?.deviceMAC.equals(connectedDevice?.deviceMAC, true)) {
                        unregisterConnectedDevice()
                    }
                    // A disconnect from the pending device, or with no attempt pending, just
                    // clears disconnectingDevice.
                    if (disconnectingDevice != null && disconnectingDevice != connectedDevice) {
                        bleDisconnectedDeviceName.postValue(connectedDevice?.deviceName)
                        smartPostValue(pageStatus, BLE_CONNECTION_ATTEMPT_FAILED)
                    } else {
                        disconnectingDevice = null
                    }
                }
                // connected
                2 -> {
                    disconnectingDevice = null
                    connectedDevice?.let {
                        if (isPBStatusChangeRequired) {
                            // This is the same off condition as turnOnOffPartyBoost. The on path
                            // here goes through turnOnAuracast, which picks the command by format,
                            // instead of calling changeAuraCastMode directly.
                            if ((it.role != DeviceRole.NORMAL) && partyModeSupportedType === PartyModeSupportedType.AURACAST && it.auraCastStatus === AuraCastStatus.AURACAST || it.role != DeviceRole.NORMAL && partyModeSupportedType !== PartyModeSupportedType.AURACAST) {
                                PortableControl.changeAuraCastMode(
                                    it,
                                    null,
                                    0.toByte()
                                )

                            } else if (DeviceUtils.isFlip6Pid(it.devicePid) || DeviceUtils.isCharge5Pid(it.devicePid) || DeviceUtils.isClip5Pid(
                                    it.devicePid
                                ) || DeviceUtils.isGo4Pid(
                                    it.devicePid
                                ) || DeviceUtils.isGo4DuoLeftPid(it.devicePid) || DeviceUtils.isGo4DuoRightPid(it.devicePid)
                            ) {
                                flipSixChargeFiveMacAddress = it.deviceMAC
                                flipSixChargeFiveTurnOnPB = true
                                turnOnAuracast(it)
                            } else {
                                turnOnAuracast(it)
                            }
                        }
                        // Cleared after any connected event with a device, whether or not a toggle
                        // was sent, so a requested toggle runs at most once.
                        isPBStatusChangeRequired = false

                    }

                    if (connectedDevice == mainDevice) {
                        // Requests fresh device info and records the current channel, so the
                        // DEVICE_INFO handled in processMsg only posts a later change.
                        PortableControl.getDeviceInfo(mainDevice, null)
                        previousChannel = mainDevice.channel
                        if (previousChannel != AudioChannel.UNKNOWN) {
                        }
                    }
                }
                else -> {
                }
            }
            delayFunctionForProcessStatus.postValue(true)
        }

        override fun onDataReceived(deviceMessage: BaseMessage) {}
    }

    private val deviceListener = object : DeviceListener {

        // Reads and change notifications are handled the same way.
        override fun onRead(device: HmDevice, status: StatusCode, message: BaseMessage) {
            processMsg(device, status, message)
        }

        override fun onChanged(device: HmDevice, status: StatusCode, message: BaseMessage) {
            processMsg(device, status, message)
        }

    }

    /**
     * Registers both listeners on the connector and controller that DeviceMgr returns for this
     * device. A missing connector or controller is skipped.
     */
    fun setListener(hmDevice: HmDevice) {
        val deviceConnector = DeviceMgr.getDeviceConnector(hmDevice)
        deviceConnector?.registerConnectionListener(connectionListener)
        val deviceController = DeviceMgr.getDeviceController(hmDevice)
        deviceController?.registerGlobalListener(deviceListener)
    }

    /**
     * With no main device, it delegates to setAndCheckBLEConnectionMainDevice. The same connected
     * device only refreshes play status. A different device becomes main with the party toggle
     * request cleared. Any exception is logged and swallowed.
     */
    fun switchMainDeviceBleConnection(device: HmDevice) {

        try {

            Logger.d(
                TAG,
                "switchMainDeviceBleConnection " + "mainDevice= " + mainDevice?.deviceName + " " + mainDevice?.deviceMAC
            )
            if (mainDevice == null) {
                 setAndCheckBLEConnectionMainDevice(device)
                return
            }

            if (mainDevice!!.deviceMAC.equals(device.deviceMAC, true) && mainDevice!!.isConnected) {
                Logger.d(TAG, "switchMainDeviceBleConnection same device")
                callMusicPlayStatus()
            } else {
                isPBStatusChangeRequired = false
                setMainDevice(device)
            }
        } catch (e: Exception) {
            Logger.d(TAG, "switchMainDeviceBleConnection exception= $e")
        }

    }

    public fun resetMainDevice(){
    }

    /**
     * A connected device is adopted without posting mainDeviceLiveData and without a connect call.
     * An unconnected one goes through setMainDevice with the toggle request cleared, so the coming
     * connect does not change party mode.
     */
    private fun setAndCheckBLEConnectionMainDevice(aDevice:HmDevice){

        if(aDevice.isConnected){

            mainDevice = aDevice
            setListener(mainDevice!!)
            callMusicPlayStatus()
        }else{
            isPBStatusChangeRequired = false
            setMainDevice(aDevice)
        }

    }

    /**
     * Stops a second request while one is in flight. processMsg clears the flag on the reply or on
     * a timeout.
     */
    private fun callMusicPlayStatus(){
        if(isPlayerSettingsCommandCalled){
            return
        }
        isPlayerSettingsCommandCalled = true
        getMusicPlayStatus()

    }




    /**
     * Removes both listeners from the main device and then disconnects it. It does not clear
     * mainDevice itself.
     */
    private fun unregisterConnectedDevice() {
        mainDevice?.let{
            val deviceConnector = DeviceMgr.getDeviceConnector(it)
            deviceConnector?.unregisterConnectionListener(connectionListener)
            val deviceController = DeviceMgr.getDeviceController(it)
            deviceController?.unregisterGlobalListener(deviceListener)
            val deviceConnector1 = DeviceMgr.getDeviceConnector(it)
            deviceConnector1?.disconnect(it)
        }

    }

    /**
     * Drops pending handler messages, so the MAC filter is then cleared only by the next delayed
     * message deviceReceived queues.
     */
    fun removeCallbacksAndMessages() {
        aHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Sets the main device to NONE_CHANNEL and logs the action through both analytics calls. A
     * change of channel later shows up through DEVICE_INFO in processMsg.
     */
    fun switchToPartyChannel() {
        mainDevice?.also {

            DeviceMgr.getDeviceController(mainDevice!!)!!.setAudioChannel(mainDevice,AudioChannel.NONE_CHANNEL,null)
            logUpdatePartyBoostAction("switch_mode")
            SADataAnalyticManager.getInstance().logSpeakerParty()


        }
    }

    public fun getMusicPlayStatus(){
        mainDevice?.also {
            DeviceMgr.getDeviceController(mainDevice!!)?.sendCommand(mainDevice, ReqPlayerSettingsCommand(),null)
        }
    }

    /**
     * Sends type 1 with value 1 when the last parsed play status says playing, and 0 otherwise.
     * The value therefore follows the state set by setDevicePlayerSettingStatus.
     */
    fun setMusicPlayPause(){
        mainDevice?.also {
            var action = 0
            var playing = mainDevice!!.isMusicPlaying

           if(playing)action = 1

            DeviceMgr.getDeviceController(mainDevice!!)?.sendCommand(mainDevice, SetPlayerSettingsCommand(1.toByte(),action.toByte()),null)

        }
    }

    /**
     * Type 2 with value 0; setMusicPlayNext sends the same type with value 1.
     */
    fun setMusicPlayPrevious(){
        mainDevice?.also {
            DeviceMgr.getDeviceController(mainDevice!!)?.sendCommand(mainDevice, SetPlayerSettingsCommand(2.toByte(),0.toByte()),null)
        }

    }

    fun setMusicPlayNext(){
        mainDevice?.also {
            DeviceMgr.getDeviceController(mainDevice!!)?.sendCommand(mainDevice, SetPlayerSettingsCommand(2.toByte(),1.toByte()),null)
        }

    }

    /**
     * Type 3 carries the volume, the same type the player settings parser writes into the main
     * device's volume. toByte keeps the low eight bits of the Int.
     */
    fun setMusicPlayVolume(volume:Int){
        mainDevice?.also {
            DeviceMgr.getDeviceController(mainDevice!!)?.sendCommand(mainDevice, SetPlayerSettingsCommand(3.toByte(),volume.toByte()),null)
        }
    }




}
