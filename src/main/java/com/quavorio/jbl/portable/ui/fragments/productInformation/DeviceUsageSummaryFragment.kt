/*
 * Shows a device's total power-on time and total playback time, each in hours. On creation the
 * fragment applies the current language, sets a light status bar and gets the activity-scoped
 * dashboard view model. Once the view exists, it binds the views and asks the OneTouchViewModel
 * for the usage summary of mainDevice, when there is one. It then observes the two duration
 * LiveData values to fill the text fields. The close button removes the top fragment and pops the
 * back stack.
 */
package com.quavorio.jbl.portable.ui.fragments.productInformation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.quavorio.jbl.portable.BaseFragment
import com.quavorio.jbl.portable.BaseViewModelFactory
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.activities.NewDashboardActivityViewModel
import com.quavorio.jbl.portable.ui.activities.oneTouchPlayBack.OneTouchViewModel
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.ui.customviews.ElasticScrollView
import com.quavorio.jbl.portable.ui.lib.OnActionListener
import com.quavorio.jbl.portable.ui.lib.OnRenameListener
import com.quavorio.jbl.portable.utils.ScreenUtil
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.log.Logger

import kotlin.math.roundToInt

class DeviceUsageSummaryFragment :
    BaseFragment<OneTouchViewModel>(),
    View.OnClickListener {
    private lateinit var closeButton: ImageView
    private lateinit var powerOnTime: CustomFontTextView
    private lateinit var playBackTime: CustomFontTextView
    private lateinit var scrollView: ElasticScrollView
    private var onRenameListener: OnRenameListener? = null
    private lateinit var dashBoardViewModel: NewDashboardActivityViewModel

    companion object {
        const val TAG = "DeviceUsageSummaryFragment"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.changeLanguage(context, UiUtils.getCurrentLanguage(context))
        ScreenUtil.setStatusBarColor(
            requireContext(),
            requireActivity().window,
            ContextCompat.getColor(requireContext(), R.color.f5f5f5),
            true
        )
        // Scoped to the activity, so this is the instance shared across that activity, unlike the
        // fragment-scoped viewModel from createViewModel.
        dashBoardViewModel = ViewModelProvider(requireActivity()).get(NewDashboardActivityViewModel::class.java)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.device_usage_summary_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initObserver()
    }

    private fun initView(view: View) {
        closeButton = view.findViewById(R.id.iv_close)
        playBackTime = view.findViewById(R.id.playBackTime)
        powerOnTime = view.findViewById(R.id.powerOnTime)
        scrollView = view.findViewById(R.id.scrollview)

        closeButton.setOnClickListener(this)

        // Without a main device no listener is set and no summary is requested, so both fields
        // keep their layout text.
        val blDevice = mainDevice
        if (blDevice != null) {
            viewModel?.setGlobalListener(blDevice)
            viewModel?.getDeviceUsageSummary()
        }

        updateStatus()
    }

    private fun initObserver() {
        // "0" leaves the text unchanged. Values are divided by 60. For example, "5" shows "0.08
        // hours", "30" shows "0.50 hours", and "90" gives 1.5, which rounds to "2 hours".
        viewModel.totalPowerOnDurationLiveData.observe(this.viewLifecycleOwner) {
            if (it != "0") {
                val intValue = (it.toFloat() / 60)
                if (intValue < 1f) {
                    val hundredths = it.toInt() * 100 / 60
                    if (hundredths < 10)
                        powerOnTime.text = "0.0" + hundredths + " " + getString(R.string.hours)
                    else
                        powerOnTime.text = "0." + hundredths + " " + getString(R.string.hours)
                } else
                    powerOnTime.text = "${intValue.roundToInt()} " + getString(R.string.hours)
            }
        }

        // Same conversion as the power-on observer, but the hundredths come from float math: "45"
        // gives 75, shown as "0.75 hours", "3" gives 5, shown as "0.05 hours", and "120" gives
        // 2.0, shown as "2 hours".
        viewModel.totalPlaybackTimeDuration.observe(viewLifecycleOwner) {
            if (it != "0") {
                val playBackTimeValue = (it.toFloat() / 60)
                if (playBackTimeValue < 1f) {
                    val hundredths = (it.toFloat() * 100 / 60).toInt()
                    if (hundredths < 10)
                        playBackTime.text = "0.0" + hundredths + " " + getString(R.string.hours)
                    else
                        playBackTime.text = "0." + hundredths + " " + getString(R.string.hours)
                }
                else
                    playBackTime.text =
                        "${playBackTimeValue.roundToInt()} " + getString(R.string.hours)
            }
        }
    }

    override fun createViewModel(): OneTouchViewModel {
        // Keyed to this fragment's own viewModelStore, so the view model lives as long as the
        // fragment does.
        return ViewModelProvider(viewModelStore, BaseViewModelFactory.getInstance()).get(
            OneTouchViewModel::class.java
        )
    }

    /**
     * Left empty; updates arrive through the LiveData observers set in initObserver instead.
     */
    override fun onChanged(t: Any?) {}

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> {
                closeFragment()
            }
        }
    }

    /**
     * Removes the fragment that is last in the manager's fragments list and commits, then pops the
     * back stack; an exception from any step, including one from an empty list, is only logged.
     */
    private fun closeFragment() {
        try {
            val ft =
                requireActivity().supportFragmentManager.beginTransaction()
            val fragments =
                requireActivity().supportFragmentManager.fragments
            ft.remove(fragments[fragments.size - 1])
            ft.commit()
            requireActivity().supportFragmentManager.popBackStack()
        } catch (e: Exception) {
            Logger.d(TAG, e.toString())
        }
    }

    fun setOnActionListener(onActionListener: OnActionListener) {
        // Keeps the listener only as an OnRenameListener, so the object passed must implement that
        // interface or the cast throws.
        this.onRenameListener = onActionListener as OnRenameListener
    }

    private fun updateStatus() {
    }

}
