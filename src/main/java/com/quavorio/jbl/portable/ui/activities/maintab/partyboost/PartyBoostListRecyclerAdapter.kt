/*
 * Shows a list of speakers as rows with name, product icon, Bluetooth audio connection state and
 * battery level, and reports which row was tapped. The adapter keeps the list it is given and
 * empties and refills it in place through refresh. For each row, onCreateViewHolder inflates the
 * layout, and onBindViewHolder hands the device to ProductViewHolder.bind. That bind call then
 * uses the adapter's private helpers to load the icon and to turn the device's battery data into a
 * percentage text and a level image. Taps go out through the onItemClick callback, which the
 * caller sets after building the adapter.
 */
package com.quavorio.jbl.portable.ui.activities.maintab.partyboost

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.customviews.AppImageView
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.utils.PartyUtil
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.utils.DeviceUtils
import java.util.LinkedList
import kotlin.math.roundToInt

/**
 * The constructor list is the same object that refresh clears and refills, so a caller still
 * holding that reference sees each refresh.
 */
class PartyBoostListRecyclerAdapter(
    private val context: Context,
    private val deviceList: LinkedList<HmDevice>
) :
    RecyclerView.Adapter<PartyBoostListRecyclerAdapter.ProductViewHolder>() {

    /**
     * While this is null, tapping a row does nothing, because the click handler invokes it with a
     * safe call.
     */
    var onItemClick: ((HmDevice) -> Unit)? = null
    var selectedListener: PartyBoostSelectedListener? = null

    /**
     * The whole content is replaced and every row is redrawn through notifyDataSetChanged, since
     * no per-item change is reported.
     */
    fun refresh(list: List<HmDevice>) {
        deviceList.clear()
        deviceList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Declared inner so bind can reach the adapter's context and private helpers; each view is
     * looked up once per holder and reused when the row is recycled.
     */
    inner class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var productName: CustomFontTextView = itemView.findViewById(R.id.tv_product_name)
        var connected: CustomFontTextView = itemView.findViewById(R.id.connected)
        var batteryInfo: CustomFontTextView = itemView.findViewById(R.id.batteryInfo)
        var productImageView: android.widget.ImageView = itemView.findViewById(R.id.iv_product)
        var batteryImageView: AppImageView = itemView.findViewById(R.id.batteryImageView)

        /**
         * Holders are recycled, so every branch sets both text and image, and no value from a
         * previously bound device stays on screen.
         */
        fun bind(hmDevice: HmDevice) {
            productName.text = hmDevice.deviceName
            setProductImageResource(hmDevice, productImageView)
            // The A2DP connection flag alone picks the label and its left drawable; the other
            // three drawable slots are cleared to null.
            if (hmDevice.isA2dpConnected) {
                connected.text = context.getString(R.string.connected)
                connected.setCompoundDrawablesWithIntrinsicBounds(
                    AppCompatResources.getDrawable(
                        context,
                        R.drawable.ic_bluetooth_speaker_two
                    ), null, null, null
                )
            } else {
                connected.text = context.getString(R.string.not_connected)
                connected.setCompoundDrawablesWithIntrinsicBounds(
                    AppCompatResources.getDrawable(
                        context,
                        R.drawable.ic_no_bluetooth_speaker
                    ), null, null, null
                )
            }
            // Always called last, so the battery text and image for this row come only from
            // setBatteryStatus.
            setBatteryStatus(hmDevice,batteryInfo,batteryImageView)

        }
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row view to the parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        val itemView =
            LayoutInflater.from(context).inflate(R.layout.party_boost_bottom_sheet_list, parent, false)
        return ProductViewHolder(itemView)
    }

    /**
     * The click listener is replaced on every bind. It reads deviceList at the position captured
     * here at the moment of the tap, so the callback gets whatever device is in that slot then.
     */
    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        holder.bind(deviceList[position])
        holder.itemView.setOnClickListener {
            onItemClick?.invoke(deviceList[position])
        }
    }

    override fun getItemCount(): Int {
        return deviceList.size
    }

    /**
     * Auracast-type devices load their icon by pid, by mid (an empty string when mid is null) and
     * by a path from DeviceUtils. All other devices pass the whole device object. Both calls use
     * the same placeholder drawable and the same two size arguments.
     */
    private fun setProductImageResource(device: HmDevice, appCompatImageView: ImageView) {
        if (PartyModeSupportedType.AURACAST == PartyUtil.getPartyModeTypeOfDevice(device)) {
            UiUtils.loadProductIconOtherDevices(
                context.applicationContext,
                appCompatImageView,
                device.devicePid,
                device.deviceMid ?: "",
                R.drawable.default_speaker_white,
                242,
                242,
                DeviceUtils.getAuracastProductIconPath(
                    device.devicePid,
                    device.deviceMid
                )
            )
        } else {
            UiUtils.loadProductIcon(
                context.applicationContext,
                appCompatImageView,
                device,
                R.drawable.default_speaker_white,
                242,
                242
            )
        }
    }

    // The battery status is a level code whose percentage depends on the speaker model;
    // without it the master level from the battery info is shown instead.
    private fun setBatteryStatus(
        hmDevice: HmDevice,
        batteryInfo: CustomFontTextView?,
        batteryImageView: AppImageView?
    ) {
        // Each step that shows a value sets this flag, and the two fallback steps below run only
        // while it is still false.
        var isBatteryAvailable = false
        // Codes are matched as exact strings. Any other value, including null or a longer string,
        // matches no branch and leaves the flag false. Example: "011" gives 50% and level 3 on a
        // Flip7 pid, 35% on a Tuner3 pid, and 40% with level 2 on a model with no special case.
        when (hmDevice.batteryStatus) {
            "0" -> {
                batteryInfo?.text = "0%"
                batteryImageView?.setImageResource(R.drawable.ic_battery_level_1)
                isBatteryAvailable = true
            }
            "001" -> {
                // Go4, Clip5 and both Go4 Duo sides share one mapping. Tuner3 is checked only
                // after them. Example: "001" on Tuner3 gives 5%, on Go4 15%, and on any other
                // model 10%, all with level 1.
                if (DeviceUtils.isGo4Pid(hmDevice.devicePid) ||
                    DeviceUtils.isClip5Pid(hmDevice.devicePid) ||
                    DeviceUtils.isGo4DuoLeftPid(
                        hmDevice.devicePid
                    ) ||
                    DeviceUtils.isGo4DuoRightPid(
                        hmDevice.devicePid
                    )
                ) {
                    batteryInfo?.text = "15%"
                } else {
                    if (DeviceUtils.isTuner3Pid(hmDevice.devicePid)) {
                        batteryInfo?.text = "5%"
                    } else {
                        batteryInfo?.text = "10%"
                    }
                }
                batteryImageView?.setImageResource(R.drawable.ic_battery_level_1)
                isBatteryAvailable = true
            }
            "010" -> {
                // Flip7 is tested before Tuner3. A Tuner3 here shows only level 1, while the other
                // models show level 2.
                if (DeviceUtils.isFlip7Pid(hmDevice.devicePid)) {
                    batteryInfo?.text = "30%"
                    batteryImageView?.setImageResource(R.drawable.ic_battery_level_2)
                } else if (DeviceUtils.isTuner3Pid(hmDevice.devicePid)) {
                    batteryInfo?.text = "15%"
                    batteryImageView?.setImageResource(R.drawable.ic_battery_level_1)
                } else {
                    batteryInfo?.text = "20%"
                    batteryImageView?.setImageResource(R.drawable.ic_battery_level_2)
                }
                isBatteryAvailable = true
            }
            "011" -> {
                if (DeviceUtils.isGo4Pid(hmDevice.devicePid) ||
                    DeviceUtils.isClip5Pid(hmDevice.devicePid) ||
                    DeviceUtils.isGo4DuoRightPid(
                        hmDevice.devicePid
                    ) ||
                    DeviceUtils.isGo4DuoLeftPid(hmDevice.devicePid)
                ) {
                    batteryInfo?.text = "45%"
                    batteryImageView?.setImageResource(R.drawable.ic_battery_level_2)
                } else {
                    if (DeviceUtils.isTuner3Pid(hmDevice.devicePid)) {
                        batteryInfo?.text = "35%"
                        batteryImageView?.setImageResource(R.drawable.ic_battery_level_2)
                    } else if (DeviceUtils.isFlip7Pid(hmDevice.devicePid)) {
                        batteryInfo?.text = "50%"
                        batteryImageView?.setImageResource(R.drawable.ic_battery_level_3)
                    } else {
                        batteryInfo?.text = "40%"
                        batteryImageView?.setImageResource(R.drawable.ic_battery_level_2)
                    }
                }
                isBatteryAvailable = true
            }
            "100" -> {
                if (DeviceUtils.isFlip7Pid(hmDevice.devicePid)) {
                    batteryInfo?.text = "70%"
                    batteryImageView?.setImageResource(R.drawable.ic_battery_level_4)
                } else if (DeviceUtils.isTuner3Pid(hmDevice.devicePid)) {
                    batteryInfo?.text = "55%"
                    batteryImageView?.setImageResource(R.drawable.ic_battery_level_3)
                } else {
                    batteryInfo?.text = "60%"
                    batteryImageView?.setImageResource(R.drawable.ic_battery_level_3)
                }
                isBatteryAvailable = true
            }
            "101" -> {
                // Here Tuner3 falls into the same group as Go4, Clip5 and the Duo sides (75%,
                // level 4), unlike with codes "001" and "011".
                if (DeviceUtils.isGo4Pid(hmDevice.devicePid) ||
                    DeviceUtils.isClip5Pid(hmDevice.devicePid) ||
                    DeviceUtils.isGo4DuoRightPid(
                        hmDevice.devicePid
                    ) ||
                    DeviceUtils.isGo4DuoLeftPid(hmDevice.devicePid) ||
                    DeviceUtils.isTuner3Pid(hmDevice.devicePid)
                ) {
                    batteryInfo?.text = "75%"
                    batteryImageView?.setImageResource(R.drawable.ic_battery_level_4)
                } else {
                    if (DeviceUtils.isFlip7Pid(hmDevice.devicePid)) {
                        batteryInfo?.text = "100%"
                        batteryImageView?.setImageResource(R.drawable.ic_battery_level_5)
                    } else {
                        batteryInfo?.text = "80%"
                        batteryImageView?.setImageResource(R.drawable.ic_battery_level_5)
                    }
                }
                isBatteryAvailable = true
            }
            "110" -> {
                // "110" and "111" give the same result for every model.
                batteryInfo?.text = "100%"
                batteryImageView?.setImageResource(R.drawable.ic_battery_level_5)
                isBatteryAvailable = true
            }
            "111"-> {
                batteryInfo?.text = "100%"
                batteryImageView?.setImageResource(R.drawable.ic_battery_level_5)
                isBatteryAvailable = true
            }
        }


        // The master level is used only when batteryStatus is null. A non-null but unrecognised
        // code skips this step and ends in the 0% default.
        if (!isBatteryAvailable && hmDevice != null && hmDevice.batteryInfo != null) {
            val batteryLevelValue = hmDevice.batteryInfo.masterLevel
            if (hmDevice.batteryStatus == null){
                // A master level of -1 or lower is not shown; the default below is used for it.
                if (batteryLevelValue > -1) {
                    batteryInfo?.text = "$batteryLevelValue%"
                    // Thresholds are upper-exclusive. Example: 19 shows level 1, 20 shows level 2,
                    // 75 shows level 4 and 80 shows level 5, and the text is the raw number
                    // followed by a percent sign.
                    if (batteryLevelValue < 20) {
                        batteryImageView?.setImageResource(R.drawable.ic_battery_level_1)
                    } else if (batteryLevelValue < 50) {
                        batteryImageView?.setImageResource(R.drawable.ic_battery_level_2)
                    } else if (batteryLevelValue < 70) {
                        batteryImageView?.setImageResource(R.drawable.ic_battery_level_3)
                    } else if (batteryLevelValue < 80) {
                        batteryImageView?.setImageResource(R.drawable.ic_battery_level_4)
                    } else {
                        batteryImageView?.setImageResource(R.drawable.ic_battery_level_5)
                    }
                    isBatteryAvailable = true
                }
            }
        }

        // Reached when neither a known code nor a usable master level was found, for example a
        // code "1000" or a null code with masterLevel -1.
        if (!isBatteryAvailable) {
            batteryInfo?.text = "0%"
            batteryImageView?.setImageResource(R.drawable.ic_battery_level_1)
        }
    }

    /**
     * Sets start 16dp, top 6dp, right 0 and bottom bottomDp, each rounded to the nearest pixel.
     * The cast throws ClassCastException if the view's layout params are not MarginLayoutParams.
     */
    private fun setMargin(
        context: Context,
        appNameTV: CustomFontTextView,
        bottomDp: Float = 0f
    ) {
        val params = appNameTV.layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(
            dipToPixels(context, 16f).roundToInt(),
            dipToPixels(context, 6f).roundToInt(),
            0,
            dipToPixels(context, bottomDp).roundToInt()
        )
        // The params are assigned back so that the view requests a new layout with the new
        // margins.
        appNameTV.layoutParams = params
    }

    /**
     * Converts dp to pixels with the display density. Example: 16dp at density 2.0 gives 32f. The
     * value is left unrounded for the caller to round.
     */
    private fun dipToPixels(context: Context, dipValue: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dipValue,
            context.resources.displayMetrics
        )
    }
}
