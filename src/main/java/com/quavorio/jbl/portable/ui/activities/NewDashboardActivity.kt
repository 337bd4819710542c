package com.quavorio.jbl.portable.ui.activities

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.quavorio.jbl.portable.BaseActivity
import com.quavorio.jbl.portable.model.PresetModel
import com.quavorio.jbl.portable.ui.activities.stereo.HmProductAnotherPartyDialog
import com.quavorio.jbl.portable.ui.activities.stereo.HmStartStereoEffectDialog
import com.quavorio.jbl.portable.ui.customviews.AppImageView
import com.quavorio.jbl.portable.ui.customviews.BannerBGView
import com.quavorio.jbl.portable.ui.customviews.BassBoostCard
import com.quavorio.jbl.portable.ui.customviews.BassBoostLightCard
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.ui.customviews.ElasticScrollView
import com.quavorio.jbl.portable.ui.customviews.GripBrightnessCard
import com.quavorio.jbl.portable.ui.customviews.GripColorModeCard
import com.quavorio.jbl.portable.ui.customviews.HMCardEQ2View
import com.quavorio.jbl.portable.ui.customviews.HMCardEQView
import com.quavorio.jbl.portable.ui.customviews.HmBatteryStatusCard
import com.quavorio.jbl.portable.ui.customviews.HmNormalCard
import com.quavorio.jbl.portable.ui.customviews.HmSimpleCard
import com.quavorio.jbl.portable.ui.customviews.HmSwitchSimpleCard
import com.quavorio.jbl.portable.ui.customviews.RadioPresetCard
import com.quavorio.jbl.portable.ui.customviews.SCardView
import com.quavorio.jbl.portable.ui.customviews.TextViewWithImages
import com.quavorio.jbl.portable.ui.fragments.AmbientSoundFragment
import com.quavorio.jbl.portable.ui.fragments.BannerVimicroFragment
import com.quavorio.jbl.portable.ui.fragments.BassBoostInfoDialogFragment
import com.quavorio.jbl.portable.ui.fragments.EQFragment
import com.quavorio.jbl.portable.ui.fragments.EQFragmentViewModel
import com.quavorio.jbl.portable.ui.fragments.GripAmbientSoundFragment
import com.quavorio.jbl.portable.ui.fragments.GripLightShowFragment
import com.quavorio.jbl.portable.ui.fragments.HmAddToPlaylistDialogFragment
import com.quavorio.jbl.portable.ui.fragments.HmDialogFragment
import com.quavorio.jbl.portable.ui.fragments.HmRounderDialogFragment
import com.quavorio.jbl.portable.ui.fragments.LightShowColorPickerGripFragment
import com.quavorio.jbl.portable.ui.fragments.PBStereoPopUpFragment
import com.quavorio.jbl.portable.ui.fragments.RadioSourceSelectionDialogFragment
import com.quavorio.jbl.portable.ui.fragments.StereoCancellableDialogFragment
import com.quavorio.jbl.portable.ui.fragments.StereoDashboardPopUpFragment
import com.quavorio.jbl.portable.ui.fragments.eq.fragment.EQTheme2Adapter
import com.quavorio.jbl.portable.ui.fragments.eq.models.EQPresetListModel
import com.quavorio.jbl.portable.ui.lib.OnActionListener
import com.quavorio.jbl.portable.ui.lib.OnRenameListener
import com.quavorio.jbl.portable.ui.tuner3.RadiosViewModel
import com.quavorio.log.Logger
import com.quavorio.sdk.message.AKMPresetEQPayload
import com.quavorio.sdk.message.AdvancedPresetEQPayload
import com.quavorio.sdk.message.DefaultPresetEQPayload
import com.quavorio.sdk.message.EQCategory
import com.quavorio.sdk.protocol4.cmd.PortableControl
import com.quavorio.sdk.utils.AudioChannel
import com.quavorio.sdk.utils.AuraCastStatus
import com.quavorio.sdk.utils.DeviceRole
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.utils.SharePreferenceHelper
import java.util.Locale

