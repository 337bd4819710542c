package com.quavorio.jbl.portable.ui.activities.maintab.partyboost

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.quavorio.jbl.portable.BaseFragment
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity
import com.quavorio.jbl.portable.ui.activities.maintab.volumeObserver.VolumeChangeObserver
import com.quavorio.jbl.portable.ui.lib.OnActionListener
import com.quavorio.jbl.portable.utils.PartyUtil
import com.quavorio.log.Logger
import com.quavorio.sdk.concurrent.SnapshotArrayList
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.utils.AuraCastStatus
import com.quavorio.sdk.utils.AuraCastSupportType
import com.quavorio.sdk.utils.DeviceRole
import com.quavorio.sdk.utils.DeviceUtils

// This file shows one part of the PartyBoostFragment class. This part handles party group
// list updates, party mode support checks and the Aura Cast / party boost switch state.
// Members used here but declared in other parts of the class:
//   private fun delayUpdateList(delayTime: Long)
//   private fun updateList()
//   private fun updateBottomList()
//   private fun showDeviceFromPartyGroupList(partyBoostList: SnapshotArrayList<HmDevice>, isFromNoPartyCheck: Boolean)
//   private fun updateSwitchStatus(connectedDeviceList: SnapshotArrayList<HmDevice>): Boolean
//   private fun showPartyBoostAuracastSwitch(connectedDeviceList: SnapshotArrayList<HmDevice>)
//   private fun removePartyIfPartyBoostOff()
//   private fun addAndRemoveNearBySpeakerButton(checkAndUpdateList: Boolean)
//   private fun isThereMixedDeviceNotInParty2(devices: SnapshotArrayList<HmDevice>): Boolean
//   private fun isThereMixedDevice2(devices: SnapshotArrayList<HmDevice>): Boolean
//   private fun handleNoBTConnectedState()
//   private fun checkForTurnOnPartyBoostStatus(fromNoPartyCheck: Boolean = false)
class PartyBoostFragment : BaseFragment<PartyBoostViewModel>(),
    View.OnClickListener,
    MainTabActivity.LanguageChangeListener,
    PartyBoostSelectedListener, OnActionListener, VolumeChangeObserver.VolumeChangeListener {

    private lateinit var mAdapter: PartyBoostProductRecyclerAdapter
    private lateinit var partyBoostAuracastSwitch: AppCompatImageView
    private var partyBoostAuracastSwitchinitialized = false
    private var connectedDeviceList = SnapshotArrayList<HmDevice>()
    private var partyBoostGroupDeviceList = SnapshotArrayList<HmDevice>()
    private var roleStatusHashMap = HashMap<String, DeviceRole>()
    /**
     * Values are viewTypes keyed by deviceMAC. A value of 3 is turned into 5 when the device
     * joins.
     */
    private var turnOnPartyBoostHashMap = HashMap<String, Int>()
    /**
     * This is false only during the 3000 ms wait before delayed party devices are added.
     */
    private var roleStatusCheckContinue = true
    private var partyModeSupportedType = PartyModeSupportedType.NONE

    // Waits before adding party devices while a "20dc" device in a party role is not in Auracast
    private fun addDelayForAddPartyModeDeviceInPartyGroupList(
        list: SnapshotArrayList<HmDevice>
    ) {
        if (partyModeSupportedType == PartyModeSupportedType.NONE) {
            var pDeviceFromNetwork: HmDevice? = null

            // When several non-NORMAL "20dc" devices are present, the last one decides the delay.
            list.snapshot.forEach { device ->
                if (device.role != DeviceRole.NORMAL) {
                    if (device.devicePid.equals("20dc", true)) {
                        pDeviceFromNetwork = device
                    }
                }
            }

            // The null-safe String equals yields false when no "20dc" device was found, so the
            // else branch adds at once. Otherwise the add waits 3000 ms, and
            // roleStatusCheckContinue stays false until it runs.
            if (pDeviceFromNetwork?.devicePid.equals("20dc", true) &&
                pDeviceFromNetwork?.auraCastStatus != AuraCastStatus.AURACAST
            ) {
                roleStatusCheckContinue = false
                Handler(Looper.getMainLooper()).postDelayed({
                    addPartyModeDeviceInPartyGroupList(list)
                    roleStatusCheckContinue = true
                }, 3000)
            } else {
                addPartyModeDeviceInPartyGroupList(list)
            }
        } else {
            addPartyModeDeviceInPartyGroupList(list)
        }
    }

    // Returns true as soon as a BT connected device caused a removal from the party group list
    private fun checkAndUpdatePartyList(): Boolean {
        // Stops at the first device that caused a removal. Later devices are not refreshed on this
        // call.
        viewModel.btConnectedDeviceList?.forEach { hmDevice ->
            if (refreshPartyList(hmDevice)) {
                return true
            }
        }
        return false
    }

    private fun refreshPartyList(newDevice: HmDevice): Boolean {
        var isPartyDeviceUnderParty = false
        synchronized(partyBoostGroupDeviceList) {
            partyBoostGroupDeviceList.snapshot.forEach { hmDevice ->
                if (((hmDevice.getExtraInfo("KEY_CRC16_CLASSIC_BT_ADDRESS") as String?)
                        ?: "") == ((newDevice.getExtraInfo("KEY_CRC16_CLASSIC_BT_ADDRESS") as String?)
                        ?: "")
                ) {
                    // Removes the entry when the new device dropped to NORMAL, or when the mode is
                    // Auracast but the device has left Auracast.
                    if (newDevice.role == DeviceRole.NORMAL || (newDevice.auraCastStatus != AuraCastStatus.AURACAST &&
                                partyModeSupportedType == PartyModeSupportedType.AURACAST)
                    ) {
                        hmDevice.viewType = 0
                        partyBoostGroupDeviceList.remove(hmDevice)
                        isPartyDeviceUnderParty = true
                    }
                }
            }
        }

        return isPartyDeviceUnderParty
    }

    private fun addPartyModeDeviceInPartyGroupList(
        list: SnapshotArrayList<HmDevice>, shouldByPassModeCheck: Boolean = false
    ) {
        // This may reset the group to a single device from partyBtConnectedDeviceList before this
        // list is merged in.
        if (partyModeSupportedType == PartyModeSupportedType.NONE || shouldByPassModeCheck) {
            checkAndSetSupportMode(viewModel.partyBtConnectedDeviceList, shouldByPassModeCheck)
        }

        // Devices are skipped by connectAddress, while the later contains() check uses HmDevice
        // equality.
        val devicesToConsider = list.snapshot.filter { device ->
            val isDeviceNotAdded =
                !partyBoostGroupDeviceList.snapshot.map {
                    it.connectAddress
                }.contains(device.connectAddress)
            isDeviceNotAdded
        }

        if (devicesToConsider.size > 0) {
            var isPartyBoostModeDeviceRemoved = false
            var isPartyBoostModeCheckNeeded = false
            devicesToConsider.forEach { hmDeviceFromMap ->
                if (hmDeviceFromMap.role != DeviceRole.NORMAL) {
                    // Other-platform devices count as Auracast. Auracast-capable ones count as
                    // Auracast only with NON_PARTY_BOOST_SUPPORT or while already in Auracast.
                    // Everything else counts as party boost.
                    val partyModeSupportType = if (PartyUtil.checkForOtherPlatformDevices(
                            hmDeviceFromMap.devicePid
                        )
                    ) {
                        PartyModeSupportedType.AURACAST
                    } else if (hmDeviceFromMap.auraCastSupportType == AuraCastSupportType.AURACAST) {
                        // Device is auracast or auracast+party boost
                        if (DeviceUtils.isSupportedFeature(
                                hmDeviceFromMap.devicePid,
                                "NON_PARTY_BOOST_SUPPORT"
                            ) || hmDeviceFromMap.auraCastStatus == AuraCastStatus.AURACAST
                        ) {
                            PartyModeSupportedType.AURACAST
                        } else {
                            PartyModeSupportedType.PARTY_BOOST
                        }
                    } else {
                        PartyModeSupportedType.PARTY_BOOST
                    }

                    if (partyModeSupportedType == partyModeSupportType) {
                        // A turn-on entry holding 3 becomes viewType 5 and is stored back. The
                        // list is then refreshed after 1000 ms instead of right away, but only if
                        // a device was also added.
                        if (turnOnPartyBoostHashMap.containsKey(hmDeviceFromMap.deviceMAC)) {
                            if (turnOnPartyBoostHashMap[hmDeviceFromMap.deviceMAC] != null &&
                                turnOnPartyBoostHashMap[hmDeviceFromMap.deviceMAC] == 3
                            ) {
                                hmDeviceFromMap.viewType = 5
                                updateBottomList()
                                turnOnPartyBoostHashMap.put(
                                    hmDeviceFromMap.deviceMAC, hmDeviceFromMap.viewType
                                )
                                isPartyBoostModeCheckNeeded = true
                            }
                        }

                        if (!partyBoostGroupDeviceList.contains(hmDeviceFromMap)) {
                            // In Auracast mode, a device must pass isValidACDevice and currently
                            // be in Auracast to join.
                            if (partyModeSupportedType == PartyModeSupportedType.AURACAST &&
                                !isValidACDevice(hmDeviceFromMap)
                            ) {
                                return@forEach
                            } else if (partyModeSupportedType == PartyModeSupportedType.AURACAST &&
                                (hmDeviceFromMap.auraCastStatus != AuraCastStatus.AURACAST)
                            ) {
                                return@forEach
                            } else {
                                // Drops group entries that share this device's classic BT address
                                checkAndUpdatePartyList(hmDeviceFromMap)
                                // The recorded role is the baseline that
                                // checkPartyBoostRoleUpdated compares against.
                                partyBoostGroupDeviceList.add(hmDeviceFromMap)
                                roleStatusHashMap[hmDeviceFromMap.deviceMAC] = hmDeviceFromMap.role
                                isPartyBoostModeDeviceRemoved = true
                            }
                        }
                    }
                }
            }

            // This flag is set when a device was added to the group, not removed. Nothing added
            // falls through to the role check instead.
            if (isPartyBoostModeDeviceRemoved) {
                if (isPartyBoostModeCheckNeeded) {
                    delayUpdateList(1000)
                } else {
                    updateList()
                    checkForTurnOnPartyBoostStatus()
                }
            } else {
                checkPartyBoostRoleUpdated()
            }
        } else {
            checkPartyBoostRoleUpdated()
        }

        // This runs on every call, whether or not anything was added.
        removePartyIfPartyBoostOff()

        // The nearby speaker button is refreshed only while no turn-on request is pending.
        if (turnOnPartyBoostHashMap.size <= 0) {
            addAndRemoveNearBySpeakerButton(true)
        }
    }

    // In Auracast mode, removes group entries whose classic BT address matches the new device
    private fun checkAndUpdatePartyList(newDevice: HmDevice) {
        if (partyModeSupportedType == PartyModeSupportedType.AURACAST) {
            synchronized(partyBoostGroupDeviceList) {
                partyBoostGroupDeviceList.snapshot.forEach { hmDevice ->
                    val groupDeviceAddress =
                        (hmDevice.getExtraInfo("KEY_CRC16_CLASSIC_BT_ADDRESS") as String?) ?: ""
                    val newDeviceAddress =
                        (newDevice.getExtraInfo("KEY_CRC16_CLASSIC_BT_ADDRESS") as String?) ?: ""
                    if (groupDeviceAddress.isNotEmpty() && groupDeviceAddress.equals(newDeviceAddress, true)) {
                        Logger.d(
                            "PartyBoostFragment Alex",
                            "checkAndUpdatePartyList , mac address has changed ${hmDevice.deviceMAC} and ${hmDevice.deviceName} and $newDeviceAddress"
                        )
                        hmDevice.viewType = 0
                        partyBoostGroupDeviceList.remove(hmDevice)
                    }
                }
            }
        }
    }

    // ACDevice validator in PartyBoost
    private fun isValidACDevice(hmDevice: HmDevice): Boolean {
        // Other-platform devices pass outright. NON_PARTY_BOOST_SUPPORT devices need the
        // Vimicro/Action Auracast config. Other Auracast-capable devices also need NORMAL role or
        // Auracast status.
        if (PartyUtil.isValidDeviceForParty(hmDevice)) {
            if (PartyUtil.checkForOtherPlatformDevices(hmDevice.devicePid)) {
                // auracast
                return true
            } else if (hmDevice.auraCastSupportType == AuraCastSupportType.AURACAST ||
                DeviceUtils.isSupportedFeature(
                    hmDevice.devicePid, "NON_PARTY_BOOST_SUPPORT"
                )
            ) {
                // Device is auracast or auracast+party boost
                if (DeviceUtils.isSupportedFeature(
                        hmDevice.devicePid,
                        "NON_PARTY_BOOST_SUPPORT"
                    )
                ) {
                    if (DeviceUtils.isVimicroOrActionInAuracastConfig(hmDevice.devicePid)) { // Auracast
                        return true
                    }
                } else {
                    if (hmDevice.role == DeviceRole.NORMAL ||
                        hmDevice.auraCastStatus == AuraCastStatus.AURACAST
                    ) {
                        if (DeviceUtils.isVimicroOrActionInAuracastConfig(hmDevice.devicePid)) { // Auracast
                            return true
                        }
                    }
                }
            }
        }

        return false
    }

    private fun partySupportType(hmDevice: HmDevice): String {
        val type = DeviceUtils.getAuracastPartyBoostSupport(hmDevice.devicePid)

        // A non-empty configured value wins. Otherwise other-platform devices give "",
        // Auracast-capable ones "auracast", and the rest "partyboost".
        if (type.isEmpty()) {
            return if (PartyUtil.checkForOtherPlatformDevices(hmDevice.devicePid)) {
                ""
            } else if (hmDevice.auraCastSupportType == AuraCastSupportType.AURACAST ||
                DeviceUtils.isSupportedFeature(
                    hmDevice.devicePid, "NON_PARTY_BOOST_SUPPORT"
                )
            ) {
                "auracast"
            } else {
                "partyboost"
            }
        }
        return type
    }

    private fun checkAndSetSupportMode(
        list: List<HmDevice>, shouldByPassModeCheck: Boolean = false
    ) {
        if (partyModeSupportedType == PartyModeSupportedType.NONE || shouldByPassModeCheck) {
            showPartyBoostAuracastSwitch(connectedDeviceList)
        }
        list.forEach { device ->
            if (device.role != DeviceRole.NORMAL) {
                val partyModeSupportType = if (PartyUtil.checkForOtherPlatformDevices(device.devicePid)) {
                    PartyModeSupportedType.AURACAST
                } else if (device.auraCastSupportType == AuraCastSupportType.AURACAST ||
                    DeviceUtils.isSupportedFeature(
                        device.devicePid, "NON_PARTY_BOOST_SUPPORT"
                    )
                ) {
                    // Device is auracast or auracast+party boost
                    if (DeviceUtils.isSupportedFeature(
                            device.devicePid, "NON_PARTY_BOOST_SUPPORT"
                        )
                    ) {
                        PartyModeSupportedType.AURACAST
                    } else if (device.role == DeviceRole.NORMAL || device.auraCastStatus == AuraCastStatus.AURACAST) {
                        PartyModeSupportedType.AURACAST
                    } else {
                        PartyModeSupportedType.PARTY_BOOST
                    }
                } else {
                    PartyModeSupportedType.PARTY_BOOST
                }

                if (partyModeSupportType == partyModeSupportedType) {
                    // Joins only if not already grouped and, in Auracast mode, both valid and
                    // currently in Auracast.
                    if (!partyBoostGroupDeviceList.contains(device) && !((partyModeSupportedType == PartyModeSupportedType.AURACAST && !isValidACDevice(
                            device
                        )) || ((partyModeSupportedType == PartyModeSupportedType.AURACAST && (device.auraCastStatus != AuraCastStatus.AURACAST)))
                                )
                    ) {
                        // The group is replaced, not appended: it holds just this device. The mode
                        // is then pushed to the view model and adapter before the list is redrawn.
                        partyBoostGroupDeviceList.clear()
                        partyBoostGroupDeviceList.add(device)
                        roleStatusHashMap[device.deviceMAC] = device.role
                        viewModel.setPartyModeSupportedType(partyModeSupportedType)
                        mAdapter.setPartyModeSupportedType(partyModeSupportedType)
                        showDeviceFromPartyGroupList(partyBoostGroupDeviceList, true)
                        updateBottomList()
                        checkForTurnOnPartyBoostStatus()
                    }
                    // The scan stops at the first non-NORMAL device whose type equals the current
                    // mode, even when that device is not added. The computed type is never NONE,
                    // so this function adds nothing while partyModeSupportedType is still NONE.
                    return
                }
            }
        }
    }

    private fun checkPartyBoostRoleUpdated() {
        //to check PartyBoost device role updates
        if (partyBoostGroupDeviceList.size > 0) {
            for (hmDeviceFromGroup in partyBoostGroupDeviceList.snapshot) {
                // Writing a new value for a key that already exists is not a structural change to
                // the HashMap, so iterating its entries is not broken. A group device whose role
                // changed triggers one updateList() per changed device.
                for (roleEntry in roleStatusHashMap.entries.iterator()) {
                    if (hmDeviceFromGroup.deviceMAC == roleEntry.key &&
                        hmDeviceFromGroup.role != roleStatusHashMap[hmDeviceFromGroup.deviceMAC]
                    ) {
                        roleStatusHashMap[hmDeviceFromGroup.deviceMAC] = hmDeviceFromGroup.role
                        updateList()
                    }
                }
            }
        }
    }

    private fun justUpdateSwitchStatus(connectedDeviceList: SnapshotArrayList<HmDevice>) {
        // The switch is left untouched while no mode is chosen.
        if (partyModeSupportedType != PartyModeSupportedType.NONE) {
            val showSwitch = updateSwitchStatus(connectedDeviceList)

            if (showSwitch) {
                if (partyModeSupportedType == PartyModeSupportedType.AURACAST) {
                    partyBoostAuracastSwitch.setImageResource(R.drawable.ic_auracast_selected_partyboost)
                } else {
                    partyBoostAuracastSwitch.setImageResource(R.drawable.ic_partyboost_slected_auracast)
                }
                partyBoostAuracastSwitch.visibility = View.VISIBLE
                // This is the only place the flag is set, and only when the switch is shown.
                partyBoostAuracastSwitchinitialized = true
            } else {
                partyBoostAuracastSwitch.visibility = View.GONE
            }
        }
    }

    private fun checkAndResetPartyModeStatus(
        connectedDeviceList: SnapshotArrayList<HmDevice>, isFromConnected: Boolean = false
    ) {
        // Nothing changes while the mode is NONE or a turn-on request is pending.
        if (partyModeSupportedType != PartyModeSupportedType.NONE && turnOnPartyBoostHashMap.size <= 0) {
            if (isThereMixedDevice2(connectedDeviceList)) {
                if (!isThereMixedDeviceNotInParty2(connectedDeviceList)) {
                    checkAndResetPartyMode(connectedDeviceList)
                } else {
                    justUpdateSwitchStatus(connectedDeviceList)
                }
            } else {
                // Outside the mixed case, both the reset and the switch refresh happen only for
                // connection events.
                if (!isPartyModeMatching(connectedDeviceList) && isFromConnected) {
                    checkAndResetPartyMode(connectedDeviceList)
                } else {
                    if (isFromConnected) {
                        justUpdateSwitchStatus(connectedDeviceList)
                    }
                }
            }
        }
    }

    private fun isPartyModeMatching(connectedDeviceList: SnapshotArrayList<HmDevice>): Boolean {
        var isPartyModeSupportedFound = false

        // Any single matching device is enough. An empty list gives false.
        connectedDeviceList.snapshot.forEach { hmDevice ->
            if (partyModeSupportedType == PartyUtil.getPartyModeTypeOfDevice(hmDevice)) {
                isPartyModeSupportedFound = true
            }
        }
        return isPartyModeSupportedFound
    }

    private fun checkAndResetPartyMode(connectedDeviceList: SnapshotArrayList<HmDevice>) {
        var partyBoostModeDevicesCount = 0
        var auraCastCount = 0

        // Other-platform devices add to neither count. A NON_PARTY_BOOST_SUPPORT device outside
        // the Vimicro/Action Auracast config also adds to neither.
        connectedDeviceList.snapshot.forEach { hmDevice ->
            if (PartyUtil.checkForOtherPlatformDevices(hmDevice.devicePid)) {
                // Other platform devices are not counted
            } else if (hmDevice.auraCastSupportType == AuraCastSupportType.AURACAST || DeviceUtils.isSupportedFeature(
                    hmDevice.devicePid, "NON_PARTY_BOOST_SUPPORT"
                )
            ) {
                // Device is auracast or auracast+party boost
                if (DeviceUtils.isSupportedFeature(
                        hmDevice.devicePid, "NON_PARTY_BOOST_SUPPORT"
                    )
                ) {
                    if (DeviceUtils.isVimicroOrActionInAuracastConfig(hmDevice.devicePid)) { // Auracast
                        ++auraCastCount
                    }
                } else {
                    if (hmDevice.role != DeviceRole.NORMAL) {
                        if (hmDevice.auraCastStatus == AuraCastStatus.AURACAST) {
                            if (DeviceUtils.isVimicroOrActionInAuracastConfig(hmDevice.devicePid)) { // Auracast
                                ++auraCastCount
                            }
                        } else {
                            ++partyBoostModeDevicesCount
                        }
                    } else if (DeviceUtils.isVimicroOrActionInAuracastConfig(hmDevice.devicePid)) { // Auracast
                        ++auraCastCount
                    } else {
                        ++partyBoostModeDevicesCount
                    }
                }
            } else {
                ++partyBoostModeDevicesCount
            }
        }

        // Example: 2 party boost and 0 Auracast while the mode is AURACAST resets to NONE. The
        // same counts under PARTY_BOOST keep the mode, and so do counts of 1 and 1 under either
        // mode.
        if ((partyBoostModeDevicesCount > 0 && auraCastCount == 0) && partyModeSupportedType != PartyModeSupportedType.PARTY_BOOST) {
            partyModeSupportedType = PartyModeSupportedType.NONE
        } else if ((auraCastCount > 0 && partyBoostModeDevicesCount == 0) && partyModeSupportedType != PartyModeSupportedType.AURACAST) {
            partyModeSupportedType = PartyModeSupportedType.NONE
        } else if (partyBoostModeDevicesCount == 0 && auraCastCount == 0) {
            partyModeSupportedType = PartyModeSupportedType.NONE
            handleNoBTConnectedState()
        }
    }
}
