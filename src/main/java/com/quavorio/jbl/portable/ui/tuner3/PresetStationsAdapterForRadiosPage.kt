/*
 * Shows the preset tiles for the radios page. It sizes every tile as a square so the whole list
 * fits across the screen in one row. It also treats a station whose isPreset is not true as an
 * empty slot, and it can turn clicks off. The selection lives in selectedPosition, which can be
 * set directly, by matching the playing station in updateCurrentStationIsSelected, or by tapping a
 * tile. A tap also marks the tapped station Playing and every other station Stopped before passing
 * the position and the PresetStation to OnItemClickListener. Each of these changes calls
 * notifyDataSetChanged, so all tiles rebind.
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
import com.quavorio.jbl.portable.utils.ScreenUtil
import com.quavorio.sdk.message.PresetStation
import com.quavorio.sdk.message.RadioInfo

class PresetStationsAdapterForRadiosPage(
    private val context: Context,
    private var dataList: List<PresetStation>,
    private var currentStationIndex: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var onItemClickListener: OnItemClickListener? = null
    private val ITEM_1 = 1
    private val ITEM_2 = 2
    /**
     * NO_POSITION is -1, which matches no row, so no tile starts as selected.
     */
    private var selectedPosition = RecyclerView.NO_POSITION
    /**
     * Receives the selection held before each tap.
     */
    private var temp = -1
    /**
     * When false, the next bind removes the click listener from every tile.
     */
    private var isClickable = true


    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.onItemClickListener = listener
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    /**
     * 设置Item是否能点击
     */
    fun setClickable(isClickable: Boolean) {
        this.isClickable = isClickable
        notifyDataSetChanged()
    }

    fun updateDataList(dataList: List<PresetStation>, currentStationIndex: Int) {
        this.currentStationIndex = currentStationIndex
        this.dataList = dataList
        notifyDataSetChanged()
    }


    /**
     * 更新当前选中的radio
     */
    fun updateCurrentStationIsSelected(currentStation: RadioInfo.Station?, presetStations: List<PresetStation>) {
        // A null station gives a null type, which falls to the else branch and clears the
        // selection with -1.
        val radioType: RadioInfo.Type? = currentStation?.radioType
        val indexOf = when(radioType) {
            RadioInfo.Type.FMRadio -> {
                // An FM station is matched by frequency; if several slots share it, the first slot
                // wins.
                presetStations.indexOfFirst {
                    it.station?.frequency == currentStation?.frequency
                }
            }
            RadioInfo.Type.DABRadio -> {
                // A DAB station is matched by stationName instead of frequency.
                presetStations.indexOfFirst {
                    it.station?.stationName == currentStation?.stationName
                }
            }
            else -> -1
        }
        // -1 means no match, so no tile is drawn as selected.
        this.selectedPosition = indexOf
        this.notifyDataSetChanged()
    }

    /**
     * An unknown view type falls back to ViewHolder1, as in the ITEM_1 branch.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            ITEM_1 -> {
                val view =
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_preset_stations, parent, false)
                return ViewHolder1(view)
            }

            ITEM_2 -> {
                val view =
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_preset_stations, parent, false)
                return ViewHolder2(view)
            }

            else -> {
                val view =
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_preset_stations, parent, false)
                return ViewHolder1(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder1) {
            updateViewHolder1(holder, position)
        }
    }

    override fun getItemViewType(position: Int): Int {
        super.getItemViewType(position)
        // Every position reports ITEM_1, so each row is bound by updateViewHolder1.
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
     * 设置预设项的尺寸，并根据当前电台更新背景、文字及点击事件
     */
    private fun updateViewHolder1(holder: ViewHolder1, position: Int) {
        /**
         * margin is the gap between neighbouring tiles, and margin2 is the space at each screen
         * edge.
         */
        var margin = ScreenUtil.dip2px(context, 12f)
        val margin2 = ScreenUtil.dip2px(context, 16f)
        val screenWidth = ScreenUtil.getScreenWidth(context)
        /**
         * The width shared by all tiles is divided evenly. For example, with a 1080 px screen,
         * margin 36 and margin2 48, five tiles get (1080 - 96 - 4*36) / 5 = 168 px each. An empty
         * list uses the same formula for five tiles, which avoids dividing by zero.
         */
        val itemWidth =
            if (dataList.size != 0) (
                    screenWidth -
                            margin2 * 2 -
                            (dataList.size - 1) * margin) / // 中间间距之和
                    dataList.size
            else (screenWidth - margin2 * 2 - margin * 4) / 5
        var params = holder.itemRootLayout.layoutParams
        /**
         * If the root has no layout params, the tile keeps its inflated size.
         */
        if (params != null) {
            params.width = itemWidth
            params.height = itemWidth // 设置为相等的宽和高
            holder.itemRootLayout.layoutParams = params
        }
        val presetStation = dataList.getOrNull(position)
        if (presetStation != null) {
            val station = presetStation.station
            if (station == null) {
                holder.itemRootLayout.setBackgroundResource(R.drawable.shape_preset_station_not_set)
                holder.tvPresetStation.text = ""
            } else {
                // Only isPreset exactly true counts as a preset; null or false is drawn as an
                // empty slot.
                if (station.isPreset == true) {
                    // The orange highlight follows the device's current station index, not the
                    // tapped selection.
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
                    // The label is based on the position, so the third row reads "P3".
                    holder.tvPresetStation.text = "P${position + 1}"
                } else {
                    holder.itemRootLayout.setBackgroundResource(R.drawable.shape_preset_station_not_set)
                    holder.tvPresetStation.text = ""
                }
            }
        }
        /**
         * The selected state follows selectedPosition, which the tap handler and the update
         * methods change.
         */
        holder.itemRootLayout.apply {
            this.isSelected = (position == selectedPosition)
        }
        holder.tvPresetStation.apply {
            this.isSelected = (position == selectedPosition)
        }
        if (isClickable) {
            holder.itemRootLayout.setOnClickListener { view ->
                temp = selectedPosition
                // On each tap the row's current layout position becomes the new selection.
                selectedPosition = holder.layoutPosition
                // This runs only when the tapped slot holds a station. It changes the state of the
                // station objects in the list the caller passed in, and it redraws only in this
                // case.
                dataList.getOrNull(position)?.station?.apply {
                    dataList.forEach {
                        it.station?.state = RadioInfo.State.Stopped
                    }
                    this.state = RadioInfo.State.Playing
                    notifyDataSetChanged()
                }
                // The callback runs even for a slot without a station, and then passes a
                // PresetStation whose station is null.
                onItemClickListener?.onItemClick(
                    view,
                    position,
                    dataList.getOrNull(position)
                )
            }
        } else {
            // Removing the listener makes taps do nothing while clicks are turned off.
            holder.itemRootLayout.setOnClickListener(null)
        }
    }


    private fun updateViewHolder2(holder: ViewHolder2?, position: Int) {

    }

    interface OnItemClickListener {
        /**
         * The PresetStation is null only when the position lies outside the current list.
         */
        fun onItemClick(view: View, position: Int, presetStation: PresetStation?)
    }

    companion object {
        val TAG = PresetStationsAdapterForRadiosPage::class.simpleName
    }
}
