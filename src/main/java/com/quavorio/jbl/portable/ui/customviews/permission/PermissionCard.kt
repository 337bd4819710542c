/*
 * A card that asks the user to grant Bluetooth access, switch Bluetooth on, or enable location.
 * updateDetails chooses the button text, message and icon from the Android version and the view
 * model's permission state. onClick checks the same state and either sends a ClickEventType to the
 * OnActionListener or opens the system request to enable Bluetooth. Both rely on setHomeViewModel;
 * until it is called, taps do nothing, and on Android 12 and later the card shows the "turn on"
 * variant.
 */
package com.quavorio.jbl.portable.ui.customviews.permission

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.quavorio.jbl.portable.BaseViewModel
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.model.ClickEventType
import com.quavorio.jbl.portable.storage.JBLConnectPreferences
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.ui.lib.OnActionListener
import com.quavorio.log.Logger

class PermissionCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {

    private var permissionGrant: CustomFontTextView? = null
    private var cardContent: CustomFontTextView? = null
    private var cardIcon: ImageView? = null
    /**
     * Receives the ClickEventType requests; while it is null, those taps are dropped.
     */
    private var onActionListener: OnActionListener? = null
    /**
     * While this is null, every branch of onClick is skipped.
     */
    private var homeViewModel:BaseViewModel? = null

    fun setOnActionListener(listener: OnActionListener?) {
        this.onActionListener = listener
    }
    fun setHomeViewModel(viewModel: BaseViewModel) {
        this.homeViewModel = viewModel
        updateDetails()
    }

    /**
     * cardContent is reset first, so below Android 12 the message stays grant_permission while
     * only the button and icon change.
     */
    fun updateDetails() {
        cardContent?.text = resources.getString(R.string.grant_permission)
        // This value is only written to the log and does not change what is shown.
        val userDeniedForever=
            JBLConnectPreferences.getBoolean("preference_key_if_user_deny_bluetooth_forever", context)
        // From Android 12 (S), Bluetooth access is a runtime permission, so the card first checks
        // whether it is missing.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.S){
            Logger.d("devlog","userDeniedForever= $userDeniedForever value= ${homeViewModel!=null && !homeViewModel!!.isBluetoothPermissionGranted(context)}")
            // A missing permission shows "grant" with the protection icon; otherwise the card
            // shows "turn on" with the Bluetooth icon.
            if ((homeViewModel!=null && !homeViewModel!!.isBluetoothPermissionGranted(context))) {
                permissionGrant?.text = resources.getString(R.string.grant)
                cardContent?.text = resources.getString(R.string.grant_permission)
                cardIcon?.let {
                    it.setImageDrawable(
                        ContextCompat.getDrawable(
                            context, R.drawable.ic_location_protection_two
                        )
                    )
                }

            }else{
                permissionGrant?.text = resources.getString(R.string.turn_on)
                cardContent?.text = resources.getString(R.string.bluetooth_grant_permission)
                cardIcon?.let {
                    it.setImageDrawable(
                        ContextCompat.getDrawable(
                            context, R.drawable.bluetooth
                        )
                    )
                }
            }

        }else {
            permissionGrant?.text = resources.getString(R.string.grant)
            cardIcon?.setImageDrawable(
                ContextCompat.getDrawable(
                    context, R.drawable.bluetooth
                )
            )
        }
    }

    private fun initView(context: Context) = LayoutInflater.from(context)
        .inflate(R.layout.layout_permission, this, true)
        .run {

            permissionGrant = findViewById(R.id.permissionGrant)
            cardContent = findViewById(R.id.cardContent)
            cardIcon = findViewById(R.id.cardIcon)
            permissionGrant?.setOnClickListener(this@PermissionCard)
        }

    /**
     * The checks run in priority order (permission, Bluetooth enabled, location), and only the
     * first one that fails acts; if all pass, the tap does nothing.
     */
    override fun onClick(v: View?) {
        if (this.homeViewModel!=null && !homeViewModel!!.isBluetoothPermissionGranted(context)){
            onActionListener?.onAction(ClickEventType.ACTION_SHOW_BLUETOOTH_PERMISSION)
        }else if (this.homeViewModel!=null && homeViewModel?.isBtEnabled()==false){
            checkBluetooth()
        }else if (this.homeViewModel!=null && homeViewModel?.isBluetoothLocationEnabled(context)==false){
            onActionListener?.onAction(ClickEventType.ACTION_TURN_ON_LOCATION)
        }

    }

    /**
     * On Android 12 and later, the enable request opens only when the Bluetooth permission is
     * granted and isBtEnabled is null or false; otherwise the permission prompt is requested
     * again. Below Android 12, the request always opens.
     */
    private fun checkBluetooth(){  if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.S){
        if (homeViewModel!=null && homeViewModel!!.isOnlyBluetoothPermissionGranted(context) &&( (homeViewModel?.isBtEnabled()==null || homeViewModel?.isBtEnabled()==false)
            )){
            // ACTION_REQUEST_ENABLE opens the system dialog that asks the user to switch Bluetooth
            // on, started from this view's context.
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            context.startActivity(enableBtIntent)

        }else{
            onActionListener?.onAction(ClickEventType.ACTION_SHOW_BLUETOOTH_PERMISSION)
        }}else{
        val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        context.startActivity(enableBtIntent)
    }

    }

    /**
     * This is placed after the field declarations so that their null initializers run first and do
     * not overwrite the views found by initView.
     */
    init {
        initView(context)

    }
}
