/*
 * Shows a bottom-anchored dialog that lists nearby speakers the main device could pair with as a
 * stereo partner, and passes the chosen one to the listener when Create is pressed. onCreateView
 * styles the window, wires views and the adapter in initView, observes speakerPBStatus, and builds
 * the list once right away. The selection is held both in selectedDevice and in each listed
 * device's isSelected flag. The Create button's state depends on the LLS support of the main and
 * selected devices. setMainDevice, and optionally setListener and setSecondaryDevice, must be
 * called before the view is created, because initView hands mainDevice to the adapter and the list
 * builder does nothing without it.
 */
package com.quavorio.jbl.portable.ui.fragments

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.activities.MainPartyBoostActivityViewModel
import com.quavorio.jbl.portable.ui.adapter.MarginItemDecorationExceptLast
import com.quavorio.jbl.portable.ui.adapter.PBStereoMoreSpeakersAdapter
import com.quavorio.jbl.portable.ui.customviews.AppButton
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.log.Logger
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.utils.DeviceRole
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.LLSSupportType

class PBStereoMoreSpeakersFragment : DialogFragment() {

    private val TAG = "PBStereoMoreSpeakersFragment"

    private var mListener: DialogListener? = null
    private var closeButton: ImageView? = null
    private var button1: AppButton? = null
    private var title: CustomFontTextView? = null
    private var desc: CustomFontTextView? = null
    private var productRecyclerView: RecyclerView? = null
    private var mAdapter: PBStereoMoreSpeakersAdapter? = null
    private var selectedDevice: HmDevice? = null
    private var mainDevice: HmDevice? = null
    var viewModel: MainPartyBoostActivityViewModel? = null

    fun setListener(listener: DialogListener) {
        mListener = listener
    }

    fun setMainDevice(device: HmDevice) {
        mainDevice = device
    }

    /**
     * When the main device is LLS, the button is enabled only if the selection is also LLS, and a
     * null selection disables it. For example, main LLS with nothing selected gives false. A
     * non-LLS or null main device always enables it.
     */
    private fun checkAndUpdateCreateBtn() {
        if (mainDevice?.supportLLS == LLSSupportType.LLS) {
            if (selectedDevice?.supportLLS == LLSSupportType.LLS) {
                updateBtnStereoCreate(true)
            } else {
                updateBtnStereoCreate(false)
            }
        } else {
            updateBtnStereoCreate(true)
        }
    }

    /**
     * Does nothing while the fragment has no context. The enabled flag, text color and background
     * are switched together so the button's look matches its state.
     */
    private fun updateBtnStereoCreate(isEnabled: Boolean) {
        context?.let { context ->
            if (isEnabled) {
                Logger.d(
                    TAG,
                    "Enable the Create button as selected speaker supports LLS"
                )
                button1?.apply {
                    this@apply.isEnabled = true
                    setTextColor(context.resources.getColor(R.color.white, context.getTheme()))
                    background = ContextCompat.getDrawable(
                        context,
                        R.drawable.rectangle_with_round_corner
                    )
                }
            } else {
                Logger.d(
                    TAG,
                    "Disable the Create button as selected speaker does not support LLS"
                )
                button1?.apply {
                    this@apply.isEnabled = false
                    setTextColor(context.resources.getColor(R.color.half_white, context.getTheme()))
                    background = ContextCompat.getDrawable(
                        context,
                        R.drawable.rectangle_with_round_corner_disabled
                    )
                }
            }
        }
    }

    /**
     * Adapter callback: it records the choice, marks the matching row, re-checks the Create
     * button, then redraws every row with notifyDataSetChanged.
     */
    private val stereoMoreListener: PBStereoMoreSpeakersAdapter.OnDeviceItemSelectedListener =
        object : PBStereoMoreSpeakersAdapter.OnDeviceItemSelectedListener {
            override fun onSelected(selDevice: HmDevice) {
                mAdapter?.apply {
                    selectedDevice = selDevice
                    // Selection is matched by MAC, not by instance, so exactly one entry of
                    // devices ends up selected.
                    for (device in devices) {
                        if (device.deviceMAC == selDevice.deviceMAC) {
                            device.isSelected = true
                        } else {
                            device.isSelected = false
                        }
                    }
                    checkAndUpdateCreateBtn()
                    notifyDataSetChanged()
                }
            }
        }

