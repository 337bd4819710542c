package com.quavorio.sdk.command

import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.Command
import com.quavorio.sdk.message.AdvancedCustomEQPayload
import com.quavorio.sdk.message.AdvancedEQSettings
import com.quavorio.sdk.message.AdvancedNewEQSettings
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.MessageID
import com.quavorio.sdk.utils.DeviceUtils

/**
 * Asks for the EQ (0x98); the long 0x99 reply is read as SetAdvancedNewEQCommand reads it, and on a
 * 5-band product also into advancedEQSettings (active category, one level a band).
 */
class ReqAdvancedEQCommand : SetAdvancedNewEQCommand(0, AdvancedNewEQSettings()) {
    init {
        command = 0x98.toByte()
        payload = null
    }

    override fun data(): ByteArray = byteArrayOf(identifier, command, 0)

    override fun isChangeCommand(): Boolean = false

    override fun onReceive(device: HmDevice, receivedCommand: Command): BaseMessage {
        val message = super.onReceive(device, receivedCommand)
        val settings = device.advancedNewEQSettings?.firstOrNull()
        if (message.messageId == MessageID.RET_ADVANCED_EQ_STATUS && settings != null && !DeviceUtils.is7BandEQ(device)) {
            device.advancedEQSettings = listOf(AdvancedEQSettings().also {
                it.activeCategoryId = settings.activeCategoryId
                it.customEQPayload = AdvancedCustomEQPayload().also { custom ->
                    settings.customEQPayload?.params?.forEach { band -> custom.levelList.add(band.gain.toInt().toByte()) }
                }
            })
        }
        return message
    }
}
