package com.quavorio.sdk.message

/** The active EQ of a 7-band product: a preset, or the custom bands the device reported. */
class AdvancedNewEQSettings {
    var activeCategoryId: EQCategory = EQCategory.CUSTOM_C2
    var presetEQPayload: AdvancedPresetEQPayload? = null
    var customEQPayload: AdvancedPresetEQPayload? = null

    override fun toString(): String =
        "AdvancedNewEQSettings(activeCategoryId=$activeCategoryId, presetEQPayload=$presetEQPayload, customEQPayload=$customEQPayload)"
}
