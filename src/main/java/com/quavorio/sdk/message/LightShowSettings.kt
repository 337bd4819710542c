/*
 * Holds light-show pattern settings and parses one pattern record from a hex string.
 * parsePatternItem fills a PatternItem field by field from fixed offsets. getPatternItemById
 * searches the patterns list for the first entry with a matching id.
 */
package com.quavorio.sdk.message

import android.text.TextUtils

class LightShowSettings {

   var activePatterId : String? = null
   var activeThemeID : Int = 0
   var patternSequence : String? = null

   var patterns : List<PatternItem?>? = null


   override fun toString(): String {
      return "LightShowSettings{" +
         "activePatterId='" + activePatterId + '\'' +
         ", patternSequence='" + patternSequence + '\'' +
         ", patterns=" + patterns +
         '}'
   }

   /**
    * Linear search that returns the first match; null when patterns is unset or nothing matches.
    */
   fun getPatternItemById(id: String?): PatternItem? {
      if (patterns != null) {
         for (patternItem in patterns!!) {
            if (patternItem?.id == id) {
               return patternItem
            }
         }
      }
      return null
   }

   class PatternItem {
      var id: String? = null
      var color: String? = null
      /**
       * parsePatternItem never sets themeName or defaultColor.
       */
      var themeName : String? = null
      var defaultColor: String? = null
      var status: String? = null

      override fun toString(): String {
         return "PatternItem{" +
            "id='" + id + '\'' +
            ", color='" + color + '\'' +
            ", defaultColor='" + defaultColor + '\'' +
            ", status='" + status + '\'' +
            '}'
      }
   }
   companion object {
      const val STATUS_DEFAULT = "01"
      const val STATUS_CUSTOM = "00"
      const val CUSTOM_PATTERN_ID = "08"

      /**
       *    id color status
       *    灯光ID + RGB颜色 + 模式(01默认, 00自定义)
       */
      @JvmStatic
      fun parsePatternItem(payloadStr: String): PatternItem? {
         if (TextUtils.isEmpty(payloadStr)) {
            return null
         }
         val pattern = PatternItem()
         // Each field is set only when the string is long enough, so a short record leaves the
         // later fields null; e.g. "0A1B2C3D01" gives id "0A", color "1B2C3D" and status "01".
         if (payloadStr.length >= 2) {
            val id = payloadStr.substring(0,2)
            pattern.id = id
         }
         if (payloadStr.length >= 8) {
            val color = payloadStr.substring(2, 8)
            pattern.color = color
         }
         if (payloadStr.length >= 10) {
            //Status表明当前用户是否使用了自定义颜色
            //00表示使用了自定义颜色，01表示没有使用自定义颜色
            val status = payloadStr.substring(8, 10)
            pattern.status = status
         }
         return pattern
      }
   }
}
