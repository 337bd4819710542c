/*
 * Looks up the capabilities of the active network. Having any capabilities counts as a network,
 * and the internet check also needs the internet capability.
 */
package com.quavorio.jblconnectplus.core.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

/** Whether the phone has a network, and whether that network reaches the internet. */
public class ConnectionChecker {
    private static NetworkCapabilities capabilities(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the connectivity service is missing or reports no capabilities for the active
        // network.
        return cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
    }

    public static boolean isNetworkAvailable(Context context) {
        return capabilities(context) != null;
    }

    public static boolean isInternetAvailable(Context context) {
        NetworkCapabilities caps = capabilities(context);
        // NET_CAPABILITY_INTERNET says the network is meant to reach the internet; it does not
        // check that it does.
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}
