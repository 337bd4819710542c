package com.quavorio.jbl.portable.ui.activities

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.ImageView
import com.quavorio.jbl.portable.BaseActivity
import com.quavorio.jbl.portable.JBLConnectBaseApplication
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.storage.JBLConnectPreferences
import com.quavorio.jbl.portable.ui.customviews.AppImageView
import com.quavorio.jbl.portable.ui.customviews.RadioPresetCard
import com.quavorio.jbl.portable.ui.customviews.TextViewWithImages
import com.quavorio.jbl.portable.ui.fragments.RadioSourceSelectionDialogFragment
import com.quavorio.jbl.portable.ui.lib.OnActionListener
import com.quavorio.jbl.portable.ui.lib.OnRenameListener
import com.quavorio.jbl.portable.ui.tuner3.RadioUtils
import com.quavorio.log.Logger
import com.quavorio.sdk.message.RadioInfo
import com.quavorio.sdk.utils.AudioSource
import com.quavorio.sdk.utils.CRC16
import java.lang.ref.WeakReference
import java.text.NumberFormat

/**
 * Dashboard screen of the connected speaker. Updates the radio card and routes status
 * messages from the message handler to the activity's update and dialog methods.
 */
class NewDashboardActivity : BaseActivity<NewDashboardActivityViewModel>(), View.OnClickListener, OnActionListener,
        OnRenameListener, RadioSourceSelectionDialogFragment.OnButtonClickListener {

    companion object {

        private const val TAG = "NewDashboardActivity"

        /**
         * The handler tells messages apart only by these codes, so each value must stay unique.
         * Declaration order does not follow numeric order.
         */
        private const val MSG_DISMISS_STEREO_POPUP = 500
        private const val MSG_BOOST_STATUS = 502
        private const val MSG_START_STEREO_SCAN = 503
        private const val MSG_PLAYTIME_BOOST_STATUS = 504
        private const val MSG_CHECK_SECONDARY = 505
        private const val MSG_RETRY_TWS_STEREO = 506
        private const val MSG_DISMISS_STEREO_FAIL_POPUP = 507
        private const val MSG_BASS_BOOST_STATUS = 508
        private const val MSG_LIGHT_SPEED_STATUS = 511
        private const val MSG_LIGHT_TEMPERATURE_STATUS = 512
        private const val MSG_LIGHT_SHOW_STATUS = 509
        private const val MSG_LIGHT_COLOR_MODE = 515
        private const val MSG_BASS_BOOST_LIGHT_STATUS = 516
        private const val MSG_LIGHT_STATUS = 517
        private const val MSG_SCREEN_DISPLAY_STATUS = 514
        private const val MSG_LIGHT_CURRENT_EFFECT = 513
        private const val MSG_LIGHT_BRIGHTNESS_STATUS = 510

    }

    /**
     * True only while the card shows a DAB or FM source. updateRadioCard resets it on every call.
     */
    private var allowRadioCardClick = true

    private var displayedTunerSelectionMap: MutableMap<String?, String?> = HashMap()
    private var crcOfBTAddress: String? = null

    private var tvFrequency: TextViewWithImages? = null
    private var nextImageView: AppImageView? = null
    private var ivAudioSource: ImageView? = null
    private var labelTextView: TextViewWithImages? = null
    private var radioCardView: RadioPresetCard? = null

    private fun updateRadioCard(radioSrc: AudioSource) {
        Logger.v(
            TAG,
            " RADIO_RELATED updateRadioCard radioSrc : $radioSrc"
        )
        // The card is made visible for every source, including Bluetooth.
        radioCardView?.visibility = View.VISIBLE

        // Key and value are both the CRC of the Bluetooth address. It is stored in memory and
        // persisted under "key_tuner_fm_dab_selection". If crcOfBTAddress has not been set, a null
        // key is stored, which HashMap accepts.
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

                // A null or empty station name both show "--".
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

                // The frequency is written only when a current station exists, its type is FMRadio
                // and its frequency is non-null. Otherwise tvFrequency keeps whatever text it
                // showed before.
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
                        if (radioType == RadioInfo.Type.FMRadio) {
                            station.frequency?.let {
                                val frequency = it.toFloat()
                                Logger.v(
                                    TAG,
                                    " RADIO_RELATED updateRadioCard FM_AUDIO frequency : $frequency"
                                )
                                // The number format uses the default locale and always shows two
                                // fraction digits. For example, 98.5 shows as "98.50MHz" in a US
                                // locale and "98,50MHz" in a German one.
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
                // Any source other than DAB or FM is treated as Bluetooth. Card clicks are
                // disabled and the device's audio source is reset to BT_A2DP.
                allowRadioCardClick = false
                mainDevice?.setAudioSource(AudioSource.BT_A2DP)
                labelTextView?.text = getString(R.string.bluetooth)
                ivAudioSource?.setImageResource(R.drawable.ic_bluetooth)
                // The branch below always overwrites this text. It shows the device name when A2DP
                // is connected and "--" otherwise.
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
                // Only the Bluetooth branch hides the preset stations. The DAB and FM branches
                // leave their visibility unchanged.
                radioCardView?.updatePresetStationVisibility(View.GONE)
            }
        }
    }

    fun gotoOldPartyBoost() {
    }

    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep a finished
     * activity in memory. Once it has been collected, get() returns null and the message is
     * dropped. The handler runs on the main looper, so every update it calls runs on the UI
     * thread.
     */
    private class MessageHandler (context: NewDashboardActivity) : Handler(Looper.getMainLooper()) {
        private val weakReference: WeakReference<NewDashboardActivity> = WeakReference(context)

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_DISMISS_STEREO_POPUP -> {
                    weakReference.get()?.dismissStereoPopUpDialog()
                }
                MSG_BOOST_STATUS-> {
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
                MSG_CHECK_SECONDARY -> {
                    weakReference.get()?.checkForSecondaryLLS()
                }

                MSG_DISMISS_STEREO_FAIL_POPUP ->{
                    weakReference.get()?.dismissStereoFailDialog()
                }
                MSG_RETRY_TWS_STEREO ->{
                    Logger.d(TAG, "Received message for handleStereoResumeFailure")
                    weakReference.get()?.handleStereoResumeFailure()
                }

                MSG_BASS_BOOST_STATUS ->{
                    Logger.d(TAG, "Received message : MSG_BASS_BOOST_STATUS")
                    weakReference.get()?.updateBassBoostStatus()
                }
                // Speed and temperature messages are only logged; no activity update is called.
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

                MSG_SCREEN_DISPLAY_STATUS->{
                    Logger.d(TAG, "Received message for updateScreenDisplayStatus")
                    weakReference.get()?.updateScreenDisplayStatus()
                }

                MSG_LIGHT_CURRENT_EFFECT->{
                    Logger.d(TAG, "Received message : MSG_LIGHT_TEMPERATURE_STATUS")
                    weakReference.get()?.updateLightColor()
                }

                MSG_LIGHT_COLOR_MODE->{
                    Logger.d(TAG, "Received message : MSG_LIGHT_SHOW_STATUS")
                    weakReference.get()?.updateLightColorMode()
                } MSG_LIGHT_BRIGHTNESS_STATUS->{
                Logger.d(TAG, "Received message : MSG_LIGHT_BRIGHTNESS_STATUS")
            }


            }
        }

    }
}
