/*
 * Lists light-show modes as cards, each with a localized name, an icon and a background, and
 * highlights one selected mode. The list starts from LightShowNew.getLightShow with FREEZE
 * preselected, and setLightShowGroup can replace it. selectedLightShow marks a mode and redraws
 * every card. A tap hands the tapped mode to the listener given at construction.
 */
package com.quavorio.jbl.portable.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quavorio.jbl.portable.R
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.LightShowNew

class Go5LightShowAdapter(
    private val context: Context,
    private val device: HmDevice,
    private val listener: OnItemClickListener
) :
    RecyclerView.Adapter<Go5LightShowAdapter.TextViewHolder>() {
    /**
     * The init block at the end of the class overwrites this value; Kotlin runs initializers and
     * init blocks in declaration order, so this empty list is set first and then replaced.
     */
    private var lightShowGroup: List<LightShowNew> = ArrayList()
    /**
     * Compared by reference in onBindViewHolder, so a card is highlighted only when its list entry
     * is this same object.
     */
    private var selectedLightShow: LightShowNew? = null

    fun getLightShowGroup(): List<LightShowNew> {
        return lightShowGroup
    }

    /**
     * Does not notify the adapter, so the new list is drawn only after a later
     * notifyDataSetChanged, such as the one in selectedLightShow.
     */
    fun setLightShowGroup(lightShowGroup: List<LightShowNew>) {
        this.lightShowGroup = lightShowGroup
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_light_show_go5, parent, false)
        return TextViewHolder(view)
    }

    override fun onBindViewHolder(holder: TextViewHolder, position: Int) {
        val lightShowNew: LightShowNew = lightShowGroup[position]
        // FREEZE, LOOP and BOUNCE each get their own text and artwork; every other mode falls
        // through to the color-switch resources.
        when (lightShowNew) {
            LightShowNew.FREEZE -> {
                holder.categoryNameTextView.text = context.getString(R.string.freeze)
                holder.categoryTypeImageView.setImageResource(R.drawable.ic_light_show_freeze_5)
                holder.selectedLightShow.setBackgroundResource(R.drawable.ic_lightshow_freeze_new)
            }

            LightShowNew.LOOP -> {
                holder.categoryNameTextView.text = context.getString(R.string.loop)
                holder.categoryTypeImageView.setImageResource(R.drawable.ic_light_show_loop_5)
                holder.selectedLightShow.setBackgroundResource(R.drawable.ic_lightshow_loop_new)
            }

            LightShowNew.BOUNCE -> {
                holder.categoryNameTextView.text = context.getString(R.string.bounce)
                holder.categoryTypeImageView.setImageResource(R.drawable.ic_light_show_bounce_5)
                holder.selectedLightShow.setBackgroundResource(R.drawable.ic_lightshow_bounce_new)
            }

            else -> {
                holder.categoryNameTextView.text = context.getString(R.string.switch_color_mode)
                holder.categoryTypeImageView.setImageResource(R.drawable.ic_light_show_switch_5)
                holder.selectedLightShow.setBackgroundResource(R.drawable.ic_lightshow_switch_new)
            }
        }
        // Every bind first resets the card to the dimmed common background, because a recycled
        // holder may still show the selected look from another row.
        holder.selectedLightShow.alpha = 0.3f
        holder.selectedLightShow.setImageResource(R.drawable.light_card_common_background)
        if (selectedLightShow === lightShowGroup[position]) {
            holder.selectedLightShow.alpha = 1f
            holder.selectedLightShow.setImageResource(R.drawable.light_card_common_selected_background)
        }
        // Passes the mode at the bound position; the lambda ignores the clicked view.
        holder.itemView.setOnClickListener { v -> listener.onItemClick(lightShowGroup[position]) }
    }

    /**
     * Redraws all cards, so the previously selected card goes back to 0.3 alpha and the new one
     * gets full alpha and the selected background.
     */
    fun selectedLightShow(lightShowNew: LightShowNew) {
        selectedLightShow = lightShowNew
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return lightShowGroup.size
    }

    interface OnItemClickListener {
        fun onItemClick(lightShowId: LightShowNew?)
    }

    class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val selectedLightShow: ImageView

        val categoryTypeImageView: ImageView

        val categoryNameTextView: TextView

        init {
            this.selectedLightShow = itemView.findViewById<ImageView>(R.id.selected_light_show)
            this.categoryTypeImageView = itemView.findViewById<ImageView>(R.id.image)
            this.categoryNameTextView = itemView.findViewById<TextView>(R.id.name)
        }
    }

    init {

        // Loads the default mode list and preselects FREEZE, so a card is already highlighted on
        // first bind if the list contains FREEZE.
        this.lightShowGroup = LightShowNew.getLightShow("2168")
        this.selectedLightShow = LightShowNew.FREEZE
    }
}
