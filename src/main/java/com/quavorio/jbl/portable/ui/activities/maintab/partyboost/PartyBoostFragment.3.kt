package com.quavorio.jbl.portable.ui.activities.maintab.partyboost

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.quavorio.jbl.portable.BaseFragment
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.storage.JBLConnectPreferences
import com.quavorio.jbl.portable.ui.activities.ConnectingActivity
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity
import com.quavorio.jbl.portable.ui.activities.maintab.volumeObserver.VolumeChangeObserver
import com.quavorio.jbl.portable.ui.customviews.partyboost.MusicPlayCard
import com.quavorio.jbl.portable.ui.customviews.partyboost.QuiteSpeakerCard
import com.quavorio.jbl.portable.ui.customviews.permission.PermissionCard
import com.quavorio.jbl.portable.ui.fragments.HmCreatePartyDialogFragment
import com.quavorio.jbl.portable.ui.fragments.HmQuitPartyDialogFragment
import com.quavorio.jbl.portable.ui.fragments.HmQuitPartyDialogFragment.Companion.PARTY_ICON
import com.quavorio.jbl.portable.ui.lib.OnActionListener
import com.quavorio.log.Logger
import com.quavorio.sdk.concurrent.SnapshotArrayList
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.utils.DeviceRole
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.LLStereoConnectedType

