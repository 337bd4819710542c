/*
 * Drives the ambient-sound screen: a five-column grid of selectable sounds, a play/pause toggle
 * and a duration slider whose value is a count of seconds kept on the shared AmbientSoundHelper
 * singleton. Grid taps go through onItemClick, which caps the selection at three and stops
 * playback once nothing is checked. The toggle in onClick starts or pauses the checked sounds and
 * records the start time for the view model's play and stop logs. The fragment's am_start flag and
 * the helper's isPlaying field are set together there, and only while both are true does a newly
 * chosen sound push its LED pattern to the device. Bus events for OTA start, audio-focus loss and
 * the helper's play on/off signals feed the same stop, pause and refresh paths, and onResume
 * reloads the helper's data if it has been emptied.
 */
package com.quavorio.jbl.portable.ui.fragments

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavorio.jbl.portable.BaseFragment
import com.quavorio.jbl.portable.BaseViewModelFactory
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.event.EventListener
import com.quavorio.jbl.portable.event.HMEventBus
import com.quavorio.jbl.portable.model.AmbientSoundModel
import com.quavorio.jbl.portable.ui.adapter.AmbientSoundAdapter
import com.quavorio.jbl.portable.ui.customviews.HMProgressView
import com.quavorio.jbl.portable.utils.AmbientSoundHelper
import com.quavorio.jbl.portable.utils.ScreenUtil
import com.quavorio.log.Logger
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

