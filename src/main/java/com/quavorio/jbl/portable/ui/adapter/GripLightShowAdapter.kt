/*
 * Shows the light-show modes returned by LightShowNew.getLightShow for the given pid and firmware
 * flag as a list of tiles, marks the one currently selected and forwards taps to an
 * OnItemClickListener. The selection lives in the adapter and starts at FREEZE. The caller changes
 * it only through selectedLightShow(), which rebinds every row, so a tap alone never moves the
 * mark. Each bind first restores the holder's original background and grey text, then the branch
 * for the row's mode sets the icon and label, and in the older style also a coloured background
 * and white text.
 */
package com.quavorio.jbl.portable.ui.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.imageview.ShapeableImageView
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.ui.customviews.PackageLottieAnimationView
import com.quavorio.sdk.message.LightShowNew
import com.quavorio.sdk.utils.DeviceUtils

/**
 * pid and isNewFirmware decide which modes are listed. Through the check !isNewFirmware &&
 * DeviceUtils.isGripPid(pid), they also decide whether rows use the "_old" icons with coloured
 * backgrounds or the plain icons with grey text.
 */
class GripLightShowAdapter(private val context: Context, private var pid: String, private var isNewFirmware: Boolean ,private val listener: OnItemClickListener) : RecyclerView.Adapter<GripLightShowAdapter.TextViewHolder>() {
    var lightShowGroup: List<LightShowNew> = mutableListOf()
    private var selectedLightShow: LightShowNew
    var colorId: String? = null

