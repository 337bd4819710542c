package com.quavorio.jbl.portable.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.quavorio.jbl.portable.BaseActivity
import com.quavorio.jbl.portable.BaseViewModel
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.model.ClickEventType
import com.quavorio.jbl.portable.ui.activities.maintab.ConnectDeviceType
import com.quavorio.jbl.portable.ui.activities.ota.OTAInfoActivity
import com.quavorio.jbl.portable.ui.activities.stereo.HmProductAnotherPartyDialog
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.ui.customviews.HMCardEQView
import com.quavorio.jbl.portable.ui.customviews.HmNormalCard
import com.quavorio.jbl.portable.ui.fragments.BannerVimicroFragment
import com.quavorio.jbl.portable.ui.fragments.HmDialogFragment
import com.quavorio.jbl.portable.ui.fragments.RadioSourceSelectionDialogFragment
import com.quavorio.jbl.portable.ui.fragments.eq.fragment.EQPresetsFragment
import com.quavorio.jbl.portable.ui.lib.OnActionListener
import com.quavorio.jbl.portable.ui.lib.OnRenameListener
import com.quavorio.jbl.portable.ui.tuner3.RadiosViewModel
import com.quavorio.jbl.portable.utils.AppUtils
import com.quavorio.log.Logger
import com.quavorio.sdk.message.EQCategory
import com.quavorio.sdk.message.RadioInfo
import com.quavorio.sdk.utils.AudioSource
import com.quavorio.sdk.utils.AuraCastStatus
import com.quavorio.sdk.utils.DeviceRole
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.LLSSupportType
import com.quavorio.sdk.utils.MD5Util
import com.quavorio.utils.SharePreferenceHelper

class NewDashboardActivity : BaseActivity<NewDashboardActivityViewModel>(), View.OnClickListener, OnActionListener, OnRenameListener, RadioSourceSelectionDialogFragment.OnButtonClickListener {
    private var deviceName: String = ""
    private var serialNumberCardView: HmNormalCard? = null
    private var vimicroBannerFragment: BannerVimicroFragment? = null
    private var eqCard: HMCardEQView? = null
    private var llsGroupName: CustomFontTextView? = null
    private var mLLSUngroupDialog: HmProductAnotherPartyDialog? = null
    private var mOTACheckDialog: HmDialogFragment? = null
    private var radioViewModel: RadiosViewModel? = null
    private val DEBOUNCE_TIME = 1500 // 1.5 seconds in milliseconds
    private var lastClickTime: Long = 0 // Track the last click time

    fun showLLSUngroupDialog() {
        // The null check stops a second dialog from stacking. Every callback resets the field so
        // that a later call can build a fresh one.
        if (mLLSUngroupDialog == null) {
            mLLSUngroupDialog = HmProductAnotherPartyDialog()
            if (mainDevice?.supportLLS == LLSSupportType.LLS &&
                DeviceUtils.isSupportedFeature(mainDevice?.devicePid ?: "", "RADIO_SUPPORT")
            ) {
                mLLSUngroupDialog?.let {
                    it.setTitleText(getString(R.string.product_belongs_to_group, llsGroupName?.text))
                    it.setMessageText(getString(R.string.product_belongs_to_group_desc))
                }
            } else {
                mLLSUngroupDialog?.let {
                    it.setTitleText(getString(R.string.product_belongs_to_group, llsGroupName?.text))
                    it.setMessageText(getString(R.string.product_belongs_to_group_desc))
                }
            }
            mLLSUngroupDialog?.setConfirmText(getString(R.string.ungroup))
            mLLSUngroupDialog?.setSubConfirmText(getString(R.string.stay_in_group))
            mLLSUngroupDialog?.setListener(object : HmProductAnotherPartyDialog.DialogListener {
                override fun onClose() {
                    // Each button runs the grip upgrade check before the dialog is dismissed.
                    checkAndShowGripSoftwareUpgradePopup()
                    ConnectDeviceType.showLLStereoNotif = false
                    mLLSUngroupDialog?.dismiss()
                    mLLSUngroupDialog = null

                }

                override fun onConfirm() {
                    checkAndShowGripSoftwareUpgradePopup()
                    // Throws if the main device has become null by the time the user confirms.
                    // Unlike the other two buttons, this one leaves showLLStereoNotif unchanged.
                    viewModel?.destroyStereoGroup(mainDevice!!)
                    mLLSUngroupDialog?.dismiss()
                    mLLSUngroupDialog = null
                }

                override fun onSubConfirm() {
                    checkAndShowGripSoftwareUpgradePopup()
                    ConnectDeviceType.showLLStereoNotif = false
                    mLLSUngroupDialog?.dismiss()
                    mLLSUngroupDialog = null
                }
            })
            mLLSUngroupDialog?.show(supportFragmentManager, "LLSUngroupDialog")
        }
    }

