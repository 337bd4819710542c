/*
 * Parses a hex-string light-show payload into a LightShowPackage, resolving each package id
 * against the shared allPackages catalogue. parsePackageFromPayload reads a two-byte header, then
 * walks the rest of the string. It hands each ordinary package to parsePackageItem and a c1 canvas
 * package to parseCanvasPackageItem. Both item parsers change the catalogue's own LightPackageItem
 * objects in place and return them. So allPackages and the LightPackageItem pattern lookups must
 * be filled before parsing, and a later parse overwrites what an earlier one set.
 */
package com.quavorio.sdk.message

import android.text.TextUtils
import android.util.Log

class LightShowPackage {

   /**
    * Read from the first header byte, but the parse loop does not use it and simply runs until the
    * payload is used up.
    */
   var packageCount : Int? = 0
   var activePackageId : String? = null
   var activePackageItem : LightPackageItem? = null
   var packageList : ArrayList<LightPackageItem>? = ArrayList()

   override fun toString(): String {
      return "LightShowPackage(activePackageId=$activePackageId, activePackageItem=$activePackageItem, packageCount=$packageCount, packageList=$packageList)"
   }

   companion object {

      /**
       * Catalogue searched by both lookups; its entries may be null, and in getPackageIndexById a
       * null entry matches a null id.
       */
      var allPackages: List<LightPackageItem?> = listOf()

      @JvmStatic
      fun getPackageById(id: String?): LightPackageItem? {
         for (packageItem in allPackages) {
            if (packageItem?.packageId == id) {
               return packageItem
            }
         }
         return null
      }

      @JvmStatic
      fun getPackageIndexById(id: String?): Int? {
         // Gives the position of the first match, or -1 when nothing matches, so the nullable
         // result is never actually null.
         var index = 0
         for (packageItem in allPackages) {
            if (packageItem?.packageId == id) {
               return index
            }
            index++
         }
         return -1
      }

      /**
       *    Package count (1 byte) + active package id (1 byte), followed by the package items.
       *    A canvas package (c1) takes all remaining data.
       * @param payload
       */
      @JvmStatic
      fun parsePackageFromPayload(payload: String?): LightShowPackage {
         Log.d("LightShowPackage", "GattControllerImpl parsePackageItem start payload = $payload")
         var lightShowPackage = LightShowPackage();
         // Example: payload "0302..." gives packageCount 3 and activePackageId "02".
         lightShowPackage.packageCount = payload?.substring(0,2)?.toInt(16);
         lightShowPackage.activePackageId = payload?.substring(2,4);
         // When the active-id byte equals the count byte, ignoring case, the canvas package c1 is
         // taken as active; "0303..." yields "c1".
         if(payload != null && payload.substring(2,4).equals(payload.substring(0,2), true)){
            lightShowPackage.activePackageId = "c1"
         }
         var remainPayload = payload?.substring(4);
         lightShowPackage.packageList?.clear();
         // Each pass removes one package from the front of remainPayload; a canvas package takes
         // all the rest, so it ends the loop.
         while(!TextUtils.isEmpty(remainPayload)){
            val packageId = remainPayload?.substring(0,2)
            val activePatternCount = remainPayload?.substring(2,4)?.toByte(16)
            val allPatternCount = remainPayload?.substring(4,6)?.toInt(16)
            // The larger of the two counts decides how many pattern bytes follow the header.
            val patternCount = (if((activePatternCount ?: 0) >= (allPatternCount ?: 0)) activePatternCount else allPatternCount)
            if(packageId.equals("c1",true)){
               //画布模式
               val item = parseCanvasPackageItem(remainPayload!!)
               // The !! requires every package id in the payload to exist in allPackages.
               lightShowPackage.packageList?.add(item!!)
               if (lightShowPackage.activePackageId == packageId) {
                  lightShowPackage.activePackageItem = item
               }
               remainPayload = ""
            }else {
               // header (7 bytes) + one byte per pattern, two hex chars each
               val end: Int = ((patternCount?.toInt() ?: 0) + 7) * 2
               val end2 = end
               // With patternCount 3, end is (3 + 7) * 2 = 20 chars: the id, the two counts, three
               // pattern ids, the color effect byte and three custom color bytes.
               val substring = remainPayload!!.substring(0, end2)
               //普通模式
               val item = parsePackageItem(substring)
               lightShowPackage.packageList?.add(item!!)
               remainPayload = remainPayload!!.substring(end2)
               if (lightShowPackage.activePackageId == packageId) {
                  lightShowPackage.activePackageItem = item
               }
            }
         }
         Log.d("LightShowPackage", "GattControllerImpl parsePackageItem end lightShowPackage = $lightShowPackage")
         return lightShowPackage;
      }

      /**
       *    Package id, active pattern count, all pattern count, pattern ids (1 byte each),
       *    color effect (1 byte) and custom color (last 3 bytes).
       * @param payload
       */
      fun parsePackageItem(payload : String): LightPackageItem? {
         Log.d("LightShowPackage", "GattControllerImpl parsePackageItem payload = $payload")
         // This is the catalogue object itself, so the fields set below change allPackages; for an
         // unknown id every update is skipped and null is returned.
         val packageItem = getPackageById(payload.substring(0,2))
         val activePatternCount = payload.substring(2,4).toByte(16)
         packageItem?.activePatternCount = activePatternCount
         val allPatternCount = payload.substring(4,6).toByte(16)
         val patternCount = if(activePatternCount >= allPatternCount) activePatternCount else allPatternCount
         packageItem?.allPatternCount = patternCount
         // Clearing first keeps repeated parses from piling up patterns.
         packageItem?.activePatterns?.clear()
         packageItem?.allPatternsInCurrentPackage?.clear()
         val allList = LightPackageItem.getAllPatterns().map {
            it.patternId
         }.toMutableList()
         Log.d("LightShowPackage", "allList = $allList")
         val payloadList: ArrayList<String> = ArrayList()
         // Pattern ids start at offset 6, two hex chars each; only the first activePatternCount
         // ids that resolve to a known pattern become active.
         for (i in 0 until patternCount) {
            val pattern = payload.substring(6 + i * 2,  8 + i * 2)
            payloadList.add(pattern)
            val patternItem = LightPackageItem.getPatternById(pattern);
            if (i < (packageItem?.activePatternCount ?: 0) && patternItem != null) {
               //添加applied pattern
               packageItem?.activePatterns?.add(patternItem)
            }
         }
         // retainAll keeps catalogue order and drops ids absent from the payload, so
         // allPatternsInCurrentPackage follows getAllPatterns order rather than payload order.
         allList.retainAll(payloadList)
         Log.d("LightShowPackage", "allList = $allList")
         for (pa in allList) {
            val patternItem = LightPackageItem.getPatternById(pa);
            if (patternItem != null) {
               packageItem?.allPatternsInCurrentPackage?.add(patternItem)
            }
         }
         // Read from the end so the offsets don't depend on the pattern count: the last 6 chars
         // are the custom color and the 2 before them the color effect.
         packageItem?.customColor = payload.substring(payload.length - 6)
         packageItem?.colorEffect = payload.substring(payload.length - 8, payload.length - 6).toByte(16)
         return packageItem;
      }


      fun parseCanvasPackageItem(payload : String): LightPackageItem? {
         Log.d("LightShowPackage", "GattControllerImpl parsePackageItem canvas payload = $payload")
         // Same in-place update of the catalogue object as in parsePackageItem; null when the id
         // is unknown.
         val packageItem = getPackageById(payload.substring(0,2))
         val activePatternCount = payload.substring(2,4).toByte(16)
         packageItem?.activePatternCount = activePatternCount
         // Canvas pattern ids are 4 hex chars each after the 4-char header; e.g. 12 chars after
         // the header give 3 patterns, and a tail shorter than 4 chars is dropped.
         val allPatternCount = (payload.substring(4).length/4).toByte()
         packageItem?.allPatternCount = allPatternCount
         packageItem?.activePatterns?.clear()
         packageItem?.allPatternsInCurrentPackage?.clear()
         val allList = LightPackageItem.getCanvasPatterns();

         Log.d("LightShowPackage", "GattControllerImpl parsePackageItem canvas canvasPatterns = $allList")
         Log.d("LightShowPackage", "GattControllerImpl parsePackageItem canvas allPatternCount = $allPatternCount")
         for (i in 0 until allPatternCount) {
            val pattern = payload.substring(4 + i * 4,  8 + i * 4).substring(0,4)
            val patternItem = LightPackageItem.getPatternById(pattern);
            // Only the first activePatternCount ids that resolve to a known pattern become active.
            if (i < activePatternCount && patternItem != null) {
               //添加applied pattern
               packageItem?.activePatterns?.add(patternItem)
            }
         }
         Log.d("LightShowPackage", "GattControllerImpl parsePackageItem canvas activePatterns = ${packageItem?.activePatterns}")
         // The package's full list is every canvas pattern, not just those named in the payload,
         // sorted by patternId read as hex.
         packageItem?.allPatternsInCurrentPackage?.addAll(allList)
         packageItem?.allPatternsInCurrentPackage?.sortBy { it?.patternId?.toInt(16) }
         return packageItem;
      }

   }

}
