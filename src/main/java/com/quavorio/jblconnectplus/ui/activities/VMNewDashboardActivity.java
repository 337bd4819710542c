/*
 * Runs the single-speaker dashboard screen for the main device held by DeviceManager. It shows the
 * battery panel and buttons for party linking, light shows, the equalizer, settings and firmware
 * updates, and opens the matching screen when one is tapped. Engine results reach onDeviceEvent,
 * which either acts at once or posts a message code to messageHandler so button and connection
 * updates run on the main looper. Most methods share the mainDevice field, re-read it from
 * DeviceManager, and check it for null before doing work. onCreate builds views, operations and
 * receivers; onResume registers this activity on the EventBus and refreshes the update icon,
 * reconnection and rating prompt; onDestroy undoes the registrations. During reconnection a
 * connect-speaker fragment covers the screen, and onConnectFinished pops it and restores the
 * normal layout.
 */
package com.quavorio.jblconnectplus.ui.activities;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.listener.BleEventListener;
import com.quavorio.ble.jbllink.interfaces.ClickAction;
import com.quavorio.ble.jbllink.utils.DialogUtils;
import com.quavorio.ble.jbllink.utils.PermissionUtils;
import com.quavorio.ble.jbllink.utils.StatusBarUtils;
import com.quavorio.jbl.portable.JBLConnectBaseApplication;
import com.quavorio.jblconnectplus.bgservice.CommonUtils;
import com.quavorio.jblconnectplus.constants.AppConstants;
import com.quavorio.jblconnectplus.core.events.DeviceEvent;
import com.quavorio.jblconnectplus.core.listeners.DeviceEventListener;
import com.quavorio.jblconnectplus.core.log.DebugLog;
import com.quavorio.jblconnectplus.core.network.ConnectionChecker;
import com.quavorio.jblconnectplus.core.operations.FeedbackOperation;
import com.quavorio.jblconnectplus.core.operations.FirmwareUpdateOperation2;
import com.quavorio.jblconnectplus.core.operations.HfpOperation;
import com.quavorio.jblconnectplus.core.operations.RenameOperation;
import com.quavorio.jblconnectplus.common.products.ColourIconRepository;
import com.quavorio.jblconnectplus.core.features.ProductFeatures;
import com.quavorio.jblconnectplus.core.tasks.FirmwareVersionTask;
import com.quavorio.jblconnectplus.core.constants.CommandCodes;
import com.quavorio.jblconnectplus.core.types.ConnectionState;
import com.quavorio.sdk.utils.DeviceRole;
import com.quavorio.jblconnectplus.core.types.FeatureType;
import com.quavorio.jblconnectplus.engine.managers.AudioModeManager;
import com.quavorio.jblconnectplus.engine.managers.BluetoothLeService;
import com.quavorio.jblconnectplus.engine.managers.ConnectionManager;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.managers.EventBus;
import com.quavorio.jblconnectplus.engine.model.EQ;
import com.quavorio.jblconnectplus.engine.model.EQItem;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceColourAndIconModel;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.engine.utils.DeviceUtils;
import com.quavorio.jblconnectplus.items.FeatureItem;
import com.quavorio.jblconnectplus.util.Analytics;
import com.quavorio.jblconnectplus.helpers.DeviceImages2;
import com.quavorio.jblconnectplus.logging.AppLogger;
import com.quavorio.jblconnectplus.lightcontrol.LampSettings;
import com.quavorio.jblconnectplus.controller.PartyDeviceManagerImpl;
import com.quavorio.jblconnectplus.controller.PartyModeController;
import com.quavorio.jblconnectplus.controller.api.PartyDeviceManager;
import com.quavorio.jblconnectplus.pinpoint.Pinpoint;
import com.quavorio.jblconnectplus.prefs.PreferenceStore;
import com.quavorio.jblconnectplus.reskin.ProductListActivity;
import com.quavorio.jblconnectplus.reskin.Pulse4MainActivity;
import com.quavorio.jbl.portable.ui.activities.ota.OTAInfoActivity;
import com.quavorio.jblconnectplus.ui.customviews.HMIosStyleDialogFragment;
import com.quavorio.jblconnectplus.ui.customviews.HMPostfixThreeDotsAnimationTextView;
import com.quavorio.jblconnectplus.ui.customviews.NormalToast;
import com.quavorio.jblconnectplus.ui.customviews.RecycleButton;
import com.quavorio.jblconnectplus.ui.customviews.TriggerImageView;
import com.quavorio.jblconnectplus.ui.customviews.WavePanel;
import com.quavorio.jblconnectplus.ui.fragments.ChannelSetupFragment;
import com.quavorio.jblconnectplus.ui.fragments.ConnectSpeakerFragment;
import com.quavorio.jblconnectplus.ui.old.firmware.PartyBoostDashboardOldFirmWareActivity;

import com.quavorio.rating.RatingInAppMgr;
import com.quavorio.rating.model.RatingGuideType;
import com.quavorio.rating.model.UserAction;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements several listener interfaces so that engine events, lamp mode, BLE callbacks, view
 * clicks and channel-setup callbacks all arrive at this one activity. Every view that initView
 * wires with setOnClickListener(this) is handled by the single onClick switch, so a new clickable
 * view needs both a listener registration and a case there.
 */
public class VMNewDashboardActivity extends AppCompatActivity implements DeviceEventListener, LampSettings.LampModeListener, BleEventListener, View.OnClickListener, ChannelSetupFragment.ChannelSetupListener {
    
    /**
     * Prefix placed on every log line written by this screen, so its output can be filtered.
     */
    private static final String TAG = VMNewDashboardActivity.class.getSimpleName();
    /**
     * target firmware
     */
    private static final String TARGET_FIRMWARE_VERSION = "0.1.3";
    /**
     * Message codes for messageHandler. onDeviceEvent sends 256 on SUCCESS to refresh buttons and
     * battery, and 257 on FIRMWARE_VERSION_RECEIVED to run the firmware check. It sends 258 on
     * A2DP loss or disabled Bluetooth to re-enable the party device manager, and 259 on link
     * system changes.
     */
    private static final int MSG_CODE_256 = 256;
    private static final int MSG_CODE_257 = 257;
    private static final int MSG_CODE_258 = 258;
    private static final int MSG_CODE_259 = 259;

    /**
     * Update icon. Its visibility is what showOtaResultDialog's retry path checks before it
     * reopens the OTA info screen.
     */
    private TriggerImageView updateIconButton;
    private ImageView deviceImageView, otaSignalView;

    /**
     * Each operation below is paired with a DeviceEvent listener in a setup method called from
     * onCreate. The listener's state callback feeds back into onDeviceEvent, so all operation
     * results share one dispatch path.
     */
    private FirmwareUpdateOperation2 firmwareUpdateOperation;
    private DeviceEvent firmwareListener;
    private FeedbackOperation feedbackOperation;
    private DeviceEvent feedbackListener;
    private HfpOperation hfpOperation;
    private DeviceEvent hfpListener;
    /**
     * task holds the most recent firmware version lookup. When timer and task2 are both set,
     * startFirmwareVersionCheck cancels them and sets both to null.
     */
    private FirmwareVersionTask task;
    private Timer timer;
    private TimerTask task2;

    /**
     * Reused between calls to showAlertDialog and set back to null after the user acknowledges it,
     * so the next alert builds a fresh Dialog.
     */
    private Dialog alertDialog;
    /**
     * Language code of the locale, read once in onCreate. showAlertDialog uses it to choose the
     * Japanese sentence layout for the rename alert.
     */
    private String language;

    /**
     * True only between onResume and onPause. showAlertDialog refuses to show anything while this
     * is false.
     */
    private boolean isResumed;
    /**
     * Each dialog fragment is created on first use and then reused. showOtaResultDialog and
     * showFirmwareUpdateDialog check the state of the other fragments first, so two of them never
     * open on top of each other.
     */
    private HMIosStyleDialogFragment verifyOtaDialog, resumeUpgradeDialog, updateDialog;
    /**
     * Non-null only while the reconnect flow is on screen. showConnectSpeakerFragment creates it
     * and onConnectFinished clears it, and the 257 and 259 handler cases use that null check to
     * decide whether connection progress should be reflected in the UI.
     */
    ConnectSpeakerFragment connectSpeakerFragment;
    private TriggerImageView partyboostButton, lightButton, eqButton;
    private LinearLayout lightLayout, partyboostLayout, updateIconLayout, ivLayout, eqLayout;
    private WavePanel wavePanel;
    /**
     * Receiver for the analytics debug overlay; it is registered in onCreate and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver analyticsReceiver;

    private View mSettingsView, mSettingsMenuView;
    /**
     * party lamp controller
     */
    private PartyDeviceManager mPartyDeviceManager;
    /**
     * Filled by initTabs with a single tab name.
     */
    private List<String> tabNames = new ArrayList<>();

