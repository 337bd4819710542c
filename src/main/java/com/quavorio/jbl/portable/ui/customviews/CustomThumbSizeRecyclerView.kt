/*
 * Draws a RecyclerView scrollbar whose thumb keeps a fixed pixel length, whatever the content
 * size. The reported range is the view's own visible length (the track) and the extent is
 * thumbLength. The offset is the real scroll offset rescaled onto the track minus the thumb. Full
 * content length is measured on the first offset query and then cached.
 */
package com.quavorio.jbl.portable.ui.customviews

import android.content.Context
import android.util.AttributeSet
import androidx.core.view.ScrollingView
import androidx.recyclerview.widget.RecyclerView
import com.quavorio.jbl.portable.R
import kotlin.math.roundToInt

class CustomThumbSizeRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr), ScrollingView {
    /**
     * Full content length along the scroll axis. It is -1 until the first offset query measures
     * it, and both axes share it.
     */
    private var totalLength = -1
    /**
     * Visible length of the view, reported as the scroll range. It is -1 until a range or offset
     * query fills it.
     */
    private var trackLength = -1
    /**
     * Fixed thumb length in pixels, reported as the scroll extent. It defaults to 64dp when the
     * attribute is absent.
     */
    var thumbLength = 0

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.CustomThumbSizeRecyclerView)
        thumbLength = array.getDimensionPixelSize(0, dpToPx(64))
        array.recycle()
    }

    override fun computeHorizontalScrollRange(): Int {
        if (trackLength == -1) {
            trackLength = measuredWidth
        }
        return trackLength
    }

    override fun computeHorizontalScrollOffset(): Int {
        // This must run before the offset math, because on its first call it fills totalLength and
        // trackLength.
        getWidths()
        return computeScrollOffset(super.computeHorizontalScrollOffset())
    }

    override fun computeHorizontalScrollExtent(): Int {
        return thumbLength
    }

    override fun computeVerticalScrollRange(): Int {
        if (trackLength == -1) {
            trackLength = measuredHeight
        }
        return trackLength
    }

    override fun computeVerticalScrollOffset(): Int {
        getHeights()
        return computeScrollOffset(super.computeVerticalScrollOffset())
    }

    /**
     * Maps the real offset proportionally onto the free track (trackLength - thumbLength). For
     * example, take track 1000, content 3000, thumb 64 and offset 500: scroll length 2000 gives
     * 936 / (2000 / 500) = 234. Offset 0 returns 0, and offset 2000 leaves nothing remaining,
     * which pins the thumb at 936.
     */
    private fun computeScrollOffset(highestVisiblePixel: Int): Int {
        val totalScrollLength = totalLength - trackLength
        val highestPixelRemaining = totalScrollLength - highestVisiblePixel
        if (totalScrollLength == highestPixelRemaining) return 0
        if (highestPixelRemaining > 0) return ((trackLength - thumbLength) / (totalScrollLength / highestVisiblePixel.toFloat())).roundToInt()
        return trackLength - thumbLength
    }

    override fun computeVerticalScrollExtent(): Int {
        return thumbLength
    }

    /**
     * Measures at unbounded height to learn the full content length, with width kept exact. It
     * then re-measures with AT_MOST the original height to restore the view's size.
     */
    private fun getHeights() {
        if (totalLength == -1) {
            val originalHeight = measuredHeight
            trackLength = originalHeight
            measure(
                MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            )
            totalLength = measuredHeight
            measure(
                MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(originalHeight, MeasureSpec.AT_MOST)
            )
        }
    }

    /**
     * Horizontal counterpart of getHeights: it unbounds the width while keeping the height exact.
     */
    private fun getWidths() {
        if (totalLength == -1) {
            val originalWidth = measuredWidth
            trackLength = originalWidth
            measure(
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
            )
            totalLength = measuredWidth
            measure(
                MeasureSpec.makeMeasureSpec(originalWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
            )
        }
    }

    fun dpToPx(dp: Int): Int {
        // For example, 64dp at density 2.0 gives 128px.
        return (dp * this.resources.displayMetrics.density).roundToInt()
    }
}
