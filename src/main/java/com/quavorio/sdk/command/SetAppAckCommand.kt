/*
 * Sends command 0x01 with fixed payload 12 00 and expects no reply. responseCommands is cleared,
 * and onReceive returns a new BaseMessage without reading what arrived.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage

/**
 * 应用
 */
class SetAppAckCommand : BaseCommand() {
    init {
        command = 0x01
        responseCommands.clear()
        payload = byteArrayOf(0x12, 0x00)
    }

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        return BaseMessage()
    }

    override fun isChangeCommand(): Boolean = false
}
