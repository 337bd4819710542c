/*
 * Shows the firmware-update success screen and, when the close or shadowLayout view is tapped,
 * sends the user to the dashboard that fits the device's chip family. onCreate applies the current
 * language, the layout, system-bar inset margins and click listeners, then calls the view model's
 * ensureDeviceStatus.
 */
package com.quavorio.jbl.portable.ui.activities.ota;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;

import com.quavorio.jbl.portable.BaseActivity;
import com.quavorio.jbl.portable.BaseViewModelFactory;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.activities.NewDashboardActivity;
import com.quavorio.jbl.portable.ui.activities.connect.plus.ConnectPlusDashboardActivity;
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity;
import com.quavorio.jbl.portable.utils.ScreenUtil;
import com.quavorio.jbl.portable.utils.UiUtils;
import com.quavorio.sdk.protocol4.cmd.PortableControl;
import com.quavorio.sdk.utils.DeviceUtils;

public class OTASuccessActivity extends BaseActivity<OTASuccessActivityViewModel> implements View.OnClickListener{
    private static final String TAG = "OTASuccessActivity";

    @Override
    @NonNull
    protected OTASuccessActivityViewModel createViewModel() {
        // The shared factory builds the view model, which is scoped to this activity's
        // ViewModelStore.
        ViewModelProvider provider = new ViewModelProvider(getViewModelStore(),
                BaseViewModelFactory.getInstance());
        return provider.get(OTASuccessActivityViewModel.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this));
        setContentView(R.layout.activity_ota_success);
        // Pushes the title bar below the status bar. The insets are consumed so that child views
        // do not pad again.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.titleBar), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            params.topMargin = systemBars.top;
            return WindowInsetsCompat.CONSUMED;
        });
        // Lifts the bottom layout above the navigation bar by the system-bar bottom inset.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.upgrade_info_bottom_layout), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            params.bottomMargin = systemBars.bottom;
            return WindowInsetsCompat.CONSUMED;
        });
        ScreenUtil.setStatusBarColor(this, getWindow(), ContextCompat.getColor(this, R.color.white), true);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.shadowLayout).setOnClickListener(this);
        viewModel.ensureDeviceStatus();
    }

    /**
     * Sets the firmware-upgraded flag before anything else. A null device just closes the screen.
     * CSR or QCC devices open the ConnectPlus dashboard, Vimicro or Actions devices open the new
     * dashboard, and others go back to the main tab. The device is passed by its connect address
     * under KEY_DEVICE_HOLDER, and finish removes this screen in every case.
     */
    private void gotoDashboard() {
        PortableControl.INSTANCE.setFirmwareUpgraded(true);
        if (mainDevice == null){
            finish();
            return;
        }
        // Requests the firmware version before navigating.
        PortableControl.INSTANCE.getFirmwareVersion(mainDevice, null,false);
        if (DeviceUtils.isCsrProduct(mainDevice) || DeviceUtils.isQccProduct(mainDevice)) {
            Intent intent = new Intent(this, ConnectPlusDashboardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());
            startActivity(intent);
        } else if (DeviceUtils.isVimicroOrActionsProduct(mainDevice)){
            Intent intent = new Intent(this, NewDashboardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());
            startActivity(intent);
        } else {
            MainTabActivity.backToMainTabActivity(getApplicationContext());
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.shadowLayout || v.getId() == R.id.close) {
            gotoDashboard();
        }
    }

    /**
     * Page-state changes are ignored on this screen.
     */
    @Override
    public void onChanged(@NonNull Object status) {

    }
}
