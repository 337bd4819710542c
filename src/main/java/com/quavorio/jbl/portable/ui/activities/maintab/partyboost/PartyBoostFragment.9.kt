package com.quavorio.jbl.portable.ui.activities.maintab.partyboost

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavorio.jbl.portable.BaseFragment
import com.quavorio.jbl.portable.model.ClickEventType
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity
import com.quavorio.jbl.portable.ui.activities.maintab.volumeObserver.VolumeChangeObserver
import com.quavorio.jbl.portable.ui.customviews.partyboost.MusicPlayCard
import com.quavorio.jbl.portable.ui.customviews.partyboost.OtherSpeakerCard
import com.quavorio.jbl.portable.ui.customviews.partyboost.QuiteSpeakerCard
import com.quavorio.jbl.portable.ui.customviews.permission.PermissionCard
import com.quavorio.jbl.portable.ui.lib.OnActionListener
import com.quavorio.jbl.portable.utils.PartyUtil
import com.quavorio.log.Logger
import com.quavorio.sdk.concurrent.SnapshotArrayList
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.utils.AuraCastStatus
import com.quavorio.sdk.utils.AuraCastSupportType
import com.quavorio.sdk.utils.DeviceRole
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.PartyConnectStatus

class PartyBoostFragment : BaseFragment<PartyBoostViewModel>(), View.OnClickListener,
    MainTabActivity.LanguageChangeListener, PartyBoostSelectedListener, OnActionListener,
    VolumeChangeObserver.VolumeChangeListener {

    private lateinit var partyConstraintLayout: ConstraintLayout
    /**
     * Looper.myLooper() is null on a thread without a looper, so the !! throws if the fragment is
     * built off such a thread.
     */
    private val aHandler: Handler = Handler(Looper.myLooper()!!)
    private var isTheFirstDeviceFound: Boolean = false
    private var connectedDeviceList: SnapshotArrayList<HmDevice> = SnapshotArrayList()
    private var nearByDeviceList: SnapshotArrayList<HmDevice> = SnapshotArrayList()
    private var partyBoostGroupDeviceList: SnapshotArrayList<HmDevice> = SnapshotArrayList()
    private lateinit var playMusicContainer: MusicPlayCard
    private lateinit var mAdapter: PartyBoostProductRecyclerAdapter
    private lateinit var otherSpeakerContainer: OtherSpeakerCard
    private lateinit var quiteSpeakerContainer: QuiteSpeakerCard
    private lateinit var guidLineContainer: ConstraintLayout
    private lateinit var addSpeakerGuidLineContainer: View
    private lateinit var nearBySpeakerContainer: ConstraintLayout
    private lateinit var bottomMainContainer: ConstraintLayout
    private lateinit var deviceSizeContainer: ConstraintLayout
    private lateinit var permissionLayout: PermissionCard
    private var isConnectedDeviceShow: Boolean = true
    private var theFirstDeviceMacAddress = ""
    private var partyModeSupportedType: PartyModeSupportedType = PartyModeSupportedType.NONE
    private var broadCastedDevice: HmDevice? = null
    private var isBroadcastAvailable: Boolean = false
    private var shouldResetPartyMode: Boolean = false

    /**
     * Builds the party boost list. Non-portable devices and devices that disallow party are
     * dropped. The set removes duplicates, and the list keeps first-seen order.
     */
    private fun getPBDeviceList(deviceList: List<HmDevice>): List<HmDevice?> {
        val deviceListNew: MutableSet<HmDevice?> = mutableSetOf()
        for (device in deviceList) {
            if (DeviceUtils.isPortableProduct(device.platform)) {
                if (device.isAllowParty) {
                    // Devices that are neither auracast nor flagged NON_PARTY_BOOST_SUPPORT go
                    // straight in at the else branch.
                    if (device.auraCastSupportType == AuraCastSupportType.AURACAST
                        || DeviceUtils.isSupportedFeature(
                            device.devicePid,
                            "NON_PARTY_BOOST_SUPPORT"
                        )
                    ) {
                        // A NON_PARTY_BOOST_SUPPORT device is dropped here without a log entry.
                        if (!DeviceUtils.isSupportedFeature(
                                device.devicePid,
                                "NON_PARTY_BOOST_SUPPORT"
                            )
                        ) {
                            if (device.isConnectable || device.isA2dpConnected) {

                                // A device that is not NORMAL is kept only if it is not
                                // broadcasting auracast. This is the reverse of the role check in
                                // getACDeviceList.
                                if (device.role != DeviceRole.NORMAL) {
                                    if (device.auraCastStatus != AuraCastStatus.AURACAST) {
                                        deviceListNew.add(device)
                                    }
                                } else {
                                    deviceListNew.add(device)
                                }
                            } else {
                                Logger.d(
                                    "PartyBoostFragment Robin",
                                    "PB/AC device is not connectable, " +
                                            "${device.deviceMAC} and Connectable : ${device.isConnectable}"
                                )
                            }
                        }
                    } else {
                        deviceListNew.add(device)
                    }
                }
            }
        }
        return deviceListNew.toMutableList()
    }

    /**
     * Builds the auracast list from devices that pass PartyUtil.isValidDeviceForParty and allow
     * party. Duplicates collapse through the set.
     */
    private fun getACDeviceList(deviceList: List<HmDevice>): List<HmDevice?> {
        val deviceListNew: MutableSet<HmDevice?> = mutableSetOf()
        for (device in deviceList) {
            val isValidDevice: Boolean = PartyUtil.isValidDeviceForParty(device)
            if (isValidDevice && device.isAllowParty) {
                // Portable and non-auracast devices count as online; others must be reachable, not standby and not wired
                val deviceIsOnline = DeviceUtils.isPortableProductPid(device.devicePid)
                        || !DeviceUtils.isAuracastSupportedDevice(device.devicePid)
                        || (device.role != DeviceRole.STANDBY
                        && device.partyConnectMode != PartyConnectStatus.PARTY_CONNECT_WIRED
                        && (device.isConnectable || device.isConnected))

                // A device whose support type is not AURACAST passes this check even when it is
                // neither connectable nor A2DP-connected.
                if (deviceIsOnline && (device.isConnectable || device.isA2dpConnected || device.auraCastSupportType != AuraCastSupportType.AURACAST)) {
                    if (device.isAllowParty) {
                        // Devices of another platform are added without any of the auracast role
                        // or config checks below.
                        if (PartyUtil.checkForOtherPlatformDevices(device.devicePid)) {
                            deviceListNew.add(device)
                        } else {
                            if (device.auraCastSupportType == AuraCastSupportType.AURACAST || DeviceUtils.isSupportedFeature(
                                    device.devicePid,
                                    "NON_PARTY_BOOST_SUPPORT"
                                )
                            ) {
                                // Devices without party boost support join the AC list only with a Vimicro or Action auracast config
                                if (DeviceUtils.isSupportedFeature(
                                        device.devicePid,
                                        "NON_PARTY_BOOST_SUPPORT"
                                    )
                                ) {
                                    if (DeviceUtils.isVimicroOrActionInAuracastConfig(device.devicePid)) {
                                        deviceListNew.add(device)
                                    }
                                } else {
                                    // An auracast device joins only if it is not grouped (NORMAL)
                                    // or is already broadcasting auracast.
                                    if (device.role == DeviceRole.NORMAL || device.auraCastStatus == AuraCastStatus.AURACAST) {
                                        if (DeviceUtils.isVimicroOrActionInAuracastConfig(device.devicePid)) {
                                            deviceListNew.add(device)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return deviceListNew.toMutableList()
    }

    /*Whether a party boost and auracast device is not in a party*/
    private fun isThereMixedDeviceNotInParty(list: SnapshotArrayList<HmDevice>): Boolean {
        for (item in list.snapshot) {
            if (isPartyBoostAndAuracastDevice(item)) {
                if (item.role == DeviceRole.NORMAL) {
                    return true
                }
            }
        }

        return false
    }

    /*Whether the list holds a party boost and auracast device*/
    private fun isThereMixedDevice(list: SnapshotArrayList<HmDevice>): Boolean {
        for (item in list.snapshot) {
            if (isPartyBoostAndAuracastDevice(item)) {
                return true
            }
        }
        return false
    }

    /*Whether a party boost and auracast device is not in a party*/
    private fun isThereMixedDeviceNotInParty2(list: SnapshotArrayList<HmDevice>): Boolean {
        for (item in list.snapshot) {
            if (isPartyBoostAndAuracastDevice2(item)) {
                if (item.role == DeviceRole.NORMAL) {
                    return true
                }
            }
        }

        return false
    }

    /*Whether the list holds a party boost and auracast device*/
    private fun isThereMixedDevice2(list: SnapshotArrayList<HmDevice>): Boolean {
        for (item in list.snapshot) {
            if (isPartyBoostAndAuracastDevice2(item)) {
                return true
            }
        }
        return false
    }

    /*For Separating the party boost device with out considering party mode*/
    private fun isPartyBoostAndAuracastDevice2(device: HmDevice): Boolean {
        if (device.auraCastSupportType == AuraCastSupportType.AURACAST || DeviceUtils.isSupportedFeature(
                device.devicePid,
                "NON_PARTY_BOOST_SUPPORT"
            )
        ) {

            if (!DeviceUtils.isSupportedFeature(device.devicePid, "NON_PARTY_BOOST_SUPPORT")) {
                return true
            }
            return false
        }
        return false
    }

    /**
     * Resets first-device tracking and the party mode type, and empties all three lists. Only then
     * are the adapter and views redrawn, so nothing stale is shown.
     */
    private fun handleNoBTConnectedState() {
        Log.d("PartyBoostFragment Robin", "handleNoBTConnectedState called")
        theFirstDeviceMacAddress = ""
        isTheFirstDeviceFound = false
        partyModeSupportedType = PartyModeSupportedType.NONE
        connectedDeviceList.clear()
        nearByDeviceList.clear()
        partyBoostGroupDeviceList.clear()
        mAdapter.refresh(emptyList())
        resetPartyAreaView()
        initGuidLineView()
    }

    override fun onChanged(it: Any?) {
        if ("NO_CONNECTED_SPEAKERS_FOUND" == it) {
            Log.d("PartyBoostFragment Robin", "NO_CONNECTED_SPEAKERS_FOUND called")
            // The work is deferred through aHandler, so it runs on the looper the fragment was
            // created on.
            aHandler.sendEmptyMessage(113)
        } else if ("NO_NEAR_BY_SPEAKERS_FOUND" == it) {
            Log.d("PartyBoostFragment Robin", "NO_NEAR_BY_SPEAKERS_FOUND called")
            /*Refresh the list here*/
            if (nearByDeviceList.size > 0) {
                clearNearByListData()
                updateList()
            }
        } else if ("PAGE_LINKED_DEVICE_SUCCEED" == it) {
            Log.d("PartyBoostFragment Robin", "PAGE_LINKED_DEVICE_SUCCEED called")
        } else if ("PAGE_CONNECTED_DEVICE_FAILED" == it) {
            Log.d("PartyBoostFragment Robin", "PAGE_CONNECTED_DEVICE_FAILED called")
        } else if ("PAGE_DISCOVERY_FRAGMENT" == it) {
            Log.d("PartyBoostFragment Robin", "PAGE_DISCOVERY_FRAGMENT called")
            initGuidLineView()
            mAdapter.refresh(emptyList())
            checkAndShowNearByCloseButton()
        } else if ("DEVICE_LINK_MODE_IS_TURN_OFF" == it) {
            Log.d("PartyBoostFragment Robin", "DEVICE_LINK_MODE_IS_TURN_OFF called")
            // The flag is raised before removePartyIfPartyBoostOff runs.
            shouldResetPartyMode = true
            removePartyIfPartyBoostOff()
        } else if ("PAGE_TURN_ON_BT_FRAGMENT" == it) {
            // The permission card is only brought up while the guide line view is hidden.
            if (guidLineContainer.visibility != View.VISIBLE)
                checkAndCallPermission()
        } else if ("PAGE_GRANT_LOCATION_SERVICE_FRAGMENT" == it) {
            if (guidLineContainer.visibility != View.VISIBLE)
                checkAndCallPermission()
        } else if ("PLAYER_SETTINGS_STATUS" == it) {
            Log.d("PartyBoostFragment Robin", "PLAYER_SETTINGS_STATUS called")
            // Uses the broadcast state last stored in this fragment, which may be null or false
            // until a broadcast is seen.
            playMusicContainer.setDeviceDetails(
                isBroadcastAvailable,
                broadCastedDevice,
                partyModeSupportedType
            )
        } else if ("BLE_CONNECTION_ATTEMP_FAILED" == it) {
            Log.d("PartyBoostFragment Robin", "BLE_CONNECTION_ATTEMPT_FAILED called")
            if (activity != null) {
                (activity as MainTabActivity).getCurrentIndex()
            }
        }
    }

    private fun checkAndCallPermission() {
        // If the card is already showing, only its details are refreshed, and the listener and
        // view model are not wired again.
        if (permissionLayout.visibility != View.VISIBLE)
            showPermissionScreen()
        else
            permissionLayout.updateDetails()
    }

    private fun showPermissionScreen() {
        permissionLayout.setOnActionListener(this)
        permissionLayout.setHomeViewModel(viewModel)
        closeAndDisableAllViews()
    }

    override fun onStop() {
        super.onStop()
        // Devices are dropped from the view model on every stop, so the lists are rebuilt when the
        // fragment is visible again.
        viewModel.clearDevices()
    }

    private fun closeAndDisableAllViews() {
        permissionLayout.visibility = View.VISIBLE
        partyConstraintLayout.visibility = View.GONE
        deviceSizeContainer.visibility = View.GONE
        bottomMainContainer.visibility = View.GONE
        guidLineContainer.visibility = View.GONE
        // INVISIBLE rather than GONE keeps this view's space in the layout while the permission
        // card shows.
        addSpeakerGuidLineContainer.visibility = View.INVISIBLE
        quiteSpeakerContainer.visibility = View.GONE
        otherSpeakerContainer.visibility = View.GONE
        nearBySpeakerContainer.visibility = View.GONE
        playMusicContainer.visibility = View.GONE
    }

    override fun onAction(actionName: ClickEventType) {
        when (actionName) {
            // The activity cast is forced, so an action arriving after the fragment is detached
            // throws.
            ClickEventType.ACTION_TURN_ON_BLUETOOTH, ClickEventType.ACTION_SHOW_BLUETOOTH_PERMISSION -> {
                (activity as MainTabActivity?)!!.showAccessPermissionFragment()
            }
            ClickEventType.ACTION_TURN_ON_LOCATION -> {
                (activity as MainTabActivity?)!!.showTurnBluetoothFragment()
            }
            else -> {}
        }
    }

    private fun clearConnectedListData() {
        // The connected section is set back to shown only when no nearby devices remain.
        if (nearByDeviceList.size == 0)
            isConnectedDeviceShow = true

        // Connected devices are removed from the group list before the connected list is cleared.
        // Clearing first would leave nothing to remove.
        synchronized(partyBoostGroupDeviceList) {
            for (device in connectedDeviceList.snapshot) {
                partyBoostGroupDeviceList.remove(device)
            }
        }
        connectedDeviceList.clear()
    }

    private fun clearNearByListData() {

        // The nearby entries must leave the group list before nearByDeviceList is cleared, under
        // the same lock used for connected devices.
        synchronized(partyBoostGroupDeviceList) {
            for (device in nearByDeviceList.snapshot) {
                partyBoostGroupDeviceList.remove(device)
            }
        }
        nearByDeviceList.clear()
    }

}
