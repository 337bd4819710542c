/*
 * Shows the activity_speaker_not_show layout under a white status bar, after applying the saved
 * language. Its only control is a close button. The paired view model sends the user back to the
 * main tab when the device connection or Bluetooth state changes.
 */
package com.quavorio.jbl.portable.ui.activities

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.quavorio.jbl.portable.BaseActivity
import com.quavorio.jbl.portable.BaseViewModelFactory
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.utils.ScreenUtil
import com.quavorio.jbl.portable.utils.UiUtils

class SpeakerNotShowActivity : BaseActivity<SpeakerNotShowActivityViewModel>(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val context: Context = this
        UiUtils.changeLanguage(context, UiUtils.getCurrentLanguage(context))
        setContentView(R.layout.activity_speaker_not_show)
        ScreenUtil.setStatusBarColor(context,window, ContextCompat.getColor(context, R.color.white),true)
        findViewById<View>(R.id.close).setOnClickListener(this)
    }

    override fun onChanged(t: Any?) {
        TODO("Not yet implemented")
    }

    override fun createViewModel(): SpeakerNotShowActivityViewModel {
        // The view model comes from the shared factory through this activity's ViewModelStore; the
        // !! throws if getInstance returns null.
        return ViewModelProvider(viewModelStore, BaseViewModelFactory.getInstance()!!).get(SpeakerNotShowActivityViewModel::class.java)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.close -> {
                // Closing runs any exit transition before the activity finishes.
                finishAfterTransition()
            }
        }
    }
}
