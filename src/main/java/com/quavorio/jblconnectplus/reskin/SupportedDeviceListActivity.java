/*
 * Lists supported speakers in three grids and sends any tap on a tile to the pairing tutorial.
 * onCreate makes this activity the click listener for every child of the grids, for the two close
 * controls and for the bottom title. onClick matches known ids first and sends all other ids, the
 * tiles, to PairTutorialActivity. The bottom title has part of its text colored and opens a web
 * page in UrlActivity when tapped.
 */
package com.quavorio.jblconnectplus.reskin;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.utils.StatusBarUtils;
import com.quavorio.jblconnectplus.util.Analytics;
import com.quavorio.jblconnectplus.helpers.DeviceImages2;
import com.quavorio.jblconnectplus.ui.activities.EulaActivity;
import com.quavorio.jblconnectplus.ui.activities.OpenSourceActivity;
import com.quavorio.jblconnectplus.ui.activities.PrivacyPolicyActivity;

public class SupportedDeviceListActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = SupportedDeviceListActivity.class.getSimpleName() + "aa";

    private TextView bottomTitleView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speaker_list_layout_card);

        StatusBarUtils.setStatusBarColor(this, getWindow(), ContextCompat.getColor(this, R.color.white), true);

        findViewById(R.id.close_btn).setOnClickListener(this);
        findViewById(R.id.image_view_info_close).setOnClickListener(this);
        GridLayout layout1 = findViewById(R.id.layout1);
        GridLayout layout2 = findViewById(R.id.layout2);
        GridLayout layout3 = findViewById(R.id.layout3);

        // Grid children are bound one level deep: only direct children get the listener, not views
        // nested inside them.
        bindClickListeners(layout1);
        bindClickListeners(layout2);
        bindClickListeners(layout3);

        bottomTitleView = findViewById(R.id.partyboost_title_bottom);
        String bottomTitle = getString(R.string.only_compatible);
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(bottomTitle);
        // The resource text must contain this literal; otherwise indexOf returns -1 and setSpan
        // rejects the negative start.
        int w = bottomTitle.indexOf("JBL.com");
        // The span end is w + 7, the length of the searched literal, so only that word is colored.
        // INCLUSIVE_INCLUSIVE means text inserted at either edge takes on the color too.
        spanBuilder.setSpan(new ForegroundColorSpan(0xFFFF5901), w, w + 7, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        bottomTitleView.setText(spanBuilder);

        // The whole title is clickable, not only the colored part; a tap lands in the
        // partyboost_title_bottom case.
        bottomTitleView.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This reports the same screen name that LegalActivity uses.
        Analytics.trackScreen("App Settings Screen", this);
    }

    private void bindClickListeners(GridLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View view = layout.getChildAt(i);
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                onBackPressed();
                break;
            case R.id.image_view_info_close:
                DeviceImages2.closeScreen(this);
                break;
            case R.id.text_view_eula:
                startActivity(new Intent(this, EulaActivity.class));
                break;
            case R.id.text_view_harman_privacy_policy:
                startActivity(new Intent(this, PrivacyPolicyActivity.class));
                break;
            case R.id.text_view_open_source_license:
                startActivity(new Intent(this, OpenSourceActivity.class));
                break;
            case R.id.partyboost_title_bottom:
                openUrlActivity("https://www.speakers.example/");
                break;
            // Every id not listed above, which includes each grid tile, opens the pairing
            // tutorial.
            default:
                startActivity(new Intent(this, PairTutorialActivity.class));
                break;
        }
    }

    private void openInBrowser(String url) {
        // ACTION_VIEW with the parsed Uri lets the system pick an app to handle the address;
        // startActivity throws ActivityNotFoundException if none can.
        Uri allow = Uri.parse(url);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(allow);
        startActivity(intent);
    }

    private void openUrlActivity(String url) {
        // The address goes to UrlActivity under the "url" extra, so the page opens inside the app
        // and not in an outside browser.
        Intent intent = new Intent(this, UrlActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }


    public class ColoredUrlSpan extends URLSpan {
        public ColoredUrlSpan(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Applied after the superclass draws, so this color and the removed underline replace
            // the default link style.
            ds.setColor(Color.parseColor("#ff5901"));
            ds.setUnderlineText(false);
        }
    }
}
