package com.quavorio.jbl.portable.ui.activities

import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.quavorio.jbl.portable.BaseActivity
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.storage.JBLConnectPreferences
import com.quavorio.jbl.portable.ui.activities.stereo.HmProductAnotherPartyDialog
import com.quavorio.jbl.portable.ui.customviews.BassBoostCard
import com.quavorio.jbl.portable.ui.customviews.BassBoostLightCard
import com.quavorio.jbl.portable.ui.customviews.HMCardEQ2View
import com.quavorio.jbl.portable.ui.customviews.HmNormalCard
import com.quavorio.jbl.portable.ui.customviews.SCardView
import com.quavorio.jbl.portable.ui.fragments.RadioSourceSelectionDialogFragment
import com.quavorio.jbl.portable.ui.fragments.eq.models.EQPresetListModel
import com.quavorio.jbl.portable.ui.fragments.eq.models.EQPresetModel
import com.quavorio.jbl.portable.ui.lib.OnActionListener
import com.quavorio.jbl.portable.ui.lib.OnRenameListener
import com.quavorio.log.Logger
import com.quavorio.sdk.message.EQCategory
import com.quavorio.sdk.utils.AudioSource
import com.quavorio.sdk.utils.AuraCastStatus
import com.quavorio.sdk.utils.DeviceRole
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.LLSSupportType
import com.quavorio.utils.SharePreferenceHelper
import java.util.stream.IntStream

