package com.quavorio.sdk.message

/** The user's band levels, one byte a band (5 or 7 bands). */
class AdvancedCustomEQPayload {
    var levelList: MutableList<Byte> = ArrayList()
}
