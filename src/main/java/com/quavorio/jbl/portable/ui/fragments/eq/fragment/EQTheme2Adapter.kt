/*
 * Shows equaliser presets as a grid of cards and turns taps on them into preset selections, using
 * the connected speaker's state to decide how each tap is handled. onBindViewHolder draws each
 * card through EQViewHolder.setDetails and attaches a click handler. Depending on the device, a
 * tap either goes straight to OnItemSelectedListener or moves the single selected flag inside
 * eqPresetList and then redraws. mainDevice, customEQValues and the isDealy gate are shared by the
 * binding and click code. The update methods only store new values; a redraw happens on the next
 * bind or notify.
 */
package com.quavorio.jbl.portable.ui.fragments.eq.fragment

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.storage.JBLConnectPreferences
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.ui.fragments.eq.models.EQPresetListModel
import com.quavorio.jbl.portable.ui.fragments.eq.models.EQPresetModel
import com.quavorio.jbl.portable.ui.fragments.eq.view.EqualizerTheme2View
import com.quavorio.log.Logger
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.EQCategory
import com.quavorio.sdk.utils.AuraCastStatus
import com.quavorio.sdk.utils.DeviceRole
import com.quavorio.sdk.utils.DeviceUtils

class EQTheme2Adapter(
    private val context: Context,
    private val eqPresetList: EQPresetListModel,
    private val onItemListener: OnItemSelectedListener,
    private var mainDevice: HmDevice?
) : RecyclerView.Adapter<EQTheme2Adapter.EQViewHolder>() {

    /**
     * Click gate: true means a tap is accepted. addDelayClickEQCard clears it for 500 ms after
     * each accepted tap on the selection path.
     */
    private var isDealy: Boolean = false

    init {
        isDealy = true
    }

    companion object {
        const val TAG = "EQTheme2Adapter"
    }

    /**
     * Starts as five zero bands until updateEQValues is called, and is drawn only on the card
     * whose name equals "custom".
     */
    private var customEQValues: FloatArray = FloatArray(5) { 0F }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EQViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.recycler_item_eq_theme_2_card, parent, false)
        return EQViewHolder(view)
    }

    override fun onBindViewHolder(holder: EQViewHolder, position: Int) {
        val model: EQPresetModel = eqPresetList.eqList[position]
        // Read on every bind. The click lambda captures this value, so a tap uses the preference
        // as it was when the card was last bound.
        val isEditedByUser =
            JBLConnectPreferences.getBoolean("custom_eq_theme_2_edit_by_user", context)
        holder.setDetails(model, isEditedByUser)

        holder.constraintLayout.setOnClickListener {
            // A null device fails the role check, so it falls through to the direct listener calls
            // at the end. So does a connected mic (status byte 1) or any role other than NORMAL.
            if (mainDevice?.micConnectionStatus != 1.toByte() && mainDevice?.role == DeviceRole.NORMAL) {
                // Aura Cast on: the click goes straight to the listener
                if (DeviceUtils.isSupportFeatureProtocol4(mainDevice?.devicePid) && mainDevice?.auraCastStatus == AuraCastStatus.AURACAST) {
                    onItemListener.onItemSelectedPartyBoostAuraCastOn(model, true)
                    onItemListener.onItemSelected(model, true)
                    // Returning here keeps the tap from reaching the listener calls at the end a
                    // second time.
                    return@setOnClickListener
                }
                // The selection path runs only when the first advanced EQ setting's active
                // category is not RESERVED_1, and playtime boost is off or the device is not
                // 7-band. For example, boost status 1 on a 7-band device makes this false, so the
                // tap goes to the listener directly.
                if (mainDevice?.advancedEQSettings?.get(0)?.activeCategoryId != EQCategory.RESERVED_1 && ((mainDevice?.playtimeBoostStatus != 1.toByte()) || (!(DeviceUtils.is7BandEQ(mainDevice) || DeviceUtils.is7BandEQUIOnly(
                        mainDevice
                    ))))
                ) {
                    // A tap within 500 ms of the last accepted one is ignored. It still returns
                    // below rather than reaching the listener.
                    if (isDealy) {
                        addDelayClickEQCard()
                        //custom clicked while it has never been edited by the user
                        if (!isEditedByUser && model.displayName.equals(
                                "custom", true
                            )
                        ) {
                            Logger.d(TAG, "Custom first time edit")
                            for (item in eqPresetList.eqList.indices) {
                                val eqItem: EQPresetModel =
                                    eqPresetList.eqList[item]
                                eqItem.isSelected = false
                            }

                            // Keeps exactly one card selected. The listener gets true here, while
                            // resetData passes false.
                            eqPresetList.eqList[position].isSelected = true
                            notifyDataSetChanged()
                            onItemListener.onItemSelected(model, true)
                        } else {
                            // Only the clicked index can match, so this only checks whether the
                            // clicked card is already selected. If it is, the tap does nothing.
                            var isActiveBREnabled = false
                            for (item in eqPresetList.eqList.indices) {
                                val eqItem: EQPresetModel =
                                    eqPresetList.eqList[item]
                                val eqPosition: Int = position
                                if (eqItem.isSelected && item == eqPosition) {
                                    isActiveBREnabled = true
                                    Logger.d(TAG,"Selected EQ clicked again")
                                }
                            }
                            if (!isActiveBREnabled) {
                                Logger.d(TAG,"resetData and position is "+position)
                                resetData(position)
                            }
                        }
                    }
                    // Stops the selection path from also running the direct listener calls below.
                    return@setOnClickListener
                }
            }
            // This path leaves isSelected unchanged and does not redraw.
            onItemListener.onItemSelectedPartyBoostAuraCastOn(model, true)
            onItemListener.onItemSelected(model, true)
        }
    }
    /**
     * The delayed post is never cancelled, so the flag still flips back after 500 ms even if the
     * adapter is no longer shown.
     */
    private fun addDelayClickEQCard() {
        isDealy = false
        Handler(Looper.getMainLooper()).postDelayed({
            isDealy = true
        }, 500L)
    }

    /**
     * Does not redraw. Cards pick up the new device state on their next bind.
     */
    fun updateMainDevice(device: HmDevice) {
        this.mainDevice = device
    }

    /**
     * getItemCount reads this list live, so the caller must notify the adapter after replacing it.
     */
    fun updateEqList(eqList: List<EQPresetModel>) {
        this.eqPresetList.eqList = eqList
    }

    /**
     * Clears every flag and then sets the one at position, keeping the single-selection rule. The
     * listener runs before the redraw.
     */
    private fun resetData(position: Int) {
        for (item in eqPresetList.eqList.indices) {
            val eqItem: EQPresetModel = eqPresetList.eqList[item]
            eqItem.isSelected = false
        }
        eqPresetList.eqList[position].isSelected = true
        onItemListener.onItemSelected(eqPresetList.eqList[position], false)

        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return eqPresetList.eqList.size
    }

    /**
     * Keeps the given array itself, so later writes by the caller appear on the next bind of the
     * custom card.
     */
    fun updateEQValues(customValues: FloatArray) {
        this.customEQValues = customValues
    }

    /**
     * Inner class, so it reads the adapter's context, mainDevice and customEQValues directly.
     */
    inner class EQViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvEQName: CustomFontTextView = itemView.findViewById(R.id.tv_eq_name)
        var custEQView: EqualizerTheme2View = itemView.findViewById(R.id.eq_theme2)
        var eqImageView: ImageView = itemView.findViewById(R.id.eqImageView)
        var eqSignatureView: ImageView = itemView.findViewById(R.id.iv_signature_icon)
        var constraintLayout: ConstraintLayout = itemView.findViewById(R.id.eq2ParentLayout)

        fun setDetails(eqPresetModel: EQPresetModel, isUserChanged: Boolean) {
            // The match is case-sensitive: only names containing upper-case "SIGNATURE" get the
            // localised signature title.
            if (eqPresetModel.displayName?.contains("SIGNATURE") == true) {
                tvEQName.text = context.getText(R.string.jbl_signature)
            } else {
                tvEQName.text = eqPresetModel.displayName
            }

            // Highlighted when the card is selected on a non-protocol-4 device in NORMAL role
            // without a mic. It is also highlighted when selected on a protocol-4 device not in
            // Aura Cast without a mic. Otherwise only the signature card is highlighted: under
            // Aura Cast, with a mic (status 1), or in a non-NORMAL role on an older device. For
            // example, with a mic connected, only the signature card lights up, whatever
            // isSelected says.
            if ((!DeviceUtils.isSupportFeatureProtocol4(mainDevice?.devicePid) && eqPresetModel.isSelected && mainDevice?.role == DeviceRole.NORMAL && mainDevice?.micConnectionStatus != 1.toByte())
                || (eqPresetModel.isSelected && DeviceUtils.isSupportFeatureProtocol4(mainDevice?.devicePid) && mainDevice?.auraCastStatus == AuraCastStatus.NO_AURACAST && mainDevice?.micConnectionStatus != 1.toByte())
                || (DeviceUtils.isSupportFeatureProtocol4(mainDevice?.devicePid) && mainDevice?.auraCastStatus == AuraCastStatus.AURACAST && eqPresetModel.displayName?.contains("SIGNATURE") == true)
                || (mainDevice?.micConnectionStatus == 1.toByte() && eqPresetModel.displayName?.contains("SIGNATURE") == true)
                || (!DeviceUtils.isSupportFeatureProtocol4(mainDevice?.devicePid) && mainDevice?.role != DeviceRole.NORMAL && eqPresetModel.displayName?.contains("SIGNATURE") == true)) {
                // The first matching name wins, so a name containing both "SIGNATURE" and "CUSTOM"
                // gets the signature icon. Names matching none of these hide the icon.
                if (eqPresetModel.displayName?.contains("SIGNATURE") == true) {
                    eqSignatureView.visibility = View.VISIBLE
                    eqSignatureView.setImageResource(R.drawable.ic_jbl_signature_icon)
                } else if (eqPresetModel.displayName?.contains("CHILL") == true) {
                    eqSignatureView.visibility = View.VISIBLE
                    eqSignatureView.setImageResource(R.drawable.ic_chill_icon)
                } else if (eqPresetModel.displayName?.contains("ENERGETIC") == true) {
                    eqSignatureView.visibility = View.VISIBLE
                    eqSignatureView.setImageResource(R.drawable.ic_energetic_icon)
                } else if (eqPresetModel.displayName?.contains("VOCAL") == true) {
                    eqSignatureView.visibility = View.VISIBLE
                    eqSignatureView.setImageResource(R.drawable.ic_vocal_icon)
                } else if (eqPresetModel.displayName?.contains("CUSTOM") == true) {
                    eqSignatureView.visibility = View.VISIBLE
                    eqSignatureView.setImageResource(R.drawable.ic_custom_icon)
                } else if (eqPresetModel.displayName?.contains("SOUND BOOST") == true) {
                    eqSignatureView.visibility = View.VISIBLE
                    eqSignatureView.setImageResource(R.drawable.ic_sound_boost_icon_on)
                } else {
                    eqSignatureView.visibility = View.GONE
                }

                tvEQName.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.black
                    )
                )
                setBackground(constraintLayout, R.drawable.rect_eq_gradient)
            } else {
                if (eqPresetModel.displayName?.contains("SIGNATURE") == true) {
                    eqSignatureView.visibility = View.VISIBLE
                    eqSignatureView.setImageResource(R.drawable.ic_jbl_signature_icon_off)
                } else if (eqPresetModel.displayName?.contains("CHILL") == true) {
                    eqSignatureView.visibility = View.VISIBLE
                    eqSignatureView.setImageResource(R.drawable.ic_chill_icon_off)
                } else if (eqPresetModel.displayName?.contains("ENERGETIC") == true) {
                    eqSignatureView.visibility = View.VISIBLE
                    eqSignatureView.setImageResource(R.drawable.ic_energetic_icon_off)
                } else if (eqPresetModel.displayName?.contains("VOCAL") == true) {
                    eqSignatureView.visibility = View.VISIBLE
                    eqSignatureView.setImageResource(R.drawable.ic_vocal_icon_off)
                } else if (eqPresetModel.displayName?.contains("CUSTOM") == true) {
                    eqSignatureView.visibility = View.VISIBLE
                    eqSignatureView.setImageResource(R.drawable.ic_custom_icon_off)
                } else if (eqPresetModel.displayName?.contains("SOUND BOOST") == true) {
                    eqSignatureView.visibility = View.VISIBLE
                    eqSignatureView.setImageResource(R.drawable.ic_sound_boost_icon_off)
                } else {
                    eqSignatureView.visibility = View.GONE
                }
                // Unhighlighted cards keep black text when the device can act on a tap. They
                // switch to text_color_play for Aura Cast on protocol-4 devices, and for
                // non-NORMAL roles on older ones.
                if ((!DeviceUtils.isSupportFeatureProtocol4(mainDevice?.devicePid) && mainDevice?.role == DeviceRole.NORMAL) ||
                    (DeviceUtils.isSupportFeatureProtocol4(mainDevice?.devicePid) && mainDevice?.auraCastStatus != AuraCastStatus.AURACAST)) {
                    tvEQName.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.black
                        )
                    )
                } else {
                    tvEQName.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.text_color_play
                        )
                    )
                }
                setBackground(constraintLayout, R.drawable.rect_eq_bg)
            }
            // Ignores case but needs the whole name, so "Custom" matches here while "My Custom"
            // does not. The upper-case icon checks above use contains instead.
            if (eqPresetModel.displayName.equals("custom", true)) {
                eqImageView.visibility = View.GONE
                custEQView.visibility = View.VISIBLE
                // The custom card draws a live curve from customEQValues in place of a fixed
                // image.
                custEQView.setLevel(13)
                custEQView.setValues(customEQValues)
            } else {
                custEQView.visibility=View.GONE
                eqImageView.visibility = View.VISIBLE
                // Other presets show the drawable named by theme2Image.
                eqImageView.setImageResource(getImageByName(eqPresetModel.theme2Image))
            }
        }
    }

    private fun setBackground(constraintLayout: ConstraintLayout, eqPresetsShape: Int) {
        constraintLayout.setBackgroundResource(eqPresetsShape)
    }

    /**
     * Looks the resource up by name at run time and returns 0 when no drawable with that name
     * exists in the app package.
     */
    private fun getImageByName(selectedImage: String?): Int {
        return context.resources.getIdentifier(
            selectedImage,
            "drawable", context.packageName
        )
    }


    /**
     * Both methods pass their arguments unchanged to the same clickListener lambda; the method
     * names only mark where the call came from.
     */
    open class OnItemSelectedListener(val clickListener: (item: EQPresetModel, value: Boolean) -> Unit) {
        fun onItemSelected(eqPresetModel: EQPresetModel, isEditable: Boolean) {
            clickListener(eqPresetModel, isEditable)
        }
        fun onItemSelectedPartyBoostAuraCastOn(eqPresetModel: EQPresetModel, isEditable: Boolean) {
            clickListener(eqPresetModel, isEditable)
        }
    }
}
