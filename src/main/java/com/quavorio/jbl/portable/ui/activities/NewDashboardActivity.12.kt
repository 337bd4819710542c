package com.quavorio.jbl.portable.ui.activities

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.quavorio.jbl.portable.BaseActivity
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.activities.stereo.HmStartStereoEffectDialog
import com.quavorio.jbl.portable.ui.customviews.GripBrightnessCard
import com.quavorio.jbl.portable.ui.customviews.HMCardEQ2View
import com.quavorio.jbl.portable.ui.customviews.HmNormalCard
import com.quavorio.jbl.portable.ui.customviews.HmSimpleCard
import com.quavorio.jbl.portable.ui.customviews.HmSwitchSimpleCard
import com.quavorio.jbl.portable.ui.fragments.AmbientSoundFragment
import com.quavorio.jbl.portable.ui.fragments.BannerVimicroFragment
import com.quavorio.jbl.portable.ui.fragments.EQFragment
import com.quavorio.jbl.portable.ui.fragments.GripLightShowFragment
import com.quavorio.jbl.portable.ui.fragments.HmDialogFragment
import com.quavorio.jbl.portable.ui.fragments.RadioSourceSelectionDialogFragment
import com.quavorio.jbl.portable.ui.lib.OnActionListener
import com.quavorio.jbl.portable.ui.lib.OnRenameListener
import com.quavorio.jbl.portable.ui.tuner3.RadiosViewModel
import com.quavorio.jbl.portable.utils.AppUtils
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.log.Logger
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.LightShowNew
import com.quavorio.sdk.protocol4.cmd.PortableControl
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.LLSSupportType
import com.ralteto.awsdataanalysisilib.imp.SADataAnalyticManager

