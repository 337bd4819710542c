/*
 * Legal menu screen linking to the EULA, the privacy policy, open-source licenses and, for Chinese
 * only, an external registration page. onCreate applies the stored language and routes every
 * clickable view to onClick, which dispatches on the view id. onResume re-checks the current
 * language on every return to the foreground, so a language changed elsewhere shows or hides the
 * registration row when the user comes back. The privacy row opens PrivacyWebActivity only when
 * LegalManager returns non-empty content for the current language.
 */
package com.quavorio.jbl.portable.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.utils.ScreenUtil;
import com.quavorio.jbl.portable.utils.UiUtils;
import com.quavorio.legallib.LegalConfig;
import com.quavorio.legallib.LegalManager;
import com.quavorio.log.Logger;

import java.util.Locale;

public class LegalActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "LegalActivity";

    /**
     * Kept as a field because onResume toggles its visibility each time the screen resumes.
     */
    private ConstraintLayout layoutIcpLink;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiUtils.changeLanguage(LegalActivity.this, UiUtils.getCurrentLanguage(LegalActivity.this));

        setContentView(R.layout.activity_legal);
        ScreenUtil.setStatusBarColor(this, getWindow(),
                ContextCompat.getColor(
                        this,
                        R.color.white), true);

        findViewById(R.id.text_view_eula).setOnClickListener(this);
        findViewById(R.id.text_view_harman_privacy_policy).setOnClickListener(this);
        findViewById(R.id.text_view_open_source_license).setOnClickListener(this);
        findViewById(R.id.image_view_info_back).setOnClickListener(this);
        findViewById(R.id.image_view_info_close).setOnClickListener(this);
        layoutIcpLink = findViewById(R.id.layout_icp_link);
        layoutIcpLink.setOnClickListener(this);
    }

    /**
     * Returns true when every value in the array is at most delay / time.
     */
    private boolean checkIntervals(long[] clickCounts, long delay, int time) {
        // Counts values up to the first one above the limit, so the result is true only when no
        // value exceeds it. Integer division sets the limit: delay 1000, time 3 gives 333; {100,
        // 400} stops at 400 with temp 1 and returns false. An empty array returns true without
        // dividing; a non-empty array with time 0 throws ArithmeticException.
        int temp = 0;
        for (int i = 0; i < clickCounts.length; i++) {
            if (clickCounts[i] > (delay / time)) {
                break;
            } else {
                temp++;
            }
        }
        return temp == clickCounts.length;
    }

    @Override
    public void onResume() {
        super.onResume();
        String language = UiUtils.getCurrentLanguage(getApplicationContext());
        Logger.d(TAG, "onResume, getCurrentLanguage is " + language);
        // Only the code "zh", in any letter case, shows the row; every other language uses GONE so
        // the row takes no layout space.
        if (language.equalsIgnoreCase("zh")) {
            layoutIcpLink.setVisibility(View.VISIBLE);
        } else {
            layoutIcpLink.setVisibility(View.GONE);
        }

    }


    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        Intent intent;
        switch (vid) {
            case R.id.image_view_info_back:
                onBackPressed();
                break;
            case R.id.image_view_info_close:
                intent = new Intent(getApplicationContext(), InfoActivity.class);
                intent.putExtra("EXIT_INFO_ACTIVITY", true);
                startActivity(intent);
                break;
            case R.id.text_view_eula:
                intent = new Intent(this, EulaActivity.class);
                // Passes this screen's TAG under fromWhere so the EULA screen receives the
                // caller's name.
                intent.putExtra("fromWhere", TAG);
                startActivity(intent);
                break;
            case R.id.text_view_open_source_license:
                startActivity(new Intent(this, OpenSourceActivity.class));
                break;
            case R.id.layout_icp_link:
                Logger.d(TAG, "onClick, R.id.layout_icp_link, https://beian.miit.gov.cn");
                // Hands the address to whichever installed app handles ACTION_VIEW for it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://beian.miit.gov.cn")));
                break;
            case R.id.text_view_harman_privacy_policy:
                onPrivacyClick();
                break;
            default:
                break;
        }
    }

    private void onPrivacyClick() {
        // Builds a Locale from the language code alone with no country or variant, e.g. "de"
        // becomes a plain German locale.
        Locale locale = new Locale(UiUtils.getCurrentLanguage(getApplicationContext()), "", "");
        String currentPrivacyUrl = LegalManager.INSTANCE.getLegalFileContent(getApplicationContext(), LegalConfig.Type.PRIVACY, locale);
        // TextUtils.isEmpty also covers null, so a missing document makes the tap do nothing.
        if (TextUtils.isEmpty(currentPrivacyUrl)) {
            return;
        }
        Intent intent = new Intent(getApplicationContext(), PrivacyWebActivity.class);
        // The web screen receives the content in KEY_PRIVACY_URL, plus a flag asking it to drop
        // its close icon.
        intent.putExtra("KEY_IS_REMOVE_CLOSE_ICON", true);
        intent.putExtra("KEY_PRIVACY_URL", currentPrivacyUrl);
        startActivity(intent);
    }

    /**
     * Maps the current language code to one of four legal languages: "zh" to CN, "de" to DE, "fr"
     * (the language of Locale.FRANCE) to FR, and any other code, e.g. "es", to EN.
     */
    public LegalConfig.Language getLegalLanguage() {
        String currentLanguage = UiUtils.getCurrentLanguage(LegalActivity.this);
        LegalConfig.Language language;
        if (java.util.Locale.CHINESE.getLanguage().equals(currentLanguage)) {
            language = LegalConfig.Language.CN;
        } else if (java.util.Locale.GERMAN.getLanguage().equals(currentLanguage)) {
            language = LegalConfig.Language.DE;
        } else if (java.util.Locale.FRANCE.getLanguage().equals(currentLanguage)) {
            language = LegalConfig.Language.FR;
        } else {
            language = LegalConfig.Language.EN;
        }
        return language;
    }

}
