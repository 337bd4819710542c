/*
 * Shows a single on/off switch image inflated from the bassboost_light layout; a caller registers
 * a click listener on it and sets its image through setBoomBoxSwitchChecked, since the card keeps
 * no state.
 */
package com.quavorio.jbl.portable.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.utils.UiUtils

class BassBoostLightCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private var switchImageView:ImageView

    init {
        LayoutInflater.from(context).inflate(R.layout.bassboost_light, this, true)
        UiUtils.changeLanguage(context, UiUtils.getCurrentLanguage(context))
        // The lookup comes after inflation into this view, because findViewById searches only
        // children already attached.
        switchImageView = findViewById(R.id.iv_switch_bb)
    }

    fun setBoomboxSwitchClickListener(l: OnClickListener?) {
        switchImageView.setOnClickListener(l)
    }

    fun setBoomBoxSwitchChecked(isChecked: Boolean) {
        if (isChecked) {
            switchImageView.setImageResource(R.drawable.ic_le_switch_on)
        }else{
            switchImageView.setImageResource(R.drawable.ic_le_switch_off)
        }
    }
}