    /**
     * Preselects a partner. On the next refresh, the list marks the entry with the same MAC. If it
     * is set before initView, it also decides the first button state.
     */
    fun setSecondaryDevice(device: HmDevice) {
        selectedDevice = device
    }

    /**
     * Implemented by the host: createStereoGroup receives the chosen partner, and dismissDialog is
     * called for close, an empty list, or any dismissal.
     */
    interface DialogListener {
        fun createStereoGroup(selDevice: HmDevice)
        fun dismissDialog()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The argument is only evaluated when dialog and its window exist, so dialog!! is not
        // reached with a null dialog. The transparent background lets the layout's own shape show.
        dialog?.window?.setBackgroundDrawable(
            ColorDrawable(
                ContextCompat.getColor(
                    dialog!!.context,
                    R.color.transparent
                )
            )
        )
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.attributes?.windowAnimations = R.style.BottomDialogAnimation
        // With both off, neither back nor an outside touch closes the dialog. It closes through
        // the listener or through an external dismiss.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        // Every dismissal, whatever its cause, is reported to the listener.
        dialog?.setOnDismissListener {
            Logger.d(TAG, "PBStereoMoreSpeakersFragment dismissDialog")
            mListener?.dismissDialog()
        }
        val view = inflater.inflate(R.layout.fragment_pb_stereo_more_speakers, container, false)
        initView(view)

        // The observer is registered first, and the list is then built immediately, so the dialog
        // does not wait for the first status change.
        initObserver()
        updateMoreSpeakersList()
        return view
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the stored language before setDetails reloads the strings, so the texts follow
        // that language after returning.
        UiUtils.changeLanguage(requireContext(), UiUtils.getCurrentLanguage(requireContext()))
        setDetails()
    }

    /**
     * Candidates come from the view model's list for the main device's platform. For
     * AIR_TOUCH_STEREO devices, a Go4Duo left main gets only right units, and any other main gets
     * only left units. Otherwise, only devices with the same pid qualify.
     */
    fun updateMoreSpeakersList() {

        Logger.d(TAG, "updateMoreSpeakersList called")
        mainDevice?.let { device ->
            var nearbyList: MutableList<HmDevice>? = null
            if(DeviceUtils.isSupportedFeature(device.devicePid, "AIR_TOUCH_STEREO")){
                nearbyList  = viewModel?.getDeviceList(device.platform)?.filter {
                    it.platform == device.platform
                }?.filter {
                    if(DeviceUtils.isGo4DuoLeftPid(device.devicePid)){
                        DeviceUtils.isGo4DuoRightPid(it.devicePid)
                    }else{
                        DeviceUtils.isGo4DuoLeftPid(it.devicePid)
                    }
                }?.toMutableList()
            }else{
                nearbyList = viewModel?.getDeviceList(device.platform)?.filter {
                    it.platform == device.platform && it.devicePid == device.devicePid
                }?.toMutableList()
            }
            // Drops the main device itself, matched by equals, so it cannot pick itself.
            nearbyList?.remove(device)
            Logger.d(TAG, " nearbyList size : " + nearbyList?.size)
            nearbyList?.let {
                // A candidate must be outside any stereo group (stereoGroupId null or "00"), have
                // role NORMAL, and allow party.
                val tempList = it.filter { device ->
                    Logger.d(
                        TAG,
                        " device pid : " + device.devicePid + " , isConnected : " + device.isConnected + " , role : " + device.role + ", allowParty : " +  device.isAllowParty
                    )
                    device.stereoGroupId?.equals("00") ?: true && device.role == DeviceRole.NORMAL && device.isAllowParty
                }
                Logger.d(TAG, " nearbyList size after filter : " + tempList.size)
                if (tempList.isNotEmpty()) {
                    Logger.d(TAG, "nearbyList size is not zero, so display the nearby device")
                    // Only sizes are compared. For example, if the adapter shows 2 devices and the
                    // filter yields 2, the method returns without refreshing. mAdapter!! relies on
                    // initView having run first.
                    if (tempList.size == mAdapter!!.devices.size && mAdapter!!.devices.isNotEmpty()) {
                        Logger.d(TAG, "tempList:size:after compare " + tempList.size)
                        return
                    } else {
                        Logger.d(TAG, "refresh moreSpeaker adapter")
                        // Selection is restored by MAC on the fresh objects before they reach the
                        // adapter.
                        for (device in tempList) {
                            device.isSelected = selectedDevice?.deviceMAC == device.deviceMAC
                        }
                        mAdapter?.refresh(tempList)
                    }
                } else {
                    // With no candidates left, the listener is asked to close the dialog.
                    Logger.d(TAG, "nearbyList size is zero, so dismiss the dialog")
                    mListener?.dismissDialog()
                }
            }
        }
    }

