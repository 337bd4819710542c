/*
 * Bottom sheet telling the user a device cannot join the party, with one quit button.
 * setDeviceName must be called before the view is created, because initView formats the title from
 * deviceName at that point. The quit button confirms to the callback set with
 * setListener(DialogListener) and then dismisses the sheet. onCreateView styles the window as a
 * transparent, bottom-anchored, cancellable sheet, and onStart stretches it to the full screen
 * width.
 */
package com.quavorio.jbl.portable.ui.activities.maintab.partyboost

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.customviews.AppButton
import com.quavorio.jbl.portable.ui.customviews.TextViewWithImages
import com.quavorio.jbl.portable.ui.fragments.HmAddToPlaylistDialogFragment
import com.quavorio.jbl.portable.utils.ScreenUtil
import com.quavorio.sdk.device.HmDevice

class PartyBoostQuitBottomDialog : DialogFragment(), View.OnClickListener {
    lateinit var quitParty: AppButton
    private var quiteTitle: TextViewWithImages? = null

    private var deviceName: String? = null

    private var selectedListener: PartyBoostSelectedListener? = null
    private var showConnectButton: Boolean = false
    lateinit var hmDevice: HmDevice
    /**
     * The DialogListener set here, not the PartyBoostSelectedListener overload, is the callback
     * the quit button uses; a null value means a tap only dismisses.
     */
    private var mListener: HmAddToPlaylistDialogFragment.DialogListener? = null

    override fun onStart() {
        super.onStart()
        // Runs after the dialog window exists, so the width set here replaces the layout's own
        // width while the height still wraps its content.
        dialog?.window?.setLayout(ScreenUtil.getScreenWidth(activity), WindowManager.LayoutParams.WRAP_CONTENT)
    }

    fun setListener(listener: HmAddToPlaylistDialogFragment.DialogListener){
        this.mListener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.party_boost_quit_bottom_sheet, container, false)

        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.attributes?.windowAnimations = R.style.BottomDialogAnimation
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)

        initView(view)
        return view
    }

    private fun initView(view: View) {
        quitParty = view.findViewById(R.id.quitParty)
        quiteTitle = view.findViewById(R.id.quiteTitle)

        quitParty.setOnClickListener(this)

        // A null deviceName is passed to the format string as is, so the name must be set before
        // the fragment creates its view to appear in the title.
        quiteTitle?.text = getString(R.string.cannot_join_party,deviceName)
    }

    fun setListener(listener: PartyBoostSelectedListener) {
        selectedListener = listener
    }

    fun setPartyBoostData(device: HmDevice) {
        hmDevice = device
    }

    fun setDeviceName(deviceName: String?) {
        this.deviceName = deviceName
    }

    /**
     * Adds the fragment with commitAllowingStateLoss, so it can be shown after the host has saved
     * its state; an IllegalStateException from the transaction is caught and the dialog is then
     * simply not shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            manager.beginTransaction()?.apply {
                add(this@PartyBoostQuitBottomDialog, tag)
            }?.commitAllowingStateLoss()
        } catch (e: IllegalStateException) { }
    }

    fun isShowConnectButton(isShow: Boolean) {
        showConnectButton = isShow
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // onConfirm runs before dismiss, so the callback is invoked while the dialog is still
            // attached.
            R.id.quitParty -> {
                mListener?.onConfirm()
                dismiss()
            }
        }
    }
}
