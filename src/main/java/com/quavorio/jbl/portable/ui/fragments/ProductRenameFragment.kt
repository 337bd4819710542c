/*
 * Lets the user rename a device found by the scan manager. onCreate finds the device from the
 * address in the arguments. onViewCreated wires the views, fills the edit box with the current
 * name and installs a text watcher that enforces a byte limit and enables saving only when the
 * text differs from the starting name. A layout listener swaps between two save buttons depending
 * on whether the soft keyboard is up. Saving sends the new name with PortableControl.changeName
 * and then shows a confirmation dialog; confirming it notifies onRenameListener and closes the
 * fragment.
 */
package com.quavorio.jbl.portable.ui.fragments

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider

import com.quavorio.jbl.portable.BaseFragment
import com.quavorio.jbl.portable.BaseViewModelFactory
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.activities.oneTouchPlayBack.OneTouchViewModel
import com.quavorio.jbl.portable.ui.customviews.AppButton
import com.quavorio.jbl.portable.ui.customviews.CustomFontEditText
import com.quavorio.jbl.portable.ui.lib.OnRenameListener
import com.quavorio.jbl.portable.utils.ScreenUtil
import com.quavorio.jbl.portable.utils.StringUtil
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.log.Logger
import com.quavorio.sdk.DeviceMgr
import com.quavorio.sdk.control.DeviceListener
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.protocol4.cmd.PortableControl
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.StatusCode

class ProductRenameFragment : BaseFragment<OneTouchViewModel>(), View.OnClickListener {

    companion object{
        const val TAG = "ProductRenameFragment"
    }

    /**
     * Receives the final name from the dialog's confirm action; it may stay null, and then
     * confirming only closes the fragment.
     */
    internal var onRenameListener: OnRenameListener? = null
    private lateinit var productImage: ImageView
    internal lateinit var deviceName: CustomFontEditText
    private lateinit var closeButton: ImageView
    /**
     * Starting name shown in the edit box, used as the baseline: while the text equals it, saving
     * stays disabled.
     */
    internal var mainDeviceName: String = ""
    /**
     * The bottom save button, shown while the keyboard is hidden; saveButton is the top one, shown
     * while it is up.
     */
    private lateinit var save: AppButton
    private lateinit var saveButton: AppButton
    private lateinit var constraintLayout: ConstraintLayout
    /**
     * Maximum name size in UTF-8 bytes, not characters. updateDeviceDetails raises it to 32 for
     * devices that support the protocol-4 feature.
     */
    internal var deviceNameLength = 16
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.changeLanguage(context, UiUtils.getCurrentLanguage(context))
        ScreenUtil.setStatusBarColor(requireContext(), requireActivity().window, ContextCompat.getColor(requireContext(), R.color.white), true)
        // Looks for the device whose BLE address or MAC matches KEY_DEVICE_HOLDER, ignoring case,
        // and stops at the first match. If there is no match, or the lookup throws, mainDevice
        // keeps its previous value.
        arguments?.let {
            val deviceHolder = it.getString("KEY_DEVICE_HOLDER")
            try {
                if (!TextUtils.isEmpty(deviceHolder)) {
                    val list = DeviceMgr.getScanManager()?.deviceList ?: emptyList()
                    for (dev in list) {
                        if (deviceHolder.equals(dev?.bleAddress, ignoreCase = true) || deviceHolder.equals(
                                dev?.deviceMAC, ignoreCase = true
                            )
                        ) {
                            mainDevice = dev
                            break
                        }
                    }
                }
            } catch (_: Exception) { }
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.product_rename_fragment, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initObserver()
    }

