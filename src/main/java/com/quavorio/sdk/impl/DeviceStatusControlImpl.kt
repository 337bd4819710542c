/*
 * Turns each device-status request into a command object and passes it to the DeviceConnectImpl
 * given at construction, which sends it and reports the outcome to the per-call listener. Several
 * calls pick a command variant by product family, using DeviceUtils checks or the device's
 * preferred protocol. Unit-addressed commands take their index from device.getDeviceIndex(), while
 * most status setters carry only a status byte. Global listeners are not kept here; they are
 * registered on deviceConnect.
 */
package com.quavorio.sdk.impl

import android.content.Context

import com.quavorio.sdk.Command
import com.quavorio.sdk.command.GetDevInfoCommand
import com.quavorio.sdk.command.IdentificationCommand
import com.quavorio.sdk.command.PartyBoxAuraCastCommand
import com.quavorio.sdk.command.ProAuraCastCommand
import com.quavorio.sdk.command.Protocol4AuraCastCommand
import com.quavorio.sdk.command.ReqAdvancedEQCommand
import com.quavorio.sdk.command.ReqBatteryCommand
import com.quavorio.sdk.command.ReqChannelCommand
import com.quavorio.sdk.command.ReqFeedbackToneCommand
import com.quavorio.sdk.command.ReqLeAudioStatusCommand
import com.quavorio.sdk.command.ReqPlaytimeBoostCommand
import com.quavorio.sdk.command.ReqVerCommand
import com.quavorio.sdk.command.SetChannelCommand
import com.quavorio.sdk.command.SetChannelLockCommand
import com.quavorio.sdk.command.SetDeviceNameCommand
import com.quavorio.sdk.command.SetFeedbackToneCommand
import com.quavorio.sdk.command.SetLeAudioStatusCommand
import com.quavorio.sdk.command.SetLinkModeCommand
import com.quavorio.sdk.command.SetPlaytimeBoostCommand
import com.quavorio.sdk.command.SetSQCommand
import com.quavorio.sdk.command.bredr.GetDevInfoBrEdrCommand
import com.quavorio.sdk.command.connect.plus.GetDevInfoConnectPlusCommand
import com.quavorio.sdk.command.tws.GetDevInfoTwsCommand
import com.quavorio.sdk.command.tws.ReqVerTwsCommand
import com.quavorio.sdk.command.tws.SetChannelPulse2Command
import com.quavorio.sdk.control.DeviceListener
import com.quavorio.sdk.control.DeviceStatusControl
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.impl.connect.DeviceConnectImpl
import com.quavorio.sdk.utils.AudioChannel
import com.quavorio.sdk.utils.DeviceProtocol
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.LLSSupportType

/**
 * Any control built over the same DeviceConnectImpl instance shares its command path and its
 * global listener registrations with this one.
 */
class DeviceStatusControlImpl(context: Context, private val deviceConnect: DeviceConnectImpl) : DeviceStatusControl {

    private val context = context.applicationContext

    override fun getDeviceInfo(
        device: HmDevice,
        listener: DeviceListener?
    ) {
        // A when takes the first matching branch, so the order decides ties: a device that is both
        // a QCC product and a TWS product gets GetDevInfoConnectPlusCommand. The BR/EDR protocol
        // check is reached only for devices that are not QCC, CSR or TWS.
        val command = when {
            DeviceUtils.isQccProduct(device) || DeviceUtils.isCsrProduct(device) -> GetDevInfoConnectPlusCommand()
            DeviceUtils.isTwsProduct(device) -> GetDevInfoTwsCommand()
            device.preferredProtocol == DeviceProtocol.PROTOCOL_GATT_BR_EDR -> GetDevInfoBrEdrCommand()
            else -> GetDevInfoCommand()
        }
        deviceConnect.sendCommand(device, command, listener)
    }

    override fun setDeviceName(
        device: HmDevice,
        deviceName: String,
        listener: DeviceListener?
    ) {
        val command = SetDeviceNameCommand(devIndex = device.getDeviceIndex(), deviceName)
        deviceConnect.sendCommand(device, command, listener)
    }

