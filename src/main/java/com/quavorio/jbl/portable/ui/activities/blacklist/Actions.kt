package com.quavorio.jbl.portable.ui.activities.blacklist

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.LinkedList

/**
 * With every parameter defaulted, missing JSON keys leave status false and featureList null.
 */
data class Actions(
  @SerializedName("feature_disable") var status: Boolean? = false,
  @SerializedName("feature_list") var featureList: LinkedList<String>? = null
) : Serializable
