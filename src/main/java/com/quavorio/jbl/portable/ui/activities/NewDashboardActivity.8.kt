package com.quavorio.jbl.portable.ui.activities

import android.text.TextUtils
import android.view.View
import com.quavorio.jbl.portable.BaseActivity
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.customviews.HMCardEQ2View
import com.quavorio.jbl.portable.ui.customviews.HMCardEQView
import com.quavorio.jbl.portable.ui.customviews.HmNormalCard
import com.quavorio.jbl.portable.ui.customviews.RadioPresetCard
import com.quavorio.jbl.portable.ui.fragments.RadioSourceSelectionDialogFragment
import com.quavorio.jbl.portable.ui.fragments.eq.fragment.EQTheme2Adapter
import com.quavorio.jbl.portable.ui.fragments.eq.models.EQPresetListModel
import com.quavorio.jbl.portable.ui.lib.OnActionListener
import com.quavorio.jbl.portable.ui.lib.OnRenameListener
import com.quavorio.jbl.portable.ui.tuner3.RadiosViewModel
import com.quavorio.log.Logger
import com.quavorio.sdk.message.EQCategory
import com.quavorio.sdk.message.PresetStation
import com.quavorio.sdk.message.RadioInfo
import com.quavorio.sdk.utils.AudioSource
import com.quavorio.sdk.utils.AuraCastStatus
import com.quavorio.sdk.utils.DeviceRole
import com.quavorio.sdk.utils.DeviceUtils
import java.util.stream.IntStream