    private TextView deviceNameView;
    private View singleDeviceContainer;
    private View deviceImgContainer;

    // connected or master device model
    private com.quavorio.jblconnectplus.engine.model.JBLDeviceModel mainDevice = null;

    private ProgressBar roundProgressBar;
    private HMPostfixThreeDotsAnimationTextView settingUpText;

    /**
     * Fade length for animateVisibility, read from the platform short-animation setting in
     * initView.
     */
    private int animationDuration;

    private View connectSpeakerLayout;

    /**
     * Bound to the main looper, so events that arrive on other threads are turned into view
     * updates on the UI thread by posting a message code here.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Successful operation: recompute which function buttons show and refresh the
                // battery panel.
                case MSG_CODE_256:
                    VMNewDashboardActivity.this.updateFunctionButtons();
                    VMNewDashboardActivity.this.updateBatteryAndButtons();
                    break;
                // Firmware version known: check for updates and pending OTA dialogs first, then
                // move the reconnect flow forward if a device exists.
                case MSG_CODE_257:
                    DebugLog.log("connect speaker BLE OK");
                    VMNewDashboardActivity.this.checkFirmware();
                    if (VMNewDashboardActivity.this.mainDevice == null) {
                        break;
                    }
                    // Newer party firmware: link mode is forced and the connected state is shown.
                    // onConnectFinished then runs 3500 ms later, so the connected state stays
                    // visible before the fragment is popped.
                    if (VMNewDashboardActivity.this.mainDevice.isNewPartyStereoFm()) {
                        if (connectSpeakerFragment != null) {
                            // Passing true sends the party switch command even when the role is
                            // not NORMAL.
                            enterLinkMode(VMNewDashboardActivity.this.mainDevice, true); // check to enter linkMode
                            connectSpeakerFragment.showConnectedState();
                        }
                        messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onConnectFinished();
                            }
                        }, 3500);
                    } else {
                        if (connectSpeakerFragment != null) {
                            connectSpeakerFragment.showConnectionOk();
                        }
                    }
                    break;
                case MSG_CODE_258:
                    VMNewDashboardActivity.this.setPartyDeviceEnabled(true);
                    break;
                // Link system changed: compare the device role with the reconnect fragment's state
                // to decide whether reconnection is complete.
                case MSG_CODE_259:
                    if (connectSpeakerFragment != null && mainDevice != null) {
                        DebugLog.log("connect speaker Role =  " + mainDevice.getRole());
                        switch (mainDevice.getRole()) {
                            // Linked roles count as reconnected once BLE is up.
                            case BROADCASTER:
                            case SLAVE:
                                if (mainDevice.isNewPartyStereoFm()) {
                                    // Newer firmware finishes only after the fragment reports
                                    // stereo is ready and the LE link is connected.
                                    if (connectSpeakerFragment != null && connectSpeakerFragment.isStereoReady() && mainDevice.isLEConected()) {
                                        onConnectFinished();
                                    }
                                } else {
                                    if (mainDevice.isLEConected() && mainDevice.getRole() != DeviceRole.NORMAL) {
                                        // Clearing the searching flag before onConnectFinished
                                        // means a second 259 message for the same search cannot
                                        // finish the flow again.
                                        if (connectSpeakerFragment != null && connectSpeakerFragment.isSearching()) {
                                            connectSpeakerFragment.setSearching(false);
                                            onConnectFinished();
                                        }
                                    }
                                }
                                break;
                            // Unlinked device: the fragment shows its connected state but stays
                            // open.
                            case NORMAL:
                                connectSpeakerFragment.showConnectedState();
                                break;
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Last read of the tutorial preference. It is volatile because checkPartyboostTutorial is
     * synchronized and writes it.
     */
    volatile boolean isTutorialShown = false;
    /**
     * Stops the feature-click path from opening the light show twice. onResume resets it to false.
     */
    private boolean isLightShowOpened = false;

