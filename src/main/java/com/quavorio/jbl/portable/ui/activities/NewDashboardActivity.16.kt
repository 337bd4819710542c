package com.quavorio.jbl.portable.ui.activities

import android.annotation.SuppressLint
import android.transition.Fade
import android.transition.Transition
import android.transition.TransitionManager
import android.transition.TransitionSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.quavorio.jbl.portable.BaseActivity
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.model.SpeakerPartyBoostStatus
import com.quavorio.jbl.portable.storage.JBLConnectPreferences
import com.quavorio.jbl.portable.ui.customviews.HmNormalCard
import com.quavorio.jbl.portable.ui.customviews.SCardView
import com.quavorio.jbl.portable.ui.fragments.RadioSourceSelectionDialogFragment
import com.quavorio.jbl.portable.ui.lib.OnActionListener
import com.quavorio.jbl.portable.ui.lib.OnRenameListener
import com.quavorio.log.Logger
import com.quavorio.sdk.utils.AudioChannel
import com.quavorio.sdk.utils.AudioSource
import com.quavorio.sdk.utils.AuraCastStatus
import com.quavorio.sdk.utils.DeviceRole
import com.quavorio.sdk.utils.DeviceUtils

class NewDashboardActivity : BaseActivity<NewDashboardActivityViewModel>(), View.OnClickListener,
    OnActionListener, OnRenameListener, RadioSourceSelectionDialogFragment.OnButtonClickListener {

    private var isOTAAvailable = false
    private var productSettingCard: HmNormalCard? = null
    private var partyBoostCardNew: HmNormalCard? = null
    private var pbStereoCardNew: HmNormalCard? = null
    private var partyBoostCardOld: HmNormalCard? = null
    private var otaCardNew: SCardView? = null
    private var deviceInPartyLayout: ConstraintLayout? = null
    private var animationLayout: LinearLayout? = null

    /**
     * Does nothing without a main device. Otherwise it sets the product card text and colour and
     * the OTA card visibility to one of three states: test override, real update, or no update.
     */
    private fun updateOTACard() {
        mainDevice?.let { konnectedDevice ->
            animateToTop(animationLayout)
            // The local OTA test preference forces the update state even when isOTAAvailable is
            // false, and it ignores whether the card was closed. The radio-type check still
            // applies.
            if (JBLConnectPreferences.isLocalOtaTestEnabled(applicationContext) && checkOTABasedOnRadioType()) {
                viewModel?.isOTAAvailable()?.postValue(true)
                productSettingCard?.setTitle(getString(R.string.product_information_image))
                productSettingCard?.setContent(getString(R.string.firmware_update_available))
                productSettingCard?.setContentColor(
                    ContextCompat.getColor(
                        this,
                        R.color.jbl_orange
                    )
                )
                otaCardNew?.visibility = View.VISIBLE
            } else if (isOTAAvailable && checkOTABasedOnRadioType()) {
                viewModel?.isOTAAvailable()?.postValue(true)
                productSettingCard?.setTitle(getString(R.string.product_information_image))
                productSettingCard?.setContent(getString(R.string.firmware_update_available))
                productSettingCard?.setContentColor(
                    ContextCompat.getColor(
                        this,
                        R.color.jbl_orange
                    )
                )
                // The card stays hidden only when the user closed it for this MAC, a remote OTA
                // config exists, and the firmware recorded for this MAC equals the config version
                // (a null version compares as ""). A config version that differs from the recorded
                // one brings the card back.
                if (!(SoftwareUpdate.isSoftwareCardClosed(konnectedDevice.deviceMAC) && mainDevice?.remoteOTAConfig != null && SoftwareUpdate.getFirmwareFromMacAddress(
                        mainDevice!!.deviceMAC
                    ).equals(DeviceUtils.getConfigVersion(mainDevice) ?: "", ignoreCase = true)
                    )
                ) otaCardNew?.visibility = View.VISIBLE
            } else {
                productSettingCard?.setTitle(getString(R.string.product_information))
                productSettingCard?.setContent(getString(R.string.product_information_guide))
                productSettingCard?.setContentColor(
                    ContextCompat.getColor(
                        this,
                        R.color.jbl_grey_5
                    )
                )
                // The card is hidden here even if the user never closed it.
                viewModel?.isOTAAvailable()?.postValue(false)
                otaCardNew?.visibility = View.GONE
            }
        }
    }

    /**
     * Returns true when there is no main device or the device has no radio support. Radio-capable
     * devices allow OTA only when they are not playing DAB or FM and A2DP is connected.
     */
    private fun checkOTABasedOnRadioType() = mainDevice?.let {
        if (DeviceUtils.isSupportedFeature(
                it.devicePid,
                "RADIO_SUPPORT"
            )
        ) {
            it.audioSource != AudioSource.DAB_AUDIO && it.audioSource != AudioSource.FM_AUDIO
                    && it.isA2dpConnected
        } else true
    } ?: true

    /**
     * Animates the next layout changes inside the group with a sequential fade. It must run before
     * visibility changes so that TransitionManager captures the starting state.
     */
    private fun animateToTop(viewGroup: ViewGroup?) {
        viewGroup.let {
            val set = TransitionSet()
            set.ordering = TransitionSet.ORDERING_SEQUENTIAL
            set.addTransition(Fade(Fade.OUT))
            val slideTop: Transition = Fade(Fade.IN)

            TransitionManager.beginDelayedTransition(it, set)
        }
    }

    /**
     * status is one of the PAGE_* strings matched below. Unmatched values fall through to the else
     * branches.
     */
    @SuppressLint("NewApi")
    fun showPartyBoostCard(status: String) {
        val device = mainDevice ?: return
        Logger.d("Kestrel", "showPartyBoostCard status : $status ")

        // With PartyBoost on (role not NORMAL), Auracast supported but not active, and party boost
        // not excluded, both PartyBoost cards are hidden and nothing else is updated.
        // pbStereoCardNew keeps its previous state.
        if ((device.role != DeviceRole.NORMAL)
            && device.auraCastStatus != AuraCastStatus.AURACAST && DeviceUtils.isSupportedFeature(
                device.devicePid,
                "AURACAST_SUPPORT"
            )
            && !DeviceUtils.isSupportedFeature(
                device.devicePid,
                "NON_PARTY_BOOST_SUPPORT"
            )
        ) {
            Logger.d("Kestrel", "PartyBoost is ON and device supports Auracast, So do not display the Stereo Card", )
            partyBoostCardNew?.visibility = View.GONE
            partyBoostCardOld?.visibility = View.GONE
            return
        }
        else if (viewModel?.isNewPBUISupported() == true) {
            pbStereoCardNew?.isEnabled = true
            pbStereoCardNew?.alpha = 1.toFloat()
            pbStereoCardNew?.visibility = View.VISIBLE
            partyBoostCardOld?.visibility = View.GONE
            partyBoostCardNew?.visibility = View.GONE
            pbStereoCardNew?.setTitle(getString(R.string.stereo_group))


            //Disable the stereo group when radio is playing
            if(device.audioSource == AudioSource.DAB_AUDIO ||
                device.audioSource == AudioSource.FM_AUDIO){
                // Only a radio source disables the card.
                pbStereoCardNew?.isEnabled = false
            }else{
                pbStereoCardNew?.isEnabled = true
            }

            //Grey out the stereo card while radio is playing or a mic is connected
            if(
                (device.audioSource == AudioSource.DAB_AUDIO||
                    device.audioSource == AudioSource.FM_AUDIO)||
                device.micConnectionStatus == 1){
                // A connected mic (status 1) dims the card but leaves it enabled, so it still
                // accepts clicks.
                pbStereoCardNew?.alpha = 0.5.toFloat()
            }else{
                pbStereoCardNew?.alpha = 1.toFloat()
            }

            // On radio-capable devices the OTA card is refreshed here, because OTA eligibility
            // depends on the audio source, which also changes this card.
            if (DeviceUtils.isSupportedFeature(
                    mainDevice!!.devicePid,
                    "RADIO_SUPPORT"
                )
            ) {
                updateOTACard()
            }

            when (status) {
                "PAGE_NORMAL_MODE_NO_NEARBY_DEVICE" -> {
                    Logger.d("Kestrel", "showPartyBoostCard and PAGE_NORMAL_MODE_NO_NEARBY_DEVICE condition")
                    updateChannelInfoText()
                    pbStereoCardNew?.setIcon(R.drawable.pb_stereo_icon)
                }

                "PAGE_NORMAL_MODE_WITH_NEARBY_DEVICE" -> {
                    // While the device-in-party layout is visible, the card text and icon keep
                    // their previous values.
                    if (deviceInPartyLayout?.visibility != View.VISIBLE) {
                        Logger.d("Kestrel", "showPartyBoostCard and PAGE_NORMAL_MODE_WITH_NEARBY_DEVICE condition")
                        updateChannelInfoText()

                        // The stereo link icon is set only for group id "00". Otherwise the icon
                        // set earlier is kept.
                        if(device.stereoGroupId == "00" ){
                            pbStereoCardNew?.setIcon(R.drawable.stereo_link_icon)}
                    }
                }

                "PAGE_STEREO_MODE" -> {
                    Logger.d("Kestrel", "showPartyBoostCard and PAGE_STEREO_MODE condition")
                    pbStereoCardNew?.setContent(getString(R.string.manage_channels))
                }
                "PAGE_NON_STEREO_MODE" -> {
                    Logger.d("Kestrel", "showPartyBoostCard and PAGE_NON_STEREO_MODE condition")
                    pbStereoCardNew?.setContent(getString(R.string.connect_stereo_desc))
                }

                else -> {
                }
            }


            // The stereo notification is shown only while PartyBoost is on and the channel is left
            // or right.
            if(device.role == DeviceRole.NORMAL) {
                Logger.d("Kestrel", "Partyboost is off")
                updateStereoNotification(false)
            }
            else if(device.channel == AudioChannel.STEREO_LEFT || device.channel == AudioChannel.STEREO_RIGHT){
                Logger.d("Kestrel", "showPartyBoostCard updateStereoNotification(true)")
                updateStereoNotification(true)
            }
            else {
                Logger.d("Kestrel", "updateStereoNotification and else condition")
                updateStereoNotification(false)
            }
        }
        else {
            // Legacy PartyBoost UI, used when the new PB UI is not supported.
            animateToTop(animationLayout)
            when (status) {
                "PAGE_NORMAL_MODE_NO_NEARBY_DEVICE", "PAGE_OLD_FIRMWARE_DEVICE_NORMAL_MODE" -> {
                    partyBoostCardNew?.visibility = View.GONE
                    partyBoostCardOld?.visibility = View.VISIBLE

                    partyBoostCardOld?.setTitle(getString(R.string.partyboost))
                    partyBoostCardOld?.setContent(getString(R.string.connect_play))
                    partyBoostCardOld?.setIcon(R.drawable.link)
                }

                "PAGE_NORMAL_MODE_WITH_NEARBY_DEVICE" -> {
                    partyBoostCardOld?.visibility = View.GONE
                    partyBoostCardNew?.visibility = View.VISIBLE
                    partyBoostCardNew?.setTitle(getString(R.string.partyboost))
                    partyBoostCardNew?.setContent(getString(R.string.nearby_found))
                    partyBoostCardNew?.setIcon(R.drawable.link_dot)
                }

                "PAGE_STEREO_MODE" -> {
                    partyBoostCardOld?.visibility = View.GONE
                    partyBoostCardNew?.visibility = View.VISIBLE
                    partyBoostCardNew?.setTitle(getString(R.string.partyboost))

                    // Any channel other than STEREO_LEFT, including mono or unset, shows the
                    // right-channel icon.
                    if (device.channel == AudioChannel.STEREO_LEFT) {
                        partyBoostCardNew?.setContent(getString(R.string.dashboard_modes_tutorial_capital_stereo_text))
                        partyBoostCardNew?.setIcon(R.drawable.stereo_l)
                    } else {
                        partyBoostCardNew?.setContent(getString(R.string.dashboard_modes_tutorial_capital_stereo_text))
                        partyBoostCardNew?.setIcon(R.drawable.stereo_r)
                    }
                }

                "PAGE_PARTY_MODE" -> {
                    partyBoostCardOld?.visibility = View.GONE
                    partyBoostCardNew?.visibility = View.VISIBLE
                    partyBoostCardNew?.setTitle(getString(R.string.partyboost))

                    partyBoostCardNew?.setContent(getString(R.string.dashboard_modes_tutorial_capital_party_text))
                    partyBoostCardNew?.setIcon(R.drawable.party_indicator)
                }

                else -> {
                    // Unknown statuses only set the title, so content and icon carry over from the
                    // previous status.
                    partyBoostCardOld?.visibility = View.GONE
                    partyBoostCardNew?.visibility = View.VISIBLE
                    partyBoostCardNew?.setTitle(getString(R.string.partyboost))
                }
            }
        }
    }

    /**
     * Stereo PartyBoost statuses always show "manage channels". For other statuses, a protocol-4
     * device whose stereo group id is not "00" is treated as already grouped.
     */
    private fun updateChannelInfoText() {
        when(viewModel?.partyBoostStatus){
            SpeakerPartyBoostStatus.stereo_only_left,
            SpeakerPartyBoostStatus.stereo_only_right,
            SpeakerPartyBoostStatus.stereo_left_right,
            SpeakerPartyBoostStatus.stereo_right_left -> {
                pbStereoCardNew?.setContent(getString(R.string.manage_channels))
            }
            else ->{
                if (mainDevice != null && DeviceUtils.isSupportFeatureProtocol4(mainDevice!!.devicePid) && mainDevice!!.stereoGroupId != "00") {
                    pbStereoCardNew?.setContent(getString(R.string.manage_channels))
                } else {
                    pbStereoCardNew?.setContent(getString(R.string.connect_stereo_desc))
                }
            }
        }
    }
}
