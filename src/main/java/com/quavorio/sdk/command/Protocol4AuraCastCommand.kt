/*
 * Builds its frame from a fixed hex string on each call and registers command 0x20 with no
 * expected responses. Its identifier always reads 0, the setter discards writes, and any reply
 * yields an empty message.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.HexUtil

class Protocol4AuraCastCommand(private val turnOnAuraCast: Byte) : BaseCommand() {

    override fun isChangeCommand(): Boolean = true

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        return BaseMessage()
    }

    override fun data(): ByteArray {
        return HexUtil.hexStringToByteArray("00dd0200010005000420010001")
    }

    override fun getIdentifier(): Byte {
        return 0
    }

    override fun setIdentifier(value: Byte) {

    }

    init {
        command = (0x20).toByte()
        responseCommands.clear()
    }
}
