/*
 * Shows a help screen for a speaker that cannot connect. The layout is chosen by the main device's
 * preferred protocol. onCreate picks the layout, pads the scroll view above the system bars and
 * wires the close button. onResume rewrites one tip's product wording for some device families.
 * Closing goes back to the main tab screen, while Back only finishes this screen.
 */
package com.quavorio.jbl.portable.ui.activities

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import com.quavorio.jbl.portable.BaseActivity
import com.quavorio.jbl.portable.BaseViewModelFactory
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity
import com.quavorio.jbl.portable.ui.customviews.AppImageView
import com.quavorio.jbl.portable.utils.ScreenUtil
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.sdk.utils.DeviceProtocol
import com.quavorio.sdk.utils.DeviceUtils

class CanNotConnectActivity : BaseActivity<CanNotConnectActivityViewModel>(), View.OnClickListener {

    companion object {
        private const val TAG = "CanNotConnectActivity"
    }

    private var ivClose: AppImageView? = null
    private var tvTips1: TextView? = null

    override fun createViewModel(): CanNotConnectActivityViewModel {
        return ViewModelProvider(
            viewModelStore,
            BaseViewModelFactory.getInstance()
        ).get(CanNotConnectActivityViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this))
        // Any other protocol, including a null main device, gets the BLE layout.
        if (mainDevice?.preferredProtocol == DeviceProtocol.PROTOCOL_GATT_BR_EDR) {
            setContentView(R.layout.activity_can_not_connect_gatt)
        } else {
            setContentView(R.layout.activity_can_not_connect_ble)
        }
        // The bottom margin tracks the system bar inset, and returning CONSUMED keeps child views
        // from also getting the insets.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.scrollview_cannot_connect)) { v, insets ->
            val navigationBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            (v.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = navigationBars.bottom
            WindowInsetsCompat.CONSUMED
        }
        ScreenUtil.setStatusBarColor(this, window, ContextCompat.getColor(this, R.color.white), true)
        ivClose = findViewById(R.id.image_view_close)
        ivClose?.setOnClickListener(this)
        // This is null if the chosen layout has no view with this id, and the safe calls in
        // onResume then skip the update.
        tvTips1 = findViewById(R.id.text_view_tips_four)
    }

    override fun onResume() {
        super.onResume()
        mainDevice?.apply {
            // The CSR/QCC check runs first, so a device that is also TWS gets "JBL Connect+".
            // Devices in none of these families keep the layout's own text.
            if (DeviceUtils.isCsrProduct(this) || DeviceUtils.isQccProduct(this)) {
                tvTips1?.text = getString(R.string.products_guide_tips_two_new).replace("PartyBoost", "JBL Connect+")
            } else if (DeviceUtils.isTwsProduct(this)) {
                tvTips1?.text = getString(R.string.products_guide_tips_two_new).replace("PartyBoost", "JBL Connect")
            }
        }
    }

    /**
     * This only finishes the screen, unlike the close button, which also opens the main tab
     * screen.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onChanged(o: Any) {
    }

    override fun onClick(v: View) {
        if (v.id == R.id.image_view_close) {
            MainTabActivity.backToMainTabActivity(
                applicationContext
            )
            finish()
        }
    }

}
