package com.quavorio.jblconnectplus.mvvm.base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModel;

import com.quavorio.ble.jbllink.R;

/**
 * A screen with a view model, made by createViewModel before the screen's own onCreate goes on,
 * and a toolbar in its layout (toolbar): back, title, an extra mark and the end (help) button.
 */
public abstract class BaseActivity<VM extends ViewModel> extends AppCompatActivity {
    protected VM viewModel;

    public interface ActionListener {
        void onAction();
    }

    @NonNull
    protected abstract VM createViewModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = createViewModel();
    }

    /** The listener hears the back tap before the screen goes back; the end button calls onClickEnd. */
    public void setupToolbar(boolean showBack, String title, boolean showEnd, ActionListener listener) {
        View back = findViewById(R.id.image_view_back);
        back.setVisibility(showBack ? View.VISIBLE : View.GONE);
        back.setOnClickListener(v -> {
            listener.onAction();
            getOnBackPressedDispatcher().onBackPressed();
        });
        ((TextView) findViewById(R.id.toolbar_title_textview)).setText(title);
        View end = findViewById(R.id.image_view_settings_help);
        end.setVisibility(showEnd ? View.VISIBLE : View.GONE);
        end.setOnClickListener(this::onClickEnd);
    }

    public void showToolbar(boolean show) {
        findViewById(R.id.toolbar).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setToolbarExtraVisible(boolean visible) {
        findViewById(R.id.toolbar_logo_cross).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void onClickEnd(View view) {
    }
}
