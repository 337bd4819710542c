/*
 * Lets the user edit a custom 5- or 7-band equalizer for the current main device and sends the
 * chosen gains to it. When the view is created, initEQ copies the device's stored custom levels
 * into the mBand fields, and initStatus loads them into Equalizer2View with band titles and a
 * level count. When a slider is released, handleProgress copies the slider values back into the
 * same fields, patches the device's cached simple EQ params and notifies the activity view model.
 * It then sends the gains to the device, as floats with an asset preset for is7BandEQ devices or
 * as bytes for all others. The reset button sends all-zero gains, and view-model messages either
 * reload the page or close it.
 */
package com.quavorio.jbl.portable.ui.fragments.eq.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.quavorio.jbl.portable.BaseFragment
import com.quavorio.jbl.portable.BaseViewModelFactory
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.model.PresetModel
import com.quavorio.jbl.portable.parser.EQConfigParser
import com.quavorio.jbl.portable.storage.JBLConnectPreferences
import com.quavorio.jbl.portable.ui.activities.NewDashboardActivityViewModel
import com.quavorio.jbl.portable.ui.fragments.EQFragmentViewModel
import com.quavorio.jbl.portable.ui.fragments.HmDialogFragment
import com.quavorio.jbl.portable.ui.fragments.eq.view.Equalizer2View
import com.quavorio.jbl.portable.utils.ScreenUtil
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.log.Logger
import com.quavorio.sdk.message.AdvancedEQSettings
import com.quavorio.sdk.message.AdvancedNewEQSettings
import com.quavorio.sdk.message.EQCategory
import com.quavorio.sdk.utils.AuraCastStatus
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.JsonUtil
import com.quavorio.utils.SharePreferenceHelper
import com.ralteto.awsdataanalysisilib.imp.SADataAnalyticManager
import java.io.InputStreamReader

/**
 * Serves as its own listener for Equalizer2View slider events and for view clicks; its
 * EQFragmentViewModel comes from createViewModel.
 */
class EQ2Fragment : BaseFragment<EQFragmentViewModel>(),Equalizer2View.OnSeekBarChangeListener, View.OnClickListener {

    private var mView: View? = null
    /**
     * Scale factor in the first argument of setLevel, as 1 + mScope * n. With 2, the 5-band and
     * is7BandEQ layouts get 13 and the UI-only 7-band layout gets 25.
     */
    private var mScope = 2
    private var eqView: Equalizer2View? = null
    /**
     * Current gain of each band, from left to right. initEQItemCus fills them from the device and
     * handleProgress fills them from the sliders; initStatus, updateEQ and the send calls read
     * them. Bands 6 and 7 stay 0.0 on 5-band devices.
     */
    private var mBand1 = 0.0
    private var mBand2 = 0.0
    private var mBand3 = 0.0
    private var mBand4 = 0.0
    private var mBand5 = 0.0
    private var mBand6 = 0.0
    private var mBand7 = 0.0
    /**
     * Set to the CUSTOM category type once the user moves a slider.
     */
    private var eqid: Byte = 1
    private var resetToDefault: ImageView? = null
    private var resetToDefaultLayout: ViewGroup? = null
    private var cardTitle: TextView? = null
    private var eqInfo: ImageView? = null
    private var backButton: ImageView? = null
    private var resetButton: ImageView? = null
    /**
     * These private fields are never reassigned in this class, so they stay 0.0;
     * forceShowDefaultEQ lays them out as bass, mid, treble, mid, treble.
     */
    private var mBassDefault = 0.0
    private var mMidDefault = 0.0
    private var mTrebleDefault = 0.0
    private var constraintLayout: ConstraintLayout? = null
    private var defaultEQItem: AdvancedEQSettings? = null
    /**
     * Non-null only while the balance-EQ dialog is open. disable7BandEQ checks it so that repeated
     * callbacks open one dialog, and both dialog buttons clear it.
     */
    var hmDialogFragment: HmDialogFragment? = null
    /**
     * Activity-scoped view model, shared with the activity; it is set in onCreate, and reading it
     * earlier throws because it is lateinit.
     */
    lateinit var dashBoardViewModel: NewDashboardActivityViewModel
    /**
     * Read from the arguments in initEQ; it picks the preference key for the first edit and how
     * onDestroyView restores the status bar.
     */
    private var isTheme2 = false
    /**
     * Makes the "edited by user" preference be written once per fragment instance.
     */
    private var isFirstEdit = true
    /**
     * Maps the twelve negative values from -0.75 to -9.0, in steps of 0.75, to indexes 13 to 24;
     * for example, -3.0 gives 16. Any other value is truncated to Int, so 2.6 gives 2 and -1.0
     * gives -1.
     */
    private fun getBand1NegativeIndex(value: Double):Int{
        val negativeValue = when (value) {
            -0.75 -> {
                13
            }
            -1.5 -> {
                14
            }
            -2.25 -> {
                15
            }
            -3.0 -> {
                16
            }
            -3.75 -> {
                17
            }
            -4.5 -> {
                18
            }
            -5.25 -> {
                19
            }
            -6.0 -> {
                20
            }
            -6.75 -> {
                21
            }
            -7.5 -> {
                22
            }
            -8.25 -> {
                23
            }
            -9.0 -> {
                24
            }
            else -> value.toInt()
        }
        Logger.d(TAG,"IMPBLN 7 band getBand1NegativeIndex mapped result: $negativeValue")
        return negativeValue
    }
    override fun onProgressChanged(progress: DoubleArray?, fromUser: Boolean) {

    }

