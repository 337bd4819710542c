/*
 * Shows a web page in a WebView, taking the address and an optional heading from the launching
 * intent's "url" and "title" extras. onCreate wires the back and close icons to onClick, sets up
 * the WebView, then loads the page. The back icon and the system back key follow the same rule:
 * step back through the WebView history while there is any, otherwise finish the activity with its
 * exit transition.
 */
package com.quavorio.jblconnectplus.reskin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quavorio.ble.jbllink.R;

public class UrlActivity extends AppCompatActivity implements View.OnClickListener{
    private ImageView closeImageView;
    private ImageView backImageView;
    private TextView titleTextView;
    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url);
        closeImageView =  findViewById(R.id.image_view_close);
        backImageView = findViewById(R.id.image_view_back);
        titleTextView = findViewById(R.id.title_tv);
        backImageView.setOnClickListener(this);
        closeImageView.setOnClickListener(this);
        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        // Overview mode together with a wide viewport makes a page that declares a wide viewport
        // shrink to fit the screen, and SINGLE_COLUMN lays text out in one column.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        Intent intent = getIntent();
        String title = null;
        String url = null;
        // If there is no intent, both extras stay null and nothing below is loaded or shown.
        if(intent != null){
            url = intent.getStringExtra("url");
            title =  intent.getStringExtra("title");
        }
        // A missing or empty url leaves the WebView blank instead of loading anything.
        if(!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        // The heading container is made visible only when a non-empty title was passed; otherwise
        // it keeps the visibility set in the layout.
        if(!TextUtils.isEmpty(title)){
            titleTextView.setText(title);
            findViewById(R.id.container).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_view_back:
                // History comes first: after following two links, two back taps return to the
                // first page and a third closes the screen.
                if (webView != null) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finishAfterTransition();
                    }
                }
                break;
            case R.id.image_view_close: finishAfterTransition(); break;
            default:break;
        }
    }
    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finishAfterTransition();
        }
    }
}
