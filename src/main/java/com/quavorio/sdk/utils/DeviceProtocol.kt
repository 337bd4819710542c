/*
 * The transports ScanManager takes, as lists, to add or remove scan listeners.
 */
package com.quavorio.sdk.utils

enum class DeviceProtocol {
    PROTOCOL_BLE,
    PROTOCOL_GATT_BR_EDR,
    PROTOCOL_SPP,
    PROTOCOL_LE_AUDIO
}