    /**
     * Equalizer2View callback that shows the balance-EQ dialog and logs a click_eq_help action
     * under the custom category.
     */
    override fun onSeekBlock() {
        disable7BandEQ()
        viewModel?.logUpdateEqualizeAction("click_eq_help",EQCategory.CUSTOM.displayName)
    }

    override fun onStartTrackingTouch() {
        Logger.d(Companion.javaClass.simpleName, "onStartTrackingTouch")
    }

    /**
     * Gains are applied only here, when the touch ends, so one drag sends one command to the
     * device.
     */
    override fun onStopTrackingTouch(currentIndex: Int, progress: DoubleArray?) {
        handleProgress(progress)
        SADataAnalyticManager.getInstance().logCustomizeEQ()
    }

    /**
     * Null input or fewer than five values is ignored. On 7-band devices, indexes 5 and 6 are also
     * read, so the array must then hold seven values.
     */
    private fun handleProgress(progress: DoubleArray?) {
        if(progress == null){
            return
        }
        if (progress.size < 5) {
            return
        }
        Logger.d(TAG,"IMPBLN 7 band handleProgress 1 : ${progress[1]}")
        Logger.d(TAG,"IMPBLN 7 band getBand1NegativeIndex mapped result: ${progress}[1]")


        eqid = EQCategory.CUSTOM.type
        mBand1 = if(DeviceUtils.is7BandEQ(mainDevice)) progress[0] else progress[0]
        Logger.d(TAG,"IMPBLN 7 band mBand1 mapped result: ${mBand1}")
        mBand2 = progress[1]
        mBand3 = progress[2]
        mBand4 = progress[3]
        mBand5 = progress[4]

        // On 5-band devices, bands 6 and 7 keep their earlier values, which are 0.0 after
        // initEQItemCus.
        if(DeviceUtils.is7BandEQ(mainDevice) || DeviceUtils.is7BandEQUIOnly(mainDevice)){
            mBand6 = progress[5]
            mBand7 = progress[6]
        }


        // Flags a user change and re-posts the current preset list unchanged so that its observers
        // refresh; postValue delivers both on the main thread later.
        dashBoardViewModel.apply {

            userChangedEQ.postValue(true)
            eqPresetsLiveData.postValue(eqPresetsLiveData.value)
        }

        // Only the first release in this fragment instance writes the flag, and isTheme2 decides
        // which key receives it.
        if(isFirstEdit){
            isFirstEdit = false
            if(!isTheme2){
                JBLConnectPreferences.setBoolean("custom_eq_edit_by_user",true,requireActivity())
            }else{
                JBLConnectPreferences.setBoolean("custom_eq_theme_2_edit_by_user",true,requireActivity())
            }
        }

        // Updates the cached device copy before the command is sent, so other readers of
        // mainDevice already see the new gains.
        updateEQ()
        // 7-band devices take float gains; the others take bytes made by toInt().toByte(), which
        // truncates toward zero, so -2.7 is sent as -2.
        if (DeviceUtils.is7BandEQ(mainDevice)) {
            setC2EQMode(mBand1.toFloat(), mBand2.toFloat(), mBand3.toFloat(), mBand4.toFloat(), mBand5.toFloat(), mBand6.toFloat(), mBand7.toFloat())
        } else {
            setCustomEQMode(mBand1.toInt().toByte(), mBand2.toInt().toByte(), mBand3.toInt().toByte(), mBand4.toInt().toByte(), mBand5.toInt().toByte(), mBand6.toInt().toByte(), mBand7.toInt().toByte())
        }
    }