    fun otaFail() {
        // otaFail and otaResume share this field, so while either dialog is showing, a call to the
        // other does nothing.
        if (mOTACheckDialog == null) {
            mOTACheckDialog = HmDialogFragment()
            mOTACheckDialog?.setTitleText(getString(R.string.update_unsuccess))
            mOTACheckDialog?.setMessageText(getString(R.string.problem_upgrading))
            mOTACheckDialog?.setComfirmText(getString(R.string.retry))
            mOTACheckDialog?.setSubComfirmText(getString(R.string.close))
            // Only the retry button is shown here; otaResume also shows the second button.
            mOTACheckDialog?.setSubComfirmShow(false)
            mOTACheckDialog?.setListener(object : HmDialogFragment.DialogListener {
                override fun onConfirm() {
                    mOTACheckDialog?.dismiss()
                    mOTACheckDialog = null
                    gotoOTAPage(true)
                }

                override fun onSubConfirm() {
                    mOTACheckDialog?.dismiss()
                    mOTACheckDialog = null
                }
            })
            mOTACheckDialog?.show(supportFragmentManager, "otaFail")
        }
    }

    fun otaResume() {
        if (mOTACheckDialog == null) {
            mOTACheckDialog = HmDialogFragment()
            mOTACheckDialog?.setTitleText(getString(R.string.firmware_update))
            mOTACheckDialog?.setMessageText(
                getString(
                    R.string.resume_msg,
                    mainDevice?.deviceName
                )
            )
            mOTACheckDialog?.setComfirmText(getString(R.string.resume))
            mOTACheckDialog?.setSubComfirmText(getString(R.string.not_now))
            mOTACheckDialog?.setSubComfirmShow(true)
            mOTACheckDialog?.setListener(object : HmDialogFragment.DialogListener {
                override fun onConfirm() {
                    // The stored resume address is cleared whichever button is chosen.
                    SharePreferenceHelper.setString(
                        this@NewDashboardActivity,
                        "KEY_RESUME_OTA_MAC",
                        ""
                    )
                    mOTACheckDialog?.dismiss()
                    mOTACheckDialog = null
                    gotoOTAPage(true)
                }

                override fun onSubConfirm() {
                    SharePreferenceHelper.setString(
                        this@NewDashboardActivity,
                        "KEY_RESUME_OTA_MAC",
                        ""
                    )
                    mOTACheckDialog?.dismiss()
                    mOTACheckDialog = null
                }
            })
            mOTACheckDialog?.show(supportFragmentManager, "otaResume")
        }
    }

    private fun gotoOTAPage(isResumeOta: Boolean) {
        val intent = Intent(this, OTAInfoActivity::class.java)
        // Receives null when there is no main device.
        intent.putExtra("KEY_DEVICE_HOLDER", mainDevice?.connectAddress)
        startActivity(intent)
    }

    fun logDashboardEvent() {
        val bundle = Bundle()
        // No event is logged without a main device.
        mainDevice?.let {
            bundle.putString("di_model_name", DeviceUtils.getDeviceNameConfig(it.devicePid))
            // The MAC is sent only as an MD5 hash, never as the raw address.
            bundle.putString("di_device_uid", MD5Util.md5ForString(it.deviceMAC))
            viewModel?.logEventSetting("event_setting_device_dashboard", bundle)
        }

    }

