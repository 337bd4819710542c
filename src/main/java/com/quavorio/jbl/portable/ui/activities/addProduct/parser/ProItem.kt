/*
 * Describes a series row with optional left and right devices; unset image ids stay -100 and every
 * other per-device field stays null.
 */
package com.quavorio.jbl.portable.ui.activities.addProduct.parser

data class ProItem(
    var type:Int,
    var seriesName:String,
    var leftDeviceName:String?=null,
    var leftImageResId:Int = -100,
    var leftLinkUrl:String? = null,
    var rightDeviceName:String? = null,
    var rightImageResId:Int = -100,
    var rightLinkUrl:String? = null,
    var leftPID:String? = null,
    var rightPID:String? = null,
    var leftMID:String? = null,
    var rightMID:String? = null
)
