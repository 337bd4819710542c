/*
 * Extends HmSimpleCard into an on/off toggle drawn by the inherited card icon. setInitialState
 * records the state and both drawables, shows the matching one and registers a tap handler on the
 * icon, so taps toggle nothing until it has run. setAction supplies the callbacks that handler
 * calls, and setImages replaces the stored drawables and redraws for the current state.
 */
package com.quavorio.jbl.portable.ui.customviews

import android.content.Context
import android.util.AttributeSet

class HmSwitchSimpleCard : HmSimpleCard {

    private var isOn: Boolean = false
    private var action: Action? = null
    private var imgOn: Int? = 0
    private var imgOff: Int? = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr
    )

    /**
     * Inside this class this Action shadows HmSimpleCard.Action, so setAction takes this on/off
     * type while the inherited setCardOnClickListener still takes the parent's type.
     */
    interface Action {
        fun onActionOn()
        fun onActionOff()
    }

    fun setInitialState(
            isOn: Boolean,
            imageResourceOn: Int,
            imageResourceOff: Int
    ) {
        this.isOn = isOn
        this.imgOn = imageResourceOn
        this.imgOff = imageResourceOff

        if (isOn) {
            cardIcon?.setImageResource(imgOn ?: 0)
        } else {
            cardIcon?.setImageResource(imgOff ?: 0)
        }

        // Each tap flips the current state and uses the images given here
        cardIcon?.setOnClickListener {
            // For example, starting on, a tap sets isOn to false, shows imageResourceOff and calls
            // onActionOff; the next tap reverses each of these.
            if(this.isOn){
                this.isOn = !this.isOn
                cardIcon?.setImageResource(imageResourceOff)
                action?.onActionOff()
            }else{
                this.isOn = !this.isOn
                cardIcon?.setImageResource(imageResourceOn)
                action?.onActionOn()
            }
        }
    }

    fun setAction(action: Action) {
        this.action = action
    }

    fun setImages(imageResourceOn: Int, imageResourceOff: Int) {
        this.imgOn = imageResourceOn
        this.imgOff = imageResourceOff
        if (isOn) {
            cardIcon?.setImageResource(imgOn ?: 0)
        } else {
            cardIcon?.setImageResource(imgOff ?: 0)
        }
    }
}
