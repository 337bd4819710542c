/*
 * Card that pairs a tempo SeekBar with a tappable label. Dragging or setting the bar forwards its
 * progress to the dashboard view model's changeLightTempo, and tapping the label opens a speed tip
 * dialog. Every constructor inflates the layout into this RelativeLayout and wires the listeners
 * before any other call can reach the views. setViewModel must be called before progress changes
 * reach the model; until then they only move the bar and play the click sound.
 */
package com.quavorio.jbl.portable.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.SoundEffectConstants
import android.view.View
import android.widget.RelativeLayout
import android.widget.SeekBar
import androidx.fragment.app.FragmentActivity
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.activities.NewDashboardActivityViewModel
import com.quavorio.jbl.portable.ui.fragments.HmSpeedDialogFragment
import com.quavorio.jbl.portable.utils.UiUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GripTempoCard : RelativeLayout, View.OnClickListener {
    private lateinit var speedTextView: CustomFontTextView
    private lateinit var speedSeekbar: SeekBar
    private var newDashboardActivityViewModel: NewDashboardActivityViewModel? = null
    private var speedDialogFragment: HmSpeedDialogFragment? = null

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }

    private fun initView(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_grip_tempo, this, true)
        UiUtils.changeLanguage(
            context,
            UiUtils.getCurrentLanguage(context)
        )
        speedTextView = view.findViewById(R.id.speed_tv)
        speedSeekbar = view.findViewById(R.id.hm_speed_sb)
        speedTextView.setOnClickListener(this)
        speedSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // fromUser is not checked, so programmatic updates through setLightTempoValue also
            // play the click and call changeLightTempo. SeekBar invokes this only when the
            // progress value actually changes.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                seekBar.playSoundEffect(SoundEffectConstants.CLICK)
                newDashboardActivityViewModel?.changeLightTempo(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}

        })
        // The custom drawable replaces the inflated bar's progress track, so the track look comes
        // from ThreeLevelProgressDrawable rather than the layout.
        speedSeekbar.progressDrawable = ThreeLevelProgressDrawable(context)
    }

    /**
     * Passing null detaches the card, and later progress changes are then dropped by the safe call
     * in onProgressChanged.
     */
    fun setViewModel(viewModel: NewDashboardActivityViewModel?) {
        newDashboardActivityViewModel = viewModel
    }

    /**
     * Assigning progress fires the listener above, so this both moves the bar and sends the value
     * back to the view model whenever it differs from the current one.
     */
    fun setLightTempoValue(speed: Int) {
        speedSeekbar.progress = speed
    }

    /**
     * Disabling the bar blocks touch dragging, but setLightTempoValue can still move it.
     */
    fun changeTempoStatus(status: Boolean) {
        speedSeekbar.isEnabled = status
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.speed_tv -> {
                speedTextView.isEnabled = false
                showSpeedTip()
                // Re-enable the tip button shortly after to prevent repeated taps
                CoroutineScope(Dispatchers.Main).launch {
                    delay(800)
                    speedTextView.isEnabled = true
                }
            }
        }
    }

    private fun showSpeedTip() {
        // Only a FragmentActivity context can host the dialog; for any other context, including a
        // wrapper around an activity, the tap does nothing. Each tap builds a new fragment and
        // overwrites the stored reference.
        if (context is FragmentActivity) {
            val fragmentManager = (context as FragmentActivity).supportFragmentManager
            speedDialogFragment = HmSpeedDialogFragment()
            speedDialogFragment?.show(fragmentManager, "showSpeedTip")
        }
    }
}
