/*
 * Hosts the party-boost legal and help screens: it applies the saved language, inflates its
 * layout, colours the status bar, then adds PartyBoostLegalInfoFragment into the container view.
 * Child fragments write into the public title view, so initView must bind it before any fragment
 * view is created. A back click resets the title to the help string and pops fragments, and
 * onPrivacyClick opens the privacy content in a web screen.
 */
package com.quavorio.jbl.portable.ui.activities.partyboost

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.activities.InfoActivity
import com.quavorio.jbl.portable.ui.activities.PrivacyWebActivity
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.utils.ScreenUtil
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.legallib.LegalConfig
import com.quavorio.legallib.LegalManager
import java.util.Locale

class LegalInfoActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var title: CustomFontTextView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView, so the layout is inflated only after the language change.
        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this))
        setContentView(R.layout.activity_party_boost_legal)
        ScreenUtil.setStatusBarColor(
            this,
            window,
            ContextCompat.getColor(this, R.color.f5f5f5),
            true
        )
        initView()

    }

    /**
     * Init legal view
     * */
    private fun initView() {
        title = findViewById(R.id.title)
        val backIcon = findViewById<View>(R.id.image_view_info_back)
        backIcon.setOnClickListener(this)

        // commitAllowingStateLoss lets the add go through even if state was already saved, and
        // with no addToBackStack call this first fragment is not on the back stack.
        supportFragmentManager.beginTransaction().add(
            R.id.container,
            PartyBoostLegalInfoFragment()
        ).commitAllowingStateLoss()
    }

    fun setTitleText(data: String){
        title.text = data
    }
    override fun onClick(v: View) {
        when (v.id) {
            R.id.image_view_info_back -> {
                title.text = resources.getString(R.string.help)
                onBackPressed()
            }
            R.id.image_view_info_close -> {
                val vSlideIntent = Intent(applicationContext, InfoActivity::class.java)
                vSlideIntent.putExtra("EXIT_INFO_ACTIVITY", true)
                startActivity(vSlideIntent)
            }
        }
    }

    /**
     * Launch privacy url..
     * */
    fun onPrivacyClick() {
        // Country and variant are empty, so only the language code picks the legal file; an empty
        // or null result returns without starting anything.
        val locale = Locale(UiUtils.getCurrentLanguage(applicationContext), "", "")
        val privacyUrl = LegalManager.getLegalFileContent(applicationContext, LegalConfig.Type.PRIVACY, locale)
        if (TextUtils.isEmpty(privacyUrl)) return
        val vSlideIntent = Intent(applicationContext, PrivacyWebActivity::class.java)
        vSlideIntent.putExtra("KEY_PRIVACY_URL", privacyUrl)
        startActivity(vSlideIntent)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After the default back handling, a fragment list of fewer than two entries also gets a
        // popBackStack call.
        if (supportFragmentManager.fragments.size < 2) {
            supportFragmentManager.popBackStack()
        }
    }

}
