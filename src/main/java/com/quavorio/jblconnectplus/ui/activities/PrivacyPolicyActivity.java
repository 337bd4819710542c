/*
 * Shows the privacy policy text. onCreate picks the text by region: Chinese, German and French
 * asset files, otherwise a copy in the app's private files with the bundled asset as fallback. If
 * the text contains one fixed data-protection address, setLinkedText makes that address a tappable
 * link opened with ACTION_VIEW. Of the two close controls, close_btn always finishes, while the
 * info close button returns to the legal page when the launching intent set fromWhere to
 * "LegalActivity".
 */
package com.quavorio.jblconnectplus.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.utils.StatusBarUtils;
import com.quavorio.jblconnectplus.helpers.DeviceImages2;
import com.quavorio.jbl.portable.utils.Clickable;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Locale;

public class PrivacyPolicyActivity extends AppCompatActivity {

    /**
     * Set in onCreate before setLinkedText or setText use it.
     */
    private TextView textView = null;
    /**
     * The same name is used for both the private file and the bundled asset.
     */
    private String policyFileName = "PrivacyPolicy.txt";
    /**
     * Replaced by the intent extra in onCreate; a missing extra makes it null, which
     * TextUtils.isEmpty handles.
     */
    private String fromWhere = "";
    private ImageView closeButton;

    /**
     * Copies an asset into memory in 1024-byte chunks and decodes it with the platform default
     * charset. If opening or reading throws, the exception is caught and whatever was read so far,
     * possibly "", is returned.
     */
    private String readAssetText(String fileName) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        try {
            InputStream is = getAssets().open(fileName);
            while (true) {
                len = is.read(buffer);
                if (len == -1) {
                    break;
                }
                os.write(buffer, 0, len);
            }
            os.close();
            is.close();
        } catch (Exception e) {
        }

        return os.toString();
    }

    /**
     * Reads from the app's private files directory; try-with-resources closes the stream. Any
     * failure, including a missing file, returns "" so onCreate can fall back to the asset.
     */
    private String readFileText(String fileName) {
        try (FileInputStream fis = openFileInput(fileName)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int result = -1;
            while ((result = fis.read(buf)) != -1) {
                bos.write(buf, 0, result);
            }
            byte[] byteData = bos.toByteArray();

            // new String(byte[]) decodes with the platform default charset.
            String content = new String(byteData);
            return content;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * True when the configuration locale's language code contains "zh", for example "zh".
     */
    private boolean isChineseLocale() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        return language.contains("zh");
    }

    /**
     * Wraps the first occurrence of subText in a Clickable span whose click opens subText as a
     * URI. The caller checks containment first, so indexOf cannot return -1 here.
     */
    private void setLinkedText(String subText, String mainText) {

        SpannableString formattedString =  new SpannableString(mainText);
        int startIndex = formattedString.toString().indexOf(subText);
        // For a 10-character subText found at index 40, the span covers 40..50.
        int endIndex = startIndex + subText.length();
        formattedString.setSpan(new Clickable(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // The matched text itself is the URI handed to whichever app handles ACTION_VIEW.
                intent.setData(Uri.parse(subText));
                startActivity(intent);
            }
        },getResources().getColor(R.color.text_color_light_black)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Needed so taps on the span reach its listener.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.parseColor("#00000000"));
        textView.setText(formattedString);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy_activity);
        StatusBarUtils.setStatusBarColor(this, getWindow(), ContextCompat.getColor(this, R.color.white), true);
        textView = (TextView) findViewById(R.id.text_view);

        closeButton = (ImageView)findViewById(R.id.close_btn);

        closeButton.setOnClickListener(backClickListener);
        findViewById(R.id.image_view_info_close).setOnClickListener(infoCloseClickListener);
        String content;
        // The region checks run in order, so a device matching more than one region gets the first
        // match's file.
        if (DeviceImages2.isChineseRegion(this))
            content = readAssetText("PrivacyPolicy_CN.txt");
        else if (DeviceImages2.isGermanRegion(this))
            content = readAssetText("PrivacyPolicy_DE.txt");
        else if (DeviceImages2.isFrenchRegion(this))
            content = readAssetText("PrivacyPolicy_FR.txt");
        else {
            // Prefer a locally stored copy of the policy, fall back to the bundled asset
            content = readFileText(policyFileName);
            // An empty result means the private file was absent, unreadable or empty.
            if (content.equalsIgnoreCase(""))
                content = readAssetText(policyFileName);
        }
        // Only this exact address is linked; any other address in the policy stays plain text.
        if (content.contains("http://ec.europa.eu/info/law/law-topic/data-protection_en")) {
            setLinkedText("http://ec.europa.eu/info/law/law-topic/data-protection_en", content);
        } else {
            textView.setText(content);
        }
        Intent intent = getIntent();
        if (intent != null) {
            // Read after the text is shown; only infoCloseClickListener uses it.
            fromWhere = intent.getStringExtra("fromWhere");
        }

    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener infoCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // isEmpty guards a null extra before equalsIgnoreCase, and the match ignores case.
            if (TextUtils.isEmpty(fromWhere) == false && fromWhere.equalsIgnoreCase("LegalActivity")) {
                DeviceImages2.openLegalPage(PrivacyPolicyActivity.this);
            } else {
                finish();
            }
        }
    };

}
