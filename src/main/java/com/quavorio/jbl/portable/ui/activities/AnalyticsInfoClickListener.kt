/*
 * Closes an overlay text view on a double tap: when two clicks land under 500 ms apart, it removes
 * the view, clears the model's dialog flag and, for devices lacking both checked features, asks
 * the model to show upload-play analytics info.
 */
package com.quavorio.jbl.portable.ui.activities

import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.quavorio.sdk.utils.DeviceUtils

private class AnalyticsInfoClickListener(
    private val windowManager: WindowManager,
    private val messages: TextView,
    private val model: NewDashboardActivityViewModel
) : View.OnClickListener {

    var lastClickTime: Long = 0
    val DOUBLE_TIME: Long = 500 //ms
    override fun onClick(view: View) {
        val currentTime = System.currentTimeMillis()
        // Clicks at 1000 and 1300 ms differ by 300, under 500, so the overlay closes.
        if (currentTime - lastClickTime < DOUBLE_TIME) {
            windowManager.removeViewImmediate(messages)
            model.isAnalyticsDialogDisplaying = false
            if (!DeviceUtils.isSupportFeatureProtocol4(model.mainDevice.devicePid)
                && !DeviceUtils.isSupportedFeature(
                    model.mainDevice.devicePid,
                    "RADIO_SUPPORT"
                )
            ) {
                model.showUploadPlayAnalyticsInfo()
            }
        }
        lastClickTime = currentTime
    }
}
