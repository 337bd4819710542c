package com.quavorio.jbl.portable.ui.activities

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.quavorio.jbl.portable.BaseActivity
import com.quavorio.jbl.portable.BaseViewModelFactory
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.activities.maintab.ConnectDeviceType
import com.quavorio.jbl.portable.ui.activities.stereo.StereoGroupDashboardActivity
import com.quavorio.jbl.portable.ui.fragments.HmAddToPlaylistDialogFragment
import com.quavorio.jbl.portable.ui.fragments.RadioSourceSelectionDialogFragment
import com.quavorio.jbl.portable.ui.fragments.StereoDashboardPopUpFragment
import com.quavorio.jbl.portable.ui.lib.OnActionListener
import com.quavorio.jbl.portable.ui.lib.OnRenameListener
import com.quavorio.log.Logger
import com.quavorio.sdk.DeviceMgr
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.utils.AuraCastStatus
import com.quavorio.sdk.utils.DeviceRole
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.LLSSupportType

class NewDashboardActivity : BaseActivity<NewDashboardActivityViewModel>(),
    View.OnClickListener, OnActionListener, OnRenameListener,
    RadioSourceSelectionDialogFragment.OnButtonClickListener {

    companion object {
        private const val TAG = "NewDashboardActivity"
        /**
         * Carries the main device connectAddress to StereoGroupDashboardActivity.
         */
        const val ARG_DEVICE_HOLDER = "KEY_DEVICE_HOLDER"
        private const val MSG_DISMISS_STEREO_POPUP = 500
        private const val MSG_HANDLE_LLS_RESUME = 502
    }

    private var isGripSoftwareUpdatePopupDisplaying = false
    private var deviceInPartyLayout: ConstraintLayout? = null
    /**
     * Written by isDeviceInLLSResume on every return path.
     */
    private var isSecondaryFound = false
    private var stereoDashboardPopUpFragment: StereoDashboardPopUpFragment? = null
    private var deviceName = ""

    var notification_layout: ConstraintLayout? = null


    var popDialogFragment: HmAddToPlaylistDialogFragment? = null

    private var messageHandler = MessageHandler(this)


    /**
     * Returns true when the LLS notification should be shown, and sets isSecondaryFound as a side
     * effect on every path. True with isSecondaryFound means stereo resume; true without it means
     * the main device is standalone.
     */
    private fun isDeviceInLLSResume(): Boolean {
        Logger.d(TAG, "LLS_Notif mainDevice with AC status: " + mainDevice?.auraCastStatus + " and GrpId : " + mainDevice?.stereoGroupId + " and Role : " + mainDevice?.role
                    + " == " + mainDevice?.isAirTouchStereoConnected)
        // Needs LLS support, a group id that is either null or not "00", and
        // isAirTouchStereoConnected exactly false. A null connection state fails this check.
        if (mainDevice?.supportLLS == LLSSupportType.LLS && (mainDevice?.stereoGroupId == null || mainDevice?.stereoGroupId != "00")
            && mainDevice?.isAirTouchStereoConnected == false) {
            if (mainDevice != null) {
                var nearbyList: MutableList<HmDevice>? = null
                //If main is go4go case handle the 2 devices, not pair a go4 duo with 2 go3 for example
                if (DeviceUtils.isSupportedFeature(mainDevice!!.devicePid, "AIR_TOUCH_STEREO")) {
                    // A Go4 duo left pid pairs only with right pids. A main device without the
                    // left pid looks for left pids instead.
                    nearbyList =
                        viewModel?.getDeviceList(mainDevice!!.platform)?.filter { it.platform == mainDevice!!.platform }?.filter { deviceItem ->
                            if (DeviceUtils.isGo4DuoLeftPid(mainDevice!!.devicePid))
                                DeviceUtils.isGo4DuoRightPid(deviceItem.devicePid)
                            else
                                DeviceUtils.isGo4DuoLeftPid(deviceItem.devicePid)
                        }?.toMutableList()
                } else {
                    // devices on the same platform with the same pid
                    nearbyList =
                            viewModel?.getDeviceList(mainDevice!!.platform)?.filter { deviceItem-> deviceItem.platform == mainDevice!!.platform && deviceItem.devicePid == mainDevice!!.devicePid }
                                    ?.toMutableList()
                }
                // Removing main stops it from matching its own group id below.
                nearbyList?.remove(mainDevice)
                if (nearbyList != null) {
                    Logger.d(TAG, " nearbyList size : " + nearbyList.size)
                    for (device in nearbyList) {
                        Logger.d(
                            TAG,
                            "Secondary device found : " + device.deviceMAC + " and " + device.deviceName
                        )
                        Logger.d(
                            TAG, "LLS_Notif Secondary found with AC status: " + device.auraCastStatus + " and GrpId : " + device.stereoGroupId + " and Role : " + device.role
                        )
                        // This is an exact match on the group id, so it is case-sensitive.
                        if (device.stereoGroupId != null && mainDevice?.stereoGroupId != null && mainDevice != null && mainDevice!!.stereoGroupId.equals(
                                device.stereoGroupId
                            )
                        ) {
                            // The first secondary whose group id matches decides the result. If
                            // main is NORMAL with Auracast off, a secondary that also has Auracast
                            // off gives standalone (true). A secondary with Auracast on suppresses
                            // the notification (false). Any other main state gives stereo resume.
                            if (mainDevice!!.auraCastStatus != AuraCastStatus.AURACAST && mainDevice!!.role == DeviceRole.NORMAL) {
                                if (device.auraCastStatus != AuraCastStatus.AURACAST) {
                                    Logger.d(
                                        TAG,
                                        "LLS_Notif Secondary found but with Primary in AC OFF, so Primary is in Stand Alone State"
                                    )
                                    isSecondaryFound = false
                                    return true
                                } else {
                                    Logger.d(
                                        TAG,
                                        "LLS_Notif Secondary found but with AC ON, so do not display the notification"
                                    )
                                    isSecondaryFound = false

                                    return false
                                }
                            } else {
                                Logger.d(
                                    TAG,
                                    "LLS_Notif Secondary found and Primary is with AC ON , so display Stereo Resume State"
                                )
                                isSecondaryFound = true
                                return true
                            }
                        }
                    }
                    // Nearby devices were found but none shares the main group id, so the main
                    // device is standalone and the notification still shows.
                    Logger.d(TAG, "LLS_Notif Secondary is not found and Primary is in Stand Alone State")
                    isSecondaryFound = false
                    return true
                }
            }
        }
        // Reached when LLS or group preconditions fail, or when the view model is null and no list
        // was built.
        isSecondaryFound = false
        return false
    }

    fun showDeviceInPartyDialog() {
        // Hides the layout only when it is visible and the grip software update popup is not
        // showing.
        if(deviceInPartyLayout != null&&deviceInPartyLayout!!.visibility == View.VISIBLE&&!isGripSoftwareUpdatePopupDisplaying) {

            deviceInPartyLayout?.visibility = View.GONE
        }
    }


    /**
     * Repeats every 1000 ms through MSG_HANDLE_LLS_RESUME until a secondary MAC resolves. Only
     * then does it switch to the stereo dashboard.
     */
    private fun handleLLSResume() {
        Logger.d(TAG, "handleLLSResume called")
        mainDevice?.secMacAddress = getSecMacAddress(mainDevice?.stereoGroupId)
        if (mainDevice?.secMacAddress == null || mainDevice?.secMacAddress?.isEmpty() == true) {
            // secondary not resolved yet, retry later
            messageHandler.sendEmptyMessageDelayed(MSG_HANDLE_LLS_RESUME, 1000)
        } else {
            if (DeviceUtils.isSupportFeatureProtocol4(mainDevice!!.devicePid)) {
                viewModel?.getAudioChannel()
            }
            // Role and group flags are set on main before the stereo dashboard starts. finish()
            // takes this dashboard off the back stack.
            mainDevice?.role = DeviceRole.MASTER
            mainDevice?.isStereoGroup = true
            mainDevice?.isGroupIdExists = true
            val stereoGroupDashActivity = Intent(this, StereoGroupDashboardActivity::class.java)
            stereoGroupDashActivity.putExtra(ARG_DEVICE_HOLDER, mainDevice?.connectAddress)
            startActivity(stereoGroupDashActivity)
            finish()
        }
    }


    /**
     * Returns "" when nothing matches, when the scan list is empty, or when the group id is null,
     * empty or "00". Searches the scan manager list, not the view model list, and the first match
     * wins.
     */
    private fun getSecMacAddress(stereoGrpId: String?): String {
        var secMacAddr = ""
        val dm = DeviceMgr.getScanManager()
        val deviceListFromDM = dm?.deviceList
        if (!deviceListFromDM.isNullOrEmpty() && !stereoGrpId.isNullOrEmpty() && stereoGrpId != "00") {
            for (nearbyDevice in deviceListFromDM) {
                //handle go4 go4 pairing like go3 go4
                if(DeviceUtils.isSupportedFeature(mainDevice!!.devicePid, "AIR_TOUCH_STEREO")) {
                    // Both orders, left/right and right/left, are checked. A main device with
                    // neither duo pid matches nothing on this branch.
                    if((DeviceUtils.isGo4DuoLeftPid(mainDevice!!.devicePid) && DeviceUtils.isGo4DuoRightPid(nearbyDevice.devicePid)) || (DeviceUtils.isGo4DuoRightPid(mainDevice!!.devicePid) && DeviceUtils.isGo4DuoLeftPid(nearbyDevice.devicePid))) {
                        // Skips main itself by MAC.
                        if (nearbyDevice.deviceMAC != mainDevice?.deviceMAC) {
                            Logger.d(
                                TAG,  "device pid : " + nearbyDevice.devicePid
                                        + " and device.deviceMAC " + nearbyDevice.deviceMAC + " and device.stereoGroupId " + nearbyDevice.stereoGroupId + " and mainDevice GrpId : " + stereoGrpId
                            )
                            // Group ids are compared ignoring case, and a secondary with an empty
                            // group id never matches.
                            if (!TextUtils.isEmpty(nearbyDevice.stereoGroupId) && stereoGrpId.equals(
                                    nearbyDevice.stereoGroupId, ignoreCase = true
                                )
                            ) {
                                secMacAddr = nearbyDevice.deviceMAC
                                break
                            }
                        }
                    }
                } else {
                    if (nearbyDevice.devicePid == mainDevice?.devicePid) {
                        if (nearbyDevice.deviceMAC != mainDevice?.deviceMAC) {
                            Logger.d(
                                TAG,  "device pid : " + nearbyDevice.devicePid
                                        + " and device.deviceMAC " + nearbyDevice.deviceMAC + " and device.stereoGroupId " + nearbyDevice.stereoGroupId + " and mainDevice GrpId : " + stereoGrpId
                            )
                            if (!TextUtils.isEmpty(nearbyDevice.stereoGroupId) && stereoGrpId.equals(
                                    nearbyDevice.stereoGroupId, ignoreCase = true
                                )
                            ) {
                                secMacAddr = nearbyDevice.deviceMAC
                                break
                            }
                        }
                    }
                }
            }
        }
        return secMacAddr
    }


    /**
     * dismissAllowingStateLoss avoids an exception after the state is saved. Clearing the field
     * lets displayStereoQuitFailDialog create a new popup.
     */
    private fun dismissStereoPopUpDialog() {
        if (stereoDashboardPopUpFragment != null) {
            Logger.d(TAG, "stereoDashboardPopUpFragment.dismiss() called")
            stereoDashboardPopUpFragment?.dismissAllowingStateLoss()
            stereoDashboardPopUpFragment = null
        }
    }


    private fun displayStereoQuitFailDialog(secDevName: String?, secChannelName: String?) {
        // Only one stereo popup exists at a time, so repeat calls are ignored while one is
        // showing.
        if (stereoDashboardPopUpFragment == null) {
            Logger.d(
                TAG,
                "displayStereoQuitFailDialog called : " + secDevName + " and " + secChannelName
            )
            stereoDashboardPopUpFragment = StereoDashboardPopUpFragment()
            stereoDashboardPopUpFragment?.setListener(object : StereoDashboardPopUpFragment.DialogListener {

                override fun dismissDialog() {
                    Logger.d(TAG, "stereoDashboardPopUpFragment dismissDialog")
                    // Clears any pending auto-dismiss, so it cannot fire after this popup is gone.
                    messageHandler.removeMessages(MSG_DISMISS_STEREO_POPUP)
                    dismissStereoPopUpDialog()
                }
            })
            // Defaults to true when there is no main device.
            val isAuracastSupported: Boolean = mainDevice?.let {
                DeviceUtils.isSupportedFeature(
                    it.devicePid, "AURACAST_SUPPORT"
                )
            } ?: true
            val bundle = Bundle()
            bundle.putString("secondary_speaker_name", secDevName)
            bundle.putBoolean(
                "auracast_support_device", isAuracastSupported
            )
            bundle.putString("secondary_speaker_channel_name", secChannelName)
            stereoDashboardPopUpFragment?.arguments = bundle
            stereoDashboardPopUpFragment?.show(supportFragmentManager, "stereoDashboardPopUpDialog")
        }
    }


    /**
     * Built from this activity's viewModelStore, so the same instance is returned across
     * configuration changes.
     */
    override fun createViewModel(): NewDashboardActivityViewModel {
        return ViewModelProvider(
            viewModelStore,
            BaseViewModelFactory.getInstance()
        )[NewDashboardActivityViewModel::class.java]
    }

    /**
     * The layout is hidden when showStereoNotif is off or main supports LLS. Otherwise it follows
     * isEnabled.
     */
    fun updateStereoNotification(isEnabled: Boolean) {



        if(ConnectDeviceType.showStereoNotif) {
            if (mainDevice?.supportLLS == LLSSupportType.LLS) {
                notification_layout?.visibility = View.GONE
            } else {
                Logger.d("Robin", "updateStereoNotification called : $isEnabled")
                if (isEnabled) {
                    // Only a GONE layout is switched to VISIBLE, so an INVISIBLE one stays as it
                    // is.
                    if (notification_layout?.visibility == View.GONE) {
                        notification_layout?.visibility = View.VISIBLE
                    }
                } else if (!isEnabled) {
                    notification_layout?.visibility = View.GONE
                }
            }
        }else{
            notification_layout?.visibility = View.GONE
        }
    }

    private fun showPopUpLouderMusicLongerPlaytimePopup(fromValue: String?) {
        Logger.d(TAG, ("KEY_LOUDER_MUSIC_WITH_LONGER_PLAYTIME called"))
        // popDialogFragment is shared by the three popups. While it is non-null, none of them
        // shows again.
        if (popDialogFragment == null) {
            val bundle = Bundle()
            bundle.putString("custom", fromValue)
            bundle.putString("DEVICE MODEL NAME", mainDevice?.deviceName)
            // Labels the popup Auracast when Auracast is on or the pid has
            // NON_PARTY_BOOST_SUPPORT. Otherwise it uses PartyBoost.
            if (mainDevice?.auraCastStatus == AuraCastStatus.AURACAST || DeviceUtils.isSupportedFeature(
                    mainDevice!!.devicePid, "NON_PARTY_BOOST_SUPPORT"
                )
            ) bundle.putString(
                "key_new_party_boost_ui_enabled", getString(R.string.auracast)
            )
            else bundle.putString("key_new_party_boost_ui_enabled", getString(R.string.partyboost))
            val fragment = HmAddToPlaylistDialogFragment()
            fragment.arguments = bundle
            fragment.setListener(
                LouderMusicPopupListener(
                    fragment, this
                )
            )
            fragment.show(
                supportFragmentManager, "KEY_LOUDER_MUSIC_WITH_LONGER_PLAYTIME"
            )
            popDialogFragment = fragment
        }
    }

    private fun showSmartMicInUse() {

        Logger.d(TAG, ("showSmartMicInUse called"))
        if (popDialogFragment == null) {
            val bundle = Bundle()
            bundle.putString("custom", "KEY_SMART_MIC_IN_USE_CARD")
            val fragment = HmAddToPlaylistDialogFragment()
            fragment.arguments = bundle
            fragment.setListener(
                SmartMicInUsePopupListener(
                    fragment, this
                )
            )
            fragment.show(
                supportFragmentManager, "KEY_SMART_MIC_IN_USE_CARD"
            )
            popDialogFragment = fragment
        }
    }

    private fun showMicDisabledPopup(disabledFeature: String?) {
        Logger.d(TAG, ("showMicDisabledPopup called for $disabledFeature"))
        if (popDialogFragment == null) {
            // Uses an empty name when there is no main device.
            val deviceName = mainDevice?.deviceName ?: ""
            val bundle = Bundle()
            // Uses the same card key and tag as showSmartMicInUse. Only the model name and
            // DISABLED_FEATURE extras differ.
            bundle.putString("custom", "KEY_SMART_MIC_IN_USE_CARD")
            bundle.putString("DEVICE MODEL NAME", deviceName)
            bundle.putString("DISABLED_FEATURE", disabledFeature)
            val fragment = HmAddToPlaylistDialogFragment()
            fragment.arguments = bundle
            fragment.setListener(
                MicDisabledPopupListener(
                    fragment, this
                )
            )
            fragment.show(
                supportFragmentManager, "KEY_SMART_MIC_IN_USE_CARD"
            )
            popDialogFragment = fragment
        }
    }

}