class NewDashboardActivity : BaseActivity<NewDashboardActivityViewModel>(),
    View.OnClickListener,
    OnActionListener,
    OnRenameListener,
    RadioSourceSelectionDialogFragment.OnButtonClickListener {
    private var messageHandler = MessageHandler(this)

    private var cardFeedbackTone: HmSwitchSimpleCard? = null

    private var lightShowCardFragment: Fragment? = null

    private var radioViewModel: RadiosViewModel? = null

    private var deviceInPartyLayout: ConstraintLayout? = null

    private var serialNumberCardView: HmNormalCard? = null
    private var cardUserGuide: HmSimpleCard? = null

    private var vimicroBannerFragment: BannerVimicroFragment? = null

    private var gripBrightnessCard: GripBrightnessCard? = null

    private var gripLightShowCardFragment: GripLightShowFragment? = null
    private var eq2Card: HMCardEQ2View? = null

    private var mOTACheckDialog: HmDialogFragment? = null

    internal var stereoEffectDialog: HmStartStereoEffectDialog? = null

    private fun initFeedbackToneCard() {
        logSettingsFeedback(mainDevice?.feedbackToneStatus)
        cardFeedbackTone = findViewById(R.id.card_feedback_tone)
        cardFeedbackTone?.setTitle(R.string.feedback)
        // The switch starts on only when the status byte equals 1. A null status or any other
        // value shows it off.
        cardFeedbackTone?.setInitialState(
            mainDevice?.feedbackToneStatus?.equals(1.toByte()) == true,
            R.drawable.switch_on, R.drawable.switch_off
        )
        cardFeedbackTone?.setAction(object : HmSwitchSimpleCard.Action {
            override fun onActionOn() {
                // Both directions log the same toggle event; only the value sent differs (1 on, 0
                // off).
                viewModel?.setFeedBackTone(1)
                SADataAnalyticManager.getInstance().logAppToneToggle()
            }

            override fun onActionOff() {
                viewModel?.setFeedBackTone(0)
                SADataAnalyticManager.getInstance().logAppToneToggle()
            }
        })
    }

    override fun onResume() {
        super.onResume()

        Logger.d("PROTOCOL_4", "resume called.")
        val device = mainDevice
        // Without a main device nothing on the dashboard can be shown, so it closes at once.
        if (device == null) {
            Logger.d("NewDashboardActivity", "mainDevice is null, so finish!")
            finish()
            return
        }

        // Radio-capable devices stay on the dashboard without A2DP. Any other device must have
        // both the link and A2DP up, or the activity disconnects and finishes.
        if (!device.isConnected ||
            (!device.isA2dpConnected && !DeviceUtils.isSupportedFeature(device.devicePid, "RADIO_SUPPORT"))
        ) {
            Logger.d(
                "NewDashboardActivity",
                "mainDevice connected : " + device.isConnected + " and a2dpConnected : " + device.isA2dpConnected + ", so finish!"
            )
            viewModel?.disconnect()
            finish()
            return
        }

        if (DeviceUtils.isSupportedFeature(device.devicePid, "LIGHT_SHOW") && PortableControl.isFirmwareUpgraded) {
            // The upgrade flag is shared state. It is cleared here so the post-upgrade refresh
            // runs once, not on every resume.
            PortableControl.isFirmwareUpgraded = false
            if (DeviceUtils.isGripPid(device.devicePid) && isGripNewFirmware()) {
                gripLightShowCardFragment?.firmwareUpgraded()
                initLightColorModes()
            }
        }

        // This reads the shared flag after the light-show branch above, which has already reset it
        // to false for LIGHT_SHOW devices.
        if (DeviceUtils.isSupportedFeature(device.devicePid, "BASS_BOOST_SUPPORT") && PortableControl.isFirmwareUpgraded && isBoomboxNewFirmware()) {
            updateBassBoostStatus()
        }

        device.setSwitchBLEToBrEdr(false)

        radioViewModel?.updateMainDevice(device)
        radioViewModel?.onResume()
        if (DeviceUtils.isSupportedFeature(device.devicePid, "LIGHT_SHOW")) {
            showUpgradeGripSoftwareUpdatePopup(true)
            updateLightShow()
        }
        val lang = UiUtils.getCurrentLanguage(this)
        lang.let { UiUtils.changeLanguage(this, it) }
        // On a language change, titles are reapplied and selectable fragments rebuilt. lang!!
        // throws if getCurrentLanguage returned null.
        if (viewModel?.hasLanguageChanged() == true) {
            Logger.d("NewDashboardActivity", "onResume")
            viewModel?.setupLastLanguage(lang!!)
            serialNumberCardView?.setTitle(getString(R.string.series_number))
            initSelectableFragment()
        }
        Logger.d("NewDashboardActivity", "setBatteryInfo called from dashboard onresume")
        vimicroBannerFragment?.setBatteryInfo(device)

        if (device.supportLLS == LLSSupportType.LLS) {
            // Removing before re-posting leaves at most one pending 503 message, so quick
            // pause/resume cycles do not stack refreshes.
            messageHandler.removeMessages(503)
            messageHandler.sendEmptyMessageDelayed(503, 1000)
        }
        mainDevice?.let {
            viewModel?.getDeviceBatteryDetails()
            viewModel?.getMicConnectionDetails()
            eq2Card?.updateMainDevice(device)
            // The stereo notification is only updated for protocol-4 devices with stereoGroupId
            // "00" while the party layout is visible.
            if (DeviceUtils.isSupportFeatureProtocol4(it.devicePid) && it.stereoGroupId == "00" && deviceInPartyLayout?.visibility == View.VISIBLE) {
                updateLLStereoNotification(isDeviceInLLSResume())
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The OTA check dialog is not kept across a pause. It is dismissed and released, and a
        // later check creates a new one.
        mOTACheckDialog?.dismiss()
        mOTACheckDialog = null
        AppUtils.hideKeyboard(this)
        // Drops a pending 501 message so it cannot fire while the activity is paused.
        messageHandler.removeMessages(501)
    }

    internal fun checkForSameDeviceForStereo(retry: Boolean) {
        Logger.d("NewDashboardActivity", "checkForSameDeviceForStereo and mainDevice?.stereoGroupId is ${mainDevice?.stereoGroupId}")
        // isAdded covers the gap between show() and the dialog becoming visible, so two quick
        // calls cannot stack two dialogs.
        if (stereoEffectDialog?.isVisible == true || stereoEffectDialog?.isAdded == true) {
            // dialog is already shown
            return
        }
        checkAndShowStereoEffect(retry)
    }

    private fun initUserGuideCard() {
        cardUserGuide = findViewById(R.id.card_user_guide)
        cardUserGuide?.setTitle(R.string.user_guide)
        cardUserGuide?.setCardOnClickListener(object : HmSimpleCard.Action {
            override fun onActionClick() {
                openUserGuide()
            }
        })
    }

    private fun initGripBrightnessCard() {
        gripBrightnessCard?.setVisibility(View.VISIBLE)
        gripBrightnessCard?.setGripBrightnessModeSwitchClickListener(this@NewDashboardActivity)
        gripBrightnessCard?.setGripBrightnessSwitchClickListener(this@NewDashboardActivity)
        gripBrightnessCard?.setViewModel(viewModel)
        // With no device the brightness starts at 0.
        gripBrightnessCard?.setBrightnessValue(mainDevice?.lightBrightness ?: 0)
        mainDevice?.let {
            // Xtreme5 hides the whole card after the setup above made it visible, so the order of
            // these calls matters.
            if (DeviceUtils.isXtreme5Pid(it.devicePid)) {
                gripBrightnessCard?.hideBrightnessSwitch()
                gripBrightnessCard?.visibility = View.GONE
            } else if (DeviceUtils.isGripPid(it.devicePid)) {
                gripBrightnessCard?.setGripBrightnessSwitchChecked(it.lightBrightnessStatus)
            }
        }
    }

    private var eqFragment: EQFragment? = null
    private fun initEQFragment() {
        findViewById<View>(R.id.eq_container).setVisibility(View.VISIBLE)

        val fragmentManager = supportFragmentManager
        // An existing tagged fragment is always removed and replaced with a fresh instance, so its
        // arguments carry the current connectAddress.
        eqFragment = fragmentManager.findFragmentByTag("EQFragment") as EQFragment?
        val bundle = Bundle()
        bundle.putString("KEY_DEVICE_HOLDER", mainDevice?.connectAddress)
        if (eqFragment != null) {
            // Fragment.setArguments throws once the fragment's state is saved, hence the guard.
            if (!eqFragment!!.isStateSaved) {
                eqFragment!!.setArguments(bundle)
            }
            // The plain commit() throws if state was already saved, while the add below tolerates
            // state loss.
            fragmentManager.beginTransaction().remove(eqFragment!!).commit()
            eqFragment = EQFragment()
            if (!eqFragment!!.isStateSaved) {
                eqFragment!!.setArguments(bundle)
            }
            fragmentManager.beginTransaction()
                .add(
                    R.id.eq_container,
                    eqFragment!!,
                    "EQFragment"
                )
                .commitAllowingStateLoss()
        } else {
            eqFragment = EQFragment()
            if (!eqFragment!!.isStateSaved) {
                eqFragment!!.setArguments(bundle)
            }
            fragmentManager.beginTransaction()
                .add(
                    R.id.eq_container,
                    eqFragment!!,
                    "EQFragment"
                )
                .commitAllowingStateLoss()
        }
    }

    private var asFragment: AmbientSoundFragment? = null
    private fun initAmbientSoundFragment() {
        findViewById<View>(R.id.embient_sound_container).setVisibility(View.VISIBLE)
        val fragmentManager = supportFragmentManager
        asFragment =
            fragmentManager.findFragmentByTag("AmbientSoundFragment") as AmbientSoundFragment?
        val bundle = Bundle()
        bundle.putString("KEY_DEVICE_HOLDER", mainDevice?.connectAddress)
        if (asFragment != null) {
            if (!asFragment!!.isStateSaved) {
                asFragment!!.setArguments(bundle)
            }
            fragmentManager.beginTransaction().remove(asFragment!!).commit()
            asFragment = AmbientSoundFragment()
            if (!asFragment!!.isStateSaved) {
                asFragment!!.setArguments(bundle)
            }
            fragmentManager.beginTransaction()
                .add(
                    R.id.embient_sound_container,
                    asFragment!!,
                    "AmbientSoundFragment"
                )
                .commitAllowingStateLoss()
        } else {
            asFragment = AmbientSoundFragment()
            if (!asFragment!!.isStateSaved) {
                asFragment!!.setArguments(bundle)
            }
            fragmentManager.beginTransaction()
                .add(
                    R.id.embient_sound_container,
                    asFragment!!,
                    "AmbientSoundFragment"
                )
                .commitAllowingStateLoss()
        }
    }

    private fun initLightShowFragment() {
        // Records that the light show is in use before the fragment is attached.
        viewModel?.setLightShowValue(true)
        findViewById<View>(R.id.light_container).visibility = View.VISIBLE
        val fragmentManager = supportFragmentManager
        val bundle = Bundle()
        bundle.putString("KEY_DEVICE_HOLDER", mainDevice?.connectAddress)
        val extraType = DeviceUtils.getExtraViewType(mainDevice?.devicePid)
        // If the pid has no extra view type, the previous lightShowCardFragment is kept and
        // attached again below.
        if (extraType != null) {
            lightShowCardFragment = newInstance(extraType)
        }
        lightShowCardFragment?.let {
            if (!it.isStateSaved) {
                it.arguments = bundle
            }
        }
        lightShowCardFragment?.let {
            // replace, not add, so repeated calls leave a single fragment in light_container.
            fragmentManager.beginTransaction().replace(R.id.light_container, it)
                .commitAllowingStateLoss()
        }
    }

    fun changeLightShow(lightShowNew: LightShowNew) {
        // The upgrade popup is requested with false before the light show is changed, unlike
        // onResume, which passes true.
        showUpgradeGripSoftwareUpdatePopup(false)
        viewModel?.changeLightShow(lightShowNew)
    }

    fun changeLightShowState(status: Boolean) {
        viewModel?.changeLightShowState(status)
    }

}
