/*
 * Gson-mapped OS and app version lists plus maps keyed by mobile and device model, each defaulting
 * to an empty collection and Java-serializable.
 */
package com.quavorio.rating.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RatingBlackList(
    @SerializedName("osVersion")
    val osVersion: List<String> = ArrayList(),
    @SerializedName("appVersion")
    val appVersion: List<String> = ArrayList(),
    @SerializedName("mobileModel")
    val mobileModel: Map<String, String> = HashMap(),
    @SerializedName("deviceModel")
    val deviceModel: Map<String, String> = HashMap()
) : Serializable
