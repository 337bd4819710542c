/*
 * Builds a two-byte request for command 0xf1: an action code, 1 for Play and 2 for Cancel from
 * ordinal + 1, then a duration byte. A 0xf2 reply with a non-empty payload maps its first byte to
 * an AuthenticationResult stored on the device. The message id then depends on the action given at
 * construction. No expected response is added to responseCommands.
 */
package com.quavorio.sdk.command

import android.util.Log
import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.AuthenticationResult
import com.quavorio.sdk.utils.HexUtil
import com.quavorio.sdk.utils.MessageID

class ReqAuthenticationCommand(val authentication: AuthenticationAction, duration: Int) :
    BaseCommand() {
    enum class AuthenticationAction {
        Play, Cancel
    }

    init {
        command = 0xf1.toByte()
        // Cancel always sends a duration of 0. toByte keeps only the low eight bits, so a duration
        // of 300 is sent as 44.
        val d = if (authentication == AuthenticationAction.Cancel) 0x00 else duration
        payload = byteArrayOf(
            (authentication.ordinal + 1).toByte(),
            d.toByte()
        )
        Log.d(TAG, "init content:" + dataHexString())
    }

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        val receivedPayload = receivedCommand.payload
        val baseMessage = BaseMessage()
        // The empty check must come first, since the 0xf2 branch reads receivedPayload[0].
        if (receivedPayload == null || receivedPayload.isEmpty()) {
            baseMessage.messageId=MessageID.UNKNOWN
            return baseMessage
        }
        Log.d(TAG, "onReceive receivedPayload: " + HexUtil.encodeHexStr(receivedPayload))
        if (0xf2.toByte() == receivedCommand.command) {
            device.setAuthenticationResult(
                AuthenticationResult.getByValue(
                    receivedPayload[0]
                )
            )
            baseMessage.messageId=
                if (AuthenticationAction.Play == authentication) MessageID.AUTHENTICATION else MessageID.CANCEL_AUTHENTICATION
        } else {
            baseMessage.messageId=MessageID.UNKNOWN
        }
        return baseMessage
    }

    companion object {
        const val TAG = "AuthenticationCommand"
    }
}