    override fun getFirmwareVer(
        device: HmDevice,
        listener: DeviceListener?
    ) {
        // The declared type is ReqVerCommand, so the TWS variant must be a subtype of it for this
        // to compile; TWS products get ReqVerTwsCommand and every other device gets the base
        // request.
        val command: ReqVerCommand = if (DeviceUtils.isTwsProduct(device)) {
            ReqVerTwsCommand()
        } else {
            ReqVerCommand()
        }
        deviceConnect.sendCommand(device, command, listener)
    }

    override fun getBatteryInfo(
        device: HmDevice,
        listener: DeviceListener?
    ) {
        val command = ReqBatteryCommand(devIndex = device.getDeviceIndex())
        deviceConnect.sendCommand(device, command, listener)
    }

    override fun getAudioChannel(
        device: HmDevice,
        listener: DeviceListener?
    ) {
        val command = ReqChannelCommand(devIndex = device.getDeviceIndex())
        deviceConnect.sendCommand(device, command, listener)
    }

    override fun setAudioChannel(
        device: HmDevice,
        channel: AudioChannel,
        listener: DeviceListener?
    ) {
        // This index is used only when the device is not LLS.
        val index = device.getDeviceIndex()
        // LLS devices are always addressed with index 0
        var command: Command = SetChannelCommand(
            devIndex = if (device.supportLLS == LLSSupportType.LLS) {
                0
            } else {
                index
            }, channel
        )

        // A Pulse 2 PID replaces the command built above, and it always uses getDeviceIndex(), so
        // here an LLS device is not sent index 0. The channel is also stored on the HmDevice
        // before sending, so the local value changes even if the device later rejects the command.
        if (DeviceUtils.isPulse2Pid(device.getDevicePid())) {
            command = SetChannelPulse2Command(
                devIndex = device.getDeviceIndex(),
                channel
            )
            device.setChannel(channel)
        }
        // Sent through the shared deviceConnect like the other calls, so the listener gets the
        // result.
        deviceConnect.sendCommand(device, command, listener)
    }

    /**
     * Same product dispatch as getDeviceInfo but without the BR/EDR branch: a BR/EDR-preferred
     * device that is not QCC, CSR or TWS gets plain GetDevInfoCommand here.
     */
    override fun getSingleDeviceInfo(device: HmDevice, listener: DeviceListener?) {
        val command = when {
            DeviceUtils.isQccProduct(device) || DeviceUtils.isCsrProduct(device) -> GetDevInfoConnectPlusCommand()
            DeviceUtils.isTwsProduct(device) -> GetDevInfoTwsCommand()
            else -> GetDevInfoCommand()
        }
        deviceConnect.sendCommand(device, command, listener)
    }

    override fun identifyDevice(device: HmDevice, listener: DeviceListener?) {
        val command = IdentificationCommand(devIndex = device.getDeviceIndex())
        deviceConnect.sendCommand(device, command, listener)
    }

    override fun getFeedbackToneStatus(
        device: HmDevice,
        listener: DeviceListener?
    ) {
        val command = ReqFeedbackToneCommand()
        // From here on, calls go through this class's own sendCommand, which still ends at
        // deviceConnect.sendCommand, the same target the methods above call directly.
        sendCommand(device, command, listener)
    }

    /**
     * The status byte is passed to the command unchanged; its allowed values are set by the
     * command and the device, not checked here.
     */
    override fun setFeedbackToneStatus(
        device: HmDevice,
        status: Byte,
        listener: DeviceListener?
    ) {
        val command = SetFeedbackToneCommand(status)
        sendCommand(device, command, listener)
    }

    override fun setLinkMode(
        device: HmDevice,
        status: Byte,
        listener: DeviceListener?
    ) {
        val command = SetLinkModeCommand(status)
        sendCommand(device, command, listener)
    }

