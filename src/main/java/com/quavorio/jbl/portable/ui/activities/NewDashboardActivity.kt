package com.quavorio.jbl.portable.ui.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.transition.Fade
import android.transition.Transition
import android.transition.TransitionManager
import android.transition.TransitionSet
import android.util.Log
import android.view.SoundEffectConstants
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.play.core.review.ReviewManagerFactory
import com.quavorio.jbl.portable.BaseActivity
import com.quavorio.jbl.portable.BaseViewModel
import com.quavorio.jbl.portable.BaseViewModelFactory
import com.quavorio.jbl.portable.JBLConnectBaseApplication
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.constants.Constants
import com.quavorio.jbl.portable.model.ClickEventType
import com.quavorio.jbl.portable.model.PresetModel
import com.quavorio.jbl.portable.model.SpeakerPartyBoostStatus
import com.quavorio.jbl.portable.parser.EQConfigParser
import com.quavorio.jbl.portable.storage.JBLConnectPreferences
import com.quavorio.jbl.portable.ui.activities.batteryStatus.BatteryStatusInfoActivity
import com.quavorio.jbl.portable.ui.activities.blacklist.UnSupportCodeConfigs
import com.quavorio.jbl.portable.ui.activities.maintab.ConnectDeviceType
import com.quavorio.jbl.portable.ui.activities.ota.OTAInfoActivity
import com.quavorio.jbl.portable.ui.activities.stereo.HmProductAnotherPartyDialog
import com.quavorio.jbl.portable.ui.activities.stereo.HmStartStereoEffectDialog
import com.quavorio.jbl.portable.ui.activities.stereo.StereoGroupDashboardActivity
import com.quavorio.jbl.portable.ui.customviews.AppImageView
import com.quavorio.jbl.portable.ui.customviews.BannerBGUtil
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
import com.quavorio.jbl.portable.ui.customviews.HmToast
import com.quavorio.jbl.portable.ui.customviews.RadioPresetCard
import com.quavorio.jbl.portable.ui.customviews.SCardView
import com.quavorio.jbl.portable.ui.customviews.TextViewWithImages
import com.quavorio.jbl.portable.ui.customviews.ThreeLevelProgressDrawable
import com.quavorio.jbl.portable.ui.fragments.newInstance
import com.quavorio.jbl.portable.ui.fragments.AmbientSoundFragment
import com.quavorio.jbl.portable.ui.fragments.BannerVimicroFragment
import com.quavorio.jbl.portable.ui.fragments.BassBoostInfoDialogFragment
import com.quavorio.jbl.portable.ui.fragments.EQFragment
import com.quavorio.jbl.portable.ui.fragments.EQFragmentViewModel
import com.quavorio.jbl.portable.ui.fragments.GrantLocationServiceFragment
import com.quavorio.jbl.portable.ui.fragments.GripAmbientSoundFragment
import com.quavorio.jbl.portable.ui.fragments.GripLightShowFragment
import com.quavorio.jbl.portable.ui.fragments.HmAddToPlaylistDialogFragment
import com.quavorio.jbl.portable.ui.fragments.HmDialogFragment
import com.quavorio.jbl.portable.ui.fragments.HmRounderDialogFragment
import com.quavorio.jbl.portable.ui.fragments.LightShowColorPickerGripFragment
import com.quavorio.jbl.portable.ui.fragments.LightShowPulse5Fragment
import com.quavorio.jbl.portable.ui.fragments.PBStereoPopUpFragment
import com.quavorio.jbl.portable.ui.fragments.ProductRenameFragment
import com.quavorio.jbl.portable.ui.fragments.RadioSourceSelectionDialogFragment
import com.quavorio.jbl.portable.ui.fragments.StereoCancellableDialogFragment
import com.quavorio.jbl.portable.ui.fragments.StereoDashboardPopUpFragment
import com.quavorio.jbl.portable.ui.fragments.eq.fragment.EQ2Fragment
import com.quavorio.jbl.portable.ui.fragments.eq.fragment.EQPresetsFragment
import com.quavorio.jbl.portable.ui.fragments.eq.fragment.EQTheme2Adapter
import com.quavorio.jbl.portable.ui.fragments.eq.models.EQPresetListModel
import com.quavorio.jbl.portable.ui.fragments.eq.models.EQPresetModel
import com.quavorio.jbl.portable.ui.fragments.productInformation.DeviceUsageSummaryFragment
import com.quavorio.jbl.portable.ui.fragments.productInformation.ProductInformationFragment
import com.quavorio.jbl.portable.ui.lib.OnActionListener
import com.quavorio.jbl.portable.ui.lib.OnRenameListener
import com.quavorio.jbl.portable.ui.tuner3.RadioUtils
import com.quavorio.jbl.portable.ui.tuner3.RadiosFragment
import com.quavorio.jbl.portable.ui.tuner3.RadiosViewModel
import com.quavorio.jbl.portable.utils.AppUtils
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.log.Logger
import com.quavorio.rating.RatingInAppMgr
import com.quavorio.rating.model.RatingGuideType
import com.quavorio.rating.model.UserAction
import com.quavorio.sdk.DeviceMgr
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.device.oneTouchMusicButtonSettings
import com.quavorio.sdk.message.AKMPresetEQPayload
import com.quavorio.sdk.message.AdvancedPresetEQPayload
import com.quavorio.sdk.message.DefaultPresetEQPayload
import com.quavorio.sdk.message.EQCategory
import com.quavorio.sdk.message.LightShowNew
import com.quavorio.sdk.message.PresetStation
import com.quavorio.sdk.message.RadioInfo
import com.quavorio.sdk.protocol4.cmd.PortableControl
import com.quavorio.sdk.utils.AudioChannel
import com.quavorio.sdk.utils.AudioSource
import com.quavorio.sdk.utils.AuraCastStatus
import com.quavorio.sdk.utils.BassBoostStatus
import com.quavorio.sdk.utils.CRC16
import com.quavorio.sdk.utils.DeviceRole
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.JsonUtil
import com.quavorio.sdk.utils.LLSSupportType
import com.quavorio.sdk.utils.LLStereoConnectedType
import com.quavorio.sdk.utils.MD5Util
import com.quavorio.sdk.utils.ScreenDisplay
import com.quavorio.utils.SharePreferenceHelper
import com.ralteto.awsdataanalysisilib.imp.SADataAnalyticManager
import java.io.InputStream
import java.io.InputStreamReader
import java.lang.ref.WeakReference
import java.text.NumberFormat
import java.util.Locale
import java.util.stream.IntStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Listens for taps on every dashboard card, for EQ card actions through onAction, for rename
 * results through onDeviceRename and for the FM or DAB choice from the radio source dialog; all of
 * them act on the same mainDevice.
 */
