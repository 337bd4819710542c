/*
 * Shows a settings and information screen for the connected device held in mainDevice, and sends
 * the user's changes back through the activity-scoped NewDashboardActivityViewModel. onCreate
 * checks whether the phone supports LE Audio, and onViewCreated binds the views. updateStatus then
 * fills the rows from the device's feature flags and status bytes, and initObserver wires LiveData
 * from both view models to the OTA card, usage durations and mic-dependent rows. Taps reach a
 * single onClick, which either flips a local switch flag and sends the new value or opens another
 * screen. A multi-tap listener on the product info label reveals hidden rows.
 */
package com.quavorio.jbl.portable.ui.fragments.productInformation

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothStatusCodes
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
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
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import com.quavorio.jbl.portable.BaseFragment
import com.quavorio.jbl.portable.BaseViewModelFactory
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.constants.Constants
import com.quavorio.jbl.portable.ui.activities.NewDashboardActivity
import com.quavorio.jbl.portable.ui.activities.NewDashboardActivityViewModel
import com.quavorio.jbl.portable.ui.activities.SqSwitchFragment
import com.quavorio.jbl.portable.ui.activities.WebviewActivity
import com.quavorio.jbl.portable.ui.activities.maintab.ConnectDeviceType
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity
import com.quavorio.jbl.portable.ui.activities.oneTouchPlayBack.OneTouchViewModel
import com.quavorio.jbl.portable.ui.activities.ota.OTAInfoActivity
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.ui.customviews.ElasticScrollView
import com.quavorio.jbl.portable.ui.fragments.HmAddToPlaylistDialogFragment
import com.quavorio.jbl.portable.ui.fragments.LEDialogFragment
import com.quavorio.jbl.portable.ui.fragments.LEOffDialogFragment
import com.quavorio.jbl.portable.ui.fragments.ProductRenameFragment
import com.quavorio.jbl.portable.ui.lib.OnActionListener
import com.quavorio.jbl.portable.ui.lib.OnRenameListener
import com.quavorio.jbl.portable.utils.AppUtils
import com.quavorio.jbl.portable.utils.ScreenUtil
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.jbl.portable.utils.VersionHelper
import com.quavorio.log.Logger
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.device.airtouchStatus
import com.quavorio.sdk.utils.DeviceUtils
import com.ralteto.awsdataanalysisilib.imp.SADataAnalyticManager

/**
 * Acts as the click listener for every bound row and as the rename callback for
 * ProductRenameFragment; its own view model is the fragment-scoped OneTouchViewModel built by
 * createViewModel.
 */
