/*
 * Shows the localized EULA under a collapsing toolbar, applying the current language before the
 * layout is inflated so its strings load in that language. onCreate asks the view model for the
 * text. Pairs arriving in onChanged, or through UpdateContentObserver, either set plain text or,
 * for UPDATE_LINK, turn the privacy-policy URL inside the text into a clickable span that opens it
 * with a VIEW intent. The toolbar's back and next actions both close the screen.
 */
package com.quavorio.jbl.portable.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.appbar.AppBarLayout;
import com.quavorio.jbl.portable.BaseActivity;
import com.quavorio.jbl.portable.BaseViewModelFactory;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.customviews.CollapsingToolBar;
import com.quavorio.jbl.portable.utils.Clickable;
import com.quavorio.jbl.portable.utils.ScreenUtil;
import com.quavorio.jbl.portable.utils.UiUtils;
import com.quavorio.log.Logger;

public class EulaActivity extends BaseActivity<EulaActivityViewModel> {

    private CollapsingToolBar collapsingToolBar;
    private TextView mTextView = null;

    @Override
    protected EulaActivityViewModel createViewModel() {
        return new ViewModelProvider(getViewModelStore(), BaseViewModelFactory.getInstance()).get(EulaActivityViewModel.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One language string drives both the page content and the toolbar style, so it is read
        // once and reused.
        String currentLanguage = UiUtils.getCurrentLanguage(this);
        //指定页面刷新界面内容的语言，第一时间
        UiUtils.changeLanguage(this, currentLanguage);
        setContentView(R.layout.eula_activity);
        ScreenUtil.setStatusBarColor(this, getWindow(), ContextCompat.getColor(this, R.color.white), true);
        mTextView = findViewById(R.id.text_view);
        viewModel.getContent(getApplicationContext());

        collapsingToolBar = findViewById(R.id.collapsing_toolbar);
        collapsingToolBar.setDynamicStyleByLanguage(this, currentLanguage);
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

        collapsingToolBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // The title is the same in both states; only the flag passed to setMultilineText
            // changes, true exactly when the offset's magnitude equals the full scroll range.
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                //如果折叠后的值等于appBar总的滚动区域，说明折叠了
                if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()){
                    String name = getResources().getString(R.string.eula_name);
                    collapsingToolBar.setMultilineText(name, true);
                }else {
                    String name = getResources().getString(R.string.eula_name);
                    collapsingToolBar.setMultilineText(name, false);
                }
            }
        });
    }

    @Override
    public void onChanged(@Nullable Object object) {
        // Only Pair values are handled, with both fields cast to String; keys are compared
        // ignoring case, and an unknown key leaves the text unchanged.
        if (object instanceof Pair) {
            Pair pair = (Pair) object;
            if (EulaActivityViewModel.UPDATE_LINK.equalsIgnoreCase((String) pair.first)) {
                showText("http://www.vendor.example/privacy-policy", (String) pair.second);
            } else if (EulaActivityViewModel.UPDATE_TEXT.equalsIgnoreCase((String) pair.first)) {
                updateText((String) pair.second);
            }
        }
    }

    /**
     * Typed form of the dispatch in onChanged, with the same two keys and the same actions.
     */
    private class UpdateContentObserver implements Observer<Pair<String, String>> {
        @Override
        public void onChanged(Pair<String, String> pair) {
            if (EulaActivityViewModel.UPDATE_LINK.equalsIgnoreCase(pair.first)) {
                showText("http://www.vendor.example/privacy-policy", pair.second);
            } else if (EulaActivityViewModel.UPDATE_TEXT.equalsIgnoreCase(pair.first)) {
                updateText(pair.second);
            }
        }
    }

    private void showText(String link, String content) {
        String TextViewIOS;
        Logger.d("eula", "eula test showText content = " + content);
        TextViewIOS = content;
        SpannableString spannableString = new SpannableString(TextViewIOS);
        // This is the first occurrence of the URL; the view model tags content UPDATE_LINK only
        // when it contains that same URL, so on this path the index is found.
        int urlIndex = spannableString.toString().indexOf(link);
        Clickable clickableSpan = new Clickable(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is handed to whatever app handles the VIEW action for that URL.
                Intent i = new Intent();
                i.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(link);
                i.setData(content_url);
                startActivity(i);
            }
        }, getResources().getColor(R.color.text_color_light_black));
        spannableString.setSpan(clickableSpan, urlIndex, urlIndex + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod a ClickableSpan never receives taps; the transparent
        // highlight keeps a tapped span from being tinted.
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mTextView.setHighlightColor(Color.TRANSPARENT);
        mTextView.setText(spannableString);
    }

    private void updateText(String content) {
        Logger.d("eula", "eula test updateText content = " + content);
        mTextView.setText(content);
    }

    private View.OnClickListener mBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
}
