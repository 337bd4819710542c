/*
 * Sends role-check command 0x17 and reads a 0x16 reply whose single payload byte is mapped through
 * DeviceRole.getRole onto device.role. A valid reply removes 0x16 from responseCommands and yields
 * RET_ROLE_INFO. A reply with any other command or payload length leaves the message as UNKNOWN
 * and keeps 0x16 expected.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.DeviceRole
import com.quavorio.sdk.utils.MessageID
import java.util.Arrays
import java.util.Objects

/**
 * 角色检测命令
 */
class RoleCheckCommand : BaseCommand() {
    init {
        command = 0x17
        responseCommands.add(0x16)
    }

    override fun isChangeCommand(): Boolean = false

    /**
     * Payload content is part of both the hash and equals, so instances with matching headers but
     * different payload bytes are distinct.
     */
    override fun hashCode(): Int {
        return 31 * Objects.hash(identifier, command, payloadLen) + Arrays.hashCode(payload)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null || javaClass != other.javaClass) {
            return false
        }
        val that = other as RoleCheckCommand
        return identifier == that.identifier && command == that.command && payloadLen == that.payloadLen && Arrays.equals(
            payload,
            that.payload
        )
    }

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        val response: BaseMessage = BaseMessage()
        response.messageId = MessageID.UNKNOWN
        if (receivedCommand.command == 0x16.toByte()) {
            val body: ByteArray? = receivedCommand.payload
            // A payload of any length other than one byte is rejected, so getRole only ever
            // receives a single role byte.
            if (body != null && body.size == 1) {
                responseCommands.remove(0x16.toByte())
                device.role = DeviceRole.getRole(receivedCommand.payload!!.get(0));
                response.messageId = MessageID.RET_ROLE_INFO
            }
        }
        return response
    }
}
