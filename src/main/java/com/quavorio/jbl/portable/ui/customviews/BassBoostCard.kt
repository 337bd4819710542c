/*
 * Renders a bass boost settings card from the bass_boost_card_view layout, with an on/off switch
 * image, an info icon and a two-option mode selector (boost and boost plus). Every constructor
 * inflates the layout and binds the views, so the setters work on any instance. Callers attach
 * click listeners, then push state in through setBassBoostSwitchChecked, which dims or restores
 * the mode controls, and setBassBoostModeSwitchChecked, which highlights one option. The card
 * keeps no state of its own and changes nothing itself when tapped.
 */
package com.quavorio.jbl.portable.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.quavorio.jbl.portable.R
import com.quavorio.log.Logger

class BassBoostCard : RelativeLayout {
    /**
     * Each of these is bound once in initView; the layout must hold every id with a matching view
     * type, or the lookup fails at construction.
     */
    private lateinit var infoImageView: ImageView
    private lateinit var bassBoostSwitch: ImageView
    private lateinit var bassBoostModeSwitch: ConstraintLayout
    private lateinit var boostSwitch: ImageView
    private lateinit var boostPlusSwitch: ImageView
    private lateinit var bassBoostTextView: TextView
    private lateinit var bassBoostPlusTextView: TextView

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
        // Inflating with attachToRoot true adds the layout under this card and returns the card
        // itself, so the lookups below search this card's own children.
        val view = LayoutInflater.from(context).inflate(R.layout.bass_boost_card_view, this, true)
        infoImageView = view.findViewById(R.id.iv_info)
        bassBoostSwitch = view.findViewById(R.id.switch_bass_boost)
        bassBoostModeSwitch = view.findViewById(R.id.switch_bass_boost_mode)
        boostSwitch = view.findViewById(R.id.iv_boost)
        boostPlusSwitch = view.findViewById(R.id.iv_boost_plus)
        bassBoostTextView = view.findViewById(R.id.tv_boost)
        bassBoostPlusTextView = view.findViewById(R.id.tv_boost_plus)
    }

    fun setInfoImageSwitchClickListener(l: OnClickListener?) {
        infoImageView.setOnClickListener(l)
    }

    fun setBassBoostSwitchClickListener(l: OnClickListener?) {
        Logger.v("JordanLee", "switch click listener")

        bassBoostSwitch.setOnClickListener(l)
    }

    /**
     * The same listener goes to the mode container and both option icons, so a tap on any of them
     * reaches it; the listener must read the view id to tell which option was tapped.
     */
    fun setBassBoostModeSwitchClickListener(l: OnClickListener?) {
        bassBoostModeSwitch.setOnClickListener(l)
        boostSwitch.setOnClickListener(l)
        boostPlusSwitch.setOnClickListener(l)
    }

    /**
     * Only alpha and the switch image change: when off, the mode controls sit at half opacity but
     * stay clickable, and the highlight set by setBassBoostModeSwitchChecked is kept.
     */
    fun setBassBoostSwitchChecked(isChecked: Boolean) {
        if (isChecked) {
            bassBoostModeSwitch.alpha = 1f
            boostSwitch.alpha = 1f
            boostPlusSwitch.alpha = 1f
            bassBoostSwitch.setImageResource(R.drawable.ic_le_switch_on)
        } else {
            bassBoostModeSwitch.alpha = 0.5f
            boostSwitch.alpha = 0.5f
            boostPlusSwitch.alpha = 0.5f
            bassBoostSwitch.setImageResource(R.drawable.ic_le_switch_off)
        }
    }

    /**
     * true highlights boost plus and false highlights boost; the chosen option gets
     * bassboost_icon_background and an orange label, while the other gets its disabled icon, a
     * grey label and, through setBackgroundResource(0), no background.
     */
    fun setBassBoostModeSwitchChecked(isBassBoostPlus: Boolean) {
        if (isBassBoostPlus) {
            boostPlusSwitch.setImageResource(R.drawable.ic_boost_plus)
            boostPlusSwitch.setBackgroundResource(R.drawable.bassboost_icon_background)
            boostSwitch.setImageResource(R.drawable.ic_boost_disabled)
            boostSwitch.setBackgroundResource(0)
            bassBoostTextView.setTextColor(ContextCompat.getColor(context, R.color.jbl_grey_5))
            bassBoostPlusTextView.setTextColor(ContextCompat.getColor(context, R.color.jbl_orange))

        } else {
            boostPlusSwitch.setImageResource(R.drawable.ic_boost_plus_disabled)
            boostPlusSwitch.setBackgroundResource(0)
            boostSwitch.setImageResource(R.drawable.ic_boost)
            boostSwitch.setBackgroundResource(R.drawable.bassboost_icon_background)
            bassBoostTextView.setTextColor(ContextCompat.getColor(context, R.color.jbl_orange))
            bassBoostPlusTextView.setTextColor(ContextCompat.getColor(context, R.color.jbl_grey_5))
        }
    }
}
