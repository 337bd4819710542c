package com.quavorio.sdk.message

/** The active EQ of a 5-band product: a preset, or the custom band levels. */
class AdvancedEQSettings {
    var activeCategoryId: EQCategory = EQCategory.CUSTOM
    var presetEQPayload: AdvancedPresetEQPayload? = null
    var customEQPayload: AdvancedCustomEQPayload? = null
}
