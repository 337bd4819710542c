/*
 * Shows grip lighting controls: a brightness slider and an on/off switch image, inflated into this
 * card. When the user releases the slider, its position is sent to whichever dashboard view model
 * was passed in through setViewModel. The host pushes state in: it sets the slider value, swaps
 * the switch icon and dims or enables the slider. setViewModel must be called before the user can
 * release the slider.
 */
package com.quavorio.jbl.portable.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar

import com.quavorio.jbl.portable.BaseViewModel
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.activities.NewDashboardActivityViewModel
import com.quavorio.jbl.portable.ui.activities.stereo.StereoGroupDashboardViewModel
import com.quavorio.jbl.portable.utils.UiUtils

class GripBrightnessCard : RelativeLayout {
    /**
     * These views are assigned in initView, which every constructor calls, so the public methods
     * can use them right after construction.
     */
    private lateinit var brightnessSeekbar: SeekBar
    private lateinit var brightnessLayout: RelativeLayout
    private lateinit var seekBarLayout: LinearLayout
    private lateinit var switchImageView: ImageView
    /**
     * Decides which view model's changeLightBrightness receives slider releases.
     */
    private var viewModel: BaseViewModel? = null

    constructor(context: Context): super(context) { initView(context) }
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) { initView(context) }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) { initView(context) }

    private fun initView(context: Context) {
        // Passing true attaches the inflated layout to this card, so findViewById on the returned
        // view finds its children.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_grip_brightness, this, true)
        UiUtils.changeLanguage(context, UiUtils.getCurrentLanguage(context))

        switchImageView = view.findViewById(R.id.iv_switch)
        brightnessSeekbar = view.findViewById(R.id.brightness_sb)
        seekBarLayout = view.findViewById(R.id.layout_brightness)
        brightnessLayout = view.findViewById(R.id.brightness_layout)
        brightnessLayout.visibility = View.VISIBLE

        // The slider starts with the off-style track and thumb, and setGripBrightnessSwitchChecked
        // never changes these drawables.
        brightnessSeekbar.progressDrawable = resources.getDrawable(R.drawable.seek_bar_off_bg)
        brightnessSeekbar.thumb = resources.getDrawable(R.drawable.brightness_slider_off)
        brightnessSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            // Only the final position on release is sent, not each intermediate progress change.
            // Any view model that is not a StereoGroupDashboardViewModel is cast to
            // NewDashboardActivityViewModel.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (viewModel is StereoGroupDashboardViewModel) {
                    (viewModel as StereoGroupDashboardViewModel).changeLightBrightness(
                        seekBar.progress,
                        true
                    );
                } else {
                    (viewModel as NewDashboardActivityViewModel).changeLightBrightness(
                        seekBar.progress,
                        true
                    )
                }
            }
        })

        // This local toggle is captured by the default click listener and only swaps the icon. It
        // stops being used once either set...ClickListener method replaces that listener.
        var switchState = true
        switchImageView.setOnClickListener {
            if (switchState) {
                switchImageView.setImageResource(R.drawable.ic_le_switch_off)
                switchState = false
            } else {
                switchImageView.setImageResource(R.drawable.ic_le_switch_on)
                switchState = true
            }
        }
    }

    fun hideSeekbar() {
        // GONE removes the whole brightness row from the layout.
        brightnessLayout.visibility = View.GONE
    }

    fun hideBrightnessSwitch() {
        // INVISIBLE keeps the switch's space, so the rest of the card does not shift.
        switchImageView.visibility = View.INVISIBLE
        switchImageView.isClickable = false
    }

    fun setBrightnessValue(brightness: Int) {
        // Setting progress in code does not fire onStopTrackingTouch, so no brightness change is
        // sent back to the view model.
        brightnessSeekbar.progress = brightness
    }

    /**
     * This replaces the default toggle listener. Both setters target the same image view, so the
     * last call wins.
     */
    fun setGripBrightnessSwitchClickListener(clickListener: OnClickListener?) {
        switchImageView.setOnClickListener(clickListener)
    }

    fun setGripBrightnessModeSwitchClickListener(clickListener: OnClickListener?) {
        switchImageView.setOnClickListener(clickListener)
    }

    fun setViewModel(viewModel: BaseViewModel?) {
        this.viewModel = viewModel
    }

    fun updateBrightnessCardStatus(status: Boolean) {
        // This only enables or disables the slider and leaves the alpha and icon unchanged.
        brightnessSeekbar.isEnabled = status
    }

    fun setGripBrightnessSwitchChecked(isEnable: Boolean) {
        brightnessSeekbar.isEnabled = isEnable
        // For example, false gives a disabled slider at half opacity with the off icon.
        if (isEnable) {
            seekBarLayout.alpha = 1f
            switchImageView.setImageResource(R.drawable.ic_le_switch_on)
        } else {
            seekBarLayout.alpha = .5f
            switchImageView.setImageResource(R.drawable.ic_le_switch_off)
        }
    }
}
