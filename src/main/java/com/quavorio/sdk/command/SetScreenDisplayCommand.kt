/*
 * Builds a screen-display change as command 0xB9 with a three-byte payload: the fixed bytes 0xCB
 * and 0x01, then the requested status. This class sets no response command and no reply handler.
 */
package com.quavorio.sdk.command

import java.util.Objects

class SetScreenDisplayCommand(var screenDisplayStatus: Byte) : BaseCommand() {
  val TAG: String = "SetScreenDisplayCommand"
  init {
    command = 0xB9.toByte()
    // For example, a status of 1 gives the payload CB 01 01.
    payload = byteArrayOf(0xCB.toByte(), 0x01.toByte(), screenDisplayStatus)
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
    val that = other as SetScreenDisplayCommand
    return getIdentifier() == that.getIdentifier() && getCommand() == that.getCommand() && getPayloadLen() == that.getPayloadLen() && getPayload().contentEquals(
      that.getPayload()
    )
  }

  override fun isChangeCommand() = true
}
