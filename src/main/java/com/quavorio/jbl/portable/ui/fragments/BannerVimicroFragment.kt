/*
 * Shows the top banner for a speaker: one product image, battery bar and percentage for a single
 * device, or a left and a right image with separate battery bars for a stereo group, plus the
 * device name and a back button. onCreateView inflates the layout, binds every view in initView
 * and then runs initModel, which reads mainDevice and decides the layout through resetVisibility.
 * For stereo groups, initModel, handleShuffle and updateBatteryStatus each look up the partner
 * device by MAC in the scan list, pick a channel and place main and partner on the left or right
 * side. Battery data goes through setBatteryInfo or setBatteryInfoForDevice into per-side
 * BatteryController instances; when no BatteryInfo exists, setBatteryStatus turns a coded status
 * string into an estimated percentage. alphaChange and alphaChangeBatteryLayout fade images and
 * battery views by a fraction the caller supplies.
 */
package com.quavorio.jbl.portable.ui.fragments

import android.content.res.Resources
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider

import com.quavorio.jbl.portable.BaseFragment
import com.quavorio.jbl.portable.BaseViewModelFactory
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.controllers.BatteryController
import com.quavorio.jbl.portable.ui.activities.maintab.ConnectDeviceType
import com.quavorio.jbl.portable.ui.activities.stereo.StereoGroupDashboardActivity
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.utils.StringUtil
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.log.Logger
import com.quavorio.sdk.DeviceMgr
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BatteryInfo
import com.quavorio.sdk.utils.AudioChannel
import com.quavorio.sdk.utils.DeviceUtils

/**
 * Banner fragment whose views are bound once in initView and then refilled by initModel,
 * handleShuffle and updateBatteryStatus whenever the device or its stereo partner changes; all
 * view fields stay null if the layout lacks the matching id, and every use goes through a null
 * check or safe call so missing views are skipped.
 */
class BannerVimicroFragment() : BaseFragment<BannerFragmentViewModel?>() {

