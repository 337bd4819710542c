/*
 * Shows a screen of permission and radio rows, and sends the user off to grant each missing one.
 * initView binds the views and calls updateDetails, which picks the rows by API level and hands
 * each row to setLayoutDetails with a title, an icon and a granted state. The title is stored as
 * the row's tag and later decides what a tap does. Results of permission requests are saved as
 * JBLConnectPreferences flags, and a set "forever" flag makes a tap open the in-page settings
 * overlay instead of asking again. onResume checks again and either pops the fragment or rebuilds
 * the rows.
 */
package com.quavorio.jbl.portable.ui.fragments.permission

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.quavorio.jbl.portable.BaseFragment
import com.quavorio.jbl.portable.BaseViewModelFactory
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.storage.JBLConnectPreferences
import com.quavorio.jbl.portable.ui.customviews.AppButton
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.ui.customviews.TextViewWithImages
import com.quavorio.log.Logger

class AccessPermissionFragment : BaseFragment<AccessPermissionViewModel>(), View.OnClickListener {

    private var title: CustomFontTextView? = null
    private var message: TextViewWithImages? = null

    /**
     * Each of these is an included row layout; setLayoutDetails looks up the same child ids (icon,
     * name, status, rightIcon, statusContainer) inside each one.
     */
    private var bluetoothPermissionLayout: View? = null
    private var gpsPermissionLayout: View? = null
    private var locationPermissionLayout: View? = null

    private var closeButton: AppCompatImageView? = null
    private var closeButtonSettings: AppCompatImageView? = null
    private var goToSettingsBtn: AppButton? = null
    private var laterBtn: AppButton? = null
    private var permissionContainer: ConstraintLayout? = null
    /**
     * settingsContainer is an overlay that showGoToSettingsPage shows and closeButtonSettings
     * hides; it sits on top of the rows without replacing them.
     */
    private var settingsContainer: ConstraintLayout? = null
    private var permissionSettingsDesc: TextViewWithImages? = null
    private var btImageView: ImageView? = null

    private var mListener: DialogListener? = null

    interface DialogListener {
        fun onCancel()
        fun onLater()
        fun goToSettings()
    }

    fun setListener(listener: DialogListener) {
        mListener = listener
    }

    /**
     * Fetched from this fragment's own viewModelStore through the shared factory, so the same
     * instance is returned for as long as that store lives.
     */
    override fun createViewModel(): AccessPermissionViewModel {
        return ViewModelProvider(viewModelStore, BaseViewModelFactory.getInstance()).get(
            AccessPermissionViewModel::class.java
        )
    }

    override fun onChanged(t: Any?) {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the framework adds the returned view to container itself.
        val view = inflater.inflate(R.layout.access_permission_dialog_fragment, container, false)
        initView(view)
        return view

    }

    private fun initView(rootView: View) {

        settingsContainer = rootView.findViewById(R.id.settingsContainer)
        permissionContainer = rootView.findViewById(R.id.permissionContainer)
        bluetoothPermissionLayout = rootView.findViewById(R.id.bluetoothPermissionLayout)
        gpsPermissionLayout = rootView.findViewById(R.id.gpsPermissionLayout)
        locationPermissionLayout = rootView.findViewById(R.id.locationPermissionLayout)
        title = rootView.findViewById(R.id.title)
        message = rootView.findViewById(R.id.message)
        closeButton = rootView.findViewById(R.id.closeButton)
        closeButtonSettings = rootView.findViewById(R.id.closeButtonSettings)
        closeButtonSettings?.setOnClickListener(this)
        closeButton?.setOnClickListener(this)
        goToSettingsBtn = rootView.findViewById(R.id.goToSettingsBtn)
        laterBtn = rootView.findViewById(R.id.laterBtn)
        permissionSettingsDesc = rootView.findViewById(R.id.permissionSettingsDesc)
        btImageView = rootView.findViewById(R.id.btImageView)
        goToSettingsBtn?.setOnClickListener(this)
        laterBtn?.setOnClickListener(this)
        permissionContainer?.setOnClickListener(this)
        // Rows are filled once here at creation; onResume fills them again each time the user
        // comes back from another screen.
        updateDetails()
    }


