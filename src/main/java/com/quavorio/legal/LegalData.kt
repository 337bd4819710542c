/*
 * Holds one legal-document entry from the online index, and bases equality and hashing only on
 * tagOnlineName.
 */
package com.quavorio.legal

data class LegalData(

    var tagOnlineName: String = "",
    var tagOnlineVersion: String = "",
    var tagOnlineUrl: String = "",
    var tagOnlineMd5: String = "",
    var source: LegalConfig.Source = LegalConfig.Source.DEFAULT

) {

    // Entries are identified by their tag name only.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as LegalData

        // Version, URL, checksum and source are ignored, so entries with the same name but
        // different versions compare equal.
        if (tagOnlineName != other.tagOnlineName) return false

        return true
    }

    override fun hashCode(): Int {
        val result = tagOnlineName.hashCode()
        return result
    }

}