    /**
     * The fragment itself is the lifecycle owner, so the observer stays until the fragment is
     * destroyed, and each status change rebuilds the list.
     */
    private fun initObserver() {
        viewModel?.speakerPBStatus?.observe(this
        ) {
            Logger.d(TAG, "speakerPBStatus observer called")
            updateMoreSpeakersList()
        }
    }

    /**
     * Order matters here. The adapter takes mainDevice as it is at this moment. viewModel is
     * assigned before initObserver runs, and the button state is set last, once button1 exists.
     */
    private fun initView(rootView: View) {
        button1 = rootView.findViewById(R.id.btn_stereo_next)

        closeButton = rootView.findViewById(R.id.closeButton) as ImageView?
        title = rootView.findViewById(R.id.title) as CustomFontTextView?
        desc = rootView.findViewById(R.id.message) as CustomFontTextView?
        setDetails()
        closeButton?.setOnClickListener {
            mListener?.dismissDialog()
        }

        button1?.setOnClickListener {
            // Pressing Create with nothing selected does nothing.
            if (selectedDevice != null) {
                mListener?.createStereoGroup(selectedDevice!!)
            }
        }

        productRecyclerView = rootView.findViewById(R.id.deviceRecyclerView)
        productRecyclerView?.apply {
            layoutManager = LinearLayoutManager(this@PBStereoMoreSpeakersFragment.context, LinearLayoutManager.VERTICAL, false)
        }
        // The 10dp spacing decoration is only added while the fragment is attached.
        context?.let {
            productRecyclerView?.addItemDecoration(
                MarginItemDecorationExceptLast(
                    resources.getDimensionPixelSize(R.dimen.margin_10dp)
                )
            )
        }
        mAdapter =
            PBStereoMoreSpeakersAdapter(activity, stereoMoreListener, mainDevice)
        productRecyclerView?.adapter = mAdapter
        // This replaces any viewModel assigned from outside with one scoped to this fragment.
        viewModel = ViewModelProvider(this)[MainPartyBoostActivityViewModel::class.java]

        checkAndUpdateCreateBtn()
    }

    private fun setDetails() {
        desc?.text = getString(R.string.more_spk_desc)
        button1?.text = getString(R.string.next)
    }

    /**
     * Commits allowing state loss, so the dialog can be added after state is saved. An
     * IllegalStateException is swallowed, and the dialog then does not appear.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            manager.beginTransaction().apply {
                add(this@PBStereoMoreSpeakersFragment, tag)
            }?.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
        }
    }

    /**
     * Stretches the window to full width each time the dialog starts. Only the width is changed,
     * and the other attributes are copied over.
     */
    override fun onStart() {
        super.onStart()
        dialog?.let {
            val width = WindowManager.LayoutParams()
            width.copyFrom(it.window?.attributes)
            width.width = WindowManager.LayoutParams.MATCH_PARENT
            it.window?.attributes = width
        }
    }

    /**
     * Same width change as onStart, for callers to reapply on demand.
     */
    fun updateDialogWidth() {
        dialog?.let {
            val width = WindowManager.LayoutParams()
            width.copyFrom(it.window?.attributes)
            width.width = WindowManager.LayoutParams.MATCH_PARENT
            it.window?.attributes = width
        }
    }
}
