/*
 * Shows preset stations as tiles labelled P1, P2 and so on in a RecyclerView, and highlights the
 * tile whose station index equals the current station index. Callers push a new list and current
 * index through updateDataList, and a selected row through setSelectedPosition. Both calls redraw
 * every row with notifyDataSetChanged. getItemViewType returns ITEM_1 for each position, so every
 * row uses ViewHolder1 and is styled by updateViewHolder1. That method also attaches a click
 * listener that reports the row position to the registered OnItemClickListener.
 */
package com.quavorio.jbl.portable.ui.tuner3

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.quavorio.jbl.portable.R
import com.quavorio.sdk.message.PresetStation

/**
 * currentStationIndex is compared with each station's stationIndex, not with the row position.
 */
class PresetStationsAdapter(
    private val context: Context,
    private var dataList: List<PresetStation>,
    private var currentStationIndex: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var onItemClickListener: OnItemClickListener? = null
    private val ITEM_1 = 1
    private val ITEM_2 = 2
    /**
     * Starts at 0, so the first row is drawn as selected before setSelectedPosition is ever
     * called.
     */
    private var selectedIndex = 0


    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.onItemClickListener = listener
    }

    fun setSelectedPosition(position: Int) {
        selectedIndex = position
        // A full redraw is used because both the old and the new selected rows must change their
        // state.
        notifyDataSetChanged()
    }

    /**
     * The list reference is replaced, not copied, and every row is rebound with the new current
     * index.
     */
    fun updateDataList(dataList: List<PresetStation>, currentStationIndex: Int) {
        this.currentStationIndex = currentStationIndex
        this.dataList = dataList
        notifyDataSetChanged()
    }

    /**
     * An unknown view type falls back to ViewHolder1, so onCreateViewHolder never fails for an
     * unexpected type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when (viewType) {
            ITEM_1 -> {
                val view1 =
                    LayoutInflater.from(context).inflate(R.layout.item_preset_stations, parent, false)
                holder = ViewHolder1(view1)
            }

            ITEM_2 -> {
                val view2 =
                    LayoutInflater.from(context).inflate(R.layout.item_preset_stations, parent, false)
                holder = ViewHolder2(view2)
            }

            else -> {
                val view1 =
                    LayoutInflater.from(context).inflate(R.layout.item_preset_stations, parent, false)
                holder = ViewHolder1(view1)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only ViewHolder1 rows get a background, label and listener; any other holder keeps the
        // plain inflated layout.
        if (holder is ViewHolder1) {
            updateViewHolder1(holder, position)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The result of super is discarded, so every position reports ITEM_1.
        super.getItemViewType(position)
        return ITEM_1
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    inner class ViewHolder1(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemRootLayout: ConstraintLayout = itemView.findViewById(R.id.item_root_layout)
        val tvPresetStation: TextView = itemView.findViewById(R.id.tv_preset_station)
    }

    inner class ViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * 根据当前电台更新预设项的背景、文字及点击事件
     */
    private fun updateViewHolder1(holder: ViewHolder1, position: Int) {
        /**
         * getOrNull keeps an out-of-range position from throwing; such a row skips styling but
         * still gets a selected state and a click listener.
         */
        val presetStation = dataList.getOrNull(position)
        if (presetStation != null) {
            val station = presetStation.station
            // A preset slot with no station is drawn as not set and gets a blank label.
            if (station == null) {
                holder.itemRootLayout.setBackgroundResource(R.drawable.shape_preset_station_not_set)

                holder.tvPresetStation.text = ""
            } else {
                // For example, with currentStationIndex 3 a station whose stationIndex is 3 gets
                // the orange background and white text, and any other station gets dark grey with
                // grey text.
                if (currentStationIndex == station.stationIndex) {
                    holder.itemRootLayout.setBackgroundResource(R.drawable.rounded_corner_orange)
                    holder.tvPresetStation.setTextColor(
                        context.resources.getColor(
                            R.color.white,
                            null
                        )
                    )
                } else {
                    holder.itemRootLayout.setBackgroundResource(R.drawable.bg_rounded_corner_dark_grey)
                    holder.tvPresetStation.setTextColor(
                        context.resources.getColor(
                            R.color.jbl_grey_1,
                            null
                        )
                    )
                }
                // The label comes from the position, so row 0 shows "P1" whatever station it
                // holds.
                holder.tvPresetStation.text = "P${position + 1}"
            }
        }

        /**
         * The selected flag is set on every row, including empty ones, so the row's drawables can
         * show the selection.
         */
        holder.itemRootLayout.apply {
            this.isSelected = (position == selectedIndex)
        }

        holder.tvPresetStation.apply {
            this.isSelected = (position == selectedIndex)
        }

        /**
         * The listener is read at click time, so a listener registered after binding still
         * receives the click.
         */
        holder.itemRootLayout.setOnClickListener {
            onItemClickListener?.onItemClick(
                it,
                position
            )
        }
    }


    private fun updateViewHolder2(holder: ViewHolder2, position: Int) {}

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    companion object {
        val TAG = PresetStationsAdapter::class.simpleName
    }
}
