package com.quavorio.jbl.portable.ui.activities

import android.graphics.Color
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavorio.jbl.portable.BaseActivity
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.activities.ota.OTAInfoActivity
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.ui.customviews.GripColorModeCard
import com.quavorio.jbl.portable.ui.customviews.SCardView
import com.quavorio.jbl.portable.ui.fragments.GripLightShowFragment
import com.quavorio.jbl.portable.ui.fragments.HmDialogFragment
import com.quavorio.jbl.portable.ui.fragments.LightShowColorPickerGripFragment
import com.quavorio.jbl.portable.ui.fragments.RadioSourceSelectionDialogFragment
import com.quavorio.jbl.portable.ui.lib.OnActionListener
import com.quavorio.jbl.portable.ui.lib.OnRenameListener
import com.quavorio.log.Logger
import com.quavorio.sdk.message.LightShowNew
import com.quavorio.sdk.utils.DeviceUtils

class NewDashboardActivity : BaseActivity<NewDashboardActivityViewModel>(), View.OnClickListener,OnActionListener, OnRenameListener, RadioSourceSelectionDialogFragment.OnButtonClickListener {
    companion object {
        private const val TAG = "NewDashboardActivity"
    }

    // Views
    private var gripColorModeCard: GripColorModeCard?=null

    private var gripLightShowCard:View? = null
    private var gripLightShowCardFragment:GripLightShowFragment?=null

    private var colorPickerFragment: LightShowColorPickerGripFragment?=null

    private var gripColorLayout: SCardView? = null
    private var gripColorEditButton: TextView? = null
    private var colorEditContent: CustomFontTextView? = null
    private var colorButtonGroup:ConstraintLayout? = null

    private var mEqPopupDialog: HmDialogFragment? = null


    private fun initColorModeWheel() {
        gripColorLayout = findViewById(R.id.color_edit_layout)
        gripColorEditButton = findViewById(R.id.color_edit_iv)
        gripColorEditButton?.setOnClickListener(this)
        colorEditContent = findViewById(R.id.color_edit_content)
        colorButtonGroup = findViewById(R.id.colorButtonGroup)
        colorButtonGroup?.setOnClickListener(this)
        updateLightColor()
        gripColorLayout?.visibility = View.VISIBLE
        // The double-bang throws if no main device is set, so this must only run with a connected
        // device.
        colorPickerFragment?.lightShowChanged(mainDevice!!.lightShowId)
        // Dim the color wheel while the light show is off
        if(mainDevice?.lightShowId == LightShowNew.OFF){
            gripColorLayout?.alpha = 0.5f
        }else{
            gripColorLayout?.alpha = 1f
        }

    }

    private fun initLightColorModes(){
        gripColorModeCard?.visibility = View.VISIBLE
        gripColorModeCard?.setClickListener(this)
        mainDevice?.let{ device ->
            gripColorModeCard?.setMid(device.deviceMid)
            gripColorModeCard?.setSelectedColorMode(device.lightShowColorMode)
        }
    }

    private fun updateLightColor(){
        mainDevice?.let{ device ->
            gripColorEditButton?.background?.setTint(Color.parseColor("#E5EAEF"))
            mainDevice?.lightPackageItem?.colorEffect?.let { color ->
                if(color == 0x00.toByte()){
                    colorButtonGroup?.setBackgroundResource(R.drawable.ambient_background_color_shape)
                    // customColor must be hex digits without the leading "#". Color.parseColor
                    // throws IllegalArgumentException on anything else.
                    gripColorEditButton?.background?.setTint(Color.parseColor("#"+mainDevice?.lightPackageItem?.customColor))
                    colorEditContent?.text = getString(R.string.single_color)
                    gripColorEditButton?.visibility = View.VISIBLE
                    // Returning here skips the colorful-loop defaults below, which would otherwise
                    // overwrite the single-colour tint and label.
                    return
                }
            }
            colorButtonGroup?.setBackgroundResource(R.drawable.colorful_loop)
            gripColorEditButton?.background?.setTint(Color.parseColor("#E5EAEF"))
            gripColorEditButton?.visibility = View.GONE
            colorEditContent?.text = getString(R.string.colorful_loop)
        }
    }

