/*
 * Process-wide mutable connection and notification flags shared by any code that touches them.
 * jumpedToDashboard is an AtomicBoolean, so it can be flipped atomically; the other fields are
 * plain vars.
 */
package com.quavorio.jbl.portable.ui.activities.maintab

import com.quavorio.jbl.portable.ui.fragments.DeviceDiscoveredDialogFragment
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

object ConnectDeviceType {
    var shouldAutoConnect = true
    var isDeviceDisconnect = false
    var shouldDisplayTip = true
    var showStereoNotif = true
    var showLLStereoNotif = true
    var showStereoEffectDialog = true
    var jumpedToDashboard = AtomicBoolean(false)
    var bleVerifyStatus = DeviceDiscoveredDialogFragment.ConnectionStatus.ON_DISCOVERED
    var bleAuthDeviceList: Map<String, String> = HashMap()
}
