/*
 * Provides stateless conversions between byte arrays, integers, floats, hex text and decimal text,
 * plus a few formatters for logging byte data. Most multi-byte readers and writers use
 * little-endian order, with the lowest byte at the lowest index; the methods that use big-endian
 * or reversed order say so. Several helpers build on one another: the float readers go through
 * bytesToHex and hexStr2Bytes, and stringToBytes sends each decimal value through intTointByte and
 * toBytes. The object holds only a log tag and a hex lookup table, so its methods do not depend on
 * the order in which they are called.
 */
package com.quavorio.sdk.impl.scan

import android.util.Log
import java.math.BigDecimal
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import java.util.zip.CRC32

object HexArray {

    private val TAG = "HexArray"

    /****************************************
     * Bit functions
     ***************************************/

    fun get7bitsInt(b: Byte): Int = b.toInt() and 0x7F
    /**
     * Bit n counts from the least significant bit, which is bit 0. For example, 0x05 with n = 2
     * gives 1.
     */
    fun getBitInt(b: Byte, n: Int): Int = (b.toInt() shr n) and 0x1

    /**
     * Converts the four bytes at index to hex text and back, which gives the same result as
     * toFloat. An index that runs past the array is caught and yields 0.0f, so callers cannot tell
     * that case apart from a real zero.
     */
    fun bytesToFloat(bytes: ByteArray, index: Int): Float {
        return try {
            hexStrToFloat(bytesToHex(bytes.copyOfRange(index, index + 4)))
        } catch (e: Exception) {
            Log.d(TAG, "HexArray warning: can't parse to float")
            0.0f
        }
    }

    /**
     * endIndex is exclusive, because the mask has endIndex - startIndex set bits. For example,
     * with startIndex 2 and endIndex 5 the mask is 0b111, and data 0b101100 shifted right by 2 is
     * 0b1011, which masked gives 3.
     */
    fun getIntByBitRange(data: Int, startIndex: Int, endIndex: Int): Int {
        // Assuming bits are indexed from the right end of the byte
        Log.d(TAG, "getIntByBitRange data: $data startIndex: $startIndex endIndex: $endIndex")

        // Generate a bitmask for set bits between start and end indices
        val b = (endIndex - startIndex).let { bits ->
            var bitmask = 1
            // Each pass adds one more low set bit, so a width of 3 builds 1, then 0b11, then
            // 0b111.
            for (i in 1 until bits) {
                bitmask = (bitmask shl 1) or 1
            }
            bitmask
        }

        // Extract the set bits from the byte using the bitmask and shift them to the lowest position
        val result = (data shr startIndex) and b
        Log.d(TAG, "getIntByBitRange result: $result b: $b ${data shr startIndex}")
        return result
    }

    /**
     * Converts a ByteArray to a Map<Int, Int> based on the provided startIndex, endIndex, and the specified data length.
     *
     * @param data ByteArray to process.
     * @param startIndex Start index to calculate the integer value.
     * @param endIndex End index to calculate the integer value.
     * @param isLongData Boolean indicating whether the data is long (True) or short (False).
     * @return Map<Int, Int> Results mapping each block of calculated integer values to their respective indices.
     */
    fun getIntMapBy2Bytes(data: ByteArray, startIndex: Int, endIndex: Int, isLongData: Boolean): Map<Int, Int> {
        // With long data, the number of blocks is half the array size. For example, 8 bytes with
        // range 0..2 are read as four 2-byte blocks.
        val length = if (isLongData) data.size / 2 else 2 // Set length based on whether the data is long or not
        return getMapListByLength(length, data, startIndex, endIndex)
    }

