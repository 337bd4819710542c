package com.quavorio.jbl.portable.ui.activities

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavorio.jbl.portable.BaseActivity
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.constants.Constants
import com.quavorio.jbl.portable.ui.activities.ota.OTAInfoActivity
import com.quavorio.jbl.portable.ui.activities.stereo.HmProductAnotherPartyDialog
import com.quavorio.jbl.portable.ui.fragments.BassBoostInfoDialogFragment
import com.quavorio.jbl.portable.ui.fragments.GrantLocationServiceFragment
import com.quavorio.jbl.portable.ui.fragments.HmDialogFragment
import com.quavorio.jbl.portable.ui.fragments.PBStereoPopUpFragment
import com.quavorio.jbl.portable.ui.fragments.RadioSourceSelectionDialogFragment
import com.quavorio.jbl.portable.ui.fragments.StereoCancellableDialogFragment
import com.quavorio.jbl.portable.ui.lib.OnActionListener
import com.quavorio.jbl.portable.ui.lib.OnRenameListener
import com.quavorio.log.Logger
import com.quavorio.sdk.protocol4.cmd.PortableControl
import com.quavorio.sdk.utils.DeviceRole
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.LLSSupportType
import com.quavorio.utils.SharePreferenceHelper

class NewDashboardActivity : BaseActivity<NewDashboardActivityViewModel>(), View.OnClickListener,
    OnActionListener, OnRenameListener, RadioSourceSelectionDialogFragment.OnButtonClickListener {
    private var bassBoostInfoDialogFragment: BassBoostInfoDialogFragment? = null
    private var productAnotherPartyDialog: HmProductAnotherPartyDialog? = null
    private var isSecondaryFound: Boolean = false
    private var isGripSoftwareUpdatePopupDisplaying: Boolean = false
    private var deviceInPartyLayout: ConstraintLayout? = null
    private var pbStereoPopUpFragment: PBStereoPopUpFragment? = null
    private var stereoCancellableDialogFragment: StereoCancellableDialogFragment? = null
    private var messageHandler: MessageHandler = MessageHandler(this)
    private var mOTACheckDialog: HmDialogFragment? = null
    /**
     * Registered as a property initializer because registerForActivityResult must be called before
     * the activity is started. Only the RESUME_STEREO result code triggers checkAuracastMode.
     */
    private val stereoForResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == StereoPartyboostActivity.RESUME_STEREO) {
                viewModel.checkAuracastMode()
            }
        }
    private fun launchOTAInfoActivity() {
        val intent = Intent(this, OTAInfoActivity::class.java)
        intent.putExtra("KEY_DEVICE_HOLDER", mainDevice?.connectAddress)
        startActivity(intent)
    }
    private fun dismissStereoFailDialog() {
        if (stereoCancellableDialogFragment != null) {
            Logger.d("NewDashboardActivity", "stereoCancellableDialogFragment.dismiss() called")
            stereoCancellableDialogFragment?.dismissAllowingStateLoss()
            stereoCancellableDialogFragment = null
        }
    }
    private fun displayFailDialog(failMsg: String) {
        // Only one fail dialog exists at a time. While one is showing, a new failMsg is dropped
        // and does not replace the shown text.
        if (stereoCancellableDialogFragment == null) {
            stereoCancellableDialogFragment = StereoCancellableDialogFragment()
            val bundle = Bundle()
            bundle.putString("stereo_fail_msg", failMsg)
            stereoCancellableDialogFragment?.setArguments(bundle)
            stereoCancellableDialogFragment?.setListener(object :
                StereoCancellableDialogFragment.DialogListener {
                override fun dismissDialog() {
                    Logger.d("NewDashboardActivity", "StereoFailDialog dismissDialog")
                    // Cancels the pending 10-second auto-dismiss so message 507 cannot fire after
                    // the user has already closed the dialog.
                    messageHandler.removeMessages(507)
                    dismissStereoFailDialog()
                }
            })
            stereoCancellableDialogFragment?.show(
                supportFragmentManager,
                "StereoFailDialog"
            )
        }
    }
    private fun showProductInPartyDialog() {
        // Returns if the dialog is visible or already added, because showing an added
        // DialogFragment again throws.
        if (productAnotherPartyDialog?.isVisible == true) {
            return
        } else if (productAnotherPartyDialog != null && productAnotherPartyDialog?.isAdded == true) {
            return
        }

        // The party layout is left visible while the grip software update popup is displaying.
        if (!isGripSoftwareUpdatePopupDisplaying) {
            deviceInPartyLayout?.visibility = View.GONE
        }
        productAnotherPartyDialog?.show(supportFragmentManager, "HmProductAnotherPartyDialog")
    }
    private fun displayBassBoostDialog() {
        bassBoostInfoDialogFragment = BassBoostInfoDialogFragment().also {
            it.show(supportFragmentManager, "BassBoostInfoDialogFragment")
        }
    }
    private fun handleStereoResumeFailure() {
        // The resume popup is dismissed first so it and the fail dialog never show together.
        dismissLLSResumePopUpDialog()
        val nonResumeMsg = getString(R.string.fail_stereo_resume_desc)
        displayFailDialog(nonResumeMsg)
        // Auto-dismiss the fail dialog after 10 seconds
        messageHandler.sendEmptyMessageDelayed(
            507,
            10 * 1000L
        )
    }
    private fun disconnectPartyDevice() {
        val connectDevice = mainDevice
        connectDevice?.let {
            // Devices with the NORMAL role send no command.
            if (it.role != DeviceRole.NORMAL) {
                Logger.d("NewDashboardActivity", "TURN_OFF_LINK : ${it.deviceName}")
                PortableControl.changeAuraCastMode(
                    mainDevice, null,
                    0
                )
            }
        }
    }
    fun openUserGuide() {
        logClickUserGuide()
        val intent = Intent(this, WebviewActivity::class.java)
        intent.putExtra(Constants.KEY_URL, viewModel?.getQsgUrl())
        intent.putExtra(Constants.KEY_TITLE, getString(R.string.user_guide))
        startActivity(intent)
    }
    fun logClickUserGuide() {
        val bundle = Bundle()
        // When mainDevice is null, an empty bundle is still logged.
        mainDevice?.let {
            bundle.putString("di_action_type", "click_user_guide")
            bundle.putString(
                "di_model_name", DeviceUtils.getDeviceNameConfig(
                    it.devicePid
                )
            )
        }
        viewModel?.logBundle("event_action", bundle)
    }

    fun logClickPB() {
        val bundle = Bundle()
        mainDevice?.let {
            bundle.putString("di_action_type", "click_partyboost_card")
            bundle.putString(
                "di_model_name", DeviceUtils.getDeviceNameConfig(
                    it.devicePid
                )
            )
        }
        viewModel?.logBundle("event_action", bundle)
    }

    /**
     * The result is forwarded only when the container fragment is a GrantLocationServiceFragment.
     * Other fragments never receive it here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        val onActivityForResultListener = fragment is GrantLocationServiceFragment
        if (onActivityForResultListener) {
            (fragment as GrantLocationServiceFragment?)?.onActivityResult(
                requestCode,
                resultCode,
                data
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        // The safe cast yields null for any other container fragment, so the forward is skipped.
        val onPermissionResultListener = fragment as? GrantLocationServiceFragment
        onPermissionResultListener?.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults
        )
    }

    fun gotoPBTutorial() {
        val intent = Intent(this, CardTutorialActivity::class.java)
        intent.putExtra("KEY_DEVICE_HOLDER", mainDevice?.connectAddress)
        startActivity(intent)
    }

    /**
     * The new PB UI paths launch through stereoForResult so a RESUME_STEREO result can reach
     * checkAuracastMode. The older MainPartyBoostActivity path returns no result.
     */
    fun gotoCardPartyBoost(isResuming: Boolean) {
        if (viewModel?.isNewPBUISupported() == true) {
            if (mainDevice?.supportLLS == LLSSupportType.LLS) {
                val activityIntent: Intent = if (DeviceUtils.isSupportedFeature(
                        mainDevice?.devicePid ?: "",
                        "AIR_TOUCH_STEREO"
                    )
                ) {
                    Intent(this, AirTouchStereoActivity::class.java)
                } else {
                    Intent(this, StereoPartyboostActivity::class.java)
                }
                activityIntent.putExtra("KEY_DEVICE_HOLDER", mainDevice?.connectAddress)
                // Only the LLS path passes isSecondaryFound. NonLLStereoActivity gets the address
                // alone.
                activityIntent.putExtra("RESUME_STEREO", isSecondaryFound)
                stereoForResult.launch(activityIntent)
            } else {
                val intent = Intent(this, NonLLStereoActivity::class.java)
                intent.putExtra("KEY_DEVICE_HOLDER", mainDevice?.connectAddress)
                stereoForResult.launch(intent)
            }
        } else {
            val intent = Intent(this, MainPartyBoostActivity::class.java)
            intent.putExtra("KEY_DEVICE_HOLDER", mainDevice?.connectAddress)
            startActivity(intent)
        }
    }
    fun checkOTAResume() {
        mainDevice?.let {
            val resumeOTAMac =
                SharePreferenceHelper.getString(this, "KEY_RESUME_OTA_MAC", "")
            if (!TextUtils.isEmpty(resumeOTAMac)) {
                Logger.d(
                    "NewDashboardActivity",
                    "ota test12 resumeOTAMac = $resumeOTAMac , model.getMacKey() = " + it.connectAddress
                )
                // The comparison ignores case. Devices with RADIO_SUPPORT are matched on
                // deviceMAC, and all others on connectAddress.
                if (resumeOTAMac.equals(if (DeviceUtils.isSupportedFeature(it.devicePid, "RADIO_SUPPORT")) it.deviceMAC else it.connectAddress, true)) {
                    otaResume()
                }
            }
        }
    }
    fun checkOTAResult() {
        mainDevice?.let {
            val mac = SharePreferenceHelper.getString(this, "KEY_OTA_MAC", "")
            if (TextUtils.isEmpty(mac)) {
                return
            }
            val fmVersion = it.firmwareVer
            if (TextUtils.isEmpty(fmVersion)) {
                return
            }
            // A null config version becomes "" and takes the early return below, so the comparison
            // never sees null.
            val serverVersion: String? = DeviceUtils.getConfigVersion(it) ?: ""
            if (TextUtils.isEmpty(serverVersion)) {
                return
            }
            Logger.d(
                "NewDashboardActivity",
                "ota test mac = $mac , fmVersion = $fmVersion , serverVersion = $serverVersion"
            )
            // The stored OTA address is cleared before the result dialog shows, so each stored
            // update is reported once. The early returns above leave the key in place, so the
            // check runs again on a later call.
            SharePreferenceHelper.setString(this, "KEY_OTA_MAC", "")
            // This is a prefix match, not an equality check. For example, firmware "1.2" with
            // server version "1.2.3" counts as success.
            if (serverVersion?.startsWith(fmVersion) == true) {
                otaSuccess()
            } else {
                otaFail()
            }
        }
    }
    fun otaSuccess() {
        // Calls are ignored while a dialog exists. Both buttons null the field so a later call can
        // show a new one.
        if (mOTACheckDialog == null) {
            mOTACheckDialog = HmDialogFragment().also {
                it.setTitleText(getString(R.string.update_success))
            }
            mOTACheckDialog?.setMessageText(getString(R.string.you_all_all_set))
            mOTACheckDialog?.setComfirmText(
                getString(R.string.let_us_rock)
            )
            mOTACheckDialog?.setSubComfirmText(getString(R.string.cancel))
            // Only the confirm button is shown, even though sub-confirm text is set.
            mOTACheckDialog?.setSubComfirmShow(false)
            mOTACheckDialog?.setListener(object : HmDialogFragment.DialogListener {
                override fun onConfirm() {
                    mOTACheckDialog?.dismiss()
                    mOTACheckDialog = null
                }

                override fun onSubConfirm() {
                    mOTACheckDialog?.dismiss()
                    mOTACheckDialog = null
                }
            })
            mOTACheckDialog?.show(supportFragmentManager, "otaSuccess")
        }
    }
    private fun dismissLLSResumePopUpDialog() {
        if (pbStereoPopUpFragment != null) {
            Logger.d("NewDashboardActivity", "pbStereoPopUpFragment.dismiss() called")
            // dismissAllowingStateLoss lets this run after onSaveInstanceState without throwing.
            pbStereoPopUpFragment?.dismissAllowingStateLoss()
            pbStereoPopUpFragment = null
        }
    }
    private fun displayResumeDialog(isStereoQuit: Boolean) {
        if (pbStereoPopUpFragment == null) {
            pbStereoPopUpFragment = PBStereoPopUpFragment()
            // Arguments are set only for the quit case. Otherwise the fragment gets no bundle.
            if (isStereoQuit) {
                val bundle = Bundle()
                bundle.putString("stereo_msg_type", "QUIT_STEREO")
                pbStereoPopUpFragment?.setArguments(bundle)
            }
            pbStereoPopUpFragment?.show(supportFragmentManager, "pbStereoPopUpDialog")
        }
    }
    private fun checkAndShowGripSoftwareUpgradePopup() {
        // Hides the party layout unconditionally before the grip update popup opens.
        deviceInPartyLayout?.visibility = View.GONE
        showUpgradeGripSoftwareUpdatePopup(true)
    }
}
