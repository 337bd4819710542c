/*
 * Orders devices by role in ascending natural order, using compareValues on each device's role.
 */
package com.quavorio.jbl.portable.ui.activities.maintab.partyboost

import com.quavorio.sdk.device.HmDevice
import kotlin.comparisons.compareValues

class RoleComparator : Comparator<HmDevice> {
    override fun compare(p0: HmDevice, p1: HmDevice): Int =
        compareValues(p0.role, p1.role)
}
