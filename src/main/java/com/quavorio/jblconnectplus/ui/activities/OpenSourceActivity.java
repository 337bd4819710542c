/*
 * Shows the open-source notices screen. onCreate reads the OpenSource.txt asset into a string and
 * puts it in a TextView. The close button finishes the activity, and the info icon hands off to
 * DeviceImages2.handleInfoClick.
 */
package com.quavorio.jblconnectplus.ui.activities;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.utils.StatusBarUtils;
import com.quavorio.jblconnectplus.helper.DeviceImages2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class OpenSourceActivity extends AppCompatActivity  {
    private ImageView closeButton;
    private TextView openSourceView = null;
    private String openSourceFileName = "OpenSource.txt";

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener infoCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DeviceImages2.handleInfoClick(OpenSourceActivity.this);
        }
    };

    /**
     * Copies the asset into memory in 1024-byte chunks until read returns -1, then turns the bytes
     * into a String with the platform default charset. Any exception is swallowed: a missing asset
     * gives an empty string, and a failure part way through gives whatever was already read.
     */
    private String readAssetFile(String fileName) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        try {
            AssetManager am = getAssets();
            InputStream is = am.open(fileName);

            int nRead;
            byte[] data = new byte[1024];
            while ((nRead = is.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
            }

            buffer.close();
            is.close();
        } catch (Exception e) {
        }

        return buffer.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_source_activity);

        // status bar
        StatusBarUtils.setStatusBarColor(this, getWindow(), ContextCompat.getColor(this, R.color.white), true);

        openSourceView = (TextView) findViewById(R.id.open_source_view);

        closeButton = (ImageView) findViewById(R.id.close_btn);
        closeButton.setOnClickListener(closeClickListener);

        findViewById(R.id.image_view_info_close).setOnClickListener(infoCloseClickListener);

        // The text is loaded on the main thread during onCreate, so the notices are in place when
        // the screen first draws.
        String openSource = readAssetFile(openSourceFileName);
        openSourceView.setText(openSource);
    }
}
