/*
 * Declares the request sent as command 0x68 that expects a 0x69 reply. It does not override
 * onReceive, and its equality and hash depend only on identifier, command and payloadLen.
 */
package com.quavorio.sdk.command

import java.util.Objects

class ReqHFPCommand : BaseCommand() {

    init {
        command = 0x68.toByte()
        responseCommands.add(0x69.toByte())
    }

    override fun hashCode(): Int {
        return Objects.hash(identifier, command, payloadLen)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val another = other as ReqHFPCommand
        return (identifier == another.identifier
                && command == another.command
                && payloadLen == another.payloadLen);
    }

    override fun isChangeCommand(): Boolean {
        return false
    }

}
