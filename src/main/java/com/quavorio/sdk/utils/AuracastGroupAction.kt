/*
 * Group operations with codes 1 to 3, decodable from a byte.
 */
package com.quavorio.sdk.utils

enum class AuracastGroupAction(value: Int, sourceType: String) {
    CREATE(1, "CREATE"),
    DESTROY(2, "DESTROY"),
    PREPARE(3, "PREPARE");

    val value = value
    val sourceType = sourceType

    companion object {
        /**
         * An unmatched byte, such as 0 or 4, falls back to CREATE, so an unrecognised value reads
         * as a create request.
         */
        fun valueOf(status: Byte): AuracastGroupAction {
            return when (status) {
                0x01.toByte() -> CREATE
                0x02.toByte() -> DESTROY
                0x03.toByte() -> PREPARE
                else -> CREATE
            }
        }
    }
}
