/*
 * Watches the system location providers and tells each registered DeviceMgrObserver whether
 * location is on. The receiver is registered once, when the object is built, and on every
 * PROVIDERS_CHANGED broadcast it rechecks the GPS and network providers. It reports true if either
 * provider is enabled and false only when both are off. Observers are notified on every broadcast,
 * even when the on/off state has not changed.
 */
package com.quavorio.sdk.impl

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.os.Build

import com.quavorio.sdk.DeviceMgrObserver
import com.quavorio.sdk.concurrent.SnapshotArrayList

class LocationMgrImpl(context: Context) {

    private val observers = SnapshotArrayList<DeviceMgrObserver>()

    /**
     * The non-null cast throws if getSystemService returns null, so building this object fails on
     * such a device.
     */
    private val locationManager = context.getSystemService(
        Context.LOCATION_SERVICE
    ) as LocationManager

    private val locationStateReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The action is compared ignoring case as a guard, because the receiver only acts
                // on the provider-change action.
                if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(
                        intent.action,
                        ignoreCase = true
                    )
                ) {
                    // Location counts as off only when both GPS and network are disabled; for
                    // example, GPS off with network on reports true.
                    if (!locationManager.isProviderEnabled(
                            LocationManager.GPS_PROVIDER
                        ) && !locationManager.isProviderEnabled(
                            LocationManager.NETWORK_PROVIDER
                        )
                    ) {
                        for (item in observers.snapshot) {
                            item.onLocationEnabled(false)
                        }
                    } else {
                        for (item in observers.snapshot) {
                            item.onLocationEnabled(true)
                        }
                    }
                }
            }
        }

    init {
        // The RECEIVER_NOT_EXPORTED constant exists only from API 33 (TIRAMISU), so older versions
        // use the two-argument registerReceiver overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(
                locationStateReceiver,
                IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION),
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            context.registerReceiver(
                locationStateReceiver,
                IntentFilter(
                    LocationManager.PROVIDERS_CHANGED_ACTION
                )
            )
        }
    }

    /**
     * Observers added here receive only later broadcasts; nothing reports the current state at
     * registration time.
     */
    fun registerObserver(observer: DeviceMgrObserver) {
        observers.add(observer)
    }

    fun unregisterObserver(observer: DeviceMgrObserver) {
        observers.remove(observer)
    }
}
