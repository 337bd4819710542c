/*
 * Shows light-show cards in a RecyclerView and highlights the one that is currently selected. The
 * rows come from LightShowNew.getLightShow when the adapter is built, and the selection starts at
 * FREEZE. Tapping a row does not change the selection; it only passes the row's value to the
 * listener. The selection changes only when the caller calls selectedLightShow(), which then
 * rebinds every row.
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

class Xtreme5LightShowAdapter(
    private val context: Context, private var device: HmDevice, private val listener: OnItemClickListener
) :RecyclerView.Adapter<Xtreme5LightShowAdapter.TextViewHolder>(){

    /**
     * This is the value drawn as selected, and every row whose value equals it with == is
     * highlighted. Don't confuse it with the holder's selectedLightShow ImageView or with the
     * selectedLightShow() method, which share the name.
     */
    private var selectedLightShow : LightShowNew
    private var colorId : String? = null
    /**
     * getItemCount and onBindViewHolder both read this list, so if it is replaced, the adapter
     * must be notified before the view shows the new rows.
     */
    var lightShowGroup : List<LightShowNew> = ArrayList()

    class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val selectedLightShow: ImageView = itemView.findViewById(R.id.selected_light_show)
        val categoryTypeImageView: ImageView = itemView.findViewById(R.id.image)
        val categoryNameTextView: TextView = itemView.findViewById(R.id.name)
    }

    init {
        // This replaces the empty ArrayList set at the declaration, and the returned order becomes
        // the row order.
        lightShowGroup = LightShowNew.getLightShow("2169")

        // FREEZE stays highlighted until selectedLightShow() is called. If FREEZE isn't in
        // lightShowGroup, no row is highlighted.
        selectedLightShow = LightShowNew.FREEZE

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_light_show_xtreme5, parent, false)
        return TextViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: TextViewHolder, position: Int) {
        // Each listed value sets its own label, its icon and the background behind the selection
        // frame. Any other value gets the switch-colour-mode label and drawables.
        when (lightShowGroup[position]) {
            LightShowNew.BOUNCE -> {
                holder.categoryNameTextView.text = context.getString(R.string.bounce)
                holder.categoryTypeImageView.setImageResource(R.drawable.ic_light_show_bounce_5)
                holder.selectedLightShow.setBackgroundResource(R.drawable.ic_lightshow_bounce_new)
            }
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
            LightShowNew.NEON -> {
                holder.categoryNameTextView.text = context.getString(R.string.neon)
                holder.categoryTypeImageView.setImageResource(R.drawable.ic_light_show_neon_5)
                holder.selectedLightShow.setBackgroundResource(R.drawable.ic_lightshow_neon_new)
            }
            LightShowNew.TRIM -> {
                holder.categoryNameTextView.text = context.getString(R.string.trim)
                holder.categoryTypeImageView.setImageResource(R.drawable.ic_light_show_trim_5)
                holder.selectedLightShow.setBackgroundResource(R.drawable.ic_lightshow_trim_new)
            }

            else -> {
                holder.categoryNameTextView.text = context.getString(R.string.switch_color_mode)
                holder.categoryTypeImageView.setImageResource(R.drawable.ic_light_show_switch_5)
                holder.selectedLightShow.setBackgroundResource(R.drawable.ic_lightshow_switch_new)
            }
        }

        // Holders are recycled, so every bind first resets the unselected look. Without this
        // reset, a view that was highlighted for one row would keep its highlight when it is
        // rebound to another row.
        holder.selectedLightShow.alpha = 0.3f

        holder.selectedLightShow.setImageResource(R.drawable.light_card_common_background)
            // For example, if the selection is LOOP, only the LOOP row gets alpha 1 and the
            // selected frame, and the other rows stay at 0.3.
            if(selectedLightShow == lightShowGroup[position]) {
                holder.selectedLightShow.alpha =1f
                holder.selectedLightShow.setImageResource(R.drawable.light_card_common_selected_background)
            }

        // The click captures the position at bind time and only reports that row's value to the
        // listener.
        holder.itemView.setOnClickListener {
            listener.onItemClick(lightShowGroup[position])
        }
    }

    fun selectedLightShow(selectedLightShow : LightShowNew){
        this.selectedLightShow = selectedLightShow
        // Rebinding every row is what clears the old highlight and draws the new one.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return lightShowGroup.size
    }

    interface OnItemClickListener {
        fun onItemClick(lightShowId: LightShowNew)
    }
}
