/*
 * Shows a detail screen for two speakers grouped as a stereo pair: it finds the main device from
 * the launching intent and the pair from two address extras, puts each speaker's icon on the left
 * or right image, and shows serial number and firmware for the side the user taps. onCreate binds
 * the views and then calls setStereoGroupDevices, setDevices and updateLeftDeviceStatus in that
 * order, so the pair is found before icons are drawn. onResume, and page events from the view
 * model handled in onChanged, close the screen when the main device drops or the group breaks. The
 * text for both sides comes from the main device, either its own fields or its secondary fields,
 * chosen by its channel or product kind.
 */
package com.quavorio.jbl.portable.ui.activities.stereo

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import com.quavorio.jbl.portable.BaseActivity
import com.quavorio.jbl.portable.BaseViewModelFactory
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.constants.Constants
import com.quavorio.jbl.portable.ui.activities.NewDashboardActivityViewModel
import com.quavorio.jbl.portable.ui.activities.WebviewActivity
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.utils.QSGUtil
import com.quavorio.jbl.portable.utils.ScreenUtil
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.log.Logger
import com.quavorio.sdk.DeviceMgr
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.scan.ScanManager
import com.quavorio.sdk.utils.AudioChannel
import com.quavorio.sdk.utils.AuraCastGroupInfo
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.LLStereoConnectedType

/**
 * Screen for a connected stereo pair; it listens to its own clicks and to view-model page events
 * through onChanged.
 */
