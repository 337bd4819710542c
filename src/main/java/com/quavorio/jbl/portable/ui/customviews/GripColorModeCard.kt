/*
 * A card that shows four color mode icons, picks their images from a model id string, and marks
 * the selected one with a highlight background. Each constructor inflates the layout into the card
 * and binds the four ImageViews, so the other methods work as soon as the view exists. Callers
 * then set the icons with setMid, attach one shared click listener and mark the current mode with
 * setSelectedColorMode. These three calls set separate properties (image, listener and
 * background), so they can come in any order.
 */
package com.quavorio.jbl.portable.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.utils.UiUtils

class GripColorModeCard : RelativeLayout {

    /**
     * These are the slots for modes 1 to 4, in the order setSelectedColorMode numbers them. They
     * are bound once in initView and never replaced.
     */
    private lateinit var colorMode1: ImageView
    private lateinit var colorMode2: ImageView
    private lateinit var colorMode3: ImageView
    private lateinit var colorMode4: ImageView

    constructor(context: Context) : super(context) {
        initView(context)

    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)

    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private fun initView(context: Context) {
        val layoutInflater = LayoutInflater.from(context)
        // With attachToRoot set to true, the layout's views become children of this card and the
        // returned view is the card itself, so the lookups below search inside this card.
        val contentView = layoutInflater.inflate(R.layout.layout_grip_color_mode, this, true)
        // Each time a card is built, the language that UiUtils reports as current is applied to
        // the context.
        UiUtils.changeLanguage(context, UiUtils.getCurrentLanguage(context))
        colorMode1 = contentView.findViewById(R.id.color_mode_1)
        colorMode2 = contentView.findViewById(R.id.color_mode_2)
        colorMode3 = contentView.findViewById(R.id.color_mode_3)
        colorMode4 = contentView.findViewById(R.id.color_mode_4)
    }

    /**
     * One listener serves all four icons, so it must tell them apart by the clicked view, for
     * example by its id color_mode_1 to color_mode_4.
     */
    fun setClickListener(listener: OnClickListener) {
        colorMode1.setOnClickListener(listener)
        colorMode2.setOnClickListener(listener)
        colorMode3.setOnClickListener(listener)
        colorMode4.setOnClickListener(listener)
    }

    // Picks the color mode icons for the given model id; some models only have three modes.
    fun setMid(mid: String?) {
        // A null mid returns without touching any view, so the icons and visibility set before
        // stay as they were.
        mid?.let {
            // Slot 3 is shown again first because the three-mode cases hide it. Without this, a
            // card switched from "03" to "02" would keep slot 3 hidden. A string that matches no
            // case also passes through here, so it ends with slot 3 visible and the earlier images
            // unchanged.
            colorMode3.visibility = View.VISIBLE
            // Matching is exact and case sensitive, so "1A" matches no case. "00" and "01" pick
            // the same four images.
            when (it) {
                "00" -> {
                    colorMode1.setImageResource(R.drawable.color_mode_11)
                    colorMode2.setImageResource(R.drawable.color_mode_12)
                    colorMode3.setImageResource(R.drawable.color_mode_13)
                    colorMode4.setImageResource(R.drawable.color_mode_14)
                }
                "01" -> {
                    colorMode1.setImageResource(R.drawable.color_mode_11)
                    colorMode2.setImageResource(R.drawable.color_mode_12)
                    colorMode3.setImageResource(R.drawable.color_mode_13)
                    colorMode4.setImageResource(R.drawable.color_mode_14)
                }
                "02" -> {
                    colorMode1.setImageResource(R.drawable.color_mode_71)
                    colorMode2.setImageResource(R.drawable.color_mode_72)
                    colorMode3.setImageResource(R.drawable.color_mode_73)
                    colorMode4.setImageResource(R.drawable.color_mode_74)
                }
                "03" -> {
                    // Only slots 1, 2 and 4 stay visible. Slot 4 gets this set's third image,
                    // color_mode_63, and still counts as mode 4 in setSelectedColorMode.
                    colorMode1.setImageResource(R.drawable.color_mode_61)
                    colorMode2.setImageResource(R.drawable.color_mode_62)
                    colorMode4.setImageResource(R.drawable.color_mode_63)
                    colorMode3.visibility = View.GONE
                }
                "1a" -> {
                    colorMode1.setImageResource(R.drawable.color_mode_81)
                    colorMode2.setImageResource(R.drawable.color_mode_82)
                    colorMode3.setImageResource(R.drawable.color_mode_83)
                    colorMode4.setImageResource(R.drawable.color_mode_84)
                }
                "1b" -> {
                    colorMode1.setImageResource(R.drawable.color_mode_91)
                    colorMode2.setImageResource(R.drawable.color_mode_92)
                    colorMode3.setImageResource(R.drawable.color_mode_93)
                    colorMode4.setImageResource(R.drawable.color_mode_94)
                }
                "1c" -> {
                    // As with "03", slot 3 is hidden, but here slot 4 takes color_mode_54.
                    colorMode1.setImageResource(R.drawable.color_mode_51)
                    colorMode2.setImageResource(R.drawable.color_mode_52)
                    colorMode4.setImageResource(R.drawable.color_mode_54)
                    colorMode3.visibility = View.GONE
                }
                "18" -> {
                    colorMode1.setImageResource(R.drawable.color_mode_21)
                    colorMode2.setImageResource(R.drawable.color_mode_22)
                    colorMode3.setImageResource(R.drawable.color_mode_23)
                    colorMode4.setImageResource(R.drawable.color_mode_24)
                }
                "19" -> {
                    colorMode1.setImageResource(R.drawable.color_mode_31)
                    colorMode2.setImageResource(R.drawable.color_mode_32)
                    colorMode3.setImageResource(R.drawable.color_mode_33)
                    colorMode4.setImageResource(R.drawable.color_mode_34)
                }
                "05" -> {
                    colorMode1.setImageResource(R.drawable.color_mode_41)
                    colorMode2.setImageResource(R.drawable.color_mode_42)
                    colorMode3.setImageResource(R.drawable.color_mode_43)
                    colorMode4.setImageResource(R.drawable.color_mode_44)
                }
            }
        }
    }

    /**
     * Exactly one slot gets the highlight, and the others get resource 0, which clears their
     * background. For example, colorMode 2 highlights only colorMode2, while 0 or 5 clears all
     * four. If setMid has hidden slot 3, colorMode 3 highlights nothing visible.
     */
    fun setSelectedColorMode(colorMode: Int) {
        colorMode1.setBackgroundResource(if (colorMode == 1) R.drawable.grip_color_mode_background else 0)
        colorMode2.setBackgroundResource(if (colorMode == 2) R.drawable.grip_color_mode_background else 0)
        colorMode3.setBackgroundResource(if (colorMode == 3) R.drawable.grip_color_mode_background else 0)
        colorMode4.setBackgroundResource(if (colorMode == 4) R.drawable.grip_color_mode_background else 0)
    }
}
