/*
 * Shows a bottom-anchored dialog that lists nearby speakers able to pair with the main device for
 * stereo, and reports the user's pick or a dismissal through DialogListener. The host calls
 * setMainDevice, setListener and optionally setSecondaryDevice before the view is created.
 * onCreateView then binds the views, obtains the view model, subscribes to speakerPBStatus and
 * builds the list. Each status emission filters the view model's device list again and refreshes
 * the adapter, and an empty result asks the host to close the dialog. Tapping a row records
 * selectedDevice, and the create button passes that device to createStereoGroup.
 */
package com.quavorio.jbl.portable.ui.fragments

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.activities.MainPartyBoostActivityViewModel
import com.quavorio.jbl.portable.ui.adapter.MarginItemDecoration
import com.quavorio.jbl.portable.ui.adapter.NonLLStereoMoreSpeakersAdapter
import com.quavorio.jbl.portable.ui.customviews.AppButton
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.utils.ScreenUtil
import com.quavorio.log.Logger
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.utils.DeviceRole
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.LLSSupportType

class NonLLStereoMoreSpeakersFragment : DialogFragment() {

    /**
     * Device marked as chosen in the list, set by setSecondaryDevice or by a row tap; while it is
     * null the create button does nothing.
     */
    private var selectedDevice: HmDevice? = null
    /**
     * Reference speaker: candidates must share its pid, it is removed from the list, and while it
     * is null updateMoreSpeakersList does nothing.
     */
    private var mainDevice: HmDevice? = null
    private var mListener: DialogListener? = null
    private var button1: AppButton? = null
    private var closeButton: ImageView? = null
    private var title: CustomFontTextView? = null
    private var desc: CustomFontTextView? = null
    private val TAG = "NonLLStereoMoreSpeakersFragment"
    private var productRecyclerView: RecyclerView? = null
    private var mAdapter: NonLLStereoMoreSpeakersAdapter? = null
    /**
     * Assigned at the end of initView, so initObserver and updateMoreSpeakersList must run after
     * initView or the lateinit access throws.
     */
    lateinit var viewModel: MainPartyBoostActivityViewModel

    fun setListener(listener: DialogListener) {
        mListener = listener
    }

    fun setMainDevice(device: HmDevice) {
        this.mainDevice = device
    }

    fun setSecondaryDevice(device: HmDevice) {
        this.selectedDevice = device
    }

    interface DialogListener {
        fun createStereoGroup(selDevice: HmDevice)
        fun dismissDialog()
    }

    override fun onStart() {
        super.onStart()
        // Sized in onStart, once the dialog window exists, to the full screen width with the
        // height wrapping the content.
        dialog?.window?.setLayout(ScreenUtil.getScreenWidth(activity), ViewGroup.LayoutParams.WRAP_CONTENT)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_pb_non_lls_more_speakers, container, false)

        dialog?.window?.setBackgroundDrawable(
                ColorDrawable(ContextCompat.getColor(dialog!!.context, R.color.transparent)))
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.attributes?.windowAnimations = R.style.BottomDialogAnimation