    private fun updateDetails() {
        // On API 31 (S) and later only two rows are filled: the first shows the nearby-device
        // permission and the second shows whether the Bluetooth adapter is on. Below 31 three rows
        // are filled: adapter state, GPS and the location permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            setBluetoothPermissionDetails()
            setGPSPermissionDetails()



        } else {
            setBluetoothPermissionDetails()
            setGPSPermissionDetails()
            setLocationPermissionDetails()
        }
    }

    private fun setBluetoothPermissionDetails() {
        // On API 31+ this is the nearby-device permission check. Below 31 the value is replaced by
        // the adapter state, because there the row asks to turn Bluetooth on rather than for a
        // permission.
        var isBtEnabled = viewModel?.isOnlyBluetoothPermissionGranted(requireContext())
        val didUserDenyBtForever = JBLConnectPreferences.getBoolean(
            "preference_key_if_user_deny_bluetooth_forever",
            requireContext()
        )

        val btNamePermission: String
        val btDrawable: Drawable?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            btNamePermission = resources.getString(R.string.nearby_device_permission)
            btDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.ic_settings_nearby)
        } else {
            btNamePermission = resources.getString(R.string.turn_on_bluetooth)
            btDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.ic_settings_bluetooth)
            isBtEnabled = viewModel?.isBtEnabled()
        }
        // The `!!` needs a non-null viewModel: with a null view model the safe call above gives
        // null and this call throws.
        setLayoutDetails(
            this.bluetoothPermissionLayout, btNamePermission,
            btDrawable, isBtEnabled!!, didUserDenyBtForever
        )
    }

    private fun setGPSPermissionDetails() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On API 31+ the second row shows whether the Bluetooth adapter is on, because the
            // first row now shows the nearby-device permission.
            val isBtEnabled=viewModel?.isBtEnabled()
            setLayoutDetails(
                this.gpsPermissionLayout, resources.getString(R.string.turn_on_bluetooth),
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_settings_bluetooth),
                isBtEnabled!!, false
            )
        } else {
            // Below API 31 the same row shows GPS state instead. Neither branch has a forever
            // flag, so false is passed each time.
            val isLocationEnabled = viewModel?.isOnlyGPSOn(requireContext())
            setLayoutDetails(
                this.gpsPermissionLayout,
                resources.getString(R.string.turn_on_gps),
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_settings_location),
                isLocationEnabled!!,
                false
            )
        }
    }

    private fun setLocationPermissionDetails() {
        // Called only below API 31, so only there is the location row made visible. On newer
        // versions its visibility stays as the layout sets it.
        this.locationPermissionLayout?.visibility = View.VISIBLE
        val isLocationGranted = viewModel?.isOnlyLocationPermissionGranted(requireContext())
        val didUserDenyLocationAccessForever = JBLConnectPreferences.getBoolean(
            "did_user_deny_location_access_forever",
            requireContext()
        )

        setLayoutDetails(
            this.locationPermissionLayout, resources.getString(R.string.turn_on_location),
            ContextCompat.getDrawable(requireContext(), R.drawable.ic_settings_location_gps),
            isLocationGranted!!, didUserDenyLocationAccessForever
        )
    }


    private fun setLayoutDetails(
        rootView: View?, title: String, drawable: Drawable?, isEnabled: Boolean,
        didUserDenyForever: Boolean
    ) {
        // The lookups are scoped to rootView because every row repeats the same child ids. If
        // rootView is null, every lookup is null and every later update becomes a no-op.
        val icon = rootView?.findViewById<ImageView>(R.id.icon)
        val name = rootView?.findViewById<CustomFontTextView>(R.id.name)
        val status = rootView?.findViewById<CustomFontTextView>(R.id.status)
        val rightIcon = rootView?.findViewById<ImageView>(R.id.rightIcon)
        val statusContainer = rootView?.findViewById<ConstraintLayout>(R.id.statusContainer)
        // The title identifies which permission row was tapped
        statusContainer?.tag = title
        icon?.setImageDrawable(drawable)
        name?.text = title

        // A granted row shows rightIcon and drops its click listener, so a later tap does nothing.
        // A missing one shows the grant label and becomes tappable.
        if (isEnabled) {
            rightIcon?.visibility = View.VISIBLE
            status?.visibility = View.GONE
            statusContainer?.setOnClickListener(null)
        } else {
            rightIcon?.visibility = View.GONE
            status?.visibility = View.VISIBLE
            status?.setText(resources.getString(R.string.grant))
            statusContainer?.setOnClickListener {
                // The tag is compared with resource strings, so the branch taken follows the title
                // that was passed in. For example, on API 31+ the first row's tag is the
                // nearby_device_permission text, so a tap on it lands here.
                if (it.tag == resources.getString(R.string.nearby_device_permission)) {
                    Logger.d(TAG, "Bluetooth called")
                    // If an earlier denial set the forever flag, the request is skipped and the
                    // settings overlay is shown instead.
                    if (JBLConnectPreferences.getBoolean(
                            "preference_key_if_user_deny_bluetooth_forever",
                            activity
                        )
                    ) {
                        showGoToSettingsPage(false)
                    } else {
                        viewModel?.grantBluetoothPermission()
                    }
                } else if (it.tag == resources.getString(R.string.turn_on_bluetooth)) {
                    Logger.d(TAG, "Bluetooth called")
                    // Below API 31 this row only means the adapter is off, so the system
                    // enable-Bluetooth screen is started directly.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
                    } else {
                        // The enable screen is started only when the nearby-device permission is
                        // held and the adapter is off. In every other case the permission path
                        // from the first branch runs: the settings overlay if the forever flag is
                        // set, otherwise a new request.
                        if (viewModel?.isOnlyBluetoothPermissionGranted(requireContext()) == true && !viewModel!!.isBtEnabled()) {
                            startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))

                        } else {
                            if (JBLConnectPreferences.getBoolean(
                                    "preference_key_if_user_deny_bluetooth_forever",
                                    activity
                                )
                            ) {
                                showGoToSettingsPage(false)
                            } else {
                                viewModel?.grantBluetoothPermission()
                            }
                        }

                    }
                } else if (it.tag == resources.getString(R.string.turn_on_gps)) {
                    Logger.d(TAG, "Gps called")
                    // GPS has no forever flag, so enableGPS is called on every tap.
                    viewModel?.enableGPS()
                } else { //LOCATION
                    // Every other tag falls through to here; of the titles set in this fragment,
                    // only the turn_on_location row created below API 31 does.
                    // showGoToSettingsPage(true) picks the location illustration.
                    Logger.d(TAG, "location called")
                    if (JBLConnectPreferences.getBoolean(
                            "did_user_deny_location_access_forever",
                            activity
                        )
                    ) {
                        showGoToSettingsPage(true)
                    } else {
                        viewModel?.grantLocationPermission()
                    }

                }

            }
        }

    }


    /**
     * closeButton, goToSettingsBtn and laterBtn each pop the back stack to leave the screen, while
     * closeButtonSettings only hides the overlay and keeps the rows. permissionContainer also gets
     * this listener but has no case here. Registering the listener makes it clickable, so taps on
     * it stop there and nothing else happens.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.closeButton -> {
                activity?.supportFragmentManager?.popBackStack()
            }
            R.id.closeButtonSettings -> {
                settingsContainer?.visibility = View.GONE
            }
            R.id.goToSettingsBtn -> {
                // The app settings page is opened first, and the fragment then pops itself in the
                // same click.
                viewModel?.openAppSettings()
                activity?.supportFragmentManager?.popBackStack()
            }
            R.id.laterBtn -> {
                activity?.supportFragmentManager?.popBackStack()
            }

        }
    }

    /**
     * Both branches set the same description text; only the illustration differs, with location
     * for true and nearby devices for false.
     */
    private fun showGoToSettingsPage(isLocationPermission: Boolean) {
        settingsContainer?.visibility = View.VISIBLE
        if (isLocationPermission) {
            permissionSettingsDesc?.text =
                resources.getText(R.string.bluetooth_location_permission_settings)
            btImageView?.setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.location_permission_app_settings
                )
            )
        } else {
            permissionSettingsDesc?.text =
                resources.getText(R.string.bluetooth_location_permission_settings)
            btImageView?.setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.nearby_devices_app_settings
                )
            )
        }
    }

    /**
     * Sorts each request's result into one of three outcomes and stores it as preference flags. If
     * everything is granted, the screen closes and both flags are cleared. If
     * allPermissionsShowsRational returns false, the forever flag is set and the plain flag is
     * cleared. Otherwise only the plain deny flag is set. For example, a denial where that check
     * returns false leaves forever=true, so the next tap on the row opens the settings overlay
     * instead of asking again.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>, grantResults: IntArray
    ) {
        Logger.d(
            TAG,
            "onRequestPermissionsResult requestCode= $requestCode permissions =$permissions grantResults= $grantResults"
        )

        // The Context and Activity casts below need an attached activity; a detached fragment
        // ignores the result entirely.
        if (activity != null) {
            if (AccessPermissionViewModel.PERMISSION_REQUEST_NEARBY_DEVICE == requestCode) {
                Logger.d(
                    TAG,
                    "PERMISSION_REQUEST_NEARBY_DEVICE requestCode= $requestCode permissions =$permissions grantResults= $grantResults"
                )
                // isAllPermissionGranted gets no grantResults, so it checks the whole current
                // state, and the screen pops only when every check it makes passes.
                if (viewModel?.isAllPermissionGranted(activity as Context) == true) {
                    activity?.supportFragmentManager?.popBackStack()
                    JBLConnectPreferences.setBoolean(
                        "preference_key_if_user_deny_bluetooth",
                        false,
                        activity as Context
                    )
                    JBLConnectPreferences.setBoolean(
                        "preference_key_if_user_deny_bluetooth_forever",
                        false,
                        activity as Context
                    )
                } else if (viewModel?.allPermissionsShowsRational(
                        activity as Activity,
                        grantResults,
                        permissions
                    ) == false
                ) {
                    // With a null viewModel, neither `== true` nor `== false` matches, so the else
                    // branch runs instead of this one.
                    JBLConnectPreferences.setBoolean(
                        "preference_key_if_user_deny_bluetooth",
                        false,
                        activity as Context
                    )
                    JBLConnectPreferences.setBoolean(
                        "preference_key_if_user_deny_bluetooth_forever",
                        true,
                        activity as Context
                    )
                } else {
                    // A denial that still allows a rationale sets only the plain flag, so the next
                    // tap on the row requests the permission again.
                    JBLConnectPreferences.setBoolean(
                        "preference_key_if_user_deny_bluetooth",
                        true,
                        activity as Context
                    )
                }

            } else if (AccessPermissionViewModel.REQUEST_LOCATION_CODE == requestCode) {
                Logger.d(
                    TAG,
                    "REQUEST_LOCATION_CODE requestCode= $requestCode permissions =$permissions grantResults= $grantResults"
                )
                // Same flow as the nearby-device request, but for the location permission and its own pair of flags.
                if (viewModel?.isAllPermissionGranted(activity as Context) == true) {
                    activity?.supportFragmentManager?.popBackStack()
                    JBLConnectPreferences.setBoolean(
                        "did_user_deny_location_access",
                        false,
                        activity as Context
                    )
                    JBLConnectPreferences.setBoolean(
                        "did_user_deny_location_access_forever",
                        false,
                        activity as Context
                    )
                } else if (viewModel?.allPermissionsShowsRational(
                        activity as Activity,
                        grantResults,
                        permissions
                    ) == false
                ) {
                    JBLConnectPreferences.setBoolean(
                        "did_user_deny_location_access",
                        false,
                        activity as Context
                    )
                    // Once this is set, a tap on the location row calls showGoToSettingsPage(true)
                    // instead of grantLocationPermission.
                    JBLConnectPreferences.setBoolean(
                        "did_user_deny_location_access_forever",
                        true,
                        activity as Context
                    )
                } else {
                    JBLConnectPreferences.setBoolean(
                        "did_user_deny_location_access",
                        true,
                        activity as Context
                    )
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When the location request comes back with RESULT_OK, the location permission is requested next.
        // A cancelled result changes nothing.
        if (requestCode == AccessPermissionViewModel.REQUEST_LOCATION_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (activity != null) {
                    // This uses the overload of grantLocationPermission that takes an Activity;
                    // the row's click handler calls the one with no arguments.
                    viewModel?.grantLocationPermission(activity as Activity)
                }
            }
        }

    }

    /**
     * Runs again after the user returns from the enable-Bluetooth screen or the app settings. If
     * everything is now granted the fragment removes itself; otherwise the rows are rebuilt with
     * fresh state, so a row granted meanwhile shows rightIcon and loses its listener.
     */
    override fun onResume() {
        super.onResume()
        if (activity != null) {
            if (viewModel?.isAllPermissionGranted(activity as Context) == true) {
                if (activity != null) {
                    activity?.supportFragmentManager?.popBackStack()
                    return
                }
            } else {
                updateDetails()
            }
        }
    }

    companion object {
        const val TAG = "AccessPermissionFragment"
    }
}
