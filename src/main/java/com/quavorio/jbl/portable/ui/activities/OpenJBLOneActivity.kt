/*
 * Shows a screen that tells the user about connecting the named device through another app, with a
 * button that opens that app. onCreate applies the saved language, sets the layout and the white
 * status bar, then initView binds the views, reads the device name from the "DEVICE_KEY" extra and
 * fills the description. Tapping the open button first logs an analytics event. That event reads,
 * and may bump, a launch sequence number kept in shared preferences. The button then tries to
 * start the other app, falling back to its Play Store listing or a fixed web page. The back image
 * only finishes the activity.
 */
package com.quavorio.jbl.portable.ui.activities

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.quavorio.firebase.FbAwsAnalyticsManager
import com.quavorio.jbl.portable.JBLConnectBaseApplication
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.storage.SPHelper
import com.quavorio.jbl.portable.ui.customviews.AppButton
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.utils.ScreenUtil
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.log.Logger

class OpenJBLOneActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var backImageView: AppCompatImageView
    lateinit var description: CustomFontTextView
    lateinit var openJblOne: AppButton
    private val TAG = "OpenJBLOneActivity"
    /**
     * Stays empty when the intent carries no "DEVICE_KEY" extra; both the description text and the
     * analytics model name then get an empty string.
     */
    var deviceName: String = ""
    /**
     * Starts at 1 and is overwritten from the stored "number:timestamp" pair each time an event is
     * logged.
     */
    var appLaunchSequenceNumber = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context: Context = this
        // Runs before setContentView, so the layout is inflated only after the language change has
        // been applied.
        UiUtils.changeLanguage(context, UiUtils.getCurrentLanguage(context))
        setContentView(R.layout.activity_one_jbl_one)
        ScreenUtil.setStatusBarColor(context, window, ContextCompat.getColor(context, R.color.white),true)
        initView()
    }

    private fun initView() {
        description = findViewById(R.id.tv_desc)
        backImageView = findViewById(R.id.backImageView)
        openJblOne = findViewById(R.id.openJblOne)
        backImageView.setOnClickListener(this)
        openJblOne.setOnClickListener(this)
        intent.getStringExtra("DEVICE_KEY")?.let {
            deviceName = it
        }
        // The resource string takes deviceName as its format argument.
        description.text = getString(R.string.jbl_one_connect_desc, deviceName)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backImageView -> {
                finish()
            }
            R.id.openJblOne -> {
                // Logging runs before the launch attempt, so the event is recorded whichever
                // launch path is taken.
                logJBLOneLaunch()
                openJBLOneApp()
            }
        }
    }




    private fun openJBLOneApp() {
        // An exception from starting this launch intent sends control to the store or web fallback
        // below.
        try {
            startActivity(packageManager.getLaunchIntentForPackage("com.ralteto.oneapp"))
        } catch (e: Exception) {
            try {
                // The store listing is used only if the Play Store app has a launch intent on this
                // device; otherwise a fixed web page opens.
                val check = packageManager.getLaunchIntentForPackage("com.android.vending")
                if (check != null) {
                    val uri = Uri.parse("https://play.google.com/store/apps/details?id=com.ralteto.oneapp")
                    val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                    goToMarket.setPackage("com.android.vending")
                    startActivity(goToMarket)
                } else {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://storage.vendor.example/release/app/appqrcode/global.html")))
                }
            } catch (anfe: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://storage.vendor.example/release/app/appqrcode/global.html")))
            }
        }
    }

    private fun logJBLOneLaunch() {
        // Must run before the bundle is filled, so the event carries the refreshed sequence
        // number.
        checkAndUpdateSequenceNumber()
        val params = Bundle()
        params.putString("di_action_type", "launch_jbl_one")
        params.putString("di_model_name", deviceName)
        params.putInt("di_app_launch_sequence_num", appLaunchSequenceNumber)
        FbAwsAnalyticsManager.logEvent(
            JBLConnectBaseApplication.getAppContext(),
            "event_action",
            null,
            params
        )

    }

    // The preference holds "sequenceNumber:timestamp"; the number is bumped at most once per 24 hours.
    private fun checkAndUpdateSequenceNumber() {
        val currentTimeStamp = System.currentTimeMillis()
        val sequenceNumberFromPrefence =
            SPHelper.getString(JBLConnectBaseApplication.getAppContext(), "KEY_APP_LAUNCH_SEQ_NUM_TIMESTAMP","")
        Logger.d(TAG, "checkAndUpdateSequenceNumber Sequence number from Preference is  $sequenceNumberFromPrefence")
        var timeStampFromPreference = currentTimeStamp
        val sequenceNumberPair = sequenceNumberFromPrefence.split(":")
        // An empty or malformed value leaves timeStampFromPreference at the current time. The
        // 24-hour test below then fails, and the field keeps its current value without anything
        // being written.
        if(sequenceNumberFromPrefence.isNotEmpty() && sequenceNumberPair.size == 2) {
            appLaunchSequenceNumber = sequenceNumberPair[0].toInt()
            timeStampFromPreference = sequenceNumberPair[1].toLong()
        }
        // Example: a stored value of "3:1000" and a current time of 86401000 pass the test, so the
        // number becomes 4 and "4:86401000" is saved. A current time of 86400999 leaves it at 3.
        if(currentTimeStamp >= (timeStampFromPreference + 86400000)) {
            // Wraps at Int.MAX_VALUE: the field is reset to 0 and then incremented, so the next
            // number is 1.
            if(appLaunchSequenceNumber == Int.MAX_VALUE) {
                appLaunchSequenceNumber = 0
            }
            appLaunchSequenceNumber++
            val sequenceNumber = "$appLaunchSequenceNumber:$currentTimeStamp"
            Logger.d(TAG,"checkAndUpdateSequenceNumber : Its been more than 24 hrs, so increment the app launch sequence number to " + sequenceNumber)
            SPHelper.putString(JBLConnectBaseApplication.getAppContext(),
                "KEY_APP_LAUNCH_SEQ_NUM_TIMESTAMP", sequenceNumber)
        }
    }
}
