/*
 * Drives a radio tuner screen that shows and controls the FM or DAB station on the main device.
 * `initView` binds the views and picks the starting radio type from the device's audio source. It
 * then registers `LiveData` observers that redraw the title, station details, tuning scale,
 * bookmark and preset row whenever the shared view model reports a change. User actions go back to
 * the view model as requests, and the screen is redrawn only when a new station or result is
 * observed: button clicks, scale drags, preset taps and the preset dialog's confirm button. The
 * fields `mRadioType`, `mCurrentStation`, `stationPlaying` and the preset adapter carry state
 * between these callbacks. The preset adapter must be created in `initPresetStationsView` before
 * any preset refresh can reach the list.
 */
package com.quavorio.jbl.portable.ui.tuner3

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavorio.jbl.portable.BaseFragment
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.ui.customviews.LoadingDialog
import com.quavorio.jbl.portable.ui.customviews.LoopScaleView
import com.quavorio.jbl.portable.ui.customviews.WrapContentLinearLayoutManager
import com.quavorio.jbl.portable.utils.AppUtils
import com.quavorio.jbl.portable.utils.ScreenUtil
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.jbl.portable.utils.Util
import com.quavorio.log.Logger
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.PresetStation
import com.quavorio.sdk.message.RadioInfo
import com.quavorio.sdk.utils.AudioSource
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Listens to clicks on its own controls and to the confirm and cancel buttons of the preset
 * dialog, which it registers on itself before showing that dialog.
 */
class RadiosFragment : BaseFragment<RadiosViewModel>(), View.OnClickListener, SetPresetStationsDialogFragment.ButtonClickListener {

    private lateinit var rootLayout: ConstraintLayout
    private lateinit var titleTextView: CustomFontTextView
    private lateinit var loopScaleView: LoopScaleView
    private lateinit var backImageView: ImageView
    private lateinit var radioSwitchImageView: ImageView
    private lateinit var scanningTextView: CustomFontTextView
    private lateinit var scanImageView: ImageView
    private lateinit var groupEmptyDab: Group
    private lateinit var favouriteImageView: ImageView
    private lateinit var favouriteStationIndexTextView: CustomFontTextView
    private lateinit var fmFrequencyTextView: CustomFontTextView
    private lateinit var stationNameTextView: CustomFontTextView
    private lateinit var previousImageView: ImageView
    private lateinit var playOrNotImageView: ImageView
    private lateinit var nextImageView: ImageView
    private lateinit var presetStationsTextView: CustomFontTextView
    private lateinit var presetStationsRecyclerView: RecyclerView
    private lateinit var tvScan: CustomFontTextView

    private var lastRadioType: RadioInfo.Type? = null

    private var scanStatusShowed = false

    /**
     * A single dialog instance is reused for every scan prompt, so callers check `isAdded` first
     * to avoid showing it twice.
     */
    private val scanAllStationsDialogFragment = ScanAllStationsDialogFragment()

    val loadingDialog = LoadingDialog()

    /**
     * Reused for every favourite click; this fragment is passed as its button listener each time
     * the dialog is shown.
     */
    private val setPresetStationsDialogFragment = SetPresetStationsDialogFragment()

    /**
     * Starts as FM and is overwritten by the device's audio source, by each observed station's
     * type, and by the switch button. The switch button sends the opposite of this value to the
     * view model.
     */
    private var mRadioType = RadioInfo.Type.FMRadio

    private var mManualSeekStep = 0.05f
    private var mSeekStep = 0.1f
    /**
     * Flipped locally when the play button is pressed, before the device answers. It is re-synced
     * from the station state only when an observed station carries a non-null state.
     */
    private var stationPlaying = false
    /**
     * Holds the last non-null station observed. Scale drags send a deep copy of it with a new
     * frequency, so they do nothing until the first station arrives.
     */
    private var mCurrentStation: RadioInfo.Station? = null

    /**
     * Stays null unless the device already had a preset list when `initData` ran, and
     * `handlePresetList` skips the refresh while it is null.
     */
    private var mPresetStationsAdapter: PresetStationsAdapterForRadiosPage? = null

    /**
     * `initView` does all view binding and observer registration here, so every observer is tied
     * to this view's lifecycle and is dropped when the view is destroyed.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_tuner_radios, container, false)
        initView(rootView)
        Logger.d(TAG, " RADIO_RELATED isRadioFragmentOnTheTopOfStack:${isRadioFragmentOnTheTopOfStack()}")
        return rootView
    }

    /**
     * The language and status-bar colour are applied before the base class's `onCreate` runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        UiUtils.changeLanguage(context, UiUtils.getCurrentLanguage(context))
        ScreenUtil.setStatusBarColor(requireContext(), requireActivity().window, ContextCompat.getColor(requireContext(), R.color.f5f5f5), true)
        super.onCreate(savedInstanceState)
    }

    /**
     * Only the string event "PAGE_FINISH_SELF" is handled; every other value is ignored. If the
     * fragment is no longer attached to an activity, nothing happens.
     */
    override fun onChanged(it: Any?) {
        if ("PAGE_FINISH_SELF" == it) {
            activity?.let {
                Logger.d(TAG, "PAGE_FINISH_SELF , STATE_DISCONNECTED, so go to product list")
                MainTabActivity.backToMainTabActivity(it)
                it.finish()
            }
        }
    }

