/*
 * Converts between byte arrays, bit strings and hex strings for a length-prefixed token protocol.
 * A private helper splits hex text into bytes, which the getters then read little-endian as
 * shorts, ints or floats. The append functions build outgoing buffers in freshly allocated arrays.
 * The payload parser peels one token off the front of a hex string and returns the rest, so
 * callers can loop until the payload is consumed.
 */
package com.quavorio.sdk.utils

import android.util.Log
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale

object BytesUtils {

    const val TAG = "ByteUtils"

    /**
     * Returns src itself, not a copy, when bytes is null or empty; otherwise returns a new array
     * with src followed by bytes.
     */
    fun append(src: ByteArray, bytes: ByteArray?): ByteArray {
        bytes?.let { appendBytes ->
            if (appendBytes.isEmpty()) return src
            val joinedLen = src.size + appendBytes.size
            val destArray = ByteArray(joinedLen)

            src.copyInto(destArray, 0, 0, src.size)
            appendBytes.copyInto(destArray, src.size, 0, appendBytes.size)
            return destArray
        }
        return src
    }

    // Layout: src | cmd | length of bytes | bytes
    fun append(src: ByteArray, cmd: Byte, bytes: ByteArray?): ByteArray {
        bytes?.let { appendBytes ->
            if (appendBytes.isEmpty()) return src
            val joinedLen = src.size + 2 + appendBytes.size
            val destArray = ByteArray(joinedLen)

            var i = 0
            src.copyInto(destArray, 0, 0, src.size)
            i += src.size

            try {
                destArray[i] = cmd
            } catch (e: NumberFormatException) {
                Log.e(TAG, "append() >>> illegal Hex cmd[${cmd}] while hexing")
                return src
            }
            i += 1

            // Only the low 8 bits of the size are stored, so a 200-byte value reads back as -56
            // when treated as signed.
            destArray[i] = appendBytes.size.toByte()
            i += 1

            appendBytes.copyInto(destArray, i, 0, appendBytes.size)
            return destArray
        }
        return src
    }

    /**
     * Truncates by characters, not bytes, before the UTF-8 encoding, so non-ASCII text can give
     * more than lmt bytes; a non-positive lmt disables the cut.
     */
    fun String.cut2Limit(lmt: Int): ByteArray {
        if (isBlank()) return ByteArray(0)
        if (lmt <= 0) return toByteArray()
        val newStr = if (length > lmt) substring(0, lmt) else this
        return newStr.toByteArray()
    }

    // Bit string is read with its first character as the lowest bit, padded to 8 bits
    fun String.toOneByte(): ByteArray {
        return if (isBlank()) ByteArray(0)
        else {
            // For "101": padded to "10100000", reversed to "00000101", parsed as 5; any character
            // other than 0 or 1 makes parseInt throw.
            val value = padEnd(8, '0').reversed()
            val number = Integer.parseInt(value, 2)
            byteArrayOf(number.toByte())
        }
    }

    /**
     * Each hex pair becomes one byte, e.g. "0AFF" gives [10, -1]; an odd trailing character
     * becomes a byte of its own.
     */
    private fun getByteArrayOf2Bytes(tokenValue: String): List<Byte> {
        val hexValues = tokenValue.chunked(2)
        return hexValues.map { it.toInt(16).toByte() }
    }

    fun getFloatValueWith(tokenValue: String): Float {
        val byteArrayOf2Bytes = getByteArrayOf2Bytes(tokenValue)
        return ByteBuffer.wrap(byteArrayOf2Bytes.toByteArray())
            .order(ByteOrder.LITTLE_ENDIAN)
            .float
    }

    /**
     * Reads a 32-bit int and divides it by 1000, e.g. "E8030000" is 1000, which gives 1.0.
     */
    fun getFloatValueWith2(tokenValue: String): Float {
        val byteArrayOf2Bytes = getByteArrayOf2Bytes(tokenValue)
        val double = ByteBuffer.wrap(byteArrayOf2Bytes.toByteArray())
            .order(ByteOrder.LITTLE_ENDIAN)
            .int / 1000.0
        return double.toFloat()
    }

    fun roundTo2DecimalPlaces(value: Float): Float {
        // Locale.ROOT keeps the dot as the decimal separator, so toFloat can parse the text;
        // 3.14159 becomes 3.14.
        val string = String.format(Locale.ROOT, "%.2f", value)
        return string.toFloat()
    }

    /**
     * Keeps only the two low-order bytes, so 0x1234 gives [0x34, 0x12].
     */
    fun getIntByteArray(value: Int): ByteArray =
        ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array()
            .sliceArray(IntRange(0, 1))

    /**
     * Reads the first two bytes as a signed short, so "3412" gives 4660 and "FFFF" gives -1.
     */
    fun getIntValueWith(tokenValue: String): Int {
        val byteArrayOf2Bytes = getByteArrayOf2Bytes(tokenValue)

        return ByteBuffer.wrap(byteArrayOf2Bytes.toByteArray())
            .order(ByteOrder.LITTLE_ENDIAN)
            .short
            .toInt()
    }

    fun getIntValueWithFullByte(tokenValue: String): Int {
        val byteArrayOf2Bytes = getByteArrayOf2Bytes(tokenValue)

        return ByteBuffer.wrap(byteArrayOf2Bytes.toByteArray())
            .order(ByteOrder.LITTLE_ENDIAN)
            .int
    }

    fun getIntFullByteArray(value: Int): ByteArray =
        ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array()

    // Hex payload: 2 chars token id, 2 chars value length in bytes, then the value
    fun retTokenValueAndUnprocessedPayload(unprocessedPayload: String): Array<String?> {
        var tokenValueString: String? = null
        var newUnprocessedPayloadString: String? = null
        try {
            // For "0102ABCD99", the length byte is 02, so payloadSize is 8, the value is "ABCD"
            // and "99" remains; short or non-hex input leaves both entries null.
            val payloadSize =
                4 + (2 * Integer.parseInt(unprocessedPayload.substring(2, 4), 16))
            tokenValueString = unprocessedPayload.substring(4, payloadSize)
            newUnprocessedPayloadString = unprocessedPayload.substring(payloadSize)
        } catch (ignored: Exception) {
        }
        return arrayOf(tokenValueString, newUnprocessedPayloadString)
    }
}
