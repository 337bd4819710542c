/*
 * Shows the firmware update failure screen and routes the user onward from it. On creation it
 * reads whether the failure came from a disconnect and fits the title bar and bottom layout to the
 * system bars. When the Bluetooth adapter reports disabled, it asks the device connector to
 * disconnect the main device or, lacking one, the scanned device whose MAC came in the intent. The
 * close and shadowLayout buttons pick a destination from the disconnect flag, the connection
 * state, the radio feature and the battery level. The view model's PAGE_GO_DASHBOARD status,
 * posted after a disconnect, moves on to ConnectingActivity.
 */
package com.quavorio.jbl.portable.ui.activities.ota;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;

import com.quavorio.jbl.portable.BaseActivity;
import com.quavorio.jbl.portable.BaseViewModelFactory;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.activities.ConnectingActivity;
import com.quavorio.jbl.portable.ui.activities.NewDashboardActivity;
import com.quavorio.jbl.portable.ui.activities.connect.plus.ConnectPlusDashboardActivity;
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity;
import com.quavorio.jbl.portable.utils.ScreenUtil;
import com.quavorio.jbl.portable.utils.UiUtils;
import com.quavorio.log.Logger;
import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.connect.DeviceConnector;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.scan.ScanManager;
import com.quavorio.sdk.utils.DeviceUtils;

public class OTAFailActivity extends BaseActivity<OTAFailActivityViewModel> implements View.OnClickListener {
    private static final String TAG = "OTAFailActivity";
    /**
     * Holds BluetoothAdapter.isEnabled() as read in onCreate; it is false until then.
     */
    private Boolean isBluetoothDisabled;
    /**
     * True when the intent extra "KEY_DICONNECTED_OTA_FAILED" was set; it sends both buttons to
     * gotoMainTab regardless of connection state.
     */
    private Boolean failedByDisconnected;

    public OTAFailActivity() {
        isBluetoothDisabled = false;
        failedByDisconnected = false;
    }