    /**
     * Scoping the view model to the activity lets it outlive this fragment's view and gives the
     * same instance to any fragment that asks this activity's provider.
     */
    override fun createViewModel(): RadiosViewModel {
        return ViewModelProvider(requireActivity()).get(RadiosViewModel::class.java)
    }

    /**
     * The steps run in this order: bind the views, choose the radio type, wire the click
     * listeners, show the scanning state, run `initData`, observe the current station, then draw
     * the device's cached station.
     */
    private fun initView(rootView: View) {
        Logger.d(TAG, " RADIO_RELATED initView called")
        rootLayout = rootView.findViewById(R.id.layout_container)
        titleTextView = rootView.findViewById(R.id.tv_title)
        loopScaleView = rootView.findViewById(R.id.loopScaleView)
        backImageView = rootView.findViewById(R.id.iv_back)
        radioSwitchImageView = rootView.findViewById(R.id.iv_radio_switch)
        scanImageView = rootView.findViewById(R.id.iv_scan)
        scanningTextView = rootView.findViewById(R.id.tv_scanning)
        favouriteImageView = rootView.findViewById(R.id.iv_favorite)
        favouriteStationIndexTextView = rootView.findViewById(R.id.tv_favorite_station_index)
        fmFrequencyTextView = rootView.findViewById(R.id.tv_fm_frequency)
        stationNameTextView = rootView.findViewById(R.id.tv_station_name)
        previousImageView = rootView.findViewById(R.id.iv_previous)
        playOrNotImageView = rootView.findViewById(R.id.iv_play_or_not)
        nextImageView = rootView.findViewById(R.id.iv_next)
        presetStationsTextView = rootView.findViewById(R.id.tv_preset_stations)
        presetStationsRecyclerView = rootView.findViewById(R.id.preset_stations_recycler_view)
        tvScan = rootView.findViewById(R.id.tv_scan)
        groupEmptyDab = rootView.findViewById(R.id.group_empty_dab)

        // An FM source selects FM and a DAB source selects DAB; any other value falls back to FM.
        // With no main device, `mRadioType` keeps its FM default and the title keeps the layout's
        // text.
        mainDevice?.let {
            val audioSource = it.audioSource.value
            Logger.d(TAG, " RADIO_RELATED RADIO_PLAYER_RELATED audioSource: $audioSource")
            if (audioSource == AudioSource.FM_AUDIO.value) {
                titleTextView.text = getString(R.string.label_fm_radio)
                mRadioType = RadioInfo.Type.FMRadio
                loopScaleView.visibility = View.VISIBLE
            } else if (audioSource == AudioSource.DAB_AUDIO.value) {
                titleTextView.text = getString(R.string.label_dab_radio)
                mRadioType = RadioInfo.Type.DABRadio
                loopScaleView.visibility = View.GONE
            } else {
                titleTextView.text = getString(R.string.label_fm_radio)
                mRadioType = RadioInfo.Type.FMRadio
                loopScaleView.visibility = View.VISIBLE
            }
        }

        backImageView.setOnClickListener(this)
        scanImageView.setOnClickListener(this)
        radioSwitchImageView.setOnClickListener(this)
        favouriteImageView.setOnClickListener(this)
        previousImageView.setOnClickListener(this)
        playOrNotImageView.setOnClickListener(this)
        nextImageView.setOnClickListener(this)
        tvScan.setOnClickListener(this)

        // The screen starts in the scanning state with the controls dimmed; the station observer
        // or the final `updateCurrentStationViews` call replaces it once a station is known.
        scanningTextView.text = getString(R.string.label_scanning)
        showScanningViews(true)
        updateRadioControlButtonStatus(false)
        initData()
        // Each emission re-enables the scan button, refreshes the radio type and redraws the
        // station through `updateCurrentStationViews`. The extra view settings below are then
        // applied on top.
        viewModel?.currentStation?.observe(viewLifecycleOwner) {
            Logger.d(TAG, " RADIO_RELATED currentStationLiveData: $it")
            scanImageView.isEnabled = true
            scanImageView.alpha = 1.0f
            viewModel?.updateRadioType(mainDevice)
            updateCurrentStationViews(it)

            // The preset row is rebuilt on every station emission, so its highlight follows the
            // current station index.
            mainDevice?.let {
                val list: MutableList<PresetStation>? = it.presetStationList
                list?.let {
                    handlePresetList(list)
                }
            }

            // A non-null station also unlocks the preset row, which the previous and next buttons
            // lock while a seek is pending.
            if (it != null) {
                updatePresetsClickStatus(true)
                scanningTextView.visibility = View.GONE
                mCurrentStation = it
                groupEmptyDab.visibility = View.GONE
                previousImageView.visibility = View.VISIBLE
                nextImageView.visibility = View.VISIBLE
                playOrNotImageView.visibility = View.VISIBLE
                updateRadioControlButtonStatus(true)
                // Storing the station on the device keeps `mainDevice.currentStation` in step with
                // the screen, since the favourite, scan and preset-confirm handlers read it from
                // there.
                mainDevice?.setCurrentStation(it)
                // A null state leaves `stationPlaying` as it was, so the icon below keeps its last
                // meaning.
                if (it.state != null) {
                    stationPlaying = it.state == RadioInfo.State.Playing
                }
                if (stationPlaying) {
                    playOrNotImageView.setImageResource(R.drawable.ic_radio_stop)
                } else {
                    playOrNotImageView.setImageResource(R.drawable.ic_radio_pause)
                }

                // The station's own type overrides whatever type the switch button or the audio
                // source chose. For DAB the station name goes into the frequency text view.
                it.radioType?.let { type ->
                    viewModel?.updateCurrentDeviceAudioSource(mainDevice, type)
                    when (type) {
                        RadioInfo.Type.DABRadio -> {
                            mainDevice?.setCurrentRadioType(RadioInfo.Type.DABRadio)
                            titleTextView.text = getString(R.string.label_dab_radio)
                            mRadioType = RadioInfo.Type.DABRadio
                            loopScaleView.visibility = View.GONE
                            favouriteImageView.visibility = View.VISIBLE
                            favouriteStationIndexTextView.visibility = View.VISIBLE
                            stationNameTextView.visibility = View.VISIBLE
                            it.stationName?.let {
                                Logger.d(TAG, " RADIO_RELATED currentStationLiveData set DAB station name value: $it")
                                fmFrequencyTextView.visibility = View.VISIBLE
                                fmFrequencyTextView.text = it
                            }
                        }
                        RadioInfo.Type.FMRadio -> {
                            mainDevice?.setCurrentRadioType(RadioInfo.Type.FMRadio)
                            titleTextView.text = getString(R.string.label_fm_radio)
                            mRadioType = RadioInfo.Type.FMRadio
                            loopScaleView.visibility = View.VISIBLE
                            favouriteImageView.visibility = View.VISIBLE
                            favouriteStationIndexTextView.visibility = View.VISIBLE
                            stationNameTextView.visibility = View.VISIBLE
                            it.frequency?.let {
                                Logger.d(TAG, " RADIO_RELATED currentStationLiveData set FM frequency value: $it")
                                fmFrequencyTextView.visibility = View.VISIBLE
                                // Formats with exactly two decimals in the default locale; for
                                // example, 98.5 becomes "98.50" in an English locale or "98,50" in
                                // a German one.
                                val numberFormat = NumberFormat.getNumberInstance()
                                numberFormat.minimumFractionDigits = 2
                                numberFormat.maximumFractionDigits = 2
                                val frequencyStr = numberFormat.format(it)
                                fmFrequencyTextView.text = frequencyStr

                                loopScaleView.setCurrentScale(it)
                            }
                        }
                    }
                }

                // The bookmark is marked only when the station's type code, as an integer, equals
                // the device's audio source value. For example, a preset FM station arriving while
                // the source is DAB shows as unmarked.
                if (it.isPreset == true) {
                    if (it.radioType?.code?.toInt() == mainDevice?.audioSource?.value) {
                        Logger.d(TAG, " RADIO_RELATED currentStationLiveData itStation.radioType?.code?.toInt() : ${it.radioType?.code?.toInt()}")
                        Logger.d(TAG, " RADIO_RELATED currentStationLiveData mainDevice?.audioSource?.value : ${mainDevice?.audioSource?.value}")
                        favouriteImageView.setImageResource(R.drawable.ic_bookmark_marked)
                        favouriteStationIndexTextView.visibility = View.VISIBLE
                        favouriteStationIndexTextView.text = it.stationIndex.toString()
                    } else {
                        favouriteImageView.setImageResource(R.drawable.ic_bookmark_unmarked)
                        favouriteStationIndexTextView.visibility = View.GONE
                        favouriteStationIndexTextView.text = ""
                    }
                } else {
                    favouriteImageView.setImageResource(R.drawable.ic_bookmark_unmarked)
                    favouriteStationIndexTextView.visibility = View.GONE
                    favouriteStationIndexTextView.text = ""
                }
            } else {
                // A null station clears the frequency text and the bookmark. The visibility of the
                // other controls was already set by `updateCurrentStationViews(null)` above.
                Logger.d(TAG, " RADIO_RELATED currentStationLiveData: $it, no station details")
                fmFrequencyTextView.text = ""
                favouriteImageView.setImageResource(R.drawable.ic_bookmark_unmarked)
                favouriteStationIndexTextView.text = ""
                favouriteStationIndexTextView.visibility = View.GONE
            }
        }
        // Draws the station the device already holds, so the screen is not left in the scanning
        // state until the first `LiveData` emission.
        updateCurrentStationViews(mainDevice?.currentStation)
    }

