/*
 * Shows the text of the bundled OpenSource.txt asset in a scrolling text view under a collapsing
 * toolbar, in the user's chosen language. Both toolbar navigation actions close the screen.
 */
package com.quavorio.jbl.portable.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.quavorio.jbl.portable.BaseActivity;
import com.quavorio.jbl.portable.BaseViewModelFactory;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.customviews.CollapsingToolBar;
import com.quavorio.jbl.portable.utils.ScreenUtil;
import com.quavorio.jbl.portable.utils.UiUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class OpenSourceActivity extends BaseActivity<OpenSourceActivityViewModel> {
    private TextView mTextView = null;
    private String mFile = "OpenSource.txt";
    private CollapsingToolBar collapsingToolBar;

    @Override
    protected OpenSourceActivityViewModel createViewModel() {
        BaseViewModelFactory factory = BaseViewModelFactory.getInstance();
        return new ViewModelProvider(getViewModelStore(), factory).get(OpenSourceActivityViewModel.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language is applied before setContentView, so the layout inflates after the locale
        // change.
        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this));
        setContentView(R.layout.open_source_activity);
        ScreenUtil.setStatusBarColor(this, getWindow(), ContextCompat.getColor(this, R.color.white), true);

        mTextView = (TextView) findViewById(R.id.text_view);

        collapsingToolBar = findViewById(R.id.collapsing_toolbar);
        collapsingToolBar.setDynamicStyleByLanguage(this, UiUtils.getCurrentLanguage(this));
        // Back and next both just finish, because this page has nowhere further to go.
        collapsingToolBar.setNavigationListener(new CollapsingToolBar.NavigationListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onNext() {
                finish();
            }
        });

        String title = getFromAssets(mFile);
        mTextView.setText(title);
    }

    @Override
    public void onChanged(Object o) {

    }

    // Get text file to string from assets
    private String getFromAssets(String fileName) {
        // Copies the asset into memory in 1024-byte chunks and decodes it with the platform
        // default charset. Any exception is swallowed, so the caller gets whatever was read so
        // far, which is empty if the open itself fails.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            InputStream inputStream = getAssets().open(fileName);

            byte[] buffer = new byte[1024];
            int len;

            // read returns -1 at end of stream; only len bytes are written, because the last chunk
            // is usually shorter than the buffer.
            while ((len = inputStream.read(buffer)) != -1) {

                outputStream.write(buffer, 0, len);

            }

            outputStream.close();
            inputStream.close();
        } catch (Exception e) {
        }

        return outputStream.toString();
    }
}
