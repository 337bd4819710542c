/*
 * Requests analytics with command byte 0x81 and expects a 0x82 reply. A 0x82 reply with more than
 * two payload bytes clears responseCommands. Its data hex string is then cut into four-character
 * groups starting at offset 6, and each group is parsed as hex into a list of ints that becomes
 * the message content. Any other reply gives MessageID.UNKNOWN.
 */
package com.quavorio.sdk.command

import com.quavorio.log.Logger
import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.MessageID
import com.quavorio.sdk.utils.StringUtility

open class ReqAnalyticsCommand :
    BaseCommand() {
    init {
        command = 0x81.toByte()
        responseCommands.add(0x82.toByte())
    }
    override fun onReceive(device: HmDevice,receivedCommand: Command): BaseMessage {

        val payload = receivedCommand.payload
        var cmd: MutableList<Int?>?
        val resMessage = BaseMessage()

        if (payload != null && payload.size > 2
                && 0x82.toByte() == receivedCommand.command) {
            responseCommands.clear()
            resMessage.messageId=MessageID.ANALYTICS_INFO_DATA
              cmd = ArrayList()
              val cmdReceived = receivedCommand.dataHexString()
              // When the hex string is null, msgContent stays unset and the log shows an empty
              // list, yet the id is still ANALYTICS_INFO_DATA.
              if (cmdReceived != null) {
                  // Values are read as four hex characters each, starting at offset 6
                  var i = 6
                  while (i < cmdReceived.length) {
                      // Example: for a 14-character string, groups are read at 6..9 and 10..13 and
                      // the loop ends at 14. For a 16-character string, the last two characters
                      // are dropped by this break.
                      if (i + 4 > cmdReceived.length) break
                      val hex = StringUtility.safeSubString(cmdReceived, i, i + 4)
                      cmd.add(string2Int(hex))
                      i += 4
                  }

                  resMessage.msgContent = cmd
              }

                Logger.d(
                    "ReqAnalyticsCommand",
                    "big data Receive RET_ANALYTICS_CMD cmd =  $cmd"
                )

        } else {
            resMessage.messageId= MessageID.UNKNOWN
        }
        return resMessage
    }

    /**
     * A group that is not valid hex becomes 0 in the list instead of failing the whole parse.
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