    /**
     * Set through setListener; the back button calls it before finishing the activity, and a null
     * value just skips the callback.
     */
    private var mListener: onBackClickListener? = null
    private var batteryH: ProgressBar? = null
    private var batteryHLeft: ProgressBar? = null
    private var batteryHRight: ProgressBar? = null
    var batteryLayoutH: View? = null
    var batteryLayoutHLeft: View? = null
    var batteryLayoutHRight: View? = null
    private var deviceImageLeft: ImageView? = null
    private var deviceImageRight: ImageView? = null
    private var noBatteryIcon: ImageView? = null
    private var noBatteryIconLeft: ImageView? = null
    private var noBatteryIconRight: ImageView? = null
    /**
     * The three controllers are rebuilt on each initModel or handleShuffle pass and stay null
     * until then, so setBattery, setBatteryLeft and setBatteryRight do nothing before the first
     * pass or when the progress view is missing.
     */
    var batteryController: BatteryController? = null
    var batteryControllerLeft: BatteryController? = null
    var batteryControllerRight: BatteryController? = null
    private var deviceImage: ImageView? = null
    var ivCharging: ImageView? = null
    private var batteryStatus: CustomFontTextView? = null
    private var batteryStatusLeft: CustomFontTextView? = null
    private var batteryStatusRight: CustomFontTextView? = null
    private var powerOffBtn: ImageView? = null
    private var deviceNameTitle: CustomFontTextView? = null
    private var deviceStatus: CustomFontTextView? = null
    var ivBackView: ImageView? = null
    /**
     * Assigned in createViewModel; reading it before that call throws because it is lateinit.
     */
    lateinit var bannerFragmentViewModel: BannerFragmentViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Applies the stored app language before inflation so the inflated strings resolve in that
        // language.
        UiUtils.changeLanguage(context, UiUtils.getCurrentLanguage(context))
        val root: View =
            inflater.inflate(R.layout.fragment_vimicro_banner, container, false)
        // initView must run before initModel, because initModel writes to the views it binds; if
        // mainDevice is not yet set here, initModel does nothing and must be called again after
        // initDevice.
        initView(root)
        initModel()
        return root
    }

    fun setListener(listener: onBackClickListener) {
        mListener = listener
    }

    /**
     * Uses this fragment's own viewModelStore, so the view model lives as long as this fragment,
     * not its activity.
     */
    override fun createViewModel(): BannerFragmentViewModel {
        bannerFragmentViewModel =
            ViewModelProvider(viewModelStore, BaseViewModelFactory.getInstance())
                .get(
                    BannerFragmentViewModel::class.java
                )
        return bannerFragmentViewModel
    }

    /**
     * Observed changes are ignored; the banner is refreshed only through the public init and
     * update methods.
     */
    override fun onChanged(o: Any?) {}

    /**
     * Binds every banner view by id, wires the back button and then layers the back button and
     * title above the other views; it touches no device data.
     */
    private fun initView(root: View) {
        Logger.d(TAG, "initView called")
        ivCharging = root.findViewById(R.id.charging)
        ivBackView = root.findViewById(R.id.iv_back)
        deviceNameTitle = root.findViewById(R.id.device_name_title)
        deviceStatus = root.findViewById(R.id.device_status)
        deviceImage = root.findViewById(R.id.device_image)
        batteryH = root.findViewById(R.id.progress_battery)
        batteryLayoutH = root.findViewById(R.id.battery_layout)
        batteryStatus = root.findViewById(R.id.batteryStatus)
        noBatteryIcon = root.findViewById(R.id.no_battery)
        noBatteryIconLeft = root.findViewById(R.id.no_battery_left)
        noBatteryIconRight = root.findViewById(R.id.no_battery_right)
        deviceImageLeft = root.findViewById(R.id.device_image_left)
        batteryHLeft = root.findViewById(R.id.progress_battery_left)
        batteryLayoutHLeft = root.findViewById(R.id.battery_layout_left)
        batteryStatusLeft = root.findViewById(R.id.batteryStatus_left)
        deviceImageRight = root.findViewById(R.id.device_image_right)
        batteryHRight = root.findViewById(R.id.progress_battery_right)
        batteryLayoutHRight = root.findViewById(R.id.battery_layout_right)
        batteryStatusRight = root.findViewById(R.id.batteryStatus_right)
        powerOffBtn = root.findViewById(R.id.iv_power_off)
        // On click the auto-connect flag is cleared first, then the listener is told, then the
        // host activity finishes, so the listener still runs while the activity exists.
        if (ivBackView != null) {
            ivBackView?.setOnClickListener(View.OnClickListener {
                Logger.d("BACK_BUTTON_PRESSED", "clicked back button")
                ConnectDeviceType.shouldAutoConnect = false
                if (null != mListener) {
                    mListener?.onBackClick()
                }
                activity?.finish()
            })
        }

        // Elevation 8 plus bringToFront keeps the back button and title drawn above, and
        // hit-tested before, any banner views that overlap them.
        if (ivBackView != null) {
            ivBackView?.setElevation(8F)
        }
        if (deviceNameTitle != null) {
            deviceNameTitle?.setElevation(8F)
        }

        if (ivBackView != null) {
            ivBackView?.bringToFront()
        }
        if (deviceNameTitle != null) {
            deviceNameTitle?.bringToFront()
        }

        // Adds click and focus flags, an enlarged touch area and touch-down logging on top of the
        // click listener set above.
        ensureBackButtonConfigured()
    }

    /**
     * Only stores the device; nothing is redrawn until initModel or handleShuffle runs.
     */
    fun initDevice(device: HmDevice) {
        this.mainDevice = device
    }

    /**
     * Fills the banner from mainDevice. A stereo group takes the two-sided path unless
     * isFromDashboard is true; then, and for any single device, the else branch fills the single
     * image, name and battery views, after resetVisibility has already chosen the views for the
     * stereo flag. Nothing happens when mainDevice is null, and any exception is logged with its
     * message only, leaving whatever was set before it.
     */
    fun initModel(isFromDashboard: Boolean = false) {
        Logger.d(TAG, "initModel called")
        try {
            if (mainDevice != null) {
                Logger.d(
                    TAG,
                    "device name :  " + mainDevice!!.getDeviceName() + "  device.isStereoGroup : " + mainDevice!!.isStereoGroup() + " isFromDashboard : " + isFromDashboard
                )
                // Runs first so the right set of views (single or left and right) is visible
                // before any of them is filled.
                resetVisibility(mainDevice!!.isStereoGroup())
                // keep the back button below the status bar / notch
                if (activity != null && ivBackView != null) {
                    // The top margin is raised to status bar height plus 3dp and never lowered, so
                    // repeated insets passes don't add up; for example a 72px status bar at
                    // density 2.75 gives 72 + 8 = 80, so a margin of 40 becomes 80 while a margin
                    // of 100 stays 100.
                    ViewCompat.setOnApplyWindowInsetsListener(ivBackView!!) { v, insets ->
                        val statusBarHeight =
                            insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
                        val compactSpace = (3f * resources.displayMetrics.density).toInt()
                        val topPadding = statusBarHeight + compactSpace
                        val lp = v.layoutParams as ViewGroup.MarginLayoutParams
                        if (lp.topMargin < topPadding) {
                            lp.topMargin = topPadding
                        }
                        v.layoutParams = lp
                        insets
                    }
                    // Asks for a fresh insets pass so the listener runs even when insets were
                    // already sent before it was set.
                    ViewCompat.requestApplyInsets(ivBackView!!)
                }



                if (mainDevice?.isStereoGroup() == true && !isFromDashboard) {
                    // Without a context the whole initModel returns here, leaving the stereo views
                    // empty.
                    val context = context ?: return
                    Logger.d(TAG, "device.secMacAddress : " + mainDevice!!.secMacAddress)
                    val secondaryMac = mainDevice!!.secMacAddress
                    // The partner is found only among scanned devices, so it is null when it has
                    // no MAC or isn't in the scan list; most later lookups then fall back to data
                    // on mainDevice.
                    val secondaryDevice = if (secondaryMac != null) {
                        getDeviceByMac(secondaryMac)
                    } else null

                    Logger.d(TAG, "Secondary mac address : " + secondaryDevice?.getDeviceMAC())

                    // Get Battery Information
                    var leftBatteryInfo = mainDevice?.batteryInfo
                    // The main device's secondaryBatteryInfo wins over the partner's own
                    // batteryInfo, so the partner's level can show even if the partner isn't in
                    // the scan list.
                    var rightBatteryInfo =
                        mainDevice?.secondaryBatteryInfo ?: secondaryDevice?.batteryInfo

                    // Check Channel for Left and Right Devices
                    val mainAuraCastGroupInfoFromStereoCommand =
                        mainDevice?.getStereoAuraCastGroupInfo()
                    Logger.d(
                        TAG,
                        "Main Channel from Stereo command : " + mainAuraCastGroupInfoFromStereoCommand?.channel
                    )
                    // primaryChannel and secondaryChannel are used only in the log below; the side
                    // is chosen from channel.
                    val primaryChannel =
                        if (mainDevice?.getChannel() != null) mainDevice?.getChannel() else null
                    val secondaryChannel =
                        if (secondaryDevice?.getChannel() != null) secondaryDevice.getChannel() else null

                    Logger.d(
                        TAG,
                        "Primary device channel :  " + primaryChannel + " and Secondary device channel : " + secondaryChannel
                    )

                    // Protocol 4 products use only the main device's own channel; others prefer
                    // the channel from the stereo command and fall back to the main device's
                    // channel when that is null.
                    val channel: AudioChannel? =
                        if (DeviceUtils.isSupportFeatureProtocol4(mainDevice?.getDevicePid())) {
                            mainDevice?.getChannel()
                        } else {
                            mainAuraCastGroupInfoFromStereoCommand?.channel
                                ?: mainDevice?.getChannel()
                        }

                    var leftDevice: HmDevice? = null
                    var rightDevice: HmDevice? = null

                    // STEREO_RIGHT puts the main device on the right and the partner on the left,
                    // swapping the battery infos too; any other value, null included, keeps the
                    // main device on the left.
                    if (channel == AudioChannel.STEREO_RIGHT) {
                        leftBatteryInfo =
                            mainDevice?.secondaryBatteryInfo ?: secondaryDevice?.batteryInfo
                        rightBatteryInfo = mainDevice?.batteryInfo
                        leftDevice = secondaryDevice
                        rightDevice = mainDevice
                    } else {
                        leftDevice = mainDevice
                        rightDevice = secondaryDevice
                    }

                    // Shares the side assignment with a StereoGroupDashboardActivity host so it
                    // can use the same left and right devices.
                    if (requireActivity() is StereoGroupDashboardActivity) {
                        (requireActivity() as StereoGroupDashboardActivity).leftDevice = leftDevice
                        (requireActivity() as StereoGroupDashboardActivity).rightDevice = rightDevice
                    }


                    Logger.d(TAG, "leftDevice : " + leftDevice?.getDeviceMAC())
                    Logger.d(TAG, "rightDevice : " + rightDevice?.getDeviceMAC())


                    /**
                     * set Stereo Device Name
                     */
                    var stereoName = DeviceUtils.getStereoDeviceNameConfig(mainDevice?.getDevicePid())
                    // The configured stereo name must not be null here; a null throws, and the
                    // catch below ends initModel before images and batteries are set.
                    setDeviceName(stereoName!!)

                    // Left Device Image
                    if (deviceImageLeft != null) {
                        // Icon pid and mid for the left slot: with a left device, its pid is used
                        // unless the air touch stereo check swaps in a fixed icon pid, and its mid
                        // comes from the right device's secondary mid when the main device is on
                        // the right; with no left device, the right device's pid and secondary mid
                        // stand in.
                        val pid: String?
                        val mid: String?
                        if (leftDevice != null) {
                            // air touch stereo: a right-side PID shown on the left uses a fixed icon PID
                            pid = if (DeviceUtils.isSupportedFeature(leftDevice.getDevicePid(), "AIR_TOUCH_STEREO") && DeviceUtils.isGo4DuoRightPid(leftDevice.getDevicePid())) {
                                "215c"
                            } else {
                                leftDevice.getDevicePid()
                            }
                            // Example: with channel STEREO_RIGHT and a right device whose
                            // getSecDevMid is null, the left device's own mid is used.
                            mid = (if (channel == AudioChannel.STEREO_RIGHT) rightDevice?.getSecDevMid() else null)
                                ?: leftDevice.getDeviceMid()
                            Logger.d(
                                TAG,
                                "leftDevice loadProductIcon : " + leftDevice.getDeviceMAC()
                            )
                        } else {
                            pid = rightDevice?.getDevicePid()
                            mid = rightDevice?.getSecDevMid()
                        }
                        // No icon is loaded without a pid, so the view keeps what it showed
                        // before; a null mid falls back to "01" and the icon is requested at 242
                        // by 242.
                        if (pid != null) {
                            UiUtils.loadProductIcon(
                                requireContext(),
                                deviceImageLeft!!, pid, mid ?: "01",
                                R.drawable.default_speaker, 242, 242
                            )
                        }
                    }

                    // Left device Battery
                    batteryControllerLeft = if (batteryHLeft != null) {
                        BatteryController(
                            batteryHLeft!!, DeviceUtils.isVimicroOrActionsProduct(
                                leftDevice
                            ), context
                        )
                    } else {
                        null
                    }
                    // A null battery info makes this fall back to the coded battery status of the
                    // left device.
                    setBatteryInfoForDevice(
                        leftBatteryInfo,
                        true,
                        leftDevice?.getBatteryStatus(),
                        leftDevice?.getDevicePid()
                    )

                    // Right Device Image
                    if (deviceImageRight != null) {
                        // Mirror of the left slot: the air touch stereo check can swap in a fixed
                        // icon pid, and when no right device exists the left device's pid and
                        // secondary mid stand in.
                        val pid: String?
                        val mid: String?
                        if (rightDevice != null) {
                            Logger.d(
                                TAG,
                                "rightDevice loadProductIcon : " + rightDevice.getDeviceMAC()
                            )
                            // air touch stereo: a left-side PID shown on the right uses a fixed icon PID
                            pid = if (DeviceUtils.isSupportedFeature(rightDevice.getDevicePid(), "AIR_TOUCH_STEREO") && DeviceUtils.isGo4DuoLeftPid(rightDevice.getDevicePid())) {
                                "2181"
                            } else {
                                rightDevice.getDevicePid()
                            }
                            // When the main device is on the left, the right image prefers the
                            // main device's secondary mid, then the right device's own mid.
                            mid = if (channel == AudioChannel.STEREO_LEFT && leftDevice != null) {
                                leftDevice.getSecDevMid() ?: rightDevice.getDeviceMid()
                            } else {
                                rightDevice.getDeviceMid()
                            }
                        } else {
                            pid = leftDevice?.getDevicePid()
                            mid = leftDevice?.getSecDevMid()
                        }
                        if (pid != null) {
                            UiUtils.loadProductIcon(
                                requireContext(),
                                deviceImageRight!!,
                                pid,
                                mid ?: "01",
                                R.drawable.default_speaker,
                                242,
                                242
                            )
                        }
                    }

                    // Right device Battery
                    batteryControllerRight = if (batteryHRight != null) {
                        BatteryController(
                            batteryHRight!!,
                            DeviceUtils.isVimicroOrActionsProduct(rightDevice), context
                        )
                    } else {
                        null
                    }
                    // Passing false routes this battery data to the right-side views and
                    // controller.
                    setBatteryInfoForDevice(
                        rightBatteryInfo,
                        false,
                        rightDevice?.getBatteryStatus(),
                        rightDevice?.getDevicePid()
                    )
                } else {
                    //regular speaker use case
                    setDeviceName(mainDevice!!.getDeviceName())

                    // With a null context the image and controller are skipped, but setBatteryInfo
                    // still runs, so the percentage text can update while the bar stays unchanged.
                    val context = context

                    // set Device Image
                    if (context != null && deviceImage != null) {
                        val deviceWidth = 220
                        val deviceHeight = 220
                        UiUtils.loadProductIcon(
                            context,
                            deviceImage!!,
                            mainDevice!!,
                            R.drawable.default_speaker,
                            deviceWidth,
                            deviceHeight
                        )
                    }

                    // set Device Battery
                    batteryController = if (batteryH != null && context != null) {
                        BatteryController(
                            batteryH!!,
                            DeviceUtils.isVimicroOrActionsProduct(mainDevice),
                            context
                        )
                    } else {
                        null
                    }
                    setBatteryInfo(mainDevice)

                    // Uses the full display height from system resources, not the window size;
                    // with 2400px, the Charge 6 image gets a 168px top margin and the battery
                    // layout 16px (16.8 truncated).
                    val screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels
                    // Only Charge 6 products get these margins; other products keep the layout's
                    // margins as they are.
                    if (DeviceUtils.isCharge6Pid(mainDevice?.getDevicePid())) {
                        if (deviceImage != null) {
                            val layoutParams: ViewGroup.MarginLayoutParams =
                                deviceImage?.layoutParams as ViewGroup.MarginLayoutParams
                            val v = (screenHeight * 0.07).toInt()
                            layoutParams.setMargins(0, v, 0, 0)
                            deviceImage?.layoutParams = layoutParams
                        }
                        if (batteryLayoutH != null) {
                            val p =
                                batteryLayoutH?.getLayoutParams() as ViewGroup.MarginLayoutParams
                            p.setMargins(0, (screenHeight * 0.007).toInt(), 0, 0)
                            batteryLayoutH?.setLayoutParams(p)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "initModel exception: " + e.message)
        }
    }

    /**
     * Rebuilds the stereo banner after the sides may have changed. Unlike initModel it doesn't
     * update the host activity, doesn't swap icon pids, loads icons from the device objects, and
     * skips an image whose device is null. Non-stereo devices and a null mainDevice leave the
     * banner as is; exceptions are logged and swallowed.
     */
    fun handleShuffle() {
        Logger.d(TAG, "handleShuffle called")
        try {
            if (mainDevice != null) {
                var leftBatteryInfo: BatteryInfo?
                var rightBatteryInfo: BatteryInfo?
                Logger.d(
                    TAG,
                    "device name : " + mainDevice!!.getDeviceName() + "device.isStereoGroup : " + mainDevice!!.isStereoGroup()
                )
                if (mainDevice!!.isStereoGroup()) {
                    resetVisibility(mainDevice!!.isStereoGroup())
                    // Without a context this returns early, after resetVisibility has already
                    // shown the stereo views.
                    val context = context ?: return
                    var leftDevice: HmDevice?
                    var rightDevice: HmDevice?
                    Logger.d(TAG, "device.secMacAddress : " + mainDevice!!.getSecMacAddress())
                    val secondaryMac = mainDevice?.getSecMacAddress()
                    val secondaryDevice =
                        if (secondaryMac != null) getDeviceByMac(secondaryMac) else null
                    Logger.d(
                        TAG,
                        "Secondary mac address : " + secondaryDevice?.getDeviceMAC()
                    )
                    // These first values are overwritten in both branches of the channel check
                    // below.
                    leftBatteryInfo = mainDevice?.getBatteryInfo()
                    rightBatteryInfo = mainDevice?.secondaryBatteryInfo ?: secondaryDevice?.batteryInfo
                    val mainAuraCastGroupInfoFromStereoCommand =
                        mainDevice?.getStereoAuraCastGroupInfo()
                    Logger.d(
                        TAG,
                        "Main Channel from Stereo command : " + mainAuraCastGroupInfoFromStereoCommand?.channel
                    )
                    Logger.d(
                        TAG,
                        "Main Channel ADV : " + mainDevice?.getChannel()
                    )

                    // Same channel rule as initModel: protocol 4 products trust only the main
                    // device's channel, others prefer the stereo command channel.
                    val channel =
                        if (DeviceUtils.isSupportFeatureProtocol4(mainDevice?.getDevicePid())) {
                            mainDevice?.getChannel()
                        } else {
                            mainAuraCastGroupInfoFromStereoCommand?.channel
                                ?: mainDevice?.getChannel()
                        }

                    // Here STEREO_RIGHT swaps sides, putting the main device on the right. Any
                    // other value, including null, keeps the main device on the left.
                    if (channel == AudioChannel.STEREO_RIGHT) {
                        leftBatteryInfo =
                            mainDevice?.secondaryBatteryInfo ?: secondaryDevice?.getBatteryInfo()
                        rightBatteryInfo = mainDevice?.getBatteryInfo()
                        leftDevice = secondaryDevice
                        rightDevice = mainDevice
                    } else {
                        leftBatteryInfo = mainDevice?.getBatteryInfo()
                        rightBatteryInfo =
                            mainDevice?.secondaryBatteryInfo ?: secondaryDevice?.getBatteryInfo()
                        leftDevice = mainDevice
                        rightDevice = secondaryDevice
                    }

                    Logger.d(TAG, "leftDevice : " + leftDevice?.getDeviceMAC())
                    Logger.d(TAG, "rightDevice : " + rightDevice?.getDeviceMAC())

                    /**
                     * set Stereo Device Name
                     */

                    var stereoName = DeviceUtils.getStereoDeviceNameConfig(mainDevice?.getDevicePid())
                    setDeviceName(stereoName!!)

                    // Left Device Image
                    if (deviceImageLeft != null && leftDevice != null) {
                        val deviceWidth = 242
                        val deviceHeight = 242
                        Logger.d(
                            TAG,
                            "leftDevice loadProductIcon : " + leftDevice.getDeviceMAC()
                        )
                        UiUtils.loadProductIcon(
                            context,
                            deviceImageLeft!!,
                            leftDevice,
                            R.drawable.default_speaker,
                            deviceWidth,
                            deviceHeight
                        )
                    }

                    // Left Device Battery
                    batteryControllerLeft = if (batteryHLeft != null) {
                        BatteryController(batteryHLeft!!,  DeviceUtils.isVimicroOrActionsProduct(
                            leftDevice
                        ), context)
                    } else {
                        null
                    }
                    setBatteryInfoForDevice(
                        leftBatteryInfo,
                        true,
                        leftDevice?.getBatteryStatus(),
                        leftDevice?.getDevicePid()
                    )

                    // Right Device Image
                    if (deviceImageRight != null && rightDevice != null) {
                        Logger.d(
                            TAG,
                            "rightDevice loadProductIcon : " + rightDevice.getDeviceMAC()
                        )
                        val deviceWidth = 242
                        val deviceHeight = 242
                        UiUtils.loadProductIcon(
                            context,
                            deviceImageRight!!,
                            rightDevice,
                            R.drawable.default_speaker,
                            deviceWidth,
                            deviceHeight
                        )
                    }

                    // Right Device Battery
                    batteryControllerRight = if (batteryHRight != null) {
                        BatteryController(batteryHRight!!,  DeviceUtils.isVimicroOrActionsProduct(
                            rightDevice
                        ), context)
                    } else {
                        null
                    }
                    setBatteryInfoForDevice(
                        rightBatteryInfo,
                        false,
                        rightDevice?.getBatteryStatus(),
                        rightDevice?.getDevicePid()
                    )
                }
            }
        } catch (e: Exception) {
            // The exception is logged with its stack trace, at error level, and no exception
            // leaves this method.
            Logger.e(TAG, "Exception in handleShuffle", e)
        }
    }

    /**
     * Refreshes only the two stereo battery displays; mainDevice must be set, because the first
     * log line dereferences it with !! and this method has no catch. It prefers the stereo command
     * channel over the main device's own channel for every product, then lets the Go 4 Duo pid
     * override it.
     */
    fun updateBatteryStatus() {
        Logger.d(TAG, "device.secMacAddress : " + mainDevice!!.getSecMacAddress())
        var leftBatteryInfo: BatteryInfo?
        var rightBatteryInfo: BatteryInfo?
        val secondaryMac = mainDevice?.getSecMacAddress()
        val secondaryDevice = if (secondaryMac != null) getDeviceByMac(secondaryMac) else null
        val mainAuraCastGroupInfoFromStereoCommand =
            mainDevice?.getStereoAuraCastGroupInfo()
        var channel = if (mainAuraCastGroupInfoFromStereoCommand?.channel != null) {
            mainAuraCastGroupInfoFromStereoCommand?.channel
        } else {
            mainDevice?.getChannel()
        }
        if (mainDevice != null) {
            // A Go 4 Duo left pid always yields STEREO_LEFT and a right pid STEREO_RIGHT, whatever
            // channel was reported; for example a right pid with command channel STEREO_LEFT ends
            // as STEREO_RIGHT.
            if (DeviceUtils.isGo4DuoLeftPid(mainDevice!!.getDevicePid())) {
                if (channel != AudioChannel.STEREO_LEFT) {
                    channel = AudioChannel.STEREO_LEFT
                }
            }
            if (DeviceUtils.isGo4DuoRightPid(mainDevice!!.getDevicePid())) {
                if (channel != AudioChannel.STEREO_RIGHT) {
                    channel = AudioChannel.STEREO_RIGHT
                }
            }
        }

        // With STEREO_RIGHT the main device's data goes to the right slot (isLeft false) and the
        // partner's to the left slot, even though the local names read the other way.
        if (channel == AudioChannel.STEREO_RIGHT) {
            leftBatteryInfo = mainDevice?.getBatteryInfo()
            setBatteryInfoForDevice(
                leftBatteryInfo,
                false,
                mainDevice?.getBatteryStatus(),
                mainDevice?.getDevicePid()
            )
            // The main device's secondaryBatteryInfo is preferred over the partner's own info, as
            // in initModel.
            rightBatteryInfo =
                mainDevice?.secondaryBatteryInfo ?: secondaryDevice?.getBatteryInfo()
            setBatteryInfoForDevice(
                rightBatteryInfo,
                true,
                secondaryDevice?.getBatteryStatus(),
                secondaryDevice?.getDevicePid()
            )
        } else {
            leftBatteryInfo = mainDevice?.getBatteryInfo()
            setBatteryInfoForDevice(
                leftBatteryInfo,
                true,
                mainDevice?.getBatteryStatus(),
                mainDevice?.getDevicePid()
            )
            rightBatteryInfo =
                mainDevice?.secondaryBatteryInfo ?: secondaryDevice?.getBatteryInfo()
            setBatteryInfoForDevice(
                rightBatteryInfo,
                false,
                secondaryDevice?.getBatteryStatus(),
                secondaryDevice?.getDevicePid()
            )
        }
    }

    /**
     * Shows an estimated battery level for a coarse battery status code,
     * depending on the product.
     * @param batteryStatus
     * @param pid
     */
    private fun setBatteryStatus(batteryStatus: String?, pid: String?, isLeft: Boolean) {
        if (batteryStatus == null) {
            return
        }
        // Go 4, Clip 5, Go 4 Duo and Tuner 3 are checked before Flip 7, so a pid matched by both
        // gets the first group's value; for example "011" gives 45% for that group, 50% for Flip 7
        // and 40% for others.
        when (batteryStatus) {
            "0" -> if (isLeft) {
                setBatteryLeft(0, false)
                batteryStatusLeft?.setText("0%")
            } else {
                setBatteryRight(0, false)
                batteryStatusRight?.setText("0%")
            }
            "001" -> if (isLeft) {
                // For "001" the Go 4, Clip 5, Go 4 Duo and Tuner 3 group shows 15%; every other
                // product, Flip 7 included, shows 10%.
                if (DeviceUtils.isGo4Pid(pid) || DeviceUtils.isClip5Pid(pid)
                    || DeviceUtils.isGo4DuoLeftPid(pid) || DeviceUtils.isGo4DuoRightPid(pid) ||
                    DeviceUtils.isTuner3Pid(pid)
                ) {
                    batteryStatusLeft?.setText("15%")
                    setBatteryLeft(15, false)
                } else {
                    batteryStatusLeft?.setText("10%")
                    setBatteryLeft(10, false)
                }
            } else {
                if (DeviceUtils.isGo4Pid(pid) || DeviceUtils.isClip5Pid(pid)
                    || DeviceUtils.isGo4DuoLeftPid(pid) || DeviceUtils.isGo4DuoRightPid(pid) ||
                    DeviceUtils.isTuner3Pid(pid)
                ) {
                    batteryStatusRight?.setText("15%")
                    setBatteryRight(15, false)
                } else {
                    batteryStatusRight?.setText("10%")
                    setBatteryRight(10, false)
                }
            }
            "010" -> if (isLeft) {
                // Codes "010" and "100" only single out Flip 7: 30% or 20%, and 70% or 60%.
                if (DeviceUtils.isFlip7Pid(pid)) {
                    batteryStatusLeft?.setText("30%")
                    setBatteryLeft(30, false)
                } else {
                    batteryStatusLeft?.setText("20%")
                    setBatteryLeft(20, false)
                }
            } else {
                if (DeviceUtils.isFlip7Pid(pid)) {
                    batteryStatusRight?.setText("30%")
                    setBatteryRight(30, false)
                } else {
                    batteryStatusRight?.setText("20%")
                    setBatteryRight(20, false)
                }
            }
            "011" -> if (isLeft) {
                if (DeviceUtils.isGo4Pid(pid) || DeviceUtils.isClip5Pid(pid)
                    || DeviceUtils.isGo4DuoLeftPid(pid) || DeviceUtils.isGo4DuoRightPid(pid) ||
                    DeviceUtils.isTuner3Pid(pid)
                ) {
                    batteryStatusLeft?.setText("45%")
                    setBatteryLeft(45, false)
                } else if (DeviceUtils.isFlip7Pid(pid)) {
                    batteryStatusLeft?.setText("50%")
                    setBatteryLeft(50, false)
                } else {
                    batteryStatusLeft?.setText("40%")
                    setBatteryLeft(40, false)
                }
            } else {
                if (DeviceUtils.isGo4Pid(pid) || DeviceUtils.isClip5Pid(pid)
                    || DeviceUtils.isGo4DuoLeftPid(pid) || DeviceUtils.isGo4DuoRightPid(pid) ||
                    DeviceUtils.isTuner3Pid(pid)
                ) {
                    batteryStatusRight?.setText("45%")
                    setBatteryRight(45, false)
                } else if (DeviceUtils.isFlip7Pid(pid)) {
                    batteryStatusRight?.setText("50%")
                    setBatteryRight(50, false)
                } else {
                    batteryStatusRight?.setText("40%")
                    setBatteryRight(40, false)
                }
            }
            "100" -> if (isLeft) {
                if (DeviceUtils.isFlip7Pid(pid)) {
                    batteryStatusLeft?.setText("70%")
                    setBatteryLeft(70, false)
                } else {
                    batteryStatusLeft?.setText("60%")
                    setBatteryLeft(60, false)
                }
            } else {
                if (DeviceUtils.isFlip7Pid(pid)) {
                    batteryStatusRight?.setText("70%")
                    setBatteryRight(70, false)
                } else {
                    batteryStatusRight?.setText("60%")
                    setBatteryRight(60, false)
                }
            }
            "101" -> if (isLeft) {
                // For "101" the first group shows 75%, Flip 7 shows 100% and others 80%.
                if (DeviceUtils.isGo4Pid(pid) || DeviceUtils.isClip5Pid(pid)
                    || DeviceUtils.isGo4DuoLeftPid(pid) || DeviceUtils.isGo4DuoRightPid(pid) ||
                    DeviceUtils.isTuner3Pid(pid)
                ) {
                    batteryStatusLeft?.setText("75%")
                    setBatteryLeft(75, false)
                } else if (DeviceUtils.isFlip7Pid(pid)) {
                    batteryStatusLeft?.setText("100%")
                    setBatteryLeft(100, false)
                } else {
                    batteryStatusLeft?.setText("80%")
                    setBatteryLeft(80, false)
                }
            } else {
                if (DeviceUtils.isGo4Pid(pid) || DeviceUtils.isClip5Pid(pid)
                    || DeviceUtils.isGo4DuoLeftPid(pid) || DeviceUtils.isGo4DuoRightPid(pid) ||
                    DeviceUtils.isTuner3Pid(pid)
                ) {
                    batteryStatusRight?.setText("75%")
                    setBatteryRight(75, false)
                } else if (DeviceUtils.isFlip7Pid(pid)) {
                    batteryStatusRight?.setText("100%")
                    setBatteryRight(100, false)
                } else {
                    batteryStatusRight?.setText("80%")
                    setBatteryRight(80, false)
                }
            }
            "110", "111" -> if (isLeft) {
                batteryStatusLeft?.setText("100%")
                setBatteryLeft(100, false)
            } else {
                batteryStatusRight?.setText("100%")
                setBatteryRight(100, false)
            }
        }
    }

    /**
     * Switches between the single layout and the two-sided layout. Stereo mode hides the single
     * no-battery icon but leaves the side ones for setBatteryInfoForDevice to decide; single mode
     * hides the side icons and leaves the single one for setBatteryInfo.
     */
    private fun resetVisibility(isStereoGroup: Boolean) {
        if (isStereoGroup) {
            deviceImage?.visibility = View.GONE
            batteryLayoutH?.visibility = View.GONE
            batteryStatus?.visibility = View.GONE
            deviceImageLeft?.visibility = View.VISIBLE
            batteryLayoutHLeft?.visibility = View.VISIBLE
            batteryStatusLeft?.visibility = View.VISIBLE
            deviceImageRight?.visibility = View.VISIBLE
            batteryLayoutHRight?.visibility = View.VISIBLE
            batteryStatusRight?.visibility = View.VISIBLE
            noBatteryIcon?.visibility = View.GONE
        } else {
            deviceImage?.visibility = View.VISIBLE
            batteryLayoutH?.visibility = View.VISIBLE
            batteryStatus?.visibility = View.VISIBLE
            deviceImageLeft?.visibility = View.GONE
            batteryLayoutHLeft?.visibility = View.GONE
            batteryStatusLeft?.visibility = View.GONE
            deviceImageRight?.visibility = View.GONE
            batteryLayoutHRight?.visibility = View.GONE
            batteryStatusRight?.visibility = View.GONE
            noBatteryIconLeft?.visibility = View.GONE
            noBatteryIconRight?.visibility = View.GONE
        }
    }

    /**
     * Returns the first scanned device whose classic MAC or BLE address equals mac, ignoring case;
     * an empty mac, a missing scan manager or an empty list all give null, and devices with empty
     * addresses never match.
     */
    private fun getDeviceByMac(mac: String?): HmDevice? {
        if (TextUtils.isEmpty(mac)) return null

        val scanManager = DeviceMgr.getScanManager()
        val allDevices = scanManager?.deviceList

        if (allDevices.isNullOrEmpty()) return null

        return allDevices.find {
            (!TextUtils.isEmpty(it.getDeviceMAC()) && mac.equals(
                it.getDeviceMAC(),
                ignoreCase = true
            )) ||
                    (!TextUtils.isEmpty(it.getBleAddress()) && mac.equals(
                        it.getBleAddress(),
                        ignoreCase = true
                    ))
        }
    }

    /**
     * Fills the single-device bar and text; a null device or null battery info changes nothing.
     * Xtreme 5 with a level of zero or less shows the no-battery icon instead of the bar;
     * otherwise a level of 57 shows "57%" and the bar with the master charging flag.
     */
    fun setBatteryInfo(device: HmDevice?) {
        if (device != null) {
            val batteryInfo: BatteryInfo? = device.getBatteryInfo()
            if (batteryInfo != null) {
                if (DeviceUtils.isXtreme5Pid(device.getDevicePid()) && batteryInfo.getMasterLevel() <= 0) {
                    noBatteryIcon?.visibility = View.VISIBLE
                    batteryLayoutH?.visibility = View.GONE
                } else {
                    setBattery(batteryInfo.getMasterLevel(), batteryInfo.isMasterCharging())
                    batteryStatus?.setText(batteryInfo.getMasterLevel().toString() + "%")
                    noBatteryIcon?.visibility = View.GONE
                    batteryLayoutH?.visibility = View.VISIBLE
                }
                Logger.d(
                    TAG,
                    "setBatteryInfo : " + batteryInfo.getMasterLevel()
                        .toString() + "% and isMasterCharging : " + batteryInfo.isMasterCharging()
                )
            }
        }
    }

    /**
     * Same rule as setBatteryInfo for one side of a stereo group, but a null battery info falls
     * back to the coded battery status and pid; isLeft picks which views and controller are
     * written.
     */
    fun setBatteryInfoForDevice(
        batteryInfo: BatteryInfo?,
        isLeft: Boolean,
        batteryStatus: String?,
        pid: String?
    ) {
        if (isLeft) {
            if (batteryInfo == null) {
                setBatteryStatus(batteryStatus, pid, isLeft)
                return
            }
            if (DeviceUtils.isXtreme5Pid(pid) && batteryInfo.getMasterLevel() <= 0) {
                noBatteryIconLeft?.visibility = View.VISIBLE
                batteryLayoutHLeft?.visibility = View.GONE
            } else {
                noBatteryIconLeft?.visibility = View.GONE
                batteryLayoutHLeft?.visibility = View.VISIBLE
                Logger.d(
                    TAG,
                    "Left device.batteryInfo is not null : " + batteryInfo.getMasterLevel()
                        .toString() + "%"
                )
                setBatteryLeft(batteryInfo.getMasterLevel(), batteryInfo.isMasterCharging())
                batteryStatusLeft?.text = batteryInfo.getMasterLevel().toString() + "%"
            }
        } else {
            if (batteryInfo == null) {
                setBatteryStatus(batteryStatus, pid, isLeft)
                return
            }
            if (DeviceUtils.isXtreme5Pid(pid) && batteryInfo.getMasterLevel() <= 0) {
                noBatteryIconRight?.visibility = View.VISIBLE
                batteryLayoutHRight?.visibility = View.GONE
            } else {
                noBatteryIconRight?.visibility = View.GONE
                batteryLayoutHRight?.visibility = View.VISIBLE
                Logger.d(
                    TAG,
                    "Right device.batteryInfo is not null : " + batteryInfo.getMasterLevel()
                        .toString() + "%"
                )
                setBatteryRight(batteryInfo.getMasterLevel(), batteryInfo.isMasterCharging())
                batteryStatusRight?.text = batteryInfo.getMasterLevel().toString() + "%"
            }
        }
    }

    /**
     * Takes a View visibility constant and applies it to the power-off button, if bound.
     */
    fun initForConnectingScreen(visibility: Int) {
        powerOffBtn?.visibility = visibility
    }

    fun initDeviceStatus(visibility: Int) {
        deviceStatus?.setVisibility(visibility)
    }

    /**
     * An empty name falls back to the main device's name, then to the original name for its pid,
     * then to empty; an empty result leaves the title text unchanged. The byte limit is 16, 32 for
     * protocol 4 and 30 for stereo groups, the stereo check winning last; Kotlin encodes with
     * UTF-8, so a 20-character ASCII name on a plain speaker is 20 bytes and is cut through
     * StringUtil.getSplitText to 16 bytes.
     */
    fun setDeviceName(name: String) {
        var deviceName = name
        if (deviceName.isEmpty()) {
            if (mainDevice != null) {
                deviceName = (if (mainDevice!!.deviceName.isEmpty()) {
                    DeviceUtils.getDeviceNameOriginal(mainDevice!!.getDevicePid())
                } else {
                    mainDevice!!.deviceName
                }) ?: ""
            } else {
                deviceName = ""
            }
        }
        if (deviceName.isNotEmpty()) {
            var maxBytes = 16
            if (DeviceUtils.isSupportFeatureProtocol4(mainDevice?.devicePid)) {
                maxBytes = 32
            }
            if (mainDevice?.isStereoGroup() == true) {
                maxBytes = 30
            }
            val nameBytes = deviceName.toByteArray()
            if (nameBytes.size > maxBytes) {
                deviceName = StringUtil.getSplitText(deviceName, maxBytes)
            }
            deviceNameTitle?.text = deviceName
        }
        Logger.d(TAG, "setDeviceName called $deviceName")
    }

    /**
     * Logs and forwards to the single-device controller; nothing happens while that controller is
     * null.
     */
    fun setBattery(battery: Int, isMasterCharging: Boolean?) {
        Logger.d(TAG, "setBattery called , $battery and $isMasterCharging")
        batteryController?.setProgressDrawable(battery, isMasterCharging)
    }

    /**
     * The left and right variants forward the same way to their side's controller, without
     * logging.
     */
    fun setBatteryLeft(battery: Int, isMasterCharging: Boolean?) {
        batteryControllerLeft?.setProgressDrawable(battery, isMasterCharging)
    }

    fun setBatteryRight(battery: Int, isMasterCharging: Boolean?) {
        batteryControllerRight?.setProgressDrawable(battery, isMasterCharging)
    }

    /**
     * Images fade twice as fast as the battery views: alpha 0 gives 1, 0.25 gives 0.5 and 0.5
     * gives 0; larger inputs produce negative values.
     */
    fun alphaChange(alpha: Float) {
        deviceImage?.alpha = 1 - 2 * alpha
        deviceImageLeft?.alpha = 1 - 2 * alpha
        deviceImageRight?.alpha = 1 - alpha * 2
    }

    /**
     * Every battery view, the charging icon and the no-battery icons get 1 minus the input, so 0.3
     * gives 0.7.
     */
    fun alphaChangeBatteryLayout(alpha: Float) {
        batteryLayoutH?.alpha = 1 - alpha
        ivCharging?.alpha = 1 - alpha
        batteryStatus?.alpha = 1 - alpha
        batteryLayoutHLeft?.alpha = 1 - alpha
        batteryStatusLeft?.alpha = 1 - alpha
        batteryLayoutHRight?.alpha = 1 - alpha
        batteryStatusRight?.alpha = 1 - alpha
        noBatteryIcon?.alpha = 1 - alpha
        noBatteryIconLeft?.alpha = 1 - alpha
        noBatteryIconRight?.alpha = 1 - alpha
    }

    /**
     * Runs once from initView; without a bound back button it does nothing.
     */
    private fun ensureBackButtonConfigured() {
        ivBackView?.let { backView ->
            backView.isClickable = true
            backView.isFocusable = true
            backView.bringToFront()

            // Posted so the hit area is measured after the back button has been laid out.
            backView.post {
                enlargeHitArea(backView, 16)
            }

            // Returns false so the event still reaches the click listener; it only logs where a
            // touch starts and the view size.
            backView.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    Logger.d(TAG, "Back button touch down at (${event.x}, ${event.y}) size=(${backView.width},${backView.height})")
                }
                false
            }
        }
    }

    /**
     * Grows the touch area of view by extraDp on every side through its parent's TouchDelegate; a
     * parent that isn't a View makes this a no-op. Work is posted on the parent so its layout is
     * done first. At density 3, 16dp is 48px, so a 96 by 96 hit rect becomes 192 by 192.
     */
    private fun enlargeHitArea(view: View, extraDp: Int) {
        val parent = view.parent as? View ?: return
        parent.post {
            val delegateRect = Rect()
            view.getHitRect(delegateRect)
            val delta = (extraDp * resources.displayMetrics.density).toInt()
            delegateRect.inset(-delta, -delta)

            // Both branches create a new delegate, so any delegate the parent had is replaced and
            // only this view gets the enlarged area.
            parent.touchDelegate =
                if (parent.touchDelegate != null) TouchDelegate(delegateRect, view)
                else TouchDelegate(delegateRect, view)
        }
    }

    /**
     * Callback run by the back button before the activity finishes.
     */
    interface onBackClickListener {
        fun onBackClick()
    }

    companion object {
        /**
         * Log tag used for this fragment's messages.
         */
        const val TAG = "BannerVimicroFragment"
    }
}