    /**
     * The three Auracast setters differ only in the command class; no product check is made here,
     * so the caller must pick the variant that matches the device.
     */
    override fun setPartyBoxAuracastMode(
        device: HmDevice,
        status: Byte,
        listener: DeviceListener?
    ) {
        val command = PartyBoxAuraCastCommand(status)
        sendCommand(device, command, listener)
    }

    override fun setProAuracastMode(
        device: HmDevice,
        status: Byte,
        listener: DeviceListener?
    ) {
        val command = ProAuraCastCommand(status)
        sendCommand(device, command, listener)
    }

    override fun setProtocol4AuracastMode(
        device: HmDevice,
        status: Byte,
        listener: DeviceListener?
    ) {
        val command = Protocol4AuraCastCommand(status)
        sendCommand(device, command, listener)
    }

    override fun getPlaytimeBoostStatus(
        device: HmDevice,
        listener: DeviceListener?
    ) {
        val command = ReqPlaytimeBoostCommand()
        sendCommand(device, command, listener)
    }

    override fun setPlaytimeBoostStatus(
        device: HmDevice,
        status: Byte,
        listener: DeviceListener?
    ) {
        val command = SetPlaytimeBoostCommand(status)
        sendCommand(device, command, listener)
    }

    override fun getAdvancedEQ(
        device: HmDevice,
        listener: DeviceListener?
    ) {
        val command = ReqAdvancedEQCommand()
        sendCommand(device, command, listener)
    }

    override fun setSQStatus(
        device: HmDevice,
        status: Byte,
        listener: DeviceListener?
    ) {
        val command = SetSQCommand(status)
        sendCommand(device, command, listener)
    }

    override fun setChannelLock(
        device: HmDevice,
        status: Byte,
        listener: DeviceListener?
    ) {
        // Of the byte-status setters, only the channel lock also carries the device index, so on
        // multi-unit setups it is directed at this unit.
        val command = SetChannelLockCommand(device.getDeviceIndex(), status)
        sendCommand(device, command, listener)
    }

    override fun getLeAudioStatus(
        device: HmDevice,
        listener: DeviceListener?
    ) {
        val command = ReqLeAudioStatusCommand()
        sendCommand(device, command, listener)
    }

    override fun setLeAudioStatus(
        device: HmDevice,
        status: Byte,
        listener: DeviceListener?
    ) {
        val command = SetLeAudioStatusCommand(status)
        sendCommand(device, command, listener)
    }

    override fun getAutoPlayPauseStatus(
        device: HmDevice,
        listener: DeviceListener?
    ) {
    }

    override fun setAutoPlayPauseStatus(
        device: HmDevice,
        enableOrNot: Boolean,
        listener: DeviceListener?
    ) {
    }

    override fun setMultiAIStatus(
        device: HmDevice,
        ai: Int,
        listener: DeviceListener?
    ) {

    }

    override fun setAutoPowerOffStatus(
        device: HmDevice,
        autoPowerOff: Int,
        listener: DeviceListener?
    ) {

    }

    override fun getMultiAIStatus(
        device: HmDevice,
        listener: DeviceListener?
    ) {

    }

    override fun getAutoPowerOffStatus(
        device: HmDevice,
        listener: DeviceListener?
    ) {

    }

    /**
     * Public entry for sending any prebuilt command; it reaches deviceConnect through
     * doSendCommand, the same path the feature methods use.
     */
    override fun sendCommand(device: HmDevice, command: Command, listener: DeviceListener?) {
        doSendCommand(device, command, listener)
    }

    private fun doSendCommand(device: HmDevice, command: Command, listener: DeviceListener?) {
        deviceConnect.sendCommand(device, command, listener)
    }

    /**
     * Registration goes to deviceConnect, so a listener added through one control sharing that
     * instance is also seen by the others that share it.
     */
    override fun registerGlobalListener(listener: DeviceListener) {
        deviceConnect.registerGlobalListener(listener)
    }

    override fun unregisterGlobalListener(listener: DeviceListener) {
        deviceConnect.unregisterGlobalListener(listener)
    }
}
