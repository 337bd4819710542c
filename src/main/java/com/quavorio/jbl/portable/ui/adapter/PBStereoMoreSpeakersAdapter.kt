/*
 * Lists candidate HmDevice speakers as selectable cards, rebuilt through refresh and bound row by
 * row from deviceList. Selection rules depend on mainDevice. When mainDevice's supportLLS is
 * LLSSupportType.LLS, a device without LLS support gets a non-selectable mark and the
 * update-to-continue text, and its taps are ignored. Otherwise the row shows checked or unchecked
 * from isSelected, and a tap forwards the device to selectedListener. The caller owns isSelected
 * and must refresh after changing it.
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
import com.quavorio.sdk.utils.LLSSupportType

class PBStereoMoreSpeakersAdapter(
    var activity: FragmentActivity? = null,
    var selectedListener: OnDeviceItemSelectedListener? = null,
    var mainDevice: HmDevice? = null
) :
    RecyclerView.Adapter<PBStereoMoreSpeakersAdapter.ProductViewHolder>() {
    /**
     * The adapter owns this list, and refresh copies into it, so later edits to the caller's list
     * are not seen until the next refresh.
     */
    var deviceList: ArrayList<HmDevice> = ArrayList()

    /**
     * Read-only view of the same deviceList object.
     */
    val devices: List<HmDevice>
        get() = deviceList

    @SuppressLint("NotifyDataSetChanged")
    fun refresh(list: List<HmDevice>) {
        Logger.d("MoreSpeakers", "add moreSpeaker list in adapter")
        // The contents are replaced in place, and every visible row is rebound because no per-item
        // difference is computed.
        deviceList.clear()
        deviceList.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {

        // Inflated unattached (false) so RecyclerView can add the row to parent itself.
        val v = LayoutInflater.from(activity).inflate(
            R.layout.recycler_item_more_speaker_card,
            parent, false
        )
        return ProductViewHolder(v)
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        val device = deviceList[position]
        holder.productName.text = device.deviceName
        setProductImageResource(device, holder.productImageView)
        // Example: mainDevice LLS and device not LLS gives the non-selectable mark and visible
        // text, whatever isSelected says. A null or non-LLS mainDevice makes the left side false,
        // so only isSelected decides.
        if (mainDevice?.supportLLS == LLSSupportType.LLS && device.supportLLS != LLSSupportType.LLS) {
            holder.productSelectionStatus.setImageResource(R.drawable.ic_rb_nonslectable_pb)
            holder.updateToContinue.visibility = View.VISIBLE
        } else if (device.isSelected) {
            holder.productSelectionStatus.setImageResource(R.drawable.ic_rb_checked_pb)
            // Every branch sets updateToContinue because holders are reused. Otherwise a row once
            // bound to a blocked device would keep showing the text.
            holder.updateToContinue.visibility = View.GONE
        } else {
            holder.productSelectionStatus.setImageResource(R.drawable.ic_rb_unchecked_pb)
            holder.updateToContinue.visibility = View.GONE
        }
        holder.itemView.setOnClickListener {
            // This is the negation of the first bind condition, so only rows drawn as selectable
            // forward taps. A null mainDevice lets every tap through.
            if (mainDevice?.supportLLS != LLSSupportType.LLS || device.supportLLS == LLSSupportType.LLS)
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
        // With no activity there is no context for loading, so the image view keeps whatever it
        // had.
        if (activity == null)
            return
        // Go4 and Clip5 product ids use the small-icon loader; other products use loadProductIcon,
        // each passing default_speaker and 242, 242.
        if (DeviceUtils.isGo4Pid(device.devicePid) || DeviceUtils.isClip5Pid(device.devicePid)) {
            UiUtils.loadProductIconSmall(
                activity!!.applicationContext,
                imageView,
                device,
                R.drawable.default_speaker, 242, 242
            )
        } else {
            UiUtils.loadProductIcon(
                activity!!.applicationContext,
                imageView,
                device,
                R.drawable.default_speaker, 242, 242
            )
        }
    }

    interface OnDeviceItemSelectedListener {
        fun onSelected(seldevice: HmDevice)
    }

    /**
     * Looks up the four views once per inflated row.
     */
    class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var productName: CustomFontTextView
        var updateToContinue: CustomFontTextView
        var productImageView: ImageView
        var productSelectionStatus: ImageView

        init {
            productName = itemView.findViewById(R.id.tv_product_name)
            updateToContinue = itemView.findViewById(R.id.tv_update_to_continue)
            productImageView = itemView.findViewById(R.id.iv_product)
            productSelectionStatus = itemView.findViewById(R.id.rb_spk_imageview)
        }
    }
}
