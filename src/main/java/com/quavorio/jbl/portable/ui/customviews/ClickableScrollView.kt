/*
 * A ScrollView that declines touches landing near one chosen child view so that child can take the
 * gesture instead. setClickItem must be given a non-null view before the first touch down, because
 * clickInView dereferences mView with !!.
 */
package com.quavorio.jbl.portable.ui.customviews

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ScrollView

import com.quavorio.jbl.portable.utils.ScreenUtil

import kotlin.math.pow
import kotlin.math.sqrt

class ClickableScrollView : ScrollView {
    var mView: View? = null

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
        // touchArea lives in the companion object, so all instances share it and every
        // construction overwrites it with the same dip2px result.
        touchArea = ScreenUtil.dip2px(context, 80F)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val isInBounds = clickInView(ev)
            // Returning false for ACTION_DOWN declines the gesture, so the scroll view does not
            // scroll from a touch near the item.
            if (isInBounds) {
                return false
            }
        }

        return super.onTouchEvent(ev)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
    }

    fun setClickItem(v: View?) {
        mView = v
    }

    // True when the touch lies within the circle around the clicked item, widened by touchArea
    private fun clickInView(ev: MotionEvent): Boolean {
        val r = Rect()
        mView!!.getGlobalVisibleRect(r)
        val location = IntArray(2)
        getLocationInWindow(location)
        val touchX = ev.x + location[0]
        val touchY = ev.y + location[1]
        val circleCenterX = (r.left + r.right) / 2f
        val circleCenterY = (r.top + r.bottom) / 2f
        val touchToCenterDistance = sqrt((touchX - circleCenterX).toDouble().pow(2.0) + (touchY - circleCenterY).toDouble().pow(2.0))
        // Half the item's height times sqrt(2) is the radius of the circle around a square of that
        // height. With a 100 px tall item and touchArea 160, radius ≈ 70.7 + 160 = 230.7, so a
        // touch 200 px from the centre counts as inside.
        val radius = (r.bottom - r.top) / 2f * sqrt(2.0) + touchArea
        return touchToCenterDistance < radius
    }

    companion object {
        var touchArea = 0
    }
}
