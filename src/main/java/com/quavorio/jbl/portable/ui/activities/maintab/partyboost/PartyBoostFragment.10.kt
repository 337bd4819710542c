package com.quavorio.jbl.portable.ui.activities.maintab.partyboost

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.quavorio.jbl.portable.BaseFragment
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.storage.JBLConnectPreferences
import com.quavorio.jbl.portable.ui.activities.addProduct.AddProductActivity
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity
import com.quavorio.jbl.portable.ui.activities.maintab.faq.FaqActivity
import com.quavorio.jbl.portable.ui.activities.maintab.volumeObserver.VolumeChangeObserver
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.ui.customviews.partyboost.MusicPlayCard
import com.quavorio.jbl.portable.ui.customviews.partyboost.OtherSpeakerCard
import com.quavorio.jbl.portable.ui.customviews.partyboost.QuiteSpeakerCard
import com.quavorio.jbl.portable.ui.lib.OnActionListener
import com.quavorio.sdk.concurrent.SnapshotArrayList
import com.quavorio.sdk.device.HmDevice

class PartyBoostFragment : BaseFragment<PartyBoostViewModel>(), View.OnClickListener,
    MainTabActivity.LanguageChangeListener, PartyBoostSelectedListener, OnActionListener,
    VolumeChangeObserver.VolumeChangeListener {

    private lateinit var partyConstraintLayout: ConstraintLayout
    private lateinit var playMusicDismissDialog: ConstraintLayout
    private lateinit var playMusicContainer: MusicPlayCard
    private lateinit var bottomMainContainer: ConstraintLayout
    private lateinit var guidLineContainer: ConstraintLayout
    private lateinit var addSpeakerGuidLineContainer: View
    private lateinit var quiteSpeakerContainer: QuiteSpeakerCard
    private lateinit var otherSpeakerContainer: OtherSpeakerCard
    private lateinit var nearBySpeakerContainer: ConstraintLayout
    private lateinit var mAdapter: PartyBoostProductRecyclerAdapter

    private var selectedDeviceToShowDetails: HmDevice? = null
    private var isBroadcastAvailable = false
    private var broadCastedDevice: HmDevice? = null
    private lateinit var deviceSizeContainer: ConstraintLayout
    private lateinit var discoveringProduct: CustomFontTextView
    private var nearBySpeakerClose: AppCompatImageView? = null
    private var partyDismissDialogDismissed: Boolean = false

    private var nearByDeviceList: SnapshotArrayList<HmDevice> = SnapshotArrayList()
    private var connectedDeviceList: SnapshotArrayList<HmDevice> = SnapshotArrayList()
    private var partyBoostGroupDeviceList: SnapshotArrayList<HmDevice> = SnapshotArrayList()
    private var continueFunction = true

    companion object {
        private const val MSG_SHOW_STATUS = 101
    }

    private var partyModeSupportedType: PartyModeSupportedType = PartyModeSupportedType.NONE
    /**
     * Bound to the main looper, so handleMessage runs on the UI thread and can touch views
     * directly.
     */
    private val aHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            when (msg.what) {

                MSG_SHOW_STATUS -> {
                    // Clears the flag that delayForStatus set, then redraws the party group that
                    // may have changed during the delay.
                    continueFunction = true
                    showDeviceFromPartyGroupList(partyBoostGroupDeviceList)
                }

            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.playMusicDismiss -> {
                playMusicDismissDialog.hide()
                partyDismissDialogDismissed = true
            }

            R.id.closeOtherSpeaker -> {
                showNearByDevice(true)
                resetSelectedPartyUI()
            }

            R.id.quiteClose -> {
                // Resets viewType before the reference is dropped, so the adapter no longer draws
                // the device as selected.
                selectedDeviceToShowDetails?.viewType = 0
                selectedDeviceToShowDetails = null
                // Logs the device still held by the card before the views are reset.
                viewModel.logPartyBoostEventAction(
                    "hide_party_device_info",
                    quiteSpeakerContainer.device,
                    partyModeSupportedType
                )
                showNearByDevice(true)
                resetSelectedPartyUI()
                showNearbyDevices()
            }

            R.id.nearBySpeakerClose -> {
                checkAndShowMusicStatus()
                playMusicContainer.show()
                nearBySpeakerContainer.hide()
                checkNearByDeviceSizeContainer()
            }

            R.id.iv_info -> {
                startActivity(Intent(context, FaqActivity::class.java).apply {
                    putExtra("isAuracast", getAuracastSelectedStatus())
                })
            }

            R.id.deviceSizeContainer -> {
                selectedDeviceToShowDetails?.viewType = 0
                selectedDeviceToShowDetails = null
                // Passing false skips the music-card shortcut and always opens the nearby list.
                showNearByDevice(false)
                resetSelectedPartyUI()
                showNearbyDevices()
            }

            R.id.guideLineTitle -> {
                guidLineContainer.hide()
                // Stores that the guideline was dismissed. What shows next depends on whether all
                // permissions are granted.
                JBLConnectPreferences.setBoolean(
                    "USER_GUIDE_LINE",
                    true,
                    requireActivity()
                )
                if (viewModel.isAllPermissionGranted(requireContext())) {
                    showPartyAndBottomContainer()
                } else {
                    showPermissionScreen()
                }
            }

            R.id.addSpeaker -> {
                startActivity(Intent(context, AddProductActivity::class.java))
                closeAllView()
            }

            else -> {}
        }
    }

    private fun getAuracastSelectedStatus(): Boolean {
        // Every type except PARTY_BOOST, including NONE, opens the FAQ in Auracast mode.
        return when (partyModeSupportedType) {
            PartyModeSupportedType.AURACAST -> true
            PartyModeSupportedType.PARTY_BOOST -> false
            else -> true
        }
    }

    private fun showNearbyDevices() {
        deviceSizeContainer.hide()
        quiteSpeakerContainer.hide()
        otherSpeakerContainer.hide()
        playMusicContainer.hide()
        // The list is shown only when connectedDeviceList has entries. The close button and
        // discovering text are refreshed either way.
        if (connectedDeviceList.size > 0) nearBySpeakerContainer.show()
        checkAndShowNearByCloseButton()
    }


    private fun showPartyAndBottomContainer() {
        // The party layout and bottom bar appear only once the guideline is hidden.
        if (guidLineContainer.visibility != View.VISIBLE) {
            if (partyConstraintLayout.visibility != View.VISIBLE) partyConstraintLayout.show()
        }
        if (guidLineContainer.visibility != View.VISIBLE) {
            if (bottomMainContainer.visibility != View.VISIBLE) bottomMainContainer.show()
        }
        // The nearby list opens only if no other card is visible and nearByDeviceList is not
        // empty.
        if (quiteSpeakerContainer.visibility != View.VISIBLE) {
            if (otherSpeakerContainer.visibility != View.VISIBLE) {
                if (playMusicContainer.visibility != View.VISIBLE) {
                    if (addSpeakerGuidLineContainer.visibility != View.VISIBLE) {
                        if (nearBySpeakerContainer.visibility != View.VISIBLE) {
                            if (nearByDeviceList.size > 0) nearBySpeakerContainer.show()
                            checkAndShowNearByCloseButton()
                        }
                    }
                }
            }
        }
    }


    private fun resetSelectedPartyUI() {
        resetPartyBoostSelectedDevice()
        showDeviceFromPartyGroupList(partyBoostGroupDeviceList)
    }

    private fun showNearByDevice(checkMusicActiveStatus: Boolean) {
        // With checkMusicActiveStatus set, a group of 2+ speakers and at least one listed nearby
        // device, this returns to the music card instead of opening the nearby list.
        if (checkMusicActiveStatus && partyBoostGroupDeviceList.size >= 2) {
            if (mAdapter.addDeviceList.size > 0) {
                closeAllView()
                checkAndShowMusicStatus()
                checkAndShowNearByCloseButton()
                return
            }
        }
        // Logged only when the list was GONE, so calls while it is already showing add no event.
        if (nearBySpeakerContainer.visibility == View.GONE) {
            viewModel.logPartyBoostEventAction(
                "show_nearby_device_list",
                null,
                partyModeSupportedType
            )
        }
        closeAllView()
        nearBySpeakerContainer.show()
        deviceSizeContainer.hide()
        hideNearBySpeakerList()
        checkAndShowNearByCloseButton()
    }

    private fun checkAndShowNearByCloseButton() {
        // In broadcast mode, close is offered only when the adapter lists devices. Otherwise it
        // needs a group of 2+ speakers, which the music card shows.
        if (isBroadcastAvailable) {
            if (mAdapter.addDeviceList.size > 0) {
                nearBySpeakerClose?.show()
            } else {
                nearBySpeakerClose?.hide()
            }
        } else {
            if (partyBoostGroupDeviceList.size >= 2) nearBySpeakerClose?.show() else nearBySpeakerClose?.hide()
        }
        // The "discovering" text stands in for the list while the adapter is empty.
        if (mAdapter.addDeviceList.size > 0) {
            discoveringProduct.hide()
        } else {
            discoveringProduct.show()
        }
    }

    /**
     * Sets continueFunction to false until MSG_SHOW_STATUS fires, 2000 ms later by default.
     * Removing the pending message first keeps only one queued and restarts the wait on each call.
     */
    private fun delayForStatus(delayGiven: Long = 2000) {
        continueFunction = false
        aHandler.removeMessages(MSG_SHOW_STATUS)
        aHandler.sendEmptyMessageDelayed(MSG_SHOW_STATUS, delayGiven)
    }

    private fun checkAndShowMusicStatus() {
        // Does nothing while a detail card or either guideline is on screen, so those views are
        // not replaced.
        if (!(quiteSpeakerContainer.isVisible || otherSpeakerContainer.isVisible || addSpeakerGuidLineContainer.isVisible || guidLineContainer.isVisible)) {

            // Two or more grouped speakers show the music card. Fewer fall back to the nearby
            // list.
            if (partyBoostGroupDeviceList.size >= 2) {
                nearBySpeakerContainer.hide()
                playMusicContainer.show()
                checkNearByDeviceSizeContainer()
                if (nearBySpeakerContainer.visibility == View.VISIBLE) {
                    viewModel.logPartyBoostEventAction(
                        "hide_nearby_device_list",
                        null,
                        partyModeSupportedType
                    )
                }
                playMusicContainer.setListener(this)
            } else {
                showNearByDevice(false)
            }
            // Device details go to the music card with a single group member as well, even when
            // the nearby list is what is shown.
            if (partyBoostGroupDeviceList.size >= 1)
                playMusicContainer.setDeviceDetails(
                    isBroadcastAvailable,
                    broadCastedDevice,
                    partyModeSupportedType
                )
        }
    }


}
