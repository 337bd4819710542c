/*
 * Gson-mapped record of one product; each field stays null when its key is absent, and mid is kept
 * as a string.
 */
package com.quavorio.jbl.portable.ui.activities.addProduct.parser

import com.google.gson.annotations.SerializedName

/**
 * One product of a series in the support-devices JSON.
 */
class SeriesDeviceUrl {
    @SerializedName("pid")
    var pid: String? = null

    @SerializedName("mid")
    var mid: String? = null

    @SerializedName("productName")
    var productName: String? = null

    @SerializedName("productImage")
    var productImage: String? = null

    @SerializedName("linkFileName")
    var linkFileName: String? = null

    /**
     * Lists every field, for logging.
     */
    override fun toString(): String {
        return "SeriesDeviceUrl(pid=$pid, mid=$mid, productName=$productName, productImage=$productImage, linkFileName=$linkFileName)"
    }
}
