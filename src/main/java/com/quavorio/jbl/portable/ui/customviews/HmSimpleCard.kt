/*
 * Builds a clickable card from a title and an icon, inflating its layout in whichever constructor
 * runs. The inner card_root view gets one fixed click handler at inflation, which forwards to the
 * Action stored by setCardOnClickListener, so the callback can be set or replaced at any time
 * without registering the view listener again. The title and icon fields are protected and the
 * setters are open, letting subclasses reuse or override them.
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

open class HmSimpleCard : RelativeLayout {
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
        val view = li.inflate(R.layout.hm_simple_card_view, this, true)
        cardTitle = view.findViewById(R.id.simple_card_title)
        cardIcon = view.findViewById(R.id.simple_card_icon)
        cardRoot = view.findViewById(R.id.card_root)
        // The Action is read at tap time, so taps before any Action is set, or after it is set to
        // null, are ignored.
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
     * INVISIBLE hides the icon but keeps its space in the layout.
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
