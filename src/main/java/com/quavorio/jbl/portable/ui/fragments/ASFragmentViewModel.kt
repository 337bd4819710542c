/*
 * Bridges a light-show screen to the connected main device. While the screen is resumed, it
 * listens for device messages and turns successful light-status, brightness and LED-intensity
 * replies into page-status values for the view. Its setters pass user choices to the device's
 * light-show controller. onResume registers the listener and requests light status or brightness
 * only when the device reports -1 for them, and onPause unregisters the same listener, so the two
 * stay paired. Pattern setters choose between custom and normal pattern commands by pattern id,
 * reading the active pattern and its items from LightShowSettings.
 */
package com.quavorio.jbl.portable.ui.fragments

import com.quavorio.jbl.portable.BaseViewModel
import com.quavorio.jbl.portable.model.AmbientSoundModel
import com.quavorio.log.Logger
import com.quavorio.sdk.DeviceMgr
import com.quavorio.sdk.control.DeviceListener
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.message.LightShowSettings
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.MessageID
import com.quavorio.sdk.utils.StatusCode

class ASFragmentViewModel : BaseViewModel() {

    override fun onResume() {
        super.onResume()
        if (mainDevice == null)
            return
        // Registering here and unregistering in onPause keeps the listener attached only while the
        // screen is resumed.
        val deviceController = DeviceMgr.getDeviceController(mainDevice!!)
        deviceController!!.registerGlobalListener(deviceListener)

        // Light status is requested only when the cached value is -1 and the product id supports
        // this feature; any other cached value skips the request.
        if (mainDevice!!.getLightStatus() == (-1).toByte() &&
            DeviceUtils.isSupportedFeature(
                mainDevice!!.getDevicePid(),
                "BRIGHTNESS_STATUS_SUPPORT"
            )
        ) {
            reqLightStatus()
        }

        // Brightness is requested whenever the cached value is -1, with no feature check.
        if(mainDevice != null && mainDevice!!.getBrightness() == -1) { reqBrightness() }
    }

    override fun onPause() {
        super.onPause()
        if (mainDevice == null)
            return
        val deviceController = DeviceMgr.getDeviceController(mainDevice!!)
        deviceController!!.unregisterGlobalListener(deviceListener)
    }

    /**
     * Reads and change notifications both go through processMsg, so a reply to reqLightStatus and
     * a change reported by the device update the page the same way.
     */
    private val deviceListener: DeviceListener = object : DeviceListener {
        override fun onRead(device: HmDevice, code: StatusCode, msg: BaseMessage) {
            processMsg(device, code, msg)
        }

        override fun onChanged(device: HmDevice, code: StatusCode, msg: BaseMessage) {
            processMsg(device, code, msg)
        }
    }

    /**
     * Only successful messages from the main device reach the page; messages from other devices or
     * with other status codes are logged and dropped. Each of the three handled message ids maps
     * to one page-status constant.
     */
    private fun processMsg(device: HmDevice, code: StatusCode, msg: BaseMessage) {
        val isMainDevice = device == mainDevice
        Logger.d("msg", "msg = $msg device.equals(mainDevice) = $isMainDevice device = ${device.getRole()}")
        if (msg != null && device == mainDevice && code == StatusCode.STATUS_SUCCESS) {
            if (msg.getMsgID() == MessageID.LIGHT_STATUS) {
                smartPostValue(pageStatus, PAGE_LIGHT_STATUS_UPDATE)
            } else if (msg.getMsgID() == MessageID.BRIGHTNESS_STATUS) {
                smartPostValue(pageStatus, PAGE_BRIGHTNESS_STATUS_UPDATE)
            } else if (msg.getMsgID() == MessageID.LED_INTENSITY_LEVEL) {
                smartPostValue(pageStatus, PAGE_STATUS_UPDATE_LED_HIGHLIGHT)
            }
        }

    }


    /**
     * These request and set calls pass null as the last argument and assert that both mainDevice
     * and its light-show controller are non-null, so they need a main device to be set.
     */
    fun reqLightStatus() {
        DeviceMgr.getLightShowController(mainDevice!!)!!.reqLightStatus(mainDevice, null)
    }

    fun reqBrightness() {
        DeviceMgr.getLightShowController(mainDevice!!)!!.reqBrightness(mainDevice, null)
    }

    fun setLightStatus(lightStatus: Byte) {
        DeviceMgr.getLightShowController(mainDevice!!)!!.setLightStatus(mainDevice, lightStatus, null)
    }

    fun setBrightness(brightness: Int) {
        DeviceMgr.getLightShowController(mainDevice!!)!!.setBrightness(mainDevice, brightness, null)
    }

    fun setCustomPattern(id: String?, color: String?, status: String?) {
        DeviceMgr.getLightShowController(mainDevice!!)!!
            .setPatternForCustom(mainDevice, id, color, status, null)

    }

    fun setNormalPattern(id: String?, color: String?, status: String?) {
        DeviceMgr.getLightShowController(mainDevice!!)!!
            .setPatternForNormal(mainDevice, id, color, status, null)
    }

    /**
     * Does nothing when position already equals the active pattern id, ignoring case. For position
     * "08" it sends the pattern sequence as the color with status "00". Any other position, such
     * as "03", sends that item's own stored id, color and status.
     */
    fun setPattern(lightShowSettings: LightShowSettings, position: String) {
        if (position.equals(lightShowSettings.activePatterId, true)) {
            return
        }
        if ("08".equals(position, true)) {
            setNormalPattern(position, lightShowSettings.patternSequence, "00")
        } else {
            val patternItem = lightShowSettings.getPatternItemById(position)
            setNormalPattern(patternItem!!.id, patternItem.color, patternItem.status)
        }
    }

    /**
     * Resends the active pattern with its default color and status "01"; null settings, or an
     * active id with no matching item, send nothing.
     */
    fun setCurrentThemeToDefault(lightShowSettings: LightShowSettings?) {
        if (lightShowSettings == null)
            return
        val patternItem = lightShowSettings.getPatternItemById(lightShowSettings.activePatterId!!)
        patternItem?.let {
            // pattern "08" is sent as a custom pattern
            if ("08".equals(lightShowSettings.activePatterId, true)) {
                setCustomPattern(it.id,it.defaultColor,"01" )
            } else {
                setNormalPattern(it.id,it.defaultColor,"01" )
            }
        }
    }

    /**
     * Sends position as the color of the active pattern with status "00", using the custom command
     * for active id "08" and the normal command otherwise.
     */
    fun changeLightShow(lightShowSettings: LightShowSettings, position: String?) {
        val activePatternId = lightShowSettings.activePatterId!!
        val patternItem = lightShowSettings.getPatternItemById(activePatternId)
        if ("08".equals(activePatternId, true)) {
            setCustomPattern(patternItem!!.id, position, "00")
        } else {
            setNormalPattern(patternItem!!.id, position, "00")
        }
    }


    val data: List<AmbientSoundModel?>
        get() {
            val data: MutableList<AmbientSoundModel?> = ArrayList()
            var bean: AmbientSoundModel
            bean = AmbientSoundModel()
            return data
        }

    /**
     * Values posted to pageStatus by processMsg, one for each handled message id.
     */
    companion object {
        const val PAGE_LIGHT_STATUS_UPDATE = "PAGE_LIGHT_STATUS_UPDATE"
        const val PAGE_BRIGHTNESS_STATUS_UPDATE = "PAGE_BRIGHTNESS_STATUS_UPDATE"
        const val PAGE_STATUS_UPDATE_LED_HIGHLIGHT = "PAGE_STATUS_UPDATE_LED_HIGHLIGHT"
    }
}
