/*
 * Runs the stereo same-device check with its flag argument set to false.
 */
package com.quavorio.jbl.portable.ui.activities

private fun NewDashboardActivity.checkForSameDeviceForStereo() {
    checkForSameDeviceForStereo(false)
}