class PartyBoostFragment : BaseFragment<PartyBoostViewModel>(), View.OnClickListener,
    MainTabActivity.LanguageChangeListener, PartyBoostSelectedListener, OnActionListener,
    VolumeChangeObserver.VolumeChangeListener {
  private lateinit var addSpeakerGuidLineContainer: View
  private lateinit var partyConstraintLayout: ConstraintLayout
  private lateinit var partyBoostAuracastSwitch: AppCompatImageView
  private lateinit var partyBoostCenterView: View
  private lateinit var partyBoostViewOne: View
  private lateinit var partyBoostViewTwo: View
  private lateinit var partyBoostViewThree: View
  private lateinit var partyBoostViewFour: View
  private lateinit var partyBoostViewFive: View
  private lateinit var partyBoostViewSix: View
  private lateinit var partyBoostViewMore: View
  private lateinit var imagePlayStart: LottieAnimationView
  private lateinit var imagePlayingBg: LottieAnimationView
  private lateinit var playMusicContainer: MusicPlayCard
  private lateinit var quiteSpeakerContainer: QuiteSpeakerCard
  private lateinit var nearBySpeakerContainer: ConstraintLayout
  private lateinit var productRecyclerView: RecyclerView
  private lateinit var bottomMainContainer: ConstraintLayout
  private lateinit var guidLineContainer: ConstraintLayout
  private lateinit var playMusicDismissDialog: ConstraintLayout
  private lateinit var mAdapter: PartyBoostProductRecyclerAdapter
  private lateinit var permissionLayout: PermissionCard
  private var quitPartyDialog: HmQuitPartyDialogFragment? = null
  private var partyBoostGroupDeviceList: SnapshotArrayList<HmDevice> = SnapshotArrayList()
  /**
   * Keyed by device MAC; holds the view type of each selected device.
   */
  private var turnOnPartyBoostHashMap: HashMap<String, Int> = HashMap<String, Int>()
  /**
   * True shows connected speakers in the bottom list, false shows nearby ones.
   */
  private var isConnectedDeviceShow = true
  private var partyModeSupportedType = PartyModeSupportedType.NONE
  private var userSelectedPartyMode: HashMap<String?, PartyModeSupportedType?> = HashMap()
  private val aHandler = Handler(Looper.getMainLooper())

  private fun initGuidLineView() {
    if (viewModel.partyBtConnectedDeviceList.isEmpty()) {
      guidLineContainer.visibility = View.GONE
      partyConstraintLayout.visibility = View.GONE
      bottomMainContainer.visibility = View.GONE
      nearBySpeakerContainer.visibility = View.GONE
      partyBoostAuracastSwitch.visibility = View.GONE
      quiteSpeakerContainer.visibility = View.GONE
      playMusicContainer.visibility = View.GONE
      imagePlayingBg.visibility = View.GONE
      imagePlayStart.visibility = View.GONE
      // The add-speaker guide is shown only while the permission card is hidden. INVISIBLE keeps
      // its space in the layout.
      if (permissionLayout.visibility != View.VISIBLE) {
        Logger.d(
            "NO_SPEAKER_ISSUE", "visible ${viewModel.partyBtConnectedDeviceList.size}")
        addSpeakerGuidLineContainer.visibility = View.VISIBLE
      } else {
        addSpeakerGuidLineContainer.visibility = View.INVISIBLE
      }
      // Drops any pending message 112 so it cannot fire once no connected speaker is left.
      aHandler.removeMessages(112)
      playMusicDismissDialog.visibility = View.GONE
    } else {
      guidLineContainer.visibility = View.GONE
      // INVISIBLE rather than GONE, so the layout keeps its size.
      addSpeakerGuidLineContainer.visibility = View.INVISIBLE
      partyConstraintLayout.visibility = View.VISIBLE
      bottomMainContainer.visibility = View.VISIBLE
      if (imagePlayingBg.visibility != View.VISIBLE) {
        imagePlayingBg.visibility = View.VISIBLE
      }
      checkAndShowNearByCloseButton()
    }
  }

  private fun resetCircleViews(isFromNoPartyCheck: Boolean) {
    partyBoostViewOne.visibility = View.INVISIBLE
    partyBoostViewTwo.visibility = View.INVISIBLE
    partyBoostViewThree.visibility = View.INVISIBLE
    partyBoostViewFour.visibility = View.INVISIBLE
    partyBoostViewFive.visibility = View.INVISIBLE
    partyBoostViewSix.visibility = View.INVISIBLE
    partyBoostViewMore.visibility = View.INVISIBLE
    partyBoostCenterView.visibility = View.INVISIBLE
    // The playing animation is stopped and rewound to frame 0 only when the group has no devices.
    if (partyBoostGroupDeviceList.snapshot.isEmpty()) {
      imagePlayingBg.cancelAnimation()
      imagePlayingBg.frame = 0
    }
  }

  private fun initRecyclerView() {
    productRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    // The adapter shares this main-looper handler, so messages from both run on the UI thread.
    mAdapter = PartyBoostProductRecyclerAdapter(requireActivity(), viewModel as PartyBoostViewModel,
      aHandler)
    mAdapter.setSelectedListener(object : PartyBoostProductRecyclerAdapter.OnPartyDeviceItemSelectedListener {
      override fun onSelectedDevice(device: HmDevice?) {
        device?.run {
          // Maps the device MAC to its view type. The entry is removed again when the device is
          // deselected.
          turnOnPartyBoostHashMap[deviceMAC] = viewType
          // Saves the current party mode for this device and queues message 109 for 12 s.
          setSupportPartyMode(this, true, device.isA2dpConnected)
          if (viewType == 3) {
            if (isA2dpConnected && device.role != DeviceRole.NORMAL) {
              // Counts as LL stereo only when the device supports protocol 4 and its group reports
              // LL_STEREO_CONNECTED.
              val isLLStereoConnected: Boolean = DeviceUtils.isSupportFeatureProtocol4(
                  devicePid) && (isLLStereoGroupConnected == LLStereoConnectedType.LL_STEREO_CONNECTED)
              addDeviceInPartyBoost(deviceMAC, isLLStereoConnected)
              // Replaces the 12 s message 109 that setSupportPartyMode queued a moment earlier, so
              // it fires after 3 s instead.
              aHandler.removeMessages(109)
              aHandler.sendEmptyMessageDelayed(109, 3000)
            } else addDeviceInPartyBoost(deviceMAC)
          }
          updateBottomList()
          // Each selection pushes message 106 back, so it fires 20 s after the last selection
          // only.
          aHandler.removeMessages(106)
          aHandler.sendEmptyMessageDelayed(106, 20000)
        }
      }

      override fun onDeselectedDevices(hmDevice: HmDevice?) {
        // A null device leaves the map unchanged.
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

      override fun notSupportedPartyModeDevice(hmDevice: HmDevice?) {
        // A null device throws here.
        showNonCompatiblePartyDevicePopUp(hmDevice!!)
      }

      override fun onLongPress(itemView: View, device: HmDevice?) {}
    })
    productRecyclerView.adapter = mAdapter
  }

  private fun showCreatePartyDialog() {
    val dialog = HmCreatePartyDialogFragment()
    dialog.setListener(
        object : HmCreatePartyDialogFragment.DialogListener {
          override fun onClick() {
            // The guide flag is saved first. The guideline view is rebuilt only when every
            // permission is granted.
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
    // Any type string not listed falls back to no icon.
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
    // Only the most recent quit dialog is kept, so dismissQuitPartyDialog closes just that one.
    quitPartyDialog = dialog
  }

  /**
   * To dismiss quit party dialog
   */
  private fun dismissQuitPartyDialog() {
    quitPartyDialog?.dismiss()
  }

  inner class QuitPartyDialogListener(private val dialog : HmQuitPartyDialogFragment) :
    HmQuitPartyDialogFragment.DialogListener {
    override fun onCancel() {
      dialog.dismiss()
    }

    override fun onClick() {
      viewModel.clearPlayingDevices()
      // A blank device with false only pushes the current mode to the view model and adapter. No
      // per-device entry is saved and no timer is queued.
      setSupportPartyMode(HmDevice(), false, false)
      bottomMainContainer.visibility = View.GONE
      dialog.dismiss()
    }
  }

  /**
   * Records the mode for a user-selected device and mirrors it to the view model and adapter.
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

  fun toDeviceDashboard(hmDevice: HmDevice, isLongTap: Boolean) {
    val intent = Intent(context, ConnectingActivity::class.java)
    intent.putExtra("KEY_DEVICE_HOLDER", hmDevice.connectAddress)
    intent.putExtra("KEY_DEVICE_LONG_TAP", isLongTap)
    // Needed because the activity is started from the application context, which has no task of
    // its own.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    ConnectingActivity.startConnectingActivity(requireContext().applicationContext, intent, hmDevice)
    // Sets the fade transition on the hosting activity.
    requireActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
  }

}
