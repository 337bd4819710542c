/*
 * Gson model for one series: its name and device list, filled from the seriesName and products
 * JSON keys.
 */
package com.quavorio.jbl.portable.ui.activities.addProduct.parser

import com.google.gson.annotations.SerializedName

class SupportSeriesUrl {
    @SerializedName("seriesName")
    var seriesName: String? = null

    @SerializedName("products")
    var products: MutableList<SeriesDeviceUrl> = mutableListOf()

    override fun toString(): String {
        return "SupportDeviceUrl(seriesName=$seriesName, products=$products )"
    }

}
