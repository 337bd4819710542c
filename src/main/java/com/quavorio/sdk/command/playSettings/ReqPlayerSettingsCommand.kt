/*
 * Asks the player for its settings with request 0xA8 carrying payload 01 02 03. A 0xA6 status
 * notification becomes a PLAYER_SETTINGS_STATUS message whose content is the reply's data as a hex
 * string.
 */
package com.quavorio.sdk.command.playSettings

import com.quavorio.log.Logger
import com.quavorio.sdk.Command
import com.quavorio.sdk.command.BaseCommand
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.MessageID

class ReqPlayerSettingsCommand(): BaseCommand(){
    companion object{
        internal val TAG = ReqPlayerSettingsCommand::class.java.simpleName
    }
    init {
        command = "a8".toInt(16).toByte()//static int REQ_PlayerSettings = 0xA8
        payload = byteArrayOf(0x01,0x02,0x03)
        responseCommands.add("A6".toInt(16).toByte())//static int NOTIFY_PlayerSettingsStatus	= 0xA6
    }

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        val data = receivedCommand.payload
        Logger.d(TAG, "receivedCommand= $receivedCommand")
        val msg = BaseMessage()
        // Any reply other than an 0xA6 command with at least three payload bytes is reported as
        // UNKNOWN, and the expected-response list is left untouched.
        if (data == null || data.size <= 2 || "A6".toInt(16).toByte() != receivedCommand.command) {
            msg.messageId = MessageID.UNKNOWN

        } else {
            // The expected responses are cleared only on a valid reply. msgContent stays unset
            // when dataHexString returns null.
            responseCommands.clear()
            msg.messageId = MessageID.PLAYER_SETTINGS_STATUS
            val result = receivedCommand.dataHexString()
            result?.let {
                Logger.d(TAG +" dataHexString", "it = $it")
                msg.msgContent = result
            }
        }
        return msg
    }


    override fun isChangeCommand(): Boolean = false
}
