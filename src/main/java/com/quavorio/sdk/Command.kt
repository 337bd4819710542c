package com.quavorio.sdk

import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage

interface Command {
    /**
     * payloadLen is always derived from this array's size, and is 0 when it is null; assigning
     * payloadLen has no effect.
     */
    var payload: ByteArray?
    var payloadLen: Int
        get() = if (payload != null) payload!!.size else 0
        set(value) {}
    var identifier: Byte
    var command: Byte
    fun next(): Command?
    fun hasNext(): Boolean
    fun isFinished(): Boolean
    fun isChangeCommand(): Boolean
    fun data(): ByteArray?
    fun dataHexString(): String?
    fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage?

    fun setExtraInfo(key: String?, info: Any?)
    fun getExtraInfo(key: String?): Any?
    fun isDfuCommand(): Boolean
}
