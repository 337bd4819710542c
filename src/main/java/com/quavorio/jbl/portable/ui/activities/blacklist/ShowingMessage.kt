package com.quavorio.jbl.portable.ui.activities.blacklist

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ShowingMessage(
  @SerializedName("enable") var status: Boolean = false,
  @SerializedName("enable_for_color_id") var statusForColorId: Boolean = false,
  @SerializedName("message") var message: MessageContent? = null
) : Serializable {
  /**
   * The string leaves out statusForColorId.
   */
  override fun toString(): String {
    return "ShowingMessage(status=$status, message=$message)"
  }
}
