package com.quavorio.jbl.portable.ui.activities.maintab.partyboost

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.quavorio.jbl.portable.BaseFragment
import com.quavorio.jbl.portable.BaseViewModelFactory
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.storage.JBLConnectPreferences
import com.quavorio.jbl.portable.storage.SPHelper
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabViewModel
import com.quavorio.jbl.portable.ui.activities.maintab.volumeObserver.VolumeChangeObserver
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.ui.customviews.partyboost.MusicPlayCard
import com.quavorio.jbl.portable.ui.customviews.partyboost.OtherSpeakerCard
import com.quavorio.jbl.portable.ui.customviews.partyboost.QuiteSpeakerCard
import com.quavorio.jbl.portable.ui.customviews.permission.PermissionCard
import com.quavorio.jbl.portable.ui.fragments.HmAddToPlaylistDialogFragment
import com.quavorio.jbl.portable.ui.fragments.HmQuitPartyDialogFragment
import com.quavorio.jbl.portable.ui.lib.OnActionListener
import com.quavorio.log.Logger
import com.quavorio.sdk.concurrent.SnapshotArrayList
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.utils.DeviceRole

class PartyBoostFragment : BaseFragment<PartyBoostViewModel>(), View.OnClickListener,
    MainTabActivity.LanguageChangeListener, PartyBoostSelectedListener, OnActionListener,
    VolumeChangeObserver.VolumeChangeListener {
    companion object {
        const val MSG_UPDATE_LIST = 101
        const val MSG_UPDATE_GROUP_TAB = 103
        const val MSG_HIDE_NEAR_BY_SPEAKER_TAB = 104
        const val MSG_SHOW_ADD_SPEAKER_TAB = 105
        const val MSG_UPDATE_PARTY_BOTT0M_TAB = 106
        const val MSG_RESET_LINK_ACTION = 107
        const val MSG_HIDE_BLE_CONNECTION_ATTEMPT_UI = 108
        const val MSG_REMOVE_USER_SELECTED_PARTY_SUPPORTED_TYPE = 109
        const val MSG_RESET_FIRST_OPEN = 110
        const val MSG_CLEAR_CONNECTED_DEVICE = 111
        const val MSG_DISMISS_PLAY_MUSIC = 112
        const val MSG_NO_CONNECTED_SPEAKER = 113
        const val MSG_UPDATE_NEARBY_UI = 114
        const val MSG_HANDLE_NEARBY_LIST = 115
        const val MSG_HANDLE_CONNECTED_LIST = 116

        const val TAG = "PartyBoostFragment Marcol"
    }

    private lateinit var mainContainer: ConstraintLayout
    private lateinit var bottomMainContainer: ConstraintLayout
    private lateinit var addProductHeader: CustomFontTextView
    private lateinit var productRecyclerView: RecyclerView
    private var mAdapter: PartyBoostProductRecyclerAdapter? = null

    private lateinit var addSpeaker: CustomFontTextView
    private lateinit var addSpeakerDesc: CustomFontTextView

    private lateinit var imagePlayStart: LottieAnimationView
    private lateinit var imagePlayingBg: LottieAnimationView

    private lateinit var discoveringProduct: CustomFontTextView

    private lateinit var partyBoostViewOne: View
    private lateinit var partyBoostViewTwo: View
    private lateinit var partyBoostViewThree: View
    private lateinit var partyBoostViewFour: View
    private lateinit var partyBoostViewFive: View
    private lateinit var partyBoostViewSix: View
    private lateinit var partyBoostViewMore: View

    private lateinit var playMusicContainer: MusicPlayCard
    private lateinit var otherSpeakerContainer: OtherSpeakerCard
    private lateinit var quiteSpeakerContainer: QuiteSpeakerCard
    private lateinit var nearBySpeakerClose: AppCompatImageView
    private lateinit var permissionLayout: PermissionCard
    private lateinit var guidLineContainer: ConstraintLayout
    private lateinit var guideLineTitle: CustomFontTextView
    private lateinit var guideLineDesc: CustomFontTextView
    private lateinit var addSpeakerGuidLineContainer: View
    private lateinit var mainTabViewModel: MainTabViewModel
    private lateinit var partyBoostHeaderText: CustomFontTextView
    private lateinit var partyConstraintLayout: ConstraintLayout
    private lateinit var deviceSize: CustomFontTextView
    private lateinit var deviceSizeContainer: ConstraintLayout
    private lateinit var infoView: ImageView
    private lateinit var partyBoostAuracastSwitch: AppCompatImageView
    private var partyBoostAuracastSwitchinitialized: Boolean = false

    private lateinit var partyBoostCenterView : View


    private lateinit var playMusicDismissDialog: ConstraintLayout
    private lateinit var playMusicDismiss: CustomFontTextView
    private lateinit var playMusicOnYourSpeaker: CustomFontTextView
    private var partyDismissDialogDismissed: Boolean = false

    private lateinit var nearBySpeakerContainer: ConstraintLayout

    private var listBottomDialog: PartyBoostQuitBottomDialog? = null
    private var quitPartyDialog: HmQuitPartyDialogFragment? = null

    private var mVolumeChangeObserver: VolumeChangeObserver? = null
    private var broadCastedDevice: HmDevice? = null
    private var selectedDeviceToShowDetails: HmDevice? = null

    private var shouldResetPartyMode: Boolean = false

    internal var popDialogFragment: HmAddToPlaylistDialogFragment? = null

    private var animateOtherPartyDevices: Boolean = false
    private var animatePartyDevice: Boolean = false
    private var firstTimeAllViewZoomIn: Boolean = false
    private var isBroadcastAvailable: Boolean = false
    private var isTheFirstDeviceFound: Boolean = false

    private var nearByDeviceList = SnapshotArrayList<HmDevice>()
    private var connectedDeviceList = SnapshotArrayList<HmDevice>()
    private var partyBoostGroupDeviceList = SnapshotArrayList<HmDevice>()
    private var roleStatusHashMap = HashMap<String, DeviceRole>()
    private var turnOnPartyBoostHashMap = HashMap<String, Int>()
    private var isConnectedDeviceShow: Boolean = true
    private var continueFunction: Boolean = true
    private var firstOpen: Boolean = true
    private var roleStatusCheckContinue: Boolean = true
    private var partyModeSupportedType = PartyModeSupportedType.NONE
    private var userSelectedPartyMode = HashMap<String, PartyModeSupportedType>()
    private var shouldDelayNeabyPartyCheck: Boolean = true
    private var isFirstTimeModeCheck: Boolean = true
    private var theFirstDeviceMacAddress: String = ""


    private var onResumed: Boolean = false
    private var bluetoothStateReceiver: BroadcastReceiver? = null


    /**
     * Bound to the main looper, so every message runs on the UI thread and may touch the views
     * directly. Messages can still arrive after the view is gone unless onDestroy clears the queue
     * first.
     */
    private val aHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_UPDATE_LIST -> {
                    updateList()
                    // Set only after updateList() has finished, so the flag stays false while a
                    // list update is queued or running.
                    continueFunction = true
                }

                MSG_HIDE_NEAR_BY_SPEAKER_TAB -> {
                    checkAndShowMusicStatus()
                }

                MSG_UPDATE_GROUP_TAB -> {
                    updateList()
                    checkForTurnOnPartyBoostStatus()
                }

                MSG_SHOW_ADD_SPEAKER_TAB -> {
                    Logger.d(
                        TAG,
                        "MSG_SHOW_ADD_SPEAKER_TAB received " + connectedDeviceList.size + " == " + viewModel.partyBtConnectedDeviceList.isEmpty()
                    )

                    // While the permission card is showing, the add-speaker guide is not shown
                    // over it.
                    if (permissionLayout.visibility == View.VISIBLE)
                        return

                    if (connectedDeviceList.size == 0) {
                        closeAllView()
                        // If the guideline container is already visible, it keeps the screen and
                        // the add-speaker guide stays hidden.
                        if (guidLineContainer.visibility != View.VISIBLE) {
                            addSpeakerGuidLineContainer.visibility = View.VISIBLE
                            imagePlayStart.visibility = View.GONE
                            imagePlayingBg.visibility = View.GONE
                            deviceSizeContainer.visibility = View.GONE
                            mainContainer.background = null
                        }
                    }
                }

                MSG_UPDATE_PARTY_BOTT0M_TAB -> {
                    checkForTurnOnPartyBoostStatus(true)
                }

                MSG_RESET_LINK_ACTION -> {
                    viewModel.linkAction.set(0)
                }

                MSG_HIDE_BLE_CONNECTION_ATTEMPT_UI -> {
                    //Hide the call quit dialoge
                    dismissCallQuitDialog()
                }

                MSG_REMOVE_USER_SELECTED_PARTY_SUPPORTED_TYPE -> {
                    userSelectedPartyMode.clear()
                }

                MSG_RESET_FIRST_OPEN -> {
                    shouldDelayNeabyPartyCheck = false
                }

                MSG_CLEAR_CONNECTED_DEVICE -> {
                    // An empty list needs neither clearing nor a redraw.
                    if (connectedDeviceList.size > 0) {
                        clearConnectedListData()
                        updateList()
                    }
                }

                MSG_DISMISS_PLAY_MUSIC -> {
                    // Once the user has dismissed the play-music prompt, later messages do not
                    // bring it back.
                    if (!partyDismissDialogDismissed) {
                        playMusicDismissDialog.visibility = View.VISIBLE
                    }
                }

                MSG_NO_CONNECTED_SPEAKER -> {
                    handleNoBTConnectedState()

                }

                MSG_UPDATE_NEARBY_UI -> {
                    updateList()}

                MSG_HANDLE_NEARBY_LIST ->{
                    // Unchecked cast: whoever sends this message must put a
                    // SnapshotArrayList<HmDevice> in obj, or this throws ClassCastException on the
                    // UI thread.
                    handleNearByList(msg.obj as SnapshotArrayList<HmDevice>)

                }

                MSG_HANDLE_CONNECTED_LIST ->{
                    handleConnectedList(msg.obj as SnapshotArrayList<HmDevice>)
                }
            }
        }
    }

    private var stopAnimatingOtherDevices: Boolean = true

    override fun createViewModel(): PartyBoostViewModel {
        // Scoped to this fragment's own store, so the view model lives and dies with the fragment.
        return ViewModelProvider(
            this.viewModelStore,
            BaseViewModelFactory.getInstance() as ViewModelProvider.Factory
        )[PartyBoostViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so this instance is shared with the activity and any other
        // fragment that asks for it.
        mainTabViewModel = ViewModelProvider(requireActivity())[MainTabViewModel::class.java]
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val contentView = inflater.inflate(
            R.layout.fragment_party_boost, null, false
        )
        initView(contentView)
        bluetoothStateReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (BluetoothAdapter.ACTION_STATE_CHANGED == intent.action) {
                    // A missing extra falls back to ERROR, which never equals STATE_ON, so nothing
                    // happens.
                    val state = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR
                    )
                    if (state == BluetoothAdapter.STATE_ON && JBLConnectPreferences.getBoolean(
                            "USER_GUIDE_LINE",
                            activity
                        )
                    ) {
                        // Runs the same refresh as coming back to the screen, but only after
                        // Bluetooth turns on and the user has finished the guide.
                        this@PartyBoostFragment.onResume()
                    }
                }
            }
        }
        val filter = IntentFilter()
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        // Registered on the activity, not the fragment, so it must be unregistered through the
        // activity in onDestroy.
        requireActivity().registerReceiver(bluetoothStateReceiver, filter)
        return contentView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears pending delayed work first, so no queued message or runnable reaches views after
        // destruction.
        viewModel.removeCallbacksAndMessages()
        aHandler.removeCallbacksAndMessages(null)
        if (mVolumeChangeObserver != null)
            mVolumeChangeObserver!!.unregisterReceiver()

        // Unregistering needs the same activity; if the fragment is already detached, this step is
        // skipped.
        if (bluetoothStateReceiver != null && activity != null) {
            activity?.unregisterReceiver(bluetoothStateReceiver)
        }

    }


    override fun onResume() {
        Logger.d(TAG,"onResume called ");
        super.onResume()

        // Animation choice: no connected speaker hides both animations. A primary device shows the
        // playing background. Otherwise only the first resume plays the start animation, and later
        // resumes show the static background.
        if (connectedDeviceList.size == 0) {
            imagePlayingBg.visibility = View.GONE
            imagePlayStart.visibility = View.GONE
        } else {
            if (hasPrimaryDevice()) {
                imagePlayStart.visibility = View.GONE
                imagePlayingBg.visibility = View.VISIBLE
                imagePlayingBg.playAnimation()
            } else {

                if (firstOpen) {
                    imagePlayingBg.visibility = View.GONE
                    imagePlayStart.visibility = View.VISIBLE
                    imagePlayStart.playAnimation()
                } else {
                    imagePlayStart.visibility = View.GONE
                    imagePlayingBg.visibility = View.VISIBLE
                }
            }
        }
        // Cleared after the first pass, so the start animation plays at most once per fragment
        // instance.
        firstOpen = false

        onRefresh()
        if (mVolumeChangeObserver != null)
            mVolumeChangeObserver!!.registerReceiver()

        // Nearby party checks are delayed for the first second after each resume.
        aHandler.sendEmptyMessageDelayed(MSG_RESET_FIRST_OPEN, 1000)

        // True only during the first second after a resume. Each resume posts its own reset.
        onResumed = true
        aHandler.postDelayed({ onResumed = false }, 1000)

        // Until the user guide has been completed, every resume offers the create-party dialog.
        if (!JBLConnectPreferences.getBoolean("USER_GUIDE_LINE", requireActivity() as Context)) {
            showCreatePartyDialog()
        }

        if (viewModel.isAllPermissionGranted(requireContext())) {
            initGuidLineView()
        }
    }

    override fun assignMainDevice() {
        // Without a stored primary address, nothing is assigned and mainDevice keeps its previous
        // value.
        val partyPrimaryDev = SPHelper.getString(context, "KEY_PRIMARY_MAC_ADDRESS", "")
        try {
            if (!TextUtils.isEmpty(partyPrimaryDev)) {
                viewModel.partyBtConnectedDeviceList?.forEach { device ->
                    if (device.role != DeviceRole.NORMAL) {
                        // The stored address may be either the BLE address or the classic MAC.
                        // Both are compared ignoring case.
                        if (partyPrimaryDev.equals(device.bleAddress, true) || partyPrimaryDev.equals(device.deviceMAC, true)) {
                            mainDevice = device
                            viewModel.setPBStatusRequired(false)
                            // Non-local return: forEach is inline, so this leaves assignMainDevice
                            // entirely. The first matching device wins.
                            return
                        }
                    }

                }

            }
        } catch (e: Exception) {
            // Any failure while matching is only logged. mainDevice is left as it was, and the
            // status flag is not changed.
            Logger.d(TAG, e.message)
        }
    }
}
