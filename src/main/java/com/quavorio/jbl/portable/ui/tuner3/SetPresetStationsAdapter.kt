/*
 * Displays a list of preset stations, one row per PresetStation, and lets the user select a single
 * row. getItemViewType returns only ITEM_1, so every row is built as ViewHolder1 and bound by
 * updateViewHolder1. That method fills the row's number, the station text, the radio-type label
 * and the selection state. The click handlers share selectedPosition and temp: they move the
 * selection, redraw the previously selected row and report the tapped item to the
 * OnItemClickListener.
 */
package com.quavorio.jbl.portable.ui.tuner3

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.sdk.message.PresetStation
import com.quavorio.sdk.message.RadioInfo

import java.text.NumberFormat

class SetPresetStationsAdapter constructor(
    private val context: Context,
    private var dataList: MutableList<PresetStation>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        val TAG = SetPresetStationsAdapter::class.simpleName
    }

    /**
     * Without a listener, taps still move the selection; nothing is reported.
     */
    private var mOnItemClickListener: OnItemClickListener? = null

    private val ITEM_1 = 0x01
    private val ITEM_2 = 0x02

    /**
     * The value -1 means no row is selected, because no bound row has layoutPosition -1. temp
     * holds the old selection during a click.
     */
    private var selectedPosition = -1 //默认为-1
    private var temp = -1

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.mOnItemClickListener = listener
    }

    /**
     * This does not notify the list, so the highlight changes only when rows are next bound.
     */
    fun setSelectedPosition(selPos: Int) {
        this.selectedPosition = selPos
    }

    fun updateSelectedPosition(selectedType: PresetStation) {
        dataList.withIndex().associate { it.value to it.index }
        // The match uses PresetStation equality. If there is no match, the result is -1 and no row
        // is highlighted. The full rebind then redraws every row's highlight.
        selectedPosition = dataList.indexOf(selectedType)
        notifyDataSetChanged()
    }

    /**
     * The adapter keeps the caller's list object and does not copy it. selectedPosition stays as
     * an index, so it points at the same slot in the new list.
     */
    fun updateDataList(dataList: MutableList<PresetStation>) {
        this.dataList = dataList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // All branches inflate the same layout; they differ only in the holder type.
        if (viewType == ITEM_1) {
            val inflater = LayoutInflater.from(context)
            val view = inflater.inflate(R.layout.item_tuner_set_preset_stations_adapter, parent, false)
            return ViewHolder1(view)
        } else if (viewType == ITEM_2) {
            val inflater = LayoutInflater.from(context)
            val view = inflater.inflate(R.layout.item_tuner_set_preset_stations_adapter, parent, false)
            return ViewHolder2(view)
        } else {
            val inflater = LayoutInflater.from(context)
            val view = inflater.inflate(R.layout.item_tuner_set_preset_stations_adapter, parent, false)
            return ViewHolder1(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder1) {
            updateViewHolder1(holder, position)
        } else if (holder is ViewHolder2) {
            updateViewHolder2(holder, position)
        }
    }

    override fun getItemViewType(position: Int): Int {
        super.getItemViewType(position)
        return ITEM_1
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    private fun updateViewHolder1(holder: ViewHolder1, position: Int) {
        // Rows are numbered from 1, so position 0 shows "1".
        holder.tvIndex.text = (position + 1).toString()
        // If there is no item at this position, only the number and selection are updated. The
        // station text and type label keep whatever the recycled view held.
        val presetStation = dataList.getOrNull(position)
        presetStation?.let {
            val radioInfo = presetStation.station
            if (radioInfo != null) {
                holder.tvStationName.setTextColor(ContextCompat.getColor(context, R.color.jbl_grey_1))
                when (radioInfo.radioType) {
                    RadioInfo.Type.FMRadio -> {
                        // If the frequency is null, the name text is not set and keeps the
                        // recycled view's old text.
                        radioInfo.frequency?.let {
                            // The formatter uses the default locale and always shows two decimals.
                            // For example, 98.5 becomes "98.50" in English and "98,50" in German.
                            val formatter: NumberFormat = NumberFormat.getNumberInstance()
                            formatter.minimumFractionDigits = 2
                            formatter.maximumFractionDigits = 2
                            val frequencyStr = formatter.format(it)
                            holder.tvStationName.text = frequencyStr
                        }
                        holder.tvRadioType.text = "FM"
                        holder.tvRadioType.visibility = View.VISIBLE
                    }
                    RadioInfo.Type.DABRadio -> {
                        // The station name is preferred and the ID's string is the fallback. If
                        // both are null, the text is left unchanged.
                        if (radioInfo.stationName != null || radioInfo.stationID != null) {
                            holder.tvStationName.text = radioInfo.stationName
                                ?: radioInfo.stationID?.toString()
                        }
                        holder.tvRadioType.text = "DAB"
                        holder.tvRadioType.visibility = View.VISIBLE
                    }
                    else -> {
                        // Other radio types show the frequency the same way FM does, but the type
                        // label is hidden.
                        radioInfo.frequency?.let {
                            val formatter: NumberFormat = NumberFormat.getNumberInstance()
                            formatter.minimumFractionDigits = 2
                            formatter.maximumFractionDigits = 2
                            val frequencyStr = formatter.format(it)
                            holder.tvStationName.text = frequencyStr
                        }
                        holder.tvRadioType.visibility = View.GONE
                    }
                }
            } else {
                // A preset with no station shows the empty-preset label.
                holder.tvStationName.text = context.getString(R.string.label_no_presets)
                holder.tvStationName.setTextColor(ContextCompat.getColor(context, R.color.jbl_grey_1))
                holder.tvRadioType.visibility = View.GONE
            }
        }

        holder.itemView.isSelected = holder.layoutPosition == selectedPosition
        holder.ivPresetStationSelect.isSelected = holder.layoutPosition == selectedPosition
        // The tapped row's icon is marked directly. The old selection is saved, the new one is
        // stored, and only the old row is redrawn so it loses its highlight. The tapped row's
        // itemView.isSelected is not updated until that row is bound again.
        holder.itemRootLayout.setOnClickListener {
            holder.ivPresetStationSelect.isSelected = true
            temp = selectedPosition
            selectedPosition = holder.layoutPosition
            notifyItemChanged(temp)
            mOnItemClickListener?.onItemClick(it, holder.layoutPosition, dataList[holder.layoutPosition])
        }
        // Tapping the icon does the same as tapping the row, but passes the icon as the view.
        holder.ivPresetStationSelect.setOnClickListener {
            holder.ivPresetStationSelect.isSelected = true
            temp = selectedPosition
            selectedPosition = holder.layoutPosition
            notifyItemChanged(temp)
            mOnItemClickListener?.onItemClick(it, holder.layoutPosition, dataList[holder.layoutPosition])
        }
    }

    private fun updateViewHolder2(holder: ViewHolder2, position: Int) {
        // The empty listener makes the root clickable but does nothing.
        holder.itemRootLayout.setOnClickListener { }
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, type: PresetStation)
    }

    /**
     * Views are looked up once per holder rather than on every bind. Each cast throws
     * ClassCastException if the layout uses a different view type.
     */
    inner class ViewHolder1(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemRootLayout: ConstraintLayout = itemView.findViewById<View>(R.id.item_root_layout) as ConstraintLayout
        val tvIndex: CustomFontTextView = itemView.findViewById<View>(R.id.tv_index) as CustomFontTextView
        val tvStationName: CustomFontTextView = itemView.findViewById<View>(R.id.tv_station_name) as CustomFontTextView
        val tvRadioType: CustomFontTextView = itemView.findViewById<View>(R.id.tv_radio_type) as CustomFontTextView
        val ivPresetStationSelect: ImageView = itemView.findViewById<View>(R.id.iv_preset_station_select) as ImageView
    }

    inner class ViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemRootLayout: ConstraintLayout = itemView.findViewById<View>(R.id.item_root_layout) as ConstraintLayout
    }

}
