/*
 * Shows a screen that asks the user for the Bluetooth or location permissions and removes itself
 * once they are granted. On creation it reads the stored "denied forever" flag and the SDK level
 * to choose the description, the button label and the image. Clicks go to the view model. The
 * result of the permission request returns through onRequestPermissionsResult, which updates the
 * two denial flags in JBLConnectPreferences and, after a permanent denial, switches the screen to
 * the go-to-settings wording. onResume pops the back stack once the view model reports every
 * permission granted, and onActivityResult continues the flow after the location-settings dialog.
 */
package com.quavorio.jbl.portable.ui.fragments

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.quavorio.jbl.portable.BaseFragment
import com.quavorio.jbl.portable.BaseViewModelFactory
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.storage.JBLConnectPreferences

class GrantLocationServiceFragment : BaseFragment<GrantLocationServiceFragmentViewModel>(){

    /**
     * These views are kept so that onRequestPermissionsResult can switch them to the settings
     * wording in place; each stays null if its id is absent from the layout.
     */
    private var tvDesc: TextView? = null
    private var tvButton: TextView? = null
    private var ivApplyLocation: ImageView? = null

    /**
     * The view model is scoped to this fragment's own ViewModelStore, so it is not shared with the
     * activity.
     */
    override fun createViewModel(): GrantLocationServiceFragmentViewModel {
        return ViewModelProvider(viewModelStore, BaseViewModelFactory.getInstance()).get(
            GrantLocationServiceFragmentViewModel::class.java)
    }

    override fun onChanged(s: Any) {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val fragmentView = inflater.inflate(R.layout.location_permission_fragment, container, false)

        // Two inputs give four texts. With the forever flag set, S and above get the
        // nearby-devices settings text and older versions get the location settings guide; without
        // it, S and above get the Bluetooth text and older versions the plain location text.
        // Tapping the description opens the explanation page, not the permission request.
        tvDesc = fragmentView.findViewById<TextView>(R.id.tv_permission_application_desc)?.apply {
            if (JBLConnectPreferences.getBoolean("did_user_deny_location_access_forever", this@GrantLocationServiceFragment.context)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    setText(R.string.grant_nearby_devices_permission_desc)
                } else {
                    setText(R.string.grant_location_permission_desc_guide_to_settings)
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    setText(R.string.grant_bluetooth_permission_desc)
                } else {
                    setText(R.string.grant_location_permission_desc)
                }
            }

            setOnClickListener {
                viewModel?.onClickExplainNeedLocation()
            }
        }
        // The label matches what grantLocationPermission will do: once the forever flag is set, it
        // opens app settings instead of asking again.
        tvButton = fragmentView.findViewById<TextView>(R.id.button_grant_location)?.apply {
            if (JBLConnectPreferences.getBoolean("did_user_deny_location_access_forever", this@GrantLocationServiceFragment.context)) {
                setText(R.string.go_to_settings)
            } else {
                setText(R.string.allow)
            }
            setOnClickListener {
                viewModel?.onClickGrantLocationPermission()
            }
        }

        // Unlike the text, the image for the not-denied case is the same on every SDK level; only
        // the settings images differ between S and older versions.
        ivApplyLocation = fragmentView.findViewById<ImageView>(R.id.iv_apply_location)?.apply {
            if (JBLConnectPreferences.getBoolean("did_user_deny_location_access_forever", this@GrantLocationServiceFragment.context)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    setImageResource(R.drawable.nearby_devices_app_settings)
                } else {
                    setImageResource(R.drawable.location_permission_app_settings)
                }
            }else{
                setImageResource(R.drawable.location_permission_application)
            }
        }

        return fragmentView
    }

    /**
     * This runs on first display and again after returning from settings or a system dialog, so
     * the screen closes itself whenever the view model already reports every permission granted.
     */
    override fun onResume() {
        super.onResume()
        activity?.let {
            if (viewModel?.isAllPermissionGranted(it) == true) {
                it.supportFragmentManager.popBackStack()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray
    ) {
        activity?.let {
            // Other request codes are ignored, so only the request made in grantLocationPermission
            // changes the flags.
            if (GrantLocationServiceFragmentViewModel.PERMISSION_REQUEST_NEARBY_DEVICE == requestCode) {
                // When everything is granted, the screen leaves and both denial flags are cleared,
                // so a later denial starts again from the plain request.
                if (viewModel?.isAllPermissionGranted(it) == true) {
                    it.supportFragmentManager.popBackStack()
                    JBLConnectPreferences.setBoolean("did_user_deny_location_access", false, it)
                    JBLConnectPreferences.setBoolean("did_user_deny_location_access_forever", false, it)
                } else {
                    // A false result means a denied permission no longer shows a rationale, as
                    // happens once the user has chosen not to be asked again; the request dialog
                    // would then not appear, so the screen switches to sending the user to app
                    // settings.
                    if (viewModel?.allPermissionsShowsRational(it, grantResults, permissions) == false) {
                        JBLConnectPreferences.setBoolean("did_user_deny_location_access", false, it)
                        JBLConnectPreferences.setBoolean("did_user_deny_location_access_forever", true, it)

                        // The views are updated in place to what onCreateView would now pick with
                        // the forever flag set.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            tvDesc?.setText(R.string.grant_nearby_devices_permission_desc)
                            ivApplyLocation?.setImageResource(R.drawable.nearby_devices_app_settings)
                        } else {
                            tvDesc?.setText(R.string.grant_location_permission_desc_guide_to_settings)
                            ivApplyLocation?.setImageResource(R.drawable.location_permission_app_settings)
                        }

                        tvButton?.setText(R.string.go_to_settings)
                    } else {
                        // A denial that can still be asked again sets only the soft flag; the
                        // forever flag is left as it was.
                        JBLConnectPreferences.setBoolean("did_user_deny_location_access", true, it)
                    }
                }


            }
        }
    }


    /**
     * REQUEST_LOCATION_CODE comes back from the location-settings resolution dialog. On RESULT_OK
     * the flow goes straight on to the permission request; on any other result nothing happens and
     * the screen stays.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GrantLocationServiceFragmentViewModel.REQUEST_LOCATION_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                activity?.let {
                    viewModel?.grantLocationPermission(it)
                }
            }
        }
    }

    companion object {
        const val TAG = "GrantLocationService"
    }
}
