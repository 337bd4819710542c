/*
 * Shows the web page whose address arrives in the launching Intent under "KEY_ICP_URL", using the
 * same WebView settings as the help screen. The back key and the iv_next icon both step back
 * through WebView history and close the screen once none remains. onChanged ignores every view
 * model status.
 */
package com.quavorio.jbl.portable.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.quavorio.jbl.portable.BaseViewModelFactory;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.lib.SwipeBackActivity;
import com.quavorio.jbl.portable.utils.ScreenUtil;
import com.quavorio.jbl.portable.utils.UiUtils;

public class IcpWebActivity extends SwipeBackActivity<IcpWebActivityViewModel> implements View.OnClickListener {
    private static final String TAG = "IcpWebActivity";
    /**
     * Replaced in onCreate by the intent extra, which is null when the extra is absent.
     */
    private String url = "";
    private WebView webView;

    @Override
    protected IcpWebActivityViewModel createViewModel() {
        return new ViewModelProvider(getViewModelStore(), BaseViewModelFactory.getInstance()).get(IcpWebActivityViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiUtils.changeLanguage(this,UiUtils.getCurrentLanguage(this));

        setContentView(R.layout.activity_web_icp);

        // Read before initView, because initView passes this value straight to loadUrl.
        url = getIntent().getStringExtra("KEY_ICP_URL");
        ScreenUtil.setStatusBarColor(this, getWindow(), ContextCompat.getColor(this, R.color.white), true);
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_next).setOnClickListener(this::onClick);
        webView = findViewById(R.id.icp_web);
        webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_BOUND, true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setMixedContentMode(0); //WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        webView.loadUrl(url);

    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finishAfterTransition();
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.iv_next == v.getId()) {
            // Routing through onBackPressed makes the icon behave exactly like the back key.
            onBackPressed();
        }
    }

    @Override
    public void onChanged(Object o) {

    }
}
