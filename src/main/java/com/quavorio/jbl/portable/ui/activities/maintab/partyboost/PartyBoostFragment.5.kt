package com.quavorio.jbl.portable.ui.activities.maintab.partyboost

import android.content.Context
import android.os.Handler
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavorio.jbl.portable.BaseFragment
import com.quavorio.jbl.portable.storage.SPHelper
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity
import com.quavorio.jbl.portable.ui.activities.maintab.volumeObserver.VolumeChangeObserver
import com.quavorio.jbl.portable.ui.lib.OnActionListener
import com.quavorio.log.Logger
import com.quavorio.sdk.concurrent.SnapshotArrayList
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.utils.DeviceRole
import kotlin.math.roundToInt

class PartyBoostFragment : BaseFragment<PartyBoostViewModel>(), View.OnClickListener,
    MainTabActivity.LanguageChangeListener, PartyBoostSelectedListener, OnActionListener,
    VolumeChangeObserver.VolumeChangeListener {

    private lateinit var playMusicDismissDialog: ConstraintLayout
    private lateinit var partyBoostCenterView: View
    private lateinit var partyBoostViewOne: View
    private lateinit var partyBoostViewTwo: View
    private lateinit var partyBoostViewThree: View
    private lateinit var partyBoostViewFour: View
    private lateinit var partyBoostViewFive: View
    private lateinit var partyBoostViewSix: View

    private lateinit var partyBoostViewMore: View

    private var broadCastedDevice: HmDevice? = null
    private var selectedDeviceToShowDetails: HmDevice? = null
    private var isBroadcastAvailable = false
    private var nearByDeviceList = SnapshotArrayList<HmDevice>()

    private var connectedDeviceList = SnapshotArrayList<HmDevice>()
    private var partyBoostGroupDeviceList = SnapshotArrayList<HmDevice>()
    private var partyModeSupportedType = PartyModeSupportedType.NONE
    private var isFirstTimeModeCheck = true

    private lateinit var mAdapter: PartyBoostProductRecyclerAdapter

    private fun addConnectedDeviceInPartyGroupList(
        deviceMac: String,
        isNearBy: Boolean,
        shouldSendCommand: Boolean = true
    ) {
        val hmDevice = viewModel?.getHmDeviceByMac(deviceMac, connectedDeviceList)
        if (!hmDevice.isNullOrEmpty()) {
            // The first A2DP-connected device found while mainDevice is null becomes the main
            // device. Its MAC is stored under KEY_PRIMARY_MAC_ADDRESS.
            if (mainDevice == null && hmDevice[0].isA2dpConnected) {
                SPHelper.putString(context, "KEY_PRIMARY_MAC_ADDRESS", hmDevice[0].deviceMAC)
                mainDevice = hmDevice[0]
            }
            handleDeviceInCircle(hmDevice[0], shouldSendCommand)
        } else {
            // A MAC missing from the connected list is looked up in the nearby list. That lookup
            // always uses the default shouldSendCommand = true.
            addNearByDeviceInPartyGroupList(deviceMac, true)
        }
    }

    private fun addNearByDeviceInPartyGroupList(
        deviceMac: String,
        isNearBy: Boolean,
        shouldSendCommand: Boolean = true
    ) {
        val hmDevice = viewModel?.getHmDeviceByMac(deviceMac, nearByDeviceList)
        if (!hmDevice.isNullOrEmpty()) {
            handleDeviceInCircle(hmDevice[0], shouldSendCommand)
        }
    }

    private fun handleDeviceInCircle(hmDevice: HmDevice, shouldSendCommand: Boolean = true) {
        // The PB status flag is set before the BLE connect attempt.
        if (shouldSendCommand) {
            viewModel.setPBStatusRequired(true)
            viewModel.attemptBleConnect(hmDevice)
        }
        // The "join_party" event is logged whether or not a command is sent.
        viewModel.logPartyBoostEventAction(
            "join_party",
            hmDevice,
            partyModeSupportedType
        )
        // This redraws the whole group list, not just this device.
        showDeviceFromPartyGroupList(partyBoostGroupDeviceList)

        // Clicks are re-enabled only on the path that sends no command.
        if (!shouldSendCommand) {
            mAdapter.isClickEnable = true
        }
    }

    private fun checkAvailableForBroadCastDevice() {
        // Stops at the first master. An empty group leaves isBroadcastAvailable false.
        for (i in partyBoostGroupDeviceList.snapshot) {
            //if any device has master role
            if (i.role == DeviceRole.MASTER) {
                isBroadcastAvailable = true
                return
            }
        }
        isBroadcastAvailable = false
    }

    private fun checkAvailableForSelectedDevice() : Boolean{
        for (device in partyBoostGroupDeviceList.snapshot) {
            // True when any group device has viewType 6, the value that
            // resetPartyBoostSelectedDevice turns into 7.
            if (device.viewType == 6) {
                return true
            }
        }
        return false
    }

    private fun resetPartyBoostSelectedDevice() {

        // viewType 6 becomes 7, and 10 is kept. Every other value is reset to 0.
        for (deviceSize in partyBoostGroupDeviceList.snapshot.indices) {
            if (partyBoostGroupDeviceList.snapshot.toMutableList()[deviceSize].viewType == 6) {
                // toMutableList copies only the list; the HmDevice objects are shared. The
                // viewType change therefore reaches the devices in partyBoostGroupDeviceList.
                partyBoostGroupDeviceList.snapshot.toMutableList()[deviceSize].viewType = 7
            } else if (partyBoostGroupDeviceList.snapshot.toMutableList()[deviceSize].viewType != 10) {
                partyBoostGroupDeviceList.snapshot.toMutableList()[deviceSize].viewType = 0
            }
        }
    }

    private fun getNearbyDeviceCount(): Int {
        // Returns 0 while the view model's party BT connected list is empty, whatever the adapter
        // holds.
        return if (viewModel.partyBtConnectedDeviceList.isNotEmpty()) {
            mAdapter.itemCount
        } else {
            0
        }
    }

    private fun getSortedDevices(partyBoostList: SnapshotArrayList<HmDevice>): List<HmDevice> {
        val foundA2dpDevice = partyBoostList.snapshot.toMutableList().find {
            (it.isA2dpConnected || it.isAuthVerified) && it.role == DeviceRole.MASTER
        }
        Logger.d(
            "PartyBoostFragment Jordan",
            "foundA2dpDevice : ${foundA2dpDevice?.deviceName} and isAuthVerified : ${foundA2dpDevice?.isAuthVerified}"
        )
        return if (foundA2dpDevice != null) {
            // Booleans sort false before true, so "role != MASTER" puts masters first. Ties then
            // go to A2DP-connected, then auth-verified devices, and finally to the MAC, so equal
            // devices keep a fixed order between redraws.
            partyBoostList.snapshot.sortedWith(
                compareBy<HmDevice> { it.role != DeviceRole.MASTER }
                    .thenBy { !it.isA2dpConnected }
                    .thenBy { !it.isAuthVerified }
                    .thenBy { it.deviceMAC })
        } else {
            // With no A2DP-connected or auth-verified master, only masters move to the front.
            // sortedWith is stable, so the other devices keep their list order.
            partyBoostList.snapshot.sortedWith(
                compareBy<HmDevice> {
                    it.role != DeviceRole.MASTER
                }
            )
        }
    }

    private val aHandler: Handler

    private var stopAnimatingOtherDevices = false

    /**
     * Redraws from different threads take this fragment's lock one at a time, so the circle views
     * are never filled by two redraws at once.
     */
    @Synchronized
    private fun showDeviceFromPartyGroupList(partyBoostList: SnapshotArrayList<HmDevice>, isFromNoPartyCheck: Boolean = false) {
        resetCircleViews(isFromNoPartyCheck)

        //check more flag
        val isAvailableForMore = partyBoostList.size >= 6

        //To increase size of adding device
        val addingExtraSize = if (selectedDeviceToShowDetails != null) 12f else 0f

        //device in party list set is first time false
        if (partyBoostList.snapshot.isNotEmpty()) {
            // Once any redraw sees a non-empty list this stays false; nothing here sets it back to
            // true.
            isFirstTimeModeCheck = false
        }
        checkAvailableForBroadCastDevice()

        checkNearByDeviceSizeContainer()

        if (isBroadcastAvailable) {
            checkAndShowNearByCloseButton()

            //Hide the play music dialog
            playMusicDismissDialog.visibility = View.GONE

            // A master exists, so any pending message 112 from the no-master branch is cancelled.
            aHandler.removeMessages(112)

            /*
            * If broadcast device is available
            * */
            //Master is at 0, other more at n-1 element
            val sortedDevices = getSortedDevices(partyBoostList)
            // Only sorted positions 0 to 4 get a view. From the sixth device on, none is drawn on
            // its own, and position 4 shows the "more" view instead.
            for (devicePosition in sortedDevices.indices) {
                val currentElement = sortedDevices[devicePosition]
                if (devicePosition == sortedDevices.size - 1) {
                    // Set while placing the last sorted device, even when it is beyond position 4
                    // and gets no view.
                    stopAnimatingOtherDevices = true
                }
                when (devicePosition) {
                    // Position 0 holds the master after sorting. It goes in the 130 dp center view
                    // and is recorded as the broadcasting device.
                    0 -> {
                        setDragDropViewValue(
                            currentElement,
                            partyBoostCenterView,
                            false,
                            partyBoostList,
                            130f,
                            130f,
                            selectedDeviceToShowDetails != null,
                            addingExtraSize
                        )
                        broadCastedDevice = currentElement
                    }

                    1 -> {
                        setDragDropViewValue(
                            currentElement,
                            partyBoostViewSix,
                            false,
                            partyBoostList,
                            96f,
                            96f,
                            selectedDeviceToShowDetails != null,
                            addingExtraSize
                        )
                    }

                    2 -> {
                        setDragDropViewValue(
                            currentElement,
                            partyBoostViewTwo,
                            false,
                            partyBoostList,
                            75f,
                            75f,
                            selectedDeviceToShowDetails != null,
                            addingExtraSize
                        )
                        setMargin(partyBoostViewTwo, top = 20f)
                    }

                    3 -> {
                        setDragDropViewValue(
                            currentElement,
                            partyBoostViewFour,
                            false,
                            partyBoostList,
                            87f,
                            87f,
                            selectedDeviceToShowDetails != null,
                            addingExtraSize
                        )
                        setMargin(partyBoostViewFour, bottom = 90f)
                    }

                    4 -> {
                        if (isAvailableForMore) {
                            setDragDropViewValue(
                                currentElement,
                                partyBoostViewMore,
                                true,
                                partyBoostList,
                                65f,
                                65f,
                                selectedDeviceToShowDetails != null,
                                addingExtraSize
                            )

                        } else {
                            setDragDropViewValue(
                                currentElement,
                                partyBoostViewThree,
                                false,
                                partyBoostList,
                                80f,
                                80f,
                                selectedDeviceToShowDetails != null,
                                addingExtraSize
                            )
                        }
                    }
                }
            }

        } else {
            broadCastedDevice = null
            if (partyBoostGroupDeviceList.size >= 2) {
                aHandler.removeMessages(112)
                // With no master and at least two devices in the group, message 112 fires after 11
                // seconds. Removing it first keeps only one pending at a time.
                aHandler.sendEmptyMessageDelayed(
                    112,
                    11000L
                )
            } else if (partyBoostGroupDeviceList.size < 2) {
                aHandler.removeMessages(112)
            }
            checkAndShowNearByCloseButton()
            /*
           * If broadcast device is NOT available
           * */
            for (devicePosition in partyBoostList.snapshot.indices) {
                val currentElement = partyBoostList.snapshot.toMutableList()[devicePosition]
                when (devicePosition) {
                    0 -> {
                        setDragDropViewValue(
                            currentElement,
                            partyBoostViewOne,
                            false,
                            partyBoostList,
                            75f,
                            75f,
                            selectedDeviceToShowDetails != null,
                            addingExtraSize
                        )
                    }

                    1 -> {
                        setDragDropViewValue(
                            currentElement,
                            partyBoostViewTwo,
                            false,
                            partyBoostList,
                            75f,
                            75f,
                            selectedDeviceToShowDetails != null,
                            addingExtraSize
                        )
                        // Clears the 20 dp top margin that the broadcast layout puts on
                        // partyBoostViewTwo.
                        setMargin(partyBoostViewTwo, 0f, 0f, 0f, 0f)
                    }

                    2 -> {
                        setDragDropViewValue(
                            currentElement,
                            partyBoostViewFour,
                            false,
                            partyBoostList,
                            75f,
                            75f,
                            selectedDeviceToShowDetails != null,
                            addingExtraSize
                        )

                    }

                    3 -> {
                        setDragDropViewValue(
                            currentElement,
                            partyBoostViewFive,
                            false,
                            partyBoostList,
                            75f,
                            75f,
                            selectedDeviceToShowDetails != null,
                            addingExtraSize
                        )
                        setMargin(partyBoostViewFour, bottom = 70f)
                    }

                    4 -> {
                        if (isAvailableForMore) {
                            setDragDropViewValue(
                                currentElement,
                                partyBoostViewMore,
                                true,
                                partyBoostList,
                                65f,
                                65f,
                                selectedDeviceToShowDetails != null,
                                addingExtraSize
                            )

                        } else {
                            setDragDropViewValue(
                                currentElement,
                                partyBoostViewThree,
                                false,
                                partyBoostList,
                                75f,
                                75f,
                                selectedDeviceToShowDetails != null,
                                addingExtraSize
                            )
                        }
                    }
                }
            }
        }
        // Switch status is taken from connectedDeviceList, not from the list just drawn.
        justUpdateSwitchStatus(connectedDeviceList)

    }

    private fun setMargin(
        view: View,
        left: Float = 0f,
        right: Float = 0f,
        top: Float = 0f,
        bottom: Float = 0f
    ) {
        // The four margins are always all rewritten. Any side not passed falls back to 0 and
        // clears an earlier margin on that view.
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        // setMargins takes left, top, right, bottom, while setMargin lists left, right, top,
        // bottom. Pass sides by name. For example, 90 dp at density 2.625 gives 236.25 px, which
        // rounds to 236.
        params.setMargins(
            dipToPixels(requireContext(), left).roundToInt(),
            dipToPixels(requireContext(), top).roundToInt(),
            dipToPixels(requireContext(), right).roundToInt(),
            dipToPixels(requireContext(), bottom).roundToInt()
        )
        view.layoutParams = params
    }

    private fun dipToPixels(context: Context, dipValue: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dipValue,
            context.resources.displayMetrics
        )
    }
}
