/*
 * Shows a list of EQ presets taken from the activity-scoped dashboard view model and sends the
 * chosen preset to the device through this fragment's own view model. onCreate loads the parsed
 * preset params for the main device, and onViewCreated binds the views and registers the
 * observers. The preset-list observer builds the adapter, so the theme and userChangedEQ observers
 * need it to have run first, because eqPresetsList and adapter are lateinit. A signature-type pick
 * switches to custom mode and opens EQ2Fragment, while other picks map the item name to an
 * EQCategory and send either custom levels or a preset payload.
 */
package com.quavorio.jbl.portable.ui.fragments.eq.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavorio.jbl.portable.BaseFragment
import com.quavorio.jbl.portable.BaseViewModelFactory
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.model.PresetModel
import com.quavorio.jbl.portable.parser.EQConfigParser
import com.quavorio.jbl.portable.ui.activities.NewDashboardActivityViewModel
import com.quavorio.jbl.portable.ui.fragments.EQFragmentViewModel
import com.quavorio.jbl.portable.ui.fragments.eq.models.EQPresetListModel
import com.quavorio.jbl.portable.ui.fragments.eq.models.EQPresetModel
import com.quavorio.jbl.portable.utils.AppUtils
import com.quavorio.jbl.portable.utils.ScreenUtil
import com.quavorio.log.Logger
import com.quavorio.sdk.message.AKMPresetEQPayload
import com.quavorio.sdk.message.AdvancedPresetEQPayload
import com.quavorio.sdk.message.DefaultPresetEQPayload
import com.quavorio.sdk.utils.DeviceUtils
import java.util.stream.IntStream

class EQPresetsFragment : BaseFragment<EQFragmentViewModel>(){

