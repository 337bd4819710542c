package com.quavorio.jbl.portable.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavorio.jbl.portable.BaseActivity
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.constants.Constants
import com.quavorio.jbl.portable.storage.JBLConnectPreferences
import com.quavorio.jbl.portable.ui.activities.batteryStatus.BatteryStatusInfoActivity
import com.quavorio.jbl.portable.ui.activities.maintab.ConnectDeviceType
import com.quavorio.jbl.portable.ui.customviews.BassBoostCard
import com.quavorio.jbl.portable.ui.customviews.BassBoostLightCard
import com.quavorio.jbl.portable.ui.customviews.GripBrightnessCard
import com.quavorio.jbl.portable.ui.customviews.HmBatteryStatusCard
import com.quavorio.jbl.portable.ui.customviews.HmNormalCard
import com.quavorio.jbl.portable.ui.customviews.SCardView
import com.quavorio.jbl.portable.ui.fragments.RadioSourceSelectionDialogFragment
import com.quavorio.jbl.portable.ui.fragments.productInformation.ProductInformationFragment
import com.quavorio.jbl.portable.ui.lib.OnActionListener
import com.quavorio.jbl.portable.ui.lib.OnRenameListener
import com.quavorio.jbl.portable.utils.AppUtils
import com.quavorio.log.Logger
import com.quavorio.sdk.message.LightShowNew
import com.quavorio.sdk.protocol4.cmd.PortableControl
import com.quavorio.sdk.utils.AuraCastStatus
import com.quavorio.sdk.utils.BassBoostStatus
import com.quavorio.sdk.utils.DeviceRole
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.LLSSupportType

/**
 * Dashboard screen for the held device. It also acts as the listener for actions, renames and the
 * radio source dialog buttons.
 */
