/*
 * Wraps a card layout that holds a title, content text, a left icon, an info icon, a right icon, a
 * service icon, a power switch and a button area, and lets callers fill and toggle each part. All
 * constructors run initView, which inflates the layout into this card and caches each child. Every
 * later setter works through those cached references with safe calls, so a child missing from the
 * layout makes its setters silent no-ops. The switch is an ImageView whose checked state is kept
 * in isChecked and shown only by swapping two drawables.
 */
package com.quavorio.jbl.portable.ui.customviews

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.quavorio.jbl.portable.R

class HmNormalCard : RelativeLayout {

    private var cardTitle: TextView? = null
    private var cardContent: TextView? = null
    private var cardIcon: ImageView? = null
    private var infoCardIcon: ImageView? = null
    private var cardRightIcon: ImageView? = null
    private var playServiceIcon: ImageView? = null
    private var powerSwitch: ImageView? = null
    private var cardButton: View? = null
    private var cardRoot: View? = null

    /**
     * Backing value for switchChecked; within this class it changes only through that setter, not
     * when the switch is tapped.
     */
    private var isChecked: Boolean = false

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
        val view = li.inflate(R.layout.hm_normal_card_view, this, true)
        cardTitle = view.findViewById(R.id.simple_card_title)
        cardContent = view.findViewById(R.id.card_content)
        cardIcon = view.findViewById(R.id.simple_card_icon)
        infoCardIcon = view.findViewById(R.id.infoCardIcon)
        cardRightIcon = view.findViewById(R.id.simple_right_icon)
        playServiceIcon = view.findViewById(R.id.playServiceIcon)
        // The button area is the view with id shadowLayout, so showButton and
        // setButtonOnClickListener both act on that view.
        cardButton = view.findViewById(R.id.shadowLayout)
        cardRoot = view.findViewById(R.id.card_root)
        powerSwitch = view.findViewById(R.id.powerSwitch)
    }

    fun setTitle(title: CharSequence) {
        cardTitle?.text = title
    }

    fun setTitle(title: Int) {
        cardTitle?.setText(title)
    }

    /**
     * A zero-length value hides the content view, and the text is still assigned afterwards.
     */
    fun setContent(content: CharSequence) {
        if (TextUtils.isEmpty(content)) {
            cardContent?.visibility = GONE
        }
        cardContent?.text = content
    }

    /**
     * A lineSize of 1 switches to single-line mode, while a larger value such as 3 allows up to
     * three lines. Text beyond the limit ends in an ellipsis.
     */
    fun setContentLineSize(lineSize: Int) {
        cardContent?.apply {
            setEllipsize(TextUtils.TruncateAt.END)
            setHorizontallyScrolling(false)
            setSingleLine(lineSize == 1)
            setMaxLines(lineSize)
        }
    }

    fun setContentColor(color: Int) {
        cardContent?.setTextColor(color)
    }

    fun setContent(content: Int) {
        cardContent?.setText(content)
    }

    fun setIcon(icon: Int) {
        cardIcon?.setImageResource(icon)
    }

    /**
     * GONE removes the icon from the layout, so neighbouring views can shift, unlike HmSimpleCard,
     * which uses INVISIBLE.
     */
    fun showIcon(isShow: Boolean) {
        cardIcon?.visibility = if (isShow) View.VISIBLE else GONE
    }

    fun showInfoIcon(isShow: Boolean) {
        infoCardIcon?.visibility = if (isShow) View.VISIBLE else GONE
    }

    fun setCardRightIcon(icon: Int) {
        cardRightIcon?.setImageResource(icon)
    }

    fun showCardRightIcon(isShow: Boolean) {
        cardRightIcon?.visibility = if (isShow) View.VISIBLE else GONE
    }


    fun showServiceIcon(isShow: Boolean) {
        playServiceIcon?.visibility = if (isShow) View.VISIBLE else GONE
    }

    fun showSwitch(isShow: Boolean) {
        powerSwitch?.visibility = if (isShow) View.VISIBLE else GONE
    }

    fun showButton(isShow: Boolean) {
        cardButton?.visibility = if (isShow) View.VISIBLE else GONE
    }

    fun setCardOnClickListener(l: OnClickListener?) {
        cardRoot?.setOnClickListener(l)
    }

    fun setButtonOnClickListener(l: OnClickListener?) {
        cardButton?.setOnClickListener(l)
    }

    fun setSwitchClickListener(l: OnClickListener?) {
        powerSwitch?.setOnClickListener(l)
    }

    fun getInfoCard(): ImageView? {
        return infoCardIcon
    }

    /**
     * Setting true shows ic_le_switch_on and setting false shows ic_le_switch_off. The getter
     * returns the last value set, which is false at first.
     */
    var switchChecked: Boolean
        get() = isChecked
        set(isChecked) {
            this.isChecked = isChecked
            if (isChecked) {
                powerSwitch?.setImageResource(R.drawable.ic_le_switch_on)
            } else {
                powerSwitch?.setImageResource(R.drawable.ic_le_switch_off)
            }
        }

    /**
     * Controls only whether the switch reacts to clicks; its image and switchChecked are left
     * unchanged.
     */
    fun enableDisableSwitchClick(enable: Boolean) {
        powerSwitch?.isClickable = enable
    }

    /**
     * Returns null when the layout has no powerSwitch.
     */
    fun getSwitchButtonId(): Int? {
        return powerSwitch?.id
    }
}
