/*
 * Reacts to connection callbacks from BaseViewModel. When the main device's A2DP state changes, or
 * Bluetooth is switched off, it returns to the main tab and finishes the activity it holds.
 */
package com.quavorio.jbl.portable.ui.activities

import com.quavorio.jbl.portable.BaseViewModel
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity

class SpeakerNotShowActivityViewModel : BaseViewModel() {
    override fun onA2DPConnected(address: String, isConnected: Boolean) {
        super.onA2DPConnected(address, isConnected)

        val device = mainDevice

        // True when the BLE address disconnects, or on any A2DP event for deviceMAC, because &&
        // binds tighter than ||.
        val results =
            (!isConnected && address.equals(device?.bleAddress, ignoreCase = true) || address.equals(device?.deviceMAC, ignoreCase = true))

        if (results) {
            // If the weak reference has been cleared, nothing happens.
            activityWeakReference?.get()?.apply {
                MainTabActivity.backToMainTabActivity(this)
                finish()
            }
        }
    }

    override fun onBtEnabled(isEnable: Boolean) {
        super.onBtEnabled(isEnable)

        if (!isEnable) {
            activityWeakReference?.get()?.apply {
                MainTabActivity.backToMainTabActivity(this)
                finish()
            }
        }
    }
}
