/*
 * Sends command 0x77 and expects 0x78, with reply handling left to BaseCommand. Two instances
 * compare equal when identifier, command and payloadLen match, whatever the payload bytes are.
 */
package com.quavorio.sdk.command

import java.util.Objects

class ReqBassVolumeCommand : BaseCommand() {
    init {
        command = 0x77.toByte()
        responseCommands.add(0x78.toByte())
    }

    /**
     * Hashes exactly the fields equals compares, so equal commands share a hash code.
     */
    override fun hashCode(): Int {
        return Objects.hash(identifier,command,payloadLen)
    }

    override fun equals(o: Any?): Boolean {
        if(this === o){
            return true
        }
        if(o == null || javaClass != o.javaClass)
            return false
        val bassVolumeCommand = o as ReqBassVolumeCommand
        return identifier == bassVolumeCommand.identifier &&
                command == bassVolumeCommand.command &&
                payloadLen == bassVolumeCommand.payloadLen
    }

    override fun isChangeCommand(): Boolean {
        return false
    }
}
