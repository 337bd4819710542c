/*
 * Shows a list of HmDevice entries as selectable cards in a RecyclerView. A caller fills it
 * through refresh, which replaces the backing list and redraws every row. onBindViewHolder then
 * copies each device's name, icon and isSelected flag into a reused holder. A tap hands the bound
 * device to selectedListener. Nothing here writes isSelected, so the caller has to update the
 * devices and call refresh again to move the check mark.
 */
package com.quavorio.jbl.portable.ui.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.log.Logger
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.utils.DeviceUtils

class NonLLStereoMoreSpeakersAdapter(
    var activity: FragmentActivity? = null,
    var selectedListener: OnDeviceItemSelectedListener? = null,
    var mainDevice: HmDevice? = null
    ) :
    RecyclerView.Adapter<NonLLStereoMoreSpeakersAdapter.ProductViewHolder>() {
    /**
     * The adapter owns this list, and refresh copies into it. Later changes to the caller's own
     * list therefore do not reach the rows until refresh runs again.
     */
    var deviceList: ArrayList<HmDevice> = ArrayList()

    /**
     * Read-only view of the same deviceList object, so it reflects every later refresh.
     */
    val devices: List<HmDevice>
        get() = deviceList

    @SuppressLint("NotifyDataSetChanged")
    fun refresh(list: List<HmDevice>) {
        Logger.d("MoreSpeakers","add moreSpeaker list in adapter")
        // The contents are replaced in place; an empty list leaves zero rows. notifyDataSetChanged
        // rebinds every visible row because no per-item difference is computed.
        deviceList.clear()
        deviceList.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {

        // Passing false leaves the row unattached so RecyclerView can add it to parent itself.
        val v = LayoutInflater.from(activity).inflate(
            R.layout.recycler_item_non_lls_more_speaker_card,
            parent, false)
        return ProductViewHolder(v)
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        val device = deviceList.get(position)
        holder.productName.text = device.deviceName
        setProductImageResource(device,holder.productImageView)
        // Both branches set an image so a reused holder does not keep the previous row's mark.
        if (device.isSelected){
            holder.productSelectionStatus.setImageResource(R.drawable.ic_rb_checked_pb)
        } else {
            holder.productSelectionStatus.setImageResource(R.drawable.ic_rb_unchecked_pb)
        }
        // selectedListener is read when the tap happens, so replacing it later also affects rows
        // already bound.
        holder.itemView.setOnClickListener {
            selectedListener?.onSelected(device)
        }
    }

    override fun getItemCount(): Int {
        return deviceList!!.size
    }

    fun setProductImageResource(
        device: HmDevice,
        imageView: ImageView
    ) {
        // Without an activity there is no context to load from, so the image view is left
        // unchanged.
        if (activity == null)
            return
        // Go4 and Clip5 product ids use the small-icon loader; other products use loadProductIcon,
        // each passing default_speaker and 242, 242.
        if(DeviceUtils.isGo4Pid(device.devicePid) || DeviceUtils.isClip5Pid(device.devicePid)) {
            UiUtils.loadProductIconSmall(activity!!.applicationContext,
                imageView,
                device,
                R.drawable.default_speaker, 242, 242)
        } else {
            UiUtils.loadProductIcon(activity!!.applicationContext,
                imageView,
                device,
                R.drawable.default_speaker, 242, 242)
        }
    }

    interface OnDeviceItemSelectedListener {
        fun onSelected(seldevice: HmDevice)
    }

    /**
     * Looks up the three views once per inflated row, so binding does not search the hierarchy
     * again.
     */
    class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var productName: CustomFontTextView
        var productImageView: ImageView
        var productSelectionStatus: ImageView

        init {
            productName = itemView.findViewById(R.id.tv_product_name)
            productImageView = itemView.findViewById(R.id.iv_product)
            productSelectionStatus = itemView.findViewById(R.id.rb_spk_imageview)
        }
    }

}
