/*
 * Inflates a fixed battery status layout into this RelativeLayout and exposes one hook, the close
 * icon's click listener. Whichever of the three constructors runs, initView inflates the layout
 * and then iniView looks up the child views, so the references exist before any setter is called.
 */
package com.quavorio.jbl.portable.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.quavorio.jbl.portable.R

class HmBatteryStatusCard : RelativeLayout {


    private var view: View? = null
    private var closeImageView: ImageView? = null
    private var batteryContainer: ConstraintLayout? = null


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
        // With attachToRoot true, the inflater adds the layout as children of this card and
        // returns this card as the root, so view and the later lookups refer to the card itself.
        view = li.inflate(R.layout.hm_battery_status_card_view, this, true)
        iniView(view)
    }

    private fun iniView(view: View?) {
        closeImageView = view?.findViewById(R.id.closeImageView)
        batteryContainer = view?.findViewById(R.id.batteryContainer)
    }

    /**
     * Null clears the listener, and the call does nothing if the close icon was not found.
     */
    fun setCloseIconClickListener(l: OnClickListener?) {
        closeImageView?.setOnClickListener(l)
    }
}
