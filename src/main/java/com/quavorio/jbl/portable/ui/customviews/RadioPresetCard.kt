/*
 * Inflates the card layout, puts one preset adapter into a horizontal row, and routes both preset
 * taps and card taps to one optional IOnItemClickListener. The listener is read at tap time. The
 * adapter starts with an empty list and index -1 and is filled later through
 * updatePresetStationList.
 */
package com.quavorio.jbl.portable.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.tuner3.PresetStationsAdapter
import com.quavorio.sdk.message.PresetStation
import com.quavorio.sdk.message.RadioInfo

/**
 * Dashboard radio card: source label, frequency or station name, and the row of preset stations.
 * A tap on the card opens the radio page; a tap on a preset plays it.
 */
class RadioPresetCard(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface IOnItemClickListener {
        fun onPresetStationClick(itemCurrentPosition: Int)
        fun onItemClick()
    }

    private val presetRecyclerView: RecyclerView
    /**
     * Kotlin initialises this property before the init block runs, so the adapter exists when init
     * attaches it to the row.
     */
    private val adapter = PresetStationsAdapter(context, emptyList(), -1)
    private var listener: IOnItemClickListener? = null

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.radio_preset_card, this, true)
        presetRecyclerView = findViewById(R.id.rv_preset_stations)
        presetRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        presetRecyclerView.adapter = adapter
        adapter.setOnItemClickListener(object : PresetStationsAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                listener?.onPresetStationClick(position)
            }
        })
        setOnClickListener { listener?.onItemClick() }
    }

    fun setOnItemClickListener(listener: IOnItemClickListener) {
        this.listener = listener
    }

    fun updateCurrentStation(station: RadioInfo.Station) {
        // A non-blank station name wins. Otherwise the frequency is shown with two decimals in the
        // default locale, so 98.1 becomes "98.10". With neither, the text is empty.
        findViewById<TextViewWithImages>(R.id.tv_frequency).text =
            station.stationName?.takeIf { it.isNotBlank() } ?: station.frequency?.let { String.format("%.2f", it) } ?: ""
    }

    fun updatePresetStationVisibility(visibility: Int) {
        presetRecyclerView.visibility = visibility
    }

    fun updatePresetStationList(stations: List<PresetStation>, currentStationIndex: Int) {
        // Supplying a list always makes the row visible again, undoing an earlier
        // updatePresetStationVisibility(GONE).
        presetRecyclerView.visibility = View.VISIBLE
        adapter.updateDataList(stations, currentStationIndex)
    }
}