    @Override
    protected OTAFailActivityViewModel createViewModel() {
        return new ViewModelProvider(getViewModelStore(), BaseViewModelFactory.getInstance()).get(OTAFailActivityViewModel.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this));
        setContentView(R.layout.activity_ota_fail);
        // A missing extra defaults to false, so an intent without it is handled as a failure not
        // caused by a disconnect.
        failedByDisconnected = getIntent().getBooleanExtra("KEY_DICONNECTED_OTA_FAILED", false);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.titleBar), (v, insets) -> {
            Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            lp.topMargin = statusBars.top;
            return WindowInsetsCompat.CONSUMED;
        });
        // Lifts the bottom layout above the navigation bar by setting its bottom margin to the
        // system-bar bottom inset.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.upgrade_info_bottom_layout), (v, insets) -> {
            Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            lp.bottomMargin = statusBars.bottom;
            return WindowInsetsCompat.CONSUMED;
        });
        Logger.d(TAG, "ota test OTAFailActivity onCreate");
        ScreenUtil.setStatusBarColor(this, getWindow(), ContextCompat.getColor(this, R.color.white), true);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.shadowLayout).setOnClickListener(this);
        isBluetoothDisabled = BluetoothAdapter.getDefaultAdapter().isEnabled();
        Logger.d(TAG, "bluetooth status == " + isBluetoothDisabled);

        // Runs only when the adapter reported not enabled, since the stored value is the result of
        // isEnabled().
        if (!isBluetoothDisabled) {
            if (null != mainDevice) {
                DeviceConnector connector = DeviceMgr.INSTANCE.getDeviceConnector(mainDevice);
                if (null != connector) {
                    connector.disconnect(mainDevice);
                }
            } else {
                // Without a main device, the target comes from the MAC passed as
                // "KEY_PRIMARY_MAC_ADDRESS". The first scanned device whose MAC equals it exactly,
                // with case counting, is used; an unmatched MAC leaves nothing to disconnect.
                String deviceMacAddress = getIntent().getStringExtra("KEY_PRIMARY_MAC_ADDRESS");
                ScanManager scanManager = DeviceMgr.INSTANCE.getScanManager();
                Logger.d(TAG, "received mac address:: " + deviceMacAddress);
                if (scanManager != null) {
                    HmDevice device = scanManager.getDeviceList().stream()
                            .filter(p -> p.getDeviceMAC().equals(deviceMacAddress))
                            .findFirst().orElse(null);

                    if (device != null) {
                        Logger.d(TAG, "device found and resetting:: " + device.getDeviceMAC());

                        DeviceConnector connector = DeviceMgr.INSTANCE.getDeviceConnector(device);
                        if (null != connector) {
                            connector.disconnect(device);
                        }
                    }
                }
            }
        }
    }

    /**
     * Each of these three helpers passes the main device's connect address as "KEY_DEVICE_HOLDER"
     * and finishes this screen, so each needs mainDevice to be non-null.
     */
    private void gotoDashboard() {
        Intent intent = new Intent(this, NewDashboardActivity.class);
        intent.putExtra("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());
        startActivity(intent);
        finish();
    }

    private void gotoOTAPage() {
        Intent intent = new Intent(this, OTAActivity.class);
        intent.putExtra("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());
        startActivity(intent);
        finish();
    }

    private void gotoOTAInfoPage() {
        Intent intent = new Intent(this, OTAInfoActivity.class);
        intent.putExtra("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The order of checks matters. A disconnect failure or an absent or disconnected
            // device goes to gotoMainTab first. A connected radio-capable device is disconnected
            // through the view model, whose listener then posts the next page. Any other device
            // just closes this screen.
            case R.id.close:
                if (failedByDisconnected || mainDevice == null || !mainDevice.isConnected()) {
                    gotoMainTab();

                } else if (DeviceUtils.isSupportedFeature(mainDevice.getDevicePid(), "RADIO_SUPPORT")) {
                    viewModel.switchConnection();
                } else {
                    finishAfterTransition();
                }
                break;
            case R.id.shadowLayout:
                // Retry is only offered to a device that is still connected and did not fail by
                // disconnect.
                if (failedByDisconnected || mainDevice == null || !mainDevice.isConnected()) {
                    gotoMainTab();
                } else {
                    clickRetry();
                }
                break;
        }
    }

    private void clickRetry() {
        if (mainDevice == null) {
            Logger.d(TAG, "clickRetry on main device null");
            return;
        }
        // Unknown battery info, a charging speaker or a level above 30 go straight to the update.
        // For example, level 31 while not charging retries the update, while level 30 while not
        // charging shows the info page instead.
        if (mainDevice.getBatteryInfo() == null || mainDevice.getBatteryInfo().isMasterCharging() || mainDevice.getBatteryInfo().getMasterLevel() > 30) {
            gotoOTAPage();
        } else {
            gotoOTAInfoPage();
        }
    }

    @Override
    public void onChanged(Object arg) {
        // The flag set here is the same extra this screen reads in onCreate, marking that the
        // update failed by disconnect.
        if (OTAFailActivityViewModel.PAGE_GO_DASHBOARD.equals(arg)) {
            Logger.d(TAG, "ota test PAGE_OTA_FAILED_A2DP_DISCONNECTED");
            Intent intent = new Intent(this, ConnectingActivity.class);
            intent.putExtra("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());
            intent.putExtra("KEY_DICONNECTED_OTA_FAILED", true);
            startActivity(intent);
            finish();
        } else if (OTAFailActivityViewModel.PAGE_GO_PRODUCT_LIST.equals(arg)) {
            // no action for this page status
        }
    }

    private void gotoMainTab() {
        // Picks the dashboard by chip family. CSR or QCC devices open ConnectPlusDashboardActivity
        // and Vimicro or Actions devices open NewDashboardActivity, each in a new task with the
        // connect address; anything else returns to the main tab. This screen finishes in every
        // case.
        if (DeviceUtils.isCsrProduct(mainDevice) || DeviceUtils.isQccProduct(mainDevice)) {
            Intent newIntent = new Intent(this, ConnectPlusDashboardActivity.class);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            newIntent.putExtra("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());
            startActivity(newIntent);
        } else if (DeviceUtils.isVimicroOrActionsProduct(mainDevice)) {
            Intent newIntent = new Intent(this, NewDashboardActivity.class);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            newIntent.putExtra("KEY_DEVICE_HOLDER", mainDevice.getConnectAddress());
            startActivity(newIntent);
        } else {
            MainTabActivity.backToMainTabActivity(getApplicationContext());
        }
        finish();
    }
}
