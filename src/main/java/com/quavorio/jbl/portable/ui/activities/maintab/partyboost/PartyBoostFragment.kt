/*
 * Drives the party screen. It merges the connected and nearby device lists from the view model
 * into one party group, draws up to five group members as circles around a center slot, and fills
 * a bottom adapter with devices that can still join. LiveData observers copy each list and post it
 * to a main-looper handler, which debounces bursts and runs all later processing on the UI thread.
 * A mode field (NONE, PARTY_BOOST or AURACAST) is set from the first party-capable connected
 * device and filters both the group and the adapter; a switch toggles it when both kinds are
 * present. Flags such as continueFunction, roleStatusCheckContinue and shouldDelayNeabyPartyCheck
 * hold back list adoption while animations or delayed checks run, and delayed handler messages
 * clear them again.
 */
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
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.quavorio.jbl.portable.BaseFragment
import com.quavorio.jbl.portable.BaseViewModelFactory
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.model.ClickEventType
import com.quavorio.jbl.portable.storage.JBLConnectPreferences
import com.quavorio.jbl.portable.storage.SPHelper
import com.quavorio.jbl.portable.ui.activities.ConnectingActivity
import com.quavorio.jbl.portable.ui.activities.addProduct.AddProductActivity
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabViewModel
import com.quavorio.jbl.portable.ui.activities.maintab.faq.FaqActivity
import com.quavorio.jbl.portable.ui.activities.maintab.volumeObserver.VolumeChangeObserver
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.ui.customviews.partyboost.MusicPlayCard
import com.quavorio.jbl.portable.ui.customviews.partyboost.OtherSpeakerCard
import com.quavorio.jbl.portable.ui.customviews.partyboost.QuiteSpeakerCard
import com.quavorio.jbl.portable.ui.customviews.permission.PermissionCard
import com.quavorio.jbl.portable.ui.fragments.HmAddToPlaylistDialogFragment
import com.quavorio.jbl.portable.ui.fragments.HmCreatePartyDialogFragment
import com.quavorio.jbl.portable.ui.fragments.HmQuitPartyDialogFragment
import com.quavorio.jbl.portable.ui.fragments.HmQuitPartyDialogFragment.Companion.PARTY_ICON
import com.quavorio.jbl.portable.ui.lib.OnActionListener
import com.quavorio.jbl.portable.utils.PartyUtil
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.log.Logger
import com.quavorio.sdk.DeviceMgr
import com.quavorio.sdk.concurrent.SnapshotArrayList
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.utils.AuraCastStatus
import com.quavorio.sdk.utils.AuraCastSupportType
import com.quavorio.sdk.utils.DeviceRole
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.LLSSupportType
import com.quavorio.sdk.utils.LLStereoConnectedType
import com.quavorio.sdk.utils.PartyConnectStatus
import java.util.HashMap
import java.util.LinkedList
import kotlin.math.roundToInt


/**
 * Besides being a fragment, it serves as the callback target for clicks, language changes, the
 * party detail and music cards (PartyBoostSelectedListener), the permission card
 * (OnActionListener) and system volume changes.
 */
