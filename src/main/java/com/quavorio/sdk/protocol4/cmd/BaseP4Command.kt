/*
 * Base command that passes 1 to setCommand on construction, reports no change and answers any
 * received command with an empty BaseMessage. It also holds an optional payload and an OTA flag.
 */
package com.quavorio.sdk.protocol4.cmd

import com.quavorio.sdk.Command
import com.quavorio.sdk.command.BaseCommand
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage

open class BaseP4Command : BaseCommand() {

    init {
        setCommand(1.toByte())
    }

    var payloadData: ByteArray? = null

    var isOTAData = false

    override fun isChangeCommand(): Boolean {
        return false
    }

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        return BaseMessage()
    }
}
