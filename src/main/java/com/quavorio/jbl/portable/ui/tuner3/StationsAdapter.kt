/*
 * Binds a list of radio stations to rows that all use one layout. Each row shows the station name
 * or ID for DAB stations and the frequency for other types, and row taps are forwarded with the
 * row position and station to an OnItemClickListener. The list can be swapped or cleared at any
 * time, and each change is followed by a full refresh. getItemViewType always returns ITEM_1, so
 * only ViewHolder1 rows are created and bound.
 */
package com.quavorio.jbl.portable.ui.tuner3

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.sdk.message.RadioInfo

class StationsAdapter(
    private val context: Context,
    private var dataList: MutableList<RadioInfo.Station>?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        val TAG = StationsAdapter::class.java.simpleName
    }

    private var mOnItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.mOnItemClickListener = listener
    }

    private val ITEM_1 = 1
    private val ITEM_2 = 2
    /**
     * Index of the selected station in dataList, or -1 when none is found.
     */
    private var selectedPosition: Int = -1
    private var temp: Int = -1

    fun updateSelectedPosition(selectedType: RadioInfo.Station?) {
        dataList?.withIndex()?.associateBy({ it.value }, { it.index })
        // indexOf matches by equality, so a station that is not in the list, a null argument or a
        // null list leaves -1.
        selectedPosition = dataList?.indexOf(selectedType) ?: -1
        notifyDataSetChanged()
    }

    fun updateDataList(dataList: MutableList<RadioInfo.Station>){
        // Stores the given list itself, so changes the caller later makes to it show up on the
        // next bind.
        this.dataList = dataList
        notifyDataSetChanged()
    }

    fun resetDataList() {
        // Replaces the list with an empty one, so getItemCount returns 0 and every row is removed.
        this.dataList = mutableListOf()
        notifyDataSetChanged()
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, station: RadioInfo.Station)
    }

    /**
     * Every branch inflates the same layout; the view type only chooses the holder class, and
     * unknown types fall back to ViewHolder1.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == ITEM_1) {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.item_tuner_stations_adapter, parent, false)
            return ViewHolder1(view)
        } else if (viewType == ITEM_2) {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.item_tuner_stations_adapter, parent, false)
            return ViewHolder2(view)
        }
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_tuner_stations_adapter, parent, false)
        return ViewHolder1(view)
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
        // A null list counts as no rows.
        return dataList?.size ?: 0
    }

    inner class ViewHolder1(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvStationName: CustomFontTextView = itemView.findViewById(R.id.tv_station_name)
        val tvStationInformation: CustomFontTextView =
            itemView.findViewById(R.id.tv_station_information)
        val itemRootLayout: ConstraintLayout = itemView.findViewById(R.id.item_root_layout)
    }

    inner class ViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvStationName: CustomFontTextView = itemView.findViewById(R.id.tv_station_name)
        val tvStationInformation: CustomFontTextView =
            itemView.findViewById(R.id.tv_station_information)
        val itemRootLayout: ConstraintLayout = itemView.findViewById(R.id.item_root_layout)
    }

    private fun updateViewHolder1(holder: ViewHolder1, position: Int) {
        // Positions past the end of the list bind nothing, leaving the recycled row as it was.
        dataList?.getOrNull(position)?.let {
            // When radioType is null the name text is not set, so the row keeps whatever it last
            // showed.
            it.radioType?.also { radioType ->
                if (radioType == RadioInfo.Type.DABRadio) {
                    // A DAB station without a name falls back to its ID, so a station with a null
                    // name and ID 42 shows 42.
                    holder.tvStationName.text = it.stationName ?: it.stationID?.toString()
                } else {
                    holder.tvStationName.text = it.frequency?.toString()
                }
            }
            holder.tvStationInformation.visibility = View.GONE
            // The listener is read at tap time, so a listener set after binding still gets clicks;
            // position and station are the ones captured at bind time.
            holder.itemRootLayout.setOnClickListener { view ->
                mOnItemClickListener?.onItemClick(view, position, it)
            }
        }
    }

    private fun updateViewHolder2(holder: ViewHolder2, position: Int) {
        holder.itemRootLayout.setOnClickListener {
        }
    }
}