        // Back presses and outside taps do not close the dialog; whenever it is dismissed, the
        // listener below forwards that to mListener.dismissDialog.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        dialog?.setOnDismissListener {
            Logger.d(TAG, "NonLLStereoMoreSpeakersFragment dismissDialog")
            this.mListener?.dismissDialog()
        }

        // Order matters: initView creates the adapter and view model that the observer and the
        // first list update rely on.
        initView(rootView)
        initObserver()

        updateMoreSpeakersList()

        return rootView
    }

    override fun onResume() {
        super.onResume()
        setDetails()
    }

    private fun checkForConnectable(
        pIsConnectable: Boolean,
        devicePid: String?,
    ): Boolean {
        // Example: isConnectable false with a Flip 7 pid gives false, while false with any other
        // pid gives true.
        var isConnectable = pIsConnectable
        // Only Flip 7 and Charge 6 rely on the reported connectable flag
        if (!DeviceUtils.isFlip7Pid(devicePid) && !DeviceUtils.isCharge6Pid(devicePid)) {
            isConnectable = true
        }
        return isConnectable
    }

    private fun updateMoreSpeakersList() {
        Logger.d(TAG, "updateMoreSpeakersList called")

        mainDevice?.let {
            // The list for the main device's platform must be non-null, since !! throws otherwise;
            // the copy drops the main device so it never lists itself.
            var nearByList = viewModel.getDeviceList(it.platform)
            val tempNeary = ArrayList(nearByList!!)
            tempNeary.remove(mainDevice)
            Logger.d(TAG, " nearbyList size : " + tempNeary.size)
            // Keeps a device only if it has the main device's pid, passes checkForConnectable, has
            // role NORMAL with party allowed and is not LLS; e.g. main pid P with [A: pid P,
            // NORMAL, party allowed; B: pid Q] leaves [A].
            nearByList = tempNeary.filter { device ->
                 Logger.d(TAG, " device pid : " + device.devicePid + " , isConnectable " +
                        ": " + device.isConnectable + " , role : " + device.role)
                        mainDevice!!.devicePid == device.devicePid && checkForConnectable(device.isConnectable,
                            device.devicePid) && (device.role ==
                        DeviceRole.NORMAL && device.isAllowParty) && device.supportLLS != LLSSupportType.LLS
            }
            Logger.d(TAG, " nearbyList size after filter : " + nearByList.size)

            if(nearByList.isNotEmpty()) {
                Logger.d(TAG, "nearbyList size is not zero, so display the nearby device")
                // Skips the refresh when the adapter already holds as many devices; only counts
                // are compared, so a same-size change keeps the old rows.
                if(nearByList.size == mAdapter!!.devices.size && mAdapter!!.devices.isNotEmpty()) {
                    Logger.d(TAG, "tempList:size:after compare " + nearByList.size)
                } else {
                    Logger.d(TAG, "refresh moreSpeaker adapter")
                    // Marks each candidate selected when its MAC equals selectedDevice's, so an
                    // earlier or preset choice stays highlighted after the refresh.
                    nearByList.map { dev ->
                        dev.setSelected(selectedDevice?.deviceMAC == dev.deviceMAC)
                    }
                    mAdapter?.refresh(nearByList)
                }
            } else {
                Logger.d(TAG, "nearbyList size is zero, so dismiss the dialog")
                // With no candidates left, the dialog asks the host to close it.
                mListener?.dismissDialog()
            }
        }
    }

    private fun initObserver() {
        viewModel?.apply {
            // The fragment is the lifecycle owner, so emissions arrive only while it is at least
            // started.
            speakerPBStatus?.observe(this@NonLLStereoMoreSpeakersFragment) {
                Logger.d(TAG, "speakerPBStatus observer called")
                updateMoreSpeakersList()
            }
        }

    }

    private fun initView(rootView: View) {
        button1 = rootView.findViewById(R.id.btn_stereo_next)
        closeButton = rootView.findViewById(R.id.closeButton)
        title = rootView.findViewById(R.id.title)
        desc = rootView.findViewById(R.id.message)
        setDetails()

        closeButton?.setOnClickListener {
            mListener?.dismissDialog()
        }

        button1?.setOnClickListener {
            if (selectedDevice != null) {
                mListener?.createStereoGroup(selectedDevice!!)
            }
        }

        productRecyclerView = rootView.findViewById(R.id.deviceRecyclerView)
        productRecyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        if (context != null) {
            productRecyclerView?.addItemDecoration(MarginItemDecoration(resources.getDimensionPixelSize(R.dimen.margin_10dp)))
        }

        mAdapter = NonLLStereoMoreSpeakersAdapter(activity, stereoMoreListener)
        productRecyclerView?.adapter = mAdapter

        viewModel = ViewModelProvider(this).get(MainPartyBoostActivityViewModel::class.java)

    }

    private fun setDetails() {
        desc?.text = getString(R.string.more_spk_desc)
        button1?.text = getString(R.string.create)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            // Commits allowing state loss so showing after the host saved its state does not
            // throw; an IllegalStateException is ignored and the dialog is then not shown.
            val ft: FragmentTransaction = manager.beginTransaction().apply {
                add(this@NonLLStereoMoreSpeakersFragment, tag)
            }
            ft?.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
            // do nothing
        }
    }

    /**
     * Listener for selection of stereo pair within moreSpeakers list
     */
    private val stereoMoreListener = object : NonLLStereoMoreSpeakersAdapter.OnDeviceItemSelectedListener {
        // Records the tapped device, re-marks every adapter row so only the row with the same MAC
        // is selected, then redraws the whole list.
        override fun onSelected(selDevice: HmDevice) {
            mAdapter?.let {
                selectedDevice = selDevice
                it.devices.map {
                    it.setSelected(it.deviceMAC == selDevice.deviceMAC)
                }
                it.notifyDataSetChanged()
            }
        }
    }
}
