/*
 * Command 0xB7 sets no payload and adds no response commands. It is compared, hashed and printed
 * only by its header fields.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.utils.HexUtil
import java.util.Objects

class RequestScreenDisplayCommand : BaseCommand() {
    val TAG: String = "RequestScreenDisplayCommand"

    init {
        command = 0xB7.toByte()
    }

    override fun isChangeCommand(): Boolean = false

    /**
     * Hash and equality use identifier, command and payloadLen only, so two instances with the
     * same payload length but different payload bytes count as equal.
     */
    override fun hashCode(): Int {
        return Objects.hash(identifier, command, payloadLen)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null || javaClass != other.javaClass) {
            return false
        }
        val that = other as RequestScreenDisplayCommand
        return identifier == that.identifier && command == that.command && payloadLen == that.payloadLen
    }

    override fun toString(): String {
        // Identifier and command are printed as hex strings rather than as signed decimal bytes.
        val hexIdentifier = HexUtil.encodeHexStr(byteArrayOf(identifier))
        val hexCommand = HexUtil.encodeHexStr(byteArrayOf(command))
        return "RequestScreenDisplayCommand{" +
                "identifier=" + hexIdentifier +
                ", command=" + hexCommand +
                ", payloadLen=" + payloadLen +
                '}'
    }
}
