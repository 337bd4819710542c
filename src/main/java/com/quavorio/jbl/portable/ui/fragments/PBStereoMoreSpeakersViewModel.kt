/*
 * Keeps an ordered list of A2DP-connected speakers and publishes copies of it through
 * connectedDeviceList. onResume clears the list, seeds it with the Bluetooth-connected devices,
 * and registers scanListener. Scan results then merge through deviceReceived, and offline devices
 * leave through deviceInfoExpired. Changes to the shared list happen under its own lock. When
 * Bluetooth is on and the list ends up empty, NO_CONNECTED_SPEAKERS_FOUND goes to pageStatus
 * instead.
 */
package com.quavorio.jbl.portable.ui.fragments

import android.bluetooth.le.ScanCallback
import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.quavorio.jbl.portable.BaseViewModel
import com.quavorio.log.Logger
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.scan.ScanManager
import com.quavorio.sdk.utils.AudioChannel
import com.quavorio.sdk.utils.DeviceRole
import java.util.LinkedList

class PBStereoMoreSpeakersViewModel : BaseViewModel() {

    companion object {
        const val TAG = "PBStereoMoreSpeakersViewModel"
        const val NO_CONNECTED_SPEAKERS_FOUND = "NO_CONNECTED_SPEAKERS_FOUND"
    }

    private val connectedDeviceModels: LinkedList<HmDevice> = LinkedList()
    private val connectedDevicesLiveData: MutableLiveData<List<HmDevice>> = MutableLiveData()
    val connectedDeviceList: MutableLiveData<List<HmDevice>>
        get() = connectedDevicesLiveData

    /**
     * The list is cleared before seeding, so devices from an earlier session are dropped. With
     * Bluetooth off, the page status asks for the turn-on screen.
     */
    override fun onResume() {
        super.onResume()
        val connectedDeviceList = getBtConnectedDeviceList()
        connectedDeviceModels.clear()
        deviceReceived(connectedDeviceList)
        addScanListener(scanListener)
        if (!isBtEnabled()) {
            smartPostValue(pageStatus, "PAGE_TURN_ON_BT_FRAGMENT")
        }
    }

    override fun onPause() {
        super.onPause()
    }

    private val scanListener: ScanManager.ScanListener =
        object : ScanManager.ScanListener {
            // Each scan result is wrapped as a one-item collection and merged like the initial
            // list.
            override fun onScanResult(scannedDevice: HmDevice) {
                val collection: LinkedList<HmDevice> = LinkedList()
                collection.add(scannedDevice)
                deviceReceived(collection)
            }

            override fun onDeviceOffline(device: HmDevice) {
                this@PBStereoMoreSpeakersViewModel.deviceInfoExpired(device)
            }

            // Only the registration failure code is logged, and other failure codes are ignored.
            override fun onScanFailed(code: Int, message: String) {
                if (code == ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) {
                    Logger.d(
                        TAG,
                        "code is SCAN_FAILED_APPLICATION_REGISTRATION_FAILED, restart your device"
                    )
                }
            }
        }

    private fun deviceInfoExpired(device: HmDevice) {
        Log.d(TAG, "deviceInfoExpired " + device)
        val snapshot = synchronized(connectedDeviceModels) {
            connectedDeviceModels.remove(device)
            connectedDeviceModels.toList()
        }
        // Posted even when the list becomes empty, unlike deviceReceived. A copy taken under the
        // lock is passed on, not the shared list.
        smartPostValue(connectedDevicesLiveData, snapshot)
    }

    /**
     * Each device is first removed (by equals) and is re-added only if A2DP-connected, so a
     * disconnected device simply leaves the list. Connected devices are kept in ascending
     * firstTouchTime order. For example, with [10, 30], a device with time 20 goes to index 1,
     * giving [10, 20, 30]. A device with time 40 finds no later entry and is appended.
     */
    private fun deviceReceived(devices: Collection<HmDevice>) {

            Logger.d(TAG, "deviceReceived " + devices.size)
            synchronized(connectedDeviceModels) {
                for (device in devices) {
                    val name = device.deviceName
                    val role: DeviceRole = device.role
                    val channel: AudioChannel = device.channel
                    val mac = device.deviceMAC
                    Logger.d(TAG, "audioChannel $name $role $channel $mac")
                    connectedDeviceModels.remove(device)
                    if (device.isA2dpConnected) {
                        Logger.d(TAG, "connected device called")
                        // If the size is unchanged after the loop, no slot was found and the
                        // device goes to the end.
                        val sizeBefore = connectedDeviceModels.size
                        // Insert before the first connected device that was touched later
                        for (i in 0 until connectedDeviceModels.size) {
                            if (connectedDeviceModels[i].isA2dpConnected) {
                                if (connectedDeviceModels[i].firstTouchTime >
                                    device.firstTouchTime
                                ) {
                                    connectedDeviceModels.add(i, device)
                                    break
                                }
                            }
                        }
                        if (sizeBefore == connectedDeviceModels.size) connectedDeviceModels.addLast(
                            device
                        )
                    }
                }
            }
            // Nothing is published while Bluetooth is off. A non-empty list posts a copy taken
            // under the lock.
            if (isBtEnabled()) {
                if (connectedDeviceModels.size > 0) {
                    connectedDevicesLiveData.postValue(synchronized(connectedDeviceModels) { connectedDeviceModels.toList() })
                } else if(connectedDeviceModels.size == 0){
                    smartPostValue(pageStatus, NO_CONNECTED_SPEAKERS_FOUND)
                }
            }
    }

    /**
     * Returns the application context of the fragment held weakly, or null once that reference is
     * cleared.
     */
    private fun getContext(): Context? {
        return fragmentWeakReference.get()?.requireContext()?.applicationContext
    }
}
