/*
 * Shows party-device cards in a RecyclerView and turns taps on them into selection events. refresh
 * replaces the list, and onBindViewHolder picks each row's look and click behaviour from the
 * device's viewType: a nearby-speaker tile, a selectable card, or a connecting, waiting or
 * connected card. A tap on a selectable card changes that HmDevice's viewType in place, updates
 * the view model's linkAction, posts a delayed handler message and reports the device to the
 * listener set through setSelectedListener. clickEnable is shared by all rows, so only the first
 * accepted tap gives a connecting card and later taps give waiting cards until
 * setClickEnable(true) is called.
 */
package com.quavorio.jbl.portable.ui.activities.maintab.partyboost

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.utils.PartyUtil
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.log.Logger
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.utils.AuraCastStatus
import com.quavorio.sdk.utils.AuraCastSupportType
import com.quavorio.sdk.utils.DeviceRole
import com.quavorio.sdk.utils.DeviceUtils

/**
 * activity supplies both the inflater and the application context used for icon loading, and
 * aHandler receives message 107 three seconds after each accepted tap on a selectable card.
 */
class PartyBoostProductRecyclerAdapter(
    val activity: FragmentActivity,
    val viewModel: PartyBoostViewModel,
    val aHandler: Handler,
) : RecyclerView.Adapter<PartyBoostProductRecyclerAdapter.ProductViewHolder>() {
    companion object {
        const val TAG = "PartyBoostProductRecyclerAdapter"
    }

    /**
     * Null until setSelectedListener is called; every callback goes through a safe call, so taps
     * before then still change state but report nothing.
     */
    private var selectedListener: OnPartyDeviceItemSelectedListener? = null
    /**
     * Holds the HmDevice objects themselves, so the viewType changes made by click handlers
     * persist on the devices and decide their look at the next bind.
     */
    private val deviceList: ArrayList<HmDevice> = ArrayList()
    private var partyModeSupportedType: PartyModeSupportedType? = null
    /**
     * Starts true; the first accepted tap clears it and nothing in this adapter sets it back, so
     * only setClickEnable(true) lets another tap produce a connecting card.
     */
    private var clickEnable: Boolean = true

    /**
     * Clears and refills the list and then redraws every row; the click handlers change viewType
     * but never notify, so a changed card is redrawn only by a later refresh or notify call.
     */
    fun refresh(list: List<HmDevice>) {
        deviceList.clear()
        deviceList.addAll(list)
        notifyDataSetChanged()
    }

    fun setPartyModeSupportedType(partyModeType: PartyModeSupportedType) {
        this.partyModeSupportedType = partyModeType
    }

    fun setClickEnable(isEnable: Boolean) {
        this.clickEnable = isEnable
    }

    /**
     * Returns the adapter's own list rather than a copy, so the caller sees later refresh calls
     * and any change it makes shows only after a notify.
     */
    fun getAddDeviceList(): ArrayList<HmDevice> = deviceList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.recycler_item_product_party_card, parent, false)
        return ProductViewHolder(view)
    }

    /**
     * Rows are recycled, so each branch below must set every view it relies on.
     */
    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        val device = deviceList[position]
        holder.productName.text = device.deviceName
        // Cover, spinner and status text start hidden on each bind; only states 3, 4 and 5 show
        // them again, so a recycled row never keeps an old status.
        holder.productImageCover.visibility = View.GONE
        holder.progressBar.visibility = View.GONE
        holder.connectingStatus.visibility = View.GONE
        // Cases 0 and 10 and any unlisted value bind the same selectable card with the same tap
        // handler.
        when (deviceList[position].viewType) {
            // State 1 is the nearby-speaker tile, whose tap only asks the listener to show nearby
            // devices.
            1 -> {
                holder.productImageView.setBackgroundResource(R.drawable.party_boost_bg)
                holder.productImageView.setImageResource(R.drawable.ic_nearby_speaker)
                holder.itemView.setOnClickListener {
                    selectedListener?.showNearByDevices()
                }
            }
            0 -> {
                setProductImageResource(device, holder.productImageView)
                holder.productImageView.setBackgroundResource(R.drawable.selector_party_boost_bg)
                holder.productName.alpha = 1f
                holder.itemView.setOnClickListener {
                    // position is captured when the row is bound, so the tag stores the index at
                    // bind time even if the list changed afterwards.
                    holder.itemView.tag = position
                    Logger.d(TAG, "setOnClickListener viewType= 0")
                    // A click while the value is 2 is ignored and leaves it 2; an accepted one
                    // stores 1.
                    if (viewModel.linkAction.get() != 2) {
                        viewModel.linkAction.set(1)
                        // Posted again on every accepted tap, so several quick taps queue several
                        // messages, each due 3000 ms after its own tap.
                        aHandler.sendEmptyMessageDelayed(
                            107,
                            3000
                        )
                        // Example: with clickEnable true, tapping A sets A to 3 and clears the
                        // flag; tapping B next sets B to 4 and leaves the flag false.
                        if (clickEnable) {
                            device.viewType = 3
                            clickEnable = false
                        } else {
                            device.viewType = 4
                        }
                        // The same device object is passed on with its new viewType already set,
                        // so the listener can read the state it was given.
                        selectedListener?.onSelectedDevice(device)
                    }
                }
            }
            // State 3 shows the connecting status with spinner and cover, and the removed click
            // listener makes the card ignore taps.
            3 -> {
                setProductImageResource(device, holder.productImageView)
                holder.productImageView.setBackgroundResource(R.drawable.white_circle_bg)
                holder.productImageCover.setBackgroundResource(R.drawable.party_boost_cover_bg)
                holder.productImageCover.visibility = View.VISIBLE
                holder.productName.alpha = 0.5f
                holder.progressBar.visibility = View.VISIBLE
                holder.connectingStatus.visibility = View.VISIBLE
                holder.connectingStatus.setText(R.string.connecting_status)
                holder.itemView.setOnClickListener(null)
                holder.connectingStatus.setTextColor(holder.itemView.context.getColor(R.color.orange_FF5901))
            }
            // State 4 shows the waiting status, and a tap here is the only way to deselect a card
            // from this adapter.
            4 -> {
                setProductImageResource(device, holder.productImageView)
                holder.productImageView.setBackgroundResource(R.drawable.white_circle_bg)
                holder.productImageCover.setBackgroundResource(R.drawable.party_boost_cover_bg)
                holder.progressBar.visibility = View.VISIBLE
                holder.productImageCover.visibility = View.VISIBLE
                holder.connectingStatus.visibility = View.VISIBLE
                holder.connectingStatus.setText(R.string.waiting_status)
                holder.connectingStatus.setTextColor(holder.itemView.context.getColor(R.color.dodger_blue))
                holder.productName.alpha = 0.5f
                holder.itemView.setOnClickListener {
                    holder.itemView.tag = position
                    // Returns the device to the selectable state 0, but clickEnable stays as it
                    // was, so the next selection may still become a waiting card.
                    device.viewType = 0
                    selectedListener?.onDeselectedDevices(device)
                }
            }
            // State 5 shows the connected status with the completed cover and no spinner, and taps
            // are ignored.
            5 -> {
                setProductImageResource(device, holder.productImageView)
                holder.productImageView.setBackgroundResource(R.drawable.white_circle_bg)
                holder.productImageCover.setBackgroundResource(R.drawable.ic_party_boost_completed)
                holder.productName.alpha = 0.5f
                holder.progressBar.visibility = View.GONE
                holder.productImageCover.visibility = View.VISIBLE
                holder.connectingStatus.visibility = View.VISIBLE
                holder.itemView.setOnClickListener(null)
                holder.connectingStatus.setText(R.string.connected)

                holder.connectingStatus.setTextColor(holder.itemView.context.getColor(R.color.orange_FF5901))
            }
            10 -> {
                setProductImageResource(device, holder.productImageView)
                holder.productImageView.setBackgroundResource(R.drawable.selector_party_boost_bg)
                holder.productName.alpha = 1f
                holder.itemView.setOnClickListener {
                    holder.itemView.tag = position
                    Logger.d(TAG, "setOnClickListener viewType= 0")
                    if (viewModel.linkAction.get() != 2) {
                        viewModel.linkAction.set(1)
                        aHandler.sendEmptyMessageDelayed(
                            107,
                            3000
                        )
                        if (clickEnable) {
                            device.viewType = 3
                            clickEnable = false
                        } else {
                            device.viewType = 4
                        }
                        selectedListener?.onSelectedDevice(device)
                    }
                }
            }
            else -> {
                // Any viewType without its own case is treated as a selectable card, so an
                // unexpected value still allows selection.
                setProductImageResource(device, holder.productImageView)
                holder.productImageView.setBackgroundResource(R.drawable.selector_party_boost_bg)
                holder.productName.alpha = 1f
                holder.itemView.setOnClickListener {
                    holder.itemView.tag = position
                    Logger.d(TAG, "setOnClickListener viewType= 0")
                    if (viewModel.linkAction.get() != 2) {
                        viewModel.linkAction.set(1)
                        aHandler.sendEmptyMessageDelayed(
                            107,
                            3000
                        )
                        if (clickEnable) {
                            device.viewType = 3
                            clickEnable = false
                        } else {
                            device.viewType = 4
                        }
                        selectedListener?.onSelectedDevice(device)
                    }
                }
            }

        }
    }

    private fun getSupportedModeType(hmDevice: HmDevice): PartyModeSupportedType? {
        Logger.d(
            TAG,
            "hmDevice= ${hmDevice.deviceName} partyModeSupportedType= $partyModeSupportedType"
        )
        if (partyModeSupportedType == PartyModeSupportedType.NONE) return partyModeSupportedType

        // Party Boost only devices, like RA
        if (hmDevice.auraCastSupportType != AuraCastSupportType.AURACAST&&!DeviceUtils.isSupportedFeature(
                hmDevice.devicePid,
                "NON_PARTY_BOOST_SUPPORT"
            )) {
            Logger.d(
                TAG,
                "RA partyModeSupportedType= hmDevice= ${hmDevice.deviceName} adoptedFeature = ${PartyModeSupportedType.PARTY_BOOST}"
            )
            return PartyModeSupportedType.PARTY_BOOST
        }

        if(DeviceUtils.isSupportedFeature(
            hmDevice.devicePid,
            "NON_PARTY_BOOST_SUPPORT"
        )){
            Logger.d(
                TAG,
                "partyModeSupportedType device= ${hmDevice.deviceName} auraCastStatus= ${hmDevice.auraCastStatus}"
            )
            return  PartyModeSupportedType.AURACAST;
        }
        // Getting the created party status from device
        if (hmDevice.role != DeviceRole.NORMAL) {
            Logger.d(
                TAG,
                "partyModeSupportedType device= ${hmDevice.deviceName} auraCastStatus= ${hmDevice.auraCastStatus}"
            )
            if (hmDevice.auraCastStatus == AuraCastStatus.AURACAST) {
                Logger.d(TAG, "It is device with both AC/PB support, AC is ON")
                return PartyModeSupportedType.AURACAST
            } else {
                Logger.d(TAG, "It is device with both AC/PB support, PB is ON")
                return PartyModeSupportedType.PARTY_BOOST
            }
        }
        return partyModeSupportedType
    }

    override fun getItemCount(): Int = deviceList.size


    /**
     * Looks up all five child views once per inflated row, and onBindViewHolder then reuses these
     * references for each bind.
     */
    class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var productName: CustomFontTextView = itemView.findViewById(R.id.tv_product_name)
        var productImageView: ImageView = itemView.findViewById(R.id.iv_product)
        var productImageCover: ImageView = itemView.findViewById(R.id.iv_product_cover)
        var progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)
        var connectingStatus: CustomFontTextView = itemView.findViewById(R.id.tv_connecting_status)
    }

    fun setSelectedListener(selectedListener: OnPartyDeviceItemSelectedListener?) {
        this.selectedListener = selectedListener
    }

    /**
     * Chooses the icon loader from the party mode PartyUtil reports for the device: the AURACAST
     * mode loads by pid, mid and the Auracast icon path, a null deviceMid being passed as an empty
     * string, while any other mode passes the whole device; both loaders get the same fallback
     * drawable and 242 by 242 size arguments.
     */
    private fun setProductImageResource(device: HmDevice, imageView: ImageView) {
        val mode = PartyUtil.getPartyModeTypeOfDevice(device)
        if (PartyModeSupportedType.AURACAST == mode) {
            with(activity.applicationContext) {
                UiUtils.loadProductIconOtherDevices(
                    this,
                    imageView, device.devicePid, device.deviceMid ?: "",
                    R.drawable.default_speaker_white, 242, 242,
                    DeviceUtils.getAuracastProductIconPath(device.devicePid, device.deviceMid)
                )
            }
        } else UiUtils.loadProductIcon(
            activity.applicationContext,
            imageView,
            device,
            R.drawable.default_speaker_white,
            242,
            242
        )
    }

    /**
     * Of these callbacks, this adapter calls only showNearByDevices, onSelectedDevice and
     * onDeselectedDevices.
     */
    interface OnPartyDeviceItemSelectedListener {
        fun showConnectedDevices()
        fun onLongPress(view: View, device: HmDevice)
        fun notSupportedPartyModeDevice(hmDevice: HmDevice)
        fun onSelectedDevice(device: HmDevice?)
        fun onDeselectedDevices(hmDevice: HmDevice?)
        fun showNearByDevices()
    }
}
