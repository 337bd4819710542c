package com.quavorio.sdk.command

import com.quavorio.sdk.message.AdvancedEQSettings

/** Asks for the EQ (0x98); the long 0x99 reply is read as SetAdvancedEQCommand reads it. */
class ReqAdvancedEQCommand : SetAdvancedEQCommand(0, AdvancedEQSettings()) {
    init {
        command = 0x98.toByte()
        payload = null
    }

    override fun data(): ByteArray = byteArrayOf(identifier, command, 0)

    override fun isChangeCommand(): Boolean = false
}
