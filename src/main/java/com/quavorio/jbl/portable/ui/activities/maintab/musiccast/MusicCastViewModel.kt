/*
 * Keeps an ordered list of connected speakers and publishes copies of it through
 * connectedDeviceList. onResume seeds the list from the Bluetooth-connected devices and registers
 * scanListener. From then on, scan results add devices one at a time and offline notices remove
 * them, until onPause unregisters the listener. deviceReceived decides whether each A2DP-connected
 * device is a stereo group, pairs it with its partner through checkAndUpdate, and inserts it by
 * first touch time. Callbacks share connectedDeviceModels, and the code locks on the list itself
 * whenever it changes or copies it.
 */
package com.quavorio.jbl.portable.ui.activities.maintab.musiccast

import android.content.Context
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.quavorio.jbl.portable.BaseViewModel
import com.quavorio.log.Logger
import com.quavorio.sdk.DeviceMgr
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.scan.ScanManager
import com.quavorio.sdk.utils.AudioChannel
import com.quavorio.sdk.utils.LLSSupportType

import java.util.LinkedList

class MusicCastViewModel : BaseViewModel() {

    companion object {
        const val TAG = "MusicCastViewModel"
        const val NO_CONNECTED_SPEAKERS_FOUND = "NO_CONNECTED_SPEAKERS_FOUND"
    }

    /**
     * This is a LinkedList because entries are inserted at an index and appended with addLast. It
     * is never handed out directly; only copies made under its lock are posted.
     */
    private val connectedDeviceModels = LinkedList<HmDevice>()
    private val connectedDevicesLiveData = MutableLiveData<List<HmDevice>>()

    private val scanListener: ScanManager.ScanListener = object : ScanManager.ScanListener {
        // A single result is wrapped in a list so that it takes the same path as the bulk seeding
        // in onResume.
        override fun onScanResult(scannedDevice: HmDevice) {
            val deviceList = LinkedList<HmDevice>()
            deviceList.add(scannedDevice)
            deviceReceived(deviceList)
        }

        override fun onDeviceOffline(device: HmDevice) {
            deviceInfoExpired(device)
        }

        // Only code 2 is logged. Every other failure code is dropped without any action.
        override fun onScanFailed(code: Int, message: String?) {
            // 2: application registration failed
            if(code == 2)
            {
                Logger.d(TAG, "code is SCAN_FAILED_APPLICATION_REGISTRATION_FAILED, restart your device")
            }
        }
    }

    val connectedDeviceList: MutableLiveData<List<HmDevice>>
        get() = connectedDevicesLiveData

    override fun onResume() {
        super.onResume()
        val connectedDeviceList = getBtConnectedDeviceList()
        // Clearing first means devices that went away while paused do not linger. The listener is
        // registered only after the list has been rebuilt.
        connectedDeviceModels.clear()
        deviceReceived(connectedDeviceList)
        addScanListener(scanListener)

        // deviceReceived posts nothing while Bluetooth is off, so this is the only page change the
        // user sees in that state.
        if (!isBtEnabled) {
            smartPostValue(
                pageStatus,
                "PAGE_TURN_ON_BT_FRAGMENT"
            )
        }
    }

    override fun onPause() {
        super.onPause()
        removeScanListener(scanListener)
    }

    private fun deviceInfoExpired(device: HmDevice) {
        Log.d(TAG, "deviceInfoExpired $device")
        // If the device is not in the list, nothing is removed, but the unchanged snapshot is
        // still posted.
        val snapshot = synchronized(connectedDeviceModels) {
            connectedDeviceModels.remove(device)
            connectedDeviceModels.toList()
        }
        // A copy taken under the lock is passed on, not the shared list.
        smartPostValue(connectedDevicesLiveData, snapshot)
    }

