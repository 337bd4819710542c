/*
 * A card with a seek bar that lets the user pick a light temperature and forwards it to the
 * dashboard view model once the slider rests. A user drag starts a coroutine on the IO dispatcher
 * that waits 500 ms and then calls changeLightTemperature. Each new drag value cancels the pending
 * job, so searchJob holds at most one unsent value. setTemperature moves the slider without
 * sending, and changeTemperatureStatus turns user input on or off. Sends reach nothing until
 * setViewModel supplies a non-null view model.
 */
package com.quavorio.jbl.portable.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.SeekBar
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.activities.NewDashboardActivityViewModel
import com.quavorio.jbl.portable.utils.UiUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GripTemperatureCard : RelativeLayout {

    private lateinit var customSeekbar: SeekBar
    /**
     * Holds the pending delayed send, or null before the first user change. It is replaced on
     * every user change.
     */
    private var searchJob: Job? = null
    private var viewModel: NewDashboardActivityViewModel? = null

    constructor(context: Context) : super(context) {
        initView(context)

    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)

    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initView(context)

    }


    fun setViewModel(viewModel: NewDashboardActivityViewModel?){
        this.viewModel = viewModel
    }


    private fun initView(context: Context) {

        val layoutInflater = LayoutInflater.from(context)
        val contentView = layoutInflater.inflate(R.layout.layout_grip_temperature, this, true)
        UiUtils.changeLanguage(context,UiUtils.getCurrentLanguage(context))
        customSeekbar = contentView.findViewById(R.id.custom_seekbar)
        customSeekbar.setOnSeekBarChangeListener(object:SeekBar.OnSeekBarChangeListener{
            // Only changes made by the user schedule a send.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (!fromUser) return

                // Debounce: only the last value after 500 ms is sent
                searchJob?.cancel()
                // Example: moves to 30, 40 and 55 within 500 ms cancel the first two jobs, so only
                // 55 is sent, 500 ms after the last move. Each job captures its progress value
                // when it starts and does not read the bar later.
                searchJob = CoroutineScope(Dispatchers.IO).launch {
                    delay(500)
                    viewModel?.changeLightTemperature(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })
    }

    /**
     * The SeekBar clamps a value outside its range to the nearest end.
     */
    fun setTemperature(temperature: Int) {
        // Setting progress triggers onProgressChanged, which sends nothing for this change.
        customSeekbar.progress = temperature

    }

    fun changeTemperatureStatus(status: Boolean) {
        // A disabled bar ignores touches, so no new sends are scheduled, but a send that is
        // already waiting still runs.
        customSeekbar.isEnabled = status
    }


}
