/*
 * Shows the main device's name and icon with a switch that toggles a single stereo speaker between
 * left and right. A click disables and dims the switch, flips mStatus from the view model's
 * current status, updates the icon, asks the view model to switch channel and hands mStatus to the
 * host activity's initTabStatus. The switch comes back through the 500 ms handler message or
 * setChannelDone, whichever runs first. initSpeakerPartyBoostStatus sets the switch's visibility
 * and icon from a status.
 */
package com.quavorio.jbl.portable.ui.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.quavorio.jbl.portable.BaseViewModelFactory
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.model.SpeakerPartyBoostStatus
import com.quavorio.jbl.portable.ui.activities.MainConnectActivity
import com.quavorio.jbl.portable.ui.activities.MainConnectPlusActivity
import com.quavorio.jbl.portable.ui.activities.MainPartyBoostActivity
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.sdk.utils.DeviceUtils

class PBOneSpeakerFragment : PBBaseFragment<PBOneSpeakerFragmentViewModel>(),
    View.OnClickListener {

    private var deviceImg: ImageView? = null
    private var deviceName: TextView? = null
    private var switchCh: ImageView? = null
    /**
     * Last status chosen or shown by the switch; this is the value the host activity receives.
     */
    var mStatus: SpeakerPartyBoostStatus? = null

    companion object {
        const val TAG = "PBOneSpeakerFragment"
    }

    override fun createViewModel(): PBOneSpeakerFragmentViewModel {
        return ViewModelProvider(
            viewModelStore,
            BaseViewModelFactory.getInstance()
        ).get(PBOneSpeakerFragmentViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_pb_one_speaker, container, false)
        // Clicks on the root view also reach onClick, but only the switch_ch id is handled there.
        view.setOnClickListener(this)
        // initView must run first: initStatus dereferences deviceName and deviceImg with !!, and
        // the status call needs switchCh.
        initView(view)
        initStatus()
        viewModel?.let {
            initSpeakerPartyBoostStatus(it.currentPartyBoostStatus)
        }
        return view
    }


    private fun initView(view: View) {
        deviceName = view.findViewById(R.id.device_name)
        deviceImg = view.findViewById(R.id.device_img)
        switchCh = view.findViewById(R.id.switch_ch)
        switchCh?.setOnClickListener(this)
    }

    private fun initStatus() {
        // Without a main device, the name and icon keep their layout defaults.
        val device = mainDevice ?: return
        deviceName!!.text = device.deviceName
        context?.let {
            // Both size arguments get the same getSpeakerHeight value.
            UiUtils.loadProductIcon(
                it,
                deviceImg!!,
                device,
                R.drawable.default_speaker,
                getSpeakerHeight(it),
                getSpeakerHeight(it)
            )
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.switch_ch -> {
                // Disabling blocks repeat taps. The delayed message restores the switch after 500
                // ms even if setChannelDone is never called.
                view.isEnabled = false
                view.alpha = 0.93f
                handler.sendEmptyMessageDelayed(
                    1, 500
                )
                mStatus = (viewModel!! as PBOneSpeakerFragmentViewModel).currentPartyBoostStatus
                // Any status other than stereo_only_left, including null or party_one_speaker,
                // flips to stereo_only_left. Only stereo_only_left flips to stereo_only_right.
                if (mStatus == SpeakerPartyBoostStatus.stereo_only_left) {
                    mStatus = SpeakerPartyBoostStatus.stereo_only_right
                    switchCh?.setImageResource(R.drawable.switch_r)
                } else {
                    mStatus = SpeakerPartyBoostStatus.stereo_only_left
                    switchCh?.setImageResource(R.drawable.switch_l)
                }

                sendSwitchChannelCmd()
                // The host activity type is picked from the product checks, and mStatus is passed
                // so the activity receives the new channel.
                if (DeviceUtils.isVimicroOrActionsProduct(mainDevice)) {
                    (activity as MainPartyBoostActivity?)?.initTabStatus(mStatus)
                } else {
                    if (DeviceUtils.isTwsProduct(mainDevice)) {
                        (activity as MainConnectActivity?)?.initTabStatus(mStatus)
                    } else {
                        (activity as MainConnectPlusActivity?)?.initTabStatus(mStatus)
                    }
                }
            }
        }
    }


    var handler: Handler = object : Handler() {
        // Any message re-enables the switch; the what value 1 is not inspected.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            switchCh?.alpha = 1f
            switchCh?.isEnabled = true
        }
    }

    override fun setChannelDone() {
        super.setChannelDone()
        switchCh?.isEnabled = true
        switchCh?.alpha = 1f
    }

    private fun sendSwitchChannelCmd() {
        viewModel?.switchChanel()
    }


    /**
     * party_one_speaker hides the switch but keeps its space. The two single-channel statuses show
     * it with the matching icon and set mStatus, and all other statuses leave it unchanged.
     */
    override fun initSpeakerPartyBoostStatus(status: SpeakerPartyBoostStatus?) {
        super.initSpeakerPartyBoostStatus(status)
        status?.let {
            when (it) {
                SpeakerPartyBoostStatus.party_one_speaker -> {
                    switchCh?.visibility = View.INVISIBLE
                }

                SpeakerPartyBoostStatus.stereo_only_left -> {
                    mStatus = SpeakerPartyBoostStatus.stereo_only_left
                    switchCh?.visibility = View.VISIBLE
                    switchCh?.setImageResource(R.drawable.switch_l)
                }

                SpeakerPartyBoostStatus.stereo_only_right -> {
                    mStatus = SpeakerPartyBoostStatus.stereo_only_right
                    switchCh?.visibility = View.VISIBLE
                    switchCh?.setImageResource(R.drawable.switch_r)
                }

                else -> {}
            }
        }
    }
}
