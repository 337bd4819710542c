/*
 * Parses a frame made of a 4-byte header and a payload, and rebuilds such a frame with a two-byte
 * length in data.
 */
package com.quavorio.sdk.command

open class BaseCommandForLongBytes(buffer: ByteArray) : BaseCommand() {
    var payloadStartIndex: Int = 4

    init {
        // Buffers under 4 bytes leave command and payload unset; bytes 2 and 3 are skipped, not
        // read.
        if (buffer.size >= 4) {
            this.command = buffer[1]
            val dst = ByteArray(buffer.size - this.payloadStartIndex)
            System.arraycopy(buffer, this.payloadStartIndex, dst, 0, dst.size)
            payload = dst
        }
    }

    /**
     * For payloadLen 300 (0x012C) the length bytes are 0x01 and 0x2C; with no payload only the
     * 4-byte header is returned.
     */
    override fun data(): ByteArray {
        // The payload length is encoded in two bytes, high byte first.
        val buffer = byteArrayOf(this.identifier, command, (payloadLen and 0xFF00 shr 8).toByte(), (payloadLen and 0xFF).toByte())
        var data = buffer
        if (payload != null) {
            data = ByteArray(payload!!.size + 4)
            System.arraycopy(buffer, 0, data, 0, buffer.size)
            System.arraycopy(payload, 0, data, 4, payload!!.size)
        }
        return data
    }
}
