/*
 * Holds a category name as text plus a mutable selected flag.
 */
package com.quavorio.jbl.portable.ui.activities.addProduct.parser

data class CategoryItemString(
    var categoryName:String,
    var isSelected:Boolean
)
