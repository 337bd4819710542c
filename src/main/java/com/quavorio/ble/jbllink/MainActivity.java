package com.quavorio.ble.jbllink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavorio.ble.jbllink.connection.BleConnection;
import com.quavorio.ble.jbllink.connection.ConnectionMonitor;
import com.quavorio.ble.jbllink.connection.SpeakerController;
import com.quavorio.ble.jbllink.controls.UCLinkedDevice;
import com.quavorio.ble.jbllink.controls.UCTitleBar;
import com.quavorio.ble.jbllink.files.FileUtils;
import com.quavorio.ble.jbllink.fragments.UpgradeFragment;
import com.quavorio.ble.jbllink.fragments.dialogs.DeleteDialog;
import com.quavorio.ble.jbllink.fragments.dialogs.DeviceDialog;
import com.quavorio.ble.jbllink.fragments.dialogs.DiscoveryDialog;
import com.quavorio.ble.jbllink.fragments.dialogs.PendingDialog;
import com.quavorio.ble.jbllink.fragments.dialogs.RenameDialog;
import com.quavorio.ble.jbllink.fragments.dialogs.UpgradeDialog;
import com.quavorio.ble.jbllink.fragments.dialogs.VoiceDialog;
import com.quavorio.ble.jbllink.link.DeviceEventHub;
import com.quavorio.ble.jbllink.link.DeviceSettings;
import com.quavorio.ble.jbllink.link.SpeakerStore;
import com.quavorio.ble.jbllink.interfaces.ClickAction;
import com.quavorio.ble.jbllink.listeners.DeviceClickListener;
import com.quavorio.ble.jbllink.model.DeviceModel;
import com.quavorio.ble.jbllink.utils.DeviceConnector;
import com.quavorio.ble.jbllink.utils.DeviceUtils;
import com.quavorio.ble.jbllink.utils.DialogUtils;
import com.quavorio.ble.jbllink.utils.ToastUtils;
import com.quavorio.jblconnectplus.common.Analytics;
import com.quavorio.jblconnectplus.common.DensityUtils;
import com.quavorio.jblconnectplus.common.DeviceManager;
import com.quavorio.jblconnectplus.debug.log.DebugLog;
import com.quavorio.jblconnectplus.engine.managers.EventBus;
import com.quavorio.jblconnectplus.logging.AppLogger;
import com.quavorio.jblconnectplus.pinpoint.Pinpoint;
import com.quavorio.jblconnectplus.prefs.PreferenceStore;

import java.util.Locale;

/**
 * Main device screen. The static fields are shared by every instance and read by other screens.
 * paused and inUpgradePage decide how disconnects and resumes are handled.
 */
