/*
 * Changes one player setting with request 0xA7. It reads back the 0xA6 status notification the
 * same way ReqPlayerSettingsCommand does, giving a PLAYER_SETTINGS_STATUS message with the reply's
 * hex string as content.
 */
package com.quavorio.sdk.command.playSettings

import com.quavorio.log.Logger
import com.quavorio.sdk.Command
import com.quavorio.sdk.command.BaseCommand
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.MessageID

/**
 * Both arguments go straight into the payload, so setting 0x02 with value 0x01 gives payload 02 01
 * 01.
 */
class SetPlayerSettingsCommand(playSettingsReq:Byte,value:Byte ) : BaseCommand() {

    companion object{
        internal val TAG= SetPlayerSettingsCommand::class.java.simpleName
    }


    init {
        command = "a7".toInt(16).toByte()//REQ_setPlayerSettings = 0xA7,
        payload = byteArrayOf(playSettingsReq,0x01,value)//[ Setting ID ][ Setting Value Length (= 01) ][ New Setting Value ]
        Logger.d(TAG,"playSettingsReq= $playSettingsReq value= $value")
        responseCommands.add("A6".toInt(16).toByte())//static int NOTIFY_PlayerSettingsStatus	= 0xA6
    }

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        val data = receivedCommand.payload
        Logger.d(TAG, "receivedCommand= $receivedCommand")
        val msg = BaseMessage()
        // A reply shorter than three bytes, or with any command other than 0xA6, becomes UNKNOWN
        // and leaves 0xA6 expected.
        if (data == null || data.size <= 2 || "A6".toInt(16).toByte() != receivedCommand.command) {
            msg.messageId = MessageID.UNKNOWN
        } else {
            // Only a valid status reply clears the expected responses, which happens before the
            // content is read.
            responseCommands.clear()
            msg.messageId = MessageID.PLAYER_SETTINGS_STATUS
            val result = receivedCommand.dataHexString()
            result?.let {
                Logger.d(TAG + " dataHexString", "it = $it")
                msg.msgContent = result
            }
        }
        return msg
    }
    override fun isChangeCommand(): Boolean  = false
}
