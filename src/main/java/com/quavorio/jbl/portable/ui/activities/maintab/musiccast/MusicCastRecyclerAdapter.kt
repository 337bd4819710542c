/*
 * Shows HmDevice entries as cast cards in a RecyclerView. refresh replaces the contents of
 * deviceList and redraws every row. onBindViewHolder fills one card from one device, and a tap on
 * a card hands that device to selectedListener. A stereo group whose partner was found gets a name
 * from DeviceUtils and a fixed icon, while any other device shows its own name and an icon loaded
 * through UiUtils.
 */
package com.quavorio.jbl.portable.ui.activities.maintab.musiccast

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.utils.DeviceUtils

class MusicCastRecyclerAdapter constructor(
    var activity: FragmentActivity? = null,
    var selectedListener: OnDeviceItemSelectedListener? = null
) :
    RecyclerView.Adapter<MusicCastRecyclerAdapter.ProductViewHolder>() {

    /**
     * This is the only data source for getItemCount and onBindViewHolder, so changing it without
     * going through refresh leaves the RecyclerView unaware of the change.
     */
    var deviceList = kotlin.collections.ArrayList<HmDevice>()

    /**
     * refresh copies into deviceList itself, so passing that list here
     * empties it: clear() runs before addAll() on the same object.
     */
    fun refresh(list: List<HmDevice>) {
        deviceList.clear()
        deviceList.addAll(list)
        notifyDataSetChanged()
    }


    class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var productName: CustomFontTextView =
            itemView.findViewById(R.id.tv_product_name)
        var productImageView: ImageView = itemView.findViewById(R.id.iv_product)
        var productCastStatus: ImageView = itemView.findViewById(R.id.rb_cast_imageview)
    }

    /**
     * attachToRoot is false because RecyclerView attaches the returned item view itself, while
     * parent still supplies the layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder =
        ProductViewHolder(
            LayoutInflater.from(
                activity
            ).inflate(R.layout.recycler_item_cast_card, parent, false)
        )

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        val device = deviceList[position]
        // Both branches set an image, so a recycled holder never keeps the radio state of the row
        // it showed before.
        if (device.isCastSelected) {
            holder.productCastStatus.setImageResource(R.drawable.ic_rb_checked)
        } else {
            holder.productCastStatus.setImageResource(R.drawable.ic_rb_unchecked)
        }

        // Both flags must be true. groupIdExists is set only after the partner speaker was
        // matched, so a device marked as a stereo group without a matched partner falls through to
        // the single-speaker branch.
        if (device.isStereoGroup && device.groupIdExists) {
            val deviceName =
                DeviceUtils.getStereoDeviceNameConfig(device.devicePid)
            holder.productName.text = deviceName
            holder.productImageView.setImageResource(R.drawable.lls_music_cast_icon)
        } else {
            holder.productName.text = device.deviceName
            setProductImageResource(device, holder.productImageView)
        }

        // The listener is set again on every bind, so a recycled view reports the device now at
        // its position. When selectedListener is null, taps do nothing.
        holder.itemView.setOnClickListener {
            selectedListener?.onSelected(device)
        }
    }

    override fun getItemCount(): Int {
        return deviceList.size
    }

    /**
     * Nothing is loaded when activity is null. Otherwise the load uses the application context
     * rather than the activity.
     */
    fun setProductImageResource(device: HmDevice, imageView: ImageView) {
        activity?.let {
            UiUtils.loadProductIcon(
                it.applicationContext,
                imageView,
                device,
                R.drawable.default_speaker,
                242,
                242
            )
        }
    }

    interface OnDeviceItemSelectedListener {
        fun onSelected(seldevice: HmDevice)
    }


}
