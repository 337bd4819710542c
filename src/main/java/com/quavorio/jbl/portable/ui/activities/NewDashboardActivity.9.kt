package com.quavorio.jbl.portable.ui.activities

import android.view.View
import com.quavorio.jbl.portable.BaseActivity
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.model.PresetModel
import com.quavorio.jbl.portable.parser.EQConfigParser
import com.quavorio.jbl.portable.ui.customviews.HMCardEQ2View
import com.quavorio.jbl.portable.ui.customviews.HMCardEQView
import com.quavorio.jbl.portable.ui.customviews.HmNormalCard
import com.quavorio.jbl.portable.ui.customviews.RadioPresetCard
import com.quavorio.jbl.portable.ui.fragments.EQFragmentViewModel
import com.quavorio.jbl.portable.ui.fragments.RadioSourceSelectionDialogFragment
import com.quavorio.jbl.portable.ui.fragments.eq.models.EQPresetListModel
import com.quavorio.jbl.portable.ui.fragments.eq.models.EQPresetModel
import com.quavorio.jbl.portable.ui.lib.OnActionListener
import com.quavorio.jbl.portable.ui.lib.OnRenameListener
import com.quavorio.log.Logger
import com.quavorio.sdk.message.AKMPresetEQPayload
import com.quavorio.sdk.message.AdvancedPresetEQPayload
import com.quavorio.sdk.message.DefaultPresetEQPayload
import com.quavorio.sdk.message.EQCategory
import com.quavorio.sdk.message.PresetStation
import com.quavorio.sdk.utils.AuraCastStatus
import com.quavorio.sdk.utils.DeviceRole
import com.quavorio.sdk.utils.DeviceUtils