    private fun deviceReceived(devices: Collection<HmDevice>) {
        Logger.d(TAG, "deviceReceived " + devices.size)

        synchronized(connectedDeviceModels) {
            for (device in devices) {
                val deviceName = device.getDeviceName()
                val role = device.role
                val channel = device.channel
                val deviceMAC = device.deviceMAC
                Logger.d(
                    TAG,
                    "audioChannel $deviceName $role $channel $deviceMAC"
                )

                // Removing before re-inserting stops a repeated report from creating a duplicate
                // and lets the device's position be worked out again. A device that is no longer
                // A2DP-connected is dropped for good, because the re-insert happens only inside
                // the branch below.
                connectedDeviceModels.remove(device)

                if (device.isA2dpConnected) {

                    Logger.d(
                        TAG,
                        "device.getStereoGroupId() : " + device.getStereoGroupId() + " Channel : " + device.channel
                    )

                    // isStereoGroup is recomputed only for LLS devices; others keep whatever value
                    // they already carry. For example, a group id other than "00" with channel
                    // STEREO_LEFT gives true, while a group id of "00" gives false on any channel.
                    if(device.supportLLS == LLSSupportType.LLS)
                    {
                        device.isStereoGroup =
                            device.getStereoGroupId() != null && !device.getStereoGroupId()
                                .equals("00", ignoreCase = true) && (device.channel == AudioChannel.STEREO_LEFT || device.channel == AudioChannel.STEREO_RIGHT)

                        Logger.d(
                            TAG,
                            "Device.isStereoGroup : " + device.isStereoGroup + " name : " + device.getDeviceName()
                        )
                    }

                    // checkAndUpdate fills in secMacAddress, secDevMid and groupIdExists only when
                    // a partner is found in the scan list.
                    if (device.isStereoGroup) {
                        checkAndUpdate(device)
                    }


                    // A group with no partner found is shown as a single speaker. Both flags are
                    // cleared so the adapter uses the device's own name and icon.
                    if (device.isStereoGroup && device.secMacAddress == null) {
                        Logger.d(
                            TAG,
                            "Found StereoGroup but could not find the secondary device"
                        )

                        device.isStereoGroup = false
                        device.groupIdExists = false
                    }

                    // Comparing against this size afterwards tells whether the loop below actually
                    // inserted the device.
                    val initialSize = connectedDeviceModels.size
                    /**
                     * Insert the device ordered by the first touch time.
                     */
                    for (index in 0 until connectedDeviceModels.size) {
                        // The device goes in front of the first A2DP-connected entry that was
                        // touched later than it was. For first touch times 10 and 30, a device
                        // with time 20 is inserted at index 1, giving 10, 20, 30. A stereo group
                        // with an empty secMacAddress still breaks out here without being
                        // inserted.
                        if (connectedDeviceModels[index].isA2dpConnected &&
                            connectedDeviceModels[index].getFirstTouchTime() > device.getFirstTouchTime()
                        ) {
                            if (device.isStereoGroup) {
                                if (device.secMacAddress != null && device.secMacAddress!!.isNotEmpty()) {
                                    Logger.d(
                                        TAG,
                                        "Add Stereo Group to the list, Primary device name : " + device.getDeviceName()
                                                + "PrimaryMacAddress : " + device.deviceMAC + " and Secondary Mac Address : " + device.secMacAddress + " Secondary Mid : " + device.secDevMid
                                    )
                                    connectedDeviceModels.add(index, device)
                                }
                            } else {
                                connectedDeviceModels.add(index, device)
                            }
                            break
                        }
                    }
                    /**
                     * Add the device in the last of the list if the sorting failed.
                     */
                    if (initialSize == connectedDeviceModels.size) {
                        // This step is reached when no later entry exists or the stereo insert was
                        // skipped. A stereo group is appended only if groupIdExists is true;
                        // otherwise it is left out of the list.
                        if (device.isStereoGroup) {
                            if (device.groupIdExists) {
                                connectedDeviceModels.addLast(device)
                            }
                        } else {
                            connectedDeviceModels.addLast(device)
                        }
                    }
                }
            }
        }

        // Nothing is posted while Bluetooth is off. In that case onResume handles the page status
        // instead.
        if (isBtEnabled) {
            if (connectedDeviceModels.size > 0) {
                connectedDevicesLiveData.postValue(synchronized(connectedDeviceModels) { connectedDeviceModels.toList() })
            } else if (connectedDeviceModels.size == 0) {
                smartPostValue(
                    pageStatus,
                    NO_CONNECTED_SPEAKERS_FOUND
                )
            }
        }
    }

    /**
     * Returns null once the fragment held in fragmentWeakReference has been collected.
     * requireContext throws if the fragment is not attached.
     */
    private fun getContext(): Context? {
        val fragment = fragmentWeakReference.get() ?: return null
        return fragment.requireContext().applicationContext
    }

    /**
     * Looks in the ScanManager's device list for the first device with the same stereo group id
     * (ignoring case, and not "00"), a different MAC and the same devicePid, and records it as the
     * secondary of llsDevice. If there is no ScanManager or no device matches, llsDevice is left
     * unchanged.
     */
    fun checkAndUpdate(llsDevice: HmDevice) {
        val scanListener: ScanManager? = DeviceMgr.getScanManager()
        if (scanListener != null) {
            for (device in scanListener.getDeviceList()) {
                if (device.stereoGroupId != null && !device.stereoGroupId.equals(
                        "00",
                        true
                    ) && !device.deviceMAC.equals(llsDevice.deviceMAC, true) && llsDevice.stereoGroupId != null && llsDevice.stereoGroupId.equals(
                        device.stereoGroupId,
                        true
                    )
                ) {
                    if (device.devicePid.equals(llsDevice.devicePid, true)) {
                        llsDevice.secMacAddress = device.deviceMAC
                        llsDevice.secDevMid = device.deviceMid
                        llsDevice.groupIdExists = true

                        Logger.d(
                            TAG,
                            "Found Primary device name : " + llsDevice.deviceName + "secondaryMacAddress : " + llsDevice.secMacAddress
                                    + " secMid : " + llsDevice.secDevMid + " secondary channel : " + device.channel
                                    + " and Secondary Device name : " + device.deviceName + " primaryMacAddress : " + llsDevice.deviceMAC + " primary channel : " + llsDevice.channel
                        )

                        break
                    }
                }
            }
        }
    }
}
