/*
 * Turns the user's equalizer choices into commands for mainDevice and passes device responses back
 * to the UI as page-status strings. initMainDevice hands the activity and device to the base init,
 * and the setters then read mainDevice as their target. onResume registers a listener on the
 * device controller and onPause removes the same instance, so incoming messages are only handled
 * while the screen is resumed. Each setter picks a settings format from the device's EQ capability
 * or product id, fills it with band values, sends it, and then logs an equalizer analytics event.
 */
package com.quavorio.jbl.portable.ui.fragments

import androidx.fragment.app.FragmentActivity
import com.quavorio.jbl.portable.BaseViewModel
import com.quavorio.jbl.portable.model.PresetModel
import com.quavorio.log.Logger
import com.quavorio.rating.RatingInAppMgr
import com.quavorio.sdk.DeviceMgr
import com.quavorio.sdk.command.SetAdvancedEQCommand
import com.quavorio.sdk.control.DeviceListener
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.AKMPresetEQPayload
import com.quavorio.sdk.message.AdvancedCustomEQPayload
import com.quavorio.sdk.message.AdvancedEQSettings
import com.quavorio.sdk.message.AdvancedNewEQSettings
import com.quavorio.sdk.message.AdvancedPresetEQPayload
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.message.DefaultPresetEQPayload
import com.quavorio.sdk.message.EQCategory
import com.quavorio.sdk.message.SimpleEQSettings
import com.quavorio.sdk.protocol4.cmd.PortableControl
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.MessageID
import com.quavorio.sdk.utils.StatusCode

class EQFragmentViewModel : BaseViewModel() {



    companion object {
        const val TAG = "EQFragmentViewModel"
    }


    /**
     * Reads and change notifications both go through processMsg, so a value that is polled and a
     * value that is pushed get the same handling.
     */
    private val deviceListener: DeviceListener = object : DeviceListener {
        override fun onRead(device: HmDevice, code: StatusCode, msg: BaseMessage) {
            processMsg(device, code, msg)
        }

        override fun onChanged(device: HmDevice, code: StatusCode, msg: BaseMessage) {
            processMsg(device, code, msg)
        }
    }

    override fun onResume() {
        super.onResume()
        // Registration is skipped when there is no mainDevice, and onPause applies the same null
        // check, so registering and unregistering stay paired on the same controller.
        if (mainDevice != null) DeviceMgr.getDeviceController(mainDevice)
            ?.registerGlobalListener(deviceListener)

    }

    override fun onPause() {
        super.onPause()
        if (mainDevice != null) {
            DeviceMgr.getDeviceController(mainDevice)?.unregisterGlobalListener(deviceListener)
        }
    }

    fun initMainDevice(fragmentActivity: FragmentActivity, device: HmDevice) {
        init(fragmentActivity, device)
    }

