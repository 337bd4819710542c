/*
 * Sends change command 0x45 with no payload and expects response 0x00.
 */
package com.quavorio.sdk.command

class NotifySectStartCommand : BaseCommand() {
    override fun isChangeCommand(): Boolean = true

    init {
        command = (0x45).toByte()
        responseCommands.add((0x00).toByte())
        payload = null
    }
}
