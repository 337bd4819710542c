/*
 * Defines request 0x33, which expects reply 0x34 and has no reply handling of its own. Equality
 * and hashing rely only on identifier, command and payloadLen, so two instances with the same
 * values compare equal.
 */
package com.quavorio.sdk.command

import java.util.Objects

class ReqMFBCommand : BaseCommand() {
    init {
        command = 0x33
        responseCommands.add(0x34)
    }

    override fun hashCode(): Int {
        return Objects.hash(identifier, command, payloadLen)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other == null || javaClass != other.javaClass) return false

        val obj = other as ReqMFBCommand

        return identifier == obj.identifier &&
            command == obj.command &&
            payloadLen == obj.payloadLen
    }

    override fun isChangeCommand(): Boolean {
        return false
    }
}