    /**
     * Re-reads mainDevice from the view model by connectAddress, then writes the current gains
     * into the CUSTOM entry of simpleEQSettings by matching param.type 1 to 7 against mBand1 to
     * mBand7. Params of other types are left alone, and nothing is written when mainDevice is
     * null.
     */
    private fun updateEQ() {
        this.mainDevice = mainDevice?.let { viewModel?.getDevice(it.connectAddress) }
        mainDevice?.simpleEQSettings?.forEach {simple->
          if(simple.categoryId== EQCategory.CUSTOM.type){
              simple.param?.forEach { param->
                  when (param.type) {
                      1.toByte() -> {
                          param.value= mBand1.toInt().toByte()
                      }
                      2.toByte() -> {
                          param.value= mBand2.toInt().toByte()
                      }
                      3.toByte() -> {
                          param.value= mBand3.toInt().toByte()
                      }
                      4.toByte() -> {
                          param.value= mBand4.toInt().toByte()
                      }
                      5.toByte() -> {
                          param.value= mBand5.toInt().toByte()
                      }
                      6.toByte() -> {
                          param.value= mBand6.toInt().toByte()
                      }
                      7.toByte() -> {
                          param.value= mBand7.toInt().toByte()
                      }
                  }
              }
          }
        }

    }

    /**
     * The activity view model is fetched here, so it exists before onCreateView and before any
     * slider or click callback uses it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dashBoardViewModel = ViewModelProvider(requireActivity()).get(NewDashboardActivityViewModel::class.java)
    }

  /**
   * Opens custom_c2_eq.json from assets and parses it as a list of PresetModel with
   * EQConfigParser's type token; use closes the reader. The file is parsed again on every call.
   */
  private fun getCustomC2EQ(): List<PresetModel> {
      val input = this.context?.assets?.open("custom_c2_eq.json")
      return InputStreamReader(input).use { reader ->
          JsonUtil.getJson()!!.fromJson<List<PresetModel>>(reader, EQConfigParser.typeToken.type)
      }
  }

    private fun setStatusBar() {
        ScreenUtil.setStatusBarColor(requireContext(), requireActivity().window, ContextCompat.getColor(requireContext(),
            R.color.orange_dark_FF5201), false)
    }