    fun updateSerialNumber(serialNumber: String?) {
        Logger.d("NewDashboardActivity", "serialNumber= $serialNumber ")
        // Accepted only when non-blank, containing a hyphen and at least 16 characters long;
        // otherwise the card keeps its current content. For example, "ABCD-1234567890XY" (17
        // characters) is shown, while "ABC-123" is ignored.
        if (serialNumber != null && (serialNumber.trim().length > 0 && serialNumber.contains("-") && serialNumber.length>=16)) {
            serialNumberCardView?.setContent(serialNumber)
        }
    }

    override fun onAction(actionName: ClickEventType?) {
        when (actionName) {

            ClickEventType.EQ_PRESETS -> {
                val eqPresetsFragment = EQPresetsFragment()
                val bundle = Bundle()
                bundle.putString("KEY_DEVICE_HOLDER", mainDevice?.connectAddress)
                // If eqCard or its name is null, toString() yields the text "null" rather than an
                // empty string.
                bundle.putString("EQ_NAME", eqCard?.eqName?.text.toString())
                eqPresetsFragment.arguments = bundle
                AppUtils.setFragmentToContainer(
                    this,
                    eqPresetsFragment,
                    2,
                    R.id.container
                )
            }

            ClickEventType.EQ_CARD -> {
                // The checks run in order and the first match wins; the custom EQ screen opens
                // only when none applies. With no main device the role is null, which is not
                // NORMAL, so the first popup is shown.
                if ((mainDevice?.role != DeviceRole.NORMAL) || (mainDevice?.auraCastStatus == AuraCastStatus.AURACAST)) {
                    showPopUpLouderMusicLongerPlaytimePopup("KEY_DISABLE_EQ_FOR_AC_PB")
                } else if (mainDevice?.advancedEQSettings?.get(0)?.let { it.activeCategoryId == EQCategory.RESERVED_1 } == true) {
                    showPopUpLouderMusicLongerPlaytimePopup("EQ_IS_DISABLED")
                } else if ((DeviceUtils.is7BandEQ(mainDevice) || DeviceUtils.is7BandEQUIOnly(
                        mainDevice
                    )) && mainDevice?.playtimeBoostStatus == 1
                ) {
                    showPopUpLouderMusicLongerPlaytimePopup("EQ_IS_DISABLED")
                } else {
                    launchCustomEQScreen()
                }
            }

            else -> {

            }
        }
    }

    override fun onDeviceRename(deviceName: String) {
        this.deviceName = deviceName
        logRename()
        vimicroBannerFragment?.setDeviceName(deviceName)
    }


    private fun logRename() {
        // The rename event is skipped when there is no main device.
        if (mainDevice != null) {
            val bundle = Bundle()
            bundle.putString("di_action_type", "rename")
            bundle.putString("di_model_name", DeviceUtils.getDeviceNameConfig(mainDevice!!.devicePid))
            bundle.putInt("di_app_launch_sequence_num", BaseViewModel.appLaunchSequenceNumber)
            viewModel?.logBundle("event_action", bundle)
        }
    }

    private fun canHandleClick(): Boolean {
        val currentTime = System.currentTimeMillis()
        // A click within 1500 ms of the last accepted one is rejected. lastClickTime moves only on
        // accepted clicks, so rejected taps never extend the window. For example, accepted at
        // 10000, rejected at 11000, accepted again at 11500.
        if (currentTime - lastClickTime < DEBOUNCE_TIME) {
            return false
        }
        lastClickTime = currentTime
        return true
    }

    override fun onDabButtonClicked() {
        Logger.v("NewDashboardActivity", " RADIO_RELATED DAB selected")
        // The view model switches the radio type first, then the card is updated to the matching
        // audio source.
        radioViewModel?.switchRadioType(RadioInfo.Type.DABRadio)
        this.updateRadioCard(AudioSource.DAB_AUDIO)
    }

    override fun onFmButtonClicked() {
        Logger.v("NewDashboardActivity", " RADIO_RELATED FM selected")
        radioViewModel?.switchRadioType(RadioInfo.Type.FMRadio)
        this.updateRadioCard(AudioSource.FM_AUDIO)

    }
}