class NewDashboardActivity : BaseActivity<NewDashboardActivityViewModel>(), View.OnClickListener,
    OnActionListener, OnRenameListener,
    RadioSourceSelectionDialogFragment.OnButtonClickListener {

    // UI
    private var deviceInPartyLayout: ConstraintLayout? = null
    private var otaCardNew: SCardView? = null

    private var bassBoostCard: BassBoostCard? = null
    private var bassBoostLightCard: BassBoostLightCard? = null
    private var gripBrightnessCard: GripBrightnessCard? = null
    private var batteryStatusCard: HmBatteryStatusCard? = null
    private var playTimeBoostCard: HmNormalCard? = null

    private var deviceName = ""

    /**
     * Local mirror of the bass boost switch, flipped on each tap of switch_bass_boost.
     */
    private var isBassBoostChecked = false
    private var isBassBoostPlusChecked = false
    private var isSecondaryFound: Boolean = false
    private var isGripSoftwareUpdatePopupDisplaying: Boolean = false

    private lateinit var stereoForResult: ActivityResultLauncher<Intent>

    /**
     * Routes each tapped dashboard view to the matching device action, dialog or screen.
     * A mic connection status of 1 means the mic is connected.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.party_boost_card_old, R.id.party_boost_card_new, R.id.pb_stereo_card_new -> {
                // Without every permission, no event is logged and only the permission screen is
                // shown.
                if (viewModel?.isAllPermissionGranted(applicationContext) == true) {
                    if (v.id == R.id.pb_stereo_card_new) {
                        viewModel?.logStereoEvents("enter_stereo_page_by_card")
                    } else {
                        logClickPB()
                    }
                    // Called before the check below, which reads isSecondaryFound.
                    isDeviceInLLSResume()
                    // The party dialog needs a secondary device, LLS support and an Auracast
                    // status other than NO_AURACAST. Any other case falls through to the mic check
                    // and then the party boost screen.
                    if (isSecondaryFound && mainDevice?.supportLLS == LLSSupportType.LLS && mainDevice?.auraCastStatus != AuraCastStatus.NO_AURACAST) {
                        Logger.d("NewDashboardActivity", "Device is in Resume LLS State == ${isSecondaryFound} == ${mainDevice?.role}")
                        showProductInPartyDialog()
                    } else {
                        // Mic in use: the stereo card names Stereo in its popup, while the party
                        // boost cards show the smart mic popup.
                        if (mainDevice != null && mainDevice?.micConnectionStatus == 1.toByte()) {
                            Logger.d("NewDashboardActivity", "Device is in MIC Connected status == ${mainDevice?.micConnectionStatus}")
                            if (v.id == R.id.pb_stereo_card_new) {
                                showMicDisabledPopup("Stereo")
                            } else {
                                showSmartMicInUse()
                            }

                        } else {
                            viewModel?.openPartyBoost()
                        }
                    }
                } else {
                    showAccessPermissionFragment()
                }
            }

            R.id.playTimeBoostCard -> {
                // A null mainDevice has a null role, so the disabled popup shows. When none of
                // these branches match, tapping the card does nothing.
                if (mainDevice?.role != DeviceRole.NORMAL) {
                    showPopUpLouderMusicLongerPlaytimePopup("PLAYTIME_BOOST_IS_DISABLED")
                } else if (mainDevice != null && mainDevice?.micConnectionStatus == 1.toByte()) {
                    Logger.d("NewDashboardActivity", "Device is in MIC Connected status == ${mainDevice?.micConnectionStatus}")
                    showMicDisabledPopup("PlaytimeBoost")
                }
            }

            R.id.powerSwitch -> {
                // Protocol 4 devices need to be outside Auracast, older devices need the normal role
                val isPlaytimeBoostDisabled = if (DeviceUtils.isSupportFeatureProtocol4(mainDevice?.devicePid)) {
                    // With a null mainDevice, auraCastStatus is null, which is not NO_AURACAST, so
                    // the feature counts as disabled.
                    mainDevice?.auraCastStatus != AuraCastStatus.NO_AURACAST
                } else {
                    mainDevice?.role != DeviceRole.NORMAL
                }
                if (isPlaytimeBoostDisabled) {
                    showPopUpLouderMusicLongerPlaytimePopup("PLAYTIME_BOOST_IS_DISABLED")
                } else {
                    playTimeBoostCard?.let {
                        // The state is read once before toggling. The handler gets the new value
                        // before the card switch is updated. When canHandleClick() is false,
                        // neither changes.
                        val mCurrentStatus = it.switchChecked
                        try {
                            if (canHandleClick()) {
                                onCheckedChanged(!mCurrentStatus)
                                playTimeBoostCard?.switchChecked = !mCurrentStatus
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Logger.e(
                                "NewDashboardActivity",
                                "playTimeBoostCard click : ${Unit}"
                            )
                        }
                    }
                }
            }

            R.id.deviceInPartyLayout -> {
                // The popup flag is cleared before the OTA screen opens, so the next tap on this
                // layout takes the party branch.
                if (isGripSoftwareUpdatePopupDisplaying) {
                    mainDevice?.let {
                        // Writes 2 into the shared map for this device's MAC before leaving for
                        // the OTA screen.
                        PortableControl.shouldShowSoftwareAvailablePopup[it.deviceMAC] = 2
                    }
                    isGripSoftwareUpdatePopupDisplaying = false
                    launchOTAInfoActivity()
                    deviceInPartyLayout?.visibility = View.GONE
                } else {
                    deviceInPartyLayout?.visibility = View.GONE
                    Logger.d("NewDashboardActivity", "deviceInPartyLayout LLS clicked")
                    // Tapping the layout always hides it first, then chooses the dialog by whether
                    // a secondary device was found.
                    if (isSecondaryFound) {
                        Logger.d("NewDashboardActivity", "Device is in Resume LLS State")
                        showProductInPartyDialog()
                    } else {
                        Logger.d("NewDashboardActivity", "Device is in Stand Alone State")
                        showLLSUngroupDialog()
                    }
                }
            }

            R.id.iv_boost -> {
                if (mainDevice != null && mainDevice?.micConnectionStatus == 1.toByte()) {
                    Logger.d("NewDashboardActivity", "Device is in MIC Connected status == ${mainDevice?.micConnectionStatus}")
                    showMicDisabledPopup("BassBoost")
                }else if (mainDevice?.bassBoostEnabled == true) {
                    if (mainDevice?.bassBoostStatus == BassBoostStatus.BASS_BOOST_PLUS) {
                        Logger.d("PROTOCOL_4", "clicked bassboost")
                        // Only reached when the status is already BASS_BOOST_PLUS, so isChecked is
                        // false here and the request sent is NORMAL: this icon switches Plus back
                        // to plain boost.
                        val isChecked = mainDevice?.bassBoostStatus != BassBoostStatus.BASS_BOOST_PLUS
                        bassBoostCard?.setBassBoostModeSwitchChecked(isChecked)
                        viewModel?.changeBassBoost(true, if (isChecked) BassBoostStatus.BASS_BOOST_PLUS else BassBoostStatus.NORMAL)
                    }
                }
            }

            R.id.iv_boost_plus -> {
                if (mainDevice != null && mainDevice?.micConnectionStatus == 1.toByte()) {
                    Logger.d("NewDashboardActivity", "Device is in MIC Connected status == ${mainDevice?.micConnectionStatus}")
                    showMicDisabledPopup("BassBoost")
                }else if (mainDevice?.bassBoostEnabled == true) {
                    if (mainDevice?.bassBoostStatus != BassBoostStatus.BASS_BOOST_PLUS) {
                        Logger.d("PROTOCOL_4", "clicked bass boost plus")
                        // Only reached when the status is not BASS_BOOST_PLUS, so isChecked is
                        // true here and the request sent is BASS_BOOST_PLUS.
                        val isChecked = mainDevice?.bassBoostStatus != BassBoostStatus.BASS_BOOST_PLUS
                        bassBoostCard?.setBassBoostModeSwitchChecked(isChecked)
                        viewModel?.changeBassBoost(true, if (isChecked) BassBoostStatus.BASS_BOOST_PLUS else BassBoostStatus.NORMAL)
                    }
                }
            }

            R.id.switch_bass_boost_mode -> {
                if (mainDevice != null && mainDevice?.micConnectionStatus == 1.toByte()) {
                    Logger.d("NewDashboardActivity", "Device is in MIC Connected status == ${mainDevice?.micConnectionStatus}")
                    showMicDisabledPopup("BassBoost")
                }else if (mainDevice?.bassBoostEnabled == true) {
                    Logger.d("PROTOCOL_4", "clicked bass boost mode")
                    // Flips between the two modes: PLUS becomes NORMAL, and any other status, null
                    // included, becomes PLUS. The first argument stays true, so boost itself stays
                    // on.
                    val isChecked = mainDevice?.bassBoostStatus != BassBoostStatus.BASS_BOOST_PLUS
                    bassBoostCard?.setBassBoostModeSwitchChecked(isChecked)
                    viewModel?.changeBassBoost(true, if (isChecked) BassBoostStatus.BASS_BOOST_PLUS else BassBoostStatus.NORMAL)
                }
            }

            R.id.switch_bass_boost -> {
                if (mainDevice != null && mainDevice?.micConnectionStatus == 1.toByte()) {
                    Logger.d("NewDashboardActivity", "Device is in MIC Connected status == ${mainDevice?.micConnectionStatus}")
                    showMicDisabledPopup("BassBoost")
                }else {
                    // The local flag and the switch flip before the request. Turning boost off
                    // also clears the Plus flag. If bassBoostStatus is null, no request is sent,
                    // though the switch has already moved.
                    isBassBoostChecked = !isBassBoostChecked
                    bassBoostCard?.setBassBoostSwitchChecked(isBassBoostChecked)
                    if (!isBassBoostChecked && isBassBoostPlusChecked) {
                        isBassBoostPlusChecked = false
                    }
                    // The current mode is sent back unchanged; only the on/off state comes from
                    // the toggle.
                    mainDevice?.bassBoostStatus?.let {
                        viewModel?.changeBassBoost(isBassBoostChecked, it)
                    }
                }
            }

            R.id.iv_switch_bb -> {
                if (mainDevice != null && mainDevice?.micConnectionStatus == 1.toByte()) {
                    Logger.d("NewDashboardActivity", "Device is in MIC Connected status == ${mainDevice?.micConnectionStatus}")
                    showMicDisabledPopup("BassBoost")
                }else {
                    mainDevice?.let {
                        Logger.d("PROTOCOL_4", "clicked bass boost light")
                        // The flag on the device object is flipped at once, before the view model
                        // sends it, so the card and later reads see the new value.
                        val checked = !it.bassBoostLightEnabled
                        it.bassBoostLightEnabled = checked
                        bassBoostLightCard?.setBoomBoxSwitchChecked(checked)
                        viewModel?.setBassBoostLight(checked)
                    }
                }
            }

            R.id.iv_info -> {
                if (mainDevice != null && mainDevice?.micConnectionStatus == 1.toByte()) {
                    Logger.d("NewDashboardActivity", "Device is in MIC Connected status == ${mainDevice?.micConnectionStatus}")
                    showMicDisabledPopup("BassBoost")
                }else {
                    displayBassBoostDialog()
                }
            }

            R.id.iv_switch -> {
                mainDevice?.let {
                    gripBrightnessCard?.setGripBrightnessSwitchChecked(!it.lightBrightnessStatus)
                    // The brightness level is resent unchanged; only its on/off status is
                    // inverted.
                    viewModel?.changeLightBrightness(it.lightBrightness, !it.lightBrightnessStatus)
                }
            }

            R.id.ota_card_old, R.id.ota_card_new -> launchOTAInfoActivity()


            R.id.product_setting_card -> {
                val bundle = Bundle()
                val fragment = ProductInformationFragment()
                val id = mainDevice?.connectAddress
                fragment.setOnActionListener(this)
                // The connect address may be null when no device is held; the rename text is the
                // cached deviceName.
                bundle.putString("KEY_DEVICE_HOLDER", id)
                bundle.putString("DEVICE_RENAME", deviceName)
                fragment.arguments = bundle
                AppUtils.setFragmentToContainer(
                    this,
                    fragment,
                    2,
                    R.id.container
                )

                // Shown after the product fragment is placed in the container.
                showDeviceInPartyDialog()
            }

            R.id.closeImageView -> {
                batteryStatusCard?.visibility = View.GONE
                // The dismissal is stored in preferences under this key, not only hidden in the
                // view.
                JBLConnectPreferences.setBoolean(
                    "battery_health_status_closed", true, applicationContext
                )
            }

            R.id.batteryStatusCard -> {
                val intent = Intent(this, BatteryStatusInfoActivity::class.java)
                intent.putExtra(Constants.KEY_URL, viewModel?.qsgUrl)
                startActivity(intent)
            }

            R.id.notification_layout -> {
                viewModel?.logStereoEvents("enter_stereo_page_by_notification")
                // The stereo notification flag is cleared before NonLLStereoActivity opens.
                ConnectDeviceType.showStereoNotif = false
                Logger.d("BannerFragment", "Launch Stereo called")
                val intent = Intent(this, NonLLStereoActivity::class.java)
                intent.putExtra("KEY_DEVICE_HOLDER", mainDevice?.connectAddress)
                // stereoForResult is lateinit, so it must be registered before this tap, or access
                // throws.
                stereoForResult.launch(intent)
            }

            R.id.closeSWUpdateImageView -> {
                otaCardNew?.visibility = View.GONE
                // The closed state is keyed by MAC and config version; a null version is passed as
                // an empty string.
                SoftwareUpdate.setSoftwareCardClosed(
                    mainDevice.deviceMAC,
                    DeviceUtils.getConfigVersion(mainDevice) ?:""
                )
            }
            R.id.colorButtonGroup -> {
                Logger.d("NewDashboardActivity", "color mode clicked2 == ${mainDevice?.lightState}")
                // The color picker opens only while the light is on and the show is not NEON.
                if (mainDevice != null && mainDevice.lightState && mainDevice.lightShowId != LightShowNew.NEON) {
                    showColorPickerFragment()
                }
            }
            R.id.color_edit_iv -> {
                Logger.d("NewDashboardActivity", "color mode clicked == ${mainDevice?.lightState}")
                if (mainDevice != null && mainDevice.lightState && mainDevice.lightShowId != LightShowNew.NEON) {
                    showColorPickerFragment()
                }
            }
            R.id.color_mode_1 -> {
                // A null mainDevice passes this check, since a null lightShowId equals neither OFF
                // nor NEON.
                if (mainDevice?.lightShowId != LightShowNew.OFF && mainDevice?.lightShowId != LightShowNew.NEON) {
                    viewModel?.changeLightColorMode(1)
                }
            }
            R.id.color_mode_2 -> {
                if (mainDevice?.lightShowId != LightShowNew.OFF && mainDevice?.lightShowId != LightShowNew.NEON){
                    viewModel?.changeLightColorMode(2)
                }
            }
            R.id.color_mode_3 -> {
                if (mainDevice?.lightShowId != LightShowNew.OFF && mainDevice?.lightShowId != LightShowNew.NEON){
                    viewModel?.changeLightColorMode(3)
                }
            }
            R.id.color_mode_4 -> {
                if (mainDevice?.lightShowId != LightShowNew.OFF && mainDevice?.lightShowId != LightShowNew.NEON){
                    viewModel?.changeLightColorMode(4)
                }
            }
            R.id.boombox_lightcard -> {
                // This card reacts only while the mic is connected; any other tap does nothing
                // here.
                if (mainDevice != null && mainDevice?.micConnectionStatus == 1.toByte()) {
                    Logger.d("NewDashboardActivity", "Device is in MIC Connected status == ${mainDevice?.micConnectionStatus}")
                    showSmartMicInUse()
                }
            }
        }
    }
}
