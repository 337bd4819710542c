package com.quavorio.sdk.command

import com.quavorio.sdk.message.AdvancedNewEQSettings

/** Asks for the 7-band EQ (0x98); the long 0x99 reply is read as SetAdvancedNewEQCommand reads it. */
class ReqAdvancedEQCommand : SetAdvancedNewEQCommand(0, AdvancedNewEQSettings()) {
    init {
        command = 0x98.toByte()
        payload = null
    }

    override fun data(): ByteArray = byteArrayOf(identifier, command, 0)

    override fun isChangeCommand(): Boolean = false
}
