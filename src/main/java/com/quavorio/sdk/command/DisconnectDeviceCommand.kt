/*
 * Sends command byte 0x35 with no payload, expecting response 0x00, and is marked as neither a
 * change nor a DFU command.
 */
package com.quavorio.sdk.command

class DisconnectDeviceCommand : BaseCommand() {
    override fun isChangeCommand(): Boolean = false

    override fun isDfuCommand(): Boolean = false

    init {
        command = (0x35).toByte()
        responseCommands.add((0x00).toByte())
        payload = null
    }
}
