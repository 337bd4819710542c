/*
 * Builds a request sent as command 0x13, whose payload is the device index followed by a fixed
 * selector byte, and waits for a 0x12 reply. onReceive accepts a 0x12 reply only when its second
 * payload byte equals a code still listed in responseCommands (initially only 0x12). It then
 * removes that code, hands the frame to commandProcessor and reports DEVICE_INFO.
 */
package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.MessageID

class ReqBtAddressCrc16Command(devIndex: Int) : BaseCommand() {

    init {
        command = 0x13.toByte()
        payload = byteArrayOf(devIndex.toByte(), "4a".toInt(16).toByte())
        responseCommands.add(0x12.toByte())
    }

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        val payload = receivedCommand.payload
        val baseMessage = BaseMessage()
        // Payloads of two bytes or fewer return a message whose messageId keeps its default value.
        if (null == payload || payload.size <= 2) {
            return baseMessage
        }
        if (receivedCommand.command == 0x12.toByte() ) {
            for (respCmd in responseCommands) {
                if (respCmd == payload[1]) {
                    // Dropping the matched code means a repeated reply finds no entry and is
                    // reported as UNKNOWN.
                    responseCommands.remove(respCmd)
                    baseMessage.messageId = MessageID.DEVICE_INFO
                    commandProcessor.processCommand(device, receivedCommand, this)
                    return baseMessage
                }
            }
            // A 0x12 reply with no matching second byte is marked UNKNOWN, while other commands
            // keep the default id.
            baseMessage.messageId = MessageID.UNKNOWN
        }
        return baseMessage
    }

    override fun isChangeCommand(): Boolean {
        return false;
    }
}
