package com.quavorio.jbl.portable.ui.activities.batteryStatus

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.quavorio.jbl.portable.BaseActivity
import com.quavorio.jbl.portable.BaseViewModelFactory
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.activities.PrivacyWebActivityViewModel
import com.quavorio.jbl.portable.ui.customviews.AppImageView
import com.quavorio.jbl.portable.utils.ScreenUtil
import com.quavorio.jbl.portable.utils.UiUtils

class ReplaceBatteryActivity : BaseActivity<PrivacyWebActivityViewModel>(),
  View.OnClickListener {

  lateinit var backButton: AppImageView
  lateinit var okButton: Button
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    UiUtils.changeLanguage(
      this,
      UiUtils.getCurrentLanguage(this)
    )
    setContentView(R.layout.activity_replace_battery)
    ScreenUtil.setStatusBarColor(this, window, ContextCompat.getColor(this, R.color.f5f5f5), true)
    initView()
  }

  /**
   * The lateinit fields are assigned here; touching them before onCreate would throw.
   */
  private fun initView() {
    backButton = findViewById(R.id.image_view_replace_back)
    okButton = findViewById(R.id.btn_ok)
    backButton.setOnClickListener(this)
    okButton.setOnClickListener(this)
  }

  override fun onClick(v: View) {
    when (v.id) {
      R.id.image_view_replace_back -> {
        finish()
      }
      R.id.btn_ok -> {
        finish()
      }
      else -> {
        //do nothing
      }
    }
  }

  override fun onChanged(t: Any?) {
  }

  /**
   * The model comes from the shared factory and is kept in this activity's viewModelStore.
   */
  override fun createViewModel(): PrivacyWebActivityViewModel {
    val owner = viewModelStore
    val factory = BaseViewModelFactory.getInstance()
    return ViewModelProvider(owner, factory).get(PrivacyWebActivityViewModel::class.java)
  }
}
