package com.quavorio.jbl.portable.ui.activities.maintab.partyboost

import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.quavorio.jbl.portable.BaseFragment
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity
import com.quavorio.jbl.portable.ui.activities.maintab.volumeObserver.VolumeChangeObserver
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.ui.customviews.partyboost.MusicPlayCard
import com.quavorio.jbl.portable.ui.customviews.partyboost.OtherSpeakerCard
import com.quavorio.jbl.portable.ui.customviews.partyboost.QuiteSpeakerCard
import com.quavorio.jbl.portable.ui.customviews.permission.PermissionCard
import com.quavorio.jbl.portable.ui.lib.OnActionListener
import com.quavorio.sdk.concurrent.SnapshotArrayList
import com.quavorio.sdk.device.HmDevice

class PartyBoostFragment : BaseFragment<PartyBoostViewModel>(), View.OnClickListener,
    MainTabActivity.LanguageChangeListener, PartyBoostSelectedListener, OnActionListener,
    VolumeChangeObserver.VolumeChangeListener {

    private var mVolumeChangeObserver: VolumeChangeObserver? = null

    private lateinit var permissionLayout: PermissionCard
    private lateinit var infoView: ImageView
    private lateinit var productRecyclerView: RecyclerView
    private lateinit var discoveringProduct: CustomFontTextView
    private lateinit var partyBoostAuracastSwitch: AppCompatImageView
    private lateinit var playMusicDismissDialog: ConstraintLayout
    private lateinit var playMusicDismiss: CustomFontTextView
    private lateinit var playMusicOnYourSpeaker: CustomFontTextView
    private lateinit var partyBoostViewOne: View
    private lateinit var partyBoostViewTwo: View
    private lateinit var partyBoostViewThree: View
    private lateinit var partyBoostViewFour: View
    private lateinit var partyBoostViewFive: View
    private lateinit var partyBoostViewSix: View
    private lateinit var partyBoostViewMore: View
    private lateinit var partyBoostCenterView: View
    private lateinit var otherSpeakerContainer: OtherSpeakerCard
    private lateinit var nearBySpeakerContainer: ConstraintLayout
    private lateinit var guideLineTitle: CustomFontTextView
    private lateinit var guideLineDesc: CustomFontTextView
    private lateinit var addSpeaker: CustomFontTextView
    private lateinit var guidLineContainer: ConstraintLayout
    private lateinit var quiteSpeakerContainer: QuiteSpeakerCard
    private lateinit var playMusicContainer: MusicPlayCard
    private lateinit var partyConstraintLayout: ConstraintLayout
    private lateinit var deviceSizeContainer: ConstraintLayout
    private lateinit var bottomMainContainer: ConstraintLayout
    private lateinit var mainContainer: ConstraintLayout
    private lateinit var imagePlayingBg: LottieAnimationView
    private lateinit var imagePlayStart: LottieAnimationView
    private lateinit var deviceSize: CustomFontTextView
    private lateinit var addSpeakerGuidLineContainer: View
    private var nearBySpeakerClose: AppCompatImageView? = null
    private lateinit var partyBoostHeaderText: CustomFontTextView
    private lateinit var addProductHeader: CustomFontTextView
    private lateinit var addSpeakerDesc: CustomFontTextView

    private lateinit var mAdapter: PartyBoostProductRecyclerAdapter
    /**
     * These lists are read by copying their snapshot while holding the list's own monitor, as the
     * switch handler does.
     */
    private val nearByDeviceList = SnapshotArrayList<HmDevice>()
    private val connectedDeviceList = SnapshotArrayList<HmDevice>()
    private val partyBoostGroupDeviceList = SnapshotArrayList<HmDevice>()
    /**
     * Starts as NONE; the first tap on the switch selects PARTY_BOOST because every mode other
     * than PARTY_BOOST maps to it.
     */
    private var partyModeSupportedType = PartyModeSupportedType.NONE

    /**
     * Handler() with no Looper argument binds to the Looper of the thread that builds the
     * fragment, so messages posted here run on that thread.
     */
    private val aHandler = Handler()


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
        // Stops any animation the view was set to play when inflated.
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
        // This view is nullable, so the listener is attached only when the layout provides it.
        nearBySpeakerClose?.setOnClickListener(this)
        playMusicDismiss.setOnClickListener(this)
        initRecyclerView()
        initObserver()
        // Any touch on the list cancels pending messages with what 104, and a finger lift also
        // hides the nearby speaker list.
        productRecyclerView.setOnTouchListener { view: View?, motionEvent: MotionEvent? ->
            aHandler.removeMessages(104)
            if (motionEvent?.action == MotionEvent.ACTION_UP) {
                hideNearBySpeakerList()
            }
            // The view keeps its normal touch handling; with no view the event is reported as
            // consumed.
            view?.onTouchEvent(motionEvent) ?: true
        }
        initVolumeObserver()
        initPartyBoostAuracastSwitch()
    }

    private fun initPartyBoostAuracastSwitch() {
        // Tapping the switch flips between PARTY_BOOST and AURACAST and rebuilds the whole party
        // group for the new mode.
        partyBoostAuracastSwitch.setOnClickListener {
            if (partyModeSupportedType == PartyModeSupportedType.PARTY_BOOST) {
                partyModeSupportedType = PartyModeSupportedType.AURACAST
                partyBoostAuracastSwitch.setImageResource(R.drawable.ic_auracast_selected_partyboost)
            } else {
                partyModeSupportedType = PartyModeSupportedType.PARTY_BOOST
                partyBoostAuracastSwitch.setImageResource(R.drawable.ic_partyboost_slected_auracast)
            }
            // The group is emptied first so devices grouped under the previous mode do not carry
            // over.
            partyBoostGroupDeviceList.clear()
            // Only the six numbered slots are hidden; the "more" view and the center view keep
            // their visibility.
            resetPartyAreaView()
            checkAndSetSupportMode(viewModel.partyBtConnectedDeviceList)
            // The view model and the adapter get the new mode only after checkAndSetSupportMode
            // has run with the view model's connected list.
            viewModel.partyModeSupportedType = partyModeSupportedType
            mAdapter.setPartyModeSupportedType(partyModeSupportedType)
            showDeviceFromPartyGroupList(partyBoostGroupDeviceList, true)
            // Candidates are connected devices not already in the group, followed by nearby
            // devices not in the group. For example, connected [A, B], group [B] and nearby [B, C]
            // give [A, C].
            val connectedDevice = SnapshotArrayList<HmDevice>()
            // Each source list is copied while holding its own lock, and the removals are applied
            // to the copy, so the shared lists are never changed here.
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
            // The merged candidates are offered to the group before the bottom list, the
            // add-speaker button and the nearby list are refreshed, so those updates see the
            // rebuilt group.
            addPartyModeDeviceInPartyGroupList(connectedDevice)
            updateBottomList()
            addAndRemoveNearBySpeakerButton()
            showNearbyDevices()
        }
    }

    /**
     * Hides the six device slots so slots from the previous mode stay hidden until they are filled
     * again.
     */
    private fun resetPartyAreaView(){
        partyBoostViewOne.visibility = View.GONE
        partyBoostViewTwo.visibility = View.GONE
        partyBoostViewThree.visibility = View.GONE
        partyBoostViewFour.visibility = View.GONE
        partyBoostViewFive.visibility = View.GONE
        partyBoostViewSix.visibility = View.GONE
    }

    private fun initVolumeObserver() {
        // The fragment registers itself as the listener before the current music volume is
        // requested.
        mVolumeChangeObserver = VolumeChangeObserver()
        mVolumeChangeObserver?.setVolumeChangeListener(this)
        mVolumeChangeObserver?.getCurrentMusicVolume()
    }

}
