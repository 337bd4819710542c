/*
 * Shows a full-screen, non-cancelable overlay that puts R.layout.dialog_loading over a
 * transparent, undimmed window. onCreateDialog builds the Dialog and sets the window's type and
 * flags. It then passes the window to setWindowStyle, which clears the background and padding and
 * applies the size from getLayoutParams. onCreateView supplies the content, and
 * show(FragmentManager) adds the dialog under one fixed tag.
 */
package com.quavorio.jbl.portable.ui.customviews

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import androidx.core.app.ActivityCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.quavorio.jbl.portable.R

class LoadingDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity())
        val window = dialog.window
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL)
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        setWindowStyle(window)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        // The fragment-level flag is needed as well, because DialogFragment re-applies its own
        // cancelable value to the dialog after onCreateDialog and would otherwise undo the two
        // calls above.
        setCancelable(false)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_loading, container, false)
    }

    private fun setWindowStyle(window: Window?) {
        if (window != null && context != null) {
            window.setBackgroundDrawable(
                ColorDrawable(
                    ActivityCompat.getColor(requireContext(), R.color.transparent)
                )
            )
            window.decorView.setPadding(0, 0, 0, 0)
            window.setGravity(Gravity.CENTER)
            window.attributes.dimAmount = 0f
            window.attributes = getLayoutParams(window.attributes)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
    }

    /**
     * Stretches the existing attributes to MATCH_PARENT in both directions; a null input gets
     * fresh default params instead. BOTTOM is the gravity that ends up on the window, because it
     * overwrites the CENTER that setGravity wrote to the same attributes just before.
     */
    private fun getLayoutParams(params: WindowManager.LayoutParams?): WindowManager.LayoutParams {
        if (params == null) {
            return WindowManager.LayoutParams()
        }
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT

        params.gravity = Gravity.BOTTOM

        return params
    }

    fun show(fragmentManager: FragmentManager) {
        show(fragmentManager, "LoadingDialog")
    }
}