class ProductInformationFragment : BaseFragment<OneTouchViewModel>(), View.OnClickListener,
    OnRenameListener {
    /**
     * Obtained from the activity's store, so it is the same instance the hosting activity and its
     * other fragments get; set in onCreate, so it exists before initObserver and the click
     * handlers use it.
     */
    private lateinit var dashBoardViewModel: NewDashboardActivityViewModel
    private lateinit var closeButton: ImageView
    private lateinit var aboutContainer: ConstraintLayout
    private lateinit var factoryResetContainer: ConstraintLayout
    private lateinit var sqBroadcastContainer: ConstraintLayout
    private lateinit var leAudioSeparator: View
    private lateinit var leAudioConnection: CustomFontTextView
    private lateinit var quickGuide: CustomFontTextView
    private lateinit var renameProduct: CustomFontTextView
    private lateinit var softwareVersion: CustomFontTextView
    private lateinit var softwareUpToDate: CustomFontTextView
    private lateinit var newVersionAvailable: CustomFontTextView
    private lateinit var otaUpdateCard: ImageView
    private lateinit var feedbackSwitch: ImageView
    private lateinit var airTouchSwitch: ImageView
    private lateinit var airTouchContainer:ConstraintLayout
    /**
     * Local copies of the switch states; the click handlers flip them before sending, and
     * updateStatus reloads them from the device.
     */
    private var isFeedBackToneOn = false
    private var isAirTouchOn = false
    /**
     * Non-null only while the LE Audio on dialog is open; handleLEAudioONStatus checks it so a
     * second tap cannot stack another dialog.
     */
    var leDialogFragment: LEDialogFragment? = null

    private lateinit var playBackTime: CustomFontTextView
    private lateinit var powerOnTime: CustomFontTextView
    private lateinit var rootLayout: ConstraintLayout
    private lateinit var serialContainer: ConstraintLayout
    private lateinit var serialNumber: CustomFontTextView
    private lateinit var productInfo: CustomFontTextView
    private lateinit var dabVersion: CustomFontTextView
    private lateinit var leAudioSwitch: ImageView
    private lateinit var autoPowerOffContainer: ConstraintLayout
    private lateinit var scrollView: ElasticScrollView
    private lateinit var grpProdInfo: Group
    private var popDialogFragment: HmAddToPlaylistDialogFragment? = null
    private var showPowerOffDesc = false

    /**
     * Stays false below API 33, because isLEASupported only assigns it on TIRAMISU or later.
     */
    private var isLEASupported: Boolean = false
    private var isAutoStandbyOn = false
    private var isLeAudioOn = false
    /**
     * Read once from the DEVICE_RENAME argument, then replaced by onDeviceRename; it is passed to
     * the rename screen as the current name.
     */
    private var deviceName: String? = null
    /**
     * Same guard as leDialogFragment, for the LE Audio off confirmation.
     */
    var leOffDialogFragment: LEOffDialogFragment? = null

    companion object {
        const val TAG = "ProductInformationFragment"

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and before any getString call in this fragment, so later
        // lookups use the language it applies.
        UiUtils.changeLanguage(context, UiUtils.getCurrentLanguage(context))
        super.onCreate(savedInstanceState)
        dashBoardViewModel = ViewModelProvider(requireActivity())[NewDashboardActivityViewModel::class.java]
        // Must run before updateStatus, which reads isLEASupported; the following cast needs the
        // host to be a NewDashboardActivity, otherwise it throws ClassCastException.
        isLEASupported()
        (activity as NewDashboardActivity).showDeviceInPartyDialog()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Inflates without attaching; the container attaches the returned view.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.product_information_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returning true consumes every touch on the root, so taps on empty areas do not reach
        // views lying underneath in the same container.
        view.setOnTouchListener { _, _ -> true }
        // initView must run before initObserver, because the observers write to these lateinit
        // views and reading one before binding throws UninitializedPropertyAccessException.
        initView(view)
        initObserver()
    }

    private fun initView(view: View?) {
        view?.apply {
            rootLayout = findViewById(R.id.constraintLayout)
            productInfo = findViewById(R.id.tv_product_info)
            grpProdInfo = findViewById(R.id.group_prod_info)
            playBackTime = findViewById(R.id.playBackTime)
            powerOnTime = findViewById(R.id.powerOnTime)
            closeButton = findViewById(R.id.iv_close)
            otaUpdateCard = findViewById(R.id.otaUpdateCard)
            quickGuide = findViewById(R.id.quickGuide)
            renameProduct = findViewById(R.id.renameProduct)
            softwareVersion = findViewById(R.id.softwareVersion)
            dabVersion = findViewById(R.id.dabVersion)
            serialNumber = findViewById(R.id.serialNumber)
            serialContainer = findViewById(R.id.serialContainer)
            feedbackSwitch = findViewById(R.id.feedbackSwitch)
            leAudioSwitch = findViewById(R.id.leAudioSwitch)
            aboutContainer = findViewById(R.id.aboutContainer)
            // The usage summary group starts hidden; only a double tap shows it, and every
            // navigating click in onClick hides it again.
            grpProdInfo.visibility = View.GONE
            factoryResetContainer = findViewById(R.id.factoryResetContainer)
            sqBroadcastContainer = findViewById(R.id.sqBroadcastContainer)
            softwareUpToDate = findViewById(R.id.softwareUpToDate)
            newVersionAvailable = findViewById(R.id.newVersionAvailable)
            leAudioConnection = findViewById(R.id.leAudioConnection)
            scrollView = findViewById(R.id.scrollview)
            leAudioSeparator = findViewById(R.id.leAudioSeparator)
            airTouchContainer = findViewById(R.id.airTouchContainer)
            airTouchSwitch = findViewById(R.id.airTouchSwitch)


            // All of these route to the single onClick below, which switches on the view id.
            closeButton.setOnClickListener(this@ProductInformationFragment)
            quickGuide.setOnClickListener(this@ProductInformationFragment)
            renameProduct.setOnClickListener(this@ProductInformationFragment)
            aboutContainer.setOnClickListener(this@ProductInformationFragment)
            feedbackSwitch.setOnClickListener(this@ProductInformationFragment)
            leAudioSwitch.setOnClickListener(this@ProductInformationFragment)
            factoryResetContainer.setOnClickListener(this@ProductInformationFragment)
            sqBroadcastContainer.setOnClickListener(this@ProductInformationFragment)
            airTouchSwitch.setOnClickListener(this@ProductInformationFragment)


            // Hidden gestures: two quick taps show the usage summary, four show the DAB firmware
            // line, seven show the SQ broadcast row. Each only acts when the device's pid has the
            // matching feature.
            productInfo.setOnClickListener(object : MultiClickListener() {
                override fun onDoubleClick(v: View) {
                    if (mainDevice != null && DeviceUtils.isSupportedFeature(
                            mainDevice!!.devicePid,
                            "DEVICE_USAGE_SUMMARY_SUPPORT"
                        )
                    ) {
                        Logger.d(
                            TAG,
                            "onDoubleClick of Product Info, display Device Usage Summary"
                        )
                        grpProdInfo.visibility = View.VISIBLE
                    }
                }

                override fun onFourClicks(v: View) {
                    Logger.d(TAG, "Four clicks detected!")
                    if (mainDevice != null) {
                        if (DeviceUtils.isSupportedFeature(
                                mainDevice!!.devicePid,
                                "RADIO_SUPPORT"
                            )
                        ) {
                            Logger.d(
                                TAG,
                                "onFourClick of Product Info, display DAB FW version"
                            )
                            dabVersion.visibility = View.VISIBLE
                            dabVersion.text =
                                getString(R.string.dab_firmware) + " : " + mainDevice?.dabFirmwareVer
                            Logger.d(
                                TAG,
                                "dabFirmwareVer : " + mainDevice?.dabFirmwareVer
                            )
                        }

                    }
                }

                override fun onSevenClicks(v: View) {
                    Logger.d(TAG, "Seven clicks detected!")
                    if (mainDevice != null) {
                        if (DeviceUtils.isSupportedFeature(
                                mainDevice!!.devicePid,
                                "SQ_SUPPORT"
                            )
                        ) {
                            // The row is made visible first because checkAndUpdateMicStatusForSQ
                            // only changes a visible row.
                            sqBroadcastContainer.visibility = View.VISIBLE
                            checkAndUpdateMicStatusForSQ()
                        }

                    }
                }
            })
            // Runs after the listeners are attached, and again from onResume.
            updateStatus()
            // Applies the system bar insets as margins: top equals the status bar height and
            // bottom equals the navigation bar plus 10 dp. For example, a 48 px bar at density 2.0
            // gives 48 + 20 = 68 px. Returning CONSUMED stops the insets from reaching child
            // views.
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.constraintLayout)) { view, insets ->
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                (view.layoutParams as ViewGroup.MarginLayoutParams).topMargin = systemBars.top
                (view.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
                    systemBars.bottom + dpToPx(10)
                WindowInsetsCompat.CONSUMED
            }

            // Paints the status bar white while this screen is shown; closeFragment later calls
            // resetStatusBar to make it transparent again.
            ScreenUtil.setStatusBarColor(
                requireContext(),
                requireActivity().window,
                ContextCompat.getColor(requireContext(), R.color.white),
                true
            )
        }
    }


    /**
     * Dims the SQ broadcast row to half alpha and disables it when the device's mic status is 1,
     * and re-enables it for any other value. It does nothing while the row is hidden or mainDevice
     * is null. It is called from the seven-tap gesture and from the mic status observer.
     */
    private fun checkAndUpdateMicStatusForSQ() {
        Logger.d(TAG, "checkAndUpdateMicStatus called")
        mainDevice?.apply {
            val status = micConnectionStatus
            Logger.d(TAG, "micConnectionStatus : " + status.toInt())
            if (status.toInt() == 1) {
                if (sqBroadcastContainer.visibility == View.VISIBLE) {
                    sqBroadcastContainer.isEnabled = false
                    sqBroadcastContainer.alpha = 0.5f
                }
            } else {
                if (sqBroadcastContainer.visibility == View.VISIBLE) {
                    sqBroadcastContainer.isEnabled = true
                    sqBroadcastContainer.alpha = 1f
                }
            }

        }
    }

    /**
     * Same rule as the SQ check, but it updates both the LE Audio label and its switch, and only
     * when the label is already visible.
     */
    private fun checkAndUpdateMicStatusForLEAudio() {
        Logger.d(TAG, "checkAndUpdateMicStatusForLEAudio called")
        if (leAudioConnection.visibility == View.VISIBLE) {
            mainDevice?.apply {
                val status = micConnectionStatus
                if (status.toInt() == 1) {
                    leAudioConnection.isEnabled = false
                    leAudioConnection.alpha = 0.5f
                    leAudioSwitch.isEnabled = false
                    leAudioSwitch.alpha = 0.5f
                } else {
                    leAudioConnection.isEnabled = true
                    leAudioConnection.alpha = 1f
                    leAudioSwitch.isEnabled = true
                    leAudioSwitch.alpha = 1f
                }

            }
        }
    }

    /**
     * isLeAudioSupported returns a status code, not a boolean, so support is true only for
     * FEATURE_SUPPORTED; any other code leaves the flag false.
     */
    private fun isLEASupported() {
        val bluetoothManager =
            context?.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val bluetoothAdapter: BluetoothAdapter = bluetoothManager.adapter
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Logger.d(TAG, " isLeAudioSupported from Phone " + bluetoothAdapter.isLeAudioSupported)
            isLEASupported =
                bluetoothAdapter.isLeAudioSupported == BluetoothStatusCodes.FEATURE_SUPPORTED
        }

    }

    /**
     * Refreshes every row from mainDevice, and only while it is connected. LE Audio and air touch
     * rows are only ever set to VISIBLE here, so otherwise they keep their layout visibility.
     */
    private fun updateStatus() {
        Logger.d(TAG, " mainDevice?.isConnected : " + mainDevice?.isConnected)
        if (mainDevice != null && mainDevice!!.isConnected) {
            Logger.d(TAG, " updateStatus called")
            // A null serial becomes empty, so the length check below just fails.
            val sn = mainDevice?.serialNumber ?: ""
            // The serial row shows for a serial of at least 16 characters containing a dash, for
            // the three listed pids, or for protocol 4 devices. For example, a 17-character serial
            // with dashes shows, while a 12-character serial on another pid hides.
            if ((sn.length >= 16 && sn?.contains("-") == true) || mainDevice?.devicePid.equals(
                    "20dc"
                )
                || mainDevice?.devicePid.equals("20e4") ||
                mainDevice?.devicePid.equals("20f5") || DeviceUtils.isSupportFeatureProtocol4(
                    mainDevice?.devicePid
                )
            ) {
                serialContainer.visibility = View.VISIBLE
            } else {
                serialContainer.visibility = View.GONE
            }
            if (DeviceUtils.isSupportedFeature(
                    mainDevice?.devicePid,
                    "FACTORY_RESET_SUPPORT"
                )
            ) {
                factoryResetContainer.visibility = View.VISIBLE
            } else {
                factoryResetContainer.visibility = View.GONE
            }

            // The LE Audio rows need both the device feature and phone support from
            // isLEASupported.
            if (DeviceUtils.isSupportedFeature(
                    mainDevice?.devicePid,
                    "LE_AUDIO_CONNECTION_SUPPORT"
                ) && isLEASupported
            ) {
                Logger.d(
                    TAG,
                    "LEA supported in both Phone and device, so display the UI"
                )
                leAudioConnection.visibility = View.VISIBLE
                leAudioSwitch.visibility = View.VISIBLE
                leAudioSeparator.visibility = View.VISIBLE
                checkAndUpdateMicStatusForLEAudio()
            }

            // Air touch also needs isGo5NewFirmware, which throws if firmwareVer is null.
            if(DeviceUtils.isSupportedFeature(mainDevice?.devicePid, "AIR_TOUCH_SUPPORT")
                && isGo5NewFirmware()){
                Logger.d(TAG, "AIR_TOUCH_SUPPORT, so display the UI")
                airTouchContainer.visibility = View.VISIBLE
            }

            // Only filled while deviceName is null, so a name set later by onDeviceRename is not
            // overwritten by the original argument.
            if (arguments != null && deviceName == null) {
                deviceName = arguments?.getString("DEVICE_RENAME", "")
            }
            Logger.d(TAG, "serialNumber : " + mainDevice?.serialNumber)
            // The serial text is left unchanged when the device has no serial.
            mainDevice?.serialNumber?.apply { serialNumber.text = this }

            softwareVersion.text = getFirmwareVersion(mainDevice!!)
            val feedbackToneStatus = mainDevice?.feedbackToneStatus?.toInt()
            Logger.d(TAG, "feedbackToneStatus : $feedbackToneStatus")
            // A status of 1 means on; null or any other value shows off.
            if (mainDevice?.feedbackToneStatus?.toInt() == 1) {
                isFeedBackToneOn = true
                feedbackSwitch.setImageResource(R.drawable.ic_le_switch_on)
            } else {
                isFeedBackToneOn = false
                feedbackSwitch.setImageResource(R.drawable.ic_le_switch_off)
            }

            // Reads bit 3 of the air touch byte; a null byte throws through !!.
            if (checkAirTouchStatus(mainDevice?.airtouchStatus!!)) {
                isAirTouchOn = true
                airTouchSwitch.setImageResource(R.drawable.ic_le_switch_on)
            } else {
                isAirTouchOn = false
                airTouchSwitch.setImageResource(R.drawable.ic_le_switch_off)
            }

            // A status of 1 means on; anything else, including null, means off.
            if (mainDevice?.leAudioStatus?.toInt() == 1) {
                isLeAudioOn = true
                leAudioSwitch.setImageResource(R.drawable.ic_le_switch_on)
            } else {
                isLeAudioOn = false
                leAudioSwitch.setImageResource(R.drawable.ic_le_switch_off)
            }

            if (DeviceUtils.isSupportedFeature(
                    mainDevice?.devicePid,
                    "DEVICE_USAGE_SUMMARY_SUPPORT"
                )
            ) {
                Logger.d(
                    TAG,
                    "DEVICE_USAGE_SUMMARY_SUPPORT supported , so getDeviceUsageSummary "
                )
                // Registers the listener before requesting the summary; the duration LiveData of
                // this view model is rendered by the observers in initObserver.
                viewModel?.setGlobalListener(mainDevice)
                viewModel?.getDeviceUsageSummary()
            }
        }
    }

    /**
     * Protocol 4 devices get each dot-separated part left-padded to two digits, so "1.2.10"
     * becomes "v01.02.10" and a part like "123" stays as it is. Other devices show firmwareVer
     * unchanged. Both results are prefixed with the localized firmware label and ": ".
     */
    fun getFirmwareVersion(it: HmDevice): String {
        return if (DeviceUtils.isSupportFeatureProtocol4(it.devicePid)) {
            val list = it.firmwareVer.split('.')
            val finalFirmwareVer = buildString {
                list.forEachIndexed { index, s ->
                    if (index != 0) {
                        append(".")
                    }
                    append(s.padStart(2, '0'))
                }
            }
            getString(R.string.product_firmware) + ": " + "v" + finalFirmwareVer
        } else {
            getString(R.string.product_firmware) + ": " + "v" + it.firmwareVer
        }
    }

    /**
     * True only when VersionHelper.isNewVersion returns a positive value for the device firmware
     * against "25.46.10"; a null device or firmware throws.
     */
    fun isGo5NewFirmware(): Boolean {
        return VersionHelper.isNewVersion(
            mainDevice?.firmwareVer!!, "25.46.10",
        ) > 0
    }

    /**
     * Same comparison as isGo5NewFirmware, against "25.50.12".
     */
    fun isX5NewFirmware(): Boolean {
        return VersionHelper.isNewVersion(
            mainDevice?.firmwareVer!!, "25.50.12",
        ) > 0
    }

    /**
     * For example, 0x0C gives 12 and 8 = 8, so it returns true; 0x07 gives 0, so it returns false.
     */
    fun checkAirTouchStatus(byteValue: UByte): Boolean {
        val intValue = byteValue.toInt() and 0xFF // Convert to unsigned integer
        // Air touch is on when bit 3 (value 0x08) is set
        return (intValue and (1 shl 3)) != 0
    }

    /**
     * For example, 0x8000 (32768) gives 1 and returns true, 0x7FFF gives 0 and returns false, and
     * -1 gives 1 because ushr fills with zeros and the low bit of the result is still set.
     */
    fun checkStandbyStatus(number: Int): Boolean {

        // Shift 15 times to the right and check if the first bit from the right is 1
        val shifted = (number ushr 15) and 1

        return shifted == 1
    }

    /**
     * Must run after initView, because every callback writes to views bound there.
     */
    private fun initObserver() {
        // With an update available, the about row opens OTAInfoActivity and the update card shows.
        // Otherwise its click listener is removed, so tapping does nothing, and the up-to-date
        // label shows. This overrides the listener set in initView.
        dashBoardViewModel.isOTAAvailable.observe(viewLifecycleOwner, {
            if (it) {
                aboutContainer.setOnClickListener(this)
                updateOTACard(View.GONE, View.VISIBLE)
            } else {
                aboutContainer.setOnClickListener(null)
                updateOTACard(View.VISIBLE, View.GONE)
            }
        })
        // The value is minutes, shown as hours. "0" leaves the text unchanged. Under an hour,
        // protocol 4 devices show "0" plus the unit; others show hundredths of an hour: "30" gives
        // 50, so "0.50 hours", and "5" gives 8, so "0.08 hours". From an hour up it rounds: "150"
        // is 2.5, which rounds to "3 hours".
        viewModel?.totalPowerOnDurationLiveData?.observe(viewLifecycleOwner) {
            if (it != "0") {
                val num = it.toFloat() / 60f
                if (num < 1) {
                    if (mainDevice != null && DeviceUtils.isSupportFeatureProtocol4(mainDevice!!.devicePid)) {
                        powerOnTime.text = "0" + getString(R.string.hours)
                    } else {
                        val hundredths = it.toInt() * 100 / 60
                        if (hundredths < 10) {
                            powerOnTime.text =
                                "0.0" + hundredths + " " + getString(R.string.hours)
                        } else {
                            powerOnTime.text =
                                "0." + hundredths + " " + getString(R.string.hours)
                        }
                    }

                } else {
                    powerOnTime.text =
                        Math.round(num)
                            .toString() + " " + getString(R.string.hours)
                    // "1 hours"
                }
            }
        }

        // A mic change can affect both the SQ row and the LE Audio rows, so both are rechecked.
        viewModel?.micConnectionStatusLiveData?.observe(viewLifecycleOwner) {
            Logger.d(TAG, "micConnectionStatusLiveData called")
            checkAndUpdateMicStatusForSQ()
            checkAndUpdateMicStatusForLEAudio()
        }
        // Like the power-on observer, but hundredths are computed from a float, so "30.5" gives
        // 50, and a non-numeric value is logged while the text keeps its previous value.
        viewModel?.totalPlaybackTimeDuration?.observe(viewLifecycleOwner) {
            try {
                if (it != "0") {
                    val num = it.toFloat() / 60f
                    if (num < 1) {
                        if (mainDevice != null && DeviceUtils.isSupportFeatureProtocol4(mainDevice!!.devicePid)) {
                            playBackTime.text = "0" + getString(R.string.hours)
                        } else {
                            val hundredths = (it.toFloat() * 100 / 60).toInt()
                            if (hundredths < 10) {
                                playBackTime.text =
                                    "0.0" + hundredths + " " + getString(R.string.hours)
                            } else {
                                playBackTime.text =
                                    "0." + hundredths + " " + getString(R.string.hours)
                            }
                        }
                    } else {
                        playBackTime.text =
                            Math.round(num)
                                .toString() + " " + getString(R.string.hours)
                        // "1 hours"
                    }
                }
            } catch (e: NumberFormatException) {
                Logger.e(TAG, "incorrect value for usage :: " + e.message)
            }
        }
    }

    /**
     * Only the "PAGE_FINISH_SELF" event is handled: it returns to the main tab and finishes the
     * hosting activity. Every other value is ignored.
     */
    override fun onChanged(t: Any?) {
        if ("PAGE_FINISH_SELF" == t) {
            activity?.run {
                Logger.d(TAG, "PAGE_FINISH_SELF , STATE_DISCONNECTED, so go to product list")
                MainTabActivity.backToMainTabActivity(this)
                finish()
            }
        }
    }

    /**
     * Reverses the white status bar set in initView: content lays out behind the bar and the bar
     * becomes transparent.
     */
    private fun resetStatusBar() {
        val window = requireActivity().window
        // This flag indicate that the decorView and activity own all their content and is being rendered behind the status bar and navigation bar.
        window?.decorView?.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        window?.statusBarColor = Color.TRANSPARENT
    }

    /**
     * Scoped to this fragment's own store, so it is cleared with the fragment, unlike the
     * activity-scoped dashBoardViewModel.
     */
    override fun createViewModel(): OneTouchViewModel {
        return ViewModelProvider(viewModelStore, BaseViewModelFactory.getInstance())
            .get(OneTouchViewModel::class.java)
    }

    /**
     * The screen stays only while the device is connected and either has A2DP or is auth verified.
     * Otherwise it sets the auto-connect flag, disconnects, and goes back to the main tab before
     * finishing the activity.
     */
    override fun onResume() {
        super.onResume()
        if (mainDevice != null && mainDevice!!.isConnected() && (mainDevice!!.isA2dpConnected() || mainDevice!!.isAuthVerified)) {
            updateStatus()
            return
        }
        activity?.run {
            Logger.d(
                TAG,
                "PAGE_GOTO_PRODUCT_LIST , STATE_DISCONNECTED, BREDR disconnect and so go to product list"
            )
            ConnectDeviceType.shouldAutoConnect = true
            viewModel?.disconnect()
            MainTabActivity.backToMainTabActivity(this)
            finish()
        }
        updateStatus()
    }

    /**
     * Every navigating action hides the usage group first; the three switch toggles leave it as it
     * is.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.quickGuide -> {
                grpProdInfo.visibility = View.GONE
                openUserGuide()
            }

            R.id.renameProduct -> {
                grpProdInfo.visibility = View.GONE
                openRenameFragment()
            }

            R.id.feedbackSwitch -> {
                onFeedBackCheckedChanged()
            }

            R.id.airTouchSwitch -> {
                onAirTouchChanged()
            }

            R.id.leAudioSwitch -> {
                onLEAudioCheckedChanged()
            }

            R.id.aboutContainer -> {
                grpProdInfo.visibility = View.GONE
                openOTAActivity()
            }

            R.id.iv_close -> {
                grpProdInfo.visibility = View.GONE
                closeFragment()
            }

            R.id.factoryResetContainer -> {
                grpProdInfo.visibility = View.GONE
                openFactoryResetScreen()
            }

            R.id.sqBroadcastContainer -> {
                grpProdInfo.visibility = View.GONE
                openSqSwitchFragment()
            }
        }
    }


    /**
     * Passes the device's connect address under KEY_DEVICE_HOLDER, so the address is null when
     * there is no device.
     */
    private fun openFactoryResetScreen() {
        Intent(requireContext(), FactoryResetActivity::class.java).apply {
            putExtra("KEY_DEVICE_HOLDER", mainDevice?.connectAddress)
            startActivity(this)
        }
    }

    /**
     * Places the SQ switch screen into the host activity's R.id.container, carrying the device
     * address in its arguments.
     */
    private fun openSqSwitchFragment() {
        val qsFragment = SqSwitchFragment()

        val bundle = Bundle()
        bundle.putString("KEY_DEVICE_HOLDER", mainDevice?.connectAddress)
        qsFragment.arguments = bundle
        AppUtils.setFragmentToContainer(
            requireActivity(),
            qsFragment,
            2,
            R.id.container
        )
    }

    private fun openOTAActivity() {
        Intent(requireContext(), OTAInfoActivity::class.java).apply {
            putExtra("KEY_DEVICE_HOLDER", mainDevice?.connectAddress)
            startActivity(this)
        }
    }

    /**
     * Passes the address and the current deviceName, and registers this fragment so onDeviceRename
     * receives the new name.
     */
    private fun openRenameFragment() {
        val deviceRenameFragment = ProductRenameFragment()

        val bundle = Bundle()
        bundle.putString("KEY_DEVICE_HOLDER", mainDevice?.connectAddress)
        bundle.putString("DEVICE_RENAME", deviceName)
        deviceRenameFragment.arguments = bundle
        deviceRenameFragment.setOnRenameActionListener(this)
        AppUtils.setFragmentToContainer(
            requireActivity(),
            deviceRenameFragment,
            2,
            R.id.container
        )
    }

    /**
     * The guide URL comes from dashBoardViewModel.getQsgUrl and opens in WebviewActivity with a
     * localized title.
     */
    private fun openUserGuide() {

        Intent(requireContext(), WebviewActivity::class.java).apply {
            putExtra(Constants.KEY_URL, dashBoardViewModel.getQsgUrl())
            putExtra(Constants.KEY_TITLE, getString(R.string.user_guide))
            startActivity(this)
        }
    }

    /**
     * Flips the flag and the switch image before sending 1 or 0, so the switch changes without
     * waiting for the device; the next updateStatus reloads the real value. The analytics event is
     * logged in both directions.
     */
    private fun onFeedBackCheckedChanged() {

        isFeedBackToneOn = !isFeedBackToneOn
        if (isFeedBackToneOn) {
            feedbackSwitch.setImageResource(R.drawable.ic_le_switch_on)
            dashBoardViewModel.setFeedBackTone(1.toByte())
            SADataAnalyticManager.getInstance().logAppToneToggle()
        } else {
            feedbackSwitch.setImageResource(R.drawable.ic_le_switch_off)
            dashBoardViewModel.setFeedBackTone(0.toByte())
            SADataAnalyticManager.getInstance().logAppToneToggle()
        }
    }

    /**
     * Uses the system display density, not the fragment's context, and truncates: 10 dp at density
     * 2.75 gives 27 px.
     */
    fun dpToPx(dp: Int): Int =
        (dp * Resources.getSystem().displayMetrics.density).toInt()

    /**
     * Read-modify-write on the device byte that changes only bit 3: 0x05 or 0x08 gives 0x0D when
     * turning on, and 0x0D and 0xF7 gives 0x05 when turning off. A null airtouchStatus throws; a
     * null mainDevice changes only the image.
     */
    private fun onAirTouchChanged(){

        isAirTouchOn = !isAirTouchOn
        if (isAirTouchOn) {
            airTouchSwitch.setImageResource(R.drawable.ic_le_switch_on)
            mainDevice?.apply {
                val updatedValue = (airtouchStatus!!.toInt() or 0x08).toUByte() // Set bit 3 (binary 1000)
                dashBoardViewModel.setAirTouchStatus(updatedValue)
            }
        } else {
            airTouchSwitch.setImageResource(R.drawable.ic_le_switch_off)
            mainDevice?.apply {
                val updatedValue = (airtouchStatus!!.toInt() and 0xF7).toUByte() // Clear bit 3 (binary 1000)
                dashBoardViewModel.setAirTouchStatus(updatedValue)
            }
        }

    }

    /**
     * The choice follows the local flag, so the on dialog appears while off and the off dialog
     * while on.
     */
    private fun onLEAudioCheckedChanged() {
        if (!isLeAudioOn) {
            handleLEAudioONStatus()
        } else {
            handleLEAudioOffStatus()
        }
    }

    /**
     * The flag, image and device value change only on onSwitchAndReconnect; onCancel just closes
     * the dialog, so LE Audio stays on. dismissAllowingStateLoss avoids the IllegalStateException
     * a plain dismiss throws after state is saved.
     */
    private fun handleLEAudioOffStatus() {
        if (leOffDialogFragment == null) {
            leOffDialogFragment = LEOffDialogFragment()
            leOffDialogFragment!!.setListener(object : LEOffDialogFragment.DialogListener {
                override fun onSwitchAndReconnect() {
                    leOffDialogFragment?.dismissAllowingStateLoss()
                    leOffDialogFragment = null
                    isLeAudioOn = !isLeAudioOn
                    leAudioSwitch.setImageResource(R.drawable.ic_le_switch_off)
                    dashBoardViewModel.setLEAudioConnection(0.toByte())
                }

                override fun onCancel() {
                    leOffDialogFragment?.dismissAllowingStateLoss()
                    leOffDialogFragment = null
                }
            })
            leOffDialogFragment?.show(parentFragmentManager, "LEAudioOffDialog")
        }
    }

    /**
     * Only onGoToSettings turns LE Audio on: it sends 1, flips the flag, and then opens the system
     * Bluetooth settings. Both onLaterClick and dismissDialog just close the dialog and leave the
     * switch off.
     */
    private fun handleLEAudioONStatus() {
        if (leDialogFragment == null) {
            leDialogFragment = LEDialogFragment()
            leDialogFragment!!.setListener(object : LEDialogFragment.DialogListener {
                override fun onGoToSettings() {
                    dashBoardViewModel.setLEAudioConnection(1.toByte())
                    isLeAudioOn = !isLeAudioOn
                    leAudioSwitch.setImageResource(R.drawable.ic_le_switch_on)
                    leDialogFragment?.dismissAllowingStateLoss()
                    leDialogFragment = null
                    val intent = Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS)
                    startActivity(intent)
                }

                override fun onLaterClick() {
                    leDialogFragment?.dismissAllowingStateLoss()
                    leDialogFragment = null
                }

                override fun dismissDialog() {
                    leDialogFragment?.dismissAllowingStateLoss()
                    leDialogFragment = null
                }
            })
            leDialogFragment?.show(parentFragmentManager, "LEAudioDialog")
        }
    }


    /**
     * Resets the status bar before popping the activity's back stack; an exception from either
     * step, such as requireActivity on a detached fragment, is only logged.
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
     * Both arguments are View visibility constants: the first goes to the up-to-date label, the
     * second to both the new-version label and the update card.
     */
    private fun updateOTACard(currentFV: Int, isOTAAvailable: Int) {
        softwareUpToDate.visibility = currentFV
        newVersionAvailable.visibility = isOTAAvailable
        otaUpdateCard.visibility = isOTAAvailable
    }

    /**
     * Counts taps by time. Each tap cancels the pending check and schedules a new one 300 ms
     * later, so a pause of about that length ends the sequence and clears the list. For example,
     * taps at 0 and 200 ms lead to a check at 500 ms, which sees 2 taps 200 ms apart and calls
     * onDoubleClick. Four taps fire at once without clearing, so three more quick taps reach
     * seven.
     */
    abstract class MultiClickListener : View.OnClickListener {
        companion object {
            private const val DOUBLE_CLICK_TIME_DELTA: Long = 300 // 300ms for double click
            private const val SEVEN_CLICK_TIME_WINDOW: Long = 2000 // Max time for 7 clicks
            private const val FOUR_CLICKS = 4
            private const val REQUIRED_CLICKS = 7
        }

        /**
         * Bound to the main looper, so the delayed check runs on the UI thread and can touch
         * views.
         */
        private val handler = Handler(Looper.getMainLooper())
        private val clickTimes = mutableListOf<Long>()

        override fun onClick(v: View) {
            val currentTime = System.currentTimeMillis()
            clickTimes.add(currentTime)

            // Remove old clicks outside the 2-second window
            clickTimes.removeAll { it < currentTime - SEVEN_CLICK_TIME_WINDOW }

            // Removes every pending callback on this handler, so only the most recent tap's
            // delayed check survives.
            handler.removeCallbacksAndMessages(null)

            if (clickTimes.size == REQUIRED_CLICKS) {  // 7 clicks detected
                onSevenClicks(v)
                clickTimes.clear()
                return
            }

            if (clickTimes.size == FOUR_CLICKS) {
                onFourClicks(v)
                return
            }

            // Runs only if no further tap arrives within DOUBLE_CLICK_TIME_DELTA; it always
            // empties the list, so the next tap starts a new count.
            handler.postDelayed({
                if (clickTimes.size >= REQUIRED_CLICKS) {
                    onSevenClicks(v)
                } else if (clickTimes.size == 2 && (clickTimes[1] - clickTimes[0]) <= DOUBLE_CLICK_TIME_DELTA) {
                    onDoubleClick(v)
                }
                clickTimes.clear()
            }, DOUBLE_CLICK_TIME_DELTA)
        }

        // Double-click action
        abstract fun onDoubleClick(v: View)

        // 4-click action
        abstract fun onFourClicks(v: View)

        // 7-click action
        abstract fun onSevenClicks(v: View)
    }

    /**
     * Receives rename results forwarded by onDeviceRename; null means they are not forwarded.
     */
    private var onRenameListener: OnRenameListener? = null

    /**
     * The cast throws ClassCastException unless the given listener also implements
     * OnRenameListener.
     */
    fun setOnActionListener(onActionListener: OnActionListener) {
        this.onRenameListener = onActionListener as OnRenameListener
    }



    /**
     * Keeps the new name so a later rename screen starts from it, then forwards it to the
     * registered listener, if any.
     */
    override fun onDeviceRename(deviceName: String) {
        this.deviceName = deviceName
        onRenameListener?.onDeviceRename(deviceName)
    }


}
