/*
 * Shows the help FAQ page in a WebView, with back and close buttons and a progress bar. onCreate
 * colors the status bar and calls initView. initView sets up the WebView, loads the FAQ address
 * with a lang query parameter taken from the device language, and installs a WebViewClient. That
 * client keeps links inside the view and shows or hides the progress bar. Back, from the system or
 * the back icon, steps through the WebView history before closing the activity. Each resume
 * records a screen view with Analytics.
 */
package com.quavorio.jblconnectplus.reskin;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.utils.StatusBarUtils;
import com.quavorio.jblconnectplus.util.Analytics;
import com.quavorio.jblconnectplus.core.log.DebugLog;

public class HelpActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView closeButton;
    private ImageView backButton;
    private TextView titleView;
    private TextView contextView;
    private ProgressBar progressBar;
    private WebView webView;

    private static final String TAG = HelpActivity.class.getSimpleName();

    private static final String FAQ_URL_TESTING = "https://docs.example/testing/faq/FAQ_Index.html";
    private static final String FAQ_URL = "https://docs.example/faq/FAQ_Index.html";

    /**
     * Maps a device language string to the lang value by substring tests in a fixed order. The
     * first match wins, and anything unmatched falls back to en. For example, pt_BR gives pt-PT
     * and zh_CN gives zh-Hans. Because contains is used, a string holding two codes resolves to
     * whichever is checked first.
     */
    private String toHelpLanguage(String localLanguage) {
        if (localLanguage.contains("zh")){
            return "zh-Hans";
        }else if (localLanguage.contains("en")){
            return "en";
        }else if(localLanguage.contains("nl")){
            return "nl";
        }else if(localLanguage.contains("fr")){
            return "fr";
        }else if(localLanguage.contains("de")){
            return "de";
        }else if(localLanguage.contains("it")){
            return "it";
        }else if(localLanguage.contains("ja")){
            return "ja";
        }else if(localLanguage.contains("ko")){
            return "ko";
        }else if(localLanguage.contains("pt")){
            return "pt-PT";
        }else if(localLanguage.contains("ru")){
            return "ru";
        }else if (localLanguage.contains("es")){
            return "es";
        }else{
            return "en";
        }
    }

    private void initView() {
        closeButton = (ImageView) findViewById(R.id.image_view_close);
        backButton = (ImageView) findViewById(R.id.image_view_back);
        titleView = (TextView) findViewById(R.id.title_tv);
        webView = (WebView) findViewById(R.id.help_web);
        contextView = (TextView) findViewById(R.id.context_tv);
        progressBar = (ProgressBar) findViewById(R.id.context_pb);

        // RENDERER_PRIORITY_BOUND with the waive flag set to true lowers the renderer's priority
        // when the view is not visible; this API exists only from Android O.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_BOUND, true);
        }
        // Enables JavaScript and network images, and turns on wide viewport with overview mode so
        // the page is scaled to fit the screen width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        String language = DisplayUtils.getLanguage(this);
        String url = FAQ_URL;
        // For example, a language of fr_FR loads FAQ_URL followed by ?lang=fr.
        String urlWithLanguage = url + "?lang=" + toHelpLanguage(language);
        webView.loadUrl(urlWithLanguage);
        DebugLog.log(TAG + ' ' + "onCreate, title is " + webView.getTitle() + " web language is " + language);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String uri) {
                DebugLog.log(TAG + ' ' + "shouldOverrideUrlLoading, title is " + view.getTitle() + " uri is " + uri);
                view.loadUrl(uri);
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                DebugLog.log(TAG + ' ' + "onPageStarted,");
                if (progressBar != null)
                {
                    progressBar.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                DebugLog.log(TAG + ' ' + "onPageFinished, title is " + view.getTitle() + " url is " + url );
                if (progressBar != null)
                {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                DebugLog.log(TAG + ' ' + "onReceivedError, description is " + description );
                if (progressBar != null)
                {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * System back steps back through the page history first and closes the activity only when
     * there is no history left.
     */
    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack())
        {
            webView.goBack();
        } else
        {
            finishAfterTransition();
        }
    }

    @Override
    public void onClick(View view) {
        // Close always leaves. The back icon works like system back but does nothing if the
        // WebView is null.
        switch (view.getId()) {
            case R.id.image_view_close:
                finishAfterTransition();
                break;
            case R.id.image_view_back:
                if (webView == null) {
                    break;
                }
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finishAfterTransition();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        StatusBarUtils.setStatusBarColor(this, getWindow(), ContextCompat.getColor(this, R.color.gray_dee2e6), true);
        initView();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Records a screen view on every resume, including returns from other screens.
        Analytics.trackScreen("PartyBoost Help Screen", this);
    }
}
