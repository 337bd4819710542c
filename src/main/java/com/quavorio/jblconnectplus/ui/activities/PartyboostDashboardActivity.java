/*
 * Runs the speaker dashboard for the current main device. It shows the device image and battery, a
 * swipeable pager of feature tabs, and panels for linked speakers in party and stereo setups.
 * Device news arrives two ways: engine events through onDeviceEvent, which become messages for a
 * main-looper handler, and broadcasts for role, name and battery changes. Both paths end in
 * refreshDeviceView, refreshBattery, onLinkChanged or finishPartyMode, which drive the
 * PartyDeviceManager and the shared PartyModeController to show or hide the link, stereo, channel
 * and limit controls. An audioMode string tracks single, party and stereo use, so usage and
 * analytics are recorded once per change of mode. onCreate must build the views and the party
 * device manager before state is restored or any receiver runs, and onResume re-registers with the
 * EventBus and re-reads the link state on each visit.
 */
package com.quavorio.jblconnectplus.ui.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.quavorio.ble.jbllink.listener.BleEventListener;
import com.quavorio.ble.jbllink.utils.PermissionUtils;
import com.quavorio.ble.jbllink.utils.StatusBarUtils;
import com.quavorio.jbl.portable.JBLConnectBaseApplication;
import com.quavorio.jblconnectplus.util.Analytics;
import com.quavorio.jblconnectplus.helpers.DeviceImages2;
import com.quavorio.jblconnectplus.constants.AppConstants;
import com.quavorio.jblconnectplus.controller.DeviceSwitchControllerImpl;
import com.quavorio.jblconnectplus.lightcontrol.LampSettings;
import com.quavorio.jblconnectplus.controller.PartyDeviceManagerImpl;
import com.quavorio.jblconnectplus.controller.PartyModeController;
import com.quavorio.jblconnectplus.controller.api.DeviceSwitchController;
import com.quavorio.jblconnectplus.controller.api.PartyDeviceManager;
import com.quavorio.jblconnectplus.core.events.DeviceEvent;
import com.quavorio.jblconnectplus.core.listeners.DeviceEventListener;
import com.quavorio.jblconnectplus.core.log.DebugLog;
import com.quavorio.jblconnectplus.core.network.ConnectionChecker;
import com.quavorio.jblconnectplus.core.operations.FeedbackOperation;
import com.quavorio.jblconnectplus.core.operations.FirmwareUpdateOperation2;
import com.quavorio.jblconnectplus.core.operations.HfpOperation;
import com.quavorio.jblconnectplus.common.products.ColourIconRepository;
import com.quavorio.jblconnectplus.core.features.ProductFeatures;
import com.quavorio.jblconnectplus.core.tasks.FirmwareVersionTask;
import com.quavorio.jblconnectplus.core.types.ConnectionState;
import com.quavorio.sdk.utils.DeviceRole;
import com.quavorio.jblconnectplus.core.types.FeatureType;
import com.quavorio.jblconnectplus.engine.managers.AudioModeManager;
import com.quavorio.jblconnectplus.engine.managers.ConnectionManager;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.managers.EventBus;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceColourAndIconModel;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.engine.utils.DeviceUtils;
import com.quavorio.jblconnectplus.items.FeatureItem;
import com.quavorio.jblconnectplus.logging.AppLogger;
import com.quavorio.jblconnectplus.pinpoint.Pinpoint;
import com.quavorio.jblconnectplus.prefs.PreferenceStore;
import com.quavorio.jblconnectplus.reskin.Pulse4MainActivity;
import com.quavorio.jblconnectplus.ui.customviews.HMIosStyleDialogFragment;
import com.quavorio.jblconnectplus.ui.customviews.HMPostfixThreeDotsAnimationTextView;
import com.quavorio.jblconnectplus.ui.customviews.WavePanel;
import com.quavorio.jblconnectplus.ui.customviews.ZoomAndMarginViewPager;
import com.quavorio.jblconnectplus.ui.fragments.ChannelSetupFragment;
import com.quavorio.jblconnectplus.ui.fragments.FeatureListFragment;
import com.quavorio.jblconnectplus.ui.fragments.PartyTutorialFragment;
import com.quavorio.jblconnectplus.ui.fragments.SleepTimeFragment;
import com.quavorio.jblconnectplus.ui.fragments.StereoTutorialFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity implements the engine, lamp, BLE, click and channel-setup listener interfaces
 * itself, so the fragments and controllers it creates call straight back into it.
 */
