/*
 * Connects a main speaker device to an ambient-light screen. While the screen is resumed, a global
 * listener on the device's controller receives read and change notifications. It keeps only
 * successful messages from mainDevice and posts one of three status strings to pageStatus so the
 * screen can refresh. The public methods work the other way: they send LED package and
 * movement-speed commands to the same controller, find a light package by name, and reorder a
 * package's patterns so that a chosen pattern comes first.
 */
package com.quavorio.jbl.portable.ui.fragments

import com.quavorio.jbl.portable.BaseViewModel
import com.quavorio.log.Logger
import com.quavorio.sdk.DeviceMgr
import com.quavorio.sdk.command.SetLedMovementSpeedCommand
import com.quavorio.sdk.command.SetLedPackageCommand
import com.quavorio.sdk.control.DeviceListener
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.message.LightPackageItem
import com.quavorio.sdk.message.LightPatternItem
import com.quavorio.sdk.utils.MessageID
import com.quavorio.sdk.utils.StatusCode

class AmbientSoundFragmentViewModel : BaseViewModel() {
    companion object {
        /**
         * These values are posted to pageStatus, one for each handled message ID, so observers can
         * tell which kind of light state changed.
         */
        const val PAGE_BRIGHTNESS_STATUS_UPDATE = "PAGE_BRIGHTNESS_STATUS_UPDATE"
        const val PAGE_LIGHT_STATUS_UPDATE = "PAGE_LIGHT_STATUS_UPDATE"
        const val PAGE_STATUS_UPDATE_LED_HIGHLIGHT = "PAGE_STATUS_UPDATE_LED_HIGHLIGHT"
        const val TAG = "AmbientSoundFragmentViewModel"
    }

    override fun onResume() {
        super.onResume()
        if (mainDevice == null) return
        // Nothing happens when no main device is set; otherwise the device must have a controller,
        // because the result is force-unwrapped.
        DeviceMgr.getDeviceController(mainDevice!!)!!.registerGlobalListener(deviceListener)
    }

    override fun onPause() {
        super.onPause()
        if (mainDevice == null) return
        DeviceMgr.getDeviceController(mainDevice!!)!!.unregisterGlobalListener(deviceListener)
    }

    /**
     * Read results and unsolicited change notifications get the same handling.
     */
    private val deviceListener = object : DeviceListener {
        override fun onRead(
            device: HmDevice,
            code: StatusCode,
            msg: BaseMessage,
        ) {
            processMsg(device, code, msg)
        }

        override fun onChanged(
            device: HmDevice,
            code: StatusCode,
            msg: BaseMessage,
        ) {
            processMsg(device, code, msg)
        }
    }

    private fun processMsg(device: HmDevice, code: StatusCode, msg: BaseMessage?) {
        val equalsDevice = device == mainDevice
        val role = device.role
        Logger.d("msg", "msg = $msg device.equals(mainDevice) = $equalsDevice device = $role")
        msg?.let {
            // Messages from any device other than mainDevice are dropped, as are non-success codes
            // and message IDs not listed below.
            if (device != mainDevice) return
            if (code == StatusCode.STATUS_SUCCESS) {
                if (msg.msgID == MessageID.LIGHT_STATUS) {
                    smartPostValue(pageStatus, PAGE_LIGHT_STATUS_UPDATE)
                } else if (msg.msgID == MessageID.BRIGHTNESS_STATUS) {
                    smartPostValue(pageStatus, PAGE_BRIGHTNESS_STATUS_UPDATE)
                } else if (msg.msgID == MessageID.LED_INTENSITY_LEVEL) {
                    smartPostValue(pageStatus, PAGE_STATUS_UPDATE_LED_HIGHLIGHT)
                }
            }
        }
    }

    fun setLedPackageCommand(lightPackageItem: LightPackageItem?) {
        // The call is skipped when there is no main device, but when there is one,
        // lightPackageItem must be non-null.
        mainDevice?.let {
            val setLedPackageCommand = SetLedPackageCommand(lightPackageItem!!)
            Logger.d(TAG, "setLedPackageCommand= $setLedPackageCommand")
            DeviceMgr.getDeviceController(mainDevice!!)!!
                .sendCommand(mainDevice!!, setLedPackageCommand, null)
        }
    }

    fun sendCommandForSpeed(level: Byte) {
        val setLedMovementSpeedCommand = SetLedMovementSpeedCommand(level)
        // Unlike setLedPackageCommand, this method is not guarded, so mainDevice must be set
        // before it is called; afterwards the speed change is logged as a light-show action.
        DeviceMgr.getDeviceController(mainDevice!!)!!
            .sendCommand(mainDevice!!, setLedMovementSpeedCommand, null)
        logUpdateLightShowAction("change_light_speed")
    }

    fun getSelectedPackage(packageName: String): LightPackageItem? {
        var lightPackageItem: LightPackageItem? = null
        // A main device is required. The method returns the first package whose name matches
        // ignoring case, or null when there is no package list or no match.
        val lightShowPackage = mainDevice!!.lightShowPackage
        if (lightShowPackage != null) {
            val packageList = lightShowPackage.packageList
            packageList?.let {
                for (item in it) {
                    if (packageName.equals(item.packageName, ignoreCase = true)) {
                        lightPackageItem = item
                        break
                    }
                }
            }
        }
        return lightPackageItem
    }

    // Puts the pattern matching patternId first; the first pattern it displaces is appended at the end.
    fun setOrderActivePattern(
        lightPackageItem: LightPackageItem,
        patternId: String
    ): ArrayList<LightPatternItem> {
        // For example, with patterns A, B, C and patternId "c": A does not match and is
        // remembered, giving [A]; B gives [A, B]; C matches, overwrites slot 0 and A is appended,
        // giving [C, B, A]. If the first pattern matches, the order is unchanged. A null pattern
        // list yields an empty list.
        val patterns: ArrayList<LightPatternItem> = ArrayList<LightPatternItem>()
        val allPatternsInCurrentPackage = lightPackageItem.allPatternsInCurrentPackage
        if (allPatternsInCurrentPackage != null) {
            var activeItem: LightPatternItem? = null
            val size = allPatternsInCurrentPackage.size
            for (i in 0 until size) {
                val item = allPatternsInCurrentPackage[i]
                if (item.patternId.equals(patternId, ignoreCase = true)) {
                    if (activeItem != null) {
                        patterns[0] = item
                        patterns.add(activeItem)
                    } else {
                        patterns.add(item)
                    }
                }
                else{
                    // Only the pattern at index 0 is remembered, so the match can only swap places
                    // with the first slot.
                    if(i == 0){
                        activeItem = item
                    }
                    patterns.add(item)
                }
            }
        }
        return patterns
    }
}