    /**
     * Builds exactly six empty slots and puts each preset of the current audio source into slot
     * `stationIndex` − 1. For example, index 3 lands in slot 2, while index 0, negative indexes
     * and indexes above 6 are dropped. A later preset with the same index overwrites an earlier
     * one. Each filled slot is a new `PresetStation` that points to the same station object as the
     * input.
     */
    private fun filterPresetList(inputPresetStations: List<PresetStation>) : List<PresetStation> {
        val presetStations= ArrayList<PresetStation>(6)
        for (i in 0 until 6) {
            val presetStation = PresetStation()
            presetStations.add(presetStation)
        }

        for (presetStation  in inputPresetStations) {
            if (presetStation.station?.isPreset == true) {
                if (presetStation.station?.radioType?.code?.toInt() == mainDevice?.audioSource?.value) {
                    presetStation.station?.stationIndex?.let {
                        var presetIndex = it
                        if (presetIndex <= 6) {
                            val presetStationNew = PresetStation()
                            presetStationNew.station = presetStation.station
                            presetStationNew.presetIndex = presetStation.station?.stationIndex ?: 0
                            presetIndex = presetIndex - 1
                            if (presetIndex >= 0) {
                                presetStations[presetIndex] = presetStationNew
                            }
                        }
                    }
                }
            }
        }
        return presetStations
    }