    /**
     * The preference key is the product id, and it is written true before the tutorial activity
     * starts, so the tutorial appears once per product id. Example: the first call for product id
     * "X" finds false, stores true and opens the tutorial; later calls for "X" do nothing.
     * onCreate calls this before super.onCreate, after mainDevice has been read.
     */
    public synchronized void checkPartyboostTutorial() {
        if (mainDevice == null) return;
        isTutorialShown = PreferenceStore.getBoolean(mainDevice.getProductId(), getApplicationContext());
        if (!isTutorialShown) {
            PreferenceStore.putBoolean(mainDevice.getProductId(), true, this);
            Intent intent = new Intent(getApplicationContext(), PartyboostTutorialActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Handles taps on feature items. A null type is ignored, and with no main device the party
     * device manager is re-enabled and nothing else happens.
     */
    @Override
    public void onFeatureClicked(FeatureItem.FeatureItemType itemType, View view) {
        DebugLog.log(TAG + "----->onRecycleButtonClicked  " + itemType);

        if (itemType == null)
            return;
        // the main device may already be gone after a disconnect
        if (DeviceManager.getInstance().getMainDevice() == null) {
            DebugLog.logWarning(TAG + " main device NULL! could be disconnected");
            setPartyDeviceEnabled(true);
            return;
        }

        // Bluetooth list item opens the paired-device list screen.
        if (itemType == FeatureItem.FeatureItemType.BT_LIST) {
            Intent intent = new Intent(getApplicationContext(), BTListActivity.class);
            startActivity(intent);
        } else if (itemType == FeatureItem.FeatureItemType.POWER_STATUS) {
            // nothing to do for the power status item
        } else if (itemType == FeatureItem.FeatureItemType.BATTERY_SAVER) {
            // Battery saver: the controller is told to turn it on, the tapped view is marked
            // selected, and the party device manager's battery saver state is also set.
            PartyModeController.getInstance().setBatterySaver(true);
            view.setSelected(true);
            mPartyDeviceManager.setBatterySaverState(false);
        } else if (itemType == FeatureItem.FeatureItemType.Light_Show) {
            com.quavorio.jblconnectplus.engine.model.JBLDeviceModel mainModel = DeviceManager.getInstance().getMainDevice();
            if (mainModel == null)
                return;

            // The light show needs at least one theme; an empty or missing theme map makes the tap
            // do nothing.
            if (mainModel.getThemesMap() == null || mainModel.getThemesMap().size() <= 0)
                return;
            if (!isLightShowOpened) {
                openLightShow(view);
                isLightShowOpened = true;
            }
        }
    }

    /**
     * Offers to resume an interrupted upgrade when the device MAC appears in the stored resume
     * list. It does nothing while the activity is finishing or destroyed, or when firmware version
     * or MAC is unknown.
     */
    private void showResumeUpgradeDialog() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (mainDevice != null && mainDevice.getmFirmwareVersion() != null && mainDevice.getMacKey() != null) {
            // Map keyed by device MAC; only key presence matters here, and the stored values are
            // not read.
            Map<?, ?> resumeMap = PreferenceStore.getMap("PREFERENCE_KEY_RESUME_UPGRADE_MAC_LIST", getApplicationContext());
            if (resumeMap.containsKey(mainDevice.getMacKey())) {

                //show resume upgrade dialog
                if (resumeUpgradeDialog == null) {
                    resumeUpgradeDialog = new HMIosStyleDialogFragment();
                    resumeUpgradeDialog.setTitle(getString(R.string.software_update_title));
                }
                // Product name comes from the colour and icon repository. If no entry exists the
                // message is formatted with an empty name.
                JBLDeviceColourAndIconModel colourAndIconModel = ColourIconRepository.getColourAndIcon(mainDevice.getProductId(), mainDevice.getModelId());
                String productName = "";
                if (colourAndIconModel != null) {
                    productName = colourAndIconModel.getProductName();
                }
                resumeUpgradeDialog.setSubConfirmButton(getString(R.string.not_now));
                String content = getString(R.string.resume_msg, productName);
                resumeUpgradeDialog.setOkText(getString(R.string.resume));
                // Confirm dismisses the dialog and opens the upgrade screen; "not now" only
                // dismisses it.
                resumeUpgradeDialog.setDialogListener(new HMIosStyleDialogFragment.DialogListener() {
                    @Override
                    public void onConfirm() {
                        if (resumeUpgradeDialog != null) {
                            resumeUpgradeDialog.dismiss();
                        }
                        Intent toIntent = new Intent(getApplicationContext(), UpgradeInfoActivity.class);
                        startActivity(toIntent);
                    }

                    @Override
                    public void onSubConfirm() {
                        if (resumeUpgradeDialog != null) {
                            resumeUpgradeDialog.dismiss();
                        }
                    }
                });
                resumeUpgradeDialog.setMsg(content);
                resumeUpgradeDialog.show(getSupportFragmentManager(), "resume_upgrade");
                // Runs the show transaction at once, so that showOtaResultDialog, which
                // checkFirmware calls right after this method, already sees the dialog as added
                // and skips its own dialog.
                getSupportFragmentManager().executePendingTransactions();
            }
        }

    }


    /**
     * Creates the firmware operation and its listener and links them both ways. The listener
     * stores the new connection state in its state field and then reports itself to onDeviceEvent,
     * which dispatches on the event type.
     */
    private void setupFirmwareOperation() {
        firmwareUpdateOperation = new FirmwareUpdateOperation2();
        firmwareListener = new DeviceEvent() {
            @Override
            public void onStateChanged(ConnectionState connectionState) {
                state = connectionState;
                onDeviceEvent(this);
            }

        };
        firmwareUpdateOperation.setListener(firmwareListener);
        firmwareListener.setOperation(firmwareUpdateOperation);
    }

    /**
     * Same pairing as setupFirmwareOperation, for the feedback operation.
     */
    private void setupFeedbackOperation() {
        feedbackOperation = new FeedbackOperation();
        feedbackListener = new DeviceEvent() {
            @Override
            public void onStateChanged(ConnectionState connectionState) {
                state = connectionState;
                onDeviceEvent(this);
            }
        };
        feedbackOperation.setListener(feedbackListener);
        feedbackListener.setOperation(feedbackOperation);
    }

    /**
     * Same pairing as setupFirmwareOperation, for the hands-free operation.
     */
    private void setupHfpOperation() {
        hfpOperation = new HfpOperation();
        hfpListener = new DeviceEvent() {
            @Override
            public void onStateChanged(ConnectionState connectionState) {
                state = connectionState;
                onDeviceEvent(this);
            }
        };
        hfpOperation.setListener(hfpListener);
        hfpListener.setOperation(hfpOperation);
    }

    /**
     * Ready only when Bluetooth is on and both the Bluetooth and location permissions are granted.
     * onResume sends message 258 when this is false.
     */
    private boolean isBluetoothReady() {
        return (ConnectionManager.getInstance().isBluetoothEnabled() && PermissionUtils.hasBluetoothPermission(getApplicationContext()) && PermissionUtils.hasLocationPermission(this));
    }

    /**
     * Single entry point for enabling or disabling the party device manager, used by back press,
     * menu taps, activity results and the 258 message.
     */
    private void setPartyDeviceEnabled(boolean isEnable) {
        mPartyDeviceManager.setEnabled(isEnable);
    }

    /**
     * Re-reads the main device and sends older firmware to the legacy party screen. A device
     * already in a linked role opens the party screen directly. A NORMAL device first tries to
     * enter link mode without forcing, and the party screen opens only if that command write
     * succeeded.
     */
    private void openPartyboost() {
        mainDevice = DeviceManager.getInstance().getMainDevice();
        if (mainDevice == null)
            return;

        DebugLog.log(TAG + " Open Partyboost. and MainDeviceModel NewPartyStereoFm is " + mainDevice.isNewPartyStereoFm());
        if (!mainDevice.isNewPartyStereoFm()) {
            PartyBoostDashboardOldFirmWareActivity.start(getApplicationContext());
            return;
        }

        if (mainDevice != null && mainDevice.getRole() != DeviceRole.NORMAL) {   // if current device is party master device
            DebugLog.log(TAG + " Had under partyboost mode.");
            Intent intent = new Intent(getApplicationContext(), VMPartyboostActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Uses a scene transition bundle built from this activity for the shared-element
            // animation.
            startActivity(intent, (ActivityOptions.makeSceneTransitionAnimation(this)).toBundle());
        } else {
            boolean isEnterSuccess = VMNewDashboardActivity.this.enterLinkMode(mainDevice, false);
            if (isEnterSuccess){
                DebugLog.log(TAG + " Enter party boost successfully.");
                Intent intent = new Intent(getApplicationContext(), VMPartyboostActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent, (ActivityOptions.makeSceneTransitionAnimation(this)).toBundle());
            }else {
                DebugLog.log(TAG + " Enter party boost failed.");
            }
        }
    }


    /**
     * Clears the pending-reconnect flag first, so onResume does not call this again until
     * something sets it. When device info has not been received yet, it only logs the LE
     * connection state.
     */
    private void checkReconnect() {
        AppConstants.isReconnectPending = false;
        final com.quavorio.jblconnectplus.engine.model.JBLDeviceModel mainModel = DeviceManager.getInstance().getMainDevice();
        if (mainModel == null)
            return;
        if (!mainModel.isRetDevInfosFound()) {
            DebugLog.log(TAG + " performReconnectDialog ----isLEConected---->" + mainModel.isLEConected());
        }

    }


    /**
     * Hands the saved bundle to the party device manager, which therefore must already exist when
     * onCreate calls this.
     */
    private void restoreState(Bundle savedInstanceState) {
        mPartyDeviceManager.restoreState(savedInstanceState);
    }


    /**
     * Refreshes the mainDevice field from DeviceManager, then checks the EQ data only for null and
     * empty lists before returning.
     */
    private void loadEq(){
        com.quavorio.jblconnectplus.engine.model.JBLDeviceModel mainModel = DeviceManager.getInstance().getMainDevice();
        this.mainDevice = mainModel;
        if (mainModel == null)
            return;
        EQ eqInfo = mainModel.getEQ();
        if (eqInfo == null)return;
        List<EQItem> eqItemList = eqInfo.items;
        if (eqItemList == null || eqItemList.isEmpty()) return;
    }


    /**
     * Shows the light button and layout only when the main device has at least one theme. In that
     * case light show is also enabled on the controller with the application context; otherwise
     * both views are hidden.
     */
    private void updateLightShowButton() {
        com.quavorio.jblconnectplus.engine.model.JBLDeviceModel mainModel = DeviceManager.getInstance().getMainDevice();

        if (mainModel == null || mainModel.getThemesMap() == null || mainModel.getThemesMap().size() <= 0) {
            animateVisibility(lightButton, Boolean.FALSE);
            lightLayout.setVisibility(View.GONE);
        } else {
            PartyModeController.getInstance().setLightShowEnabled(this.getApplicationContext(), true);
            animateVisibility(lightButton, Boolean.TRUE);
            lightLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * rename device and listener result.
     */
    private void requestDeviceInfo() {
        // Builds a new rename operation and listener for each call and links them. The result
        // returns through onDeviceEvent, and this method runs 800 ms after REQ_DEV_INFO_RECEIVED.
        RenameOperation renameDeviceOperation = new RenameOperation();
        DeviceEvent mDeviceRenameListener = new DeviceEvent() {
            @Override
            public void onStateChanged(ConnectionState connectionState) {
                state = connectionState;
                onDeviceEvent(this);
            }
        };

        renameDeviceOperation.setListener(mDeviceRenameListener);
        mDeviceRenameListener.setOperation(renameDeviceOperation);
        renameDeviceOperation.execute(this, renameDeviceOperation, mainDevice);
    }

    /**
     * Requests the device firmware version only when the product supports firmware updates and the
     * LE link is up; in every other case it returns silently.
     */
    private void requestFirmwareVersion() {

        AppLogger.debug(TAG + " GET FIRMWARE VERSION CALLED :");

        com.quavorio.jblconnectplus.engine.model.JBLDeviceModel mainModel = DeviceManager.getInstance().getMainDevice();
        this.mainDevice = mainModel;

        if (mainModel == null || !ProductFeatures.isSupported(mainModel.getProductId(), FeatureType.FIRMWARE_UPDATE_SUPPORT)) {
            return;
        }

        if (!mainModel.isLEConected()) {
            return;
        }

        // Recorded as the device's current operation, so onDestroy can tell whether it still owns
        // that slot.
        mainModel.setCurrentOperation(firmwareUpdateOperation);
        firmwareUpdateOperation.execute(this, firmwareUpdateOperation, DeviceManager.getInstance()
                .getMainDevice());
    }

    /**
     * Asks the device to enter party link mode. The command is sent only if the role is NORMAL or
     * isCanForce is true. After a successful write the role is set to BROADCASTER locally, before
     * any reply, and the return value is whether the write succeeded.
     */
    private boolean enterLinkMode(com.quavorio.jblconnectplus.engine.model.JBLDeviceModel jblDeviceModel, boolean isCanForce) {

        DebugLog.log(TAG + " enterLinkMode start. jblDeviceModel is " + jblDeviceModel + " isBleIsNotConnect is " + jblDeviceModel.isBleIsNotConnect());

        boolean isSendSuccess = false;
        if (jblDeviceModel != null) {

            DebugLog.log(TAG + " enterLinkMode start. Role is " + jblDeviceModel.getRole());

            if (jblDeviceModel.getRole() == DeviceRole.NORMAL || isCanForce) {
                // The command is staged in CommandCodes and read back with getCommand, so these
                // two calls must stay next to each other with no other command set in between.
                CommandCodes.setCommand(CommandCodes.PARTYBOOST_SWITCH, new byte[]{(byte) 0x01});
                isSendSuccess = jblDeviceModel.writeCharacteristic(CommandCodes.getCommand());

                if (isSendSuccess) {
                    jblDeviceModel.setRole(DeviceRole.BROADCASTER);
                }

                DebugLog.log(TAG + " enterLinkMode start. sendSuccess is " + isSendSuccess);
            }
        }

        return isSendSuccess;
    }

    /**
     * Also refreshes mainDevice as a side effect. True only when product id and firmware version
     * are both present and equal the two fixed strings exactly.
     */
    private boolean isTargetFirmware() {
        mainDevice = DeviceManager.getInstance().getMainDevice();
        return mainDevice != null && mainDevice.getProductId() != null && mainDevice.getmFirmwareVersion() != null
                && mainDevice.getProductId().equals("202f") && TARGET_FIRMWARE_VERSION.equals(mainDevice.getmFirmwareVersion());
    }


    /**
     * Shows a blocking alert about a device that cannot connect. It stops when the activity is not
     * resumed, the device is null, or the alert is already showing.
     */
    private void showAlertDialog(String reason, final com.quavorio.jblconnectplus.engine.model.JBLDeviceModel device) {
        if (!isResumed) {
            DebugLog.logWarning(TAG + " attempt to showAlertDialog but activity not resumed!!");
            return;
        }
        AppLogger.debug(TAG + " showAlertDialog ");
        if (device == null) {
            DebugLog.logWarning(TAG + " model NULL when showAlertDialog");
            return;
        }

        // A missing dialog is created; an existing dialog that is not showing is rebuilt from the
        // layout below.
        if (alertDialog == null) {
            alertDialog = new Dialog(this);
            AppLogger.debug(TAG + " showAlertDialog new");
        } else {
            if (alertDialog.isShowing()) {
                AppLogger.debug(TAG + " showAlertDialog return");
                return;
            }
        }

        AppLogger.debug(TAG + "-------showAlertDialog------device name------->" + device.getDeviceName() + "--------mac--------->" + device.getMacKey());
        // Setting the content view again on every call replaces old text views, so the listener
        // below is attached to fresh views.
        alertDialog.setContentView(R.layout.custom_alert_dialog);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        TextView titleTextView = alertDialog.findViewById(R.id.custom_alert_dialog_title_text);
        TextView bodyTextView = alertDialog.findViewById(R.id.custom_alert_dialog_body_text);
        TextView acknowledgeTextView = alertDialog.findViewById(R.id.custom_alert_got_it);
        // "Got it" dismisses the alert, asks the device to try reconnecting, and drops the dialog
        // so the next alert starts fresh.
        acknowledgeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VMNewDashboardActivity.this.alertDialog.dismiss();
                device.attemptReconnection();
                alertDialog = null;
            }
        });

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                AppLogger.debug(TAG + " Acme Step - 7 dismissing dialog ");
            }
        });

