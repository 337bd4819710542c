package com.quavorio.jbl.portable.ui.activities.maintab.partyboost

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavorio.jbl.portable.BaseFragment
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity
import com.quavorio.jbl.portable.ui.activities.maintab.volumeObserver.VolumeChangeObserver
import com.quavorio.jbl.portable.ui.customviews.partyboost.OtherSpeakerCard
import com.quavorio.jbl.portable.ui.customviews.partyboost.QuiteSpeakerCard
import com.quavorio.jbl.portable.ui.lib.OnActionListener
import com.quavorio.sdk.concurrent.SnapshotArrayList
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.utils.DeviceRole

// This excerpt holds the party boost fragment's device-selection and playback-control
// handlers, along with the helper that shows or hides the device size container.
// Members used here but declared elsewhere in the class:
//   private fun getNearbyDeviceCount(): Int
//   fun showDeviceFromPartyGroupList(list: SnapshotArrayList<HmDevice>, flag: Boolean = ...)
//   private fun closeAllView()
class PartyBoostFragment : BaseFragment<PartyBoostViewModel>(),
    View.OnClickListener
    , MainTabActivity.LanguageChangeListener
    , PartyBoostSelectedListener, OnActionListener,
    VolumeChangeObserver.VolumeChangeListener {
    companion object

    private lateinit var deviceSizeContainer: ConstraintLayout
    private lateinit var nearBySpeakerContainer: ConstraintLayout
    private lateinit var otherSpeakerContainer: OtherSpeakerCard
    private lateinit var quiteSpeakerContainer: QuiteSpeakerCard

    private var selectedDeviceToShowDetails: HmDevice? = null
    private var partyBoostGroupDeviceList: SnapshotArrayList<HmDevice> = SnapshotArrayList()

    private var partyModeSupportedType= PartyModeSupportedType.NONE

    // True as soon as any device in the party group list has the MASTER role; an empty list gives
    // false.
    private fun hasPrimaryDevice(): Boolean {
        for (device in partyBoostGroupDeviceList.snapshot) {
            if (device.role == DeviceRole.MASTER) {
                return true
            }
        }
        return false
    }

    override fun connectSelectedDevice(hmDevice: HmDevice) {
        mainDevice = hmDevice
        viewModel.setPBStatusRequired(false)
        viewModel.setMainDevice(hmDevice)
    }

    override fun showDeviceDetails(hmDevice: HmDevice, isFromParty: Boolean) {
        if (!isFromParty) {
            // The selection is replaced only when no device is selected or the MAC address
            // differs, so picking the same speaker again keeps the current reference.
            if (selectedDeviceToShowDetails == null || selectedDeviceToShowDetails!!.deviceMAC != hmDevice.deviceMAC) {
                selectedDeviceToShowDetails = hmDevice
            }
            showDeviceFromPartyGroupList(partyBoostGroupDeviceList)
        }
        closeAllView()
        quiteSpeakerContainer.visibility = View.VISIBLE
        // This runs after the visibility changes above because it reads the other containers'
        // visibility.
        checkNearByDeviceSizeContainer()
        quiteSpeakerContainer.setDevice(hmDevice)
        quiteSpeakerContainer.setListener(this)
        viewModel.logPartyBoostEventAction("show_party_device_info", hmDevice, partyModeSupportedType)
    }

    // The size container is hidden when the nearby count is zero or below, or when the nearby or
    // other-speaker card is visible. For example, a count of 3 with both cards hidden shows it.
    private fun checkNearByDeviceSizeContainer() {
        val count = getNearbyDeviceCount()
        if (count <= 0 || nearBySpeakerContainer.visibility == View.VISIBLE ||
            otherSpeakerContainer.visibility == View.VISIBLE) {
            deviceSizeContainer.visibility = View.GONE
        } else {
            deviceSizeContainer.visibility = View.VISIBLE
        }
    }


    // The device argument is unused, as in the other playback handlers.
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

    // The volume values are unused; any change only requests a fresh play status.
    override fun onVolumeChanged(volume: Int, maxVolume: Int, preVolume: Int) {
        viewModel?.getMusicPlayStatus()
    }


}