class NewDashboardActivity : BaseActivity<NewDashboardActivityViewModel>(), View.OnClickListener,
    OnActionListener, OnRenameListener,
    RadioSourceSelectionDialogFragment.OnButtonClickListener {

    lateinit var eqViewModel: EQFragmentViewModel

    private var radioCardView: RadioPresetCard? = null
    private var eqCard: HMCardEQView? = null
    private var eq2Card: HMCardEQ2View? = null
    private var powerSavingCard: HmNormalCard? = null
    private var playTimeBoostCard: HmNormalCard? = null
    private var productSettingCard: HmNormalCard? = null

    private var eqPresetsList: EQPresetListModel? = null

    private var isPageRereshRole: Boolean = false

    private var presetModelList: List<PresetModel> = emptyList()
    private var playTimePresetModelList: List<PresetModel> = emptyList()

    // Places the preset stations of the current audio source into fixed slots by their station index.
    private fun handlePresetList(stations: List<PresetStation>) {
        // Holds exactly maxStationCount slots. Slots with no matching preset keep an empty
        // PresetStation, so the card always gets six entries.
        val localStationList = MutableList(maxStationCount) { PresetStation() }
        var currentStationIndex = 0
        stations.forEach { presetStation ->
            if (presetStation.station?.isPreset == true && presetStation.station?.radioType?.code?.toInt()
                    == mainDevice?.audioSource?.value
            ) {
                // Station indexes are treated as 1-based slot numbers: index 6 lands in slot 5,
                // and index 0 is skipped by the check below. A missing index skips the station.
                var stationIndex = presetStation.station?.stationIndex ?: return@forEach
                if (stationIndex <= maxStationCount
                ) {
                    val tempPresetStation = PresetStation()
                    tempPresetStation.station = presetStation.station
                    tempPresetStation.presetIndex =
                        presetStation.station?.stationIndex?.toInt() ?: 0
                    if (--stationIndex >= 0)
                        localStationList[stationIndex] = tempPresetStation
                    // Stays at slot 0 when the playing station is not among the presets.
                    if (mainDevice?.currentStation?.stationIndex == presetStation.station?.stationIndex) currentStationIndex =
                        stationIndex
                }
            }
        }
        Logger.d(TAG, "handlePresetList updatePresetStationList : $localStationList")
        radioCardView?.updatePresetStationList(localStationList, currentStationIndex)
    }

    private fun setEQSelectedImage(eqModelItem: EQPresetModel) {
        // getIdentifier returns 0 when no drawable has that name.
        val resourceId = resources.getIdentifier(
            eqModelItem.homeImage,
            "drawable",
            packageName
        )

        eqCard?.eqImageView?.setImageResource(resourceId)
    }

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

    private fun showPlayTimeBoostCard() {
        val list: List<PresetModel>? = mainDevice?.devicePid?.let { pid ->
            EQConfigParser().getPlayTimeBoostPresetList(
                this,
                pid
            )
        }
        // With no pid or no result, the previously loaded playtime list is kept.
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
        playTimeBoostCard?.infoCard?.setOnClickListener {
            // A connected mic takes precedence over the role and Auracast checks.
            if (mainDevice?.micConnectionStatus == 1) {
                showMicDisabledPopup("PlaytimeBoost")
                return@setOnClickListener
            }
            // A normal-role device gets the louder-music popup unless it supports protocol 4 and
            // is in Auracast.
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

    private fun updatePlayTimeBoost(playTimeBoost: Boolean) {
        // Either condition dims the EQ card and disables its scrolling, because EQ is not editable
        // then.
        if (playTimeBoost || mainDevice?.micConnectionStatus == 1) {
            eq2Card?.alpha = 0.5f
            eq2Card?.disableRecyclerScrollView(false)
        } else {
            // One-shot flag that is cleared here. This call leaves the card exactly as it was.
            if (isPageRereshRole) {
                isPageRereshRole = false
                return
            }

            // The card is re-enabled only when Auracast is off. In other states it keeps whatever
            // state it had.
            if (mainDevice?.auraCastStatus == AuraCastStatus.NO_AURACAST) {
                eq2Card?.alpha = 1f
                eq2Card?.disableRecyclerScrollView(true)
            }
        }
    }

    override fun onCheckedChanged(isChecked: Boolean) {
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
            // 7-band devices take a plain on or off byte. Other devices get the first playtime
            // preset sent as a preset EQ payload.
            if (DeviceUtils.is7BandEQ(mainDevice) || DeviceUtils.is7BandEQUIOnly(mainDevice))
                eqViewModel.setPlayTimeBoost(1.toByte())
            else {
                // With no playtime presets loaded, turning the switch on sends nothing to a
                // non-7-band device.
                if (playTimePresetModelList.isNotEmpty()) {
                    val presetModel = playTimePresetModelList[0]
                    val categoryId =
                        eqViewModel.getEQCategoryId(presetModel.categoryId ?: "")
                    val presetModelitem =
                        playTimePresetModelList.firstOrNull { it.categoryId == presetModel.categoryId }
                    presetEQPayload.setCategoryId(categoryId)
                    presetEQPayload.setParams(
                        presetModelitem?.params ?: playTimePresetModelList[0].params
                    )
                    eqViewModel.setPresetEQMode(presetEQPayload)
                }
            }
        } else {

            if (DeviceUtils.is7BandEQ(mainDevice) || DeviceUtils.is7BandEQUIOnly(mainDevice))
                eqViewModel.setPlayTimeBoost(0.toByte())

            // single throws unless exactly one entry in the EQ list is selected.
            val selectedEQ = eqPresetsList?.getEqList()?.single { it.isSelected }
            Logger.d(TAG, "selectedEQ onCheckedChanged= $selectedEQ")

            // valueOf throws IllegalArgumentException when the selected name is not an EQCategory
            // constant.
            if (EQCategory.valueOf(selectedEQ?.name ?: EQCategory.RESERVED_1.displayName) == EQCategory.RESERVED_1) {
                // A RESERVED_1 selection is replaced by the first EQ in the list, and that preset
                // is sent instead.
                eqPresetsList?.getEqList()?.get(0)?.let { firstEQ ->
                    val name = firstEQ.name
                    val categoryId =
                        eqViewModel.getEQCategoryId(name ?: "")
                    val presetModel =
                        presetModelList.firstOrNull { it.categoryId == name }
                    presetEQPayload.setCategoryId(categoryId)
                    // Falls back to the first preset model, so presetModelList must not be empty
                    // here.
                    presetEQPayload.setParams(presetModel?.params ?: presetModelList[0].params)
                    if (DeviceUtils.is7BandEQ(mainDevice)) {
                        // Keeps the locally cached active category equal to the one just sent.
                        // 7-band devices use the new settings list.
                        mainDevice?.advancedNewEQSettings?.get(0)?.activeCategoryId =
                            categoryId
                    } else {
                        mainDevice?.advancedEQSettings?.get(0)?.activeCategoryId =
                            categoryId
                    }
                    eqViewModel.setPresetEQMode(presetEQPayload)
                }
            } else if (EQCategory.valueOf(selectedEQ?.name ?: EQCategory.CUSTOM.name) == EQCategory.CUSTOM) {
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

                presetEQPayload.setCategoryId(categoryId)
                presetEQPayload.setParams(presetModel?.params ?: presetModelList[0].params)

                if (DeviceUtils.is7BandEQ(mainDevice)) {
                    mainDevice?.advancedNewEQSettings?.get(0)?.activeCategoryId = categoryId
                } else {
                    mainDevice?.advancedEQSettings?.get(0)?.activeCategoryId = categoryId
                }
                eqViewModel.setPresetEQMode(presetEQPayload)
            }
            // Restored before updatePlayTimeBoost runs, so that call can dim the card again while
            // a mic is connected.
            eq2Card?.alpha = 1f
            eq2Card?.disableRecyclerScrollView(true)
        }
        updatePlayTimeBoost(isChecked)
    }

    companion object {
        private const val TAG = "NewDashboardActivity"
        /**
         * Number of radio preset slots shown on the card.
         */
        private const val maxStationCount = 6
    }
}