    /**
     * Places the presets of the current audio source into six slots and refreshes the adapter.
     */
    private fun handlePresetList(inputPresetStations: MutableList<PresetStation>) {
        val presetStations= ArrayList<PresetStation>(6)
        for (i in 0 until 6) {
            val presetStation = PresetStation()
            presetStations.add(presetStation)
        }

        // Presets whose station is not flagged as a preset, or whose type code differs from the
        // device's audio source, are skipped, so the row only shows stations of the active band.
        for (presetStation  in inputPresetStations) {
            if (presetStation.station?.isPreset == true) {
                if (presetStation.station?.radioType?.code?.toInt() == mainDevice?.audioSource?.value) {
                    presetStation.station?.stationIndex?.let {
                        var presetIndex = it
                        // Index 7 fails this test, and index 0 passes it but becomes −1 below, so
                        // only 1 to 6 reach a slot.
                        if (presetIndex <= 6) {
                            val presetStationNew = PresetStation()
                            presetStationNew.station = presetStation.station
                            presetStationNew.presetIndex = presetStation.station?.stationIndex ?: 0
                            presetIndex = presetIndex - 1
                            if (presetIndex >= 0) {
                                presetStations[presetIndex] = presetStationNew
                            }
                        }
                    }
                }
            }
        }
        // The device's current station index is passed with the list, or −1 when there is no
        // current station or index.
        mPresetStationsAdapter?.let {
            it.updateDataList(presetStations, mainDevice?.currentStation?.stationIndex ?: -1)
        }
    }

