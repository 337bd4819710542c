/*
 * A bottom dialog that lets the user rename the stereo group of one speaker, found by the MAC
 * address passed in the arguments. initView resolves the device, fills the field with the current
 * group name and attaches a watcher that caps input at 30 bytes and enables confirming only when
 * the text differs from that name. Confirming stores the new name in shared preferences under the
 * group id, hides the keyboard, hands the name to the listener and closes. onResume refreshes the
 * current name without overwriting the user's edits.
 */
package com.quavorio.jbl.portable.ui.activities.stereo

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.customviews.CustomFontEditText
import com.quavorio.jbl.portable.ui.customviews.TextViewWithImages
import com.quavorio.jbl.portable.utils.AppUtils
import com.quavorio.jbl.portable.utils.ScreenUtil
import com.quavorio.jbl.portable.utils.StringUtil
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.sdk.DeviceMgr
import com.quavorio.sdk.device.HmDevice

class HmRenameStereoGroupDialog : DialogFragment(), View.OnClickListener {

    /**
     * Null when the argument is missing or no scanned device matches it; the name then falls back
     * to the stereo string and confirming saves nothing.
     */
    private var primaryDevice: HmDevice? = null

    private var mListener: DialogListener? = null
    fun setListener(listener: DialogListener) {
        this.mListener = listener
    }

    private var closeButton: ImageView? = null
    private var stereoNameEdit: CustomFontEditText? = null
    /**
     * The name the field started from; the confirm button stays disabled while the field matches
     * it exactly, case included.
     */
    private var stereoName = ""
    private var confirmBtn: TextViewWithImages? = null
    private var isStereoNameChanged = false

    interface DialogListener {
        fun onClose(stereoName: String)
    }

    private fun placeCursorToEnd(editText: EditText) {
        editText.setSelection(editText.text.length)
    }

    override fun onStart() {
        super.onStart()
        // Stretches the window to the full screen width, with height fitting the content, on every
        // start.
        dialog?.window?.setLayout(ScreenUtil.getScreenWidth(activity), ViewGroup.LayoutParams.WRAP_CONTENT)
        UiUtils.changeLanguage(requireContext(), UiUtils.getCurrentLanguage(requireContext()))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.layout_dialog_rename_group, container, false)
        dialog?.let {
            it.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.attributes?.windowAnimations = R.style.BottomDialogAnimation
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)

        initView(view)
        return view
    }

    private fun initView(rootView: View) {
        // Must run before the name lookup below, which reads primaryDevice.
        setDevices()
        closeButton = rootView.findViewById(R.id.closeButton)
        stereoNameEdit = rootView.findViewById(R.id.stereoNameEdit)
        confirmBtn = rootView.findViewById(R.id.button)
        closeButton?.setOnClickListener { dismiss() }

        stereoNameEdit?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val inputText = s.toString()

                // An emptied field disables confirming.
                if (TextUtils.isEmpty(inputText)) {
                    enableButton(false)
                    return
                }

                // Use byte array length to check the storage size
                val inputBytes = inputText.toByteArray() ?: return
                // Kotlin's toByteArray encodes as UTF-8, so the cap counts bytes, not characters:
                // 30 Latin letters make 30 bytes and pass, while 11 characters of 3 bytes each
                // make 33 bytes and get cut.
                if (inputBytes.size > 30) {
                    val truncatedText = StringUtil.getSplitText(inputText, 30)
                    stereoNameEdit?.apply {
                        // setText re-enters this watcher with the shortened text and moves the
                        // cursor to the start, so it is put back at the end.
                        setText(truncatedText)
                        placeCursorToEnd(this)
                    }
                }
                // Enable or disable the button based on whether the name is unchanged
                if (stereoName.equals(stereoNameEdit?.text.toString(), ignoreCase = false)) {
                    enableButton(false)
                } else {
                    enableButton(true)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {}
        })

        // The watcher fired by setText below drops this listener again while the text still equals
        // the name.
        confirmBtn?.setOnClickListener(this)
        stereoNameEdit?.requestFocus()
        // Name sources in order: the AuraCast group name on the device, then the name StereoUtils
        // finds for the group id, then the generic stereo string.
        this.stereoName = primaryDevice?.stereoAuraCastGroupInfo?.stereoGroupName
            ?: primaryDevice?.stereoGroupId?.let { activity?.let { it1 -> StereoUtils.getGroupName(it1, it) } }
                    ?: getString(R.string.stereo)

        stereoNameEdit?.apply {
            // Runs after the watcher is attached and stereoName is assigned, so the watcher sees
            // equal text and the button starts disabled.
            setText(stereoName) // Set the text initially
            placeCursorToEnd(this) // Place cursor at the end after setting the text
        }

        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }

    private fun setDevices() {
        val strPrimaryMac = arguments?.getString("primary_mac_address")
        primaryDevice = strPrimaryMac?.let { getDeviceByMac(it) }
    }

    /**
     * Returns the first scanned device whose deviceMAC or bleAddress equals mac ignoring case, or
     * null for an empty mac or an absent or empty device list.
     */
    private fun getDeviceByMac(mac: String): HmDevice? {
        if (TextUtils.isEmpty(mac))
            return null

        val list: Collection<HmDevice>? = DeviceMgr.getScanManager()?.deviceList
        if (!list.isNullOrEmpty()) {
            list.forEach {
                if ((!TextUtils.isEmpty(it.deviceMAC) && mac.equals(it.deviceMAC, true)) or
                    (!TextUtils.isEmpty(it.bleAddress) && (mac.equals(it.bleAddress, true))))
                    return it
            }
        }
        return null
    }

    override fun onResume() {
        super.onResume()
        // Each resume re-reads the name and resets the field unless the user has edited it. The
        // watcher then re-evaluates the confirm button against it.
        val isEdited = stereoNameEdit?.text.toString() != stereoName
        this.stereoName = primaryDevice?.stereoAuraCastGroupInfo?.stereoGroupName
            ?: primaryDevice?.stereoGroupId?.let { activity?.let { it1 -> StereoUtils.getGroupName(it1, it) } }
                    ?: getString(R.string.stereo)

        if (!isEdited) stereoNameEdit?.setText(stereoName)
    }



    private fun enableButton(isEnable: Boolean) {
        // requireContext below throws once the fragment is detached, so the button is left alone
        // then.
        if (isAdded && !isDetached) {
            // Enabling and disabling work by attaching or dropping the click listener and swapping
            // the background, not through setEnabled.
            if (isEnable) {
                confirmBtn?.apply { setOnClickListener(this@HmRenameStereoGroupDialog) }
                confirmBtn?.apply {
                    background = ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.rectangle_with_round_corner
                    )
                }
            } else {
                confirmBtn?.apply { setOnClickListener(null) }
                confirmBtn?.apply {
                    background = ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.rectangle_with_round_corner_disable
                    )
                }
            }
        }
    }



    override fun onClick(v: View?) {
        // The field text becomes the new name; saving to preferences needs a group id, but the
        // listener gets the name even without one.
        stereoName = stereoNameEdit?.text.toString()
        // Get the stereoGroupId from primary device
        primaryDevice?.stereoGroupId?.let { stereoGroupId ->
            // Save the new name into SP
            StereoUtils.setGroupNameIntoSP(requireContext(), "stereo_name_hashmap", stereoGroupId, stereoName)
        }
        AppUtils.hideKeyboard(requireActivity())
        mListener?.onClose(stereoName)
        dismiss()
    }

}
