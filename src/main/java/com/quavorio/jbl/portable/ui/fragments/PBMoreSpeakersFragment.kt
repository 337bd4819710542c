/*
 * Shows the main speaker and the other party-boost speakers on a "more speakers" screen.
 * onCreateView picks a vertical or horizontal layout from the main device's pid. It then binds the
 * views, fills in the main device's name and icon, and sets the right-hand label from the view
 * model's current party-boost status. The status handler overrides the base class version and
 * calls it first, so the base class behaviour runs before the label is updated.
 */
package com.quavorio.jbl.portable.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.quavorio.jbl.portable.BaseViewModelFactory
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.model.SpeakerPartyBoostStatus
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.log.Logger
import com.quavorio.sdk.utils.DeviceUtils

class PBMoreSpeakersFragment : PBBaseFragment<PBMoreSpeakersFragmentViewModel>(), View.OnClickListener {
    companion object {
        const val TAG = "PBMoreSpeakersFragment"
    }

    /**
     * The view model is fetched from this fragment's own store through the shared factory, so it
     * lives as long as the fragment.
     */
    override fun createViewModel(): PBMoreSpeakersFragmentViewModel =
        ViewModelProvider(viewModelStore, BaseViewModelFactory.getInstance()).get(
            PBMoreSpeakersFragmentViewModel::class.java
        )

    var deviceName: TextView? = null
    var nameRightSpk: TextView? = null
    var partyGeneric: ImageView? = null
    var deviceImg: ImageView? = null
    var deviceBG: ImageView? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        Logger.d(TAG, "viewModel = ${viewModel}")
        // The layout choice comes from the device pid. When there is no main device, isVertical
        // falls back to false and the horizontal layout is used.
        val isVertical: Boolean = mainDevice?.let {
            val vertical = DeviceUtils.isVerticalDevice(it.devicePid)
            Logger.d(TAG, "mModel != null isVertical = $vertical")
            return@let vertical
        } ?: run {
            Logger.d(TAG, "mModel == null")
            false
        }

        Logger.d(TAG, "isVertical = $isVertical")
        val view: View = if (isVertical) {
            inflater.inflate(R.layout.fragment_pb_more_speakers_v, container, false) as View
        } else {
            inflater.inflate(R.layout.fragment_pb_more_speakers_h, container, false) as View
        }


        // The root view gets a click listener, but onClick below handles no ids.
        view.setOnClickListener(this)
        initView(view)
        // This must run after initView, because it writes into the views initView has just looked
        // up.
        initStatus()
        initSpeakerPartyBoostStatus(viewModel!!.getCurrentPartyBoostStatus())
        return view
    }

    private fun initView(view: View) {
        deviceName = view.findViewById<TextView>(R.id.name_left_spk)
        nameRightSpk = view.findViewById<TextView>(R.id.name_right_spk)
        partyGeneric = view.findViewById<ImageView>(R.id.party_generic)
        deviceImg = view.findViewById<ImageView>(R.id.device_img)
        deviceBG = view.findViewById<ImageView>(R.id.party_generic)

    }

    private fun initStatus() {

        mainDevice?.let {
            // For TWS products the icon goes into the background image and the foreground image is
            // cleared. For other products it goes into the foreground image. Width and height are
            // both getSpeakerHeight, so the icon is loaded square.
            deviceName?.text = it.deviceName

            if (DeviceUtils.isTwsProduct(it)) {

                context?.let { it1 ->
                    UiUtils.loadProductIcon(
                        it1,
                        deviceBG!!,
                        it,
                        R.drawable.default_speaker,
                        getSpeakerHeight(it1),
                        getSpeakerHeight(it1)
                    )
                }

                // Resource id 0 clears the foreground image, so only the background icon shows.
                deviceImg?.setImageResource(0)
            } else {
                context?.let { it1 ->
                    UiUtils.loadProductIcon(
                        it1,
                        deviceImg!!,
                        it,
                        R.drawable.default_speaker,
                        getSpeakerHeight(it1),
                        getSpeakerHeight(it1)
                    )
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            else -> {}
        }
    }

    override fun initSpeakerPartyBoostStatus(status: SpeakerPartyBoostStatus?) {
        super.initSpeakerPartyBoostStatus(status)
        status?.let {
            when (status) {
                // Removes every plus sign and then every space from the string. For example, a
                // text such as "a + b" becomes "ab".
                SpeakerPartyBoostStatus.party_more_speakers -> nameRightSpk?.text =
                    getString(R.string.other_speakers_text).replace("\\+".toRegex(), "")
                    .replace(" ".toRegex(), "")
                SpeakerPartyBoostStatus.party_two_diff_speakers,
                SpeakerPartyBoostStatus.party_two_same_speakers -> {
                    // With two speakers, the label shows the slave's name. An empty name leaves
                    // the label as it already was.
                    viewModel?.getSlave()?.let {
                        if (it.deviceName.isNotEmpty()) {
                            nameRightSpk?.text = it.deviceName
                        }
                    }
                }
                else -> {}
            }
        }
    }

    override fun onChanged(obj: Any) {

    }

}
