package com.quavorio.jbl.portable.ui.activities.addProduct.parser

import android.graphics.Bitmap

/**
 * A series title or a row of up to two devices, with their images as bitmaps.
 * @param leftDeviceName the left device name
 * @param leftImage the left image
 * @param rightDeviceName the right device name
 * @param rightImage the right image
 */
data class ProItemBitMap(
    var type: Int,
    var seriesName: String,
    var leftDeviceName: String? = null,
    var leftImage: Bitmap? = null,
    var rightDeviceName: String? = null,
    var rightImage: Bitmap? = null,
)
