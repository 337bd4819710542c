/*
 * Shows the radio stations found by a scan and drives the scan's progress display. initView binds
 * the views and seeds StationsAdapter from the activity-scoped RadiosViewModel's scanned list. It
 * then starts a scan on a background coroutine after 300 ms and observes the view model's LiveData
 * to switch between a scanning state and a result state. updateProgressUpdate makes that switch by
 * toggling the progress bar, label and rescan button and by posting repeating runnables on the
 * shared main-thread handler, which callers clear before restarting. closeFragment and onDestroy
 * undo this work by cancelling the scan job, the handler callbacks and the animator or the scan.
 */
package com.quavorio.jbl.portable.ui.tuner3

import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quavorio.jbl.portable.BaseFragment
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.ui.customviews.WrapContentLinearLayoutManager
import com.quavorio.jbl.portable.utils.ScreenUtil
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.jbl.portable.utils.Util
import com.quavorio.log.Logger
import com.quavorio.sdk.message.RadioInfo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class StationsFragment : BaseFragment<RadiosViewModel>(), View.OnClickListener {

    /**
     * Created in initView only when an activity is attached, so every use goes through a null-safe
     * call.
     */
    private var mBTHorizonStationsAdapter: StationsAdapter? = null
    private lateinit var stationRecycleView: RecyclerView
    private lateinit var tvScanning: CustomFontTextView
    private lateinit var ivScan: ImageView
    private lateinit var ivBack: ImageView
    private lateinit var tvTitle: CustomFontTextView
    private lateinit var progressBar: ProgressBar
    private lateinit var constraintLayout: ConstraintLayout
    /**
     * One dialog instance is reused for every rescan prompt, which is why onClick checks isAdded
     * before showing it again.
     */
    private val scanAllStationsDialogFragment: ScanAllStationsDialogFragment = ScanAllStationsDialogFragment()
    /**
     * Bound to the main looper so its runnables can update views; removeCallbacksAndMessages(null)
     * drops every runnable that updateProgressUpdate posted in one call.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Shared counter written by both the 200 ms loop and the one-second tick in
     * updateProgressUpdate; it is reset to 1 before each rescan.
     */
    private var progress = 1
    private var isSearchCompleted: Boolean = false
    /**
     * The job is launched in GlobalScope, which is not tied to this fragment's lifecycle, so
     * closeFragment and onDestroy cancel it by hand.
     */
    private var radioScanJob: Job? = null
    /**
     * Kept so the next updateProgressUpdate call or onDestroy can cancel it; it repeats forever
     * once started.
     */
    private var progressAnimator: ValueAnimator? = null

    companion object {
        val TAG: String = StationsFragment::class.java.simpleName
    }

    override fun onChanged(t: Any?) {
        // Do nothing
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.stations_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    /**
     * Applies the stored language and a light status bar colour before the base onCreate runs;
     * resetStatusBar replaces that colour when the fragment closes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        UiUtils.changeLanguage(context, UiUtils.getCurrentLanguage(context))
        ScreenUtil.setStatusBarColor(
            requireContext(), requireActivity().window, ContextCompat.getColor(
                requireContext(),
                R.color.f5f5f5
            ), true
        )
        super.onCreate(savedInstanceState)
    }

    override fun createViewModel(): RadiosViewModel {
        // The activity is the owner, so the same view model outlives this fragment and keeps its
        // scanned list after the fragment is popped.
        return ViewModelProvider(requireActivity())[RadiosViewModel::class.java]
    }

    fun initView(view: View) {
        constraintLayout = view.findViewById(R.id.constraintLayout)
        ivBack = view.findViewById(R.id.iv_back)
        ivScan = view.findViewById(R.id.iv_scan)
        tvTitle = view.findViewById(R.id.tv_title)
        progressBar = view.findViewById(R.id.progressBar)
        tvScanning = view.findViewById(R.id.tv_scanning)
        stationRecycleView = view.findViewById(R.id.station_recycle_view)
        ivBack.setOnClickListener(this)
        ivScan.setOnClickListener(this)
        // Starts in the scanning state with the list hidden until a result arrives.
        updateProgressUpdate(false)
        tvScanning.text = getString(R.string.label_scanning)
        stationRecycleView.visibility = View.INVISIBLE

        activity?.let {
            val layoutManager1 = WrapContentLinearLayoutManager(it, LinearLayoutManager.VERTICAL, false)
            // The seed list is non-null only when both the view model and its current value exist,
            // and it keeps only the stations that filterStationListByRadioType accepts; otherwise
            // the adapter starts with null.
            val listStationList = viewModel?.scannedStationListLiveData?.value?.let {
                viewModel?.let { model ->
                    it.filter {
                        model.filterStationListByRadioType(it)
                    }.toMutableList()
                }
            }

            mBTHorizonStationsAdapter =
                StationsAdapter(it, listStationList)
            stationRecycleView.layoutManager = layoutManager1
            stationRecycleView.adapter = mBTHorizonStationsAdapter

        }

        // After 300 ms on an IO thread, a scan starts when there is no current station or when its
        // stationScanStatus is 0, 1 or 2; any other status, or a null currentRadioType, starts no
        // scan.
        radioScanJob = GlobalScope.launch(Dispatchers.IO) {
            delay(300)
            this@StationsFragment.mainDevice?.currentStation?.let {
                Logger.d(TAG, " RADIO_RELATED initView currentStation: $it")
                if (it.stationScanStatus == 1 || it.stationScanStatus == 0 || it.stationScanStatus == 2) {
                    this@StationsFragment.mainDevice?.currentRadioType?.let {
                        viewModel?.startRadioScan(it)
                    }
                }
            } ?: run {
                this@StationsFragment.mainDevice?.currentRadioType?.let {
                    viewModel?.startRadioScan(it)
                }
            }
        }

        // A current station of type FMRadio closes this list; every other type leaves it open.
        viewModel?.currentStation?.observe(viewLifecycleOwner) {
            Logger.d(TAG, " RADIO_RELATED currentStationLiveData: $it")
            it?.let {
                when(it.radioType){
                    RadioInfo.Type.FMRadio -> {
                        Logger.d(TAG, " RADIO_RELATED closeFragment as switched to FM")
                        closeFragment()
                    }
                    else -> {
                        //do nothing
                    }
                }
            }
        }

        // Any non-null scan status is treated as finished: the progress display ends and the
        // no-station label shows; a null status returns to the scanning state.
        viewModel?.stationScanStatusLiveData?.observe(viewLifecycleOwner) {
            Logger.d(TAG, " RADIO_RELATED stationScanStatusLiveData: $it")
            it?.let {
                updateProgressUpdate(true)
                stationRecycleView.visibility = View.VISIBLE
                tvScanning.visibility = View.VISIBLE
                tvScanning.text = getString(R.string.no_station_found)
            } ?: run {
                updateProgressUpdate(false)
                stationRecycleView.visibility = View.INVISIBLE
                tvScanning.text = getString(R.string.label_scanning)
            }
        }

        // Three cases: a non-empty list is filtered and shown, an empty list shows the no-station
        // label, and null clears the adapter and returns to the scanning state.
        viewModel?.scannedStationListLiveData?.observe(viewLifecycleOwner) {
            Logger.d(TAG, " RADIO_RELATED scannedStationListLiveData: $it")
            it?.let {
                if(it.isNotEmpty()){
                    // Pending runnables are cleared first so the 90-second tick cannot later
                    // replace the shown list with the no-station label.
                    handler.removeCallbacksAndMessages(null)
                    updateProgressUpdate(true)
                    fadeOut(tvScanning)
                    stationRecycleView.visibility = View.VISIBLE
                    mBTHorizonStationsAdapter?.updateDataList(
                        it.filter {
                            viewModel?.filterStationListByRadioType(it) ?: false
                        }.toMutableList()
                    )
                }else{
                    tvScanning.visibility = View.VISIBLE
                    tvScanning.text = getString(R.string.no_station_found)
                }
            }?: run {
                mBTHorizonStationsAdapter?.resetDataList()
                stationRecycleView.visibility = View.INVISIBLE
                updateProgressUpdate(false)
                tvScanning.text = getString(R.string.label_scanning)
            }

        }

        // Registered only if the adapter was created above.
        mBTHorizonStationsAdapter?.setOnItemClickListener(object :
            StationsAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int, station: RadioInfo.Station) {
                Logger.d(TAG, " RADIO_RELATED Station Item clicked: $station")
                // The station is activated before closing, and closeFragment then stops the scan
                // and clears the scanned list.
                viewModel?.activeStation(station)
                closeFragment()
            }

        })

        viewModel?.activeStationLiveData?.observe(viewLifecycleOwner) { success ->
            if (success == true) {
                // no action needed once the station is active
            }
        }

        viewModel?.startRadioScanLiveData?.observe(viewLifecycleOwner) { success ->
            Logger.d(TAG, " RADIO_RELATED startRadioScanLiveData: $success")
        }

        // Apply window insets listener
        ViewCompat.setOnApplyWindowInsetsListener(constraintLayout) { view, insets: WindowInsetsCompat? ->
            val bars = insets?.getInsets(WindowInsetsCompat.Type.systemBars())
            // The root layout's top margin takes the system bar height in pixels, falling back to
            // 30 when no insets arrive.
            Logger.d(TAG, "bars?.top : ${bars?.top.toString()}")
            (view?.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                bars?.top ?: 30
            // Returning CONSUMED stops these insets from being dispatched further to child views.
            WindowInsetsCompat.CONSUMED
        }
    }

    private fun resetStatusBar() {
        // Lets content draw behind a transparent status bar, replacing the colour set in onCreate.
        val decorView = requireActivity().window.decorView
        decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        requireActivity().window.statusBarColor = (Color.TRANSPARENT)
    }

    private fun closeFragment() {
        // requireActivity throws once the fragment is detached; that exception is caught and only
        // logged, so a late close does nothing.
        try {
            Logger.d(TAG, " RADIO_RELATED closeFragment called")
            radioScanJob?.cancel()
            viewModel?.stopRadioScan()
            handler.removeCallbacksAndMessages(null)
            // Because the view model is activity-scoped, clearing here keeps the next instance
            // from seeding its adapter with these results.
            viewModel?.clearScannedStationList()
            resetStatusBar()
            requireActivity().supportFragmentManager.popBackStack()
        } catch (e: Exception) {
            com.quavorio.log.Logger.d(TAG, e.toString())
        }
    }

    /**
     * The flag picks the end state: true hides the progress bar and label and shows the rescan
     * button, false shows the bar and label and hides the button. Each call also posts new handler
     * runnables, which is why callers clear the handler first.
     */
    private fun updateProgressUpdate(isSearchCompleted: Boolean) {
        progressBar.visibility = if (isSearchCompleted) View.GONE else View.VISIBLE
        tvScanning.visibility = if (isSearchCompleted) View.GONE else View.VISIBLE

        // Create a ValueAnimator to increase the progress gradually.
        progressAnimator?.cancel()
        // Drives the bar from 0 to 100 every 2 s and restarts forever; the previous animator is
        // cancelled first so only one animator runs at a time.
        val animator = ValueAnimator.ofInt(0, 100)
        progressAnimator = animator
        animator.duration = 2000
        animator.repeatCount = ValueAnimator.INFINITE
        animator.repeatMode = ValueAnimator.RESTART
        animator.addUpdateListener { animation ->
            val animatedValue = animation.animatedValue as Int
            progressBar.progress = animatedValue
        }

        // Start the animator.
        if (isSearchCompleted && animator.isStarted) {
            animator.cancel()
        } else {
            animator.start()
        }

        // Loop every 200 ms: progress climbs by one and wraps, e.g. 99 becomes 100 and the next
        // run sets 0.
        handler.postDelayed(object : Runnable {
            override fun run() {
                if (progress == 100) {
                    progress = 0
                } else {
                    progress++
                }
                progressBar.progress = progress
                handler.postDelayed(this, 200)
            }
        }, 0)

        // Local to this call and captured by the runnable below, so each call counts its own 90
        // seconds from zero.
        var elapsedTime = 0L
        if (isSearchCompleted) {
            progressBar.visibility = View.GONE
            tvScanning.visibility = View.GONE
            ivScan.visibility = View.VISIBLE
        } else {
            progressBar.visibility = View.VISIBLE
            tvScanning.visibility = View.VISIBLE
            ivScan.visibility = View.GONE
        }

        progressBar.visibility = View.VISIBLE
        tvScanning.visibility = View.VISIBLE

        progressBar.progress = progress
        // Hide the progress bar and show the result after 90 seconds
        handler.postDelayed(object : Runnable {
            override fun run() {
                // The flag captured at call time: when true, the bar fills and fades out after one
                // second and no further tick is scheduled.
                if (isSearchCompleted) {
                    progressBar.progress = 100
                    fadeOut(progressBar)
                    return
                }

                progress++
                progressBar.progress = progress
                // Each tick adds 1000, so the 90th tick, about 90 s after the call, reaches 90000
                // and ends the loop.
                elapsedTime += 1000 // 1000 milliseconds, which is equivalent to 1 second


                // Check if 90 seconds have elapsed
                if (elapsedTime >= 90000) {
                    // Stop rescheduling
                    progressBar.progress = 100
                    fadeOut(progressBar)
                    // Show the recycler view
                    stationRecycleView.visibility = View.VISIBLE
                    tvScanning.visibility = View.VISIBLE
                    ivScan.visibility = View.VISIBLE
                    // At the timeout the list, rescan button and no-station label are all shown.
                    tvScanning.text = getString(R.string.no_station_found)

                } else {
                    // Schedule the next update
                    handler.postDelayed(this, 1000) // Update every 1 second
                }
            }
        }, 1000)
    }

    override fun onDestroy() {
        // Clears every pending runnable before teardown so no tick touches views after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null) // Remove all callbacks and messages
        progressAnimator?.cancel()
        radioScanJob?.cancel()
        super.onDestroy()
    }


    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.iv_back -> {
                    closeFragment()
                }

                R.id.iv_scan -> {
                    // Ask before rescanning all stations
                    if (Util.isFastClick() || scanAllStationsDialogFragment.isAdded) {
                        return
                    }

                    scanAllStationsDialogFragment.show(
                        childFragmentManager,
                        object : ScanAllStationsDialogFragment.ButtonClickListener {
                            override fun onPositiveButtonClick() {
                                scanAllStationsDialogFragment.dismissAllowingStateLoss()
                                // Resetting the counter and clearing old runnables before
                                // updateProgressUpdate means the previous 90-second tick cannot
                                // end the new scan early.
                                progress = 1
                                handler.removeCallbacksAndMessages(null)
                                updateProgressUpdate(false)
                                stationRecycleView.visibility = View.INVISIBLE
                                // Clears the earlier results before the new scan starts so they
                                // are not shown again.
                                viewModel?.clearScannedStationList()
                                this@StationsFragment.mainDevice?.currentRadioType?.let {
                                    viewModel?.startRadioScan(it)
                                }
                            }

                            override fun onNegativeButtonClick() {
                                scanAllStationsDialogFragment.dismissAllowingStateLoss()
                            }
                        })
                }
            }
        }
    }

    private fun fadeIn(view: View) {
        fadeIn(view, 0f, 1f, 500)
        view.isEnabled = true
    }

    /**
     * Fades over 1000 ms and disables the view so it takes no input while hidden.
     */
    private fun fadeOut(view: View) {
        fadeOut(view, 1f, 0f, 1000)
        view.isEnabled = false
    }

    private fun fadeIn(
        view: View,
        startAlpha: Float,
        endAlpha: Float,
        duration: Long
    ) {
        if (view.visibility == View.VISIBLE) return
        val fadeIn = AlphaAnimation(startAlpha, endAlpha)
        fadeIn.duration = duration // Animation duration in milliseconds
        view.startAnimation(fadeIn)
        view.visibility = View.VISIBLE
    }

    private fun fadeOut(
        view: View,
        startAlpha: Float,
        endAlpha: Float,
        duration: Long
    ) {
        // A view that is already GONE is skipped, so repeated calls do not replay the animation;
        // visibility becomes GONE right after the animation starts.
        if (view.visibility == View.GONE) return
        val fadeOut = AlphaAnimation(startAlpha, endAlpha)
        fadeOut.duration = duration // Animation duration in milliseconds
        view.startAnimation(fadeOut)
        view.visibility = View.GONE
    }
}
