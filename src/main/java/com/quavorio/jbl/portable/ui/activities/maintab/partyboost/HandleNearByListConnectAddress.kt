/*
 * Property reference object that reads connectAddress from an HmDevice; get casts its receiver, so
 * passing any other type throws ClassCastException.
 */
package com.quavorio.jbl.portable.ui.activities.maintab.partyboost

import com.quavorio.sdk.device.HmDevice
import kotlin.jvm.internal.PropertyReference1Impl

internal object HandleNearByListConnectAddress :
    PropertyReference1Impl(HmDevice::class.java, "connectAddress", "getConnectAddress()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as HmDevice).connectAddress
}
