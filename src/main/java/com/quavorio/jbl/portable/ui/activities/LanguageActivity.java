/*
 * Shows a vertical list of selectable display languages and logs an analytics event when a row is
 * tapped. onCreate applies the stored language, wires the back and close buttons, fills the row
 * list through initData and attaches a LanguageAdapter with this activity as its item listener.
 * Each tap logs the chosen title through the view model, then rebuilds every row's checked flag
 * from UiUtils.isLangSelected and hands the list back to the adapter, so the checks follow
 * whatever selection UiUtils reports. Swipe-back is switched off for this screen.
 */
package com.quavorio.jbl.portable.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.jbl.portable.BaseViewModelFactory;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.model.LanguageModel;
import com.quavorio.jbl.portable.ui.adapter.LanguageAdapter;
import com.quavorio.jbl.portable.ui.lib.SwipeBackActivity;
import com.quavorio.jbl.portable.utils.ScreenUtil;
import com.quavorio.jbl.portable.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class LanguageActivity extends SwipeBackActivity<LanguageActivityViewModel> implements View.OnClickListener, LanguageAdapter.OnItemClickListener {

    /**
     * Each entry becomes one row title, in this order, and the same string is the key passed to
     * UiUtils.isLangSelected and UiUtils.getFBLanguageByTitle, so a title must match what those
     * helpers expect.
     */
    private String[] languageArrays = new String[]{"English",
            "Français",
            "Español",
            "Deutsch",
            "Italiano",
            "日本語",
            "한국어",
            "P\u0443\u0441\u0441\u043a\u0438\u0439",
            "Português",
            "Nederlands",
            "中文"};
    private TextView title;
    private View container;
    private RecyclerView recycler_view;
    private LanguageAdapter adapter;
    /**
     * One list instance is kept for the whole activity; initData clears and refills it rather than
     * replacing it.
     */
    private List<LanguageModel> datas = new ArrayList<>();

    @Override
    protected LanguageActivityViewModel createViewModel() {
        return new ViewModelProvider(this.getViewModelStore(), BaseViewModelFactory.getInstance()).get(LanguageActivityViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so any resource change it makes is already in place when the
        // layout inflates.
        UiUtils.changeLanguage(LanguageActivity.this, UiUtils.getCurrentLanguage(LanguageActivity.this));
        setContentView(R.layout.activity_language);
        findViewById(R.id.image_view_info_back).setOnClickListener(this);
        findViewById(R.id.image_view_info_close).setOnClickListener(this);
        title = findViewById(R.id.title);
        container = findViewById(R.id.container);
        setSwipeBackEnabled(false);
        recycler_view = findViewById(R.id.recycler_view);

        // Must run before adapter.setDatas, otherwise the adapter would receive an empty list.
        initData();

        adapter = new LanguageAdapter(this);
        adapter.setDatas(datas);

        // Pushes the header down by the status bar height, e.g. a 24 px top inset gives a 24 px
        // top margin; returning CONSUMED keeps the insets from being passed on to child views.
        ViewCompat.setOnApplyWindowInsetsListener(container, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.topMargin = insets.top;
            return WindowInsetsCompat.CONSUMED;
        });

        // Lifts the list by the bottom system bar inset so its last row is not drawn under the
        // navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(recycler_view, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.bottomMargin = insets.bottom;
            return WindowInsetsCompat.CONSUMED;
        });

        ScreenUtil.setStatusBarColor(this, getWindow(),
                ContextCompat.getColor(this, R.color.white), true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler_view.setLayoutManager(layoutManager);
        adapter.setOnItemClickListener(this);
        recycler_view.setAdapter(adapter);
    }

    /**
     * Clears the list first, so repeated calls still yield exactly one row per title, eleven in
     * all, each with a freshly computed checked state.
     */
    private void initData() {
        datas.clear();
        for (String strTitle : languageArrays) {
            LanguageModel model = new LanguageModel();
            model.setmTitle(strTitle);
            model.setChecked(UiUtils.isLangSelected(this, strTitle));
            datas.add(model);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public int getEdge() {
        return 1;
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling the superclass, so no other back handling runs.
        finish();
    }


    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            case R.id.image_view_info_back:
                onBackPressed();
                break;
            // Instead of simply closing, starts InfoActivity with EXIT_INFO_ACTIVITY set to true.
            case R.id.image_view_info_close: {
                Intent intent = new Intent(getApplicationContext(), InfoActivity.class);
                intent.putExtra("EXIT_INFO_ACTIVITY", true);
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    public void onChanged(Object o) {

    }

    /**
     * Resets the title from its string resource and rebuilds the checked flags after logging, so
     * the screen shows the selection as UiUtils reports it after the tap.
     */
    @Override
    public void onItemClick(int position, LanguageModel model) {
        logChangeLanguage(model);

        title.setText(R.string.language);
        initData();
        adapter.setDatas(datas);
    }

    /**
     * Logs an analytics event for the selected language.
     *
     * @param model the selected language entry
     */
    private void logChangeLanguage(LanguageModel model) {
        Bundle args = new Bundle();
        args.putString("di_action_type", "change_language");
        // Converts the row's display title into the language value sent with the event.
        String language = UiUtils.getFBLanguageByTitle(model.getmTitle());
        args.putString("di_language", language);
        viewModel.logBundle("event_action", args);
    }
}
