/*
 * Turns device messages into LiveData for a screen: total power-on time, total playback time, and
 * whether a mic is connected. setGlobalListener registers deviceListener with the controller of
 * mainDevice, and onDestroy unregisters it. The listener passes messages to processMsg, which
 * posts the values. getDeviceUsageSummary only sends a request, so its values reach the LiveData
 * only through processMsg. Protocol-4 devices supply the times as device fields, while others send
 * a hex string that processDeviceSummaryUsage walks id by id.
 */
package com.quavorio.jbl.portable.ui.activities.oneTouchPlayBack

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.quavorio.jbl.portable.BaseViewModel
import com.quavorio.log.Logger
import com.quavorio.sdk.DeviceMgr
import com.quavorio.sdk.control.DeviceListener
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.protocol4.cmd.PortableControl
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.MessageID
import com.quavorio.sdk.utils.StatusCode

class OneTouchViewModel : BaseViewModel() {
    var totalPowerOnDurationLiveData = MutableLiveData<String>()
    var totalPlaybackTimeDuration: MutableLiveData<String> = MutableLiveData()

    //Expose status to activity
    var micConnectionStatusLiveData = MutableLiveData<Boolean>()

    fun getDeviceUsageSummary() {
        Logger.d(TAG, "getDeviceUsageSummary")
        if (mainDevice != null
            && DeviceUtils.isSupportedFeature(mainDevice.devicePid, "DEVICE_USAGE_SUMMARY_SUPPORT")) {
            PortableControl.getPlaybackTimeAndPowerOnTimeSummary(mainDevice, null)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    fun setGlobalListener(device: HmDevice){
        // Keeps the first device; a later call with another device still registers on the
        // controller of the existing mainDevice, which onDestroy also uses to unregister.
        if (mainDevice == null){
            mainDevice = device
        }
        Logger.d(TAG,"setGlobalListener called ${mainDevice}")
        val controller = DeviceMgr.getDeviceController(mainDevice)
        controller?.registerGlobalListener(deviceListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mainDevice != null) {
            val controller = DeviceMgr.getDeviceController(mainDevice)
            controller?.unregisterGlobalListener(deviceListener)
        }
    }

    /**
     * Both callbacks share processMsg, so a value read on request and one pushed by the device
     * update the same LiveData.
     */
    private val deviceListener: DeviceListener = object : DeviceListener {
        override fun onRead(device: HmDevice, code: StatusCode, msg: BaseMessage) {
            processMsg(device, code, msg)
        }

        override fun onChanged(device: HmDevice, code: StatusCode, msg: BaseMessage) {
            processMsg(device, code, msg)
        }
    }
    private fun processMsg(device: HmDevice, code: StatusCode, msg: BaseMessage) {
        Logger.d(TAG, "msg = $msg device.equals(mainDevice) = " + (device == mainDevice)
                + " device = " + device.role + " code = " + code)

        // postValue lets these updates come from any thread.
        if (msg.msgID == MessageID.DEVICE_USAGE_BATTERY_STATUS) {
            val deviceId = device.devicePid
            if (DeviceUtils.isSupportFeatureProtocol4(deviceId)) {
                if (device.playBackTime.isNotEmpty()) {
                    totalPlaybackTimeDuration.postValue(device.playBackTime.toString())
                }
                if (device.powerOnTime.isNotEmpty()) {
                    totalPowerOnDurationLiveData.postValue(device.powerOnTime.toString())
                }
            } else {
                val value = msg.msgContent as String
                processDeviceSummaryUsage(value)
            }
        } else if (msg.msgID == MessageID.MIC_CONNECTION_STATUS) {
            Logger.d(
                TAG, "processMsg MessageID.MIC_CONNECTION_STATUS micConnected = "
                        + device.micConnectionStatus.toInt()
            )
            // True only when the status value equals 1.
            micConnectionStatusLiveData.postValue(device.micConnectionStatus.toInt() == 1)
        }
    }
    /**
     * Example: after the 6-character header, "0B0400000E10" reads id 0B and skips the two
     * characters after it. It then parses "00000E10" as hex 3600 and posts "3600" to the power-on
     * LiveData; id 0C feeds playback time instead. An id that matches neither drops only its two
     * characters, and the next two are read as the next id.
     */
    private fun processDeviceSummaryUsage(value: String) {
        Logger.d(TAG, "processDeviceSummaryUsage= $value")
        if (!TextUtils.isEmpty(value) && value.length > 6) {
            var tempValue = value.substring(6) // skip the 6-character header
            while (!TextUtils.isEmpty(tempValue)) {
                val featureID = tempValue.substring(0, 2) // 2 is featureID length
                tempValue = tempValue.substring(2) // remove featureID
                // The hex id is narrowed to a byte for the comparisons below; an unparsable id
                // becomes 0 and matches neither case.
                val featureId = string2Int(featureID).toByte()
                Logger.d(TAG, "featureId : $featureId")
                var featureValue: Any? = "0"
                if (featureId == 0x0B.toByte()) {
                    val value0 = tempValue.substring(2, 10) // 8 is value length
                    tempValue = tempValue.substring(10) // remove value
                    featureValue = string2Int(value0)
                } else if (featureId == 0x0C.toByte()) {
                    val value1 = tempValue.substring(2, 10) // 8 is value length
                    tempValue = tempValue.substring(10) // remove value
                    featureValue = string2Int(value1)
                }
                if (featureId == 0x0B.toByte()) {
                    Logger.d(TAG, "0B total power on duration featureValue : $featureValue")
                    totalPowerOnDurationLiveData.postValue(featureValue.toString())
                } else if (featureId == 0x0C.toByte()) {
                    Logger.d(TAG, "0C play back time featureValue : $featureValue")
                    totalPlaybackTimeDuration.postValue(featureValue.toString())
                }
            }
        }
    }
    /**
     * Parses hexadecimal, so "ff" gives 255; invalid text prints a stack trace and gives 0.
     */
    private fun string2Int(value: String): Int {
        var result = 0
        try {
            result = value.toInt(16)
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
        return result
    }

    companion object {
        const val TAG = "OneTouchViewModel"
    }
}