    /**
     * Only successful messages from mainDevice are acted on; other devices, failed status codes
     * and any message ID other than the two handled below are dropped after logging.
     */
    private fun processMsg(device: HmDevice, code: StatusCode, msg: BaseMessage) {
        Logger.d(
            "msg",
            "msg = $msg device.equals(mainDevice) = ${
                device.equals(mainDevice)
            } device = ${device.role} code = $code"
        )
        if (device.equals(mainDevice) && code == StatusCode.STATUS_SUCCESS) {
            when (msg.msgID) {

                MessageID.RET_ADVANCED_EQ_STATUS -> {
                    smartPostValue(
                        pageStatus,
                        "PAGE_STATUS_UPDATE_EQ"
                    )
                }

                MessageID.PARTY_GROUP_TYPE_RECEIVED -> {
                    smartPostValue(pageStatus, "PAGE_REFRESH_ROLE")
                }


                else -> {}
            }
        }
    }

    /**
     * Builds a simple EQ with status 0x01. For any eqID other than 0x01 it adds three parameters
     * with ids 1, 2 and 3 carrying bass, mid and treble. For example, eqID 0x02 with bass 3 gives
     * [(1,3),(2,mid),(3,treble)], while eqID 0x01 sends an empty list. Nothing is sent or logged
     * when mainDevice is null.
     */
    fun setCurrentEQMode(eqID: Byte, bass: Byte, mid: Byte, treble: Byte) {
        val eqParam = SimpleEQSettings()
        eqParam.categoryId = eqID
        eqParam.status = 0x01
        if (eqID != 0x01.toByte()) {
            eqParam.param.add(SimpleEQSettings.Parameter(0x01.toByte(), bass))
            eqParam.param.add(SimpleEQSettings.Parameter(0x02.toByte(), mid))
            eqParam.param.add(SimpleEQSettings.Parameter(0x03.toByte(), treble))
        }
        mainDevice?.apply {
            DeviceMgr.getSimpleEQController(mainDevice)?.setEQ(this, eqParam, null)
            RatingInAppMgr.getInstance().logTriggerEvent(devicePid, "eqChange")
        }

    }

    /**
     * Sends a seven-band custom EQ under category CUSTOM_C2. The band list comes from
     * customModel.params, and band1 through band7 overwrite the gain of entries 0 to 6 in that
     * order. reloadEQ is passed through to the send call unchanged.
     */
    fun setC2EQMode(
        band1: Float,
        band2: Float,
        band3: Float,
        band4: Float,
        band5: Float,
        band6: Float,
        band7: Float,
        customModel: PresetModel,
        reloadEQ: Boolean = false,
    ) {
        Logger.d(TAG, "setC2EQMode called")
        val eqParam = AdvancedNewEQSettings()
        eqParam.activeCategoryId = EQCategory.CUSTOM_C2
        eqParam.customEQPayload = DefaultPresetEQPayload() as AdvancedPresetEQPayload?

        eqParam.customEQPayload?.categoryId = EQCategory.CUSTOM_C2

        Logger.d(TAG, "setC2EQMode customModel.params.size :  ${customModel.params.size}")

        eqParam.customEQPayload?.params = customModel.params

        eqParam.customEQPayload?.params?.get(0)?.let {
            it.gain = band1
            Logger.d(TAG, "setC2EQMode band1 gain in param :  ${it.gain}")
        }
        eqParam.customEQPayload?.params?.get(1)?.let {
            it.gain = band2
        }
        eqParam.customEQPayload?.params?.get(2)?.let {
            it.gain = band3
        }
        eqParam.customEQPayload?.params?.get(3)?.let {
            it.gain = band4
        }

        eqParam.customEQPayload?.params?.get(4)?.let {
            it.gain = band5
        }

        eqParam.customEQPayload?.params?.get(5)?.let {
            it.gain = band6
        }

        eqParam.customEQPayload?.params?.get(6)?.let {
            it.gain = band7
        }

        // The analytics event below runs even when mainDevice is null and no command was sent.
        mainDevice?.apply {
            PortableControl.setAdvancedEQ(
                this,
                null,
                eqParam,
                reloadEQ
            )
        }
        // The event is labelled with the CUSTOM display name, not CUSTOM_C2, so both custom paths
        // report the same label.
        logUpdateEqualizeAction(
            "switch_eq",
            EQCategory.CUSTOM.displayName.toString()
        )
    }


    /**
     * Sends byte levels for the legacy custom EQ. Five levels are always sent, and band6 and band7
     * are added only for devices that DeviceUtils reports as 7-band or 7-band UI-only. A 5-band
     * device called with (1,2,3,4,5,6,7) receives [1,2,3,4,5]. The defaults of 0 only matter on
     * 7-band devices.
     */
    fun setCustomEQMode(
        band1: Byte,
        band2: Byte,
        band3: Byte,
        band4: Byte,
        band5: Byte,
        band6: Byte = 0,
        band7: Byte = 0
    ) {
        Logger.d(TAG, "setCustomEQMode called")

        val eqParam = AdvancedEQSettings()
        eqParam.activeCategoryId = EQCategory.CUSTOM
        val customEQPayload = AdvancedCustomEQPayload()
        customEQPayload.apply {
            levelList.add(band1)
            levelList.add(band2)
            levelList.add(band3)
            levelList.add(band4)
            levelList.add(band5)

            if (DeviceUtils.is7BandEQ(mainDevice) || DeviceUtils.is7BandEQUIOnly(mainDevice)) {
                levelList.add(band6)
                levelList.add(band7)
            }

        }
        eqParam.customEQPayload = customEQPayload
        // The command's first argument is the type of the active category, here CUSTOM.
        DeviceMgr.getDeviceController(mainDevice)
            ?.sendCommand(mainDevice,
                SetAdvancedEQCommand(eqParam.activeCategoryId.type, eqParam), null)

        logUpdateEqualizeAction(
            "switch_eq",
            EQCategory.CUSTOM.displayName.toString()
        )
    }

    /**
     * The status is sent to the device first and then stored on mainDevice, so the local copy
     * reflects the last value requested rather than a confirmed one.
     */
    fun setPlayTimeBoost(playtimeBoostStatus: Byte) {
        PortableControl.setPlayTimeBoost(mainDevice!!, null, playtimeBoostStatus)
        mainDevice?.playtimeBoostStatus = playtimeBoostStatus
    }


    /**
     * Re-sends a preset, keeping its category id and params. On 7-band devices it uses the newer
     * settings and PortableControl. Other devices use the older settings wrapped in
     * SetAdvancedEQCommand.
     */
    fun setPresetEQMode(presetEqPayload: AdvancedPresetEQPayload) {
        Logger.d(TAG, "setPresetEQMode called")

        mainDevice?.let {
            if (DeviceUtils.is7BandEQ(it)) {
                val eqParam = AdvancedNewEQSettings()
                eqParam.activeCategoryId = presetEqPayload.categoryId
                eqParam.presetEQPayload = DefaultPresetEQPayload() as AdvancedPresetEQPayload?
                eqParam.presetEQPayload?.params = presetEqPayload.params
                Logger.d(
                    TAG,
                    "Advanced Set EQ command categoryId = ${presetEqPayload.categoryId}",
                )
                Logger.d(TAG, "Advanced Set EQ command sent= $presetEqPayload")

                mainDevice?.let { mainHmDevice ->
                    PortableControl.setAdvancedEQ(
                        mainHmDevice,
                        null,
                        eqParam
                    )
                }
            } else {
                val eqParam = AdvancedEQSettings()
                eqParam.activeCategoryId = presetEqPayload.categoryId
                eqParam.presetEQPayload = DefaultPresetEQPayload() as AdvancedPresetEQPayload
                // For Xtreme4 product ids the default payload is swapped for an AKM payload before
                // the params are assigned, so the params land in the AKM payload.
                if (DeviceUtils.isXtreme4Pid(mainDevice!!.devicePid)) {
                    eqParam.presetEQPayload = AKMPresetEQPayload() as AdvancedPresetEQPayload?
                }
                eqParam.presetEQPayload?.params = presetEqPayload.params

                Logger.d(
                    TAG,
                    "Advanced Set EQ command sent= ${presetEqPayload.categoryId}",
                )
                Logger.d(TAG, "Advanced Set EQ command sent= $presetEqPayload")

                DeviceMgr.getDeviceController(mainDevice)
                    ?.sendCommand(
                        mainDevice,
                        SetAdvancedEQCommand(eqParam.activeCategoryId.type, eqParam),
                        null
                    )
            }
            // Unlike the custom paths, the analytics label here is the preset's own category
            // display name.
            logUpdateEqualizeAction(
                "switch_eq",
                presetEqPayload.categoryId.displayName.toString()
            )


        }

    }

    /**
     * EQCategory.valueOf needs the exact enum constant name and throws IllegalArgumentException
     * for any other string, including different letter case.
     */
    fun getEQCategoryId(categoryId: String): EQCategory {
        return EQCategory.valueOf(categoryId)
    }

}
