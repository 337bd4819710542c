package com.quavorio.jbl.portable.ui.activities.addProduct.parser

/**
 * Constants shared by the add-product item lists.
 */
object ProItemCst{
    // Product not supported.
    const val NOT_SUPPORT = -100
}
