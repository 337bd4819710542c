/*
 * Bottom dialog with a title, a message, two action buttons and a close button, which cannot be
 * dismissed by back or by an outside tap. Callers set texts through the setters, which only store
 * strings; onResume copies them into the views, so texts must be set before the dialog resumes to
 * show. Each button reports to the DialogListener and then dismisses the dialog.
 */
package com.quavorio.jbl.portable.ui.activities.stereo

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.customviews.TextViewWithImages
import com.quavorio.jbl.portable.utils.ScreenUtil
import com.quavorio.jbl.portable.utils.UiUtils

class HmProductAnotherPartyDialog : DialogFragment() {

    private var mListener: DialogListener? = null
    /**
     * Public so callers can reach the close button, but it stays null until onCreateView has run.
     */
    var closeButton: ImageView? = null

    private var title: TextViewWithImages? = null
    private var message: TextViewWithImages? = null
    private var confirm: TextViewWithImages? = null
    private var subConfirm: TextViewWithImages? = null

    /**
     * Empty defaults mean any text not set through its setter shows blank.
     */
    private var messageStr = ""
    private var titleStr = ""
    private var confirmStr = ""
    private var subConfirmStr = ""

    fun setListener(listener: DialogListener) {
        mListener = listener
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            dialog.window?.setLayout(ScreenUtil.getScreenWidth(activity), WindowManager.LayoutParams.WRAP_CONTENT)
        }
        UiUtils.changeLanguage(requireContext(), UiUtils.getCurrentLanguage(requireContext()))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layoutView = inflater.inflate(R.layout.layout_hm_dialog_product_another_party, container, false)
        if (dialog != null) {
            dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        if (dialog != null) {
            dialog!!.window?.setGravity(Gravity.BOTTOM)
        }
        if (dialog != null) {
            dialog!!.window?.attributes?.windowAnimations = R.style.BottomDialogAnimation
        }
        if (dialog != null) {
            // Not cancellable, so the three buttons are the only way out, and each informs the
            // listener before closing.
            dialog!!.setCanceledOnTouchOutside(false)
        }
        if (dialog != null) {
            dialog!!.setCancelable(false)
        }
        initView(layoutView)
        return layoutView
    }

    private fun initView(view: View) {
        title = view.findViewById(R.id.title)
        message = view.findViewById(R.id.message)
        confirm = view.findViewById(R.id.button1)
        subConfirm = view.findViewById(R.id.button2)
        closeButton = view.findViewById(R.id.closeButton)
        closeButton?.setOnClickListener {
            // The listener is called before dismiss; without one the dialog simply closes.
            mListener?.onClose()
            dismiss()
        }
        subConfirm?.setOnClickListener {
            mListener?.onSubConfirm()
            dismiss()
        }

        confirm?.setOnClickListener {
            mListener?.onConfirm()
            dismiss()
        }
    }

    override fun onResume() {
        // Runs on every resume, so a setter called while the dialog is visible shows only after
        // the next resume.
        super.onResume()
        title?.text = titleStr
        message?.text = messageStr
        confirm?.text = confirmStr
        subConfirm?.text = subConfirmStr
    }

    fun setTitleText(text: String) {
        this.titleStr = text
    }

    fun setMessageText(text: String) {
        this.messageStr = text
    }

    fun setConfirmText(text: String) {
        this.confirmStr = text
    }

    fun setSubConfirmText(text: String) {
        this.subConfirmStr = text
    }

    /**
     * button1 triggers onConfirm, button2 triggers onSubConfirm, and closeButton triggers onClose.
     */
    interface DialogListener {
        fun onClose()
        fun onConfirm()
        fun onSubConfirm()
    }
}
