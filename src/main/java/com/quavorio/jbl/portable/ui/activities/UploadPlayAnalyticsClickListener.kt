/*
 * Removes an overlay text view from the window when two clicks land under 500 ms apart, and each
 * click records its time for the next comparison.
 */
package com.quavorio.jbl.portable.ui.activities

import android.view.View
import android.view.WindowManager
import android.widget.TextView

private class UploadPlayAnalyticsClickListener(
    private val windowManager: WindowManager,
    private val messages: TextView,
) : View.OnClickListener {

    var lastClickTime: Long = 0
    val DOUBLE_TIME: Long = 500 //ms
    override fun onClick(view: View) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime < DOUBLE_TIME) {
            windowManager.removeViewImmediate(messages)
        }
        lastClickTime = currentTime
    }
}