class PartyBoostFragment : BaseFragment<PartyBoostViewModel>(), View.OnClickListener,
    MainTabActivity.LanguageChangeListener, PartyBoostSelectedListener, OnActionListener,
    VolumeChangeObserver.VolumeChangeListener {

    /**
     * Message codes handled by aHandler. Several call sites post raw numbers instead of these
     * names, for example 104 for MSG_HIDE_NEAR_BY_SPEAKER_TAB, 106 for MSG_UPDATE_PARTY_BOTT0M_TAB
     * and 112 for MSG_DISMISS_PLAY_MUSIC. Renumbering a constant therefore also means changing
     * those literals. The handler is passed to PartyBoostProductRecyclerAdapter, which is why most
     * codes are public.
     */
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
        private const val MSG_SHOW_STATUS = 117

        const val TAG = "PartyBoostFragment Marcol"
    }

    private lateinit var mainContainer: ConstraintLayout
    private lateinit var bottomMainContainer: ConstraintLayout
    private lateinit var addProductHeader: CustomFontTextView
    private lateinit var productRecyclerView: RecyclerView

    private lateinit var mAdapter: PartyBoostProductRecyclerAdapter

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
    private var nearBySpeakerClose: AppCompatImageView? = null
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
    /**
     * Set to true each time the mode switch is made visible. Nothing in this class sets it back to
     * false.
     */
    private var partyBoostAuracastSwitchinitialized: Boolean = false

    private lateinit var partyBoostCenterView : View


    private lateinit var playMusicDismissDialog: ConstraintLayout
    private lateinit var playMusicDismiss: CustomFontTextView
    private lateinit var playMusicOnYourSpeaker: CustomFontTextView
    /**
     * Once the user taps dismiss, MSG_DISMISS_PLAY_MUSIC no longer shows the play-music hint.
     * Nothing in this class resets it, so this holds for the rest of the fragment's life.
     */
    private var partyDismissDialogDismissed: Boolean = false

    private lateinit var nearBySpeakerContainer: ConstraintLayout

    private var listBottomDialog: PartyBoostQuitBottomDialog? = null
    private var quitPartyDialog: HmQuitPartyDialogFragment? = null

    private var mVolumeChangeObserver: VolumeChangeObserver? = null
    /**
     * The device drawn in the center slot while a MASTER is in the group. It is null when no
     * MASTER exists and is passed to the music card so that card can show the broadcaster.
     */
    private var broadCastedDevice: HmDevice? = null
    /**
     * The tile whose details card is open. While it is non-null, showDeviceFromPartyGroupList
     * passes an extra size of 12 dp, so this tile grows and the others shrink.
     */
    private var selectedDeviceToShowDetails: HmDevice? = null

    private var shouldResetPartyMode: Boolean = false

    internal var popDialogFragment: HmAddToPlaylistDialogFragment? = null

    /**
     * One-shot flags for tile animations. animatePartyDevice zooms in the selected tile once.
     * animateOtherPartyDevices zooms out the other tiles until stopAnimatingOtherDevices marks the
     * last tile of the pass.
     */
    private var animateOtherPartyDevices: Boolean = false
    private var animatePartyDevice: Boolean = false
    private var firstTimeAllViewZoomIn: Boolean = false
    private var isBroadcastAvailable: Boolean = false
    private var isTheFirstDeviceFound: Boolean = false

    /**
     * The three working lists. Code often loops over .snapshot while removing from the live list,
     * so the removals do not disturb the loop. connectedDeviceList and nearByDeviceList are
     * replaced wholesale by handleConnectedList and handleNearByList.
     */
    private var nearByDeviceList = SnapshotArrayList<HmDevice>()
    private var connectedDeviceList = SnapshotArrayList<HmDevice>()
    private var partyBoostGroupDeviceList = SnapshotArrayList<HmDevice>()
    /**
     * The last role seen for each group member, keyed by MAC. checkPartyBoostRoleUpdated compares
     * it with the current role to notice role changes and redraw.
     */
    private var roleStatusHashMap = HashMap<String, DeviceRole>()
    /**
     * Devices the user picked in the bottom list, mapped from MAC to the viewType recorded at that
     * moment. checkForTurnOnPartyBoostStatus moves entries through the values 3, 4 and 5. While
     * the map is non-empty, checkAndResetPartyModeStatus does not reset the mode.
     */
    private var turnOnPartyBoostHashMap = HashMap<String, Int>()
    /**
     * Chooses which list addDeviceInPartyBoost searches first: the connected list when true, the
     * nearby list when false. The adapter callbacks showConnectedDevices and showNearByDevices
     * toggle it.
     */
    private var isConnectedDeviceShow: Boolean = true
    /**
     * False while a zoom animation or a delayForStatus wait is running. While it is false, the
     * list handlers do not adopt new lists into the group. The animation end or MSG_SHOW_STATUS
     * sets it back to true.
     */
    private var continueFunction: Boolean = true
    /**
     * Only the first onResume may show the start animation when no MASTER is in the group. Later
     * resumes show the static playing background instead.
     */
    private var firstOpen: Boolean = true
    /**
     * False during the 3 second wait in addDelayForAddPartyModeDeviceInPartyGroupList. While it is
     * false, incoming lists are not adopted, so the same list is not added twice.
     */
    private var roleStatusCheckContinue: Boolean = true
    private var partyModeSupportedType = PartyModeSupportedType.NONE
    /**
     * The mode in force when the user picked each device, keyed by MAC. Message 109 clears the
     * whole map 12 seconds after the last pick, or 3 seconds after an A2DP-connected party-role
     * pick.
     */
    private var userSelectedPartyMode = HashMap<String, PartyModeSupportedType>()
    /**
     * True until 1 second after onResume (MSG_RESET_FIRST_OPEN), or until a mode is chosen. While
     * it is true, handleNearByList keeps the nearby list for display but does not add its devices
     * to the group.
     */
    private var shouldDelayNeabyPartyCheck: Boolean = true
    /**
     * Becomes false the first time a non-empty group is drawn. checkAndUpdatePartyMode only
     * re-derives the mode after that.
     */
    private var isFirstTimeModeCheck: Boolean = true
    /**
     * MAC of the device that decides the mode. An empty value means none. When this MAC is missing
     * from the connected list, updateSwitchStatus hides the switch and resets the mode to NONE.
     */
    private var theFirstDeviceMacAddress: String = ""


    private var onResumed: Boolean = false
    private var bluetoothStateReceiver: BroadcastReceiver? = null


    /**
     * All list processing runs on this main-looper handler. Observers, timers and the adapter
     * therefore reach the shared lists and views on the UI thread, one message at a time. Callers
     * usually remove pending messages of a code before sending it again, so only the latest
     * request of each kind runs.
     */
    private val aHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // Redraws and then lifts the continueFunction gate.
                MSG_UPDATE_LIST -> {
                    updateList()
                    continueFunction = true
                }

                // Fires 6 seconds after the last touch on the bottom list (hideNearBySpeakerList).
                // If two or more devices are in the group, the nearby list is swapped for the
                // music card.
                MSG_HIDE_NEAR_BY_SPEAKER_TAB -> {
                    checkAndShowMusicStatus()
                }

                // Posted by delayUpdateList, 1 second after a picked device was marked 5. The
                // redraw runs before the turn-on check so the check sees the updated group.
                MSG_UPDATE_GROUP_TAB -> {
                    updateList()
                    checkForTurnOnPartyBoostStatus()
                }

                // Posted 5 seconds after checkAddSpeakerDialog found no party-connected device. It
                // shows the add-speaker guide only if the connected list is still empty, the
                // permission card is hidden and the create-party guide is not on screen.
                MSG_SHOW_ADD_SPEAKER_TAB -> {
                    Logger.d(
                        TAG,
                        "MSG_SHOW_ADD_SPEAKER_TAB received " + connectedDeviceList.size + " == " + viewModel.getPartyBtConnectedDeviceList().isEmpty()
                    )

                    if (permissionLayout.visibility == View.VISIBLE)
                        return

                    if (connectedDeviceList.size == 0) {
                        closeAllView()
                        if (guidLineContainer.visibility != View.VISIBLE) {
                            addSpeakerGuidLineContainer.visibility = View.VISIBLE
                            imagePlayStart.visibility = View.GONE
                            imagePlayingBg.visibility = View.GONE
                            deviceSizeContainer.visibility = View.GONE
                            mainContainer.background = null
                        }
                    }
                }

                // Runs 20 seconds after the last pick in the bottom list. Passing true lets the
                // check open the quit bottom dialog for a device whose party did not come on.
                MSG_UPDATE_PARTY_BOTT0M_TAB -> {
                    checkForTurnOnPartyBoostStatus(true)
                }

                // Returns linkAction to 0 one second after removeOnSelectedDevice set it to 2.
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

                // Drops every connected device from the group and the connected list, but only if
                // there is something to clear.
                MSG_CLEAR_CONNECTED_DEVICE -> {
                    if (connectedDeviceList.size > 0) {
                        clearConnectedListData()
                        updateList()
                    }
                }

                // Posted 11 seconds after a group of two or more without a MASTER is drawn. It is
                // skipped once the user has dismissed the hint.
                MSG_DISMISS_PLAY_MUSIC -> {
                    if (!partyDismissDialogDismissed) {
                        playMusicDismissDialog.visibility = View.VISIBLE
                    }
                }

                MSG_NO_CONNECTED_SPEAKER -> {
                    handleNoBTConnectedState()

                }

                MSG_UPDATE_NEARBY_UI -> {
                    updateList()}

                // The obj is the copy built in initObserver. The cast is unchecked, so the payload
                // for 115 and 116 must stay a SnapshotArrayList<HmDevice>.
                MSG_HANDLE_NEARBY_LIST ->{
                    handleNearByList(msg.obj as SnapshotArrayList<HmDevice>)

                }

                MSG_HANDLE_CONNECTED_LIST ->{
                    handleConnectedList(msg.obj as SnapshotArrayList<HmDevice>)
                }

                // End of a delayForStatus wait. It lifts the gate and redraws the circles with the
                // group as it is now.
                MSG_SHOW_STATUS -> {
                    continueFunction = true
                    showDeviceFromPartyGroupList(partyBoostGroupDeviceList)
                }
            }
        }
    }
    private var stopAnimatingOtherDevices: Boolean = false

    /**
     * Scoped to this fragment's own store. mainTabViewModel, fetched in onCreate, is scoped to the
     * activity and therefore shared with MainTabActivity.
     */
    override fun createViewModel(): PartyBoostViewModel {
        return ViewModelProvider(
            this.viewModelStore,
            BaseViewModelFactory.getInstance()
        )[PartyBoostViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainTabViewModel = ViewModelProvider(requireActivity())[MainTabViewModel::class.java]
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Inflated without a parent and not attached; the fragment manager adds the returned view
        // itself.
        val contentView = inflater.inflate(
            R.layout.fragment_party_boost, null, false
        )
        initView(contentView)
        // If the view is created again, the receiver registered last time is unregistered before a
        // new one replaces it. Otherwise two receivers would stay registered and the old one could
        // no longer be removed.
        bluetoothStateReceiver?.let { requireActivity().unregisterReceiver(it) }
        bluetoothStateReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (BluetoothAdapter.ACTION_STATE_CHANGED == intent.action) {
                    val state = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR
                    )
                    // When Bluetooth turns on and the create-party guide was already accepted
                    // (USER_GUIDE_LINE is true), onResume is re-run to refresh lists and views.
                    if (state == BluetoothAdapter.STATE_ON && JBLConnectPreferences.getBoolean(
                            "USER_GUIDE_LINE",
                            activity
                        )
                    ) {
                        this@PartyBoostFragment.onResume()
                    }
                }
            }
        }
        val filter = IntentFilter()
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        requireActivity().registerReceiver(bluetoothStateReceiver, filter)
        return contentView
    }

    /**
     * Pending handler messages are dropped so no delayed callback touches views after the fragment
     * is gone. The volume and Bluetooth receivers are unregistered here as well.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel.removeCallbacksAndMessages()
        aHandler.removeCallbacksAndMessages(null)
        if (mVolumeChangeObserver != null)
            mVolumeChangeObserver!!.unregisterReceiver()

        if (bluetoothStateReceiver != null && activity != null) {
            activity?.unregisterReceiver(bluetoothStateReceiver)
        }

    }


    override fun onResume() {
        Logger.d(TAG,"onResume called ");
        super.onResume()

        // Chooses the background animation from the current lists. No connected devices: neither
        // animation. A MASTER in the group: the looping playing background. Otherwise the start
        // animation on the first resume, then the static playing background.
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
        firstOpen = false

        onRefresh()
        if (mVolumeChangeObserver != null)
            mVolumeChangeObserver!!.registerReceiver()

        // The nearby-party gate is lifted 1 second after each resume. Until then handleNearByList
        // re-posts message 110 and does not add nearby devices to the group.
        aHandler.sendEmptyMessageDelayed(MSG_RESET_FIRST_OPEN, 1000)

        onResumed = true
        aHandler.postDelayed({ onResumed = false }, 1000)

        // The create-party dialog keeps appearing on every resume until its button stores
        // USER_GUIDE_LINE.
        if (!JBLConnectPreferences.getBoolean("USER_GUIDE_LINE", requireActivity() as Context)) {
            showCreatePartyDialog()
        }

        // initGuidLineView decides between the empty-state guide and the party layout, but only
        // once all permissions are granted. Otherwise updateList shows the permission card.
        if (viewModel.isAllPermissionGranted(requireContext())) {
            initGuidLineView()
        }
    }

    /**
     * Restores the main device from the stored primary MAC. The MAC is compared case-insensitively
     * with bleAddress or deviceMAC, but only among party-connected devices whose role is not
     * NORMAL. The return inside forEach leaves the whole method at the first match, because
     * forEach is inline. An empty stored MAC, or no match, leaves mainDevice unchanged.
     */
    override fun assignMainDevice() {
        val partyPrimaryDev = SPHelper.getString(context, "KEY_PRIMARY_MAC_ADDRESS", "")
        try {
            if (!TextUtils.isEmpty(partyPrimaryDev)) {
                viewModel.getPartyBtConnectedDeviceList().forEach { device ->
                    if (device.role != DeviceRole.NORMAL) {
                        if (partyPrimaryDev.equals(device.bleAddress, true) || partyPrimaryDev.equals(device.deviceMAC, true)) {
                            mainDevice = device
                            viewModel.setPBStatusRequired(false)
                            return
                        }
                    }

                }

            }
        } catch (e: Exception) {
            Logger.d(TAG, e.message)
        }
    }


    /**
     * Binds all views and wires the click listeners. It then creates the adapter before the
     * observers, because the observers' handlers call mAdapter.
     */
    private fun initView(contentView: View) {
        permissionLayout = contentView.findViewById(R.id.include_permission)
        productRecyclerView = contentView.findViewById(R.id.recycler_view_product)
        discoveringProduct = contentView.findViewById(R.id.discoveringProduct)
        infoView = contentView.findViewById(R.id.iv_info)
        partyBoostAuracastSwitch = contentView.findViewById(R.id.partyboost_auracast_switch)
        playMusicDismissDialog = contentView.findViewById(R.id.playMusicDismissDialog)
        playMusicDismiss = contentView.findViewById(R.id.playMusicDismiss)
        playMusicOnYourSpeaker = contentView.findViewById(R.id.playMusicOnSpeaker)
        partyBoostViewOne = contentView.findViewById(R.id.partyBoostViewOne)
        partyBoostViewTwo = contentView.findViewById(R.id.partyBoostViewTwo)
        partyBoostViewThree = contentView.findViewById(R.id.partyBoostViewThree)
        partyBoostViewFour = contentView.findViewById(R.id.partyBoostViewFour)
        partyBoostViewFive = contentView.findViewById(R.id.partyBoostViewFive)
        partyBoostViewSix = contentView.findViewById(R.id.partyBoostViewSix)
        partyBoostViewMore = contentView.findViewById(R.id.partyBoostViewMore)
        partyBoostCenterView = contentView.findViewById(R.id.partyBoostCenterView)
        otherSpeakerContainer = contentView.findViewById(R.id.otherSpeakerContainer)
        nearBySpeakerContainer = contentView.findViewById(R.id.nearBySpeakerContainer)
        guideLineTitle = contentView.findViewById(R.id.guideLineTitle)
        guideLineDesc = contentView.findViewById(R.id.guideLineDesc)
        addSpeaker = contentView.findViewById(R.id.addSpeaker)
        guidLineContainer = contentView.findViewById(R.id.guidLineContainer)
        quiteSpeakerContainer = contentView.findViewById(R.id.quiteSpeakerContainer)
        playMusicContainer = contentView.findViewById(R.id.playMusicContainer)
        partyConstraintLayout = contentView.findViewById(R.id.partyConstraintLayout)
        deviceSizeContainer = contentView.findViewById(R.id.deviceSizeContainer)
        bottomMainContainer = contentView.findViewById(R.id.bottomMainContainer)
        mainContainer = contentView.findViewById(R.id.mainContainer)
        imagePlayingBg = contentView.findViewById<View>(R.id.imagePlayingBg) as LottieAnimationView
        imagePlayStart = contentView.findViewById<View>(R.id.imagePlayStart) as LottieAnimationView
        // The start animation stays idle until onResume decides which animation to show.
        imagePlayStart.cancelAnimation()
        deviceSize = contentView.findViewById(R.id.deviceSize)
        addSpeakerGuidLineContainer = contentView.findViewById<View>(R.id.addSpeakerGuidLineContainer)
        nearBySpeakerClose = contentView.findViewById(R.id.nearBySpeakerClose)
        partyBoostHeaderText = contentView.findViewById(R.id.partyBoostHeaderText)
        addProductHeader = contentView.findViewById(R.id.addProductHeader)
        addSpeakerDesc = contentView.findViewById(R.id.addSpeakerDesc)
        deviceSizeContainer.setOnClickListener(this)
        infoView.setOnClickListener(this)
        guideLineTitle.setOnClickListener(this)
        addSpeaker.setOnClickListener(this)
        nearBySpeakerClose?.setOnClickListener(this)
        playMusicDismiss.setOnClickListener(this)
        initRecyclerView()
        initObserver()
        // While the user touches the bottom list, the pending hide (104) is cancelled. Lifting the
        // finger restarts the 6 second timer. The event is still passed to the view's own
        // onTouchEvent, so scrolling and item clicks keep working.
        productRecyclerView.setOnTouchListener { view: View?, motionEvent: MotionEvent? ->
            aHandler.removeMessages(104)
            if (motionEvent?.action == MotionEvent.ACTION_UP) {
                hideNearBySpeakerList()
            }
            view?.onTouchEvent(motionEvent) ?: true
        }
        initVolumeObserver()
        initPartyBoostAuracastSwitch()
    }

    /**
     * Flips the mode, then rebuilds the group under the new mode. The group is cleared, the tiles
     * are hidden, and checkAndSetSupportMode seeds the group with the first connected party device
     * of the new mode. Candidates are then built from connected devices not in the group, followed
     * by nearby devices not in the group. Example: connected A, B and nearby C, with B seeded into
     * the group, gives candidates A, C. addPartyModeDeviceInPartyGroupList adds those that match
     * the mode.
     */
    private fun initPartyBoostAuracastSwitch() {
        partyBoostAuracastSwitch.setOnClickListener {
            if (partyModeSupportedType == PartyModeSupportedType.PARTY_BOOST) {
                partyModeSupportedType = PartyModeSupportedType.AURACAST
                partyBoostAuracastSwitch.setImageResource(R.drawable.ic_auracast_selected_partyboost)
            } else {
                partyModeSupportedType = PartyModeSupportedType.PARTY_BOOST
                partyBoostAuracastSwitch.setImageResource(R.drawable.ic_partyboost_slected_auracast)
            }
            partyBoostGroupDeviceList.clear()
            resetPartyAreaView()
            checkAndSetSupportMode(viewModel.getPartyBtConnectedDeviceList())
            viewModel.setPartyModeSupportedType(partyModeSupportedType)
            mAdapter.setPartyModeSupportedType(partyModeSupportedType)
            showDeviceFromPartyGroupList(partyBoostGroupDeviceList, true)
            val connectedDevice = SnapshotArrayList<HmDevice>()
            synchronized(connectedDeviceList) {
                connectedDeviceList.snapshot.forEach() {
                    connectedDevice.add(it)
                }
            }
            synchronized(partyBoostGroupDeviceList) {
                partyBoostGroupDeviceList.snapshot.forEach() {
                    connectedDevice.remove(it)
                }
            }
            val discoverDevices = SnapshotArrayList<HmDevice>()
            synchronized(nearByDeviceList) {
                nearByDeviceList.snapshot.forEach() {
                    discoverDevices.add(it)
                }
            }
            synchronized(partyBoostGroupDeviceList) {
                partyBoostGroupDeviceList.snapshot.forEach() {
                    discoverDevices.remove(it)
                }
            }
            synchronized(discoverDevices) {
                discoverDevices.snapshot.forEach() {
                    connectedDevice.add(it)
                }
            }
            addPartyModeDeviceInPartyGroupList(connectedDevice)
            updateBottomList()
            addAndRemoveNearBySpeakerButton()
            showNearbyDevices()
        }
    }

    /**
     * Uses GONE, which frees the layout space of the six side tiles. It leaves the more tile and
     * the center tile alone, unlike resetCircleViews.
     */
    private fun resetPartyAreaView(){
        partyBoostViewOne.visibility = View.GONE
        partyBoostViewTwo.visibility = View.GONE
        partyBoostViewThree.visibility = View.GONE
        partyBoostViewFour.visibility = View.GONE
        partyBoostViewFive.visibility = View.GONE
        partyBoostViewSix.visibility = View.GONE
    }

    /**
     * Sets up the volume observer and its listener. Its receiver is registered in onResume and
     * unregistered in onDestroy.
     */
    private fun initVolumeObserver() {
        mVolumeChangeObserver = VolumeChangeObserver()
        mVolumeChangeObserver?.volumeChangeListener = this
        mVolumeChangeObserver?.currentMusicVolume
    }

  /**
   * With no party-connected devices, it hides the whole party layout and shows the add-speaker
   * guide, unless the permission card is showing. It also cancels the pending play-music hint.
   * With devices, it shows the party area and bottom container and hides both guides.
   */
  private fun initGuidLineView() {
    if (viewModel.getPartyBtConnectedDeviceList().isEmpty()) {
      guidLineContainer.visibility = View.GONE
      partyConstraintLayout.visibility = View.GONE
      bottomMainContainer.visibility = View.GONE
      nearBySpeakerContainer.visibility = View.GONE
      partyBoostAuracastSwitch.visibility = View.GONE
      quiteSpeakerContainer.visibility = View.GONE
      playMusicContainer.visibility = View.GONE
      imagePlayingBg.visibility = View.GONE
      imagePlayStart.visibility = View.GONE
      if (permissionLayout.visibility != View.VISIBLE) {
        Logger.d(
            "NO_SPEAKER_ISSUE", "visible ${viewModel.getPartyBtConnectedDeviceList().size}")
        addSpeakerGuidLineContainer.visibility = View.VISIBLE
      } else {
        addSpeakerGuidLineContainer.visibility = View.INVISIBLE
      }
      aHandler.removeMessages(112)
      playMusicDismissDialog.visibility = View.GONE
    } else {
      guidLineContainer.visibility = View.GONE
      addSpeakerGuidLineContainer.visibility = View.INVISIBLE
      partyConstraintLayout.visibility = View.VISIBLE
      bottomMainContainer.visibility = View.VISIBLE
      if (imagePlayingBg.visibility != View.VISIBLE) {
        imagePlayingBg.visibility = View.VISIBLE
      }
      checkAndShowNearByCloseButton()
    }
  }

  /**
   * Uses INVISIBLE rather than GONE, so the hidden tiles keep their space and tiles constrained to
   * them do not move before showDeviceFromPartyGroupList makes the used ones visible. With an
   * empty group, the background animation is stopped at frame 0.
   */
  private fun resetCircleViews(isFromNoPartyCheck: Boolean) {
    partyBoostViewOne.visibility = View.INVISIBLE
    partyBoostViewTwo.visibility = View.INVISIBLE
    partyBoostViewThree.visibility = View.INVISIBLE
    partyBoostViewFour.visibility = View.INVISIBLE
    partyBoostViewFive.visibility = View.INVISIBLE
    partyBoostViewSix.visibility = View.INVISIBLE
    partyBoostViewMore.visibility = View.INVISIBLE
    partyBoostCenterView.visibility = View.INVISIBLE
    if (partyBoostGroupDeviceList.snapshot.isEmpty()) {
      imagePlayingBg.cancelAnimation()
      imagePlayingBg.frame = 0
    }
  }

  /**
   * The adapter gets aHandler, so it can post the same message codes this fragment handles.
   */
  private fun initRecyclerView() {
    productRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    mAdapter = PartyBoostProductRecyclerAdapter(requireActivity(), viewModel as PartyBoostViewModel,
      aHandler)
    mAdapter.setSelectedListener(object : PartyBoostProductRecyclerAdapter.OnPartyDeviceItemSelectedListener {
      // Records the pick in turnOnPartyBoostHashMap and remembers the current mode for it. For
      // viewType 3 it also starts the join. The 20 second MSG_UPDATE_PARTY_BOTT0M_TAB timeout is
      // restarted on every pick.
      override fun onSelectedDevice(device: HmDevice?) {
        device?.run {
          turnOnPartyBoostHashMap[deviceMAC] = viewType
          setSupportPartyMode(this, true, device.isA2dpConnected)
          if (viewType == 3) {
            if (isA2dpConnected && device.role != DeviceRole.NORMAL) {
              // For an A2DP-connected device already in a party role, a BLE connect attempt is
              // sent only when the device supports protocol 4 and reports its LL stereo group as
              // connected. In every other viewType 3 case, addDeviceInPartyBoost sends the
              // attempt.
              val isLLStereoConnected: Boolean = DeviceUtils.isSupportFeatureProtocol4(
                  devicePid) && (isLLStereoGroupConnected == LLStereoConnectedType.LL_STEREO_CONNECTED)
              addDeviceInPartyBoost(deviceMAC, isLLStereoConnected)
              aHandler.removeMessages(109)
              aHandler.sendEmptyMessageDelayed(109, 3000)
            } else addDeviceInPartyBoost(deviceMAC)
          }
          updateBottomList()
          aHandler.removeMessages(106)
          aHandler.sendEmptyMessageDelayed(106, 20000)
        }
      }

      // Forgets the pending pick for this device, then refreshes the bottom list.
      override fun onDeselectedDevices(hmDevice: HmDevice?) {
        turnOnPartyBoostHashMap.remove(hmDevice?.deviceMAC)
        updateBottomList()
      }

      override fun showNearByDevices() {
        isConnectedDeviceShow = false
        updateBottomList()
      }

      override fun showConnectedDevices() {
        isConnectedDeviceShow = true
        updateBottomList()
      }

      override fun notSupportedPartyModeDevice(hmDevice: HmDevice) {
        showNonCompatiblePartyDevicePopUp(hmDevice)
      }

      override fun onLongPress(itemView: View, device: HmDevice) {}
    })
    productRecyclerView.adapter = mAdapter
  }

  /**
   * Accepting the dialog stores USER_GUIDE_LINE, so onResume stops showing it. The guide view is
   * refreshed immediately if permissions allow.
   */
  private fun showCreatePartyDialog() {
    val dialog = HmCreatePartyDialogFragment()
    dialog.setListener(
        object : HmCreatePartyDialogFragment.DialogListener {
          override fun onClick() {
            JBLConnectPreferences.setBoolean("USER_GUIDE_LINE", true, requireContext())
            if (viewModel.isAllPermissionGranted(requireContext())) initGuidLineView()
            dialog.dismiss()
          }
        })
    dialog.show(parentFragmentManager, "KEY_LOUDER_MUSIC_WITH_LONGER_PLAYTIME")
  }

  /**
   * To show quit party dialog
   */
  override fun showQuitPartyDialog(hmDevice: HmDevice) {
    // Maps the string from partySupportType to a dialog icon. An empty string or any other value
    // gives PARTY_ICON.NONE.
    val partyIconType = when (partySupportType(hmDevice)) {
        "soundStick" -> PARTY_ICON.SOUND_STICK
        "partyboost" -> PARTY_ICON.PARTY_BOOST
        "horizon" -> PARTY_ICON.HORIZON
        "auracast" -> PARTY_ICON.AURACAST
        else -> PARTY_ICON.NONE
      }

    val dialog = HmQuitPartyDialogFragment.newInstance(partyIconType)
    dialog.setListener(
        QuitPartyDialogListener(dialog)
    )
    dialog.show(parentFragmentManager, "KEY_LOUDER_MUSIC_WITH_LONGER_PLAYTIME")
    quitPartyDialog = dialog
  }

  /**
   * To dismiss quit party dialog
   */
  private fun dismissQuitPartyDialog() {
    quitPartyDialog?.dismiss()
  }

  /**
   * A user pick stores the mode per MAC and restarts the 12 second timer that clears all picks
   * (message 109). Every call also pushes the current mode to the view model and the adapter.
   */
  private fun setSupportPartyMode(
    hmDevice: HmDevice,
    isForUserSelected: Boolean,
    isUserSelectedBTConnected: Boolean = false
  ) {
     if (isForUserSelected) {
      userSelectedPartyMode[hmDevice.deviceMAC] = partyModeSupportedType
      aHandler.removeMessages(109)
      aHandler.sendEmptyMessageDelayed(109, 12000)
    }
    viewModel.setPartyModeSupportedType(partyModeSupportedType)
    mAdapter.setPartyModeSupportedType(partyModeSupportedType)
  }

  /**
   * Starts the connection screen from the application context. FLAG_ACTIVITY_NEW_TASK is needed
   * because an activity start from a non-activity context requires it.
   */
  fun toDeviceDashboard(hmDevice: HmDevice, isLongTap: Boolean) {
    val intent = Intent(context, ConnectingActivity::class.java)
    intent.putExtra("KEY_DEVICE_HOLDER", hmDevice.connectAddress)
    intent.putExtra("KEY_DEVICE_LONG_TAP", isLongTap)
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    ConnectingActivity.startConnectingActivity(requireContext().applicationContext, intent, hmDevice)
    requireActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
  }

    init {
        Logger.d(TAG, "HomeInit")
    }

    /**
     * Each list observer copies the LiveData value into a fresh SnapshotArrayList and posts it
     * after 200 ms, after removing any pending post of the same code. A burst of updates within
     * 200 ms is therefore processed once, using the last list.
     */
    private fun initObserver() {
        viewModel.getConnectedDeviceList().observe(viewLifecycleOwner, Observer {
            val snapshotList = SnapshotArrayList<HmDevice>()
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
        viewModel.getNearByDeviceList().observe(viewLifecycleOwner, Observer {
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
        // Removes the reported device from a non-empty group and schedules a redraw (114) 100 ms
        // later.
        viewModel.getRemoveDevice().observe(viewLifecycleOwner, Observer {
            synchronized(partyBoostGroupDeviceList) {
                val copyList = partyBoostGroupDeviceList.snapshot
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

        // Reacts only when the first-device MAC actually changes and at least one party-connected
        // device exists. initGuidLineView then swaps the empty-state guide for the party layout.
        mainTabViewModel.firstDeviceMacAddress.observe(viewLifecycleOwner, Observer {
            if (theFirstDeviceMacAddress != it && !viewModel.getPartyBtConnectedDeviceList().isEmpty()) {
                theFirstDeviceMacAddress = it!!
                isTheFirstDeviceFound = true
                initGuidLineView()
            }
        })

        // Mirrors the view model's gate into continueFunction. A true value also posts
        // MSG_SHOW_STATUS at once (delay 0), which redraws the circles.
        viewModel.delayFunctionForProcessStatus.observe(viewLifecycleOwner, Observer {
            continueFunction = it!!
            if (it) {
                delayForStatus(0)
            }
        })
        viewModel.mainDeviceLiveData.observe(viewLifecycleOwner, Observer { device ->
            mainDevice = device
        })
        viewModel.getPBStatusChangeStatus().observe(viewLifecycleOwner, Observer { value ->
            if (value) {
                showDeviceFromPartyGroupList(partyBoostGroupDeviceList)
            }
        })
        viewModel.getBLEDisconnectedDeviceName().observe(viewLifecycleOwner, Observer { deviceMac ->
        })

    }

    /**
     * Empty lists are ignored here; clearing comes from messages 111 and 113 instead. diffList,
     * the addresses not in the previous list, is computed before the list is replaced. This
     * matters because after adoption connectedDeviceList is hmDevices, so the size comparison
     * below is always equal and only diffList or a party-list removal can trigger the refresh.
     * Adoption waits while either gate is closed.
     */
    private fun handleConnectedList(hmDevices: SnapshotArrayList<HmDevice>) {

        try {
            synchronized(connectedDeviceList) {
                if (hmDevices.snapshot.isEmpty()) return;

                val diffList = hmDevices.snapshot.filterNot {
                    connectedDeviceList.snapshot.map { it.connectAddress }
                        .contains(it.connectAddress)
                }
                checkAndResetPartyModeStatus(hmDevices, true)
                var isValidToLoop = continueFunction && roleStatusCheckContinue
                if (isValidToLoop) {
                    connectedDeviceList = hmDevices
                    addDelayForAddPartyModeDeviceInPartyGroupList(hmDevices)
                }

                // The full refresh runs when a connected device dropped out of the party, when new
                // addresses arrived, or when the list was not adopted and its size differs. If no
                // party-connected device is left, the screen falls back to the empty state.
                if (checkAndUpdatePartyList() || diffList.isNotEmpty() || hmDevices.size != connectedDeviceList.size) {
                    if (!viewModel.getPartyBtConnectedDeviceList().isEmpty()) {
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

    /**
     * connectedDeviceBLE holds device hash codes as strings. Any entry whose device is no longer
     * in the connected list is removed. Example: entries {"11","22"} with only the device hashing
     * to 22 still connected leaves {"22"}.
     */
    private fun removeSwitchedOffDevicesFromQuitParty(connectedDeviceList: SnapshotArrayList<HmDevice>) {
        val hashSet = mutableSetOf<String>();
        connectedDeviceList.snapshot.forEach { e -> hashSet.add(e.hashCode().toString()) }
        val switchedOff = QuiteSpeakerCard.connectedDeviceBLE.toSet() - hashSet
        QuiteSpeakerCard.connectedDeviceBLE.removeAll(switchedOff)
    }

    /**
     * Follows the same pattern as handleConnectedList. In addition, nearby devices are not added
     * to the group during the first second after resume, unless a mode is already chosen. Each
     * time this happens, message 110 is posted again so the gate does open.
     */
    private fun handleNearByList(hmDevices: SnapshotArrayList<HmDevice>) {
        try {
            synchronized(nearByDeviceList) {
                if (hmDevices.snapshot.isEmpty()) return;

                val diffList = hmDevices.snapshot.filterNot {
                    nearByDeviceList.snapshot.map { it.connectAddress }
                        .contains(it.connectAddress)
                }
                if (partyModeSupportedType != PartyModeSupportedType.NONE) {
                    shouldDelayNeabyPartyCheck = false
                }
                if (shouldDelayNeabyPartyCheck) {
                    aHandler.sendEmptyMessageDelayed(110, 1000)
                }
                checkAndResetPartyModeStatus(connectedDeviceList)
                var isValidToLoop =
                    continueFunction && roleStatusCheckContinue && !shouldDelayNeabyPartyCheck
                if (isValidToLoop) {
                    nearByDeviceList = hmDevices
                    addDelayForAddPartyModeDeviceInPartyGroupList(hmDevices)
                }

                // The nearby list is stored here even when the gates above skipped the group step,
                // so the bottom list still reflects new nearby devices.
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

    /**
     * Cancels the 20 second turn-on timeout (106) along with any earlier redraw.
     * MSG_UPDATE_GROUP_TAB runs the turn-on check itself.
     */
    private fun delayUpdateList(delay: Long) {
        aHandler.removeMessages(103)
        aHandler.removeMessages(106)
        aHandler.sendEmptyMessageDelayed(103, delay)
    }

    private fun checkMainDeviceUpdate() {
        assignMainDevice();
    }

    /**
     * Closes the list-adoption gate for 2 seconds (delayForStatus). The join then causes no
     * partial redraws; MSG_SHOW_STATUS redraws afterwards.
     */
    private fun addDeviceInPartyBoost(deviceMac: String, shouldSendCommand: Boolean = true) {
        delayForStatus()
        if (isConnectedDeviceShow) {
            addConnectedDeviceInPartyGroupList(deviceMac, false, shouldSendCommand)
        } else {
            addNearByDeviceInPartyGroupList(deviceMac, true, shouldSendCommand)
        }
        updateList()
    }

    /**
     * Marks every group entry with this MAC as viewType 10, which makes setDragDropViewValue show
     * the cover and a progress bar on its tile. It then sends a BLE connect attempt and logs
     * quit_party. toMutableList copies only the list, so the viewType change reaches the shared
     * device objects. If the device was the main device and not LLS, the stored primary MAC is
     * cleared and the speakers are put back on the party channel. updateList runs in finally, even
     * after an exception.
     */
    private fun removePartyBoostData(deviceMac: String) {
        try {
            var hmDevices = viewModel?.getHmDeviceByMac(deviceMac, partyBoostGroupDeviceList)

            if (hmDevices != null && hmDevices.isNotEmpty()) {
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

    /**
     * Without permissions, the permission card replaces the party views, unless the create-party
     * guide is on screen.
     */
    private fun updateList() {
        val isPermissionGranted = viewModel.isAllPermissionGranted(requireContext())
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

    /**
     * Restarts the 6 second timer that swaps the nearby list for the music card (104). If the
     * music card is already visible, its content is refreshed now.
     */
    private fun hideNearBySpeakerList() {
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
            popDialogFragment = null
        }
    }

    /**
     * Only one such dialog exists at a time. popDialogFragment stays non-null until
     * dismissStereoPop or the listener clears it, and further calls do nothing meanwhile.
     */
    private fun showNonCompatiblePartyDevicePopUp(hmDevice: HmDevice) {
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
                setListener(NonCompatiblePartyDeviceDialogListener(this, this@PartyBoostFragment))
                show(this@PartyBoostFragment.parentFragmentManager, "showNonCompatiblePartyDevicePopUp")
            }
        }
    }
    private fun showNonCompatibleDevicePopUp(hmDevice: HmDevice) {
        Logger.d("PartyBoostFragment Tolvan", "showNonCompatiblePopUp called")
        if (popDialogFragment == null) {
            val bundle = Bundle().apply {
                putString("custom", "from_party_boost_list")
            }
            popDialogFragment = HmAddToPlaylistDialogFragment().apply {
                arguments = bundle
                setListener(NonCompatibleDeviceDialogListener(this, this@PartyBoostFragment, hmDevice))
                show(this@PartyBoostFragment.parentFragmentManager, "showNonCompatiblePopUp")
            }
        }
    }

    /**
     * The first A2DP-connected device joined while no main device is set becomes the main device,
     * and its MAC is stored as primary. A MAC not found among connected devices is looked up among
     * nearby devices.
     */
    private fun addConnectedDeviceInPartyGroupList(
        deviceMac: String,
        isNearBy: Boolean,
        shouldSendCommand: Boolean = true
    ) {
        val hmDevice = viewModel?.getHmDeviceByMac(deviceMac, connectedDeviceList)
        if (!hmDevice.isNullOrEmpty()) {
            if (mainDevice == null && hmDevice[0].isA2dpConnected) {
                SPHelper.putString(context, "KEY_PRIMARY_MAC_ADDRESS", hmDevice[0].deviceMAC)
                mainDevice = hmDevice[0]
            }
            handleDeviceInCircle(hmDevice[0], shouldSendCommand)
        } else {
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

    /**
     * Sends the BLE connect attempt and marks PB status as required. It does not put the device
     * into partyBoostGroupDeviceList; addPartyModeDeviceInPartyGroupList does that once a later
     * list shows the device with a non-NORMAL role. Without a command, the adapter's clicks are
     * re-enabled.
     */
    private fun handleDeviceInCircle(hmDevice: HmDevice, shouldSendCommand: Boolean = true) {
        if (shouldSendCommand) {
            viewModel.setPBStatusRequired(true)
            viewModel.attemptBleConnect(hmDevice)
        }
        viewModel.logPartyBoostEventAction(
            "join_party",
            hmDevice,
            partyModeSupportedType
        )
        showDeviceFromPartyGroupList(partyBoostGroupDeviceList)

        if (!shouldSendCommand) {
            mAdapter.setClickEnable(true)
        }
    }

    /**
     * isBroadcastAvailable is true only when some group member has the MASTER role. This flag
     * chooses between the two tile layouts.
     */
    private fun checkAvailableForBroadCastDevice() {
        for (i in partyBoostGroupDeviceList.snapshot) {
            //if any device has master role
            if (i.role == DeviceRole.MASTER) {
                isBroadcastAvailable = true
                return
            }
        }
        isBroadcastAvailable = false
    }

    /**
     * True when any group member is in viewType 6, the value a tile gets when it is tapped.
     */
    private fun checkAvailableForSelectedDevice() : Boolean{
        for (device in partyBoostGroupDeviceList.snapshot) {
            if (device.viewType == 6) {
                return true
            }
        }
        return false
    }

    /**
     * The selected value 6 becomes 7. Every other value except 10 (removal in progress) goes back
     * to 0. Example: viewTypes [6, 3, 10] become [7, 0, 10].
     */
    private fun resetPartyBoostSelectedDevice() {

        for (deviceSize in partyBoostGroupDeviceList.snapshot.indices) {
            if (partyBoostGroupDeviceList.snapshot.toMutableList()[deviceSize].viewType == 6) {
                partyBoostGroupDeviceList.snapshot.toMutableList()[deviceSize].viewType = 7
            } else if (partyBoostGroupDeviceList.snapshot.toMutableList()[deviceSize].viewType != 10) {
                partyBoostGroupDeviceList.snapshot.toMutableList()[deviceSize].viewType = 0
            }
        }
    }

    /**
     * The count shown in the size badge is the adapter's item count. It is 0 while no
     * party-connected device exists.
     */
    private fun getNearbyDeviceCount(): Int {
        return if (viewModel.getPartyBtConnectedDeviceList().isNotEmpty()) {
            mAdapter.itemCount
        } else {
            0
        }
    }

    /**
     * MASTER devices sort first. When an A2DP-connected or auth-verified MASTER exists, ties are
     * broken by A2DP-connected first, then auth-verified first, then MAC. Example: [slave X,
     * master M, slave A] gives [M, A, X]. Without such a master, only the MASTER key is used, and
     * the stable sort keeps list order for the rest.
     */
    private fun getSortedDevices(partyBoostList: SnapshotArrayList<HmDevice>): List<HmDevice> {
        val foundA2dpDevice = partyBoostList.snapshot.toMutableList().find {
            (it.isA2dpConnected || it.isAuthVerified) && it.role == DeviceRole.MASTER
        }
        Logger.d(
            "PartyBoostFragment Jordan",
            "foundA2dpDevice : ${foundA2dpDevice?.deviceName} and isAuthVerified : ${foundA2dpDevice?.isAuthVerified}"
        )
        return if (foundA2dpDevice != null) {
            partyBoostList.snapshot.sortedWith(
                compareBy<HmDevice> { it.role != DeviceRole.MASTER }
                    .thenBy { !it.isA2dpConnected }
                    .thenBy { !it.isAuthVerified }
                    .thenBy { it.deviceMAC })
        } else {
            partyBoostList.snapshot.sortedWith(
                compareBy<HmDevice> {
                    it.role != DeviceRole.MASTER
                }
            )
        }
    }

    /**
     * Draws at most five group members. With a MASTER: slot 0 is the 130 dp center, then viewSix
     * (96), viewTwo (75, top margin 20), viewFour (87, bottom margin 90), and slot 4. Without one:
     * viewOne, viewTwo, viewFour, viewFive and slot 4, all 75. Slot 4 is the more tile when the
     * group has six or more entries. Example: six devices make index 4 the more tile listing
     * indices 4 and 5; five devices give index 4 its own tile.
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
            isFirstTimeModeCheck = false
        }
        checkAvailableForBroadCastDevice()

        checkNearByDeviceSizeContainer()

        // With a broadcaster present, the play-music hint and its pending timer are cancelled,
        // because music is already flowing.
        if (isBroadcastAvailable) {
            checkAndShowNearByCloseButton()

            //Hide the play music dialog
            playMusicDismissDialog.visibility = View.GONE

            aHandler.removeMessages(112)

            /*
            * If broadcast device is available
            * */
            //Master is at 0, other more at n-1 element
            val sortedDevices = getSortedDevices(partyBoostList)
            for (devicePosition in sortedDevices.indices) {
                val currentElement = sortedDevices[devicePosition]
                // The last tile of this pass ends the zoom-out animation of the other tiles.
                if (devicePosition == sortedDevices.size - 1) {
                    stopAnimatingOtherDevices = true
                }
                when (devicePosition) {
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
            // Without a broadcaster, two or more members schedule the play-music hint 11 seconds
            // later. Fewer members cancel it.
            if (partyBoostGroupDeviceList.size >= 2) {
                aHandler.removeMessages(112)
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
        // Each redraw also re-checks whether the mode switch should be shown.
        justUpdateSwitchStatus(connectedDeviceList)

    }

    /**
     * Margins are given in dp and converted to pixels. Every side not passed is reset to 0, so
     * setMargin(view, top = 20f) also clears any earlier bottom margin.
     */
    private fun setMargin(
        view: View,
        left: Float = 0f,
        right: Float = 0f,
        top: Float = 0f,
        bottom: Float = 0f
    ) {
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(
            requireContext().dipToPixels(left).roundToInt(),
            requireContext().dipToPixels(top).roundToInt(),
            requireContext().dipToPixels(right).roundToInt(),
            requireContext().dipToPixels(bottom).roundToInt()
        )
        view.layoutParams = params
    }


    private fun View.show() {
        visibility = View.VISIBLE
    }

    private fun View.hide() {
        visibility = View.GONE
    }

    /**
     * Converts with the display density. Example: 130 dp at density 2.0 gives 260 px, rounded by
     * callers.
     */
    private fun Context.dipToPixels(dipValue: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dipValue,
            resources.displayMetrics
        )
    }

    /**
     * Fills one tile. It shows a progress cover for viewType 10 and resizes the tile for
     * selection: a selected 75 dp tile in viewType 6 or 7 becomes 87, and every other tile becomes
     * 75 − (12 − 5) = 68. It then sizes the product image and shows the music icon for the MASTER.
     * It also wires the click to open either the more list or the details card.
     */
    private fun setDragDropViewValue(
        it: HmDevice,
        dragDropView: View,
        showMore: Boolean,
        partyBoostList: SnapshotArrayList<HmDevice>,
        maxSize: Float,
        minSize: Float,
        isSingleProduct: Boolean,
        sizeExtra: Float
    ) {
        var maxSize = maxSize
        var minSize = minSize
        val productSize = dragDropView.findViewById<CustomFontTextView>(R.id.tv_product_size)
        val productName = dragDropView.findViewById<CustomFontTextView>(R.id.tv_product_name)
        val productImage = dragDropView.findViewById<ImageView>(R.id.iv_product)
        val productCover = dragDropView.findViewById<ImageView>(R.id.iv_product_cover)
        val progressBar = dragDropView.findViewById<ProgressBar>(R.id.progressBar)
        val imageView = dragDropView.findViewById<ImageView>(R.id.bleIcon)
        val musicIcon = dragDropView.findViewById<ImageView>(R.id.iv_music_icon)
        val constraintLayout = dragDropView.findViewById<ConstraintLayout>(R.id.constraintLayout)
        if (it.viewType == 10) {
            productCover.visibility = View.VISIBLE
            progressBar.visibility = View.VISIBLE
        } else {
            productCover.visibility = View.GONE
            progressBar.visibility = View.GONE
        }
        // The selected tile is drawn with the selected background. It grows only when its viewType
        // is 6 or 7, and otherwise shrinks like the rest.
        if (selectedDeviceToShowDetails != null && selectedDeviceToShowDetails?.deviceMAC == it.deviceMAC) {
            constraintLayout.setBackgroundResource(R.drawable.party_boost_selected_bg)
            if (it.viewType == 6 || it.viewType == 7
            ) {
                maxSize += sizeExtra
                minSize += sizeExtra
            } else {
                maxSize -= sizeExtra - 5
                minSize -= sizeExtra - 5
            }
            // The zoom-in plays only on the redraw right after a tap, because the flag is cleared
            // at once.
            if (animatePartyDevice) {
                setZoomInAnimation(dragDropView)
                animatePartyDevice = false
            }
        } else {
            if (selectedDeviceToShowDetails != null) {
                maxSize -= sizeExtra - 5
                minSize -= sizeExtra - 5
                if (animateOtherPartyDevices) {
                    if (stopAnimatingOtherDevices)
                        animateOtherPartyDevices = false
                    setZoomOutAnimation(dragDropView)
                }
            }
            constraintLayout.setBackgroundResource(R.drawable.party_boost_bg)
        }
        val layoutParams = constraintLayout.layoutParams
        layoutParams.width = requireContext().dipToPixels(maxSize).roundToInt()
        layoutParams.height = requireContext().dipToPixels(minSize).roundToInt()
        constraintLayout.layoutParams = layoutParams
        if (!showMore) {
            // The product image is 80% of the tile for advertising-format-5 devices and 100% for
            // the listed pids. Other pids keep the image size from the layout.
            if (DeviceUtils.isAdvFormat5Device(it.devicePid)) {
                val layoutParams = productImage.layoutParams
                layoutParams.width = requireContext().dipToPixels(maxSize * .8f).roundToInt()
                layoutParams.height = requireContext().dipToPixels(minSize * .8f).roundToInt()
                productImage.layoutParams = layoutParams
            } else if (DeviceUtils.isClip5Pid(it.devicePid) || DeviceUtils.isGo4Pid(
                    it.devicePid
                ) || DeviceUtils.isGo4DuoLeftPid(it.devicePid)
                || DeviceUtils.isGo4DuoRightPid(it.devicePid)
                || DeviceUtils.isCharge5Pid(it.devicePid)
            ) {
                val layoutParams = productImage.layoutParams
                layoutParams.width = requireContext().dipToPixels(maxSize * 1f).roundToInt()
                layoutParams.height = requireContext().dipToPixels(minSize * 1f).roundToInt()
                productImage.layoutParams = layoutParams
            }
        }
        dragDropView.visibility = View.VISIBLE
        if (it.role == DeviceRole.MASTER) {
            musicIcon.visibility = View.VISIBLE
        } else {
            musicIcon.visibility = View.GONE
        }
        // The more tile tints its icon white. If the more card is already open, its list is
        // refreshed from index 4 of the sorted or unsorted group, whichever this layout used. A
        // tap on the tile opens the card with that list.
        if (showMore) {
            productImage.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.white
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
            if (otherSpeakerContainer.visibility == View.VISIBLE) {
                if (isBroadcastAvailable) {
                    val sortedDevices = getSortedDevices(partyBoostList)
                    otherSpeakerContainer.otherRecyclerAdapter.refresh(sortedDevices.subList(4,sortedDevices.size)
                        .toMutableList())
                }else{
                    otherSpeakerContainer.otherRecyclerAdapter.refresh(
                        partyBoostGroupDeviceList.snapshot.toMutableList().subList(4,partyBoostGroupDeviceList.size)
                    )
                }
            }
            dragDropView.setOnClickListener { _ ->
                otherSpeakerContainer.visibility = View.VISIBLE
                deviceSizeContainer.visibility = View.GONE
                if (isBroadcastAvailable) {
                    val sortedDevices = getSortedDevices(partyBoostList)
                    showOtherSpeakers(
                        sortedDevices.subList(4, sortedDevices.size)
                            .toMutableList()
                    )
                } else {
                    showOtherSpeakers(
                        partyBoostGroupDeviceList.snapshot.toMutableList()
                            .subList(4, partyBoostGroupDeviceList.size)
                    )
                }
            }
        } else {
            productImage.visibility = View.VISIBLE
            productName.text = it.deviceName
            setProductImageResource(it, productImage)
            productSize.visibility = View.GONE

            // A MASTER tile, or any MASTER in the group, keeps the playing animation looping.
            // Otherwise the background is frozen at frame 0, or hidden along with this tile when
            // no device is connected.
            if (it.role == DeviceRole.MASTER || hasPrimaryDevice()) {
                imagePlayingBg.visibility = View.VISIBLE
                imagePlayStart.visibility = View.GONE
                imagePlayingBg.playAnimation()
                imagePlayingBg.repeatCount = LottieDrawable.INFINITE
            } else {
                if (connectedDeviceList.size == 0) {
                    imagePlayingBg.visibility = View.GONE
                    imagePlayStart.visibility = View.GONE
                    dragDropView.visibility = View.GONE
                    deviceSizeContainer.visibility = View.GONE
                } else {
                    imagePlayingBg.visibility = View.VISIBLE
                    imagePlayStart.visibility = View.GONE
                    imagePlayingBg.cancelAnimation()
                    imagePlayingBg.frame = 0
                    dismissQuitPartyDialog()
                }
            }
            // A tap first opens the details card. Tapping the tile that is already selected stops
            // there. A new selection sets viewType 6, zooms this tile out, arms the zoom-in and
            // the other tiles' zoom-out, and redraws.
            dragDropView.setOnClickListener { _ ->
                showDeviceDetails(it, true)
                if (selectedDeviceToShowDetails != null && selectedDeviceToShowDetails?.deviceMAC == it.deviceMAC) {
                    return@setOnClickListener
                }
                this.selectedDeviceToShowDetails = it
                it.viewType =
                    6
                setZoomOutAnimation(dragDropView)
                animatePartyDevice = true
                animateOtherPartyDevices = true
                stopAnimatingOtherDevices = false
                showDeviceFromPartyGroupList(partyBoostGroupDeviceList)
            }
        }
        // Whenever a connected device whose platform is not portable is drawn, it is disconnected
        // through the view model.
        if (!DeviceUtils.isPortableProduct(it.platform) && it.isConnected) {
            viewModel.disconnectDevice(it)
        }
    }

    /**
     * The list gate stays closed while the animation runs, so a list update cannot redraw the
     * tiles mid-animation. onAnimationEnd reopens it.
     */
    private fun setZoomOutAnimation(view: View?) {
        continueFunction = false
        val zoomOutAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.zoom_out)
        view?.startAnimation(zoomOutAnimation)
        zoomOutAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {
            }

            override fun onAnimationEnd(p0: Animation?) {
                continueFunction = true
            }

            override fun onAnimationRepeat(p0: Animation?) {
            }
        })
    }

    private fun setZoomInAnimation(view: View?) {
        continueFunction = false
        val myAnim: Animation = AnimationUtils.loadAnimation(requireContext(), R.anim.zoom_in)
        view?.startAnimation(myAnim)
        myAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {

            }

            override fun onAnimationEnd(p0: Animation?) {
                continueFunction = true
            }

            override fun onAnimationRepeat(p0: Animation?) {
            }
        })
    }

    /**
     * Hides the other cards, fills the more card with the given tail of the group and logs the
     * event.
     */
    private fun showOtherSpeakers(partyBoostGroupDeviceList: MutableList<HmDevice>) {
        closeAllView()
        otherSpeakerContainer.visibility = View.VISIBLE
        otherSpeakerContainer.setDevice(partyBoostGroupDeviceList)
        otherSpeakerContainer.setListener(this)
        viewModel.logPartyBoostEventAction(
            "show_party_device_more",
            null,
            partyModeSupportedType
        )
    }

    override fun onPause() {
        super.onPause()
        otherSpeakerContainer.visibility = View.GONE
    }

    /**
     * Uses dismissAllowingStateLoss, so a dismissal triggered by the 6 second timer does not fail
     * if the state has already been saved.
     */
    private fun dismissCallQuitDialog() {
        listBottomDialog?.dismissAllowingStateLoss()
        listBottomDialog = null
    }

    /**
     * The bottom dialog closes by itself after 6 seconds (message 108). Any of its three buttons
     * dismisses it too.
     */
    private fun callQuitDialog(deviceName: String) {
        aHandler.removeMessages(108)
        aHandler.sendEmptyMessageDelayed(108, 6000)

        val hmAddToPlaylistDialogFragment = PartyBoostQuitBottomDialog()
        hmAddToPlaylistDialogFragment.setListener(this)
        hmAddToPlaylistDialogFragment.setDeviceName(deviceName)
        hmAddToPlaylistDialogFragment.setListener(object : HmAddToPlaylistDialogFragment.DialogListener {
                override fun onConfirm() {
                    dismissCallQuitDialog()
                }

                override fun onSubConfirm() {
                    dismissCallQuitDialog()
                }

                override fun onCancel() {
                    dismissCallQuitDialog()
                }
            })
        listBottomDialog = hmAddToPlaylistDialogFragment
        hmAddToPlaylistDialogFragment.show(parentFragmentManager, listBottomDialog?.tag)
    }

    /**
     * An AURACAST-type device loads its icon from the auracast icon path for its pid and mid;
     * other devices use the general loader. A missing mid is passed as an empty string, and both
     * loaders request a 242 × 242 image.
     */
    private fun setProductImageResource(hmDevice: HmDevice, image: ImageView) {
        if (PartyModeSupportedType.AURACAST == PartyUtil.getPartyModeTypeOfDevice(hmDevice)) {
            UiUtils.loadProductIconOtherDevices(
                requireContext().applicationContext,
                image,
                hmDevice.devicePid,
                hmDevice.deviceMid
                    ?: "",
                R.drawable.default_speaker_color,
                242,
                242,
                DeviceUtils.getAuracastProductIconPath(hmDevice.devicePid, hmDevice.deviceMid)
            )
        } else {
            UiUtils.loadProductIcon(
                requireContext().applicationContext,
                image,
                hmDevice,
                R.drawable.default_speaker_color,
                242,
                242
            )
        }
    }

    /**
     * Use to removed the near by devices which are connected devices.
     */
    private fun removeNearByConnectDeviceIfConnectedWithDevice(list: SnapshotArrayList<HmDevice>) {
        val realList = nearByDeviceList.snapshot
        if (realList.isNotEmpty()) {
            for (device in list.snapshot) {
                nearByDeviceList.remove(device)
            }
        }
        addPartyModeDeviceInPartyGroupList(list)
    }

    // Waits before adding party devices while a "20dc" device in a party role is not in Auracast
    private fun addDelayForAddPartyModeDeviceInPartyGroupList(
        list: SnapshotArrayList<HmDevice>
    ) {
        if (partyModeSupportedType == PartyModeSupportedType.NONE) {
            var pDeviceFromNetwork: HmDevice? = null

            list.snapshot.forEach { device ->
                if (device.role != DeviceRole.NORMAL) {
                    if (device.devicePid.equals("20dc", true)) {
                        pDeviceFromNetwork = device
                    }
                }
            }

            // The last non-NORMAL device with pid "20dc" in the list is checked. With no such
            // device, pDeviceFromNetwork is null, and String?.equals on null returns false, so the
            // list is added at once. Only in mode NONE, and only when that device is not in
            // AURACAST status, is the add held back 3 seconds with the gate closed.
            if (pDeviceFromNetwork?.devicePid.equals("20dc", true) &&
                pDeviceFromNetwork?.auraCastStatus != AuraCastStatus.AURACAST
            ) {
                roleStatusCheckContinue = false
                aHandler.postDelayed({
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
        // The return inside the inline forEach leaves the method on the first device that caused a
        // removal. Later devices are not checked in that pass.
        viewModel.btConnectedDeviceList?.forEach { hmDevice ->
            if (refreshPartyList(hmDevice)) {
                return true
            }
        }
        return false
    }

    /**
     * A group entry is dropped when its CRC16 classic-BT address extra equals the new device's,
     * and the new device is NORMAL, or is not in AURACAST status while the mode is AURACAST. An
     * empty stored address never matches.
     */
    private fun refreshPartyList(newDevice: HmDevice): Boolean {
        var isPartyDeviceUnderParty = false
        synchronized(partyBoostGroupDeviceList) {
            partyBoostGroupDeviceList.snapshot.forEach { hmDevice ->
                val groupDeviceAddress =
                    (hmDevice.getExtraInfo("KEY_CRC16_CLASSIC_BT_ADDRESS") as String?) ?: ""
                if (groupDeviceAddress.isNotEmpty() && groupDeviceAddress == ((newDevice.getExtraInfo("KEY_CRC16_CLASSIC_BT_ADDRESS") as String?)
                        ?: "")
                ) {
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

    /**
     * First derives the mode if none is set, or if asked to. Then each device not yet in the group
     * (by connectAddress) and not NORMAL is classified as AURACAST or PARTY_BOOST. It joins the
     * group only when that class equals the current mode, and in AURACAST mode only when it is a
     * valid AC device in AURACAST status. Afterwards the group is pruned, and the adapter is
     * refreshed if no picks are pending.
     */
    private fun addPartyModeDeviceInPartyGroupList(
        list: SnapshotArrayList<HmDevice>, shouldByPassModeCheck: Boolean = false
    ) {
        if (partyModeSupportedType == PartyModeSupportedType.NONE || shouldByPassModeCheck) {
            checkAndSetSupportMode(viewModel.getPartyBtConnectedDeviceList(), shouldByPassModeCheck)
        }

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

                    // Classification example: a device with auraCastSupportType AURACAST, without
                    // NON_PARTY_BOOST_SUPPORT and not in AURACAST status counts as PARTY_BOOST. In
                    // AURACAST mode it is skipped.
                    if (partyModeSupportedType == partyModeSupportType) {
                        // A picked device in pending state 3 that now shows up in a party role
                        // moves to 5. The redraw is then delayed 1 second so
                        // checkForTurnOnPartyBoostStatus can clear it.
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
                                partyBoostGroupDeviceList.add(hmDeviceFromMap)
                                roleStatusHashMap[hmDeviceFromMap.deviceMAC] = hmDeviceFromMap.role
                                isPartyBoostModeDeviceRemoved = true
                            }
                        }
                    }
                }
            }

            // The flag is set when at least one device was added. With a pending state change, the
            // redraw waits 1 second; otherwise it runs now. When nothing was added, only role
            // changes are checked.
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

        // After adding, members that became NORMAL or no longer match the mode are removed.
        removePartyIfPartyBoostOff()

        // With no pending picks, the adapter is refreshed only if its contents actually differ.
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
                    // The match ignores case. A group entry without the address extra is never
                    // removed here.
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
        // Returns true only for party-valid devices. These are either other-platform devices, or
        // devices that pass the auracast-config check and either have NON_PARTY_BOOST_SUPPORT or,
        // when they support AURACAST, are NORMAL or in AURACAST status.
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

    /**
     * A non-empty configured type string for the pid wins. Otherwise: "" for other-platform
     * devices, "auracast" for AURACAST-capable or NON_PARTY_BOOST_SUPPORT devices, and
     * "partyboost" for the rest.
     */
    private fun partySupportType(hmDevice: HmDevice): String {
        val type = DeviceUtils.getAuracastPartyBoostSupport(hmDevice.devicePid)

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

    /**
     * Finds the first non-NORMAL device whose class matches the current mode. If it qualifies and
     * is not yet in the group, the group is reset to just that device and everything is redrawn.
     * The method returns after that first match whether or not it was added. Example: in
     * PARTY_BOOST mode with [NORMAL A, party-boost B, C], the group becomes [B] and C is not
     * examined.
     */
    private fun checkAndSetSupportMode(
        list: List<HmDevice>, shouldByPassModeCheck: Boolean = false
    ) {
        if (partyModeSupportedType == PartyModeSupportedType.NONE || shouldByPassModeCheck) {
            // The switch and the mode are derived again before the devices are classified, so the
            // loop below uses the fresh mode.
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
                    if (!partyBoostGroupDeviceList.contains(device) && !((partyModeSupportedType == PartyModeSupportedType.AURACAST && !isValidACDevice(
                            device
                        )) || ((partyModeSupportedType == PartyModeSupportedType.AURACAST && (device.auraCastStatus != AuraCastStatus.AURACAST)))
                                )
                    ) {
                        partyBoostGroupDeviceList.clear()
                        partyBoostGroupDeviceList.add(device)
                        roleStatusHashMap[device.deviceMAC] = device.role
                        viewModel.setPartyModeSupportedType(partyModeSupportedType)
                        mAdapter.setPartyModeSupportedType(partyModeSupportedType)
                        showDeviceFromPartyGroupList(partyBoostGroupDeviceList, true)
                        updateBottomList()
                        checkForTurnOnPartyBoostStatus()
                    }
                    return
                }
            }
        }
    }

    /**
     * Compares each member's current role with the stored one. On a change, it stores the new role
     * and redraws, once per changed member.
     */
    private fun checkPartyBoostRoleUpdated() {
        //to check PartyBoost device role updates
        if (partyBoostGroupDeviceList.size > 0) {
            for (hmDeviceFromGroup in partyBoostGroupDeviceList.snapshot) {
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

    /**
     * Only with a mode chosen. It shows the switch with the icon of the current mode whenever
     * updateSwitchStatus reports a mix, and hides it otherwise.
     */
    private fun justUpdateSwitchStatus(connectedDeviceList: SnapshotArrayList<HmDevice>) {
        if (partyModeSupportedType != PartyModeSupportedType.NONE) {
            val showSwitch = updateSwitchStatus(connectedDeviceList)

            if (showSwitch) {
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
    }

    /**
     * Runs only with a mode chosen and no picks pending. With a device that supports both kinds:
     * the mode is re-derived if all such devices are in a party, and only the switch is refreshed
     * if any is NORMAL. Without one: a connected-list update whose devices do not match the mode
     * re-derives it, and any other connected-list update refreshes the switch.
     */
    private fun checkAndResetPartyModeStatus(
        connectedDeviceList: SnapshotArrayList<HmDevice>, isFromConnected: Boolean = false
    ) {
        if (partyModeSupportedType != PartyModeSupportedType.NONE && turnOnPartyBoostHashMap.size <= 0) {
            if (isThereMixedDevice2(connectedDeviceList)) {
                if (!isThereMixedDeviceNotInParty2(connectedDeviceList)) {
                    checkAndResetPartyMode(connectedDeviceList)
                } else {
                    justUpdateSwitchStatus(connectedDeviceList)
                }
            } else {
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

    /**
     * True when at least one device in the list has the current mode as its party type.
     */
    private fun isPartyModeMatching(connectedDeviceList: SnapshotArrayList<HmDevice>): Boolean {
        var isPartyModeSupportedFound = false

        connectedDeviceList.snapshot.forEach { hmDevice ->
            if (partyModeSupportedType == PartyUtil.getPartyModeTypeOfDevice(hmDevice)) {
                isPartyModeSupportedFound = true
            }
        }
        return isPartyModeSupportedFound
    }

    /**
     * Counts connected devices as party-boost or auracast; other-platform devices are not counted.
     * The mode goes to NONE when only the other kind is present. Example: mode AURACAST with two
     * plain party-boost speakers gives counts 2 and 0, so the mode becomes NONE and the next add
     * re-derives it. With both counts 0, the screen is also reset to the empty state.
     */
    private fun checkAndResetPartyMode(connectedDeviceList: SnapshotArrayList<HmDevice>) {
        var partyBoostModeDevicesCount = 0
        var auraCastCount = 0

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

        if ((partyBoostModeDevicesCount > 0 && auraCastCount == 0) && partyModeSupportedType != PartyModeSupportedType.PARTY_BOOST) {
            partyModeSupportedType = PartyModeSupportedType.NONE
        } else if ((auraCastCount > 0 && partyBoostModeDevicesCount == 0) && partyModeSupportedType != PartyModeSupportedType.AURACAST) {
            partyModeSupportedType = PartyModeSupportedType.NONE
        } else if (partyBoostModeDevicesCount == 0 && auraCastCount == 0) {
            partyModeSupportedType = PartyModeSupportedType.NONE
            handleNoBTConnectedState()
        }
    }


    /**
     * True when the list holds at least one device counted as auracast and at least one counted as
     * party-boost, using the same rules as checkAndResetPartyMode. Other-platform devices are
     * ignored.
     */
    private fun isThereMixOfACAndPB(partyBtConnectedDeviceList: SnapshotArrayList<HmDevice>): Boolean {
        var identifiedASNonPartyBoostDevice = 0
        var identifiedASPartyBoostDevice = 0
        partyBtConnectedDeviceList.getSnapshot().forEach { device ->
            if (!PartyUtil.checkForOtherPlatformDevices(device.devicePid)) {
                if (device.auraCastSupportType == AuraCastSupportType.AURACAST || DeviceUtils.isSupportedFeature(
                        device.devicePid, "NON_PARTY_BOOST_SUPPORT"
                    )) {

                    if (DeviceUtils.isSupportedFeature(device.devicePid, "NON_PARTY_BOOST_SUPPORT")) {
                        if (DeviceUtils.isVimicroOrActionInAuracastConfig(device.devicePid)) {
                            identifiedASNonPartyBoostDevice += 1
                        }
                    } else {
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
                    identifiedASPartyBoostDevice += 1
                }
            }
        }

        return (identifiedASNonPartyBoostDevice > 0) && (identifiedASPartyBoostDevice > 0)
    }

    /**
     * Also has a side effect: if the first device is not in the list, the switch is hidden and the
     * mode reset to NONE. Otherwise it returns true when a dual-capable device is NORMAL, or when
     * auracast and party-boost devices are both present.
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
     * With exactly one party-connected device that is valid for a party, that device becomes the
     * first device. The mode is then taken from the first device, as long as it is in the given
     * list, and the switch is shown only when updateSwitchStatus finds a mix.
     */
    private fun showPartyBoostAuracastSwitch(devices: SnapshotArrayList<HmDevice>) {
        if (viewModel.getPartyBtConnectedDeviceList().size == 1) {
            if (PartyUtil.isValidDeviceForParty(viewModel.getPartyBtConnectedDeviceList()[0])) {
                isTheFirstDeviceFound = true
                theFirstDeviceMacAddress = viewModel.getPartyBtConnectedDeviceList()[0].deviceMAC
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

    /**
     * True for AURACAST-capable devices without NON_PARTY_BOOST_SUPPORT that pass the
     * auracast-config check and are portable by pid.
     */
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
                DeviceUtils.isVimicroOrActionInAuracastConfig(partyDevice.devicePid) && DeviceUtils.isPortableProductPid(
                    partyDevice.devicePid
                )
            }


        }
        return false
    }


    /**
     * Removes group members that became NORMAL or whose party type differs from the mode. It
     * resets their viewType and forgets their stored role. The redraw happens only if something
     * was removed.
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

        if (removeList.getSnapshot().isEmpty()) {
            return
        }

        removeList.getSnapshot().forEach { device ->
            device.viewType = 0
            roleStatusHashMap.remove(device.deviceMAC)
        }

        synchronized(partyBoostGroupDeviceList) {
            removeList.getSnapshot().forEach { party ->
                partyBoostGroupDeviceList.remove(party)
            }
        }

        updateList()
    }

    /**
     * Re-derives the mode only when the group is empty, no picks are pending and a group has been
     * drawn before.
     */
    private fun checkAndUpdatePartyMode() {
        if (partyBoostGroupDeviceList.getSnapshot().isEmpty() && turnOnPartyBoostHashMap.isEmpty() && !isFirstTimeModeCheck) {
            shouldResetPartyMode = false
            checkAndSetSupportMode(viewModel.getPartyBtConnectedDeviceList())
        }
    }

    /**
     * Builds the bottom list from connected and then nearby devices not in the group, and filters
     * it by the current mode; mode NONE gives an empty list. If the first device is not connected,
     * the empty-state view is shown instead. With checkAndUpdateList, the adapter refreshes only
     * when the lists differ. Example: adapter [A, B] against list [A] gives an intersection of
     * size 1, not 2, so it refreshes.
     */
    private fun addAndRemoveNearBySpeakerButton(checkAndUpdateList: Boolean = false) {
        Logger.d("PartyBoostFragment Rowan", "Show connected list")

        try {
            if (viewModel.getHmDeviceByMac(theFirstDeviceMacAddress, connectedDeviceList)
                    .isEmpty()
            ) {
                Logger.d("PartyBoostFragment Rowan", "connectedList is empty")
                initGuidLineView()
                return
            } else {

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
                list = when (partyModeSupportedType) {
                    PartyModeSupportedType.PARTY_BOOST -> getPBDeviceList(currentList).filterNotNull()
                    PartyModeSupportedType.AURACAST -> getACDeviceList(currentList).filterNotNull()
                    else -> emptyList()
                }

                if (turnOnPartyBoostHashMap.size >= 0) {
                    val mList: MutableList<HmDevice> = mAdapter.getAddDeviceList()
                    val intersectItems = mList.filter { added ->
                        list.any {
                            it.deviceMAC == added.deviceMAC && it.role == added.role && it.deviceName == added.deviceName
                        }
                    }
                    if (checkAndUpdateList) {
                        if (intersectItems.size != mList.size || intersectItems.size != list.size || mList.size != list.size) {
                            mAdapter.refresh(list)
                        }
                    } else {
                        mAdapter.refresh(list)
                        if (selectedDeviceToShowDetails != null) {
                            // If the selected tile's device now appears as a joinable candidate
                            // not in AURACAST status, it has left the party, so the details card
                            // is closed and the nearby list shown.
                            if (list.any {
                                    it.deviceMAC == selectedDeviceToShowDetails?.deviceMAC && it.auraCastStatus != AuraCastStatus.AURACAST
                                }
                            ) {
                                showNearbyDevices()
                                // The selection is cleared, so no tile is drawn as selected.
                                selectedDeviceToShowDetails = null
                            }
                        }
                    }
                }

                checkAndShowNearByCloseButton()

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

                // With connected devices but an empty group, the start animation is shown when
                // neither animation is visible. It is also shown when the add-speaker guide is
                // visible and the playing background is not.
                if (connectedDeviceList.size > 0 && partyBoostGroupDeviceList.size == 0 && imagePlayStart.visibility != View.VISIBLE && imagePlayingBg.visibility != View.VISIBLE) {
                    imagePlayStart.visibility = View.VISIBLE
                } else if (connectedDeviceList.size > 0 && partyBoostGroupDeviceList.size == 0 && addSpeakerGuidLineContainer.visibility == View.VISIBLE && imagePlayingBg.visibility != View.VISIBLE) {
                    imagePlayStart.visibility = View.VISIBLE
                } else if (partyBoostGroupDeviceList.size == 0 && imagePlayingBg.visibility == View.VISIBLE) {
                    // Nothing to change while the playing background is shown
                }
            }
        } catch (e: Exception) {
            Logger.d("PartyBoostFragment Rowan", e.toString())
        }
    }

    /**
     * Keeps portable devices that allow a party. Plain party-boost devices always qualify.
     * AURACAST-capable devices qualify only when connectable or A2DP-connected and not already in
     * AURACAST status while in a party role; NON_PARTY_BOOST_SUPPORT devices never qualify. The
     * set drops duplicates by HmDevice equality.
     */
    private fun getPBDeviceList(deviceList: List<HmDevice>): List<HmDevice?> {
        val deviceListNew: MutableSet<HmDevice?> = mutableSetOf()
        for (device in deviceList) {
            if (DeviceUtils.isPortableProduct(device.platform)) {
                if (device.isAllowParty) {
                    if (device.auraCastSupportType == AuraCastSupportType.AURACAST
                        || DeviceUtils.isSupportedFeature(
                            device.devicePid,
                            "NON_PARTY_BOOST_SUPPORT"
                        )
                    ) {
                        if (!DeviceUtils.isSupportedFeature(
                                device.devicePid,
                                "NON_PARTY_BOOST_SUPPORT"
                            )
                        ) {
                            if (device.isConnectable || device.isA2dpConnected) {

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
     * Keeps party-valid devices that allow a party and count as online. Other-platform devices
     * always pass. The rest pass the auracast-config check and either have
     * NON_PARTY_BOOST_SUPPORT, or are NORMAL or in AURACAST status. As in getPBDeviceList,
     * duplicates collapse in the set.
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

                if (deviceIsOnline && (device.isConnectable || device.isA2dpConnected || device.auraCastSupportType != AuraCastSupportType.AURACAST)) {
                    if (device.isAllowParty) {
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
     * Returns to the no-device state: it forgets the first device and the mode, empties all three
     * lists and the adapter, hides the tiles and shows the guide.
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

    /**
     * Receives string events. "No connected speakers" goes through message 113 so it is handled in
     * order after pending list messages. "No nearby speakers" clears the nearby devices from the
     * group, but only if any are known. A link mode turned off prunes the group at once.
     */
    override fun onChanged(it: Any?) {
        if ("NO_CONNECTED_SPEAKERS_FOUND" == it) {
            Log.d("PartyBoostFragment Robin", "NO_CONNECTED_SPEAKERS_FOUND called")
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
            shouldResetPartyMode = true
            removePartyIfPartyBoostOff()
        } else if ("PAGE_TURN_ON_BT_FRAGMENT" == it) {
            if (guidLineContainer.visibility != View.VISIBLE)
                checkAndCallPermission()
        } else if ("PAGE_GRANT_LOCATION_SERVICE_FRAGMENT" == it) {
            if (guidLineContainer.visibility != View.VISIBLE)
                checkAndCallPermission()
        } else if ("PLAYER_SETTINGS_STATUS" == it) {
            Log.d("PartyBoostFragment Robin", "PLAYER_SETTINGS_STATUS called")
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

    /**
     * The first call shows the permission card; later calls only refresh its text.
     */
    private fun checkAndCallPermission() {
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

    /**
     * The view model's devices are cleared when the fragment stops. On return, onRefresh drops
     * stale devices and the observers refill the lists.
     */
    override fun onStop() {
        super.onStop()
        viewModel.clearDevices()
    }

    /**
     * Shows only the permission card, hiding every party, guide and card view.
     */
    private fun closeAndDisableAllViews() {
        permissionLayout.visibility = View.VISIBLE
        partyConstraintLayout.visibility = View.GONE
        deviceSizeContainer.visibility = View.GONE
        bottomMainContainer.visibility = View.GONE
        guidLineContainer.visibility = View.GONE
        addSpeakerGuidLineContainer.visibility = View.INVISIBLE
        quiteSpeakerContainer.visibility = View.GONE
        otherSpeakerContainer.visibility = View.GONE
        nearBySpeakerContainer.visibility = View.GONE
        playMusicContainer.visibility = View.GONE
    }

    override fun onAction(actionName: ClickEventType) {
        when (actionName) {
            ClickEventType.ACTION_TURN_ON_BLUETOOTH, ClickEventType.ACTION_SHOW_BLUETOOTH_PERMISSION -> {
                (activity as MainTabActivity?)!!.showAccessPermissionFragment()
            }
            ClickEventType.ACTION_TURN_ON_LOCATION -> {
                (activity as MainTabActivity?)!!.showTurnBluetoothFragment()
            }
            else -> {}
        }
    }

    /**
     * When no nearby devices remain, the bottom list switches back to connected devices before the
     * connected list is emptied.
     */
    private fun clearConnectedListData() {
        if (nearByDeviceList.size == 0)
            isConnectedDeviceShow = true

        synchronized(partyBoostGroupDeviceList) {
            for (device in connectedDeviceList.snapshot) {
                partyBoostGroupDeviceList.remove(device)
            }
        }
        connectedDeviceList.clear()
    }

    private fun clearNearByListData() {

        synchronized(partyBoostGroupDeviceList) {
            for (device in nearByDeviceList.snapshot) {
                partyBoostGroupDeviceList.remove(device)
            }
        }
        nearByDeviceList.clear()
    }

    /**
     * quiteClose and deviceSizeContainer both clear the selection and reset the tiles. quiteClose
     * first returns to the music card when the group has two or more members and candidates exist;
     * deviceSizeContainer always shows the nearby list.
     */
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
                selectedDeviceToShowDetails?.viewType = 0
                selectedDeviceToShowDetails = null
                viewModel.logPartyBoostEventAction(
                    "hide_party_device_info",
                    quiteSpeakerContainer.getDevice(),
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
                showNearByDevice(false)
                resetSelectedPartyUI()
                showNearbyDevices()
            }

            R.id.guideLineTitle -> {
                guidLineContainer.hide()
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

    /**
     * Mode NONE counts as auracast for the FAQ screen.
     */
    private fun getAuracastSelectedStatus(): Boolean {
        return when (partyModeSupportedType) {
            PartyModeSupportedType.AURACAST -> true
            PartyModeSupportedType.PARTY_BOOST -> false
            else -> true
        }
    }

    /**
     * Hides every card and the badge, then shows the nearby list only while a device is connected.
     */
    private fun showNearbyDevices() {
        deviceSizeContainer.hide()
        quiteSpeakerContainer.hide()
        otherSpeakerContainer.hide()
        playMusicContainer.hide()
        if (connectedDeviceList.size > 0) nearBySpeakerContainer.show()
        checkAndShowNearByCloseButton()
    }


    /**
     * Shows the party area and bottom container unless the create-party guide is on screen. The
     * nearby list appears only when no other card or guide is visible and nearby devices exist.
     */
    private fun showPartyAndBottomContainer() {
        if (guidLineContainer.visibility != View.VISIBLE) {
            if (partyConstraintLayout.visibility != View.VISIBLE) partyConstraintLayout.show()
        }
        if (guidLineContainer.visibility != View.VISIBLE) {
            if (bottomMainContainer.visibility != View.VISIBLE) bottomMainContainer.show()
        }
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


    /**
     * Clears the selection markers, then redraws so the tiles return to their normal size.
     */
    private fun resetSelectedPartyUI() {
        resetPartyBoostSelectedDevice()
        showDeviceFromPartyGroupList(partyBoostGroupDeviceList)
    }

    /**
     * With two or more group members and candidates in the adapter, the music card is shown
     * instead. Otherwise the nearby list is opened, logged only when it was GONE, and its 6 second
     * hide timer is started.
     */
    private fun showNearByDevice(checkMusicActiveStatus: Boolean) {
        if (checkMusicActiveStatus && partyBoostGroupDeviceList.size >= 2) {
            if (mAdapter.getAddDeviceList().size > 0) {
                closeAllView()
                checkAndShowMusicStatus()
                checkAndShowNearByCloseButton()
                return
            }
        }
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

    /**
     * With a broadcaster, the close button on the nearby list is shown only while candidates
     * exist; without one, only for a group of two or more. The discovering text is shown exactly
     * while the adapter has no candidates.
     */
    private fun checkAndShowNearByCloseButton() {
        if (isBroadcastAvailable) {
            if (mAdapter.getAddDeviceList().size > 0) {
                nearBySpeakerClose?.show()
            } else {
                nearBySpeakerClose?.hide()
            }
        } else {
            if (partyBoostGroupDeviceList.size >= 2) nearBySpeakerClose?.show() else nearBySpeakerClose?.hide()
        }
        if (mAdapter.getAddDeviceList().size > 0) {
            discoveringProduct.hide()
        } else {
            discoveringProduct.show()
        }
    }

    /**
     * Closes the list-adoption gate and reopens it, with a redraw, after the delay. A new call
     * restarts the wait. Example: two calls 1 second apart keep the gate closed 3 seconds in total
     * with the default delay.
     */
    private fun delayForStatus(delayGiven: Long = 2000) {
        continueFunction = false
        aHandler.removeMessages(MSG_SHOW_STATUS)
        aHandler.sendEmptyMessageDelayed(MSG_SHOW_STATUS, delayGiven)
    }

    /**
     * Does nothing while a details card, the more card or either guide is visible. Two or more
     * members show the music card; fewer show the nearby list. Any non-empty group updates the
     * music card's broadcaster and mode.
     */
    private fun checkAndShowMusicStatus() {
        if (!(quiteSpeakerContainer.isVisible || otherSpeakerContainer.isVisible || addSpeakerGuidLineContainer.isVisible || guidLineContainer.isVisible)) {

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
            if (partyBoostGroupDeviceList.size >= 1)
                playMusicContainer.setDeviceDetails(
                    isBroadcastAvailable,
                    broadCastedDevice,
                    partyModeSupportedType
                )
        }
    }
    /**
     * Re-applies the language to every label, then drops stale devices from all three lists and
     * redraws. 300 ms later, without a broadcaster, the visible background plays once more
     * (repeatCount 1); with an empty group it is stopped.
     */
    override fun onRefresh() {
        Logger.v(TAG, "onRefresh called")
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
        // A stored click count of exactly "2" re-evaluates the guide view.
        if (clickCount.equals("2", true))
            initGuidLineView()
        Logger.v(TAG, "connectedDeviceList size before: ${connectedDeviceList.size}")
        doValidateDevice(connectedDeviceList)
        Logger.v(TAG, "connectedDeviceList size after: ${connectedDeviceList.size}")

        Logger.v(TAG, "partyBoostGroupDeviceList size before: ${partyBoostGroupDeviceList.size}")
        doValidateDevice(partyBoostGroupDeviceList)
        Logger.v(TAG, "partyBoostGroupDeviceList size after: ${partyBoostGroupDeviceList.size}")

        Logger.v(TAG, "nearByDeviceList size before: ${nearByDeviceList.size}")
        doValidateDevice(nearByDeviceList)
        Logger.v(TAG, "nearByDeviceList size after: ${nearByDeviceList.size}")
        updateList()
        Handler(Looper.getMainLooper()).postDelayed({
            if (isBroadcastAvailable.not() && imagePlayingBg.visibility == View.VISIBLE) {
                imagePlayingBg.playAnimation()
                Logger.v("DevinHart", "Play anim 3066")
                imagePlayingBg.repeatCount = 1
            } else {
                if (partyBoostGroupDeviceList.snapshot.isEmpty())
                    imagePlayingBg.cancelAnimation()
            }
        }, 300)
    }

    /**
     * Drops devices not seen for longer than the configured deviceDuration, unless they are
     * A2DP-connected. Example: with a duration of 10000 ms, a device last touched 12000 ms ago and
     * not A2DP-connected is removed from DeviceMgr and from the list.
     */
    private fun doValidateDevice(deviceList: SnapshotArrayList<HmDevice>) {
        Logger.d(TAG, "onRefresh doValidateDevice called")
        val currentTimeMillis = System.currentTimeMillis()
        for (device in deviceList.snapshot) {
            Logger.d(
                TAG,
                "onRefresh doValidateDevice called , Time Gap :" + (currentTimeMillis - device.lastTouchTime) + " and currentTimeMillis : " + currentTimeMillis + " and lastTouchTime : " + device.lastTouchTime
            )
            // validate device
            if ( (currentTimeMillis - device.lastTouchTime) > DeviceUtils.appConfig.deviceDuration && (! device.isA2dpConnected())) {
                Logger.d(TAG, "onRefresh doValidateDevice onDeviceOffline device = $device")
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
        selectedDeviceToShowDetails?.viewType = 0
        selectedDeviceToShowDetails = null
        closeAllView()
        if ((hmDevice.isA2dpConnected()) && (viewModel!!.linkAction.getAndSet(2) != 1)) {
            shouldResetPartyMode = true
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

    /**
     * With no party-connected device, the add-speaker guide is scheduled after 5 seconds.
     * Otherwise the guide is hidden and the nearby list shown, provided no other card is visible.
     */
    private fun checkAddSpeakerDialog() {
        if (viewModel!!.getPartyBtConnectedDeviceList().isEmpty()) {
            aHandler.removeMessages(105)
            aHandler.sendEmptyMessageDelayed(
                105,
                5000
            )
        } else {
            addSpeakerGuidLineContainer.visibility = View.INVISIBLE
            if (quiteSpeakerContainer.visibility != View.VISIBLE) if (playMusicContainer.visibility != View.VISIBLE) if (otherSpeakerContainer.visibility != View.VISIBLE) {
                nearBySpeakerContainer.visibility = View.VISIBLE
                checkAndShowNearByCloseButton()
            }
        }
    }

    /**
     * Hides the four cards in the bottom area, leaving the guides and the badge unchanged.
     */
    private fun closeAllView() {
        quiteSpeakerContainer.visibility = View.GONE
        otherSpeakerContainer.visibility = View.GONE
        nearBySpeakerContainer.visibility = View.GONE
        playMusicContainer.visibility = View.GONE
    }

    /**
     * Runs a small state machine over turnOnPartyBoostHashMap, checked against a copy of the
     * connected and nearby devices. The first loop clears one entry that reached 5, or is still 3
     * with a matching viewType. The second loop moves one entry from 4 to 3 and starts its join.
     * Each loop handles at most one device per call, and the 20 second timeout is restarted while
     * picks remain. Example: {A: 5, B: 4} clears A and sends B's join.
     */
    private fun checkForTurnOnPartyBoostStatus(isFromBottomTabUpdate: Boolean = false) {
        try {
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
                    if ((key == device.deviceMAC) && (((value == device.viewType) || (value == 5)) && ((value == 3) || (value == 5)))) {
                        deviceUpdate = true
                        deviceToCheck = device
                        tempDeviceList[index].viewType = 0
                        turnOnPartyBoostHashMap.remove(device.deviceMAC)
                        break@outer
                    }
                }
            }
            // Move the first tracked device in state 4 on to state 3 and add it to the party
            outer@ for ((key, value) in turnOnPartyBoostHashMap) {
                for (index in tempDeviceList.indices) {
                    val device = tempDeviceList[index]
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
                aHandler.removeMessages(106)
                if (turnOnPartyBoostHashMap.size != 0) {
                    aHandler.sendEmptyMessageDelayed(106, 20000)
                }
            }
            if (turnOnPartyBoostHashMap.size == 0) {
                // With no picks pending, the adapter accepts clicks again.
                mAdapter.setClickEnable(true)
            }
            // A cleared device whose party is not reported on, found by the 20 second timeout
            // while tab index 1 is showing, triggers the quit bottom dialog.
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

    /**
     * True when any group member has the MASTER role.
     */
    private fun hasPrimaryDevice(): Boolean {
        for (device in partyBoostGroupDeviceList.snapshot) {
            if (device.role == DeviceRole.MASTER) {
                return true
            }
        }
        return false
    }

    /**
     * Picks this device as the main device for playback and turns off the PB status requirement in
     * the view model.
     */
    override fun connectSelectedDevice(hmDevice: HmDevice) {
        mainDevice = hmDevice
        viewModel.setPBStatusRequired(false)
        viewModel.setMainDevice(hmDevice)
    }

    /**
     * Opens the details card for the device. A request from outside the circles also selects the
     * device and redraws, so its tile shows as selected.
     */
    override fun showDeviceDetails(hmDevice: HmDevice, isFromParty: Boolean) {
        if (!isFromParty) {
            if (selectedDeviceToShowDetails == null || selectedDeviceToShowDetails!!.deviceMAC != hmDevice.deviceMAC) {
                selectedDeviceToShowDetails = hmDevice
            }
            showDeviceFromPartyGroupList(partyBoostGroupDeviceList)
        }
        closeAllView()
        quiteSpeakerContainer.visibility = View.VISIBLE
        checkNearByDeviceSizeContainer()
        quiteSpeakerContainer.setDevice(hmDevice)
        quiteSpeakerContainer.setListener(this)
        viewModel.logPartyBoostEventAction("show_party_device_info", hmDevice, partyModeSupportedType)
    }

    /**
     * The size badge appears only when the adapter has candidates and neither the nearby list nor
     * the more card is open.
     */
    private fun checkNearByDeviceSizeContainer() {
        val count = getNearbyDeviceCount()
        if (count <= 0 || nearBySpeakerContainer.visibility == View.VISIBLE ||
            otherSpeakerContainer.visibility == View.VISIBLE) {
            deviceSizeContainer.visibility = View.GONE
        } else {
            deviceSizeContainer.visibility = View.VISIBLE
        }
    }


    /**
     * The music card's playback and volume buttons are forwarded to the view model. The device
     * argument is not passed on.
     */
    override fun setMusicPlayPause(hmDevice: HmDevice) {
        viewModel?.setMusicPlayPause()
    }

    override fun setMusicPlayNext(hmDevice: HmDevice) {
        viewModel?.setMusicPlayNext()
    }

    override fun setMusicPlayPrevious(hmDevice: HmDevice) {
        viewModel?.setMusicPlayPrevious()
    }

    override fun setMusicPlayVolume(hmDevice: HmDevice, volume: Int) {
        viewModel.setMusicPlayVolume(volume)
    }

    /**
     * A system volume change only asks the view model for the current play status.
     */
    override fun onVolumeChanged(volume: Int, maxVolume: Int, preVolume: Int) {
        viewModel?.getMusicPlayStatus()
    }
}