public class MainActivity extends BaseActivity {
    public static final String MULTI_FUNCTION_STATUS_ACTION = "Multi_Function_Status_Action";
    private static final String LOG_TAG = MainActivity.class.getSimpleName() + "_1";
    public static boolean resumed = false;
    public static MainActivity instance;
    public static boolean inUpgradePage = false;
    public static DeviceModel mainDeviceModel;
    public static String currentSpeakerName = null;
    public static boolean pendingFlag = false;
    public static DeviceSettings deviceSettings = null;
    public static boolean paused = false;
    static Locale currentLocale = null;
    private static final int MSG_RESET_STATE = 0;
    private static final int MSG_SHOW_DROP_OFF_DIALOG = 1;
    public VoiceDialog voiceDialog;
    UCTitleBar titleBar;
    private int statusBarHeight;
    private TextView playButton;
    private TextView voiceButton;
    private FrameLayout flyArea;
    private LinearLayout voiceControlLayout;
    private TextView voiceMessageView;
    LinearLayout contentLayout;
    LinearLayout channelModeLayout;
    FrameLayout jblConnectButton;
    FrameLayout linkedDeviceList;
    ImageView switchDeviceIcon;
    private BroadcastReceiver statusReceiver;
    public DiscoveryDialog discoveryDialog;
    public DeleteDialog deleteDialog;
    public RenameDialog renameDialog;
    public PendingDialog pendingDialog;
    public DeviceDialog deviceDialog;
    public boolean upgradeDialogPending = false;
    public UpgradeDialog upgradeDialog = null;
    private boolean pulseActivityStarted = false;
    public boolean animationIdle = true;
    public UpgradeFragment upgradeFragment = null;
    public boolean disconnectOnPause = false;
    Handler uiHandler = new Handler();
    final String MP3_EXTENSION = ".mp3";
    int speakerDisconnectCount = 0;
    /**
     * Messages are handled on the thread that created the activity.
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message inputMessage) {
            AppLogger.log(LOG_TAG + " handleMessage =" + inputMessage.what);
            switch (inputMessage.what) {
                case MSG_RESET_STATE:
                    SpeakerController.reset();
                    SpeakerController.setMode(0);
                    SpeakerController.stopScan();
                    break;
                case MSG_SHOW_DROP_OFF_DIALOG:
                    // A message that arrives while the activity is in the background is logged and
                    // dropped, not kept for later.
                    if (isForeground()) {
                        showDropOffDialog();
                    } else {
                        DebugLog.debug(LOG_TAG + " activity is background when trying to showDropOffDialogFragment");
                    }
                    break;
            }
        }
    };

    private void exitToDiscovery() {
        AppLogger.log(LOG_TAG + "  start DiscoveryActivity 2");
        if (mainDeviceModel != null) {
            // -1 matches neither button's "already selected" check, so after this a tap on either
            // voice button is accepted. updateVoiceButtons draws -1 as the play selection.
            mainDeviceModel.info.voiceFunction = -1;
        }
        finish();
    }

    /**
     * Runs on the UI thread. A disconnect closes the other screens and dialogs and clears the
     * stored speakers. A connect shows the content and refreshes the red dot.
     */
    private void onConnectionStateChanged(boolean bConnected) {
        AppLogger.log(LOG_TAG + " DeviceConnectionStateChangeListener bConnected=" + bConnected);
        DeviceManager.getInstance(this).setConnected(bConnected);
        if (!bConnected) {
            // Without a main device nothing is torn down: the connection flag above is already
            // updated, but dialogs, settings and the store are left as they are.
            if (mainDeviceModel == null) {
                AppLogger.log(LOG_TAG + " mainDeviceModel is null");
                return;
            }


            if (Pulse2AnimationActivity.Instance != null) {
                AppLogger.log(LOG_TAG + " DeviceConnectionStateChangeListener 111");
                Pulse2AnimationActivity.Instance.finish();
            }

            titleBar.showRedDot(false);
            currentSpeakerName = null;
            AppLogger.log(LOG_TAG + " disconnect called in deviceConnected");
            deviceSettings.disconnect();

            SpeakerStore.clear();


            // clear all dialog fragments
            try {
                if (renameDialog != null) {
                    renameDialog.dismiss();
                    renameDialog = null;
                }

                if (deleteDialog != null) {
                    deleteDialog.dismiss();
                    deleteDialog = null;
                }
                if (discoveryDialog != null) {
                    discoveryDialog.dismiss();
                    discoveryDialog = null;
                }
                if (deviceDialog != null) {
                    deviceDialog.dismiss();
                    deviceDialog = null;
                }
                DialogUtils.dismissAll();
                upgradeFragment.dismissCancelDialog();
            } catch (Exception ignore) {
            }

            // A transfer that is running or already failed takes priority: only the failure screen
            // is shown, and none of the screen closing or disconnect dialog below runs.
            if (upgradeFragment.dfuInProgress || upgradeFragment.sendingFailed) {
                upgradeFragment.showSendingFailure();
                return;
            }

            if (MyApplication.currentActivity.getClass() == Pulse2AnimationActivity.class) {
                if (Pulse2AnimationActivity.Instance != null) {
                    AppLogger.log(LOG_TAG + " DeviceConnectionStateChangeListener 111");
                    Pulse2AnimationActivity.Instance.finish();
                }
            } else if (MyApplication.currentActivity.getClass() == InfoActivity.class) {
                if (InfoActivity.current != null) {
                    AppLogger.log(LOG_TAG + " DeviceConnectionStateChangeListener 1");
                    InfoActivity.current.finish();
                }
            } else if (BleConnection.isConnected() && !paused && !upgradeFragment.stepDone) {
                AppLogger.log(LOG_TAG + " DeviceConnectionStateChangeListener 2");
                showSpeakerDisconnectDialogFragment();
            }
        } else {
            AppLogger.log(LOG_TAG + " layoutContent set visible");
            contentLayout.setVisibility(View.VISIBLE);
            updateRedDotStatus();
        }
    }