    /**
     * Configures the tuning scale from the device's radio settings and registers the remaining
     * view-model observers and scale listeners. It must run after `initView` has bound the views,
     * because every block below touches them.
     */
    private fun initData() {
        Logger.d(TAG, " RADIO_RELATED initData called")

        mainDevice?.radioInfo?.setting?.let {
            // The scale item size is 0.5 divided by the manual seek step, truncated. For example,
            // a step of 0.05 gives 10, 0.1 gives 5, and 0.2 gives 2 (from 2.5). A step of 0 gives
            // `Int.MAX_VALUE`.
            it.manualSeekStep?.let { step ->
                loopScaleView.setScaleItemSize((0.5f / step).toInt())
            }
            it.startFrequency?.let {
                loopScaleView.setMinScaleValue(it)
            }
            it.endFrequency?.let {
                loopScaleView.setMaxScaleValue(it)
            }
        }

        // An audio source of 0 closes the screen through the activity's back handling; null and
        // any other value are ignored here.
        viewModel?.audioSourceLiveData?.observe(viewLifecycleOwner) {
            if (it != null) {
                if (it == 0) {
                    Logger.d(TAG, " Audio Source is changed to no audio source, so close the radio screen")
                    requireActivity().onBackPressed()
                }
            }
        }

        // Each new preset list from the view model is copied into a mutable list and placed into
        // the six slots.
        viewModel?.presetStationListLiveData?.observe(viewLifecycleOwner) {
            Logger.d(TAG, " RADIO_RELATED presetStationListLiveData: $it")
            it?.let {
                handlePresetList(it.toMutableList())
            }
        }

        // The adapter is only created here, so the preset row stays empty if the device had no
        // list at this point.
        mainDevice?.presetStationList?.let {
            initPresetStationsView(it)
        }

        // Both step callbacks ignore their argument and read the scale's current value. They round
        // it to two decimals with `HALF_UP` and ask the view model to activate a copy of the
        // current station at that frequency. For example, 98.1f widens to 98.09999847… as a double
        // and rounds back to 98.10.
        loopScaleView.setOnAddOrMinusScaleListener(object : LoopScaleView.OnAddOrMinusScaleListener{
            override fun onAdd(value: Float) {
                val currentScale = loopScaleView.currentScale
                Logger.d(TAG, " RADIO_RELATED LoopScaleView getCurrentScale onAdd: $currentScale")
                Logger.d(TAG, " RADIO_RELATED LoopScaleView mCurrentStation onAdd: ${mCurrentStation.toString()}")
                mCurrentStation?.let {
                    val station = it.deepCopy()
                    station.frequency = BigDecimal(currentScale.toDouble()).setScale(2, RoundingMode.HALF_UP).toFloat()
                    viewModel?.activeStation(station)
                }
            }

            override fun onMinus(value: Float) {
                val currentScale = loopScaleView.currentScale
                Logger.d(TAG, " RADIO_RELATED LoopScaleView getCurrentScale onMinus: $currentScale")
                Logger.d(TAG, " RADIO_RELATED LoopScaleView mCurrentStation onMinus: ${mCurrentStation.toString()}")
                mCurrentStation?.let {
                    val station = it.deepCopy()
                    station.frequency = BigDecimal(currentScale.toDouble()).setScale(2, RoundingMode.HALF_UP).toFloat()
                    viewModel?.activeStation(station)
                }
            }
        })
        // Drag changes use the callback's value with the same two-decimal `HALF_UP` rounding.
        // `mCurrentStation` itself is never changed here, only its copy.
        loopScaleView.setOnValueChangeListener(object : LoopScaleView.OnValueChangeListener{
            override fun onValueChange(newValue: Float) {
                Logger.d(TAG, " RADIO_RELATED LoopScaleView onValueChange: $newValue")
                val newValueInvoke = BigDecimal(newValue.toDouble()).setScale(2, RoundingMode.HALF_UP).toFloat()
                mCurrentStation?.let {
                    val station = it.deepCopy()
                    station.frequency = newValueInvoke
                    viewModel?.activeStation(station)
                }
            }
        })

        // Only a successful switch updates the title, the scale and the device's audio source; a
        // failed or null result leaves the screen unchanged.
        viewModel?.switchRadioTypeLiveData?.observe(viewLifecycleOwner) {
            if (it?.switchSuccess == true) {
                when (it.radioType) {
                    RadioInfo.Type.FMRadio -> {
                        titleTextView.text = getString(R.string.label_fm_radio)
                        mRadioType = RadioInfo.Type.FMRadio
                        loopScaleView.visibility = View.VISIBLE
                        viewModel?.updateCurrentDeviceAudioSource(mainDevice, mRadioType)
                    }
                    RadioInfo.Type.DABRadio -> {
                        titleTextView.text = getString(R.string.label_dab_radio)
                        mRadioType = RadioInfo.Type.DABRadio
                        loopScaleView.visibility = View.GONE
                        viewModel?.updateCurrentDeviceAudioSource(mainDevice, mRadioType)
                    }
                }
            }
        }

        mainDevice?.let {
            it.radioInfo?.setting?.let {
                it.manualSeekStep?.let {
                    mManualSeekStep = it
                }
                it.seekStep?.let {
                    mSeekStep = it
                }
            }
        }

        // Later setting changes redo the scale size and frequency range exactly as the start-up
        // block above does.
        viewModel?.radioSettingLiveData?.observe(viewLifecycleOwner) {
            it?.let {
                Logger.d(TAG, " RADIO_RELATED radioSettingLiveData: $it")
                it.manualSeekStep?.let {
                    mManualSeekStep = it
                }
                it.seekStep?.let {
                    mSeekStep = it
                }
                it.manualSeekStep?.let { step ->
                    loopScaleView.setScaleItemSize((0.5f / step).toInt())
                }
                it.startFrequency?.let {
                    loopScaleView.setMinScaleValue(it)
                }
                it.endFrequency?.let {
                    loopScaleView.setMaxScaleValue(it)
                }
            }
        }

        // Any emission, whatever its value, sets the stop icon; the stop observer below likewise
        // always sets the pause icon.
        viewModel?.playStationLiveData?.observe(viewLifecycleOwner) {
            Logger.d(TAG, " RADIO_RELATED playStationLiveData isPlay: $it")
            playOrNotImageView.setImageResource(R.drawable.ic_radio_stop)
        }
        viewModel?.stopStationLiveData?.observe(viewLifecycleOwner) {
            Logger.d(TAG, " RADIO_RELATED stopStationLiveData isStop: $it")
            playOrNotImageView.setImageResource(R.drawable.ic_radio_pause)
        }
    }

