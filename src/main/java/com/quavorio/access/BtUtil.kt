/*
 * Gathers the checks and system screens an app needs before scanning for Bluetooth devices:
 * runtime permissions, Bluetooth adapter state and location state. isAccessOk combines the three
 * checks, and when one fails the caller picks the matching action, such as requestPermission,
 * openBT or one of the settings openers. The permissions checked depend on API level: Bluetooth
 * scan and connect on Android 12 and up, and coarse and fine location below that. The two
 * location-dialog methods ask Google Play services to check location settings and show its
 * resolution dialog. The result of that dialog returns to the activity under request code
 * GPS_RESOLUTION_REQUIRED.
 */
package com.quavorio.access

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.pm.PackageInfoCompat
import androidx.fragment.app.FragmentActivity

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.tasks.Task
import com.quavorio.log.Logger

import kotlin.jvm.JvmStatic

object BtUtil {
    private const val TAG = "BtUtil"
    /**
     * Request code that requestPermission passes for both permission sets, so the activity's
     * onRequestPermissionsResult sees this value whichever branch ran.
     */
    const val PERMISSION_REQUEST_LOCATION = 1
    /**
     * Same action string as Settings.ACTION_APPLICATION_DETAILS_SETTINGS; openAppDetailInfoPage
     * pairs it with a package URI to open this app's info screen.
     */
    private const val SETTINGS_ACTION = "android.settings.APPLICATION_DETAILS_SETTINGS"
    /**
     * Request code for startResolutionForResult; the user's answer to the location dialog arrives
     * in the activity's onActivityResult with this code.
     */
    private const val GPS_RESOLUTION_REQUIRED = 10;

    @JvmStatic
    fun openBtSettingPage(context: Context) {
        // NEW_TASK lets a non-activity context, such as an application context, start the screen.
        val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // A failure to start the settings screen, for example when no activity handles the action,
        // is swallowed, so the caller never sees it.
        try {
            context.startActivity(intent)
        } catch (e: Exception) {

        }
    }

