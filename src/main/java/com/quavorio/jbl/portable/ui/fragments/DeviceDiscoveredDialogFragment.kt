/*
 * Shows a full-width bottom dialog that takes the user through finding, connecting to and
 * verifying a device, drawing one screen state at a time. onCreateView inflates the layout and
 * blocks cancellation, and initView binds every view, wires the four buttons and draws the first
 * state. setConnectingStatus reads the shared static ConnectDeviceType.bleVerifyStatus rather than
 * a parameter, so callers must set that value first and then call it again to redraw. Button
 * presses and Back are only forwarded to the DialogListener set through setListener, which is
 * cleared in onDetach.
 */
package com.quavorio.jbl.portable.ui.fragments

import android.app.Dialog
import android.content.res.Resources
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.activities.maintab.ConnectDeviceType
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.ui.customviews.DotLoadingImageView
import com.quavorio.jbl.portable.utils.ScreenUtil
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.sdk.device.HmDevice

/**
 * device is optional; when it is null the first screen state leaves the name text and product
 * image as the layout defines them.
 */
class DeviceDiscoveredDialogFragment(val device: HmDevice? = null) : DialogFragment(),
    View.OnClickListener {

    /**
     * Null until setListener is called and again after onDetach; every callback goes through a
     * safe call, so clicks and Back do nothing while it is null.
     */
    var mListener: DialogListener? = null

    /**
     * Width is set here, not at creation, because the dialog's window exists by onStart. This
     * makes the sheet span the full screen width and fit its content in height.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(
            ScreenUtil.getScreenWidth(activity),
            WindowManager.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // onBackPressed is overridden without calling super, so Back never closes the dialog by
        // itself; it only tells the listener, which decides what happens.
        return object : Dialog(requireActivity(), theme) {
            override fun onBackPressed() {
                mListener?.onBackPressed()
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run here, before onCreateDialog, because the theme read there comes from
        // this call.
        setStyle(STYLE_NO_TITLE, R.style.HarmanBottomDialogStyle)
    }

    /**
     * All of these lateinit views are assigned in initView; calling setConnectingStatus before
     * onCreateView has run would throw UninitializedPropertyAccessException.
     */
    private lateinit var parentLayout: ConstraintLayout
    private lateinit var laterButton: CustomFontTextView
    private lateinit var connectButton: CustomFontTextView
    private lateinit var deviceImageView: ImageView
    private lateinit var progress: DotLoadingImageView
    private lateinit var tickImageView: ImageView
    private lateinit var statusTextView: CustomFontTextView
    private lateinit var nameTextView: CustomFontTextView
    private lateinit var exitTextView: CustomFontTextView
    private lateinit var retryTextView: CustomFontTextView
    private lateinit var connectErrorImageView: ImageView
    private lateinit var deviceVerifyImageView: ImageView
    private lateinit var deviceVerifyBottomImageView: ImageView


    /**
     * The current value is held outside this class in ConnectDeviceType.bleVerifyStatus, and
     * setConnectingStatus chooses its branch from it.
     */
    enum class ConnectionStatus {
        ON_DISCOVERED, ON_CONNECTING_DEVICE, ON_CONNECTED, ON_TIMEOUT, ON_VERIFIED, ON_CONNECT_TIMEOUT
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.layout_ble_auth_verify, container, false)
        // Window setup happens on each view creation: the sheet is pinned to the bottom and slides
        // in with its own animation.
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.attributes?.windowAnimations = R.style.BottomDialogAnimation
        // Neither a touch outside nor cancel closes the dialog, so only the host, through the
        // listener, can dismiss it.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        initView(view)
        return view
    }


    /**
     * Skipped while the fragment has no activity. The icon loads with the application context, so
     * the load does not hold on to the activity, and default_speaker shows when nothing is found.
     */
    private fun setProductImageResource(imageView: ImageView, pid: String?, mid: String?) {

        if (activity != null) {
            UiUtils.loadProductIcon(
                activity!!.applicationContext,
                imageView,
                pid,
                mid,
                R.drawable.default_speaker,
                242,
                242

            )
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Views keep whatever state the previous branch gave them, so each branch resets almost every
     * view itself. INVISIBLE keeps a view's space so the layout does not jump, while GONE removes
     * it. A status matching no branch changes nothing.
     */
    fun setConnectingStatus() {
        if (ConnectDeviceType.bleVerifyStatus == ConnectionStatus.ON_DISCOVERED) {
            exitTextView.visibility = View.INVISIBLE
            retryTextView.visibility = View.INVISIBLE
            connectErrorImageView.visibility = View.GONE
            deviceVerifyImageView.visibility = View.GONE
            deviceVerifyBottomImageView.visibility = View.GONE
            progress.visibility = View.INVISIBLE
            statusTextView.visibility = View.INVISIBLE
            nameTextView.visibility = View.VISIBLE
            laterButton.visibility = View.VISIBLE
            connectButton.visibility = View.VISIBLE
            // With no device, the name and image keep their current content and only their
            // visibility changes.
            device?.let { device ->
                nameTextView.text = device.deviceName
                setProductImageResource(
                    deviceImageView,
                    device.devicePid,
                    device.deviceMid ?: "00"
                )
            }
            deviceImageView.visibility = View.VISIBLE
            deviceImageView.alpha = 1f
            adjustImageViewConstraints(ConnectionStatus.ON_CONNECTING_DEVICE)

        } else if (ConnectDeviceType.bleVerifyStatus == ConnectionStatus.ON_CONNECTING_DEVICE) {
            laterButton.visibility = View.INVISIBLE
            connectButton.visibility = View.INVISIBLE
            exitTextView.visibility = View.INVISIBLE
            retryTextView.visibility = View.INVISIBLE
            deviceVerifyBottomImageView.visibility = View.GONE
            connectErrorImageView.visibility = View.GONE
            deviceVerifyImageView.visibility = View.GONE
            nameTextView.visibility = View.INVISIBLE
            statusTextView.visibility = View.VISIBLE
            statusTextView.text = getString(R.string.label_connecting_wait)
            progress.visibility = View.VISIBLE
            progress.start(R.drawable.loading2)
            deviceImageView.visibility = View.VISIBLE
            deviceImageView.alpha = 1f
            adjustImageViewConstraints(ConnectionStatus.ON_CONNECTING_DEVICE)
        } else if (ConnectDeviceType.bleVerifyStatus == ConnectionStatus.ON_CONNECTED) {
            nameTextView.visibility = View.GONE
            laterButton.visibility = View.GONE
            connectButton.visibility = View.GONE
            exitTextView.visibility = View.GONE
            retryTextView.visibility = View.GONE
            connectErrorImageView.visibility = View.GONE
            deviceVerifyImageView.visibility = View.GONE
            progress.visibility = View.GONE
            deviceImageView.visibility = View.GONE
            statusTextView.visibility = View.VISIBLE
            statusTextView.text = getString(R.string.play_to_authorize)
            deviceVerifyBottomImageView.visibility = View.VISIBLE
            adjustImageViewConstraints(ConnectionStatus.ON_CONNECTED)
        } else if (ConnectDeviceType.bleVerifyStatus == ConnectionStatus.ON_TIMEOUT) {
            nameTextView.visibility = View.INVISIBLE
            laterButton.visibility = View.INVISIBLE
            connectButton.visibility = View.INVISIBLE
            deviceImageView.visibility = View.INVISIBLE
            progress.visibility = View.INVISIBLE
            deviceVerifyBottomImageView.visibility = View.GONE
            statusTextView.visibility = View.VISIBLE
            statusTextView.text = getString(R.string.verify_on_speaker)
            retryTextView.visibility = View.VISIBLE
            exitTextView.visibility = View.VISIBLE
            deviceVerifyImageView.visibility = View.VISIBLE
            deviceVerifyImageView.alpha = 0.5f
            connectErrorImageView.visibility = View.VISIBLE
            adjustImageViewConstraints(ConnectionStatus.ON_TIMEOUT)
        }else if (ConnectDeviceType.bleVerifyStatus == ConnectionStatus.ON_CONNECT_TIMEOUT) {
            nameTextView.visibility = View.INVISIBLE
            laterButton.visibility = View.INVISIBLE
            connectButton.visibility = View.INVISIBLE
            deviceVerifyBottomImageView.visibility = View.GONE
            statusTextView.visibility = View.VISIBLE
            statusTextView.text = getString(R.string.your_phone_could_not_connect)
            progress.visibility = View.INVISIBLE
            deviceVerifyImageView.visibility = View.GONE
            exitTextView.visibility = View.VISIBLE
            retryTextView.visibility = View.VISIBLE
            deviceImageView.visibility = View.VISIBLE
            deviceImageView.alpha = 0.5f
            connectErrorImageView.visibility = View.VISIBLE
            adjustImageViewConstraints(ConnectionStatus.ON_CONNECT_TIMEOUT)
        } else if (ConnectDeviceType.bleVerifyStatus == ConnectionStatus.ON_VERIFIED) {
            laterButton.visibility = View.INVISIBLE
            connectButton.visibility = View.INVISIBLE
            exitTextView.visibility = View.INVISIBLE
            retryTextView.visibility = View.INVISIBLE
            deviceVerifyBottomImageView.visibility = View.GONE
            connectErrorImageView.visibility = View.GONE
            deviceVerifyImageView.visibility = View.GONE
            nameTextView.visibility = View.INVISIBLE
            progress.visibility = View.INVISIBLE
            statusTextView.visibility = View.VISIBLE
            deviceImageView.visibility = View.VISIBLE
            deviceImageView.alpha = 1f
            statusTextView.text = getString(R.string.product_added)
            tickImageView.visibility = View.VISIBLE
            adjustImageViewConstraints(ConnectionStatus.ON_VERIFIED)
        }
    }

    /**
     * Order matters: every view is bound before click listeners are attached and before
     * setConnectingStatus, which touches all of the lateinit views.
     */
    private fun initView(view: View) {

        parentLayout = view.findViewById(R.id.layout_parent)
        laterButton = view.findViewById(R.id.tv_later)
        connectButton = view.findViewById(R.id.tv_connect)
        deviceImageView = view.findViewById(R.id.iv_device)
        progress = view.findViewById(R.id.progress)
        tickImageView = view.findViewById(R.id.iv_tick)
        statusTextView = view.findViewById(R.id.tv_status)
        nameTextView = view.findViewById(R.id.tv_name)
        exitTextView = view.findViewById(R.id.tv_exit)
        retryTextView = view.findViewById(R.id.tv_retry)
        connectErrorImageView = view.findViewById(R.id.iv_connect_error)
        deviceVerifyImageView = view.findViewById(R.id.iv_device_verify)
        deviceVerifyBottomImageView = view.findViewById(R.id.iv_device_verify_bottom)
        exitTextView.setOnClickListener(this)
        retryTextView.setOnClickListener(this)
        laterButton.setOnClickListener(this)
        connectButton.setOnClickListener(this)
        setConnectingStatus()
    }

    /**
     * Maps view ids to listener callbacks; a null view or an id not listed is ignored. The exit
     * text reports onRetryExitClicked, not a plain exit.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_later -> {
                mListener?.onLaterClicked()
            }

            R.id.tv_connect -> {
                mListener?.onConnectClicked()
            }

            R.id.tv_exit -> {
                mListener?.onRetryExitClicked()
            }

            R.id.tv_retry -> {
                mListener?.onRetryClicked()
            }
        }
    }


    /**
     * Changes only the top padding of the device image and keeps its other three sides. For
     * example, 10 dp at density 2.75 gives 27.5, which becomes 27 px.
     */
    private fun setPaddingForDeviceImage(paddingTopInDp: Int) {
        val paddingTopInPixels = dpToPx(paddingTopInDp)
        deviceImageView.setPadding(
            deviceImageView.paddingLeft,
            paddingTopInPixels,
            deviceImageView.paddingRight,
            deviceImageView.paddingBottom
        )
    }


    /**
     * Changes only the bottom padding of the parent layout, converted from dp in the same way as
     * the device image padding.
     */
    private fun setPaddingForBottomLayout(paddingBottomInDp: Int) {
        val paddingBottomInPixels = dpToPx(paddingBottomInDp)
        parentLayout.setPadding(
            parentLayout.paddingLeft,
            parentLayout.paddingTop,
            parentLayout.paddingRight,
            paddingBottomInPixels
        )
    }

    /**
     * Uses the system display metrics rather than the fragment's context, and toInt truncates
     * toward zero: 3 dp at density 1.5 gives 4.5, which becomes 4 px.
     */
    private fun dpToPx(dp: Int): Int {
        val density = Resources.getSystem().displayMetrics.density
        return (dp * density).toInt()
    }

    /**
     * Clears the listener so a detached fragment stops calling back into the host it was attached
     * to.
     */
    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * Replaces any listener set before; only one listener is held at a time.
     */
    fun setListener(listener: DialogListener) {
        mListener = listener
    }

    /**
     * onBackPressed comes from the dialog's Back override; the other four come from onClick, one
     * for each button.
     */
    interface DialogListener {
        fun onLaterClicked()
        fun onConnectClicked()
        fun onRetryClicked()
        fun onBackPressed()
        fun onRetryExitClicked()
    }

    private fun adjustImageViewConstraints(connectionStatus: ConnectionStatus) {
    }


}
