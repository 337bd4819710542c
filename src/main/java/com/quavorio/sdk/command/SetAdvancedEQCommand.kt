package com.quavorio.sdk.command

import com.quavorio.sdk.message.AdvancedEQSettings
import com.quavorio.sdk.message.AdvancedNewEQSettings

/**
 * The EQ of the 5-band products (0x97): a preset goes out as SetAdvancedNewEQCommand sends it; the
 * custom EQ as [activeId, level...], one level a band.
 */
class SetAdvancedEQCommand(activeId: Byte, settings: AdvancedEQSettings) :
    SetAdvancedNewEQCommand(activeId, AdvancedNewEQSettings().also {
        it.activeCategoryId = settings.activeCategoryId
        it.presetEQPayload = settings.presetEQPayload
    }) {
    init {
        settings.customEQPayload?.let { payload = byteArrayOf(activeId) + it.levelList }
    }
}