    private fun showColorPickerFragment(){
        // Prevents a second picker from being shown while one is already attached.
        if(colorPickerFragment?.isAdded == true)return
        colorPickerFragment = LightShowColorPickerGripFragment()
        colorPickerFragment?.setMainDevice(mainDevice)
        colorPickerFragment?.show(
            supportFragmentManager,
            "NewDashboardActivity"
        )
    }

    /**
     * Parses firmwareVer as "major.minor.build". A major above 25 always passes; otherwise only
     * minor and build decide, with 23.11 the lowest that passes. "1.23.11" gives true, "1.23.10"
     * false, "26.0.0" true. Segments past the third are ignored.
     */
    fun isGripNewFirmware():Boolean{
        val seg = mainDevice!!.firmwareVer.split(".")
        // Fewer than three dot-separated parts, such as "1.23", counts as old firmware.
        if(seg.size <3)return false

        try {
            val major = seg[0].toInt()
            val minor = seg[1].toInt()
            val build = seg[2].toInt()
            return if(major > 25)true
            else if (minor >=23){
                return if(minor == 23 && build < 11){
                    false
                }else{
                    true
                }
            }else{
                false
            }
        }catch (e:Exception){
            Logger.d(TAG,"error firmware: ${e.message}")
            return false
        }
    }

    /**
     * Same parsing as isGripNewFirmware, but the threshold is exclusive at 22.11. "1.22.11" gives
     * false, "1.22.12" true, "1.21.99" false.
     */
    private fun isBoomboxNewFirmware():Boolean{
        val seg = mainDevice!!.firmwareVer.split(".")
        if(seg.size <3)return false

        try {
            val major = seg[0].toInt()
            val minor = seg[1].toInt()
            val build = seg[2].toInt()
            return if(major > 25)true
            else if (minor >=22){
                return if(minor == 22 && build <= 11){
                    false
                }else{
                    true
                }
            }else{
                false
            }
        }catch (e:Exception){
            Logger.d(TAG,"error firmware: ${e.message}")
            return false
        }
    }

    private fun initGripLightShowFragment(){
        gripLightShowCard = findViewById(R.id.grip_light_container)
        gripLightShowCard?.visibility = View.VISIBLE

        // A fragment already under this tag is replaced rather than reused, so the displayed
        // fragment always carries the current device address.
        gripLightShowCardFragment = supportFragmentManager.findFragmentByTag("LightShowPulse5Fragment") as GripLightShowFragment?
        val b = Bundle().apply {
            putString("KEY_DEVICE_HOLDER",mainDevice?.connectAddress)
        }
        gripLightShowCardFragment?.let{
            // Arguments cannot be set once the fragment's state is saved, because setArguments
            // throws IllegalStateException then.
            if(!it.isStateSaved){
                it.arguments = b
            }
            supportFragmentManager.beginTransaction().remove(it).commit()
            gripLightShowCardFragment = GripLightShowFragment()
            if(!gripLightShowCardFragment!!.isStateSaved){
                gripLightShowCardFragment!!.arguments = b
            }
            // commitAllowingStateLoss lets the add go through even after onSaveInstanceState,
            // without throwing.
            supportFragmentManager.beginTransaction().add(R.id.grip_light_container,
                gripLightShowCardFragment!!,"LightShowPulse5Fragment").commitAllowingStateLoss()
        }?: run{
            gripLightShowCardFragment  = GripLightShowFragment()
            if(!gripLightShowCardFragment!!.isStateSaved){
                gripLightShowCardFragment!!.arguments = b
            }
            supportFragmentManager.beginTransaction().add(R.id.grip_light_container,
                gripLightShowCardFragment!!,"LightShowPulse5Fragment").commitAllowingStateLoss()
        }
    }

