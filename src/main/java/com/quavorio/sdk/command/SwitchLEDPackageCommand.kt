/*
 * Switches the device to an LED package by id, sent as command 0x90 with the id narrowed to one
 * byte. A 0x87 reply with more than two payload bytes counts as the answer: it clears pending
 * responses and hands the reply to commandProcessor.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.MessageID

class SwitchLEDPackageCommand(packageId: Int) : BaseCommand() {
  init {
    command = 0x90.toByte()
    responseCommands.add(0x87.toByte())
    payload = byteArrayOf(packageId.toByte())
  }

  override fun isChangeCommand() = true

  override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
    val msg = receivedCommand.payload
    val message = BaseMessage()
    // Missing or shorter payloads, and any other command, give UNKNOWN and keep 0x87 pending.
    if (msg != null && msg.size > 2 && 0x87.toByte() == receivedCommand.command) {
      responseCommands.clear()
      message.messageId = MessageID.NOTIFY_LED_PACKAGE_INFO_STATUS
      commandProcessor.processCommand(device, receivedCommand, this)
    } else {
      message.messageId = MessageID.UNKNOWN
    }
    return message
  }
}
