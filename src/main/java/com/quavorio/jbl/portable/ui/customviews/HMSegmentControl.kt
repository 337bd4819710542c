/*
 * Builds a row of tappable icons with a second row of labels, highlights one selected index and
 * reports taps to a listener. The constructors inflate a layout and keep its three containers.
 * setItems then fills container1 with icons and optional dividers, container2 with labels and
 * container0 with one fixed-size bar, and ends by calling updateHL. updateHL is the single place
 * that paints the selected and normal states, so the selection index, the color setters and the
 * selected drawable only show once it runs. A tap disables every icon, and a message on mHandler
 * turns them back on 200 ms later.
 */
package com.quavorio.jbl.portable.ui.customviews

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.utils.ScreenUtil
import com.quavorio.log.Logger

open class HMSegmentControl : LinearLayout {
    /**
     * Starts at 1, so the second item is highlighted by default. -1 or any index that matches no
     * icon leaves every item unhighlighted.
     */
    private var mSelectIndex = 1
    /**
     * Gets the old selection just before a tap changes mSelectIndex; setSelectIndex leaves it
     * unchanged.
     */
    private var mPreSelectIndex = 0
    /**
     * The view's width divided by the item count, taken when setItems runs; it sizes the bar in
     * container0. Example: a 900 px view with 3 items gives 300, but a call before the first
     * layout, while the width is still 0, gives 0.
     */
    private var mItemWidth = 0
    /**
     * The list as passed to setItems, null entries included; updateHL looks items up in it by each
     * icon's tag.
     */
    private var mItems: List<Item?>? = null
    /**
     * Icons and labels for the non-null items only, appended in pairs so index i in both lists
     * belongs to the same item; updateHL relies on that pairing.
     */
    private val ivs: MutableList<ImageView> = ArrayList()
    private val tvs: MutableList<TextView> = ArrayList()
    /**
     * container1 holds the icons and dividers, container2 the labels and container0 the bar; init
     * sets all three from the inflated layout.
     */
    private var container1: LinearLayout? = null
    private var container2: LinearLayout? = null
    private var container0: RelativeLayout? = null
    /**
     * When set, this one drawable becomes the background of the highlighted icon; when null,
     * updateHL builds a new gradient each time it paints a highlight.
     */
    private var mDrawableSelected: Drawable? = null
    /**
     * The tint colors apply while mEnableIconColorFilter is true, and the label colors always
     * apply; their setters only store the value, so a change shows at the next updateHL.
     */
    private var iconColorSelected = Color.WHITE
    private var iconColorNormal = -0x332d25
    private var textColorSelected = -0xa6ff
    private var textColorNormal = -0x776b59
    /**
     * When false, each icon swaps between its item's normalDrawable and selectedDrawable instead
     * of being tinted with the colors above.
     */
    private var mEnableIconColorFilter = true
    private var mOnCheckedChangeListener: OnCheckedChangeListener? = null
    /**
     * Read only while setItems builds the row, so it must be set before that call to affect the
     * dividers.
     */
    private var mShowVLine = true

