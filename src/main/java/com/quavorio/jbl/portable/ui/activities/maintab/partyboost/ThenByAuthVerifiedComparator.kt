package com.quavorio.jbl.portable.ui.activities.maintab.partyboost

import com.quavorio.sdk.device.HmDevice
import kotlin.comparisons.compareValues

/**
 * A comparator for comparing two items sequentially using multiple comparators. Returns zero if the
 * two items are equal, or a negative number if the first item is less than the second, or a positive
 * number if the first item is greater than the second.
 */
class ThenByAuthVerifiedComparator(val previous: Comparator<HmDevice>) : Comparator<HmDevice> {
    override fun compare(p0: HmDevice, p1: HmDevice): Int {
        // Auth state only breaks ties left by previous. Since false sorts before true, unverified
        // devices come before verified ones.
        val value = previous.compare(p0, p1)
        return if (value != 0) value
        else compareValues(p0.isAuthVerified(), p1.isAuthVerified())
    }
}
