/*
 * Shows a list of language names, each marked checked or not according to DisplayUtils, and reacts
 * when the adapter reports a new choice. onCreate builds the model list with loadLanguages before
 * the adapter exists, so the adapter starts from a filled list. onLanguageChanged calls
 * loadLanguages again, which rebuilds every checked flag, and then passes the same list back to
 * the adapter. The back icon finishes this screen, while the close icon goes through
 * DeviceImages2.closeScreen.
 */
package com.quavorio.jblconnectplus.reskin;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.utils.StatusBarUtils;
import com.quavorio.jblconnectplus.engine.model.LanguageModel;
import com.quavorio.jblconnectplus.util.Analytics;
import com.quavorio.jblconnectplus.helpers.DeviceImages2;
import com.quavorio.jblconnectplus.widgets.adapters.LanguageAdapter;
import com.quavorio.jblconnectplus.widgets.base.activities.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class LanguageActivity extends BaseActivity implements View.OnClickListener,LanguageAdapter.OnLanguageChangedListener {
    private static final String TAG = LanguageActivity.class.getSimpleName() + "aa";
    private TextView titleView;
    private RecyclerView recyclerView;
    private LanguageAdapter adapter;
    /**
     * One list instance is shared with the adapter for the life of the activity; loadLanguages
     * refills it rather than replacing it.
     */
    private List<LanguageModel> languageModels = new ArrayList<>();
    /**
     * Each entry is used as both the displayed title and the key passed to DisplayUtils, so the
     * strings must match what DisplayUtils expects.
     */
    private String[] languageNames = {"English","Français","Español","Deutsche","Italiano","日本語","한국어","русский","Português","Nederlands","中文"};
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        StatusBarUtils.setStatusBarColor(this, getWindow(), ContextCompat.getColor(this, R.color.white), true);

        findViewById(R.id.image_view_info_back).setOnClickListener(this);
        findViewById(R.id.image_view_info_close).setOnClickListener(this);

        // The title view is looked up with an id from the org.cocos2dx.lib R class rather than the
        // app's own R.
        titleView = findViewById(org.cocos2dx.lib.R.id.title);

        showToolbar(true);

        recyclerView = findViewById(R.id.recycler_view);
        loadLanguages();

        adapter = new LanguageAdapter(this);
        adapter.setLanguages(languageModels);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setLanguageChangedListener(this);
        recyclerView.setAdapter(adapter);

    }

    private void loadLanguages() {
        // Clearing first keeps repeated calls from appending a second set of 11 models.
        languageModels.clear();
        for (String language : languageNames) {
            LanguageModel model = new LanguageModel();
            model.setmTitle(language);
            // The checked flag is recomputed for every name on each load, so after a change only
            // the names DisplayUtils now reports as selected stay checked.
            model.setChecked(DisplayUtils.isLanguageSelected(this, language));
            languageModels.add(model);
        }
    }

    @Override
    public int getScreenType() {
        return 1;
    }

    @Override
    public void onLanguageChanged(int position, LanguageModel languageModel) {
        // The title text is set again from the string resource after a change.
        titleView.setText(R.string.language);
        loadLanguages();
        adapter.setLanguages(languageModels);

        // The event value is DisplayUtils' code for the chosen title, not the displayed title
        // itself.
        Analytics.logEvent("language_selection", DisplayUtils.formatLanguageCode(languageModel.getmTitle()));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Ids other than the two icons are ignored.
        switch (v.getId()){
            case R.id.image_view_info_back:
                onBackPressed();
                break;
            case R.id.image_view_info_close:
                DeviceImages2.closeScreen(this);
                break;
        }
    }
}
