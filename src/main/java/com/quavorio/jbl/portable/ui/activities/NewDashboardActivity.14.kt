package com.quavorio.jbl.portable.ui.activities

import android.view.View
import com.quavorio.jbl.portable.BaseActivity
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.storage.JBLConnectPreferences
import com.quavorio.jbl.portable.ui.activities.blacklist.UnSupportCodeConfigs
import com.quavorio.jbl.portable.ui.customviews.HmSwitchSimpleCard
import com.quavorio.jbl.portable.ui.fragments.BannerVimicroFragment
import com.quavorio.jbl.portable.ui.fragments.EQFragment
import com.quavorio.jbl.portable.ui.fragments.HmRounderDialogFragment
import com.quavorio.jbl.portable.ui.fragments.RadioSourceSelectionDialogFragment
import com.quavorio.jbl.portable.ui.lib.OnActionListener
import com.quavorio.jbl.portable.ui.lib.OnRenameListener
import com.quavorio.jbl.portable.ui.tuner3.RadioUtils
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.log.Logger
import com.quavorio.sdk.DeviceMgr
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.LLStereoConnectedType

class NewDashboardActivity : BaseActivity<NewDashboardActivityViewModel>(),
    View.OnClickListener, OnActionListener, OnRenameListener,
    RadioSourceSelectionDialogFragment.OnButtonClickListener {

    companion object {
        private const val TAG = "NewDashboardActivity"
    }

    private var eqFragment: EQFragment? = null
    private var cardFeedbackTone: HmSwitchSimpleCard? = null

    var isPageRereshRole = false

    private var messageHandler = MessageHandler(this)
    private var counterfeitDeviceDialog: HmRounderDialogFragment? = null
    private var isCounterfeitDeviceFound = false

    private fun showCounterfeitDeviceDialog() {
        // Only one counterfeit dialog at a time. The field is cleared only in onConfirm, so
        // repeated PAGE_COUNTERFEIT_PRODUCT events while it is showing do not stack a second
        // dialog.
        if (counterfeitDeviceDialog != null) return
        val content = UnSupportCodeConfigs.requestMessage(mainDevice.devicePid)
        // With no configured message for this pid, nothing is shown and the field stays null, so a
        // later event can try again.
        if (content != null) {
            counterfeitDeviceDialog = HmRounderDialogFragment()

            val language = resources.configuration.locales[0].language

            // Chinese and Portuguese use region-qualified keys ("zh" becomes "zh_cn", "pt" becomes
            // "pt_br"). Any other language uses its bare code, so "de" stays "de".
            val lanCode = when {
                language.equals("zh", true) -> "zh_cn"
                language.equals("pt", true) -> "pt_br"
                else -> resources.configuration.locales[0].language
            }

            // Prefer the localized text, fall back to English
            val title = content.title?.get(lanCode) ?: content.title?.get("en")
            // Title and message can each be null if neither the localized key nor "en" is present.
            val message = content.description?.get(lanCode) ?: content.description?.get("en")

            counterfeitDeviceDialog?.setTitleText(title)
            counterfeitDeviceDialog?.setMessageText(message)
            counterfeitDeviceDialog?.setComfirmText(getString(R.string.ok))
            counterfeitDeviceDialog?.setSubComfirmShow(false)
            counterfeitDeviceDialog?.setListener(object : HmRounderDialogFragment.DialogListener {
                // Clear the field before finish() so the guard above does not hold a stale dialog.
                override fun onConfirm() {
                    counterfeitDeviceDialog?.dismiss()
                    counterfeitDeviceDialog = null
                    finish()
                }

                override fun onSubConfirm() {
                    TODO("Not yet implemented")
                }
            })
            counterfeitDeviceDialog?.show(supportFragmentManager, "counterfeit")
        }
    }

    private fun showCounterfeitDeviceInfo() {
        JBLConnectPreferences.getBoolean("SHOW_HARDWARE_INFO", this)
    }

    /**
     * Reads the byte as 0..255 rather than -128..127. For example, -1 gives "255" and -128 gives
     * "128".
     */
    private fun unsignedByteText(bt: Byte): CharSequence {
        return bt.toUByte().toString()
    }

    private var vimicroBannerFragment: BannerVimicroFragment? = null

    /**
     * Dispatches string page events from the view model. Unknown values are ignored. Branches
     * without an explicit return also reach the end of the function, so there is no shared code
     * after the chain.
     */
    override fun onChanged(o: Any) {

        if ("PAGE_FINISH_SELF" == o) {
            Logger.d(TAG, "onChanged PAGE_FINISH_SELF , disconnect and finish dashboard")
            val radioDevice = mainDevice
            // Radio teardown runs only for a radio-capable pid that still has radioInfo. Its state
            // is cleared and the device removed before the common disconnect and finish.
            if (radioDevice != null && DeviceUtils.isSupportedFeature(
                    radioDevice.devicePid,
                    "RADIO_SUPPORT"
                ) && radioDevice.radioInfo != null
            ) {
                Logger.d(TAG, "PAGE_FINISH_SELF removeDevice for RadioDevice")
                radioDevice.radioInfo = null
                RadioUtils.resetStationDetails()
                DeviceMgr.removeDevice(radioDevice)
            }
            viewModel?.disconnect()
            finish()
            return
        } else if ("PAGE_STATUS_UPDATE_EQ" == o) {
            Logger.d(TAG, "onChanged MessageID.EQ_STATUS")
            if (supportEQ()) {
                Logger.d(TAG, "onChanged supportEQ MessageID.EQ_STATUS , checkEQ called")
                checkEQ()
                initACEQEvent()
            }
            return
        } else if ("PAGE_STATUS_UPDATE_LED_LIST" == o) {
            // If light show is unsupported this branch does nothing.
            if (supportLightShow()) {
                initLightShowFragment()
                return
            }
        } else if ("PAGE_STATUS_FW_INFO_UPDATE_AVAILABLE" == o) {
            // Reapplies the current app language before the OTA card is rebuilt, so its strings
            // match the chosen language.
            UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this))
            initOtaCard(true)
        } else if ("PAGE_STATUS_FW_INFO_UPDATE_UNAVAILABLE" == o) {
            UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this))
            initOtaCard(false)
        } else if ("PAGE_NORMAL_MODE_WITH_NEARBY_DEVICE" == o ||
            "PAGE_NORMAL_MODE_NO_NEARBY_DEVICE" == o ||
            "PAGE_OLD_FIRMWARE_DEVICE_NORMAL_MODE" == o ||
            "PAGE_STEREO_MODE" == o ||
            "PAGE_PARTY_MODE" == o
        ) {
            UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this))
            showPartyBoostCard(o.toString())
            eqFragment?.initPBStatus()
        } else if ("OPEN_PARTY_BOOST_TUTORIAL" == o) {
            gotoPBTutorial()
            return
        } else if ("OPEN_OLD_PARTY_BOOST" == o) {
            // The old and card party boost events open the same screen with the same argument.
            gotoCardPartyBoost(false)
            return
        } else if ("OPEN_CARD_PARTY_BOOST" == o) {
            gotoCardPartyBoost(false)
            return
        } else if ("PAGE_STATUS_FIRMWARE" == o) {
            return
        } else if ("PAGE_REFRESH_ROLE" == o) {
            Logger.d(TAG, "NewDashboardActivityViewModel.PAGE_REFRESH_ROLE called")
            updateEQPlaytimeBoostStatus()
            return
        } else if ("PAGE_REFRESH_FEEDBACK" == o) {
            Logger.d(
                TAG,
                "feedbackToneStatus " + mainDevice?.feedbackToneStatus?.toString()
            )
            if (null != mainDevice) {
                // A status of -1 leaves the switch untouched. Only 1 shows it on, and any other
                // value shows it off.
                if (mainDevice?.feedbackToneStatus == -1) return
                cardFeedbackTone?.setInitialState(
                    mainDevice?.feedbackToneStatus == 1,
                    R.drawable.switch_on,
                    R.drawable.switch_off
                )
            }
        } else if ("PAGE_REFRESH_MIC_STATUS" == o) {
            Logger.d(TAG, "micConnectionStatus " + mainDevice?.micConnectionStatus?.toString())
            updateMicConnectionStatus()
            return
        } else if ("PAGE_REFRESH_SERIAL_NUMBER" == o) {
            if (null != mainDevice) {
                updateSerialNumber(mainDevice?.serialNumber)
            }
        } else if ("ONE_TOUCH_MUSIC_STATUS" == o) {
            Logger.d(TAG, "ONE_TOUCH_MUSIC_STATUS buttonId= " + mainDevice?.oneTouchMusicButtonSettings?.buttonId)
        } else if ("PAGE_RET_LED_BRIGHTNESS_STATUS" == o) {
            updatePowerSavingStatus()
            return
        } else if ("PAGE_AURACAST_GROUP_STATUS" == o) {
            Logger.d(
                TAG,
                "PAGE_AURACAST_GROUP_STATUS stereoAuraCastGroupInfo= " + mainDevice?.stereoAuraCastGroupInfo.toString()
            )
            showPartyBoostCard(o.toString())
        } else if ("PAGE_STATUS_BATTERY" == o) {
            Logger.d(
                TAG,
                "NewDashboardActivityViewModel.PAGE_STATUS_BATTERY= " + mainDevice?.batteryInfo?.isMasterCharging
            )
            vimicroBannerFragment?.setBatteryInfo(mainDevice)
        } else if ("PAGE_COUNTERFEIT_PRODUCT" == o) {
            // The flag is set before the dialog, so it holds even when no message is configured
            // and no dialog appears.
            isCounterfeitDeviceFound = true
            showCounterfeitDeviceInfo()
            showCounterfeitDeviceDialog()
        } else if ("PAGE_LLS_CONNECT_ON" == o) {
            // Posted only when the LL stereo group reports connected, and delayed by 1000 ms.
            if (mainDevice?.isLLStereoGroupConnected == LLStereoConnectedType.LL_STEREO_CONNECTED) {
                Logger.d(TAG, "PAGE_LLS_CONNECT_ON")
                messageHandler.sendEmptyMessageDelayed(502, 1000)
            }
        } else if ("PAGE_PLAYTIME_BOOST_STATUS" == o) {
            // This and the following status events are not handled inline. They are posted to
            // messageHandler with a 10 ms delay, so they run on a later message-loop pass.
            messageHandler.sendEmptyMessageDelayed(504, 10)
            return
        } else if ("PAGE_SCREEN_DISPLAY_STATUS" == o) {
            messageHandler.sendEmptyMessageDelayed(514, 10)
            return
        } else if ("BASS_BOOST_STATUS" == o) {
            messageHandler.sendEmptyMessageDelayed(508, 10)
            return
        } else if ("BASS_BOOST_LIGHT_STATUS" == o) {
            messageHandler.sendEmptyMessageDelayed(516, 10)
            return
        } else if ("LIGHT_SHOW_STATUS" == o) {
            messageHandler.sendEmptyMessageDelayed(509, 10)
            return
        } else if ("LIGHT_STATUS" == o) {
            messageHandler.sendEmptyMessageDelayed(517, 10)
            return
        } else if ("LIGHT_COLOR_MODE_STATUS" == o) {
            messageHandler.sendEmptyMessageDelayed(515, 10)
            return
        } else if ("LIGHT_SPEED_STATUS" == o) {
            messageHandler.sendEmptyMessageDelayed(511, 10)
            return
        } else if ("LIGHT_BRIGHTNESS_STATUS" == o) {
            messageHandler.sendEmptyMessageDelayed(510, 10)
            return
        } else if ("LIGHT_TEMPERATURE_STATUS" == o) {
            messageHandler.sendEmptyMessageDelayed(512, 10)
            return
        } else if ("LIGHT_COLOR_STATUS" == o) {
            messageHandler.sendEmptyMessageDelayed(513, 10)
            return
        } else {
            return
        }
    }
}
