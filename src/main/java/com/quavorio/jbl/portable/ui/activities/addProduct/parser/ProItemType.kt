package com.quavorio.jbl.portable.ui.activities.addProduct.parser

/**
 * Ordinal is stored in the type field of ProItem, so reordering changes stored values.
 */
enum class ProItemType {
    // Series title
    TITLE,
    // Devices under series
    CONTENT,
}