class NewDashboardActivity : BaseActivity<NewDashboardActivityViewModel>(), View.OnClickListener,
    OnActionListener, OnRenameListener,
    RadioSourceSelectionDialogFragment.OnButtonClickListener {

    private var eqCard: HMCardEQView? = null
    private var eq2Card: HMCardEQ2View? = null
    private var playTimeBoostCard: HmNormalCard? = null
    private var radioCardView: RadioPresetCard? = null
    private var stationPlaying: Boolean = false
    private var eqPresetsList: EQPresetListModel? = null
    private var isLongTap = false
    private var isEQTheme2 = true
    private var radioViewModel: RadiosViewModel? = null
    private val eq2SelectedListener: EQTheme2Adapter.OnItemSelectedListener

    private fun initObserver() {
        Logger.d(TAG, "initObserver isLongTap : $isLongTap")
        viewModel?.getEQPresetsListData(this)

        //EQ Present card observables to update EQ name
        viewModel?.eqPresetsLiveData?.observe(this) { eqPresetModel ->
            Logger.d(TAG, "eqPresetsLiveData observe called : ${eqPresetModel.displayName} and isEQTHeme2 : $isEQTheme2")
            if (!isEQTheme2) {
                eqCard?.visibility = View.VISIBLE
                // The custom preset shows its band curve instead of the preset image; the name is
                // compared ignoring case.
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
                var position = 0
                // Clear every selection flag first so only the matched preset ends up selected in
                // the list handed to the card.
                eqPresetsList?.eqList?.let {
                    for (eq in it)
                        eq.isSelected = false

                    // Preset is matched by display name, ignoring case, taking the first match if
                    // names repeat; an empty display name selects position 0.
                    position = if (!TextUtils.isEmpty(eqPresetModel.displayName)) {
                        val pos = IntStream.range(0, it.size).filter { i ->
                            it[i].displayName.equals(eqPresetModel.displayName, ignoreCase = true)
                        }.findFirst().orElse(-1)
                        it[pos].isSelected = true
                        pos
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

                // Scroll to the selected preset only for a NORMAL-role device that is either not
                // on protocol 4 or not in Auracast; otherwise stay at 0 and hide the edit button.
                // A null mainDevice has no NORMAL role, so it takes the else path.
                if (mainDevice?.role == DeviceRole.NORMAL && (!DeviceUtils.isSupportFeatureProtocol4(mainDevice?.devicePid) || mainDevice?.auraCastStatus != AuraCastStatus.AURACAST)){
                    eq2Card?.setSmoothScroll(position)
                }else{
                    eq2Card?.setSmoothScroll(0)
                    eq2Card?.updateEditButton(View.GONE)
                }
                Logger.d(TAG, "selectedEQ eqPresetsLiveData = ${eqPresetModel.name}")
                // Playtime boost counts as on when the first advanced EQ setting's active category
                // is RESERVED_1, or when boost status is 1 on a 7-band EQ device.
                val isToAllowTheTimePlayBoostSwitch = (mainDevice?.advancedEQSettings?.get(
                    0
                )?.activeCategoryId == EQCategory.RESERVED_1) || (mainDevice?.playtimeBoostStatus == 1 && DeviceUtils.is7BandEQ(
                    mainDevice
                ))

                // Each branch only acts on a state change: the switch is turned on only if not
                // already checked, and off only if currently checked; otherwise nothing is
                // touched.
                when {
                    isToAllowTheTimePlayBoostSwitch -> {
                        if (playTimeBoostCard?.switchChecked != true) {
                            playTimeBoostCard?.switchChecked = true
                            playTimeBoostCard?.setSwitchClickListener(this)
                            //Update the eq card.
                            eq2Card?.alpha = 0.5f
                            eq2Card?.disableRecyclerScrollView(false)
                            // Outside a plain NORMAL, non-Auracast setup the boost switch itself
                            // is also locked and dimmed.
                            if (mainDevice?.role != DeviceRole.NORMAL || (DeviceUtils.isSupportFeatureProtocol4(mainDevice?.devicePid) && mainDevice?.auraCastStatus == AuraCastStatus.AURACAST)) {
                                playTimeBoostCard?.enableDisableSwitchClick(false)
                                playTimeBoostCard?.alpha = 0.5f
                            }
                        }
                    }

                    playTimeBoostCard?.switchChecked == true -> {
                        playTimeBoostCard?.switchChecked = false
                        playTimeBoostCard?.setSwitchClickListener(this)
                        // Turning boost off re-enables the EQ card only where EQ editing is
                        // allowed; elsewhere both cards stay dimmed and locked.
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
                updateEQPlaytimeBoostStatus()
            }
        }

        viewModel?.eqPresetsListLiveData?.observe(this){
            // The card is looked up when the preset list arrives, so it is set before the adapter
            // gets the list.
            eq2Card = findViewById(R.id.eq2Card)
            eqPresetsList = viewModel?.eqPresetsListLiveData?.value
            eq2Card?.setAdapterDetails(this,eqPresetsList,eq2SelectedListener,mainDevice)
        }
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

        radioViewModel?.presetStationListLiveData?.observe(this) {
            Logger.d(TAG, "RADIO_RELATED presetStationList :$it")
            updatePresetStatus(it)
        }

        radioViewModel?.currentStation?.observe(this) {
            Logger.d(TAG, "RADIO_RELATED currentStationLiveData observe called")
            updateRadioStatus(it)
        }

        radioViewModel?.audioSourceLiveData?.observe(this) {
            // A source value of 0 is treated as no audio source and the radio card is updated for
            // that.
            if (it != null && it == 0) {
                Logger.d(
                    TAG,
                    " Audio Source is changed to no audio source, so close the radio screen"
                )
                updateRadioCard(AudioSource.NO_AUDIO)
            }
        }
    }

    private fun updateRadioStatus(it: RadioInfo.Station?) {
        Logger.d(TAG, "RADIO_RELATED updateRadioStatus called")
        // An unknown source falls back to BT_A2DP.
        val audioSource: AudioSource = radioViewModel?.currentDeviceAudioSource
            ?: AudioSource.BT_A2DP
        if (null != it) {
            Logger.d(TAG, "RADIO_RELATED currentStationLiveData :$it")
            Logger.d(TAG, "RADIO_RELATED audioSource :$audioSource")
            stationPlaying = it.state == RadioInfo.State.Playing

            it.radioType?.let {
                // The view model's source is only updated while on FM or DAB, but the device radio
                // type is always recorded.
                if (audioSource == AudioSource.FM_AUDIO || audioSource == AudioSource.DAB_AUDIO) {
                    radioViewModel?.updateCurrentDeviceAudioSource(mainDevice, it)
                }
                mainDevice?.setCurrentRadioType(it)
            }

            radioCardView?.updateCurrentStation(it)
        }
        // The card is refreshed even when the station is null.
        updateRadioCard(audioSource)
    }

    private fun updatePresetStatus(presetStationList: List<PresetStation>) {
        // Without a main device preset state is left unchanged.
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

    companion object {
        private const val TAG = "NewDashboardActivity"
    }
}
