package com.quavorio.jbl.portable.ui.activities

import android.view.View
import com.quavorio.jbl.portable.BaseActivity
import com.quavorio.jbl.portable.model.PresetModel
import com.quavorio.jbl.portable.parser.EQConfigParser
import com.quavorio.jbl.portable.ui.fragments.EQFragmentViewModel
import com.quavorio.jbl.portable.ui.fragments.RadioSourceSelectionDialogFragment
import com.quavorio.jbl.portable.ui.lib.OnActionListener
import com.quavorio.jbl.portable.ui.lib.OnRenameListener
import com.quavorio.log.Logger
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.JsonUtil
import java.io.InputStream
import java.io.InputStreamReader

class NewDashboardActivity : BaseActivity<NewDashboardActivityViewModel>(),
    View.OnClickListener,
    OnActionListener,
    OnRenameListener,
    RadioSourceSelectionDialogFragment.OnButtonClickListener {
    companion object {
        private const val TAG = "NewDashboardActivity"
    }

    /**
     * Starts empty, so checkEQ falls back to the fragment until a preset list is parsed.
     */
    private var presetModelList : List<PresetModel> = listOf()
    lateinit var eqViewModel: EQFragmentViewModel
    private fun checkEQ() {
        Logger.d(TAG, "checkEQ called")
        // Nothing is initialised while mainDevice or its devicePid is null.
        mainDevice?.devicePid?.let { devicePid ->
            EQConfigParser().getPresetList(this, devicePid)?.let { presetModelList = it }
            // A null result from the parser leaves presetModelList as it was, so an earlier
            // device's presets can still be used here.
            if (presetModelList.isNotEmpty()) {
                Logger.d(TAG, "presetModelList size : " + presetModelList.size)
                initEQCard()
                viewModel?.getCurrentEQFromList()
            } else {
                // With no presets and no EQ support, neither the card nor the fragment is set up.
                if (supportEQ()) {
                    Logger.d(TAG, "initEQFragment called")
                    initEQFragment()
                }
            }
        }
    }

    // Custom C2 presets are read from the bundled asset.
    private fun getCustomC2EQ(): ArrayList<PresetModel> {
        val inputStream: InputStream? = assets?.open("custom_c2_eq.json")
        val json = InputStreamReader(inputStream)
        // The asset is read again on every call, and callers take element 0, so the file must hold
        // at least one preset.
        return JsonUtil.getJson().fromJson(json, EQConfigParser.typeToken.type)
    }

    private fun setCustomEQMode() {
        if (DeviceUtils.is7BandEQ(mainDevice)) {
            val dSize = mainDevice?.advancedNewEQSettings?.get(0)?.customEQPayload?.params?.size ?: 0
            // Indices 0 to 6 are read only when at least seven params exist; any extra params are
            // ignored.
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
                // Fewer than seven params, including a null chain, gives all-zero gains with the
                // bundled preset still applied.
                eqViewModel.setC2EQMode(0f,0f,0f,0f,0f,0f,0f, getCustomC2EQ()[0],true)
            }
        } else if (DeviceUtils.is7BandEQUIOnly(mainDevice)) {
            val dSize = mainDevice?.advancedEQSettings?.get(0)?.customEQPayload?.levelList?.size ?: 0
            // Seven levels are required before indices 0 to 6 are read; otherwise every band is
            // set to zero.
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
                // Fewer than five levels resets the five bands to zero.
                eqViewModel.setCustomEQMode(0,0,0,0,0)
            }
        }
    }

}
