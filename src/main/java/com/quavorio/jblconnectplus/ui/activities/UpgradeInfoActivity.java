/*
 * Shows a firmware upgrade screen for the main connected device: the current and new versions, the
 * update size and date, and numbered release notes, with an upgrade button gated by battery level.
 * onCreate binds the views, fills them from the DeviceManager main device, then starts a
 * WhatsNewFetchTask for fresh notes. Device events from EventBus (registered in onResume,
 * unregistered in onDestroy) refresh the notes, recheck the battery gate, or leave the screen when
 * the link drops. Pressing upgrade swaps an UpgradingFragment into a container, unless the
 * device's role is not NORMAL, in which case a party boost dialog appears instead.
 */
package com.quavorio.jblconnectplus.ui.activities;

import androidx.transition.TransitionManager;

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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.utils.StatusBarUtils;
import com.quavorio.jblconnectplus.constants.AppConstants;
import com.quavorio.sdk.utils.DeviceRole;
import com.quavorio.jblconnectplus.core.events.DeviceEvent;
import com.quavorio.jblconnectplus.core.features.ProductFeatures;
import com.quavorio.jblconnectplus.core.listeners.DeviceEventListener;
import com.quavorio.jblconnectplus.core.log.DebugLog;
import com.quavorio.jblconnectplus.core.tasks.WhatsNewFetchTask;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.managers.EventBus;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.engine.model.WhatsNewUpdateModel;
import com.quavorio.jblconnectplus.logging.AppLogger;
import com.quavorio.jbl.portable.reskin.ActivityLifecycleMgr;
import com.quavorio.jblconnectplus.reskin.ProductListActivity;
import com.quavorio.jblconnectplus.ui.fragments.RestartFragment;
import com.quavorio.jblconnectplus.ui.fragments.UpgradingFragment;
import com.quavorio.jblconnectplus.util.Analytics;
import com.quavorio.jblconnectplus.util.DeviceImages;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UpgradeInfoActivity extends AppCompatActivity implements View.OnClickListener, DeviceEventListener {
    /**
     * Battery threshold in percent. The upgrade button is enabled only above it or while charging,
     * so exactly 30 counts as too low.
     */
    public static final int LOW_BATTERY_PERCENT = 30;
    private static final String TAG = UpgradeInfoActivity.class.getSimpleName();
    private TextView currentVersionText;
    private TextView newVersionText;
    private TextView sizeDateText;
    private TextView releaseNoteText;
    private TextView upgradeButton;
    private TextView chargingHintText;
    private ViewGroup contentLayout;
    private Dialog dialog;
    /**
     * Keeps the running fetch referenced. whatsNewKey is the product-derived key passed to it.
     */
    private WhatsNewFetchTask whatsNewTask;
    private String whatsNewKey;

    /**
     * Enables the button with the colored background and hides the hint when the device is
     * charging or above LOW_BATTERY_PERCENT. Otherwise it grays and disables the button and shows
     * the hint. For example, 31% unplugged enables it and 30% unplugged disables it. Does nothing
     * without a main device. View changes are posted with runOnUiThread, so they land on the main
     * thread whichever thread calls this.
     */
    private void updateUpgradeButtonState() {
        JBLDeviceModel masterDeviceModel = getMainDevice();
        if (masterDeviceModel == null) {
            return;
        }
        if (masterDeviceModel.isChargingState() || masterDeviceModel.getBatteryPercent() > LOW_BATTERY_PERCENT) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    upgradeButton.setBackgroundResource(R.drawable.rectangle_with_round_corner_left_red_right_orange);
                    chargingHintText.setVisibility(View.GONE);
                    upgradeButton.setEnabled(true);
                }
            });

        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    upgradeButton.setBackgroundResource(R.drawable.rectangle_with_round_corner_gray_left_light_right_deep);
                    chargingHintText.setVisibility(View.VISIBLE);
                    upgradeButton.setEnabled(false);
                }
            });

        }
    }

    private void updateUpgradeButtonBackground() {
        JBLDeviceModel masterDeviceModel = getMainDevice();
        if (masterDeviceModel == null || masterDeviceModel.isChargingState()) {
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
     * Returns null without a device, an empty string when the device has no firmware date, and
     * otherwise the date in English: abbreviated month, two-digit day, a comma and the year, with
     * no space after the comma. updateVersionViews treats both null and empty as a reason to skip
     * the size and date line.
     */
    private String getLastModifiedText() {
        JBLDeviceModel masterDeviceModel = getMainDevice();
        if (masterDeviceModel == null) {
            return null;
        }
        Date lastModifiedFirmwareDate = masterDeviceModel.getLastModifiedFirmwareDate();
        if (lastModifiedFirmwareDate == null) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy", Locale.ENGLISH);

        return sdf.format(lastModifiedFirmwareDate);
    }

    /**
     * Numbers each what's-new point from 1, one line per point, so ["Fix A", "Add B"] becomes "1.
     * Fix A\n2. Add B\n". Returns null when there is no device, no content or an empty point list,
     * which leaves the release note view blank.
     */
    private String buildWhatsNewText() {
        JBLDeviceModel masterDeviceModel = getMainDevice();
        if (masterDeviceModel == null) {
            return null;
        }
        StringBuffer updateTextBuilder = new StringBuffer();

        WhatsNewUpdateModel whatsNewContent = masterDeviceModel.getWhatsNewContent();
        if (whatsNewContent == null) {
            return null;
        }
        ArrayList<String> points = whatsNewContent.getPoints();
        if (points == null || points.isEmpty()) {
            return null;
        }
        for (int i = 0; i < points.size(); i++) {
            updateTextBuilder.append(i + 1).append(". ").append(points.get(i)).append("\n");
        }

        return updateTextBuilder.toString();
    }

    private String getDefaultWhatsNewText() {
        StringBuffer updateTextBuilder = new StringBuffer();
        updateTextBuilder
                .append("1. Improve the x x x x x x xx ").append("\n")
                .append("2. Refine x x x x x x x x x x").append("\n")
                .append("3.Tell  x x x x xx x").append("\n")
                .append("4. x x x x x x").append("\n")
                .append("5. x x x x x x x x  x x  x").append("\n")
        ;
        return updateTextBuilder.toString();
    }

    private String getCurrentFirmwareVersion() {
        JBLDeviceModel masterDeviceModel = getMainDevice();
        if (masterDeviceModel == null) {
            return null;
        }
        return masterDeviceModel.getmFirmwareVersion();
    }

    /**
     * Shared lookup for the main device used by the getters here. It returns null for a null
     * DeviceManager instance as well as for no main device.
     */
    private JBLDeviceModel getMainDevice() {
        DeviceManager deviceManager = DeviceManager.getInstance();
        if (deviceManager == null) {
            return null;
        }
        return deviceManager.getMainDevice();

    }

    private String getNewFirmwareVersion() {
        JBLDeviceModel masterDeviceModel = getMainDevice();
        if (masterDeviceModel == null) {
            return null;
        }
        String version = masterDeviceModel.getmUpdateFirmwareAvailable();

        DebugLog.log(TAG + " get new version 1 " + version);

        version = trimVersion(version);

        DebugLog.log(TAG + " get new version 2 " + version);

        return version == null ? null : "V" + version;
    }

    private String getUpdateSizeText() {
        JBLDeviceModel masterDeviceModel = getMainDevice();
        if (masterDeviceModel == null) {
            return null;
        }
        return masterDeviceModel.getmUpdateFirmwareAvailableSize();
    }

    /**
     * Fills the version texts, and each getter is called twice, reading the main device again each
     * time. An empty current version opens ProductListActivity on top of this screen without
     * finishing it. The new version and the size/date line are set only when their text is
     * non-empty, so otherwise the layout's own text stays.
     */
    private void updateVersionViews() {
        DebugLog.reset();
        if (!TextUtils.isEmpty(getCurrentFirmwareVersion())) {
            currentVersionText.setText(getString(R.string.current_firmware_version) + " " + getCurrentFirmwareVersion());
        }else{
            Intent productManual = new Intent(UpgradeInfoActivity.this, ProductListActivity.class);
            UpgradeInfoActivity.this.startActivity(productManual);
        }

        if (!TextUtils.isEmpty(getNewFirmwareVersion())) {
            DebugLog.log(TAG + " new firmware version is " + getNewFirmwareVersion());
            newVersionText.setText(getString(R.string.new_software_version) + " " + getNewFirmwareVersion());
        }

        if (!TextUtils.isEmpty(getLastModifiedText())) {
            sizeDateText.setText(getString(R.string.size_date, getUpdateSizeText(), getLastModifiedText()));
        }
    }

    /**
     * Picks the fetch language from the configuration locale: "zh" maps to "zh_cn", "pt" to
     * "pt_br", and any other language code is passed unchanged. It then runs the task for the
     * product's key. onDeviceEvent updates the release notes on WHATS_NEW_SUCCESS or FAIL.
     */
    private void requestWhatsNew() {
        ProductFeatures.init();
        if (DeviceManager.getInstance().getMainDevice() == null) {
            DebugLog.logError(TAG + " JBL Main device is null when trying to request whats new");
            return;
        }
        whatsNewKey = DeviceImages.getWhatsNewKey(DeviceManager.getInstance().getMainDevice().getProductId());
        if (getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("zh")) {
            whatsNewTask = new WhatsNewFetchTask(this, "zh_cn", whatsNewKey);
        } else if (getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("pt")) {
            whatsNewTask = new WhatsNewFetchTask(this, "pt_br", whatsNewKey);
        } else {
            whatsNewTask = new WhatsNewFetchTask(this, getResources().getConfiguration().locale.getLanguage(), whatsNewKey);
        }
        whatsNewTask.execute();

    }

    /**
     * Counts dots and, when there are more than three, drops the last dot and everything after it.
     * Only one part is removed, so "1.2.3.4.5.6" becomes "1.2.3.4.5". A version with three or
     * fewer dots is returned as given.
     */
    private String trimVersion(String version) {
        if (version == null) {
            return null;
        }
        int dotCount = 0;
        for (int i = 0; i < version.length(); i++) {
            if (version.charAt(i) == ".".charAt(0)) {
                dotCount++;
            }
        }
        if (dotCount > 3) {
            version = version.substring(0, version.lastIndexOf("."));
        }
        return version;
    }


    /**
     * Makes the container visible and replaces its content with UpgradingFragment. The transaction
     * goes on the back stack, so back returns to the info screen. commit() throws
     * IllegalStateException once the activity state is saved; that case is only logged.
     */
    private void showUpgradingFragment() {
        Analytics.trackScreen("Upgrade Screen", this);
        findViewById(R.id.upgrade_info_container).setVisibility(View.VISIBLE);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.upgrade_info_container, new UpgradingFragment(), "UpgradingSpeakerFragment");
        fragmentTransaction.addToBackStack("UpgradingSpeakerFragment");
        try {
            fragmentTransaction.commit();
        } catch (IllegalStateException e) {
            AppLogger.logError("UpgradingSpeakerFragment replaceFragmentNoAnimation IllegalStateException for " + TAG);
        }

    }

    public void registerForUpdates() {
        registerListener(this);
    }

    /**
     * Builds a non-cancelable alert from the custom layout, reusing the held Dialog if there is
     * one. "Got it" dismisses it and clears the field, so the next call creates a fresh one. Above
     * API 22 the title goes into the layout's title view; otherwise that view is hidden and the
     * dialog's own title is used.
     */
    public void showTurnOffPartyBoostDialog(){
        String title = getResources().getString(R.string.partyboost_mode_turn_off_hint_title);
        String message = getResources().getString(R.string.partyboost_mode_turn_off_hint_message);
        if (dialog == null) {
            dialog = new Dialog(this);
        }
        dialog.setContentView(R.layout.custom_alert_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        TextView titleTV = dialog.findViewById(R.id.custom_alert_dialog_title_text);
        TextView messageTV = dialog.findViewById(R.id.custom_alert_dialog_body_text);
        TextView gotItTV = dialog.findViewById(R.id.custom_alert_got_it);
        dialog.findViewById(R.id.custom_alert_dialog_icon).setVisibility(View.GONE);
        gotItTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog = null;
            }
        });
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            titleTV.setText(title);
        } else {
            titleTV.setVisibility(View.GONE);
            dialog.setTitle(title);
        }
        messageTV.setText(message);
        dialog.show();
    }


    /**
     * Returns false with no device or while charging. Otherwise it rewrites the hint to name the
     * device, relabels and grays the button, shows the hint and returns true. It does not change
     * whether the button is enabled.
     */
    public boolean updateChargingHint() {
        JBLDeviceModel masterDeviceModel = getMainDevice();
        if (masterDeviceModel == null || masterDeviceModel.isChargingState()) {
            return false;
        }
        chargingHintText.setText(getString(R.string.software_upgrade_unplug_msg) + " " + masterDeviceModel.getDeviceName() + " " + getString(R.string.to_continue));
        upgradeButton.setText(R.string.upgrade_follow_instruction);
        upgradeButton.setBackgroundResource(R.drawable.rectangle_with_round_corner_gray_left_light_right_deep);
        chargingHintText.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Removes this activity from ActivityLifecycleMgr before the default back handling pops
        // the upgrading fragment or finishes the activity.
        ActivityLifecycleMgr.getInstance().remove(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closing also removes the activity from ActivityLifecycleMgr, as onBackPressed does.
            case R.id.close:
                finishAfterTransition();
                ActivityLifecycleMgr.getInstance().remove(this);
                break;
            case R.id.upgrade:
                // A main device in any role other than NORMAL blocks the upgrade and shows the
                // party boost dialog. With no main device the upgrade proceeds.
                if (DeviceManager.getInstance().getMainDevice() != null && DeviceManager.getInstance().getMainDevice().getRole() != DeviceRole.NORMAL) {
                    showTurnOffPartyBoostDialog();
                    break;
                }
                showUpgradingFragment();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ugprade_info);
        //setting status bar
        StatusBarUtils.setStatusBarColor(this, getWindow(), androidx.core.content.ContextCompat.getColor(this, R.color.gray_dee2e6), true);
        findViewById(R.id.close).setOnClickListener(this);
        upgradeButton = (TextView) findViewById(R.id.upgrade);
        chargingHintText = (TextView) findViewById(R.id.upgrade_charging_hint_tv);
        contentLayout = (ViewGroup) findViewById(R.id.upgrade_info_content_layout);
        // Dims the button to half opacity while it is pressed or dragged and restores it on
        // release or cancel. Returning false lets the click listener still receive the tap.
        upgradeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE: {
                        v.setAlpha((float) 0.5);
                        break;
                    }
                    case MotionEvent.ACTION_DOWN: {
                        v.setAlpha((float) 0.5);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        v.setAlpha((float) 1.0);
                        break;
                    }
                }
                return false;
            }
        });
        upgradeButton.setOnClickListener(this);
        currentVersionText = (TextView) findViewById(R.id.current_version);
        newVersionText = (TextView) findViewById(R.id.new_version);
        sizeDateText = (TextView) findViewById(R.id.size_date);
        releaseNoteText = (TextView) findViewById(R.id.release_note);
        // The views must be bound before this. The notes first show whatever content the device
        // already holds, then requestWhatsNew fetches newer content.
        updateVersionViews();
        releaseNoteText.setText(buildWhatsNewText());
        requestWhatsNew();
        // Registration with DashboardActivityRef is skipped when it has no instance.
        if (DashboardActivityRef.getInstance() != null) {
            DashboardActivityRef.getInstance().registerListener(this);
        }
        Analytics.trackScreen("WhatsNew Screen", this);
        updateUpgradeButtonState();
    }

    @Override
    protected void onResume() {
        DebugLog.logError(TAG + " updateCurrentView onresume");
        super.onResume();
        // Device events reach onDeviceEvent from here until onDestroy unregisters this activity.
        registerForUpdates();
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void registerListener(DeviceEventListener listener) {
        EventBus.getInstance().register(listener);
    }

    @Override
    public void onDeviceEvent(DeviceEvent event) {
        switch (event.getType()) {
            case WHATS_NEW_SUCCESS: {
                String newContent = buildWhatsNewText();
                // Animates the layout as the notes text changes length.
                TransitionManager.beginDelayedTransition(contentLayout);
                releaseNoteText.setText(newContent);
                break;
            }
            case FAIL: {
                TransitionManager.beginDelayedTransition(contentLayout);
                releaseNoteText.setText(R.string.no_content_found_for_whats_new);
                break;
            }
            // There is no break here, so PLUGGED also logs the UNPLUGGED line, and both cases
            // recheck the battery gate.
            case BATTERY_STATUS_PLUGGED:
                DebugLog.logError(TAG + "---------------------BATTERY_STATUS_PLUGGED--------------------");
            case BATTERY_STATUS_UNPLUGGED:
                DebugLog.logError(TAG + "---------------------BATTERY_STATUS_UNPLUGGED--------------------");
                updateUpgradeButtonState();
                break;
            case BLUETOOTH_NOT_ENABLED:
            	// Opens the product list only when no device is connected.
            	if(!DeviceManager.getInstance().isConnected()){
            		startActivity(new Intent(this,ProductListActivity.class));
            	}
            	break;
            
            case A2DP_DISCONNECTED:
				DebugLog.logError(TAG + "---------------------OTA A2DP check ---A2DP disconnected--------------------");
				// With no connection this returns home. Otherwise it acts only when the container
				// holds RestartFragment: it asks the dashboard to show the failure fragment with
				// FAIL set to OTA_CONNECTION_FAILED and logs an ota_failed analytics event.
				if (!DeviceManager.getInstance().isConnected() || getSupportFragmentManager() == null) {
					DeviceImages.navigateToHome(this);

				} else {
					DebugLog.logError(TAG + "---------------------OTA A2DP check ---getSupportFragmentManager() != null--------------------");
					Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.upgrade_info_container);
					if (currentFragment != null && currentFragment instanceof RestartFragment) {
						DebugLog.logError(TAG + "---------------------OTA A2DP check ---instanceof RestartFragment--------------------");
						Bundle bundle = new Bundle();
						bundle.putString("FAIL", "OTA_CONNECTION_FAILED");
						if (DashboardActivityRef.getInstance() != null) {
							DashboardActivityRef.getInstance().replaceFragmentWithAnimation("DownloadUpgradeFailedFragment", bundle, true);
						}

						Map<String, String> events = new HashMap<>();
						// These defaults apply when the main device is gone, so the event always
						// carries both keys.
						String productName = AppConstants.UNKNOWN_PRODUCT_NAME;
						String oldVersion = AppConstants.UNKNOWN_FIRMWARE_VERSION;
						if (DeviceManager.getInstance().getMainDevice() != null) {
							productName = DeviceImages.getProductName(DeviceManager.getInstance().getMainDevice());
							oldVersion = DeviceImages.getFirmwareVersion(DeviceManager.getInstance().getMainDevice());
						}

						events.put("product_name", productName);
						events.put("firmware_version", oldVersion);

						Analytics.logEvent("ota_failed", events);
					}
				}
				break;
            default:
                break;
        }
    }
}