    private fun stationScanStatusNotify(station: RadioInfo.Station?) {
        station?.radioType?.let {
            mainDevice?.setCurrentRadioType(it)
            when (it) {
                RadioInfo.Type.FMRadio -> {

                }
                RadioInfo.Type.DABRadio -> {
                    if (station.stationScanStatus == 0
                        || station.stationScanStatus == 2) {
                        if (isRadioFragmentOnTheTopOfStack() && !scanAllStationsDialogFragment.isAdded && scanStatusShowed == false) {
                            scanStatusShowed = true
                            scanAllStationsDialogFragment.show(childFragmentManager, object : ScanAllStationsDialogFragment.ButtonClickListener{
                                override fun onPositiveButtonClick() {
                                    launchStationsFragment()
                                    scanAllStationsDialogFragment.dismissAllowingStateLoss()
                                }

                                override fun onNegativeButtonClick() {
                                    scanAllStationsDialogFragment.dismissAllowingStateLoss()
                                }
                            })
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the root padding after one second on the main looper. It then passes the device's
     * connect address under "KEY_DEVICE_HOLDER" and hands a new `StationsFragment` to `AppUtils`
     * for the container.
     */
    private fun launchStationsFragment() {
        Handler(Looper.getMainLooper()).postDelayed(Runnable {
            rootLayout.setPadding(0, 0, 0, 0)
        }, 1000)
        val stationsFragment = StationsFragment()
        val bundle = Bundle()
        bundle.putString("KEY_DEVICE_HOLDER", mainDevice?.connectAddress)
        stationsFragment.arguments = bundle
        AppUtils.setFragmentToContainer(requireActivity(), stationsFragment, 2, R.id.container)
    }

    /**
     * Sets up a horizontal preset row. A tap redraws the screen at once from the tapped station,
     * before the device confirms, and moves the scale for FM stations.
     */
    private fun initPresetStationsView(it: MutableList<PresetStation>) {
        Logger.d(TAG, " RADIO_RELATED initPresetStationsView presetStationList: ${it.toString()}")
        presetStationsRecyclerView.layoutManager = WrapContentLinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        mPresetStationsAdapter = PresetStationsAdapterForRadiosPage(requireActivity(), it, mainDevice?.currentStation?.stationIndex ?: -1)
        presetStationsRecyclerView.adapter = mPresetStationsAdapter
        mPresetStationsAdapter?.setOnItemClickListener(object : PresetStationsAdapterForRadiosPage.OnItemClickListener {
            override fun onItemClick(view: View, position: Int, presetStation: PresetStation?) {
                presetStation?.station?.let {
                    Logger.d(TAG, " RADIO_RELATED PresetStationsAdapter onItemClick station: $it")
                    updateCurrentStationViews(it)
                    if (it.radioType == RadioInfo.Type.FMRadio) {
                        it.frequency?.let {
                            loopScaleView.setCurrentScale(it)
                        }
                    }

                    // A station without a radio type is drawn but never sent to the view model for
                    // activation.
                    it.radioType?.let { type ->
                        if (lastRadioType != type) {
                            lastRadioType = type
                        }
                        mainDevice?.setCurrentRadioType(type)
                        viewModel?.activePresetStation(it)
                    }
                }
            }
        })
    }

    /**
     * Disabled controls are also shown at half opacity; the tuning scale is gated through its
     * `isAvailable` flag rather than `setEnabled`.
     */
    private fun updateRadioControlButtonStatus(enable: Boolean) {
        previousImageView.setEnabled(enable)
        playOrNotImageView.setEnabled(enable)
        nextImageView.setEnabled(enable)
        loopScaleView.isAvailable = enable

        previousImageView.alpha = if (enable) 1.0f else 0.5f
        playOrNotImageView.alpha = if (enable) 1.0f else 0.5f
        nextImageView.alpha = if (enable) 1.0f else 0.5f
        loopScaleView.alpha = if (enable) 1.0f else 0.5f
    }

    /**
     * Gates preset taps in both the list view and the adapter, and dims the label and the list
     * together.
     */
    private fun updatePresetsClickStatus(enable: Boolean) {
        presetStationsRecyclerView.isEnabled = enable
        mPresetStationsAdapter?.setClickable(enable)
        presetStationsTextView.alpha = if (enable) 1.0f else 0.5f
        presetStationsRecyclerView.alpha = if (enable) 1.0f else 0.5f
    }
    private fun showLoadingDialog() {
        if (loadingDialog.isAdded == false) {
            loadingDialog.show(childFragmentManager)
        }
        CoroutineScope(Dispatchers.IO).launch {
            delay(2000L)
            withContext(Dispatchers.Main) {
                dismissLoadingDialogIfAdded()
            }
        }
    }

    /**
     * Dispatches on the clicked view's id. The scan, favourite and `tv_scan` branches return early
     * when `Util.isFastClick()` reports true.
     */
    override fun onClick(v: View?) {
        v?.let {
            Logger.d(TAG, " RADIO_RELATED onClick id = ${resources.getResourceEntryName(it.id)}")
        }
        when (v?.id) {
            R.id.iv_back -> {
                closeFragment()
            }
            // For a current FM station whose scan status is 0 or 2, a confirm dialog is offered
            // and the method returns even if the dialog was already showing. Every other case,
            // including DAB and having no current station, opens the station list directly.
            R.id.iv_scan -> {
                if (Util.isFastClick()) {
                    return
                }
                mainDevice?.currentStation?.radioType?.let {
                    when (it) {
                        RadioInfo.Type.FMRadio -> {
                            if (mainDevice?.currentStation?.stationScanStatus == 0
                                || mainDevice?.currentStation?.stationScanStatus == 2) {
                                if (!scanAllStationsDialogFragment.isAdded) {
                                    scanAllStationsDialogFragment.show(childFragmentManager, object : ScanAllStationsDialogFragment.ButtonClickListener{
                                        override fun onPositiveButtonClick() {
                                            launchStationsFragment()
                                            scanAllStationsDialogFragment.dismissAllowingStateLoss()
                                        }

                                        override fun onNegativeButtonClick() {
                                            scanAllStationsDialogFragment.dismissAllowingStateLoss()
                                        }
                                    })
                                }
                                return
                            }
                        }
                        RadioInfo.Type.DABRadio -> {

                        }
                    }
                }
                launchStationsFragment()
            }
            // Toggles the local type and requests the switch. The title and scale change only when
            // `switchRadioTypeLiveData` later reports success.
            R.id.iv_radio_switch -> {
                mRadioType = when (mRadioType) {
                    RadioInfo.Type.FMRadio -> RadioInfo.Type.DABRadio
                    RadioInfo.Type.DABRadio -> RadioInfo.Type.FMRadio
                }

                viewModel?.switchRadioType(mRadioType)
            }
            // Does nothing without a current station or while the preset dialog is already
            // showing.
            R.id.iv_favorite -> {
                if (Util.isFastClick()) {
                    return
                }

                if (mainDevice?.currentStation != null) {
                    if (setPresetStationsDialogFragment.isAdded) {
                        return
                    }
                    var presets = mainDevice?.presetStationList
                    var selectedPresetStationIndex = 0
                    // First free preset slot; wraps to the first slot when all six are taken
                    presets?.let {
                        val filteredList = filterPresetList(it)

                        for (index in 0 until filteredList.size) {
                            val presetStation = filteredList.get(index)
                            if (presetStation.station == null) {
                                break
                            }
                            selectedPresetStationIndex += 1
                        }
                    }

                    Logger.d(TAG, "RADIO_RELATED selectedPresetIndex before: $selectedPresetStationIndex")
                    selectedPresetStationIndex = if (selectedPresetStationIndex >= 6) 0 else selectedPresetStationIndex
                    Logger.d(TAG, "RADIO_RELATED selectedPresetIndex after : $selectedPresetStationIndex")

                    // The device station gets a 1-based index while the dialog gets the 0-based
                    // slot. For example, with slots 1 and 2 taken and slot 3 empty, the loop stops
                    // at 2, so the dialog gets 2 and the station index becomes 3.
                    mainDevice?.currentStation?.stationIndex = selectedPresetStationIndex + 1

                    setPresetStationsDialogFragment.setSelectedIndex(selectedPresetStationIndex, mainDevice)

                    setPresetStationsDialogFragment.setOnButtonClickListener(this)
                    setPresetStationsDialogFragment.show(childFragmentManager)
                }
            }
            // Locks the scan button and presets while the seek is pending. The station observer
            // unlocks the scan button on any emission, and the presets only when a non-null
            // station arrives.
            R.id.iv_previous -> {
                showScanningViews(true)
                scanImageView.isEnabled = false
                scanImageView.alpha = 0.5f
                updatePresetsClickStatus(false)
                viewModel?.prevOrNextStation(true)
            }
            // The local flag is flipped before asking the device; the play and stop observers set
            // the icon when they fire.
            R.id.iv_play_or_not -> {
                stationPlaying = !stationPlaying

                if (stationPlaying) {
                    viewModel?.playStation()
                } else {
                    viewModel?.stopStation()
                }
            }
            R.id.iv_next -> {
                showScanningViews(true)
                scanImageView.isEnabled = false
                scanImageView.alpha = 0.5f
                updatePresetsClickStatus(false)
                viewModel?.prevOrNextStation(false)
            }
            // Always opens the station list, with no scan-status check.
            R.id.tv_scan -> {
                if (Util.isFastClick()) {
                    return
                }
                launchStationsFragment()
            }
        }
    }

    /**
     * Hiding the scanning state does not re-enable the controls; only showing it disables them.
     */
    private fun showScanningViews(show: Boolean) {
        if (show) {
            favouriteImageView.visibility = View.GONE
            favouriteStationIndexTextView.visibility = View.GONE
            fmFrequencyTextView.visibility = View.GONE
            stationNameTextView.visibility = View.GONE
            scanningTextView.visibility = View.VISIBLE
            updateRadioControlButtonStatus(false)
        } else {
            favouriteImageView.visibility = View.VISIBLE
            favouriteStationIndexTextView.visibility = View.VISIBLE
            fmFrequencyTextView.visibility = View.VISIBLE
            stationNameTextView.visibility = View.VISIBLE
            scanningTextView.visibility = View.GONE
        }
    }

    private fun updateCurrentStationViews(currentRadioStation: RadioInfo.Station?) {
        // A non-null station makes all controls visible and enabled; the station details below
        // appear only when a DAB name or an FM frequency is present.
        currentRadioStation?.let { it ->
            scanningTextView.visibility = View.GONE
            groupEmptyDab.visibility = View.GONE
            previousImageView.visibility = View.VISIBLE
            playOrNotImageView.visibility = View.VISIBLE
            nextImageView.visibility = View.VISIBLE
            updateRadioControlButtonStatus(true)

            it.radioType?.let {
                when (it) {
                    // DAB shows the scan button and hides the tuning scale, while FM does the
                    // opposite.
                    RadioInfo.Type.DABRadio -> {
                        scanImageView.visibility = View.VISIBLE
                        mainDevice?.setCurrentRadioType(RadioInfo.Type.DABRadio)
                        titleTextView.text = getString(R.string.label_dab_radio)
                        mRadioType = RadioInfo.Type.DABRadio
                        loopScaleView.visibility = View.GONE
                        currentRadioStation.stationName?.let {
                            favouriteImageView.visibility = View.VISIBLE
                            favouriteStationIndexTextView.visibility = View.VISIBLE
                            fmFrequencyTextView.visibility = View.VISIBLE
                            stationNameTextView.visibility = View.VISIBLE
                            Logger.d(TAG, " RADIO_RELATED updateCurrentStationViews set DAB station name value: $it")
                            fmFrequencyTextView.text = it
                        }
                    }
                    RadioInfo.Type.FMRadio -> {
                        scanImageView.visibility = View.GONE
                        mainDevice?.setCurrentRadioType(RadioInfo.Type.FMRadio)
                        titleTextView.text = getString(R.string.label_fm_radio)
                        mRadioType = RadioInfo.Type.FMRadio
                        loopScaleView.visibility = View.VISIBLE
                        currentRadioStation.frequency?.let {
                            favouriteImageView.visibility = View.VISIBLE
                            favouriteStationIndexTextView.visibility = View.VISIBLE
                            fmFrequencyTextView.visibility = View.VISIBLE
                            stationNameTextView.visibility = View.VISIBLE
                            val numberFormat = NumberFormat.getNumberInstance()
                            numberFormat.minimumFractionDigits = 2
                            numberFormat.maximumFractionDigits = 2
                            val frequencyStr = numberFormat.format(it)
                            Logger.d(TAG, " RADIO_RELATED updateCurrentStationViews set FM station name value: $it")
                            fmFrequencyTextView.text = frequencyStr

                            loopScaleView.setCurrentScale(it)
                        }
                    }
                }
            }

            // Applies the same rule as the station observer: the bookmark is marked only if the
            // station is a preset of the band that matches the device's audio source.
            if (currentRadioStation.isPreset == true) {
                if (currentRadioStation.radioType?.code?.toInt() == mainDevice?.audioSource?.value) {
                    Logger.d(TAG, " RADIO_RELATED updateCurrentStationViews itStation.radioType?.code?.toInt() : ${currentRadioStation.radioType?.code?.toInt()}")
                    Logger.d(TAG, " RADIO_RELATED updateCurrentStationViews mainDevice?.audioSource?.value : ${mainDevice?.audioSource?.value}")
                    favouriteImageView.setImageResource(R.drawable.ic_bookmark_marked)
                    favouriteStationIndexTextView.visibility = View.VISIBLE
                    favouriteStationIndexTextView.text = currentRadioStation.stationIndex.toString()
                } else {
                    favouriteImageView.setImageResource(R.drawable.ic_bookmark_unmarked)
                    favouriteStationIndexTextView.visibility = View.GONE
                    favouriteStationIndexTextView.text = ""
                }
            } else {
                favouriteImageView.setImageResource(R.drawable.ic_bookmark_unmarked)
                favouriteStationIndexTextView.visibility = View.GONE
                favouriteStationIndexTextView.text = ""
            }
        } ?: run {
            // With no station, all station controls are hidden and disabled. The title follows the
            // device's current radio type, and DAB also shows the empty-state group.
            favouriteImageView.visibility = View.GONE
            favouriteStationIndexTextView.visibility = View.GONE
            fmFrequencyTextView.visibility = View.GONE
            stationNameTextView.visibility = View.GONE
            scanningTextView.visibility = View.GONE
            previousImageView.visibility = View.GONE
            playOrNotImageView.visibility = View.GONE
            nextImageView.visibility = View.GONE

            mainDevice?.currentRadioType?.let {
                when (it) {
                    RadioInfo.Type.FMRadio -> {
                        titleTextView.text = getString(R.string.label_fm_radio)
                        loopScaleView.visibility = View.VISIBLE
                    }
                    RadioInfo.Type.DABRadio -> {
                        titleTextView.text = getString(R.string.label_dab_radio)
                        loopScaleView.visibility = View.GONE
                        groupEmptyDab.visibility = View.VISIBLE
                    }
                }
            }

            updateRadioControlButtonStatus(false)
        }
    }

    /**
     * Returns true when the last entry in the activity's fragment list is any `RadiosFragment`,
     * not necessarily this instance, and false for an empty list or a detached fragment.
     */
    private fun isRadioFragmentOnTheTopOfStack(): Boolean {
        activity?.supportFragmentManager?.fragments?.let {
            val stackSize = it.size
            if (stackSize > 0 && it[it.size - 1] is RadiosFragment) {
                return true
            }
        }
        return false
    }

    private fun dp2px(context: Context, dipValue: Float): Int {
        val m: Float = context.getResources().getDisplayMetrics().density
        return (dipValue * m + 0.5f).toInt()
    }

    /**
     * Any exception is only logged. For example, `requireActivity()` throws when the fragment is
     * detached, and in that case neither the status bar reset nor the pop happens.
     */
    private fun closeFragment() {
        try {
            resetStatusBar()
            requireActivity().supportFragmentManager.popBackStack()
        } catch (e: Exception) {
            Logger.d(TAG, e.toString())
        }
    }

    /**
     * Switches the window to a stable full-screen layout with a transparent status bar, and sets a
     * black navigation bar when a context is available.
     */
    private fun resetStatusBar() {
        val window = requireActivity().window
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        requireActivity().window.statusBarColor = Color.TRANSPARENT
        context?.let { requireActivity().window.navigationBarColor = ContextCompat.getColor(it, R.color.black) }
    }

    /**
     * Marks the device's current station as a preset and sends it for update; its `stationIndex`
     * was already set by the favourite click that opened the dialog.
     */
    override fun onPositiveButtonClick() {
        mainDevice?.currentStation?.let {
            it.isPreset = true
            viewModel?.updateStation(it)
        }
    }

    /**
     * Cancelling the preset dialog sends nothing to the device.
     */
    override fun onNegativeButtonClick() {

    }


    /**
     * The class's simple name is used as the log tag.
     */
    companion object {
        val TAG = RadiosFragment::class.simpleName
    }
}