class NewDashboardActivity : BaseActivity<NewDashboardActivityViewModel>(), View.OnClickListener,
    OnActionListener, OnRenameListener, RadioSourceSelectionDialogFragment.OnButtonClickListener {

    /**
     * Set in onCreate only after initActivity has run, so code reached during initActivity must
     * not read it; the EQ selection listener, setCustomEQMode and the playtime boost toggle all
     * depend on it.
     */
    lateinit var eqViewModel: EQFragmentViewModel
    /**
     * Tuner selections already made, keyed by crcOfBTAddress and loaded from shared preferences in
     * onCreate. A key present here makes onCreate skip choosing a default radio source, and
     * updateRadioCard adds the key each time it draws the radio card.
     */
    private var displayedTunerSelectionMap: MutableMap<String?, String?> = HashMap()

    private var nextImageView: AppImageView? = null
    private var gripLightShowCard: View? = null
    private var gripColorModeCard: GripColorModeCard? = null
    private var gripBrightnessCard: GripBrightnessCard? = null
    private var bassBoostLightCard: BassBoostLightCard? = null

    /**
     * Becomes true once an EQ analytics event is logged, so initACEQEvent sends its event at most
     * once per activity even though PAGE_STATUS_UPDATE_EQ calls it again on every EQ update.
     */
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

    /**
     * Written only by isDeviceInLLSResume: true when a grouped secondary was found while the
     * primary is in Auracast or outside the normal role. updateLLStereoNotification, onClick and
     * gotoCardPartyBoost read it, so call isDeviceInLLSResume first when a fresh value matters.
     */
    private var isSecondaryFound = false
    /**
     * Local mirror of the bass boost switch; switch_bass_boost taps flip it and send it, and
     * updateBassBoostStatus copies the device value back into it.
     */
    private var isBassBoostChecked = false
    private var counterfeitDeviceDialog: HmRounderDialogFragment? = null
    /**
     * deviceInPartyLayout is shared by the stereo notification and the grip software update
     * prompt. This flag says the prompt is the current content, and while it is true the stereo
     * paths leave the layout visible instead of hiding it.
     */
    private var isGripSoftwareUpdatePopupDisplaying = false
    private var productAnotherPartyDialog: HmProductAnotherPartyDialog? = null
    var stereoEffectDialog: HmStartStereoEffectDialog? = null

    /**
     * Set by updateEQPlaytimeBoostStatus when the EQ card is locked, and consumed once by
     * updatePlayTimeBoost, whose next off-path call then returns without re-enabling the EQ card.
     */
    private var isPageRereshRole = false
    /**
     * Time of the last accepted playtime boost toggle, in epoch milliseconds; canHandleClick
     * compares against it.
     */
    private var lastClickTime: Long = 0
    private var stereoCancellableDialogFragment: StereoCancellableDialogFragment? = null
    private var bassBoostInfoDialogFragment: BassBoostInfoDialogFragment? = null

    // Set default EQ to be Theme2
    private var isEQTheme2 = true
    /**
     * EQ presets for this pid from EQConfigParser, filled by checkEQ. A non-empty list selects the
     * themed EQ card and preset payloads; an empty list falls back to EQFragment, and the preset
     * listener returns early rather than index into it.
     */
    var presetModelList: List<PresetModel> = emptyList()
    private var isLongTap: Boolean = false



    /**
     * Single slot shared by the louder-music, smart-mic and mic-disabled popups; each of them
     * shows only while this is null, so these paths open at most one of them at a time.
     */
    var popDialogFragment: HmAddToPlaylistDialogFragment? = null


    /**
     * Playtime boost presets for this pid, read when the card is shown; onCheckedChanged uses the
     * first one to build the preset payload for devices that are not 7-band.
     */
    var playTimePresetModelList: List<PresetModel> = emptyList()


    /**
     * Read from the custom_eq_theme_2_edit_by_user preference in initSelectableFragment.
     */
    var isEQFirstEdit = true

    private var stereoNotifDesc: CustomFontTextView? = null

    /**
     * False while the radio card shows Bluetooth, so tapping the card does not open
     * RadiosFragment; the DAB and FM branches of updateRadioCard set it back to true.
     */
    private var allowRadioCardClick: Boolean = true

    private var radioViewModel: RadiosViewModel? = null

    /**
     * Name passed to RadiosFragment and ProductInformationFragment; seeded from the device in
     * initBanner and replaced by onDeviceRename.
     */
    var deviceName: String = ""

    private var scrollView: ElasticScrollView? = null

    private var otaCardNew: SCardView? = null
    private var softwareUpdatePopupText: CustomFontTextView? = null
    private var closeOTAUpdateView: ImageView? = null
    /**
     * Set by initOtaCard and read by updateOTACard and shouldShowGripUpgradePopup, so those two
     * reflect the last firmware code onChanged delivered.
     */
    private var isOTAAvailable = false
    /**
     * Single slot for the OTA success, failure and resume dialogs; each of them opens only while
     * it is null, and onPause dismisses and clears it.
     */
    private var mOTACheckDialog: HmDialogFragment? = null
    private var cardUserGuide: HmSimpleCard? = null
    private var cardFeedbackTone: HmSwitchSimpleCard? = null
    private var cardsContainer: LinearLayout? = null
    /**
     * Pixel height used as the divisor when initTitleAnimation turns scroll distance into banner
     * alpha; computed in initScrollView, which initActivity calls before initTitleAnimation.
     */
    private var cardsContainerTopMargin = 0
    private var tvFrequency: TextViewWithImages? = null
    private var img_stereo_icon: ImageView? = null

    private var mEqPopupDialog: HmDialogFragment? = null

    private var screenDisplaySeekBar: SeekBar? = null
    private var screenDisplayTitle: TextViewWithImages? = null
    /**
     * CRC of the Bluetooth source address handed in by the intent; it keys the tuner selection and
     * BLE authentication maps in preferences, and stays null when the intent carries none.
     */
    private var crcOfBTAddress: String? = null
    /**
     * Minimum gap between two accepted playtime boost toggles, in milliseconds.
     */
    private val DEBOUNCE_TIME = 1500 // 1.5 seconds in milliseconds

    /**
     * Main-looper handler for the delayed MSG_ codes; onDestroy clears all of its messages.
     */
    private var messageHandler: MessageHandler = MessageHandler(this)

    private var stationPlaying = false

    /**
     * From the stereo_ungrouped intent extra; when true, stereoGroupScan does not refresh the LLS
     * notification.
     */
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
    /**
     * Set by the PAGE_COUNTERFEIT_PRODUCT code; checkAndShowStereoEffect returns early while it is
     * true.
     */
    private var isCounterfeitDeviceFound = false
    private var asFragment: AmbientSoundFragment? = null
    private var radioCardView: RadioPresetCard? = null
    private var gripColorEditButton: TextView? = null
    private var colorEditContent : CustomFontTextView? = null

    private var notification_layout: ConstraintLayout? = null


    /**
     * Registered as a property initializer, so it exists before the activity starts, as the
     * activity result API requires. gotoCardPartyBoost and the notification tap launch it; the
     * result code decides between re-checking Auracast, showing a secondary failure dialog, or
     * tearing down the start stereo dialog.
     */
    private val stereoForResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == StereoPartyboostActivity.RESUME_STEREO) {
                // Only the RESUME_STEREO result code triggers checkAuracastMode.
                viewModel.checkAuracastMode()
            } else if (result.resultCode == Activity.RESULT_OK) {
                // Defaults to true, so a result without data never counts as a secondary failure.
                var secBleStatus: Boolean = true
                var data = result.data
                if(data != null){
                    secBleStatus = data.getBooleanExtra("secBleStatus", true)
                }
                val secDevName = result.data?.getStringExtra("secDevName")
                // Without a channel extra, the channel name falls back to the lowercase name of
                // the right stereo channel.
                val secChannelName = result.data?.getStringExtra("secChannelName")?:AudioChannel.STEREO_RIGHT.name.lowercase(
                    Locale.getDefault())
                Logger.d(TAG, "secBleStatus in stereoForResult is $secBleStatus")
                Logger.d(TAG, "secDevName in stereoForResult is $secDevName")
                Logger.d(TAG, "secChannelName in stereoForResult is $secChannelName")
                // Only a named secondary whose BLE status came back false shows the quit-fail
                // dialog. The dialog opens after 200 ms and MSG_STEREO_QUIT_FAIL_DISMISS closes it
                // 6500 ms after the result, so it stays up about 6.3 seconds unless the user
                // closes it sooner.
                if(secDevName != null && secDevName.isNotEmpty() && secDevName != "" && !secBleStatus){
                    // enable might failed on secondary device , display failed dialog
                    messageHandler.sendEmptyMessageDelayed(MSG_STEREO_QUIT_FAIL_DISMISS, 6500)
                    messageHandler.postDelayed({ displayStereoQuitFailDialog(secDevName, secChannelName) }, 200)
                }
            } else {
                // Any other result code, a cancel for example, closes the start stereo dialog if
                // it is showing or added and drops a pending MSG_START_STEREO_DIALOG_SHOW.
                if ((stereoEffectDialog != null && ( stereoEffectDialog!!.isVisible || stereoEffectDialog!!.isAdded))) {
                    stereoEffectDialog!!.dismissAllowingStateLoss()
                }
                messageHandler.removeMessages(MSG_START_STEREO_DIALOG_SHOW)
            }
        }

    /**
     * Called by the theme-2 EQ adapter when the user picks a preset. Guards run in order: a
     * connected mic shows the mic popup; a non-normal role or Auracast shows the party notice; an
     * active RESERVED_1 category or a 7-band device with playtime boost on shows the EQ-disabled
     * notice. Only after these does a preset or custom EQ go to the device.
     */
    private val eq2SelectedListener = EQTheme2Adapter.OnItemSelectedListener { eqPresetModel,isFirstEdit ->

        Logger.d(TAG,"eq2SelectedListener ${eqPresetModel}")

        // A micConnectionStatus of 1 is read as mic connected, here and across the activity.
        if (mainDevice != null && mainDevice.micConnectionStatus == 1.toByte()) {
            Logger.d(
                TAG,
                "Device is in MIC Connected status == ${mainDevice?.micConnectionStatus}"
            )
            showMicDisabledPopup("EQ")
            return@OnItemSelectedListener
        }

        // EQ changes need the normal role and no Auracast; otherwise the KEY_DISABLE_EQ_FOR_AC_PB
        // popup at the end explains why.
        if (mainDevice?.role == DeviceRole.NORMAL && mainDevice?.auraCastStatus != AuraCastStatus.AURACAST) {
            // Reads the active category from the first advancedEQSettings entry only.
            if ((mainDevice?.advancedEQSettings?.get(0)?.activeCategoryId != EQCategory.RESERVED_1)
                && (!((DeviceUtils.is7BandEQ(mainDevice) || DeviceUtils.is7BandEQUIOnly(
                    mainDevice
                )) && mainDevice?.playtimeBoostStatus == 1.toByte()))
            ) {


                // On the first edit, the custom EQ is sent to the device and then EQ2Fragment is
                // opened.
                if (isFirstEdit) {
                    Logger.d(TAG, "First time EQ edit")

                    // If this ser didn't edit EQ PAge then we need to send EQ Data to device.
                    if (DeviceUtils.isSupportFeatureProtocol4(mainDevice.devicePid)) {
                        // Protocol 4 devices take setCustomEQData with null data; the others get
                        // their stored band levels through setCustomEQMode.
                        PortableControl.setCustomEQData(mainDevice, null)
                    } else {
                        setCustomEQMode()
                    }
                    launchCustomEQScreen()

                } else {
                    Logger.d(TAG, "eqPresetModel: $eqPresetModel")
                    // The preset name doubles as the EQCategory constant name. Any name containing
                    // SIGNATURE collapses to SIGNATURE and a null name to CUSTOM; a name that
                    // matches no EQCategory constant makes valueOf throw IllegalArgumentException.
                    var selectedEQCategory: String? = eqPresetModel.name
                    if (eqPresetModel.name?.contains("SIGNATURE") == true) {
                        // Any SIGNATURE variant maps to the SIGNATURE category
                        selectedEQCategory = "SIGNATURE"
                    }
                    val selectedCategoryValue =
                        EQCategory.valueOf(selectedEQCategory ?: "CUSTOM")

                    if (selectedCategoryValue != EQCategory.CUSTOM) {
                        // The edit button is hidden for any non-custom preset.
                        eq2Card?.updateEditButton(View.GONE)

                        val categoryId = eqViewModel.getEQCategoryId(selectedEQCategory ?: "")


                        // Devices matched by isXtreme4Pid use the AKM payload class and all others
                        // the default one; both get the same category id and params below.
                        val advancedPresetEQPayload: AdvancedPresetEQPayload =
                            if (DeviceUtils.isXtreme4Pid(mainDevice?.devicePid)) AKMPresetEQPayload() else DefaultPresetEQPayload()

                        // An empty preset list means there are no coefficients to send, so the
                        // selection is dropped after logging.
                        if (presetModelList.isEmpty()) {
                            Logger.e(TAG, "presetModelList is empty !!!")
                            return@OnItemSelectedListener
                        }

                        // Coefficients come from the preset whose categoryId equals the category
                        // name; when none matches, the first preset's params are sent instead.
                        val paramModel =
                            presetModelList.firstOrNull { it.categoryId == selectedEQCategory }?.params
                                ?: presetModelList[0].params // get the coefficient data

                        advancedPresetEQPayload.categoryId = categoryId
                        advancedPresetEQPayload.params = paramModel
                        // The category id and params are set on the payload before eqViewModel
                        // sends it.
                        eqViewModel.setPresetEQMode(advancedPresetEQPayload)

                    } else {
                        // Choosing CUSTOM restores the edit button from the user's edit
                        // preference, then sends the custom EQ the same way as the first-edit
                        // path.
                        setEQEditBasedOnUserPreference()


                        if (DeviceUtils.isSupportFeatureProtocol4(mainDevice.devicePid)) {
                            PortableControl.setCustomEQData(mainDevice, null)
                        } else {
                            setCustomEQMode()
                        }
                    }

                    // A SOUND BOOST preset shows its explanation popup once, tracked by the
                    // key_louder_music_with_longer_playtime preference; the flag is written before
                    // the popup opens, so later picks skip it.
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

                    // The preset name is stored under CURRENT_SELECTED_EQ for presets and custom
                    // alike; the log below reads it back.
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
                // Reached when RESERVED_1 is active or a 7-band device has playtime boost on.
                showPopUpLouderMusicLongerPlaytimePopup("EQ_IS_DISABLED")
            }
        } else {
            // Reached for a non-normal role or while Auracast is on.
            showPopUpLouderMusicLongerPlaytimePopup("KEY_DISABLE_EQ_FOR_AC_PB")
        }

    }

    companion object {
        const val TAG = "NewDashboardActivity"
        const val ARG_DEVICE_HOLDER = "KEY_DEVICE_HOLDER"
        /**
         * Wait before the single retry in checkAndShowStereoEffect.
         */
        private const val STEREO_EFFECT_RETRY_DELAY_MS = 3000L
        /**
         * Feature name passed to the mic-disabled popup for the bass boost cards.
         */
        private const val KMG_FEATURE_BASS_BOOST = "BassBoost"
        /**
         * Number of preset slots on the radio card; handlePresetList places station indexes 1 to
         * 6.
         */
        private const val maxStationCount = 6
        // Message codes for messageHandler must be unique.
        private const val MSG_STEREO_QUIT_FAIL_DISMISS = 500
        private const val MSG_START_STEREO_DIALOG_SHOW = 501
        private const val MSG_LL_STEREO_GROUP_RESUME_SUCCESS = 502
        private const val MSG_START_STEREO_SCAN = 503
        private const val MSG_PLAYTIME_BOOST_STATUS = 504
        private const val MSG_CHECK_SECONDARY_LLS = 505
        private const val MSG_STEREO_RESUME_FAILURE = 506
        private const val MSG_STEREO_DISMISS_FAILURE = 507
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

        /**
         * Held in the companion, so it outlives this activity instance within the process. The
         * start stereo dialog's start and dismiss both set it, and checkAndShowStereoEffect shows
         * no dialog while it stays true.
         */
        var isNotNowClicked = false
    }



    // Resumes LLS once the paired secondary device is present in the device list,
    // otherwise schedules another check
    private fun checkForSecondaryLLS() {
        // Checks only while the main device is an LLS member on a left or right channel with its
        // LL stereo group connected. When any of these fails, or no secondary is listed yet, the
        // code below reposts the check, so polling runs every second until a secondary appears or
        // onDestroy clears the queue.
        if (mainDevice?.supportLLS == LLSSupportType.LLS && (mainDevice?.channel == AudioChannel.STEREO_LEFT || mainDevice?.channel == AudioChannel.STEREO_RIGHT) && mainDevice?.isLLStereoGroupConnected() == LLStereoConnectedType.LL_STEREO_CONNECTED) {

            Logger.d(TAG, "checkForSecondaryLLS called")
            // A secondary must share the pid, LLS support and stereo group id, sit on a left or
            // right channel, and have a different MAC.
            val secondDevices = ArrayList(viewModel?.allDeviceList?.filter {
                it.devicePid == mainDevice?.devicePid
                        && it.deviceMAC != mainDevice?.deviceMAC
                        && it.supportLLS == LLSSupportType.LLS
                        && (it.channel == AudioChannel.STEREO_LEFT || it.channel == AudioChannel.STEREO_RIGHT)
                        && it.stereoGroupId.equals(mainDevice?.stereoGroupId)
            } ?: arrayListOf())

            if (secondDevices != null && secondDevices.size > 0) {

                Logger.d(TAG, "Found Secondary device in LLS : ${secondDevices[0]?.deviceMAC} and ${secondDevices[0]?.deviceName}")
                // Any pending MSG_CHECK_SECONDARY_LLS retry is dropped before resuming, so no further check runs after
                // the secondary device is found.
                messageHandler.removeMessages(MSG_CHECK_SECONDARY_LLS)

                // handleLLSResume either switches to the stereo group dashboard or starts its own
                // one-second retry.
                handleLLSResume()

                return
            }
        }

        // Removing the pending MSG_CHECK_SECONDARY_LLS first keeps at most one queued check, even when this runs again
        // before the previous delay ends.
        messageHandler.removeMessages(MSG_CHECK_SECONDARY_LLS)
        messageHandler.sendEmptyMessageDelayed(
            MSG_CHECK_SECONDARY_LLS,
            1000L
        )
    }

    /**
     * Syncs the playtime boost card with the device, where a playtimeBoostStatus of 1 means on.
     * The card is shown first if it is missing or hidden, the switch is corrected only when it
     * disagrees, and updatePlayTimeBoost then sets the EQ card's lock state.
     */
    private fun updatePlayTimeBoostStatus() {
        if(!supportPlayTimeBoost())
            return
        Logger.d(TAG, "updatePlayTimeBoostStatus called")

        // showPlayTimeBoostCard also loads the playtime presets, so a hidden card gets them here.
        if(supportPlayTimeBoost() && (playTimeBoostCard == null || playTimeBoostCard?.visibility != View.VISIBLE)){
            showPlayTimeBoostCard()
        }
        if(mainDevice != null && mainDevice?.playtimeBoostStatus == 1.toByte()) {
            // The click listener is set again after each programmatic change of the switch.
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
        // On true the EQ card is dimmed and its list scrolling disabled; on false it may be
        // re-enabled.
        updatePlayTimeBoost(mainDevice?.playtimeBoostStatus == 1.toByte())
    }

    /**
     * Wires the three-level screen brightness seek bar. Each progress change plays a click sound;
     * only the release sends anything, so a drag across all levels sends one command.
     */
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
                // The local model is updated first, then the byte for the same progress goes to
                // the view model.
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

    /**
     * Shows the screen display card and moves the seek bar to the device level; a null status
     * falls back to the LOW level. It also logs the display analytics event on every call.
     */
    private fun updateScreenDisplayStatus() {
        Logger.d(TAG, "updateScreenDisplayStatus called")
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

    /**
     * Decides whether the grip software update prompt may show. The per-MAC value in
     * PortableControl.shouldShowSoftwareAvailablePopup works as a stage: 0 allows the first prompt
     * when an OTA is available, 1 (set when the prompt shows) allows it again on resume, and 2
     * (set when the user taps it) or a missing entry allows neither. Non-grip pids and new grip
     * firmware always get false.
     */
    private fun shouldShowGripUpgradePopup(isResume: Boolean = false): Boolean {


        // 1. Checking the device is there or not
        val device = mainDevice ?: return false
        // Null when nothing was stored for this MAC; null matches neither case below.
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

    /**
     * Only new grip firmware uses the color mode card. It is made opaque with the device's mode
     * selected, then dimmed to half when the light show is OFF or NEON.
     */
    private fun updateLightColorMode() {
        //for Grip light color mode we implemented custom card to show the colors and actions
        if(isGripNewFirmware()) {
            gripColorModeCard?.alpha = 1f
            if(mainDevice != null) {
                gripColorModeCard?.setSelectedColorMode(mainDevice!!.lightShowColorMode)
            }
            if(mainDevice?.lightShowId == LightShowNew.OFF || mainDevice?.lightShowId == LightShowNew.NEON) {
                gripColorModeCard?.alpha = 0.5f
            }
        }
    }

    /**
     * Applies the device's light show to the light show card and dims related cards. isXtreme5Pid
     * devices dim the color layout under NEON; grip pids show the off overlay and dim both cards
     * when OFF and clear it for any other show. Nothing happens without both mainDevice and the
     * light show fragment.
     */
    private fun updateLightShow() {
        if(mainDevice != null && gripLightShowCardFragment != null) {
            gripLightShowCardFragment?.selectedLightShow(mainDevice!!.lightShowId)

            if (DeviceUtils.isXtreme5Pid(mainDevice!!.devicePid)) {
                if (mainDevice?.lightShowId == LightShowNew.NEON) {
                    gripColorLayout?.alpha = 0.5f
                } else {
                    gripColorLayout?.alpha = 1f
                }
            }
            if(DeviceUtils.isGripPid(mainDevice!!.devicePid)){
                if(mainDevice!!.lightShowId != LightShowNew.OFF){
                    // The color picker is told about the new show only when it is not OFF.
                    colorPickerFragment?.lightShowChanged(mainDevice!!.lightShowId)
                    gripLightShowCardFragment?.setLightOffVisibility(View.GONE)
                    gripLightShowCard?.alpha = 1f
                    gripColorLayout?.alpha = 1f
                } else {
                    gripLightShowCardFragment?.setLightOffVisibility(View.VISIBLE)
                    gripLightShowCard?.alpha = 0.5f
                    gripColorLayout?.alpha = 0.5f
                }
                // The device is captured before the delay, so the coroutine writes the brightness
                // of that device object 200 ms later.
                val device: HmDevice = mainDevice!!
                // A fresh scope on the main dispatcher, independent of the activity lifecycle.
                CoroutineScope(Dispatchers.Main).launch {
                    delay(200)
                    gripBrightnessCard?.setBrightnessValue(device.lightBrightness)
                    gripBrightnessCard?.setGripBrightnessSwitchChecked(device.lightBrightnessStatus)
                }

            }
        }
    }

    /**
     * Counterpart of updateLightShow for non-grip pids, driven by the on/off light state. On makes
     * the brightness and light show cards opaque and dims the color layout only under NEON; off
     * dims the color layout and brightness card. isGo5Pid devices skip the off-overlay toggle in
     * both branches.
     */
    private fun updateLightState() {
        if (mainDevice != null && gripLightShowCardFragment != null) {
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
                // Brightness is reapplied 200 ms later on the captured device.
                CoroutineScope(Dispatchers.Main).launch {
                    delay(200)
                    gripBrightnessCard?.setBrightnessValue(device.lightBrightness)
                }
            }
        }
    }
    /**
     * For boombox firmware that passes isBoomboxNewFirmware, shows the bass boost light card with
     * the device's switch state. A connected mic dims both bass boost cards to half, but they stay
     * enabled so a tap still reaches the handlers, which answer with the mic popup.
     */
    private fun updateBassBoostLight() {
        if (isBoomboxNewFirmware()) {
            val device = mainDevice ?: return
            bassBoostLightCard?.visibility = View.VISIBLE
            bassBoostLightCard?.setBoomboxSwitchClickListener(this)
            bassBoostLightCard?.setBoomBoxSwitchChecked(device.isBassBoostLightEnabled);
            // A tap on the card body reacts only while the mic is connected.
            bassBoostLightCard?.setOnClickListener {
                if (mainDevice?.micConnectionStatus == 1.toByte()) {
                    showMicDisabledPopup(KMG_FEATURE_BASS_BOOST)
                }
            }

            if (device.micConnectionStatus == 1.toByte()) {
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

    /**
     * Refreshes the bass boost card for pids with BASS_BOOST_SUPPORT: main switch, plus-mode
     * switch and the local isBassBoostChecked mirror. It also adjusts the EQ card: a connected mic
     * dims EQ and playtime boost; otherwise bass boost on in the normal role enables EQ, and
     * playtime boost on dims it again, so playtime boost wins when both are on.
     */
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

                isBassBoostChecked = device.isBassBoostEnabled
                bassBoostCard?.setBassBoostSwitchChecked(device.isBassBoostEnabled)
                bassBoostCard?.setBassBoostModeSwitchChecked(device.bassBoostStatus == BassBoostStatus.BASS_BOOST_PLUS)

                if (isBoomboxNewFirmware()) {
                    // With bass boost on, the bass boost light is switched on too, on the device
                    // through the view model and in the local model.
                    if (device.isBassBoostEnabled) {
                        viewModel?.setBassBoostLight(true)
                        device.setBassBoostLightEnabled(device.isBassBoostEnabled)
                    }
                    updateBassBoostLight()
                }

                if (device.micConnectionStatus != 1.toByte()) {
                    if (device.isBassBoostEnabled && device.role == DeviceRole.NORMAL) {
                        eq2Card?.alpha = 1f
                        eq2Card?.disableRecyclerScrollView(true)
                    }

                    // Checked after the bass boost branch, so playtime boost on overrides the
                    // enable just above.
                    if (mainDevice!!.playtimeBoostStatus == 1.toByte()) {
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

    /**
     * Handler target for MSG_START_STEREO_SCAN, which onResume posts one second after each resume
     * for LLS devices.
     */
    private fun stereoGroupScan() {
        Logger.d(TAG, "stereoGroupScan called")

        if (!isStereoUngrouped) {
            updateLLStereoNotification(isDeviceInLLSResume())
        }
    }

    /**
     * Decides whether to offer the start stereo effect dialog. It returns early for a connected
     * mic, an FM or DAB source, a counterfeit device, a non-LLS device, a device already on a
     * stereo channel without AIR_TOUCH_STEREO, and a stereo group id other than 00. The first
     * remaining nearby candidate is attached to the device and offered.
     */
    private fun checkAndShowStereoEffect(retry: Boolean) {
        /**
         * This Should not show if Mic Open
         */
        if (mainDevice?.micConnectionStatus == 1.toByte()) {
            Logger.d(
                TAG,
                "Mic is ON → suppress Start Stereo Effect popup"
            )
            return
        }
        Logger.d(
            TAG, " checkAndShowStereoEffect : ${mainDevice?.stereoGroupId}"
        )
        if (mainDevice?.audioSource == AudioSource.FM_AUDIO || mainDevice?.audioSource == AudioSource.DAB_AUDIO || isCounterfeitDeviceFound) {
            return
        }

        if (!(mainDevice?.supportLLS == LLSSupportType.LLS)) {
            return
        }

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

        // Here 00 and null both count as no group and let the check continue.
        if ((mainDevice!!.stereoGroupId != null)) {
            val stereoGroupId = mainDevice?.stereoGroupId
            if ("00" != stereoGroupId) {
                return
            }
        }

        // AIR_TOUCH_STEREO devices look for the opposite duo half on the same platform; other
        // devices look for the same pid with LLS support, no stereo channel and party allowed.
        // Both require no A2DP connection, no group (null or 00) and the normal role.
        mainDevice?.let { device ->
            val nearByDevices =
                if (com.quavorio.sdk.utils.DeviceUtils.isSupportedFeature(
                        device.devicePid,
                        "AIR_TOUCH_STEREO"
                    )
                ) {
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

            // The device itself is removed in case the list contains it.
            nearByDevices?.remove(device)

            // With retry true and an empty list, one more attempt runs after 3000 ms with retry
            // false, switching back to the main thread before the dialog is touched.
            if (nearByDevices == null || (nearByDevices.size == 0) && retry) {
                //retry after 3 second wait
                CoroutineScope(Dispatchers.IO).launch {
                    delay(STEREO_EFFECT_RETRY_DELAY_MS)
                    withContext(Dispatchers.Main) {
                        checkAndShowStereoEffect(false)
                    }
                }
            }

            // Only the first candidate is used, and only while isNotNowClicked is false; its mid
            // and MAC are written onto the main device as the secondary before the dialog receives
            // the device.
            if (nearByDevices != null && !isNotNowClicked && nearByDevices.size > 0) {
                nearByDevices[0]?.let {
                    Logger.d(
                        TAG,
                        " checkAndShow StereoEffect : ${nearByDevices[0].deviceName} and ${nearByDevices[0].deviceMAC}"
                    )
                    device.setStereoGroup(true);
                    device.setSecDevMid(nearByDevices[0].deviceMid);
                    device.setSecMacAddress(nearByDevices[0].deviceMAC);
                    stereoEffectDialog!!.setDevice(device);

                    lifecycleScope.launch {
                        // show() runs only while the activity is RESUMED, and only the first time
                        // it reaches that state.
                        var shown = false
                        lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                            if (!shown) {
                                shown = true
                                stereoEffectDialog?.show(supportFragmentManager, "start_stereo_effect")
                            }
                        }
                    }
                    // onCreate schedules the stereo effect check only while this flag is true.
                    ConnectDeviceType.showStereoEffectDialog = false

                }
            }
        }
    }


    /**
     * Returns whether the LLS stereo notification should show and sets isSecondaryFound. It
     * applies only to LLS devices whose group id is not 00 (null included) and that are not
     * air-touch connected; every other case, and a null device list, returns false with the flag
     * false.
     */
    private fun isDeviceInLLSResume(): Boolean {
        Logger.d(TAG, "LLS_Notif mainDevice with AC status: " + mainDevice?.auraCastStatus + " and GrpId : " + mainDevice?.stereoGroupId + " and Role : " + mainDevice?.role
                    + " == " + mainDevice?.isAirTouchStereoConnected)
        if (mainDevice?.supportLLS == LLSSupportType.LLS && (mainDevice?.stereoGroupId == null || mainDevice?.stereoGroupId != "00")
            && mainDevice?.isAirTouchStereoConnected == false) {
            if (mainDevice != null) {
                var nearbyList: MutableList<HmDevice>? = null
                //If main is go4go case handle the 2 devices, not pair a go4 duo with 2 go3 for example
                if (DeviceUtils.isSupportedFeature(mainDevice!!.devicePid, "AIR_TOUCH_STEREO")) {
                    // AIR_TOUCH_STEREO devices pair only with the opposite duo half and others
                    // with the same pid; both lists come from the view model's devices for the
                    // main device's platform.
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
                // The main device is removed so it cannot match its own group id.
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
                        // Both group ids must be non-null and equal; the first match decides the
                        // result and ends the loop.
                        if (device.stereoGroupId != null && mainDevice?.stereoGroupId != null && mainDevice != null && mainDevice!!.stereoGroupId.equals(
                                device.stereoGroupId
                            )
                        ) {
                            // Primary in the normal role without Auracast: a secondary outside
                            // Auracast means stand-alone (returns true, flag false) and one in
                            // Auracast hides the notification (returns false).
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
                                // A primary in Auracast or a non-normal role with a grouped
                                // secondary counts as a resumable stereo pair: returns true with
                                // the flag true.
                                isSecondaryFound = true
                                return true
                            }
                        }
                    }
                    // No secondary carries the group id, so the primary is shown as stand-alone.
                    Logger.d(TAG, "LLS_Notif Secondary is not found and Primary is in Stand Alone State")
                    isSecondaryFound = false
                    return true
                }
            }
        }
        isSecondaryFound = false
        return false
    }

    /**
     * Hides the in-party banner when it is visible and not holding the grip software prompt;
     * called before opening RadiosFragment or the product information screen.
     */
    fun showDeviceInPartyDialog() {
        if(deviceInPartyLayout != null&&deviceInPartyLayout!!.visibility == View.VISIBLE&&!isGripSoftwareUpdatePopupDisplaying) {

            deviceInPartyLayout?.visibility = View.GONE
        }
    }


    /**
     * Repeats every 1000 ms through MSG_LL_STEREO_GROUP_RESUME_SUCCESS until a secondary MAC resolves. Only
     * then does it switch to the stereo dashboard.
     */
    private fun handleLLSResume() {
        Logger.d(TAG, "handleLLSResume called")
        // The secondary MAC is looked up again on each try from the scan manager's list.
        mainDevice?.secMacAddress = getSecMacAddress(mainDevice?.stereoGroupId)
        if (mainDevice?.secMacAddress == null || mainDevice?.secMacAddress?.isEmpty() == true) {
            // secondary not resolved yet, retry later
            messageHandler.sendEmptyMessageDelayed(MSG_LL_STEREO_GROUP_RESUME_SUCCESS, 1000)
        } else {
            // Protocol 4 devices request the audio channel before the screen switch.
            if (DeviceUtils.isSupportFeatureProtocol4(mainDevice!!.devicePid)) {
                viewModel?.getAudioChannel()
            }
            // The main device is marked as master of an existing stereo group before
            // StereoGroupDashboardActivity opens with its connect address; this activity then
            // finishes, and its onDestroy drops any pending handler messages.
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
     * Finds the MAC of the other speaker in a stereo group from the scan manager's device list.
     * Returns an empty string when that list is null or empty or the group id is null, empty or
     * 00. The first device with a different MAC, the right pid pairing and a non-empty group id
     * equal to stereoGrpId, ignoring case, wins.
     */
    private fun getSecMacAddress(stereoGrpId: String?): String {
        var secMacAddr = ""
        val dm = DeviceMgr.getScanManager()
        val deviceListFromDM = dm?.deviceList
        if (!deviceListFromDM.isNullOrEmpty() && !stereoGrpId.isNullOrEmpty() && stereoGrpId != "00") {
            for (nearbyDevice in deviceListFromDM) {
                //handle go4 go4 pairing like go3 go4
                if(DeviceUtils.isSupportedFeature(mainDevice!!.devicePid, "AIR_TOUCH_STEREO")) {
                    // Under AIR_TOUCH_STEREO a left duo half pairs only with a right one and the
                    // reverse; any other pid mix is skipped.
                    if((DeviceUtils.isGo4DuoLeftPid(mainDevice!!.devicePid) && DeviceUtils.isGo4DuoRightPid(nearbyDevice.devicePid)) || (DeviceUtils.isGo4DuoRightPid(mainDevice!!.devicePid) && DeviceUtils.isGo4DuoLeftPid(nearbyDevice.devicePid))) {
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
                } else {
                    // Devices without AIR_TOUCH_STEREO pair only with the same pid.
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


    private fun dismissStereoPopUpDialog() {
        if (stereoDashboardPopUpFragment != null) {
            Logger.d(TAG, "stereoDashboardPopUpFragment.dismiss() called")
            stereoDashboardPopUpFragment?.dismissAllowingStateLoss()
            stereoDashboardPopUpFragment = null
        }
    }


    /**
     * Shows the quit-fail dialog naming the secondary speaker and its channel, at most one at a
     * time; closing it by hand also removes the pending auto-dismiss message.
     */
    private fun displayStereoQuitFailDialog(secDevName: String?, secChannelName: String?) {
        if (stereoDashboardPopUpFragment == null) {
            Logger.d(
                TAG,
                "displayStereoQuitFailDialog called : " + secDevName + " and " + secChannelName
            )
            stereoDashboardPopUpFragment = StereoDashboardPopUpFragment()
            stereoDashboardPopUpFragment?.setListener(object : StereoDashboardPopUpFragment.DialogListener {

                override fun dismissDialog() {
                    Logger.d(TAG, "stereoDashboardPopUpFragment dismissDialog")
                    messageHandler.removeMessages(MSG_STEREO_QUIT_FAIL_DISMISS)
                    dismissStereoPopUpDialog()
                }
            })
            // Without a main device the dialog is told Auracast is supported.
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
     * Uses the shared factory with the activity's ViewModelStore, so the view model survives
     * configuration changes.
     */
    override fun createViewModel(): NewDashboardActivityViewModel {
        return ViewModelProvider(
            viewModelStore,
            BaseViewModelFactory.getInstance()
        )[NewDashboardActivityViewModel::class.java]
    }

    /**
     * Shows or hides the non-LLS stereo notification. It stays hidden when
     * ConnectDeviceType.showStereoNotif is false or the device is LLS; otherwise isEnabled
     * decides.
     */
    fun updateStereoNotification(isEnabled: Boolean) {



        if(ConnectDeviceType.showStereoNotif) {
            if (mainDevice?.supportLLS == LLSSupportType.LLS) {
                notification_layout?.visibility = View.GONE
            } else {
                Logger.d("Robin", "updateStereoNotification called : $isEnabled")
                if (isEnabled) {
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

    /**
     * Opens the shared info popup; fromValue goes in the custom argument and picks which message
     * the dialog shows. The party label reads Auracast when the device is in Auracast or has
     * NON_PARTY_BOOST_SUPPORT, and PartyBoost otherwise. Nothing opens while popDialogFragment is
     * set.
     */
    private fun showPopUpLouderMusicLongerPlaytimePopup(fromValue: String?) {
        Logger.d(TAG, ("KEY_LOUDER_MUSIC_WITH_LONGER_PLAYTIME called"))
        if (popDialogFragment == null) {
            val bundle = Bundle()
            bundle.putString("custom", fromValue)
            bundle.putString("DEVICE MODEL NAME", mainDevice?.deviceName)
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
                LouderMusicLongerPlaytimeListener(
                    fragment, this
                )
            )
            fragment.show(
                supportFragmentManager, "KEY_LOUDER_MUSIC_WITH_LONGER_PLAYTIME"
            )
            // Stored so later calls see that a popup is already open.
            popDialogFragment = fragment
        }
    }

    /**
     * Same popup class with the smart-mic content and no device or feature name.
     */
    private fun showSmartMicInUse() {

        Logger.d(TAG, ("showSmartMicInUse called"))
        if (popDialogFragment == null) {
            val bundle = Bundle()
            bundle.putString("custom", "KEY_SMART_MIC_IN_USE_CARD")
            val fragment = HmAddToPlaylistDialogFragment()
            fragment.arguments = bundle
            fragment.setListener(
                SmartMicInUseListener(
                    fragment, this
                )
            )
            fragment.show(
                supportFragmentManager, "KEY_SMART_MIC_IN_USE_CARD"
            )
            popDialogFragment = fragment
        }
    }

    /**
     * Mic-in-use popup naming the feature the connected mic blocks, such as EQ, Stereo,
     * PlaytimeBoost or BassBoost as the callers pass it.
     */
    private fun showMicDisabledPopup(disabledFeature: String?) {
        Logger.d(TAG, ("showMicDisabledPopup called for $disabledFeature"))
        if (popDialogFragment == null) {
            val deviceName = mainDevice?.deviceName ?: ""
            val bundle = Bundle()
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


    /**
     * Reuses the in-party banner as the grip software update prompt when
     * shouldShowGripUpgradePopup allows it and the banner is hidden. The stereo icon and texts are
     * hidden, exclamation marks are stripped from the prompt text, and the per-MAC stage becomes 1
     * so later resumes may show it again.
     */
    private fun showUpgradeGripSoftwareUpdatePopup(isResume: Boolean) {

        if (shouldShowGripUpgradePopup(isResume)) {
            if (deviceInPartyLayout != null && deviceInPartyLayout!!.visibility == View.GONE) {
                isGripSoftwareUpdatePopupDisplaying = true
                deviceInPartyLayout?.visibility = View.VISIBLE
                img_stereo_icon?.visibility = View.GONE
                llsGroupName?.visibility = View.GONE
                stereoNotifDesc?.visibility = View.GONE
                softwareUpdatePopupText?.let {
                    it.text = it.text.toString().replace("!", "")
                }
                mainDevice?.let {
                    PortableControl.shouldShowSoftwareAvailablePopup[it.deviceMAC] = 1
                }
                softwareUpdatePopupText?.visibility = View.VISIBLE
                deviceInPartyLayout?.requestFocus()
                Logger.d("NewDashboardActivity", "Software upgrade popup set to Visible")
            }
        }
    }



    /**
     * Shows or hides the LLS stereo banner. When ConnectDeviceType.showLLStereoNotif is false and
     * no secondary was found, the banner is hidden unless it holds the grip prompt. With isEnabled
     * true, the stereo content fills a hidden banner or replaces the grip prompt; with false, the
     * banner hides unless it holds the grip prompt.
     */
    fun updateLLStereoNotification(isEnabled: Boolean) {

        Logger.d(
            "Corwin",
            "updateLLStereoNotification called : showLLStereoNotif : " + ConnectDeviceType.showLLStereoNotif
        )
        if (!ConnectDeviceType.showLLStereoNotif && !isSecondaryFound) {
            if (deviceInPartyLayout != null && deviceInPartyLayout!!.visibility == View.VISIBLE) {
                if (!isGripSoftwareUpdatePopupDisplaying) {
                    deviceInPartyLayout?.visibility = View.GONE
                } else
                    return
            }
            return
        }
        Logger.d("Corwin", "updateLLStereoNotification called : $isEnabled")
        if (isEnabled && (((deviceInPartyLayout != null) && deviceInPartyLayout!!.visibility == View.GONE) || isGripSoftwareUpdatePopupDisplaying)) {
            /*Setting for Normal Mode*/
            val nameConfig = DeviceUtils.getStereoDeviceNameConfig(mainDevice?.devicePid)
            // The title comes from the stereo device name config for this pid, and the party card
            // is refreshed at the same time.
            llsGroupName?.text=nameConfig
            showPartyBoostCard("PAGE_NORMAL_MODE_NO_NEARBY_DEVICE")
            // The description follows isSecondaryFound, so callers pass isDeviceInLLSResume() to
            // refresh it first.
            if (isSecondaryFound) {
                stereoNotifDesc?.text=getString(R.string.product_in_another_party)
            } else {
                stereoNotifDesc?.text=getString(R.string.product_is_standalone)
            }
            // The stereo content takes over from the grip prompt, so the flag is cleared here.
            isGripSoftwareUpdatePopupDisplaying = false
            deviceInPartyLayout?.visibility = View.VISIBLE
            img_stereo_icon?.visibility = View.VISIBLE
            llsGroupName?.visibility = View.VISIBLE
            stereoNotifDesc?.visibility = View.VISIBLE
            softwareUpdatePopupText?.visibility = View.GONE
            deviceInPartyLayout?.requestFocus()
            Logger.d("Corwin", "LLStereoNotification set to Visible :$nameConfig")

        } else if (!isEnabled && (deviceInPartyLayout != null && deviceInPartyLayout!!.visibility == View.VISIBLE) && !isGripSoftwareUpdatePopupDisplaying) {
            deviceInPartyLayout?.visibility = View.GONE
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // The radio view model is paused after the base teardown.
        radioViewModel?.onPause()
        // Drops every pending message, including the delayed MSG_CHECK_SECONDARY_LLS, so none reaches this activity
        // after it is destroyed.
        messageHandler.removeCallbacksAndMessages(null)
    }


    /**
     * Sets up language, window, view models and the stereo dialog, then builds the dashboard
     * through initActivity and schedules the stereo effect check and the secondary LLS poll. The
     * last part picks a default radio source for radio devices.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this))
        resetStatusBar()
        window.navigationBarColor = ContextCompat.getColor(this, R.color.black)
        setContentView(R.layout.activity_new_dashboard)

        val scrollView = findViewById<View>(R.id.scrollview)

        // The scroll view's bottom margin tracks the system bar inset, and returning CONSUMED
        // stops the insets from reaching its children.
        ViewCompat.setOnApplyWindowInsetsListener(scrollView) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            (v.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = systemBars.bottom
            WindowInsetsCompat.CONSUMED
        }


        // Read before the stereo scans start, so stereoGroupScan knows whether the speaker was
        // just ungrouped.
        isStereoUngrouped = intent.getBooleanExtra("stereo_ungrouped", false)


        bannerBGView = findViewById(R.id.connecting_banner_bg_view)
        radioViewModel = ViewModelProvider(this)[RadiosViewModel::class.java]


        initActivity()

        // Shows the OTA success or failure dialog if an update was recorded earlier.
        checkOTAResult()

        logDashboardEvent()


        initSelectableFragment()

        viewModel?.setupLastLanguage(UiUtils.getCurrentLanguage(this))

        // eqViewModel is created after initActivity; the device is handed to the EQ and radio view
        // models only when one is present.
        eqViewModel = ViewModelProvider(this)[EQFragmentViewModel::class.java]
        mainDevice?.let {
            logSettingsFeedback(mainDevice?.feedbackToneStatus)
            eqViewModel.initMainDevice(this, it)
            radioViewModel?.initMainDevice(this, it)
        }


        // Created once per activity; checkAndShowStereoEffect and the stereo result callback reuse
        // this instance.
        stereoEffectDialog = HmStartStereoEffectDialog()

        stereoEffectDialog?.setListener(object : HmStartStereoEffectDialog.DialogListener {
            override fun onStart() {
                // Starting stereo also sets isNotNowClicked, so the dialog is not offered again in
                // this process whichever button was used.
                isNotNowClicked = true
                // AIR_TOUCH_STEREO devices open AirTouchStereoActivity and others
                // StereoPartyboostActivity; both go through StereoPartyboostActivity's starter
                // with the new-task flag.
                val intent: Intent = if (DeviceUtils.isSupportedFeature(
                        mainDevice?.devicePid ?: "", "AIR_TOUCH_STEREO"
                    )
                ) {
                    Intent(this@NewDashboardActivity, AirTouchStereoActivity::class.java)
                } else {
                    Intent(this@NewDashboardActivity, StereoPartyboostActivity::class.java)
                }
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                StereoPartyboostActivity.startStereoPartyBoostActivity(
                    this@NewDashboardActivity, intent, mainDevice!!
                )
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            }

            override fun onDismiss() {
                isNotNowClicked = true
            }
        })
        // Scheduled only while ConnectDeviceType.showStereoEffectDialog is set;
        // checkAndShowStereoEffect clears it after showing the dialog.
        if (ConnectDeviceType.showStereoEffectDialog) {

            // The stereo check runs 1000 ms after create. The MSG_CHECK_SECONDARY_LLS message below follows at 1100
            // ms, 100 ms later.
            CoroutineScope(Dispatchers.Main).launch {
                delay(1000)
                checkForSameDeviceForStereo(true)
            }
        }



        // Removing any queued MSG_CHECK_SECONDARY_LLS first keeps only one pending at a time.
        messageHandler.removeMessages(MSG_CHECK_SECONDARY_LLS)
        messageHandler.sendEmptyMessageDelayed(
            MSG_CHECK_SECONDARY_LLS, 1100
        )


        // Loads which tuner selections were already made, keyed by CRC.
        displayedTunerSelectionMap = JBLConnectPreferences.getMapFromSP("key_tuner_fm_dab_selection", JBLConnectBaseApplication.getAppContext())
        val crcFromIntent = intent.getStringExtra("KEY_CRC_16_BT_SRC_ADDR")
        Logger.d("NewDashboardActivity", "crcOfBTAddress from intent :$crcFromIntent")
        // A CRC from the intent is remembered and marked as BLE authenticated in preferences;
        // without one, crcOfBTAddress stays null.
        if (crcFromIntent!=null) {
            crcOfBTAddress = crcFromIntent
            JBLConnectPreferences.setMapIntoSP("key_tuner_ble_authenticated", crcFromIntent,"true",
                JBLConnectBaseApplication.getAppContext()
            )
        }
        Logger.d("NewDashboardActivity", "Update crcOfBTAddress :$crcOfBTAddress")


        mainDevice?.let { mainDevice ->
            if (DeviceUtils.isSupportedFeature(mainDevice.devicePid, "RADIO_SUPPORT")) {
                // An A2DP-connected radio device starts on the Bluetooth card.
                if (mainDevice.isA2dpConnected) {
                    updateRadioCard(AudioSource.BT_A2DP)
                }
                /*in few cases user has selected BT, so make it default BT source*/
                else {
                    // Without a stored selection for this CRC a default source is chosen; with
                    // one, only the radio details are refreshed.
                    if (!displayedTunerSelectionMap.containsKey(crcOfBTAddress)) {
                        var audioSource = radioViewModel?.getCurrentDeviceAudioSource()
                        if (audioSource == null) {
                            audioSource = AudioSource.BT_A2DP
                        }
                        // With a current station: an FM or DAB source keeps the station's radio
                        // type, a source other than Bluetooth switches to DAB, and Bluetooth
                        // stays. Without a station the source is forced to DAB, so no station and
                        // a null source end up on DAB, not Bluetooth.
                        mainDevice.currentStation?.let {
                            Logger.d("NewDashboardActivity", "RADIO_RELATED currentStationLiveData :$it")
                            Logger.d("NewDashboardActivity", "RADIO_RELATED audioSource :$audioSource")


                            val state = it.state
                            stationPlaying = (state == RadioInfo.State.Playing)
                            if (it.radioType != null) {
                                when (audioSource) {
                                    AudioSource.FM_AUDIO, AudioSource.DAB_AUDIO -> {
                                        radioViewModel?.updateCurrentDeviceAudioSource(this.mainDevice, it.radioType!!)
                                        mainDevice.setCurrentRadioType(it.radioType!!)
                                    }
                                    else -> {
                                        if (audioSource != AudioSource.BT_A2DP) {
                                            audioSource = AudioSource.DAB_AUDIO
                                            mainDevice.setCurrentRadioType(RadioInfo.Type.DABRadio)
                                            radioViewModel?.switchRadioType(RadioInfo.Type.DABRadio)
                                        }
                                    }
                                }
                            }
                            radioViewModel?.updateRadioDetails()
                        } ?: run {
                            audioSource = AudioSource.DAB_AUDIO
                            mainDevice.setCurrentRadioType(RadioInfo.Type.DABRadio)
                            radioViewModel?.switchRadioType(RadioInfo.Type.DABRadio)
                        }
                        // audioSource was defaulted to Bluetooth when null, so it is non-null
                        // here.
                        updateRadioCard(audioSource!!)
                    } else {
                        radioViewModel?.updateRadioDetails()
                    }
                }
            }
        }
    }

    /**
     * Adds the light show fragment when the device reports light show settings or a package, and
     * refreshes the power saving switch 800 ms later. It also reloads isEQFirstEdit; onResume
     * calls it again after a language change.
     */
    private fun initSelectableFragment() {
        mainDevice?.let { mainDevice ->
            if (mainDevice.devicePid != null) {
                if (supportLightShow()) {
                    Logger.d("NewDashboardActivity", "initLightShowFragment")
                    initLightShowFragment()
                    Handler(Looper.getMainLooper()).postDelayed({
                        updatePowerSavingStatus()
                    }, 800)
                }
                isEQFirstEdit = JBLConnectPreferences.getBoolean("custom_eq_theme_2_edit_by_user", this)

            }
        }
    }
    /**
     * Loads the EQ presets for the pid. With presets, the themed card is set up and the current EQ
     * is requested; with none, devices that report EQ settings get the older EQFragment.
     */
    private fun checkEQ() {
        Logger.d(TAG, "checkEQ called")
        mainDevice?.devicePid?.let { devicePid ->
            EQConfigParser().getPresetList(this, devicePid)?.let { presetModelList = it }
            // A null result from the parser leaves the earlier list in place, so this test can
            // still see presets from a previous call.
            if (presetModelList.isNotEmpty()) {
                Logger.d(TAG, "presetModelList size : " + presetModelList.size)
                initEQCard()
                viewModel?.getCurrentEQFromList()
            } else {
                if (supportEQ()) {
                    Logger.d(TAG, "initEQFragment called")
                    initEQFragment()
                }
            }
        }
    }

    // Custom C2 presets are read from the bundled asset.
    private fun getCustomC2EQ(): ArrayList<PresetModel> {
        // The asset is opened on every call; use closes the reader once parsing ends.
        val inputStream: InputStream? = assets?.open("custom_c2_eq.json")
        InputStreamReader(inputStream).use { json ->
            return JsonUtil.getJson().fromJson(json, EQConfigParser.typeToken.type)
        }
    }

    /**
     * Sends the device's stored custom EQ back as the active mode. 7-band devices use float gains
     * from advancedNewEQSettings plus the first entry of the bundled C2 template; 7-band UI-only
     * devices use seven integer levels; all others five. When fewer bands are stored than needed,
     * every band goes out as zero: a 5-band device with 4 stored levels sends 0,0,0,0,0.
     */
    private fun setCustomEQMode() {
        if (DeviceUtils.is7BandEQ(mainDevice)) {
            val dSize = mainDevice?.advancedNewEQSettings?.get(0)?.customEQPayload?.params?.size ?: 0
            if (dSize >= 7){
                eqViewModel.setC2EQMode(
                    mainDevice?.advancedNewEQSettings?.get(0)?.customEQPayload?.params?.get(0)?.gain ?: 0f,
                    mainDevice?.advancedNewEQSettings?.get(0)?.customEQPayload?.params?.get(1)?.gain ?: 0f,
                    mainDevice?.advancedNewEQSettings?.get(0)?.customEQPayload?.params?.get(2)?.gain ?: 0f,
                    mainDevice?.advancedNewEQSettings?.get(0)?.customEQPayload?.params?.get(3)?.gain ?: 0f,
                    mainDevice?.advancedNewEQSettings?.get(0)?.customEQPayload?.params?.get(4)?.gain ?: 0f,
                    mainDevice?.advancedNewEQSettings?.get(0)?.customEQPayload?.params?.get(5)?.gain ?: 0f,
                    mainDevice?.advancedNewEQSettings?.get(0)?.customEQPayload?.params?.get(6)?.gain ?: 0f,
                    getCustomC2EQ()[0],
                    true
                )
            }else {
                eqViewModel.setC2EQMode(0f,0f,0f,0f,0f,0f,0f, getCustomC2EQ()[0],true)
            }
        } else if (DeviceUtils.is7BandEQUIOnly(mainDevice)) {
            val dSize = mainDevice?.advancedEQSettings?.get(0)?.customEQPayload?.levelList?.size ?: 0
            if (dSize >= 7) {
                eqViewModel.setCustomEQMode(
                    mainDevice?.advancedEQSettings?.get(0)?.customEQPayload?.levelList?.get(0) ?: 0,
                    mainDevice?.advancedEQSettings?.get(0)?.customEQPayload?.levelList?.get(1) ?: 0,
                    mainDevice?.advancedEQSettings?.get(0)?.customEQPayload?.levelList?.get(2) ?: 0,
                    mainDevice?.advancedEQSettings?.get(0)?.customEQPayload?.levelList?.get(3) ?: 0,
                    mainDevice?.advancedEQSettings?.get(0)?.customEQPayload?.levelList?.get(4) ?: 0,
                    mainDevice?.advancedEQSettings?.get(0)?.customEQPayload?.levelList?.get(5) ?: 0,
                    mainDevice?.advancedEQSettings?.get(0)?.customEQPayload?.levelList?.get(6) ?: 0
                )
            }else {
                eqViewModel.setCustomEQMode(0,0,0,0,0,0,0)
            }
        } else {
            // 5-band devices; the remaining bands keep their default values.
            val dSize = mainDevice?.advancedEQSettings?.get(0)?.customEQPayload?.levelList?.size ?: 0
            if (dSize >= 5){
                eqViewModel.setCustomEQMode(
                    mainDevice?.advancedEQSettings?.get(0)?.customEQPayload?.levelList?.get(0) ?: 0,
                    mainDevice?.advancedEQSettings?.get(0)?.customEQPayload?.levelList?.get(1) ?: 0,
                    mainDevice?.advancedEQSettings?.get(0)?.customEQPayload?.levelList?.get(2) ?: 0,
                    mainDevice?.advancedEQSettings?.get(0)?.customEQPayload?.levelList?.get(3) ?: 0,
                    mainDevice?.advancedEQSettings?.get(0)?.customEQPayload?.levelList?.get(4) ?: 0
                )
            }else {
                eqViewModel.setCustomEQMode(0,0,0,0,0)
            }
        }
    }

    /**
     * Opens EQ2Fragment in the main container with the theme flag and the device address; it is a
     * new instance, so its state is never saved yet and the arguments are always set.
     */
    private fun launchCustomEQScreen() {
        Logger.d("NewDashboardActivity", "launchCustomEQScreen")
        var customEQCardFragment = EQ2Fragment()
        if (!customEQCardFragment.isStateSaved) {
            val args = Bundle()
            val address = mainDevice?.connectAddress
            args.putBoolean("KEY_IS_EQ_THEME_2", isEQTheme2)
            args.putString("KEY_DEVICE_HOLDER", address)
            customEQCardFragment.arguments = args
        }
        AppUtils.setFragmentToContainer(
            this,
            customEQCardFragment,
            2,
            R.id.container
        )
    }

    /**
     * Shows the theme-2 card or the theme-1 card and hides the other. Custom EQ is detected from
     * advancedEQSettings, with 7-band devices also checking advancedNewEQSettings. Theme 2 loads
     * the custom band values and refreshes; theme 1 shows the band view for custom and the preset
     * image otherwise.
     */
    private fun initEQCard() {
        if (isEQTheme2) {
            Logger.d("NewDashboardActivity", "initEQCard isEQTheme2")
            var preeq2 = mainDevice?.advancedEQSettings?.get(0)?.activeCategoryId
            var isCustom = preeq2 == EQCategory.CUSTOM
            if (!isCustom && DeviceUtils.is7BandEQ(mainDevice)) {
                val celectedEQ = mainDevice?.advancedNewEQSettings?.get(0)?.activeCategoryId
                isCustom = celectedEQ == EQCategory.CUSTOM
            }
            if (isCustom) {
                setEQEditBasedOnUserPreference()
            }
            eq2Card?.setEQValues(getCustomValues())
            eq2Card?.refreshData()
            eq2Card?.visibility = View.VISIBLE
            eq2Card?.setOnActionListener(this)
            eqCard?.visibility = View.GONE
        } else {
            Logger.d("NewDashboardActivity", "initEQCard isEQTheme1")
            eqCard = findViewById<HMCardEQView>(R.id.eqCard)

            var preeq2 = mainDevice?.advancedEQSettings?.get(0)?.activeCategoryId
            var isCustom = preeq2 == EQCategory.CUSTOM
            if (!isCustom && DeviceUtils.is7BandEQ(mainDevice)) {
                val celectedEQ = mainDevice?.advancedNewEQSettings?.get(0)?.activeCategoryId
                isCustom = celectedEQ == EQCategory.CUSTOM
            }
            if (isCustom) {
                eqCard?.setEQValues(getCustomValues())
                eqCard?.eqImageView?.visibility = View.GONE
                eqCard?.eqView?.visibility = View.VISIBLE
            } else {
                eqCard?.eqImageView?.visibility = View.VISIBLE
                eqCard?.eqView?.visibility = View.GONE
            }
            eqCard?.visibility = View.VISIBLE
            eqCard?.setOnActionListener(this)
            eq2Card?.visibility = View.GONE
        }
    }

    /**
     * Builds band values for the EQ cards. 7-band devices copy up to seven float gains; others
     * copy up to seven (UI-only 7-band) or five integer levels. Missing bands stay 0 and extra
     * ones are dropped: a 5-band device storing [3, -2, 0] yields [3, -2, 0, 0, 0], and nine
     * stored gains on a 7-band device keep the first seven.
     */
    private fun getCustomValues(): FloatArray {
        if (DeviceUtils.is7BandEQ(mainDevice)) {
            val customEq = FloatArray(7)
            val size =
                mainDevice?.advancedNewEQSettings?.get(0)?.customEQPayload?.params?.size ?: 0
            for (index in 0 until size.coerceAtMost(7))
                customEq[index] =
                    mainDevice?.advancedNewEQSettings?.get(0)?.customEQPayload?.params?.get(
                        index
                    )?.gain ?: 0F
            Logger.d("NewDashboardActivity", "getCustomValues : ${customEq.contentToString()}")
            return customEq

        } else {
            val bandSize = if (DeviceUtils.is7BandEQUIOnly(mainDevice)) 7 else 5
            Logger.d("NewDashboardActivity", "bandSize : $bandSize")
            val customEq = FloatArray(bandSize)

            val size = mainDevice?.advancedEQSettings?.get(0)?.customEQPayload?.levelList?.size ?: 0
            Logger.d("NewDashboardActivity", "levelList size : $size")
            for (index in 0 until size.coerceAtMost(bandSize)) {
                val value = mainDevice?.advancedEQSettings?.get(0)?.customEQPayload?.levelList?.get(index)
                customEq[index] = value?.toFloat() ?: 0F
            }
            Logger.d("NewDashboardActivity", "getCustomValues : ${customEq.contentToString()}")
            return customEq
        }
    }

    /**
     * Registers LiveData observers bound to this activity: the current EQ preset, the preset list,
     * the EQ config theme and three radio streams. The preset list request is started first.
     */
    private fun initObserver() {
        Logger.d(TAG, "initObserver isLongTap : $isLongTap")
        viewModel?.getEQPresetsListData(this)

        //EQ Present card observables to update EQ name
        viewModel?.eqPresetsLiveData?.observe(this) { eqPresetModel ->
            Logger.d(TAG, "eqPresetsLiveData observe called : ${eqPresetModel.displayName} and isEQTHeme2 : $isEQTheme2")
            // Theme 1: custom shows band values and anything else the preset's home image; the
            // theme-2 card is hidden.
            if (!isEQTheme2) {
                eqCard?.visibility = View.VISIBLE
                if (eqPresetModel.name.equals("custom", ignoreCase = true)) {
                    eqCard?.setEQValues(getCustomValues())
                    eqCard?.eqImageView?.visibility = View.GONE
                    eqCard?.eqView?.visibility = View.VISIBLE
                } else {
                    eqCard?.eqImageView?.visibility = View.VISIBLE
                    eqCard?.eqView?.visibility = View.GONE
                }
                eqCard?.setTitle(eqPresetModel.displayName)

                setEQSelectedImage(eqPresetModel)
                eq2Card?.visibility = View.GONE
            } else {
                // Theme 2: every entry is unselected, then the one whose display name matches
                // ignoring case is selected. The scroll target is that index; no match or an empty
                // name gives index 0.
                var position = 0
                eqPresetsList?.eqList?.let {
                    for (eq in it)
                        eq.isSelected = false

                    position = if (!TextUtils.isEmpty(eqPresetModel.displayName)) {
                        // orElse(-1) marks no match, and coerceAtLeast turns it into 0 for
                        // scrolling.
                        val pos = IntStream.range(0, it.size).filter { i ->
                            it[i].displayName.equals(eqPresetModel.displayName, ignoreCase = true)
                        }.findFirst().orElse(-1)
                        if (pos >= 0) it[pos].isSelected = true
                        pos.coerceAtLeast(0)
                    }
                     else {
                        0
                    }
                    Logger.d(TAG, "eq2Card updateEQList called and position is $position")
                    eq2Card?.updateEQList(eqPresetsList)
                }

                setUpdateEqEditButton(eqPresetModel.name ?: "")
                eq2Card?.setEQValues(getCustomValues())
                eq2Card?.visibility = View.VISIBLE
                eq2Card?.refreshData()
                Logger.d(TAG, "eq2Card setSmoothScroll called and position is $position")

                // The list scrolls to the selection only in the normal role and, for protocol 4
                // devices, outside Auracast; otherwise it returns to the top and the edit button
                // hides.
                if (mainDevice?.role == DeviceRole.NORMAL && (!DeviceUtils.isSupportFeatureProtocol4(mainDevice?.devicePid) || mainDevice?.auraCastStatus != AuraCastStatus.AURACAST)){
                    eq2Card?.setSmoothScroll(position)
                }else{
                    eq2Card?.setSmoothScroll(0)
                    eq2Card?.updateEditButton(View.GONE)
                }
                Logger.d(TAG, "selectedEQ eqPresetsLiveData = ${eqPresetModel.name}")
                // Playtime boost is treated as on when the active category is RESERVED_1, or when
                // a 7-band device reports boost on.
                val isToAllowTheTimePlayBoostSwitch = (mainDevice?.advancedEQSettings?.get(
                    0
                )?.activeCategoryId == EQCategory.RESERVED_1) || (mainDevice?.playtimeBoostStatus == 1.toByte() && DeviceUtils.is7BandEQ(
                    mainDevice
                ))

                when {
                    // The switch is turned on only if it was off, and the EQ card is dimmed; in a
                    // party role or protocol 4 Auracast the boost card is locked too.
                    isToAllowTheTimePlayBoostSwitch -> {
                        if (playTimeBoostCard?.switchChecked != true) {
                            playTimeBoostCard?.switchChecked = true
                            playTimeBoostCard?.setSwitchClickListener(this)
                            //Update the eq card.
                            eq2Card?.alpha = 0.5f
                            eq2Card?.disableRecyclerScrollView(false)
                            if (mainDevice?.role != DeviceRole.NORMAL || (DeviceUtils.isSupportFeatureProtocol4(mainDevice?.devicePid) && mainDevice?.auraCastStatus == AuraCastStatus.AURACAST)) {
                                playTimeBoostCard?.enableDisableSwitchClick(false)
                                playTimeBoostCard?.alpha = 0.5f
                            }
                        }
                    }

                    // Boost is off but the switch shows on: the switch is cleared and the EQ card
                    // re-enabled, unless role or Auracast locks both cards.
                    playTimeBoostCard?.switchChecked == true -> {
                        playTimeBoostCard?.switchChecked = false
                        playTimeBoostCard?.setSwitchClickListener(this)
                        if (mainDevice?.role == DeviceRole.NORMAL && (!DeviceUtils.isSupportFeatureProtocol4(mainDevice?.devicePid) || mainDevice?.auraCastStatus != AuraCastStatus.AURACAST)) {
                            eq2Card?.alpha = 1f
                            eq2Card?.disableRecyclerScrollView(true)
                        } else {
                            playTimeBoostCard?.enableDisableSwitchClick(false)
                            playTimeBoostCard?.alpha = 0.5f
                            eq2Card?.alpha = 0.5f
                            eq2Card?.disableRecyclerScrollView(false)
                        }
                    }
                }
                eqCard?.visibility = View.GONE
                // Final pass that applies role, Auracast and mic locks on top of what was set
                // above.
                updateEQPlaytimeBoostStatus()
            }
        }

        // Each new preset list re-binds the theme-2 card's adapter with the selection listener and
        // the device.
        viewModel?.eqPresetsListLiveData?.observe(this){
            eq2Card = findViewById(R.id.eq2Card)
            eqPresetsList = viewModel?.eqPresetsListLiveData?.value
            eq2Card?.setAdapterDetails(this,eqPresetsList,eq2SelectedListener,mainDevice)
        }
        // Theme 2 needs PRESET_EQ and eqTheme 2 in the config; PRESET_EQ alone shows theme 1;
        // otherwise both EQ cards hide. Only the theme-2 branch changes isEQTheme2.
        viewModel?.eqConfigModelLiveData?.observe(this) { configModel ->
            if (DeviceUtils.isSupportedFeature(mainDevice.devicePid, "PRESET_EQ") &&
                configModel?.eq?.eqTheme == 2
            ) {
                isEQTheme2 = true
                eq2Card?.visibility = View.VISIBLE
                eqCard?.visibility = View.GONE
                Logger.d("NewDashboardActivity", "Theme is set to 2.")
                viewModel?.getCurrentEQFromList()

            } else if (DeviceUtils.isSupportedFeature(mainDevice.devicePid, "PRESET_EQ")) {
                Logger.d("NewDashboardActivity", "Theme is set to 1.")
                eq2Card?.visibility = View.GONE
                eqCard?.visibility = View.VISIBLE
            } else {
                eq2Card?.visibility = View.GONE
                eqCard?.visibility = View.GONE
            }
        }

        // A non-null preset station list updates the preset row through updatePresetStatus.
        radioViewModel?.presetStationListLiveData?.observe(this) {
            Logger.d(TAG, "RADIO_RELATED presetStationList :$it")
            it?.let { updatePresetStatus(it) }
        }

        radioViewModel?.currentStation?.observe(this) {
            Logger.d(TAG, "RADIO_RELATED currentStationLiveData observe called")
            updateRadioStatus(it)
        }

        radioViewModel?.audioSourceLiveData?.observe(this) {
            // An audio source value of 0 sends the card to its no-audio branch, which draws the
            // Bluetooth state.
            if (it != null && it == 0) {
                Logger.d(
                    TAG,
                    " Audio Source is changed to no audio source, so close the radio screen"
                )
                updateRadioCard(AudioSource.NO_AUDIO)
            }
        }
    }

    /**
     * Updates the radio card for a new current station: playing flag, radio type on the device,
     * and the source on the view model only while FM or DAB is active. The card is redrawn even
     * for a null station, using Bluetooth when the view model has no source.
     */
    private fun updateRadioStatus(it: RadioInfo.Station?) {
        Logger.d(TAG, "RADIO_RELATED updateRadioStatus called")
        val audioSource: AudioSource = radioViewModel?.getCurrentDeviceAudioSource()
            ?: AudioSource.BT_A2DP
        if (null != it) {
            Logger.d(TAG, "RADIO_RELATED currentStationLiveData :$it")
            Logger.d(TAG, "RADIO_RELATED audioSource :$audioSource")
            stationPlaying = it.state == RadioInfo.State.Playing

            it.radioType?.let {
                if (audioSource == AudioSource.FM_AUDIO || audioSource == AudioSource.DAB_AUDIO) {
                    radioViewModel?.updateCurrentDeviceAudioSource(mainDevice, it)
                }
                mainDevice?.setCurrentRadioType(it)
            }

            radioCardView?.updateCurrentStation(it)
        }
        updateRadioCard(audioSource)
    }

    /**
     * Preset slots appear only while the device source is FM or DAB; any other source hides them.
     */
    private fun updatePresetStatus(presetStationList: List<PresetStation>) {
        if (null == mainDevice) return
        Logger.d(
            TAG,
            "updatePresetStatus hmDevice.currentRadioType : ${mainDevice?.getAudioSource()} "
        )
        if (mainDevice?.getAudioSource() == AudioSource.FM_AUDIO || mainDevice?.getAudioSource() == AudioSource.DAB_AUDIO) {
            handlePresetList(presetStationList)
        } else {
            //not on an FM or DAB source - hide preset view
            Logger.d(TAG, "updatePresetStatus updatePresetStationVisibility GONE")
            radioCardView?.updatePresetStationVisibility(View.GONE)
        }
    }

    // Places the preset stations of the current audio source into fixed slots by their station index.
    private fun handlePresetList(stations: List<PresetStation>) {
        // Six empty placeholders, so unused slots still render.
        val localStationList = MutableList(maxStationCount) { PresetStation() }
        var currentStationIndex = 0
        // A station is placed only when it is a preset whose radio type code equals the device's
        // current audio source value.
        stations.forEach { presetStation ->
            if (presetStation.station?.isPreset == true && presetStation.station?.radioType?.code?.toInt()
                    == mainDevice?.audioSource?.value
            ) {
                // stationIndex counts from 1: index 3 lands in slot 2 and index 6 in slot 5; index
                // 7 fails the bound; index 0 passes the bound but becomes -1 and is skipped.
                var stationIndex = presetStation.station?.stationIndex ?: return@forEach
                if (stationIndex <= maxStationCount
                ) {
                    val tempPresetStation = PresetStation()
                    tempPresetStation.station = presetStation.station
                    tempPresetStation.presetIndex =
                        presetStation.station?.stationIndex?.toInt() ?: 0
                    if (--stationIndex >= 0)
                        localStationList[stationIndex] = tempPresetStation
                    // The slot of the device's current station is highlighted; with no match, slot
                    // 0 is.
                    if (mainDevice?.currentStation?.stationIndex == presetStation.station?.stationIndex) currentStationIndex =
                        stationIndex
                }
            }
        }
        Logger.d(TAG, "handlePresetList updatePresetStationList : $localStationList")
        radioCardView?.updatePresetStationList(localStationList, currentStationIndex)
    }

    /**
     * Looks up the preset's homeImage as a drawable name in this package.
     */
    private fun setEQSelectedImage(eqModelItem: EQPresetModel) {
        val resourceId = resources.getIdentifier(
            eqModelItem.homeImage,
            "drawable",
            packageName
        )

        eqCard?.eqImageView?.setImageResource(resourceId)
    }

    /**
     * Configures the product information card and routes its taps to onClick.
     */
    private fun showProductSettingCard() {
        productSettingCard?.apply {
            visibility = View.VISIBLE
            setTitle(title = R.string.product_information)
            setContent(R.string.product_information_guide)
            showIcon(false)
            setCardRightIcon(R.drawable.icon_right_arrow)
            showCardRightIcon(true)
            setOnClickListener(this@NewDashboardActivity)
        }
    }

    /**
     * Power saving card; taps on its switch arrive in onClick under powerSwitch.
     */
    private fun showPowerSaving() {
        powerSavingCard?.apply {
            visibility = View.VISIBLE
            setTitle(title = R.string.power_saving_mode)
            setContent(R.string.save_power_lighting)
            showIcon(false)
            showSwitch(true)
            setSwitchClickListener(this@NewDashboardActivity)
        }
    }

    /**
     * Loads the playtime boost presets, shows the card and wires the switch, the card body and the
     * info icon; a null preset list keeps the previous one.
     */
    private fun showPlayTimeBoostCard() {
        val list: List<PresetModel>? = mainDevice?.devicePid?.let { pid ->
            EQConfigParser().getPlayTimeBoostPresetList(
                this,
                pid
            )
        }
        if (list != null)
            playTimePresetModelList = list
        playTimeBoostCard?.apply {
            visibility = View.VISIBLE
            setTitle(title = R.string.playtime_boost)
            setContent(R.string.playtime_boost_desc)
            showIcon(false)
            showInfoIcon(true)
            showSwitch(true)
            setSwitchClickListener(this@NewDashboardActivity)
            setOnClickListener(this@NewDashboardActivity)
        }
        // Info icon: a connected mic shows the mic popup; the normal role outside protocol 4
        // Auracast shows the louder-music explanation; anything else shows the boost-disabled
        // notice.
        playTimeBoostCard?.getInfoCard()?.setOnClickListener {
            if (mainDevice?.micConnectionStatus == 1.toByte()) {
                showMicDisabledPopup("PlaytimeBoost")
                return@setOnClickListener
            }
            if (this.mainDevice?.role == DeviceRole.NORMAL && (!DeviceUtils.isSupportFeatureProtocol4(
                    this.mainDevice?.devicePid
                ) ||
                        this.mainDevice?.auraCastStatus != AuraCastStatus.AURACAST)
            ) {
                showPopUpLouderMusicLongerPlaytimePopup("key_louder_music_with_longer_playtime")
                return@setOnClickListener
            }

            showPopUpLouderMusicLongerPlaytimePopup("PLAYTIME_BOOST_IS_DISABLED")
        }
    }

    /**
     * Locks the EQ card when boost is on or the mic is connected. Otherwise it unlocks the card
     * only with no Auracast, and a pending isPageRereshRole makes one call return without changes.
     */
    private fun updatePlayTimeBoost(playTimeBoost: Boolean) {
        if (playTimeBoost || mainDevice?.micConnectionStatus == 1.toByte()) {
            eq2Card?.alpha = 0.5f
            eq2Card?.disableRecyclerScrollView(false)
        } else {
            if (isPageRereshRole) {
                isPageRereshRole = false
                return
            }

            if (mainDevice?.auraCastStatus == AuraCastStatus.NO_AURACAST) {
                eq2Card?.alpha = 1f
                eq2Card?.disableRecyclerScrollView(true)
            }
        }
    }

    /**
     * Applies a playtime boost toggle. 7-band devices get setPlayTimeBoost with 1 or 0. Others get
     * the first playtime preset when on; when off, the selected EQ is restored: RESERVED_1 falls
     * back to the first list entry, CUSTOM resends the custom EQ, anything else resends its
     * preset, with the category written into the device model before sending.
     */
    fun onCheckedChanged(isChecked: Boolean) {
        // Tells the EQ card that this change came from the boost switch.
        eq2Card?.setPartyBoostSwitchClicked(true)
        Logger.d(TAG, "onCheckedChanged called")
        var presetEQPayload: AdvancedPresetEQPayload =
            DefaultPresetEQPayload()
        /*Xtreme 4 devices use the AKM preset payload.*/
        if (DeviceUtils.isXtreme4Pid(mainDevice?.devicePid)) {
            presetEQPayload =
                AKMPresetEQPayload()
        }
        if (isChecked) {
            // 7-band devices turn boost on with the flag alone and no preset payload.
            if (DeviceUtils.is7BandEQ(mainDevice) || DeviceUtils.is7BandEQUIOnly(mainDevice))
                eqViewModel.setPlayTimeBoost(1.toByte())
            else {
                // An empty playtime preset list sends nothing.
                if (playTimePresetModelList.isNotEmpty()) {
                    val presetModel = playTimePresetModelList[0]
                    val categoryId =
                        eqViewModel.getEQCategoryId(presetModel.categoryId ?: "")
                    // Looks up the same first preset again, so its params are the ones sent.
                    val presetModelitem =
                        playTimePresetModelList.firstOrNull { it.categoryId == presetModel.categoryId }
                    presetEQPayload.categoryId = categoryId
                    presetEQPayload.params = (
                        presetModelitem?.params ?: playTimePresetModelList[0].params
                    )
                    eqViewModel.setPresetEQMode(presetEQPayload)
                }
            }
        } else {

            if (DeviceUtils.is7BandEQ(mainDevice) || DeviceUtils.is7BandEQUIOnly(mainDevice))
                eqViewModel.setPlayTimeBoost(0.toByte())

            // single needs exactly one selected entry; zero or several make it throw, which the
            // onClick caller catches and logs. A null list gives null.
            val selectedEQ = eqPresetsList?.eqList?.single { it.isSelected }
            Logger.d(TAG, "selectedEQ onCheckedChanged= $selectedEQ")

            if (EQCategory.valueOf(selectedEQ?.name ?: EQCategory.RESERVED_1.displayName) == EQCategory.RESERVED_1) {
                eqPresetsList?.eqList?.get(0)?.let { firstEQ ->
                    val name = firstEQ.name
                    val categoryId =
                        eqViewModel.getEQCategoryId(name ?: "")
                    val presetModel =
                        presetModelList.firstOrNull { it.categoryId == name }
                    presetEQPayload.categoryId = categoryId
                    // Coefficients from the matching preset, or from the first preset when none
                    // matches.
                    presetEQPayload.params = presetModel?.params ?: presetModelList[0].params
                    if (DeviceUtils.is7BandEQ(mainDevice)) {
                        mainDevice?.advancedNewEQSettings?.get(0)?.activeCategoryId =
                            categoryId
                    } else {
                        mainDevice?.advancedEQSettings?.get(0)?.activeCategoryId =
                            categoryId
                    }
                    eqViewModel.setPresetEQMode(presetEQPayload)
                }
            } else if (EQCategory.valueOf(selectedEQ?.name ?: EQCategory.CUSTOM.name) == EQCategory.CUSTOM) {
                // CUSTOM resends the stored custom bands.
                setCustomEQMode()
                if (DeviceUtils.is7BandEQ(mainDevice)) {
                    mainDevice?.advancedNewEQSettings?.get(0)?.activeCategoryId =
                        EQCategory.CUSTOM
                } else {
                    mainDevice?.advancedEQSettings?.get(0)?.activeCategoryId =
                        EQCategory.CUSTOM
                }
            } else {

                val category = selectedEQ?.name

                val categoryId = eqViewModel.getEQCategoryId(category ?: "")
                val presetModel =
                    presetModelList.firstOrNull { it.categoryId == category }

                presetEQPayload.categoryId = categoryId
                presetEQPayload.params = presetModel?.params ?: presetModelList[0].params

                if (DeviceUtils.is7BandEQ(mainDevice)) {
                    mainDevice?.advancedNewEQSettings?.get(0)?.activeCategoryId = categoryId
                } else {
                    mainDevice?.advancedEQSettings?.get(0)?.activeCategoryId = categoryId
                }
                eqViewModel.setPresetEQMode(presetEQPayload)
            }
            // Turning boost off re-enables the EQ card here, and updatePlayTimeBoost then applies
            // the mic and Auracast rules.
            eq2Card?.alpha = 1f
            eq2Card?.disableRecyclerScrollView(true)
        }
        updatePlayTimeBoost(isChecked)
    }

    /**
     * The card stays hidden for good once the user closes it, tracked by
     * battery_health_status_closed.
     */
    private fun showBatteryStatusCard() {
        val closed =
            JBLConnectPreferences.getBoolean("battery_health_status_closed", this)
        if (!closed) {
            batteryStatusCard?.visibility = View.VISIBLE
            batteryStatusCard?.setCloseIconClickListener(this)
            batteryStatusCard?.setOnClickListener(this)
        }
    }

    /**
     * Makes the demo sound container visible.
     */
    private fun showDemoSound() {
        findViewById<View>(R.id.demo_sound_container).visibility = View.VISIBLE
        var bundle = Bundle()
        bundle.putString(
            "KEY_DEVICE_HOLDER",
            mainDevice?.connectAddress
        )
    }


    /**
     * Writes a default playlist URI and name into preferences once, guarded by
     * default_selected_play_list.
     */
    private fun setDefaultPlayList() {
        val defaultSelectedPlayList =
            JBLConnectPreferences.getBoolean("default_selected_play_list", this)
        if (!defaultSelectedPlayList) {
            JBLConnectPreferences.setValueWithKey(
                "spotify_selected_play_list",
                this,
                "spotify:playlist:37i9dQZEVXbMDoHDwVN2tF"
            )
            JBLConnectPreferences.setValueWithKey(
                "spotify_selected_play_list_name",
                this,
                "Top 50 - Global"
            )
            JBLConnectPreferences.setBoolean(
                "default_selected_play_list",
                true,
                this
            )
        }
    }

    /**
     * Back navigation by top fragment. Product information and EQ presets reset the status bar and
     * pop; usage summary, rename, EQ2 and radio screens pop; the quality switch screen asks for an
     * exit dialog while sqStatus is above 0; anything else goes to the view model. An empty
     * fragment list makes last throw, which is caught and logged.
     */
    override fun onBackPressed() {
        try {
            val fms = supportFragmentManager.fragments
            val topFragment = fms.last()
            if (topFragment !is ProductInformationFragment && topFragment !is EQPresetsFragment) {
                if (topFragment is DeviceUsageSummaryFragment || topFragment is ProductRenameFragment || topFragment is EQ2Fragment) {
                    supportFragmentManager.popBackStack()
                }else if(topFragment is SqSwitchFragment){
                    val mainDevice = this.mainDevice
                    if(mainDevice != null){
                        val sqStatus = mainDevice.sqStatus
                        if(sqStatus > 0){
                            viewModel?.isShowSqExitDialog?.postValue(true)
                        }else{
                            //if press back, we should popBackStack quality mode when it not exit music quality mode successful.
                            supportFragmentManager.popBackStack()
                        }
                    }
                }else {
                    if (topFragment is RadiosFragment) {
                        supportFragmentManager.popBackStack()
                    } else {
                        viewModel?.handleBackButton()
                    }
                }
            } else {
                resetStatusBar()
                supportFragmentManager.popBackStack()
            }
        } catch (e: Exception) {
            Logger.d(TAG, e.toString())
        }
    }


    private fun resetStatusBar() {
        val decorView = window.decorView
        // Lays content out behind the status bar while keeping stable insets.
        decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT // 将 statusbar 颜色设为透明

    }

    //PB device send DI-EQ Event
    private fun initPBEQEvent() {
        // Logs one EQ analytics event per active simple EQ entry (status 1), with bass, mid and
        // treble from parameter types 1 to 3. A null or empty parameter list on an active entry
        // stops the whole method, including later entries.
        var simpleEQSettings = mainDevice?.simpleEQSettings
        if (simpleEQSettings != null) {
            for (newEQ in simpleEQSettings) {
                if (newEQ.status == 1.toByte()) {
                    val param = newEQ.param
                    if (param == null) {
                        Log.e("EQFragment", "item is null ")
                        return
                    } else if (param.size <= 0) {
                        return
                    }
                    var bass = 0.toByte()
                    var mid = 0.toByte()
                    var treble = 0.toByte()

                    // parameter types: 1 = bass, 2 = mid, 3 = treble
                    for (arrData in param) {
                        if (arrData.type.toInt() == 1) {
                            bass = arrData.value
                        } else if (arrData.type.toInt() == 2) {
                            mid = arrData.value
                        } else if (arrData.type.toInt() == 3) {
                            treble = arrData.value
                        }
                    }
                    val bundle = Bundle()
                    if (mainDevice != null) {
                        bundle.putString(
                            "di_model_name",
                            DeviceUtils.getDeviceNameConfig(mainDevice!!.devicePid)
                        )
                        bundle.putString(
                            "di_device_uid",
                            MD5Util.md5ForString(mainDevice?.deviceMAC)
                        )
                    }
                    // Category 0x01 is logged as default and 0xC1 as customized; other ids leave
                    // di_eq_type out.
                    if (newEQ.categoryId == 0x01.toByte()) {
                        bundle.putString("di_eq_type", "default")
                    } else if (newEQ.categoryId == 0xc1.toByte()) {
                        bundle.putString("di_eq_type", "customized")
                    }
                    // Bytes are widened to Int, so a negative level keeps its sign.
                    bundle.putInt("di_eq_bass", bass.toInt())
                    bundle.putInt("di_eq_mid", mid.toInt())
                    bundle.putInt("di_eq_treble", treble.toInt())
                    Logger.d(TAG, "EVENT_EQ_STATUS for PB device")
                    viewModel?.logEventSetting(
                        "event_setting_eq",
                        bundle
                    )
                }
            }
        }
    }

    //C2 device send DI-EQ Event
    private fun initC2EQEvent() {
        // Logs one event per advancedNewEQSettings entry, each carrying the active category of
        // entry 0, with a fixed signature label when no category is set.
        val advancedNewEQSettings = mainDevice?.advancedNewEQSettings
        if (advancedNewEQSettings != null) {
            for (newEQ in advancedNewEQSettings) {

                val bundle = Bundle()
                if (mainDevice != null) {
                    bundle.putString(
                        "di_model_name",
                        DeviceUtils.getDeviceNameConfig(mainDevice!!.devicePid)
                    )
                    bundle.putString(
                        "di_device_uid",
                        MD5Util.md5ForString(mainDevice?.deviceMAC)
                    )
                    val categoryId = mainDevice!!.advancedNewEQSettings?.get(0)?.activeCategoryId
                    val eqPresetName = categoryId?.displayName ?: "JBL SIGNATURE"
                    bundle.putString("di_eq_type", eqPresetName)
                }
                sentEQSettingEvent = true
                Logger.d(TAG, "EVENT_EQ_STATUS for AC device")
                viewModel?.logEventSetting(
                    "event_setting_eq",
                    bundle
                )

            }
        }
    }

    //AC device send DI-EQ Event
    private fun initACEQEvent() {
        // Runs once per activity; 7-band devices use the advancedNewEQSettings variant, others log
        // one event per advancedEQSettings entry with entry 0's category.
        if (!sentEQSettingEvent) {
            //it's 7 band EQ
            if (DeviceUtils.is7BandEQ(mainDevice)) {
                initC2EQEvent()
            } else {
                val advancedEQSettings = mainDevice?.advancedEQSettings
                if (advancedEQSettings != null) {
                    for (newEQ in advancedEQSettings) {
                        val bundle = Bundle()
                        if (mainDevice != null) {

                            bundle.putString(
                                "di_model_name",
                                DeviceUtils.getDeviceNameConfig(mainDevice!!.devicePid)
                            )
                            bundle.putString(
                                "di_device_uid",
                                MD5Util.md5ForString(mainDevice?.deviceMAC)
                            )
                            val categoryId = mainDevice!!.advancedEQSettings?.get(0)?.activeCategoryId

                            val eqPresetName = categoryId?.displayName ?: "JBL SIGNATURE"
                            bundle.putString("di_eq_type", eqPresetName)
                        }
                        sentEQSettingEvent = true
                        Logger.d(TAG, "EVENT_EQ_STATUS for AC device")
                        viewModel?.logEventSetting(
                            "event_setting_eq",
                            bundle
                        )

                    }
                }
            }

        }

    }

    /**
     * Builds the dashboard. Without a device it disconnects and finishes. Otherwise views, scroll
     * layout, listeners, banner, title animation and user guide come first, then the OTA and party
     * cards, then the observers; EQ and the feature cards follow, each gated by its pid feature
     * flag.
     */
    private fun initActivity() {
        if (mainDevice == null) {
            viewModel?.disconnect()
            finish()
            return
        }
        initView()
        initScrollView()
        initListener()
        initBanner()

        initTitleAnimation()

        initUserGuideCard()

        // Starts with no OTA shown; the FW_INFO page codes in onChanged call initOtaCard again.
        initOtaCard(false)
        // Called twice: the first sets the icon and channel text, the second the non-stereo
        // description.
        showPartyBoostCard("PAGE_NORMAL_MODE_NO_NEARBY_DEVICE")
        showPartyBoostCard("PAGE_NON_STEREO_MODE")

        initObserver()

        if (supportEQ()) {
            Logger.d(TAG, "initActivity checkEQ called")
            checkEQ()
            // checkEQ has just filled presetModelList, so its emptiness picks the event type.
            if (presetModelList.isNotEmpty()) {
                initACEQEvent()
            } else {
                initPBEQEvent()
            }
        }

        //init play time boost card
        updatePlayTimeBoostStatus()

        //init bass boost card
        if (DeviceUtils.isSupportedFeature(
                mainDevice!!.devicePid,
                "BASS_BOOST_SUPPORT"
            )
        ) {
            updateBassBoostStatus()
        }

        //init ambient sound card
        if (supportAmbientSound()) {
            initAmbientSoundFragment()
        }


        //init grip brightness card
        if (DeviceUtils.isSupportedFeature(
                mainDevice!!.devicePid,
                "BRIGHTNESS"
            )
        ) {
            initGripBrightnessCard()
        }

        //init grip light show fragment
        if (DeviceUtils.isSupportedFeature(
                mainDevice!!.devicePid,
                "LIGHT_SHOW"
            )
        ) {
            // The light show card is added first, then the device's light show and light state are
            // applied 100 ms later.
            initGripLightShowFragment()
            // The shuffle list that the light show's edit screen shows.
            viewModel?.getLightShowShuffle()

            CoroutineScope(Dispatchers.Main).launch {
                delay(100)
                updateLightShow()
                updateLightState()
            }
        }

        //init grip wheel
        if (DeviceUtils.isSupportedFeature(
                mainDevice!!.devicePid,
                "COLOR_MODE"
            )
        ) {
            initColorModeWheel()
        }
        //init grip light color mode presets
        if (DeviceUtils.isSupportedFeature(
                mainDevice!!.devicePid,
                "COLOR_MODE_PRESETS"
            )
            && isGripNewFirmware()
        ) {
            // Color mode presets need new grip firmware as well as the feature flag; the mode is
            // applied 100 ms later.
            initLightColorModes()
            CoroutineScope(Dispatchers.Main).launch {
                delay(100)
                updateLightColorMode()
            }
        }

        if (mainDevice != null && !TextUtils.isEmpty(mainDevice?.devicePid)) {
            // Asks for a store rating when the rating manager allows it for this pid.
            tryRateUs(mainDevice!!.devicePid)
        }

        val intent = intent
        if (intent != null) {
            val fromWhere = intent.getStringExtra(Constants.KEY_FROM_WHERE)
            // Coming from the connect flow shows a connected toast.
            if (Constants.VALUE_FROM_CONNECT_SPEAKER.equals(fromWhere, true)) {
                HmToast.show(this, getString(R.string.connected_tips))
            }
        }
        viewModel?.updatePartyBoostPage()
        if(supportPowerSaving()){
            showPowerSaving()
        }
        if(supportBatteryHealthStatus()){
            showBatteryStatusCard()
        }
        if(supportDemoSound() ){
            showDemoSound()
        }

        // Non-grip, non-7-band devices with PLAY_TIME_BOOST get the boost card here as well;
        // updatePlayTimeBoostStatus above already showed it for any supporting device.
        if(!DeviceUtils.isGripPid(this.mainDevice!!.devicePid)){
            if (supportPlayTimeBoost() && !DeviceUtils.is7BandEQ(this.mainDevice) && !DeviceUtils.is7BandEQUIOnly(mainDevice)){
                showPlayTimeBoostCard()
            }
        }
        showProductSettingCard()
        if(supportScreenDisplay()){
            updateScreenDisplayStatus()
        }
    }

    /** try pop up user rating us dialog if the rating guide type allows it*/
    private fun tryRateUs(deviceNamePid: String) {
        // The trigger is logged on every call; the in-app review flow starts only when the guide
        // type is not RATING_NONE and the review request succeeds. The rate-us action is logged
        // when the flow completes, whatever the user chose.
        val ratingGuideType = RatingInAppMgr.getInstance().getGuideType(deviceNamePid)
        RatingInAppMgr.getInstance().logTriggerEvent(deviceNamePid, "dashboard")
        Logger.d(TAG, "ratingGuideType: $ratingGuideType")
        if (ratingGuideType != RatingGuideType.RATING_NONE) {
            val manager = ReviewManagerFactory.create(this)
            val request = manager.requestReviewFlow()
            request.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val reviewInfo = task.result
                    val flow = manager.launchReviewFlow(this, reviewInfo)
                    flow.addOnCompleteListener {
                        RatingInAppMgr.getInstance().logUserAction(UserAction.ACTION_RATE_US)
                    }
                }
            }
        }
    }

    /**
     * Binds card views and attaches click listeners; the view fields hold null until this runs.
     */
    private fun initView() {
        this.scrollView = this.findViewById(R.id.scrollview)
        this.otaCardNew = this.findViewById(R.id.ota_card_new)
        this.closeOTAUpdateView = this.findViewById(R.id.closeSWUpdateImageView)
        this.partyBoostCardOld = this.findViewById(R.id.party_boost_card_old)
        this.partyBoostCardNew = this.findViewById(R.id.party_boost_card_new)
        this.pbStereoCardNew = this.findViewById(R.id.pb_stereo_card_new)
        this.serialNumberCardView = this.findViewById(R.id.serial_number_card)
        this.powerSavingCard = this.findViewById(R.id.power_saving_card)
        this.productSettingCard = this.findViewById(R.id.product_setting_card)
        this.batteryStatusCard = this.findViewById(R.id.batteryStatusCard)
        this.playTimeBoostCard = this.findViewById(R.id.playTimeBoostCard)
        
        this.bassBoostCard = this.findViewById(R.id.card_bassboost)
        this.bassBoostCard?.setOnClickListener(this)
        this.bassBoostLightCard = this.findViewById(R.id.boombox_lightcard)
        this.bassBoostLightCard?.setOnClickListener(this)
        this.serialNumberCardView?.showIcon(false)
        this.serialNumberCardView?.setTitle(getString(R.string.series_number))
        
        this.cardsContainer = this.findViewById(R.id.cards_container)
        this.animationLayout = this.findViewById(R.id.animate_layout)
        this.notification_layout = findViewById(R.id.notification_layout)
        
        this.deviceInPartyLayout = findViewById(R.id.deviceInPartyLayout)
        this.deviceInPartyLayout?.setOnClickListener(this)
        
        this.llsGroupName = this.findViewById(R.id.stereo_name_txt)
        this.softwareUpdatePopupText = this.findViewById(R.id.software_update_popup_text)
        this.img_stereo_icon = this.findViewById(R.id.img_stereo)
        this.stereoNotifDesc = this.findViewById(R.id.another_party_txt)
        
        this.productAnotherPartyDialog = HmProductAnotherPartyDialog()
        
        this.eq2Card = findViewById(R.id.eq2Card)
        this.gripBrightnessCard = findViewById(R.id.brightness_card)
        this.gripColorModeCard = findViewById(R.id.color_mode_card)
        
        this.radioCardView = findViewById(R.id.card_radio_presets)
        // These sub-views are searched inside the radio card, so they stay null if the card is
        // missing.
        labelTextView = radioCardView?.findViewById(R.id.tv_label_fm) as TextViewWithImages?
        tvFrequency = radioCardView?.findViewById(R.id.tv_frequency) as TextViewWithImages?
        ivAudioSource = radioCardView?.findViewById(R.id.iv_fm) as ImageView?
        nextImageView = radioCardView?.findViewById(R.id.iv_next) as AppImageView?
        
        initScreenDisplay()
    }

    /**
     * Pushes the scroll view below the menu (menu_margin_top plus menu_w) and computes
     * cardsContainerTopMargin as rename_margin_top plus rename_w plus half of firstcard_rename.
     */
    private fun initScrollView() {
        val bannerBGUtil = BannerBGUtil(this)
        
        val top = this.resources.getDimensionPixelSize(R.dimen.menu_margin_top) + this.resources.getDimensionPixelSize(R.dimen.menu_w)
        val scrollViewParams = this.scrollView?.layoutParams as ConstraintLayout.LayoutParams
        scrollViewParams.topMargin = top
        
        cardsContainerTopMargin = this.resources.getDimensionPixelSize(R.dimen.rename_margin_top) + this.resources.getDimensionPixelSize(R.dimen.rename_w) + this.resources.getDimensionPixelSize(R.dimen.firstcard_rename)/2
        
        val main_content_params = this.cardsContainer?.layoutParams as FrameLayout.LayoutParams
        // The banner utility's margin is treated as dp and converted to pixels.
        main_content_params.topMargin = dpToPx(bannerBGUtil.getVimicroTopPhoneMargin().toInt())
    }

    /**
     * The OTA card and close button, party cards, notification and radio card route through
     * onClick or the listeners set here. With local OTA testing on and the radio conditions met,
     * the OTA card shows at once.
     */
    private fun initListener() {
        this.otaCardNew?.setOnClickListener(this)
        this.closeOTAUpdateView?.setOnClickListener(this)
        if (JBLConnectPreferences.isLocalOtaTestEnabled(applicationContext) && checkOTABasedOnRadioType()) {
            otaCardNew?.visibility = View.VISIBLE
        }
        this.partyBoostCardNew?.setOnClickListener(this)
        this.partyBoostCardOld?.setOnClickListener(this)
        this.pbStereoCardNew?.setOnClickListener(this)
        this.notification_layout?.setOnClickListener(this)
        this.productAnotherPartyDialog?.setListener(object : HmProductAnotherPartyDialog.DialogListener {
            // Resume confirmation: resume popup, party disconnect, grip prompt check, then the
            // 30-second failure timer. If the resume succeeds first, handleLLSResume finishes this
            // activity and onDestroy drops the timer.
            override fun onConfirm() {
                displayResumeDialog(false)
                disconnectPartyDevice()

                checkAndShowGripSoftwareUpgradePopup()
                // The order is resume dialog, then disconnect, then the grip popup check, and
                // finally message MSG_STEREO_RESUME_FAILURE posted to messageHandler after 30 000 ms. What MSG_STEREO_RESUME_FAILURE triggers
                // is up to MessageHandler.
                messageHandler.sendEmptyMessageDelayed(MSG_STEREO_RESUME_FAILURE, 30000)
            }
            
            override fun onSubConfirm() {
                checkAndShowGripSoftwareUpgradePopup()
            }
            
            override fun onClose() {
                checkAndShowGripSoftwareUpgradePopup()
            }
        })
        
        this.radioCardView?.setOnItemClickListener(object : RadioPresetCard.IOnItemClickListener {
            // The position comes from the card and indexes the view model's preset list; an
            // out-of-range position does nothing.
            override fun onPresetStationClick(itemCurrentPosition: Int) {
                // activates the preset station at the clicked position
                radioViewModel?.presetStationListLiveData?.value?.getOrNull(itemCurrentPosition)?.station?.let {
                    radioViewModel?.activePresetStation(it)
                }
            }
            
            override fun onItemClick() {
                Logger.d(TAG,"allowRadioCardClick : $allowRadioCardClick")
                if(allowRadioCardClick) {
                    launchRadioFragment()
                }
            }
        })
    }
    
    /**
     * Opens the radio screen in the main container with the device address and current name.
     */
    private fun launchRadioFragment() {
        val deviceFragment = RadiosFragment()
        val bundle = Bundle().apply {
            putString("KEY_DEVICE_HOLDER", mainDevice?.connectAddress)
            putString("DEVICE_RENAME", deviceName)
        }
        deviceFragment.arguments = bundle
        AppUtils.setFragmentToContainer(this, deviceFragment, 2, R.id.container)

        //show the dialog if the device is in another party
        showDeviceInPartyDialog()
    }

    /**
     * Fades banner parts as the cards scroll. With a first-card offset of 180 px, a container
     * margin of 300 px and scrollY 400, the banner alpha is (400 - 100) / 300 = 1.0 and the
     * battery alpha is (400 - 12) / 300 × 3.5 ≈ 4.5; both are passed on unclamped.
     */
    private fun initTitleAnimation() {
        // titlePadding plus a tenth of rename_w is the offset both alpha curves subtract from
        // scrollY.
        val titlePadding = this.resources.getDimensionPixelSize(R.dimen.firstcard_rename) + this.resources.getDimensionPixelSize(R.dimen.rename_margin_top)
        
        val first_card_title_animate = titlePadding + this.resources.getDimensionPixelSize(R.dimen.rename_w)/10
        
        this.scrollView?.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            
            var deltaHeight: Float = (scrollY - first_card_title_animate/1.8f) * 1.0f
            
            var alpha = (deltaHeight / this.cardsContainerTopMargin)
            
            this.vimicroBannerFragment?.alphaChange(alpha)
            
            deltaHeight = (scrollY - first_card_title_animate/15) * 1.0f
            
            alpha = (deltaHeight / this.cardsContainerTopMargin) * 3.5f
            
            this.vimicroBannerFragment?.alphaChangeBatteryLayout(alpha)
        }
    }
    
    /**
     * Colors the banner from the product config, attaches the banner fragment and copies the
     * device name into deviceName.
     */
    private fun initBanner() {
        setColor(this.mainDevice.devicePid, this.mainDevice?.deviceMid)
        vimicroBannerFragment = this.supportFragmentManager.findFragmentById(R.id.banner) as BannerVimicroFragment?
        vimicroBannerFragment?.initDevice(this.mainDevice)
        vimicroBannerFragment?.initModel(true)
        vimicroBannerFragment?.initDeviceStatus(View.GONE)

        deviceName = mainDevice.deviceName
    }

    /**
     * Reads start and end colors for this pid and mid. Missing colors leave the banner visible
     * with whatever colors it had. Devices for which isVimicroOrActionsProduct is true also get
     * setColorForVimicro after the plain setColor.
     */
    private fun setColor(pid: String?, mid: String?) {
        bannerBGView?.visibility = View.VISIBLE

        val device = DeviceUtils.getProductItem(pid)

        val start_color = device?.getStartColor(mid)
        val end_color = device?.getEndColor(mid)

        if (TextUtils.isEmpty(start_color) || TextUtils.isEmpty(end_color)) {
            return
        }

        bannerBGView?.setColor(start_color!!, end_color!!)
        if (DeviceUtils.isVimicroOrActionsProduct(this.mainDevice))
            bannerBGView?.setColorForVimicro(start_color!!, end_color!!)
        else
            bannerBGView?.setColor(start_color!!, end_color!!)
    }
    
    /**
     * Logs the screen display level as low, mid or high; any other state logs the event without a
     * level.
     */
    private fun logSettingScreenDisplay() {
        this.mainDevice?.let {
            val data = Bundle()
            data.putString("di_model_name", DeviceUtils.getDeviceNameConfig(it.devicePid))
            data.putString("di_device_uid", MD5Util.md5ForString(it.deviceMAC))
            when (it.screenDisplayStatus) {
                ScreenDisplay.LOW -> data.putString("di_screen_display_type", "low")
                ScreenDisplay.MID -> data.putString("di_screen_display_type", "mid")
                ScreenDisplay.HIGH -> data.putString("di_screen_display_type", "high")
                else -> {}
            }
            viewModel?.logEventSetting("event_setting_screen_display_brightness", data)
        }
    }
    
    /**
     * Logs the feedback tone as on only for status 1 and off for anything else, null included;
     * without a device the event is logged with an empty bundle.
     */
    fun logSettingsFeedback(feedbackToneStatus: Byte?) {
        val data = Bundle()
        mainDevice?.let {
            data.putString("di_model_name", DeviceUtils.getDeviceNameConfig(it.devicePid))
            data.putString("di_device_uid", MD5Util.md5ForString(it.deviceMAC))
            if (feedbackToneStatus?.toInt() == 1)
                data.putString("di_feedback_tone_status", "on")
            else
                data.putString("di_feedback_tone_status", "off")
        }
        viewModel?.logEventSetting("event_setting_feedback_tone", data)
    }

    /**
     * Sets the feedback tone switch from status 1 and sends 1 or 0 on each toggle, logging the
     * toggle both ways.
     */
    private fun initFeedbackToneCard() {
        logSettingsFeedback(mainDevice?.feedbackToneStatus)
        cardFeedbackTone = findViewById(R.id.card_feedback_tone)
        cardFeedbackTone?.setTitle(R.string.feedback)
        cardFeedbackTone?.setInitialState(
            mainDevice?.feedbackToneStatus?.equals(1.toByte()) == true,
            R.drawable.switch_on, R.drawable.switch_off
        )
        cardFeedbackTone?.setAction(object : HmSwitchSimpleCard.Action {
            override fun onActionOn() {
                viewModel?.setFeedBackTone(1)
                SADataAnalyticManager.getInstance().logAppToneToggle()
            }

            override fun onActionOff() {
                viewModel?.setFeedBackTone(0)
                SADataAnalyticManager.getInstance().logAppToneToggle()
            }
        })
    }

    /**
     * Re-checks the device on every return: no device finishes; a lost connection, or no A2DP on a
     * non-radio device, disconnects and finishes. It then handles a completed firmware upgrade,
     * refreshes radio, language, battery and mic state, and queues the LLS stereo scan.
     */
    override fun onResume() {
        super.onResume()

        Logger.d("PROTOCOL_4", "resume called.")
        val device = mainDevice
        if (device == null) {
            Logger.d("NewDashboardActivity", "mainDevice is null, so finish!")
            finish()
            return
        }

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

        // Only devices with LIGHT_SHOW clear the global flag; for others it stays set.
        val isFirmwareUpgraded = PortableControl.isFirmwareUpgraded
        if (DeviceUtils.isSupportedFeature(device.devicePid, "LIGHT_SHOW") && isFirmwareUpgraded) {
            PortableControl.isFirmwareUpgraded = false
            if (DeviceUtils.isGripPid(device.devicePid) && isGripNewFirmware()) {
                gripLightShowCardFragment?.firmwareUpgraded()
                initLightColorModes()
            }
        }

        // This uses the flag value read before the light-show branch above reset it.
        if (DeviceUtils.isSupportedFeature(device.devicePid, "BASS_BOOST_SUPPORT") && isFirmwareUpgraded && isBoomboxNewFirmware()) {
            updateBassBoostStatus()
        }

        // Resets switchBLEToBrEdr to false on every resume.
        device.setSwitchBLEToBrEdr(false)

        radioViewModel?.updateMainDevice(device)
        radioViewModel?.onResume()
        if (DeviceUtils.isSupportedFeature(device.devicePid, "LIGHT_SHOW")) {
            // Grip prompt check on the resume path, then the current light show is reapplied.
            showUpgradeGripSoftwareUpdatePopup(true)
            updateLightShow()
        }
        val lang = UiUtils.getCurrentLanguage(this)
        lang.let { UiUtils.changeLanguage(this, it) }
        // After a language change, the serial title and light show fragment are rebuilt with the
        // new strings.
        if (viewModel?.hasLanguageChanged() == true) {
            Logger.d("NewDashboardActivity", "onResume")
            viewModel?.setupLastLanguage(lang!!)
            serialNumberCardView?.setTitle(getString(R.string.series_number))
            initSelectableFragment()
        }
        Logger.d("NewDashboardActivity", "setBatteryInfo called from dashboard onresume")
        vimicroBannerFragment?.setBatteryInfo(device)

        if (device.supportLLS == LLSSupportType.LLS) {
            // Removing before re-posting leaves at most one pending MSG_START_STEREO_SCAN message, so quick
            // pause/resume cycles do not stack refreshes.
            messageHandler.removeMessages(MSG_START_STEREO_SCAN)
            messageHandler.sendEmptyMessageDelayed(MSG_START_STEREO_SCAN, 1000)
        }
        mainDevice?.let {
            viewModel?.getDeviceBatteryDetails()
            viewModel?.getMicConnectionDetails()
            eq2Card?.updateMainDevice(device)
            // Protocol 4 devices with group 00 and a visible banner get it recomputed, which may
            // hide it.
            if (DeviceUtils.isSupportFeatureProtocol4(it.devicePid) && it.stereoGroupId == "00" && deviceInPartyLayout?.visibility == View.VISIBLE) {
                updateLLStereoNotification(isDeviceInLLSResume())
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Closes any OTA result dialog and clears its slot so the next check can show a fresh one,
        // then hides the keyboard.
        mOTACheckDialog?.dismiss()
        mOTACheckDialog = null
        AppUtils.hideKeyboard(this)
        // Drops a pending MSG_START_STEREO_DIALOG_SHOW message so it cannot fire while the activity is paused.
        messageHandler.removeMessages(MSG_START_STEREO_DIALOG_SHOW)
    }

    /**
     * Entry point from onCreate's delayed coroutine; a dialog already shown or added stops the
     * check.
     */
    internal fun checkForSameDeviceForStereo(retry: Boolean) {
        Logger.d("NewDashboardActivity", "checkForSameDeviceForStereo and mainDevice?.stereoGroupId is ${mainDevice?.stereoGroupId}")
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

    /**
     * Shows the brightness card with the current brightness, or 0 without a device. isXtreme5Pid
     * devices hide it again right away; grip devices also get the brightness switch state.
     */
    private fun initGripBrightnessCard() {
        gripBrightnessCard?.setVisibility(View.VISIBLE)
        gripBrightnessCard?.setGripBrightnessModeSwitchClickListener(this@NewDashboardActivity)
        gripBrightnessCard?.setGripBrightnessSwitchClickListener(this@NewDashboardActivity)
        gripBrightnessCard?.setViewModel(viewModel)
        gripBrightnessCard?.setBrightnessValue(mainDevice?.lightBrightness ?: 0)
        mainDevice?.let {
            if (DeviceUtils.isXtreme5Pid(it.devicePid)) {
                gripBrightnessCard?.hideBrightnessSwitch()
                gripBrightnessCard?.visibility = View.GONE
            } else if (DeviceUtils.isGripPid(it.devicePid)) {
                gripBrightnessCard?.setGripBrightnessSwitchChecked(it.lightBrightnessStatus)
            }
        }
    }
    /**
     * Adds EQFragment to eq_container with the device address. A fragment already tagged
     * EQFragment, as after recreation, is removed and replaced by a new instance so it gets fresh
     * arguments.
     */
    private fun initEQFragment() {
        findViewById<View>(R.id.eq_container).setVisibility(View.VISIBLE)

        val fragmentManager = supportFragmentManager
        eqFragment = fragmentManager.findFragmentByTag("EQFragment") as EQFragment?
        val bundle = Bundle()
        bundle.putString("KEY_DEVICE_HOLDER", mainDevice?.connectAddress)
        if (eqFragment != null) {
            if (!eqFragment!!.isStateSaved) {
                eqFragment!!.setArguments(bundle)
            }
            // The removal uses commit and the add commitAllowingStateLoss, queued on the same
            // manager in that order.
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
    /**
     * Adds the ambient sound card. Grip pids get GripAmbientSoundFragment by replace and return;
     * others follow the same remove-then-add pattern as initEQFragment under the
     * AmbientSoundFragment tag.
     */
    private fun initAmbientSoundFragment() {
        findViewById<View>(R.id.embient_sound_container).setVisibility(View.VISIBLE)
        val fragmentManager = supportFragmentManager
        // A grip speaker's card is its own variant.
        if (DeviceUtils.isGripPid(mainDevice?.devicePid)) {
            gripAmbientSoundFragment = GripAmbientSoundFragment()
            gripAmbientSoundFragment!!.arguments = Bundle().apply { putString("KEY_DEVICE_HOLDER", mainDevice?.connectAddress) }
            fragmentManager.beginTransaction().replace(R.id.embient_sound_container, gripAmbientSoundFragment!!, GripAmbientSoundFragment.TAG)
                .commitAllowingStateLoss()
            return
        }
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

    /**
     * Flags light show support on the view model, then replaces light_container with the fragment
     * type DeviceUtils picks for this pid. With no type for the pid, the earlier fragment, if any,
     * is reused.
     */
    private fun initLightShowFragment() {
        viewModel?.setLightShowValue(true)
        findViewById<View>(R.id.light_container).visibility = View.VISIBLE
        val fragmentManager = supportFragmentManager
        val bundle = Bundle()
        bundle.putString("KEY_DEVICE_HOLDER", mainDevice?.connectAddress)
        val extraType = DeviceUtils.getExtraViewType(mainDevice?.devicePid)
        if (extraType != null) {
            lightShowCardFragment = newInstance(extraType)
        }
        lightShowCardFragment?.let {
            if (!it.isStateSaved) {
                it.arguments = bundle
            }
        }
        lightShowCardFragment?.let {
            fragmentManager.beginTransaction().replace(R.id.light_container, it)
                .commitAllowingStateLoss()
        }
    }

    /**
     * Each light show change also re-checks the grip software prompt on the non-resume path.
     */
    fun changeLightShow(lightShowNew: LightShowNew) {
        showUpgradeGripSoftwareUpdatePopup(false)
        viewModel?.changeLightShow(lightShowNew)
    }

    fun changeLightShowState(status: Boolean) {
        viewModel?.changeLightShowState(status)
    }


    /**
     * Shows the color wheel layout, draws the current color setting and dims the layout to half
     * while the light show is OFF.
     */
    private fun initColorModeWheel() {
        gripColorLayout = findViewById(R.id.color_edit_layout)
        gripColorEditButton = findViewById(R.id.color_edit_iv)
        gripColorEditButton?.setOnClickListener(this)
        colorEditContent = findViewById(R.id.color_edit_content)
        colorButtonGroup = findViewById(R.id.colorButtonGroup)
        colorButtonGroup?.setOnClickListener(this)
        updateLightColor()
        gripColorLayout?.visibility = View.VISIBLE
        colorPickerFragment?.lightShowChanged(mainDevice!!.lightShowId)
        // Dim the color wheel while the light show is off
        if(mainDevice?.lightShowId == LightShowNew.OFF){
            gripColorLayout?.alpha = 0.5f
        }else{
            gripColorLayout?.alpha = 1f
        }

    }

    /**
     * Shows the color mode card with the device mid and current mode; taps come back through
     * onClick.
     */
    private fun initLightColorModes(){
        gripColorModeCard?.visibility = View.VISIBLE
        gripColorModeCard?.setClickListener(this)
        mainDevice?.let{ device ->
            gripColorModeCard?.setMid(device.deviceMid)
            gripColorModeCard?.setSelectedColorMode(device.lightShowColorMode)
        }
    }

    /**
     * colorEffect 0 means a single custom color: the edit button is tinted with customColor
     * prefixed by #, and a malformed value makes Color.parseColor throw. Any other effect, or
     * none, shows the colorful loop and hides the edit button.
     */
    private fun updateLightColor(){
        mainDevice?.let{ device ->
            gripColorEditButton?.background?.setTint(Color.parseColor("#E5EAEF"))
            mainDevice?.lightPackageItem?.colorEffect?.let { color ->
                if(color == 0x00.toByte()){
                    colorButtonGroup?.setBackgroundResource(R.drawable.ambient_background_color_shape)
                    gripColorEditButton?.background?.setTint(Color.parseColor("#"+mainDevice?.lightPackageItem?.customColor))
                    colorEditContent?.text = getString(R.string.single_color)
                    gripColorEditButton?.visibility = View.VISIBLE
                    return
                }
            }
            colorButtonGroup?.setBackgroundResource(R.drawable.colorful_loop)
            gripColorEditButton?.background?.setTint(Color.parseColor("#E5EAEF"))
            gripColorEditButton?.visibility = View.GONE
            colorEditContent?.text = getString(R.string.colorful_loop)
        }
    }

    /**
     * Opens the color picker once; a picker already added blocks a second one.
     */
    private fun showColorPickerFragment(){
        if(colorPickerFragment?.isAdded == true)return
        colorPickerFragment = LightShowColorPickerGripFragment()
        colorPickerFragment?.setMainDevice(mainDevice)
        colorPickerFragment?.show(
            supportFragmentManager,
            "NewDashboardActivity"
        )
    }

    /**
     * Parses firmwareVer as major.minor.build. Major above 25 counts as new; otherwise minor above
     * 23, or minor 23 with build 11 or more. Examples: 26.0.0 true, 1.23.11 true, 1.23.10 false,
     * 1.24.0 true, 1.22.99 false; fewer than three parts or a non-numeric part give false.
     */
    fun isGripNewFirmware():Boolean{
        val seg = mainDevice!!.firmwareVer.split(".")
        if(seg.size <3)return false

        try {
            val major = seg[0].toInt()
            val minor = seg[1].toInt()
            val build = seg[2].toInt()
            return if(major > 25)true
            else if (minor >=23){
                return if(minor == 23 && build < 11){
                    false
                }else{
                    true
                }
            }else{
                false
            }
        }catch (e:Exception){
            Logger.d(TAG,"error firmware: ${e.message}")
            return false
        }
    }

    /**
     * Same scheme with a later cutoff: minor 22 needs build 12 or more. Examples: 1.22.12 true,
     * 1.22.11 false, 1.21.50 false, 30.0.0 true.
     */
    private fun isBoomboxNewFirmware():Boolean{
        val seg = mainDevice!!.firmwareVer.split(".")
        if(seg.size <3)return false

        try {
            val major = seg[0].toInt()
            val minor = seg[1].toInt()
            val build = seg[2].toInt()
            return if(major > 25)true
            else if (minor >=22){
                return if(minor == 22 && build <= 11){
                    false
                }else{
                    true
                }
            }else{
                false
            }
        }catch (e:Exception){
            Logger.d(TAG,"error firmware: ${e.message}")
            return false
        }
    }

    /**
     * Shows the grip light show container and installs GripLightShowFragment under the
     * LightShowPulse5Fragment tag, replacing an existing one with a fresh instance.
     */
    private fun initGripLightShowFragment(){
        gripLightShowCard = findViewById(R.id.grip_light_container)
        gripLightShowCard?.visibility = View.VISIBLE

        gripLightShowCardFragment = supportFragmentManager.findFragmentByTag("LightShowPulse5Fragment") as GripLightShowFragment?
        val b = Bundle().apply {
            putString("KEY_DEVICE_HOLDER",mainDevice?.connectAddress)
        }
        gripLightShowCardFragment?.let{
            if(!it.isStateSaved){
                it.arguments = b
            }
            supportFragmentManager.beginTransaction().remove(it).commit()
            gripLightShowCardFragment = GripLightShowFragment()
            if(!gripLightShowCardFragment!!.isStateSaved){
                gripLightShowCardFragment!!.arguments = b
            }
            supportFragmentManager.beginTransaction().add(R.id.grip_light_container,
                gripLightShowCardFragment!!,"LightShowPulse5Fragment").commitAllowingStateLoss()
        }?: run{
            gripLightShowCardFragment  = GripLightShowFragment()
            if(!gripLightShowCardFragment!!.isStateSaved){
                gripLightShowCardFragment!!.arguments = b
            }
            supportFragmentManager.beginTransaction().add(R.id.grip_light_container,
                gripLightShowCardFragment!!,"LightShowPulse5Fragment").commitAllowingStateLoss()
        }
    }

    /**
     * Software update prompt, shown while the slot is empty; confirming opens OTAInfoActivity. It
     * also marks HAS_SHOW_EQ_POPUP on the view model class.
     */
    fun eqPopup() {
        if (mEqPopupDialog == null) {
            mEqPopupDialog = HmDialogFragment()
            mEqPopupDialog?.setTitleText(this.getString(R.string.software_update_title))
            mEqPopupDialog?.setMessageText(this.getString(R.string.software_update_content))
            mEqPopupDialog?.setComfirmText(this.getString(R.string._update))
            mEqPopupDialog?.setSubComfirmText(this.getString(R.string.not_now))
            mEqPopupDialog?.setSubComfirmShow(true)
            mEqPopupDialog?.setListener(object : HmDialogFragment.DialogListener {

                override fun onConfirm() {

                    val targetDevice = mainDevice
                    val intent = Intent(
                        this@NewDashboardActivity,
                        OTAInfoActivity::class.java
                    )
                    intent.putExtra("KEY_DEVICE_HOLDER", targetDevice?.connectAddress)
                    startActivity(intent)

                    mEqPopupDialog!!.dismiss()
                    mEqPopupDialog = null
                }

                override fun onSubConfirm() {
                    mEqPopupDialog!!.dismiss()
                    mEqPopupDialog = null
                }
            })
            mEqPopupDialog?.show(supportFragmentManager, "eqPopup")
            NewDashboardActivityViewModel.HAS_SHOW_EQ_POPUP = true
        }
    }

    /**
     * EQ counts as supported when the device reports any of the three EQ setting kinds.
     */
    private fun supportEQ():Boolean{
        mainDevice?.let{
            return it.simpleEQSettings!=null || it.advancedEQSettings!=null ||it.advancedNewEQSettings!=null
        }
        return false
    }

    /**
     * Returns false without a device, like the other support helpers below.
     */
    private fun supportLightShow():Boolean{
        mainDevice?.let{
            return it.lightShowSettings!=null || it.lightShowPackage != null
        }
        return false
    }

    private fun supportAmbientSound():Boolean{
        mainDevice?.let{
            return DeviceUtils.isSupportedFeature(it.devicePid, "LED_AMBIENT_SOUND_SUPPORT")
        }
        return false
    }

    private fun supportDemoSound():Boolean{
        mainDevice?.let {
            return DeviceUtils.isSupportedFeature(it.devicePid, "DEMO_SOUND_SUPPORT")
        }
        return false
    }

    private fun supportOneTouchBack():Boolean{
        mainDevice?.let{
            return DeviceUtils.isSupportedFeature(it.devicePid, "ONE_TOUCH_BACK_SUPPORT")
        }
        return false
    }

    private fun supportPowerSaving():Boolean{
        mainDevice?.let{
            return DeviceUtils.isSupportedFeature(it.devicePid, "POWER_SAVING_SUPPORT")
        }
        return false
    }

    private fun supportPlayTimeBoost():Boolean{
        mainDevice?.let{
            return DeviceUtils.isSupportedFeature(it.devicePid, "PLAY_TIME_BOOST")
        }
        return false
    }

    private fun supportScreenDisplay():Boolean{
        mainDevice?.let{
            return DeviceUtils.isSupportedFeature(it.devicePid, "SCREEN_DISPLAY_BRIGHTNESS")
        }
        return false
    }

    private fun supportBatteryHealthStatus():Boolean{
        mainDevice?.let{
            return DeviceUtils.isSupportedFeature(it.devicePid, "BATTERY_HEALTH_STATUS_SUPPORT")
        }
        return false
    }

    /**
     * Shown once per activity and only when a message is configured for this pid. Title and text
     * come from per-language maps: zh reads zh_cn, pt reads pt_br, others their plain language
     * code, each falling back to en. Confirming finishes the dashboard.
     */
    private fun showCounterfeitDeviceDialog() {
        if (counterfeitDeviceDialog != null) return
        val content = UnSupportCodeConfigs.requestMessage(mainDevice.devicePid)
        if (content != null) {
            counterfeitDeviceDialog = HmRounderDialogFragment()

            val language = resources.configuration.locales[0].language

            val lanCode = when {
                language.equals("zh", true) -> "zh_cn"
                language.equals("pt", true) -> "pt_br"
                else -> resources.configuration.locales[0].language
            }

            // Prefer the localized text, fall back to English
            val title = content.title?.get(lanCode) ?: content.title?.get("en")
            val message = content.description?.get(lanCode) ?: content.description?.get("en")

            counterfeitDeviceDialog?.setTitleText(title)
            counterfeitDeviceDialog?.setMessageText(message)
            counterfeitDeviceDialog?.setComfirmText(getString(R.string.ok))
            counterfeitDeviceDialog?.setSubComfirmShow(false)
            counterfeitDeviceDialog?.setListener(object : HmRounderDialogFragment.DialogListener {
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
     * Renders a byte as an unsigned decimal: (-1).toByte() gives 255 and 0x7F gives 127.
     */
    private fun unsignedByteText(bt: Byte): CharSequence {
        return bt.toUByte().toString()
    }

    /**
     * Dispatcher for page codes from the view model. Finish, EQ, light list, OTA, party mode,
     * tutorial, feedback, mic, serial, Auracast, battery, counterfeit and LLS codes are handled
     * inline; status codes for playtime boost, screen display, bass boost and lighting are posted
     * to messageHandler 10 ms later, so they run on a later main-loop pass. Unknown codes are
     * ignored.
     */
    override fun onChanged(o: Any) {

        if ("PAGE_FINISH_SELF" == o) {
            Logger.d(TAG, "onChanged PAGE_FINISH_SELF , disconnect and finish dashboard")
            val radioDevice = mainDevice
            // Radio devices drop their radio info, station details and device manager entry before
            // disconnecting.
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
            // EQ updates reload presets and may log the EQ event, which initACEQEvent limits to
            // once.
            if (supportEQ()) {
                Logger.d(TAG, "onChanged supportEQ MessageID.EQ_STATUS , checkEQ called")
                checkEQ()
                initACEQEvent()
            }
            return
        } else if ("PAGE_STATUS_UPDATE_LED_LIST" == o) {
            // A new light list rebuilds the light show fragment.
            if (supportLightShow()) {
                initLightShowFragment()
                return
            }
        } else if ("PAGE_STATUS_FW_INFO_UPDATE_AVAILABLE" == o) {
            // The language is reapplied before each card rebuild that loads strings.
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
            // Refreshes the party card for the given mode and lets EQFragment re-read party state.
            showPartyBoostCard(o.toString())
            eqFragment?.initPBStatus()
        } else if ("OPEN_PARTY_BOOST_TUTORIAL" == o) {
            gotoPBTutorial()
            return
        } else if ("OPEN_OLD_PARTY_BOOST" == o) {
            // Both codes open the stereo or party screen without resume.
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
                // A status of -1 leaves the switch untouched.
                if (mainDevice?.feedbackToneStatus == (-1).toByte()) return
                cardFeedbackTone?.setInitialState(
                    mainDevice?.feedbackToneStatus == 1.toByte(),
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
            // The flag also makes checkAndShowStereoEffect return early from now on.
            isCounterfeitDeviceFound = true
            showCounterfeitDeviceInfo()
            showCounterfeitDeviceDialog()
        } else if ("PAGE_LLS_CONNECT_ON" == o) {
            // The resume retry loop starts only when the device reports LL stereo connected.
            if (mainDevice?.isLLStereoGroupConnected == LLStereoConnectedType.LL_STEREO_CONNECTED) {
                Logger.d(TAG, "PAGE_LLS_CONNECT_ON")
                messageHandler.sendEmptyMessageDelayed(MSG_LL_STEREO_GROUP_RESUME_SUCCESS, 1000)
            }
        } else if ("PAGE_PLAYTIME_BOOST_STATUS" == o) {
            // Each arrival posts its own message, so several quick codes run the update several
            // times.
            messageHandler.sendEmptyMessageDelayed(MSG_PLAYTIME_BOOST_STATUS, 10)
            return
        } else if ("PAGE_SCREEN_DISPLAY_STATUS" == o) {
            messageHandler.sendEmptyMessageDelayed(MSG_UPDATE_SCREEN_DISPLAY, 10)
            return
        } else if ("BASS_BOOST_STATUS" == o) {
            messageHandler.sendEmptyMessageDelayed(MSG_BASS_BOOST_STATUS, 10)
            return
        } else if ("BASS_BOOST_LIGHT_STATUS" == o) {
            messageHandler.sendEmptyMessageDelayed(MSG_BASS_BOOST_LIGHT_STATUS, 10)
            return
        } else if ("LIGHT_SHOW_STATUS" == o) {
            messageHandler.sendEmptyMessageDelayed(MSG_LIGHT_SHOW_STATUS, 10)
            return
        } else if ("LIGHT_STATUS" == o) {
            messageHandler.sendEmptyMessageDelayed(MSG_LIGHT_STATUS, 10)
            return
        } else if ("LIGHT_COLOR_MODE_STATUS" == o) {
            messageHandler.sendEmptyMessageDelayed(MSG_LIGHT_COLOR_MODE_STATUS, 10)
            return
        } else if ("LIGHT_SPEED_STATUS" == o) {
            messageHandler.sendEmptyMessageDelayed(MSG_LIGHT_SPEED_STATUS, 10)
            return
        } else if ("LIGHT_BRIGHTNESS_STATUS" == o) {
            messageHandler.sendEmptyMessageDelayed(MSG_LIGHT_BRIGHTNESS_STATUS, 10)
            return
        } else if ("LIGHT_TEMPERATURE_STATUS" == o) {
            messageHandler.sendEmptyMessageDelayed(MSG_LIGHT_TEMPERATURE_STATUS, 10)
            return
        } else if ("LIGHT_COLOR_STATUS" == o) {
            messageHandler.sendEmptyMessageDelayed(MSG_LIGHT_COLOR_STATUS, 10)
            return
        } else {
            return
        }
    }

    /**
     * Reconciles the LLS banner and the EQ and playtime boost cards with role, Auracast and mic
     * state. For LLS devices without a group the banner hides unless it holds the grip prompt; a
     * grouped device refreshes it while the party dialog is unset or visible. Then the EQ card is
     * locked or unlocked, and a connected mic finally locks both cards.
     */
    private fun updateEQPlaytimeBoostStatus() {
        if (mainDevice != null) {
            val dvc = mainDevice
            if (dvc != null && dvc.supportLLS === LLSSupportType.LLS) {
                if ((dvc.stereoGroupId.equals("00") || dvc.stereoGroupId == null) && (deviceInPartyLayout != null && deviceInPartyLayout!!.visibility == View.VISIBLE) && !isGripSoftwareUpdatePopupDisplaying) {
                    if (deviceInPartyLayout != null) {
                        deviceInPartyLayout!!.visibility = View.GONE
                    }
                } else {
                    if (dvc.stereoGroupId != "00") {
                        if (productAnotherPartyDialog == null || productAnotherPartyDialog!!.isVisible) {
                            updateLLStereoNotification(isDeviceInLLSResume())
                        }
                    }
                }
            }

            Logger.d(TAG, "updateEQPlaytimeBoostStatus called")
            if (eq2Card != null) {
                eq2Card!!.disableRecyclerScrollView(true)
                // Locked state: a party role, the mic, or protocol 4 Auracast resets the list to
                // the top, hides edit, and greys and locks the boost card.
                if (eq2Card!!.visibility == View.VISIBLE && (mainDevice?.micConnectionStatus == 1.toByte() || mainDevice?.role !== DeviceRole.NORMAL || DeviceUtils.isSupportFeatureProtocol4(
                        mainDevice!!.devicePid
                    ) && mainDevice?.auraCastStatus === AuraCastStatus.AURACAST)
                ) {
                    eq2Card!!.refreshData()
                    eq2Card!!.setSmoothScroll(0)
                    eq2Card!!.updateEditButton(View.GONE)
                    playTimeBoostCard?.setAlpha(0.5f)
                    playTimeBoostCard?.enableDisableSwitchClick(false)
                } else {
                    playTimeBoostCard?.enableDisableSwitchClick(true)
                    playTimeBoostCard?.setAlpha(1.0f)

                    eq2Card!!.refreshData()
                    // Unlocked state: scroll to the selected preset, index 0 when none is
                    // selected.
                    var pos = 0
                    val list: List<EQPresetModel>? = eqPresetsList?.eqList
                    if (list != null) {
                        pos = IntStream.range(0, list.size).filter { i: Int -> list[i].isSelected }
                            .findFirst().orElse(0)
                    }
                    eq2Card!!.setSmoothScroll(pos)
                    // The edit button follows the display name of that preset.
                    setUpdateEqEditButton(eqPresetsList?.eqList?.get(pos)?.displayName ?: "")
                }

                // Locking also sets isPageRereshRole, so the next updatePlayTimeBoost(false)
                // leaves the card as set here.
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

    /**
     * Runs the EQ and boost reconciliation, then dims the stereo, boost, bass boost and light
     * cards when the mic is connected or a radio device plays FM or DAB, and restores them
     * otherwise. The EQ card is not restored here; updateEQPlaytimeBoostStatus above sets it.
     */
    private fun updateMicConnectionStatus() {
        updateEQPlaytimeBoostStatus()

        val dvc = mainDevice
        if (dvc != null) {
            val isMicConnected = dvc.micConnectionStatus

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

    /**
     * The edit button is visible only once the custom_eq_theme_2_edit_by_user preference is set.
     */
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
        if (displayName.equals("custom", ignoreCase = true)) {
            setEQEditBasedOnUserPreference()
        } else if (eq2Card != null) {
            eq2Card!!.updateEditButton(View.GONE)
        }
    }

    /**
     * Light or projection status 1 forces the power saving switch off; otherwise a true
     * POWER_SAVING_STATUS preference turns it on, and a false one leaves the switch as it is.
     */
    private fun updatePowerSavingStatus() {
        val lightStatus = mainDevice?.lightStatus
        val projectStatus = mainDevice?.projectStatus
        val show: Boolean =
            SharePreferenceHelper.getBoolean(this, "POWER_SAVING_STATUS", false)
        Logger.d(TAG, "isPowerSaving= $show")
        if ((lightStatus != null && lightStatus == 1.toByte()) || (projectStatus != null && projectStatus == 1.toByte())) {
            // Light or projection is on, so power saving is switched off
            if (powerSavingCard != null) {
                powerSavingCard!!.switchChecked = false
            }
        } else {
            if (show) {
                if (powerSavingCard != null) {
                    powerSavingCard!!.switchChecked = true
                }
            }
        }
    }

    /**
     * Stores OTA availability and updates the product information and OTA cards. Local OTA testing
     * forces the update state; otherwise an available update needs a remote OTA config and a radio
     * state that passes checkOTABasedOnRadioType. Without an update the card returns to plain
     * product information.
     */
    fun initOtaCard(hasOta: Boolean) {
        isOTAAvailable = hasOta

        if (mainDevice != null) {
            // Availability reported without a remote config is cleared.
            if (mainDevice?.remoteOTAConfig == null && hasOta) {
                Logger.e(TAG, "remoteOTAConfig is null, so do not show OTA is available")
                isOTAAvailable = false
            }

            Logger.d(TAG, "ota test " + mainDevice)
            animateToTop(animationLayout)

            if (JBLConnectPreferences.isLocalOtaTestEnabled(getApplicationContext()) && checkOTABasedOnRadioType()) {
                if (viewModel != null && viewModel!!.isOTAAvailable != null) {
                    viewModel!!.isOTAAvailable.postValue(java.lang.Boolean.TRUE)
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
                // A pending resumed OTA for this device is offered first.
                checkOTAResume()
                if (viewModel != null && viewModel!!.isOTAAvailable != null) {
                    viewModel!!.isOTAAvailable.postValue(java.lang.Boolean.TRUE)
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

                // A closed card reappears only when the firmware stored for the MAC differs,
                // ignoring case, from the config version; closing it for version A keeps it hidden
                // until the config version changes.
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

                if (viewModel != null && viewModel!!.isOTAAvailable != null) {
                    viewModel!!.isOTAAvailable.postValue(java.lang.Boolean.FALSE)
                }
                if (otaCardNew != null) {
                    otaCardNew!!.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Same decisions as initOtaCard using the stored isOTAAvailable, without the resume check;
     * showPartyBoostCard calls it for radio devices.
     */
    private fun updateOTACard() {
        mainDevice?.let { konnectedDevice ->
            animateToTop(animationLayout)
            if (JBLConnectPreferences.isLocalOtaTestEnabled(applicationContext) && checkOTABasedOnRadioType()) {
                viewModel?.isOTAAvailable?.postValue(true)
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
                viewModel?.isOTAAvailable?.postValue(true)
                productSettingCard?.setTitle(getString(R.string.product_information_image))
                productSettingCard?.setContent(getString(R.string.firmware_update_available))
                productSettingCard?.setContentColor(
                    ContextCompat.getColor(
                        this,
                        R.color.jbl_orange
                    )
                )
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
                viewModel?.isOTAAvailable?.postValue(false)
                otaCardNew?.visibility = View.GONE
            }
        }
    }

    /**
     * Radio devices allow OTA only with A2DP connected and a source other than DAB or FM; other
     * devices, and no device, allow it.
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
     * Queues a sequential fade out then fade in for the next layout change inside the group.
     */
    private fun animateToTop(viewGroup: ViewGroup?) {
        viewGroup.let {
            val set = TransitionSet()
            set.ordering = TransitionSet.ORDERING_SEQUENTIAL
            set.addTransition(Fade(Fade.OUT))
            set.addTransition(Fade(Fade.IN))

            TransitionManager.beginDelayedTransition(it, set)
        }
    }

    /**
     * Updates the party or stereo cards for a page status. A device in a party role outside
     * Auracast that supports Auracast but not NON_PARTY_BOOST_SUPPORT hides the party cards. With
     * the new party UI only the stereo card shows, disabled during FM or DAB and dimmed during
     * radio or mic use; otherwise the old or new party card shows per status.
     */
    @SuppressLint("NewApi")
    fun showPartyBoostCard(status: String) {
        val device = mainDevice ?: return
        Logger.d("Kestrel", "showPartyBoostCard status : $status ")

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
                pbStereoCardNew?.isEnabled = false
            }else{
                pbStereoCardNew?.isEnabled = true
            }

            //Grey out the stereo card while radio is playing or a mic is connected
            if(
                (device.audioSource == AudioSource.DAB_AUDIO||
                    device.audioSource == AudioSource.FM_AUDIO)||
                device.micConnectionStatus == 1.toByte()){
                pbStereoCardNew?.alpha = 0.5.toFloat()
            }else{
                pbStereoCardNew?.alpha = 1.toFloat()
            }

            // Radio devices also refresh the OTA card, whose availability depends on the radio
            // source.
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
                    // While the banner is visible the card keeps its current text.
                    if (deviceInPartyLayout?.visibility != View.VISIBLE) {
                        Logger.d("Kestrel", "showPartyBoostCard and PAGE_NORMAL_MODE_WITH_NEARBY_DEVICE condition")
                        updateChannelInfoText()

                        // The link icon is set only for a device without a group.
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


            // The non-LLS stereo notification shows only in a party role on a left or right
            // channel.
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

                    // The left channel gets the L icon and any other channel the R icon.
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
                    partyBoostCardOld?.visibility = View.GONE
                    partyBoostCardNew?.visibility = View.VISIBLE
                    partyBoostCardNew?.setTitle(getString(R.string.partyboost))
                }
            }
        }
    }

    /**
     * Stereo party states say manage channels; otherwise protocol 4 devices in a group do too, and
     * all others get the connect stereo text.
     */
    private fun updateChannelInfoText() {
        when(viewModel?.getPartyBoostStatus()){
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

    /**
     * Routes each tapped dashboard view to the matching device action, dialog or screen.
     * A mic connection status of 1 means the mic is connected.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // All three party cards need permissions first. isDeviceInLLSResume is called to
            // refresh isSecondaryFound; a resumable LLS pair outside NO_AURACAST shows the party
            // dialog, a connected mic shows a popup, and otherwise the party screen opens.
            R.id.party_boost_card_old, R.id.party_boost_card_new, R.id.pb_stereo_card_new -> {
                if (viewModel?.isAllPermissionGranted(applicationContext) == true) {
                    if (v.id == R.id.pb_stereo_card_new) {
                        viewModel?.logStereoEvents("enter_stereo_page_by_card")
                    } else {
                        logClickPB()
                    }
                    isDeviceInLLSResume()
                    if (isSecondaryFound && mainDevice?.supportLLS == LLSSupportType.LLS && mainDevice?.auraCastStatus != AuraCastStatus.NO_AURACAST) {
                        Logger.d("NewDashboardActivity", "Device is in Resume LLS State == ${isSecondaryFound} == ${mainDevice?.role}")
                        showProductInPartyDialog()
                    } else {
                        if (mainDevice != null && mainDevice?.micConnectionStatus == 1.toByte()) {
                            Logger.d("NewDashboardActivity", "Device is in MIC Connected status == ${mainDevice?.micConnectionStatus}")
                            if (v.id == R.id.pb_stereo_card_new) {
                                showMicDisabledPopup("Stereo")
                            } else {
                                showSmartMicInUse()
                            }

                        } else {
                            viewModel?.openPartyBoost()
                        }
                    }
                } else {
                    showAccessPermissionFragment()
                }
            }

            // The card body only explains why boost is unavailable; toggling arrives through
            // powerSwitch.
            R.id.playTimeBoostCard -> {
                if (mainDevice?.role != DeviceRole.NORMAL) {
                    showPopUpLouderMusicLongerPlaytimePopup("PLAYTIME_BOOST_IS_DISABLED")
                } else if (mainDevice != null && mainDevice?.micConnectionStatus == 1.toByte()) {
                    Logger.d("NewDashboardActivity", "Device is in MIC Connected status == ${mainDevice?.micConnectionStatus}")
                    showMicDisabledPopup("PlaytimeBoost")
                }
            }

            R.id.powerSwitch -> {
                // The power saving card's switch: the light card's lights go off while it is on.
                if (v === powerSavingCard?.findViewById<View>(R.id.powerSwitch)) {
                    // The switch state is flipped locally, stored in preferences and passed to the
                    // light card when it is a LightShowPulse5Fragment.
                    val on = !powerSavingCard!!.switchChecked
                    powerSavingCard!!.switchChecked = on
                    SharePreferenceHelper.setBoolean(this, "POWER_SAVING_STATUS", on)
                    (lightShowCardFragment as? LightShowPulse5Fragment)?.setPowerSavingMode(on)
                    return
                }
                // Protocol 4 devices need to be outside Auracast, older devices need the normal role
                val isPlaytimeBoostDisabled = if (DeviceUtils.isSupportFeatureProtocol4(mainDevice?.devicePid)) {
                    mainDevice?.auraCastStatus != AuraCastStatus.NO_AURACAST
                } else {
                    mainDevice?.role != DeviceRole.NORMAL
                }
                if (isPlaytimeBoostDisabled) {
                    showPopUpLouderMusicLongerPlaytimePopup("PLAYTIME_BOOST_IS_DISABLED")
                } else {
                    playTimeBoostCard?.let {
                        // The state is read once before toggling. The card switch is updated
                        // before the handler gets the new value. When canHandleClick() is false,
                        // neither changes.
                        val mCurrentStatus = it.switchChecked
                        try {
                            // With the 1500 ms debounce, taps at 0 ms and 1000 ms toggle once, and
                            // a tap at 1600 ms toggles again.
                            if (canHandleClick()) {
                                playTimeBoostCard?.switchChecked = !mCurrentStatus
                                onCheckedChanged(!mCurrentStatus)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Logger.e(
                                "NewDashboardActivity",
                                "playTimeBoostCard click : ${e.message}"
                            )
                        }
                    }
                }
            }

            // The banner shows either the grip prompt or the stereo state. Tapping the prompt sets
            // the per-MAC stage to 2, so shouldShowGripUpgradePopup stops offering it, and opens
            // OTA info. Tapping the stereo banner opens the party dialog for a found secondary, or
            // the ungroup dialog otherwise.
            R.id.deviceInPartyLayout -> {
                if (isGripSoftwareUpdatePopupDisplaying) {
                    mainDevice?.let {
                        PortableControl.shouldShowSoftwareAvailablePopup[it.deviceMAC] = 2
                    }
                    isGripSoftwareUpdatePopupDisplaying = false
                    launchOTAInfoActivity()
                    deviceInPartyLayout?.visibility = View.GONE
                } else {
                    deviceInPartyLayout?.visibility = View.GONE
                    Logger.d("NewDashboardActivity", "deviceInPartyLayout LLS clicked")
                    if (isSecondaryFound) {
                        Logger.d("NewDashboardActivity", "Device is in Resume LLS State")
                        showProductInPartyDialog()
                    } else {
                        Logger.d("NewDashboardActivity", "Device is in Stand Alone State")
                        showLLSUngroupDialog()
                    }
                }
            }

            // The normal-boost icon acts only while plus mode is on and switches to normal; in
            // normal mode it does nothing.
            R.id.iv_boost -> {
                if (mainDevice != null && mainDevice?.micConnectionStatus == 1.toByte()) {
                    Logger.d("NewDashboardActivity", "Device is in MIC Connected status == ${mainDevice?.micConnectionStatus}")
                    showMicDisabledPopup("BassBoost")
                }else if (mainDevice?.isBassBoostEnabled == true) {
                    if (mainDevice?.bassBoostStatus == BassBoostStatus.BASS_BOOST_PLUS) {
                        Logger.d("PROTOCOL_4", "clicked bassboost")
                        // bassBoostStatus is BASS_BOOST_PLUS here, so isChecked is false and
                        // NORMAL is sent.
                        val isChecked = mainDevice?.bassBoostStatus != BassBoostStatus.BASS_BOOST_PLUS
                        bassBoostCard?.setBassBoostModeSwitchChecked(isChecked)
                        viewModel?.changeBassBoost(true, if (isChecked) BassBoostStatus.BASS_BOOST_PLUS else BassBoostStatus.NORMAL)
                    }
                }
            }

            // Mirror of iv_boost: acts only outside plus mode, so it always sends BASS_BOOST_PLUS.
            R.id.iv_boost_plus -> {
                if (mainDevice != null && mainDevice?.micConnectionStatus == 1.toByte()) {
                    Logger.d("NewDashboardActivity", "Device is in MIC Connected status == ${mainDevice?.micConnectionStatus}")
                    showMicDisabledPopup("BassBoost")
                }else if (mainDevice?.isBassBoostEnabled == true) {
                    if (mainDevice?.bassBoostStatus != BassBoostStatus.BASS_BOOST_PLUS) {
                        Logger.d("PROTOCOL_4", "clicked bass boost plus")
                        val isChecked = mainDevice?.bassBoostStatus != BassBoostStatus.BASS_BOOST_PLUS
                        bassBoostCard?.setBassBoostModeSwitchChecked(isChecked)
                        viewModel?.changeBassBoost(true, if (isChecked) BassBoostStatus.BASS_BOOST_PLUS else BassBoostStatus.NORMAL)
                    }
                }
            }

            // Toggles between plus and normal while bass boost is on.
            R.id.switch_bass_boost_mode -> {
                if (mainDevice != null && mainDevice?.micConnectionStatus == 1.toByte()) {
                    Logger.d("NewDashboardActivity", "Device is in MIC Connected status == ${mainDevice?.micConnectionStatus}")
                    showMicDisabledPopup("BassBoost")
                }else if (mainDevice?.isBassBoostEnabled == true) {
                    Logger.d("PROTOCOL_4", "clicked bass boost mode")
                    val isChecked = mainDevice?.bassBoostStatus != BassBoostStatus.BASS_BOOST_PLUS
                    bassBoostCard?.setBassBoostModeSwitchChecked(isChecked)
                    viewModel?.changeBassBoost(true, if (isChecked) BassBoostStatus.BASS_BOOST_PLUS else BassBoostStatus.NORMAL)
                }
            }

            // Flips the local mirror and sends it with the device's current mode; a null mode
            // sends nothing.
            R.id.switch_bass_boost -> {
                if (mainDevice != null && mainDevice?.micConnectionStatus == 1.toByte()) {
                    Logger.d("NewDashboardActivity", "Device is in MIC Connected status == ${mainDevice?.micConnectionStatus}")
                    showMicDisabledPopup("BassBoost")
                }else {
                    isBassBoostChecked = !isBassBoostChecked
                    bassBoostCard?.setBassBoostSwitchChecked(isBassBoostChecked)
                    if (!isBassBoostChecked && isBassBoostPlusChecked) {
                        isBassBoostPlusChecked = false
                    }
                    mainDevice?.bassBoostStatus?.let {
                        viewModel?.changeBassBoost(isBassBoostChecked, it)
                    }
                }
            }

            // Flips the bass boost light in the model, the card and then the device.
            R.id.iv_switch_bb -> {
                if (mainDevice != null && mainDevice?.micConnectionStatus == 1.toByte()) {
                    Logger.d("NewDashboardActivity", "Device is in MIC Connected status == ${mainDevice?.micConnectionStatus}")
                    showMicDisabledPopup("BassBoost")
                }else {
                    mainDevice?.let {
                        Logger.d("PROTOCOL_4", "clicked bass boost light")
                        val checked = !it.isBassBoostLightEnabled
                        it.isBassBoostLightEnabled = checked
                        bassBoostLightCard?.setBoomBoxSwitchChecked(checked)
                        viewModel?.setBassBoostLight(checked)
                    }
                }
            }

            R.id.iv_info -> {
                if (mainDevice != null && mainDevice?.micConnectionStatus == 1.toByte()) {
                    Logger.d("NewDashboardActivity", "Device is in MIC Connected status == ${mainDevice?.micConnectionStatus}")
                    showMicDisabledPopup("BassBoost")
                }else {
                    displayBassBoostDialog()
                }
            }

            // Toggles the brightness switch and sends the unchanged brightness with the flipped
            // status.
            R.id.iv_switch -> {
                mainDevice?.let {
                    gripBrightnessCard?.setGripBrightnessSwitchChecked(!it.lightBrightnessStatus)
                    viewModel?.changeLightBrightness(it.lightBrightness, !it.lightBrightnessStatus)
                }
            }

            R.id.ota_card_old, R.id.ota_card_new -> launchOTAInfoActivity()


            R.id.product_setting_card -> {
                val bundle = Bundle()
                val fragment = ProductInformationFragment()
                val id = mainDevice?.connectAddress
                fragment.setOnActionListener(this)
                bundle.putString("KEY_DEVICE_HOLDER", id)
                bundle.putString("DEVICE_RENAME", deviceName)
                fragment.arguments = bundle
                AppUtils.setFragmentToContainer(
                    this,
                    fragment,
                    2,
                    R.id.container
                )

                showDeviceInPartyDialog()
            }

            R.id.closeImageView -> {
                batteryStatusCard?.visibility = View.GONE
                JBLConnectPreferences.setBoolean(
                    "battery_health_status_closed", true, applicationContext
                )
            }

            R.id.batteryStatusCard -> {
                val intent = Intent(this, BatteryStatusInfoActivity::class.java)
                intent.putExtra(Constants.KEY_URL, viewModel?.getQsgUrl())
                startActivity(intent)
            }

            // A notification tap opens the non-LLS stereo screen for a result and clears
            // showStereoNotif, so updateStereoNotification keeps the notification hidden.
            R.id.notification_layout -> {
                viewModel?.logStereoEvents("enter_stereo_page_by_notification")
                ConnectDeviceType.showStereoNotif = false
                Logger.d("BannerFragment", "Launch Stereo called")
                val intent = Intent(this, NonLLStereoActivity::class.java)
                intent.putExtra("KEY_DEVICE_HOLDER", mainDevice?.connectAddress)
                stereoForResult.launch(intent)
            }

            // Closing the OTA card stores the current config version for this MAC, which
            // initOtaCard and updateOTACard compare against.
            R.id.closeSWUpdateImageView -> {
                otaCardNew?.visibility = View.GONE
                SoftwareUpdate.setSoftwareCardClosed(
                    mainDevice.deviceMAC,
                    DeviceUtils.getConfigVersion(mainDevice) ?:""
                )
            }
            // The picker opens only with lights on and a show other than NEON.
            R.id.colorButtonGroup -> {
                Logger.d("NewDashboardActivity", "color mode clicked2 == ${mainDevice?.lightState}")
                if (mainDevice != null && mainDevice.lightState && mainDevice.lightShowId != LightShowNew.NEON) {
                    showColorPickerFragment()
                }
            }
            R.id.color_edit_iv -> {
                Logger.d("NewDashboardActivity", "color mode clicked == ${mainDevice?.lightState}")
                if (mainDevice != null && mainDevice.lightState && mainDevice.lightShowId != LightShowNew.NEON) {
                    showColorPickerFragment()
                }
            }
            // Color modes 1 to 4 are ignored while the light show is OFF or NEON.
            R.id.color_mode_1 -> {
                if (mainDevice?.lightShowId != LightShowNew.OFF && mainDevice?.lightShowId != LightShowNew.NEON) {
                    viewModel?.changeLightColorMode(1)
                }
            }
            R.id.color_mode_2 -> {
                if (mainDevice?.lightShowId != LightShowNew.OFF && mainDevice?.lightShowId != LightShowNew.NEON){
                    viewModel?.changeLightColorMode(2)
                }
            }
            R.id.color_mode_3 -> {
                if (mainDevice?.lightShowId != LightShowNew.OFF && mainDevice?.lightShowId != LightShowNew.NEON){
                    viewModel?.changeLightColorMode(3)
                }
            }
            R.id.color_mode_4 -> {
                if (mainDevice?.lightShowId != LightShowNew.OFF && mainDevice?.lightShowId != LightShowNew.NEON){
                    viewModel?.changeLightColorMode(4)
                }
            }
            // The light card body reacts only while the mic is connected.
            R.id.boombox_lightcard -> {
                if (mainDevice != null && mainDevice?.micConnectionStatus == 1.toByte()) {
                    Logger.d("NewDashboardActivity", "Device is in MIC Connected status == ${mainDevice?.micConnectionStatus}")
                    showSmartMicInUse()
                }
            }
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
    /**
     * Fail dialog with the given message, at most one at a time.
     */
    private fun displayFailDialog(failMsg: String) {
        if (stereoCancellableDialogFragment == null) {
            stereoCancellableDialogFragment = StereoCancellableDialogFragment()
            val bundle = Bundle()
            bundle.putString("stereo_fail_msg", failMsg)
            stereoCancellableDialogFragment?.setArguments(bundle)
            stereoCancellableDialogFragment?.setListener(object :
                StereoCancellableDialogFragment.DialogListener {
                override fun dismissDialog() {
                    Logger.d("NewDashboardActivity", "StereoFailDialog dismissDialog")
                    // Cancels the pending 10-second auto-dismiss so message MSG_STEREO_DISMISS_FAILURE cannot fire after
                    // the user has already closed the dialog.
                    messageHandler.removeMessages(MSG_STEREO_DISMISS_FAILURE)
                    dismissStereoFailDialog()
                }
            })
            stereoCancellableDialogFragment?.show(
                supportFragmentManager,
                "StereoFailDialog"
            )
        }
    }
    /**
     * A dialog already visible or added is not shown again; the banner hides unless it holds the
     * grip prompt.
     */
    private fun showProductInPartyDialog() {
        if (productAnotherPartyDialog?.isVisible == true) {
            return
        } else if (productAnotherPartyDialog != null && productAnotherPartyDialog?.isAdded == true) {
            return
        }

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
    /**
     * Runs 30 seconds after a resume confirmation if the activity is still here: the resume popup
     * closes and the fail dialog opens.
     */
    private fun handleStereoResumeFailure() {
        dismissLLSResumePopUpDialog()
        val nonResumeMsg = getString(R.string.fail_stereo_resume_desc)
        displayFailDialog(nonResumeMsg)
        // Auto-dismiss the fail dialog after 10 seconds
        messageHandler.sendEmptyMessageDelayed(
            MSG_STEREO_DISMISS_FAILURE,
            10 * 1000L
        )
    }
    /**
     * Only a device in a party role is taken out; changeAuraCastMode gets no callback and a mode
     * value of 0.
     */
    private fun disconnectPartyDevice() {
        val connectDevice = mainDevice
        connectDevice?.let {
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
     * Forwards results to GrantLocationServiceFragment when it is the fragment in the container.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        val isGrantLocationFragment = fragment is GrantLocationServiceFragment
        if (isGrantLocationFragment) {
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
        // Permission results follow the same route to GrantLocationServiceFragment.
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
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
     * New party UI: LLS devices go to the air-touch or LLS stereo screen with RESUME_STEREO taken
     * from isSecondaryFound, others to the non-LLS stereo screen, both for a result. The old UI
     * opens the party screen without a result.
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
    /**
     * An unfinished OTA is offered again when KEY_RESUME_OTA_MAC matches this device ignoring
     * case: deviceMAC for radio devices, connectAddress for the rest.
     */
    fun checkOTAResume() {
        mainDevice?.let {
            val resumeOTAMac =
                SharePreferenceHelper.getString(this, "KEY_RESUME_OTA_MAC", "")
            if (!TextUtils.isEmpty(resumeOTAMac)) {
                Logger.d(
                    "NewDashboardActivity",
                    "ota test12 resumeOTAMac = $resumeOTAMac , model.getMacKey() = " + it.connectAddress
                )
                if (resumeOTAMac.equals(if (DeviceUtils.isSupportedFeature(it.devicePid, "RADIO_SUPPORT")) it.deviceMAC else it.connectAddress, true)) {
                    otaResume()
                }
            }
        }
    }
    /**
     * Checks once after an OTA: KEY_OTA_MAC is cleared before comparing, so the dialog shows at
     * most once per update. Success means the config version starts with the firmware version:
     * firmware 2.1.5 with config 2.1.5 passes, firmware 2.1.4 fails. A missing MAC, firmware or
     * config version skips the check and keeps the key.
     */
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
            val serverVersion: String? = DeviceUtils.getConfigVersion(it) ?: ""
            if (TextUtils.isEmpty(serverVersion)) {
                return
            }
            Logger.d(
                "NewDashboardActivity",
                "ota test mac = $mac , fmVersion = $fmVersion , serverVersion = $serverVersion"
            )
            SharePreferenceHelper.setString(this, "KEY_OTA_MAC", "")
            if (serverVersion?.startsWith(fmVersion) == true) {
                otaSuccess()
            } else {
                otaFail()
            }
        }
    }
    /**
     * Shown only while no OTA dialog is up; both buttons just close it.
     */
    fun otaSuccess() {
        if (mOTACheckDialog == null) {
            mOTACheckDialog = HmDialogFragment().also {
                it.setTitleText(getString(R.string.update_success))
            }
            mOTACheckDialog?.setMessageText(getString(R.string.you_all_all_set))
            mOTACheckDialog?.setComfirmText(
                getString(R.string.let_us_rock)
            )
            mOTACheckDialog?.setSubComfirmText(getString(R.string.cancel))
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
            pbStereoPopUpFragment?.dismissAllowingStateLoss()
            pbStereoPopUpFragment = null
        }
    }
    /**
     * Resume progress popup; isStereoQuit true marks it as a quit message.
     */
    private fun displayResumeDialog(isStereoQuit: Boolean) {
        if (pbStereoPopUpFragment == null) {
            pbStereoPopUpFragment = PBStereoPopUpFragment()
            if (isStereoQuit) {
                val bundle = Bundle()
                bundle.putString("stereo_msg_type", "QUIT_STEREO")
                pbStereoPopUpFragment?.setArguments(bundle)
            }
            pbStereoPopUpFragment?.show(supportFragmentManager, "pbStereoPopUpDialog")
        }
    }
    /**
     * Hides the banner before re-checking the grip prompt on the resume path, so the prompt can
     * take the banner.
     */
    private fun checkAndShowGripSoftwareUpgradePopup() {
        deviceInPartyLayout?.visibility = View.GONE
        showUpgradeGripSoftwareUpdatePopup(true)
    }

    /**
     * Ungroup dialog for a stand-alone LLS device, built while the slot is empty. Confirm destroys
     * the stereo group; close and stay both clear showLLStereoNotif, so updateLLStereoNotification
     * stops showing the banner. Every button re-checks the grip prompt and frees the slot.
     */
    fun showLLSUngroupDialog() {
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
                    checkAndShowGripSoftwareUpgradePopup()
                    ConnectDeviceType.showLLStereoNotif = false
                    mLLSUngroupDialog?.dismiss()
                    mLLSUngroupDialog = null

                }

                override fun onConfirm() {
                    checkAndShowGripSoftwareUpgradePopup()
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
        if (mOTACheckDialog == null) {
            mOTACheckDialog = HmDialogFragment()
            mOTACheckDialog?.setTitleText(getString(R.string.update_unsuccess))
            mOTACheckDialog?.setMessageText(getString(R.string.problem_upgrading))
            mOTACheckDialog?.setComfirmText(getString(R.string.retry))
            mOTACheckDialog?.setSubComfirmText(getString(R.string.close))
            mOTACheckDialog?.setSubComfirmShow(false)
            mOTACheckDialog?.setListener(object : HmDialogFragment.DialogListener {
                override fun onConfirm() {
                    mOTACheckDialog?.dismiss()
                    mOTACheckDialog = null
                    // Retry reopens OTA info.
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
                // Both buttons clear KEY_RESUME_OTA_MAC, so checkOTAResume does not offer the same
                // resume again; resume opens OTA info.
                override fun onConfirm() {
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
        intent.putExtra("KEY_DEVICE_HOLDER", mainDevice?.connectAddress)
        startActivity(intent)
    }

    fun logDashboardEvent() {
        val bundle = Bundle()
        mainDevice?.let {
            bundle.putString("di_model_name", DeviceUtils.getDeviceNameConfig(it.devicePid))
            bundle.putString("di_device_uid", MD5Util.md5ForString(it.deviceMAC))
            viewModel?.logEventSetting("event_setting_device_dashboard", bundle)
        }

    }

    /**
     * A serial number is shown only when it contains a hyphen and has at least 16 characters:
     * ABCD-123456789012 (17) shows, ABCD-1234 does not.
     */
    fun updateSerialNumber(serialNumber: String?) {
        Logger.d("NewDashboardActivity", "serialNumber= $serialNumber ")
        if (serialNumber != null && (serialNumber.trim().length > 0 && serialNumber.contains("-") && serialNumber.length>=16)) {
            serialNumberCardView?.setContent(serialNumber)
        }
    }

    /**
     * EQ_PRESETS opens the preset list with the current card title. EQ_CARD checks in order: a
     * party role or Auracast, an active RESERVED_1, and a 7-band device with boost on each show a
     * notice; otherwise the custom EQ editor opens.
     */
    override fun onAction(actionName: ClickEventType?) {
        when (actionName) {

            ClickEventType.EQ_PRESETS -> {
                val eqPresetsFragment = EQPresetsFragment()
                val bundle = Bundle()
                bundle.putString("KEY_DEVICE_HOLDER", mainDevice?.connectAddress)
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
                if ((mainDevice?.role != DeviceRole.NORMAL) || (mainDevice?.auraCastStatus == AuraCastStatus.AURACAST)) {
                    showPopUpLouderMusicLongerPlaytimePopup("KEY_DISABLE_EQ_FOR_AC_PB")
                } else if (mainDevice?.advancedEQSettings?.get(0)?.let { it.activeCategoryId == EQCategory.RESERVED_1 } == true) {
                    showPopUpLouderMusicLongerPlaytimePopup("EQ_IS_DISABLED")
                } else if ((DeviceUtils.is7BandEQ(mainDevice) || DeviceUtils.is7BandEQUIOnly(
                        mainDevice
                    )) && mainDevice?.playtimeBoostStatus == 1.toByte()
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

    /**
     * Stores and logs the new name and pushes it to the banner.
     */
    override fun onDeviceRename(deviceName: String) {
        this.deviceName = deviceName
        logRename()
        vimicroBannerFragment?.setDeviceName(deviceName)
    }


    private fun logRename() {
        if (mainDevice != null) {
            val bundle = Bundle()
            bundle.putString("di_action_type", "rename")
            bundle.putString("di_model_name", DeviceUtils.getDeviceNameConfig(mainDevice!!.devicePid))
            bundle.putInt("di_app_launch_sequence_num", BaseViewModel.appLaunchSequenceNumber)
            viewModel?.logBundle("event_action", bundle)
        }
    }

    /**
     * Returns false within 1500 ms of the last accepted click; only accepted clicks move
     * lastClickTime, so tapping once a second accepts every other tap.
     */
    private fun canHandleClick(): Boolean {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime < DEBOUNCE_TIME) {
            return false
        }
        lastClickTime = currentTime
        return true
    }

    override fun onDabButtonClicked() {
        Logger.v("NewDashboardActivity", " RADIO_RELATED DAB selected")
        // Switches the tuner to DAB and redraws the card; FM below works the same way.
        radioViewModel?.switchRadioType(RadioInfo.Type.DABRadio)
        this.updateRadioCard(AudioSource.DAB_AUDIO)
    }

    override fun onFmButtonClicked() {
        Logger.v("NewDashboardActivity", " RADIO_RELATED FM selected")
        radioViewModel?.switchRadioType(RadioInfo.Type.FMRadio)
        this.updateRadioCard(AudioSource.FM_AUDIO)

    }

    /**
     * Draws the radio card for a source and records the tuner choice for this CRC in memory and
     * preferences. DAB shows the station name or --; FM formats the frequency with two decimals in
     * the default locale, so 98.5 shows as 98.50MHz, or 98,50MHz where the comma is the decimal
     * mark. Any other source sets the model to Bluetooth, disables the card tap and hides the
     * presets.
     */
    private fun updateRadioCard(radioSrc: AudioSource) {
        Logger.v(
            TAG,
            " RADIO_RELATED updateRadioCard radioSrc : $radioSrc"
        )
        radioCardView?.visibility = View.VISIBLE

        // Key and value are both the CRC, and a null CRC is stored under a null key.
        displayedTunerSelectionMap[crcOfBTAddress] = crcOfBTAddress
        JBLConnectPreferences.setMapIntoSP(
            "key_tuner_fm_dab_selection",
            crcOfBTAddress,
            crcOfBTAddress,
            JBLConnectBaseApplication.getAppContext()
        )

        when (radioSrc) {
            AudioSource.DAB_AUDIO -> {
                allowRadioCardClick = true
                RadioUtils.updateCurrentDeviceAudioSource(
                    mainDevice,
                    RadioInfo.Type.DABRadio
                )
                labelTextView?.text = getString(R.string.action_dab)
                ivAudioSource?.setImageResource(R.drawable.ic_fm_radio)
                nextImageView?.visibility = View.VISIBLE

                mainDevice?.currentStation?.stationName?.let {
                    Logger.v(
                        TAG,
                        " RADIO_RELATED updateRadioCard stationName : $it"
                    )
                    if (it.isEmpty()) {
                        tvFrequency?.text = "--"
                    } else {
                        tvFrequency?.text = it
                    }
                } ?: run {
                    tvFrequency?.text = "--"
                }
            }
            AudioSource.FM_AUDIO -> {
                allowRadioCardClick = true
                Logger.v(
                    TAG,
                    " RADIO_RELATED updateRadioCard FM_AUDIO"
                )
                RadioUtils.updateCurrentDeviceAudioSource(
                    mainDevice,
                    RadioInfo.Type.FMRadio
                )
                labelTextView?.text = getString(R.string.action_fm)
                ivAudioSource?.setImageResource(R.drawable.ic_fm_radio)
                nextImageView?.visibility = View.VISIBLE

                mainDevice?.currentStation?.let { station ->
                    Logger.v(
                        TAG,
                        " RADIO_RELATED updateRadioCard FM_AUDIO mCurrentStation : $station"
                    )
                    station.radioType?.let { radioType ->
                        Logger.v(
                            TAG,
                            " RADIO_RELATED updateRadioCard FM_AUDIO RadioType : $radioType"
                        )
                        // Only FM stations with a frequency set the text; otherwise the earlier
                        // text stays.
                        if (radioType == RadioInfo.Type.FMRadio) {
                            station.frequency?.let {
                                val frequency = it.toFloat()
                                Logger.v(
                                    TAG,
                                    " RADIO_RELATED updateRadioCard FM_AUDIO frequency : $frequency"
                                )
                                val nf: NumberFormat = NumberFormat.getNumberInstance()
                                nf.minimumFractionDigits = 2
                                nf.maximumFractionDigits = 2
                                val frequencyString: String = nf.format(frequency)
                                tvFrequency?.text = "${frequencyString}MHz"
                            }
                        }
                    }
                }
            }

            else -> {
                allowRadioCardClick = false
                mainDevice?.setAudioSource(AudioSource.BT_A2DP)
                labelTextView?.text = getString(R.string.bluetooth)
                ivAudioSource?.setImageResource(R.drawable.ic_bluetooth)
                // Overwritten just below: the device name from CRC16 with A2DP connected, --
                // otherwise.
                tvFrequency?.text = CRC16.getDeviceName()
                nextImageView?.visibility = View.GONE

                if (mainDevice?.isA2dpConnected == true) {
                    Logger.v(TAG, "updateRadioCard BT_A2DP")
                    tvFrequency?.text = CRC16.getDeviceName()
                } else {
                    Logger.v(TAG, "updateRadioCard insecure BLE")
                    tvFrequency?.text = "--"
                }

                Logger.d(TAG, "updateRadioCard updatePresetStationVisibility GONE")
                radioCardView?.updatePresetStationVisibility(View.GONE)
            }
        }
    }

    fun gotoOldPartyBoost() {
    }

    /**
     * Runs on the main looper and holds the activity weakly, so queued delayed messages do not
     * keep a destroyed activity in memory; a cleared reference makes each branch do nothing. Each
     * MSG_ code maps to one update method, and codes without a branch are ignored.
     */
    private class MessageHandler (context: NewDashboardActivity) : Handler(Looper.getMainLooper()) {
        private val weakReference: WeakReference<NewDashboardActivity> = WeakReference(context)

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Auto-dismiss for the quit-fail dialog, posted 6500 ms after the stereo result.
                MSG_STEREO_QUIT_FAIL_DISMISS -> {
                    weakReference.get()?.dismissStereoPopUpDialog()
                }
                // Re-entry point for handleLLSResume's one-second retry.
                MSG_LL_STEREO_GROUP_RESUME_SUCCESS-> {
                    weakReference.get()?.handleLLSResume()
                }
                MSG_START_STEREO_SCAN -> {
                    Logger.d(TAG, "Received message : MSG_START_STEREO_SCAN")
                    weakReference.get()?.stereoGroupScan()
                }
                MSG_PLAYTIME_BOOST_STATUS -> {
                    Logger.d(TAG, "Received message : MSG_PLAYTIME_BOOST_STATUS")
                    weakReference.get()?.updatePlayTimeBoostStatus()
                }
                // Keeps the secondary LLS poll going; checkForSecondaryLLS posts the next one
                // itself.
                MSG_CHECK_SECONDARY_LLS -> {
                    weakReference.get()?.checkForSecondaryLLS()
                }

                MSG_STEREO_DISMISS_FAILURE ->{
                    weakReference.get()?.dismissStereoFailDialog()
                }
                // Arrives 30 seconds after a resume confirmation.
                MSG_STEREO_RESUME_FAILURE ->{
                    Logger.d(TAG, "Received message for handleStereoResumeFailure")
                    weakReference.get()?.handleStereoResumeFailure()
                }

                MSG_BASS_BOOST_STATUS ->{
                    Logger.d(TAG, "Received message : MSG_BASS_BOOST_STATUS")
                    weakReference.get()?.updateBassBoostStatus()
                }
                // The speed, temperature and brightness codes are only logged.
                MSG_LIGHT_SPEED_STATUS->{
                    Logger.d(TAG, "Received message : MSG_LIGHT_SPEED_STATUS")
                }
                MSG_LIGHT_TEMPERATURE_STATUS ->{
                    Logger.d(TAG, "Received message : MSG_LIGHT_TEMPERATURE_STATUS")
                }

                MSG_LIGHT_SHOW_STATUS ->{
                    Logger.d(TAG, "Received message : MSG_LIGHT_SHOW_STATUS")
                    weakReference.get()?.updateLightShow()
                }
                MSG_BASS_BOOST_LIGHT_STATUS ->{
                    Logger.d(TAG, "Received message : MSG_BASS_BOOST_LIGHT_STATUS")
                    weakReference.get()?.updateBassBoostLight()
                }
                MSG_LIGHT_STATUS ->{
                    Logger.d(TAG, "Received message : MSG_LIGHT_STATUS")
                    weakReference.get()?.updateLightState()
                }

                MSG_UPDATE_SCREEN_DISPLAY->{
                    Logger.d(TAG, "Received message for updateScreenDisplayStatus")
                    weakReference.get()?.updateScreenDisplayStatus()
                }

                MSG_LIGHT_COLOR_STATUS->{
                    Logger.d(TAG, "Received message : MSG_LIGHT_TEMPERATURE_STATUS")
                    weakReference.get()?.updateLightColor()
                }

                MSG_LIGHT_COLOR_MODE_STATUS->{
                    Logger.d(TAG, "Received message : MSG_LIGHT_SHOW_STATUS")
                    weakReference.get()?.updateLightColorMode()
                } MSG_LIGHT_BRIGHTNESS_STATUS->{
                Logger.d(TAG, "Received message : MSG_LIGHT_BRIGHTNESS_STATUS")
            }


            }
        }

    }
}