public class PartyboostDashboardActivity extends AppCompatActivity
        implements DeviceEventListener,
        LampSettings.LampModeListener,
        BleEventListener,
        View.OnClickListener,
        ChannelSetupFragment.ChannelSetupListener {
    /**
     * Used as the log prefix and as the back-stack name of every tutorial and channel-setup
     * transaction.
     */
    private static final String TAG = PartyboostDashboardActivity.class.getSimpleName();

    /**
     * Message codes for messageHandler. onDeviceEvent posts them so the matching UI work runs on
     * the main looper; the values only need to differ from each other.
     */
    private static final int MSG_SUCCESS = 256;
    private static final int MSG_FIRMWARE_VERSION = 257;
    private static final int MSG_DISCONNECTED = 258;
    private static final int MSG_LINK_CHANGED = 259;
    /**
     * Tab names for the pager. The same list object is handed to ScenarioPagerAdapter, so its
     * showPartyTabs and showNoPartyTabs rewrite this list in place. Before the adapter is built,
     * onCreate puts only PartyBoost in it.
     */
    private List<String> scenarios = new ArrayList<>();

    /**
     * Switches the pager to the tab at the given index.
     */
    @Override
    public void onTabSelected(int position) {
        DebugLog.log(TAG + "          tab buttons onSelect " + position);
        viewPager.setCurrentItem(position);

    }

    /**
     * Cached main device, which may be null. Many methods reload it from DeviceManager before use
     * because the main device can change or vanish while the screen is open.
     */
    private JBLDeviceModel mainDevice = null;
    /**
     * The firmware, feedback and HFP operations and their listener events are built once in
     * onCreate by the setup methods. The request methods expect them to be non-null.
     */
    private FirmwareUpdateOperation2 firmwareOperation;
    private FeedbackOperation feedbackOperation;
    private HfpOperation hfpOperation;
    private DeviceEvent firmwareListener;
    private DeviceEvent feedbackListener;
    private DeviceEvent hfpListener;
    private FirmwareVersionTask firmwareVersionTask;
    /**
     * checkFirmwareVersion cancels and clears this timer and task, but only when both are set.
     */
    private Timer refreshTimer;
    private TimerTask refreshTask;

    private PartyDeviceManager partyDeviceManager;
    private DeviceSwitchController deviceSwitchController;

    /**
     * Runs handleMessage on the main looper, so engine callbacks from any thread reach the views
     * through it. Each message code maps to one UI action.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUCCESS:
                    // A successful engine result refreshes both the device view and the battery
                    // display.
                    refreshDeviceView();
                    refreshBattery();

                    break;

                case MSG_FIRMWARE_VERSION:
                    onFirmwareVersionReceived();
                    break;

                case MSG_DISCONNECTED:
                    // A lost Bluetooth or audio link ends the party screen, with true passed as
                    // the killed flag.
                    finishPartyMode(true);
                    break;
                case MSG_LINK_CHANGED:
                    onLinkChanged();
                    break;
            }
        }
    };
    private ImageView deviceImage;
    private TextView deviceNameText;
    private View devicesSwitchView;
    private LampSettings lampSettings;
    private View settingsMenuButton;
    private View settingsButton;
    private boolean dialogShown;
    /**
     * Blocks a second themes launch from the Light_Show feature until onResume resets it.
     */
    private boolean lightShowShown = false;
    /**
     * Handles the role, name and battery broadcasts registered in onCreate. Each case reloads the
     * main device and acts only when the broadcast's Device_Address matches its MAC, ignoring
     * case, so news about other linked speakers is ignored here.
     */
    private BroadcastReceiver deviceStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String deviceAddress = intent.getStringExtra("Device_Address");
            switch (action) {
                case "Harman_Device_Role_Change":
                    DebugLog.log("----LINK_CHANGED----> in Receiver ACTION_DEVICE_ROLE_CHANGE");
                    String role = intent.getStringExtra("Role");
                    mainDevice = DeviceManager.getInstance().getMainDevice();
                    if (mainDevice != null) {
                        if (deviceAddress.equalsIgnoreCase(mainDevice.getMacKey())) {
                            // The role string is mapped to a DeviceRole and stored before the
                            // switch, so the switch sees the new role.
                            mainDevice.setRole(DeviceRole.getRole(role));
                            switch (mainDevice.getRole()) {

                                // Back to a lone speaker: links and selection are cleared, the
                                // panel and the link and limit controls are hidden, and a BLE
                                // reconnect starts if BLE is down.
                                case NORMAL:
                                    partyDeviceManager.clearLinks();
                                    partyDeviceManager.clearSelection();
                                    partyDeviceManager.setPanelVisible(false, false);
                                    PartyModeController.getInstance().setLinkVisible(PartyboostDashboardActivity.this, false);
                                    PartyModeController.getInstance().setLimitVisible(PartyboostDashboardActivity.this, false);
                                    partyDeviceManager.refreshPanel();
                                    if(mainDevice.isBleIsNotConnect())
                                            mainDevice.reConnectBLE();
                                    break;

                                case BROADCASTER:
                                case SLAVE:
                                    // In a party role the panel is shown. Without BLE only the
                                    // plain link-limitation hint is shown; otherwise the normal
                                    // device view is refreshed.
                                    partyDeviceManager.setPanelVisible(true, false);
                                    if (mainDevice.isBleIsNotConnect()) {
                                        showLinkLimitation(false);
                                    } else {
                                        refreshDeviceView();
                                    }
                                    break;
                            }


                        }
                    }
                    break;
                case "Harman_Device_Name_Change":
                    String name = intent.getStringExtra("Device_Name");
                    mainDevice = DeviceManager.getInstance().getMainDevice();
                    if (mainDevice != null) {
                        if (deviceAddress.equalsIgnoreCase(mainDevice.getMacKey())) {
                            mainDevice.setDeviceName(name);
                            // A name change only needs the panel redrawn from the updated model.
                            partyDeviceManager.refreshPanel();
                        }
                    }
                    break;
                case "Harman_Device_Battery_Change":
                    String battery = intent.getStringExtra("Device_Battery");
                    mainDevice = DeviceManager.getInstance().getMainDevice();
                    if (mainDevice != null) {
                        if (deviceAddress.equalsIgnoreCase(mainDevice.getMacKey())) {
                            // The battery extra is read as a base-2 digit string, for example
                            // "1010" gives 10, which toBatteryPercent then converts. A string with
                            // characters other than 0 and 1 throws NumberFormatException.
                            int batteryInt = Integer.parseInt(battery, 2);
                            mainDevice.setBatteryPercent(DeviceManager.toBatteryPercent(batteryInt));
                            // The battery update goes straight to the panel, without passing
                            // through messageHandler.
                            partyDeviceManager.updateBattery(mainDevice.getBatteryPercent(), false, true);
                        }
                    }
                    break;

            }

        }
    };

    private ZoomAndMarginViewPager viewPager;
    private TextView titleText;
    private Dialog alertDialog;
    private String languageCode;
    private boolean resumed;
    private TextView multiDeviceName;
    private RelativeLayout deviceImageLayout;
    private View singleDeviceContainer;
    private ScenarioPagerAdapter pagerAdapter;
    private WavePanel devicePanel;
    private WavePanel multiDevicePanel;
    private View deviceImageContainer;
    private View deviceImageContainerCp;
    private HMIosStyleDialogFragment updateDialog;
    private BroadcastReceiver analyticsReceiver;
    private final List<View> analyticsOverlays = new ArrayList<>();

    private int reconnectDelayMs = 7000;
    private int maxReconnectAttempts = 7;
    private int reconnectAttempts = 0;
    private TextView linkLimitationText;
    private HMPostfixThreeDotsAnimationTextView settingUpText;
    private ImageView otaSignal;

    /**
     * Holds one of NONE, SINGLE_DEVICE, PARTY or STEREO, compared ignoring case. A mode's usage
     * and analytics are recorded only when this differs from the mode being entered. onCreate may
     * seed it from the device state.
     */
    private String audioMode = "NONE";
    /**
     * Opens the settings screen with no transition animation.
     */
    private void openSettings() {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
    }

    /**
     * Shows the outcome of an earlier firmware update, once. It looks up the device's MAC in the
     * verifying_ota_devices preference map, compares the stored version with the version the
     * device now reports, and removes the entry after showing the result.
     */
    private void showFirmwareUpdateResult() {
        // A dialog fragment cannot be shown on a finishing or destroyed activity, so the method
        // stops here.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // With no stored entry for this MAC, no update is being verified and nothing is shown.
        if (mainDevice == null || mainDevice.getmFirmwareVersion() == null || mainDevice.getMacKey() == null || !PreferenceStore.getMap("verifying_ota_devices", this).containsKey(mainDevice.getMacKey())) {
            DebugLog.log(TAG + " verifying dialog mainDev null or firmware null or preference key not exist");
            return;
        }
        String prevVersion = (String) PreferenceStore.getMap("verifying_ota_devices", this).get(mainDevice.getMacKey());
        if (prevVersion == null) {
            return;
        }

        String msg;
        // The dialog fragment is created once and reused. Each call sets its buttons, message and
        // listener again.
        if (updateDialog == null) {
            updateDialog = new HMIosStyleDialogFragment();
            updateDialog.setTitle(getString(com.quavorio.ble.jbllink.R.string.software_update_title));
        }

        // The product name falls back to an empty string when the repository has no entry, so the
        // message can still be built.
        JBLDeviceColourAndIconModel jblDeviceColour = ColourIconRepository.getColourAndIcon(mainDevice.getProductId(), mainDevice.getModelId());
        String productName = "";
        if (jblDeviceColour != null) {
            productName = jblDeviceColour.getProductName();
        }
        // Equal versions, ignoring case, count as success and get a single OK button. Any mismatch
        // shows a retry message with a second "got it" button.
        if (prevVersion.equalsIgnoreCase(mainDevice.getmFirmwareVersion())) {
            updateDialog.hideSubConfirmButton();
            msg = getString(com.quavorio.ble.jbllink.R.string.specific_product_upgrade_successful, productName) + "\n"
                    + getString(com.quavorio.ble.jbllink.R.string.you_all_all_set);
            updateDialog.setOkText(getString(com.quavorio.ble.jbllink.R.string.let_us_rock));
            updateDialog.setDialogListener(new HMIosStyleDialogFragment.DialogListener() {
                @Override
                public void onConfirm() {
                    if (updateDialog != null) {
                        updateDialog.dismiss();
                    }
                }

                @Override
                public void onSubConfirm() {
                    if (updateDialog != null) {
                        updateDialog.dismiss();
                    }
                }
            });

        } else {
            updateDialog.setSubConfirmButton(getString(com.quavorio.ble.jbllink.R.string.got_it));
            msg = getString(com.quavorio.ble.jbllink.R.string.specific_product_upgrade_unsuccessful, productName) + "\n"
                    + getString(com.quavorio.ble.jbllink.R.string.new_uis_ota_bluetooth_connection_details_msg);
            updateDialog.setOkText(getString(com.quavorio.ble.jbllink.R.string.retry));
            updateDialog.setDialogListener(new HMIosStyleDialogFragment.DialogListener() {
                @Override
                public void onConfirm() {
                    if (updateDialog != null) {
                        updateDialog.dismiss();
                    }

                    // Retry reopens the upgrade info only while the OTA signal is visible;
                    // elsewhere in this activity that signal is shown only when the device reports
                    // an available update.
                    if (otaSignal != null && otaSignal.getVisibility() == View.VISIBLE) {
                        //Click OTA signal to open first ota details if having new version.
                        openUpgradeInfo();
                    }

                }

                @Override
                public void onSubConfirm() {
                    if (updateDialog != null) {
                        updateDialog.dismiss();
                    }
                }
            });
        }
        updateDialog.setMsg(msg);
        updateDialog.show(getSupportFragmentManager(), HMIosStyleDialogFragment.TAG);
        // Removing the entry after showing keeps the same result from appearing on the next
        // firmware-version event.
        PreferenceStore.removeEntry("verifying_ota_devices", mainDevice.getMacKey(), this);
    }

    /**
     * Pairs a new firmware operation with an anonymous DeviceEvent, linked in both directions.
     * When the operation reports a state change, the event stores the state and passes itself to
     * onDeviceEvent, so operation results go through the same switch as EventBus events.
     */
    private void setupFirmwareListener() {
        firmwareOperation = new FirmwareUpdateOperation2();
        firmwareListener = new DeviceEvent() {

            @Override
            public void onStateChanged(ConnectionState state) {
                this.state = state;
                onDeviceEvent(this);
            }

        };
        firmwareOperation.setListener(firmwareListener);
        firmwareListener.setOperation(firmwareOperation);

    }

    /**
     * Same pairing as setupFirmwareListener, for the feedback operation used by requestFeedback.
     */
    private void setupFeedbackListener() {
        feedbackOperation = new FeedbackOperation();
        feedbackListener = new DeviceEvent() {

            @Override
            public void onStateChanged(ConnectionState state) {
                this.state = state;
                onDeviceEvent(this);
            }

        };
        feedbackOperation.setListener(feedbackListener);
        feedbackListener.setOperation(feedbackOperation);


    }

    /**
     * Same pairing as setupFirmwareListener, for the HFP operation used by requestHfp.
     */
    private void setupHfpListener() {
        hfpOperation = new HfpOperation();

        hfpListener = new DeviceEvent() {

            @Override
            public void onStateChanged(ConnectionState state) {
                this.state = state;
                onDeviceEvent(this);
            }

        };
        hfpOperation.setListener(hfpListener);
        hfpListener.setOperation(hfpOperation);
    }


    /**
     * Hands off to the party device manager. killed is true for disconnects and a missing device,
     * and false for user exits such as back or the menu button.
     */
    private void finishPartyMode(boolean killed) {
        partyDeviceManager.finishParty(killed);
    }

    /**
     * Replaces the container with the party tutorial and adds a back-stack entry, so onBackPressed
     * pops it instead of leaving the screen.
     */
    private void showPartyTutorial() {
        PartyTutorialFragment fragment = new PartyTutorialFragment();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.setCustomAnimations(com.quavorio.ble.jbllink.R.animator.enter_from_right, com.quavorio.ble.jbllink.R.animator.exit_to_left,
                com.quavorio.ble.jbllink.R.animator.enter_from_left, com.quavorio.ble.jbllink.R.animator.exit_to_right);
        ft.replace(com.quavorio.ble.jbllink.R.id.container, fragment, "PartyTutorialFragment");
        ft.addToBackStack(TAG);
        ft.commit();

    }

    /**
     * Same transaction as showPartyTutorial, but with the stereo tutorial fragment.
     */
    private void showStereoTutorial() {
        StereoTutorialFragment fragment = new StereoTutorialFragment();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.setCustomAnimations(com.quavorio.ble.jbllink.R.animator.enter_from_right, com.quavorio.ble.jbllink.R.animator.exit_to_left,
                com.quavorio.ble.jbllink.R.animator.enter_from_left, com.quavorio.ble.jbllink.R.animator.exit_to_right);
        ft.replace(com.quavorio.ble.jbllink.R.id.container, fragment, "StereoTutorialFragment");
        ft.addToBackStack(TAG);
        ft.commit();
    }

    /**
     * The pending flag is cleared first, so onResume does not repeat the check. The dialog appears
     * only when the device's info has not arrived, the device is not a party member with BLE down,
     * and LE is not connected. Example: role NORMAL, no info, LE down gives the dialog; role SLAVE
     * with BLE down gives none.
     */
    private void checkReconnection() {
        AppConstants.needsReconnectCheck = false;
        JBLDeviceModel mainDev = DeviceManager.getInstance().getMainDevice();
        if (mainDev != null && !mainDev.isRetDevInfosFound()) {
            if (!(mainDev.isBleIsNotConnect() && mainDev.getRole() != DeviceRole.NORMAL)) {
                DebugLog.log(TAG + " performReconnectDialog ----isLEConected---->"
                        + mainDev.isLEConected());
                if (!mainDev.isLEConected()) {
                    showAlertDialog("CheckConnectionTimer", mainDev);
                }
            }
        }
    }

    private void restoreState(Bundle savedState) {
        partyDeviceManager.restoreState(savedState);
    }

    /**
     * The session clock is reset only when starting from NONE or SINGLE_DEVICE, so a
     * party-to-stereo change keeps the earlier start. Callers must therefore call this before
     * audioMode takes its new value.
     */
    private void recordSessionStart() {
        if (audioMode.equalsIgnoreCase("SINGLE_DEVICE")||audioMode.equalsIgnoreCase("NONE")) {
            AppConstants.sessionStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Once the device reports at least one theme, any "setting up" text gives way to the pager and
     * the themes control is made visible.
     */
    private void showThemesButton() {
        JBLDeviceModel mainDev = DeviceManager.getInstance().getMainDevice();
        if (mainDev != null && mainDev.getThemesMap() != null
                && mainDev.getThemesMap().size() > 0) {
            if (settingUpText.getVisibility() == View.VISIBLE) {
                settingUpText.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
            }
            PartyModeController.getInstance().setThemesVisible(PartyboostDashboardActivity.this, true);
        }
    }

    /**
     * For NORMAL this only ever shows the signal, when an update is available and the network is
     * up, and otherwise leaves it unchanged. Party roles always hide it. It reads mainDevice, so
     * the caller must check it first.
     */
    private void updateOtaSignal(DeviceRole role) {
        switch (role) {
            case NORMAL:
                if (mainDevice.isFirmwareUpdateAvailable() && ConnectionChecker.isNetworkAvailable(JBLConnectBaseApplication.getAppContext())) {
                    otaSignal.setVisibility(View.VISIBLE);
                }
                break;
            case BROADCASTER:
            case SLAVE:
                otaSignal.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Rebuilds the link display from the main device's role and the connected devices. NORMAL
     * falls back to single mode. Party roles refresh the members, choose leader, stereo, channel
     * and limit controls, and record entry into party mode.
     */
    private void onLinkChanged() {
        mainDevice = DeviceManager.getInstance().getMainDevice();
        // The connected devices are copied into a new map, so the keys read below stay fixed while
        // this runs.
        Map<String, JBLDeviceModel> deviceMap = new HashMap<>(DeviceManager.getInstance().getConnectedDevices());
        DebugLog.log(TAG + "--->Partyboost LinkChanged ");

        if (mainDevice != null) {
            switch (mainDevice.getRole()) {


                case NORMAL:
                    partyDeviceManager.clearLinks();
                    // The links are cleared before resetToSingleMode, and the selection after it.
                    resetToSingleMode();
                    partyDeviceManager.clearSelection();
                    break;

                case BROADCASTER:
                case SLAVE:
                    Set<String> set = deviceMap.keySet();
                    // The set is a view of the copied map's keys, including the main device's MAC.
                    partyDeviceManager.updateMembers(set);
                    // More than one connected device means a real link. A main device alone in a
                    // party role takes the single-mode branch below.
                    if (deviceMap.size() > 1) {
                        // With a leader, the old links are cleared and a new leader is chosen only
                        // if the current one is no longer connected. Without a leader, the link
                        // panel opens instead.
                        if (partyDeviceManager.hasLeader() && partyDeviceManager.getLeader() != null) {
                            partyDeviceManager.clearLinks();
                            if (!set.contains(partyDeviceManager.getLeader().macAddress)) {
                                partyDeviceManager.assignLeader(set);
                            }
                        } else {
                            partyDeviceManager.showLinkPanel();
                        }
                        // Every other connected device that is not in NORMAL role is added as a
                        // member, with its battery scaled from a percentage to a fraction; for
                        // example 75 becomes 0.75.
                        for (String key : set) {
                            if (!key.equalsIgnoreCase(mainDevice.getMacKey())) {
                                JBLDeviceModel model = deviceMap.get(key);
                                if (model != null && model.getRole() != DeviceRole.NORMAL) {
                                    float battery = model.getBatteryPercent() / 100.0F;
                                    partyDeviceManager.addMember(partyDeviceManager.createMemberItem(model.getProductId(), model.getModelId(), model.getDeviceName(), model.getMacKey(), battery));
                                }
                            }
                        }

                        // The member count is read from the manager after the adds above.
                        if (partyDeviceManager.getMemberCount() > 0) {
                            PartyModeController.getInstance().setLinkVisible(PartyboostDashboardActivity.this, true);
                            // A chosen leader means stereo is already set up, so the channel
                            // control replaces the stereo one.
                            if (partyDeviceManager.hasLeader() && partyDeviceManager.getLeader() != null) {
                                PartyModeController.getInstance().setStereoVisible(PartyboostDashboardActivity.this, false);
                                PartyModeController.getInstance().setChannelVisible(PartyboostDashboardActivity.this, true);
                            } else {
                                PartyModeController.getInstance().setStereoVisible(PartyboostDashboardActivity.this, true);
                            }

                            // Exactly two connected devices of the same product with fewer than
                            // two members shows the limit control and records no party session.
                            // Example: the main device and one speaker sharing a product ID gives
                            // one member and the limit control; with different product IDs, party
                            // mode is recorded.
                            if (partyDeviceManager.getMemberCount() < 2 && isSameProductInSet(mainDevice, deviceMap, set)) {
                                PartyModeController.getInstance().setLimitVisible(PartyboostDashboardActivity.this, true);
                            } else {
                                if (partyDeviceManager.hasLeader() && partyDeviceManager.getLeader() != null) {
                                    partyDeviceManager.assignLeader(set);
                                    if (deviceMap.size() > 1){
                                        PartyModeController.getInstance().setStereoVisible(PartyboostDashboardActivity.this, true);
                                    } else {
                                        PartyModeController.getInstance().setLinkVisible(PartyboostDashboardActivity.this, false);
                                    }
                                }
                                PartyModeController.getInstance().setLimitVisible(PartyboostDashboardActivity.this, false);
                                // Party usage and analytics are recorded once per entry into
                                // PARTY. recordSessionStart runs before audioMode changes, so it
                                // still sees the old mode.
                                if (!audioMode.equalsIgnoreCase("PARTY")) {
                                    recordSessionStart();
                                    AudioModeManager.getInstance().recordUsage(AudioModeManager.AudioMode.PARTY, 1);
                                    Analytics.setProperty("audio_mode", "party");
                                    Analytics.logEvent("audio_mode_party");
                                    audioMode = "PARTY";
                                }
                            }
                        } else {
                            PartyModeController.getInstance().setLinkVisible(PartyboostDashboardActivity.this, false);
                            PartyModeController.getInstance().setLimitVisible(PartyboostDashboardActivity.this, false);
                        }


                    } else {
                        // Only the main device remains, so single-mode usage is recorded and the
                        // link and limit controls are hidden.
                        switchToSingleMode();
                        PartyModeController.getInstance().setLimitVisible(PartyboostDashboardActivity.this, false);
                        PartyModeController.getInstance().setLinkVisible(PartyboostDashboardActivity.this, false);
                        if (partyDeviceManager.hasLeader() && partyDeviceManager.getLeader() != null) {
                            partyDeviceManager.assignLeader(set);

                        }
                    }

                    // Every party-role path ends with the panel shown.
                    partyDeviceManager.setPanelVisible(true,
                            false);
                    break;
            }
            // Runs after every branch, so the OTA signal always matches the role the device ends
            // with.
            updateOtaSignal(mainDevice.getRole());
        }
    }

    /**
     * Records single-device usage once per entry into SINGLE_DEVICE. Leaving any mode other than
     * NONE also records that mode's duration in whole seconds since AppConstants.sessionStartTime;
     * for example, a start 95,400 ms earlier gives 95.
     */
    private void switchToSingleMode() {
        if (!audioMode.equalsIgnoreCase("SINGLE_DEVICE")) {
            AudioModeManager.getInstance().recordUsage(AudioModeManager.AudioMode.SINGLE, 1);
            Analytics.setProperty("audio_mode", "single");
            Analytics.logEvent("audio_mode_single");
            if (!audioMode.equalsIgnoreCase("NONE")) {
                AudioModeManager.getInstance().recordUsage(AudioModeManager.AudioMode.AppDurationJBLConnect, (int) ((System.currentTimeMillis() - AppConstants.sessionStartTime) / 1000));
            }
            audioMode = "SINGLE_DEVICE";
        }
    }

    private ChannelSetupFragment channelSetupFragment;

    /**
     * The channel setup fragment is created once and keeps this activity as its listener. Each
     * call replaces the container with it and adds a back-stack entry.
     */
    private void showChannelSetup() {
        if (channelSetupFragment == null) {
            channelSetupFragment = new ChannelSetupFragment();
            channelSetupFragment.setListener(this);
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.setCustomAnimations(com.quavorio.ble.jbllink.R.animator.enter_from_right, com.quavorio.ble.jbllink.R.animator.exit_to_left,
                com.quavorio.ble.jbllink.R.animator.enter_from_left, com.quavorio.ble.jbllink.R.animator.exit_to_bottom);
        ft.replace(com.quavorio.ble.jbllink.R.id.container, channelSetupFragment, ChannelSetupFragment.TAG);
        ft.addToBackStack(TAG);
        ft.commit();
    }

    /**
     * Pops the top back-stack entry only while the channel setup fragment is attached, so a late
     * call does nothing.
     */
    @Override
    public void closeFragment() {
        if (channelSetupFragment != null && channelSetupFragment.isAdded()) {
            if (getSupportFragmentManager() != null)
                getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Supplies one fragment for each tab name in the shared scenarios list. Feature-list tabs are
     * cached per name, SleepTime gets a new fragment on every getItem call, and an unknown name
     * yields null.
     */
    public class ScenarioPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        private List<String> scenarioNames;
        private FeatureListFragment remoteFragment;
        private FeatureListFragment partyBoostFragment;
        private FeatureListFragment speakerModesFragment;
        private SleepTimeFragment sleepTimeFragment;

        public ScenarioPagerAdapter(FragmentManager fm, List<String> scenarioNames) {
            super(fm);
            this.scenarioNames = scenarioNames;
        }

        @Override
        public int getCount() {
            return scenarioNames.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object ret = super.instantiateItem(container, position);
            return ret;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Bundle args = new Bundle();
            // The tab name goes into the Scenario argument, but only the first time a cached
            // fragment is built.
            args.putString("Scenario", scenarioNames.get(position));
            switch (scenarioNames.get(position)) {
                case "Remote":
                    if (remoteFragment == null) {
                        remoteFragment = new FeatureListFragment();
                        remoteFragment.setArguments(args);
                        remoteFragment.setListener(PartyboostDashboardActivity.this);
                    }
                    fragment = remoteFragment;
                    break;
                case "PartyBoost":
                    if (partyBoostFragment == null) {
                        partyBoostFragment = new FeatureListFragment();
                        partyBoostFragment.setArguments(args);
                        partyBoostFragment.setListener(PartyboostDashboardActivity.this);
                    }
                    fragment = partyBoostFragment;
                    break;
                case "SpeakerModes":
                    if (speakerModesFragment == null) {
                        speakerModesFragment = new FeatureListFragment();
                        speakerModesFragment.setArguments(args);
                        speakerModesFragment.setListener(PartyboostDashboardActivity.this);
                    }
                    fragment = speakerModesFragment;
                    break;
                case "SleepTime":
                    sleepTimeFragment = new SleepTimeFragment();
                    fragment = sleepTimeFragment;
                    break;
            }
            return fragment;
        }

        /**
         * Rewriting the list and notifying, together with getItemPosition returning POSITION_NONE,
         * makes the pager drop its pages and rebuild them for the new tab set.
         */
        public void showNoPartyTabs() {
            scenarioNames.clear();
            scenarioNames.add("Remote");
            scenarioNames.add("SpeakerModes");
            scenarioNames.add("SleepTime");
            notifyDataSetChanged();
        }

        public void showPartyTabs() {
            scenarioNames.clear();
            scenarioNames.add("Remote");
            scenarioNames.add("PartyBoost");
            scenarioNames.add("SpeakerModes");
            scenarioNames.add("SleepTime");
            notifyDataSetChanged();
        }

        /**
         * Returning POSITION_NONE for every page means notifyDataSetChanged always rebuilds all
         * pages instead of keeping the old ones.
         */
        @Override
        public int getItemPosition(Object object) {
            //force the viewpage to refresh.
            return POSITION_NONE;
        }
    }

    /**
     * Handles taps from the feature-list fragments. A null key is ignored, and a missing main
     * device ends the screen first. Each feature type then updates the shared PartyModeController,
     * the party manager and the tapped view's selected state.
     */
    @Override
    public void onFeatureClicked(FeatureItem.FeatureItemType key, View view) {
        DebugLog.log(TAG + "----->onRecycleButtonClicked  " + key);
        if (key == null) {
            return;
        }
        if (DeviceManager.getInstance().getMainDevice() == null) {
            DebugLog.logWarning(TAG + " main device NULL! could be disconnected");
            finishPartyMode(true);
            return;
        }
        if (key == FeatureItem.FeatureItemType.BT_LIST) {
            startActivity(new Intent(this, BTListActivity.class));
        } else if (key == FeatureItem.FeatureItemType.PARTY_BOOST) {
            // PartyBoost toggles on whether the device panel is currently waving. If it is, party
            // mode is turned off and the party tab removed; if not, party mode is turned on and
            // the tab shown. The panel is refreshed either way.
            if (devicePanel.isDoingWave()) {
                PartyModeController.getInstance().setPartyBoostActive(false);
                view.setSelected(false);
                partyDeviceManager.setPanelVisible(false, false);
                lampSettings.setLampEnabled(false);
                partyDeviceManager.clearLinks();
                pagerAdapter.showNoPartyTabs();
            } else {
                PartyModeController.getInstance().setPartyBoostActive(true);
                view.setSelected(true);
                partyDeviceManager.setPanelVisible(true, false);
                partyDeviceManager.showLinkPanel();
                lampSettings.setLampEnabled(true);
                pagerAdapter.showPartyTabs();
            }
            partyDeviceManager.refreshPanel();

        } else if (key == FeatureItem.FeatureItemType.STEREO_MODE) {
            // When stereo is available, the main device is set to the left channel and the channel
            // control replaces the stereo one. Otherwise the stereo tutorial opens.
            if (PartyModeController.getInstance().isStereoAvailable()) {
                if (DeviceManager.getInstance().getMainDevice() != null) {
                    DeviceManager.getInstance().setChannel(
                            DeviceManager.getInstance().getMainDevice(),
                            "LEFT_CHANNEL");
                    PartyModeController.getInstance().setStereoVisible(
                            PartyboostDashboardActivity.this, false);
                    PartyModeController.getInstance().setChannelVisible(
                            PartyboostDashboardActivity.this, true);
                    partyDeviceManager.showStereoPanel();
                    // Stereo usage is recorded once per entry into STEREO. recordSessionStart runs
                    // before audioMode changes, so coming from PARTY keeps the existing session
                    // start.
                    if (!audioMode.equalsIgnoreCase("STEREO")) {
                        AudioModeManager.getInstance().recordUsage(AudioModeManager.AudioMode.STEREO, 1);
                        Analytics.setProperty("audio_mode", "stereo");
                        Analytics.logEvent("audio_mode_stereo");
                        recordSessionStart();
                        audioMode = "STEREO";
                    }
                }
            } else {
                showStereoTutorial();
            }

        } else if (key == FeatureItem.FeatureItemType.PARTY_MODE) {
            // Party mode sets the device back to NONE_CHANNEL and clears the leader. This branch
            // reads the cached mainDevice field rather than making a fresh lookup.
            if (PartyModeController.getInstance().isPartyAvailable()) {
                if (mainDevice != null) {
                    DeviceManager.getInstance().setChannel(mainDevice,
                            "NONE_CHANNEL");
                    PartyModeController.getInstance().setStereoVisible(
                            PartyboostDashboardActivity.this, true);
                    PartyModeController.getInstance().setChannelVisible(
                            PartyboostDashboardActivity.this, false);
                    partyDeviceManager.assignLeader(null);
                    if (!audioMode.equalsIgnoreCase("PARTY")) {
                        AudioModeManager.getInstance().recordUsage(AudioModeManager.AudioMode.PARTY, 1);
                        Analytics.setProperty("audio_mode", "party");
                        Analytics.logEvent("audio_mode_party");
                        recordSessionStart();
                        audioMode = "PARTY";
                    }
                }
            } else {
                showPartyTutorial();
            }

        } else if (key == FeatureItem.FeatureItemType.POWER_STATUS) {
        } else if (key == FeatureItem.FeatureItemType.BATTERY_SAVER) {
            // Battery saver is only switched on here. The view is marked selected and the panel
            // refreshed, with false passed to the manager's battery-saver state.
            PartyModeController.getInstance().setBatterySaver(true);
            view.setSelected(true);
            partyDeviceManager.setBatterySaverState(false);
            partyDeviceManager.refreshPanel();
        } else if (key == FeatureItem.FeatureItemType.Light_Show) {
            // Themes open only if the device reports at least one theme and none has been opened
            // since the last onResume.
            JBLDeviceModel mainDev = DeviceManager.getInstance().getMainDevice();
            if (mainDev != null && mainDev.getThemesMap() != null
                    && mainDev.getThemesMap().size() > 0 && !lightShowShown) {
                openThemes(view);
                lightShowShown = true;
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.quavorio.ble.jbllink.R.id.image_view_settings_menu:
                // The menu button leaves party mode with killed set to false, the same as back
                // with an empty back stack.
                finishPartyMode(false);
                break;
            case com.quavorio.ble.jbllink.R.id.image_view_settings:
                openSettings();
                break;
            case com.quavorio.ble.jbllink.R.id.devices_switch_iv:
                // The channel swap applies only when there is a leader. It resets the switch
                // controller, clears the panel and flips the main device between channels.
                // leftChannelActive starts true, so the first tap sends RIGHT_CHANNEL; the flag
                // only flips when a main device exists.
                if (partyDeviceManager.hasLeader()) {
                    deviceSwitchController.reset();
                    partyDeviceManager.clearPanel();
                    if (leftChannelActive) {
                        if (DeviceManager.getInstance().getMainDevice() != null) {
                            DeviceManager.getInstance().setChannel(DeviceManager.getInstance().getMainDevice(),
                                    "RIGHT_CHANNEL");
                            leftChannelActive = false;
                        }
                    } else {
                        if (DeviceManager.getInstance().getMainDevice() != null) {

                            DeviceManager.getInstance().setChannel(DeviceManager.getInstance().getMainDevice(),
                                    "LEFT_CHANNEL");
                            leftChannelActive = true;
                        }
                    }
                }
                break;
            case com.quavorio.ble.jbllink.R.id.ota_signal:
                openUpgradeInfo();
                break;
        }
    }

    /**
     * Records which channel the swap button last sent. It is never read back from the device.
     */
    private boolean leftChannelActive = true;

    /**
     * Looks up all views and wires their click listeners, then builds the party device manager on
     * the two panels, and the switch controller. It must run before restoreState and before any
     * broadcast or event, because both use partyDeviceManager.
     */
    private void initView() {
        deviceImage = findViewById(com.quavorio.ble.jbllink.R.id.device_image);
        deviceNameText = findViewById(com.quavorio.ble.jbllink.R.id.deviceName);
        deviceImageContainer = findViewById(com.quavorio.ble.jbllink.R.id.device_img_container);
        deviceImageContainerCp = findViewById(com.quavorio.ble.jbllink.R.id.device_img_container_cp);
        viewPager = findViewById(com.quavorio.ble.jbllink.R.id.view_pager);
        devicePanel = findViewById(com.quavorio.ble.jbllink.R.id.device_panel);
        multiDevicePanel = findViewById(com.quavorio.ble.jbllink.R.id.multi_device_panel);
        singleDeviceContainer = findViewById(com.quavorio.ble.jbllink.R.id.single_device_container);
        multiDeviceName = findViewById(com.quavorio.ble.jbllink.R.id.multi_device_name);
        deviceImageLayout = findViewById(com.quavorio.ble.jbllink.R.id.rl_deviceImage);
        devicesSwitchView = findViewById(com.quavorio.ble.jbllink.R.id.devices_switch_iv);
        lampSettings = new LampSettings(TAG, findViewById(com.quavorio.ble.jbllink.R.id.containerLayout) );
        settingsMenuButton = findViewById(com.quavorio.ble.jbllink.R.id.image_view_settings_menu);
        settingsButton = findViewById(com.quavorio.ble.jbllink.R.id.image_view_settings);
        linkLimitationText = findViewById(com.quavorio.ble.jbllink.R.id.link_limitation_hint_tv);
        batteryProgressBar = findViewById(com.quavorio.ble.jbllink.R.id.ucBatteryProgressBar);
        otaSignal = findViewById(com.quavorio.ble.jbllink.R.id.ota_signal);
        settingUpText = findViewById(com.quavorio.ble.jbllink.R.id.setting_up_4_u);
        settingsMenuButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        devicesSwitchView.setOnClickListener(this);
        findViewById(com.quavorio.ble.jbllink.R.id.left_device_speaker_iv).setOnClickListener(this);
        findViewById(com.quavorio.ble.jbllink.R.id.right_device_speaker_iv).setOnClickListener(this);
        otaSignal.setOnClickListener(this);
        partyDeviceManager = new PartyDeviceManagerImpl(this, devicePanel, multiDevicePanel);
        deviceSwitchController = new DeviceSwitchControllerImpl(this);
    }


    /**
     * True only when the set holds exactly two keys and the key that is not the main device's MAC
     * (compared ignoring case) has a model with the same product ID, also compared ignoring case.
     * A null map entry is skipped, and three or more devices always give false.
     */
    private boolean isSameProductInSet(JBLDeviceModel mainDevice, Map<String, JBLDeviceModel> map, Set<String> set) {
        boolean isSame = false;
        if (set != null && map != null && set.size() == 2) {
            for (String key : set) {
                if (!key.equalsIgnoreCase(mainDevice.macKey) && map.get(key) != null && mainDevice.getProductId().equalsIgnoreCase(map.get(key).getProductId())) {
                    isSame = true;
                }
            }
        }
        return isSame;
    }

    // Opens the PartyBoost tutorial unless the product's preference flag is already set.
    public void showTutorialIfNeeded() {
        if (mainDevice == null) {
            return;
        }
        boolean tutorialShown = false;
        // Each of the three listed product IDs has its own preference key. For any other product
        // the flag stays false, so the tutorial activity is started every time this is called.
        if ("1f56".equals(mainDevice.getProductId())) {
            tutorialShown = PreferenceStore.getBoolean(AppConstants.tutorialShownKey1f56, this);
        } else if ("1f31".equals(mainDevice.getProductId())) {
            tutorialShown = PreferenceStore.getBoolean(AppConstants.tutorialShownKey1f31, this);
        } else if ("1f53".equals(mainDevice.getProductId())) {
            tutorialShown = PreferenceStore.getBoolean(AppConstants.tutorialShownKey1f53, this);
        }
        if (!tutorialShown) {
            startActivity(new Intent(this, PartyboostTutorialActivity.class));
        }
    }

    /**
     * Shows the real image container and panel at once, but hides the animated copy only 100 ms
     * later, after animateDeviceImage has swapped them.
     */
    public void showPartyPanel() {
        deviceImageContainer.setVisibility(View.VISIBLE);
        devicePanel.setVisibility(View.VISIBLE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                deviceImageContainerCp.setVisibility(View.GONE);
            }
        }, 100);

    }

    /**
     * Returns the current laid-out width, which is 0 before layout.
     */
    public int getDeviceImageWidth() {
        return deviceImageContainer.getWidth();
    }

    /**
     * Returns the container's window coordinates as {x, y}.
     */
    public int[] getDeviceImageLocation() {
        int[] location = new int[2];
        deviceImageContainer.getLocationInWindow(location);
        return location;
    }

    /**
     * Hides the real image and panel and shows the copy at the given position, scaled evenly by
     * ratio. showPartyPanel or onNewIntent later swaps them back.
     */
    public void animateDeviceImage(float pivotX, float pivotY, float ratio) {
        deviceImageContainer.setVisibility(View.INVISIBLE);
        devicePanel.setVisibility(View.INVISIBLE);
        deviceImageContainerCp.setX(pivotX);
        deviceImageContainerCp.setY(pivotY);
        deviceImageContainerCp.setScaleX(ratio);
        deviceImageContainerCp.setScaleY(ratio);
        deviceImageContainerCp.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.log(TAG + " onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
        // 10086 is the request code that openThemes uses. Only result code 10088 from that screen
        // ends party mode; any other result is ignored.
        if (requestCode == 10086 && resultCode == 10088) {
            finishPartyMode(true);
        }
    }

    /**
     * Fragments on the back stack (tutorials, channel setup) are popped first; only an empty stack
     * leaves party mode.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager() != null
                && getSupportFragmentManager().getBackStackEntryCount() != 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finishPartyMode(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(com.quavorio.ble.jbllink.R.layout.activity_partyboost_dashboard);
        // The language code is read once here; showAlertDialog uses it to pick the Japanese
        // sentence order.
        languageCode = getResources().getConfiguration().locale
                .getLanguage();
        // On API 21 and above, the translucent status bar is replaced by one drawn in the
        // dashboard gradient colour.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            StatusBarUtils.setStatusBarColor(this, this.getWindow(), ContextCompat.getColor(this, com.quavorio.ble.jbllink.R.color.dashboar_gradient_end_color), true);
        }
        // The main device is read before the views are built. It may be null, which the later
        // checks in onCreate allow.
        mainDevice = DeviceManager.getInstance().getMainDevice();
        initView();
        restoreState(savedState);
        setupFirmwareListener();
        setupFeedbackListener();
        setupHfpListener();
        // PartyBoost is the only tab until the adapter's showPartyTabs or showNoPartyTabs runs.
        addPartyBoostTab();
        pagerAdapter = new ScenarioPagerAdapter(getSupportFragmentManager(), scenarios);
        viewPager.setAdapter(pagerAdapter);
        lampSettings.setListener(this);
        lampSettings.setLampMode(1, false);
        viewPager.setCurrentItem(0);
        viewPager.setAnimationEnabled(true);
        viewPager.setFadeEnabled(true);
        viewPager.setFadeValue(0.6f);
        // The lamp mode follows the pager: each selected page index is passed to setLampMode.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                lampSettings.setLampMode(position, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        IntentFilter ift = new IntentFilter();
        ift.addAction("Harman_Device_Role_Change");
        ift.addAction("Harman_Device_Name_Change");
        ift.addAction("Harman_Device_Battery_Change");
        // Registered as not exported, so broadcasts from other apps are not delivered. onDestroy
        // unregisters it.
        ContextCompat.registerReceiver(this, deviceStateReceiver, ift, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Sets the initial state. With BLE down, a party-role device shows its panel and the plain
        // link hint. Once device info is found, audioMode is taken from the role and channel, so
        // entering that same mode later is not counted again.
        if (mainDevice != null) {
            if (mainDevice.isBleIsNotConnect()) {
                if (mainDevice.getRole() != DeviceRole.NORMAL) {
                    partyDeviceManager.setPanelVisible(true, false);
                }
                showLinkLimitation(false);
            } else if (mainDevice.isRetDevInfosFound()) {
                if(mainDevice.getRole() == DeviceRole.NORMAL)
                    audioMode = "SINGLE_DEVICE";
                else if(!mainDevice.getLeftRightNoneChannel().equalsIgnoreCase("NONE_CHANNEL"))
                    audioMode = "STEREO";
                else
                    audioMode = "PARTY";
            }
        }
        Analytics.trackScreen("Dashboard Screen", this);
        if (mainDevice != null && mainDevice.getProductId() != null ) {
            // The product ID is parsed as hexadecimal, for example "1a" gives 26. A non-hex ID
            // throws NumberFormatException.
            Pinpoint.addProductId(Integer.parseInt(mainDevice.getProductId(), 16));
            AppLogger.logDebug("add device to pinpoint. ");
            DeviceUtils.registerDevice(getApplicationContext(), mainDevice.getMacKey());
        }


        IntentFilter intentFilter = new IntentFilter("amazon.send.analytics.data");
        // Only while the analytics-display preference is on, each broadcast adds a floating text
        // overlay showing its JsonData, ResponseStatus and AllData extras. The overlays are kept
        // in analyticsOverlays so that a double tap or onDestroy can remove them.
        analyticsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean displayAnalytics = PreferenceStore.getBoolean(AppConstants.analyticsDisplayKey, PartyboostDashboardActivity.this);
                if(!displayAnalytics){
                    return;
                }

                Bundle bundle = intent.getExtras();
                if(bundle!=null){
                    WindowManager windowManager = getWindowManager();
                    String jsonData = bundle.getString("JsonData");
                    String responseStatus = bundle.getString("ResponseStatus");
                    String analyticsData = bundle.getString("AllData");
                    final TextView tv = new TextView(PartyboostDashboardActivity.this);
                    tv.setBackgroundColor(Color.rgb(0,0,0));//设置背景颜色
                    tv.getBackground().setAlpha(180);//设置透明度
                    tv.setTextColor(Color.rgb(245,245,245));//设置字体颜色
                    tv.setPadding(20,20,20,20);//设置内边距
                    tv.setTextIsSelectable(true);
                    tv.setFocusable(true);
                    tv.setFocusableInTouchMode(true);
                    tv.setLongClickable(true);
                    tv.setEnabled(true);

                    tv.setOnClickListener(new android.view.View.OnClickListener() {
                        final long doubleTapWindow = 500; // ms，双击时间
                        long lastTapTime = 0;

                        @Override
                        public void onClick(android.view.View view) {
                            long now = System.currentTimeMillis();
                            // Two taps less than 500 ms apart remove the overlay from the window
                            // and from the list; every tap updates lastTapTime.
                            if (now - lastTapTime < doubleTapWindow) {
                                // 移除悬浮窗
                                windowManager.removeViewImmediate(tv);
                                analyticsOverlays.remove(tv);
                            }
                            lastTapTime = now;
                        }
                    });

                    tv.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            ClipboardManager cm = (ClipboardManager) getSystemService(
                                    Context.CLIPBOARD_SERVICE);
                            //将文本内容放到系统剪贴板里
                            cm.setText(tv.getText().toString());
                            //显示提示消息
                            Toast.makeText(PartyboostDashboardActivity.this, "已经复制到剪贴板！", Toast.LENGTH_SHORT).show();
                            // Returning false leaves the long press unconsumed after the text is
                            // copied.
                            return false;
                        }
                    });

                    tv.setText("send analytics data -->" + jsonData + "\n -- response status -->" + responseStatus + "\n all analytics data -->" + analyticsData);
                    // A wrap-content, centred application window. FLAG_NOT_TOUCH_MODAL lets
                    // touches outside the overlay reach the screen beneath it.
                    WindowManager.LayoutParams mWmParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT, 0, 0, PixelFormat.TRANSPARENT);
                    mWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                    mWmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                    mWmParams.gravity = Gravity.CENTER;
                    windowManager.addView(tv, mWmParams);//tv即所要显示的textview
                    analyticsOverlays.add(tv);
                }

            }
        };
        ContextCompat.registerReceiver(this, analyticsReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Schedules a reconnection check one minute after creation.
        startReconnectTimer();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations from onCreate and onResume: both receivers, the EventBus
        // listener, and every overlay still listed. It also releases the shared
        // PartyModeController.
        super.onDestroy();
        if (deviceStateReceiver != null) {
            unregisterReceiver(deviceStateReceiver);
        }

        PartyModeController.getInstance().release();
        EventBus.getInstance().unregister(this);
        if(analyticsReceiver != null){
            unregisterReceiver(analyticsReceiver);
        }
        for (View overlay : analyticsOverlays) {
            getWindowManager().removeViewImmediate(overlay);
        }
        analyticsOverlays.clear();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // When the intent asks for the panel, the real image and panel are shown and the
            // animated copy hidden, the same end state as showPartyPanel but without the delay.
            boolean needsShowPanel = intent.getBooleanExtra("key_partyboost_activity_show_panel",
                    false);

            if (needsShowPanel && deviceImageContainer != null && devicePanel != null
                    && deviceImageContainerCp != null) {
                deviceImageContainer.setVisibility(View.VISIBLE);
                devicePanel.setVisibility(View.VISIBLE);
                deviceImageContainerCp.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While this is false, showAlertDialog refuses to show.
        resumed = false;
    }

    /**
     * Bluetooth must be on and both the connect and scan permissions granted; if any one is
     * missing, onResume treats it as a disconnect.
     */
    private boolean isBluetoothReady() {
        return ConnectionManager.getInstance().isBluetoothEnabled()
                && PermissionUtils.hasBluetoothPermission(this) && PermissionUtils.hasScanPermission(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Resets per-visit state: Light_Show may open themes again and the reconnect counter
        // restarts.
        lightShowShown = false;
        reconnectAttempts = 0;
        refreshBattery();
        registerListener(this);
        mainDevice = DeviceManager.getInstance().getMainDevice();
        if (mainDevice!= null){
            // The OTA signal is hidden without network and shown when an update is available.
            // Otherwise it is hidden, and a version check starts if the device has already
            // reported a firmware version.
            if(!ConnectionChecker.isNetworkAvailable(JBLConnectBaseApplication.getAppContext())) {
                otaSignal.setVisibility(View.GONE);
            } else if (mainDevice.isFirmwareUpdateAvailable()) {
                otaSignal.setVisibility(View.VISIBLE);
            } else {
                otaSignal.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(mainDevice.getmFirmwareVersion())) {
                    checkFirmwareVersion();
                }
            }
        } else {
            DebugLog.logWarning(TAG + " main device is null , could be disconnected !");
            // A missing main device ends the screen, but the steps below still run during this
            // call.
            finishPartyMode(true);
        }
        onLinkChanged();
        showThemesButton();
        // The flag is set by code elsewhere; checkReconnection clears it again.
        if (AppConstants.needsReconnectCheck) {

            checkReconnection();

        }

        // Bluetooth off or a missing permission ends the screen through the handler, in the same
        // way as an engine disconnect.
        if(!isBluetoothReady())
            messageHandler.sendEmptyMessage(MSG_DISCONNECTED);
    }


    @Override
    public void onDeviceEvent(DeviceEvent result) {
        DebugLog.log(TAG + " received engine result for result is "
                + result.getType().name());
        switch (result.getType()) {
            case SUCCESS:
                messageHandler.sendEmptyMessage(MSG_SUCCESS);
                break;
            case BLUETOOTH_NOT_ENABLED:
                messageHandler.sendEmptyMessage(MSG_DISCONNECTED);
                break;
            case A2DP_DISCONNECTED:
                messageHandler.sendEmptyMessage(MSG_DISCONNECTED);
                break;
            case LINK_SYSTEM_CHANGED:
                messageHandler.sendEmptyMessage(MSG_LINK_CHANGED);
                break;
            case FIRMWARE_VERSION_RECEIVED:
                messageHandler.sendEmptyMessage(MSG_FIRMWARE_VERSION);
                break;
            case INTERNET_AVAILABLE: {
                // Waits one second after the network returns before asking the device for its
                // firmware version.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestFirmwareVersion();
                    }
                }, 1000);

                break;
            }
            case NO_INTERNET:
                // These cases change otaSignal directly instead of posting to messageHandler.
                otaSignal.setVisibility(View.GONE);
                break;
            case UPGRADE_FOUND:
                if (mainDevice != null && mainDevice.isFirmwareUpdateAvailable()) {
                    otaSignal.setVisibility(View.VISIBLE);
                } else {
                    otaSignal.setVisibility(View.GONE);
                }
                break;
            case UPDATE_FIRMWARE_VERSION: {
                requestFirmwareVersion();
                break;
            }
            case RET_LED_PATTERN_INFO: {
                showThemesButton();
                break;
            }
            case START_CONNECTION_CHECK_TIMER: {
                checkReconnection();
                break;
            }
            case DISMISS_POPUP:
                dismissDialog();
                break;
            default:
                break;
        }

    }

    /**
     * Dismisses the connection dialog only if it exists and is showing.
     */
    private void dismissDialog() {
        AppLogger.logDebug(TAG + " dismissDialog");
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * Shows the non-cancellable connection dialog for a device. It does nothing while the activity
     * is paused, when model is null, or when the dialog is already showing. The alertTyp string
     * selects the rename-without-BLE text; any other value selects the can't-connect text.
     */
    private void showAlertDialog(String alertTyp, final JBLDeviceModel model) {
        if (!resumed) {
            DebugLog.logWarning(TAG + " attempt to showAlertDialog but activity not resumed!!");
            return;
        }
        AppLogger.logDebug(TAG + " showAlertDialog ");
        if (model == null) {
            DebugLog.logWarning(TAG + " model NULL when showAlertDialog");
            return;
        }
        if (alertDialog == null) {
            alertDialog = new Dialog(this);
            AppLogger.logDebug(TAG + " showAlertDialog new");
        } else if (alertDialog.isShowing()) {
            AppLogger.logDebug(TAG + " showAlertDialog return");
            return;
        }
        AppLogger.logDebug(TAG + "-------showAlertDialog------device name------->" + model.getDeviceName()
                + "--------mac--------->" + model.getMacKey());
        alertDialog.setContentView(com.quavorio.ble.jbllink.R.layout.custom_alert_dialog);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);

        TextView alertDialogTitle = alertDialog.findViewById(com.quavorio.ble.jbllink.R.id.custom_alert_dialog_title_text);
        TextView alertDialogText = alertDialog.findViewById(com.quavorio.ble.jbllink.R.id.custom_alert_dialog_body_text);
        TextView gotItText = alertDialog.findViewById(com.quavorio.ble.jbllink.R.id.custom_alert_got_it);
        // "Got it" dismisses the dialog, asks the model to reconnect and drops the dialog
        // reference, so the next call builds a fresh dialog.
        gotItText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                model.attemptReconnection();
                alertDialog = null;
            }
        });

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                AppLogger.logDebug(TAG + " Northwind Step - 7 dismissing dialog ");
            }
        });

        if (alertTyp.equalsIgnoreCase("SPEAKER_RENAME_RECONNECT_NO_BLE")) {
            // Above API 22 the layout's own title view is used. On API 22 and below it is hidden
            // and the window title is set instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                alertDialogTitle.setText(getResources().getString(com.quavorio.ble.jbllink.R.string.speaker_rename_no_ble_title));
            } else {
                alertDialogTitle.setVisibility(View.GONE);
                alertDialog.setTitle(getResources().getString(com.quavorio.ble.jbllink.R.string.speaker_rename_no_ble_title));
            }
            // For Japanese the device name sits between two string parts; other languages append
            // it after one string.
            if (languageCode.equals("ja")) {
                String sentence = getResources().getString(com.quavorio.ble.jbllink.R.string.speaker_rename_no_ble_text_japanese_part1) + " " + model.getDeviceName()
                        + getResources().getString(com.quavorio.ble.jbllink.R.string.speaker_rename_no_ble_text_japanese_part2);
                alertDialogText.setText(sentence);
            } else {
                String sentence = getResources().getString(com.quavorio.ble.jbllink.R.string.speaker_rename_no_ble_text) + " " + model.getDeviceName();
                alertDialogText.setText(sentence);
            }
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                alertDialogTitle.setText(getResources().getString(com.quavorio.ble.jbllink.R.string.cant_connect_title));
            } else {
                alertDialogTitle.setVisibility(View.GONE);
                alertDialog.setTitle(getResources().getString(com.quavorio.ble.jbllink.R.string.cant_connect_title));
            }
            String sentence = getResources().getString(com.quavorio.ble.jbllink.R.string.cant_connect_text) + " " + model.getDeviceName() + " "
                    + getResources().getString(com.quavorio.ble.jbllink.R.string.cant_connect_text_second_part);
            alertDialogText.setText(sentence);
        }
        PackageManager manager = this.getPackageManager();
        ActivityInfo info = null;
        // If the activity info lookup fails, the exception is only printed and the dialog is still
        // shown.
        try {
            info = manager.getActivityInfo(this.getComponentName(), 0);
            AppLogger.logInfo("NORTHWIND -> Activity name:" + info.name);
            if (info.name.equalsIgnoreCase("com.quavorio.jblconnectplus.ui.activitiesProductSelectActivity")) {
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Checking isFinishing avoids showing a window on an activity that is closing.
        if (!isFinishing()) {
            alertDialog.show();
        }


    }

    /**
     * Always hides the link hint, then picks pager or "setting up" text. Brightness products need
     * at least one theme, other products need their device info, and with no main device the
     * "setting up" text is shown. Example: a brightness product with an empty themes map shows
     * "setting up".
     */
    private void refreshDeviceView() {
        linkLimitationText.setVisibility(View.GONE);
        JBLDeviceModel mainDev = DeviceManager.getInstance().getMainDevice();
        if (mainDev != null && ProductFeatures.isSupported(mainDev.getProductId(), FeatureType.BRIGHTNESS)) {
            if (mainDev.getThemesMap() != null
                    && mainDev.getThemesMap().size() > 0) {
                viewPager.setVisibility(View.VISIBLE);
                settingUpText.setVisibility(View.GONE);
            } else {
                viewPager.setVisibility(View.GONE);
                settingUpText.setVisibility(View.VISIBLE);
            }
        } else if (mainDev != null && mainDev.isRetDevInfosFound()){
            viewPager.setVisibility(View.VISIBLE);
            settingUpText.setVisibility(View.GONE);
        } else {
            viewPager.setVisibility(View.GONE);
            settingUpText.setVisibility(View.VISIBLE);
        }
    }

    private ProgressBar batteryProgressBar;

    /**
     * Does nothing without a cached main device. Otherwise it redraws the panel and pushes the
     * current battery percent to it.
     */
    private void refreshBattery() {
        if (mainDevice == null) {
            return;
        }
        DebugLog.log(TAG + " ---BatteryPercent--->"
                + mainDevice.getBatteryPercent());
        partyDeviceManager.refreshPanel();
        partyDeviceManager.updateBattery(mainDevice.getBatteryPercent(), false, true);

    }

    /**
     * Called on every onResume with this activity. onDestroy is the only place that unregisters
     * it.
     */
    @Override
    public void registerListener(DeviceEventListener listener) {
        EventBus.getInstance().register(listener);
    }

    static String getTag() {
        return TAG;
    }

    /**
     * Needs a main device and network. It picks the product image name, or the alternate name when
     * the override preference is on and the device reports the one specific version string, then
     * runs a FirmwareVersionTask, with test mode following the same preference.
     */
    private void checkFirmwareVersion() {
        if (mainDevice == null || !ConnectionChecker.isNetworkAvailable(JBLConnectBaseApplication.getAppContext())) {
            return; // not check firmware version
        }
        String productName = DeviceImages2.getImageName(mainDevice.getProductId());
        boolean firmwareOverride = PreferenceStore.getBoolean(AppConstants.FIRMWARE_OVERRIDE_KEY, this);
        if (firmwareOverride && mainDevice.getmFirmwareVersion().equalsIgnoreCase("8.8.8")) {
            productName = DeviceImages2.getAltImageName(mainDevice.getProductId());
        }
        firmwareVersionTask = new FirmwareVersionTask(productName, this);
        if (firmwareOverride) {
            firmwareVersionTask.setTestMode(true);
        } else {
            firmwareVersionTask.setTestMode(false);
        }


        firmwareVersionTask.execute();
        if (refreshTimer != null && refreshTask != null) {
            refreshTimer.cancel();
            refreshTask.cancel();
            refreshTimer = null;
            refreshTask = null;
        }
    }

    /**
     * When the device's firmware version arrives, a new version check starts, followed by any
     * pending update result from showFirmwareUpdateResult.
     */
    private void onFirmwareVersionReceived() {

        if (mainDevice == null) {
            return;
        }
        checkFirmwareVersion();

        showFirmwareUpdateResult();
        DebugLog.log(TAG + "---FirmwareVersion--->"
                + mainDevice.getmFirmwareVersion());

    }

    /**
     * Hides the panel, drops any leader, refreshes the view, hides the link and limit controls and
     * redraws the panel, then records the switch to single mode.
     */
    private void resetToSingleMode() {
        partyDeviceManager.setPanelVisible(false, false);
        if (partyDeviceManager.hasLeader()) {
            partyDeviceManager.assignLeader(null);
        }
        refreshDeviceView();
        PartyModeController.getInstance().setLinkVisible(PartyboostDashboardActivity.this,false);
        PartyModeController.getInstance().setLimitVisible(PartyboostDashboardActivity.this,false);
        partyDeviceManager.refreshPanel();
        switchToSingleMode();
    }

    /**
     * Builds a feature-list fragment with bass boost and battery saver entries and this activity
     * as its listener; aScenario does not affect the result.
     */
    private FeatureListFragment buildFeatureListFragment(int aScenario) {
        FeatureListFragment fragment = new FeatureListFragment();
        List<FeatureItem> items = new ArrayList<>();
        items.add(new FeatureItem(com.quavorio.ble.jbllink.R.drawable.batterysaver_selector,
                com.quavorio.ble.jbllink.R.string.compatible_title, FeatureItem.FeatureItemType.BASS_BOOST));
        items.add(new FeatureItem(com.quavorio.ble.jbllink.R.drawable.batterysaver_selector,
                com.quavorio.ble.jbllink.R.string.compatible_title, FeatureItem.FeatureItemType.BATTERY_SAVER));
        fragment.setItems(items);
        fragment.setListener(this);
        return fragment;
    }

    /**
     * Adds the initial PartyBoost tab; onCreate calls it before the adapter is built.
     */
    private void addPartyBoostTab() {
        scenarios.add("PartyBoost");
    }

    /**
     * Each request reloads the main device, marks its operation as the device's current one and
     * runs it. The result returns through the matching listener to onDeviceEvent.
     */
    private void requestFeedback() {
        DebugLog.log(TAG + " GET feedback CALLED :");
        mainDevice = DeviceManager.getInstance().getMainDevice();
        if (mainDevice == null) {
            return;
        }
        mainDevice.setCurrentOperation(feedbackOperation);
        feedbackOperation.execute(this, feedbackOperation, DeviceManager.getInstance().getMainDevice());
    }

    private void requestFirmwareVersion() {

        DebugLog.log(TAG + " GET FIRMWARE VERSION CALLED :");
        mainDevice = DeviceManager.getInstance().getMainDevice();
        if (mainDevice != null) {
            // The firmware request runs only for products that support firmware update and only
            // while LE is connected; otherwise it does nothing.
            if (ProductFeatures.isSupported(mainDevice.getProductId(),
                    FeatureType.FIRMWARE_UPDATE_SUPPORT) && mainDevice.isLEConected()) {
                mainDevice.setCurrentOperation(firmwareOperation);
                firmwareOperation.execute(this, firmwareOperation, DeviceManager.getInstance().getMainDevice());
            }
        }
    }

    private void requestHfp() {

        DebugLog.log(TAG + " GET hfp CALLED :");
        mainDevice = DeviceManager.getInstance().getMainDevice();
        if (mainDevice == null) {
            return;
        }
        mainDevice.setCurrentOperation(hfpOperation);
        hfpOperation.execute(this, hfpOperation, DeviceManager.getInstance().getMainDevice());
    }

    /**
     * Hides the pager and the "setting up" text and shows the link-limitation hint. With
     * showLRHint, the hint contains a bold, unstyled-link tap target that opens channel setup.
     */
    private void showLinkLimitation(boolean showLRHint) {
        viewPager.setVisibility(View.GONE);
        settingUpText.setVisibility(View.GONE);
        if (showLRHint) {
            String line1 = getString(com.quavorio.ble.jbllink.R.string.link_limitation_configure_lr_channel_1);
            String line2 = getString(com.quavorio.ble.jbllink.R.string.link_limitation_configure_lr_channel_2);
            // The caret in the first string is replaced by the second. For example, "Tap ^" with
            // "here" gives "Tap here", and the span then runs from index 4 to 8, the end of the
            // line.
            String line = line1.replace("^", line2);
            int index = line.indexOf(line2);
            SpannableString spannableString = new SpannableString(line);
            ClickableSpan clickable = new ClickableSpan(){
                @Override
                public void onClick(View widget) {
                    showChannelSetup();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                    Typeface font = Typeface.DEFAULT_BOLD;
                    ds.setTypeface(font);
                    ds.bgColor = Color.TRANSPARENT;
                }
            };
            spannableString.setSpan(clickable, index, line.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A transparent highlight colour, plus LinkMovementMethod, makes the span clickable
            // without a coloured flash.
            linkLimitationText.setHighlightColor(Color.TRANSPARENT);
            linkLimitationText.setText(spannableString);
            linkLimitationText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            linkLimitationText.setText(getString(com.quavorio.ble.jbllink.R.string.link_limitation_hint));
        }
        linkLimitationText.setVisibility(View.VISIBLE);
    }

    /**
     * The reveal centre is the tapped view's centre on screen, and the radius is half its width.
     * Example: a view at (100, 400) that is 80 wide and 60 high gives x 140, y 430, radius 40.
     */
    private void openThemes(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int revealX = location[0] + view.getWidth() / 2;
        int revealY = location[1] + view.getHeight() / 2;
        Intent intent = new Intent(this, Pulse4MainActivity.class);
        intent.putExtra("extra_circle_reveal_x", revealX);
        intent.putExtra("extra_circle_reveal_y", revealY);
        intent.putExtra("extra_circle_reveal_radius", view.getWidth() / 2);
        // The result returns to onActivityResult under request code 10086.
        startActivityForResult(intent, 10086);
        Analytics.trackScreen("Themes Screen", this);
    }

    /**
     * Posts a single check on the main looper after 60,000 ms. It is skipped if the activity is
     * finishing by then.
     */
    private void startReconnectTimer() {
        DebugLog.log(TAG + "robin check begin reconnect timer");
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PartyboostDashboardActivity.this.isFinishing()) {
                    DebugLog.log(TAG + "robin check  attemp to show reconnect dialog but partyboost is finishing.");
                    return;
                }
                DebugLog.log(TAG+"robin check  1 minute times up and main device ble is not connect");
                PartyboostDashboardActivity.this.checkReconnection();
            }
        }, 60000L);
    }

    /**
     * Opens the upgrade info screen; it is reached from the OTA signal and from retry in the
     * update-result dialog.
     */
    private void openUpgradeInfo() {
        PreferenceStore.getBoolean(AppConstants.upgradeInfoKey, this);
        Intent intent = new Intent(PartyboostDashboardActivity.this, UpgradeInfoActivity.class);
        startActivity(intent);
    }
}