    /**
     * The order matters: the language is set first so inflated strings follow it, then initEQ
     * fills the mBand fields that initStatus reads.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        UiUtils.changeLanguage(context, UiUtils.getCurrentLanguage(context))
        mView = inflater.inflate(R.layout.fragment_eq_custom, container, false)
        initView()
        initEQ()
        initStatus()
        return mView
    }


    /**
     * Besides binding views and listeners, it records CUSTOM as the current selected EQ in shared
     * preferences each time the view is created.
     */
    private fun initView() {
        eqView = mView?.findViewById(R.id.eq)
        resetToDefault = mView?.findViewById(R.id.reset_to_default)
        resetToDefaultLayout = mView?.findViewById(R.id.reset_to_default_layout)
        cardTitle = mView?.findViewById(R.id.card_title)
        eqInfo= mView?.findViewById(R.id.eq_info)
        eqInfo?.setOnClickListener(this)
        backButton= mView?.findViewById(R.id.backButton)
        backButton?.setOnClickListener(this)
        resetButton= mView?.findViewById(R.id.resetButton)
        resetButton?.setOnClickListener(this)
        eqView?.setListener(this)
        resetToDefault?.setOnClickListener(this)
        constraintLayout= mView?.findViewById(R.id.constraintLayout)
        constraintLayout?.setOnClickListener(this)
        SharePreferenceHelper.setString(requireContext(),"CURRENT_SELECTED_EQ","CUSTOM")
    }

    /**
     * initEQItemCus resets every band for each entry, so with several entries the last one wins. A
     * null or empty list leaves the earlier mBand values in place.
     */
    private fun initEQ() {

        if(DeviceUtils.is7BandEQ(mainDevice)) {
            mainDevice?.advancedNewEQSettings?.forEach { settings ->
                Log.d("Bhagya", "mainDevice is not null and init custom eq ")
                initEQItemCus(settings)
            }
        }
        else{
            mainDevice?.advancedEQSettings?.forEach { settings ->
                Log.d("Bhagya", "mainDevice is not null and init custom eq ")
                initEQItemCus(settings)
            }
        }
        isTheme2 = arguments?.getBoolean("KEY_IS_EQ_THEME_2") ?: false
    }




    /**
     * Resets all seven bands to 0.0, then copies levelList. A list shorter than five leaves every
     * band at zero; five or six entries fill bands 1 to 5, and seven or more fill all seven,
     * ignoring extra entries.
     */
    private fun initEQItemCus(item: AdvancedEQSettings?) {
        mBand1 = 0.0
        mBand2 = 0.0
        mBand3 = 0.0
        mBand4 = 0.0
        mBand5 = 0.0
        mBand6 = 0.0
        mBand7 = 0.0
        if (item == null) {
            Log.e("Bhagya", "item is null ")
        }
        else {
            val customEQPayload = item.customEQPayload
            if (customEQPayload != null) {
                val levelList = customEQPayload.levelList
                if (levelList != null) {
                    if (levelList.size < 5) {
                        Log.d("Bhagya", "levelList size is lesser than band count" +
                        "")
                        return
                    }
                    else{
                        mBand1 = levelList[0].toDouble()
                        mBand2 = levelList[1].toDouble()
                        mBand3 = levelList[2].toDouble()
                        mBand4 = levelList[3].toDouble()
                        mBand5 = levelList[4].toDouble()
                    }
                    if(levelList.size >= 7) {
                        mBand6 = levelList[5].toDouble()
                        mBand7 = levelList[6].toDouble()
                    }
                }
            }
        }
    }

    /**
     * Follows the same rules as the other overload but reads gain from each entry of params;
     * initEQ picks this overload for is7BandEQ devices.
     */
    private fun initEQItemCus(item: AdvancedNewEQSettings?) {
        mBand1 = 0.0
        mBand2 = 0.0
        mBand3 = 0.0
        mBand4 = 0.0
        mBand5 = 0.0
        mBand6 = 0.0
        mBand7 = 0.0
        if (item == null) {
            Log.e("Bhagya", "item is null ")
        }
        else {
            val customEQPayload = item.customEQPayload
            if (customEQPayload != null) {
                val levelList = customEQPayload.params
                if (levelList != null) {
                    if (levelList.size < 5) {
                        Log.d("Bhagya", "levelList size is lesser than band count" +
                                "")
                        return
                    }
                    else{
                        mBand1 = levelList[0].gain.toDouble()
                        mBand2 = levelList[1].gain.toDouble()
                        mBand3 = levelList[2].gain.toDouble()
                        mBand4 = levelList[3].gain.toDouble()
                        mBand5 = levelList[4].gain.toDouble()
                    }
                    if(levelList.size >= 7) {
                        mBand6 = levelList[5].gain.toDouble()
                        mBand7 = levelList[6].gain.toDouble()
                    }
                }
            }
        }
    }

