/*
 * Shows firmware-upgrade details for the device that BackgroundServiceManager reports as current,
 * and decides whether the upgrade may start. onCreate binds the views, takes one snapshot of the
 * device into upgradeInfo, fills the text views from it and then registers one receiver for two
 * actions. Plug-state broadcasts switch the upgrade button between enabled and disabled. The
 * "exist_service" broadcast, which this screen also sends itself on close or back, finishes every
 * registered instance. Pressing upgrade while not charging requires at least 30 percent battery;
 * otherwise control passes to SilentOTAFinishActivity.
 */
package com.quavorio.jblconnectplus.bgservice.silentota;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.utils.StatusBarUtils;
import com.quavorio.jblconnectplus.bgservice.BackgroundServiceManager;
import com.quavorio.jblconnectplus.bgservice.DeviceInfo;
import com.quavorio.jblconnectplus.core.log.DebugLog;
import com.quavorio.jblconnectplus.engine.model.WhatsNewUpdateModel;
import com.quavorio.jblconnectplus.logging.AppLogger;
import com.quavorio.jbl.portable.reskin.ActivityLifecycleMgr;
import com.quavorio.jblconnectplus.reskin.ProductListActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SilentUpgradeInfoActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String logTag = SilentUpgradeInfoActivity.class.getSimpleName();
    private TextView currentVersionView;
    private TextView newVersionView;
    private TextView sizeDateView;
    private TextView releaseNoteView;
    private TextView upgradeButton;

    /**
     * Snapshot taken once in onCreate and not refreshed. While it is null every getter below
     * returns null and needsCharging returns false.
     */
    private DeviceInfo upgradeInfo;
    private TextView upgradeChargingHintView;
    /**
     * Set by registerPlugReceiver so that onDestroy unregisters only a receiver that was actually
     * registered.
     */
    private boolean receiverRegistered = false;

    @Override
    public void onBackPressed() {
        // The receiver registered in onCreate also listens for this action, so closing here also
        // finishes any other instance still showing.
        exitService();
        finish();
        super.onBackPressed();
    }

    /**
     * Sends an implicit broadcast; the only handler shown here is plugStateReceiver, which reacts
     * by calling finish.
     */
    private void exitService() {
        AppLogger.info(logTag + " exitService.");
        sendBroadcast(new Intent("exist_service"));
    }

    /**
     * Returns null without a device and "" without a release date. Otherwise it gives an English
     * month abbreviation, two-digit day, a comma and a four-digit year with no space.
     * Locale.ENGLISH keeps the month name English whatever the phone's language.
     */
    private String getFormattedDate() {
        if (upgradeInfo == null) {
            return null;
        }
        Date date = upgradeInfo.getReleaseDate();
        if (date == null) {
            return "";
        }
        SimpleDateFormat sf = new SimpleDateFormat("MMM dd,yyyy", Locale.ENGLISH);
        return sf.format(date);
    }

    /**
     * Prefixes each point with its 1-based index and no separator, one point per line; points
     * ["Fix", "Add"] give "1Fix\n2Add\n". Returns null when there is no device, no model or no
     * points, and updateInfoViews then shows the placeholder text.
     */
    private String buildReleaseNotes() {
        if (upgradeInfo == null) {
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer();
        WhatsNewUpdateModel updateModel = upgradeInfo.getWhatsNewModel();

        if (updateModel == null) {
            return null;
        }

        ArrayList<String> lists = updateModel.getPoints();

        if (lists == null || lists.isEmpty()) {
            return null;
        }
        for (int j = 0; j < lists.size(); j++) {
            stringBuffer.append(j + 1).append(lists.get(j)).append("\n");
        }
        return stringBuffer.toString();
    }

    private String getCurrentVersion() {
        if (upgradeInfo == null) {
            return null;
        }
        return upgradeInfo.getFirmwareVersion();
    }

    /**
     * Returns null when the manager singleton is not available, which leaves upgradeInfo null.
     */
    private DeviceInfo fetchUpgradeInfo() {
        BackgroundServiceManager instance = BackgroundServiceManager.getInstance();
        if (instance == null) {
            return null;
        }
        return instance.getCurrentDevice();
    }

    private String getNewVersion() {
        if (upgradeInfo == null) {
            return null;
        }
        // The raw server version is logged before and after trimVersion so that any shortening can
        // be seen in the logs.
        String ordinal = upgradeInfo.getServerVersion();
        DebugLog.debug(logTag + " get new version 1 " + ordinal);
        String version = trimVersion(ordinal);
        DebugLog.debug(logTag + " get new version 2 " + version);
        return version;
    }


    private String getFirmwareSize() {
        if (upgradeInfo == null) {
            return null;
        }
        return upgradeInfo.getFirmwareSize();
    }

    private void updateInfoViews() {
        DebugLog.trace();
        // Each view is written only when its value is non-empty, so an absent value leaves the
        // layout's own text. An empty current version opens the product list, but this method
        // still goes on filling the remaining views.
        if (!TextUtils.isEmpty(this.getCurrentVersion())) {
            currentVersionView.setText(getString(R.string.current_firmware_version) + " " + this.getCurrentVersion());
        } else {
            startActivity(new Intent(this, ProductListActivity.class));
        }
        if (!TextUtils.isEmpty(this.getNewVersion())) {
            newVersionView.setText(getString(R.string.speaker_firmware_update_textView) + " " + this.getNewVersion());
        }
        DebugLog.debug(logTag + " getSize(): " + getFirmwareSize() + " formatDate(): " + getFormattedDate());
        // The size and date line depends only on the date being non-empty; the size is passed
        // through as returned.
        if (!TextUtils.isEmpty(this.getFormattedDate())) {
            sizeDateView.setText(getString(R.string.size_date, this.getFirmwareSize(), this.getFormattedDate()));
        }

        String notes = this.buildReleaseNotes();
        if (notes == null) {
            releaseNoteView.setText(R.string.no_content_found_for_whats_new);
        } else {
            releaseNoteView.setText(notes);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                exitService();
                finish();
                ActivityLifecycleMgr.getInstance().remove(this);
                break;
            case R.id.upgrade:
                // The battery level is checked only when the device reports it is not charging. A
                // charging device, or a null snapshot, goes straight to the upgrade.
                if (needsCharging()) {
                    boolean flag = isBatteryLevelEnough();

                    if (flag == false) {
                        showUnplugState();
                        return;
                    }
                }
                // Restores the enabled red/orange button before leaving, undoing any earlier
                // unplugged state.
                showPluggedState();
                startUpgrade();
        }
    }

    private void initViews() {
        findViewById(R.id.close).setOnClickListener(this);

        upgradeButton = findViewById(R.id.upgrade);
        upgradeChargingHintView = findViewById(R.id.upgrade_charging_hint_tv);
        // Dims the button to half opacity while pressed and restores it on release or cancel.
        // Returning false leaves the event unconsumed, so the click still reaches onClick.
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
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1f);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setAlpha(1f);
                        break;
                }
                return false;
            }
        });
        upgradeButton.setOnClickListener(this);
        upgradeButton.setBackground(null);
        // Starts in the same look as showPluggedState; the button is enabled by default until an
        // unplug broadcast or a failed battery check disables it.
        upgradeButton.setBackgroundResource(R.drawable.rectangle_with_round_corner_left_red_right_orange);

        currentVersionView = findViewById(R.id.current_version);
        newVersionView = findViewById(R.id.new_version);
        sizeDateView = findViewById(R.id.size_date);
        releaseNoteView = findViewById(R.id.release_note);
    }

    private boolean isBatteryLevelEnough() {
        DebugLog.debug(logTag + " isBatteryLevelEnough, and model is: " + upgradeInfo);
        if (upgradeInfo != null) {
            // Inclusive threshold: 30 passes and 29 fails. A null snapshot also fails.
            if (upgradeInfo.getBatteryPercent() >= 30) {
                DebugLog.debug(logTag + " isBatteryLevelEnough, model.getBatteryPercent(): " + upgradeInfo.getBatteryPercent());
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ugprade_info);
        StatusBarUtils.setStatusBarColor(this, getWindow(), ContextCompat.getColor(this, R.color.gray_dee2e6), true);
        // Views must be bound before updateInfoViews writes to them, and upgradeInfo must be
        // fetched before it is read.
        initViews();
        upgradeInfo = fetchUpgradeInfo();
        updateInfoViews();
        buildReleaseNotes();
        registerPlugReceiver();
    }

    private void registerPlugReceiver() {
        // One receiver handles both the close signal and charger plug changes.
        IntentFilter vFilter = new IntentFilter();
        vFilter.addAction("exist_service");
        vFilter.addAction("notification_battery_plug_state");
        this.registerReceiver(plugStateReceiver, vFilter);
        receiverRegistered = true;
    }

    private final BroadcastReceiver plugStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Defaults to true, so a plug-state broadcast without the extra is treated as plugged
            // in.
            boolean isPlugged = intent.getBooleanExtra("plug_state", true);
            DebugLog.debug(logTag + " ACTION, " + action);
            switch (action) {
                case "notification_battery_plug_state":
                    if (isPlugged) {
                        showPluggedState();
                    } else {
                        showUnplugState();
                    }
                    break;
                case "exist_service":
                    finish();
            }
        }
    };

    private void showUnplugState() {
        DebugLog.debug(logTag + " showUnplugDialog.");
        // Shows the charging hint and greys out and disables the button. Only a later plugged
        // broadcast, via showPluggedState, re-enables it.
        upgradeChargingHintView.setVisibility(View.VISIBLE);
        upgradeButton.setBackgroundResource(R.drawable.rectangle_with_round_corner_gray_left_light_right_deep);
        upgradeButton.setEnabled(false);
    }

    private void showPluggedState() {
        upgradeButton.setBackgroundResource(R.drawable.rectangle_with_round_corner_left_red_right_orange);
        upgradeChargingHintView.setVisibility(View.GONE);
        upgradeButton.setEnabled(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded so that a second destroy path or a failed registration does not unregister
        // twice.
        if (receiverRegistered) {
            this.unregisterReceiver(plugStateReceiver);
            receiverRegistered = false;
        }
    }

    // Versions with more than three dots lose their last segment
    private String trimVersion(String versionName) {
        if (versionName == null) {
            return null;
        }
        int cn = 0;
        for (int i = 0; i < versionName.length(); i++) {
            char c = versionName.charAt(i);
            char c2 = ".".charAt(0);
            if (c == c2) {
                cn++;
            }
        }
        if (cn > 3) {
            versionName = versionName.substring(0, versionName.lastIndexOf("."));
        }
        return versionName;
    }

    @Override
    protected void onResume() {
        DebugLog.info(logTag + " updateCurrentView onresume");
        super.onResume();
    }

    /**
     * Hands control to SilentOTAFinishActivity and closes this screen, so back does not return
     * here.
     */
    private void startUpgrade() {
        DebugLog.debug(" upgrade start. ");
        startActivity(new Intent(this, SilentOTAFinishActivity.class));
        finish();
    }

    private boolean needsCharging() {
        // True only when a device snapshot exists and it reports not charging.
        boolean flag = (upgradeInfo != null && !upgradeInfo.isCharging());
        return flag;
    }
}
