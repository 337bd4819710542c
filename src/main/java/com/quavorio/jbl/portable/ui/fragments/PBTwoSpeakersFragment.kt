/*
 * Shows the main and second speaker side by side with their names and lets the user swap left and
 * right channels in stereo mode, animating the swap. onCreateView picks a vertical or horizontal
 * layout from the main device, binds the views and applies the view model's party boost status.
 * After layout it measures how far each view must slide and, if the on-screen order disagrees with
 * mStatus, slides them without sending a command. A click on the switch button disables it
 * briefly, slides the views, flips the stereo status, asks the view model to switch channel and
 * updates the hosting activity's tabs. The button comes back through a delayed handler message or
 * setChannelDone, whichever runs first.
 */
package com.quavorio.jbl.portable.ui.fragments

import android.animation.Animator
import android.annotation.SuppressLint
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
import com.quavorio.log.Logger
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.utils.DeviceUtils

class PBTwoSpeakersFragment : PBBaseFragment<PBTwoSpeakersFragmentViewModel>(), View.OnClickListener {


    companion object {
        const val TAG = "PBTwoSpeakersFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun createViewModel(): PBTwoSpeakersFragmentViewModel {
        return ViewModelProvider(
            viewModelStore, BaseViewModelFactory.getInstance()
        )[PBTwoSpeakersFragmentViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // With no main device the layout falls back to horizontal.
        val isVertical: Boolean = if (mainDevice != null) {
            DeviceUtils.isVerticalDevice(mainDevice!!.devicePid)
            .also { Logger.d(TAG, "mModel != null isVertical = $it") }
        } else {
            false
            .also { Logger.d(TAG, "mModel == null") }
        }
        Logger.d(TAG, "isVertical = $isVertical")
        rootView = if (isVertical) {
            inflater.inflate(
                R.layout.fragment_pb_two_speakers_vertical, container, false
            )
        } else {
            inflater.inflate(
                R.layout.fragment_pb_two_speakers_horizontal, container, false
            )
        }
        // The root also routes clicks here, but onClick acts only on the switch button's id.
        rootView?.setOnClickListener(this)
        initView(rootView)
        // Must follow initView, because the status setup writes into switchCh and the name and
        // image views.
        initSpeakerPartyBoostStatus(viewModel?.currentPartyBoostStatus)
        // Posting defers the work until after layout, so the x positions are real; layoutX must
        // run before switchChannel, which slides by the distances it stores.
        rootView?.post {
            layoutX()
            val x1 = imgLeftSpk?.x ?: 0f
            val x2 = imgRightSpk?.x ?: 0f
            Logger.d(TAG, "x1 = $x1 , x2 = $x2 , x2<x1 = ${x2 < x1} , mStatus = $mStatus")
            // In stereo_right_left the right image should sit left of the left image. For example,
            // x1 = 100 and x2 = 500 means the order is wrong, so the views are swapped on screen
            // only, with no command sent.
            if (mStatus == SpeakerPartyBoostStatus.stereo_right_left && x2 > x1) {
                Logger.d(TAG, "x1 = 1")
                switchChannel(true)
            } else if (mStatus == SpeakerPartyBoostStatus.stereo_left_right && x2 < x1) {
                Logger.d(TAG, "x1 = 2")
                switchChannel(true)
            } else if (mStatus == SpeakerPartyBoostStatus.party_two_same_speakers && x2 < x1) {
                Logger.d(TAG, "x1 = 3")
                switchChannel(true)
            } else if (mStatus == SpeakerPartyBoostStatus.party_two_diff_speakers && x2 < x1) {
                Logger.d(TAG, "x1 = 6")
                switchChannel(true)
            } else {
                Logger.d(TAG, "x1 = 4")
            }
        }
        return rootView
    }

    override fun onShow() {
        super.onShow()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The same measuring and reconciling runs again each time the fragment is shown after
        // being hidden.
        if (!hidden) {
            rootView?.post {
                layoutX()
                val x1 = imgLeftSpk?.x ?: 0f
                val x2 = imgRightSpk?.x ?: 0f
                Logger.d(TAG, "x1 = $x1 , x2 = $x2 , x2<x1 = ${x2 < x1} , mStatus = $mStatus")
                if (mStatus == SpeakerPartyBoostStatus.stereo_right_left && x2 > x1) {
                    Logger.d(TAG, "x1 = 1")
                    switchChannel(true)
                } else if (mStatus == SpeakerPartyBoostStatus.stereo_left_right && x2 < x1) {
                    Logger.d(TAG, "x1 = 2")
                    switchChannel(true)
                } else if (mStatus == SpeakerPartyBoostStatus.party_two_same_speakers && x2 < x1) {
                    Logger.d(TAG, "x1 = 3")
                    switchChannel(true)
                } else if (mStatus == SpeakerPartyBoostStatus.party_two_diff_speakers && x2 < x1) {
                    Logger.d(TAG, "x1 = 6")
                    switchChannel(true)
                } else {
                    Logger.d(TAG, "x1 = 4")
                }
            }
        }
    }

    /**
     * Stores signed slide distances for a swap. With the left image at x = 100 and the right at x
     * = 500, imgX = 400, so the left image moves +400 and the right one -400. The left name moves
     * by the gap between left edges. The right name moves back by the gap between right edges, so
     * names of different widths stay aligned to their own side.
     */
    private fun layoutX() {
        val x1 = imgLeftSpk?.x ?: 0f
        val x2 = imgRightSpk?.x ?: 0f
        imgX = (x2 - x1)
        val tx1 = nameRightSpk?.x ?: 0f
        val tx2 = nameLeftSpk?.x ?: 0f
        nameLeftX = (tx1 - tx2)
        val tr1 = nameRightSpk?.right?.toFloat() ?: 0f
        val tr2 = nameLeftSpk?.right?.toFloat() ?: 0f
        nameRightX = (tr1 - tr2)
        Logger.d(TAG,
            "x1 = $x1 , x2 = $x2 , imgX = $imgX , nameLeftX = $nameLeftX , nameRightX = $nameRightX , mStatus = $mStatus")
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initView(view: View?) {
        nameLeftSpk = view?.findViewById(R.id.name_left_spk)
        nameRightSpk = view?.findViewById(R.id.name_right_spk)
        imgLeftSpk = view?.findViewById(R.id.left_spk)
        imgRightSpk = view?.findViewById(R.id.right_spk)
        switchCh = view?.findViewById(R.id.switch_ch)
        switchCh?.setOnClickListener(this)
    }

    /**
     * The master always goes on the left and the slave on the right. A null device or missing
     * image view skips that side, and the icon is loaded square at getSpeakerHeight on both axes.
     */
    private fun initViewStatus(model1: HmDevice?, model2: HmDevice?) {
        if (model1 != null && imgLeftSpk != null) {
            nameLeftSpk?.text = model1.deviceName
            context?.let {
                UiUtils.loadProductIcon(it,
                    imgLeftSpk!!,
                    model1,
                    R.drawable.default_speaker,
                    getSpeakerHeight(it),
                    getSpeakerHeight(it)
                )
            }
        }
        if (model2 != null && imgRightSpk != null) {
            nameRightSpk?.text = model2.deviceName
            context?.let {
                UiUtils.loadProductIcon(it,
                    imgRightSpk!!,
                    model2,
                    R.drawable.default_speaker,
                    getSpeakerHeight(it),
                    getSpeakerHeight(it)
                )
            }
        }
    }

    /**
     * Disabling the button and posting message 1 after 500 ms means repeated taps in that window
     * cannot queue further switches.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.switch_ch) {
            v.alpha = 0.6f
            v.isEnabled = false
            handler.sendEmptyMessageDelayed(1, 500)
            switchChannel(false)
        }
    }

    /**
     * The action type is added only when a main device exists; otherwise an empty bundle is logged
     * under the same event name.
     */
    fun logClickSwitch() {
        val bundle = Bundle()
        if (mainDevice != null) {
            bundle.putString("di_action_type", "switch_speaker")
        }
        viewModel?.logBundle("event_action", bundle)
    }

    /**
     * Re-enables the switch button as soon as the base class reports the channel change, which may
     * come before the 500 ms handler message.
     */
    override fun setChannelDone() {
        super.setChannelDone()
        switchCh?.alpha = 1.0f
        switchCh?.isEnabled = true
    }

    /**
     * Slides the images and names past each other. When justSwitchUI is true it only repositions
     * the views; when false it also toggles the status, sends the command and updates the
     * activity.
     */
    private fun switchChannel(justSwitchUI: Boolean) {
        // A call made while the left image's animation runs is dropped, so the stored distances
        // cannot drift out of step with the views.
        if (isTranslating) {
            return
        }
        imgLeftSpk?.animate()?.translationXBy(imgX)?.setListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                isTranslating = true
            }

            override fun onAnimationEnd(animation: Animator) {
                isTranslating = false
            }

            override fun onAnimationCancel(animation: Animator) {
                isTranslating = false
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        imgRightSpk?.animate()?.translationXBy(-imgX)
        // Negating each distance makes the next swap move the views back, for example +400 then
        // -400.
        imgX = -imgX
        nameLeftSpk?.animate()?.translationXBy(nameLeftX)
        nameLeftX = -nameLeftX
        nameRightSpk?.animate()?.translationXBy(-nameRightX)
        nameRightX = -nameRightX
        // The view model's current status wins when present, so the toggle below starts from it.
        mStatus = viewModel?.currentPartyBoostStatus ?: mStatus
        Logger.d(TAG, " imgX = $imgX")
        Logger.d(TAG, " nameLeftX = $nameLeftX")
        Logger.d(TAG, " nameRightX = $nameRightX")
        Logger.d(TAG,
            " 1 click switch mStatus = $mStatus" + " device channel = ${mainDevice?.channel}")
        // stereo_left_right becomes stereo_right_left; any other status, including the party
        // modes, becomes stereo_left_right.
        if (!justSwitchUI) {
            if (mStatus == SpeakerPartyBoostStatus.stereo_left_right) {
                mStatus = SpeakerPartyBoostStatus.stereo_right_left
                switchCh?.setImageResource(R.drawable.switch_r)
            } else {
                mStatus = SpeakerPartyBoostStatus.stereo_left_right
                switchCh?.setImageResource(R.drawable.switch_l)
            }
            Logger.d(TAG,
                " 2 click switch mStatus = $mStatus" + " device channel = ${mainDevice?.channel}")
            sendSwitchChannelCmd()

            // The hosting activity depends on the product family of the main device
            if (DeviceUtils.isVimicroOrActionsProduct(mainDevice)) {
                (activity as MainPartyBoostActivity?)?.initTabStatus(mStatus)
            } else if (DeviceUtils.isTwsProduct(mainDevice)) {
                (activity as MainConnectActivity?)?.initTabStatus(mStatus)
            } else {
                (activity as MainConnectPlusActivity?)?.initTabStatus(mStatus)
            }
        }
    }

    /**
     * The message content is ignored: any message restores the switch button's full opacity and
     * re-enables it.
     */
    var handler = @SuppressLint("HandlerLeak") object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            switchCh?.alpha = 1.0f
            switchCh?.isEnabled = true
        }
    }

