package com.quavorio.jbl.portable.ui.activities.maintab.partyboost

import com.quavorio.sdk.device.HmDevice
import kotlin.comparisons.compareValues

/**
 * Orders devices by their A2DP connection state in descending order, so connected devices come first.
 */
class A2dpConnectedDescendingComparator : Comparator<HmDevice> {
    /**
     * Arguments are swapped so that true sorts before false, which reverses the natural order.
     */
    override fun compare(p0: HmDevice, p1: HmDevice): Int =
        compareValues(p1.isA2dpConnected(), p0.isA2dpConnected())
}