    /**
     * This method iterates over the ByteArray in blocks defined by the given length to compute
     * integer values and associate them with their respective index in the returned map.
     *
     * @param length Number of iterations or blocks to process in the given ByteArray.
     * @param data The ByteArray to process.
     * @param startIndex The start index to calculate the integer value from.
     * @param endIndex The end index for calculating the integer value.
     * @return Map<Int, Int> Results mapping each block of calculated integer values to their respective indices.
     */
    private fun getMapListByLength(length: Int, data: ByteArray, startIndex: Int, endIndex: Int): Map<Int, Int> {
        // The caller must keep startIndex + length * (endIndex - startIndex) within data.size, or
        // copyOfRange throws.
        Log.d(TAG, "getIntListByLength length: $length $startIndex $endIndex")
        val result = mutableMapOf<Int, Int>()

        // Every block has the width of the initial range
        val step = endIndex - startIndex

        // Iterate over the data in blocks defined by the length
        var startIndex = startIndex
        var endIndex = endIndex
        // Each block moves forward by the width of the first range, so blocks never overlap or
        // leave gaps.
        for (i in 0 until length) {
            // Calculate the integer value for the current block
            val array = data.copyOfRange(startIndex, endIndex)
            Log.d(TAG, "getIntListByLength array: ${HexArray.toHexBytesString(array, "")} $startIndex $endIndex")
            var value = 0
            for (i1 in array.indices) {
                // Precedence reads this as (byte and 0xFF) shl (i1 * 8), so each block is read
                // little-endian and unsigned. For example, [0x34, 0x12] gives 0x1234.
                value = value or (array[i1].toInt() and 0xFF shl (i1 * 8))
            }
            startIndex += step
            endIndex += step
            // Associate the calculated value with its respective block index in the map
            result[i] = value  // Key -> block index
        }

        return result
    }

    /**
     * Reads the bytes as unsigned little-endian. Arrays longer than 4 bytes shift past the width
     * of an Int.
     */
    fun toIntByByteRange(data: ByteArray): Int {
        // Convert the byte array to an integer
        var intValue = 0
        for (i in data.indices) {
            val currentByteValue = (data[i].toInt() and 0xFF) // Ensure we treat Byte as unsigned for proper conversion
            intValue = intValue or (currentByteValue shl (8 * i)) // Shift the current byte's value to its appropriate position
        }
        return intValue
    }

    /**
     * Bytes are decoded in the order they appear in the string and then read little-endian. For
     * example, "0000803F" gives 1.0f.
     */
    fun hexStrToFloat(bc: String): Float {
        return ByteBuffer.wrap(hexStr2Bytes(bc)).order(ByteOrder.LITTLE_ENDIAN).float
    }

    /**
     * Reads the four bytes at index directly, without the hex round trip. A range error yields
     * 0.0f.
     */
    fun toFloat(bc: ByteArray, index: Int): Float {
        return try {
            ByteBuffer.wrap(bc.copyOfRange(index, index + 4)).order(ByteOrder.LITTLE_ENDIAN).float
        } catch (e: Exception) {
            Log.d(TAG, "toFloat warning: can't parse to float")
            0.0f
        }
    }

    /**
     * Uppercase lookup table used by bytesToHex, indexed by a nibble value from 0 to 15.
     */
    private val hexArray = "0123456789ABCDEF".toCharArray()

    /**
     * Compares contents, not references. Two null arrays count as equal, and a null array never
     * equals a non-null one.
     */
    fun isEqual(array1: ByteArray?, array2: ByteArray?): Boolean {
        return array1 contentEquals array2
    }

    /**
     * Maps one hex digit, in either case, to 0..15. Any other character returns -1, which
     * hexStr2Bytes rejects.
     */
    private fun hexToBin(ch: Char): Int {
        if (ch.code in 48..57) {
            return ch - '0'
        }
        if (ch.code in 65..70) {
            return ch.code - 'A'.code + 10
        }
        return if (ch.code in 97..102) ch.code - 'a'.code + 10 else -1
    }

    /**
     * Keeps only the low 16 bits and puts the high byte first. For example, 0x1234 gives "1234",
     * and 0x12345 gives "2345".
     */
    fun toShortBigEndHexString(a: Int): String {
        return bytesToHex(byteArrayOf((a shr 8 and 0xFF).toByte(), (a and 0xFF).toByte()))
    }

