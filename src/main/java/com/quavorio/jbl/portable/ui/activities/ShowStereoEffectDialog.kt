/*
 * Shows the stereo effect dialog only while the shared isNotNowClicked flag is false, the fragment
 * manager is alive and the dialog is not already added.
 */
package com.quavorio.jbl.portable.ui.activities

import com.quavorio.jbl.portable.ui.activities.stereo.HmStartStereoEffectDialog

/**
 * Show the stereo effect dialog
 */
private fun NewDashboardActivity.showStereoEffectDialog() {
    if (!NewDashboardActivity.isNotNowClicked && !supportFragmentManager.isDestroyed
        && !stereoEffectDialog!!.isAdded
    ) {
        stereoEffectDialog?.show(supportFragmentManager, "HmStartStereoEffectDialog")
        // Setting the companion flag stops later calls from showing the dialog again.
        NewDashboardActivity.isNotNowClicked = true
    }
}
