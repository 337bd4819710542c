/*
 * Shows a web page whose URL comes from the KEY_PRIVACY_URL extra, in a WebView with JavaScript
 * enabled, below a toolbar with close and next icons. Inset listeners push the toolbar below the
 * status bar and lift the web view above the navigation bar. Both icons go through onBackPressed,
 * which steps back through web history first and finishes only when there is none. The
 * KEY_IS_REMOVE_CLOSE_ICON extra hides the close icon.
 */
package com.quavorio.jbl.portable.ui.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;

import com.quavorio.jbl.portable.BaseViewModelFactory;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.customviews.AppImageView;
import com.quavorio.jbl.portable.ui.lib.SwipeBackActivity;
import com.quavorio.jbl.portable.utils.ScreenUtil;
import com.quavorio.jbl.portable.utils.UiUtils;

public class PrivacyWebActivity extends SwipeBackActivity<PrivacyWebActivityViewModel> implements View.OnClickListener {
    private static final String TAG = "PrivacyWebActivity";
    private WebView webView;
    private String url = "";
    /**
     * Read from KEY_IS_REMOVE_CLOSE_ICON, defaulting to false, before initView uses it.
     */
    private Boolean isRemoveCloseIcon = false;

    @Override
    protected PrivacyWebActivityViewModel createViewModel() {
        BaseViewModelFactory factory = BaseViewModelFactory.getInstance();
        return new ViewModelProvider(getViewModelStore(), factory).get(PrivacyWebActivityViewModel.class);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this));
        setContentView(R.layout.activity_web_privacy);

        // The top margin takes the system bar inset, so the toolbar sits below the status bar;
        // returning CONSUMED stops the insets from reaching its children.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.toolbar), (v, insets) -> {
            Insets inset = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.topMargin = inset.top;
            return WindowInsetsCompat.CONSUMED;
        });

        // The web view only takes the bottom inset, so content is not hidden behind the navigation
        // bar.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.privacy_web), (v, insets) -> {
            Insets inset = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.bottomMargin = inset.bottom;
            return WindowInsetsCompat.CONSUMED;
        });

        url = getIntent().getStringExtra("KEY_PRIVACY_URL");
        isRemoveCloseIcon = getIntent().getBooleanExtra("KEY_IS_REMOVE_CLOSE_ICON", false);
        ScreenUtil.setStatusBarColor(this, getWindow(), ContextCompat.getColor(this, R.color.white), true);
        initView();
    }


    private void initView() {
        findViewById(R.id.iv_next).setOnClickListener(this);
        AppImageView closeImageView = (AppImageView) findViewById(R.id.image_view_close);
        closeImageView.setOnClickListener(this);
        if (isRemoveCloseIcon) {
            // INVISIBLE keeps the icon's space, so the toolbar layout does not shift when it is
            // hidden.
            closeImageView.setVisibility(View.INVISIBLE);
        }
        webView = findViewById(R.id.privacy_web);
        // Bound priority with true waives the renderer's priority while the view is not visible.
        webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_BOUND, true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        // With wide viewport and overview mode together, the page is laid out at its own viewport
        // width and then zoomed out to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Lets an HTTPS page load HTTP subresources instead of blocking them.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webView.loadUrl(url);
    }

    @Override
    public void onChanged(Object o) {

    }

    @Override
    public void onBackPressed() {
        // The null check covers a back press before initView has run; web history is used up
        // before the activity closes.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        // finishAfterTransition plays any exit transition before the activity finishes.
        finishAfterTransition();
    }

    @Override
    public void onClick(View view) {
        // The next and close icons do the same thing as the back key.
        if (view.getId() == R.id.iv_next || view.getId() == R.id.image_view_close) {
            onBackPressed();
        }
    }

}
