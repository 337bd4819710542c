/*
 * Runs an ambient-sound screen with five parts: a five-column grid of sounds from
 * AmbientSoundHelper, a horizontal row of six light packages, a three-level segment control, a
 * seekbar with a time label, and a start/end button that runs a countdown. onCreateView loads the
 * helper's data before initView, because the grid adapter is filled from it. The button flips
 * am_start and then starts or cancels a CountDownTimer. The timer writes the time left into
 * mMillisUntilFinished, which both the label and the seekbar read. updateUIByStartFlag brings the
 * icon, label and seekbar in line with the flag, and onDestroy stops the timer before the helper
 * is released.
 */
package com.quavorio.jbl.portable.ui.fragments

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quavorio.jbl.portable.BaseFragment
import com.quavorio.jbl.portable.BaseViewModelFactory
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.model.AmbientSoundModel
import com.quavorio.jbl.portable.model.LightPackageModel
import com.quavorio.jbl.portable.ui.adapter.AmbientSoundAdapter
import com.quavorio.jbl.portable.ui.adapter.LightPackageAdapter
import com.quavorio.jbl.portable.ui.customviews.HMSeekbar
import com.quavorio.jbl.portable.ui.customviews.HMSegmentControl
import com.quavorio.jbl.portable.utils.AmbientSoundHelper
import com.quavorio.jbl.portable.utils.ScreenUtil
import com.quavorio.log.Logger

import java.util.concurrent.TimeUnit

