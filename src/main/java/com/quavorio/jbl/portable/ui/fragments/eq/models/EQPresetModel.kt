/*
 * Describes one EQ preset that Gson parses: a name, a display name, a description and several
 * image references, all as nullable strings, plus a selection flag. Every string stays null when
 * its key is missing, so readers must handle null for each of them.
 */
package com.quavorio.jbl.portable.ui.fragments.eq.models

import com.google.gson.annotations.SerializedName

class EQPresetModel
{
    @SerializedName("name")
    var name: String? = null

    @SerializedName("displayName")
    var displayName: String? = null

    @SerializedName("description")
    var description: String? = null

    @SerializedName("image")
    var image: String? = null

    @SerializedName("homeImage")
    var homeImage: String? = null

    @SerializedName("defaultImage")
    var defaultImage: String? = null

    @SerializedName("selectedImage")
    var selectedImage: String? = null

    @SerializedName("theme2Image")
    var theme2Image: String? = null

    // Stays false when the JSON has no isSelected key; toString leaves this flag out.
    @SerializedName("isSelected")
    var isSelected: Boolean = false

    override fun toString(): String {
        return "SupportDeviceUrl(" +
                "name=$name, " +
                "displayName=$displayName, " +
                "description=$description, " +
                "image= $image, " +
                "homeImage= $homeImage, " +
                "defaultImage= $defaultImage, " +
                "selectedImage= $selectedImage, " +
                "theme2Image= $theme2Image" +
                ")" }

}
