/*
 * Shows a device header banner with the device name, product image, battery bar, charging icon,
 * back and rename buttons over a two-colour background chosen by product. The order of calls
 * matters: onCreate sets the language, onCreateView runs initView to bind the views, and only then
 * may initModel fill them, because it writes to lateinit views. initModel stores the device in
 * mainDevice, which rename, logClickRename, onActivityResult and showRenameTipDialog all read
 * afterwards. Rename opens a dialog targeted back here with request code 123, and an OK result
 * refreshes the name and shows a tip dialog. alphaChange fades the banner contents out while
 * fading the title name in.
 */
package com.quavorio.jbl.portable.ui.fragments

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.quavorio.jbl.portable.BaseFragment
import com.quavorio.jbl.portable.BaseViewModelFactory
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.controllers.BatteryController
import com.quavorio.jbl.portable.ui.activities.maintab.ConnectDeviceType
import com.quavorio.jbl.portable.ui.customviews.BannerBGView
import com.quavorio.jbl.portable.utils.StringUtil
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.log.Logger
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.utils.DeviceUtils

class BannerFragment : BaseFragment<BannerFragmentViewModel>() {
    /**
     * Kept so that a second rename tap dismisses a dialog that is still added before a new one is
     * built.
     */
    var mRenameDialogFragment: HmRenameDialogFragment? = null
    var ivBackView: ImageView? = null
    var ivCharging: ImageView? = null
    var rename: ImageView? = null
    private lateinit var deviceName: TextView
    private lateinit var deviceNameTitle: TextView
    private lateinit var deviceImage: ImageView
    private lateinit var batteryH: ProgressBar
    var batteryController: BatteryController? = null
    var bannerBGView: BannerBGView? = null
    var batteryLayoutH: View? = null
    var layout: View? = null
    var isVerticalProduct = false
    /**
     * Non-null while the rename tip is showing, which makes showRenameTipDialog skip instead of
     * stacking a second tip; both listener callbacks clear it.
     */
    var hmDialogFragment: HmDialogFragment? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_banner, container, false)
        // Returning false leaves the touch unconsumed, so it still reaches the views underneath.
        view.setOnTouchListener { _, _ ->
            Logger.d(TAG, "click rename test")
            false
        }
        initView(view)
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onCreateView, so strings inflated into the banner come from the stored
        // language.
        UiUtils.changeLanguage(
            context,
            UiUtils.getCurrentLanguage(context)
        )
    }

    private fun initView(view: View) {
        ivCharging = view.findViewById(R.id.charging)
        ivBackView = view.findViewById(R.id.iv_back)
        rename = view.findViewById(R.id.rename)
        deviceName = view.findViewById(R.id.device_name)
        deviceNameTitle = view.findViewById(R.id.device_name_title)
        deviceImage = view.findViewById(R.id.device_image)
        batteryH = view.findViewById(R.id.progress_battery)
        batteryLayoutH = view.findViewById(R.id.battery_layout)
        bannerBGView = view.findViewById(R.id.banner_bg_view)
        layout = view.findViewById(R.id.layout)
        ivBackView?.setOnClickListener(View.OnClickListener {
            // Clears the auto-connect flag before finishing the host activity.
            ConnectDeviceType.shouldAutoConnect = false
            activity?.finish()
        })
        rename?.setOnClickListener(View.OnClickListener { rename() })
    }

    /**
     * Must run after onCreateView, because touching an unassigned lateinit view throws
     * UninitializedPropertyAccessException.
     */
    fun initModel(device: HmDevice) {
        mainDevice = device
        setColor(mainDevice!!.devicePid, mainDevice!!.deviceMid)

        setVertical(DeviceUtils.isVerticalDevice(
            mainDevice!!.devicePid
        ))
        setDeviceName(mainDevice!!.deviceName)
        // Skipped when the fragment has no context, which leaves batteryController null so that
        // later setBattery calls do nothing.
        context?.let { ctx ->
            UiUtils.loadProductIcon(
                ctx,
                deviceImage,
                mainDevice,
                R.drawable.default_speaker,
                242,
                242
            )
            batteryController = BatteryController(
                batteryH,
                DeviceUtils.isPulse5Pid(mainDevice?.devicePid),
                ctx
            )
        }
        // The battery is drawn only if the device already has batteryInfo; setBatteryInfo can be
        // called again later to refresh it.
        if (null != mainDevice!!.batteryInfo) {
            setBatteryInfo(mainDevice!!)
        }

        // Pids that pass this check get dark icons and #282f36 text, and every other pid gets
        // white.
        if (DeviceUtils.isPulse5Pid(mainDevice?.devicePid)) {
            ivBackView?.setImageResource(R.drawable.icon_back_black)
            rename?.setImageResource(R.drawable.edit_black)
            ivCharging?.setImageResource(R.drawable.battery_black)
            deviceName.setTextColor(Color.parseColor("#282f36"))
            deviceNameTitle.setTextColor(Color.parseColor("#282f36"))
        } else {
            ivBackView?.setImageResource(R.drawable.icon_back_white)
            rename?.setImageResource(R.drawable.edit)
            ivCharging?.setImageResource(R.drawable.battery)
            deviceName.setTextColor(Color.WHITE)
            deviceNameTitle.setTextColor(Color.WHITE)
        }

    }

    fun setBatteryInfo(device: HmDevice) {
        val batteryInfo = device.batteryInfo
        if (batteryInfo != null) {
            setBattery(batteryInfo.masterLevel,batteryInfo.isMasterCharging)
        }
    }

    fun rename() {
        logClickRename()
        // Only a dialog that is still added is dismissed and dropped; a detached one is simply
        // replaced below.
        if (mRenameDialogFragment != null) {
            if (mRenameDialogFragment!!.isAdded) {
                mRenameDialogFragment!!.dismiss()
                mRenameDialogFragment = null
            }
        }
        if (null != mainDevice) {
            mRenameDialogFragment = HmRenameDialogFragment()
            mRenameDialogFragment!!.initModel(mainDevice!!)
            mRenameDialogFragment!!.setTitleText(mainDevice!!.deviceName)
            // onActivityResult matches request code 123 to recognise a finished rename.
            mRenameDialogFragment!!.setTargetFragment(this, 123)
            // When the fragment is detached, fragmentManager is null and the dialog is built but
            // never shown.
            fragmentManager?.let {
                mRenameDialogFragment!!.show(
                    it,
                    "rename"
                )
            }
        }
    }

    fun logClickRename() {
        val bundle = Bundle()
        // Without a device, the event is still logged, but with an empty bundle.
        if (null != mainDevice) {
            bundle.putString("di_action_type", "rename")
            bundle.putString(
                "di_model_name",
                DeviceUtils.getDeviceNameConfig(
                    mainDevice!!.devicePid
                )
            )
        }
        viewModel?.logBundle("event_action", bundle)
    }

    private fun setVertical(vertical: Boolean) {
        isVerticalProduct = vertical
    }

    fun setDeviceName(name: String) {
        // An empty name keeps whatever text was shown before.
        if (name.isEmpty()) return
        // The limit counts bytes in the default charset, which is UTF-8 on Android, not
        // characters: 16 ASCII letters are 16 bytes and pass unchanged, while 6 CJK characters are
        // 18 bytes and go through getSplitText.
        val text = if (name.toByteArray().size > 16) {
            StringUtil.getSplitText(name, 16)
        } else {
            name
        }
        deviceName.text = text
        deviceNameTitle.text = text
    }

    fun setBattery(battery: Int, isMasterCharging: Boolean?) {
        batteryController?.setProgressDrawable(battery, isMasterCharging)
    }

    /**
     * The banner contents get 1 - alpha and the title gets alpha, so 0.25 gives 0.75 and 0.25, and
     * 1 hides the banner fully and shows the title; the value is not clamped.
     */
    fun alphaChange(alpha: Float) {
        batteryLayoutH?.alpha = 1 - alpha
        deviceImage.alpha = 1 - alpha
        deviceName.alpha = 1 - alpha
        rename?.alpha = 1 - alpha
        layout?.alpha = 1 - alpha
        ivCharging?.alpha = 1 - alpha
        deviceNameTitle.alpha = alpha
    }

    fun showRename(isShow: Boolean) {
        // INVISIBLE keeps the icon's layout space, so nearby views don't shift.
        if (isShow) rename?.visibility = View.VISIBLE else rename?.visibility = View.INVISIBLE
    }

    private fun setColor(pid: String, mid: String?) {
        val item = DeviceUtils.getProductItem(pid)
        val sc = item?.getStartColor(mid)
        val ec = item?.getEndColor(mid)
        // Colours are applied only when a product item exists and both colours are non-empty;
        // otherwise the background view keeps what it already had.
        if (!TextUtils.isEmpty(sc) && !TextUtils.isEmpty(ec))
            bannerBGView?.setColor(sc!!, ec!!)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful rename refreshes the UI; the new name is read again from mainDevice,
        // so initModel must have run.
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            setDeviceName(mainDevice!!.deviceName)
            showRenameTipDialog()
        }
    }

    private fun showRenameTipDialog() {
        var message = ""
        var title = ""
        // TWS products get the success title, with a separate message for one pid; all other
        // products get the generic rename title and text.
        if (DeviceUtils.isTwsProduct(mainDevice)) {
            title = getString(R.string.rename_successful)
            message = if (DeviceUtils.isPulse2Pid(mainDevice!!.devicePid)) {
                getString(R.string.rename_successful_dialog_message_for_pulse2)
            } else {
                getString(R.string.rename_successful_dialog_message)
            }
        } else {
            title = getString(R.string.rename_title)
            message = getString(R.string.rename_text)
        }
        // A tip that is already showing is left alone, and no second one is created.
        if (this.hmDialogFragment == null) {
            this.hmDialogFragment = HmDialogFragment()
            this.hmDialogFragment!!.setTitleText(title)
            this.hmDialogFragment!!.setMessageText(message)
            this.hmDialogFragment!!.setComfirmText(getString(R.string.got_it))
            this.hmDialogFragment!!.setSubComfirmShow(false)
            this.hmDialogFragment!!.setListener(object : HmDialogFragment.DialogListener {
                override fun onConfirm() {
                    this@BannerFragment.hmDialogFragment?.dismiss()
                    this@BannerFragment.hmDialogFragment = null
                }

                override fun onSubConfirm() {
                    this@BannerFragment.hmDialogFragment?.dismiss()
                    this@BannerFragment.hmDialogFragment = null
                }
            })
            this.hmDialogFragment!!.show(parentFragmentManager, "showRenameTipDialog");
        }
    }

    /**
     * Every observed change is ignored.
     */
    override fun onChanged(o: Any) {
        return
    }

    override fun createViewModel(): BannerFragmentViewModel? {
        // Scoped to this fragment's viewModelStore, so the model lives as long as the fragment;
        // the !! throws if the shared factory is null.
        return ViewModelProvider(
            viewModelStore,
            BaseViewModelFactory.getInstance()!!
        )[BannerFragmentViewModel::class.java]
    }

    /**
     * Builds a dialog that can't be cancelled and holds the rename title and text; it is created
     * only while the fragment has a context.
     */
    fun showAlertDialog() {
        val title = resources.getString(R.string.rename_title)
        val body = resources.getString(R.string.rename_text)
        var alertDialog: Dialog? = null
        if (alertDialog == null) {
            if (context != null) {
                alertDialog = Dialog(requireContext())
            }
        } else if (alertDialog?.isShowing == true) {
            alertDialog?.dismiss()
        }
        alertDialog?.setContentView(R.layout.custom_alert_dialog)
        alertDialog?.setCanceledOnTouchOutside(false) //无法通过点击外面取消
        alertDialog?.setCancelable(false) //无法通过返回取消

        val tv_title = alertDialog?.findViewById<View?>(R.id.custom_alert_dialog_title_text) as TextView?
        val tv_body = alertDialog?.findViewById<View?>(R.id.custom_alert_dialog_body_text) as TextView?
        val got_it_button = alertDialog?.findViewById<View?>(R.id.custom_alert_got_it) as TextView?
        got_it_button?.setOnClickListener {
            // The Got-it button is the only way to close the dialog, since cancelling is disabled
            // above.
            alertDialog?.dismiss()
            alertDialog = null
        }
        tv_title?.text = title
        tv_body?.text = body
        alertDialog?.show()
    }

    companion object {
        const val TAG = "BannerFragment"
    }
}