class ASFragment : BaseFragment<ASFragmentViewModel>(), AmbientSoundAdapter.OnItemClickListener,
    View.OnClickListener {
    /**
     * Required override with an empty body, so any value passed in is ignored.
     */
    override fun onChanged(o: Any) {
    }

    companion object {
        const val TAG = "AmbientSoundFragment"
    }

    private var color_edit_iv: ImageView? = null
    private var am_switch_iv: ImageView? = null
    private var am_switch_tv: TextView? = null

    private var time_indicator: TextView? = null
    private var time_seekbar: HMSeekbar? = null

    //列表
    private var mRecyclerView: RecyclerView? = null

    // 声音的 adapter
    private var gridAdapter: AmbientSoundAdapter? = null

    // 灯光的adapter
    private var lightPackageAdapter: LightPackageAdapter? = null

    private var segment: HMSegmentControl? = null

    /**
     * True while the countdown runs; only onClick flips it, and onFinish clears it.
     */
    private var am_start: Boolean = false

    /**
     * One hour, 3,600,000 ms, is the 100% point of the seekbar, so progress = remaining * 100 /
     * totalTime.
     */
    private val totalTime = 1000 * 60 * 60L //预设一小时
    /**
     * Time left in the countdown, and the start point of the next run. The 25-minute default is
     * 1,500,000 ms, which maps to progress 41 (1,500,000 * 100 / 3,600,000 = 41.67, cut down by
     * integer division).
     */
    private var mMillisUntilFinished = 1000 * 60 * 25L    //预设25分钟
    /**
     * Null whenever no countdown is running; both cancelTimer and onFinish set it back to null.
     */
    private var timer: CountDownTimer? = null

    // 灯光 RecyclerView
    private var mRecyclerViewLight: RecyclerView? = null

    // 氛围声音
    private var ambientSoundHelper: AmbientSoundHelper? = null

    /**
     * The ViewModel is scoped to this fragment's own viewModelStore, not the activity's.
     */
    override fun createViewModel(): ASFragmentViewModel {
        return ViewModelProvider(
            viewModelStore,
            BaseViewModelFactory.getInstance()
        ).get(ASFragmentViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view =
            inflater.inflate(R.layout.fragment_ambient_sound, container, false)
        // Data must be loaded here, before initView, because initView passes getmDatas() to the
        // grid adapter.
        ambientSoundHelper = AmbientSoundHelper.instance
        ambientSoundHelper?.loadData(context?.applicationContext)
        initView(view)
        return view
    }

    /**
     * Builds a filled rounded rectangle with a 29dp corner radius converted to pixels;
     * Color.parseColor throws IllegalArgumentException on a malformed color string.
     */
    fun makeDrawable(colorStr: String): Drawable {
        val shape = GradientDrawable()
        shape.cornerRadius = ScreenUtil.dip2px(activity, 29f).toFloat()
        shape.setColor(Color.parseColor(colorStr))
        return shape
    }

    protected fun initView(view: View) {
        mRecyclerView = view.findViewById(R.id.recycler_view)
        val gridLayoutManager: GridLayoutManager =
            GridLayoutManager(activity, 5)
        mRecyclerView?.layoutManager = gridLayoutManager
        gridAdapter = requireActivity().let {
            AmbientSoundAdapter(it)
        }
        gridAdapter?.setDatas(ambientSoundHelper?.getmDatas())
        gridAdapter?.onItemClickListener = this
        mRecyclerView?.adapter = gridAdapter

        time_seekbar = view.findViewById(R.id.time_seekbar)
        time_indicator = view.findViewById(R.id.time_indicator)
        am_switch_iv = view.findViewById(R.id.am_switch_iv)
        color_edit_iv = view.findViewById(R.id.color_edit_iv)
        color_edit_iv?.setImageDrawable(makeDrawable("#8361FF"))
        am_switch_tv = view.findViewById(R.id.am_switch_tv)
        am_switch_iv?.setOnClickListener(this)
        time_seekbar?.setListener(object : HMSeekbar.OnSeekBarChangeListener {
            override fun onBrightnessChanged(brightness: Int, fromUser: Boolean) {
                // The seekbar value is a percentage of totalTime, for example 50 * 3,600,000 / 100
                // = 1,800,000 ms, shown as "30 : 0". While a countdown runs, the next onTick
                // overwrites this value.
                mMillisUntilFinished = brightness * totalTime / 100;
                time_indicator?.setText(formatTime(mMillisUntilFinished, activity))
            }

            override fun onBrightnessChangedStart() {
            }

            // Repeats the same calculation on release, so the value where the thumb stops is the
            // one kept.
            override fun onBrightnessChangedStop(brightness: Int) {
                mMillisUntilFinished = brightness * totalTime / 100;
                time_indicator?.setText(formatTime(mMillisUntilFinished, activity))
            }
        })

        segment = view.findViewById(R.id.segment)
        segment?.setEnableIconColorFilter(true)
        val list =
            java.util.ArrayList<HMSegmentControl.Item>()
        val itemLow = HMSegmentControl.Item()
        itemLow.normalDrawable = context?.getDrawable(R.drawable.dm_low_unselect)
        itemLow.selectedDrawable = context?.getDrawable(R.drawable.dm_low_select)
        itemLow.text = R.string.low
        list.add(itemLow)
        val itemMid = HMSegmentControl.Item()
        itemMid.normalDrawable = context?.getDrawable(R.drawable.dm_mid_unselect)
        itemMid.selectedDrawable = context?.getDrawable(R.drawable.dm_mid_select)
        itemMid.text = R.string.mid
        list.add(itemMid)
        val itemHigh = HMSegmentControl.Item()
        itemHigh.normalDrawable = context?.getDrawable(R.drawable.dm_high_unselect)
        itemHigh.selectedDrawable = context?.getDrawable(R.drawable.dm_high_select) ?: null
        itemHigh.text = R.string.high
        list.add(itemHigh)
        segment?.setItems(list)
        segment?.setOnCheckedChangeListener(object : HMSegmentControl.OnCheckedChangeListener {
            override fun onCheckedChanged(index: Int) {
                Logger.d(TAG, "onCheckedChanged index = $index")
            }
        })
        // The items were added as low, mid, high, so index 2 selects high.
        segment?.setSelectIndex(2)
        // Called only after the seekbar, label and switch views are found, because it writes to
        // all of them. With am_start false it shows the start state and 25 minutes.
        updateUIByStartFlag(am_start)

        mRecyclerViewLight = view.findViewById(R.id.recycler_view_light)
        val linearLayoutManager : LinearLayoutManager = LinearLayoutManager(activity)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        mRecyclerViewLight?.layoutManager = linearLayoutManager

        lightPackageAdapter = requireActivity().let {
            LightPackageAdapter(it)
        }

        // Each entry sets a gradient angle, colors and stop positions with one position per color;
        // only the spiritual entry starts out checked.
        val mLightPackageModels = arrayListOf<LightPackageModel>()

        LightPackageModel().apply {
            icon = R.drawable.wave_new_card
            name = R.string.nature
            angle = 297.39F
            colors = intArrayOf(0xFF2BB449.toInt(), 0xFFFFEB80.toInt())
            positions = floatArrayOf(0.1594F,  0.9722F)
            mLightPackageModels.add(this)
        }

        LightPackageModel().apply {
            icon = R.drawable.eq_new_card
            name = R.string.dashboard_home_party_text
            angle = 206.14F
            colors = intArrayOf(0xFFFF6091.toInt(), 0xFF5127DD.toInt())
            positions = floatArrayOf(0F, 0.9999F)
            mLightPackageModels.add(this)
        }

        LightPackageModel().apply {
            icon = R.drawable.spiritial_new_card
            name = R.string.spiritual
            angle = 222.28F
            colors = intArrayOf(0xFF46FFBC.toInt(), 0xFF0053CF.toInt())
            positions = floatArrayOf(0F, 0.9360F)
            isChecked = true
            mLightPackageModels.add(this)
        }

        LightPackageModel().apply {
            icon = R.drawable.rave_new_card
            name = R.string.cocktail
            angle = 180.07F
            colors =
                intArrayOf(0xFF01BCCF.toInt(), 0xFF66B967.toInt(), 0xFFD8B32A.toInt(), 0xFFE35022.toInt())
            positions = floatArrayOf(0F, 0.3688F, 0.7379F, 1F)
            mLightPackageModels.add(this)
        }

        LightPackageModel().apply {
            icon = R.drawable.jet_new_card
            name = R.string.weather
            angle = 180.07F
            colors = intArrayOf(0xFF2F1BAD.toInt(), 0xFFCEF0EA.toInt())
            positions = floatArrayOf(0F, 0.9999F)
            mLightPackageModels.add(this)
        }

        LightPackageModel().apply {
            icon = R.drawable.customize_new_card
            name = R.string.canvas
            angle = 180.07F
            colors = intArrayOf(0xFFFFF500.toInt(),
                0xFFDC547A.toInt(),
                0xFFCD63FF.toInt(),
                0xFF00CEFF.toInt()
                )
            positions = floatArrayOf(0F, 0.3688F, 0.7379F, 0.9999F)
            mLightPackageModels.add(this)
        }
        lightPackageAdapter?.setDatas(mLightPackageModels)

        mRecyclerViewLight?.adapter = lightPackageAdapter
    }

    /**
     * Minutes are whole minutes, and seconds are what remains after them. For example, 1,500,000
     * ms gives "25 : 0" and 90,500 ms gives "1 : 30". Seconds are not zero-padded, and a full bar
     * shows "60 : 0".
     */
    private fun formatTime(time: Long, ctx: Context?): String {
        val minutes = TimeUnit.MILLISECONDS.toMinutes(time)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(time - TimeUnit.MINUTES.toMillis(minutes))
        return "$minutes : $seconds"
    }

    /**
     * The helper updates its state for the tapped position, then the whole grid is redrawn, since
     * any number of items may have changed.
     */
    override fun onItemClick(position: Int, model: AmbientSoundModel) {
        ambientSoundHelper?.updateStatus(position)
        gridAdapter?.notifyDataSetChanged()
    }

    /**
     * The timer is cancelled first, so no onTick or onFinish reaches the views once the fragment
     * is gone; the helper is released after super.onDestroy.
     */
    override fun onDestroy() {
        cancelTimer()
        super.onDestroy()
        ambientSoundHelper?.release()
    }

    /**
     * In the started state the label and progress are left to onTick; only the stopped state
     * rewrites them from mMillisUntilFinished.
     */
    private fun updateUIByStartFlag(start_flag: Boolean) {
        time_seekbar?.setStartFlag(start_flag)
        if (start_flag) {
            am_switch_iv?.setImageResource(R.drawable.ambient_sound_end)
            am_switch_tv?.setText(R.string.end)
        } else {
            am_switch_iv?.setImageResource(R.drawable.ambient_sound_start)
            am_switch_tv?.setText(R.string.start)
            time_indicator?.setText(formatTime(mMillisUntilFinished, activity))
            time_seekbar?.setProgress((mMillisUntilFinished * 100 / totalTime).toInt())
        }
    }

    private fun startTimer() {
        // Counts down from the current remaining value in 1-second steps. Each tick saves the time
        // left, so a cancel keeps it, and the next start carries on from there.
        timer = object : CountDownTimer(mMillisUntilFinished, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                mMillisUntilFinished = millisUntilFinished
                time_indicator?.setText(formatTime(mMillisUntilFinished, activity))
                time_seekbar?.setProgress((mMillisUntilFinished * 100 / totalTime).toInt())
            }

            // When the countdown ends, the state goes back to stopped and the 25-minute default,
            // and the UI is refreshed to match.
            override fun onFinish() {
                timer = null
                am_start = false
                mMillisUntilFinished = 1000 * 60 * 25L
                updateUIByStartFlag(am_start)
            }
        }
        timer?.start()
    }

    /**
     * Setting the field to null after cancel marks the countdown as not running, and a second call
     * does nothing.
     */
    private fun cancelTimer() {
        timer?.let {
            it.cancel()
            timer = null
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.am_switch_iv -> {
                // Stopping does not reset mMillisUntilFinished, so the next start carries on from
                // the last tick's value.
                if (am_start) {
                    cancelTimer()
                } else {
                    startTimer()
                }
                // The flag is flipped only after the timer has been started or cancelled, then the
                // icon, label and seekbar are refreshed from it.
                am_start = !am_start
                updateUIByStartFlag(am_start)
            }
        }
    }
}
