package com.quavorio.jbl.portable.ui.activities.addProduct.parser

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * Gson model of the whole support-devices file.
 */
class SupportDevicesUrlPrt {
    @SerializedName("UpdateData")
    var updateDate: String? = null

    @SerializedName("seriesList")
    var seriesList: MutableList<SupportSeriesUrl> = mutableListOf()

    /**
     * Leaves updateDate out.
     */
    override fun toString(): String {
        return "SupportDevicesUrlPrt(seriesList=$seriesList)"
    }

    /**
     * Round-trips through JSON so the series and product lists in the copy are new objects.
     */
    fun deepCopy(): SupportDevicesUrlPrt {
        val gson = Gson()
        // Serialize the object to a JSON string
        val gsonString = gson.toJson(this)
        // Deserialize the JSON string to a new object
        return gson.fromJson(gsonString, SupportDevicesUrlPrt::class.java)
    }
}
