/*
 * Encodes a simple EQ preset as command 0x6E. Once confirmed, the preset is merged into the
 * device's EQ list, marked active, and every other category is marked inactive. Two replies
 * confirm it: a generic command-0 acknowledgement of 0x6E with a zero result byte, or a 0x6D reply
 * with more than two payload bytes.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.message.SimpleEQSettings
import com.quavorio.sdk.utils.MessageID
import java.util.LinkedList

class SetSimpleEqCommand(var eq: SimpleEQSettings) : BaseCommand() {
  init {
    command = 0x6E.toByte()
    val dataLen = eq.param.size
    // The layout is categoryId, pair count, then type and value for each pair. Three pairs give 2
    // + 3*2 = 8 bytes.
    val content = ByteArray(2 + dataLen * 2)
    content[0] = eq.categoryId
    content[1] = dataLen.toByte()
    var index = 2
    eq.param.forEachIndexed { _, dataPairs ->
      content[index++] = dataPairs.type
      // value is narrowed with toByte, so only its low eight bits are sent.
      content[index++] = dataPairs.value.toByte()
    }
    payload = content
    responseCommands.add(0.toByte())
  }
  override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
    val msg = receivedCommand.payload
    val message = BaseMessage()
    if (msg != null && msg.size > 1 && 0x6E.toByte() == msg[0]
      && 0.toByte() == msg[1] && (0.toByte() == receivedCommand.command)
    ||
      (msg != null && msg.size > 2 && 0x6D.toByte() == receivedCommand.command)
    ) {
      // All pending responses are dropped, so either reply form completes the request.
      responseCommands.clear()
      val eqSettingsManage =
        device.simpleEQSettings ?: LinkedList<SimpleEQSettings>()
      var isReplaced = false
      eqSettingsManage.forEach {
        if (it.categoryId == eq.categoryId) {
          it.param = eq.param
          it.status = 0x01.toByte()
          it.scope = eq.scope
          isReplaced = true
        } else {
          it.status = 0x00
        }
      }
      // A category not already in the list is appended as it is, keeping the status and scope it
      // was given. The list is created fresh when the device has none.
      if (!isReplaced) eqSettingsManage.add(eq)
      device.simpleEQSettings = eqSettingsManage
      message.messageId = MessageID.EQ_STATUS
      message.msgContent = device.simpleEQSettings
    } else {
      message.messageId = MessageID.UNKNOWN
    }
    return message
  }

  override fun isChangeCommand() = true
}
