/*
 * Shows and edits a three-band (bass, mid, treble) equalizer for the connected speaker, switching
 * between a default EQ category and a custom one. On view creation, initEQ reads the device's
 * simpleEQSettings into the m*Default and m*Cus fields and picks the active category. initStatus
 * then pushes those values to the EqualizerView. Slider releases and reset-switch taps change eqid
 * and the custom values, send the chosen mode through the view model, and write the same values
 * back into the cached device settings with updateEQ. onResume locks the sliders to the default
 * curve whenever the device role is not NORMAL.
 */
package com.quavorio.jbl.portable.ui.fragments

import android.os.Bundle
import android.transition.TransitionManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.quavorio.jbl.portable.BaseFragment
import com.quavorio.jbl.portable.BaseViewModelFactory
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.customviews.EqualizerView
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.log.Logger
import com.quavorio.sdk.message.EQCategory
import com.quavorio.sdk.message.SimpleEQSettings
import com.quavorio.sdk.utils.DeviceRole
import com.ralteto.awsdataanalysisilib.imp.SADataAnalyticManager

class EQFragment : BaseFragment<EQFragmentViewModel>(), EqualizerView.OnSeekBarChangeListener,
    View.OnClickListener {
    /**
     * Set by initEQ but not read anywhere in this class; the band values live in the m*Default and
     * m*Cus fields instead.
     */
    private var defaultEQItem: SimpleEQSettings? = null
    private var customEQItem: SimpleEQSettings? = null
    private var eqView: EqualizerView? = null
    private var resetToDefault: ImageView? = null
    private var resetToDefaultLayout: ViewGroup? = null
    private var eqInfo: ImageView? = null
    private var cardTitle: TextView? = null
    /**
     * Custom band levels, filled from slot types 1, 2 and 3 and overwritten by slider releases;
     * they stay 0 when no custom category exists.
     */
    private var mBassCus: Int = 0
    private var mMidCus: Int = 0
    private var mTrebleCus: Int = 0
    private var mBassDefault: Int = 0
    private var mMidDefault: Int = 0
    private var mTrebleDefault: Int = 0
    /**
     * Scope of the active EQ entry; the view gets mScope * 2 + 1 steps, so the initial 1 gives 3
     * and a scope of 3 gives 7.
     */
    private var mScope: Int = 1
    // EQ category id: 1 is the default EQ, -63 the custom EQ
    private var eqid: Byte = 1
    /**
     * Holds the info dialog while it is open; non-null blocks disableEQ from showing a second one.
     */
    var hmDialogFragment: HmDialogFragment? = null
    override fun onProgressChanged(progress: IntArray, fromUser: Boolean) {

    }

    /**
     * Ignores null or short arrays; otherwise any slider release switches to the custom category,
     * so the switch image shows on, and the switch hides when all three bands equal the defaults
     * (e.g. 2,0,-1 against 2,0,-1).
     */
    private fun handleProgress(progress: IntArray?) {
        if (progress != null && progress.size >= 3) {
            eqid = -63
            mBassCus = progress[0]
            mMidCus = progress[1]
            mTrebleCus = progress[2]
            initEQSwitchOnOff(false)
            hideEQSwitchOnOff(mBassCus == mBassDefault && mMidCus == mMidDefault && mTrebleCus == mTrebleDefault)
            // The mode is sent before updateEQ mirrors it into the cached device, so a later
            // initEQ reads the same category and values.
            setCurrentEQMode(eqid, mBassCus.toByte(), mMidCus.toByte(), mTrebleCus.toByte())
            updateEQ()

        }

    }

    /**
     * Re-fetches the device by address so the edits land on the view model's current copy, not a
     * stale one.
     */
    private fun updateEQ() {
        mainDevice = mainDevice?.let { viewModel?.getDevice(it.connectAddress) }
        mainDevice?.run {
            simpleEQSettings?.forEach {
                if (it.categoryId == (-63).toByte()) {
                    for (simpleSlot in it.param) {
                        if (simpleSlot.type == 1.toByte()) {
                            simpleSlot.value = mBassCus.toByte()
                        } else if (simpleSlot.type == 2.toByte()) {
                            simpleSlot.value = mMidCus.toByte()
                        } else if (simpleSlot.type == 3.toByte()) {
                            simpleSlot.value = mTrebleCus.toByte()
                        }
                    }
                }
                if (it.categoryId == 1.toByte()) {
                    for (simpleSlot in it.param) {
                        if (simpleSlot.type == 1.toByte()) {
                            simpleSlot.value = mBassDefault.toByte()
                        } else if (simpleSlot.type == 2.toByte()) {
                            simpleSlot.value = mMidDefault.toByte()
                        } else if (simpleSlot.type == 3.toByte()) {
                            simpleSlot.value = mTrebleDefault.toByte()
                        }
                    }
                }
                // Exactly the entries whose category matches eqid get status 1, which is the flag
                // initEQ uses to pick the active category.
                if (it.categoryId == eqid) {
                    it.status = 1
                } else {
                    it.status = 0
                }

            }
        }

    }

    /**
     * Called when the user touches a locked equalizer; it shows the explanation dialog and logs
     * the help event.
     */
    override fun onSeekBlock() {
        disableEQ()
        viewModel?.logUpdateEqualizeAction(
            "click_eq_help",
            EQCategory.CUSTOM.displayName
        )
    }

    override fun onStartTrackingTouch() {
        Logger.d(Companion.javaClass.simpleName, "onStartTrackingTouch")

    }

    /**
     * Index 0, 1 and 2 map to bass, mid and treble for logging; any other index still applies the
     * progress but logs no band action.
     */
    override fun onStopTrackingTouch(currentIndex: Int, progress: IntArray) {

        handleProgress(progress)
        val analyticManager = SADataAnalyticManager.getInstance()
        analyticManager.logCustomizeEQ()

        when (currentIndex) {
            0 -> {
                viewModel?.logUpdateEqualizeAction(
                    "set_bass",
                    EQCategory.CUSTOM.displayName
                )
            }

            1 -> {
                viewModel?.logUpdateEqualizeAction(
                    "set_mid",
                    EQCategory.CUSTOM.displayName
                )
            }

            2 -> {
                viewModel?.logUpdateEqualizeAction(
                    "set_treble",
                    EQCategory.CUSTOM.displayName
                )
            }
        }


    }

    /**
     * A role other than DeviceRole.NORMAL locks the sliders and shows the default curve with a
     * dimmed switch; NORMAL unlocks them, closes any open info dialog and restores the stored
     * mode.
     */
    fun initPBStatus() {
        mainDevice = mainDevice?.let { viewModel?.getDevice(it.connectAddress) }

        mainDevice?.let {
            val status = it.role != DeviceRole.NORMAL
            Logger.d(TAG, "initPBStatus = $status")
            eqView?.setSeekable(!status)

            if (status) {
                eqInfo?.visibility = View.VISIBLE
                resetToDefault?.alpha = 0.3f
                forceShowDefaultEQ()
            } else {
                hmDialogFragment?.run {
                    if (isVisible) {
                        dismiss()
                        hmDialogFragment = null
                    }
                }
                eqInfo?.visibility = View.GONE
                resetToDefault?.alpha = 1f
                initStatus()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        initPBStatus()
    }

    /**
     * Zeroes the fields first, so a null item or one with no slots leaves all three bands at 0;
     * slot bytes convert with their sign, so a byte of -3 becomes -3.
     */
    private fun initEQItemCus(item: SimpleEQSettings?) {
        mBassCus = 0
        mMidCus = 0
        mTrebleCus = 0
        if (item == null) {
            Log.e(TAG, "item is null ")
            return
        }
        if (item.param.size > 0) {
            for (simpleSlot in item.param) {
                if (simpleSlot.type == 1.toByte()) {
                    mBassCus = simpleSlot.value.toInt()
                } else if (simpleSlot.type == 2.toByte()) {
                    mMidCus = simpleSlot.value.toInt()
                } else if (simpleSlot.type == 3.toByte()) {
                    mTrebleCus = simpleSlot.value.toInt()
                }
            }
        }
    }

    private fun initEQItemDefault(item: SimpleEQSettings?) {
        mBassDefault = 0
        mMidDefault = 0
        mTrebleDefault = 0
        if (item == null) {
            Logger.e(TAG, "item is null ")

            return
        }
        if (item.param.size > 0) {
            for (simpleSlot in item.param) {
                if (simpleSlot.type == 1.toByte()) {
                    mBassDefault = simpleSlot.value.toInt()
                } else if (simpleSlot.type == 2.toByte()) {
                    mMidDefault = simpleSlot.value.toInt()
                } else if (simpleSlot.type == 3.toByte()) {
                    mTrebleDefault = simpleSlot.value.toInt()
                }
            }
        }
    }

    /**
     * Shows the default values without touching eqid, so the stored custom mode comes back once
     * the device returns to NORMAL.
     */
    private fun forceShowDefaultEQ() {
        val values = intArrayOf(mBassDefault, mMidDefault, mTrebleDefault)
        eqView?.setLevel(mScope * 2 + 1)
        eqView?.setValues(values)
        hideEQSwitchOnOff(true)
    }

    /**
     * Needs eqView bound and the band fields loaded, which is why onCreateView calls it after
     * initView and initEQ.
     */
    private fun initStatus() {
        val values = IntArray(3)
        if (eqid == 1.toByte()) {
            values[0] = mBassDefault
            values[1] = mMidDefault
            values[2] = mTrebleDefault
        } else {
            values[0] = mBassCus
            values[1] = mMidCus
            values[2] = mTrebleCus
        }
        eqView?.setLevel(mScope * 2 + 1)
        eqView?.setValues(values)
        initEQSwitchOnOff(eqid == 1.toByte())
        hideEQSwitchOnOff(mBassCus == mBassDefault && mMidCus == mMidDefault && mTrebleCus == mTrebleDefault)
    }


    override fun onChanged(o: Any) {

    }

    /**
     * The switch shows off while the default category is active and on while the custom one is.
     */
    private fun initEQSwitchOnOff(isDefaulEQ: Boolean) {
        TransitionManager.beginDelayedTransition(resetToDefaultLayout);
        if (isDefaulEQ) {
            resetToDefault?.setImageResource(R.drawable.switch_off)
        } else {
            resetToDefault?.setImageResource(R.drawable.switch_on)
        }
    }

    /**
     * INVISIBLE keeps the switch's space in the layout, so nothing shifts when it hides.
     */
    private fun hideEQSwitchOnOff(hidden: Boolean) {
        TransitionManager.beginDelayedTransition(resetToDefaultLayout);
        if (hidden) {
            resetToDefault?.visibility = View.INVISIBLE
        } else {
            resetToDefault?.visibility = View.VISIBLE
        }
    }

    /**
     * The parameters carry whichever band values the caller passes, custom or default, despite
     * their names.
     */
    private fun setCurrentEQMode(eqId: Byte, mBassDefault: Byte, mMidDefault: Byte, mTrebleDefault: Byte) {
        viewModel?.setCurrentEQMode(eqId, mBassDefault, mMidDefault, mTrebleDefault)
        Logger.d(
            TAG,
            "eqId = $eqId ,bass = $mBassDefault , mid = $mMidDefault , treble = $mTrebleDefault"
        )

    }

    private var mView: View? = null
    /**
     * The order matters: views are bound, then the device's EQ is read, then the state is drawn.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        UiUtils.changeLanguage(context, UiUtils.getCurrentLanguage(context))
        mView = inflater.inflate(R.layout.fragment_e_q, container, false)
        initView()
        initEQ()
        initStatus()
        return mView
    }

    private fun initView() {
        eqView = mView?.findViewById(R.id.eq)
        resetToDefault = mView?.findViewById(R.id.reset_to_default)
        resetToDefaultLayout = mView?.findViewById(R.id.reset_to_default_layout)
        cardTitle = mView?.findViewById(R.id.card_title)
        eqInfo = mView?.findViewById(R.id.eq_info)
        eqInfo?.setOnClickListener(this)
        eqView?.setListener(this)
        resetToDefault?.setOnClickListener(this)

    }

    /**
     * When several entries have status 1, the last one in the list sets eqid and mScope; with
     * none, eqid keeps its previous value.
     */
    private fun initEQ() {
        mainDevice = mainDevice?.let { viewModel?.getDevice(it.connectAddress) }

        mainDevice?.simpleEQSettings?.forEach {
            if (it.status == 1.toByte()) {
                eqid = it.categoryId
                mScope = it.scope.toInt()
            }
            if (it.categoryId == 1.toByte()) {
                defaultEQItem = it
                initEQItemDefault(it)
            } else if (it.categoryId == (-63).toByte()) {
                customEQItem = it
                initEQItemCus(it)
            }

        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.eq_info -> {
                disableEQ()
            }

            // Toggles between the two categories: from custom it sends the default values, and
            // from default it sends the stored custom values, then mirrors the choice into the
            // device cache.
            R.id.reset_to_default -> {
                if (eqid != 1.toByte()) {
                    eqid = 1
                    initStatus()
                    setCurrentEQMode(
                        eqid,
                        mBassDefault.toByte(),
                        mMidDefault.toByte(),
                        mTrebleDefault.toByte()
                    )
                    updateEQ()
                    val analyticManager = SADataAnalyticManager.getInstance()
                    analyticManager.logCustomizeEQ()
                    
                    viewModel?.logUpdateEqualizeAction("switch_off", EQCategory.CUSTOM.displayName)
                } else {
                    eqid = -63
                    initStatus()
                    setCurrentEQMode(eqid, mBassCus.toByte(), mMidCus.toByte(), mTrebleCus.toByte())
                    updateEQ()
                    viewModel?.logUpdateEqualizeAction("switch_on", EQCategory.CUSTOM.displayName)

                }

            }
        }
    }

    /**
     * Either dialog button dismisses the dialog and clears the reference, so the next locked touch
     * can open it again.
     */
    private fun disableEQ() {
        if (hmDialogFragment == null) {
            hmDialogFragment = HmDialogFragment()
            hmDialogFragment?.run {
                setTitleText(this@EQFragment.getString(R.string.balance_eq_title))
                setMessageText(this@EQFragment.getString(R.string.balance_eq_content))
                setComfirmText(this@EQFragment.getString(R.string.got_it))
                setSubComfirmShow(false)
                setListener(object : HmDialogFragment.DialogListener {
                    override fun onConfirm() {
                        this@EQFragment.hmDialogFragment?.dismiss()
                        this@EQFragment.hmDialogFragment = null
                    }

                    override fun onSubConfirm() {
                        this@EQFragment.hmDialogFragment?.dismiss()
                        this@EQFragment.hmDialogFragment = null
                    }
                })
                show(this@EQFragment.parentFragmentManager, "disableEQ")
            }
        }
    }

    override fun createViewModel(): EQFragmentViewModel {
        return ViewModelProvider(
            viewModelStore,
            BaseViewModelFactory.getInstance()
        )[EQFragmentViewModel::class.java]
    }

    companion object {
        const val TAG = "EQFragment"

    }
}
