/*
 * Turns the display's pixel width into banner geometry by scaling fixed numbers against a base
 * width of 375. The width is read once, when the object is built. Most getters use integer maths
 * and then convert to Float, while the height and margin getters use float division. The phone
 * margins are fixed values that don't depend on the width.
 */
package com.quavorio.jbl.portable.ui.customviews

import android.content.Context
import android.content.res.Configuration
import android.util.DisplayMetrics
import android.view.WindowManager

class BannerBGUtil(context: Context) {
    /**
     * This instance never sees display size changes made after init; the companion's
     * getScreenWidth reads the width again on each call.
     */
    private var widthPixels = 0

    init {
        val dm = DisplayMetrics()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(dm)
        widthPixels = dm.widthPixels
    }

    fun getWidthPixels():Int{
        return widthPixels
    }
    /**
     * The integer maths happens before toFloat and truncates toward zero. For example, with 1080
     * px, 1080 * -318 / 375 = -915.84, which becomes -915f. The same truncation applies in
     * getRight, getEndYForGradient, getTop and getBottom.
     */
    fun getLeft(): Float {
        return (widthPixels* LEFT / 375).toFloat()
    }

    fun getRight(): Float {
        return (widthPixels* 692 / 375).toFloat()
    }
    fun getEndYForGradient(): Float {
        return (widthPixels*374 / 375).toFloat()
    }
    fun getTop(): Float {
        return (widthPixels* TOP / 375).toFloat()
    }

    fun getBottom(): Float {
        return (widthPixels* 265/ 375).toFloat()
    }

    /**
     * Float division keeps the fraction: with 1080 px, 143 * 1080 / 375f = 411.84.
     */
    fun getHeight(): Float {
        return 143*widthPixels/375.0f
    }

    /**
     * Small, normal and undefined layouts all return false.
     */
    fun isTablet(context: Context): Boolean {
        // Large and xlarge layouts both count as tablets.
        var xlarge = ((context.resources.configuration.screenLayout
                and Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
        var large = ((context.resources.configuration.screenLayout
                and Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
        return (xlarge || large)
    }

    fun getNonVimicroTopPhoneMargin(): Float {
        return 121f
    }


    fun getVimicroTopPhoneMargin(): Float {
        return 280f
    }


    fun getVimicroTopTabletMargin():Float {
        return 150*widthPixels/375.0f
    }
    fun getVimicroHeight():Float {
        return widthPixels*BannerBGUtil.HEIGHT/375.0f
    }

    companion object {
        const val WIDTH = 1010
        const val LEFT = -318
        const val HEIGHT =972
        const val TOP = -707
        const val SCREEN_WIDTH = 375
        fun getScreenWidth(context: Context): Int {
            val dm = DisplayMetrics()
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(dm)
            return dm.widthPixels
        }
    }
}
