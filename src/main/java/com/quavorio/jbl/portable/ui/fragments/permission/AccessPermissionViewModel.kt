/*
 * Gets location services switched on and Bluetooth or location permissions granted, acting through
 * the activity of the fragment in fragmentWeakReference and returning quietly when that fragment
 * or activity is gone. A grant click first turns location on, and asks for permissions only once
 * location is on. Location is turned on through the Play services dialog when the installed Play
 * services version is high enough, and through the system location screen otherwise. Permission
 * requests choose Bluetooth or location permissions by SDK level, and go to the app details screen
 * after a permanent denial.
 */
package com.quavorio.jbl.portable.ui.fragments.permission

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.core.content.pm.PackageInfoCompat

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.quavorio.jbl.portable.BaseViewModel
import com.quavorio.jbl.portable.constants.Constants
import com.quavorio.jbl.portable.storage.JBLConnectPreferences
import com.quavorio.jbl.portable.ui.activities.WebviewActivity
import com.quavorio.log.Logger

class AccessPermissionViewModel : BaseViewModel() {

  fun onClickGrantLocationPermission() {
    // The two checks are exclusive per click: while location is off only the enable flow runs, so
    // the permission request waits for a later click.
    val activity = fragmentWeakReference.get()?.activity ?: return

    if (!isBluetoothLocationEnabled(activity.applicationContext)) {
      enableLocation(activity)
    } else if (!isBluetoothPermissionGranted(activity.applicationContext)) {
      grantLocationPermission(activity)
    }

  }

  fun grantBluetoothPermission() {
    val activity = fragmentWeakReference.get()?.activity ?: return
    val permissions = java.util.ArrayList<String>()
    permissions.add(Manifest.permission.BLUETOOTH_SCAN)
    permissions.add(Manifest.permission.BLUETOOTH_CONNECT)
    // Uses the nearby-device request code, while location requests use REQUEST_LOCATION_CODE, so
    // the two kinds of result can be told apart.
    activity.requestPermissions(permissions.toTypedArray(), PERMISSION_REQUEST_NEARBY_DEVICE)
  }

  fun grantLocationPermission() {
    val activity = fragmentWeakReference.get()?.activity ?: return
    val permissions = java.util.ArrayList<String>()
    permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
    permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
    activity.requestPermissions(permissions.toTypedArray(), REQUEST_LOCATION_CODE)
  }

  fun enableGPS() {
    val activity = fragmentWeakReference.get()?.activity ?: return
    showEnableLocationDialog(activity)
  }

  fun onClickExplainNeedLocation() {
    val activity = fragmentWeakReference.get()?.activity ?: return
    val intent = Intent(activity, WebviewActivity::class.java)
    intent.putExtra(Constants.KEY_URL, URL)
    activity.startActivity(intent)
  }

  private fun enableLocation(activity: Activity) {

    // Stays 0 when the Play services package is missing or its lookup throws, since the exception
    // is swallowed; 0 then takes the settings-screen branch.
    var version: Long = 0
    try {
      version = PackageInfoCompat.getLongVersionCode(activity.packageManager.getPackageInfo(
        "com.google.android.gms",
        0))
      Logger.d(TAG, "Version from package info is $version")
    } catch (e: Exception) {
    }

    Logger.d(TAG, "real google play service version is $version")
    // At or above 300000000 the in-app settings dialog is used; below it the system location
    // settings screen opens, but only if some activity can handle that intent.
    if (version >= 30_000_0000) {
      showEnableLocationDialog(activity)
    } else {
      val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
      if (intent.resolveActivity(activity.packageManager) != null) {
        activity.startActivity(intent)
      }
    }
  }