    fun eqPopup() {
        // The null check keeps repeated calls from stacking dialogs; it only becomes null again
        // when one of the buttons is pressed.
        if (mEqPopupDialog == null) {
            mEqPopupDialog = HmDialogFragment()
            mEqPopupDialog?.setTitleText(this.getString(R.string.software_update_title))
            mEqPopupDialog?.setMessageText(this.getString(R.string.software_update_content))
            mEqPopupDialog?.setComfirmText(this.getString(R.string._update))
            mEqPopupDialog?.setSubComfirmText(this.getString(R.string.not_now))
            mEqPopupDialog?.setSubComfirmShow(true)
            mEqPopupDialog?.setListener(object : HmDialogFragment.DialogListener {

                override fun onConfirm() {

                    val targetDevice = mainDevice
                    val intent = Intent(
                        this@NewDashboardActivity,
                        OTAInfoActivity::class.java
                    )
                    // OTAInfoActivity receives the device by its connect address under the same
                    // key used for the light show fragment.
                    intent.putExtra("KEY_DEVICE_HOLDER", targetDevice?.connectAddress)
                    startActivity(intent)

                    mEqPopupDialog!!.dismiss()
                    // Clearing the reference lets a later eqPopup call build and show a new
                    // dialog.
                    mEqPopupDialog = null
                }

                override fun onSubConfirm() {
                    mEqPopupDialog!!.dismiss()
                    mEqPopupDialog = null
                }
            })
            mEqPopupDialog?.show(supportFragmentManager, "eqPopup")
            // This is set as soon as the dialog is shown, whether or not the user accepts the
            // update.
            NewDashboardActivityViewModel.HAS_SHOW_EQ_POPUP = true
        }
    }

    private fun supportEQ():Boolean{
        mainDevice?.let{
            // Any one of the three EQ setting variants being present counts as EQ support.
            return it.simpleEQSettings!=null || it.advancedEQSettings!=null ||it.advancedNewEQSettings!=null
        }
        return false
    }

    private fun supportLightShow():Boolean{
        mainDevice?.let{
            // Either the settings object or the package alone is enough to count as light show
            // support.
            return it.lightShowSettings!=null || it.lightShowPackage != null
        }
        return false
    }

    private fun supportAmbientSound():Boolean{
        mainDevice?.let{
            // The feature lookup is keyed by the device PID. With no main device, this and the
            // other support checks return false.
            return DeviceUtils.isSupportedFeature(it.devicePid, "LED_AMBIENT_SOUND_SUPPORT")
        }
        return false
    }

    private fun supportDemoSound():Boolean{
        mainDevice?.let {
            return DeviceUtils.isSupportedFeature(it.devicePid, "DEMO_SOUND_SUPPORT")
        }
        return false
    }

    private fun supportOneTouchBack():Boolean{
        mainDevice?.let{
            return DeviceUtils.isSupportedFeature(it.devicePid, "ONE_TOUCH_BACK_SUPPORT")
        }
        return false
    }

    private fun supportPowerSaving():Boolean{
        mainDevice?.let{
            return DeviceUtils.isSupportedFeature(it.devicePid, "POWER_SAVING_SUPPORT")
        }
        return false
    }

    private fun supportPlayTimeBoost():Boolean{
        mainDevice?.let{
            return DeviceUtils.isSupportedFeature(it.devicePid, "PLAY_TIME_BOOST")
        }
        return false
    }

    private fun supportScreenDisplay():Boolean{
        mainDevice?.let{
            return DeviceUtils.isSupportedFeature(it.devicePid, "SCREEN_DISPLAY_BRIGHTNESS")
        }
        return false
    }

    private fun supportBatteryHealthStatus():Boolean{
        mainDevice?.let{
            return DeviceUtils.isSupportedFeature(it.devicePid, "BATTERY_HEALTH_STATUS_SUPPORT")
        }
        return false
    }
}
