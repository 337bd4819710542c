package com.quavorio.jbl.portable.ui.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import com.quavorio.jbl.portable.BaseActivity
import com.quavorio.jbl.portable.JBLConnectBaseApplication
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.storage.JBLConnectPreferences
import com.quavorio.jbl.portable.ui.activities.maintab.ConnectDeviceType
import com.quavorio.jbl.portable.ui.activities.stereo.HmStartStereoEffectDialog
import com.quavorio.jbl.portable.ui.customviews.BannerBGView
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.ui.fragments.EQFragmentViewModel
import com.quavorio.jbl.portable.ui.fragments.RadioSourceSelectionDialogFragment
import com.quavorio.jbl.portable.ui.lib.OnActionListener
import com.quavorio.jbl.portable.ui.lib.OnRenameListener
import com.quavorio.jbl.portable.ui.tuner3.RadiosViewModel
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.log.Logger
import com.quavorio.sdk.message.RadioInfo
import com.quavorio.sdk.protocol4.cmd.PortableControl
import com.quavorio.sdk.utils.AudioSource
import com.quavorio.sdk.utils.DeviceUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class NewDashboardActivity : BaseActivity<NewDashboardActivityViewModel>(), View.OnClickListener,
		OnActionListener, OnRenameListener,
		RadioSourceSelectionDialogFragment.OnButtonClickListener {
	companion object {
		/**
		 * Shared by every instance of this activity and kept for the life of the process; both the
		 * start and the dismiss paths of the stereo dialog set it to true.
		 */
		var isNotNowClicked = false
	}

	private var messageHandler: MessageHandler = MessageHandler(this)

	private var deviceInPartyLayout: ConstraintLayout?=null
	private var llsGroupName: CustomFontTextView?=null
	private var stereoNotifDesc: CustomFontTextView?=null
	private var softwareUpdatePopupText: CustomFontTextView?=null
	private var img_stereo_icon: ImageView?=null
	private var isGripSoftwareUpdatePopupDisplaying = false

	lateinit var eqViewModel: EQFragmentViewModel

	private var radioViewModel: RadiosViewModel? = null

	private var bannerBGView: BannerBGView?=null

	private var isSecondaryFound: Boolean = false
	private var isStereoUngrouped: Boolean = false
	lateinit var stereoEffectDialog: HmStartStereoEffectDialog
	private var stationPlaying = false

	private var crcOfBTAddress: String? = null

	private var displayedTunerSelectionMap: Map<String, String> = HashMap()

	private var isEQFirstEdit = true


	/**
	 * The update popup borrows the stereo notification card and takes it only while the card is
	 * hidden, so it never covers a visible stereo notification. The flag marks the card as held by
	 * the popup.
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
					// Strips every "!" from the current text, so calling this again leaves the
					// text unchanged.
					it.text = it.text.toString().replace("!", "")
				}
				mainDevice?.let {
					// Records 1 against this device's MAC in the shared PortableControl map.
					PortableControl.shouldShowSoftwareAvailablePopup[it.deviceMAC] = 1
				}
				softwareUpdatePopupText?.visibility = View.VISIBLE
				deviceInPartyLayout?.requestFocus()
				Logger.d("NewDashboardActivity", "Software upgrade popup set to Visible")
			}
		}
	}



	fun updateLLStereoNotification(isEnabled: Boolean) {

		Logger.d(
			"Corwin",
			"updateLLStereoNotification called : showLLStereoNotif : " + ConnectDeviceType.showLLStereoNotif
		)
		// With neither a stereo notification nor a secondary device, the card is hidden unless the
		// update popup holds it.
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
		// A stereo notification may replace the update popup. It clears the popup flag so later
		// hide calls can close the card again.
		if (isEnabled && (((deviceInPartyLayout != null) && deviceInPartyLayout!!.visibility == View.GONE) || isGripSoftwareUpdatePopupDisplaying)) {
			/*Setting for Normal Mode*/
			val nameConfig = DeviceUtils.getStereoDeviceNameConfig(mainDevice?.devicePid)
			llsGroupName?.text=nameConfig
			showPartyBoostCard("PAGE_NORMAL_MODE_NO_NEARBY_DEVICE")
			if (isSecondaryFound) {
				stereoNotifDesc?.text=getString(R.string.product_in_another_party)
			} else {
				stereoNotifDesc?.text=getString(R.string.product_is_standalone)
			}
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
		radioViewModel?.onPause()
		// Drops every pending message, including the delayed 505, so none reaches this activity
		// after it is destroyed.
		messageHandler.removeCallbacksAndMessages(null)
	}


	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this))
		resetStatusBar()
		window.navigationBarColor = ContextCompat.getColor(this, R.color.black)
		setContentView(R.layout.activity_new_dashboard)

		val scrollView = findViewById<View>(R.id.scrollview)

		// Moves the bottom system bar inset into the scroll view's bottom margin. Returning
		// CONSUMED stops child views from applying the inset again.
		ViewCompat.setOnApplyWindowInsetsListener(scrollView) { v, insets ->
			val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
			(v.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = systemBars.bottom
			WindowInsetsCompat.CONSUMED
		}


		isStereoUngrouped = intent.getBooleanExtra("stereo_ungrouped", false)


		bannerBGView = findViewById(R.id.connecting_banner_bg_view)
		radioViewModel = ViewModelProvider(this)[RadiosViewModel::class.java]


		initActivity()

		checkOTAResult()

		logDashboardEvent()


		initSelectableFragment()

		viewModel?.setupLastLanguage(UiUtils.getCurrentLanguage(this))

		eqViewModel = ViewModelProvider(this)[EQFragmentViewModel::class.java]
		mainDevice?.let {
			logSettingsFeedback(mainDevice?.feedbackToneStatus)
			eqViewModel.initMainDevice(this, it)
			radioViewModel?.initMainDevice(this, it)
		}


		stereoEffectDialog = HmStartStereoEffectDialog()

		stereoEffectDialog.setListener(object : HmStartStereoEffectDialog.DialogListener {
			override fun onStart() {
				isNotNowClicked = true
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
		if (ConnectDeviceType.showStereoEffectDialog) {

			// The stereo check runs 1000 ms after create. The 505 message below follows at 1100
			// ms, 100 ms later.
			CoroutineScope(Dispatchers.Main).launch {
				delay(1000)
				checkForSameDeviceForStereo(true)
			}
		}



		// Removing any queued 505 first keeps only one pending at a time.
		messageHandler.removeMessages(505)
		messageHandler.sendEmptyMessageDelayed(
			505, 1100
		)


		displayedTunerSelectionMap = JBLConnectPreferences.getMapFromSP("key_tuner_fm_dab_selection", JBLConnectBaseApplication.getAppContext())
		val crcFromIntent = intent.getStringExtra("KEY_CRC_16_BT_SRC_ADDR")
		Logger.d("NewDashboardActivity", "crcOfBTAddress from intent :$crcFromIntent")
		if (crcFromIntent!=null) {
			crcOfBTAddress = crcFromIntent
			// Marks this CRC as authenticated by storing "true" under it in the map preference.
			JBLConnectPreferences.setMapIntoSP("key_tuner_ble_authenticated", crcFromIntent,"true",
				JBLConnectBaseApplication.getAppContext()
			)
		}
		Logger.d("NewDashboardActivity", "Update crcOfBTAddress :$crcOfBTAddress")


        mainDevice?.let { mainDevice ->
            if (DeviceUtils.isSupportedFeature(mainDevice.devicePid, "RADIO_SUPPORT")) {
                // If A2DP is connected, the radio card always shows Bluetooth, whatever tuner
                // choice is stored.
                if (mainDevice.isA2dpConnected) {
                    updateRadioCard(AudioSource.BT_A2DP)
                }
                /*in few cases user has selected BT, so make it default BT source*/
                else {
                    // The source is chosen here only when no tuner selection is stored for this
                    // CRC. With a stored choice, the details are only refreshed.
                    if (!displayedTunerSelectionMap.containsKey(crcOfBTAddress)) {
                        var audioSource = radioViewModel?.currentDeviceAudioSource
                        if (audioSource == null) {
                            // Falls back to Bluetooth when the view model has no source.
                            audioSource = AudioSource.BT_A2DP
                        }
                        mainDevice.currentStation?.let {
							Logger.d("NewDashboardActivity", "RADIO_RELATED currentStationLiveData :$it")
                            Logger.d("NewDashboardActivity", "RADIO_RELATED audioSource :$audioSource")


                            val state = it.state
                            stationPlaying = (state == RadioInfo.State.Playing)
                            if (it.radioType != null) {
                                when (audioSource) {
                                    AudioSource.FM_AUDIO, AudioSource.DAB_AUDIO -> {
                                        radioViewModel?.updateCurrentDeviceAudioSource(this.mainDevice, it.radioType)
                                        mainDevice.setCurrentRadioType(it.radioType)
                                    }
                                    else -> {
                                        // Any source other than FM, DAB or Bluetooth is forced to
                                        // DAB. If the station has no radio type, the source is
                                        // left as it is.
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
                            // With no current station, the source is forced to DAB.
                            audioSource = AudioSource.DAB_AUDIO
                            mainDevice.setCurrentRadioType(RadioInfo.Type.DABRadio)
                            radioViewModel?.switchRadioType(RadioInfo.Type.DABRadio)
                        }
                        updateRadioCard(audioSource!!)
                    } else {
                        radioViewModel?.updateRadioDetails()
                    }
                }
            }
        }
	}

	private fun initSelectableFragment() {
		mainDevice?.let { mainDevice ->
			if (mainDevice.devicePid != null) {
				if (supportLightShow()) {
					Logger.d("NewDashboardActivity", "initLightShowFragment")
					initLightShowFragment()
					// The power-saving status is updated 800 ms after the light show fragment is
					// set up.
					Handler(Looper.getMainLooper()).postDelayed({
						updatePowerSavingStatus()
					}, 800)
				}
				// Read only when the device PID is known; otherwise the default of true is kept.
				isEQFirstEdit = JBLConnectPreferences.getBoolean("custom_eq_theme_2_edit_by_user", this)

			}
		}
	}
}
