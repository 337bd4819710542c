/*
 * Registers a default-network callback during construction and turns each available or lost event
 * into onNetworkEnabled(true) or onNetworkEnabled(false) for every observer, iterating over the
 * list's snapshot.
 */
package com.quavorio.sdk.impl

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import com.quavorio.sdk.DeviceMgrObserver
import com.quavorio.sdk.concurrent.SnapshotArrayList

/**
 * Reports the default network coming and going to the observers.
 */
class NetworkMgrImpl(context: Context) {

    private val observers = SnapshotArrayList<DeviceMgrObserver>()

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            for (observer in observers.snapshot) observer.onNetworkEnabled(true)
        }

        override fun onLost(network: Network) {
            for (observer in observers.snapshot) observer.onNetworkEnabled(false)
        }
    }

    init {
        // A nullable cast: if there is no connectivity service, no callback is registered and
        // observers never hear of the network.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        manager?.registerDefaultNetworkCallback(callback)
    }

    fun registerObserver(observer: DeviceMgrObserver) {
        // A repeated registration is ignored, so each event is delivered once.
        if (!observers.contains(observer)) observers.add(observer)
    }

    fun unregisterObserver(observer: DeviceMgrObserver) {
        observers.remove(observer)
    }
}
