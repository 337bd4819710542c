/*
 * Holds a stereo group as a list of string pairs, compared by value.
 */
package com.quavorio.jbl.portable.ui.activities.stereo

data class StereoGroup(val pairs: List<Pair<String, String>>)
