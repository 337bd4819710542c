/*
 * Sends command 0x31 with a one-byte device index; the Int is narrowed, so 300 becomes 44.
 */
package com.quavorio.sdk.command

class IdentificationCommand(devIndex: Int) : BaseCommand() {

    var devIndex: Byte = 0x00
        set(value) {
            field = value
            payload?.let {
                it[0] = field
            }
        }

    override fun isChangeCommand(): Boolean = false

    init {
        command = (0x31).toByte()
        this.devIndex = devIndex.toByte()
        payload = byteArrayOf(this.devIndex)
    }
}
