/*
 * Lottie view whose setHighlight(flag) either draws the red_circle background with equal padding
 * on all sides or removes the background and padding entirely.
 */
package com.quavorio.jbl.portable.ui.customviews

import android.content.Context
import android.util.AttributeSet

import com.airbnb.lottie.LottieAnimationView
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.utils.ScreenUtil

class PatternLottieAnimationView : LottieAnimationView {

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    private var bgPadding = 0
    private var noPadding = 0
    /**
     * Runs from all three constructors, so bgPadding is set before setHighlight(true) can use it.
     */
    private fun init(context: Context) {
        val dip = ScreenUtil.dip2px(context, 3f)
        bgPadding = dip
    }

    fun setHighlight(flag: Boolean) {
        if (flag) {
            setBackgroundResource(R.drawable.red_circle)
            setPadding(bgPadding, bgPadding, bgPadding, bgPadding)
        } else {
            // Resource id 0 clears the background, and noPadding is always 0, so the animation
            // fills the whole view again.
            setBackgroundResource(0)
            setPadding(noPadding, noPadding, noPadding, noPadding)
        }
    }
}
