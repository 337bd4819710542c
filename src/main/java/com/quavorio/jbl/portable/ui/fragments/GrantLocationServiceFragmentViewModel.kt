/*
 * Carries out the permission screen's actions: making sure location is on, requesting the
 * Bluetooth or location permissions, sending the user to app settings after a permanent denial,
 * and opening the explanation page. onClickGrantLocationPermission checks location first. If it is
 * off, enableLocation uses the Play services settings dialog when the installed Play services
 * version code is high enough, and the system location settings screen otherwise. The dialog's
 * answer returns to the fragment's onActivityResult, which calls grantLocationPermission. That
 * request uses PERMISSION_REQUEST_NEARBY_DEVICE, and the fragment judges its result with
 * allPermissionsShowsRational.
 */
package com.quavorio.jbl.portable.ui.fragments

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.pm.PackageInfoCompat
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.Task
import com.quavorio.jbl.portable.BaseViewModel
import com.quavorio.jbl.portable.constants.Constants
import com.quavorio.jbl.portable.storage.JBLConnectPreferences
import com.quavorio.jbl.portable.ui.activities.WebviewActivity
import com.quavorio.log.Logger

class GrantLocationServiceFragmentViewModel : BaseViewModel() {
    companion object {
        const val TAG = "GrantLocationServiceFragmentViewModel"
        const val URL = "https://developer.android.com/guide/topics/connectivity/bluetooth-le"
        /**
         * The fragment matches these request codes in its result callbacks, so the two must stay
         * distinct.
         */
        const val PERMISSION_REQUEST_NEARBY_DEVICE = 10001
        const val REQUEST_LOCATION_CODE = 10002
    }

    /**
     * When isBluetoothLocationEnabled is false, only the location step runs because of the early
     * return, so the permission request needs a second tap. When both checks pass, the tap does
     * nothing.
     */
    fun onClickGrantLocationPermission() {
        fragmentWeakReference.get()?.activity?.let {
            if (!isBluetoothLocationEnabled(it.applicationContext)) {
                    enableLocation(it)
                return
            }

            if(!isBluetoothPermissionGranted(it.applicationContext)){
                grantLocationPermission(it)
            }
        }
    }

    fun onClickExplainNeedLocation() {
        fragmentWeakReference.get()?.activity?.let {
            val intent = Intent(it, WebviewActivity::class.java)
            intent.putExtra(Constants.KEY_URL, URL)
            it.startActivity(intent)
        }
    }

    /**
     * This does nothing if isBluetoothPermissionGranted is already true. After the fragment has
     * recorded a permanent denial, the system dialog would no longer appear, so the app's own
     * details page in Settings opens instead.
     */
    fun grantLocationPermission(activity: Activity) {
        if (!isBluetoothPermissionGranted(activity.applicationContext)) {
            if (JBLConnectPreferences.getBoolean("did_user_deny_location_access_forever", activity)) {
                val intent =  Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.data = Uri.parse("package:" + activity.packageName)
                activity.startActivity(intent)
                return
            }

            // From S on, the runtime Bluetooth scan and connect permissions are requested; older
            // versions request coarse and fine location. The fragment picks its texts with the
            // same SDK check.
            val permission = ArrayList<String>().apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    add(Manifest.permission.BLUETOOTH_SCAN)
                    add(Manifest.permission.BLUETOOTH_CONNECT)
                } else {
                    add(Manifest.permission.ACCESS_COARSE_LOCATION)
                    add(Manifest.permission.ACCESS_FINE_LOCATION)
                }
            }.toTypedArray()

            activity.requestPermissions(permission, GrantLocationServiceFragmentViewModel.PERMISSION_REQUEST_NEARBY_DEVICE)
        }

    }


    /**
     * Returns false as soon as one permission is not granted and
     * shouldShowRequestPermissionRationale is false for it; granted entries are skipped. Example:
     * with results [granted, denied] and no rationale for the denied permission, the result is
     * false; with a rationale, it is true. Null or empty arrays give true. Both arrays are read by
     * the same index, so grantResults must be at least as long as permissions.
     */
    fun allPermissionsShowsRational(activity: Activity,grantResults: IntArray?, permissions: Array<out String>?): Boolean {
        if (permissions != null && permissions.isNotEmpty() && grantResults != null && grantResults.isNotEmpty()) {
            for (i in 0..permissions.size - 1) {
                if (grantResults[i] != android.content.pm.PackageManager.PERMISSION_GRANTED && !activity.shouldShowRequestPermissionRationale(permissions[i])) {
                    return false
                }
            }
        }
        return true
    }

    private fun enableLocation(activity: Activity) {
        // This stays 0 if the package lookup throws, which leads to the plain settings screen.
        var versionCode = 0L
        try {
            val info = activity.packageManager.getPackageInfo("com.google.android.gms", 0)
            versionCode = PackageInfoCompat.getLongVersionCode(info)
            Logger.d(TAG, "Version from package info is $versionCode")
        } catch (e: Exception) {
        }

        Logger.d(TAG, "real google play service version is $versionCode")
        // At or above this version code the in-app dialog is used; below it, the system location
        // settings screen opens, but only if some activity can handle that intent.
        if (versionCode >= 300000000L) {
            showEnableLocationDialog(activity)
        }else{
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent)
            }
        }
    }


    private fun showEnableLocationDialog(activity: Activity) {
        Logger.d(TAG, "showEnableLocationDialog")
        // The request only describes what checkLocationSettings should test the current settings
        // against; no location updates are started here.
        val locationRequest = LocationRequest.create()
        locationRequest.interval = 30000
        locationRequest.fastestInterval = 15000
        locationRequest.priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY

        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)

        val client: SettingsClient = LocationServices.getSettingsClient(activity)
        val task: Task<LocationSettingsResponse> = client.checkLocationSettings(builder.build())
        // If getResult returns normally, the settings already satisfy the request and nothing more
        // happens; failures arrive as ApiException.
        task.addOnCompleteListener { task1 ->
            try {
                task1.getResult(ApiException::class.java)
                Logger.d(TAG, "task1.getResult ApiException")
            } catch (e: ApiException) {
                Logger.d(TAG, "e.statusCode = ${e.statusCode}")
                when (e.statusCode) {
                    // This shows the system dialog for turning location on. Its answer comes back
                    // with REQUEST_LOCATION_CODE, and a failure to start the dialog is only
                    // logged.
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                        try {
                            val resolvableApiException = e as ResolvableApiException
                            resolvableApiException.startResolutionForResult(
                                activity,
                                REQUEST_LOCATION_CODE)
                            Logger.d(TAG, "resolvableApiException.startResolutionForResult")
                        }catch (ee: Exception){
                            Logger.e(TAG, "showEnableLocationDialog", ee)
                        }
                    }
                    // For status 17 the system location settings screen opens the same way as in
                    // enableLocation; any other status is only logged.
                    17 -> {
                        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivity(intent)
                        }
                    }
                }
            }
        }
    }
}
