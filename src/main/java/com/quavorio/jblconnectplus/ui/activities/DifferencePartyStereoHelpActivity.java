/*
 * Shows a help text in a closable screen. onCreate reads the text from the app's internal file of
 * that name, and falls back to the bundled asset of the same name when that read yields an empty
 * string. The text goes into the text view only when it lacks one fixed URL. Both readers swallow
 * every exception and return what they have, so a missing file leads to the fallback rather than a
 * crash. setLinkText makes a URL inside a given text tappable and opens it in another app.
 */
package com.quavorio.jblconnectplus.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.utils.StatusBarUtils;
import com.quavorio.jbl.portable.utils.Clickable;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

public class DifferencePartyStereoHelpActivity extends AppCompatActivity {

    private TextView textView = null;
    /**
     * The same name is used both for the internal file and for the asset fallback.
     */
    private String fileName = "Difference_between_party_stereo_mode.txt";
    private ImageView closeButton;
    /**
     * Finishes the screen without setting any result.
     */
    private View.OnClickListener closeListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Copies the asset into memory in 1 KB chunks and decodes it with the platform default
     * charset. On any exception it returns the bytes read before the failure, so a missing asset
     * gives an empty string.
     */
    private String readAssetFile(String assetFileName){
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        try {
            InputStream inputStream = getAssets().open(assetFileName);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                result.write(buffer, 0, length);
            }
            result.close();
            inputStream.close();
        } catch (Exception e) {
        }
        return result.toString();
    }

    /**
     * Returns "" when the file cannot be opened or read; onCreate treats that as the signal to use
     * the asset.
     */
    private String readInternalFile(String internalFileName){
        String result = "";
        try {
            FileInputStream fis = openFileInput(internalFileName);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];

            for (int readNum; (readNum = fis.read(buffer)) != -1;) {
                bos.write(buffer, 0, readNum);
            }
            fis.close();
            byte[] bytes = bos.toByteArray();
            // Decodes with the platform default charset, the same as readAssetFile.
            result = new String(bytes);
        } catch (Exception e){
        }
        return result;
    }

    private void setLinkText(final String url, String text) {
        SpannableString ss = new SpannableString(text);
        // The span covers only the first occurrence of url, so url must appear in text for the
        // span bounds to be valid.
        int index = ss.toString().indexOf(url);
        ss.setSpan
                (
                        new Clickable
                                (
                                        new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                Intent intent = new Intent();
                                                intent.setAction(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse(url));
                                                // ACTION_VIEW with the parsed URL lets the system
                                                // choose an app that can open the link.
                                                startActivity(intent);
                                            }
                                        },

                                        getResources().getColor(R.color.text_color_light_black)
                                )
                        ,
                        index,
                        index + url.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
        // LinkMovementMethod is what routes taps to the clickable span; the transparent highlight
        // colour hides the press highlight.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setText(ss);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.how_to_nearby_speaker_activity);
        StatusBarUtils.setStatusBarColor(this, getWindow(),
                androidx.core.content.ContextCompat.getColor(this, R.color.gray_dee2e6), true);

        textView = (TextView)findViewById(R.id.text_view);
        closeButton = (ImageView) findViewById(R.id.close_btn);

        closeButton.setOnClickListener(closeListener);

        // Empty content, whether the file is missing or truly empty, selects the asset copy.
        String content = readInternalFile(fileName);
        if(content.equalsIgnoreCase("")) {
            content = readAssetFile(fileName);
        }

        // When the text contains this URL, the view keeps whatever text the layout already gave
        // it.
        if (!content.contains("http://ec.europa.eu/info/law/law-topic/data-protection_en")) {
            textView.setText(content);
        }
    }
}