        // The reason string selects the rename-without-BLE wording, compared case-insensitively;
        // any other reason gets the cannot-connect wording.
        if (reason.equalsIgnoreCase("SPEAKER_RENAME_RECONNECT_NO_BLE")) {
            // On SDK levels above 22 the title goes in the layout's text view. On older levels
            // that view is hidden and the dialog's window title is used.
            if (Build.VERSION.SDK_INT > 22) {
                titleTextView.setText(getResources().getString(com.quavorio.ble.jbllink.R.string.speaker_rename_no_ble_title));
            } else {
                titleTextView.setVisibility(View.GONE);
                alertDialog.setTitle(getResources().getString(com.quavorio.ble.jbllink.R.string.speaker_rename_no_ble_title));
            }
            // Japanese text puts the device name between two fragments. For a device named "Spk",
            // the body is part1 + " Spk" + part2. Other languages append " Spk" after a single
            // string.
            if (language.equals("ja")) {
                bodyTextView.setText(getResources().getString(com.quavorio.ble.jbllink.R.string.speaker_rename_no_ble_text_japanese_part1) + " " + device.getDeviceName() + getResources().getString(com.quavorio.ble.jbllink.R.string.speaker_rename_no_ble_text_japanese_part2));
            } else {
                bodyTextView.setText(getResources().getString(com.quavorio.ble.jbllink.R.string.speaker_rename_no_ble_text) + " " + device.getDeviceName());
            }
        } else {
            if (Build.VERSION.SDK_INT > 22) {
                titleTextView.setText(getResources().getString(com.quavorio.ble.jbllink.R.string.cant_connect_title));
            } else {
                titleTextView.setVisibility(View.GONE);
                alertDialog.setTitle(getResources().getString(com.quavorio.ble.jbllink.R.string.cant_connect_title));
            }
            // Body is first text, a space, the device name, a space, then the second text.
            bodyTextView.setText(getResources().getString(com.quavorio.ble.jbllink.R.string.cant_connect_text) + " " + device.getDeviceName() + " " + getResources().getString(com.quavorio.ble.jbllink.R.string.cant_connect_text_second_part));
        }

        PackageManager packageManager = this.getPackageManager();
        final ComponentName componentName = this.getComponentName();

