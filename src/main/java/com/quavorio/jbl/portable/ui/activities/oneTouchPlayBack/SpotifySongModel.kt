/*
 * Holds one song entry for a list, with display text, selection and playback flags, image and song
 * URIs, and a view type defaulting to 0, all mapped by Gson to keys equal to the property names.
 */
package com.quavorio.jbl.portable.ui.activities.oneTouchPlayBack

import com.google.gson.annotations.SerializedName

class SpotifySongModel {

    @SerializedName("songName")
    var songName: String? = null

    @SerializedName("songSubTitle")
    var songSubTitle: String? = null

    @SerializedName("isSelected")
    var isSelected = false

    @SerializedName("viewType")
    var viewType = 0

    @SerializedName("playingFormSpotify")
    var playingFormSpotify = false

    @SerializedName("isPlaying")
    var isPlaying = false

    @SerializedName("imageUri")
    var imageUri: String? = null

    @SerializedName("songUri")
    var songUri: String? = null

    /**
     * Leaves out songSubTitle, isPlaying and songUri.
     */
    override fun toString(): String {
        return "SpotifySongModel(" +
                "songName=" + songName +
                ", viewType=" + viewType +
                ",  imageUri=" + imageUri +
                ", isSelected=" + isSelected +
                ", playingFormSpotify=" + playingFormSpotify +
                ")"
    }
}
