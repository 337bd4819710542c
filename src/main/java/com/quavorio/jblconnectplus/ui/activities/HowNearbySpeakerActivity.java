/*
 * Shows nearby-speaker help text and makes an embedded data-protection address tappable. onCreate
 * reads the text from a file in app-private storage. When that read returns an empty string, it
 * falls back to the bundled asset of the same name. It then either sets the text plainly or passes
 * it to linkifyText. linkifyText wraps the first occurrence of the address in a Clickable span
 * that opens it with an ACTION_VIEW intent. The single close control finishes the activity.
 */
package com.quavorio.jblconnectplus.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.utils.StatusBarUtils;
import com.quavorio.jbl.portable.utils.Clickable;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/*
 * Shows the help text about nearby speakers.
 */
public class HowNearbySpeakerActivity extends AppCompatActivity {

    /**
     * The same name serves the private-storage file and the fallback asset, so a stored file takes
     * precedence over the bundled copy.
     */
    private String fileName = "Nearby_speaker_help.txt";
    private ImageView closeButton;
    private TextView textView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.how_to_nearby_speaker_activity);

        StatusBarUtils.setStatusBarColor(this, getWindow(), ContextCompat.getColor(this, R.color.gray_dee2e6), true);

        textView = (TextView) findViewById(R.id.text_view);
        closeButton = (ImageView) findViewById(R.id.close_btn);
        closeButton.setOnClickListener(closeListener);

        String text = readFileText(fileName);
        // An empty result means the private file was missing or unreadable. An existing but empty
        // file also triggers the asset fallback.
        if (text.equalsIgnoreCase("")) {
            text = readAssetText(fileName);
        }
        // Text containing the data-protection link is shown with that link made clickable.
        if (!text.contains("http://ec.europa.eu/info/law/law-topic/data-protection_en")) {
            textView.setText(text);
        } else {
            linkifyText("http://ec.europa.eu/info/law/law-topic/data-protection_en", text);
        }
    }

    private View.OnClickListener closeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    // Reads an asset into a string; on failure returns whatever was read so far.
    private String readAssetText(String fileName) {

        ByteArrayOutputStream bfWriter = new ByteArrayOutputStream();
        try {

            // A missing asset throws here before anything is written, so the method returns an
            // empty string.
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
        return bfWriter.toString();
    }

    // Reads a file from the app's private storage; empty string on failure.
    private String readFileText(String fileName) {

        try (FileInputStream fis = openFileInput(fileName)) {

            ByteArrayOutputStream bfWriter = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int read;
            while ((read = fis.read(buffer)) != -1) {
                bfWriter.write(buffer, 0, read);
            }

            byte[] fileBytes = bfWriter.toByteArray();
            // Decoding without an explicit charset uses the platform default, as readAssetText
            // does.
            String readString = new String(fileBytes);
            return readString;

        } catch (Exception e) {

        }
        return "";
    }

    private void linkifyText(String textToHighlight, String text) {
        SpannableString spannableString = new SpannableString(text);

        // indexOf finds only the first match; onCreate passes text already known to contain the
        // address, so startIndex is at least 0.
        int startIndex = spannableString.toString().indexOf(textToHighlight);

        spannableString.setSpan(new Clickable(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(textToHighlight));
                // The listener captures the address, and Uri.parse turns it into the intent data.
                startActivity(intent);
            }
        }, getResources().getColor(R.color.text_color_light_black)), startIndex, startIndex + textToHighlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Movement method and highlight are set before the text; LinkMovementMethod lets taps on
        // the text reach clickable spans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setText(spannableString);
    }
}
