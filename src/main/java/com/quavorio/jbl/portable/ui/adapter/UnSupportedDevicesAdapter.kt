/*
 * Flattens a map from series name to unsupported device models into one list: each series header
 * row is followed by one row per device in that series. getItemCount and onBindViewHolder both
 * walk the map keys in iteration order. They agree on positions only while the map stays
 * unchanged. Binding finds a row by counting from the start. A tap on a device row passes the
 * adapter position and the device's qsg value to clickListener.
 */
package com.quavorio.jbl.portable.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.model.UnsupportedDeviceModel
import com.quavorio.jbl.portable.ui.activities.IUnsupportedDeviceItemClickListener

class UnSupportedDevicesAdapter(
    private val mContext: Context, private val unsupportedDevices:
    HashMap<String, List<UnsupportedDeviceModel>>?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until one of the setters runs; until then taps do nothing.
     */
    private var clickListener: IUnsupportedDeviceItemClickListener? = null

    fun getClickListener(): IUnsupportedDeviceItemClickListener? {
        return clickListener
    }

    fun setClickListener(clickListener: IUnsupportedDeviceItemClickListener?) {
        this.clickListener = clickListener
    }

    /**
     * Same effect as setClickListener; both write the one field.
     */
    fun setItemClickListener(clickListener: IUnsupportedDeviceItemClickListener?) {
        this.clickListener = clickListener
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val seriesName: TextView = itemView.findViewById(R.id.tv_series_name)
        val deviceName: TextView = itemView.findViewById(R.id.tv_device_name)
    }

    /**
     * Headers and devices share one layout, and binding switches which text view is visible.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_unsupported_device_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            // item counts the rows already passed. Example, with keys in order A, B for {A:[x,y],
            // B:[z]}: A=0, x=1, y=2, B=3, z=4, so position 3 shows header B.
            var item = 0
            // each series takes one row, followed by one row per device in it
            unsupportedDevices?.keys?.let { keys ->
                for (key in keys) {
                    if (position == item) {
                        // Both visibilities are set because a reused holder may last have shown a
                        // device row.
                        holder.deviceName.visibility = View.GONE
                        holder.seriesName.visibility = View.VISIBLE
                        holder.seriesName.text = key
                        return
                    }
                    item++
                    unsupportedDevices[key]?.let { device ->

                        for (i in device.indices) {
                            if (position == item) {
                                holder.deviceName.visibility = View.VISIBLE
                                holder.seriesName.visibility = View.GONE

                                holder.deviceName.text = device[i].name
                                // The listener sits on the device text rather than the whole row.
                                // It captures position and this device at bind time.
                                holder.deviceName.setOnClickListener {
                                    clickListener?.itemClick(
                                        position,
                                        device[i].qsg
                                    )

                                }
                                return
                            }
                            item++
                        }
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // A null or empty map yields zero rows, and binding is never asked for any.
        if (unsupportedDevices.isNullOrEmpty()) {
            return 0
        }
        // find all the items + series name.
        var size = 0
        unsupportedDevices.keys.forEach {
            // Each series adds its device count plus one header. A key mapped to null counts as a
            // header only, matching binding. Example: {A:[x,y], B:[z]} gives 3 + 2 = 5.
            size += (unsupportedDevices[it]?.size ?: 0) + 1
        }
        return size
    }

}
