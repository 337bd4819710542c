/*
 * Holds one light package's settings as a bean that Gson and Java serialization can both handle,
 * while the companion keeps one list of all patterns, shared by every caller. setAllPatterns
 * replaces that list, and getPatternById and getCanvasPatterns scan whatever list was last set.
 * Until setAllPatterns is called they find nothing. Fields without @SerializedName are still read
 * and written by Gson under their Kotlin names.
 */
package com.quavorio.sdk.message

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

class LightPackageItem : Serializable {
    companion object {
        /**
         * Static state shared by every instance. It starts empty, so both lookups return null or
         * an empty list until it is set.
         */
        private var allPatterns: List<LightPatternItem> = emptyList()
        fun getAllPatterns(): List<LightPatternItem> {
            return allPatterns
        }

        fun setAllPatterns(value: List<LightPatternItem>) {
            // Keeps the caller's list reference as given, so later changes made through that same
            // list object show up in lookups.
            allPatterns = value;
        }

        const val CANVAS_PACKAGE_ID = "c1"

        const val STATUS_CUSTOM: Byte = 0
        const val STATUS_DEFAULT: Byte = 1

        const val COCKTAIL_PACKAGE_ID = "04"

        /**
         * 根据pattern的id get pattern的具体对象
         */
        @JvmStatic
        fun getPatternById(id: String?): LightPatternItem? {
            // Linear scan where the first match wins, so with duplicate ids the earlier entry is
            // returned. patternId is never null, so a null id always ends in null.
            for (pattern in allPatterns) {
                if (pattern.patternId == id) {
                    return pattern
                }
            }
            return null
        }

        @JvmStatic
        fun getCanvasPatterns(): List<LightPatternItem> {
            return allPatterns.filter {
                // Keeps ids of four or more characters. For example, an id of length 2 is dropped
                // and one of length 4 is kept. Order follows allPatterns.
                return@filter it.patternId.length >= 4
            }
        }
    }

    /**
     * Defaults to an empty string rather than null, so comparisons on it need no null check.
     */
    @SerializedName("packageId")
    var packageId = ""

    /** The package name. */
    @SerializedName("packageName")
    var packageName: String? = null

    /** The package alias. */
    @SerializedName("packageAlias")
    var packageAlias = ""

    /** The active pattern id. */
    var activePatternId: String? = null

    /** The active pattern count. */
    var activePatternCount: Byte = 0

    /** All Pattern count. */
    var allPatternCount: Byte = 0

    /** The active patterns. */
    var activePatterns: ArrayList<LightPatternItem>? = ArrayList<LightPatternItem>()

    /** all patterns in current package. */
    var allPatternsInCurrentPackage: ArrayList<LightPatternItem>? = ArrayList<LightPatternItem>()

    /**
     * status effect
     */
    var colorEffect: Byte? = null

    /** package background icon. */
    @SerializedName("packageBgIcon")
    var packageBgIcon: String? = null

    /** package icon. */
    @SerializedName("packageIcon")
    var packageIcon: String? = null

    /**default color */
    @SerializedName("defaultColor")
    var defaultColor: String? = null

    /** customized color. */
    var customColor: String? = null

    /**
     * package animation
     */
    @SerializedName("packageAnimation")
    var packageAnimation: String? = null

    /** 渐变相关 */
    @SerializedName("gradientOffset")
    var gradientOffset: Int? = null

    @SerializedName("gradientE")
    var gradientE: String? = null

    @SerializedName("gradientS")
    var gradientS: String? = null

    override fun toString(): String {
        // The two pattern lists print through ArrayList.toString, which calls
        // LightPatternItem.toString for each entry.
        return "LightPackageItem(packageId=$packageId, packageName=$packageName, activePatternId=$activePatternId, activePatternCount=$activePatternCount, allPatternCount=$allPatternCount, activePatterns=$activePatterns, allPatternsInCurrentPackage=$allPatternsInCurrentPackage, colorEffect=$colorEffect, customColor=$customColor, packageAnimation=$packageAnimation, packageIcon=$packageIcon, defaultColor=$defaultColor, gradientS=$gradientS, gradientE=$gradientE)"
    }

}