    private var mContext: Context? = null
    /**
     * Created anew in each setItems call; before the first call it is uninitialized, which the
     * isInitialized check in setItems accounts for.
     */
    private lateinit var mAnimationView: TextView
    /**
     * Bound to the looper of the thread that constructs the view. Any message, whatever its what
     * value, re-enables every icon; the tap handler posts one with a 200 ms delay.
     */
    private val mHandler: Handler = object :
        Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            enableAllClick(true)
        }
    }

    /**
     * Every constructor ends in init, so the containers are in place before any setter runs.
     */
    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context)
    }

    fun setShowVLine(showVLine: Boolean) {
        mShowVLine = showVLine
    }

    fun setEnableIconColorFilter(enableIconColorFilter: Boolean) {
        mEnableIconColorFilter = enableIconColorFilter
    }

    fun setDrawableSelected(drawableSelected: Drawable?) {
        mDrawableSelected = drawableSelected
    }

    /**
     * Repaints at once but does not call the listener or change mPreSelectIndex; before setItems,
     * updateHL returns early and only the stored index changes.
     */
    fun setSelectIndex(selectIndex: Int) {
        mSelectIndex = selectIndex
        updateHL()
    }

    fun setOnCheckedChangeListener(mOnCheckedChangeListener: OnCheckedChangeListener?) {
        this.mOnCheckedChangeListener = mOnCheckedChangeListener
    }

    private fun init(context: Context) {
        // In a constructor the view has not been laid out yet, so the logged sizes are 0.
        Logger.d(TAG, "init getWidth() = " + width + " , getMeasuredWidth() = " + measuredWidth)
        mContext = context
        // Inflating with this as root attaches the layout's views to this LinearLayout, so the
        // lookups below find them; each cast throws if its id is missing or of another type.
        LayoutInflater.from(context).inflate(R.layout.dynamic_movement_layout, this)
        container1 = findViewById<View>(R.id.container1) as LinearLayout
        container2 = findViewById<View>(R.id.container2) as LinearLayout
        container0 = findViewById<View>(R.id.container0) as RelativeLayout
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        Logger.d(TAG, "onLayout getWidth() = $width , getMeasuredWidth() = $measuredWidth")
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        Logger.d(TAG, "onMeasure getWidth() = $width , getMeasuredWidth() = $measuredWidth")
    }

    /**
     * Builds a new left-to-right gradient with 7 dp rounded corners. Color stops with explicit
     * offsets need API 29 (Q), so older devices get the same three colors spread evenly.
     */
    private fun makeGradientDrawable(): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.orientation =
            GradientDrawable.Orientation.LEFT_RIGHT
        drawable.cornerRadius = ScreenUtil.dip2px(
            mContext,
            7f
        ).toFloat()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            drawable.setColors(colorOrange, orangePositions)
        } else {
            drawable.setColors(colorOrange)
        }
        return drawable
    }

    /**
     * Three colors, each with alpha 204 of 255, so the highlight is partly see-through.
     */
    val colorOrange: IntArray
        get() = intArrayOf(Color.argb(204, 255, 89, 1), Color.argb(204, 255, 121, 0), Color.argb(204, 255, 82, 1))

    /**
     * Offsets matched by position to the three colors above; used only on API 29 and later.
     */
    private val orangePositions: FloatArray
        private get() = floatArrayOf(0.1629f, 0.9155f, 1.1593f)

    interface OnCheckedChangeListener {
        fun onCheckedChanged(index: Int)
    }

    /**
     * Rebuilds both rows from scratch, so a second call replaces the earlier items instead of
     * adding to them. Null or empty input returns before anything is cleared, leaving the current
     * row in place.
     */
    fun setItems(items: List<Item?>?) {
        Logger.d(
            TAG,
            "setItems getWidth() = " + width + " , getMeasuredWidth() = " + measuredWidth
        )
        if (items.isNullOrEmpty()) return
        // items.size counts null entries, so [A, null, C] on a 900 px view gives 300 even though
        // only two icons appear.
        mItemWidth = width / items.size
        mItems = items
        if (container1 != null) {
            container1!!.removeAllViews()
        }
        if (container2 != null) {
            container2!!.removeAllViews()
        }
        ivs?.clear()
        tvs.clear()
        // A single params instance with weight 1 is read once and used for every icon and label in
        // this call.
        val lp = lp
        val size = items.size
        for (i in 0 until size) {
            val item = items[i]
            // A null item is skipped without its index being reused, so later icons keep their
            // original positions as tags.
            if (item == null) continue
            run {
                val imageView = ImageView(mContext)
                imageView.setPadding(
                    0, ScreenUtil.dip2px(mContext, 13f),
                    0, ScreenUtil.dip2px(mContext, 13f)
                )
                imageView.setImageDrawable(item.normalDrawable)
                // The tag is the position in items, not in ivs; the two differ once a null item
                // has been skipped. Example: [A, null, C] gives icons tagged 0 and 2.
                imageView.tag = i
                if (container1 != null) {
                    container1!!.addView(imageView, lp)
                }
                if (ivs != null) {
                    ivs.add(imageView)
                }
                imageView.setOnClickListener { v ->
                    val index = v.tag as Int
                    // Tapping the icon that is already highlighted does nothing: no repaint, no
                    // callback and no disabling.
                    if (index == mSelectIndex) {
                        return@setOnClickListener
                    }
                    mPreSelectIndex = mSelectIndex
                    mSelectIndex = index
                    updateHL()
                    if (mOnCheckedChangeListener != null) {
                        if (mOnCheckedChangeListener != null) {
                            mOnCheckedChangeListener!!.onCheckedChanged(
                                mSelectIndex
                            )
                        }
                    }
                    // Disabling every icon for 200 ms after the listener has run makes the row
                    // ignore taps that follow too quickly.
                    enableAllClick(false)
                    mHandler.sendEmptyMessageDelayed(1, 200)
                }
                // A divider goes after every icon except the one at the last index of items, and
                // only if mShowVLine is set when setItems runs.
                if (i != items.size - 1 && mShowVLine) {
                    val view = TextView(mContext)
                    val lp2 = LinearLayout.LayoutParams(
                        ScreenUtil.dip2px(mContext, 2f),
                        ScreenUtil.dip2px(mContext, 12f)
                    )
                    lp2.gravity = Gravity.CENTER_VERTICAL
                    view.setBackgroundResource(R.drawable.dynamic_movement_v_line)
                    if (container1 != null) {
                        container1!!.addView(view, lp2)
                    }
                }
                val textView: TextView = CustomFontTextView(mContext)
                textView.textSize = 12f
                textView.gravity = Gravity.CENTER
                // Item.text is an Int, so this calls the resource overload of setText and expects
                // a string resource id.
                textView.setText(item.text)
                if (container2 != null) {
                    container2!!.addView(textView, lp)
                }
                tvs.add(textView)
            }
        }
        // The bar is mItemWidth wide and 80 px high; the height is raw pixels, not converted from
        // dp.
        val params = RelativeLayout.LayoutParams(
            0,
            0
        )
        params.width = mItemWidth
        params.height = 80
        // The previous bar is removed first, so repeated setItems calls leave only one bar in
        // container0.
        if (::mAnimationView.isInitialized) container0?.removeView(mAnimationView)
        mAnimationView = TextView(mContext)
        mAnimationView.setBackgroundColor(Color.BLUE)
        if (container0 != null) {
            container0!!.addView(
                mAnimationView,
                params
            )
        }
        // Paints the stored mSelectIndex onto the new views; an index matching no tag leaves every
        // item unhighlighted.
        updateHL()
        Logger.d(
            TAG,
            "setItems2 getWidth() = " + width + " , getMeasuredWidth() = " + measuredWidth
        )
    }

    /**
     * For each icon, finds its item through the tag and paints the selected or normal state, along
     * with the label at the same list index. Returns at once while no icons exist, so a call
     * before setItems changes nothing on screen.
     */
    private fun updateHL() {
        if (ivs == null || ivs.isEmpty()) return
        val size = ivs.size
        for (i in 0 until size) {
            val imageView = ivs[i]
            val textView = tvs[i]
            val pos = imageView.tag as Int
            // mItems is non-null here because ivs only gets entries inside setItems, after mItems
            // has been assigned.
            val item = mItems!![pos]
            if (mSelectIndex != -1 && pos == mSelectIndex) {
                if (mDrawableSelected != null) {
                    imageView.background = mDrawableSelected
                } else {
                    imageView.background = makeGradientDrawable()
                }
                if (mEnableIconColorFilter) imageView.setColorFilter(iconColorSelected) else
                    imageView.setImageDrawable(item!!.selectedDrawable)
                textView.setTextColor(textColorSelected)
            } else {
                // Clearing the background removes the highlight from an icon that was selected
                // before.
                imageView.background = null
                if (mEnableIconColorFilter) imageView.setColorFilter(iconColorNormal) else
                    imageView.setImageDrawable(item!!.normalDrawable)
                textView.setTextColor(textColorNormal)
            }
        }
    }

    fun setIconColorSelected(iconColorSelected: Int) {
        this.iconColorSelected = iconColorSelected
    }

    fun setIconColorNormal(iconColorNormal: Int) {
        this.iconColorNormal = iconColorNormal
    }

    fun setTextColorSelected(textColorSelected: Int) {
        this.textColorSelected = textColorSelected
    }

    fun setTextColorNormal(textColorNormal: Int) {
        this.textColorNormal = textColorNormal
    }

    /**
     * Only icons are toggled; labels have no click listener.
     */
    private fun enableAllClick(flag: Boolean) {
        val size = ivs.size
        for (i in 0 until size) {
            ivs[i].isEnabled = flag
        }
    }

    /**
     * Returns a new params object on each read.
     */
    private val lp: LinearLayout.LayoutParams
        private get() {
            val lp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            lp.weight = 1f
            return lp
        }

    /**
     * One entry of the row: text is a string resource id for the label, normalDrawable is the
     * normal icon, and selectedDrawable is the icon used for the highlight when the color filter
     * is off.
     */
    class Item {
        var text = 0
        var normalDrawable: Drawable? = null
        var selectedDrawable: Drawable? = null
    }

    companion object {
        private const val TAG = "HMSegmentControl"
        const val ANGLE = 275.77
    }
}
