/*
 * Lists nearby speakers, other than the main device, in a horizontal list so the user can add one
 * to the party-boost group. Tapping an item asks the view model which kind of addition it is. Two
 * stereo cases show a confirm dialog first; every other case starts a BLE connect right away and
 * shows a loading state on that item. The outcome comes back through onChanged as a page string:
 * on success the loading is cleared and the list is reloaded, and on failure the loading is
 * cleared and a toast is shown. hmDialogFragment is shared by both dialog paths, so only one
 * confirm dialog can be open at a time.
 */
package com.quavorio.jbl.portable.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.quavorio.jbl.portable.BaseFragment
import com.quavorio.jbl.portable.BaseViewModelFactory
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.model.AddNearbyType
import com.quavorio.jbl.portable.ui.activities.SpeakerNotShowActivity
import com.quavorio.jbl.portable.ui.adapter.NearbyAdapter
import com.quavorio.jbl.portable.ui.adapter.SpaceItemDecoration
import com.quavorio.jbl.portable.ui.customviews.EmptyRecyclerView
import com.quavorio.jbl.portable.ui.customviews.HmToast
import com.quavorio.jbl.portable.utils.ScreenUtil
import com.quavorio.sdk.device.HmDevice

class PBNearBySpeakersFragment : BaseFragment<PBNearBySpeakersFragmentViewModel>(),
    View.OnClickListener, NearbyAdapter.OnItemClickListener {
    companion object {
        const val TAG = "NearbyFragment"
        const val MSG_REFRESH_NEARBY = 1
        const val MSG_REFRESH_LOADING = 2
        const val MSG_FAIL_CONNECT_NEARBY = 3
    }

    override fun createViewModel() =
        ViewModelProvider(viewModelStore, BaseViewModelFactory.getInstance()).get(
            PBNearBySpeakersFragmentViewModel::class.java
        )

    private var nearbyTv: View? = null
    private var nearbyLayout: View? = null
    private var shadowLayout: View? = null
    var nearbyAdapter: NearbyAdapter? = null
    private var emptyLayout: View? = null
    private var emptyLl: View? = null
    private var recyclerView: EmptyRecyclerView? = null
    /**
     * Holds the last list returned by the view model. It may still include the main device, which
     * is removed only from the copy handed to the adapter.
     */
    private var nearbyList: Collection<HmDevice>? = null
    private var rootLayout: ViewGroup? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_nearby, container, false)
        initView(view)
        initStatus()
        return view
    }

    private fun initView(view: View?) {
        nearbyTv = view?.findViewById<View>(R.id.nearby_tv)
        nearbyLayout = view?.findViewById<View>(R.id.nearby_layout)
        shadowLayout = view?.findViewById<View>(R.id.shadowLayout)
        recyclerView = view?.findViewById<EmptyRecyclerView>(R.id.RecyclerView)
        emptyLayout = view?.findViewById<View>(R.id.empty_layout)
        // While the adapter holds no items, the empty layout is shown in place of the list.
        recyclerView?.setEmptyView(emptyLayout)
        emptyLl = view?.findViewById<View>(R.id.empty_ll)
        emptyLl?.setOnClickListener(this)
        shadowLayout?.setOnClickListener(this)
        nearbyTv?.setOnClickListener(this)
        rootLayout = view?.findViewById<ViewGroup>(R.id.root_layout)
    }

    private fun initStatus() {
        recyclerView?.addItemDecoration(SpaceItemDecoration(ScreenUtil.dip2px(activity, 2f)));
        var layoutManager = LinearLayoutManager(activity);
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView?.layoutManager = layoutManager


        // The adapter is created and filled before it is attached, so the list draws with data on
        // its first layout.
        nearbyAdapter = NearbyAdapter(activity)
        nearbyAdapter?.setOnItemClickListener(this)
        refreshAdapter()
        recyclerView?.adapter = nearbyAdapter

        // The list is shown straight away, with the shadow layer hidden.
        showNearby(true)
    }

    fun refreshAdapter() {
        // Asks the view model for the devices on the main device's platform, passing false as the
        // flag.
        nearbyList = viewModel?.getDeviceList(mainDevice?.platform, false)

        // The list is copied into a new ArrayList before the main device is removed, so the view
        // model's collection is never changed. remove matches by equals, so the connected speaker
        // does not appear in its own nearby list.
        var devices = ArrayList<HmDevice>(nearbyList!!)
        devices.remove(mainDevice)

        nearbyList?.let { nearbyAdapter?.setData(devices) }
    }

    private fun showNearby(show: Boolean) {
        // beginDelayedTransition must come before the visibility changes. It records the current
        // state, then animates to the new one over 600 ms. Calling it after the changes would skip
        // the animation.
        TransitionManager.beginDelayedTransition(
            rootLayout,
            AutoTransition().setDuration(600)
        );
        if (show) {
            shadowLayout?.visibility = View.INVISIBLE
            nearbyLayout?.visibility = View.VISIBLE
        } else {
            shadowLayout?.visibility = View.VISIBLE
            nearbyLayout?.visibility = View.INVISIBLE
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.empty_ll -> {
                gotoSpeakerNotShowActivity();
            }
            // Tapping the shadow layer shows the list again.
            R.id.shadowLayout -> {
                showNearby(true)
            }
            else -> {}
        }
    }

    private fun gotoSpeakerNotShowActivity() {
        var intent = Intent(activity, SpeakerNotShowActivity::class.java)
        // The speaker-not-showing screen receives the main device's connect address under
        // "KEY_DEVICE_HOLDER".
        intent.putExtra("KEY_DEVICE_HOLDER", mainDevice.connectAddress)
        startActivity(intent)
    }

    /**
     * Non-null only while a confirm dialog is open. Both dialog paths check it, so a second tap
     * cannot stack a second dialog.
     */
    var hmDialogFragment: HmDialogFragment? = null

    private fun failConnectNearby() {
        nearbyAdapter?.hideLoading()

        // The toast is shown only while the fragment is attached to an activity.
        activity?.let {
            HmToast.show(it, getString(R.string.fail_connect))
        }
    }

    override fun onItemClick(index: Int, model: HmDevice) {
        viewModel?.let {
            // A null type means nothing happens on the tap. Only the two stereo-related types go
            // through a confirm dialog.
            val type = it.getAddNearbyType(model)
            type?.let {
                when (type) {
                    AddNearbyType.stereo_only_one_to_party_two -> {
                        stereoOneSpeakerToPartyTwo(index, model)
                    }
                    AddNearbyType.stereo_two_to_party_more -> {
                        stereoTwoSpeakersToPartyMore(index, model)

                    }
                    else -> {
                        sendCmdToAddPB(index, model)
                    }
                }
            }


        }
    }

    private fun sendCmdToAddPB(index: Int, model: HmDevice) {
        nearbyAdapter?.let {
            // The loading state is marked by both the device and its index. It is cleared from
            // onChanged, on success or on failure.
            it.showLoading(model)
            it.showLoading(index)
        }
        // The result of the connect does not come back here. It arrives later as a page string in
        // onChanged.
        viewModel?.attemptBleConnect(model)
        viewModel?.logUpdatePartyBoostAction("add_device_from_nearby_list")

    }

    private fun stereoTwoSpeakersToPartyMore(index: Int, model: HmDevice) {
        // When a dialog is already open, the tap is ignored. Both buttons dismiss the dialog and
        // reset the field so that a later tap can open a new one. Only confirm goes on to add the
        // speaker.
        if (hmDialogFragment == null) {
            hmDialogFragment = HmDialogFragment()
            hmDialogFragment?.setTitleText(getString(R.string.add_more))
            hmDialogFragment?.setMessageText(getString(R.string.add_a_3rd_speaker_msg))
            hmDialogFragment?.setComfirmText(getString(R.string.ok))
            hmDialogFragment?.setSubComfirmText(getString(R.string.cancel))
            hmDialogFragment?.setSubComfirmShow(true)
            hmDialogFragment?.setListener(object : HmDialogFragment.DialogListener {
                override fun onConfirm() {
                    hmDialogFragment?.dismiss()
                    hmDialogFragment = null
                    sendCmdToAddPB(index, model)
                }

                override fun onSubConfirm() {
                    hmDialogFragment?.dismiss()
                    hmDialogFragment = null
                }

            })
            hmDialogFragment?.show(fragmentManager!!, "stereoToPartyMore")
        }
    }

    private fun stereoOneSpeakerToPartyTwo(index: Int, model: HmDevice) {
        // Same flow as the dialog above, with the text for adding a different second speaker.
        if (hmDialogFragment == null) {
            hmDialogFragment = HmDialogFragment()
            hmDialogFragment?.setTitleText(getString(R.string.add_a_dif_speaker))
            hmDialogFragment?.setMessageText(getString(R.string.add_a_dif_speaker_msg))
            hmDialogFragment?.setComfirmText(getString(R.string.ok))
            hmDialogFragment?.setSubComfirmText(getString(R.string.cancel))
            hmDialogFragment?.setSubComfirmShow(true)
            hmDialogFragment?.setListener(object : HmDialogFragment.DialogListener {
                override fun onConfirm() {
                    hmDialogFragment?.dismiss()
                    hmDialogFragment = null
                    sendCmdToAddPB(index, model)
                }

                override fun onSubConfirm() {
                    hmDialogFragment?.dismiss()
                    hmDialogFragment = null
                }

            })
            hmDialogFragment?.show(fragmentManager!!, "stereoOneSpeakerToPartyTwo")
        }

    }

    override fun onChanged(obj: Any) {
        // obj is matched against fixed page strings. Any other value is ignored.
        when (obj) {
            "PAGE_LINKED_DEVICE_SUCCEED" -> {
                nearbyAdapter?.hideLoading()
                // The list is reloaded after a successful link, so the speaker that was just added
                // drops out of the nearby list.
                refreshAdapter()
            }
            "PAGE_CONNECTED_DEVICE_FAILED" -> {
                failConnectNearby()
            }
        }
    }
}
