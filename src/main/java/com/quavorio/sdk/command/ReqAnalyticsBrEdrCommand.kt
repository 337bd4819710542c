/*
 * Requests analytics with command byte 0x93 and turns the 0x94 reply into a BaseMessage. onReceive
 * accepts only a 0x94 reply whose payload is longer than two bytes; any other reply gives
 * MessageID.UNKNOWN. For devices whose product id passes the "RADIO_SUPPORT" feature check, the
 * payload is parsed by Analytics4Cmd and that result becomes the content. For other devices, the
 * raw hex string of the command data becomes the content.
 */
package com.quavorio.sdk.command

import com.google.gson.Gson
import com.quavorio.log.Logger
import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.protocol4.cmd.analytics.Analytics4Cmd
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.MessageID

open class ReqAnalyticsBrEdrCommand :
    BaseCommand() {
    init {
        command = 0x93.toByte()
        responseCommands.add(0x94.toByte())
    }

    override fun onReceive(
        device: HmDevice,
        receivedCommand: Command
    ): BaseMessage {

        val payload = receivedCommand.payload
        val resMessage =
            BaseMessage()
        Logger.d(
            "ReqAnalyticsBrEdrCommand",
            "onReceive called"
        )

        if (payload != null && payload.size > 2
            && 0x94.toByte() == receivedCommand.command
        ) {
            // Once a valid 0x94 reply is handled, this command no longer lists any expected
            // response.
            responseCommands.clear()
            Logger.d(
                "ReqAnalyticsBrEdrCommand",
                "parseAnalytics called"
            )
            // The feature check on devicePid picks both the parser and the message id,
            // DEVICE_ANALYTICS_PROTOCOL4 or ANALYTICS_INFO_DATA_BR_EDR.
            if (DeviceUtils.isSupportedFeature(device.devicePid, "RADIO_SUPPORT")) {
                val res = Analytics4Cmd().parseAnalytics(device.devicePid,payload)
                Logger.d(
                    "ReqAnalyticsBrEdrCommand",
                    "Analytics final data:: ${Gson().toJson(res)}"
                )
                resMessage.messageId= MessageID.DEVICE_ANALYTICS_PROTOCOL4
                resMessage.msgContent = res
            } else {
                resMessage.messageId= MessageID.ANALYTICS_INFO_DATA_BR_EDR
                // If dataHexString returns null, msgContent keeps the BaseMessage default but the
                // message id is still set.
                val cmdReceived = receivedCommand.dataHexString()
                cmdReceived?.let {
                    resMessage.msgContent = it
                }
            }

            Logger.d(
                "ReqAnalyticsBrEdrCommand",
                "GattControllerImpl big data Receive RET_ANALYTICS_CMD cmd =  ${resMessage.msgContent}"
            )

        } else {
            resMessage.messageId= MessageID.UNKNOWN
        }
        return resMessage
    }

    /**
     * Parses a base-16 string; on malformed input it prints the stack trace and returns 0 instead
     * of throwing.
     */
    private fun string2Int(hexString: String): Int {
        var data = 0
        try {
            data = Integer.parseInt(hexString, 16)
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
        return data
    }

    override fun isChangeCommand(): Boolean {
        return false
    }
}