class AmbientSoundFragment : BaseFragment<AmbientSoundFragmentViewModel>(),
    AmbientSoundAdapter.OnItemClickListener, View.OnClickListener {
    override fun onChanged(o: Any) {
    }

    override fun createViewModel(): AmbientSoundFragmentViewModel {
        // The provider is keyed on this fragment's viewModelStore, so the same view model instance
        // survives configuration changes while the fragment's store lives.
        return ViewModelProvider(viewModelStore, BaseViewModelFactory.getInstance())[AmbientSoundFragmentViewModel::class.java]
    }

    private var mRecyclerView: RecyclerView? = null
    private var duration_seekbar: HMProgressView? = null
    private var time_indicator: TextView? = null
    private var am_switch_iv: ImageView? = null
    private var am_tv: TextView? = null
    private var ambientSoundHelper: AmbientSoundHelper = AmbientSoundHelper.instance
    private var gridAdapter: AmbientSoundAdapter? = null
    /**
     * Full range of the duration slider in seconds. Progress converts as seconds * 3600 /
     * totalTime, so with 3600 the progress equals the remaining seconds.
     */
    private var totalTime = 3600
    /**
     * Wall-clock millis of the last start, or 0 when stopped. It is saved in onSaveInstanceState
     * so the logged play length survives recreation.
     */
    private var startTime: Long = 0
    /**
     * Remaining time forced in when an OTA starts: 1500 seconds, which formatTime shows as 25 min.
     */
    private val defaultMillisUntilFinished: Int = 1500
    private var am_start = false
    private var amDialogFragment: HmAMDialogFragment? = null

    /**
     * Last sound whose LED pattern was sent. It is cleared on stop and pause so that the next
     * start sends the pattern again, even for the same sound.
     */
    var previousModel: AmbientSoundModel? = null

    companion object {
        const val TAG = "AmbientSoundFragment"
    }

    /**
     * Only a running playback is paused, through onClick's pause branch, which then flips the
     * flag to false.
     */
    fun pauseSoundPlayer() {
        if (!am_start) return
        am_switch_iv?.let { onClick(it) }
    }

    fun stopPlay() {
        // am_start must be false before updateUIByStartFlag runs, because that method formats the
        // time from am_start rather than from its argument.
        am_start = false

        updateUIByStartFlag(false)
        gridAdapter?.setPlayFlag(am_start)

        ambientSoundHelper.pauseAllCheckedSounds()
        previousModel = null

        checkAndShowLightPattern(updateLightPatternStatus = false, soundAlreadySelected = false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_ambient_sound, container, false)
        ambientSoundHelper.loadData(context?.applicationContext)
        // Restore before initView, which only stamps a new start time when this is still 0.
        savedInstanceState?.let { startTime = it.getLong("start_time") }
        initView(view)

        // Registered for each created view and removed only in onDestroy.
        HMEventBus.getDefault().register(eventListener)

        return view
    }

    private val eventListener = EventListener {
        when (it?.name) {
            "ota_start" -> {
                ambientSoundHelper.mMillisUntilFinished = defaultMillisUntilFinished //stop Ambient Sound
                stopPlay()
            }
            "audio_focus_lost" -> {
                pauseSoundPlayer()
            }
            "as_play_on" -> handlePlayOn()
            "as_play_off" -> handlePlayOff()
        }
    }

    fun handlePlayOn() {
        // Bus callbacks may arrive off the main thread, so view updates are posted to the UI
        // thread.
        activity?.runOnUiThread {
            if (ambientSoundHelper.isPlaying)
            {
                // Example: 125 seconds left while playing gives the remain label followed by "02 :
                // 05".
                time_indicator?.text =
                    String.format(
                        "%s %s",
                        getResources().getString(R.string.remain),
                        formatTime(ambientSoundHelper.mMillisUntilFinished, activity, am_start))

                duration_seekbar?.setProgress(
                    ambientSoundHelper.mMillisUntilFinished * 3600f / totalTime
                )
            }
        }
    }

    fun handlePlayOff() {
        activity?.runOnUiThread {
            stopPlay()

            // The logged length is whole seconds since startTime, for example 90500 ms gives 90.
            // startTime is zeroed afterwards so a later stop cannot reuse it.
            viewModel?.logStopAmbientSoundAction(
                ambientSoundHelper.getSelectedSoundAlias(),
                ((System.currentTimeMillis() - startTime) / 1000).toInt()
            )
            startTime = 0
        }
    }

    fun makeDrawable(colorStr: String): Drawable {
        val drawable = GradientDrawable()
        // Pill shape with a 29dp corner radius. Color.parseColor throws IllegalArgumentException
        // on a string it cannot parse.
        drawable.cornerRadius = ScreenUtil.dip2px(activity, 29f).toFloat()
        drawable.setColor(Color.parseColor(colorStr))
        return drawable
    }

    protected fun initView(view: View) {
        mRecyclerView = view.findViewById(R.id.recycler_view)
        val manager: RecyclerView.LayoutManager = GridLayoutManager(activity, 5)
        mRecyclerView?.layoutManager = manager
        gridAdapter = AmbientSoundAdapter(requireActivity())
        gridAdapter?.setDatas(ambientSoundHelper.getmDatas())
        gridAdapter?.onItemClickListener = this
        mRecyclerView?.adapter = gridAdapter
        duration_seekbar = view.findViewById(R.id.duration_seekbar)
        time_indicator = view.findViewById(R.id.time_indicator)
        am_switch_iv = view.findViewById(R.id.am_switch_iv)
        am_switch_iv?.setOnClickListener(this)
        am_tv = view.findViewById(R.id.am_tv)
        am_tv?.setOnClickListener(this)

        duration_seekbar?.setListener(object : HMProgressView.OnSeekBarChangeListener {
            override fun onBrightnessChangedStart() {
            }

            override fun onBrightnessChanged(brightness: Float, fromUser: Boolean) {
                // The slider reports progress in its 0..3600 scale, for example 1800 gives 1800 *
                // 3600 / 3600 = 1800 seconds, shown as "30 min" while stopped.
                var value = (brightness * totalTime / 3600f).roundToInt()
                ambientSoundHelper.mMillisUntilFinished = value
                time_indicator?.text = formatTime(ambientSoundHelper.mMillisUntilFinished, activity, am_start)
            }

            override fun onBrightnessChangedStop(brightness: Float) {
                var value = (brightness * totalTime / 3600f).roundToInt()
                ambientSoundHelper.mMillisUntilFinished = value
                time_indicator?.text = formatTime(ambientSoundHelper.mMillisUntilFinished, activity, am_start)
            }
        })

        // The helper is a singleton that can still be playing from an earlier view, so the toggle,
        // slider and grid are put back into the playing state.
        if (ambientSoundHelper.playStatus()) {
            Logger.d(TAG, "ambientSoundHelper play status is true")
            ambientSoundHelper.isPlaying = true
            if (startTime == 0L) startTime = System.currentTimeMillis()
            am_start = true

            updateUIByStartFlag(true)
            gridAdapter?.setPlayFlag(am_start)
        }
    }

    private fun formatTime(time: Int, ctx: Context?, isStart: Boolean): String {
        // The value is read as seconds. For example, 125 gives 2 minutes and 125 - 120 = 5
        // seconds.
        val aroundMin = TimeUnit.SECONDS.toMinutes(time.toLong())
        val aroundSecond = TimeUnit.SECONDS.toSeconds(time.toLong()) -
                TimeUnit.MINUTES.toSeconds(aroundMin)
        // While playing, the label shows minutes and seconds. When stopped, it shows whole minutes
        // only, with the seconds dropped.
        if (isStart) {
            return String.format(Locale.getDefault(), "%02d : %02d", aroundMin, aroundSecond)
        }
        return aroundMin.toString() + " " + getString(R.string.time_unit_min)
    }

    override fun onItemClick(position: Int, model: AmbientSoundModel) {
        // Read before updateStatus changes the checked state, so it reflects whether the tapped
        // sound was already the last selected one.
        val isChecked = ambientSoundHelper.isLastSelectedAmbientSound(model)
        // A tap that the three-sound cap rejects leaves the data untouched, but the checks below
        // still run.
        if (isThreeSoundChecked(model)) {
            ambientSoundHelper.updateStatus(position)
            gridAdapter?.notifyDataSetChanged()
        }

        // Unchecking the last sound stops playback and resets the helper. No light pattern is
        // sent.
        if ((isAllUnCheck())) {
            stopPlay()
            ambientSoundHelper.resetAmbientSound()
            return
        }

        checkAndShowLightPattern(updateLightPatternStatus = true, soundAlreadySelected = isChecked)

        Logger.d(TAG, "isChecked= $isChecked")
    }

    private fun checkAndShowLightPattern(updateLightPatternStatus: Boolean, soundAlreadySelected: Boolean) {
        // All three conditions must hold, so stopPlay and a pausing toggle never send a pattern.
        if (updateLightPatternStatus && ambientSoundHelper.isPlaying && am_start) {
            val latestSelectedAmbientSound = ambientSoundHelper.getLastSelectedAmbientSound(soundAlreadySelected)
            Logger.d(TAG, "selected ambient light showing= " + latestSelectedAmbientSound?.alias ?: "")
            // Sends the pattern only when the chosen sound differs from the one already shown,
            // which avoids resending it on repeated taps.
            if ((latestSelectedAmbientSound != null) && previousModel != latestSelectedAmbientSound) {
                previousModel = latestSelectedAmbientSound
                updateLightPattern(latestSelectedAmbientSound)
            } else {
                Logger.d(TAG, "twice selected ambient light showing" + latestSelectedAmbientSound?.alias ?: "")
            }
        }

    }


    private fun updateLightPattern(model: AmbientSoundModel) {
        val lightPackageItem = viewModel?.getSelectedPackage(model.packageName)
        Logger.d(TAG, "lightPackageItem= $lightPackageItem")
        if (lightPackageItem != null) {
            lightPackageItem.apply {
                // The package is narrowed to the sound's single pattern, with its color loop and
                // custom color, before the whole package goes out in one command.
                activePatterns = viewModel?.setOrderActivePattern(this, model.patternId)
                activePatternId = model.patternId
                activePatternCount = 1.toByte()
                colorEffect = model.colorLoop
                customColor = model.customColor
            }

            viewModel?.setLedPackageCommand(lightPackageItem)

            // Pattern playback is sent at speed 1. A speed command goes out only when the device
            // reports a different speed.
            if (mainDevice.lightSpeed != 1.toByte()) {
                viewModel?.sendCommandForSpeed(1.toByte())
            }
        }

        val lightPackageName = model.alias
        val lightPackageId = model.lightPackageId
        val patternId = model.patternId
        val colorLoop = model.colorLoop
        val color = model.customColor

        Logger.d(TAG, "updateLightPattern " +
                "lightPackageName= $lightPackageName , " +
                "lightPackageId= $lightPackageId " +
                "patternId= $patternId  " +
                "colorLoop= $colorLoop  " +
                "color= $color")
    }

    /**
     * Decides whether a tap may change the selection. Below three checked, any tap is allowed. At
     * exactly three, only a tap on an already checked sound (unchecking it) is allowed, so a
     * fourth cannot be added. Above three, every tap is refused.
     */
    private fun isThreeSoundChecked(model: AmbientSoundModel?): Boolean {
        val datas: List<AmbientSoundModel> = ambientSoundHelper.getmDatas()!!
        var checkedCount = 0
        for (data in datas) {
            if (data.isChecked) {
                checkedCount++
            }
        }
        if (checkedCount < 3) {
            return true
        }
        return if (checkedCount > 3) {
            false
        } else model != null && model.isChecked
    }

    /**
     * An empty list counts as all unchecked (0 == 0). A null list makes the !! throw, which is
     * caught and reported as false.
     */
    private fun isAllUnCheck(): Boolean {
        try {
            val datas: List<AmbientSoundModel> = ambientSoundHelper.getmDatas()!!
            var unCheckCount = 0
            for (data in datas) {
                if (!data.isChecked) {
                    unCheckCount++
                }
            }
            return unCheckCount == datas.size
        } catch (exception: Exception) {
            Logger.d(TAG, "isAllUnCheck $exception")
        }
        return false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong("start_time", startTime)
    }

    override fun onDestroy() {
        super.onDestroy()
        HMEventBus.getDefault().unRegister(eventListener)
    }

    /**
     * Callers set am_start first, since the time text reads it. Progress is only reset when
     * stopping, because while playing the play-on events move the slider.
     */
    private fun updateUIByStartFlag(start: Boolean) {
        duration_seekbar?.setFlag(start)
        if (start) {
            am_switch_iv?.setImageResource(R.drawable.ambient_sound_end)
            time_indicator?.text = formatTime(ambientSoundHelper.mMillisUntilFinished, activity, am_start)
        } else {
            am_switch_iv?.setImageResource(R.drawable.ambient_sound_start)
            time_indicator?.text = formatTime(ambientSoundHelper.mMillisUntilFinished, activity, am_start)

            duration_seekbar?.setProgress(
                ambientSoundHelper.mMillisUntilFinished * 3600f / totalTime
            )
        }
    }

    private fun startTimer() {
        ambientSoundHelper.isPlaying = true
    }

    private fun cancelTimer() {
        ambientSoundHelper.isPlaying = false
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.am_switch_iv -> {
                // The toggle does nothing when no time is left or no sound is checked, so playback
                // never starts with nothing to play.
                if ((ambientSoundHelper.mMillisUntilFinished < 1 || isAllUnCheck())) {
                    return
                }
                // Pausing clears isPlaying through cancelTimer before the sounds pause, and it
                // logs the elapsed seconds.
                if (am_start) {
                    cancelTimer()
                    ambientSoundHelper.pauseAllCheckedSounds()
                    viewModel?.logStopAmbientSoundAction(
                        ambientSoundHelper.getSelectedSoundAlias(),
                        ((System.currentTimeMillis() - startTime) / 1000).toInt()
                    )
                    previousModel = null
                    startTime = 0

                } else {
                    // The device address must be set on the helper before the checked sounds start
                    // playing.
                    ambientSoundHelper.deviceAddress = mainDevice.connectAddress
                    ambientSoundHelper.playAllCheckedSounds()
                    startTimer()
                    startTime = System.currentTimeMillis()
                    ambientSoundHelper.initHandler()

                    viewModel?.logPlayAmbientSoundAction(ambientSoundHelper.getSelectedSoundAlias())
                }

                // The flag flips only after the branch has run, so the UI, the adapter and the
                // light-pattern check all see the new state. A pattern is sent only when starting.
                am_start = !am_start
                updateUIByStartFlag(am_start)
                gridAdapter?.setPlayFlag(am_start)

                checkAndShowLightPattern(updateLightPatternStatus = am_start, soundAlreadySelected = false)
            }
            R.id.am_tv -> showAMTip()
        }
    }

    private fun showAMTip() {
        // The non-null field blocks a second dialog until onConfirm clears it.
        if (amDialogFragment == null) {
            amDialogFragment = HmAMDialogFragment()
            amDialogFragment?.apply {
                show(parentFragmentManager, "showAMTip")
                setListener(object : HmAMDialogFragment.DialogListener {
                    override fun onConfirm() {
                        amDialogFragment = null
                    }
                })
            }

        }
    }

    override fun onResume() {
        super.onResume()
        am_tv?.text = getString(R.string.ambient_sound)

        // The == true check treats a null list as not released, so the reload only happens for an
        // empty list.
        if (ambientSoundHelper.getmDatas()?.isEmpty() == true) {
            Logger.d(TAG, "ambientSoundHelper is released")
            am_start = false
            ambientSoundHelper.loadData(context?.applicationContext)
            gridAdapter?.setDatas(ambientSoundHelper.getmDatas())
            updateUIByStartFlag(false)
            gridAdapter?.setPlayFlag(am_start)
        }

        // Re-syncs the label and slider with the helper's remaining time, which may have changed
        // while the fragment was not resumed.
        time_indicator?.text = formatTime(ambientSoundHelper.mMillisUntilFinished, activity, am_start)
        duration_seekbar?.setProgress(
            ambientSoundHelper.mMillisUntilFinished * 3600f / totalTime
        )
    }
}