    private fun sendSwitchChannelCmd() {
        viewModel?.switchChanel()
    }

    private val first: Boolean = true

    /**
     * Set and cleared only by the left image's animation listener.
     */
    private var isTranslating: Boolean = false

    private var rootView: View? = null

    var switchCh: ImageView? = null

    var nameLeftSpk: TextView? = null

    var nameRightSpk: TextView? = null

    var imgLeftSpk: ImageView? = null

    var imgRightSpk: ImageView? = null

    /**
     * Signed distances from layoutX, negated after each swap.
     */
    private var imgX: Float = 0f

    private var nameLeftX: Float = 0f

    private var nameRightX: Float = 0f

    /**
     * Stays stereo_left_right until a status is applied or read from the view model.
     */
    private var mStatus: SpeakerPartyBoostStatus = SpeakerPartyBoostStatus.stereo_left_right

    /**
     * A null status or a missing master returns after the base call and leaves mStatus and the
     * views unchanged. Party modes hide the switch with INVISIBLE, which keeps its space in the
     * layout. Stereo modes show it with the icon for the current order. A status outside these
     * four sets mStatus only.
     */
    override fun initSpeakerPartyBoostStatus(status: SpeakerPartyBoostStatus?) {
        Logger.d(TAG, "x1 = 5 , status = $status")
        super.initSpeakerPartyBoostStatus(status)
        if (status == null) {
            Logger.d(TAG, "status is null")
            return
        }
        if (viewModel?.getMaster() == null) {
            Logger.d(TAG, "main device is null")
            return
        }
        mStatus = status
        if (status == SpeakerPartyBoostStatus.party_two_same_speakers) {
            switchCh?.visibility = View.INVISIBLE
            initViewStatus(viewModel?.getMaster(), viewModel?.getSlave())
        } else if (status == SpeakerPartyBoostStatus.party_two_diff_speakers) {
            switchCh?.visibility = View.INVISIBLE
            initViewStatus(viewModel?.getMaster(), viewModel?.getSlave())
        } else if (status == SpeakerPartyBoostStatus.stereo_left_right) {
            switchCh?.visibility = View.VISIBLE
            switchCh?.setImageResource(R.drawable.switch_l)
            initViewStatus(viewModel?.getMaster(), viewModel?.getSlave())
        } else if (status == SpeakerPartyBoostStatus.stereo_right_left) {
            switchCh?.visibility = View.VISIBLE
            switchCh?.setImageResource(R.drawable.switch_r)
            initViewStatus(viewModel?.getMaster(), viewModel?.getSlave())
        }
    }
}
