/*
 * Shows the grid of supported speakers and routes every tap on it. onCreate applies the saved
 * language before inflating the layout. It then wires each card in the three grids, plus the back,
 * close and footer views, to the single onClick. It fills eighteen image views through
 * UiUtils.loadProductIcon and colors the site name inside the footer note. onClick branches on
 * view id: back finishes, close jumps to one of two screens depending on how this screen was
 * opened, the footer opens a page in WebviewActivity, and any other view starts the pairing
 * tutorial.
 */
package com.quavorio.jbl.portable.ui.activities;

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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.activities.tutorial.PairTutorialActivityTwo;
import com.quavorio.jbl.portable.constants.Constants;
import com.quavorio.jbl.portable.utils.ScreenUtil;
import com.quavorio.jbl.portable.utils.UiUtils;

public class SupportedDeviceListActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "SupportedDeviceListActivityaa";
    private TextView partyboost_title_bottom;
    /**
     * One image view per speaker card. Each is assigned in onCreate before loadImage reads it, so
     * loadImage has to stay after those lookups.
     */
    private ImageView
            ivPulse5,
            ivBoombox3,
            ivFlip6,
            ivCharge5,
            ivXtreme3,
            ivBoombox2,
            ivPulse4,
            ivFlip5Red,
            ivXtreme2,
            ivCharge4Ocra,
            ivBoombox,
            ivPulse3,
            ivFlip4Blue,
            ivCharge3Black,
            ivXtreme,
            ivCharge3Mosaic,
            ivPulse2,
            ivFlip3;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so whatever language it sets is already in place when the
        // layout is inflated and its strings are resolved.
        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this));
        setContentView(R.layout.speaker_list_layout_card);
        ScreenUtil.setStatusBarColor(this, getWindow(), ContextCompat.getColor(this, R.color.white),
                true);
        findViewById(R.id.iv_info_back).setOnClickListener(this);
        findViewById(R.id.image_view_info_close).setOnClickListener(this);
        GridLayout layout1 = findViewById(R.id.layout1);
        GridLayout layout2 = findViewById(R.id.layout2);
        GridLayout layout3 = findViewById(R.id.layout3);
        // Makes this activity the listener for every direct child of each grid. Those children
        // have no case of their own in onClick, so they fall into its default branch.
        initClick(layout1);
        initClick(layout2);
        initClick(layout3);
        ivPulse5 = findViewById(R.id.iv_pulse5);
        ivBoombox3 = findViewById(R.id.iv_boombox3);
        ivFlip6 = findViewById(R.id.iv_flip6);
        ivCharge5 = findViewById(R.id.iv_charge5);
        ivXtreme3 = findViewById(R.id.iv_xtreme3);
        ivBoombox2 = findViewById(R.id.iv_boombox2);
        ivPulse4 = findViewById(R.id.iv_pulse4);
        ivFlip5Red = findViewById(R.id.iv_flip5_red);
        ivXtreme2 = findViewById(R.id.iv_xtreme2);
        ivCharge4Ocra = findViewById(R.id.iv_charge4_ocra);
        ivBoombox = findViewById(R.id.iv_boombox);
        ivPulse3 = findViewById(R.id.iv_pulse3);
        ivFlip4Blue = findViewById(R.id.iv_flip4_blue);
        ivCharge3Black = findViewById(R.id.iv_charge3_black);
        ivXtreme = findViewById(R.id.iv_xtreme);
        ivCharge3Mosaic = findViewById(R.id.iv_charge3_mosaic);
        ivPulse2 = findViewById(R.id.iv_pulse2);
        ivFlip3 = findViewById(R.id.iv_flip3);
        loadImage();
        partyboost_title_bottom = findViewById(R.id.partyboost_title_bottom);


        // Highlight the site name inside the compatibility note
        String urlString = getString(R.string.only_compatible);
        SpannableStringBuilder builder = new SpannableStringBuilder(urlString);
        // The localized note must contain the site name. If it does not, indexOf returns -1 and
        // setSpan throws for the negative start.
        int index = urlString.indexOf("JBL.com");
        // The ARGB literal is fully opaque (alpha FF) and uses the same RGB value that
        // URLSpanNoUnderline parses from "#ff5901", so both paths paint the same color.
        builder.setSpan(new ForegroundColorSpan(0xFFFF5901), index,
                index + "JBL.com".length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        partyboost_title_bottom.setText(builder);
        // The listener covers the whole TextView, so a tap anywhere on the note opens the page,
        // not only a tap on the colored span.
        partyboost_title_bottom.setOnClickListener(this);
    }

    private void loadImage() {
        // Every call passes the same default drawable and 242 by 242 size; only the two strings
        // differ. The two Charge3 views share the first string and differ only in the second ("01"
        // vs "06").
        UiUtils.loadProductIcon(getApplicationContext(), ivPulse5, "2050", "01", R.drawable.default_speaker, 242, 242);
        UiUtils.loadProductIcon(getApplicationContext(), ivBoombox3, "206d", "01", R.drawable.default_speaker, 242, 242);
        UiUtils.loadProductIcon(getApplicationContext(), ivFlip6, "204f", "01", R.drawable.default_speaker, 242, 242);
        UiUtils.loadProductIcon(getApplicationContext(), ivCharge5, "2040", "01", R.drawable.default_speaker, 242, 242);
        UiUtils.loadProductIcon(getApplicationContext(), ivXtreme3, "202f", "01", R.drawable.default_speaker, 242, 242);
        UiUtils.loadProductIcon(getApplicationContext(), ivBoombox2, "1f53", "01", R.drawable.default_speaker, 242, 242);
        UiUtils.loadProductIcon(getApplicationContext(), ivPulse4, "1f56", "01", R.drawable.default_speaker, 242, 242);
        UiUtils.loadProductIcon(getApplicationContext(), ivFlip5Red, "1f31", "02", R.drawable.default_speaker, 242, 242);
        UiUtils.loadProductIcon(getApplicationContext(), ivXtreme2, "1efc", "01", R.drawable.default_speaker, 242, 242);
        UiUtils.loadProductIcon(getApplicationContext(), ivCharge4Ocra, "1f17", "06", R.drawable.default_speaker, 242, 242);
        UiUtils.loadProductIcon(getApplicationContext(), ivBoombox, "1ee7", "01", R.drawable.default_speaker, 242, 242);
        UiUtils.loadProductIcon(getApplicationContext(), ivPulse3, "1ed2", "01", R.drawable.default_speaker, 242, 242);
        UiUtils.loadProductIcon(getApplicationContext(), ivFlip4Blue, "1ed1", "03", R.drawable.default_speaker, 242, 242);
        UiUtils.loadProductIcon(getApplicationContext(), ivCharge3Black, "1ebc", "01", R.drawable.default_speaker, 242, 242);
        UiUtils.loadProductIcon(getApplicationContext(), ivXtreme, "0024", "01", R.drawable.default_speaker, 242, 242);
        UiUtils.loadProductIcon(getApplicationContext(), ivCharge3Mosaic, "1ebc", "06", R.drawable.default_speaker, 242, 242);
        UiUtils.loadProductIcon(getApplicationContext(), ivPulse2, "0026", "01", R.drawable.default_speaker, 242, 242);
        UiUtils.loadProductIcon(getApplicationContext(), ivFlip3, "0023", "01", R.drawable.default_speaker, 242, 242);
    }

    private void initClick(GridLayout group) {
        // Only direct children get the listener; views nested deeper inside a card keep their own
        // click handling.
        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Finishes straight away instead of deferring to the default back handling.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_info_back:
                onBackPressed();
                break;
            case R.id.image_view_info_close:
                    // getBooleanExtra falls back to false when the extra is absent, so any launch
                    // without "from_info" leads to ProductsGuideActivity.
                    if (getIntent().getBooleanExtra("from_info", false)) {
                        Intent intent = new Intent(getApplicationContext(), InfoActivity.class);
                        intent.putExtra("EXIT_INFO_ACTIVITY", true);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getApplicationContext(), ProductsGuideActivity.class);
                        intent.putExtra("EXIT_INFO_ACTIVITY", true);
                        startActivity(intent);
                    }
                    // Runs after either startActivity, so this screen leaves the back stack
                    // whichever target was chosen.
                    finish();

                break;
            case R.id.partyboost_title_bottom:
                // The URL goes to the in-app WebviewActivity with no title extra, so that screen
                // hides its title bar.
                openUrlActivity("https://www.vendor.example/");
                break;
            default:
                // Any speaker card opens the pairing tutorial
                startActivity(new Intent(SupportedDeviceListActivity.this, PairTutorialActivityTwo.class));
        }
    }


    /**
     * A link span that keeps the accent color but removes the underline when drawn.
     */
    public class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The superclass sets the default link color and underline first; the two lines after
            // it override both, so their order matters.
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#ff5901"));
            ds.setUnderlineText(false);
        }
    }


    /**
     * Hands the URI to whichever app handles ACTION_VIEW. If none exists, startActivity throws
     * ActivityNotFoundException.
     */
    private void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);
    }

    private void openUrlActivity(String url) {
        // Unlike openUrl, this keeps the page inside the app and passes the address under
        // Constants.KEY_URL, the key WebviewActivity reads.
        Intent intent = new Intent(SupportedDeviceListActivity.this, WebviewActivity.class);
        intent.putExtra(Constants.KEY_URL, url);
        startActivity(intent);
    }
}