    lateinit var dashBoardViewModel: NewDashboardActivityViewModel
    lateinit var recyclerView: RecyclerView
    lateinit var adapter: EQPresetsRecyclerAdapter
    lateinit var closeBtn: ImageView
    lateinit var eqPresetsList: EQPresetListModel
    /**
     * Stays empty if the parser returns null in onCreate, and then no preset params can be found
     * for non-custom categories.
     */
    var presetModelList : List<PresetModel> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.eq_presets_fragment_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initObserver()
    }

    private fun initView(view: View) {
        recyclerView = view.findViewById(R.id.recyclerView)
        // Restores the status bar that onCreate turned white before popping this fragment off the
        // back stack.
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            resetStatusBar()
            requireActivity().supportFragmentManager.popBackStack()
        }
    }

    private fun initObserver() {
        // Each emission replaces the whole list, marks the item named by the EQ_NAME argument as
        // selected, and builds a new adapter around the list.
        dashBoardViewModel.eqPresetsListLiveData.observe(viewLifecycleOwner) {
            eqPresetsList = it
            var eqName = arguments?.getString("EQ_NAME")
            if(!TextUtils.isEmpty(eqName)){
                // Finds the first index whose displayName matches case-insensitively. For
                // displayNames ["Jazz", "Custom"] and EQ_NAME "custom" this gives 1, while a name
                // with no match gives -1 and nothing is marked.
                val selectedIndex  = IntStream.range(0, this.eqPresetsList.eqList.size).filter { i: Int ->
                    eqPresetsList.eqList[i].displayName.equals(eqName, ignoreCase = true) }.findFirst().orElse(-1)
                if (selectedIndex != -1) {
                    eqPresetsList.eqList[selectedIndex].isSelected = true
                }
            }
            initRecyclerView()
        }
        dashBoardViewModel.eqConfigModelLiveData.observe(viewLifecycleOwner){
            // Only theme 2 changes the list; a null eq or any other theme leaves it as is.
            when(it.eq?.eqTheme){
                2 -> {
                    Logger.d(TAG, "EQTheme is 2.Hide Custom, So remove custom from EQList")
                    removeCustomFromList()
                }
            }
        }
        // On true it clears every selection, then selects and publishes the last list entry, which
        // needs a non-empty list. It then posts false so one request is handled once.
        dashBoardViewModel.userChangedEQ.observe(viewLifecycleOwner) {
            if (it) {
                for (i in 0 until eqPresetsList.eqList.size) {
                    eqPresetsList.eqList[i].isSelected = false
                }
                dashBoardViewModel.eqPresetsLiveData.postValue(eqPresetsList.eqList[eqPresetsList.eqList.size - 1])
                eqPresetsList.eqList[eqPresetsList.eqList.size - 1].isSelected = true
                dashBoardViewModel.userChangedEQ.postValue(false)
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Keeps the last item named CUSTOM, ignoring case, and removes only that instance, so the list
     * behind eqList must really be mutable.
     */
    private fun removeCustomFromList(){
        var customVal: EQPresetModel? = null
        for (obj in eqPresetsList.eqList) {
            if (obj.name != null && obj.name.equals("CUSTOM", ignoreCase = true)) {
                Logger.d(TAG, "Found Custom Preset which needs to be removed")
                customVal = obj
            }
        }
        if (customVal != null) {
            val eqList = eqPresetsList.eqList
            if (eqList != null) {
                Logger.d(TAG, "Remove custom : ${customVal.name}")
                (eqList as MutableList).remove(customVal)
            }
            adapter.notifyDataSetChanged()
        }
    }

    private fun initRecyclerView() {
        adapter = EQPresetsRecyclerAdapter(requireContext(), eqPresetsList, EQPresetsRecyclerAdapter.OnItemSelectedListener { eqPresetModel, isSignatureType ->
            Logger.d(TAG, eqPresetModel.toString())
            // The new EQ2Fragment gets this fragment's arguments, custom mode is sent with the
            // stored device levels, and userChangedEQ makes the observer above select the last
            // list entry. The clicked model is published only when isUserSelectedEQ is true.
            if (isSignatureType) {
                val eqFragment = EQ2Fragment()
                if (!eqFragment.isStateSaved) eqFragment.arguments = arguments
                setCustomEQMode()
                dashBoardViewModel.userChangedEQ.postValue(true)
                AppUtils.setFragmentToContainer(requireActivity(),eqFragment,2,R.id.container)
                if (dashBoardViewModel.isUserSelectedEQ(requireContext())) {
                    dashBoardViewModel?.eqPresetsLiveData?.postValue(eqPresetModel)
                }
            } else {
                Logger.d(TAG, "eqPresetModel: $eqPresetModel")
                var eqName = eqPresetModel.name
                // Any name containing SIGNATURE collapses to that one category, for example
                // SIGNATURE_2 becomes SIGNATURE, and a null name becomes CUSTOM. Enum valueOf
                // throws for names that are not EQCategory constants.
                if(eqPresetModel.name != null && (eqPresetModel.name ?: "").contains("SIGNATURE"))
                    eqName = "SIGNATURE"
                val eqMode = com.quavorio.sdk.message.EQCategory.valueOf(eqName ?: "CUSTOM")
                when (eqMode) {
                    com.quavorio.sdk.message.EQCategory.CUSTOM -> {
                        setCustomEQMode()
                    }
                    else -> {
                        val categoryId = viewModel.getEQCategoryId(eqName ?: "")

                        // The payload class depends on the device pid: Pulse5 pids get
                        // DefaultPresetEQPayload and all others get AKMPresetEQPayload.
                        val presetEQPayload: AdvancedPresetEQPayload = if (DeviceUtils.isPulse5Pid(mainDevice.devicePid)) {
                            DefaultPresetEQPayload()
                        } else {
                            AKMPresetEQPayload()
                        }
                        // The parsed preset is matched on the category name string, while the
                        // payload carries the id returned by getEQCategoryId.
                        val presetModel = presetModelList.find { it.categoryId == eqName }
                        presetEQPayload.categoryId = categoryId
                        // Falls back to the first parsed preset's params when no preset's
                        // categoryId equals eqName. If presetModelList is empty, no preset is sent.
                        val params = presetModel?.params
                            ?: presetModelList.firstOrNull()?.params
                        if (params != null) {
                            presetEQPayload.params = params

                            viewModel.setPresetEQMode(presetEQPayload)
                        } else {
                            Logger.e(TAG, "No preset params found for $eqName")
                        }
                    }
                }

                // Runs for every non-signature pick, whether or not a payload was actually sent.
                if (dashBoardViewModel != null)
                    dashBoardViewModel.eqPresetsLiveData?.postValue(eqPresetModel)
            }
        })

        recyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
    }

    private fun setCustomEQMode() {
        // Reads the first advanced EQ setting's level list and needs at least five levels. For
        // example, a list of size 3 fails the check and zeros are sent for all five values.
        val size = mainDevice?.advancedEQSettings?.get(0)?.customEQPayload?.levelList?.size ?: 0
        if (size >= 5) {
            // The first five levels go out in list order. Any null along the chain becomes 0.
            val promptSpinnerValue: Byte = mainDevice?.advancedEQSettings?.get(0)?.customEQPayload?.levelList?.get(0) ?: 0
            val midSpinnerValue: Byte = mainDevice?.advancedEQSettings?.get(0)?.customEQPayload?.levelList?.get(1) ?: 0
            val instrumSpinnerValue: Byte = mainDevice?.advancedEQSettings?.get(0)?.customEQPayload?.levelList?.get(2) ?: 0
            val earlyReflectionSpinnerValue: Byte = mainDevice?.advancedEQSettings?.get(0)?.customEQPayload?.levelList?.get(3) ?: 0
            val stereoWidthSpinnerValue: Byte = mainDevice?.advancedEQSettings?.get(0)?.customEQPayload?.levelList?.get(4) ?: 0
            viewModel.setCustomEQMode(promptSpinnerValue, midSpinnerValue, instrumSpinnerValue, earlyReflectionSpinnerValue, stereoWidthSpinnerValue)
        } else {
            Logger.e(TAG, "Could not find the Device Custom values, so set it zero!")
            viewModel.setCustomEQMode(0,0,0,0,0)
        }
    }

    private fun resetStatusBar(){
        // Returns the window to a transparent status bar with layout-fullscreen and stable flags,
        // undoing the white bar set in onCreate.
        requireActivity().window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        requireActivity().window.statusBarColor = Color.TRANSPARENT
    }

    override fun createViewModel(): EQFragmentViewModel {
        // The store is this fragment's own, so this view model is not shared, unlike
        // dashBoardViewModel, which is scoped to the activity.
        return ViewModelProvider(
            viewModelStore,
            BaseViewModelFactory.getInstance()
        )[EQFragmentViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ScreenUtil.setStatusBarColor(requireContext(), requireActivity().window, ContextCompat.getColor(requireContext(), R.color.white), true)//StatusBar Color
        // Must be set here before onViewCreated, because initObserver reads it right away.
        dashBoardViewModel = ViewModelProvider(requireActivity()).get(NewDashboardActivityViewModel::class.java)
        // The preset list is parsed for the main device's pid, and a null result leaves
        // presetModelList empty.
        EQConfigParser().getPresetList(requireContext(), mainDevice.devicePid)?.let { presetModelList = it }
    }

    companion object {
        const val TAG = "EQPresetsDialog"
    }

    override fun onChanged(t: Any?) {

    }
}
