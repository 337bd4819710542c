package com.quavorio.jbl.portable.ui.activities

import android.view.SoundEffectConstants
import android.view.View
import android.widget.SeekBar
import com.quavorio.jbl.portable.BaseActivity
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.customviews.GripBrightnessCard
import com.quavorio.jbl.portable.ui.customviews.GripColorModeCard
import com.quavorio.jbl.portable.ui.customviews.HmNormalCard
import com.quavorio.jbl.portable.ui.customviews.SCardView
import com.quavorio.jbl.portable.ui.customviews.TextViewWithImages
import com.quavorio.jbl.portable.ui.customviews.ThreeLevelProgressDrawable
import com.quavorio.jbl.portable.ui.fragments.GripLightShowFragment
import com.quavorio.jbl.portable.ui.fragments.LightShowColorPickerGripFragment
import com.quavorio.jbl.portable.ui.fragments.RadioSourceSelectionDialogFragment
import com.quavorio.jbl.portable.ui.lib.OnActionListener
import com.quavorio.jbl.portable.ui.lib.OnRenameListener
import com.quavorio.log.Logger
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.LightShowNew
import com.quavorio.sdk.protocol4.cmd.PortableControl
import com.quavorio.sdk.utils.AudioChannel
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.LLSSupportType
import com.quavorio.sdk.utils.LLStereoConnectedType
import com.quavorio.sdk.utils.ScreenDisplay
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class NewDashboardActivity : BaseActivity<NewDashboardActivityViewModel>(), View.OnClickListener,
    OnActionListener,
    OnRenameListener, RadioSourceSelectionDialogFragment.OnButtonClickListener {

    companion object {
        const val TAG = "NewDashboardActivity"
    }
    private var gripLightShowCardFragment: GripLightShowFragment? = null
    private var colorPickerFragment: LightShowColorPickerGripFragment? = null
    private var gripLightShowCard: View? = null
    private var gripColorLayout: SCardView? = null
    private var gripBrightnessCard: GripBrightnessCard? = null
    private var gripColorModeCard: GripColorModeCard? = null
    private var playTimeBoostCard : HmNormalCard? = null
    private var screenDisplayCard: SCardView? = null
    private var screenDisplayTitle: TextViewWithImages? = null
    private var screenDisplaySeekBar: SeekBar? = null
    private var isOTAAvailable = false
    private var messageHandler = MessageHandler(this)


    // Resumes LLS once the paired secondary device is present in the device list,
    // otherwise schedules another check
    private fun checkForSecondaryLLS() {
        // When any condition here fails, execution falls through to the reschedule below, so the
        // 1000 ms check keeps repeating until a secondary device is found.
        if (mainDevice?.supportLLS == LLSSupportType.LLS && (mainDevice?.channel == AudioChannel.STEREO_LEFT || mainDevice?.channel == AudioChannel.STEREO_RIGHT) && mainDevice?.isLLStereoGroupConnected() == LLStereoConnectedType.LL_STEREO_CONNECTED) {

            Logger.d(TAG, "checkForSecondaryLLS called")
            // A null view model or device list becomes an empty list, which counts as "not found"
            // and schedules another check.
            val secondDevices = ArrayList(viewModel?.allDeviceList?.filter {
                // A secondary device must have the same pid and stereo group id as the main device
                // but a different MAC, so the main device never matches itself.
                it.devicePid == mainDevice?.devicePid
                        && it.deviceMAC != mainDevice?.deviceMAC
                        && it.supportLLS == LLSSupportType.LLS
                        && (it.channel == AudioChannel.STEREO_LEFT || it.channel == AudioChannel.STEREO_RIGHT)
                        && it.stereoGroupId.equals(mainDevice?.stereoGroupId)
            } ?: arrayListOf())

            if (secondDevices != null && secondDevices.size > 0) {

                Logger.d(TAG, "Found Secondary device in LLS : ${secondDevices[0]?.deviceMAC} and ${secondDevices[0]?.deviceName}")
                // Any pending 505 retry is dropped before resuming, so no further check runs after
                // the secondary device is found.
                messageHandler.removeMessages(505)

                handleLLSResume()

                return
            }
        }

        // Removing the pending 505 first keeps at most one queued check, even when this runs again
        // before the previous delay ends.
        messageHandler.removeMessages(505)
        messageHandler.sendEmptyMessageDelayed(
            505,
            1000L
        )
    }

    private fun updatePlayTimeBoostStatus() {
        if(!supportPlayTimeBoost())
            return
        Logger.d(TAG, "updatePlayTimeBoostStatus called")

        if(supportPlayTimeBoost() && (playTimeBoostCard == null || playTimeBoostCard?.visibility != View.VISIBLE)){
            showPlayTimeBoostCard()
        }
        if(mainDevice != null && mainDevice?.playtimeBoostStatus == 1) {
            // The switch is written only when it differs from the device status, and the click
            // listener is set again each time it is changed.
            if (playTimeBoostCard?.switchChecked != true) {
                Logger.d(TAG, "PLAYTIME_BOOST_ON called, Switch is Off, so set the checkBox")
                playTimeBoostCard?.switchChecked = true
                playTimeBoostCard?.setSwitchClickListener(this)
            }
        } else if(playTimeBoostCard?.switchChecked == true){
            Logger.d(TAG, "PLAYTIME_BOOST_OFF called, Switch is ON, so set the checkBox")
            playTimeBoostCard?.switchChecked = false
            playTimeBoostCard?.setSwitchClickListener(this)
        }
        updatePlayTimeBoost(mainDevice?.playtimeBoostStatus == 1)
    }

    private fun initScreenDisplay() {
        screenDisplayCard = findViewById(R.id.card_display_controller)
        screenDisplayTitle = findViewById(R.id.tv_displayTitle)
        screenDisplaySeekBar = findViewById(R.id.hm_display_sb)
        screenDisplaySeekBar?.progressDrawable = ThreeLevelProgressDrawable(this)
        screenDisplaySeekBar?.setOnClickListener(this)
        screenDisplaySeekBar?.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                seekBar.playSoundEffect(SoundEffectConstants.CLICK)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // The local status is updated and the command sent only when the touch is
                // released, not on every progress change.
                mainDevice?.screenDisplayStatus = ScreenDisplay.getDisplayStatus(
                    seekBar.progress
                )
                viewModel?.sendCommandForScreenDisplay(
                    ScreenDisplay.getDisplayStatusByte(
                        seekBar.progress
                    )
                )
            }

        })
    }

    private fun updateScreenDisplayStatus() {
        Logger.d(TAG, "updateScreenDisplayStatus called")
        // When the card is null, the safe call does nothing, and the card stays hidden.
        if(screenDisplayCard == null || screenDisplayCard?.visibility != View.VISIBLE) {
            screenDisplayCard?.visibility = View.VISIBLE
        }
        screenDisplayTitle?.text = getString(R.string.label_screen_display)
        var level: Int =
            mainDevice?.screenDisplayStatus?.value ?: ScreenDisplay.LOW.value
        Logger.d(
            TAG,
            "updateScreenDisplayStatus mainDevice.screenDisplayStatus : ${mainDevice?.screenDisplayStatus}"
        )
        Logger.d(
            TAG,
            "updateScreenDisplayStatus mainDevice.screenDisplayStatus.value : ${mainDevice?.screenDisplayStatus?.value}"
        )
        screenDisplaySeekBar?.progress = level
        logSettingScreenDisplay()
    }

    private fun shouldShowGripUpgradePopup(isResume: Boolean = false): Boolean {


        // 1. Checking the device is there or not
        val device = mainDevice ?: return false
        // This is null for a MAC with no entry, and null equals neither 1 nor 0, so both checks
        // below then return false.
        val isFirstTimeApp = PortableControl.shouldShowSoftwareAvailablePopup[device.deviceMAC]

        // Checking that the device is Grip & old version or not
        if (DeviceUtils.isGripPid(device.devicePid)) {
            // 2. The app was resumed
            if (isResume && isFirstTimeApp == 1 && !isGripNewFirmware()) {
                return true
            }
            // 3. An OTA update is available and the app was not resumed
            if (isOTAAvailable && !isResume && isFirstTimeApp == 0 && !isGripNewFirmware()) {
                return true
            }
        }
        return false
    }

    private fun updateLightColorMode() {
        //for Grip light color mode we implemented custom card to show the colors and actions
        if(isGripNewFirmware()) {
            gripColorModeCard?.alpha = 1f
            if(mainDevice != null) {
                gripColorModeCard?.selectedColorMode = mainDevice!!.lightShowColorMode
            }
            // The colour mode card is dimmed to half opacity while the light show is OFF or NEON,
            // after being reset to full opacity above.
            if(mainDevice?.lightShowId == LightShowNew.OFF || mainDevice?.lightShowId == LightShowNew.NEON) {
                gripColorModeCard?.alpha = 0.5f
            }
        }
    }

    private fun updateLightShow() {
        if(mainDevice != null && gripLightShowCardFragment != null) {
            gripLightShowCardFragment?.selectedLightShow(mainDevice!!.lightShowId)

            if (DeviceUtils.isXtreme5Pid(mainDevice!!.devicePid)) {
                // On Xtreme5, NEON dims the colour layout and every other show restores it.
                if (mainDevice?.lightShowId == LightShowNew.NEON) {
                    gripColorLayout?.alpha = 0.5f
                } else {
                    gripColorLayout?.alpha = 1f
                }
            }
            if(DeviceUtils.isGripPid(mainDevice!!.devicePid)){
                // For Grip, OFF shows the light-off view and dims both the light show card and the
                // colour layout.
                if(mainDevice!!.lightShowId != LightShowNew.OFF){
                    colorPickerFragment?.lightShowChanged(mainDevice!!.lightShowId)
                    gripLightShowCardFragment?.setLightOffVisibility(View.GONE)
                    gripLightShowCard?.alpha = 1f
                    gripColorLayout?.alpha = 1f
                } else {
                    gripLightShowCardFragment?.setLightOffVisibility(View.VISIBLE)
                    gripLightShowCard?.alpha = 0.5f
                    gripColorLayout?.alpha = 0.5f
                }
                // The device is captured here, so the delayed update below uses this object even
                // if mainDevice is replaced or cleared during the delay.
                val device: HmDevice = mainDevice!!
                CoroutineScope(Dispatchers.Main).launch {
                    // Brightness values are applied 200 ms later on the main thread, after the
                    // light show and alpha changes above.
                    delay(200)
                    gripBrightnessCard?.setBrightnessValue(device.lightBrightness)
                    gripBrightnessCard?.setGripBrightnessSwitchChecked(device.lightBrightnessStatus)
                }

            }
        }
    }

    private fun updateLightState() {
        if (mainDevice != null && gripLightShowCardFragment != null) {
            // Light state only drives the cards for non-Grip devices; Grip dimming follows the
            // light show id in updateLightShow instead.
            if (!DeviceUtils.isGripPid(mainDevice!!.devicePid)) {
                gripLightShowCardFragment?.lightStateChanged()
                gripBrightnessCard?.updateBrightnessCardStatus(mainDevice!!.lightState)
                if (mainDevice!!.lightState) {
                    gripBrightnessCard?.alpha = 1f
                    gripLightShowCard?.alpha = 1f
                    if (mainDevice?.lightShowId == LightShowNew.NEON) {
                        gripColorLayout?.alpha = 0.5f
                    } else {
                        gripColorLayout?.alpha = 1f
                    }
                    // Go5 devices never have their light-off visibility changed, whether the light
                    // is on or off.
                    if (!DeviceUtils.isGo5Pid(mainDevice!!.devicePid)) {
                        gripLightShowCardFragment?.setLightOffVisibility(View.GONE)
                    }
                } else {
                    gripColorLayout?.alpha = 0.5f
                    gripBrightnessCard?.alpha = 0.5f
                    if (!DeviceUtils.isGo5Pid(mainDevice!!.devicePid)) {
                        gripLightShowCardFragment?.setLightOffVisibility(View.VISIBLE)
                    }
                }
                val device: HmDevice = mainDevice!!
                CoroutineScope(Dispatchers.Main).launch {
                    delay(200)
                    gripBrightnessCard?.setBrightnessValue(device.lightBrightness)
                }
            }
        }
    }
}
