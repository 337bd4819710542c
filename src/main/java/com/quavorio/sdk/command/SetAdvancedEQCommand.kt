package com.quavorio.sdk.command

import com.quavorio.sdk.Command
import com.quavorio.sdk.device.HmDevice
import com.quavorio.sdk.message.AdvancedCustomEQPayload
import com.quavorio.sdk.message.AdvancedEQSettings
import com.quavorio.sdk.message.AdvancedNewEQSettings
import com.quavorio.sdk.message.BaseMessage
import com.quavorio.sdk.utils.DeviceUtils
import com.quavorio.sdk.utils.MessageID

/**
 * The EQ of the 5-band products (0x97): a preset goes out as SetAdvancedNewEQCommand sends it; the
 * custom EQ as [activeId, level...], one level a band. The 0x99 reply is read as
 * SetAdvancedNewEQCommand reads it, and on a 5-band product also into advancedEQSettings (active
 * category, one level a band).
 */
open class SetAdvancedEQCommand(activeId: Byte, settings: AdvancedEQSettings) :
    SetAdvancedNewEQCommand(activeId, AdvancedNewEQSettings().also {
        it.activeCategoryId = settings.activeCategoryId
        it.presetEQPayload = settings.presetEQPayload
    }) {
    init {
        settings.customEQPayload?.let { payload = byteArrayOf(activeId) + it.levelList }
    }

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
