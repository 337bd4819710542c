/*
 * Sends a fixed six-byte frame whose third byte is the caller's flag. It expects no response and
 * returns an empty message for any reply.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage

class ProAuraCastCommand(private val turnOnAuraCast: Byte) : BaseCommand() {

    override fun isChangeCommand(): Boolean = true

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        return BaseMessage()
    }

    override fun data(): ByteArray {
        return byteArrayOf(0x50, 0x4C, turnOnAuraCast, 0x1F, 0x00, 0x00)
    }

    /**
     * Reports 0x50, the frame's first byte, and the setter ignores changes, so the identifier
     * cannot drift from data().
     */
    override fun getIdentifier(): Byte {
        return 0x50
    }

    override fun setIdentifier(value: Byte) {

    }

    init {
        command = (0x4c).toByte()
        responseCommands.clear()
    }
}