    /**
     * Shows the default values on the 5-band layout with the 5-band titles.
     */
    private fun forceShowDefaultEQ() {
        val eqDefault = doubleArrayOf(mBassDefault, mMidDefault, mTrebleDefault, mMidDefault, mTrebleDefault)
        eqView?.setLevel(1 + mScope * 2, false, false)
        eqView?.setTitles(arrayOf("64", "250", "1k", "4k", "16k"))
        eqView?.setLevel(1 + mScope * 6, false, false)
        eqView?.values = eqDefault
    }

    /**
     * The array length follows the device type: 7 for is7BandEQ or is7BandEQUIOnly, otherwise 5.
     * Titles and level count are set before the values are assigned.
     */
    @SuppressLint("WrongConstant")
    private fun initStatus() {
        Logger.d(TAG,"IMPBLN initStatus : band1 = $mBand1 , band2 = $mBand2 , band3 = $mBand3"+
        " , band4 = $mBand4 , band5= $mBand5 "+ ", band6= $mBand6"+ ", band7= $mBand7")
        val eq = if (DeviceUtils.is7BandEQ(mainDevice) || DeviceUtils.is7BandEQUIOnly(mainDevice)) DoubleArray(7) else DoubleArray(5)
        eq[0] = mBand1
        eq[1] = mBand2
        eq[2] = mBand3
        eq[3] = mBand4
        eq[4] = mBand5
        if (DeviceUtils.is7BandEQ(mainDevice) || DeviceUtils.is7BandEQUIOnly(mainDevice)) {
            eq[5] = mBand6
            eq[6] = mBand7
            eqView?.setTitles(arrayOf("\u2264 125", "250", "500", "1k", "2k", "4k", "\u2265 8k" +
                    ""))
            // is7BandEQ gives 1 + 2 * 6 = 13 levels, and the UI-only 7-band case gives 1 + 2 * 12
            // = 25.
            if (DeviceUtils.is7BandEQ(mainDevice)) {
                eqView?.setLevel(1 + mScope * 6, DeviceUtils.is7BandEQ(mainDevice), DeviceUtils.is7BandEQUIOnly(mainDevice))
            } else {
                eqView?.setLevel(1 + mScope * 12, DeviceUtils.is7BandEQ(mainDevice), DeviceUtils.is7BandEQUIOnly(mainDevice))
            }
        } else {
            eqView?.setTitles(arrayOf("64", "250", "1k", "4k", "16k"))
            eqView?.setLevel(1 + mScope * 6, false, false)
        }
        eqView?.values = eq
    }

    /**
     * Sends float gains to the view model with the first preset from the asset list. In this
     * class, reloadEQ is true only from the reset button.
     */
    private fun setC2EQMode(band1: Float, band2: Float, band3: Float, band4: Float, band5: Float, band6:
    Float, band7: Float, reloadEQ:Boolean=false) {
        Logger.d(TAG,"C2 EQ : ${getCustomC2EQ()[0].params.size}")
        viewModel?.setC2EQMode(band1, band2, band3, band4, band5, band6,band7, getCustomC2EQ()[0],reloadEQ)
        Logger.d(TAG,"IMPBLN setC2EQMode : band1 = $band1 , band2 = $band2 , band3 = $band3"+
                " , band4 = $band4 , band5= $band5"+ ", band6 = $band6"+ " , band7= $band7")
    }

