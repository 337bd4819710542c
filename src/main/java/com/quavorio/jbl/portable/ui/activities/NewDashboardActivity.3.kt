package com.quavorio.jbl.portable.ui.activities

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.quavorio.jbl.portable.BaseActivity
import com.quavorio.jbl.portable.ui.activities.maintab.ConnectDeviceType
import com.quavorio.jbl.portable.ui.activities.stereo.HmStartStereoEffectDialog
import com.quavorio.jbl.portable.ui.customviews.BassBoostCard
import com.quavorio.jbl.portable.ui.customviews.BassBoostLightCard
import com.quavorio.jbl.portable.ui.customviews.HMCardEQ2View
import com.quavorio.jbl.portable.ui.customviews.HmNormalCard
import com.quavorio.jbl.portable.ui.fragments.RadioSourceSelectionDialogFragment
import com.quavorio.jbl.portable.ui.lib.OnActionListener
import com.quavorio.jbl.portable.ui.lib.OnRenameListener
import com.quavorio.log.Logger
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.utils.AudioChannel
import com.quavorio.sdk.utils.AudioSource
import com.quavorio.sdk.utils.BassBoostStatus
import com.quavorio.sdk.utils.DeviceRole
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.LLSSupportType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewDashboardActivity :
    BaseActivity<NewDashboardActivityViewModel>(NewDashboardActivityViewModel::class.java),
    View.OnClickListener, OnActionListener, OnRenameListener,
    RadioSourceSelectionDialogFragment.OnButtonClickListener {

    companion object {
        private const val TAG = "NewDashboardActivity"
        private const val STEREO_EFFECT_RETRY_DELAY_MS = 3000L
        private const val KMG_FEATURE_BASS_BOOST = "BassBoost"
        /**
         * This flag is shared by every instance; while it is true the popup is never shown, though
         * the delayed recheck can still run.
         */
        var isNotNowClicked = false
    }

    private var bassBoostCard: BassBoostCard? = null
    private var bassBoostLightCard: BassBoostLightCard? = null
    private var eq2Card: HMCardEQ2View? = null
    private var isBassBoostChecked = false
    private var isCounterfeitDeviceFound = false
    private var isStereoUngrouped = false
    private var playTimeBoostCard: HmNormalCard? = null
    var stereoEffectDialog: HmStartStereoEffectDialog? = null
    private fun updateBassBoostLight() {
        if (isBoomboxNewFirmware()) {
            val device = mainDevice ?: return
            bassBoostLightCard?.visibility = View.VISIBLE
            bassBoostLightCard?.setBoomboxSwitchClickListener(this)
            bassBoostLightCard?.setBoomBoxSwitchChecked(device.bassBoostLightEnabled);
            bassBoostLightCard?.setOnClickListener {
                if (mainDevice?.micConnectionStatus == 1) {
                    showMicDisabledPopup(KMG_FEATURE_BASS_BOOST)
                }
            }

            // Both branches keep the cards enabled so the click listener above still fires and
            // shows the mic popup; a connected mic only dims them to half alpha.
            if (device.micConnectionStatus == 1) {
                bassBoostLightCard?.alpha = 0.5f
                bassBoostLightCard?.isEnabled = true
                bassBoostCard?.alpha = 0.5f
                bassBoostCard?.isEnabled = true
            } else {
                bassBoostLightCard?.alpha = 1f
                bassBoostLightCard?.isEnabled = true
                bassBoostCard?.alpha = 1f
                bassBoostCard?.isEnabled = true
            }
        }
    }

    private fun updateBassBoostStatus() {
        mainDevice?.let { device ->
            if (com.quavorio.sdk.utils.DeviceUtils.isSupportedFeature(
                    mainDevice?.devicePid,
                    "BASS_BOOST_SUPPORT"
                )
            ) {
                bassBoostCard?.visibility = View.VISIBLE
                bassBoostCard?.setInfoImageSwitchClickListener(this)
                bassBoostCard?.setBassBoostSwitchClickListener(this)
                bassBoostCard?.setBassBoostModeSwitchClickListener(this)

                isBassBoostChecked = device.bassBoostEnabled
                bassBoostCard?.setBassBoostSwitchChecked(device.bassBoostEnabled)
                bassBoostCard?.setBassBoostModeSwitchChecked(device.bassBoostStatus == BassBoostStatus.BASS_BOOST_PLUS)

                if (isBoomboxNewFirmware()) {
                    if (device.bassBoostEnabled) {
                        viewModel?.setBassBoostLight(true)
                        // The cached light state is set before updateBassBoostLight() runs,
                        // because that method reads bassBoostLightEnabled to check the switch.
                        device.setBassBoostLightEnabled(device.bassBoostEnabled)
                    }
                    updateBassBoostLight()
                }

                if (device.micConnectionStatus != 1) {
                    if (device.bassBoostEnabled && device.role == DeviceRole.NORMAL) {
                        eq2Card?.alpha = 1f
                        eq2Card?.disableRecyclerScrollView(true)
                    }

                    // This check runs after the bass-boost one, so a playtimeBoostStatus of 1
                    // overrides it and leaves the EQ card at half alpha with false passed to
                    // disableRecyclerScrollView.
                    if (mainDevice!!.playtimeBoostStatus == 1) {
                        eq2Card?.alpha = .5f;
                        eq2Card?.disableRecyclerScrollView(false)
                    }
                } else {
                    eq2Card?.alpha = .5f
                    eq2Card?.disableRecyclerScrollView(false)
                    playTimeBoostCard?.alpha = 0.5f
                    playTimeBoostCard?.enableDisableSwitchClick(false)

                }
            }
        }
    }

    private fun stereoGroupScan() {
        Logger.d(TAG, "stereoGroupScan called")

        if (!isStereoUngrouped) {
            updateLLStereoNotification(isDeviceInLLSResume())
        }
    }

    private fun checkAndShowStereoEffect(retry: Boolean) {
        /**
         * This Should not show if Mic Open
         */
        if (mainDevice?.micConnectionStatus == 1) {
            Logger.d(
                TAG,
                "Mic is ON → suppress Start Stereo Effect popup"
            )
            return
        }
        Logger.d(
            TAG, " checkAndShowStereoEffect : ${mainDevice?.stereoGroupId}"
        )
        // FM or DAB playback and a counterfeit device both suppress the popup.
        if (mainDevice?.audioSource == AudioSource.FM_AUDIO || mainDevice?.audioSource == AudioSource.DAB_AUDIO || isCounterfeitDeviceFound) {
            return
        }

        if (!(mainDevice?.supportLLS == LLSSupportType.LLS)) {
            return
        }

        // A left or right channel ends the check here unless the product supports
        // AIR_TOUCH_STEREO.
        if ((mainDevice?.channel == AudioChannel.STEREO_LEFT || mainDevice?.channel == AudioChannel.STEREO_RIGHT)) {
            if (!com.quavorio.sdk.utils.DeviceUtils.isSupportedFeature(
                    mainDevice?.devicePid,
                    "AIR_TOUCH_STEREO"
                )
            ) {
                //Already in stereo effect
                return
            }
        }

        if ((mainDevice!!.stereoGroupId != null)) {
            val stereoGroupId = mainDevice?.stereoGroupId
            // A group id of "00" counts as ungrouped; any other non-null id means the device is
            // already grouped.
            if ("00" != stereoGroupId) {
                return
            }
        }

        mainDevice?.let { device ->
            val nearByDevices =
                if (com.quavorio.sdk.utils.DeviceUtils.isSupportedFeature(
                        device.devicePid,
                        "AIR_TOUCH_STEREO"
                    )
                ) {
                    // For AIR_TOUCH_STEREO the partner must be the opposite Go4Duo half: a right
                    // PID when the main device is a left PID, otherwise a left PID.
                    viewModel?.getDeviceList(device.platform)?.asSequence()
                        ?.filter { it.platform == device.platform } // explicitly filter by platform
                        ?.filter { nearbyDevice ->
                            (if (com.quavorio.sdk.utils.DeviceUtils.isGo4DuoLeftPid(device.devicePid))
                                com.quavorio.sdk.utils.DeviceUtils.isGo4DuoRightPid(nearbyDevice.devicePid)
                            else
                                com.quavorio.sdk.utils.DeviceUtils.isGo4DuoLeftPid(nearbyDevice.devicePid)) &&
                                    !nearbyDevice.isA2dpConnected &&
                                    ((nearbyDevice.stereoGroupId == null) || ("00" == nearbyDevice.stereoGroupId)) &&
                                    nearbyDevice.role == DeviceRole.NORMAL
                        }?.toMutableList()
                } else {
                    // Other products need a partner with the same PID that supports LLS, has no
                    // left or right channel, allows party mode, has no A2DP connection, is
                    // ungrouped and has the NORMAL role.
                    viewModel?.allDeviceList?.asSequence()
                        ?.filter { nearbyDevice ->
                            val validStereoGroup =
                                nearbyDevice.stereoGroupId == null || "00" == nearbyDevice.stereoGroupId

                            nearbyDevice.devicePid == device.devicePid &&
                            nearbyDevice.supportLLS == LLSSupportType.LLS &&
                            nearbyDevice.channel != AudioChannel.STEREO_LEFT &&
                            nearbyDevice.channel != AudioChannel.STEREO_RIGHT &&
                            nearbyDevice.isAllowParty &&
                            !nearbyDevice.isA2dpConnected &&
                            validStereoGroup &&
                            nearbyDevice.role == DeviceRole.NORMAL
                        }?.toMutableList()
                }

            // The same-PID list can contain the main device itself, so it is removed before
            // choosing a partner.
            nearByDevices?.remove(device)

            // && binds tighter than ||, so a null list always schedules a recheck, while an empty
            // list does so only when retry is true.
            if (nearByDevices == null || (nearByDevices.size == 0) && retry) {
                //retry after 3 second wait
                CoroutineScope(Dispatchers.IO).launch {
                    delay(STEREO_EFFECT_RETRY_DELAY_MS)
                    withContext(Dispatchers.Main) {
                        // The recheck passes false, so an empty list is retried only once, 3000 ms
                        // later, back on the main thread.
                        checkAndShowStereoEffect(false)
                    }
                }
            }

            if (nearByDevices != null && !isNotNowClicked && nearByDevices.size > 0) {
                nearByDevices[0]?.let {
                    Logger.d(
                        TAG,
                        " checkAndShow StereoEffect : ${nearByDevices[0].deviceName} and ${nearByDevices[0].deviceMAC}"
                    )
                    // The first candidate is stored on the main device as the secondary before the
                    // dialog receives the device.
                    device.setStereoGroup(true);
                    device.setSecDevMid(nearByDevices[0].deviceMid);
                    device.setSecMacAddress(nearByDevices[0].deviceMAC);
                    // stereoEffectDialog must already be assigned here, or this line throws.
                    stereoEffectDialog!!.setDevice(device);

                    lifecycleScope.launch {
                        // show() runs only while the activity is RESUMED, and runs again on each
                        // later resume while lifecycleScope is active.
                        lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                            stereoEffectDialog?.show(supportFragmentManager, "start_stereo_effect")
                        }
                    }
                    ConnectDeviceType.setShowStereoEffectDialog(false)

                }
            }
        }
    }

}