        try {
            // Looks up this activity's own manifest entry and returns without showing if its name
            // equals the fixed class name string. A lookup failure is only printed and the alert
            // still shows.
            ActivityInfo activityInfo = packageManager.getActivityInfo(componentName, 0);
            AppLogger.log("ACME -> Activity name:" + activityInfo.name);
            if (activityInfo.name.equalsIgnoreCase("com.quavorio.jblconnectplus.ui.activitiesProductSelectActivity")) {
                // do not show the dialog on the product select page
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A finishing activity cannot show a dialog window, so the alert is only shown when this
        // one is not finishing.
        if (!VMNewDashboardActivity.this.isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * use text "settting up 4 u"
     *
     * @param isLoading
     */
    private void setLoadingState(boolean isLoading) {
        if (isLoading) {
            mSettingsMenuView.setVisibility(View.INVISIBLE);
            mSettingsView.setVisibility(View.INVISIBLE);
            ivLayout.setVisibility(View.INVISIBLE);
            settingUpText.setVisibility(View.INVISIBLE);
            connectSpeakerLayout.setVisibility(View.VISIBLE);
        } else {
            mSettingsMenuView.setVisibility(View.VISIBLE);
            mSettingsView.setVisibility(View.VISIBLE);
            settingUpText.setVisibility(View.GONE);
            ivLayout.setVisibility(View.VISIBLE);
            connectSpeakerLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reuses the fragment if one exists and makes the container visible. It then replaces the
     * container's content with animations and adds the change to the back stack under TAG, so back
     * press or onConnectFinished can pop it.
     */
    private void showConnectSpeakerFragment() {
        if (connectSpeakerFragment == null) connectSpeakerFragment = new ConnectSpeakerFragment();
        findViewById(R.id.container).setVisibility(View.VISIBLE);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.animator.enter_from_right, R.animator.exit_to_left, R.animator.enter_from_left, R.animator.exit_to_bottom);
        fragmentTransaction.replace(R.id.container, connectSpeakerFragment, "connectSpeakerFragment");
        fragmentTransaction.addToBackStack(TAG);
        fragmentTransaction.commit();
        DebugLog.log(TAG + " ConnectSpeakerFragment showConnectSpeakerFragment. ");
    }

    /**
     * party function buttons
     * simplify the show button's transition
     */

    private void updateFunctionButtons() {
        // Products with the brightness feature need at least one theme before the party button
        // shows. Other products need device info to have been received. When the condition fails
        // the setup text shows and the update icon hides. In the brightness branch the party
        // layout stays VISIBLE, while in the other branch it becomes GONE.
        final com.quavorio.jblconnectplus.engine.model.JBLDeviceModel mainModel = DeviceManager.getInstance().getMainDevice();
        boolean isSupportFunction = mainModel != null && ProductFeatures.isSupported(mainModel.getProductId(), FeatureType.BRIGHTNESS);

        if (isSupportFunction) {
            DebugLog.log(TAG + " showFunctionButtons, and mainModel.isRetDevInfosFound is ");
            if (mainModel.getThemesMap() != null && mainModel.getThemesMap().size() > 0) {
                settingUpText.setVisibility(View.GONE);
                animateVisibility(partyboostButton, Boolean.TRUE);
                partyboostLayout.setVisibility(View.VISIBLE);
            } else {
                settingUpText.setVisibility(View.VISIBLE);
                animateVisibility(partyboostButton, Boolean.FALSE);
                partyboostLayout.setVisibility(View.VISIBLE);
                animateVisibility(updateIconButton, Boolean.FALSE);
                updateIconLayout.setVisibility(View.GONE);
            }
        } else {
            if (mainModel != null) {
                DebugLog.log(TAG + " showFunctionButtons, and mainModel.isRetDevInfosFound is " + mainModel.isRetDevInfosFound());
            }

            if (mainModel != null && (mainModel.isRetDevInfosFound())) {
                settingUpText.setVisibility(View.GONE);
                animateVisibility(partyboostButton, Boolean.TRUE);
                partyboostLayout.setVisibility(View.VISIBLE);
            } else {
                settingUpText.setVisibility(View.VISIBLE);
                animateVisibility(partyboostButton, Boolean.FALSE);
                partyboostLayout.setVisibility(View.GONE);
                animateVisibility(updateIconButton, Boolean.FALSE);
                updateIconLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Show works only on a view that is not already visible: alpha goes to 0, the view becomes
     * visible and fades to 1 over animationDuration. Hide sets GONE at once and then starts the
     * alpha animation. isShow is unboxed, so passing null throws a NullPointerException.
     */
    private void animateVisibility(final View view, Boolean isShow) {
        if (isShow) {
            if (view.getVisibility() != View.VISIBLE) {
                view.setAlpha(0f);
                view.setVisibility(View.VISIBLE);
                view.animate()
                        .alpha(1f)
                        .setDuration(animationDuration);

            }
        } else {
            if (View.GONE != view.getVisibility()) {
                view.setAlpha(1f);
                view.setVisibility(View.GONE);
                view.animate()
                        .alpha(0f)
                        .setDuration(animationDuration);
            }
        }
    }

    /**
     * initialize views
     */
    private void initView() {
        // Binds every view field and click listener and creates the party device manager. It must
        // run before restoreState and before any method that changes button visibility, since
        // those use these fields.
        deviceImageView = findViewById(R.id.device_image);

        deviceNameView = findViewById(R.id.deviceName);
        deviceImgContainer = findViewById(R.id.device_img_container);
        wavePanel = findViewById(R.id.device_panel);
        singleDeviceContainer = findViewById(R.id.single_device_container);

        mSettingsView = findViewById(R.id.image_view_settings);
        mSettingsMenuView = findViewById(R.id.image_view_settings_menu);
        ivLayout = findViewById(R.id.iv_layout);
        partyboostButton = findViewById(R.id.open_partyboost_iv);
        lightButton = findViewById(R.id.open_light_iv);
        lightButton.setOnClickListener(this);
        lightLayout = findViewById(R.id.open_light_layout);
        partyboostLayout = findViewById(R.id.open_partyboost_layout);
        updateIconLayout = findViewById(R.id.update_icon_layout);
        otaSignalView = findViewById(R.id.ota_signal);
        otaSignalView.setVisibility(View.GONE);

        settingUpText = findViewById(R.id.setting_up_4_u);


        mSettingsMenuView.setOnClickListener(this);

        updateIconButton = findViewById(R.id.update_icon_iv);
        updateIconButton.setButtonType(RecycleButton.ButtonType.UPDATE);
        connectSpeakerLayout = findViewById(R.id.connect_speakerLayout);
        connectSpeakerLayout.setOnClickListener(this);
        partyboostButton.setOnClickListener(this);
        mSettingsView.setOnClickListener(this);
        otaSignalView.setOnClickListener(this);

        updateIconButton.setOnClickListener(this);
        // The manager draws into wavePanel; the third argument is passed as null.
        mPartyDeviceManager = new PartyDeviceManagerImpl(this, wavePanel, null);

        // Platform short animation time, used for every fade in animateVisibility.
        animationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        eqButton = findViewById(R.id.eq_iv);
        eqButton.setOnClickListener(this);

        eqLayout = findViewById(R.id.eq_layout);
    }

    /**
     * Opens the equalizer screen with a scene transition.
     */
    private void openEqualizer() {
        Intent intent = new Intent(getApplicationContext(), EqualizerActivity.class);
        startActivity(intent, (ActivityOptions.makeSceneTransitionAnimation(this)).toBundle());
    }

    /**
     * Does nothing when there is no device or its connection state string is empty. It opens the
     * product list in discovery mode only while this activity is running and the state equals the
     * connected string. The final log line runs either way.
     */
    private void goToDiscovery() {
        if (mainDevice == null || TextUtils.isEmpty(mainDevice.getConnectionState()))
            return;

        if (CommonUtils.isActivityRunning(VMNewDashboardActivity.class, getApplicationContext())
                && mainDevice.getConnectionState().equals("STATE_CONNECTED")) {
            Intent intent = new Intent(getApplicationContext(), ProductListActivity.class);
            intent.putExtra("screen_msg_action", "screen_msg_action_discovery");
            // CLEAR_TOP drops any activities above an existing product list instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent, (ActivityOptions.makeSceneTransitionAnimation(this)).toBundle());

        }

        DebugLog.log(TAG + " goToDiscovery start. ConnectionState is. " + mainDevice.getConnectionState());

    }

    /**
     * @param context
     */
    public void trackDisconnect(Context context) {
        if (DeviceManager.getInstance().getMainDevice() != null) {
            if (context != null) {
                Map<String, String> data = new HashMap<String, String>();
                String collection_key = "speaker_exception_disconnect";

                String collection_value = CommonUtils.getProductName(DeviceManager.getInstance().getMainDevice().getProductId());

                data.put("product_name", collection_value);

                CommonUtils.logEvent(context, collection_key, collection_value);
            }

        }
    }


    /**
     * Opens settings with transition animations turned off by overridePendingTransition(0, 0).
     */
    private void openSettings() {
        Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
        startActivity(intent);
        this.overridePendingTransition(0, 0);
    }

    /**
     * Passes the centre of the tapped view on screen and half its width as the reveal origin and
     * radius. Example: a view at screen position (100, 400) that is 80 wide and 60 tall gives x =
     * 140, y = 430 and radius 40. Request code 10086 is matched in onActivityResult.
     */
    private void openLightShow(View v) {
        int location[] = new int[2];
        v.getLocationOnScreen(location);
        int x = location[0] + v.getWidth() / 2;
        int y = location[1] + v.getHeight() / 2;
        Intent lightShowActivityIntent = new Intent(getApplicationContext(), Pulse4MainActivity.class);
        lightShowActivityIntent.putExtra("extra_circle_reveal_x", x);
        lightShowActivityIntent.putExtra("extra_circle_reveal_y", y);
        lightShowActivityIntent.putExtra("extra_circle_reveal_radius", v.getWidth()/2);
        startActivityForResult(lightShowActivityIntent, 10086);
        Analytics.trackScreen("Themes Screen", this);

    }

    /**
     * Reads the OTA-info-shown preference and opens the OTA info screen with a scene transition.
     */
    private void openOtaInfo() {
        PreferenceStore.getBoolean(AppConstants.OTA_INFO_SHOWN_KEY, this);
        Intent intent = new Intent(getApplicationContext(), OTAInfoActivity.class);
        startActivity(intent, (ActivityOptions.makeSceneTransitionAnimation(this)).toBundle());
    }

    /**
     * Reacts only to the light show request (10086). Result code 10088 re-enables the party device
     * manager; every other result is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.log(TAG + " onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
        if (requestCode == 10086) {
            switch (resultCode) {
                case 10088:
                    setPartyDeviceEnabled(true);
                    break;
            }
        }
    }

    /**
     * Hides the fragment container first. With back stack entries it pops one; otherwise it
     * disables the party device manager and does not call super, so this path never finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        findViewById(R.id.container).setVisibility(View.GONE);
        if (getSupportFragmentManager() != null && getSupportFragmentManager().getBackStackEntryCount() != 0) {
            getSupportFragmentManager().popBackStack();
        } else
            setPartyDeviceEnabled(false);
    }

    /**
     * Routes clicks by view id. The OTA signal and the update icon both open OTA info, and the
     * light button opens the light show only when the cached device has themes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_view_settings:
                openSettings();
                break;
            case R.id.image_view_settings_menu:
                setPartyDeviceEnabled(false);
                break;
            case R.id.open_light_iv:
                if (mainDevice != null && mainDevice.getThemesMap() != null && mainDevice.getThemesMap().size() > 0)
                    openLightShow(lightButton);
                break;
            case R.id.ota_signal:
            case R.id.update_icon_iv:
                openOtaInfo();
                break;
            case R.id.open_partyboost_iv:
                openPartyboost();

                break;
            case R.id.eq_iv:
                openEqualizer();
                break;
            case R.id.connect_speakerLayout:
                showConnectSpeakerFragment();
                break;
            default:
                break;

        }
    }

    /**
     * Needs a main device and internet access. The image name derived from the product id is the
     * lookup key for the version task. When the test-firmware preference is on and the device
     * reports one specific version string, the alternate image name is used instead. Any pending
     * timer pair is cancelled after the task starts.
     */
    private void startFirmwareVersionCheck(){
        if (mainDevice != null && ConnectionChecker.isInternetAvailable(JBLConnectBaseApplication.getAppContext())) {
            String productName = DeviceImages2.getImageName(mainDevice.getProductId());
            final boolean isUpdateTestMode = PreferenceStore.getBoolean(AppConstants.TEST_FIRMWARE_KEY, getApplicationContext());
            if (isUpdateTestMode && mainDevice.getmFirmwareVersion().equalsIgnoreCase("8.8.8")) {
                productName = DeviceImages2.getAltImageName(mainDevice.getProductId());
            }
            task = new FirmwareVersionTask(productName, getApplicationContext());
            if (isUpdateTestMode) {
                task.setTestMode(true);
            } else {
                task.setTestMode(false);
            }
            task.execute();

            // Both must be set for cancellation; afterwards both are nulled, so a second call
            // skips this block.
            if (timer != null && task2 != null) {
                timer.cancel();
                task2.cancel();
                timer = null;
                task2 = null;
            }
        }
    }

    /**
     * The main device is read and the tutorial checked before super.onCreate. Order after
     * setContentView matters: initView creates the party device manager that restoreState needs,
     * and the operations must exist before events can reach onDeviceEvent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        mainDevice = DeviceManager.getInstance().getMainDevice();
        checkPartyboostTutorial();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_vm_dashboard);
        language = getResources().getConfiguration().locale.getLanguage();
        StatusBarUtils.setStatusBarColor(getApplicationContext(), getWindow(), ContextCompat.getColor(getApplicationContext(), com.quavorio.ble.jbllink.R.color.dashboar_gradient_end_color), true);
        initView();
        restoreState(savedInstanceState);
        setupFirmwareOperation();
        setupFeedbackOperation();
        setupHfpOperation();
        initTabs();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Harman_Device_Role_Change");
        intentFilter.addAction("Harman_Device_Name_Change");
        intentFilter.addAction("Harman_Device_Battery_Change");
        // Registered as not exported, so only broadcasts from inside the app reach it; onDestroy
        // unregisters it.
        ContextCompat.registerReceiver(this, deviceReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        if (mainDevice != null && mainDevice.getProductId() != null) {
            // The product id is parsed as hexadecimal, so "1a" registers as 26. An id containing
            // non-hex characters throws NumberFormatException here.
            Pinpoint.register(Integer.parseInt(mainDevice.getProductId(), 16));
            AppLogger.debug("add device to pinpoint. ");
            DeviceUtils.registerDevice(getApplicationContext(), mainDevice.getMacKey());
        }

        // debug overlay that shows the sent analytics data when the debug preference is on
        IntentFilter intentAnalyticFilter = new IntentFilter("amazon.send.analytics.data");
        // When the analytics debug preference is on, each broadcast adds a selectable dark overlay
        // text view to the window, showing the event JSON, the response status and all data.
        analyticsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                if (PreferenceStore.getBoolean(AppConstants.ANALYTICS_DEBUG_KEY, getApplicationContext())) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        final WindowManager localWindowManager = getWindowManager();
                        String eventStr = bundle.getString("JsonData");
                        String responseStatus = bundle.getString("ResponseStatus");
                        String otaStatus = bundle.getString("AllData");
                        final TextView textView = new TextView(getApplicationContext());
                        textView.setBackgroundColor(Color.rgb(0, 0, 0));
                        textView.getBackground().setAlpha(180);
                        textView.setTextColor(Color.rgb(245, 245, 245));
                        textView.setPadding(20, 20, 20, 20);
                        textView.setTextIsSelectable(true);
                        textView.setFocusable(true);
                        textView.setFocusableInTouchMode(true);
                        textView.setLongClickable(true);
                        textView.setEnabled(true);

                        textView.setOnClickListener(new View.OnClickListener() {
                            // Two taps less than 500 ms apart remove the overlay. Example: taps at
                            // 1000 ms and 1300 ms differ by 300, so the second tap removes it;
                            // taps 600 ms apart only update lastClick.
                            final long doubleClickInterval = 500;
                            long lastClick = 0;

                            @Override
                            public void onClick(View v) {
                                long curClick = System.currentTimeMillis();
                                if (curClick - lastClick < doubleClickInterval) {
                                    localWindowManager.removeViewImmediate(textView);
                                }
                                lastClick = curClick;
                            }
                        });

                        // Long press copies the overlay text to the clipboard and shows a short
                        // toast. It returns false, so the press is not marked consumed.
                        textView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                ClipboardManager c = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                c.setText(textView.getText().toString());
                                Toast.makeText(getApplicationContext(), "已经复制到剪贴板！", Toast.LENGTH_SHORT).show();
                                return false;
                            }
                        });

                        textView.setText("send analytics data -->" + eventStr + "\n -- response status -->" + responseStatus + "\n all analytics data -->" + otaStatus);
                        // The type and flags passed as 0 in this constructor are overwritten on
                        // the next lines.
                        WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(
                                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, 0, 0, -2
                        );
                        localLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                        localLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                        localLayoutParams.gravity = Gravity.CENTER;
                        localWindowManager.addView(textView, localLayoutParams);

                    }
                }
            }
        }
        ;
        // Registered as not exported; onDestroy unregisters it.
        ContextCompat.registerReceiver(this, analyticsReceiver, intentAnalyticFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Arms a one-time reconnect check that runs a minute after creation.
        scheduleReconnectCheck();

        // Starts in the loading layout only when BLE is not connected and the device is in a
        // linked role; otherwise the normal layout shows.
        if (mainDevice != null && mainDevice.isBleIsNotConnect() && mainDevice.getRole() != DeviceRole.NORMAL) {
            setLoadingState(true);
        } else {
            setLoadingState(false);
        }
    }

    /**
     * Unregisters both receivers, releases the party controller and leaves the EventBus. The
     * device's current operation is cleared only when it is still this screen's firmware
     * operation, so an operation set by another screen is left in place.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (deviceReceiver != null) {
            unregisterReceiver(deviceReceiver);
        }
        PartyModeController.getInstance().release();
        EventBus.getInstance().unregister(this);
        if (analyticsReceiver != null) {
            unregisterReceiver(analyticsReceiver);
        }
        mainDevice = DeviceManager.getInstance().getMainDevice();
        if (mainDevice != null && mainDevice.getCurrentOperation() == firmwareUpdateOperation) {
            mainDevice.setCurrentOperation(null);
        }
    }

    /**
     * An intent carrying the show-panel extra makes the device image container and wave panel
     * visible again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getBooleanExtra("key_partyboost_activity_show_panel", false)) {
            if (deviceImgContainer != null && wavePanel != null) {
                deviceImgContainer.setVisibility(View.VISIBLE);
                wavePanel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only one tab name is ever added.
     */
    private void initTabs() {
        tabNames.add("PartyBoost");
    }

    /**
     * Handles name and battery broadcasts, and only when the broadcast address matches the main
     * device MAC, compared case-insensitively.
     */
    private BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            String address = intent.getStringExtra("Device_Address");
            switch (intentAction) {
                case "Harman_Device_Name_Change":
                    // get device name from broadcast
                    final String deviceName = intent.getStringExtra("Device_Name");
                    mainDevice = DeviceManager.getInstance().getMainDevice();

                    if (mainDevice != null && address.equalsIgnoreCase(mainDevice.getMacKey())) {
                        mainDevice.setDeviceName(deviceName);
                    }

                    break;
                case "Harman_Device_Battery_Change":
                    String strValue = intent.getStringExtra("Device_Battery");
                    mainDevice = DeviceManager.getInstance().getMainDevice();
                    if (mainDevice != null && address.equalsIgnoreCase(mainDevice.getMacKey())) {
                        // The battery extra is parsed as a base-2 string: "1010" gives 10, which
                        // toBatteryPercent then converts before the panel updates.
                        int batteryValue = Integer.parseInt(strValue, 2);
                        mainDevice.setBatteryPercent(DeviceManager.toBatteryPercent(batteryValue));
                        mPartyDeviceManager.updateBattery(mainDevice.getBatteryPercent(),false, true);
                    }
                    break;


            }
        }
    };



    /**
     * Order: start the online version check, then the resume-upgrade dialog, then the OTA result
     * dialog. The last one relies on the resume dialog having already been added so that it can
     * step aside.
     */
    private void checkFirmware() {
        if (mainDevice == null) {
            return;
        }
        startFirmwareVersionCheck();
        showResumeUpgradeDialog();
        showOtaResultDialog();

        DebugLog.log(TAG + "---FirmwareVersion--->" + mainDevice.getmFirmwareVersion());
    }

    /**
     * The verifying map stores, per MAC, the firmware version an OTA was expected to install. A
     * match with the current version shows a success dialog; a mismatch shows a failure dialog
     * with retry. The entry is removed after showing, so each result appears once. It steps aside
     * while the resume dialog is added.
     */
    private void showOtaResultDialog() {
        if (isFinishing() || isDestroyed()) return;
        if (resumeUpgradeDialog != null && resumeUpgradeDialog.isAdded()) {
            return;
        }
        if (mainDevice != null && mainDevice.getmFirmwareVersion() != null && mainDevice.getMacKey() != null
                && PreferenceStore.getMap("verifying_ota_devices", getApplicationContext()).containsKey(mainDevice.getMacKey())) {
            String firmwareVersion = (String) PreferenceStore.getMap("verifying_ota_devices", getApplicationContext()).get(mainDevice.getMacKey());
            if (firmwareVersion == null) {
                return;
            }

            if (verifyOtaDialog == null) {
                verifyOtaDialog = new HMIosStyleDialogFragment();
                verifyOtaDialog.setTitle(getString(R.string.software_update_title));
            }
            ColourIconRepository.getColourAndIcon(mainDevice.getProductId(), mainDevice.getModelId());

            String content;
            // Case-insensitive match between the expected version and the version the device
            // reports now.
            if (firmwareVersion.equalsIgnoreCase(mainDevice.getmFirmwareVersion())) {
                verifyOtaDialog.setTitle(getString(R.string.update_success));
                verifyOtaDialog.hideSubConfirmButton();
                content = getString(R.string.you_all_all_set);
                verifyOtaDialog.setOkText(getString(R.string.let_us_rock));

                verifyOtaDialog.setDialogListener(new HMIosStyleDialogFragment.DialogListener() {
                    @Override
                    public void onConfirm() {
                        if (verifyOtaDialog != null) {
                            verifyOtaDialog.dismiss();
                        }
                    }

                    @Override
                    public void onSubConfirm() {
                        if (verifyOtaDialog != null) {
                            verifyOtaDialog.dismiss();
                        }
                    }
                });

            } else {

                verifyOtaDialog.setTitle(getString(R.string.update_unsuccess));
                verifyOtaDialog.setSubConfirmButton(getString(R.string.close));
                content = getString(R.string.problem_upgrading);
                verifyOtaDialog.setOkText(getString(R.string.retry));
                verifyOtaDialog.setDialogListener(new HMIosStyleDialogFragment.DialogListener() {
                    @Override
                    public void onConfirm() {
                        if (verifyOtaDialog != null) {
                            verifyOtaDialog.dismiss();
                        }
                        // Retry opens OTA info only while the update icon is visible, meaning an
                        // update is still available.
                        if (updateIconButton != null && updateIconButton.getVisibility() == View.VISIBLE) {
                            openOtaInfo();
                        }
                    }

                    @Override
                    public void onSubConfirm() {
                        if (verifyOtaDialog != null) {
                            verifyOtaDialog.dismiss();
                        }
                    }
                });
            }
            verifyOtaDialog.setMsg(content);
            verifyOtaDialog.show(getSupportFragmentManager(), HMIosStyleDialogFragment.TAG);
            PreferenceStore.removeEntry("verifying_ota_devices", mainDevice.getMacKey(), getApplicationContext());
        } else {
            DebugLog.log(TAG + " verifying dialog mainDev null or firmware null or preference key not exist");
        }
    }

    /**
     * Offers an update only for the target firmware. It does nothing while the resume or verify
     * dialog is visible, or while the activity is finishing or destroyed.
     */
    private void showFirmwareUpdateDialog() {
        if (isFinishing() || isDestroyed()) return;
        if (resumeUpgradeDialog != null && resumeUpgradeDialog.isVisible()) {
            return;
        }
        if (verifyOtaDialog != null && verifyOtaDialog.isVisible()) {
            return;
        }
        if (mainDevice != null && mainDevice.getmFirmwareVersion() != null) {
            if (isTargetFirmware()) {
                if (updateDialog == null) {
                    updateDialog = new HMIosStyleDialogFragment();
                    updateDialog.setTitle(getString(R.string.software_update_title));
                }
                ColourIconRepository.getColourAndIcon(mainDevice.getProductId(), mainDevice.getModelId());

                String content = getString(R.string.software_update_content);
                updateDialog.setOkText(getString(R.string._update));
                updateDialog.setSubConfirmButton(getString(R.string.not_now));
                updateDialog.setDialogListener(new HMIosStyleDialogFragment.DialogListener() {
                    @Override
                    public void onConfirm() {
                        if (updateDialog != null) {
                            updateDialog.dismiss();
                        }
                        openOtaInfo();
                    }

                    @Override
                    public void onSubConfirm() {
                        if (updateDialog != null) {
                            updateDialog.dismiss();
                        }

                    }
                });
                updateDialog.setMsg(content);
                updateDialog.show(getSupportFragmentManager(), HMIosStyleDialogFragment.TAG);
            }
        } else {
            DebugLog.log(TAG + " verifying dialog mainDev null or firmware null or preference key not exist");
        }
    }

    // resets the fragment manager's saved-state flag through reflection so the back stack can be popped
    private void clearStateNotSaved(FragmentManager fm) {
        // Any reflection failure is printed and swallowed, so the caller still tries to pop the
        // back stack.
        try {
            Class cls = fm.getClass();
            Method noteStateNotSaved = cls.getMethod("noteStateNotSaved");
            noteStateNotSaved.setAccessible(true);
            noteStateNotSaved.invoke(fm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the reconnect attempt limit to 7, leaves the loading layout, and pops the connect
     * fragment with a toast when it exists. It then hides the container and refreshes the update
     * icon the same way onResume does.
     */
    private void onConnectFinished() {
        BluetoothLeService.maxReconnectCount = 7;
        setLoadingState(false);
        if (connectSpeakerFragment != null) {
            Analytics.logEvent("partyboost_refresh_successful");
            FragmentManager fragmentManager = getSupportFragmentManager();
            clearStateNotSaved(fragmentManager);
            try {
                // The pop is wrapped in try/catch, so a failed pop is only printed and the method
                // continues.
                fragmentManager.popBackStack();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing the fragment reference makes later 257 and 259 messages skip reconnect UI
            // work.
            connectSpeakerFragment = null;
            NormalToast.show(getApplicationContext(), getString(R.string.connected_tips));
        }
        findViewById(R.id.container).setVisibility(View.GONE);
        mainDevice = DeviceManager.getInstance().getMainDevice();
        if (mainDevice != null) {
            if (!ConnectionChecker.isInternetAvailable(JBLConnectBaseApplication.getAppContext())) {
                animateVisibility(updateIconButton, Boolean.FALSE);
                updateIconLayout.setVisibility(View.GONE);
            } else {
                if (mainDevice.isFirmwareUpdateAvailable()) {
                    animateVisibility(updateIconButton, Boolean.TRUE);
                    settingUpText.setVisibility(View.GONE);
                    updateIconLayout.setVisibility(View.VISIBLE);
                } else {
                    animateVisibility(updateIconButton, Boolean.FALSE);
                    updateIconLayout.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(mainDevice.getmFirmwareVersion())) {
                        startFirmwareVersionCheck();
                    }
                }
            }
        }
    }

    /**
     * Posts a single check 60000 ms (one minute) after onCreate; it is skipped if the activity is
     * finishing by then.
     */
    private void scheduleReconnectCheck() {
        DebugLog.log(TAG + "kai check begin reconnect timer");

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (VMNewDashboardActivity.this.isFinishing()) {
                    DebugLog.log(TAG + "kai check  attemp to show reconnect dialog but partyboost is finishing.");
                    return;
                }

                DebugLog.log(TAG + "kai check  1 minute times up and main device ble is not connect");

                checkReconnect();
            }
        }, 60000);
    }

    /**
     * Dismisses the alert only if it exists and is showing; the reference is kept for reuse.
     */
    private void dismissAlertDialog() {
        AppLogger.debug(TAG + " dismissDialog");
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }


    @Override
    public void onBleStateChanged() {

    }

    /**
     * Puts the given listener on the EventBus; onResume passes this activity, and onDestroy
     * unregisters it.
     */
    @Override
    public void registerListener(DeviceEventListener deviceEventListener) {
        EventBus.getInstance().register(deviceEventListener);
    }

    /**
     * Dispatches engine events. Cases that touch the connect fragment or button state post a
     * message code to messageHandler; the others call their handler directly on the calling
     * thread.
     */
    @Override
    public void onDeviceEvent(DeviceEvent engineEvent) {
        DebugLog.log(TAG + " received engine result for result is " + engineEvent.getType().name());

        switch (engineEvent.getType()) {
            case SUCCESS:
                messageHandler.sendEmptyMessage(MSG_CODE_256);
                break;
            case FIRMWARE_VERSION_RECEIVED:
                messageHandler.sendEmptyMessage(MSG_CODE_257);
                break;
            case A2DP_DISCONNECTED:
                messageHandler.sendEmptyMessage(MSG_CODE_258);
                break;
            case UPDATE_FIRMWARE_VERSION:
                requestFirmwareVersion();
                break;
            case INTERNET_AVAILABLE:

                // Waits 1000 ms after internet returns before requesting the firmware version.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestFirmwareVersion();
                    }
                }, 1000);

                break;

            case NO_INTERNET:
                animateVisibility(updateIconButton, Boolean.FALSE);
                updateIconLayout.setVisibility(View.GONE);
                break;

            // Shows the update icon only when the cached device reports an available update;
            // otherwise it hides it.
            case UPGRADE_FOUND:
                if (mainDevice != null && mainDevice.isFirmwareUpdateAvailable()) {
                    animateVisibility(updateIconButton, Boolean.TRUE);
                    updateIconLayout.setVisibility(View.VISIBLE);
                } else {
                    animateVisibility(updateIconButton, Boolean.FALSE);
                    updateIconLayout.setVisibility(View.GONE);
                }
                break;

            case BLUETOOTH_NOT_ENABLED:
                messageHandler.sendEmptyMessage(MSG_CODE_258);
                break;

            case RET_LED_PATTERN_INFO:
                updateLightShowButton();
                break;

            // Records the disconnect, then goes back to discovery if the device still reports the
            // connected state.
            case DISCONNECT_BY_DEVICE:
                trackDisconnect(getApplicationContext());
                goToDiscovery();
                break;

            case DISMISS_POPUP:
                dismissAlertDialog();
                break;
            case LINK_SYSTEM_CHANGED:
                messageHandler.sendEmptyMessage(MSG_CODE_259);
                break;

            case REQ_DEV_INFO_RECEIVED:
                DebugLog.log(TAG + " test ");
                // Requests device info 800 ms after the event, through messageHandler on the main
                // looper.
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestDeviceInfo();
                    }
                }, 800);
                break;
            case RET_EQ:
                DebugLog.log(TAG + " test RET_EQ");

                loadEq();
                break;

        }
    }

    /**
     * Tab selection is only logged.
     */
    @Override
    public void onTabSelected(int position) {
        DebugLog.log(TAG + "          tab buttons onSelect " + position);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops showAlertDialog from opening while paused.
        isResumed = false;
    }

    /**
     * The battery panel and light-show guard are refreshed first. If another activity is on top of
     * the task, the method returns before registering on the EventBus and before any device
     * refresh.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackScreen("VM Dashboard Screen", this);
        isResumed = true;
        isLightShowOpened = false;
        updateBatteryAndButtons();
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            // Looks only at the top entry of the current running task.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (!tasks.isEmpty() && !(tasks.get(0).topActivity.getClassName().equalsIgnoreCase(this.getComponentName().getClassName()))) {
                DebugLog.log(TAG + " topActivity is not current activity, ignore this onResume");
                return;
            }
        }
        registerListener(this);

        String productId = "";
        mainDevice = DeviceManager.getInstance().getMainDevice();
        if (mainDevice != null) {
            // Without internet the update icon hides. With internet it shows when an update is
            // known; otherwise, if the firmware version is known, a fresh online check starts.
            if (!ConnectionChecker.isInternetAvailable(JBLConnectBaseApplication.getAppContext())) {
                animateVisibility(updateIconButton, Boolean.FALSE);
                updateIconLayout.setVisibility(View.GONE);
            } else {
                if (mainDevice.isFirmwareUpdateAvailable()) {
                    animateVisibility(updateIconButton, Boolean.TRUE);
                    updateIconLayout.setVisibility(View.VISIBLE);
                    settingUpText.setVisibility(View.GONE);
                } else {
                    animateVisibility(updateIconButton, Boolean.FALSE);
                    updateIconLayout.setVisibility(View.GONE);

                    if (!TextUtils.isEmpty(mainDevice.getmFirmwareVersion())) {
                        startFirmwareVersionCheck();
                    }
                }
            }

            // Starts a BLE reconnect when the link is down.
            if (mainDevice.isBleIsNotConnect()) {
                mainDevice.reConnectBLE();
            }

            // Each resume in NORMAL role records one unit of single-mode usage and logs both
            // single-mode analytics events.
            if (mainDevice.getRole() == DeviceRole.NORMAL) {
                AudioModeManager.getInstance().recordUsage(AudioModeManager.AudioMode.SINGLE, 1);
                Analytics.logEvent("audio_mode_single");
                Analytics.logEvent("audio_mode", "single");
            }
        } else {
            DebugLog.logWarning(TAG + " main device is null , could be disconnected !");
            setPartyDeviceEnabled(true);
        }


        if (mainDevice != null) {
            productId = mainDevice.getProductId();
        }

        updateLightShowButton();

        // Runs the reconnect check only when another part of the app has set the pending flag.
        if (AppConstants.isReconnectPending) {
            checkReconnect();
        }

        if (!isBluetoothReady()) {
            messageHandler.sendEmptyMessage(MSG_CODE_258);
        }
        loadEq();
        // productId is the empty string when there is no main device.
        showRatingPrompt(productId);
    }

    /**
     * Logs a dashboard trigger for the product on every call, and shows a dialog only when the
     * guide type is not RATING_NONE. The second button reads "not now" for RATING_WITH_NOT_NOW and
     * "never" otherwise, and the matching user action is logged when it is tapped.
     */
    private void showRatingPrompt(String productId) {

        RatingGuideType ratingPrompt = RatingInAppMgr.getInstance().getGuideType(productId);
        RatingInAppMgr.getInstance().logTriggerEvent(productId, "dashboard");
        if (ratingPrompt != RatingGuideType.RATING_NONE) {
            DialogUtils.showRatingDialog(this, getString(R.string.rating_label_title, getString(R.string.app_name)), getString(R.string.rating_label_subtitle), getString(R.string.rating_button_title_rate_us),
                    getString(ratingPrompt == RatingGuideType.RATING_WITH_NOT_NOW ? R.string.not_now : R.string.rating_button_title_never), new ClickAction() {
                        @Override
                        public void execute() {
                            RatingInAppMgr.getInstance().logUserAction(UserAction.ACTION_RATE_US);
                            try {
                                // Tries the store app through a market URI first; if no activity
                                // can handle it, the catch opens the store's web page instead.
                                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                //if there is no Google Play on device
                                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                        }
                    }, new ClickAction() {
                        @Override
                        public void execute() {
                            if (ratingPrompt == RatingGuideType.RATING_WITH_NOT_NOW) {
                                RatingInAppMgr.getInstance().logUserAction(UserAction.ACTION_NOT_NOW);
                            } else {
                                RatingInAppMgr.getInstance().logUserAction(UserAction.ACTION_NEVER);
                            }
                        }
                    });
        }
    }


    /**
     * Refreshes the battery panel when a device exists. The party button shows once device info
     * has been received or the battery is above 0; for example, a device with no info and battery
     * 0 leaves the setup text visible and the update icon hidden.
     */
    private void updateBatteryAndButtons() {
        if (mainDevice != null) {
            DebugLog.log(TAG + " ---BatteryPercent--->" + mainDevice.getBatteryPercent() + " mMainDeviceModel DevInfosFound() is " + mainDevice.isRetDevInfosFound());
            mPartyDeviceManager.refreshPanel();
            mPartyDeviceManager.updateBattery(mainDevice.getBatteryPercent(), false, true);
        }
        if (mainDevice != null && (mainDevice.isRetDevInfosFound() || mainDevice.getBatteryPercent() > 0)) {
            settingUpText.setVisibility(View.GONE);
            animateVisibility(partyboostButton, Boolean.TRUE);
            partyboostLayout.setVisibility(View.VISIBLE);
        } else {
            settingUpText.setVisibility(View.VISIBLE);
            animateVisibility(partyboostButton, Boolean.FALSE);
            partyboostLayout.setVisibility(View.GONE);
            animateVisibility(updateIconButton, Boolean.FALSE);
            updateIconLayout.setVisibility(View.GONE);
        }
    }

}