  private fun showEnableLocationDialog(activity: Activity) {
    val TAG = "AccessPermissionViewModel"
    Logger.d(TAG, "showEnableLocationDialog")

    // Interval 30 s, fastest 15 s, balanced power; the request is only used to ask whether the
    // current settings satisfy it.
    val mLocationRequest: com.google.android.gms.location.LocationRequest =
      com.google.android.gms.location.LocationRequest.create()
        .apply {
          interval = 30000
          fastestInterval = 15000
          priority =
            com.google.android.gms.location.LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
        }
    val builder = LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest)
    val task =
      LocationServices.getSettingsClient(activity).checkLocationSettings(builder.build())
    // A success just logs; getResult rethrows a failure as ApiException, so its status code picks
    // the fallback.
    task.addOnCompleteListener { task1 ->
      try {
        task1.getResult(ApiException::class.java)
        Logger.d(TAG, "task1.getResult ApiException")
      } catch (e: ApiException) {
        Logger.d(TAG, "e.statusCode = ${e.statusCode}")
        when (e.statusCode) {
          // Shows the system dialog to turn location on, and its outcome returns to the activity
          // under REQUEST_LOCATION_CODE, the same code the location permission request uses. If
          // starting the dialog throws, the location settings screen opens instead.
          LocationSettingsStatusCodes.RESOLUTION_REQUIRED ->
            try {
              val resolvableApiException = e as ResolvableApiException
              resolvableApiException.startResolutionForResult(
                activity,
                REQUEST_LOCATION_CODE
              )
              Logger.d(TAG, "resolvableApiException.startResolutionForResult")
            } catch (sendEx: Exception) {
              Logger.e(TAG, "showEnableLocationDialog", sendEx)
              openAppLocationSettings()
            }
          LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
            openAppLocationSettings()
          }
          // Status 17 is handled like SETTINGS_CHANGE_UNAVAILABLE; any other code is ignored and
          // nothing is shown.
          17 -> {
            openAppLocationSettings()
          }
          else -> {
          }
        }
      }
    }
  }

  private fun openAppLocationSettings() {
    val activity = fragmentWeakReference.get()?.activity ?: return
    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
    if (intent.resolveActivity(activity.packageManager) != null) {
      activity.startActivity(intent)
    }
  }

  /**
   * Does nothing when permission is already granted. A stored flag marking a permanent denial
   * sends the user to the app details screen, because the system no longer shows the request
   * dialog then.
   */
  fun grantLocationPermission(activity: Activity) {
    if (!isBluetoothPermissionGranted(activity.applicationContext)) {
      if (JBLConnectPreferences.getBoolean(
          "did_user_deny_location_access_forever",
          activity
        )
      ) {
        // app access denied forever, move to Settings.
        openAppSettings()
        return
      }
      val permissions = ArrayList<String>()
      // Android 12 (S) and later need BLUETOOTH_SCAN and BLUETOOTH_CONNECT for discovery; earlier
      // versions ask for location instead.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        permissions.add(Manifest.permission.BLUETOOTH_SCAN)
        permissions.add(Manifest.permission.BLUETOOTH_CONNECT)
        activity.requestPermissions(permissions.toTypedArray(), PERMISSION_REQUEST_NEARBY_DEVICE)
      } else {
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
        activity.requestPermissions(permissions.toTypedArray(), REQUEST_LOCATION_CODE)
      }
    }
  }

  fun openAppSettings() {
    val activity = fragmentWeakReference.get()?.activity ?: return
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    val packageName: String = activity.packageName
    intent.data = Uri.parse("package:$packageName")
    activity.startActivity(intent)
  }

  /**
   * Returns false as soon as any denied permission no longer shows a rationale, which marks it as
   * permanently denied; otherwise it returns true, also when either array is null or empty.
   * Example: [COARSE, FINE] with results [GRANTED, DENIED] and no rationale for FINE gives false.
   */
  fun allPermissionsShowsRational(
    activity: Activity,
    grantResults: IntArray?,
    permissions: Array<out String>?
  ): Boolean {
    if (permissions == null || permissions.isEmpty()) return true
    if (grantResults == null || grantResults.isEmpty()) return true
    for (i in permissions.indices) {
      if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
        val isPermanentlyDenied = !activity.shouldShowRequestPermissionRationale(permissions[i])
        if (isPermanentlyDenied) {
          return false
        }
      }
    }
    return true
  }

  companion object {
    const val TAG = "AccessPermissionViewModel"
    const val PERMISSION_REQUEST_NEARBY_DEVICE = 10001
    const val REQUEST_LOCATION_CODE = 10002
    const val URL = "https://developer.android.com/guide/topics/connectivity/bluetooth-le"
  }
}
