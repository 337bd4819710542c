/*
 * Shows the zoom-scroll layout after applying the stored app language. It only looks up the title
 * bar and the ZoomScrollView and attaches no behavior to either.
 */
package com.quavorio.jbl.portable.ui.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.customviews.ZoomScrollView;
import com.quavorio.jbl.portable.utils.UiUtils;

public class ZoomScrollActivity extends AppCompatActivity {


    /**
     * Kept as a field but not read after its lookup.
     */
    private ZoomScrollView sc;
    private View title_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this));
        setContentView(R.layout.activity_zoom_scroll);
        title_layout = findViewById(R.id.title_layout);
        sc = findViewById(R.id.sc);
    }
}