    /**
     * Slides a highlighted copy of "from" onto "to", then marks "to" as selected and stores the
     * function. If either view is null, nothing happens.
     */
    private void animateVoiceSelection(final View from, final View to, final int function) {
        if (from == null || to == null) {
            return;
        }
        final int[] source = {0, 0};
        from.getLocationOnScreen(source);
        final int[] target = {0, 0};
        to.getLocationOnScreen(target);
        final int xDelta = target[0] - source[0];
        final int yDelta = target[1] - source[1];
        final ImageView imageView = new ImageView(this);
        imageView.setBackground(getResources().getDrawable(R.drawable.voice_selected_bg));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(from.getWidth(), from.getHeight());
        params.leftMargin = source[0];
        // Screen coordinates count from the top of the display, status bar included, so its height
        // is subtracted to place the copy over "from" inside flyArea. Example: source (40, 900),
        // target (240, 900), status bar 60 gives margins (40, 840) and a slide of xDelta 200,
        // yDelta 0.
        params.topMargin = source[1] - statusBarHeight;

        imageView.getBackground().setAlpha(220);

        flyArea.addView(imageView, params);
        TranslateAnimation animation = new TranslateAnimation(0, xDelta, 0, yDelta);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                from.setBackground(null);
                ((TextView) from).setTextColor(getResources().getColor(R.color.jbl_connect_bg_color));
                to.setBackground(null);
                ((TextView) to).setTextColor(getResources().getColor(R.color.jbl_connect_bg_color));
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                flyArea.removeView(imageView);
                to.setBackground(getResources().getDrawable(R.drawable.voice_selected_bg));
                ((TextView) to).setTextColor(getResources().getColor(R.color.white));
                if (mainDeviceModel != null) {
                    if (mainDeviceModel.info != null) {
                        // The model's voiceFunction only changes once the slide finishes. Until
                        // then the click guards still see the old value.
                        mainDeviceModel.info.voiceFunction = function;
                    }
                }
                animationIdle = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation.setDuration(300);
        imageView.startAnimation(animation);
    }