    init {
        lightShowGroup = LightShowNew.getLightShow(pid,isNewFirmware)
        // This is the initial selection. If FREEZE is not in lightShowGroup, no row shows the mark
        // and getSelectedLightShowPosition returns -1 until selectedLightShow() is called.
        selectedLightShow = LightShowNew.FREEZE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_light_show_grip, parent, false)
        return TextViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: TextViewHolder, position: Int) {
        val lightShowNew = lightShowGroup[position]
        // Holders are recycled, so the background and text colour left by a previous item are
        // reset here. The LOOP, SWITCH and NEON branches set no background and LOOP sets no
        // colour, so they rely on this reset.
        holder.backgroundImageView.background = holder.defaultBackground
        holder.categoryNameTextView.setTextColor(ContextCompat.getColor(context, R.color.jbl_grey_1))
        when (lightShowNew) {
            LightShowNew.FREEZE -> {
                // Older style: with isNewFirmware false and a pid that isGripPid accepts, the row
                // gets the freeze_old icon on its coloured background with white text. If either
                // condition fails, it gets the plain icon and grey text.
                if (!isNewFirmware && DeviceUtils.isGripPid(pid)) {
                    holder.categoryTypeImageView.setImageResource(R.drawable.ic_lightshow_freeze_old)
                    holder.backgroundImageView.setBackgroundResource(R.drawable.lightshow_background_freeze)
                    holder.categoryNameTextView.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.white
                        )
                    )
                } else {
                    holder.categoryTypeImageView.setImageResource(R.drawable.ic_lightshow_freeze)
                    holder.categoryNameTextView.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.jbl_grey_1
                        )
                    )
                }
                holder.categoryNameTextView.text = context.getString(R.string.freeze)
            }

            LightShowNew.BOUNCE -> {
                if (!isNewFirmware && DeviceUtils.isGripPid(pid)) {
                    holder.categoryTypeImageView.setImageResource(R.drawable.ic_lightshow_bounce_old)
                    holder.backgroundImageView.setBackgroundResource(R.drawable.lightshow_background_bounce)
                    holder.categoryNameTextView.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.white
                        )
                    )
                } else {
                    holder.categoryTypeImageView.setImageResource(R.drawable.ic_lightshow_bounce)
                    holder.categoryNameTextView.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.jbl_grey_1
                        )
                    )
                }
                holder.categoryNameTextView.text = context.getString(R.string.bounce)
            }

            LightShowNew.LOOP -> {
                holder.categoryTypeImageView.setImageResource(R.drawable.ic_lightshow_loop_x5)
                holder.categoryNameTextView.text = context.getString(R.string.loop)
            }

            // WARNING always uses its coloured background and white text, whatever the firmware or
            // pid.
            LightShowNew.WARNING -> {
                holder.categoryTypeImageView.setImageResource(R.drawable.ic_lightshow_warning)
                holder.backgroundImageView.setBackgroundResource(R.drawable.lightshow_background_warning)
                holder.categoryNameTextView.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.white
                    )
                )
                holder.categoryNameTextView.text = context.getString(R.string.warning)
            }

            LightShowNew.SWITCH -> {
                holder.categoryTypeImageView.setImageResource(R.drawable.ic_lightshow_switch)
                holder.categoryNameTextView.text = context.getString(R.string.switch_color_mode)
                holder.categoryNameTextView.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.jbl_grey_1
                    )
                )
            }

            LightShowNew.NEON -> {
                holder.categoryTypeImageView.setImageResource(R.drawable.ic_lightshow_neon)
                holder.categoryNameTextView.text = context.getString(R.string.neon)
                holder.categoryNameTextView.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.jbl_grey_1
                    )
                )
            }

            else -> {
                // Any mode not matched above, TRIM included, is drawn as trim, with the same
                // old/new style split as FREEZE and BOUNCE.
                if (!isNewFirmware && DeviceUtils.isGripPid(pid)) {
                    holder.categoryTypeImageView.setImageResource(R.drawable.ic_lightshow_trim_old)
                    holder.backgroundImageView.setBackgroundResource(R.drawable.lightshow_background_trim)
                    holder.categoryNameTextView.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.white
                        )
                    )
                } else {
                    holder.categoryTypeImageView.setImageResource(R.drawable.ic_lightshow_trim)
                    holder.categoryNameTextView.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.jbl_grey_1
                        )
                    )
                }
                holder.categoryNameTextView.text = context.getString(R.string.trim)
            }
        }

        // Only the check mark's image depends on the style; whether it shows depends on the
        // selection alone.
        if (!isNewFirmware && DeviceUtils.isGripPid(pid)) {
            holder.selectedImageView.setImageResource(R.drawable.ic_grip_light_show_select_old)
        } else {
            holder.selectedImageView.setImageResource(R.drawable.ic_grip_light_show_select)
        }
        // The row's mode is compared by value with the selected mode, so the mark follows the mode
        // rather than a stored position.
        if (selectedLightShow == lightShowGroup[position]) {
            holder.selectedImageView.visibility = View.VISIBLE
        } else {
            holder.selectedImageView.visibility = View.GONE
        }
        holder.backgroundImageView.setOnClickListener {
            // Taps are ignored while the selection is OFF. Otherwise the listener gets the mode at
            // the position captured when this row was bound, and updating the selection is left to
            // the caller.
            if (selectedLightShow != LightShowNew.OFF) {
                listener.onItemClick(lightShowGroup[position])
            }
        }
    }

    /**
     * Stores the new mode and rebinds every row, which moves the mark and also refreshes the OFF
     * check that taps use.
     */
    fun selectedLightShow(selectedLightShow: LightShowNew) {
        this.selectedLightShow = selectedLightShow
        notifyDataSetChanged()
    }

    fun getSelectedLightShowPosition(): Int {
        // indexOf gives the first matching position, or -1 when the selected mode is not in the
        // list.
        return lightShowGroup.indexOf(selectedLightShow)
    }

    override fun getItemCount(): Int {
        return lightShowGroup.size
    }

    interface OnItemClickListener {
        fun onItemClick(lightShowId: LightShowNew)
    }

    class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val selectedImageView: ImageView = itemView.findViewById(R.id.iv_selected)
        val backgroundImageView: ShapeableImageView = itemView.findViewById(R.id.image_foreground)
        /**
         * Captured once from the inflated layout before any bind changes it; onBindViewHolder
         * restores it on every bind.
         */
        val defaultBackground: Drawable? = backgroundImageView.background
        val categoryTypeImageView: PackageLottieAnimationView = itemView.findViewById(R.id.image)
        val categoryNameTextView: CustomFontTextView = itemView.findViewById(R.id.name)
    }
}
