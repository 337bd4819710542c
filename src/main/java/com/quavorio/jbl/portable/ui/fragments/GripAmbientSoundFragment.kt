/*
 * Shows a five-column grid of ambient sounds, a duration slider, a countdown label and a
 * start/stop switch, and drives playback and matching LED light patterns through the shared
 * AmbientSoundHelper singleton. The helper holds the checked sounds, the remaining time in
 * mMillisUntilFinished and the isPlaying flag, while this fragment keeps its own am_start flag and
 * flips both together. Playback starts and stops through onClick; bus events from the helper
 * refresh the countdown or end playback. The event listener is registered in onCreateView and
 * removed in onDestroy. Each play session's length is measured from startTime, which survives
 * recreation through the saved-state bundle.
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
import com.quavorio.jbl.portable.ui.adapter.GripAmbientSoundAdapter
import com.quavorio.jbl.portable.ui.customviews.HMProgressView
import com.quavorio.jbl.portable.utils.AmbientSoundHelper
import com.quavorio.jbl.portable.utils.ScreenUtil
import com.quavorio.log.Logger
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

class GripAmbientSoundFragment : BaseFragment<AmbientSoundFragmentViewModel>(),
    GripAmbientSoundAdapter.OnItemClickListener, View.OnClickListener {

    private var gridAdapter: GripAmbientSoundAdapter? = null
    /**
     * Fragment-side play flag, kept in step with ambientSoundHelper.isPlaying; several UI paths
     * also pass it to formatTime to choose the countdown or minutes format.
     */
    private var am_start = false
    private var mRecyclerView: RecyclerView? = null
    private var duration_seekbar: HMProgressView? = null
    private var time_indicator: TextView? = null
    private var am_tv: TextView? = null
    private var am_switch_iv: ImageView? = null
    private var ambientSoundHelper = AmbientSoundHelper.instance
    /**
     * Last sound whose light pattern was sent, so the same pattern is not sent twice in a row;
     * cleared whenever playback stops.
     */
    var previousModel: AmbientSoundModel? = null
    private var amDialogFragment: HmAMDialogFragment? = null
    /**
     * Scale between helper time and slider progress; at 3600 the two are equal, for example 1500
     * maps to progress 1500.
     */
    private var totalTime = 3600
    /**
     * Wall-clock start of the current session in milliseconds, or 0 when nothing is playing.
     */
    private var startTime: Long = 0
    override fun createViewModel(): AmbientSoundFragmentViewModel {
        return ViewModelProvider(
            viewModelStore,
            BaseViewModelFactory.getInstance()
        ).get(AmbientSoundFragmentViewModel::class.java)
    }

    /**
     * Remaining time restored on "ota_start" before playback is stopped.
     */
    private val defaultMillisUntilFinished = 1500

    fun pauseSoundPlayer() {
        // Only a running playback is stopped, through the stop branch of the switch click
        if (!am_start) return
        // onClick returns early when the remaining time is below 1 or no sound is checked, so in
        // those states this call stops nothing.
        am_switch_iv?.let { onClick(it) }
    }

    /**
     * Resets the fragment, adapter and helper to the stopped state; clearing previousModel makes
     * the next start send its light pattern again.
     */
    fun stopPlay() {
        am_start = false
        updateUIByStartFlag(am_start)
        gridAdapter?.setPlayFlag(am_start)
        ambientSoundHelper.pauseAllCheckedSounds()
        previousModel = null
        checkAndShowLightPattern(false, false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.layout_grip_ambient_sound, container, false)
        ambientSoundHelper.loadData(context?.applicationContext)
        // Restored before initView so initView keeps the saved start time rather than replacing it
        // with the current time.
        savedInstanceState?.let { startTime = it.getLong("start_time") }
        initView(view)
        // Unregistered in onDestroy; events can arrive while the view is gone, and every handler
        // null-checks its views.
        HMEventBus.getDefault().register(eventListener)
        return view
    }

    private val eventListener =
        EventListener { event ->
            when (event?.name) {
                "as_play_on" -> handlePlayOn()
                "as_play_off" -> handlePlayOff()
                "audio_focus_lost" -> pauseSoundPlayer()
                "ota_start" -> {
                    // The time is restored before stopPlay so the stopped UI shows this default.
                    ambientSoundHelper.mMillisUntilFinished = defaultMillisUntilFinished
                    stopPlay()
                }
            }
        }

    fun handlePlayOn() {
        // Posted to the UI thread because it changes views; nothing happens when the fragment has
        // no activity.
        activity?.runOnUiThread {
            if (ambientSoundHelper.isPlaying) {
                time_indicator?.text =
                    java.lang.String.format(
                        "%s %s",
                        resources.getString(R.string.remain),
                        formatTime(ambientSoundHelper.mMillisUntilFinished, activity, am_start)
                    )
                // Keeps the slider position in step with the countdown; with totalTime at 3600 the
                // progress equals the remaining value.
                duration_seekbar?.setProgress((ambientSoundHelper.mMillisUntilFinished * 3600F) / totalTime)
            }
        }
    }

    fun handlePlayOff() {
        activity?.runOnUiThread {
            stopPlay()
            // The logged duration is whole seconds since startTime, for example 90,500 ms elapsed
            // logs 90.
            viewModel?.logStopAmbientSoundAction(
                ambientSoundHelper.getSelectedSoundAlias(),
                ((System.currentTimeMillis() - startTime) / 1000).toInt()
            )
            startTime = 0
        }
    }

    fun makeDrawable(colorStr: String): Drawable {
        val bg = GradientDrawable()
        // Pill shape with a 29dp corner radius; Color.parseColor throws on an unparsable colour
        // string.
        bg.setCornerRadius(ScreenUtil.dip2px(activity, 29f).toFloat())
        bg.setColor(Color.parseColor(colorStr))
        return bg
    }

    protected fun initView(view: View) {
        mRecyclerView = view.findViewById(R.id.recycler_view)
        val gridLayoutManager = GridLayoutManager(activity, 5)
        mRecyclerView?.layoutManager = gridLayoutManager
        gridAdapter = GripAmbientSoundAdapter(requireActivity())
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
                // Inverse of the progress mapping, rounded; for example 1200.4 becomes 1200.
                ambientSoundHelper.mMillisUntilFinished = (brightness * totalTime / 3600F).roundToInt()
                time_indicator?.text =
                    formatTime(ambientSoundHelper.mMillisUntilFinished, activity, am_start)
            }

            override fun onBrightnessChangedStop(brightness: Float) {
                ambientSoundHelper.mMillisUntilFinished = (brightness * totalTime / 3600F).roundToInt()
                time_indicator?.text =
                    formatTime(ambientSoundHelper.mMillisUntilFinished, activity, am_start)
            }

        })
        // The helper may still be playing from an earlier view, so the playing UI is rebuilt from
        // its state.
        if (ambientSoundHelper.playStatus()) {
            Logger.d(TAG, "ambientSoundHelper play status is true")
            ambientSoundHelper.isPlaying = true
            if (startTime == 0L) startTime = System.currentTimeMillis()
            am_start = true
            updateUIByStartFlag(am_start)
            gridAdapter?.setPlayFlag(am_start)
        }
    }

    /**
     * Reads time as seconds: while playing, 125 becomes "02 : 05"; otherwise only whole minutes
     * are shown, so 125 becomes "2" plus the minute unit.
     */
    private fun formatTime(time: Int, ctx: Context?, isPlaying: Boolean): String {
        val min = TimeUnit.SECONDS.toMinutes(time.toLong())
        if (isPlaying) {
            val second =
                TimeUnit.SECONDS.toSeconds(time - TimeUnit.MINUTES.toSeconds(min))
            return String.format(Locale.getDefault(), "%02d : %02d", min, second)
        }
        return "${min} ${getString(R.string.time_unit_min)}"
    }

    companion object {
        const val TAG = "GripAmbientSoundFragment"

    }

    override fun onItemClick(position: Int, model: AmbientSoundModel) {
        // Read before the status update, so it reflects the selection as it was before this tap.
        val isChecked = ambientSoundHelper.isLastSelectedAmbientSound(model)
        // A tap only changes the selection when fewer than three sounds are checked or it unchecks
        // one of three, which caps the selection at three.
        if (isThreeSoundChecked(model)) {
            ambientSoundHelper.updateStatus(position)
            gridAdapter?.notifyDataSetChanged()
        }
        // Unchecking the last sound ends playback; otherwise the light pattern follows the newest
        // selection.
        if (isAllUnCheck()) {
            stopPlay()
            ambientSoundHelper.resetAmbientSound()
        } else {
            checkAndShowLightPattern(true, isChecked)
            Logger.d("GripAmbientSoundFragment", "isChecked= ${isChecked}")
        }
    }

    private fun checkAndShowLightPattern(updateLightPatternStatus: Boolean, soundAlreadySelected: Boolean) {
        // Light patterns are sent only while both the helper and this fragment are playing.
        if (updateLightPatternStatus && ambientSoundHelper.isPlaying && am_start) {
            val model = ambientSoundHelper.getLastSelectedAmbientSound(soundAlreadySelected)
            Logger.d("GripAmbientSoundFragment", "selected ambient light showing= ${model?.alias}")
            // A null model or the same model as last time sends nothing.
            if (model != null && previousModel != model) {
                previousModel = model
                updateLightPattern(model)
            } else
                Logger.d("GripAmbientSoundFragment", "twice selected ambient light showing${model?.alias}")
        }
    }

    private fun updateLightPattern(model: AmbientSoundModel) {
        val lightPackageItem = viewModel?.getSelectedPackage(model.packageName)
        Logger.d(TAG, "lightPackageItem= $lightPackageItem")
        if (lightPackageItem != null) {
            // Turns the chosen package into a single-pattern effect using the sound's pattern,
            // colour loop and custom colour before sending it.
            lightPackageItem.activePatterns = viewModel?.setOrderActivePattern(
                lightPackageItem,
                model.patternId
            )
            lightPackageItem.activePatternId = model.patternId
            lightPackageItem.activePatternCount = 1
            lightPackageItem.colorEffect = model.colorLoop
            lightPackageItem.customColor = model.customColor
            viewModel?.setLedPackageCommand(lightPackageItem)
            // The light speed is forced to 1 after the package command whenever the device reports
            // another value.
            if (mainDevice.lightSpeed != 1.toByte()) {
                viewModel?.sendCommandForSpeed(1)

            }
        }
        Logger.d(TAG,"updateLightPattern lightPackageName= ${model.alias} , lightPackageId= ${model.lightPackageId} patternId= ${model.patternId}  " +
                " colorLoop= ${model.colorLoop}  color= ${model.customColor}")
    }

    private fun isThreeSoundChecked(model: AmbientSoundModel?): Boolean {
        val models = ambientSoundHelper.getmDatas()!!
        var count = 0
        models.forEach { b ->
            if (b.isChecked)
                count++
        }
        if (count < 3)
            return true
        // With exactly three checked, true only if the tapped model is already checked (an
        // uncheck); more than three always gives false.
        return count <= 3 && model != null && model.isChecked
    }

    private fun isAllUnCheck(): Boolean {
        try {
            val models = ambientSoundHelper.getmDatas()!!
            var count = 0
            models.forEach { m ->
                if (!m.isChecked)
                    count++
            }
            // An empty list counts as all unchecked and returns true.
            return count == models.size
        } catch (e: Exception) {
            Logger.d(TAG, "isAllUnCheck $e")
            return false
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreateView so a recreated fragment keeps measuring the same session.
        outState.putLong("start_time", startTime)
    }

    override fun onDestroy() {
        super.onDestroy()
        HMEventBus.getDefault().unRegister(eventListener)
    }

    private fun updateUIByStartFlag(flag: Boolean) {
        // In the stopped state the slider is also reset to the remaining time.
        duration_seekbar?.setFlag(flag)
        if (flag) {
            am_switch_iv?.setImageResource(R.drawable.ambient_sound_end)
            time_indicator?.text =
                formatTime(ambientSoundHelper.mMillisUntilFinished, activity, am_start)
        } else {
            am_switch_iv?.setImageResource(R.drawable.ambient_sound_start)
            time_indicator?.text =
                formatTime(ambientSoundHelper.mMillisUntilFinished, activity, am_start)
            duration_seekbar?.setProgress((ambientSoundHelper.mMillisUntilFinished * 3600F) / totalTime)
        }
    }

    /**
     * Only sets the helper's flag; the countdown itself runs from the handler set up in onClick.
     */
    private fun startTimer() {
        ambientSoundHelper.isPlaying = true
    }

    private fun cancelTimer() {
        ambientSoundHelper.isPlaying = false
    }

    override fun onChanged(o: Any) {
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.am_switch_iv -> {
                // Nothing starts or stops with no time left or no sound checked.
                if (ambientSoundHelper.mMillisUntilFinished < 1 || isAllUnCheck()) {
                    return
                }
                if (am_start) {
                    // Stop path: the helper flag is cleared before the sounds pause, and the
                    // session length is logged before startTime is reset.
                    cancelTimer()
                    ambientSoundHelper.pauseAllCheckedSounds()
                    viewModel?.logStopAmbientSoundAction(
                        ambientSoundHelper.getSelectedSoundAlias(),
                        ((System.currentTimeMillis() - startTime) / 1000).toInt()
                    )
                    previousModel = null
                    startTime = 0
                } else {
                    // Start path: the device address is set before playback, and the start time is
                    // taken before the handler begins counting.
                    ambientSoundHelper.deviceAddress = mainDevice.connectAddress
                    ambientSoundHelper.playAllCheckedSounds()
                    startTimer()
                    startTime = System.currentTimeMillis()
                    ambientSoundHelper.initHandler()
                    viewModel?.logPlayAmbientSoundAction(ambientSoundHelper.getSelectedSoundAlias())

                }

                // Flipped after both branches, so the UI and checkAndShowLightPattern see the new
                // state; on stop the false flag sends no pattern.
                am_start = !am_start
                updateUIByStartFlag(am_start)
                gridAdapter?.setPlayFlag(am_start)
                checkAndShowLightPattern(am_start, false)
            }
            R.id.am_tv -> {
                showAMTip()
            }
        }
    }

    private fun showAMTip() {
        // At most one tip dialog at a time; its listener clears the reference so the tip can be
        // shown again.
        if (amDialogFragment == null) {
            amDialogFragment = HmAMDialogFragment()
            amDialogFragment?.let {
                it.show(parentFragmentManager, "showAMTip")
                it.setListener {
                    amDialogFragment = null
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        am_tv?.setText(R.string.ambient_sound)
        val datas = ambientSoundHelper.getmDatas()
        // An empty but non-null list means the helper's data was cleared, so the data is reloaded
        // and the UI is reset to stopped.
        if (datas != null && datas.isEmpty()) {
            Logger.d(TAG, "ambientSoundHelper is released")
            am_start = false
            ambientSoundHelper.loadData(context?.applicationContext)
            gridAdapter?.setDatas(ambientSoundHelper.getmDatas())
            updateUIByStartFlag(am_start)
            gridAdapter?.setPlayFlag(am_start)
        }
        // Refreshed on every resume because the helper's time may have changed while the fragment
        // was paused.
        time_indicator?.text =
            formatTime(ambientSoundHelper.mMillisUntilFinished, activity, am_start)
        duration_seekbar?.setProgress((ambientSoundHelper.mMillisUntilFinished * 3600F) / totalTime)
    }

}
