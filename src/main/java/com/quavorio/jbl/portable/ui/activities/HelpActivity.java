/*
 * Shows a FAQ web page in a WebView with a progress bar, picking the page language from the app's
 * current language. The WebViewClient keeps every link inside the WebView and shows the progress
 * bar while a page loads, hiding it on finish or error. The system back key steps back through
 * WebView history and finishes once none remains, the back icon only steps back, and the close
 * icon finishes. HelpActivityViewModel posts statuses that onChanged turns into finishing or
 * returning to the main tab screen.
 */
package com.quavorio.jbl.portable.ui.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.quavorio.jbl.portable.BaseViewModelFactory;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity;
import com.quavorio.jbl.portable.ui.lib.SwipeBackActivity;
import com.quavorio.jbl.portable.utils.ScreenUtil;
import com.quavorio.jbl.portable.utils.UiUtils;
import com.quavorio.log.Logger;

public class HelpActivity extends SwipeBackActivity<HelpActivityViewModel> implements View.OnClickListener {

    private static final String TAG = "HelpActivity";
    /**
     * Base page address; initView appends a lang query parameter chosen by filterLanguage.
     */
    private static final String helpUrl = "https://storage.vendor.example/ConnectApp/Web/Docs/FAQ_Index.html";
    private static final String helpUrl_test = "https://storage.vendor.example/Testing/ConnectApp/Web/Docs/FAQ_Index.html";
    private ImageView closeIv;
    private ImageView goBackIv;

    private TextView titleTv;
    private WebView webView;
    private ProgressBar pb;
    private TextView contextTv;

    @Override
    protected HelpActivityViewModel createViewModel() {
        return new ViewModelProvider(getViewModelStore(), BaseViewModelFactory.getInstance()).get(HelpActivityViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so the layout is inflated after the language change.
        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this));

        setContentView(R.layout.activity_help);
        ScreenUtil.setStatusBarColor(this, getWindow(), ContextCompat.getColor(this, R.color.white), true);

        initView();
    }

    private void initView() {
        closeIv = findViewById(R.id.image_view_close);
        goBackIv = findViewById(R.id.image_view_back);
        titleTv = findViewById(R.id.title_tv);
        webView = findViewById(R.id.help_web);
        contextTv = findViewById(R.id.context_tv);
        pb = findViewById(R.id.context_pb);
        // Asks for bound renderer priority, with the second argument letting that priority drop
        // while the WebView is not visible.
        webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_BOUND, true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        // Wide viewport plus overview mode make pages with their own viewport width load zoomed
        // out to fit the screen width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setMixedContentMode(0); //WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        String lang = UiUtils.getCurrentLanguage(getApplicationContext());
        // For example, a current language of "zh-CN" goes through filterLanguage and loads the
        // page with "?lang=zh-Hans".
        webView.loadUrl(helpUrl+"?lang=" + filterLanguage(lang));
        // loadUrl is asynchronous, so the title logged here is not yet that of the page just
        // requested.
        Logger.d(TAG, " onCreate, title is " + webView.getTitle() + " web language is " + lang);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.d(TAG, " shouldOverrideUrlLoading, title is " + view.getTitle() + " uri is " + url);
                // Loads every link in this same WebView. Returning true tells the WebView that the
                // app has handled the URL itself.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.d(TAG, " onPageStarted,");
                // Shows the bar for each page start, including pages reached through links and
                // history steps.
                if (pb!=null){
                    pb.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.d(TAG, " onPageFinished, title is " + view.getTitle() + " url is " + url);
                if (pb!=null){
                    pb.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.d(TAG, " onReceivedError, description is " + description);
                // Hides the bar on error too, so a failed load does not leave it spinning.
                if (pb!=null){
                    pb.setVisibility(View.GONE);
                }
            }
        });

        goBackIv.setOnClickListener(this);
        closeIv.setOnClickListener(this);

    }


    @Override
    public void onBackPressed() {
        // The back key first walks WebView history and only closes the screen when there is no
        // earlier page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finishAfterTransition();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_view_close:
                finishAfterTransition();
                break;
            case R.id.image_view_back:
                // Unlike the back key, the back icon never closes the screen; with no history,
                // goBack simply has nothing to do.
                if (webView != null) {
                    webView.goBack();
                }
                break;
        }
    }

    /**
     * Maps the app language to the page's lang value by substring match, where the first match
     * wins and anything unmatched falls back to "en". For example, "pt-BR" contains "pt" and gives
     * "pt-PT". lang must not be null, since contains is called on it.
     */
    private String filterLanguage(String lang) {
        String webLang = "";
        if (lang.contains("zh")) {
            webLang = "zh-Hans";
        } else if (lang.contains("en")) {
            webLang = "en";
        } else if (lang.contains("nl")) {
            webLang = "nl";
        } else if (lang.contains("fr")) {
            webLang = "fr";
        } else if (lang.contains("de")) {
            webLang = "de";
        } else if (lang.contains("it")) {
            webLang = "it";
        } else if (lang.contains("ja")) {
            webLang = "ja";
        } else if (lang.contains("ko")) {
            webLang = "ko";
        } else if (lang.contains("pt")) {
            webLang = "pt-PT";
        } else if (lang.contains("ru")) {
            webLang = "ru";
        } else if (lang.contains("es")) {
            webLang = "es";
        } else {
            webLang = "en";
        }
        return webLang;
    }

    @Override
    public void onChanged(Object o) {
        // Both statuses come from HelpActivityViewModel: a Bluetooth-off status only closes this
        // screen, and an audio disconnect also returns to the main tab screen.
        if (HelpActivityViewModel.PAGE_FINISH_SELF.equals(o)) {
            finish();
        } else if (HelpActivityViewModel.PAGE_GOTO_PRODUCT_LIST.equals(o)) {
            MainTabActivity.backToMainTabActivity(getApplicationContext());
            finish();
        }
    }

}
