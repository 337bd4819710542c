/*
 * Lists the light-show modes held in the device's shuffle map and lets the user switch each one in
 * or out of shuffle, writing the change straight into that map. The row order is the map's key
 * order, read once at construction, while the on/off state is read from the map on each bind. A
 * tap either toggles the mode and calls onItemClick, or calls showMinReachedDialog when it would
 * turn off the only enabled mode.
 */
package com.quavorio.jbl.portable.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.LightShowNew

import java.util.Locale

class LightShowShuffleAdapter(private val context: Context?, private val device: HmDevice) :
    RecyclerView.Adapter<LightShowShuffleAdapter.ViewHolder>() {
    private var shuffleMode: List<LightShowNew> =
        device.getLightShowShuffleData().keys.toList()
    private val mInflater: LayoutInflater
    private var mClickListener: ItemClickListener? = null

    // inflates the cell layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = mInflater.inflate(R.layout.light_show_shuffle_card, parent, false)
        return ViewHolder(view)
    }

    // binds the data to the view and textview in each cell
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val lightShowMode: LightShowNew = shuffleMode[position]
        // A mode with no value in the map counts as off.
        val isShuffleOn = device.getLightShowShuffleData()[lightShowMode] ?: false
        when (lightShowMode) {
            LightShowNew.TRIM ->
                holder.shuffleLightShowImage.setImageResource(R.drawable.ic_shuffle_trim)

            LightShowNew.BOUNCE ->
                holder.shuffleLightShowImage.setImageResource(R.drawable.ic_shuffle_bounce)

            else ->
                holder.shuffleLightShowImage.setImageResource(R.drawable.ic_shuffle_neon)
        }
        // Builds the label from the enum name, e.g. TRIM becomes "trim" and then "Trim".
        holder.shuffleLightShowTitle.text =
            lightShowMode.name.lowercase(Locale.ROOT)
                .replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.ROOT) else it.toString() }
        holder.shuffleCheckImage.setImageResource(
            if (isShuffleOn) R.drawable.lightshow_shuffle_switch_enable else R.drawable.lightshow_shuffle_switch_disable)

        holder.itemView.setOnClickListener {
            // The enabled modes are counted at tap time, while isShuffleOn is the value seen when
            // the row was bound.
            val isShuffleCount =
                device.getLightShowShuffleData().values.toList().filter { it == true }
            // the last enabled light show cannot be switched off
            if ((isShuffleCount.size - 1) == 0 && isShuffleOn) {
                // setClickListener must be called before any tap, since both branches dereference
                // the listener with !!.
                mClickListener!!.showMinReachedDialog()
            } else {
                // The adapter does not rebind after this write, so the row keeps its old switch
                // image and its captured isShuffleOn until it is rebound, for example by the
                // caller after onItemClick.
                device.getLightShowShuffleData()[lightShowMode] = !isShuffleOn
                mClickListener!!.onItemClick()
            }
        }
    }

    // total number of cells
    override fun getItemCount(): Int {
        return shuffleMode.size
    }

    // stores and recycles views as they are scrolled off screen
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var shuffleLightShowImage: ImageView = itemView.findViewById<ImageView>(R.id.light_show_image)
        var shuffleLightShowTitle: CustomFontTextView =
            itemView.findViewById<CustomFontTextView>(R.id.name)
        var shuffleCheckImage: ImageView = itemView.findViewById<ImageView>(R.id.shuffle_check)
    }

    // allows clicks events to be caught
    fun setClickListener(itemClickListener: ItemClickListener?) {
        mClickListener = itemClickListener
    }

    // implemented by the caller to respond to click events
    interface ItemClickListener {
        abstract fun onItemClick()
        abstract fun showMinReachedDialog()
    }

    // inflater for the cell layouts
    init {
        mInflater = LayoutInflater.from(context)
    }
}
