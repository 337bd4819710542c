/*
 * Shows a battery-status info screen with a back control and three links, all routed through one
 * onClick by view id. The guide link and the purchase link open PrivacyWebActivity with a URL
 * under "KEY_PRIVACY_URL". The guide URL is the one this activity received under
 * Constants.KEY_URL, while the purchase URL is a fixed address. The local-retailer link starts
 * ReplaceBatteryActivity.
 */
package com.quavorio.jbl.portable.ui.activities.batteryStatus

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.quavorio.jbl.portable.BaseActivity
import com.quavorio.jbl.portable.BaseViewModelFactory
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.constants.Constants
import com.quavorio.jbl.portable.ui.activities.PrivacyWebActivity
import com.quavorio.jbl.portable.ui.activities.PrivacyWebActivityViewModel
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.utils.ScreenUtil
import com.quavorio.jbl.portable.utils.UiUtils

class BatteryStatusInfoActivity : BaseActivity<PrivacyWebActivityViewModel>(),
  View.OnClickListener {

  lateinit var purchaseOnline: CustomFontTextView
  lateinit var replaceLocalRetailer: CustomFontTextView
  lateinit var replaceGuide: CustomFontTextView
  /**
   * The order matters: the saved language is applied first, then the layout is set, and only then
   * can initView find its views.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    UiUtils.changeLanguage(
      this,
      UiUtils.getCurrentLanguage(this)
    )
    setContentView(R.layout.activity_battery_status_info)
    ScreenUtil.setStatusBarColor(this, window, ContextCompat.getColor(this, R.color.f5f5f5), true)
    initView()
  }

  override fun onChanged(t: Any?) {
  }

  /**
   * ViewModelProvider keeps the model in this activity's viewModelStore, so the same instance is
   * returned after a configuration change.
   */
  override fun createViewModel(): PrivacyWebActivityViewModel {
    val owner = viewModelStore
    val factory = BaseViewModelFactory.getInstance()
    return ViewModelProvider(owner, factory).get(PrivacyWebActivityViewModel::class.java)
  }

  /**
   * The three lateinit fields are assigned here, so they must not be read before onCreate has run.
   */
  private fun initView() {
    purchaseOnline = findViewById(R.id.purchaseOnline)
    replaceLocalRetailer = findViewById(R.id.replaceLocalRetailer)
    replaceGuide = findViewById(R.id.replaceGuide)
    findViewById<View>(R.id.image_view_info_back).setOnClickListener(this)
    purchaseOnline.setOnClickListener(this)
    replaceLocalRetailer.setOnClickListener(this)
    replaceGuide.setOnClickListener(this)
  }

  override fun onClick(v: View) {
    when (v.id) {
      R.id.image_view_info_back -> {
        finish()
      }
      R.id.purchaseOnline -> {
        onPurchaseClick()
      }
      R.id.replaceLocalRetailer -> {
        startActivity(Intent(this, ReplaceBatteryActivity::class.java))
      }
      R.id.replaceGuide -> {
        openReplacementGuide()
      }
      else -> {
        //do nothing
      }
    }
  }

  private fun openReplacementGuide() {
    // If the starting intent has no KEY_URL extra, url is null and null is put in the extra.
    val url = intent?.getStringExtra(Constants.KEY_URL)
    val privacyIntent =
      Intent(applicationContext, PrivacyWebActivity::class.java)
    privacyIntent.putExtra("KEY_PRIVACY_URL", url)
    startActivity(privacyIntent)
  }

  private fun onPurchaseClick() {

    val link = "https://www.shop.example/"
    if (TextUtils.isEmpty(link)) {
      return
    }
    val privacyIntent =
      Intent(applicationContext, PrivacyWebActivity::class.java)
    privacyIntent.putExtra("KEY_PRIVACY_URL", link)
    startActivity(privacyIntent)
  }
}
