/*
 * Builds a one-byte link-mode change request that is sent as command 106. When the device answers
 * with command 107, it sets the device's role from the reply and its Auracast status from the
 * requested mode. Equality and hashing compare identifier, command, payload length and payload
 * contents, so two requests for the same mode are equal.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.AuraCastStatus
import com.quavorio.sdk.utils.DeviceRole
import com.quavorio.sdk.utils.MessageID
import java.util.Objects

/**
 * linkMode is both the only payload byte and the value reported back in the status message. It is
 * copied into the payload once, in init.
 */
open class SetLinkModeCommand(var linkMode: Byte) : BaseCommand() {
  init {
    command = 106.toByte()
    responseCommands.add(107.toByte())
    payload = byteArrayOf(linkMode)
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
    val that = other as SetLinkModeCommand
    return getIdentifier() == that.getIdentifier() && getCommand() == that.getCommand() && getPayloadLen() == that.getPayloadLen() && getPayload().contentEquals(
      that.getPayload()
    )
  }

  override fun isChangeCommand() = true

  override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
    val message = BaseMessage()
    message.messageId = MessageID.UNKNOWN
    // Only a 107 reply with exactly one payload byte counts as the answer. Anything else returns
    // UNKNOWN and leaves 107 pending.
    if (receivedCommand.command == 107.toByte()) {
      receivedCommand.payload?.takeIf { it.size == 1 }?.let {
        responseCommands.remove(107.toByte())
        device.role = DeviceRole.getRole(receivedCommand.payload!![0])
        // Auracast status follows the requested mode, not the reply byte. 2 selects AURACAST, 0
        // and 1 select NO_AURACAST, and any other value leaves the status unchanged.
        when (linkMode) {
          0.toByte() -> {
            device.auraCastStatus = AuraCastStatus.NO_AURACAST
          }
          1.toByte() -> {
            device.auraCastStatus = AuraCastStatus.NO_AURACAST
          }
          2.toByte() -> {
            device.auraCastStatus = AuraCastStatus.AURACAST
          }
        }
        message.messageId = MessageID.LINK_MODE_STATUS
        message.msgContent = linkMode
      }
    }
    return message
  }
}