class NewDashboardActivity : BaseActivity<NewDashboardActivityViewModel>(), View.OnClickListener,
    OnActionListener, OnRenameListener, RadioSourceSelectionDialogFragment.OnButtonClickListener {

    lateinit var eqViewModel: EQFragmentViewModel

    private var displayedTunerSelectionMap: Map<String, String> = HashMap()

    companion object {
        const val TAG = "NewDashboardActivity"
        // Message codes for messageHandler must be unique. Code 507 is taken by
        // MSG_STEREO_DISMISS_FAILURE at the end of this list.
        private const val MSG_STEREO_QUIT_FAIL_DISMISS = 500
        private const val MSG_START_STEREO_DIALOG_SHOW = 501
        private const val MSG_LL_STEREO_GROUP_RESUME_SUCCESS = 502
        private const val MSG_START_STEREO_SCAN = 503
        private const val MSG_PLAYTIME_BOOST_STATUS = 504
        private const val MSG_CHECK_SECONDARY_LLS = 505
        private const val MSG_STEREO_RESUME_FAILURE = 506

        private const val MSG_BASS_BOOST_STATUS = 508
        private const val MSG_LIGHT_SHOW_STATUS = 509
        private const val MSG_LIGHT_BRIGHTNESS_STATUS = 510
        private const val MSG_LIGHT_SPEED_STATUS = 511
        private const val MSG_LIGHT_TEMPERATURE_STATUS = 512
        private const val MSG_LIGHT_COLOR_STATUS = 513
        private const val MSG_UPDATE_SCREEN_DISPLAY = 514
        private const val MSG_LIGHT_COLOR_MODE_STATUS = 515
        private const val MSG_BASS_BOOST_LIGHT_STATUS = 516
        private const val MSG_LIGHT_STATUS = 517
        private const val MSG_STEREO_DISMISS_FAILURE = 507

        // Because this lives in the companion object, it is shared by every instance and survives
        // activity recreation within the same process.
        private var isNotNowClicked = false
    }

    private var nextImageView: AppImageView? = null
    private var gripLightShowCard: View? = null
    private var gripColorModeCard: GripColorModeCard? = null
    private var gripBrightnessCard: GripBrightnessCard? = null
    private var bassBoostLightCard: BassBoostLightCard? = null

    private var sentEQSettingEvent = false

    private var llsGroupName: CustomFontTextView? = null
    private var labelTextView: TextViewWithImages? = null
    private var gripColorLayout: SCardView? = null
    var bannerBGView: BannerBGView? = null
    var vimicroBannerFragment: BannerVimicroFragment? = null

    private var lightShowCardFragment: Fragment? = null
    private var partyBoostCardNew: HmNormalCard? = null
    private var partyBoostCardOld: HmNormalCard? = null
    private var pbStereoCardNew: HmNormalCard? = null

    private var isSecondaryFound = false
    private var isBassBoostChecked = false
    private var counterfeitDeviceDialog: HmRounderDialogFragment? = null
    private var isGripSoftwareUpdatePopupDisplaying = false
    private var productAnotherPartyDialog: HmProductAnotherPartyDialog? = null
    var stereoEffectDialog: HmStartStereoEffectDialog? = null

    private var isPageRereshRole = false
    private var lastClickTime: Long = 0
    private var stereoCancellableDialogFragment: StereoCancellableDialogFragment? = null
    private var bassBoostInfoDialogFragment: BassBoostInfoDialogFragment? = null

    // Set default EQ to be Theme2
    private var isEQTheme2 = true
    var presetModelList: List<PresetModel> = emptyList()
    private var isLongTap: Boolean = false



    var popDialogFragment: HmAddToPlaylistDialogFragment? = null


    var playTimePresetModelList: List<PresetModel> = emptyList()


    var isEQFirstEdit = true

    private var stereoNotifDesc: CustomFontTextView? = null

    private var allowRadioCardClick: Boolean = true

    private var radioViewModel: RadiosViewModel? = null

    var deviceName: String = ""

    private var scrollView: ElasticScrollView? = null

    private var otaCardNew: SCardView? = null
    private var softwareUpdatePopupText: CustomFontTextView? = null
    private var closeOTAUpdateView: ImageView? = null
    private var isOTAAvailable = false
    private var mOTACheckDialog: HmDialogFragment? = null
    private var cardUserGuide: HmSimpleCard? = null
    private var cardFeedbackTone: HmSwitchSimpleCard? = null
    private var cardsContainer: LinearLayout? = null
    private var cardsContainerTopMargin = 0
    private var tvFrequency: TextViewWithImages? = null
    private var img_stereo_icon: ImageView? = null

    private var mEqPopupDialog: HmDialogFragment? = null

    private var screenDisplaySeekBar: SeekBar? = null
    private var screenDisplayTitle: TextViewWithImages? = null

    private var crcOfBTAddress = ""

    private val DEBOUNCE_TIME = 200

    private var messageHandler: MessageHandler = MessageHandler(this)

    private var stationPlaying = false

    private var isStereoUngrouped = false
    private var mLLSUngroupDialog: HmProductAnotherPartyDialog? = null
    private var animationLayout: LinearLayout? = null
    private var deviceInPartyLayout: ConstraintLayout? = null

    private var serialNumberCardView: HmNormalCard? = null
    private var productSettingCard: HmNormalCard? = null
    private var batteryStatusCard: HmBatteryStatusCard? = null
    private var powerSavingCard: HmNormalCard? = null
    private var eqPresetsList: EQPresetListModel? = null
    private var playTimeBoostCard: HmNormalCard? = null
    private var gripAmbientSoundFragment: GripAmbientSoundFragment? = null
    private var gripLightShowCardFragment: GripLightShowFragment? = null
    private var colorPickerFragment: LightShowColorPickerGripFragment? = null
    private var bassBoostCard: BassBoostCard? = null
    private var isBassBoostPlusChecked: Boolean = false
    private var screenDisplayCard: SCardView? = null
    private var eqCard: HMCardEQView? = null
    private var eq2Card: HMCardEQ2View? = null
    private var ivAudioSource: ImageView? = null
    private var eqFragment: EQFragment? = null
    private var pbStereoPopUpFragment: PBStereoPopUpFragment? = null
    private var stereoDashboardPopUpFragment: StereoDashboardPopUpFragment? = null
    private var colorButtonGroup:ConstraintLayout? = null
    private var isCounterfeitDeviceFound = false
    private var asFragment: AmbientSoundFragment? = null
    private var radioCardView: RadioPresetCard? = null
    private var gripColorEditButton: TextView? = null
    private var colorEditContent : CustomFontTextView? = null

    private var notification_layout: ConstraintLayout? = null


    /**
     * Registered in a field initializer because registerForActivityResult must run before the
     * activity reaches STARTED. Registering later, such as in a click handler, throws
     * IllegalStateException.
     */
    private val stereoForResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                // With no extras, the secondary counts as enabled, so no failure dialog is shown.
                var secBleStatus: Boolean = true
                var data = result.data
                if(data != null){
                    secBleStatus = data.getBooleanExtra("secBleStatus", true)
                }
                val secDevName = result.data?.getStringExtra("secDevName")
                // If no channel comes back, the lowercased STEREO_RIGHT channel name is used in
                // the failure dialog.
                val secChannelName = result.data?.getStringExtra("secChannelName")?:AudioChannel.STEREO_RIGHT.channelName.lowercase(
                    Locale.getDefault())
                Logger.d(TAG, "secBleStatus in stereoForResult is $secBleStatus")
                Logger.d(TAG, "secDevName in stereoForResult is $secDevName")
                Logger.d(TAG, "secChannelName in stereoForResult is $secChannelName")
                // The quit-failure dialog appears only when a secondary device name came back and
                // its BLE status is false. An empty or missing name never triggers it.
                if(secDevName != null && secDevName.isNotEmpty() && secDevName != "" && !secBleStatus){
                    // enable might failed on secondary device , display failed dialog
                    messageHandler.sendEmptyMessageDelayed(MSG_STEREO_QUIT_FAIL_DISMISS, 6500)
                    // MSG_STEREO_QUIT_FAIL_DISMISS is queued for 6500 ms and the dialog is posted
                    // 200 ms later, so the two are about 6.3 s apart.
                    messageHandler.postDelayed({ displayStereoQuitFailDialog(secDevName, secChannelName) }, 200)
                }
            } else {
                // Any result other than RESULT_OK closes the stereo effect dialog.
                // dismissAllowingStateLoss avoids an IllegalStateException if the result arrives
                // after the state was saved.
                if ((stereoEffectDialog != null && ( stereoEffectDialog!!.isVisible || stereoEffectDialog!!.isAdded))) {
                    stereoEffectDialog!!.dismissAllowingStateLoss()
                }
                // Drops a pending MSG_START_STEREO_DIALOG_SHOW so the dialog is not reopened after
                // the flow was cancelled.
                messageHandler.removeMessages(MSG_START_STEREO_DIALOG_SHOW)
            }
        }

    /**
     * Checks run in order: mic connected, then the device must be NORMAL and not in Auracast, then
     * EQ must not be locked. Only after all three pass is anything sent to the device.
     */
    private val eq2SelectedListener = EQTheme2Adapter.OnItemSelectedListener { eqPresetModel,isFirstEdit ->

        Logger.d(TAG,"eq2SelectedListener ${eqPresetModel}")

        if (mainDevice != null && mainDevice.micConnectionStatus == 1) {
            Logger.d(
                TAG,
                "Device is in MIC Connected status == ${mainDevice?.micConnectionStatus}"
            )
            showMicDisabledPopup("EQ")
            return@OnItemSelectedListener
        }

        if (mainDevice?.role == DeviceRole.NORMAL && mainDevice?.auraCastStatus != AuraCastStatus.AURACAST) {
            // EQ is locked when the first advanced EQ setting is on RESERVED_1, or when a 7-band
            // EQ device has playtime boost on (status 1). Either case shows EQ_IS_DISABLED
            // instead.
            if ((mainDevice?.advancedEQSettings?.get(0)?.activeCategoryId != EQCategory.RESERVED_1)
                && (!((DeviceUtils.is7BandEQ(mainDevice) || DeviceUtils.is7BandEQUIOnly(
                    mainDevice
                )) && mainDevice?.playtimeBoostStatus == 1))
            ) {


                // On a first edit, custom EQ is sent and the custom EQ screen opens. The selection
                // is not stored under CURRENT_SELECTED_EQ in this case.
                if (isFirstEdit) {
                    Logger.d(TAG, "First time EQ edit")

                    // If this ser didn't edit EQ PAge then we need to send EQ Data to device.
                    if (DeviceUtils.isSupportFeatureProtocol4(mainDevice.devicePid)) {
                        PortableControl.setCustomEQData(mainDevice, null)
                    } else {
                        setCustomEQMode()
                    }
                    launchCustomEQScreen()

                } else {
                    Logger.d(TAG, "eqPresetModel: $eqPresetModel")
                    var selectedEQCategory: String? = eqPresetModel.name
                    if (eqPresetModel.name?.contains("SIGNATURE") == true) {
                        // Any SIGNATURE variant maps to the SIGNATURE category
                        selectedEQCategory = "SIGNATURE"
                    }
                    // A null name falls back to CUSTOM. A name that is not an EQCategory constant
                    // makes valueOf throw IllegalArgumentException.
                    val selectedCategoryValue =
                        EQCategory.valueOf(selectedEQCategory ?: "CUSTOM")

                    if (selectedCategoryValue != EQCategory.CUSTOM) {
                        eq2Card?.updateEditButton(View.GONE)

                        // In this branch selectedEQCategory is never null, because a null name
                        // resolves to CUSTOM above.
                        val categoryId = eqViewModel.getEQCategoryId(selectedEQCategory ?: "")


                        // The payload type depends on the device PID. Xtreme4 PIDs get
                        // AKMPresetEQPayload and every other PID gets DefaultPresetEQPayload.
                        val advancedPresetEQPayload: AdvancedPresetEQPayload =
                            if (DeviceUtils.isXtreme4Pid(mainDevice?.devicePid)) AKMPresetEQPayload() else DefaultPresetEQPayload()

                        // This early return also skips the SOUND BOOST popup and the
                        // CURRENT_SELECTED_EQ save below.
                        if (presetModelList.isEmpty()) {
                            Logger.e(TAG, "presetModelList is empty !!!")
                            return@OnItemSelectedListener
                        }

                        // Presets are matched by categoryId against the category name, so
                        // "SIGNATURE" matches every SIGNATURE variant. If nothing matches, the
                        // first preset's params are sent.
                        val paramModel =
                            presetModelList.firstOrNull { it.categoryId == selectedEQCategory }?.params
                                ?: presetModelList[0].params // get the coefficient data

                        advancedPresetEQPayload.categoryId = categoryId
                        advancedPresetEQPayload.params = paramModel
                        eqViewModel.setPresetEQMode(advancedPresetEQPayload)

                    } else {
                        // CUSTOM is re-applied on the device as well, not only in the edit state.
                        setEQEditBasedOnUserPreference()


                        if (DeviceUtils.isSupportFeatureProtocol4(mainDevice.devicePid)) {
                            PortableControl.setCustomEQData(mainDevice, null)
                        } else {
                            setCustomEQMode()
                        }
                    }

                    // The louder-music popup is shown at most once. The flag is saved before the
                    // popup opens, so dismissing it does not bring it back.
                    if (eqPresetModel.displayName?.contains("SOUND BOOST") == true) {
                        if (!SharePreferenceHelper.getBoolean(
                                this@NewDashboardActivity,
                                "key_louder_music_with_longer_playtime",
                                false
                            )
                        ) {
                            SharePreferenceHelper.setBoolean(
                                this@NewDashboardActivity,
                                "key_louder_music_with_longer_playtime", true
                            )
                            showPopUpLouderMusicLongerPlaytimePopup("key_louder_music_with_longer_playtime")
                        }
                    }

                    // The raw preset name is saved, not the collapsed "SIGNATURE" category, so
                    // each SIGNATURE variant is kept distinct.
                    SharePreferenceHelper.setString(
                        this@NewDashboardActivity,
                        "CURRENT_SELECTED_EQ",
                        eqPresetModel.name
                    )

                    Logger.d(
                        TAG,
                        "SELECTED EQ= " + SharePreferenceHelper.getString(
                            this@NewDashboardActivity,
                            "CURRENT_SELECTED_EQ",
                            ""
                        )
                    )

                }

            } else {
                showPopUpLouderMusicLongerPlaytimePopup("EQ_IS_DISABLED")
            }
        } else {
            showPopUpLouderMusicLongerPlaytimePopup("KEY_DISABLE_EQ_FOR_AC_PB")
        }

    }


}