    fun showEnableLocationDialog(activity: Activity) {
        var gmsVersion: Long;
        // The Play services package version decides which path runs. A missing package makes
        // getPackageInfo throw, and gmsVersion becomes 0, which sends control to the plain
        // settings screen.
        try {
            gmsVersion = PackageInfoCompat.getLongVersionCode(
                activity.packageManager
                    .getPackageInfo("com.google.android.gms", 0)
            )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            gmsVersion = 0L;
            Logger.e(TAG, "e: ${e}");
        }

        // If google play service version >= 21.0.0 can use the dialog box to resolve GPS settings.
        if (gmsVersion >= 210000000L) {
            // Balanced-power request with a 30 s interval and a 15 s fastest interval. It is only
            // used to say which settings to check; no location updates are requested here.
            val request = LocationRequest.create()
            request.interval = 30000L
            request.fastestInterval = 15000L
            request.priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
            val builder = LocationSettingsRequest.Builder()
                .addLocationRequest(request)
            val client =
                LocationServices.getSettingsClient(activity)
            val task = client.checkLocationSettings(builder.build())
            // Runs asynchronously after this method has returned. getResult rethrows a failed
            // check as ApiException, and a successful check needs no further action.
            task.addOnCompleteListener { result: Task<LocationSettingsResponse?> ->
                try {
                    val response = result.getResult(
                        ApiException::class.java
                    )
                } catch (ex: ApiException) {
                    when (ex.statusCode) {
                        // Only RESOLUTION_REQUIRED is handled; any other status code ends silently
                        // without a dialog.
                        LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                            val resolve = ex as ResolvableApiException
                            resolve.startResolutionForResult(activity, GPS_RESOLUTION_REQUIRED)
                        } catch (ignored: java.lang.Exception) {
                        }
                    }
                }
            }
        } else {
            // Without a new enough Play services, falls back to the system location settings
            // screen.
            openGPSSettingPage(activity);
        }
    }

    /**
     * Same check-and-resolve flow as showEnableLocationDialog, but with no fallback. True means
     * the asynchronous check was started, not that location is on; false tells the caller that
     * Play services is missing or older than the threshold.
     */
    fun showSystemGPSLocationPopup(activity: FragmentActivity): Boolean {
        var gmsVersion: Long;
        try {
            gmsVersion = PackageInfoCompat.getLongVersionCode(
                activity.packageManager
                    .getPackageInfo("com.google.android.gms", 0)
            )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            gmsVersion = 0L;
            Logger.e(TAG, "e: ${Unit}");
        }

        // If google play service version >= 21.0.0 can use the dialog box to resolve GPS settings.
        if (gmsVersion >= 210000000L) {
            val request = LocationRequest.create()
            request.interval = 30000L
            request.fastestInterval = 15000L
            request.priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
            val builder = LocationSettingsRequest.Builder()
                .addLocationRequest(request)
            val client =
                LocationServices.getSettingsClient(activity)
            val task = client.checkLocationSettings(builder.build())
            task.addOnCompleteListener { result: Task<LocationSettingsResponse?> ->
                try {
                    val response = result.getResult(
                        ApiException::class.java
                    )
                } catch (ex: ApiException) {
                    when (ex.statusCode) {
                        LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                            val resolve = ex as ResolvableApiException
                            resolve.startResolutionForResult(activity, GPS_RESOLUTION_REQUIRED)
                        } catch (ignored: java.lang.Exception) {
                        }
                    }
                }
            }
            return true
        } else {
            return  false;
        }
    }

    @JvmStatic
    fun openAppDetailInfoPage(context: Context) {
        val intent = Intent().apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            action = SETTINGS_ACTION
            data = Uri.fromParts("package", context.packageName, null)
        }
        // Not wrapped in try, unlike the other openers, so any exception from startActivity
        // reaches the caller.
        context.startActivity(intent)
    }

    @JvmStatic
    fun openGPSSettingPage(context: Context) {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        // resolveActivity returns null when no activity handles the action, and in that case
        // nothing is started.
        intent.takeIf { it.resolveActivity(context.packageManager) != null }?.let {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(it)
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Short-circuits in order: permissions, then Bluetooth on, then location on; the first false
     * ends the check.
     */
    fun isAccessOk(isDebug: Boolean, context: Context): Boolean {
        return hasPermission(isDebug, context) && isBtEnabled() && isGPSEnabled(context)
    }

    @JvmStatic
    fun hasPermission(isDebug: Boolean, context: Context?): Boolean {
        // Android 12 (API 31) added runtime Bluetooth permissions, so scan and connect are checked
        // there instead of location. Older versions need location permission to scan. Both
        // permissions of a pair must be granted, and a null context throws NullPointerException at
        // the !!.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
                context!!, Manifest.permission.BLUETOOTH_SCAN
            ) &&
                    PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
                context, Manifest.permission.BLUETOOTH_CONNECT
            ))
        }

        return (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
            context!!, Manifest.permission.ACCESS_COARSE_LOCATION
        ) && PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_FINE_LOCATION
        ))
    }

    @JvmStatic
    fun shouldShowRequestPermissionRationale(
        isDebug: Boolean,
        activity: Activity
    ): Boolean {
        // True if the system would show a rationale for either permission of the set that
        // hasPermission checks on this API level.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            (activity.shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_SCAN) ||
                    activity.shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT))
        } else {
            (activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION) ||
                    activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION))
        }
    }

    /**
     * Requests the same pair that hasPermission checks; the user's answer arrives asynchronously
     * under PERMISSION_REQUEST_LOCATION.
     */
    fun requestPermission(isDebug: Boolean, activity: Activity?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ActivityCompat.requestPermissions(
                activity!!, arrayOf(
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT
                ), PERMISSION_REQUEST_LOCATION
            )
        } else {
            ActivityCompat.requestPermissions(
                activity!!, arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ), PERMISSION_REQUEST_LOCATION
            )
        }
    }


    @JvmStatic
    fun isGPSEnabled(context: Context): Boolean {
        // From Android 12 on, location is reported as on without checking, in line with
        // hasPermission, which no longer asks for location permission there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return true
        }
        var locationMode: Int
        try {
            locationMode = Settings.Secure.getInt(
                context.contentResolver, Settings.Secure.LOCATION_MODE
            )
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
            // If the LOCATION_MODE setting is absent, location counts as on when either the GPS or
            // the network provider is enabled.
            val provider = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return provider.isProviderEnabled(LocationManager.GPS_PROVIDER) || provider.isProviderEnabled(
                LocationManager.NETWORK_PROVIDER
            )
        }
        // Any mode other than LOCATION_MODE_OFF counts as on.
        return locationMode != Settings.Secure.LOCATION_MODE_OFF
    }

    fun isBtEnabled(): Boolean {
        return try {
            var result = false
            // getDefaultAdapter returns null on hardware without Bluetooth, which leaves result
            // false.
            BluetoothAdapter.getDefaultAdapter()?.let {
                result = it.isEnabled
            }
            result
        } catch (e: Exception) {
            Logger.e(TAG, "Exception:${e.localizedMessage}")
            false
        }
    }

    fun openBT(context: Context) {
        try {
            val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            val adapter = manager.adapter
            // On Android 12 and up, enable() needs BLUETOOTH_CONNECT, so without that permission
            // the method returns without trying.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.BLUETOOTH_CONNECT
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
            // A null adapter yields false; the outcome is only logged and is not returned to the
            // caller.
            val result = adapter?.enable() ?: false
            Logger.e(TAG, "enable Bluetooth result :${result}")
        } catch (e: Exception) {
            Logger.e(TAG, "Exception:${e.localizedMessage}")
        }

    }
}
