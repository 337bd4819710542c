/*
 * Shows a full-screen dialog for renaming a device. The device is found in onCreate by matching
 * the KEY_DEVICE_HOLDER argument against the scan list, or is given through initModel. The
 * starting text comes from setTitleText and is written into the field on each onResume. The field
 * is held to 16 UTF-8 bytes as the user types. On the keyboard's Done action, the trimmed name is
 * stored on the device and sent with PortableControl.changeName. The dialog then closes and
 * reports RESULT_OK to its target fragment.
 */
package com.quavorio.jbl.portable.ui.fragments

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.utils.StringUtil
import com.quavorio.log.Logger
import com.quavorio.sdk.DeviceMgr
import com.quavorio.sdk.control.DeviceListener
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.protocol4.cmd.PortableControl
import com.quavorio.sdk.utils.StatusCode

class HmRenameDialogFragment : DialogFragment() {
    private var name: EditText? = null
    private var cancelEdit: ImageView? = null
    /**
     * Copied into the field on every onResume, so it replaces whatever the field held before the
     * pause.
     */
    private var nameStr: String? = null
    /**
     * If neither onCreate nor initModel sets this, Done only closes the dialog and reports the
     * result.
     */
    private var mainDevice: HmDevice? = null

    override fun onStart() {
        super.onStart()
        // The window fills the screen in both directions.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, or no match, any device given through initModel is kept. A match
        // found here overrides one set before onCreate.
        val bundle = arguments ?: return
        val deviceHolder = bundle.getString("KEY_DEVICE_HOLDER")
        try {
            if (deviceHolder.isNullOrEmpty()) {
                return
            }
            val listDevice = DeviceMgr.getScanManager()?.deviceList ?: emptyList()
            for (device in listDevice) {
                // The first device whose BLE address or MAC equals the holder, ignoring case,
                // wins; "aa:bb" matches "AA:BB".
                if (deviceHolder.equals(device.bleAddress, ignoreCase = true)
                    || deviceHolder.equals(device.deviceMAC, ignoreCase = true)
                ) {
                    mainDevice = device
                    break
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_hm_rename_dialog, container, false)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.setCanceledOnTouchOutside(false)
        // Back can close the dialog, and outside taps are handled by the root layout's own click
        // listener in initView.
        dialog?.setCancelable(true)
        initView(rootView)
        return rootView
    }

    fun initModel(device: HmDevice) {
        mainDevice = device
    }

    // Text of the name field trimmed of leading and trailing control/space characters
    private val editContent: String?
        get() {
            if (name == null || name?.text == null || TextUtils.isEmpty(name?.text.toString())) {
                return null
            }
            val content = name?.text.toString()
            // First st moves past leading characters up to ' ', then end moves back past trailing
            // ones. For example, "  Go  " gives st=2 and end=3, so the result is "Go". An
            // all-space "   " ends with st=3 and end=2 and yields "".
            var st = 0
            var end = content.length - 1
            var isStart = false
            while (st <= end) {
                val charAt: Boolean = if (!isStart) {
                    content[st] <= ' '
                } else {
                    content[end] <= ' '
                }
                if (!isStart) {
                    if (!charAt) {
                        isStart = true
                    } else {
                        st++
                    }
                } else {
                    if (!charAt) {
                        break
                    } else {
                        end--
                    }
                }
            }
            return content.subSequence(st, end + 1).toString()
        }

    private fun initView(rootView: View) {
        name = rootView.findViewById(R.id.name)
        // Handler() binds to the calling main thread's looper, and the keyboard request runs 100
        // ms later, after onCreateView has returned.
        Handler().postDelayed({ showSoftInput(name) }, 100)

        cancelEdit = rootView.findViewById(R.id.cancel_edit)
        cancelEdit?.setOnClickListener {
            name?.setText("")
        }
        name?.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideSoftInput(v)
                if (mainDevice != null) {
                    // Empty or whitespace-only input trims to "", so the existing device name is
                    // kept.
                    mainDevice?.deviceName = editContent?.takeIf { it.isNotEmpty() } ?: mainDevice?.deviceName
                    // The field is reset to the stored name, which shows the trimmed or kept
                    // value.
                    name?.setText(mainDevice?.deviceName)
                    mainDevice?.let { model ->
                        PortableControl.changeName(model, object : DeviceListener {
                            override fun onChanged(device: HmDevice, code: StatusCode, msg: BaseMessage) {
                            }

                            override fun onRead(device: HmDevice, code: StatusCode, msg: BaseMessage) {
                            }

                        }, model.deviceName)
                    }
                }
                dismiss()
                // This runs on every Done, even when no device is set or the name is unchanged,
                // and it passes no data.
                targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, null)
            }
            // Returning true consumes every editor action, not just Done.
            true
        }
        name?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(s: Editable) {
                val text = s.toString()
                // toByteArray encodes in UTF-8, so six three-byte characters (18 bytes) trigger
                // the cut. setText calls this watcher again, and that call does nothing once the
                // text fits in 16 bytes.
                if (!TextUtils.isEmpty(text) && text.toByteArray().size > 16) {
                    val str = StringUtil.getSplitText(text, 16)
                    name?.setText(str)
                    // Puts the cursor back at the end after the text is replaced.
                    name?.setSelection(name?.text?.length ?: 0)
                }
            }
        })
        val layout: View = rootView.findViewById(R.id.layout)
        // A tap on the background closes the dialog without saving.
        layout.setOnClickListener { dismiss() }
    }

    override fun onResume() {
        super.onResume()
        name?.run {
            setText(nameStr)
            // A null nameStr leaves the field empty, and the cursor goes to position 0.
            setSelection(text?.length ?: 0)
        }
    }

    fun setTitleText(text: String?) {
        nameStr = text
        Logger.d("HmRenameDialogFragment", "name: $text, length :${text?.length}")
    }

    private fun hideSoftInput(v: View) {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(v.windowToken, 0)
    }

    private fun showSoftInput(v: View?) {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.showSoftInput(v, 0)
    }

}
