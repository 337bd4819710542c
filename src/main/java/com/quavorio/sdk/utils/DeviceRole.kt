package com.quavorio.sdk.utils

/**
 * Wire values: 0 normal, 1 sink (SLAVE), 2 source (MASTER).
 */
enum class DeviceRole(val value: Int) {
    NORMAL(0),
    SLAVE(1),
    MASTER(2),
    TWS_MASTER(3),
    BROADCASTER(4),
    STANDBY(5),
    UNKNOWN(-1);

    companion object {
        @JvmStatic
        fun getRole(role: Int): DeviceRole = entries.firstOrNull { it.value == role } ?: UNKNOWN

        @JvmStatic
        fun getRole(role: Byte): DeviceRole = getRole(role.toInt())

        /**
         * Advertisements carry the role as two bits ("10"), replies as hex ("02").
         */
        @JvmStatic
        fun getRole(role: String?): DeviceRole =
            getRole(role?.toIntOrNull(2) ?: role?.toIntOrNull(16) ?: -1)
    }
}
