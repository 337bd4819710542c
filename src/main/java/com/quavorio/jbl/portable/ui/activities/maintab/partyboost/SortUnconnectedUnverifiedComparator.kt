/*
 * Sorts devices that are both A2DP-disconnected and unverified after all others, because false
 * orders before true. Any two devices in the same group compare equal.
 */
package com.quavorio.jbl.portable.ui.activities.maintab.partyboost

import com.quavorio.sdk.device.HmDevice
import kotlin.comparisons.compareValues

class SortUnconnectedUnverifiedComparator : Comparator<HmDevice> {
    override fun compare(p0: HmDevice, p1: HmDevice): Int {
        val aUnverified = !p0.isA2dpConnected() && !p0.isAuthVerified()
        val bUnverified = !p1.isA2dpConnected() && !p1.isAuthVerified()
        return compareValues(aUnverified, bUnverified)
    }
}
