/*
 * Base class for full-size dialogs anchored to the bottom of the screen that use the
 * BottomDialogAnimation window style. onCreateDialog builds a window that may extend beneath the
 * system bars and styles it transparent with no dimming. 150 ms after each resume the background
 * turns white. dismiss and dismissAllowingStateLoss set it back to transparent 80 ms before the
 * real dismissal. Subclasses supply the content and the click handling, and can use the fade
 * helpers to show or hide views.
 */
package com.quavorio.jbl.portable.ui.tuner3

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.core.app.ActivityCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.quavorio.jbl.portable.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class BaseBottomDialogFragment : DialogFragment(), View.OnClickListener {

    companion object {
        const val TAG = "BaseBottomDialogFragment"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "page=${this@BaseBottomDialogFragment.javaClass.simpleName}:onCreate")
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A plain Dialog on the host activity replaces the default one, so all of the window setup
        // below is done here.
        val dialog = Dialog(requireActivity())
        val window = dialog.window
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL)
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decor, beneath the status
        // and navigation bars.
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        // This runs before the dialog is shown, so the first frame already has the transparent,
        // bottom-anchored, full-size attributes.
        setWindowStyle(window)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        Log.d(TAG, "onStart")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.d(TAG, "onDestroyView")
    }

    override fun onStop() {
        super.onStop()
        Log.d(TAG, "onStop")
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
        // The background stays transparent for the first 150 ms after each resume and then turns
        // white. The checks after the delay are needed because the fragment may have been
        // detached, or its activity finished, in the meantime; in that case requireContext would
        // throw.
        lifecycleScope.launch {
            delay(150)
            if (!isAdded || activity == null || activity?.isDestroyed == true || activity?.isFinishing == true) {
                Log.d(TAG, "onResume return ")
                return@launch
            }
            try {
                dialog?.window?.setBackgroundDrawable(
                    ColorDrawable(
                        ActivityCompat.getColor(
                            requireContext(), R.color.white
                        )
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        Log.d(TAG, "onPause")
    }

    private fun setWindowStyle(window: Window?) {
        // Without a window or an attached context, the dialog keeps the platform's default window
        // style.
        if (window == null || context == null) {
            return
        }
        window.setBackgroundDrawable(
            ColorDrawable(
                ActivityCompat.getColor(
                    requireContext(), R.color.transparent
                )
            )
        )
        // Zero padding on the decor lets the content reach the window edges.
        window.decorView.setPadding(0, 0, 0, 0)
        window.setGravity(Gravity.BOTTOM)

        // style animation
        window.attributes.windowAnimations = R.style.BottomDialogAnimation
        // background shadow
        window.attributes.dimAmount = 0f
        // 设置Layout参数
        window.attributes = getLayoutParams(window.attributes)
        // This flag is added a second time here, after the attributes object has been reassigned.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    }

    /**
     * For null params, a fresh default LayoutParams is returned without the settings below.
     * Otherwise the passed object is changed in place and returned.
     */
    private fun getLayoutParams(lp: WindowManager.LayoutParams?): WindowManager.LayoutParams {
        if (lp == null) {
            return WindowManager.LayoutParams()
        }
        /* set width */
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        // Both dimensions are MATCH_PARENT, so the window fills the screen and bottom gravity only
        // matters if a subclass limits the size.
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        /* set bottom-display */
        lp.gravity = Gravity.BOTTOM
        return lp
    }

    fun fadeIn(view: View) {
        // Fades from 0 to 1 alpha over 500 ms, then enables the view. The view is enabled even
        // when it was already visible and no animation ran.
        fadeIn(view, 0f, 1f, 500)
        view.isEnabled = true
    }

    fun fadeIn(view: View, startAlpha: Float, endAlpha: Float, duration: Long) {
        // An already visible view is left alone, so repeated calls don't restart the animation.
        if (view.visibility == View.VISIBLE) {
            return
        }
        val anim: Animation = AlphaAnimation(startAlpha, endAlpha)
        anim.duration = duration
        view.startAnimation(anim)
        view.visibility = View.VISIBLE
    }

    fun fadeOut(view: View) {
        if (view.visibility != View.VISIBLE) {
            return
        }
        // The view is disabled before fading, so it ignores input during and after the fade.
        // INVISIBLE keeps its layout space.
        view.isEnabled = false
        val anim: Animation = AlphaAnimation(1f, 0f)
        anim.duration = 500
        view.startAnimation(anim)
        view.visibility = View.INVISIBLE
    }

    override fun dismissAllowingStateLoss() {
        // Turns the window transparent, waits 80 ms, then dismisses. This runs inside
        // lifecycleScope, so if the lifecycle is destroyed during the wait, the coroutine is
        // cancelled and the superclass call never runs.
        lifecycleScope.launch(Dispatchers.Main) {
            dialog?.window?.setBackgroundDrawable(
                ColorDrawable(
                    ActivityCompat.getColor(
                        requireContext(), R.color.transparent
                    )
                )
            )
            delay(80)
            super.dismissAllowingStateLoss()
        }
    }

    override fun dismiss() {
        // Same sequence as dismissAllowingStateLoss, but it ends with the superclass dismiss,
        // which checks the saved state.
        lifecycleScope.launch(Dispatchers.Main) {
            dialog?.window?.setBackgroundDrawable(
                ColorDrawable(
                    ActivityCompat.getColor(
                        requireContext(), R.color.transparent
                    )
                )
            )
            delay(80)
            super.dismiss()
        }
    }
}
