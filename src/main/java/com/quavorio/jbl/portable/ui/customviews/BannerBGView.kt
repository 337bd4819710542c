/*
 * A View that paints a banner background with a linear gradient. By default the shape is a large
 * oval; after setColorForVimicro it is a full-width rectangle. Every size comes from a
 * BannerBGUtil built during construction from the display width. Each colour setter builds a
 * LinearGradient, installs it on the one shared Paint and invalidates, and onDraw then draws the
 * shape with that Paint. Until a setter runs, the Paint has no shader and uses its default colour.
 * onMeasure takes the width from the spec, and under AT_MOST it takes the height from the oval's
 * bottom.
 */
package com.quavorio.jbl.portable.ui.customviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.util.Log
import android.view.View
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

class BannerBGView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    View(context, attrs, defStyleAttr) {
    /**
     * init sets this once, so the ?.let guards skip work only while it is still null.
     */
    private var bgUtil: BannerBGUtil? = null
    /**
     * This flag makes onDraw draw the rectangle. Only setColorForVimicro sets it, and the setColor
     * overloads don't clear it, so a later setColor puts an oval-sized gradient into the
     * rectangle.
     */
    var isVimicro = false
    /**
     * This Paint is shared by all the setters and by onDraw, so the shader from the most recent
     * setter is the one that gets drawn.
     */
    private val mPaint: Paint = Paint()

