/*
 * Shows the firmware upgrade screen for the connected speaker: current and new firmware versions,
 * update size and date, release notes, and an upgrade button that depends on battery level and
 * speaker role. onCreate fills the version views from the device model held by DeviceManager,
 * starts a WhatsNewFetchTask for the main device's product in the locale's language, and registers
 * with the dashboard activity as a state listener. Device events from EventBus drive later
 * changes: plug and unplug events re-check the upgrade button, and a whats-new success or failure
 * updates the release note text with an animated transition. Bluetooth-off or A2DP disconnection
 * opens the product list, and pressing upgrade opens OTAActivity unless the role check shows a
 * blocking dialog instead.
 */
package com.quavorio.jblconnectplus.ui.activities.ota;

import com.quavorio.jblconnectplus.engine.managers.EventBus;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.transition.TransitionManager;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.utils.StatusBarUtils;
import com.quavorio.sdk.utils.DeviceRole;
import com.quavorio.jblconnectplus.core.events.DeviceEvent;
import com.quavorio.jblconnectplus.core.features.ProductFeatures;
import com.quavorio.jblconnectplus.core.listeners.DeviceEventListener;
import com.quavorio.jblconnectplus.core.log.DebugLog;
import com.quavorio.jblconnectplus.core.tasks.WhatsNewFetchTask;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.managers.EventManager;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.engine.model.WhatsNewUpdateModel;
import com.quavorio.jblconnectplus.util.Analytics;
import com.quavorio.jblconnectplus.helpers.DeviceImages2;
import com.quavorio.jbl.portable.reskin.ActivityLifecycleMgr;
import com.quavorio.jblconnectplus.reskin.ProductListActivity;
import com.quavorio.jblconnectplus.ui.activities.DashboardActivityRef;
import com.quavorio.jblconnectplus.ui.fragments.AlertDialogFragment;
import com.quavorio.jblconnectplus.logging.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class OTAInfoActivity extends AppCompatActivity implements View.OnClickListener, DeviceEventListener {
    private static final String TAG = OTAInfoActivity.class.getSimpleName();
    /**
     * Compared with a strict greater-than in updateUpgradeButtonState, so a speaker at exactly
     * this percentage counts as low.
     */
    public static final int LOW_BATTERY_PERCENT = 30;
    private TextView currentVersionView;
    private TextView newVersionView;
    private TextView sizeDateView;
    private TextView releaseNoteView;
    /**
     * Assigned only when requestWhatsNew finds a main device; the fetched notes are read back from
     * the device model when a WHATS_NEW_SUCCESS event arrives.
     */
    private WhatsNewFetchTask whatsNewTask;
    /**
     * Derived from the main device's product id in requestWhatsNew and passed to the fetch task.
     */
    private String productKey;
    private TextView upgradeButton;
    private TextView chargingHintView;
    private ViewGroup upgradeInfoLayout;
    
    /**
     * Reused across showCustomAlertDialog calls until its got-it button dismisses it and clears
     * the field.
     */
    private Dialog customDialog;
    
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                // Besides finishing with a transition, the activity is removed from
                // ActivityLifecycleMgr's tracking.
                finishAfterTransition();
                
                ActivityLifecycleMgr.getInstance().remove(this);
                
                break;
            
            
            case R.id.upgrade:
                // Upgrading is blocked while the speaker is not in the normal role
                if (DeviceManager.getInstance().getMainDevice() != null && DeviceManager.getInstance().getMainDevice().getRole() != DeviceRole.NORMAL) {
                    showUpgradeBlockedDialog();
                } else {
                    // A null main device also reaches this branch, so the OTA screen opens when no
                    // main device is known.
                    gotoOtaActivity();
                    
                }
                break;
        }
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_ota_info);
        
        StatusBarUtils.setStatusBarColor(this, getWindow(), ContextCompat.getColor(this, R.color.white), true);
        
        findViewById(R.id.close).setOnClickListener(this);
        upgradeButton = findViewById(R.id.upgrade);
        chargingHintView = findViewById(R.id.upgrade_charging_hint_tv);
        upgradeInfoLayout = findViewById(R.id.upgrade_info_content_layout);
        // Dims the button to half opacity while pressed and restores full opacity on release or
        // cancel; returning false leaves the event unconsumed so the click listener still fires.
        upgradeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        v.setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setAlpha(1f);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1f);
                        break;
                }
                return false;
            }
        });
        upgradeButton.setOnClickListener(this);
        
        currentVersionView = findViewById(R.id.current_version);
        newVersionView = findViewById(R.id.new_version);
        sizeDateView = findViewById(R.id.size_date);
        releaseNoteView = findViewById(R.id.release_note);
        
        // Version views are filled from the device model's current state first; the release note
        // view is filled later by onDeviceEvent once the fetch reports back.
        updateVersionViews();
        getWhatsNewText();
        requestWhatsNew();
        
        // Registers as a state listener only when a dashboard activity reference exists.
        if (DashboardActivityRef.getActivity() != null) {
            DashboardActivityRef.getActivity().addStateListener(this);
        }
        
        Analytics.trackScreen("WhatsNew Screen", this);
        
        // Run last so the button matches the battery state at open; plug and unplug events keep it
        // current afterwards.
        updateUpgradeButtonState();
        
    }
    
    // Disables the upgrade button while the speaker is unplugged and its battery is low
    private void updateUpgradeButtonState() {
        JBLDeviceModel device = getConnectedDevice();
        // With no connected device the button keeps the state defined in the layout.
        if (device == null) {
            return;
        }
        
        // Example: charging at 10% enables the button, unplugged at 45% enables it, unplugged at
        // 30% disables it.
        if (device.isChargingState() || device.getBatteryPercent() > LOW_BATTERY_PERCENT) {
            // runOnUiThread runs the view changes at once on the main thread or posts them there
            // otherwise, so this method can be called from any thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    
                    findViewById(R.id.shadowLayout).setVisibility(View.VISIBLE);
                    upgradeButton.setBackgroundResource(R.drawable.rectangle_with_round_corner_left_red_right_orange);
                    chargingHintView.setVisibility(View.INVISIBLE);
                    findViewById(R.id.update_gray).setVisibility(View.GONE);
                    upgradeButton.setEnabled(true);
                }
            });
            
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    upgradeButton.setBackgroundResource(R.drawable.rectangle_with_round_corner_gray_left_light_right_deep);
                    chargingHintView.setVisibility(View.VISIBLE);
                    findViewById(R.id.update_gray).setVisibility(View.VISIBLE);
                    findViewById(R.id.shadowLayout).setVisibility(View.GONE);
                    upgradeButton.setEnabled(false);
                    
                }
            });
            
        }
    }
    
    /**
     * Unlike updateUpgradeButtonState, this only swaps the background and treats a missing device
     * like a charging one, giving the red-orange background; an unplugged device gets the gray one
     * whatever its battery level.
     */
    private void updateUpgradeButtonBackground() {
        JBLDeviceModel device = getConnectedDevice();
        if (device == null || (device != null && device.isChargingState())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    upgradeButton.setBackgroundResource(R.drawable.rectangle_with_round_corner_left_red_right_orange);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    upgradeButton.setBackgroundResource(R.drawable.rectangle_with_round_corner_gray_left_light_right_deep);
                }
            });
            
        }
    }
    
    /**
     * Returns null with no connected device and an empty string when the device has no firmware
     * date; both make updateVersionViews skip the size and date line.
     */
    private String getLastModifiedDateText() {
        JBLDeviceModel device = getConnectedDevice();
        if (device == null) {
            return null;
        }
        Date date = device.getLastModifiedFirmwareDate();
        
        if (date == null) {
            return "";
        }
        
        // The pattern gives an abbreviated English month, a two-digit day, a comma and a
        // four-digit year, with no space after the comma.
        return new SimpleDateFormat("MMM dd,yyyy", Locale.ENGLISH).format(date);
    }
    
    // Builds a numbered list of the release note points
    private String getWhatsNewText() {
        JBLDeviceModel device = getConnectedDevice();
        if (device == null) {
            return null;
        }
        StringBuffer whatsNewTextBuffer = new StringBuffer();
        WhatsNewUpdateModel whatsNewContent = device.getWhatsNewContent();
        if (whatsNewContent == null) {
            return null;
        }
        ArrayList<String> points = whatsNewContent.getPoints();
        // Null or empty points give null, the same as a missing device or content, and a TextView
        // given null text shows nothing.
        if (points == null || points.isEmpty()) {
            return null;
        }
        
        for (int i = 0; i < points.size(); i++) {
            // Example: points [A, B] give "1. A\n2. B\n", numbered from one, with a trailing
            // newline.
            whatsNewTextBuffer.append(i + 1).append(". ").append(points.get(i)).append("\n");
        }
        
        return whatsNewTextBuffer.toString();
    }
    
    /**
     * Fixed five-line text in the same numbered-line format that getWhatsNewText produces.
     */
    private String getDefaultWhatsNewText() {
        return new StringBuffer().append("1. Improve the x x x x x x xx ").append("\n").append("2. Refine x x x x x x x x x x").append("\n").append("3.Tell  x x x x xx x").append("\n").append("4. x x x x x x").append("\n").append("5. x x x x x x x x  x x  x").append("\n").toString();
    }
    
    private String getCurrentFirmwareVersion() {
        JBLDeviceModel device = getConnectedDevice();
        if (device == null) {
            return null;
        }
        return device.getmFirmwareVersion();
    }
    
    /**
     * Every device getter here goes through this, so each returns null when DeviceManager or its
     * connected device is absent; the role check and product key use the main device instead.
     */
    private JBLDeviceModel getConnectedDevice() {
        DeviceManager deviceManager = DeviceManager.getInstance();
        if (deviceManager == null) {
            return null;
        }
        return deviceManager.getConnectedDevice();
    }
    
    private String getNewFirmwareVersion() {
        JBLDeviceModel device = getConnectedDevice();
        if (device == null) {
            return null;
        }
        
        String largeVersion = device.getmUpdateFirmwareAvailable();
        
        DebugLog.log(TAG + " get new version 1 " + largeVersion);
        largeVersion = trimVersion(largeVersion);
        DebugLog.log(TAG + " get new version 2 " + largeVersion);
        return TextUtils.isEmpty(largeVersion) ? null : "V" + largeVersion;
    }
    
    private String getNewFirmwareSize() {
        JBLDeviceModel device = getConnectedDevice();
        if (device == null) {
            return null;
        }
        
        return device.getmUpdateFirmwareAvailableSize();
    }
    
    private void updateVersionViews() {
        // Clears the debug log before this pass writes new version entries.
        DebugLog.clear();
        // Without a current firmware version the product list is opened, but this activity is not
        // finished and the remaining views are still filled.
        if (!TextUtils.isEmpty(getCurrentFirmwareVersion())) {
            currentVersionView.setText(getString(R.string.current_firmware_version) + " " + getCurrentFirmwareVersion());
        } else {
            Intent intent = new Intent(this, ProductListActivity.class);
            startActivity(intent);
        }
        
        if (!TextUtils.isEmpty(getNewFirmwareVersion())) {
            DebugLog.log(TAG + " new firmware version is " + getNewFirmwareVersion());
            newVersionView.setText(getString(R.string.new_software_version) + " " + getNewFirmwareVersion());
        }
        // Only the date is checked; the size from getNewFirmwareSize goes into the string resource
        // as it stands.
        if (!TextUtils.isEmpty(getLastModifiedDateText())) {
            sizeDateView.setText(getString(R.string.size_date, getNewFirmwareSize(), getLastModifiedDateText()));
        }
    }
    
    // Fetches the release notes in the language of the current locale
    private void requestWhatsNew() {
        ProductFeatures.init();
        
        // Returns before any task is built when there is no main device, leaving whatsNewTask null
        // and the release notes unset.
        if (DeviceManager.getInstance().getMainDevice() == null) {
            DebugLog.logError(TAG + " JBL Main device is null when trying to request whats new");
            return;
        }
        
        productKey = DeviceImages2.getProductKey(DeviceManager.getInstance().getMainDevice().getProductId());
        
        // Chinese maps to zh_cn and Portuguese to pt_br whatever the region; other languages pass
        // their bare language code, for example de for a German locale.
        if (getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("zh")) {
            whatsNewTask = new WhatsNewFetchTask(this, "zh_cn" , productKey);
        } else if (getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("pt")) {
            whatsNewTask = new WhatsNewFetchTask(this, "pt_br" , productKey);
        }else {
            whatsNewTask = new WhatsNewFetchTask(this, getResources().getConfiguration().locale.getLanguage() , productKey);
            
        }
        
        whatsNewTask.execute();
        
    }
    
    // Drops the last segment of a version that has more than three dots
    private String trimVersion(String largeVersion) {
        if (largeVersion == null) {
            return null;
        }
        
        int dotCount = 0;
        for (int i = 0; i < largeVersion.length(); i++) {
            if (largeVersion.charAt(i) == ".".charAt(0)) {
                dotCount++;
            }
        }
        
        if (dotCount > 3) {
            return largeVersion.substring(0, largeVersion.lastIndexOf("."));
        }
        
        return largeVersion;
    }
    
    private void gotoOtaActivity() {
        Intent intent = new Intent(this, OTAActivity.class);
        startActivity(intent);
    }
    
    /**
     * Non-null while the blocked-upgrade dialog is shown, so showUpgradeBlockedDialog won't open a
     * second one; both callback paths reset it.
     */
    private AlertDialogFragment whatsNewDialog = null;
    
    /**
     * Returns true and switches to the unplug instructions when a connected device is not
     * charging; returns false and changes nothing when it is charging or there is no device. It
     * touches views directly, so it must run on the main thread.
     */
    public boolean showChargingHint() {
        JBLDeviceModel device = getConnectedDevice();
        if (device != null && !device.isChargingState()) {
            chargingHintView.setText(getString(R.string.software_upgrade_unplug_msg) + " " + device.getDeviceName() + " " + getString(R.string.to_continue));
            upgradeButton.setText(R.string.upgrade_follow_instruction);
            upgradeButton.setBackgroundResource(R.drawable.rectangle_with_round_corner_gray_left_light_right_deep);
            chargingHintView.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }
    
    public void showUpgradeBlockedDialog() {
        if (whatsNewDialog == null) {
            whatsNewDialog = new AlertDialogFragment();
            whatsNewDialog.setTitle(getString(R.string.partyboost_mode_turn_off_hint_title));
            whatsNewDialog.setContentText(getString(R.string.partyboost_mode_turn_off_hint_message));
            whatsNewDialog.setPositiveButton(getString(R.string.got_it));
            whatsNewDialog.setNegativeButton(getString(R.string.cancel));
            whatsNewDialog.setDismissible(false);
            whatsNewDialog.setCallback(new AlertDialogFragment.Callback() {
                @Override
                public void onConfirm() {
                    // Confirm dismisses the dialog explicitly; onSubConfirm only clears the field.
                    whatsNewDialog.dismiss();
                    whatsNewDialog = null;
                }
                
                @Override
                public void onSubConfirm() {
                    whatsNewDialog = null;
                }
            });
            whatsNewDialog.show(getSupportFragmentManager(), "otaSuccess");
        }
        
    }
    
    @Override
    protected void onResume() {
        DebugLog.logError(TAG + " updateCurrentView onresume");
        super.onResume();
        // Registers on every resume but unregisters only in onDestroy, so events keep arriving
        // while the screen is paused.
        registerListener();
        
    }
    
    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }
    
    public void registerListener() {
        registerListener(this);
    }
    
    /**
     * Reuses an existing Dialog but reapplies the layout, texts and listener on every call; the
     * icon is hidden and the dialog closes only through its got-it button.
     */
    public void showCustomAlertDialog() {
        String dialogTitle = getResources().getString(R.string.partyboost_mode_turn_off_hint_title);
        String dialogMessage = getResources().getString(R.string.partyboost_mode_turn_off_hint_message);
        
        if (customDialog == null) {
            customDialog = new Dialog(this);
        }
        
        customDialog.setContentView(R.layout.custom_alert_dialog);
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.setCancelable(false);
        
        TextView title = (TextView) customDialog.findViewById(R.id.custom_alert_dialog_title_text);
        TextView dialogText = (TextView) customDialog.findViewById(R.id.custom_alert_dialog_body_text);
        TextView gotit = (TextView) customDialog.findViewById(R.id.custom_alert_got_it);
        
        customDialog.findViewById(R.id.custom_alert_dialog_icon).setVisibility(View.GONE);
        
        gotit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                customDialog = null;
            }
        });
        
        // On API 23 and above the title goes in the layout's text view; on 22 and below that view
        // is hidden and the dialog's window title is used instead.
        if (Build.VERSION.SDK_INT > 22) {
            
            title.setText(dialogTitle);
        } else {
            title.setVisibility(View.GONE);
            customDialog.setTitle(dialogTitle);
        }
        
        dialogText.setText(dialogMessage);
        
        customDialog.show();
    }
    
    @Override
    public void registerListener(DeviceEventListener listener) {
        EventBus.getInstance().register(listener);
    }
    
    @Override
    public void onDeviceEvent(DeviceEvent event) {
        Logger.log(TAG, event.getType().toString());
        switch (event.getType()) {
            
            // Both battery transitions run the same check, since either can flip the enabled
            // state.
            case BATTERY_STATUS_PLUGGED:
                updateUpgradeButtonState();
                break;
            case BATTERY_STATUS_UNPLUGGED:
                updateUpgradeButtonState();
                break;
            // Bluetooth-off and A2DP disconnection both open the product list without finishing
            // this screen.
            case BLUETOOTH_NOT_ENABLED:
                Intent intent = new Intent(this, ProductListActivity.class);
                startActivity(intent);
                break;
            case A2DP_DISCONNECTED:
                Intent iProductList = new Intent(this, ProductListActivity.class);
                startActivity(iProductList);
                break;
            case WHATS_NEW_SUCCESS:
                String newWhatsNewText = getWhatsNewText();
                // beginDelayedTransition is called before setText so the layout change caused by
                // the new text is animated.
                TransitionManager.beginDelayedTransition(upgradeInfoLayout);
                releaseNoteView.setText(newWhatsNewText);
                break;
            // On a fetch failure a fixed no-content message replaces the notes.
            case FAIL:
                TransitionManager.beginDelayedTransition(upgradeInfoLayout);
                releaseNoteView.setText(R.string.no_content_found_for_whats_new);
                break;
            
        }
    }
}
