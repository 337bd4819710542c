package com.quavorio.sdk.utils

/**
 * Bits 6-7 of the advertisement's party-connect byte, as decimal text.
 */
enum class PartyConnectStatus(val value: Int) {
    UNKNOWN(-1),
    PARTY_CONNECT_WIRED(2);

    companion object {
        @JvmStatic
        fun getStatus(status: String?): PartyConnectStatus =
            entries.firstOrNull { it.value == status?.toIntOrNull() } ?: UNKNOWN
    }
}