    private fun init(context: Context) {
        val bgUtil = BannerBGUtil(context)
        // For example, angle 149.51 gives 30.49 degrees. With 1080 px, x1 ≈ 1080 * 0.507 ≈ 548 and
        // y1 ≈ 1080 * 0.862 ≈ 931.
        x1 = (bgUtil.getWidthPixels() * sin((180 - angle) * PI / 180)).toFloat()
        y1 = (bgUtil.getWidthPixels() * cos((180 - angle) * PI / 180)).toFloat()
        this.bgUtil = bgUtil

    }
    /**
     * These are declared above the init block, so their 0f initializers run first and the values
     * set by init stay. If they were moved below the init block, they would be reset to 0f.
     */
    var x1 = 0f
    var y1 = 0f
    var linearGradient: LinearGradient? = null
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (isVimicro) {
            bgUtil?.let {

                // With 1080 px the rectangle covers 0..1080 across and 0..2799.36 down, which
                // matches the span of the gradient from setColorForVimicro.
                canvas.drawRect(
                    0f, 0f,
                    it.getWidthPixels().toFloat(), it.getVimicroHeight(), mPaint)
            }

        } else {
            bgUtil?.let {
                // With 1080 px the oval spans x -915..1992 and y -2036..763. In a view that starts
                // at the origin, only its lower arc is visible, and that arc ends at y 763.
                canvas.drawOval(
                    it.getLeft(), it.getTop(),
                    it.getRight(), it.getBottom(), mPaint
                )
            }
        }
    }

    /**
     * This angle is in degrees; init uses 180 - angle, converted to radians.
     */
    var angle = 149.51
    val COLOR_1 = Color.parseColor("#FFD154")
    val COLOR_2 = Color.parseColor("#FF9B68")
    val COLOR_3 = Color.parseColor("#FF8670")
    val COLOR_4 = Color.parseColor("#FF9372")
    val COLOR_5 = Color.parseColor("#FEBB7A")
    val COLOR_6 = Color.parseColor("#F5F5F5")


    /**
     * The getter builds a new array on every read and forces alpha 0xFF on the six colours above.
     */
    val colorGray: IntArray
        get() = intArrayOf(
            Color.argb(0xFF, Color.red(COLOR_1), Color.green(COLOR_1), Color.blue(COLOR_1)),
            Color.argb(0xFF, Color.red(COLOR_2), Color.green(COLOR_2), Color.blue(COLOR_2)),
            Color.argb(0xFF, Color.red(COLOR_3), Color.green(COLOR_3), Color.blue(COLOR_3)),
            Color.argb(0xFF, Color.red(COLOR_4), Color.green(COLOR_4), Color.blue(COLOR_4)),
            Color.argb(0xFF, Color.red(COLOR_5), Color.green(COLOR_5), Color.blue(COLOR_5)),
            Color.argb(0xFF, Color.red(COLOR_6), Color.green(COLOR_6), Color.blue(COLOR_6))
        )

    // Runs after the property initializers so that angle is already set.
    init {
        init(context)
    }

    fun setColorForVimicro(startColor: String, endColor: String) {
        isVimicro = true

        // Color.parseColor throws IllegalArgumentException for any string it can't parse.
        val color1 = Color.parseColor(startColor)
        val color2 = Color.parseColor(endColor)
        bgUtil?.let {
            val hei = it.getVimicroHeight()
            // The gradient is vertical: startColor sits at y 0 and endColor at the rectangle's
            // height. CLAMP keeps the end colours beyond that range.
            linearGradient = LinearGradient(
                0f, 0f, 0f, hei.toFloat(),
                intArrayOf(color1, color2),null, Shader.TileMode.CLAMP
            )

            mPaint.setShader(linearGradient)
            invalidate()
        }
    }

    fun setColor(startColor: Int, endColor: Int) {
        bgUtil?.let {

            // This runs from the origin to the bottom-right point. That puts startColor at the
            // same corner as the String overload.
            linearGradient = LinearGradient(
                0f, 0f, it.getEndYForGradient(), it.getBottom(),
                startColor, endColor, Shader.TileMode.CLAMP
            )
            mPaint.setShader(linearGradient)
            invalidate()
        }
    }
    fun setColor(startColor: String, endColor: String) {
        // Splitting the colour into channels and rebuilding it with argb gives back the same ARGB
        // int. The result therefore matches the Int overload called with the parsed colours, and a
        // six-digit "#RRGGBB" string keeps alpha 0xFF.
        val color1_str = startColor
        val color1 = Color.parseColor(color1_str)
        val red1: Int = Color.red(color1)
        val green1: Int = Color.green(color1)
        val blue1: Int = Color.blue(color1)
        val alpha1: Int = Color.alpha(color1)
        val newColor1: Int =
            Color.argb(alpha1, red1, green1, blue1)

        val color2_str = endColor
        val color2 = Color.parseColor(color2_str)
        val red2: Int = Color.red(color2)
        val green2: Int = Color.green(color2)
        val blue2: Int = Color.blue(color2)
        val alpha2: Int = Color.alpha(color2)
        val newColor2: Int =
            Color.argb(alpha2, red2, green2, blue2)

        bgUtil?.let {
            // The gradient runs diagonally, for example from (0,0) to (1077, 763) with 1080 px, so
            // it ends at the oval's bottom.
            linearGradient = LinearGradient(
                0f, 0f,
                it.getEndYForGradient(), it.getBottom() ,
                newColor1, newColor2, Shader.TileMode.CLAMP
            )
            mPaint.setShader(linearGradient)
            invalidate()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val defaultWidth = suggestedMinimumWidth
        val defaultHeight = suggestedMinimumHeight
        Log.e("YView","---minimumWidth = $defaultWidth")
        Log.e("YView","---minimumHeight = $defaultHeight")

        val realWidth = measureWidth(defaultWidth, widthMeasureSpec)
        val realHeight = measureHeight(defaultHeight, heightMeasureSpec)
        setMeasuredDimension(realWidth, realHeight)
    }

    private fun measureWidth(defaultWidth: Int, measureSpec: Int): Int {
        val realWidth: Int
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)
        Log.e("YViewWidth","---speSize = $specSize")
        when (specMode) {
            // AT_MOST and EXACTLY both take the full spec size, so wrap_content still fills the
            // available width.
            MeasureSpec.AT_MOST -> {
                realWidth=specSize
                Log.e("YViewWidth","---speMode = AT_MOST")
            }
            MeasureSpec.EXACTLY -> {
                realWidth=specSize
                Log.e("YViewWidth","---speMode = EXACTLY")
            }
            MeasureSpec.UNSPECIFIED -> {
                // UNSPECIFIED takes the larger of the suggested minimum width and the spec size.
                realWidth =  max(defaultWidth, specSize)
                Log.e("YViewWidth","---speMode = UNSPECIFIED")
            }
            else -> realWidth =  defaultWidth
        }

        return realWidth
    }

    private fun measureHeight(defaultHeight: Int, measureSpec: Int): Int {
        val realHeight: Int

        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)
        Log.e("YViewHeight","---speSize = $specSize")
        when (specMode) {
            MeasureSpec.AT_MOST -> {
                // For example, 1080 px gives a height of 763. This value isn't limited to specSize
                // and is also used in Vimicro mode, where the drawn rectangle is taller; the
                // fallback is 0 only while bgUtil is null.
                realHeight =  bgUtil?.let {
                    it.getBottom().toInt()
                } ?: kotlin.run {  0 }
                Log.e("YViewHeight","---speMode = AT_MOST")
            }
            MeasureSpec.EXACTLY -> {
                realHeight =specSize
                Log.e("YViewHeight","---speSize = EXACTLY")
            }
            MeasureSpec.UNSPECIFIED -> {
                realHeight = max(defaultHeight, specSize)
                Log.e("YViewHeight","---speSize = UNSPECIFIED")
            }
            else -> realHeight = defaultHeight


        }
        return realHeight
    }

}