class StereoSpeakersInGroupActivity : BaseActivity<StereoSpeakersInGroupViewModel?>(),
    View.OnClickListener {

    private var quickStartGuideOption: CustomFontTextView? = null
    /**
     * Supplies the base activity's view model through the shared factory and this activity's
     * view-model store.
     */
    override fun createViewModel(): StereoSpeakersInGroupViewModel {
        return ViewModelProvider(viewModelStore, BaseViewModelFactory.getInstance())[StereoSpeakersInGroupViewModel::class.java]
    }

    private var backButton: ImageView? = null
    private var backView: View? = null

    /**
     * lateinit, so it must be bound in onCreate before updateLeftDeviceStatus first touches its
     * visibility.
     */
    private lateinit var serialContainer: ConstraintLayout
    private var speakerOne: ImageView? = null
    private var speakerTwo: ImageView? = null
    private var speakerBackgroundOne: View? = null
    private var speakerBackgroundTwo: View? = null
    private var speakerLineOne: View? = null
    private var speakerLineTwo: View? = null
    private var txtProductFirmware: CustomFontTextView? = null
    private var txtSerialNo: CustomFontTextView? = null
    private var dashBoardViewModel: NewDashboardActivityViewModel? = null
    private lateinit var stereoViewModel: StereoSpeakersInGroupViewModel
    /**
     * Found from the address extras in setStereoGroupDevices; stays null when no scanned device
     * matches.
     */
    private var primaryDevice: HmDevice? = null
    private var secondaryDevice: HmDevice? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this))
        setContentView(R.layout.activity_stereo_group)
        // Pushes the back button below the system bars by setting its top margin to the top inset,
        // or 35 dp when no insets arrive; returning CONSUMED stops the insets from reaching child
        // views.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.backButton)) { view, insets ->
            val bars = insets?.getInsets(WindowInsetsCompat.Type.systemBars())
            Logger.d(TAG, "bars?.top : ${bars?.top}")
            // The cast throws unless the back button's parent gives it margin layout params.
            val mlp = view?.layoutParams as ViewGroup.MarginLayoutParams
            mlp.topMargin = bars?.top ?: dpToPx(35)
            WindowInsetsCompat.CONSUMED
        }
        ScreenUtil.setStatusBarColor(
            this,
            window, ContextCompat.getColor(this, R.color.f5f5f5), true
        )

        speakerOne = findViewById(R.id.img_spkr_1)
        speakerTwo = findViewById(R.id.img_spkr_2)
        speakerBackgroundOne = findViewById(R.id.img_spkr_background_1)
        speakerBackgroundTwo = findViewById(R.id.img_spkr_background_2)
        speakerLineOne = findViewById(R.id.img_spkr_line_1)
        speakerLineTwo = findViewById(R.id.img_spkr_line_2)
        backButton = findViewById(R.id.backButton)
        backView = findViewById(R.id.back)
        quickStartGuideOption = findViewById(R.id.quick_start_guide_txt)
        txtProductFirmware =
            findViewById<CustomFontTextView>(R.id.product_firmware_txt)
        txtSerialNo = findViewById<CustomFontTextView>(R.id.serial_number_txt)
        serialContainer = findViewById<ConstraintLayout>(R.id.serialContainer)
        dashBoardViewModel =
            ViewModelProvider(this)[NewDashboardActivityViewModel::class.java]

        stereoViewModel =
            ViewModelProvider(this)[StereoSpeakersInGroupViewModel::class.java]
        speakerOne?.setOnClickListener(this)
        speakerTwo?.setOnClickListener(this)
        backButton?.setOnClickListener(this)
        backView?.setOnClickListener(this)
        quickStartGuideOption?.setOnClickListener(this)

        // finish() only schedules the close, so the three calls below still run; each of them
        // copes with a null main device, either by guarding or by not reading it.
        if (mainDevice == null) {
            Logger.d(TAG, "returning back to dashboard main device is null..")
            finish()
        }
        setStereoGroupDevices()
        setDevices()
        updateLeftDeviceStatus()
    }

    override fun onResume() {
        super.onResume()
        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this))
        // The `!= true` checks treat a null answer as not connected, so the screen closes unless
        // the device is present, connected and A2DP-connected.
        if (mainDevice == null
            || mainDevice?.isConnected() != true
            || mainDevice?.isA2dpConnected() != true
        ) {
            Logger.d(TAG, "mainDevice is null, so finish!")
            finish()
        }
    }

    /**
     * The pair reaches the view model only when both addresses resolve; if either fails, the view
     * model is left untouched and the unresolved field stays null.
     */
    private fun setStereoGroupDevices() {
        val primaryMac = intent.getStringExtra("primary_mac_address")
        val secondaryMac = intent.getStringExtra("secondary_mac_address")
        primaryDevice = primaryMac?.let { getDeviceByMac(it) }
        secondaryDevice = secondaryMac?.let { getDeviceByMac(it) }
        val primary = primaryDevice
        val secondary = secondaryDevice
        if (primary != null && secondary != null) {
            stereoViewModel.setDevices(
                primary, secondary
            )
        }
    }

    /**
     * Linear search of the scan manager's device list, matching either the classic MAC or the BLE
     * address without regard to case; for example "aa:bb:cc:dd:ee:ff" matches "AA:BB:CC:DD:EE:FF".
     * The first match wins, and an empty address or an empty or null list gives null.
     */
    private fun getDeviceByMac(mac: String): HmDevice? {
        if (TextUtils.isEmpty(mac)) {
            return null
        }
        val scanManager: ScanManager? = DeviceMgr.getScanManager()
        val deviceList: Collection<HmDevice>? = scanManager?.getDeviceList()
        if (deviceList != null && !deviceList.isEmpty()) {
            for (hmDevice in deviceList) {
                // && binds tighter than ||, so each address comparison is paired with its own
                // emptiness check.
                if (!TextUtils.isEmpty(hmDevice.deviceMAC) && mac.equals(
                        hmDevice.deviceMAC, ignoreCase = true
                    ) || !TextUtils.isEmpty(hmDevice.bleAddress) && mac.equals(
                        hmDevice.bleAddress, ignoreCase = true
                    )
                ) {
                    return hmDevice
                }
            }
        }
        return null
    }

    /**
     * Picks the main device from the view model's Bluetooth-connected list by the
     * KEY_DEVICE_HOLDER extra. The loop never breaks, so if several devices match, the last one
     * wins. Any exception is swallowed and mainDevice keeps its earlier value.
     */
    override fun assignMainDevice() {
        val deviceMac: String? = intent.getStringExtra("KEY_DEVICE_HOLDER")
        try {
            if (!TextUtils.isEmpty(deviceMac)) {
                val btConnectedDeviceList = viewModel?.btConnectedDeviceList
                if (btConnectedDeviceList != null) {
                    for (device in btConnectedDeviceList) {
                        if (deviceMac.equals(
                                device.bleAddress, ignoreCase = true
                            ) || deviceMac.equals(
                                device.deviceMAC, ignoreCase = true
                            )
                        ) {
                            mainDevice = device
                        }
                    }
                }
            }
        } catch (e: Exception) {
            //do nothing
        }
    }

    private fun updateDeviceInfo() {
        stereoViewModel.updateDeviceInfo()
    }

    /**
     * PAGE_LLS_CONNECT_OFF closes the screen only if the main device no longer reports
     * LL_STEREO_CONNECTED; a null main device also fails that check and closes it.
     */
    override fun onChanged(o: Any?) {
        if (StereoSpeakersInGroupViewModel.PAGE_GOTO_PRODUCT_LIST == o) {
            MainTabActivity.backToMainTabActivity(applicationContext)
            finish()
        } else if (StereoSpeakersInGroupViewModel.PAGE_FINISH_SELF == o) {
            finish()
        } else if (StereoSpeakersInGroupViewModel.PAGE_LLS_CONNECT_OFF == o) {
            if (mainDevice?.isLLStereoGroupConnected() != LLStereoConnectedType.LL_STEREO_CONNECTED) {
                Logger.d(TAG, "PAGE_LLS_CONNECT_OFF")
                finish()
            }
        }
    }

    /**
     * A tap on a speaker fills the shared serial and firmware texts for that side, hides its own
     * background and shows its underline, while the other speaker's background is shown and its
     * underline hidden.
     */
    override fun onClick(v: View?) {
        val buttonId = v?.id
        if (buttonId == R.id.quick_start_guide_txt) {
            openUserGuide()
        } else if (buttonId == R.id.img_spkr_1) {
            updateLeftDeviceStatus()
            speakerBackgroundOne?.visibility = View.GONE
            speakerBackgroundTwo?.visibility = View.VISIBLE

            speakerLineOne?.visibility = View.VISIBLE
            speakerLineTwo?.visibility = View.GONE
        } else if (buttonId == R.id.img_spkr_2) {
            updateRightDeviceStatus()
            speakerBackgroundTwo?.visibility = View.GONE
            speakerBackgroundOne?.visibility = View.VISIBLE

            speakerLineTwo?.visibility = View.VISIBLE
            speakerLineOne?.visibility = View.INVISIBLE
        } else if (buttonId == R.id.backButton || buttonId == R.id.back) {
            finish()
        }
    }

    /**
     * The guide URL comes from the product item's qsgUrl and falls back to a lookup by product id
     * when that is empty; the page opens in the web view under the user-guide title.
     */
    private fun openUserGuide() {
        var url = DeviceUtils.getProductItem(mainDevice.devicePid).qsgUrl
        if (TextUtils.isEmpty(url)) {
            url = QSGUtil.getQSGUrlByPid(mainDevice.devicePid)
        }
        val intent = Intent(this, WebviewActivity::class.java)
        intent.putExtra(Constants.KEY_URL, url)
        intent.putExtra(Constants.KEY_TITLE, getString(R.string.user_guide))
        startActivity(intent)
    }


    /**
     * Decides which device is drawn on the left image (speakerOne) and which on the right
     * (speakerTwo). Products with the AIR_TOUCH_STEREO feature keep the main device on the left
     * only when its id is the Go4Duo left id. Other products swap when the main device's group
     * channel or its own channel is STEREO_RIGHT. For example, a main device reporting
     * STEREO_RIGHT puts secondaryDevice on the left and itself on the right.
     */
    private fun setDevices() {
        var mDevice: HmDevice? = mainDevice
        var sDevice = secondaryDevice
        if (mainDevice != null) {
            mDevice = mainDevice
            if (DeviceUtils.isSupportedFeature(
                    mainDevice!!.devicePid, "AIR_TOUCH_STEREO"
                )
            ) {
                if (DeviceUtils.isGo4DuoLeftPid(mainDevice!!.devicePid)) {
                    mDevice = mainDevice
                    sDevice = secondaryDevice
                } else {
                    mDevice = secondaryDevice
                    sDevice = mainDevice

                }
            } else {
                val stereoAuraCastGroupInfo: AuraCastGroupInfo? =
                    mainDevice!!.stereoAuraCastGroupInfo
                if (stereoAuraCastGroupInfo?.channel == AudioChannel.STEREO_RIGHT ||
                    mainDevice!!.getChannel() == AudioChannel.STEREO_RIGHT
                ) {
                    mDevice = secondaryDevice
                    sDevice = mainDevice
                }
            }
            // For grip products the icon padding is cleared so the image fills its view.
            if (DeviceUtils.isGripPid(mainDevice!!.devicePid)) {
                speakerOne?.setPadding(0, 0, 0, 0)
                speakerTwo?.setPadding(0, 0, 0, 0)
            }
            // Icons load at 242 by 242 with a default drawable; an image whose device is null is
            // left as it is.
            if (mDevice != null && speakerOne != null) {
                Logger.d("BannerVimicroFragment", "loadProductIcon called")
                UiUtils.loadProductIcon(
                    this,
                    speakerOne!!,
                    mDevice,
                    R.drawable.default_speaker,
                    242,
                    242
                )
            }

            if (sDevice != null && speakerTwo != null) {
                UiUtils.loadProductIcon(
                    this, speakerTwo!!, sDevice, R.drawable.default_speaker, 242, 242
                )
            }
        }
    }

    /**
     * Fills the shared texts with the left speaker's data. The serial row is shown only for the
     * serial format or product ids tested below, and it is hidden again when the serial equals the
     * fixed value compared inside that branch.
     */
    private fun updateLeftDeviceStatus() {
        mainDevice?.let {
            val serialNumStr: String = it.serialNumber ?: ""
            // && binds before ||, so length-and-dash is a single alternative: "ABCD-1234-5678-90"
            // (17 characters with a dash) passes, and a null serial becomes "" and fails it.
            if (serialNumStr.length >= 16 && serialNumStr.contains("-") || it.devicePid == "20dc" || DeviceUtils.isSupportFeatureProtocol4(
                    it.devicePid
                ) || it.devicePid == "20e4"
                || it.devicePid == "215c"
                || it.devicePid == "2181"
                || it.devicePid == "20f5"
            ) {
                if (it.serialNumber.equals("0000000000000000")) {
                    serialContainer.visibility = View.GONE
                } else {
                    serialContainer.visibility = View.VISIBLE
                }
            } else {
                serialContainer.visibility = View.GONE
            }
            Logger.d(
                "StereoDebugSecond",
                "Primary Serial Num : " + it.serialNumber + " and FW version : " + it.firmwareVer
            )
            val primaryChannel: AudioChannel? = it.stereoAuraCastGroupInfo?.channel
            Logger.d("StereoDebugSecond", "Primary Channel : $primaryChannel")

            // For Go4Duo products the side is fixed by product id: the left-id unit shows its own
            // fields, and the right-id unit shows its secondary fields.
            if (DeviceUtils.isGo4DuoRightPid(it.devicePid) || DeviceUtils.isGo4DuoLeftPid(it.devicePid)) {
                if (DeviceUtils.isGo4DuoLeftPid(it.devicePid)) {
                    txtSerialNo?.text = it.serialNumber
                    txtProductFirmware?.text =
                        "${this.getString(R.string.product_firmware)}: v${it.firmwareVer}"
                } else {
                    txtSerialNo?.text = it.secSerialNumber
                    txtProductFirmware?.text =
                        "${this.getString(R.string.product_firmware)}: v${it.secFwVersion}"
                }
            } else {
                // Otherwise a left channel on the device or in its group info means the main
                // device is the left speaker; anything else, including a null channel, shows the
                // secondary fields.
                if (it.channel == AudioChannel.STEREO_LEFT || it.stereoAuraCastGroupInfo?.channel == AudioChannel.STEREO_LEFT) {
                    txtSerialNo?.text = it.serialNumber
                    txtProductFirmware?.text =
                        "${this.getString(R.string.product_firmware)}: v${it.firmwareVer}"
                } else {
                    txtSerialNo?.text = it.secSerialNumber
                    txtProductFirmware?.text =
                        "${this.getString(R.string.product_firmware)}: v${it.secFwVersion}"
                }
            }
            // Reads back the texts just set, so the log shows exactly what is on screen.
            val serialNo = txtSerialNo?.getText()
            val fwVersion = txtProductFirmware?.getText()
            Logger.d(
                "StereoDebugSecond",
                "Left Serial Num : " + serialNo + " and FW version : " + fwVersion
            )
        }
    }

    /**
     * Mirrors updateLeftDeviceStatus for the right side, but leaves the serial row's visibility as
     * the last left update set it.
     */
    private fun updateRightDeviceStatus() {
        mainDevice?.let {
            if (DeviceUtils.isGo4DuoRightPid(it.devicePid) || DeviceUtils.isGo4DuoLeftPid(it.devicePid)) {
                if (DeviceUtils.isGo4DuoRightPid(it.devicePid)) {
                    txtSerialNo?.text = it.serialNumber
                    txtProductFirmware?.text =
                        "${this.getString(R.string.product_firmware)}: v${it.firmwareVer}"
                } else {
                    txtSerialNo?.text = it.secSerialNumber
                    txtProductFirmware?.text =
                        "${this.getString(R.string.product_firmware)}: v${it.secFwVersion}"
                }
            } else {
                // A right channel on the device or in its group info means the main device is the
                // right speaker; otherwise the secondary serial and firmware are shown.
                if (it.channel == AudioChannel.STEREO_RIGHT || it.stereoAuraCastGroupInfo?.channel == AudioChannel.STEREO_RIGHT) {
                    txtSerialNo?.text = it.serialNumber
                    txtProductFirmware?.text =
                        "${this.getString(R.string.product_firmware)}: v${it.firmwareVer}"
                } else {
                    txtSerialNo?.text = it.secSerialNumber
                    txtProductFirmware?.text =
                        "${this.getString(R.string.product_firmware)}: v${it.secFwVersion}"
                }
            }
            val serialNo = txtSerialNo?.getText()
            val fwVersion = txtProductFirmware?.getText()
            Logger.d("StereoDebugSecond", "Right Serial Num : $serialNo and FW version : $fwVersion")
        }
    }
    /**
     * The tag is the class's simple name and is used for this screen's log lines.
     */
    companion object {
        val TAG = StereoSpeakersInGroupActivity::class.simpleName
    }
}
