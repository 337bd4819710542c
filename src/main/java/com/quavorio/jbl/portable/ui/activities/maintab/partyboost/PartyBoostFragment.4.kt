package com.quavorio.jbl.portable.ui.activities.maintab.partyboost

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.quavorio.jbl.portable.BaseFragment
import com.quavorio.jbl.portable.storage.SPHelper
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabViewModel
import com.quavorio.jbl.portable.ui.activities.maintab.volumeObserver.VolumeChangeObserver
import com.quavorio.jbl.portable.ui.customviews.partyboost.MusicPlayCard
import com.quavorio.jbl.portable.ui.customviews.partyboost.QuiteSpeakerCard
import com.quavorio.jbl.portable.ui.customviews.permission.PermissionCard
import com.quavorio.jbl.portable.ui.fragments.HmAddToPlaylistDialogFragment
import com.quavorio.jbl.portable.ui.lib.OnActionListener
import com.quavorio.log.Logger
import com.quavorio.sdk.concurrent.SnapshotArrayList
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.utils.DeviceRole
import com.quavorio.sdk.utils.LLSSupportType

/**
 * Shows the party group, nearby and connected speakers, and reacts to device-list, role and volume
 * changes. Most list work is posted to aHandler, so it runs one update at a time in the order the
 * handler delivers.
 */
