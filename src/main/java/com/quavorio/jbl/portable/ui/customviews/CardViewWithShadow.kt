/*
 * A CardView whose every constructor sets a fixed card elevation of 0.3, which CardView takes as
 * pixels; being open, subclasses start from that value too.
 */
package com.quavorio.jbl.portable.ui.customviews

import android.content.Context
import android.util.AttributeSet

import androidx.cardview.widget.CardView

open class CardViewWithShadow : CardView {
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
        cardElevation = 0.3F
    }
}
