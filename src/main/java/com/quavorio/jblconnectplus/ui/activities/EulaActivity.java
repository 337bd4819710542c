/*
 * Displays a license text chosen by locale, with an embedded privacy-policy address turned into a
 * tappable link. onCreate picks the text. Chinese, German and French locales read a per-language
 * asset. Every other locale first tries a same-named file in app-private storage and falls back to
 * the bundled asset when that read yields an empty string. If the chosen text contains the policy
 * address, linkifyText wraps it so a tap opens it through an ACTION_VIEW intent. Of the two close
 * controls, the info one consults the fromWhere extra to decide between opening the legal screen
 * and simply finishing.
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
import com.quavorio.jblconnectplus.utils.DeviceImages2;
import com.quavorio.jbl.portable.utils.Clickable;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/*
 * Shows the EULA (end user license agreement) text.
 */
public class EulaActivity extends AppCompatActivity {

    /**
     * Shared name of the private-storage file and the fallback asset, used only for locales other
     * than Chinese, German and French.
     */
    private String fileName = "EULA_JBLConnect_Android.txt";
    /**
     * Starts empty and is replaced from the launching intent's extra, which can be null when the
     * extra is absent; infoCloseListener reads it only at click time.
     */
    private String fromWhere = "";
    private ImageView closeButton;
    private TextView textView = null;

    /*
     * This method makes content of EULA
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eula_activity);

        StatusBarUtils.setStatusBarColor(this, getWindow(), ContextCompat.getColor(this, R.color.white), true);

        textView = (TextView) findViewById(R.id.text_view);
        closeButton = (ImageView) findViewById(R.id.close_btn);
        closeButton.setOnClickListener(closeListener);

        findViewById(R.id.image_view_info_close).setOnClickListener(infoCloseListener);

        String text = "";
        // The locale checks run in order, so a context matching more than one of them takes the
        // first match: Chinese, then German, then French.
        if (DeviceImages2.isChineseLocale(this)) {
            // For CN strings
            text = readAssetText("EULA_JBLConnect_Android_CN.txt");
        } else if (DeviceImages2.isGermanLocale(this)) {
            text = readAssetText("EULA_JBLConnect_Android_DE.txt");
        } else if (DeviceImages2.isFrenchLocale(this)) {
            text = readAssetText("EULA_JBLConnect_Android_FR.txt");
        } else {
            text = readFileText(fileName);
            // A missing or unreadable private file makes readFileText return an empty string, so
            // the bundled asset is read instead.
            if (text.equalsIgnoreCase("")) {
                text = readAssetText(fileName);
            }
        }
        // linkifyText is called only when the exact address occurs in the text, so its indexOf
        // result is never -1.
        if (text.contains("http://www.vendor.example/privacy-policy")) {
            linkifyText("http://www.vendor.example/privacy-policy", text);
        } else {
            textView.setText(text);
        }

        Intent intent = getIntent();
        if (intent != null) {
            fromWhere = intent.getStringExtra("fromWhere");
        }
    }

    private View.OnClickListener closeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener infoCloseListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // isEmpty also covers a null extra, so equalsIgnoreCase is never called on null; any
            // value other than LegalActivity, ignoring case, just closes this screen.
            if (!TextUtils.isEmpty(fromWhere) && fromWhere.equalsIgnoreCase("LegalActivity")) {
                DeviceImages2.openLegalInformation(EulaActivity.this);
            } else {
                finish();
            }
        }
    };

    // Reads an asset into a string; on failure returns whatever was read so far.
    private String readAssetText(String fileName) {

        // The buffer is declared outside the try so the return can still reach it after an
        // exception.
        ByteArrayOutputStream bfWriter = new ByteArrayOutputStream();
        try {

            InputStream in = getAssets().open(fileName);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bfWriter.write(buffer, 0, read);
            }

            bfWriter.close();
            in.close();
        } catch (Exception e) {

        }
        // toString decodes the collected bytes with the platform default charset.
        return bfWriter.toString();
    }

    // Reads a file from the app's private storage; empty string on failure.
    private String readFileText(String fileName) {

        // openFileInput throws when the file does not exist, which falls into the catch and yields
        // the empty string; try-with-resources closes the stream on both paths.
        try (FileInputStream fis = openFileInput(fileName)) {

            ByteArrayOutputStream bfWriter = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int read;
            while ((read = fis.read(buffer)) != -1) {
                bfWriter.write(buffer, 0, read);
            }

            byte[] fileBytes = bfWriter.toByteArray();
            String readString = new String(fileBytes);
            return readString;

        } catch (Exception e) {

        }
        return "";
    }

    private void linkifyText(String textToHighlight, String text) {
        SpannableString spannableString = new SpannableString(text);

        // Only the first occurrence is linked; a 10-character address found at index 50 gives a
        // span from 50 to 60.
        int startIndex = spannableString.toString().indexOf(textToHighlight);

        spannableString.setSpan(new Clickable(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(textToHighlight));
                startActivity(intent);
            }
        }, getResources().getColor(R.color.text_color_light_black)), startIndex, startIndex + textToHighlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(spannableString);
        // LinkMovementMethod lets taps inside the text reach clickable spans; the transparent
        // highlight hides the pressed color.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }
}
