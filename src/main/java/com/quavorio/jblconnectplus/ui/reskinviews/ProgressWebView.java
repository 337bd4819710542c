/*
 * A WebView with an 8 px horizontal progress bar child, which its own chrome client fills while a
 * page loads and hides at 100. Child views scroll with the content, so onScrollChanged moves the
 * bar to the scroll offset to keep it at the top of the visible area. A chrome client set later
 * replaces this one, and the bar then stops updating.
 */
package com.quavorio.jblconnectplus.ui.reskinviews;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class ProgressWebView extends WebView {

    private ProgressBar progressbar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressbar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 8));
        addView(progressbar);

        setWebChromeClient(new ProgressChromeClient());
    }

    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (newProgress == 100) {
                ProgressWebView.this.progressbar.setVisibility(GONE);
            } else {
                // Any value below 100 shows the bar again, so a new load brings it back.
                if (ProgressWebView.this.progressbar.getVisibility() == GONE)
                    ProgressWebView.this.progressbar.setVisibility(VISIBLE);
                ProgressWebView.this.progressbar.setProgress(newProgress);
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressbar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressbar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