    private fun initView(view: View) {
        view.rootView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
        productImage = view.findViewById(R.id.productImage)
        deviceName = view.findViewById(R.id.deviceName)
        closeButton = view.findViewById(R.id.iv_close)
        constraintLayout = view.findViewById(R.id.constraintLayout)
        save = view.findViewById<AppButton>(R.id.save)
        saveButton = view.findViewById<AppButton>(R.id.saveButton)
        closeButton.setOnClickListener(this)
        save.setOnClickListener(this)
        saveButton.setOnClickListener(this)
        constraintLayout.setOnClickListener(this)
        // Fills the edit box before the watcher below is added, so this first setText does not run
        // the byte check or enable the buttons.
        updateDeviceDetails()

        enableButton(false)
        // Holds the text from just before each edit, so an edit that goes over the byte limit can
        // be undone as a whole.
        var oldStr = ""
        deviceName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                oldStr = s.toString()
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { }

            override fun afterTextChanged(s: Editable?) {
                var deviceNameText = s.toString()
                //EditText Empty
                if(deviceNameText.isBlank()){
                    enableButton(false)
                }else {
                    // The check counts bytes. With a 16-byte limit, "Speaker" (7 bytes) passes,
                    // but six CJK characters (3 bytes each, 18 in total) fail, and the box goes
                    // back to the text it had before that edit. The setText call re-enters this
                    // watcher with the restored, shorter text.
                    if (deviceNameText.toByteArray().size > deviceNameLength) {
                        deviceNameText =
                            StringUtil.getSplitText(deviceNameText, deviceNameLength)
                        deviceName.setText(oldStr)
                        deviceName.setSelection(deviceName.text!!.length)
                    }

                    // The comparison uses the text after any rollback, so undoing an edit back to
                    // the original name disables saving again.
                    if (mainDeviceName.equals(deviceName.text.toString())) {
                        enableButton(false)
                    } else {
                        enableButton(true)
                    }
                }
            }
        })
        // Pushes the layout below the status bar by setting its top margin to the system-bar
        // inset, or 30 if there are no insets. Returning CONSUMED stops child views from applying
        // the same inset again.
        ViewCompat.setOnApplyWindowInsetsListener(constraintLayout) { v: View?, insets: WindowInsetsCompat? ->
            val bars = insets?.getInsets(WindowInsetsCompat.Type.systemBars())
            Logger.d(TAG, "bars?.top : " + bars?.top)
            val params = v?.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = bars?.top ?: 30
            WindowInsetsCompat.CONSUMED
        }
        // Shows the top save button while the soft keyboard covers the lower part of the screen
        val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            if (isAdded && !isDetached) {
                val r = Rect()
                requireActivity().window.decorView.getWindowVisibleDisplayFrame(r)
                val screenHeight = requireActivity().window.decorView.height
                // The keyboard height is the part of the window below the visible frame. With a
                // 2000 px window and r.bottom = 1200, the result is 800, which is above 2000 ×
                // 0.1399 ≈ 280, so the top button is shown.
                val keypadHeight = (screenHeight - r.bottom).toDouble()
                if (keypadHeight > screenHeight * 0.1399) {
                    Logger.d(TAG, "show top")
                    save.visibility = View.GONE
                    saveButton.visibility = View.VISIBLE
                } else {
                    Logger.d(TAG, "show bottom")
                    save.visibility = View.VISIBLE
                    saveButton.visibility = View.GONE
                }
            }
        }
        // Kept so onDestroyView can remove the listener. It is registered on the activity's decor
        // view, which outlives this fragment's view.
        globalLayoutListener = layoutListener
        requireActivity().window.decorView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    /**
     * Disables the buttons by removing their click listeners and using the disabled background,
     * not by setting isEnabled. Enabling attaches this fragment as the listener again.
     */
    internal fun enableButton(isNeedEnable: Boolean) {
        if (isAdded && !isDetached) {
            if (isNeedEnable) {
                save.setOnClickListener(this)
                saveButton.setOnClickListener(this)
                save.background = ContextCompat.getDrawable(requireContext(), R.drawable.rectangle_with_round_corner)
                saveButton.background = ContextCompat.getDrawable(requireContext(), R.drawable.rectangle_with_round_corner)
            } else {
                save.setOnClickListener(null)
                saveButton.setOnClickListener(null)
                save.background = ContextCompat.getDrawable(requireContext(), R.drawable.rectangle_with_round_corner_disable)
                saveButton.background = ContextCompat.getDrawable(requireContext(), R.drawable.rectangle_with_round_corner_disable)
            }
        }
    }

    private fun updateDeviceDetails() {
        mainDevice?.let {
            // A DEVICE_RENAME argument overrides the device's own name. Without that argument, the
            // device's own name is used.
            mainDeviceName = if (requireArguments().getString("DEVICE_RENAME", null) != null) {
                requireArguments().getString("DEVICE_RENAME", it.deviceName)!!
            } else {
                it.deviceName
            }
            if (DeviceUtils.isSupportFeatureProtocol4(it.devicePid)) {
                Logger.d(TAG, "MAX device Name length set to 32")
                deviceNameLength = 32
                // LengthFilter limits characters, not bytes, so the watcher's byte check still
                // applies inside this 32-character limit.
                deviceName.filters = arrayOf(InputFilter.LengthFilter(deviceNameLength))
            }
            // A stored name over the limit is passed through StringUtil.getSplitText before it is
            // shown, so it also becomes the baseline for comparison.
            if(mainDeviceName.toByteArray().size > deviceNameLength)
            {
                mainDeviceName = StringUtil.getSplitText(mainDeviceName,deviceNameLength)
            }
            deviceName.setText(mainDeviceName)
            Logger.d(TAG, "mainDeviceName : $mainDeviceName")
            context?.let { UiUtils.loadProductIcon(it, productImage, mainDevice, R.drawable.default_speaker,242,242) }
        }
    }

    override fun createViewModel(): OneTouchViewModel {
        val viewModelProvider =
            ViewModelProvider(viewModelStore, BaseViewModelFactory.getInstance())
        return viewModelProvider[OneTouchViewModel::class.java]
    }

    private fun initObserver() { }

    override fun onChanged(`object`: Any?) { }

    // Returns the entered name without leading and trailing whitespace, or null if empty
    private fun getEditContent(): String? {
        // Trims from both ends by hand, treating every character up to ' ' as whitespace. For " ab
        // ", start moves to 1 and end moves back to 2, giving "ab". For "   ", start passes end
        // and the result is the empty string. Null is returned only when the box itself is empty.
        val et = deviceName.text ?: return null
        val content = et.toString()
        if (TextUtils.isEmpty(content)) {
            return null
        }
        var start = 0
        var end = content.length - 1
        var isStart = true
        var i = 0
        while (i <= end) {
            val c = if (isStart) content[i] else content[end]
            val isSpace = (c <= ' ')
            if (isStart) {
                if (!isSpace) {
                    isStart = false
                } else {
                    i++
                    start = i
                }
            } else {
                if (!isSpace) {
                    break
                }
                end--
            }
        }
        return content.subSequence(start, end + 1).toString()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.saveButton, R.id.save -> {
                saveDeviceName()
            }
            R.id.iv_close -> {
                closeFragment()
            }
        }
    }

    private fun saveDeviceName() {
        hideSoftInput(deviceName)
        deviceName.isCursorVisible = false
        // Whitespace-only input returns "" from getEditContent, which matches here. The box is
        // then reset to the starting name and the dialog opens without a rename command being
        // sent.
        if (getEditContent() != null && getEditContent()!!.trim { it <= ' ' }
                .isEmpty()) {
            mainDevice?.let {
                deviceName.setText(mainDeviceName)
            }
            showConfirmationDialog()
            return
        }
        mainDevice?.let {
            // Updates the device object's name before sending, so the command below carries the
            // trimmed text. If the box is empty, the old name is kept and the box is refilled with
            // the starting name.
            it.deviceName = getEditContent() ?: it.deviceName
            if (getEditContent() == null) {
                deviceName.setText(mainDeviceName)
            }
            // The callbacks only log the status code. The confirmation dialog below opens right
            // after the command is sent, without waiting for a reply.
            PortableControl.changeName(it, object : DeviceListener{
                override fun onChanged(
                    dev: HmDevice,
                    code: StatusCode,
                    msg: BaseMessage
                ) {
                    Logger.d(TAG, "onChanged code=" + code)
                }

                override fun onRead(dev: HmDevice, code: StatusCode, msg: BaseMessage)
                {
                    Logger.d(TAG, "onRead code=" + code)
                }
            }, it.deviceName)
        }
        showConfirmationDialog()
    }
    private var popDialogFragment: HmAddToPlaylistDialogFragment? = null
    private fun showConfirmationDialog() {
        Logger.d("PartyBoostFragment Tester","showStereoPopup called")
        // The null check stops a second dialog from stacking up on repeated taps. Every dialog
        // callback clears the field, so a later save can show the dialog again.
        if (popDialogFragment == null) {
            val bundle = Bundle()
            bundle.putString("custom", "DEVICE_RENAME")
            val dialogFragment = HmAddToPlaylistDialogFragment()
            dialogFragment.arguments = bundle
            dialogFragment.setListener(object : HmAddToPlaylistDialogFragment.DialogListener {
                override fun onConfirm() {
                    dialogFragment.dismiss()
                    popDialogFragment = null
                    // Reports the current edit-box text, untrimmed, not the name that was sent.
                    onRenameListener?.onDeviceRename(deviceName.text.toString())
                    closeFragment()
                }

                override fun onSubConfirm() {
                    dialogFragment.dismiss()
                    popDialogFragment = null
                }

                override fun onCancel() {
                    dialogFragment.dismiss()
                    popDialogFragment = null
                }
            })
            dialogFragment.show(parentFragmentManager, "popDialogFragment")
            popDialogFragment = dialogFragment
        }
    }

    /**
     * Removes the last fragment in the activity manager's list and then pops the back stack. Any
     * exception, such as an empty list, is logged and nothing else is done.
     */
    internal fun closeFragment() {
        try {
            val fragmentTransaction = requireActivity().supportFragmentManager.beginTransaction()
            val fragments = requireActivity().supportFragmentManager.fragments
            fragmentTransaction.remove(fragments[fragments.size - 1])
            fragmentTransaction.commit()
            requireActivity().supportFragmentManager.popBackStack()
        } catch (e: Exception) {
            Logger.d(TAG, e.toString())
        }
    }

    fun setOnRenameActionListener(listener: OnRenameListener) {
        this.onRenameListener = listener
    }

    /**
     * The layout listener is removed first, because it reads activity views and would otherwise
     * keep firing on the activity window after this view is gone. The status bar is then set back
     * to the f5f5f5 colour that onCreate replaced with white.
     */
    override fun onDestroyView() {
        globalLayoutListener?.let {
            requireActivity().window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(it)
        }
        globalLayoutListener = null
        super.onDestroyView()
        resetStatusBar()
    }

    private fun resetStatusBar() {
        ScreenUtil.setStatusBarColor(requireContext(), requireActivity().window, ContextCompat.getColor(requireContext(), R.color.f5f5f5), true)
    }

    private fun hideSoftInput(v: View) {
        // If the fragment has no context, imm is null and the call does nothing.
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(v.windowToken, 0)
    }

    private fun showSoftInput(v: View) {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.showSoftInput(v, 0)
    }
}