    /**
     * Needs linkedDeviceList, switchDeviceIcon, channelModeLayout and voiceControlLayout already
     * found. init calls this last for that reason.
     */
    private void initLinkController() {
        deviceSettings = DeviceSettings.getInstance();
        deviceSettings.init(this, linkedDeviceList, switchDeviceIcon, channelModeLayout, voiceControlLayout);
        deviceSettings.clickAction = new ClickAction() {
            @Override
            public void execute() {
                // Pulse2AnimationActivity is launched at most once per resume, because onResume
                // clears the flag.
                if (!pulseActivityStarted) {
                    AppLogger.log(LOG_TAG + " start Pulse2AnimationActivity");
                    Intent intent = new Intent(MainActivity.this, Pulse2AnimationActivity.class);
                    startActivity(intent);
                    pulseActivityStarted = true;
                }
            }
        };
        deviceSettings.setDeviceClickListener(new DeviceClickListener() {
            @Override
            public void onDeviceClick(DeviceModel device) {
                if (device == null) {
                    return;
                }
                DeviceConnector.connect(device.info.address);
            }
        });
        deviceSettings.setOnRenameEditClickedListener(new UCLinkedDevice.OnRenameEditClickedListener() {
            @Override
            public void OnRenameEditClicked(DeviceModel device) {
                showRenameDialog(device);
            }
        });
        deviceSettings.setOnDeleteButtonClickedListener(new UCLinkedDevice.OnDeleteButtonClickedListener() {
            @Override
            public void OnDeleteButtonClicked(DeviceModel device) {
                showDeleteDialog(device);
            }
        });
        deviceSettings.switchDeviceAction = new ClickAction() {
            @Override
            public void execute() {
                showSwitchDeviceDialog();
            }
        };
        deviceSettings.setOnDeviceLinkedListener(new DeviceEventHub.OnDeviceLinkedListener() {
            @Override
            public void onDeviceLinked(final DeviceModel device) {
                // Link and unlink events are posted to the UI thread because they change views and
                // dialog fields.
                uiHandler.post(new Runnable() {
                    public void run() {
                        AppLogger.log(LOG_TAG + " OnDeviceLinked start");
                        if (discoveryDialog != null) {
                            discoveryDialog.dismiss();
                            discoveryDialog = null;
                        }
                        // The discovery dialog is closed even when the event carries no device.
                        if (device == null) {
                            return;
                        }
                        device.pending = false;
                        device.linked = true;
                        deviceSettings.addDevice(device);
                        AppLogger.log(LOG_TAG + " OnDeviceLinked end");
                    }
                });
            }
        });
        deviceSettings.setOnDeviceUnlinkedListener(new DeviceEventHub.OnDeviceUnlinkedListener() {
            @Override
            public void onDeviceUnlinked(final DeviceModel device) {
                uiHandler.post(new Runnable() {
                    public void run() {
                        AppLogger.log(LOG_TAG + " OnDeviceUnLinked start");
                        if (device == null) {
                            return;
                        }
                        // While paused, the device is only removed from the list. The main device
                        // is not saved and no dialogs are closed.
                        if (paused) {
                            deviceSettings.removeDevice(device);
                            return;
                        }
                        deviceSettings.removeDevice(device);
                        deviceSettings.saveDevice(mainDeviceModel);
                        if (deleteDialog != null) {
                            deleteDialog.dismiss();
                            deleteDialog = null;
                        }
                        if (discoveryDialog != null) {
                            discoveryDialog.dismiss();
                            discoveryDialog = null;
                        }
                        DialogUtils.dismissAll();
                        AppLogger.log(LOG_TAG + " OnDeviceUnLinked end");
                    }
                });
            }
        });

        deviceSettings.setOnConnectionChangedListener(new DeviceEventHub.OnConnectionChangedListener() {
            @Override
            public void onConnectionChanged(final boolean bConnected) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        onConnectionStateChanged(bConnected);
                    }
                });
            }
        });
    }

    private void findUpgradeFragment() {
        upgradeFragment = (UpgradeFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentUpgrade);
    }

    /**
     * Clears paused and either restores the current device or, after a locale change, disconnects
     * and goes back to the main content.
     */
    private void resumeActivity() {
        paused = false;
        AppLogger.log(LOG_TAG + " resumeActivity");
        // On connect, this listener returns to the main content and then disconnects the link
        // settings.
        ConnectionMonitor.addListener(new ConnectionMonitor.ConnectionListener() {
            @Override
            public void onConnectionChanged(boolean bConnected) {
                if (bConnected) {
                    showMainFragment();

                    AppLogger.log(LOG_TAG + " disconnect called in onResume on resumeActivity 1");
                    deviceSettings.disconnect();
                }
            }
        });
        AppLogger.log(LOG_TAG + " resumeActivity 2");
        Locale locale = getResources().getConfiguration().locale;
        // A new locale is recorded in the static field and forces a disconnect, both now and on
        // the next pause. Only an unchanged locale keeps the current device shown.
        if (locale == currentLocale) {
            upgradeFragment.resetState();
            deviceSettings.updateDevice(mainDeviceModel);

            contentLayout.setVisibility(View.VISIBLE);

        } else {
            currentLocale = locale;
            disconnectOnPause = true;

            AppLogger.log(LOG_TAG + " disconnect called in onResume on resumeActivity 2");
            deviceSettings.disconnect();
            showMainFragment();
        }
        // An upgrade dialog requested while away is shown once, on the next resume.
        if (upgradeDialogPending) {
            upgradeDialogPending = false;
            showDeviceUpgradeDialog();
        }
    }

    private void showDiscoveryDialog() {
        discoveryDialog = new DiscoveryDialog();
        discoveryDialog.show(getSupportFragmentManager(), "");
    }

    private void showRenameDialog(final DeviceModel device) {
        // Only a connected device can be renamed. An earlier rename dialog is closed first so only
        // one is open.
        if (!device.connected) {
            return;
        }
        if (renameDialog != null) {
            renameDialog.dismiss();
            renameDialog = null;
        }
        renameDialog = new RenameDialog();
        renameDialog.device = device;
        renameDialog.onResult = new ClickAction() {
            @Override
            public <T> void onResult(T o) {
                //? This is confirmation button on rename dialog.
                String newName = (String) o;
                // The limit counts encoded bytes, not characters, using the platform default
                // charset (UTF-8 on Android). Sixteen ASCII letters pass and seventeen fail, and
                // six three-byte characters (18 bytes) also fail. On rejection the dialog stays
                // open.
                if (newName.getBytes().length > 16) {
                    ToastUtils.showToast(appContext, R.string.speaker_name_too_long);
                    return;
                }
                renameDialog.dismiss();
                device.info.name = newName;
                currentSpeakerName = newName;
                deviceSettings.saveDevice(device);
                SpeakerController.renameSpeaker(device.info.name, 0);
            }
        };
        renameDialog.show(getSupportFragmentManager(), "");
    }

    private void showSwitchDeviceDialog() {
        if (deviceDialog != null) {
            deviceDialog.dismiss();
            deviceDialog = null;
        }
        deviceDialog = new DeviceDialog();
        deviceDialog.show(getSupportFragmentManager(), "");
    }

    private void runFirstTimeSetup() {
        // The flag defaults to true, so a missing preference opens the tutorial and closes this
        // screen.
        if (PreferenceStore.getBoolean("FIRST_TIME_RUN_OLD_DEV", this, true)) {
            DeviceUtils.launchActivity(TutorialActivity.class);
            finish();
        }
    }

    private void showDeleteDialog(final DeviceModel device) {
        deleteDialog = new DeleteDialog();
        // If the dialog can't be shown, the speaker is deleted at once with no confirmation.
        if (deleteDialog.canShow(this)) {
            deleteDialog.device = device;
            deleteDialog.onDelete = new ClickAction() {
                @Override
                public void execute() {
                    SpeakerController.deleteSpeaker(device.info.address);
                }
            };
            deleteDialog.onCancel = new ClickAction() {
                @Override
                public void execute() {
                    deleteDialog = null;
                }
            };
            deleteDialog.show(getSupportFragmentManager(), "");
        } else {
            deleteDialog = null;
            SpeakerController.deleteSpeaker(device.info.address);
        }
    }

    private void init() {
        findUpgradeFragment();
        titleBar = (UCTitleBar) findViewById(R.id.ucTitleBar);
        jblConnectButton = (FrameLayout) findViewById(R.id.flJBLConnect);
        jblConnectButton.setOnClickListener(this);
        findViewById(R.id.back_button).setOnClickListener(this);
        contentLayout = (LinearLayout) findViewById(R.id.layoutContent);
        channelModeLayout = (LinearLayout) findViewById(R.id.layoutChannelMode);

        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The main device is loaded here if the broadcast arrives before it is set.
                if (mainDeviceModel == null) {
                    mainDeviceModel = DeviceManager.getInstance(MainActivity.this).getMainDevice();
                }
                if (mainDeviceModel != null && mainDeviceModel.info != null) {
                    Drawable icon;
                    if (DeviceUtils.isFlip(mainDeviceModel.info.model)) {
                        icon = context.getResources().getDrawable(R.drawable.voice_phone_icon);
                    } else {
                        icon = context.getResources().getDrawable(R.drawable.voice_play_pause_icon);
                    }
                    // setCompoundDrawables draws nothing for a drawable without bounds, so they
                    // are set to its natural size.
                    icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                    voiceMessageView.setCompoundDrawables(icon, null, null, null);
                    updateVoiceButtons(mainDeviceModel.info.voiceFunction);
                    // Voice controls are shown only when playState is 0. Otherwise the layout
                    // keeps its current visibility.
                    if (mainDeviceModel.info.playState != 0) {
                        return;
                    }
                    voiceControlLayout.setVisibility(View.VISIBLE);
                } else {
                    DebugLog.warn(LOG_TAG + " got broadcast but mainDeviceModel or mainDeviceModel.devInfo NULL !!!!");
                }
            }
        };
        IntentFilter statusFilter = new IntentFilter(MULTI_FUNCTION_STATUS_ACTION);
        // The receiver is registered here and unregistered in onDestroy.
        registerReceiver(statusReceiver, statusFilter);

        flyArea = (FrameLayout) findViewById(R.id.fly_area);
        voiceControlLayout = (LinearLayout) findViewById(R.id.voice_control);
        playButton = (TextView) findViewById(R.id.play_fun);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainDeviceModel == null || mainDeviceModel.info == null
                        || mainDeviceModel.info.voiceFunction == 0) {
                    return;
                }
                if (animationIdle) {
                    // animationIdle stays false until onAnimationEnd, so taps during the 300 ms
                    // slide are ignored. The speaker command goes out before the animation, and
                    // voiceFunction is only updated at its end.
                    animationIdle = false;
                    SpeakerController.setVoiceFunction(0);
                    animateVoiceSelection(voiceButton, playButton, 0);
                }
            }
        });
        voiceButton = (TextView) findViewById(R.id.voice_fun);
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainDeviceModel == null || mainDeviceModel.info == null
                        || mainDeviceModel.info.voiceFunction == 1) {
                    return;
                }
                if (animationIdle) {
                    animationIdle = false;
                    SpeakerController.setVoiceFunction(1);
                    animateVoiceSelection(playButton, voiceButton, 1);

                    if (voiceDialog != null) {
                        voiceDialog.dismiss();
                        voiceDialog = null;
                    }
                    voiceDialog = new VoiceDialog();
                    voiceDialog.show(getSupportFragmentManager(), "");
                }
            }
        });
        voiceMessageView = (TextView) findViewById(R.id.voice_message);
        linkedDeviceList = (FrameLayout) findViewById(R.id.layoutLinkedDeviceList);
        switchDeviceIcon = (ImageView) findViewById(R.id.ivSwitchDevice);


        channelModeLayout.setVisibility(View.GONE);

        voiceControlLayout.setVisibility(View.GONE);
        initLinkController();

    }

    /**
     * Redraws both buttons so that exactly one looks selected.
     */
    private void updateVoiceButtons(int volumeFunction) {
        // Only 1 selects the voice button. 0, -1 and any other value select play.
        if (volumeFunction == 1) {
            voiceButton.setBackground(getResources().getDrawable(R.drawable.voice_selected_bg));
            voiceButton.setTextColor(getResources().getColor(R.color.white));
            playButton.setBackground(null);
            playButton.setTextColor(getResources().getColor(R.color.jbl_connect_bg_color));
        } else {
            playButton.setBackground(getResources().getDrawable(R.drawable.voice_selected_bg));
            playButton.setTextColor(getResources().getColor(R.color.white));
            voiceButton.setBackground(null);
            voiceButton.setTextColor(getResources().getColor(R.color.jbl_connect_bg_color));
        }
    }

    private void handleResumeWithUpgrade() {
        if (inUpgradePage) {
            // Step 1 leaves the page alone. At step 2 a Charge3 shows the drop-off dialog only
            // once per pending reconnect, because the flag is cleared before the message is sent.
            // Any other step always shows it.
            if (UpgradeFragment.currentStep == 1) {
                return;
            }
            if (UpgradeFragment.currentStep == 2 && DeviceUtils.isCharge3(upgradeFragment.deviceId)) {

                if (DeviceSettings.reconnectPending) {
                    DeviceSettings.reconnectPending = false;
                    messageHandler.sendEmptyMessage(MSG_SHOW_DROP_OFF_DIALOG);
                }
                return;
            }

            AppLogger.log(LOG_TAG + " disconnect called in onResume 1");
            messageHandler.sendEmptyMessage(MSG_SHOW_DROP_OFF_DIALOG);
        } else {
            resumeActivity();
        }
    }

    private void updateRedDotStatus() {
        if (mainDeviceModel == null || DeviceSettings.eventHub == null || mainDeviceModel.info == null
                || DeviceSettings.eventHub.getDeviceCount() == 0) {
            titleBar.showRedDot(false);
        } else {
            // The red dot is shown only for Pulse models whose "wave.mp3" is missing from the
            // sound folder. No device, no info or no linked devices always clears it.
            if (DeviceUtils.isPulse(mainDeviceModel.info.model)) {
                //check if Wave sound file is there
                String soundName = "Wave".toLowerCase() + MP3_EXTENSION;
                if (!FileUtils.fileExists(AppConfig.soundDir + "/" + soundName)) {
                    titleBar.showRedDot(true);
                } else {
                    titleBar.showRedDot(false);
                }
            } else {
                titleBar.showRedDot(false);
            }
        }
    }

    public void showDeviceUpgradeDialog() {
        if (mainDeviceModel == null || mainDeviceModel.info == null) {
            return;
        }
        boolean enableOKButton = mainDeviceModel.info.batteryLevel > 100;

        AppLogger.log(LOG_TAG + " showDeviceUpgradeDialogFragment  enableOKButton=" + enableOKButton + ",batteryPower = " + mainDeviceModel.info.batteryLevel);
        int imageId = 0;
        String duration = null;
        // These checks run in order, so a later match overrides an earlier one. A model that
        // matches none passes imageId 0 and a null duration.
        if (DeviceUtils.isPulse(mainDeviceModel.info.model)) {
            imageId = R.drawable.dg_upgrade_pulse;
            duration = "30min";
        }
        if (DeviceUtils.isFlip(mainDeviceModel.info.model)) {
            imageId = R.drawable.dg_upgrade_flip;
            duration = "15min";
        }
        if (DeviceUtils.isXtreme(mainDeviceModel.info.model)) {
            imageId = R.drawable.dg_upgrade_xtreme;
            duration = "15min";
        }
        if (DeviceUtils.isCharge3(mainDeviceModel.info.model)) {
            imageId = R.drawable.dg_upgrade_charge3;
            duration = "15min";
        }

        // The confirm action goes through the static instance, so it acts on whichever
        // MainActivity was created last.
        DialogUtils.showUpgradeDialog(instance, imageId, duration, enableOKButton, new ClickAction() {
            @Override
            public void execute() {
                AppLogger.log(LOG_TAG + " showDeviceUpgradeDialogFragment  11");
                instance.startUpgrade();
            }
        });
    }

    /**
     * Closes open dialogs and sets up an upgrade dialog for the main device, then resumes the
     * activity.
     */
    public void showDropOffDialog() {
        if (mainDeviceModel == null) {
            return;
        }

        // clear all dialog fragments
        try {
            if (deleteDialog != null) {
                deleteDialog.dismiss();
                deleteDialog = null;
            }
            if (pendingDialog != null) {
                pendingDialog.dismiss();
                pendingDialog = null;
            }
            if (upgradeDialog != null) {
                upgradeDialog.dismiss();
                upgradeDialog = null;
            }
        } catch (Exception ignore) {
        }


        // No drop-off dialog is built once the transfer has failed or its step is done. Either
        // way, any open delete, pending or upgrade dialog has already been closed.
        if (upgradeFragment.sendingFailed || upgradeFragment.stepDone) {
            return;
        }
        upgradeDialog = new UpgradeDialog(this);
        upgradeDialog.fullScreen = true;
        upgradeDialog.device = mainDeviceModel;
        upgradeDialog.onStart = new ClickAction() {
            @Override
            public void execute() {
                resumeActivity();
            }
        };
        upgradeDialog.onContinue = new ClickAction() {
            @Override
            public void execute() {
                upgradeFragment.stopDownload();
            }
        };
        upgradeDialog.onDismiss = new ClickAction() {
            @Override
            public void execute() {
                if (upgradeDialog != null) {
                    upgradeDialog.dismiss();
                    upgradeDialog = null;
                }
            }
        };

        resumeActivity();
    }

    public void showMainFragment() {
        // After a failed or finished transfer, the upgrade fragment is left as it is.
        if (upgradeFragment.sendingFailed || upgradeFragment.stepDone) {
            return;
        }
        AppLogger.log(LOG_TAG + " showMainFragment");
        contentLayout.setVisibility(View.VISIBLE);
        AppLogger.log(LOG_TAG + "  start DiscoveryActivity 1");
        upgradeFragment.resetState();
    }

    public void showHelpDialog() {
        DialogUtils.showHelpDialog(this);
    }

    public void startUpgrade() {
        upgradeFragment.onHidden();
        upgradeFragment.goStep1();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super. It goes through the same teardown as a speaker disconnect, and
        // the activity only closes if that path finishes it.
        onConnectionStateChanged(false);
    }

    @Override
    public void onClick(View v) {
        if (v == jblConnectButton) {
            showDiscoveryDialog();
            return;
        }
        if (v.getId() == R.id.back_button) {
            startActivity(new Intent(this, com.quavorio.jblconnectplus.reskin.InfoActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLogger.log(LOG_TAG + " onCreate");
        AppLogger.log(LOG_TAG + " stopScanForSlave --7--");
        EventBus.getInstance().stopScanForSlave();

        mainDeviceModel = DeviceManager.getInstance(this).getMainDevice();
        // The locale is static, so only the first creation records it. Later ones keep it, so
        // resumeActivity can notice a change.
        if (currentLocale == null) {
            currentLocale = getResources().getConfiguration().locale;
        }
        // runFirstTimeSetup may call finish(), but init still runs after it. init must run before
        // onConnectionStateChanged, which uses contentLayout, and before deviceSettings.refresh,
        // which needs the instance made in initLinkController.
        setContentLayout(R.layout.activity_main);
        statusBarHeight = DensityUtils.getStatusBarHeight(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        runFirstTimeSetup();
        init();
        onConnectionStateChanged(true);
        instance = this;
        deviceSettings.refresh();

        if (mainDeviceModel != null && mainDeviceModel.info != null) {
            Pinpoint.track(mainDeviceModel.info.model);
            Analytics.setProperty("speaker_model", DeviceUtils.getModelName(mainDeviceModel.info.model));
        }
    }

    @Override
    protected void onDestroy() {
        AppLogger.log(LOG_TAG + " onDestroy inUpgradePage=" + inUpgradePage);
        super.onDestroy();
        AppLogger.log(LOG_TAG + " onDestroy");
        unregisterReceiver(statusReceiver);

    }

    @Override
    protected void onPause() {
        AppLogger.log(LOG_TAG + " onPause");
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        paused = true;
        // Leaving the screen during a firmware transfer marks it as failed. showDropOffDialog,
        // showMainFragment and showSpeakerDisconnectDialogFragment then all skip their work.
        if (upgradeFragment.dfuInProgress) {
            upgradeFragment.sendingFailed = true;
        }
        ConnectionMonitor.unregister(this);

        if (disconnectOnPause) {
            disconnectOnPause = false;
            AppLogger.log(LOG_TAG + " disconnect called in onPause");
            // The one-shot flag is cleared before disconnecting, so only the next pause acts on
            // it.
            deviceSettings.disconnect();
        }
        DialogUtils.dismissAll();
        upgradeFragment.dismissCancelDialog();
        super.onPause();
    }

    @Override
    protected void onResume() {
        AppLogger.log(LOG_TAG + " onResume");
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        MyApplication.currentActivity = this;
        ConnectionMonitor.register(this);

        // Without a BLE link on the upgrade page, the flag is cleared, the link settings are
        // disconnected now and again on pause, and the drop-off dialog is posted after 1000 ms.
        if (!BleConnection.isConnected()) {
            if (inUpgradePage) {
                inUpgradePage = false;
                disconnectOnPause = true;
                AppLogger.log(LOG_TAG + " disconnect called in onResume 2");
                deviceSettings.disconnect();

                messageHandler.sendEmptyMessageDelayed(MSG_SHOW_DROP_OFF_DIALOG, 1000);
            } else {
                resumeActivity();
            }
        } else {
            handleResumeWithUpgrade();
        }
        super.onResume();
        // pulseActivityStarted is cleared after the resume steps above so the animation screen can
        // be opened again.
        resumed = false;
        pulseActivityStarted = false;
        updateRedDotStatus();
        // This check uses DeviceManager's connection flag, which onConnectionStateChanged keeps up
        // to date. It is separate from the BleConnection check above.
        if (!DeviceManager.getInstance(this).isConnected()) {
            // not connected: close the other screens and hide the main layout
            if (Pulse2AnimationActivity.Instance != null) {
                Pulse2AnimationActivity.Instance.finish();
            }
            if (InfoActivity.current != null) {
                InfoActivity.current.finish();
            }

            contentLayout.setVisibility(View.GONE);
            AppLogger.log(LOG_TAG + "  start DiscoveryActivity");
            if (!inUpgradePage) {
                finish();
            }
        } else {
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ignored while paused. Exceptions are swallowed so a failed disconnect step can't crash the
     * activity.
     */
    public void showSpeakerDisconnectDialogFragment() {
        if (paused) {
            return;
        }
        try {
            // While retryDisconnect is set, the first two disconnects only return to the main
            // content. The second one clears the flag, so the next disconnect leaves via
            // exitToDiscovery.
            if (DeviceSettings.retryDisconnect) {
                speakerDisconnectCount++;
                showMainFragment();
                if (speakerDisconnectCount == 2) {
                    DeviceSettings.retryDisconnect = false;
                }
            } else {
                // During an upgrade the fragment is reset first. If the transfer had already
                // failed, the screen stays open so the failure can be seen.
                if (inUpgradePage && UpgradeFragment.upgrading) {
                    upgradeFragment.resetState();
                }
                if (inUpgradePage && upgradeFragment.sendingFailed) {
                    return;
                }
                exitToDiscovery();
            }
        } catch (Exception ignore) {
        }
    }
}
