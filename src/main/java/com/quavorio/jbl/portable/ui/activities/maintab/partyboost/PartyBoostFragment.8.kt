package com.quavorio.jbl.portable.ui.activities.maintab.partyboost

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.quavorio.jbl.portable.BaseFragment
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity
import com.quavorio.jbl.portable.ui.activities.maintab.volumeObserver.VolumeChangeObserver
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.ui.customviews.partyboost.MusicPlayCard
import com.quavorio.jbl.portable.ui.lib.OnActionListener
import com.quavorio.jbl.portable.utils.PartyUtil
import com.quavorio.log.Logger
import com.quavorio.sdk.concurrent.SnapshotArrayList
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.utils.AuraCastStatus
import com.quavorio.sdk.utils.AuraCastSupportType
import com.quavorio.sdk.utils.DeviceRole
import com.quavorio.sdk.utils.DeviceUtils
import java.util.HashMap
import java.util.LinkedList

// This file holds one section of the PartyBoostFragment class. This section handles the
// party-boost and AuraCast switch state, pruning devices that leave the party, and refreshing
// the nearby speaker list and its related views. The members it uses that are declared in
// other sections are listed here:
// private fun initGuidLineView()
// private fun updateList()
// private fun getNearbyDeviceCount(): Int
// private fun checkAndSetSupportMode(list: List<HmDevice>, ...)
// private fun getPBDeviceList(allDevices: List<HmDevice>): List<HmDevice>
// private fun getACDeviceList(allDevices: List<HmDevice>): List<HmDevice>
// private fun isThereMixedDeviceNotInParty(devices: SnapshotArrayList<HmDevice>): Boolean
// private fun showNearbyDevices()
// private fun checkAndShowNearByCloseButton()
// private fun checkNearByDeviceSizeContainer()
class PartyBoostFragment : BaseFragment<PartyBoostViewModel>(), View.OnClickListener,
    MainTabActivity.LanguageChangeListener, PartyBoostSelectedListener, OnActionListener,
    VolumeChangeObserver.VolumeChangeListener {

    private lateinit var addSpeakerGuidLineContainer: View
    private lateinit var deviceSizeContainer: ConstraintLayout
    private lateinit var deviceSize: CustomFontTextView
    private lateinit var imagePlayStart: LottieAnimationView
    private lateinit var imagePlayingBg: LottieAnimationView
    private lateinit var playMusicDismissDialog: ConstraintLayout
    private lateinit var playMusicContainer: MusicPlayCard

    private lateinit var mAdapter: PartyBoostProductRecyclerAdapter

    private var nearByDeviceList: SnapshotArrayList<HmDevice> = SnapshotArrayList()
    private var connectedDeviceList: SnapshotArrayList<HmDevice> = SnapshotArrayList()
    private var partyBoostGroupDeviceList: SnapshotArrayList<HmDevice> =
        SnapshotArrayList()

    private var roleStatusHashMap: HashMap<String, DeviceRole> = HashMap<String, DeviceRole>()
    private var turnOnPartyBoostHashMap: HashMap<String, Int> = HashMap()
    private var shouldResetPartyMode: Boolean = false
    private var selectedDeviceToShowDetails: HmDevice? = null

    private var isTheFirstDeviceFound: Boolean = false
    private var partyModeSupportedType: PartyModeSupportedType = PartyModeSupportedType.NONE

    private var isFirstTimeModeCheck: Boolean = true
    private var partyBoostAuracastSwitchinitialized = false
    private lateinit var partyBoostAuracastSwitch: AppCompatImageView

    private var theFirstDeviceMacAddress: String = ""


    /**
     * Other-platform devices are skipped. The result is true only when both counters are at least
     * one, so an empty list or a single-type list gives false.
     */
    private fun isThereMixOfACAndPB(partyBtConnectedDeviceList: SnapshotArrayList<HmDevice>): Boolean {
        var identifiedASNonPartyBoostDevice = 0
        var identifiedASPartyBoostDevice = 0
        partyBtConnectedDeviceList.getSnapshot().forEach { device ->
            if (!PartyUtil.checkForOtherPlatformDevices(device.devicePid)) {
                if (device.auraCastSupportType == AuraCastSupportType.AURACAST || DeviceUtils.isSupportedFeature(
                        device.devicePid, "NON_PARTY_BOOST_SUPPORT"
                    )) {

                    // A device with NON_PARTY_BOOST_SUPPORT counts as non-party-boost only when
                    // isVimicroOrActionInAuracastConfig holds; otherwise it is counted on neither
                    // side.
                    if (DeviceUtils.isSupportedFeature(device.devicePid, "NON_PARTY_BOOST_SUPPORT")) {
                        if (DeviceUtils.isVimicroOrActionInAuracastConfig(device.devicePid)) {
                            identifiedASNonPartyBoostDevice += 1
                        }
                    } else {
                        // A grouped device (role other than NORMAL) is classified by its live
                        // status: in AuraCast status it counts as non-party-boost, given the
                        // Vimicro/Action config; in any other status it counts as party boost.
                        if (device.role != DeviceRole.NORMAL) {
                            if (device.auraCastStatus == AuraCastStatus.AURACAST) {
                                if (DeviceUtils.isVimicroOrActionInAuracastConfig(device.devicePid)) {
                                    identifiedASNonPartyBoostDevice += 1
                                }
                            } else {
                                identifiedASPartyBoostDevice += 1
                            }
                        } else {
                            if (DeviceUtils.isVimicroOrActionInAuracastConfig(device.devicePid)) {
                                identifiedASNonPartyBoostDevice += 1
                            } else {
                                identifiedASPartyBoostDevice += 1
                            }
                        }
                    }
                } else {
                    // A device with neither AuraCast support nor NON_PARTY_BOOST_SUPPORT always
                    // counts as party boost.
                    identifiedASPartyBoostDevice += 1
                }
            }
        }

        return (identifiedASNonPartyBoostDevice > 0) && (identifiedASPartyBoostDevice > 0)
    }

    /**
     * If the first device is no longer in the list, the switch is hidden and the mode is reset to
     * NONE. A mixed set not yet in a party is checked before the AuraCast/party-boost mix, and
     * either one makes the switch visible.
     */
    private fun updateSwitchStatus(devices: SnapshotArrayList<HmDevice>): Boolean {
        if (viewModel.getHmDeviceByMac(theFirstDeviceMacAddress, devices).isEmpty()) {
            partyBoostAuracastSwitch.visibility = View.GONE
            partyModeSupportedType = PartyModeSupportedType.NONE
            return false
        } else if (isThereMixedDeviceNotInParty(devices)) {
            return true
        } else if (isThereMixOfACAndPB(devices)) {
            return true
        }

        return false
    }

    /**
     * The first device is recorded only when exactly one party-connected device exists and is
     * valid for a party. Otherwise the previously recorded MAC is kept.
     */
    private fun showPartyBoostAuracastSwitch(devices: SnapshotArrayList<HmDevice>) {
        if (viewModel.partyBtConnectedDeviceList.size == 1) {
            if (PartyUtil.isValidDeviceForParty(viewModel.partyBtConnectedDeviceList[0])) {
                isTheFirstDeviceFound = true
                theFirstDeviceMacAddress = viewModel.partyBtConnectedDeviceList[0].deviceMAC
            }
        }

        val hmDeviceByMac = viewModel.getHmDeviceByMac(theFirstDeviceMacAddress, devices)

        if (hmDeviceByMac.isEmpty()) {
            return
        }

        val device = hmDeviceByMac[0] ?: return

        if (devices.getSnapshot().isEmpty()) {
            return
        }

        // The mode comes from the first device and must be set before updateSwitchStatus, because
        // the switch image below depends on it.
        partyModeSupportedType = PartyUtil.getPartyModeTypeOfDevice(device)

        val isPartyModeMixedPartyBoost = updateSwitchStatus(devices)

        if (isPartyModeMixedPartyBoost) {
            if (partyModeSupportedType == PartyModeSupportedType.AURACAST) {
                partyBoostAuracastSwitch.setImageResource(R.drawable.ic_auracast_selected_partyboost)
            } else {
                partyBoostAuracastSwitch.setImageResource(R.drawable.ic_partyboost_slected_auracast)
            }

            partyBoostAuracastSwitch.visibility = View.VISIBLE
            partyBoostAuracastSwitchinitialized = true
        } else {
            partyBoostAuracastSwitch.visibility = View.GONE
        }
    }

    private fun isPartyBoostAndAuracastDevice(partyDevice: HmDevice): Boolean {
        if (partyDevice.auraCastSupportType == AuraCastSupportType.AURACAST || DeviceUtils.isSupportedFeature(
                partyDevice.devicePid, "NON_PARTY_BOOST_SUPPORT"
            )
        ) {

            return if (DeviceUtils.isSupportedFeature(
                    partyDevice.devicePid, "NON_PARTY_BOOST_SUPPORT"
                )
            ) {
                // Devices with the NON_PARTY_BOOST_SUPPORT feature are excluded
                false
            } else {
                // Returns true only for AuraCast-capable portable products in the Vimicro/Action
                // config.
                DeviceUtils.isVimicroOrActionInAuracastConfig(partyDevice.devicePid) && DeviceUtils.isPortableProductPid(
                    partyDevice.devicePid
                )
            }


        }
        return false
    }


    /**
     * Removes grouped devices that have gone back to NORMAL role or whose party mode no longer
     * matches partyModeSupportedType. They are collected first so the group list is not changed
     * while it is being iterated.
     */
    private fun removePartyIfPartyBoostOff() {
        val removeList: SnapshotArrayList<HmDevice> = SnapshotArrayList()

        partyBoostGroupDeviceList.getSnapshot().forEach { partyDevice ->

            if (partyDevice.role == DeviceRole.NORMAL) {
                removeList.add(partyDevice)
            } else {
                if (partyModeSupportedType != PartyUtil.getPartyModeTypeOfDevice(partyDevice)) {
                    removeList.add(partyDevice)
                }
            }
        }

        // When nothing is removed, the method returns early and updateList is not called.
        if (removeList.getSnapshot().isEmpty()) {
            return
        }

        // Removed devices get viewType 0 and lose their role entry, so they show again as plain
        // devices.
        removeList.getSnapshot().forEach { device ->
            device.viewType = 0
            roleStatusHashMap.remove(device.deviceMAC)
        }

        // Lock on the same list object that addAndRemoveNearBySpeakerButton locks while reading
        // the group.
        synchronized(partyBoostGroupDeviceList) {
            removeList.getSnapshot().forEach { party ->
                partyBoostGroupDeviceList.remove(party)
            }
        }

        updateList()
    }

    private fun checkAndUpdatePartyMode() {
        // The mode is re-derived only once the group is empty, no turn-on request is pending, and
        // the first mode check has already run.
        if (partyBoostGroupDeviceList.getSnapshot().isEmpty() && turnOnPartyBoostHashMap.isEmpty() && !isFirstTimeModeCheck) {
            shouldResetPartyMode = false
            checkAndSetSupportMode(viewModel.partyBtConnectedDeviceList)
        }
    }

    private fun addAndRemoveNearBySpeakerButton(checkAndUpdateList: Boolean = false) {
        Logger.d("PartyBoostFragment Rowan", "Show connected list")

        try {
            // If the first device is not connected, only the guideline view is shown and the list
            // is left as it is.
            if (viewModel.getHmDeviceByMac(theFirstDeviceMacAddress, connectedDeviceList)
                    .isEmpty()
            ) {
                Logger.d("PartyBoostFragment Rowan", "connectedList is empty")
                initGuidLineView()
                return
            } else {

                // Candidates are the connected devices plus nearby devices, with grouped devices
                // removed from each. Copies are taken under each list's lock.
                val currentList = LinkedList<HmDevice>()
                synchronized(connectedDeviceList) {
                    connectedDeviceList.getSnapshot().forEach {
                        currentList.add(it)
                    }
                }

                synchronized(partyBoostGroupDeviceList) {
                    partyBoostGroupDeviceList.getSnapshot().forEach {
                        currentList.remove(it)
                    }
                }

                // Add nearbyList
                val nearByList = LinkedList<HmDevice>()
                synchronized(nearByDeviceList) {
                    nearByDeviceList.getSnapshot().forEach {
                        nearByList.add(it)
                    }
                }

                synchronized(partyBoostGroupDeviceList) {
                    partyBoostGroupDeviceList.getSnapshot().forEach {
                        nearByList.remove(it)
                    }
                }

                currentList.addAll(nearByList)
                var list = emptyList<HmDevice>()
                // With mode NONE the adapter is refreshed with an empty list.
                list = when (partyModeSupportedType) {
                    PartyModeSupportedType.PARTY_BOOST -> getPBDeviceList(currentList)
                    PartyModeSupportedType.AURACAST -> getACDeviceList(currentList)
                    else -> emptyList()
                }

                if (turnOnPartyBoostHashMap.size >= 0) {
                    val mList: MutableList<HmDevice> = mAdapter.addDeviceList
                    // Adapter items match candidates by MAC, role and name together.
                    val intersectItems = mList.filter { added ->
                        list.any {
                            it.deviceMAC == added.deviceMAC && it.role == added.role && it.deviceName == added.deviceName
                        }
                    }
                    if (checkAndUpdateList) {
                        // Refresh only when the sets differ. For example, with 3 adapter items and
                        // 3 candidates where 2 match, the intersect size is 2, so the adapter
                        // refreshes.
                        if (intersectItems.size != mList.size || intersectItems.size != list.size || mList.size != list.size) {
                            mAdapter.refresh(list)
                        }
                    } else {
                        mAdapter.refresh(list)
                        if (selectedDeviceToShowDetails != null) {
                            if (list.any {
                                    it.deviceMAC == selectedDeviceToShowDetails?.deviceMAC && it.auraCastStatus != AuraCastStatus.AURACAST
                                }
                            ) {
                                showNearbyDevices()
                                // The selection is replaced with a new HmDevice rather than null,
                                // so the null check above still passes on later calls.
                                selectedDeviceToShowDetails = HmDevice()
                            }
                        }
                    }
                }

                checkAndShowNearByCloseButton()

                // The dismiss dialog needs at least two grouped devices.
                if (partyBoostGroupDeviceList.size < 2) {
                    playMusicDismissDialog.visibility = View.GONE
                }

                deviceSize.text =
                    (getNearbyDeviceCount()).toString()

                if (deviceSizeContainer.visibility == View.VISIBLE) {
                    checkNearByDeviceSizeContainer()
                } else if (playMusicContainer.visibility == View.VISIBLE) {
                    checkNearByDeviceSizeContainer()
                }

                // The play-start icon shows when devices are connected, none is grouped, and the
                // playing background is hidden.
                if (connectedDeviceList.size > 0 && partyBoostGroupDeviceList.size == 0 && imagePlayStart.visibility != View.VISIBLE && imagePlayingBg.visibility != View.VISIBLE) {
                    imagePlayStart.visibility = View.VISIBLE
                } else if (connectedDeviceList.size > 0 && partyBoostGroupDeviceList.size == 0 && addSpeakerGuidLineContainer.visibility == View.VISIBLE && imagePlayingBg.visibility != View.VISIBLE) {
                    imagePlayStart.visibility = View.VISIBLE
                } else if (partyBoostGroupDeviceList.size == 0 && imagePlayingBg.visibility == View.VISIBLE) {
                    // Nothing to change while the playing background is shown
                }
            }
        } catch (e: Exception) {
            // Any exception is logged and swallowed, so the views may be left partly updated.
            Logger.d("PartyBoostFragment Rowan", e.toString())
        }
    }

}
