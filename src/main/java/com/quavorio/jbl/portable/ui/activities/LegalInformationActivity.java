/*
 * Welcome screen whose start button opens the privacy and EULA dialog. onCreate applies the stored
 * language, lifts the start button above the bottom system bar plus 50 dp, and gives the two texts
 * and the button the OpenSans-Regular typeface. One dialog instance is created on first tap and
 * reused afterwards. Pressing back ends the whole app process rather than just this screen.
 */
package com.quavorio.jbl.portable.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;

import com.quavorio.jbl.portable.BaseActivity;
import com.quavorio.jbl.portable.BaseViewModelFactory;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.fragments.PrivacyAndEulaDialogFragment;
import com.quavorio.jbl.portable.utils.FontUtil;
import com.quavorio.jbl.portable.utils.ScreenUtil;
import com.quavorio.jbl.portable.utils.UiUtils;
import com.quavorio.log.Logger;

public class LegalInformationActivity extends BaseActivity<LegalInformationActivityViewModel> {

    private static final String TAG = "LegalInformationActivity";
    private TextView welcomeTextView;
    private TextView welcomeDescTextView;
    private Button startButton;
    /**
     * Created lazily on the first tap and reused, so later taps show the same instance.
     */
    private PrivacyAndEulaDialogFragment dialogFragment = null;

    @Override
    protected LegalInformationActivityViewModel createViewModel() {
        return new ViewModelProvider(this.getViewModelStore(), BaseViewModelFactory.getInstance()).get(LegalInformationActivityViewModel.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate called");
        super.onCreate(savedInstanceState);

        UiUtils.changeLanguage(LegalInformationActivity.this, UiUtils.getCurrentLanguage(LegalInformationActivity.this));

        setContentView(R.layout.legal_information);
        // The bottom margin is the system bar inset plus dpToPx(50); with a 48 px inset and
        // dpToPx(50) giving 150 px, the margin is 198 px.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.btn_start), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.bottomMargin = insets.bottom + dpToPx(50);
            return WindowInsetsCompat.CONSUMED;
        });

        ScreenUtil.setStatusBarColor(this, getWindow(),
                ContextCompat.getColor(
                        this,
                        R.color.orange_dark_FF5201), false);

        welcomeTextView = findViewById(R.id.tv_welcome);
        welcomeTextView.setTypeface(FontUtil.getOpenSansTypeface(LegalInformationActivity.this, "OpenSans-Regular.ttf"));

        welcomeDescTextView = findViewById(R.id.tv_welcome_desc);
        welcomeDescTextView.setTypeface(FontUtil.getOpenSansTypeface(LegalInformationActivity.this, "OpenSans-Regular.ttf"));

        startButton = findViewById(R.id.btn_start);
        startButton.setTypeface(FontUtil.getOpenSansTypeface(LegalInformationActivity.this, "OpenSans-Regular.ttf"));
        startButton.setOnClickListener(this.onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // showNow commits the fragment transaction immediately, so isAdded is already true
            // after the first tap and a quick second tap cannot add the dialog twice.
            if(dialogFragment == null){
                dialogFragment = new PrivacyAndEulaDialogFragment();
            }
            if (!dialogFragment.isAdded()) {
                dialogFragment.showNow(getSupportFragmentManager(), "PrivacyAndEulaDialogFragment");
            }
        }
    };

    @Override
    public void onChanged(Object o) {
    }

    @Override
    public void onBackPressed() {
        // After normal back handling, the process kills itself and then exits, so no part of the
        // app stays running behind this screen.
        super.onBackPressed();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
