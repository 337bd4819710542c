/*
 * Shows a full-width bottom dialog listing up to six preset radio stations of a device, filtered
 * to the device's current audio source, and lets the user pick one. The caller must call
 * setSelectedIndex before the dialog's view is created, because initView reads mainDevice and
 * selectedIndex only once to build SetPresetStationsAdapter. With no device the list has no
 * adapter. Tapping a row writes its 1-based slot number into the device's current station. The
 * positive and negative buttons report to the ButtonClickListener and then dismiss the dialog, and
 * a tap on the outside area dismisses it without reporting.
 */
package com.quavorio.jbl.portable.ui.tuner3

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.ui.customviews.WrapContentLinearLayoutManager
import com.quavorio.jbl.portable.utils.ScreenUtil
import com.quavorio.log.Logger
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.PresetStation

class SetPresetStationsDialogFragment : DialogFragment(), View.OnClickListener {
    companion object {
        val TAG = SetPresetStationsDialogFragment::class.java.simpleName
    }

    private lateinit var viewTouchOutside: View
    private lateinit var presetStationRecycleView: RecyclerView
    private var mSetPresetStationsAdapter: SetPresetStationsAdapter? = null
    private lateinit var positiveBtn: CustomFontTextView
    private lateinit var negativeBtn: CustomFontTextView
    private var mButtonClickListener: ButtonClickListener? = null
    /**
     * Row the adapter marks as selected when the list is built; it is set only through
     * setSelectedIndex.
     */
    private var selectedIndex = 0
    private var mainDevice: HmDevice? = null
    private val handler = Handler(Looper.getMainLooper())

    override fun onStart() {
        super.onStart()
        // Runs in onStart, when the dialog window exists, to stretch the window to the screen
        // width while its height follows the content.
        dialog?.window?.setLayout(
            (ScreenUtil.getScreenWidth(activity) * 1).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.HarmanBottomDialogStyle);
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_fragment_preset_fm_selection, container)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        viewTouchOutside = view.findViewById(R.id.view_touch_outside)
        presetStationRecycleView = view.findViewById(R.id.preset_station_recycle_view)
        positiveBtn = view.findViewById(R.id.btn_positive)
        negativeBtn = view.findViewById(R.id.btn_negative)
        viewTouchOutside.setOnClickListener(this)
        positiveBtn.setOnClickListener(this)
        negativeBtn.setOnClickListener(this)
        activity?.let { activity ->
            //preset station recyclerView
            val linearLayoutManager =
                WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            // If no device was set or it has no preset list, the adapter stays null and the list
            // stays empty; the later adapter calls are then skipped by the safe calls.
            var presetStationList = mainDevice?.presetStationList
            presetStationList?.let {
                //Filter preset stations by radioType
                var filteredList = handlePresetList(it)
                mSetPresetStationsAdapter =
                    SetPresetStationsAdapter(
                        activity,
                        filteredList
                    )
                Logger.d(TAG, " RADIO_RELATED filteredList: $filteredList")
            }
            presetStationRecycleView.layoutManager = linearLayoutManager
            presetStationRecycleView.adapter = mSetPresetStationsAdapter
            // The cast needs the RecyclerView's default animator; turning off change animations
            // stops rows from crossfading when they are rebound for a selection change.
            var itemAnimator = presetStationRecycleView.itemAnimator as DefaultItemAnimator
            itemAnimator.supportsChangeAnimations = false
            mSetPresetStationsAdapter?.setSelectedPosition(selectedIndex)
            mSetPresetStationsAdapter?.setOnItemClickListener(object :
                SetPresetStationsAdapter.OnItemClickListener {
                override fun onItemClick(
                    view: View,
                    position: Int,
                    type: PresetStation
                ) {
                    // position is the 0-based slot from handlePresetList, so tapping the third row
                    // (position 2) sets stationIndex 3, which matches the 1-based preset index.
                    mainDevice?.currentStation?.stationIndex = position + 1
                }
            })
        }
    }

    /**
     * Builds a fixed list of six slots, each starting as an empty PresetStation. Every preset
     * station whose radio type code equals the device's audio source value goes into slot
     * stationIndex - 1, so a matching preset with stationIndex 4 lands at index 3. Stations that
     * are not presets, have another type or have an index above 6 are dropped. If two stations
     * share an index the later one wins, and unfilled slots stay empty.
     */
    private fun handlePresetList(inputPresetStations: List<PresetStation>): MutableList<PresetStation> {
        val finalPresetStations = MutableList(6) { PresetStation() }
        inputPresetStations.forEach { presetStation ->
            val station = presetStation.station
            val isPreset = station?.isPreset == true
            val isRadioType = station?.radioType?.code?.toInt() == mainDevice?.audioSource?.value
            // A missing station or index counts as 0, which the slot check below skips.
            val stationIndex = station?.stationIndex ?: 0
            val maxChannelCount = 6
            if (isPreset && isRadioType && stationIndex <= maxChannelCount) {
                val newPreset = PresetStation()
                newPreset.station = presetStation.station
                newPreset.presetIndex = presetStation.station?.stationIndex ?: 0
                // Preset indexes are 1-based; anything below 1 has no slot
                if (stationIndex - 1 >= 0) {
                    finalPresetStations.set(stationIndex - 1, newPreset)
                }
            }
        }
        return finalPresetStations
    }


    fun show(fragmentManager: FragmentManager) {
        super.show(fragmentManager, TAG)
    }

    /**
     * Must be called before the dialog is shown, because the device and index are read only when
     * the view is built.
     */
    fun setSelectedIndex(index: Int, device: HmDevice) {
        this.mainDevice = device
        selectedIndex = index
    }

    fun setOnButtonClickListener(listener: ButtonClickListener) {
        this.mButtonClickListener = listener
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Tapping the area outside the content closes the dialog without notifying the
            // listener.
            R.id.view_touch_outside -> dismissAllowingStateLoss()
            R.id.btn_positive -> {
                // The listener runs before the dismiss; with no listener set, the dialog still
                // closes.
                mButtonClickListener?.onPositiveButtonClick()
                dismissAllowingStateLoss()
            }

            R.id.btn_negative -> {
                mButtonClickListener?.onNegativeButtonClick()
                dismissAllowingStateLoss()
            }
        }
    }

    interface ButtonClickListener {
        fun onPositiveButtonClick()
        fun onNegativeButtonClick()
    }

}
