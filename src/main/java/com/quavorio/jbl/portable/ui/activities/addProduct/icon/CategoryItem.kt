/*
 * Holds an integer category name id plus a mutable selected flag for one category.
 */
package com.quavorio.jbl.portable.ui.activities.addProduct.icon

data class CategoryItem(
    var categoryNameId:Int,
    var isSelected:Boolean
)
