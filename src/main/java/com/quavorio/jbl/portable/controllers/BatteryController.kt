/*
 * Picks the progress-bar drawable from the battery percentage and charging state, then sets the
 * bar's range to 0..100 and its progress. Charging always wins and shows green. Otherwise devices
 * flagged by isVimicroDevice use two bands (red at 15 or below, pulse5 drawable above), and other
 * devices use three bands (red, orange for 16..30, green above 30). All drawables are loaded once,
 * at construction, from the given context.
 */
package com.quavorio.jbl.portable.controllers

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ProgressBar

import androidx.core.content.ContextCompat

import com.quavorio.jbl.portable.R
import com.quavorio.log.Logger

class BatteryController(
    private val progressBar: ProgressBar,
    private val isVimicroDevice: Boolean,
    context: Context
) {
    private var redProgress = ContextCompat.getDrawable(context, R.drawable.progressbar_red2)
    private val orangeProgress = ContextCompat.getDrawable(context, R.drawable.progressbar_orange2)
    private val greenProgress = ContextCompat.getDrawable(context, R.drawable.progressbar_green2)
    private var pulse5_Battery_Progress =
        ContextCompat.getDrawable(context, R.drawable.pulse5_battery_progress)

    /**
     * A null isMasterCharging counts as not charging. For example, 20 percent while not charging
     * gives the pulse5 drawable on a Vimicro device and orange on any other device. Zero or
     * negative values fall into the red band.
     */
    fun setProgressDrawable(progressPercent: Int, isMasterCharging: Boolean?) {

        if (isMasterCharging == true) {
            progressBar.progressDrawable = greenProgress
        } else {
            if (isVimicroDevice) {
                if (progressPercent <= 15) {
                    Logger.d(TAG, "setProgressDrawable redProgress")
                    progressBar.progressDrawable = redProgress
                } else if (progressPercent > 15) {
                    Logger.d(TAG, "setProgressDrawable pulse5BatteryProgress")
                    progressBar.progressDrawable = pulse5_Battery_Progress
                }
            } else {
                if (progressPercent <= 15) {
                    progressBar.progressDrawable = redProgress
                } else if (progressPercent in 16..30) {
                    progressBar.progressDrawable = orangeProgress
                } else if (progressPercent > 30) {
                    progressBar.progressDrawable = greenProgress
                }
            }
        }

        Logger.d(TAG, "setProgressDrawable set max and progress percent")
        // Max is set to 100 before progress so that the percentage maps one to one onto the bar;
        // ProgressBar clamps larger values to this max.
        progressBar.max = 100
        progressBar.progress = progressPercent
    }

    companion object{
        private const val TAG = "BannerVimicroFragment"
    }
}