    // with pad
    fun toHexString(data: ByteArray): String {
        // Produces lowercase pairs in brackets, such as "[01,ff,10]". An empty array gives "",
        // because neither branch appends anything. "%02x" formats a Byte as unsigned, so 0xFF
        // prints as "ff".
        val hex = StringBuilder()
        if (data.size == 1) hex.append("[").append("%02x".format(data[0])).append("]")
        else {
            for ((i, item) in data.withIndex()) {
                if (i == 0) {
                    hex.append("[").append("%02x".format(data[i])).append(",")
                } else if (i < data.size - 1) {
                    hex.append("%02x".format(data[i]))
                        .append(",")
                } else {
                    hex.append("%02x".format(data[i]))
                        .append("]")
                }
            }
        }
        return hex.toString()
    }

    /**
     * Returns the byte as unsigned, in the range 0..255.
     */
    fun get1bytesInt(data: ByteArray, position: Int): Int {
        return data[position].toInt() and 0xFF
    }

    /**
     * Reads two bytes as unsigned little-endian. For example, [0x34, 0x12] gives 4660.
     */
    fun get2bytesInt(data: ByteArray, position: Int): Int {
        return ((data[position + 1].toInt() and 0xFF) shl 8).or(data[position].toInt() and 0xFF)
    }

    /**
     * Clears the top bit of the high byte, so [0x34, 0x92] gives 0x1234.
     */
    fun get15bitsInt(data: ByteArray, position: Int): Int {
        return ((data[position + 1].toInt() and 0x7F) shl 8).or(data[position].toInt() and 0xFF)
    }

    /**
     * Clearing the top bit of the last byte keeps the result non-negative, in the range
     * 0..0x7FFFFFFF.
     */
    fun get31bitsInt(data: ByteArray, position: Int): Int {
        return ((data[position + 3].toInt() and 0x7F) shl 24).or((data[position + 2].toInt() and 0xFF) shl 16)
                .or((data[position + 1].toInt() and 0xFF) shl 8).or(data[position].toInt() and 0xFF)
    }

    /**
     * Reads three bytes as unsigned little-endian, giving a result in the range 0..0xFFFFFF.
     */
    fun get3bytesInt(data: ByteArray, position: Int): Int {
        return ((data[position + 2].toInt() and 0xFF) shl 16)
            .or((data[position + 1].toInt() and 0xFF) shl 8).or(data[position].toInt() and 0xFF)
    }

    /**
     * Returns a Long so that the full unsigned 32-bit range fits. For example, FF FF FF FF gives
     * 4294967295.
     */
    fun get4bytesInt(data: ByteArray, position: Int): Long {
        return ((data[position + 3].toLong() and 0xFF) shl 24).or((data[position + 2].toLong() and 0xFF) shl 16)
                .or((data[position + 1].toLong() and 0xFF) shl 8).or(data[position].toLong() and 0xFF)
    }

    /**
     * With hasPref, each byte becomes two uppercase hex digits; without it, each byte becomes an
     * unpadded unsigned decimal. For example, [0x0A, 0xFF] with ":" gives "0A:FF" or "10:255".
     */
    fun toHexBytesString(
        bytes: ByteArray,
        delimiter: String,
        hasPref: Boolean = true,
    ): String {
        return bytes.joinToString(separator = delimiter) {
            val intValue = it.toInt() and 0xFF
            if (hasPref) {
                // Convert to uppercase hex string and ensure it has two digits
                intValue.toString(16).padStart(2, '0').uppercase()
            } else {
                // Return decimal representation
                intValue.toString()
            }
        }
    }

    fun toInt32(bytes: ByteArray, startIndex: Int): Int {
        // Because the array must be exactly four bytes, wrap only accepts startIndex 0; any other
        // value throws.
        require(bytes.size == 4) { "toInt32 error: length must be 4, got: ${bytes.size}" }
        return ByteBuffer.wrap(bytes, startIndex, 4).order(ByteOrder.LITTLE_ENDIAN).getInt()
    }

    /**
     * Prints without padding, so 255 gives "0xFF".
     */
    fun toIntToHexString(hex: Int): String {
        return "0x" + Integer.toHexString(hex).uppercase(Locale.getDefault())
    }

