/*
 * Presents a color picker entry point from the color_mode_view_pulse3 layout and reports taps as
 * ClickEventType actions to a single OnActionListener. setColor switches between an empty picker
 * icon and a filled circle of the selected color. A private clickable flag, read and written
 * through isClickable and setClickable, decides whether taps are reported at all.
 */
package com.quavorio.jbl.portable.ui.customviews

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.model.ClickEventType
import com.quavorio.jbl.portable.ui.lib.OnActionListener

class ColorModeViewPulse3 : RelativeLayout, View.OnClickListener {
    private var color_picker_entrance1: ImageView? = null
    private var color_reset_layout: View? = null
    private var color_reset: ImageView? = null
    private var color_picker_entrance2: ImageView? = null
    private var mOnActionListener: OnActionListener? = null
    /**
     * Replaces View's own clickable state: the overrides below read and write only this flag, and
     * onClick checks it, so setClickable(false) silences the listener without touching the child
     * views.
     */
    private var clickable = true

    override fun isClickable(): Boolean {
        return clickable
    }

    override fun setClickable(clickable: Boolean) {
        this.clickable = clickable
    }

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

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context)
    }

    private fun init(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.color_mode_view_pulse3, this, true)
        color_picker_entrance1 = view.findViewById(R.id.color_picker_entrance1)
        color_reset_layout = view.findViewById(R.id.color_reset_layout)
        color_reset = view.findViewById(R.id.color_reset)
        color_picker_entrance2 = view.findViewById(R.id.color_picker_entrance2)
        color_picker_entrance1?.setOnClickListener(this)
        color_reset?.setOnClickListener(this)
        color_picker_entrance2?.setOnClickListener(this)
    }

    /**
     * Both picker entrance views map to ACTION_COLOR_WHEEL and the reset view to
     * ACTION_COLOR_RESET; nothing is sent when clickable is false or no listener is set.
     */
    override fun onClick(v: View) {
        if (clickable) {
            when (v.id) {
                R.id.color_picker_entrance1, R.id.color_picker_entrance2 -> {
                    if (mOnActionListener != null) {
                        mOnActionListener!!.onAction(ClickEventType.ACTION_COLOR_WHEEL)
                    }
                }
                R.id.color_reset -> {
                    if (mOnActionListener != null) {
                        mOnActionListener!!.onAction(ClickEventType.ACTION_COLOR_RESET)
                    }
                }
            }
        }
    }

    fun setColor(selectedColor: Int) {
        // Since -1 is also the ARGB int for opaque white, a white selection takes this branch and
        // shows the empty picker.
        if (selectedColor == INVALID_COLOR) {
            color_picker_entrance1?.visibility = View.VISIBLE
            color_reset_layout?.visibility = View.GONE
        } else {
            color_reset_layout?.visibility = View.VISIBLE
            // The reset icon is hidden but keeps its space inside color_reset_layout.
            color_reset?.visibility = View.INVISIBLE
            color_picker_entrance1?.visibility = View.GONE
            // A 200×200 bitmap filled with the color and drawn circular gives a solid disc for
            // color_picker_entrance2.
            val bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(selectedColor)
            val circularBitmapDrawable =
                RoundedBitmapDrawableFactory.create(resources, bitmap)
            circularBitmapDrawable.isCircular = true
            color_picker_entrance2?.setImageDrawable(circularBitmapDrawable)
        }
    }

    fun setOnActionListener(onActionListener: OnActionListener?) {
        mOnActionListener = onActionListener
    }

    companion object {
        const val INVALID_COLOR = -1
    }
}
