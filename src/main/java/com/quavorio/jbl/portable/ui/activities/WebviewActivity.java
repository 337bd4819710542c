/*
 * Shows a web page inside the app, taking the address from the Constants.KEY_URL extra and an
 * optional heading from Constants.KEY_TITLE. Inset listeners push the title bar below the status
 * bar and lift the web view above the navigation bar. The title bar appears only when a title is
 * given, and a title equal to the user-guide string switches it and the status bar to white. Back
 * navigation walks the page history before closing the screen.
 */
package com.quavorio.jbl.portable.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.constants.Constants;
import com.quavorio.jbl.portable.utils.ScreenUtil;
import com.quavorio.jbl.portable.utils.UiUtils;

public class WebviewActivity extends AppCompatActivity implements View.OnClickListener {


    private ImageView goBackIv;
    private ImageView closeIv;
    private WebView webView;
    private View titleLayout;
    private TextView title_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this));
        setContentView(R.layout.activity_url);
        // Sets the title bar's top margin to the system-bar top inset. Returning CONSUMED stops
        // those insets from reaching its children.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.title_layout), (v, windowInsetsCompat) -> {
            Insets insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
            ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).topMargin = insets.top;
            return WindowInsetsCompat.CONSUMED;
        });
        // Does the same for the web view's bottom margin, so page content is not drawn under the
        // navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.webview), (v, windowInsetsCompat) -> {
            Insets insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
            ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).bottomMargin = insets.bottom;
            return WindowInsetsCompat.CONSUMED;
        });
        titleLayout = findViewById(R.id.title_layout);
        closeIv = findViewById(R.id.image_view_close);
        goBackIv = findViewById(R.id.image_view_back);
        title_tv = findViewById(R.id.title_tv);
        goBackIv.setOnClickListener(this);
        closeIv.setOnClickListener(this);


        webView = findViewById(R.id.webview);
        // With a WebViewClient set, links tapped in the page load in this WebView rather than
        // being handed to an external browser.
        webView.setWebViewClient(new WebViewClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Together with wide-viewport mode, the page is first shown zoomed out to fit the screen
        // width.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        String url = null;
        String title = null;

        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra(Constants.KEY_URL);
            title = intent.getStringExtra(Constants.KEY_TITLE);
        }
        // A missing or empty URL loads nothing and leaves the web view blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }

        if (!TextUtils.isEmpty(title)) {
            title_tv.setText(title);
            titleLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.GONE);
        }


        // Matches the title against the localized user-guide string, so the white styling follows
        // the current language and overrides the default colors set just above.
        if (!TextUtils.isEmpty(title) && title.equals(getString(R.string.user_guide))) {
            ScreenUtil.setStatusBarColor(this, getWindow(), ContextCompat.getColor(this, R.color.white), true);
            titleLayout.setBackgroundColor(getResources().getColor(R.color.white));
            title_tv.setTextColor(getResources().getColor(R.color.black));
        }
    }


    @Override
    public void onBackPressed() {
        if (webView != null) {
            // Steps back through the page history first; the screen closes only once no earlier
            // page remains.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finishAfterTransition();
            }
        } else {
            finishAfterTransition();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_view_back:
                // Same logic as onBackPressed, except that with a null web view this button does
                // nothing.
                if (webView != null) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finishAfterTransition();
                    }
                }
                break;
            case R.id.image_view_close:
                // Closes at once, whatever page history the web view still holds.
                finishAfterTransition();
                break;
        }
    }
}
