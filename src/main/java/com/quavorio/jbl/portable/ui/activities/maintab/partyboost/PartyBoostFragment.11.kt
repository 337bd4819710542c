package com.quavorio.jbl.portable.ui.activities.maintab.partyboost

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.quavorio.jbl.portable.BaseFragment
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.storage.JBLConnectPreferences
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity
import com.quavorio.jbl.portable.ui.activities.maintab.volumeObserver.VolumeChangeObserver
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.ui.customviews.partyboost.MusicPlayCard
import com.quavorio.jbl.portable.ui.customviews.partyboost.OtherSpeakerCard
import com.quavorio.jbl.portable.ui.customviews.partyboost.QuiteSpeakerCard
import com.quavorio.jbl.portable.ui.customviews.permission.PermissionCard
import com.quavorio.jbl.portable.ui.lib.OnActionListener
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.log.Logger
import com.quavorio.sdk.DeviceMgr
import com.quavorio.sdk.concurrent.SnapshotArrayList
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.utils.DeviceUtils
import java.util.LinkedList

class PartyBoostFragment : BaseFragment<PartyBoostViewModel?>(), View.OnClickListener,
    MainTabActivity.LanguageChangeListener, PartyBoostSelectedListener, OnActionListener,
    VolumeChangeObserver.VolumeChangeListener {
    private lateinit var permissionLayout: PermissionCard
    private lateinit var partyBoostHeaderText: CustomFontTextView
    private lateinit var addProductHeader: CustomFontTextView
    private lateinit var addSpeaker: CustomFontTextView
    private lateinit var discoveringProduct: CustomFontTextView
    private lateinit var addSpeakerDesc: CustomFontTextView
    private lateinit var guideLineTitle: CustomFontTextView
    private lateinit var guideLineDesc: CustomFontTextView
    private lateinit var nearBySpeakerContainer: ConstraintLayout
    private lateinit var otherSpeakerContainer: OtherSpeakerCard
    private lateinit var quiteSpeakerContainer: QuiteSpeakerCard
    private lateinit var playMusicContainer: MusicPlayCard
    private lateinit var playMusicOnYourSpeaker: CustomFontTextView
    private lateinit var playMusicDismiss: CustomFontTextView
    private lateinit var imagePlayingBg: LottieAnimationView
    private lateinit var addSpeakerGuidLineContainer: View
    private lateinit var mAdapter: PartyBoostProductRecyclerAdapter
    private var nearByDeviceList: SnapshotArrayList<HmDevice> = SnapshotArrayList()
    private var connectedDeviceList: SnapshotArrayList<HmDevice> = SnapshotArrayList()
    private var partyBoostGroupDeviceList: SnapshotArrayList<HmDevice> = SnapshotArrayList()
    private lateinit var deviceSizeContainer: ConstraintLayout
    private var selectedDeviceToShowDetails: HmDevice? = null
    private var turnOnPartyBoostHashMap: HashMap<String, Int> = HashMap()
    private var partyModeSupportedType = PartyModeSupportedType.NONE
    private var shouldResetPartyMode: Boolean = false
    private var isBroadcastAvailable: Boolean = false
    private lateinit var aHandler: Handler
    override fun onRefresh() {
        Logger.v(TAG, "onRefresh called")
        // The language is applied first so that the strings read below are fetched after it has
        // been set.
        context?.let {
            UiUtils.changeLanguage(it, UiUtils.getCurrentLanguage(it))
        }
        checkMainDeviceUpdate()
        partyBoostHeaderText.text = resources.getString(R.string.party_together)
        addProductHeader.text = resources.getString(R.string.add_speakers)
        discoveringProduct.text = resources.getString(R.string.discovering_product)
        addProductHeader.text = resources.getString(R.string.add_speakers)
        addSpeaker.text = resources.getString(R.string.add)
        addSpeakerDesc.text = resources.getString(R.string.add_speaker_desc)
        guideLineTitle.text = resources.getString(R.string.create_party)
        guideLineDesc.text = resources.getString(R.string.create_party_des)
        if (permissionLayout.visibility == View.VISIBLE)
            permissionLayout.updateDetails()
        if (quiteSpeakerContainer.visibility == View.VISIBLE)
            quiteSpeakerContainer.updateUIForLanguageChanges()
        if (otherSpeakerContainer.visibility == View.VISIBLE)
            otherSpeakerContainer.updateUIForLanguageChanges()
        playMusicOnYourSpeaker.text = resources.getString(R.string.play_music_on_your_speaker)
        playMusicDismiss.text = resources.getString(R.string.dismiss)
        val clickCount = JBLConnectPreferences.getValueFromKey(
            "party_boost_click_count",
            requireActivity(),
            ""
        )
        if (clickCount.equals("2", true))
            initGuidLineView()
        Logger.v(TAG, "connectedDeviceList size before: ${connectedDeviceList.size}")
        // Stale devices are pruned from all three lists before updateList(), so removed devices
        // are not drawn.
        doValidateDevice(connectedDeviceList)
        Logger.v(TAG, "connectedDeviceList size after: ${connectedDeviceList.size}")

        Logger.v(TAG, "partyBoostGroupDeviceList size before: ${partyBoostGroupDeviceList.size}")
        doValidateDevice(partyBoostGroupDeviceList)
        Logger.v(TAG, "partyBoostGroupDeviceList size after: ${partyBoostGroupDeviceList.size}")

        Logger.v(TAG, "nearByDeviceList size before: ${nearByDeviceList.size}")
        doValidateDevice(nearByDeviceList)
        Logger.v(TAG, "nearByDeviceList size after: ${nearByDeviceList.size}")
        updateList()
        // Runs 300 ms later, so the visibility and isBroadcastAvailable checks see the state at
        // that time, not at refresh.
        Handler(Looper.getMainLooper()).postDelayed({
            if (isBroadcastAvailable.not() && imagePlayingBg.visibility == View.VISIBLE) {
                imagePlayingBg.playAnimation()
                Logger.v("DevinHart", "Play anim 3066")
                imagePlayingBg.repeatCount = 1
            } else {
                // With a broadcast available, the animation is only cancelled when no party group
                // devices remain.
                if (partyBoostGroupDeviceList.snapshot.isEmpty())
                    imagePlayingBg.cancelAnimation()
            }
        }, 300)
    }

    private fun doValidateDevice(deviceList: SnapshotArrayList<HmDevice>) {
        Logger.d(TAG, "onRefresh doValidateDevice called")
        val currentTimeMillis = System.currentTimeMillis()
        // The loop walks the snapshot while removals go to the list itself.
        for (device in deviceList.snapshot) {
            Logger.d(
                TAG,
                "onRefresh doValidateDevice called , Time Gap :" + (currentTimeMillis - device.lastTouchTime) + " and currentTimeMillis : " + currentTimeMillis + " and lastTouchTime : " + device.lastTouchTime
            )
            // validate device
            if ( (currentTimeMillis - device.lastTouchTime) > DeviceUtils.appConfig.deviceDuration && (! device.isA2dpConnected())) {
                Logger.d(TAG, "onRefresh doValidateDevice onDeviceOffline device = $device")
                // The device is also removed from DeviceMgr, not just from this fragment's list.
                DeviceMgr.removeDevice(device)
                deviceList.remove(device)
            }
        }
    }

    /**
     * Closes the details of the selected device and resets the party view for it
     */
    override fun removeOnSelectedDevice(hmDevice: HmDevice) {
        deviceSizeContainer.visibility = View.GONE
        // The view type is reset before the reference is cleared, so the device no longer renders
        // as selected.
        selectedDeviceToShowDetails?.viewType = 0
        selectedDeviceToShowDetails = null
        closeAllView()
        // Because of short-circuiting, linkAction is set to 2 only when the device is A2DP
        // connected. A previous value of 1 sends it to the else branch.
        if ((hmDevice.isA2dpConnected()) && (viewModel!!.linkAction.getAndSet(2) != 1)) {
            shouldResetPartyMode = true
            // The flag is set before message 107 is queued for one second later.
            aHandler.sendEmptyMessageDelayed(107, 1000)
            removePartyBoostData(hmDevice.deviceMAC)
        } else {
            resetPartyBoostSelectedDevice()
            showDeviceFromPartyGroupList(partyBoostGroupDeviceList)
            showNearByDevice(true)
            viewModel!!.logPartyBoostEventAction(
                "hide_party_device_info",
                hmDevice,
                partyModeSupportedType
            )
        }
    }

    private fun checkAddSpeakerDialog() {
        if (viewModel!!.partyBtConnectedDeviceList.isEmpty()) {
            // Removing the pending message first keeps a single 105 in the queue and restarts the
            // 5 s delay.
            aHandler.removeMessages(105)
            aHandler.sendEmptyMessageDelayed(
                105,
                5000
            )
        } else {
            addSpeakerGuidLineContainer.visibility = View.INVISIBLE
            // The near-by card is shown only when none of the quiet, play-music or other-speaker
            // cards is visible.
            if (quiteSpeakerContainer.visibility != View.VISIBLE) if (playMusicContainer.visibility != View.VISIBLE) if (otherSpeakerContainer.visibility != View.VISIBLE) {
                nearBySpeakerContainer.visibility = View.VISIBLE
                checkAndShowNearByCloseButton()
            }
        }
    }

    private fun closeAllView() {
        quiteSpeakerContainer.visibility = View.GONE
        otherSpeakerContainer.visibility = View.GONE
        nearBySpeakerContainer.visibility = View.GONE
        playMusicContainer.visibility = View.GONE
    }

    private fun checkForTurnOnPartyBoostStatus(isFromBottomTabUpdate: Boolean) {
        try {
            // Connected devices come first, then near-by ones. Each source is locked only while it
            // is copied.
            val tempDeviceList: MutableList<HmDevice> = LinkedList()

            synchronized(connectedDeviceList) {
                val tempSnapshot = connectedDeviceList.snapshot
                for (hmDevice in tempSnapshot) {
                    tempDeviceList.add(hmDevice)
                }
            }
            synchronized(nearByDeviceList) {
                val tempSnapshot = nearByDeviceList.snapshot
                for (hmDevice in tempSnapshot) {
                    tempDeviceList.add(hmDevice)
                }
            }

            var deviceUpdate = false
            var deviceToCheck: HmDevice? = null
            // Reset the first tracked device whose pending state (3 or 5) is confirmed
            outer@ for ((key, value) in turnOnPartyBoostHashMap) {
                for (index in tempDeviceList.indices) {
                    val device = tempDeviceList[index]
                    // A tracked value of 5 matches whatever the device's view type is. A value of
                    // 3 matches only when the device's view type is also 3. For example, a map
                    // value of 3 with a view type of 4 is skipped.
                    if ((key == device.deviceMAC) && (((value == device.viewType) || (value == 5)) && ((value == 3) || (value == 5)))) {
                        deviceUpdate = true
                        deviceToCheck = device
                        tempDeviceList[index].viewType = 0
                        turnOnPartyBoostHashMap.remove(device.deviceMAC)
                        // Leaving right after remove() means the map is never iterated again after
                        // it was changed.
                        break@outer
                    }
                }
            }
            // Move the first tracked device in state 4 on to state 3 and add it to the party
            outer@ for ((key, value) in turnOnPartyBoostHashMap) {
                for (index in tempDeviceList.indices) {
                    val device = tempDeviceList[index]
                    // Only a device whose tracked value and view type are both 4 is advanced. Only
                    // one device moves per call.
                    if ((key == device.deviceMAC) && ((value == device.viewType) && (value == 4))) {
                        deviceUpdate = true
                        tempDeviceList[index].viewType = 3
                        turnOnPartyBoostHashMap[key] = 3
                        addDeviceInPartyBoost(device.deviceMAC)
                        break@outer
                    }
                }
            }
            if (deviceUpdate) {
                updateBottomList()
                // The 106 timeout is restarted at 20 s only while tracked devices remain.
                aHandler.removeMessages(106)
                if (turnOnPartyBoostHashMap.size != 0) {
                    aHandler.sendEmptyMessageDelayed(106, 20000)
                }
            }
            // Clicks are re-enabled only once no device is tracked.
            if (turnOnPartyBoostHashMap.size == 0) {
                mAdapter.setClickEnable(true)
            }
            // The quit dialog needs all of these: a reset device, a party not reported as on, a
            // call from the bottom tab update, an attached activity, and tab index 1.
            if (deviceToCheck != null && viewModel?.checkIfPartyOn(deviceToCheck.deviceMAC) != true && isFromBottomTabUpdate && activity != null) {
                val currentIndex = (activity as MainTabActivity).getCurrentIndex()
                if (currentIndex == 1) {
                    callQuitDialog(deviceToCheck.deviceName)
                }
            }
        } catch (e: Exception) {
            Logger.d(TAG, "revertPartyOnStatus " + e.message)
        }
    }

    companion object {
        private const val TAG = "PartyBoostFragment Marlow"
    }
}
