package com.quavorio.jbl.portable.ui.activities.blacklist

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Either map stays null when the JSON omits that key.
 */
data class MessageContent(
  @SerializedName("title") var title: Map<String, String>? = null,
  @SerializedName("description") var description: Map<String, String>? = null
) : Serializable