    /**
     * All seven bytes are always passed, so a 5-band device receives 0 for bands 6 and 7 unless
     * they were set.
     */
    private fun setCustomEQMode(band1: Byte, band2: Byte, band3: Byte, band4: Byte, band5: Byte, band6:Byte, band7: Byte) {
        viewModel?.setCustomEQMode(band1, band2, band3, band4, band5,band6, band7)
        Logger.d(TAG,"IMPBLN setCustomEQMode : band1 = $band1 , band2 = $band2 , band3 = $band3"+
                " , band4 = $band4 , band5= $band5"+ ", band6 = $band6"+ " , band7= $band7")
    }


    /**
     * Only the back and reset IDs have actions here.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.backButton->{
                requireActivity().onBackPressed()
            }
            R.id.resetButton->{
                // Re-posts the preset list and sends zero for every band. mBand fields and eqView
                // are not changed here; they are reloaded only when PAGE_STATUS_UPDATE_EQ arrives.
                dashBoardViewModel.eqPresetsLiveData.postValue(dashBoardViewModel.eqPresetsLiveData.getValue())
                 if(DeviceUtils.is7BandEQ(mainDevice)){
                     setC2EQMode(0.0.toFloat(), 0.0.toFloat(), 0.0.toFloat(), 0.0.toFloat(), 0.0.toFloat(),
                         0.0.toFloat(),0.0.toFloat(),true)
                 }
                else
                   setCustomEQMode(0.toByte(), 0.toByte(), 0.toByte(), 0.toByte(), 0.toByte(),0.toByte(),0.toByte())
            }

        }
    }

    /**
     * The null check keeps dialogs from stacking when the callback fires repeatedly.
     */
    private fun disable7BandEQ() {
        if (hmDialogFragment == null) {
            hmDialogFragment = HmDialogFragment()
            hmDialogFragment!!.setTitleText(getString(R.string.balance_eq_title))
            hmDialogFragment!!.setMessageText(getString(R.string.balance_eq_content))
            hmDialogFragment!!.setComfirmText(getString(R.string.got_it))
            hmDialogFragment!!.setSubComfirmShow(false)
            hmDialogFragment!!.setListener(object : HmDialogFragment.DialogListener {
                override fun onConfirm() {
                    hmDialogFragment?.dismiss()
                    hmDialogFragment = null
                }

                override fun onSubConfirm() {
                    hmDialogFragment?.dismiss()
                    hmDialogFragment = null
                }
            })
            hmDialogFragment!!.show(parentFragmentManager, "disableEQ")
        }
    }

    /**
     * Scoped to this fragment's own viewModelStore, unlike dashBoardViewModel, which is shared
     * with the activity.
     */
    override fun createViewModel(): EQFragmentViewModel {
        return ViewModelProvider(viewModelStore, BaseViewModelFactory.getInstance()).get(EQFragmentViewModel::class.java)
    }

    /**
     * PAGE_STATUS_UPDATE_EQ reloads the bands from the device and redraws the sliders;
     * PAGE_REFRESH_ROLE leaves the page when the device is in AURACAST state. Other messages are
     * ignored.
     */
    override fun onChanged(msg: Any) {
        when (msg) {
            "PAGE_STATUS_UPDATE_EQ" -> {
                Logger.d(TAG, "onChanged MessageID.EQ_STATUS")
                initEQ()
                initStatus()
            }
            "PAGE_REFRESH_ROLE" -> {
                if (mainDevice?.auraCastStatus == AuraCastStatus.AURACAST) {
                    requireActivity().onBackPressed()
                }
            }
        }
    }

    companion object {
        const val TAG = "EQ2Fragment"
    }

    /**
     * Restores the status bar on leaving: transparent and full-screen for theme 2, otherwise
     * white.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if(isTheme2) updateStatusBar() else ScreenUtil.setStatusBarColor(requireContext(),requireActivity().window, ContextCompat.getColor(requireContext(),
            R.color.white),true)
    }

    /**
     * The layout-stable and layout-fullscreen flags, together with a transparent color, let
     * content draw behind the status bar.
     */
    private fun updateStatusBar() {
        activity?.window?.decorView?.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        activity?.window?.statusBarColor = Color.TRANSPARENT
    }
}