class PartyBoostFragment :
    BaseFragment<PartyBoostViewModel>(),
    View.OnClickListener, MainTabActivity.LanguageChangeListener, PartyBoostSelectedListener,
    OnActionListener, VolumeChangeObserver.VolumeChangeListener {

    private lateinit var playMusicContainer: MusicPlayCard
    private lateinit var permissionLayout: PermissionCard

    private lateinit var mainTabViewModel: MainTabViewModel

    var popDialogFragment: HmAddToPlaylistDialogFragment? = null

    private var nearByDeviceList = SnapshotArrayList<HmDevice>()
    private var connectedDeviceList = SnapshotArrayList<HmDevice>()
    private var partyBoostGroupDeviceList = SnapshotArrayList<HmDevice>()
    private var roleStatusHashMap: HashMap<String, DeviceRole> = HashMap()
    private var isConnectedDeviceShow = true
    private var continueFunction = true
    private var roleStatusCheckContinue = true

    private var partyModeSupportedType = PartyModeSupportedType.NONE
    private var shouldDelayNeabyPartyCheck = true

    private lateinit var guidLineContainer: ConstraintLayout
    private var isTheFirstDeviceFound: Boolean = false
    private var theFirstDeviceMacAddress = ""
    private val aHandler: Handler

    init {
        Logger.d(classTag, "HomeInit")
    }

    private fun initObserver() {
        // Each update is copied into a new list and posted as message 116. Any 116 still pending
        // is removed first, so within 200 ms only the last list is handled.
        viewModel.connectedDeviceList.observe(viewLifecycleOwner, Observer {
            val snapshotList = SnapshotArrayList<HmDevice>()
            // A null list throws here.
            it!!.forEach {
                snapshotList.add(it)
            }
            Message().run {
                obj = snapshotList
                what = 116
                aHandler.removeMessages(116)
                aHandler.sendMessageDelayed(this, 200)
            }
        })
        // Same 200 ms collapsing as for connected devices, with message code 115.
        viewModel.nearByDeviceList.observe(viewLifecycleOwner, Observer {
            val snapshotList = SnapshotArrayList<HmDevice>()
            it!!.forEach {
                snapshotList.add(it)
            }
            Message().run {
                obj = snapshotList
                what = 115
                aHandler.removeMessages(115)
                aHandler.sendMessageDelayed(this, 200)
            }
        })
        viewModel.removeDevice.observe(viewLifecycleOwner, Observer {
            synchronized(partyBoostGroupDeviceList) {
                val copyList = partyBoostGroupDeviceList.snapshot
                // The removal only happens and 114 is only rescheduled when the group is
                // non-empty. Bursts of removals collapse into one 114 posted 100 ms after the
                // last.
                if (copyList.isNotEmpty()) {
                    partyBoostGroupDeviceList.remove(it)
                    aHandler.removeMessages(114)
                    aHandler.sendEmptyMessageDelayed(114, 100)
                }
            }
        })
        mainTabViewModel.showPBGroup.observe(viewLifecycleOwner, Observer {
            if (it) {
                viewModel.setPBStatusRequired(true)
                checkMainDeviceUpdate()
            } else {
                viewModel.setPBStatusRequired(false)
            }
        })

        mainTabViewModel.firstDeviceMacAddress.observe(viewLifecycleOwner, Observer {
            // Only a new MAC counts, and only while some party BT device is connected. A null
            // value that differs from the stored MAC throws on the next line.
            if (theFirstDeviceMacAddress != it && !viewModel.partyBtConnectedDeviceList.isEmpty()) {
                theFirstDeviceMacAddress = it!!
                isTheFirstDeviceFound = true
                initGuidLineView()
            }
        })

        viewModel.delayFunctionForProcessStatus.observe(viewLifecycleOwner, Observer {
            // A null value throws. True also runs delayForStatus(0) at once.
            continueFunction = it!!
            if (it) {
                delayForStatus(0)
            }
        })
        viewModel.mainDeviceLiveData.observe(viewLifecycleOwner, Observer { device ->
            mainDevice = device
        })
        viewModel.pbStatusChangeStatus.observe(viewLifecycleOwner, Observer { value ->
            if (value) {
                showDeviceFromPartyGroupList(partyBoostGroupDeviceList)
            }
        })
        viewModel.bleDisconnectedDeviceName.observe(viewLifecycleOwner, Observer { deviceMac ->
        })

    }

    private fun handleConnectedList(hmDevices: SnapshotArrayList<HmDevice>) {

        try {
            synchronized(connectedDeviceList) {
                // An empty update returns early, so connectedDeviceList is never cleared by it.
                if (hmDevices.snapshot.isEmpty()) return;

                // New devices are compared by connectAddress against the previous list. For
                // example, previous {A, B} and incoming {B, C} give diffList {C}.
                val diffList = hmDevices.snapshot.filterNot {
                    connectedDeviceList.snapshot.map { it.connectAddress }
                        .contains(it.connectAddress)
                }
                checkAndResetPartyModeStatus(hmDevices, true)
                // When this holds, connectedDeviceList becomes hmDevices. The size check below
                // then compares the list with itself, so only diffList or
                // checkAndUpdatePartyList() can trigger the refresh.
                var isValidToLoop = continueFunction && roleStatusCheckContinue
                if (isValidToLoop) {
                    connectedDeviceList = hmDevices
                    addDelayForAddPartyModeDeviceInPartyGroupList(hmDevices)
                }

                if (checkAndUpdatePartyList() || diffList.isNotEmpty() || hmDevices.size != connectedDeviceList.size) {
                    if (!viewModel.partyBtConnectedDeviceList.isEmpty()) {
                        removeNearByConnectDeviceIfConnectedWithDevice(hmDevices)
                        removeSwitchedOffDevicesFromQuitParty(connectedDeviceList)
                        addPartyModeDeviceInPartyGroupList(hmDevices, true)
                        initGuidLineView()
                        checkAddSpeakerDialog()
                        updateList()
                    } else {
                        handleNoBTConnectedState()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.d("PartyBoostFragment Tolvan", "Exception in handleConnectedList : $e")
        }
    }

    private fun removeSwitchedOffDevicesFromQuitParty(connectedDeviceList: SnapshotArrayList<HmDevice>) {
        val hashSet = mutableSetOf<String>();
        connectedDeviceList.snapshot.forEach { e -> hashSet.add(e.hashCode().toString()) }
        hashSet.removeAll(QuiteSpeakerCard.connectedDeviceBLE.toSet())
        QuiteSpeakerCard.connectedDeviceBLE.removeAll(hashSet)
    }

    private fun handleNearByList(hmDevices: SnapshotArrayList<HmDevice>) {
        try {
            synchronized(nearByDeviceList) {
                if (hmDevices.snapshot.isEmpty()) return;

                val diffList = hmDevices.snapshot.filterNot {
                    nearByDeviceList.snapshot.map { it.connectAddress }
                        .contains(it.connectAddress)
                }
                // Once a party mode type is known, nearby handling stops waiting.
                if (partyModeSupportedType != PartyModeSupportedType.NONE) {
                    shouldDelayNeabyPartyCheck = false
                }
                if (shouldDelayNeabyPartyCheck) {
                    // While still waiting, each update posts 110 after one second and skips the
                    // group update below.
                    aHandler.sendEmptyMessageDelayed(110, 1000)
                }
                checkAndResetPartyModeStatus(connectedDeviceList)
                var isValidToLoop =
                    continueFunction && roleStatusCheckContinue && !shouldDelayNeabyPartyCheck
                if (isValidToLoop) {
                    nearByDeviceList = hmDevices
                    addDelayForAddPartyModeDeviceInPartyGroupList(hmDevices)
                }

                // diffList was taken before any replacement above, so new addresses still trigger
                // a refresh.
                if (diffList.isNotEmpty() || hmDevices.size != nearByDeviceList.size) {
                    nearByDeviceList = hmDevices
                    updateList()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.d("PartyBoostFragment Tolvan", "Exception in handleNearByList : $e")
        }
    }

    private fun delayUpdateList(delay: Long) {
        // Drops pending 103 and 106 so only this 103 runs.
        aHandler.removeMessages(103)
        aHandler.removeMessages(106)
        aHandler.sendEmptyMessageDelayed(103, delay)
    }

    private fun checkMainDeviceUpdate() {
        assignMainDevice();
    }

    private fun addDeviceInPartyBoost(deviceMac: String, shouldSendCommand: Boolean = true) {
        delayForStatus()
        // isConnectedDeviceShow picks whether the MAC is looked up among connected or nearby
        // devices.
        if (isConnectedDeviceShow) {
            addConnectedDeviceInPartyGroupList(deviceMac, false, shouldSendCommand)
        } else {
            addNearByDeviceInPartyGroupList(deviceMac, true, shouldSendCommand)
        }
        updateList()
    }

    private fun removePartyBoostData(deviceMac: String) {
        try {
            var hmDevices = viewModel?.getHmDeviceByMac(deviceMac, partyBoostGroupDeviceList)

            if (hmDevices != null && hmDevices.isNotEmpty()) {
                // Every group entry whose MAC matches, ignoring case, gets viewType 10. Only the
                // first match, hmDevices[0], is reconnected and logged.
                for (neIndex in 0 until partyBoostGroupDeviceList.snapshot.toMutableList().size) {
                    if (partyBoostGroupDeviceList.snapshot.toMutableList()[neIndex].deviceMAC.equals(
                            deviceMac,
                            true
                        )
                    ) {
                        partyBoostGroupDeviceList.snapshot.toMutableList()[neIndex].viewType = 10
                    }
                }
                delayForStatus(0)
                viewModel.setPBStatusRequired(true)
                viewModel.setPartyModeSupportedType(partyModeSupportedType)
                viewModel.attemptBleConnect(hmDevices[0])
                viewModel.logPartyBoostEventAction(
                    "quit_party",
                    hmDevices[0],
                    partyModeSupportedType
                )
                // When the leaving device is the main device and not LLS, the stored primary MAC
                // is emptied, the main device is reset and the channel returns to party mode.
                if (mainDevice != null && mainDevice?.deviceMAC == hmDevices[0].deviceMAC && mainDevice?.supportLLS != LLSSupportType.LLS) {
                    SPHelper.putString(context, "KEY_PRIMARY_MAC_ADDRESS", "")
                    viewModel.resetMainDevice();
                    resetStereoToPartyBoostMode()
                }
            }
        } catch (e: Exception) {
            Logger.d("PartyBoostFragment Tolvan", "removePartyBoostData= ${e.toString()}")
        } finally {
            updateList()
        }
    }

    private fun resetStereoToPartyBoostMode() {
        viewModel.switchToPartyChannel()
        dismissStereoPop()
    }

    private fun updateList() {
        val isPermissionGranted = viewModel.isAllPermissionGranted(requireContext())
        // Without permissions the permission screen is shown only when the guide line view is not
        // already visible.
        if (isPermissionGranted) {
            updateBottomList()
            showDeviceFromPartyGroupList(partyBoostGroupDeviceList)
            checkAddSpeakerDialog()
            hideNearBySpeakerList()
            permissionLayout.visibility = View.GONE
            showPartyAndBottomContainer()
        } else if (guidLineContainer.visibility != View.VISIBLE) {
            showPermissionScreen()
        }
    }

    private fun logPartyDevices() {
        partyBoostGroupDeviceList.snapshot.forEach {
            val deviceName = it.deviceName
            val deviceMAC = it.deviceMAC
            val deviceRole = it.role
            val auraCastStatus = it.auraCastStatus
            Logger.d(
                "PartyBoostFragment Tolvan",
                "rimo party= $deviceName, $deviceMAC, $deviceRole, $auraCastStatus"
            )
        }
        Logger.d(
            "PartyBoostFragment Tolvan",
            "rimo --------------------------------------------------------------------------"
        )
        roleStatusHashMap.forEach { (key, value) ->
            Logger.d("PartyBoostFragment Tolvan", "rimo roleStatusHashMap= $key = $value")
        }
        Logger.d(
            "PartyBoostFragment Tolvan",
            "rimo --------------------------------------------------------------------------"
        )
    }

    private fun hideNearBySpeakerList() {
        // Every refresh pushes 104 back, so it fires 6 seconds after the last refresh.
        aHandler.removeMessages(104)
        aHandler.sendEmptyMessageDelayed(104, 6 * 1000)
        checkAndShowNearByCloseButton()
        if (playMusicContainer.visibility == View.VISIBLE) {
            checkAndShowMusicStatus()
        }
    }

    private fun updateBottomList() {
        addAndRemoveNearBySpeakerButton()
    }

    private fun dismissStereoPop() {
        if (popDialogFragment != null) {
            popDialogFragment?.dismiss()
            // Clearing the field lets the next show call create a dialog again.
            popDialogFragment = null
        }
    }

    private fun showNonCompatiblePartyDevicePopUp(hmDevice: HmDevice) {
        // Only one dialog at a time. While one is open, this request is ignored.
        if (popDialogFragment == null) {
            val bundle = Bundle().apply {
                putString("custom", "from_party_boost_list_non_compatible_party")
                putString(
                    "DEVICE MODEL NAME",
                    hmDevice.deviceName
                )
            }
            popDialogFragment = HmAddToPlaylistDialogFragment().apply {
                arguments = bundle
                setListener(NonCompatiblePartyListener(this, this@PartyBoostFragment))
                show(this@PartyBoostFragment.parentFragmentManager, "showNonCompatiblePartyDevicePopUp")
            }
        }
    }
    private fun showNonCompatibleDevicePopUp(hmDevice: HmDevice) {
        Logger.d("PartyBoostFragment Tolvan", "showNonCompatiblePopUp called")
        // Same one-dialog rule as above. The device goes to the listener, not into the arguments.
        if (popDialogFragment == null) {
            val bundle = Bundle().apply {
                putString("custom", "from_party_boost_list")
            }
            popDialogFragment = HmAddToPlaylistDialogFragment().apply {
                arguments = bundle
                setListener(NonCompatibleDeviceListener(this, this@PartyBoostFragment, hmDevice))
                show(this@PartyBoostFragment.parentFragmentManager, "showNonCompatiblePopUp")
            }
        }
    }



}
