/*
 * Adds a tie-breaker to previous. Only when previous returns zero does it compare isConnected,
 * which puts disconnected devices before connected ones.
 */
package com.quavorio.jbl.portable.ui.activities.maintab.partyboost

import com.quavorio.sdk.device.HmDevice
import kotlin.comparisons.compareValues

class ThenByConnectedComparator(val previous: Comparator<HmDevice>) : Comparator<HmDevice> {
    override fun compare(p0: HmDevice, p1: HmDevice): Int {
        val value = previous.compare(p0, p1)
        return if (value != 0) value
        else compareValues(p0.isConnected(), p1.isConnected())
    }
}