    /**
     * Pads to at least four digits, so 255 gives "00FF".
     */
    fun intToHexString(hex: Int): String {
        return hex.toString(16).padStart(4, '0').uppercase(Locale.getDefault())
    }

    /**
     * Needs at least six bytes. The bytes are printed in reverse, from index 5 down to 0, as
     * uppercase colon-separated pairs.
     */
    fun getMacAddress(bytes: ByteArray): String {
        val mac: String = String.format(
            "%02X:%02X:%02X:%02X:%02X:%02X",
            bytes.get(5).toInt() and 0xFF,
            bytes.get(4).toInt() and 0xFF,
            bytes.get(3).toInt() and 0xFF,
            bytes.get(2).toInt() and 0xFF,
            bytes.get(1).toInt() and 0xFF,
            bytes.get(0).toInt() and 0xFF
        )
        return mac
    }

    /**
     * Joins the first three bytes as signed decimals separated by dots. For example, [1, 2, 3]
     * gives "1.2.3".
     */
    fun getVersion(bytes: ByteArray): String {
        return "${bytes[0].toInt()}.${bytes[1].toInt()}.${bytes[2].toInt()}"
    }

    /**
     * Extracts a subset of bytes from a larger byte array.
     *
     * @param data The larger byte array from which to extract bytes.
     * @param startIndex The starting index of the subset of bytes (inclusive).
     * @param length The number of bytes to extract.
     * @return A byte array containing the extracted subset of bytes.
     */
    fun extractBytes(data: ByteArray?, startIndex: Int, length: Int): ByteArray {
        // data must be non-null and hold startIndex + length bytes, or System.arraycopy throws.
        val result = ByteArray(length)
        System.arraycopy(data, startIndex, result, 0, length)
        return result
    }

    /**
     * Converts a byte array to a hex string; returns null for a null or empty array.
     */
    fun bytesToHexString(src: ByteArray?): String? {
        // Produces lowercase pairs with zero-padding, so [0x0A, 0xFF] gives "0aff".
        val stringBuilder = StringBuilder("")
        if (src == null || src.size <= 0) {
            return null
        }
        for (i in src.indices) {
            val v = src[i].toInt() and 0xFF
            var hv = Integer.toHexString(v)
            if (hv.length < 2) {
                stringBuilder.append(0)
            }
            stringBuilder.append(hv)
        }
        return stringBuilder.toString()
    }

