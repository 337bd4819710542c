package com.quavorio.jbl.portable.ui.activities.maintab.partyboost

import android.os.Handler
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.quavorio.jbl.portable.BaseFragment
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity
import com.quavorio.jbl.portable.ui.activities.maintab.volumeObserver.VolumeChangeObserver
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.ui.customviews.partyboost.OtherSpeakerCard
import com.quavorio.jbl.portable.ui.fragments.HmAddToPlaylistDialogFragment
import com.quavorio.jbl.portable.ui.lib.OnActionListener
import com.quavorio.jbl.portable.utils.PartyUtil
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.sdk.concurrent.SnapshotArrayList
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.utils.DeviceRole
import com.quavorio.sdk.utils.DeviceUtils
import kotlin.math.roundToInt

// The party-boost device tiles, their zoom animations, the other-speakers panel, the quit dialog and the
// product icon loading.
class PartyBoostFragment : BaseFragment<PartyBoostViewModel>(), View.OnClickListener, MainTabActivity.LanguageChangeListener, PartyBoostSelectedListener, OnActionListener, VolumeChangeObserver.VolumeChangeListener {
    private var nearByDeviceList: SnapshotArrayList<HmDevice> = SnapshotArrayList()
    private var connectedDeviceList: SnapshotArrayList<HmDevice> = SnapshotArrayList()
    private var partyBoostGroupDeviceList: SnapshotArrayList<HmDevice> = SnapshotArrayList()
    private var animatePartyDevice: Boolean = false
    private var animateOtherPartyDevices: Boolean = false
    private var stopAnimatingOtherDevices: Boolean = false
    private var continueFunction: Boolean = true
    private var selectedDeviceToShowDetails: HmDevice? = null
    private lateinit var imagePlayingBg: LottieAnimationView
    private lateinit var imagePlayStart: LottieAnimationView
    private lateinit var otherSpeakerContainer: OtherSpeakerCard
    private lateinit var deviceSizeContainer: ConstraintLayout
    private var listBottomDialog: PartyBoostQuitBottomDialog? = null
    private var partyModeSupportedType: PartyModeSupportedType = PartyModeSupportedType.NONE
    private var isBroadcastAvailable: Boolean = false
    private lateinit var aHandler: Handler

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
        // The parameters are copied to vars so the selection branches can adjust the size for this
        // call only.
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
        if (selectedDeviceToShowDetails != null && selectedDeviceToShowDetails?.deviceMAC == it.deviceMAC) {
            constraintLayout.setBackgroundResource(R.drawable.party_boost_selected_bg)
            if (it.viewType == 6 || it.viewType == 7
            ) {
                maxSize += sizeExtra
                minSize += sizeExtra
            } else {
                // Unselected tiles shrink by sizeExtra minus 5, not by sizeExtra. With sizeExtra
                // 20, the selected tile (view type 6 or 7) grows by 20 and the others shrink by
                // 15.
                maxSize -= sizeExtra - 5
                minSize -= sizeExtra - 5
            }
            if (animatePartyDevice) {
                setZoomInAnimation(dragDropView)
                // Cleared after one run so later rebinds of the selected tile don't replay the
                // zoom-in.
                animatePartyDevice = false
            }
        } else {
            if (selectedDeviceToShowDetails != null) {
                maxSize -= sizeExtra - 5
                minSize -= sizeExtra - 5
                if (animateOtherPartyDevices) {
                    // Once stopAnimatingOtherDevices is set, this bind still zooms out but clears
                    // the flag. Later rebinds then leave the other tiles still.
                    if (stopAnimatingOtherDevices)
                        animateOtherPartyDevices = false
                    setZoomOutAnimation(dragDropView)
                }
            }
            constraintLayout.setBackgroundResource(R.drawable.party_boost_bg)
        }
        val layoutParams = constraintLayout.layoutParams
        // Width comes from maxSize and height from minSize, after the selection adjustment above.
        layoutParams.width = requireContext().dipToPixels(maxSize).roundToInt()
        layoutParams.height = requireContext().dipToPixels(minSize).roundToInt()
        constraintLayout.layoutParams = layoutParams
        if (!showMore) {
            if (DeviceUtils.isAdvFormat5Device(it.devicePid)) {
                val layoutParams = productImage.layoutParams
                // These products get an image at 80% of the tile size. The pids in the next branch
                // fill the whole tile. Any other pid keeps its layout's image size.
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
        if (showMore) {
            // The show-more tile tints its image white (SRC_IN) instead of loading a product icon.
            productImage.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.white
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
            // If the panel is already open, its contents are refreshed here, so the list stays
            // current while it is visible.
            if (otherSpeakerContainer.visibility == View.VISIBLE) {
                if (isBroadcastAvailable) {
                    val sortedDevices = getSortedDevices(partyBoostList)
                    // The first four devices are drawn as tiles and the rest go to this panel.
                    // subList(4, size) throws if the list holds fewer than four devices. Broadcast
                    // mode slices the sorted list; otherwise it slices the group list in its own
                    // order.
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

            if (it.role == DeviceRole.MASTER || hasPrimaryDevice()) {
                imagePlayingBg.visibility = View.VISIBLE
                imagePlayStart.visibility = View.GONE
                imagePlayingBg.playAnimation()
                // Repeat count is set to infinite so the playing background loops for as long as a
                // master or primary device exists.
                imagePlayingBg.repeatCount = LottieDrawable.INFINITE
            } else {
                // With no connected devices, the tile and its container are hidden entirely.
                if (connectedDeviceList.size == 0) {
                    imagePlayingBg.visibility = View.GONE
                    imagePlayStart.visibility = View.GONE
                    dragDropView.visibility = View.GONE
                    deviceSizeContainer.visibility = View.GONE
                } else {
                    imagePlayingBg.visibility = View.VISIBLE
                    imagePlayStart.visibility = View.GONE
                    imagePlayingBg.cancelAnimation()
                    // Resets to the first frame so the stopped animation shows a still start
                    // state.
                    imagePlayingBg.frame = 0
                    dismissQuitPartyDialog()
                }
            }
            dragDropView.setOnClickListener { _ ->
                showDeviceDetails(it, true)
                // Details are shown on every click. A tile that is already selected skips the
                // re-selection and its animations.
                if (selectedDeviceToShowDetails != null && selectedDeviceToShowDetails?.deviceMAC == it.deviceMAC) {
                    return@setOnClickListener
                }
                this.selectedDeviceToShowDetails = it
                // Type 6 makes the next bind take the enlarged-size branch for this tile.
                // selectedDeviceToShowDetails must be set before the group list is rebound below,
                // or no tile is marked selected.
                it.viewType =
                    6
                setZoomOutAnimation(dragDropView)
                animatePartyDevice = true
                animateOtherPartyDevices = true
                stopAnimatingOtherDevices = false
                showDeviceFromPartyGroupList(partyBoostGroupDeviceList)
            }
        }
        // Runs on every bind, so a connected non-portable device is disconnected whenever its tile
        // is drawn.
        if (!DeviceUtils.isPortableProduct(it.platform) && it.isConnected) {
            viewModel.disconnectDevice(it)
        }
    }

    private fun setZoomOutAnimation(view: View?) {
        // continueFunction stays false while a zoom runs and returns to true only in
        // onAnimationEnd. A cancelled animation that never ends leaves it false.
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

    private fun showOtherSpeakers(partyBoostGroupDeviceList: MutableList<HmDevice>) {
        // Other open views are closed first, so the panel is the only one showing.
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
        // The other-speakers panel is always hidden when the fragment pauses.
        otherSpeakerContainer.visibility = View.GONE
    }

    private fun dismissCallQuitDialog() {
        // dismissAllowingStateLoss lets the dialog close even after state has been saved. Nulling
        // the field makes a repeated dismiss a no-op.
        listBottomDialog?.dismissAllowingStateLoss()
        listBottomDialog = null
    }

    private fun callQuitDialog(deviceName: String) {
        // Any pending message 108 is removed first, so only one stays queued and it fires 6000 ms
        // after the latest call.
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

    private fun setProductImageResource(hmDevice: HmDevice, image: ImageView) {
        // Auracast devices load the icon from the Auracast path. A null mid is passed as "" to the
        // loader, but the path lookup gets it unchanged. Both branches request 242 by 242.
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
        // Nearby devices are pruned only when that list has entries. The group list is added below
        // in either case.
        if (realList.isNotEmpty()) {
            for (device in list.snapshot) {
                nearByDeviceList.remove(device)
            }
        }
        addPartyModeDeviceInPartyGroupList(list)
    }
}
