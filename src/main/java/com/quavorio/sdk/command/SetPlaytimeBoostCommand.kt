/*
 * Requests a play-time boost change with one status byte, sent as command 0xB2. A one-byte 0xB3
 * reply clears the pending response, copies the reply byte onto the device and returns
 * RET_PLAYTIME_BOOST_STATUS.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.MessageID
import java.util.Objects

class SetPlaytimeBoostCommand(var playTimeBoostStatus: Byte) : BaseCommand() {
  init {
    command = 0xB2.toByte()
    responseCommands.add(0xB3.toByte())
    payload = byteArrayOf(playTimeBoostStatus)
  }

  override fun hashCode(): Int = Objects.hash(
    this.getIdentifier(),
    this.getCommand(),
    this.getPayloadLen(),
    this.getPayload()
  )

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || javaClass != other.javaClass) return false
    val that = other as SetPlaytimeBoostCommand
    return getIdentifier() == that.getIdentifier() && getCommand() == that.getCommand() && getPayloadLen() == that.getPayloadLen() && getPayload().contentEquals(
      that.getPayload()
    )
  }

  override fun isChangeCommand() = true

  override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
    val message = BaseMessage()
    message.messageId = MessageID.UNKNOWN
    // Any other command returns UNKNOWN. So does a 0xB3 reply whose payload is missing or not
    // exactly one byte.
    if (receivedCommand.command == 0xB3.toByte()) {
      receivedCommand.payload?.takeIf { it.size == 1 }?.let {
        responseCommands.remove(0xB3.toByte())
        // The device keeps the value the reply reported, but the message carries the value that
        // was requested, so the two can differ.
        device.playtimeBoostStatus = receivedCommand.payload!![0]
        message.messageId = MessageID.RET_PLAYTIME_BOOST_STATUS
        message.msgContent = playTimeBoostStatus
      }
    }
    return message
  }
}
