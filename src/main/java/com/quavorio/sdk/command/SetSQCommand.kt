/*
 * Sends an SQ status byte as command 0xAF and waits for a 0xB0 reply. A one-byte reply removes the
 * pending response and passes the reply to the shared commandProcessor, which performs the device
 * update.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.MessageID
import java.util.Objects

/**
 * sqStatus is copied into the payload once, in init.
 */
class SetSQCommand(var sqStatus: Byte) : BaseCommand() {
  init {
    command = 0xAF.toByte()
    responseCommands.add(0xB0.toByte())
    payload = byteArrayOf(sqStatus)
  }

  override fun hashCode(): Int = Objects.hash(
    this.getIdentifier(),
    this.getCommand(),
    this.getPayloadLen(),
    this.getPayload().contentHashCode()
  )

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || javaClass != other.javaClass) return false
    val that = other as SetSQCommand
    return getIdentifier() == that.getIdentifier() && getCommand() == that.getCommand() && getPayloadLen() == that.getPayloadLen() && getPayload().contentEquals(
      that.getPayload()
    )
  }

  override fun isChangeCommand() = true

  override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
    val message = BaseMessage()
    message.messageId = MessageID.UNKNOWN
    if (receivedCommand.command == 0xB0.toByte()) {
      // A missing payload, or one that is not exactly one byte, leaves 0xB0 pending.
      receivedCommand.payload?.takeIf { it.size == 1 }?.let {
        responseCommands.remove(0xB0.toByte())
        commandProcessor.processCommand(device, receivedCommand, this)
      }
    }
    // This method returns UNKNOWN on every path, including a valid reply. Any status reporting for
    // the reply goes through commandProcessor.processCommand.
    return message
  }
}