class NewDashboardActivity : BaseActivity<NewDashboardActivityViewModel?>(), View.OnClickListener,
    OnActionListener, OnRenameListener, RadioSourceSelectionDialogFragment.OnButtonClickListener {
    companion object {
        private const val TAG = "NewDashboardActivity"
    }

    private var isOTAAvailable = false
    private var eq2Card: HMCardEQ2View? = null
    private var playTimeBoostCard: HmNormalCard? = null
    private var otaCardNew: SCardView? = null
    private var pbStereoCardNew: HmNormalCard? = null
    private var powerSavingCard: HmNormalCard? = null
    private var productSettingCard: HmNormalCard? = null
    private var deviceInPartyLayout: ConstraintLayout? = null
    private var animationLayout: LinearLayout? = null
    private var bassBoostCard: BassBoostCard? = null
    private var bassBoostLightCard: BassBoostLightCard? = null
    private var eqPresetsList: EQPresetListModel? = null
    private var isPageRereshRole = false
    private var productAnotherPartyDialog: HmProductAnotherPartyDialog? = null

    private var isGripSoftwareUpdatePopupDisplaying = false

    /**
     * This syncs the EQ and playtime boost cards with the device state. It does nothing while
     * there is no main device.
     */
    private fun updateEQPlaytimeBoostStatus() {
        if (mainDevice != null) {
            val dvc = mainDevice
            if (dvc != null && dvc.supportLLS === LLSSupportType.LLS) {
                // A stereoGroupId of "00" and a null one are treated the same. The party layout is
                // only hidden when it is showing and the grip update popup is not.
                if ((dvc.stereoGroupId.equals("00") || dvc.stereoGroupId == null) && (deviceInPartyLayout != null && deviceInPartyLayout!!.visibility == View.VISIBLE) && !isGripSoftwareUpdatePopupDisplaying) {
                    if (deviceInPartyLayout != null) {
                        deviceInPartyLayout!!.visibility = View.GONE
                    }
                } else {
                    // A null stereoGroupId also passes this check, since null is not equal to
                    // "00".
                    if (dvc.stereoGroupId != "00") {
                        // The notification is refreshed when the dialog was never created or is
                        // currently visible.
                        if (productAnotherPartyDialog == null || productAnotherPartyDialog!!.isVisible) {
                            updateLLStereoNotification(isDeviceInLLSResume())
                        }
                    }
                }
            }

            Logger.d(TAG, "updateEQPlaytimeBoostStatus called")
            if (eq2Card != null) {
                eq2Card!!.disableRecyclerScrollView(true)
                // Here && binds tighter than ||, so the protocol-4 check and the Auracast check
                // only count together. A connected mic or a role other than NORMAL is enough on
                // its own.
                if (eq2Card!!.visibility == View.VISIBLE && (mainDevice?.micConnectionStatus == 1.toByte() || mainDevice?.role !== DeviceRole.NORMAL || DeviceUtils.isSupportFeatureProtocol4(
                        mainDevice!!.devicePid
                    ) && mainDevice?.auraCastStatus === AuraCastStatus.AURACAST)
                ) {
                    eq2Card!!.refreshData()
                    // While the EQ is locked, the list scrolls back to the first preset and
                    // editing is hidden.
                    eq2Card!!.setSmoothScroll(0)
                    eq2Card!!.updateEditButton(View.GONE)
                    playTimeBoostCard?.setAlpha(0.5f)
                    playTimeBoostCard?.enableDisableSwitchClick(false)
                } else {
                    playTimeBoostCard?.enableDisableSwitchClick(true)
                    playTimeBoostCard?.setAlpha(1.0f)

                    eq2Card!!.refreshData()
                    var pos = 0
                    val list: List<EQPresetModel>? = eqPresetsList?.eqList
                    if (list != null) {
                        // This is the index of the first selected preset, or 0 if none is
                        // selected. For example, with the third preset selected, pos is 2 and the
                        // card scrolls there.
                        pos = IntStream.range(0, list.size).filter { i: Int -> list[i].isSelected }
                            .findFirst().orElse(0)
                    }
                    eq2Card!!.setSmoothScroll(pos)
                    // A missing display name becomes "", which never matches "custom", so the edit
                    // button is hidden.
                    setUpdateEqEditButton(eqPresetsList?.eqList?.get(pos)?.displayName ?: "")
                }

                // This check runs after the branch above and decides the final dimming and scroll
                // lock for the EQ card. It dims the card when the active category is RESERVED_1,
                // when a 7-band EQ device has playtime boost on, when the role is not NORMAL, or
                // when a protocol-4 device is in Auracast.
                if ((mainDevice?.advancedEQSettings?.get(0)?.activeCategoryId === EQCategory.RESERVED_1) || (((DeviceUtils.is7BandEQ(
                        mainDevice!!
                    ) || DeviceUtils.is7BandEQUIOnly(mainDevice!!)) && mainDevice!!.playtimeBoostStatus == 1.toByte())) || mainDevice?.role !== DeviceRole.NORMAL || (DeviceUtils.isSupportFeatureProtocol4(
                        mainDevice!!.devicePid
                    ) && mainDevice?.auraCastStatus === AuraCastStatus.AURACAST)
                ) {
                    isPageRereshRole = true

                    eq2Card!!.setAlpha(0.5f)
                    eq2Card!!.disableRecyclerScrollView(false)
                } else {
                    eq2Card!!.setAlpha(1.0f)
                    eq2Card!!.disableRecyclerScrollView(true)
                }
            }

            // A connected mic is applied last, so it overrides both earlier EQ steps and keeps the
            // EQ and playtime boost cards dimmed and locked.
            if (mainDevice!!.micConnectionStatus == 1.toByte()) {
                if (eq2Card != null) {
                    eq2Card!!.setAlpha(0.5f)
                }
                if (playTimeBoostCard != null) {
                    playTimeBoostCard!!.setAlpha(0.5f)
                }
                if (eq2Card != null) {
                    eq2Card!!.disableRecyclerScrollView(false)
                }
                if (playTimeBoostCard != null) {
                    playTimeBoostCard!!.enableDisableSwitchClick(false)
                }
            }
        }
    }

    private fun updateMicConnectionStatus() {
        // This runs first so the alpha and switch states set below win for the cards they touch.
        // The EQ card keeps its alpha from that call in the enabled branch.
        updateEQPlaytimeBoostStatus()

        val dvc = mainDevice
        if (dvc != null) {
            val isMicConnected = dvc.micConnectionStatus

            // Because && binds tighter than ||, a connected mic alone disables these cards. The
            // radio path needs RADIO_SUPPORT and a DAB or FM source together.
            if (isMicConnected == 1.toByte() || (DeviceUtils.isSupportedFeature(
                    dvc.devicePid, "RADIO_SUPPORT"
                )) && ((dvc.audioSource === AudioSource.DAB_AUDIO) || (dvc.audioSource === AudioSource.FM_AUDIO))
            ) {
                Logger.d(
                    TAG,
                    "updateMicConnectionStatus , Stereo card is disabled as Mic is " + isMicConnected + " or FM/DAB is playing"
                )
                if (pbStereoCardNew != null) {
                    pbStereoCardNew!!.setAlpha(0.5f)
                }
                if (playTimeBoostCard != null) {
                    playTimeBoostCard!!.setAlpha(0.5f)
                }
                if (bassBoostCard != null) {
                    bassBoostCard!!.setAlpha(0.5f)
                }

                if (bassBoostLightCard != null) {
                    bassBoostLightCard!!.setAlpha(0.5f)
                }

                if (eq2Card != null) {
                    eq2Card!!.setAlpha(0.5f)
                }

                if (eq2Card != null) {
                    eq2Card!!.disableRecyclerScrollView(false)
                }

                if (playTimeBoostCard != null) {
                    playTimeBoostCard!!.enableDisableSwitchClick(false)
                }
            } else {
                Logger.d(
                    TAG,
                    "updateMicConnectionStatus , Stereo card is enabled as Mic is " + isMicConnected + " or FM/DAB is not playing"
                )
                if (pbStereoCardNew != null) {
                    pbStereoCardNew!!.setAlpha(1.0f)
                }
                if (playTimeBoostCard != null) {
                    playTimeBoostCard!!.setAlpha(1.0f)
                }
                if (bassBoostCard != null) {
                    bassBoostCard!!.setAlpha(1.0f)
                }

                if (bassBoostLightCard != null) {
                    bassBoostLightCard!!.setAlpha(1.0f)
                }

                if (playTimeBoostCard != null) {
                    playTimeBoostCard!!.enableDisableSwitchClick(true)
                }
            }
        }
    }

    private fun setEQEditBasedOnUserPreference() {
        // Show the edit button only once the user has edited the custom EQ
        if (JBLConnectPreferences.getBoolean(
                "custom_eq_theme_2_edit_by_user", this
            )
        ) {
            if (eq2Card != null) {
                eq2Card!!.updateEditButton(View.VISIBLE)
            }
        } else {
            if (eq2Card != null) {
                eq2Card!!.updateEditButton(View.GONE)
            }
        }
    }

    // Need to show edit button if user select from "Custom"
    private fun setUpdateEqEditButton(displayName: String) {
        // The comparison ignores case, so "Custom" and "CUSTOM" both count.
        if (displayName.equals("custom", ignoreCase = true)) {
            setEQEditBasedOnUserPreference()
        } else if (eq2Card != null) {
            eq2Card!!.updateEditButton(View.GONE)
        }
    }

    private fun updatePowerSavingStatus() {
        val lightStatus = mainDevice?.lightStatus
        val projectStatus = mainDevice?.projectStatus
        val show: Boolean =
            SharePreferenceHelper.getBoolean(this, "POWER_SAVING_STATUS", false)
        Logger.d(TAG, "isPowerSaving= $show")
        // When light and projection are both off and the saved flag is false, the switch is left
        // as it is rather than being turned off.
        if ((lightStatus != null && lightStatus == 1.toByte()) || (projectStatus != null && projectStatus == 1.toByte())) {
            // Light or projection is on, so power saving is switched off
            if (powerSavingCard != null) {
                powerSavingCard!!.setSwitchChecked(false)
            }
        } else {
            if (show) {
                if (powerSavingCard != null) {
                    powerSavingCard!!.setSwitchChecked(true)
                }
            }
        }
    }

    /**
     * isOTAAvailable is stored even when there is no main device, but the cards are only updated
     * when one exists.
     */
    fun initOtaCard(hasOta: Boolean) {
        isOTAAvailable = hasOta

        if (mainDevice != null) {
            // Without a remote OTA config, an update reported by the caller is treated as not
            // available.
            if (mainDevice?.remoteOTAConfig == null && hasOta) {
                Logger.e(TAG, "remoteOTAConfig is null, so do not show OTA is available")
                isOTAAvailable = false
            }

            Logger.d(TAG, "ota test " + mainDevice)
            animateToTop(animationLayout)

            // The local OTA test preference takes precedence over hasOta. It still needs
            // checkOTABasedOnRadioType to pass, and it skips checkOTAResume and the closed-card
            // check.
            if (JBLConnectPreferences.isLocalOtaTestEnabled(getApplicationContext()) && checkOTABasedOnRadioType()) {
                if (viewModel != null && viewModel!!.isOTAAvailable() != null) {
                    viewModel!!.isOTAAvailable().postValue(java.lang.Boolean.TRUE)
                }
                if (productSettingCard != null) {
                    productSettingCard!!.setTitle(getString(R.string.product_information_image))
                }
                if (productSettingCard != null) {
                    productSettingCard!!.setContent(getString(R.string.firmware_update_available))
                }
                if (productSettingCard != null) {
                    productSettingCard!!.setContentColor(
                        ContextCompat.getColor(
                            this, R.color.jbl_orange
                        )
                    )
                }
                if (otaCardNew != null) {
                    otaCardNew!!.visibility = View.VISIBLE
                }
            } else if (isOTAAvailable && checkOTABasedOnRadioType()) {
                checkOTAResume()
                if (viewModel != null && viewModel!!.isOTAAvailable() != null) {
                    viewModel!!.isOTAAvailable().postValue(java.lang.Boolean.TRUE)
                }
                if (productSettingCard != null) {
                    productSettingCard!!.setTitle(getString(R.string.product_information_image))
                }
                if (productSettingCard != null) {
                    productSettingCard!!.setContent(getString(R.string.firmware_update_available))
                }
                if (productSettingCard != null) {
                    productSettingCard!!.setContentColor(
                        ContextCompat.getColor(
                            this, R.color.jbl_orange
                        )
                    )
                }
                // The card stays hidden if the user closed it and the firmware stored for this device matches the config version
                val isFirmwareSoftwareUpdateAvailableButAlreadyClosed =
                    SoftwareUpdate.isSoftwareCardClosed(mainDevice!!.deviceMAC)

                // A closed card only comes back when the firmware stored for this MAC differs from
                // the config version. A null config version is compared as "".
                if (isFirmwareSoftwareUpdateAvailableButAlreadyClosed && mainDevice?.remoteOTAConfig != null) {
                    val isUserDidFirmwareUpdateAvailableAndCanSwitchOnPopup =
                        SoftwareUpdate.getFirmwareFromMacAddress(mainDevice!!.deviceMAC)
                    if (!(isUserDidFirmwareUpdateAvailableAndCanSwitchOnPopup.equals(
                            DeviceUtils.getConfigVersion(mainDevice) ?: "", ignoreCase = true
                        ))
                    ) {
                        if (otaCardNew != null) {
                            otaCardNew!!.visibility = View.VISIBLE
                        }
                    }
                } else {
                    if (otaCardNew != null) {
                        otaCardNew!!.visibility = View.VISIBLE
                    }
                }
            } else {
                if (productSettingCard != null) {
                    productSettingCard!!.setTitle(getString(R.string.product_information))
                }
                if (productSettingCard != null) {
                    productSettingCard!!.setContent(getString(R.string.product_information_guide))
                }
                if (productSettingCard != null) {
                    productSettingCard!!.setContentColor(
                        ContextCompat.getColor(
                            this, R.color.jbl_grey_5
                        )
                    )
                }

                if (viewModel != null && viewModel!!.isOTAAvailable() != null) {
                    viewModel!!.isOTAAvailable().postValue(java.lang.Boolean.FALSE)
                }
                if (otaCardNew != null) {
                    otaCardNew!!.visibility = View.GONE
                }
            }
        }
    }
}
