package com.quavorio.jbl.portable;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.quavorio.jbl.portable.ui.fragments.GrantLocationServiceFragment;
import com.quavorio.jbl.portable.ui.fragments.TurnOnBluetoothFragment;
import com.quavorio.jbl.portable.ui.fragments.permission.AccessPermissionFragment;
import com.quavorio.sdk.device.HmDevice;

/**
 * Base of the screens: creates the view model, finds the speaker named by the KEY_DEVICE_HOLDER
 * extra, hands both to the view model and forwards its page status to onChanged.
 */
public abstract class BaseActivity<T extends BaseViewModel> extends AppCompatActivity implements Observer<Object> {

    protected T viewModel;
    public HmDevice mainDevice;
    protected boolean bluetoothCheckEnabled = true;

    protected abstract T createViewModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = createViewModel();
        assignMainDevice();
        viewModel.init(this, mainDevice);
        viewModel.pageStatus.observe(this, this);
    }

    protected void assignMainDevice() {
        mainDevice = viewModel.getDevice(getIntent().getStringExtra("KEY_DEVICE_HOLDER"));
    }

    @Override
    public void onChanged(Object o) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // a screen that finished in onCreate (no device) is not resumed on a phone either
        if (isFinishing()) return;
        viewModel.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewModel.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewModel.onDestroy();
    }

    public int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public void showTitleBar(boolean show) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) return;
        if (show) {
            actionBar.show();
        } else {
            actionBar.hide();
        }
    }

    /**
     * Shows the screen with or without its title bar; called again when the pages put over it are
     * gone.
     */
    public void setupScreen(boolean showTitleBar) {
        showTitleBar(showTitleBar);
    }

    /**
     * Title bar with the title. The app's theme has no action bar, so only the title is kept and
     * the back key goes back (showBack and the callbacks need no bar of their own).
     */
    public void setupToolbar(boolean show, String title, boolean showBack, ToolbarCallbacks callbacks) {
        showTitleBar(show);
        setTitle(title);
    }

    /**
     * The title bar's events for a screen; none needs more than the defaults yet.
     */
    public interface ToolbarCallbacks {
    }

    /**
     * Puts the permission checklist over the screen in R.id.container; back removes it.
     */
    public void showAccessPermissionFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new AccessPermissionFragment())
                .addToBackStack(AccessPermissionFragment.class.getName())
                .commitAllowingStateLoss();
    }

    /**
     * Puts the turn-on-Bluetooth page over the screen in R.id.container; it pops itself once
     * Bluetooth is on.
     */
    public void showTurnBluetoothFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new TurnOnBluetoothFragment())
                .addToBackStack(TurnOnBluetoothFragment.TAG)
                .commitAllowingStateLoss();
    }

    public void setBluetoothCheckEnabled(boolean enabled) {
        bluetoothCheckEnabled = enabled;
    }

    /**
     * Puts the turn-on-location page over the screen in R.id.container.
     */
    public void showGrantLocationService() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new GrantLocationServiceFragment())
                .addToBackStack(GrantLocationServiceFragment.class.getName())
                .commitAllowingStateLoss();
    }

    /**
     * Takes the page that the show methods put over the screen away again.
     */
    public void dismissFragment() {
        getSupportFragmentManager().popBackStack();
    }
}
