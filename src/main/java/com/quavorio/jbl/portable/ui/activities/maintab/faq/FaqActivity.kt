/*
 * Shows an FAQ web page in a WebView. The page is chosen by the app language and by an Auracast
 * flag read from the intent extras. onCreate applies the stored language, or the current one when
 * the stored setting is empty. Only when online does it map the language to a regional tag and
 * load the URL from getWebUrl; offline it hides the WebView and shows a fixed title. The WebView
 * client sets loadInitialPage when a link leaves the FAQ index, and handleBackPress uses that flag
 * to reload the index instead of finishing.
 */
package com.quavorio.jbl.portable.ui.activities.maintab.faq

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView
import com.quavorio.jbl.portable.utils.AppUtils
import com.quavorio.jbl.portable.utils.ScreenUtil
import com.quavorio.jbl.portable.utils.UiUtils

class FaqActivity : AppCompatActivity() {

    companion object{
        const val TAG = "FaqActivity"
    }

    private var title : CustomFontTextView? = null
    private var backButton : View? = null
    private var faqWebView : WebView? = null

    /**
     * Also goes into the URL query, so the mapping in the online branch must run before getWebUrl
     * is first called.
     */
    var lang = "en"
    /**
     * True after a link to any page other than the FAQ index was followed; it makes back reload
     * the index.
     */
    private var loadInitialPage = false
    private var isAuracastSelected : Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lang = UiUtils.getAppSettingLanguage(this)

        ScreenUtil.setStatusBarColor(
            this@FaqActivity,
            window,
            ContextCompat.getColor(this, R.color.white),
            true
        )

        if (!TextUtils.isEmpty(lang)) {
            UiUtils.changeLanguage(
                this@FaqActivity,
                lang
            )

        } else {
            // An empty stored setting falls back to the current language.
            lang =
                UiUtils.getCurrentLanguage(this@FaqActivity)
            UiUtils.changeLanguage(
                this@FaqActivity,
                lang,
                false
            )

        }
        setContentView(R.layout.activity_faq)

        //get the data
        val bundle = intent.extras
        // Missing extras or a missing key give false, which selects "PB" in getWebUrl.
        isAuracastSelected = bundle?.getBoolean("isAuracast",false) ?: false

        //init our views
        title = findViewById(R.id.title)
        backButton = findViewById(R.id.back)
        faqWebView = findViewById(R.id.webView)

        backButton?.setOnClickListener {
            handleBackPress()
        }

        if(AppUtils.isOnline(this@FaqActivity)) {
            // For example, "zh" becomes "zh-Hans", "pt" becomes "pt-PT" and "de" stays "de".
            lang = if (lang == "zh") {
                "zh-Hans"
            } else if(lang == "pt") {
                "pt-PT"
            }
            else {
                lang
            }

            faqWebView?.visibility = View.VISIBLE
            faqWebView?.settings?.javaScriptEnabled = true
            faqWebView?.loadUrl(getWebUrl())

            faqWebView?.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    url: String?,
                ): Boolean {
                    val uri = Uri.parse(url)
                    // Only host plus path are compared, so the index with a different query does
                    // not set the flag; returning false lets the WebView load the URL itself.
                    if ("${uri.host}${uri.path}" != "content.example/cross_auracast/portable/faq/index.html")
                        loadInitialPage = true
                    return false
                }

                override fun onPageFinished(view: WebView, url: String?) {
                    super.onPageFinished(view, url)
                    // Uses the loaded page's document title as the header text.
                    title?.text = faqWebView?.title
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?,
                ) {
                    super.onReceivedError(view, request, error)
                    // On a load error the header falls back to the string resource.
                    title?.text = getString(R.string.faq)
                }
            }

        }
        else {
            title?.text = getString(R.string.faq)
            faqWebView?.visibility = View.GONE
        }

        disableLongPress()
    }

    private fun handleBackPress() {
        // The first back press after leaving the index clears the flag and reloads the index with
        // the current lang and partyType; the next one finishes.
        if(loadInitialPage) {
            loadInitialPage = false
            faqWebView?.loadUrl(getWebUrl())
        }
        else
            finish()
        Log.d(TAG, "onbackPressed")
    }

    /**
     * System back follows the same two-step logic as the on-screen button.
     */
    override fun onBackPressed() {
        handleBackPress()
    }

    private fun getWebUrl(): String {
        // For example, true with lang "zh-Hans" gives "...index.html?lang=zh-Hans&partyType=AC".
        val partyType = if(isAuracastSelected) "AC" else "PB"
        val url = "https://content.example/cross_auracast/portable/faq/index.html?lang=${lang}&partyType=${partyType}"
        Log.d(TAG, "FAQ WEB URL :  $url")
        return url
    }

    private fun disableLongPress() {
        faqWebView?.let {
            it.isLongClickable = true;
            // Returning true marks every long click on the WebView as handled.
            it.setOnLongClickListener {
                true
            }
            it.isHapticFeedbackEnabled = false
        }
    }
}
