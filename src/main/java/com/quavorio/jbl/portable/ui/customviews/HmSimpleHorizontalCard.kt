/*
 * Provides a title-and-icon card built on the horizontal card layout, with the same members and
 * flow as HmSimpleCard. It has its own nested Action type, so a listener written for one card
 * class does not fit the other. Each constructor inflates the layout and caches the title, icon
 * and card_root views. A single click handler registered on card_root at inflation forwards taps
 * to whatever Action setCardOnClickListener last stored.
 */
package com.quavorio.jbl.portable.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.quavorio.jbl.portable.R

open class HmSimpleHorizontalCard : RelativeLayout {
    protected var cardTitle: TextView? = null
    protected var cardIcon: ImageView? = null
    private var cardRoot: View? = null
    private var cardClickListener: Action? = null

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
        val li = LayoutInflater.from(context)
        val view = li.inflate(R.layout.hm_simple_horizontal_card_view, this, true)
        cardTitle = view.findViewById(R.id.simple_card_title)
        cardIcon = view.findViewById(R.id.simple_card_icon)
        cardRoot = view.findViewById(R.id.card_root)

        // The lambda reads cardClickListener at tap time, so while it is unset or null, taps do
        // nothing.
        cardRoot?.setOnClickListener {
            cardClickListener?.onActionClick()
        }

    }

    open fun setTitle(title: CharSequence) {

        cardTitle?.text = title
    }

    open fun setTitle(title: Int) {
        cardTitle?.setText(title)
    }

    open fun setIcon(icon: Int) {
        cardIcon?.setImageResource(icon)
    }

    /**
     * When hidden with INVISIBLE, the icon still takes up its space in the layout.
     */
    open fun showIcon(isShow: Boolean) {
        cardIcon?.visibility = if (isShow) VISIBLE else INVISIBLE
    }

    fun setCardOnClickListener(action: Action?) {
        cardClickListener = action
    }

    interface Action {
        fun onActionClick()
    }
}
