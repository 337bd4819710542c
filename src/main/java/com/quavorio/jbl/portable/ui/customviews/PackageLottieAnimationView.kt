/*
 * Lottie view with two looks: highlighted, with the package highlight shape and equal padding on
 * all sides, and lowlighted, with the lowlight shape and no padding.
 */
package com.quavorio.jbl.portable.ui.customviews

import android.content.Context
import android.util.AttributeSet

import com.airbnb.lottie.LottieAnimationView
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.utils.ScreenUtil

class PackageLottieAnimationView : LottieAnimationView {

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
     * Every constructor calls this, so bgPadding holds the pixel value ScreenUtil.dip2px gives for
     * 3 however the view is created; noPadding stays 0.
     */
    private fun init(context: Context) {
        val dip = ScreenUtil.dip2px(context, 3f)
        bgPadding = dip
    }

    fun setHighlight() {
        setBackgroundResource(R.drawable.shape_light_package_highlight)
        setPadding(bgPadding, bgPadding, bgPadding, bgPadding)
    }

    fun setLowlight() {
        setBackgroundResource(R.drawable.shape_light_package_lowlight)
        setPadding(noPadding, noPadding, noPadding, noPadding)
    }
}
