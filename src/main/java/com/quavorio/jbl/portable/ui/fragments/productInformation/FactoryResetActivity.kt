/*
 * Shows a factory-reset instruction page for the connected device, choosing the description text
 * and Lottie animation by the device's product id. onCreate inflates the layout, applies the
 * current language, offsets the root below the system bars and binds the views. onResume repeats
 * the language and text steps, or closes the page when there is no main device. The view model can
 * also close the page, after disconnecting, through onChanged.
 */
package com.quavorio.jbl.portable.ui.fragments.productInformation

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.quavorio.jbl.portable.BaseActivity
import com.quavorio.jbl.portable.BaseViewModelFactory
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.activities.NewDashboardActivityViewModel
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.ui.customviews.ElasticScrollView
import com.quavorio.jbl.portable.utils.ScreenUtil
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.log.Logger
import com.quavorio.sdk.utils.DeviceUtils

class FactoryResetActivity : BaseActivity<NewDashboardActivityViewModel>(), View.OnClickListener {
    private lateinit var closeButton: ImageView
    private lateinit var imagePlayStart: LottieAnimationView
    private lateinit var factoryResetTitle: CustomFontTextView
    private lateinit var learnMore: CustomFontTextView
    private var scrollView: ElasticScrollView? = null
    private var playStartImageView: ImageView? = null
    private var constraintLayout: ConstraintLayout? = null

    companion object {
        const val TAG = "FactoryResetActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_factory_reset)
        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this))
        val mainView = findViewById<ConstraintLayout>(R.id.constraintLayout)
        // The root's top margin follows the system-bar top inset and falls back to 35 dp when
        // insets are null; returning CONSUMED keeps the insets from reaching child views.
        ViewCompat.setOnApplyWindowInsetsListener(mainView) { v, insets ->
            val bars = insets?.getInsets(WindowInsetsCompat.Type.systemBars())
            Logger.d("ProductInformationFragment", "bars?.top : ${bars?.top}")
            (v?.layoutParams as ViewGroup.MarginLayoutParams).topMargin = bars?.top ?: dpToPx(35)
            WindowInsetsCompat.CONSUMED
        }
        ScreenUtil.setStatusBarColor(this, window, ContextCompat.getColor(this, R.color.white), true)
        initView()
    }

    override fun onResume() {
        super.onResume()
        Logger.d(TAG, "resume called.")
        // Without a device there is nothing to describe, so the page closes before setText runs.
        if (mainDevice == null) {
            Logger.d(TAG, "mainDevice is null, so finish!")
            finish()
            return
        }
        // Language is reapplied and the texts reloaded on every resume, so the strings follow a
        // language that changed while this page was in the background.
        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this))
        setText()
    }

    private fun initView() {
        constraintLayout = findViewById(R.id.constraintLayout)
        closeButton = findViewById(R.id.iv_close)
        scrollView = findViewById(R.id.scrollView)
        imagePlayStart = findViewById(R.id.imagePlayStart)
        playStartImageView = findViewById(R.id.iv_play_start)
        factoryResetTitle = findViewById(R.id.factoryResetTitle)
        learnMore = findViewById(R.id.learMore)
        // Only the close button gets this listener, and its id is the only one onClick handles.
        closeButton.setOnClickListener(this)
        // This must run after the lateinit views above are assigned, because reading them earlier
        // throws UninitializedPropertyAccessException.
        setText()
    }

    private fun setText() {
        factoryResetTitle.text = getString(R.string.factory_reset)
        // Tuner 3 and Pulse 5 each get their own animation and description. Every other product
        // gets the generic description, and the animation view is left as the layout set it.
        if (DeviceUtils.isTuner3Pid(mainDevice?.devicePid)) {
            imagePlayStart.setAnimation(R.raw.factory_reset_tuner_3)
            learnMore.text = getString(R.string.factory_reset_desc_tuner_3)
        } else if (DeviceUtils.isPulse5Pid(mainDevice?.devicePid)) {
            imagePlayStart.setAnimation(R.raw.factoryreset_pulse5)
            learnMore.text = getString(R.string.factory_reset_desc_pulse_5)
        } else {
            learnMore.text = getString(R.string.factory_reset_desc)
        }
    }

    override fun onChanged(obj: Any?) {
        // The comparison uses equals on Any?, so only a String with exactly this value matches;
        // any other object is ignored.
        if (obj == "PAGE_FINISH_SELF") {
            viewModel?.disconnect()
            finish()
        }
    }

    override fun createViewModel(): NewDashboardActivityViewModel {
        // The view model is scoped to this activity's own ViewModelStore, so the instance belongs
        // to this activity and survives its configuration changes.
        return ViewModelProvider(viewModelStore, BaseViewModelFactory.getInstance())
            .get(NewDashboardActivityViewModel::class.java)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_close -> {
                finish()
            }
            else -> {}
        }
    }
}