    /**
     * Division rounded half up to the given scale.
     */
    fun div(v1: Double, v2: Double, scale: Int): Double {
        require(scale >= 0) { "The scale must be a positive integer or zero" }
        // Building each BigDecimal from its decimal text keeps values like 0.1 exact. For example,
        // div(2.0, 3.0, 2) gives 0.67, and a zero divisor makes divide throw ArithmeticException.
        val b1 = BigDecimal(v1.toString())
        val b2 = BigDecimal(v2.toString())
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).toDouble()
    }

    /**
     * Returns the standard CRC-32 of the slice as a Long in the range 0..2^32-1.
     */
    fun crc32(data: ByteArray?, offset: Int, length: Int): Long {
        val crc = CRC32()
        crc.update(data, offset, length)
        return crc.value
    }


    /**
     * XORs the first len bytes, and len 0 gives 0. For example, 0x01 and 0x03 give 0x02.
     */
    fun checkSum(data: ByteArray, len: Int): Byte {
        var checkSum: Byte = 0
        for (i in 0 until len) {
            checkSum = (checkSum.toInt() xor data[i].toInt()).toByte()
        }
        return checkSum
    }

    /**
     * Inserts a space after every fourth byte. For example, five bytes 01..05 give "[ 01020304 05
     * ]", and an empty array gives "".
     */
    fun toHexAppendToByteStr(data: ByteArray): String {
        val stringBuilder = StringBuilder()
        val j = data.size
        var i = 0
        while (i < j) {
            if (i == 0) {
                stringBuilder.append("[ ")
            }
            stringBuilder.append("%02x".format(data[i]))
            if ((i + 1) % 4 == 0) {
                stringBuilder.append(" ")
            }
            if (i == data.size - 1) {
                stringBuilder.append(" ]")
            }
            i++
        }
        return stringBuilder.toString()
    }

    /**
     * Prints at most 30 bytes, in groups of four like toHexAppendToByteStr, and ends with "... ]"
     * when the array is longer. An empty array gives " ]".
     */
    fun toHexAppendToByteLen30(data: ByteArray): String {
        val stringBuilder = StringBuilder()
        val j = if (data.size > 30) 30 else data.size
        var i = 0
        while (i < j) {
            if (i == 0) {
                stringBuilder.append("[ ")
            }
            stringBuilder.append("%02x".format(data[i]))
            if ((i + 1) % 4 == 0) {
                stringBuilder.append(" ")
            }
            i++
        }
        if (data.size > 30) {
            stringBuilder.append("... ]")
        } else {
            stringBuilder.append(" ]")
        }
        return stringBuilder.toString()
    }

    /**
     * Masking to 0..255 before ushr 4 keeps negative bytes from indexing outside the 16-entry
     * table.
     */
    fun bytesToHex(bytes: ByteArray): String {
        val hexChars = CharArray(bytes.size * 2)
        for (i in bytes.indices) {
            val v = bytes[i].toInt() and 0xFF
            hexChars[i * 2] = hexArray[v ushr 4]
            hexChars[i * 2 + 1] = hexArray[v and 0x0F]
        }
        return String(hexChars)
    }

    /**
     * Produces lowercase pairs, each followed by a comma, including the last. For example, [1,
     * 0xFF] gives "01,ff,".
     */
    fun toHex(data: ByteArray): String {
        val stringBuilder = StringBuffer()
        val j = data.size
        for (i in 0 until j) {
            stringBuilder.append("%02x".format(data[i]))
                .append(",")
        }
        return stringBuilder.toString()
    }

    /**
     * Writes the value little-endian. For example, 0x12345678 gives [0x78, 0x56, 0x34, 0x12], the
     * same as intToByteArray.
     */
    fun intToBytesLittle(vars: Int): ByteArray {
        val byteArrays = ByteArray(4)
        byteArrays[3] = (vars shr 24 and 0xFF).toByte()
        byteArrays[2] = (vars shr 16 and 0xFF).toByte()
        byteArrays[1] = (vars shr 8 and 0xFF).toByte()
        byteArrays[0] = (vars and 0xFF).toByte()
        return byteArrays
    }

    /**
     * A null input throws from !!, odd length throws IllegalArgumentException, and digits may be
     * in either case. For example, "0aFF" gives [0x0A, 0xFF].
     */
    fun hexStr2Bytes(hexBinary: String?): ByteArray {
        // check for null
        val L =
            hexBinary!!.length  // length of hexBinary (string)

        // check for an even number of digits in hexBinary
        require(L % 2 == 0) { "hexBinary needs to be even-length: $hexBinary" }
        val byteArray = ByteArray(L / 2)

        var i = 0
        while (i < L) {
            val h =
                hexToBin(hexBinary[i])
            val l = hexToBin(hexBinary[i + 1])
            require(!(h == -1 || l == -1)) { "contains illegal character for hexBinary: $hexBinary" }
            byteArray[i / 2] = (h * 16 + l).toByte()
            i += 2
        }
        return byteArray
    }

    /**
     * Two nulls match, a null array with a non-null prefix does not, and a null or empty prefix
     * matches any non-null array.
     */
    fun startsWith(array: ByteArray?, prefix: ByteArray?): Boolean {
        if (array == null) {
            return prefix == null
        }
        if (prefix == null) {
            return true
        }
        if (array.size < prefix.size) {
            return false
        }
        for (i in prefix.indices) {
            if (array[i] != prefix[i]) {
                return false
            }
        }
        return true
    }

    /**
     * Reads the first four bytes little-endian. Fewer than four bytes makes ByteBuffer throw
     * BufferUnderflowException.
     */
    fun bytesToInt(src: ByteArray): Int {
        return ByteBuffer.wrap(src).order(ByteOrder.LITTLE_ENDIAN).int
    }

    /**
     * The text is decoded in order and read little-endian, so "01000000" gives 1.
     */
    fun hexStrToInt(bc: String?): Int {
        return ByteBuffer.wrap(hexStr2Bytes(bc)).order(ByteOrder.LITTLE_ENDIAN).int
    }

    fun intToByteArray(a: Int): ByteArray {
        return byteArrayOf(
            (a and 0xFF).toByte(),
            (a shr 8 and 0xFF).toByte(),
            (a shr 16 and 0xFF).toByte(),
            (a shr 24 and 0xFF).toByte()
        )
    }

    /**
     * Writes the short little-endian, low byte first.
     */
    fun shortToByteArray(a: Short): ByteArray? {
        return byteArrayOf(
            (a.toInt() and 0xFF).toByte(),
            (a.toInt() shr 8 and 0xFF).toByte()
        )
    }

    /**
     * Unlike the indexed overload, this one catches nothing, so bad input throws to the caller.
     */
    fun bytesToFloat(bytes: ByteArray): Float {
        return hexStrToFloat(bytesToHex(bytes))
    }

    /**
     * First fills byteArray big-endian, because ushr binds looser than minus and so shifts by 24 -
     * j * 8.
     */
    fun float2bytes(red: Float): ByteArray? {
        val i = java.lang.Float.floatToIntBits(red)
        val byteArray = ByteArray(4)
        for (j in 0..3) {
            byteArray[j] = (i ushr 24 - j * 8).toByte()
        }
        val bytes = ByteArray(4)
        System.arraycopy(byteArray, 0, bytes, 0, 4)
        // Swapping the outer and inner pairs turns the order into little-endian. For example,
        // 1.0f, whose bits are 0x3F800000, gives [00, 00, 80, 3F].
        for (j in 0..1) {
            val t = bytes[j]
            bytes[j] = bytes[3 - j]
            bytes[3 - j] = t
        }
        return bytes
    }

    /**
     * Masking each shifted byte stops sign extension, so [0xFF, 0, 0, 0] gives 255 and not -1.
     */
    fun bytesToIntLittle(src: ByteArray): Int {
        return src[0].toInt() and 0xFF or (src[1].toInt() shl 8 and 0xFF00) or (src[2].toInt() shl 16 and 0xFF0000) or (src[3].toInt() shl 24 and -0x1000000)
    }

    fun bytesToVersion(src: ByteArray): String {
        val value = IntArray(4)
        var version = ""
        if (4 == src.size) {
            for (i in src.indices) {
                value[i] = src[i].toInt() and 0xff
                version += value[i]
                if (i < 3) {
                    version += "."
                }
            }
        }
        return version
    }

    /**
     * Reads pairs of hex digits and stores them in reverse order, so "1234" gives [0x34, 0x12].
     * The lookup string in toByte has uppercase digits only.
     */
    fun hexStringToByte(hex: String): ByteArray {
        val len = hex.length / 2
        val result = ByteArray(len)
        val achar = hex.toCharArray()
        for (i in 0 until len) {
            val pos = i * 2
            // The last pair of the string lands at index 0.
            result[len - i - 1] = ((toByte(achar[pos]) shl 4 or toByte(achar[pos + 1])).toByte())
        }
        return result
    }

    private fun toByte(c: Char): Int {
        val b = "0123456789ABCDEF".indexOf(c).toByte()
        return b.toInt()
    }

    /**
     * Removes commas and reads two hex digits per byte, so "0A,1b" gives [0x0A, 0x1B]. A null or
     * blank input gives an empty array, and a non-hex pair throws NumberFormatException.
     */
    fun toBytes(input: String?): ByteArray {
        var input = input ?: return byteArrayOf()
        if (input.trim { it <= ' ' } != "") {
            input = input.replace(",", "")
            if (input.trim { it <= ' ' } != "") {
                // Integer division drops an unpaired final character.
                val bytes = ByteArray(input.length / 2)
                for (i in 0 until input.length / 2) {
                    val value = input.substring(i * 2, i * 2 + 2)
                    bytes[i] = value.toInt(16).toByte()
                }
                return bytes
            }
        }
        return byteArrayOf()
    }

    /**
     * Always returns exactly size bytes, zero-filled. If the parsed list is longer than size,
     * nothing is copied.
     */
    fun toMaxSizeBytes(input: String?, size: Int): ByteArray {
        if (input == null) return ByteArray(size)

        val resultBytes = ByteArray(size)
        val bytes = stringToBytes(input)
        if (bytes.size <= size) {
            for (i in bytes.indices) {
                resultBytes[i] = bytes[i]
            }
        }
        return resultBytes
    }

    /**
     * Parses decimal lists such as "[1, 2, 255]" into bytes. A null or blank input gives an empty
     * array.
     */
    fun stringToBytes(input: String?): ByteArray {
        if (input != null) {
            if (input.trim { it <= ' ' } != "") {
                // Brackets and spaces are removed before splitting, so "[ 1, 2 ]" and "1,2" parse
                // the same way.
                val str = input.replace("[", "").replace("]", "").replace(" ", "")
                if (str.trim { it <= ' ' } != "") {
                    val strings = str.split(",").toTypedArray()
                    var temp: String
                    val bytes = ByteArray(strings.size)
                    var i = 0
                    var index = 0
                    while (i < strings.size) {
                        val subStr = strings[i]
                        temp = subStr.trim { it <= ' ' }
                        // Each value is converted through hex and back. For example, "10" becomes
                        // "a", then "0a", then 0x0A; "255" becomes "ff", then 0xFF; and 256 keeps
                        // only its low 8 bits, giving 0. A non-numeric field makes toInt throw
                        // NumberFormatException.
                        temp = intTointByte(temp.toInt()).padStart(2, '0')
                        toBytes(temp)
                        if (toBytes(temp).isNotEmpty()) {
                            bytes[index] = toBytes(temp)[0]
                        }
                        Log.e(
                            TAG,
                            "stringToBytes, bytes: " + bytes[index] + " temp: " + temp + " subStr: " + subStr
                        )
                        i++
                        index++
                    }
                    Log.e(TAG, "stringToBytes, bytes: $bytes")
                    return bytes
                }
            }
        }
        return byteArrayOf()
    }

    /**
     * Splits on dots, so "1.2.3" gives [1, 2, 3]. Trailing empty segments are dropped, so "1.2."
     * gives [1, 2]. A segment containing a non-digit makes the result null, and a null or blank
     * input also gives null.
     */
    fun versionToBytes(input: String?): ByteArray? {
        input?.let {
            if (it.trim { c -> c <= ' ' } != "") {
                val splitted = it.split(".").dropLastWhile { it.isEmpty() }.toTypedArray()
                if (splitted.isNotEmpty()) {
                    val bytes = ByteArray(splitted.size)
                    for (i in splitted.indices) {
                        // check is Vale Is numeric
                        if (!isNumeric(splitted[i])) {
                            return null
                        }
                        bytes[i] = splitted[i].toInt().toByte()
                    }
                    return bytes
                }
            }
        }
        return null
    }

    /**
     * An empty string returns true, because the loop never runs. Character.isDigit also accepts
     * non-ASCII Unicode digits.
     */
    fun isNumeric(str: String): Boolean {
        var i = str.length
        while (--i >= 0) {
            if (!Character.isDigit(str[i])
            ) {
                return false
            }
        }
        return true
    }

    /**
     * Byte values 0..127 map to the character with the same code.
     */
    fun toASCII(b: ByteArray): String {
        val buffer = StringBuffer()
        val size = b.size
        for (i in 0 until size) {
            val tmpBits = b[i]
            // convert to ASCII
            val ascii = tmpBits.toUShort()
            buffer.append(ascii.toInt().toChar())
        }
        return buffer.toString()
    }

    /**
     * The digit lookup is uppercase only. The decoded bytes are read as UTF-8, so "414243" gives
     * "ABC".
     */
    fun hexStr2Str(hexStr: String): String {
        val str = "0123456789ABCDEF"
        val hexs = hexStr.toCharArray()
        val bytes = ByteArray(hexStr.length / 2)
        var n: Int
        for (i in bytes.indices) {
            n = (str.indexOf(hexs[2 * i]) * 16 + str.indexOf(hexs[2 * i + 1]))
            bytes[i] = (n and 0xff).toByte()
        }
        return bytes.toString(Charsets.UTF_8)
    }

    /**
     * Concatenates the four arrays in argument order, so the result's length is the sum of their
     * sizes.
     */
    fun bytesSplic(pt: ByteArray, l: ByteArray, magic: ByteArray, inputData: ByteArray): ByteArray {
        val pubKeyCRC = ByteArray(pt.size + l.size + magic.size + inputData.size)
        System.arraycopy(pt, 0, pubKeyCRC, 0, pt.size)
        System.arraycopy(l, 0, pubKeyCRC, pt.size, l.size)
        System.arraycopy(magic, 0, pubKeyCRC, pt.size + l.size, magic.size)
        System.arraycopy(inputData, 0, pubKeyCRC, pt.size + l.size + magic.size, inputData.size)
        return pubKeyCRC
    }

    /**
     * Encodes the string as UTF-8, the Kotlin default for toByteArray, and writes each byte as two
     * uppercase hex digits followed by a comma. For example, "AB" gives "41,42,".
     */
    fun str2HexStr(str: String): String {
        val chars = "0123456789ABCDEF"
        val sb = StringBuilder("")
        val bs: ByteArray = str.toByteArray()
        var bit: Int
        for (i in bs.indices) {
            bit = (bs[i].toInt() and 0x0f0) shr 4
            sb.append(chars[bit])
            bit = bs[i].toInt() and 0x0f
            sb.append(chars[bit])
            sb.append(',')
        }
        // trim removes only whitespace, so the trailing comma stays.
        var binString = sb.toString().trim { it <= ' ' }
        return binString
    }

    /**
     * Keeps the low 8 bits as lowercase hex without padding, so 10 gives "a" and 300 gives "2c".
     */
    fun intTointByte(args: Int): String {
        return Integer.toHexString(args and 0xFF)
    }

    /**
     * Skips the first 9 bytes and drops trailing zero bytes, while zeros inside the text are kept.
     * The array needs at least 9 bytes, or copyOfRange throws.
     */
    fun getHexAsciiString(bytes: ByteArray): String {
        val start = 9
        val end = bytes.size
        // Drop trailing null padding
        var nullIndex = start - 1
        // If every byte from index 9 on is zero, nullIndex stays at 8 and the result is "".
        for (i in end - 1 downTo start) {
            if (bytes[i].toInt() != 0x00) {
                nullIndex = i
                break
            }
        }
        return String(bytes.copyOfRange(start, nullIndex + 1), Charsets.UTF_8)
    }

    /**
     * A positive value gives four lowercase hex digits of its low 16 bits, so 258 gives "0102".
     * Null, zero and negative values give "", not null.
     */
    fun intTo2BytesString(num: Int?): String? {
        if (num != null && num > 0) {
            val finalBytes = ByteArray(0)
            val j = num ushr 8 and 0xff
            return bytesToHexString(
                finalBytes
                    .plus(j.toByte())
                    .plus((num and 0xff).toByte())
            )
        }
        return ""
    }


    /**
     * Reads the string in order, so "0aFF" gives [0x0A, 0xFF]; hexStringToByte reverses the order
     * instead. A non-hex pair throws NumberFormatException.
     */
    fun hexStringToHexByteArray(hexString: String): ByteArray {
        // check throws IllegalStateException for odd length, whereas hexStr2Bytes throws
        // IllegalArgumentException.
        check(hexString.length % 2 == 0) {"Must have an even length"}

        return hexString
            .chunked(2)
            .map {
                it.toInt(16).toByte()
            }
            .toByteArray()
    }

}
