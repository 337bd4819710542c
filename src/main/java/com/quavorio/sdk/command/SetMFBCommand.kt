/*
 * Sends command 50 with one multifunction-button byte. A generic command-0 reply whose payload
 * starts with 50 followed by a 0 byte counts as confirmation. On confirmation the requested value
 * is stored on the device, and the device itself is returned in an MFB_STATUS message.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.MessageID
import java.util.Objects

class SetMFBCommand(mfb: Byte) : BaseCommand() {
  init {
    command = 50.toByte()
    responseCommands.add(0.toByte())
    payload = byteArrayOf(mfb)
  }
  override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
    val message = BaseMessage()
    // A null payload returns UNKNOWN and leaves the pending response in place. So do a different
    // command, a payload shorter than two bytes, and a non-zero second byte.
    receivedCommand.payload?.let { payload ->
      if (receivedCommand.command == 0.toByte() && payload.size > 1 && 50.toByte() == payload[0] &&
        payload[1] == 0.toByte()
      ) {
        responseCommands.removeFirst()
        this.payload?.let {
          // The stored status comes from this request's own payload, because the acknowledgement
          // carries no value.
          device.mfbStatus = it[0]
        }
        message.messageId = MessageID.MFB_STATUS
        message.msgContent = device
      } else {
        message.messageId = MessageID.UNKNOWN
      }
    } ?: let {
      message.messageId = MessageID.UNKNOWN
    }
    return message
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
    val that = other as SetMFBCommand
    return getIdentifier() == that.getIdentifier() && getCommand() == that.getCommand() && getPayloadLen() == that.getPayloadLen() && getPayload().contentEquals(
      that.getPayload()
    )
  }

  override fun isChangeCommand() = true
}
