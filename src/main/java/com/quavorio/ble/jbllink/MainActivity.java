/*
 * Runs the main speaker screen. onCreate builds the views and the link controller, registers a
 * receiver for the play/voice selector, and then finds the upgrade fragment, all inside init. Link
 * events are routed onto the UI thread. onConnectionStateChanged is the central path: a disconnect
 * dismisses dialogs and clears the linked list, then either reports an upgrade failure, closes
 * another screen, or exits. onPause and onResume coordinate through static flags (paused,
 * inUpgradePage) and instance flags (disconnectOnPause, upgradeDialogPending) to decide when to
 * disconnect, when to show the drop-off dialog and when to finish. Several statics, such as
 * instance, mainDeviceModel and deviceSettings, are shared with other screens.
 */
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

import com.quavorio.ble.jbllink.connection.ConnectionMonitor;
import com.quavorio.ble.jbllink.connection.SpeakerController;
import com.quavorio.ble.jbllink.controls.UCLinkedDevice;
import com.quavorio.ble.jbllink.controls.UCTitleBar;
import com.quavorio.ble.jbllink.fragments.UpgradeFragment;
import com.quavorio.ble.jbllink.business.LinkedDeviceControl;
import com.quavorio.ble.jbllink.business.LinkedDeviceRoot;
import com.quavorio.ble.jbllink.fragments.MainFragment;
import com.quavorio.ble.jbllink.fragments.dialogs.MyMessageDialogFragment;
import com.quavorio.ble.jbllink.fragments.dialogs.RenameSpeakerDialogFragment;
import com.quavorio.ble.jbllink.fragments.dialogs.UnlinkSpeakerDialogFragment;
import com.quavorio.ble.jbllink.io.FileHelper;
import com.quavorio.ble.jbllink.interfaces.OnDeviceClickedListener;
import com.quavorio.ble.jbllink.models.DeviceModel;
import com.quavorio.ble.jbllink.utils.MyUIHelper;
import com.quavorio.ble.jbllink.utils.DialogFragmentHelper;
import com.quavorio.ble.jbllink.utils.ToastHelper;
import com.quavorio.jblconnectplus.util.Analytics;
import com.quavorio.jblconnectplus.common.DensityUtils;
import com.quavorio.jblconnectplus.core.log.DebugLog;
import com.quavorio.jblconnectplus.logging.AppLogger;
import com.quavorio.jblconnectplus.pinpoint.Pinpoint;
import com.quavorio.jblconnectplus.prefs.PreferenceStore;

import java.util.Locale;

/**
 * The static fields below outlive any single instance and are read by other classes. A new
 * MainActivity reuses their values unless onCreate or init overwrites them.
 */
public class MainActivity extends BaseActivity {
    /**
     * The action the receiver registered in init listens for. Each matching broadcast re-reads
     * mainDeviceModel.devInfo and refreshes the voice selector.
     */
    public static final String MULTI_FUNCTION_STATUS_ACTION = "Multi_Function_Status_Action";
    private static final String LOG_TAG = MainActivity.class.getSimpleName() + "_1";
    public static boolean resumed = false;
    /**
     * Assigned in onCreate only after init and the first onConnectionStateChanged. It is cleared
     * in onDestroy only while it still points at the instance being destroyed, so an older
     * activity being destroyed cannot clear a newer one.
     */
    public static MainActivity instance;
    public static boolean inUpgradePage = false;
    /**
     * Reset to null on every onCreate. Every method that dereferences it checks for null first,
     * except the light-theme action in initLinkController.
     */
    public static DeviceModel mainDeviceModel;
    public static String currentSpeakerName = null;
    public static boolean pendingFlag = false;
    /**
     * Replaced by each initLinkController call. Static code such as
     * LinkedDeviceControl.isConnected is separate from this instance's isDeviceConnected flag.
     */
    public static LinkedDeviceControl deviceSettings = null;
    public static boolean canShowUpgradeSuccessTips = false;
    /**
     * Set true in onPause but cleared only in resumeActivity. Resume paths that skip
     * resumeActivity (upgrade step 1, the charge-device step 2, the drop-off paths) leave it true,
     * which suppresses showSpeakerDisconnectDialogFragment and the disconnect dialog branch.
     */
    public static boolean paused = false;
    /**
     * Captured on the first onCreate. resumeActivity compares it with the current locale to detect
     * a language change between pauses.
     */
    static Locale currentLocale = null;
    private static final int MSG_RESET_STATE = 0;
    private static final int MSG_SHOW_DROP_OFF_DIALOG = 1;
    public MyMessageDialogFragment voiceDialog;
    UCTitleBar titleBar;
    /**
     * Subtracted from screen-space y coordinates in animateVoiceSelection so the flying overlay's
     * top margin is measured below the status bar.
     */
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
    public MyMessageDialogFragment discoveryDialog;
    public UnlinkSpeakerDialogFragment deleteDialog;
    public RenameSpeakerDialogFragment renameDialog;
    public MyMessageDialogFragment pendingDialog;
    public MyMessageDialogFragment deviceDialog;
    /**
     * When true, the next resumeActivity shows the upgrade dialog once and clears the flag.
     */
    public boolean upgradeDialogPending = false;
    public MyMessageDialogFragment upgradeDialog = null;
    /** Finds the speaker that plays from the phone and connects to it. */
    public MainFragment fragmentMain;
    /** Set before a disconnect that this screen asks for, so it is not reported as a drop. */
    public boolean bForceDisconnectFromDevice = false;
    private boolean pulseActivityStarted = false;
    /**
     * Guards the voice selector so only one selection animation runs at a time. A click sets it
     * false, and onAnimationEnd sets it back to true.
     */
    public boolean animationIdle = true;
    public UpgradeFragment upgradeFragment = null;
    /**
     * A one-shot request: the next onPause disconnects the link and clears it. It is set on a
     * locale change and when resuming disconnected from the upgrade page.
     */
    public boolean disconnectOnPause = false;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread, so posted runnables run on the UI thread.
     */
    Handler uiHandler = new Handler();
    final String MP3_EXTENSION = ".mp3";
    /**
     * Counts showSpeakerDisconnectDialogFragment calls made while
     * LinkedDeviceControl.retryDisconnect is set. It is never reset in this class.
     */
    int speakerDisconnectCount = 0;
    /**
     * Handles two message codes. MSG_SHOW_DROP_OFF_DIALOG is sent directly from
     * handleResumeWithUpgrade and with a 1000 ms delay from onResume. It re-checks isForeground
     * when it is handled, so a dialog requested while backgrounded is only logged and dropped.
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message inputMessage) {
            AppLogger.log(LOG_TAG + " handleMessage =" + inputMessage.what);
            switch (inputMessage.what) {
                case MSG_RESET_STATE:
                    // Resets the controller, forces mode 0 and stops any scan, in that order.
                    SpeakerController.reset();
                    SpeakerController.setMode(0);
                    SpeakerController.stopScan();
                    break;
                case MSG_SHOW_DROP_OFF_DIALOG:
                    if (isForeground()) {
                        showDropOffDialog();
                    } else {
                        DebugLog.debug(LOG_TAG + " activity is background when trying to showDropOffDialogFragment");
                    }
                    break;
            }
        }
    };

    /**
     * Marks the voice function as unknown (-1) before finishing. With -1, neither the play
     * button's guard (== 0) nor the voice button's guard (== 1) returns early, so the next
     * instance's first click on either button runs.
     */
    private void exitToDiscovery() {
        AppLogger.log(LOG_TAG + "  start DiscoveryActivity 2");
        if (mainDeviceModel != null) {
            mainDeviceModel.devInfo.voiceFunction = -1;
        }
        finish();
    }

    /**
     * Applies a connection change from the link controller. It is also called directly from
     * onCreate with true and from onBackPressed with false, so pressing back tears the screen down
     * as a disconnect instead of the default back handling.
     */
    private void onConnectionStateChanged(boolean bConnected) {
        AppLogger.log(LOG_TAG + " DeviceConnectionStateChangeListener bConnected=" + bConnected);
        // onResume reads this flag later to decide whether to hide the content and finish.
        deviceSettings.isDeviceConnected = bConnected;
        // the search panel ("Looking for speakers", "Connecting") shows while no speaker is linked
        if (bConnected) fragmentMain.hide(); else fragmentMain.show();
        if (!bConnected) {
            // Without a main device, only the flag and the search panel are updated. Dialogs stay
            // open and the link is not torn down.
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
            // Disconnects first and then clears the linked-device list, so the list is emptied
            // after the link is dropped.
            deviceSettings.disconnect();

            deviceSettings.removeAllLinkedDevice();


            // clear all dialog fragments
            try {
                // An exception from any dismissal skips the remaining dismissals in this block but
                // not the steps after the try.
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
                DialogFragmentHelper.dismissAll();
                upgradeFragment.dismissCancelDialog();
            } catch (Exception ignore) {
            }

            // During a firmware transfer, or after one has failed (onPause sets sendingFailed
            // while dfuInProgress), a disconnect is reported as a sending failure and the rest of
            // the handling is skipped.
            if (upgradeFragment.dfuInProgress || upgradeFragment.sendingFailed) {
                upgradeFragment.goSendingFailure();
                return;
            }

            // Compares the exact class of the foreground activity, which onResume of each screen
            // records. Only one of the three branches runs: close the pulse screen, close the info
            // screen, or handle the drop here.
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
            } else if (LinkedDeviceControl.isConnected() && !paused && !upgradeFragment.stepDone) {
                AppLogger.log(LOG_TAG + " DeviceConnectionStateChangeListener 2");
                showSpeakerDisconnectDialogFragment();
            }
        } else {
            AppLogger.log(LOG_TAG + " layoutContent set visible");
            // A connection shows the content and re-evaluates the title bar red dot, which depends
            // on the linked-device count.
            contentLayout.setVisibility(View.VISIBLE);
            updateRedDotStatus();
        }
    }

    /**
     * Animates a highlight from one selector button to the other and records the chosen function
     * when it lands. Example: from at screen (100, 400), to at (300, 400), status bar 60. The
     * overlay is placed at left 100, top 340 inside flyArea and moves by xDelta 200, yDelta 0 over
     * 300 ms.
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
        // The overlay has the size of the source button and carries the selected background at
        // alpha 220 of 255.
        final ImageView imageView = new ImageView(this);
        imageView.setBackground(getResources().getDrawable(R.drawable.voice_selected_bg));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(from.getWidth(), from.getHeight());
        params.leftMargin = source[0];
        params.topMargin = source[1] - statusBarHeight;

        imageView.getBackground().setAlpha(220);

        flyArea.addView(imageView, params);
        TranslateAnimation animation = new TranslateAnimation(0, xDelta, 0, yDelta);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Both buttons lose their highlight while the overlay moves. The casts require
                // that callers pass TextViews, which the two click handlers in init do.
                from.setBackground(null);
                ((TextView) from).setTextColor(getResources().getColor(R.color.jbl_connect_bg_color));
                to.setBackground(null);
                ((TextView) to).setTextColor(getResources().getColor(R.color.jbl_connect_bg_color));
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The overlay is removed and the target is highlighted. Only now is voiceFunction
                // updated, even though the speaker command was sent before the animation started.
                flyArea.removeView(imageView);
                to.setBackground(getResources().getDrawable(R.drawable.voice_selected_bg));
                ((TextView) to).setTextColor(getResources().getColor(R.color.white));
                if (mainDeviceModel != null) {
                    if (mainDeviceModel.devInfo != null) {
                        mainDeviceModel.devInfo.voiceFunction = function;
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
     * Builds the link controller over the list, switch icon and channel-mode views. init must have
     * assigned those views before this runs. It then wires every user action and link event to
     * this screen.
     */
    private void initLinkController() {
        deviceSettings = new LinkedDeviceControl(this, linkedDeviceList, switchDeviceIcon, channelModeLayout);
        deviceSettings.lightThemeButtonClickedAction = new MyAction() {
            @Override
            public void OnAction() {
                // pulseActivityStarted prevents a second launch until onResume clears the flag.
                // This action reads mainDeviceModel.Device without a null check.
                if (!pulseActivityStarted) {
                    AppLogger.log(LOG_TAG + " start Pulse2AnimationActivity");
                    Intent intent = new Intent(MainActivity.this, Pulse2AnimationActivity.class);
                    intent.putExtra("KEY_DEVICE_HOLDER", mainDeviceModel.Device.getAddress());
                    startActivity(intent);
                    pulseActivityStarted = true;
                }
            }
        };
        deviceSettings.setOnDeviceClickedListener(new OnDeviceClickedListener() {
            @Override
            public void OnDeviceClicked(DeviceModel device) {
                if (device == null) {
                    return;
                }
                deviceSettings.connect(device);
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
        deviceSettings.switchDeviceAction = new MyAction() {
            @Override
            public void OnAction() {
                showSwitchDeviceDialog();
            }
        };
        deviceSettings.setOnDeviceLinkedListener(new LinkedDeviceRoot.OnDeviceLinkedListener() {
            @Override
            public void OnDeviceLinked(final DeviceModel device) {
                // Link events are posted to uiHandler, so list and dialog changes happen on the UI
                // thread. The discovery dialog is dismissed even when the device is null.
                uiHandler.post(new Runnable() {
                    public void run() {
                        AppLogger.log(LOG_TAG + " OnDeviceLinked start");
                        if (discoveryDialog != null) {
                            discoveryDialog.dismiss();
                            discoveryDialog = null;
                        }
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
        deviceSettings.setOnDeviceUnLinkedListener(new LinkedDeviceRoot.OnDeviceUnLinkedListener() {
            @Override
            public void OnDeviceUnLinked(final DeviceModel device) {
                uiHandler.post(new Runnable() {
                    public void run() {
                        AppLogger.log(LOG_TAG + " OnDeviceUnLinked start");
                        if (device == null) {
                            return;
                        }
                        // While paused, an unlinked device is only removed from the list. The
                        // refresh and the dialog cleanup are skipped.
                        if (paused) {
                            deviceSettings.removeDevice(device);
                            return;
                        }
                        deviceSettings.removeDevice(device);
                        deviceSettings.refreshDevice(mainDeviceModel);
                        if (deleteDialog != null) {
                            deleteDialog.dismiss();
                            deleteDialog = null;
                        }
                        if (discoveryDialog != null) {
                            discoveryDialog.dismiss();
                            discoveryDialog = null;
                        }
                        DialogFragmentHelper.dismissAll();
                        AppLogger.log(LOG_TAG + " OnDeviceUnLinked end");
                    }
                });
            }
        });

        deviceSettings.setDeviceConnectionStateChangeListener(new LinkedDeviceRoot.DeviceConnectionStateChangeListener() {
            @Override
            public void onConnected(final boolean bConnected) {
                // Connection changes are forwarded through runOnUiThread because
                // onConnectionStateChanged touches views and dialogs.
                runOnUiThread(new Runnable() {
                    public void run() {
                        onConnectionStateChanged(bConnected);
                    }
                });
            }
        });
    }

    private void findUpgradeFragment() {
        // The upgrade fragment is declared in the layout and found through the support fragment
        // manager. MainFragment and the dialogs in this class use the platform manager from
        // getFragmentManager.
        upgradeFragment = (UpgradeFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentUpgrade);
    }

    /**
     * Clears paused and re-registers a listener so that a later socket connection shows the main
     * fragment and drops the link. It then branches on whether the locale changed since the last
     * resume and finally shows any upgrade dialog that was deferred.
     */
    private void resumeActivity() {
        paused = false;
        AppLogger.log(LOG_TAG + " resumeActivity");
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
        // With the same locale, the upgrade state is reset and the main device is redrawn. With a
        // new locale, the new value is stored, the link is dropped now, the next onPause also
        // disconnects, and the search panel is shown.
        if (locale.equals(currentLocale)) {
            upgradeFragment.resetState();
            deviceSettings.refreshDevice(mainDeviceModel);

            contentLayout.setVisibility(View.VISIBLE);

        } else {
            currentLocale = locale;
            disconnectOnPause = true;

            AppLogger.log(LOG_TAG + " disconnect called in onResume on resumeActivity 2");
            deviceSettings.disconnect();
            showMainFragment();
        }
        if (upgradeDialogPending) {
            upgradeDialogPending = false;
            showDeviceUpgradeDialog();
        }
    }

    /**
     * The reference is kept so OnDeviceLinked, OnDeviceUnLinked and a disconnect can dismiss the
     * dialog.
     */
    private void showDiscoveryDialog() {
        discoveryDialog = new MyMessageDialogFragment(this);
        discoveryDialog.showDialogWithOneButton(getString(R.string.discovering_speaker), getString(R.string.jbllink_link_speaker_tips));
    }

    /**
     * Only a connected device can be renamed. Any rename dialog already open is dismissed and
     * replaced.
     */
    private void showRenameDialog(final DeviceModel device) {
        if (!device.connected) {
            return;
        }
        if (renameDialog != null) {
            renameDialog.dismiss();
            renameDialog = null;
        }
        renameDialog = new RenameSpeakerDialogFragment();
        renameDialog.deviceModel = device;
        renameDialog.okAction = new MyAction() {
            @Override
            public <T> void OnAction(T o) {
                //? This is confirmation button on rename dialog.
                String newName = (String) o;
                // The limit is 16 bytes in the platform default charset, which is UTF-8 on
                // Android. For example, "Speaker" is 7 bytes and passes, while eight three-byte
                // characters are 24 bytes and are rejected. On rejection a toast appears and the
                // dialog stays open.
                if (newName.getBytes().length > 16) {
                    ToastHelper.showShortToast(appContext, R.string.speaker_name_too_long);
                    return;
                }
                renameDialog.dismiss();
                // The model, the static current name and the list row are updated before the
                // rename is sent to the speaker.
                device.devInfo.DeviceName = newName;
                currentSpeakerName = newName;
                deviceSettings.refreshDevice(device);
                SpeakerController.renameSpeaker(device.devInfo.DeviceName, 0);
            }
        };
        renameDialog.show(getFragmentManager(), "");
    }

    private void showSwitchDeviceDialog() {
        if (deviceDialog != null) {
            deviceDialog.dismiss();
            deviceDialog = null;
        }
        deviceDialog = new MyMessageDialogFragment(this);
        deviceDialog.showDialogWithOneButton(getString(R.string.jbllink_switch_speaker), getString(R.string.jbllink_switch_speaker_tips));
    }

    private void runFirstTimeSetup() {
        // The preference defaults to true when absent, so a first run opens the tutorial and
        // finishes this screen. The preference is not written here, and onCreate goes on to run
        // init after the finish call.
        if (PreferenceStore.getBoolean("FIRST_TIME_RUN_OLD_DEV", this, true)) {
            MyUIHelper.showActivity(this, TutorialActivity.class);
            finish();
        }
    }

    private void showDeleteDialog(final DeviceModel device) {
        deleteDialog = new UnlinkSpeakerDialogFragment();
        // The dialog decides whether a confirmation is needed. Without one, the speaker is deleted
        // immediately. Confirming does not clear deleteDialog; OnDeviceUnLinked dismisses and
        // clears it when the unlink event arrives.
        if (deleteDialog.getShowUnlinkSpeakerDialogFragment(this)) {
            deleteDialog.deviceModel = device;
            deleteDialog.okAction = new MyAction() {
                @Override
                public void OnAction() {
                    SpeakerController.deleteSpeaker(device.devInfo.Mac);
                }
            };
            deleteDialog.cancelAction = new MyAction() {
                @Override
                public void OnAction() {
                    deleteDialog = null;
                }
            };
            deleteDialog.show(getFragmentManager(), "");
        } else {
            deleteDialog = null;
            SpeakerController.deleteSpeaker(device.devInfo.Mac);
        }
    }

    /**
     * Looks up views in layout order, registers the status receiver (unregistered in onDestroy),
     * hides the channel and voice sections, builds the link controller and adds MainFragment. The
     * upgrade fragment lookup comes first because later code reads upgradeFragment.
     */
    private void init() {
        findUpgradeFragment();
        titleBar = (UCTitleBar) findViewById(R.id.ucTitleBar);
        jblConnectButton = (FrameLayout) findViewById(R.id.flJBLConnect);
        jblConnectButton.setOnClickListener(this);
        findViewById(R.id.back_button).setOnClickListener(this);
        contentLayout = (LinearLayout) findViewById(R.id.layoutContent);
        channelModeLayout = (LinearLayout) findViewById(R.id.layoutChannelMode);

        // onReceive runs on the main thread, so it cannot fire before init has finished assigning
        // voiceMessageView and the two buttons below.
        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mainDeviceModel != null && mainDeviceModel.devInfo != null) {
                    Drawable icon;
                    if (MyUIHelper.isFlipDevice(mainDeviceModel.devInfo.PID)) {
                        icon = context.getResources().getDrawable(R.drawable.voice_phone_icon);
                    } else {
                        icon = context.getResources().getDrawable(R.drawable.voice_play_pause_icon);
                    }
                    // setCompoundDrawables uses the drawable's bounds as set, so the bounds are
                    // given explicitly from the minimum size.
                    icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                    voiceMessageView.setCompoundDrawables(icon, null, null, null);
                    updateVoiceButtons(mainDeviceModel.devInfo.voiceFunction);
                    // The voice control section is made visible only when playState is 0. Any
                    // other value keeps its current visibility.
                    if (mainDeviceModel.devInfo.playState != 0) {
                        return;
                    }
                    voiceControlLayout.setVisibility(View.VISIBLE);
                } else {
                    DebugLog.warn(LOG_TAG + " got broadcast but mainDeviceModel or mainDeviceModel.devInfo NULL !!!!");
                }
            }
        };
        IntentFilter statusFilter = new IntentFilter(MULTI_FUNCTION_STATUS_ACTION);
        registerReceiver(statusReceiver, statusFilter);

        flyArea = (FrameLayout) findViewById(R.id.fly_area);
        voiceControlLayout = (LinearLayout) findViewById(R.id.voice_control);
        playButton = (TextView) findViewById(R.id.play_fun);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on an already selected function, or a click while an animation runs, is
                // ignored. Otherwise the speaker command is sent before the highlight animation
                // starts.
                if (mainDeviceModel == null || mainDeviceModel.devInfo == null
                        || mainDeviceModel.devInfo.voiceFunction == 0) {
                    return;
                }
                if (animationIdle) {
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
                if (mainDeviceModel == null || mainDeviceModel.devInfo == null
                        || mainDeviceModel.devInfo.voiceFunction == 1) {
                    return;
                }
                if (animationIdle) {
                    animationIdle = false;
                    SpeakerController.setVoiceFunction(1);
                    animateVoiceSelection(playButton, voiceButton, 1);

                    // Selecting voice also replaces any open voice-assistant tips dialog with a
                    // new one.
                    if (voiceDialog != null) {
                        voiceDialog.dismiss();
                        voiceDialog = null;
                    }
                    voiceDialog = new MyMessageDialogFragment(MainActivity.this);
                    voiceDialog.showDialogWithOneButton(getString(R.string.jbllink_voice_assistant), getString(R.string.jbllink_voice_assistant_tips));
                }
            }
        });
        voiceMessageView = (TextView) findViewById(R.id.voice_message);
        linkedDeviceList = (FrameLayout) findViewById(R.id.layoutLinkedDeviceList);
        switchDeviceIcon = (ImageView) findViewById(R.id.ivSwitchDevice);


        channelModeLayout.setVisibility(View.GONE);

        voiceControlLayout.setVisibility(View.GONE);
        initLinkController();
        fragmentMain = new MainFragment();
        getFragmentManager().beginTransaction().add(R.id.flMainFragment, fragmentMain).commit();
    }

    /**
     * A value of 1 highlights the voice button. Every other value, including 0 and -1, highlights
     * the play button.
     */
    private void updateVoiceButtons(int voiceFunction) {
        if (voiceFunction == 1) {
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

    /**
     * Runs from onResume only while the link controller reports a connection. On the upgrade page
     * it never calls resumeActivity, so paused stays true.
     */
    private void handleResumeWithUpgrade() {
        if (inUpgradePage) {
            // Step 1 needs no action on resume.
            if (UpgradeFragment.currentStep == 1) {
                return;
            }
            // For a charge device at step 2, the drop-off dialog is shown only when a reconnect
            // was pending, and that pending flag is consumed.
            if (UpgradeFragment.currentStep == 2 && MyUIHelper.isChargeDevice(upgradeFragment.deviceId)) {

                if (LinkedDeviceControl.reconnectPending) {
                    LinkedDeviceControl.reconnectPending = false;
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

    /**
     * The red dot shows only for a Pulse2 main device with at least one linked device and no
     * wave.mp3 under AppMusicPath. For example, with AppMusicPath "/m" it checks "/m/wave.mp3".
     * Every other case hides the dot.
     */
    private void updateRedDotStatus() {
        if (mainDeviceModel == null || deviceSettings == null || mainDeviceModel.devInfo == null
                || deviceSettings.getLinkedDeviceCount() == 0) {
            titleBar.showRedDot(false);
        } else {
            if (MyUIHelper.isPulse2Device(mainDeviceModel.devInfo.PID)) {
                //check if Wave sound file is there
                String soundName = "Wave".toLowerCase() + MP3_EXTENSION;
                if (!FileHelper.IsFileExit(AppConfigHelper.AppMusicPath + "/" + soundName)) {
                    titleBar.showRedDot(true);
                } else {
                    titleBar.showRedDot(false);
                }
            } else {
                titleBar.showRedDot(false);
            }
        }
    }

    /**
     * Builds the upgrade prompt for the main device. The OK button is enabled only when
     * BatteryPower is strictly greater than 100, so a value of 100 leaves it disabled.
     */
    public void showDeviceUpgradeDialog() {
        if (mainDeviceModel == null || mainDeviceModel.devInfo == null) {
            return;
        }
        boolean enableOKButton = mainDeviceModel.devInfo.BatteryPower > 100;

        AppLogger.log(LOG_TAG + " showDeviceUpgradeDialogFragment  enableOKButton=" + enableOKButton + ",batteryPower = " + mainDeviceModel.devInfo.BatteryPower);
        int imageId = 0;
        String duration = null;
        // The model checks are independent ifs, so when several match, the last one wins, in the
        // order Charge, Xtreme, Flip, Pulse2. With no match, the image id is 0 and the duration is
        // null.
        if (MyUIHelper.isPulse2Device(mainDeviceModel.devInfo.PID)) {
            imageId = R.drawable.dg_upgrade_pulse;
            duration = "30min";
        }
        if (MyUIHelper.isFlipDevice(mainDeviceModel.devInfo.PID)) {
            imageId = R.drawable.dg_upgrade_flip;
            duration = "15min";
        }
        if (MyUIHelper.isXtremeDevice(mainDeviceModel.devInfo.PID)) {
            imageId = R.drawable.dg_upgrade_xtreme;
            duration = "15min";
        }
        if (MyUIHelper.isChargeDevice(mainDeviceModel.devInfo.PID)) {
            imageId = R.drawable.dg_upgrade_charge3;
            duration = "15min";
        }

        // The static instance is used as the host and as the target of startUpgrade rather than
        // this object.
        DialogFragmentHelper.showDeviceUpgradeDialogFragment(instance, imageId, duration, enableOKButton, new MyAction() {
            @Override
            public void OnAction() {
                AppLogger.log(LOG_TAG + " showDeviceUpgradeDialogFragment  11");
                instance.startUpgrade();
            }
        });
    }

    /**
     * Closes open dialogs and shows an upgrade-failed dialog for the main device, which resumes
     * the activity.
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


        // The open dialogs are dismissed even when this early return skips showing the new one.
        if (upgradeFragment.sendingFailed || upgradeFragment.stepDone) {
            return;
        }
        upgradeDialog = new MyMessageDialogFragment(this);
        upgradeDialog.deviceModel = mainDeviceModel;
        upgradeDialog.showAction = new MyAction() {
            @Override
            public void OnAction() {
                resumeActivity();
            }
        };
        // The OK button stops the download. dismissAction clears the field so a later call creates
        // a fresh dialog.
        upgradeDialog.okAction = new MyAction() {
            @Override
            public void OnAction() {
                upgradeFragment.stopDownload();
            }
        };
        upgradeDialog.dismissAction = new MyAction() {
            @Override
            public void OnAction() {
                if (upgradeDialog != null) {
                    upgradeDialog.dismiss();
                    upgradeDialog = null;
                }
            }
        };

        // Showing it runs showAction, which resumes the activity.
        upgradeDialog.showDialogWithOneButton(getString(R.string.upgrade_failed), getString(R.string.upgrade_failed_tips));
    }

    /**
     * Skipped once the upgrade has failed or finished. Otherwise it shows the content, resets the
     * upgrade fragment and brings back the search panel.
     */
    public void showMainFragment() {
        if (upgradeFragment.sendingFailed || upgradeFragment.stepDone) {
            return;
        }
        AppLogger.log(LOG_TAG + " showMainFragment");
        contentLayout.setVisibility(View.VISIBLE);
        AppLogger.log(LOG_TAG + "  start DiscoveryActivity 1");
        upgradeFragment.resetState();
        fragmentMain.show();
    }

    public void showHelpDialog() {
        DialogFragmentHelper.showHelpDialog(this);
    }

    public void startUpgrade() {
        // Hides the upgrade fragment's current view before starting its first step.
        upgradeFragment.onHidden();
        upgradeFragment.goStep1();
    }

    @Override
    public void onBackPressed() {
        onConnectionStateChanged(false);
    }

    @Override
    public void onClick(View v) {
        // The connect button opens the discovery tips. The back button opens the info screen
        // instead of leaving this one.
        if (v == jblConnectButton) {
            showDiscoveryDialog();
            return;
        }
        if (v.getId() == R.id.back_button) {
            startActivity(new Intent(this, InfoActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLogger.log(LOG_TAG + " onCreate");
        AppLogger.log(LOG_TAG + " stopScanForSlave --7--");
        // Any scan still running from an earlier screen is stopped before the new screen is built.
        SpeakerController.stopScan();

        // The main speaker is the one that plays from the phone: fragmentMain finds it and
        // connects.
        mainDeviceModel = null;
        if (currentLocale == null) {
            currentLocale = getResources().getConfiguration().locale;
        }
        // runFirstTimeSetup may call finish(), but init still runs after it. init must run before
        // onConnectionStateChanged, which uses contentLayout, and before fragmentMain.show, which
        // needs the fragment and the link controller that init makes.
        setContentLayout(R.layout.activity_main);
        statusBarHeight = DensityUtils.getStatusBarHeight(this);
        // Keeps the display on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        runFirstTimeSetup();
        init();
        // Called with true so the search panel is hidden and the content is visible.
        // fragmentMain.show on the next lines then brings the panel back.
        onConnectionStateChanged(true);
        instance = this;
        fragmentMain.show();

        // mainDeviceModel was set to null above, so this block runs only if a call in between
        // assigned it.
        if (mainDeviceModel != null && mainDeviceModel.devInfo != null) {
            Pinpoint.track(mainDeviceModel.devInfo.PID);
            Analytics.setProperty("speaker_model", MyUIHelper.getProductName(mainDeviceModel.devInfo.PID));
        }
    }

    @Override
    protected void onDestroy() {
        AppLogger.log(LOG_TAG + " onDestroy inUpgradePage=" + inUpgradePage);
        super.onDestroy();
        AppLogger.log(LOG_TAG + " onDestroy");
        // Matches the registerReceiver call in init.
        unregisterReceiver(statusReceiver);
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onPause() {
        AppLogger.log(LOG_TAG + " onPause");
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        paused = true;
        // Marking sendingFailed here makes a disconnect during a transfer go to the failure
        // screen, and it blocks showMainFragment and showDropOffDialog.
        if (upgradeFragment.dfuInProgress) {
            upgradeFragment.sendingFailed = true;
        }
        ConnectionMonitor.unregister(this);

        // Performs a disconnect requested on resume and consumes the request.
        if (disconnectOnPause) {
            disconnectOnPause = false;
            AppLogger.log(LOG_TAG + " disconnect called in onPause");
            deviceSettings.disconnect();
        }
        DialogFragmentHelper.dismissAll();
        upgradeFragment.dismissCancelDialog();
        super.onPause();
    }

    @Override
    protected void onResume() {
        AppLogger.log(LOG_TAG + " onResume");
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Recorded first so the class checks in onConnectionStateChanged see this screen.
        MyApplication.currentActivity = this;
        ConnectionMonitor.register(this);

        // This first check uses the controller's static connection state. Disconnected on the
        // upgrade page, it leaves the page, drops the link now and again on the next pause, and
        // queues the drop-off dialog after 1000 ms.
        if (!LinkedDeviceControl.isConnected()) {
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
        resumed = false;
        // Allows the light-theme action to open the pulse screen again.
        pulseActivityStarted = false;
        updateRedDotStatus();
        // This check uses the link's connection flag, which onConnectionStateChanged keeps up
        // to date. It is separate from the socket check above.
        if (!deviceSettings.isDeviceConnected) {
            // not connected: close the other screens and hide the main layout
            if (Pulse2AnimationActivity.Instance != null) {
                Pulse2AnimationActivity.Instance.finish();
            }
            if (InfoActivity.current != null) {
                InfoActivity.current.finish();
            }

            contentLayout.setVisibility(View.GONE);
            AppLogger.log(LOG_TAG + "  start DiscoveryActivity");
            // In the disconnected upgrade path above, inUpgradePage was already cleared, so that
            // path also finishes here when the link flag is false.
            if (!inUpgradePage) {
                finish();
            }
        } else {
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles a dropped speaker without showing a dialog itself. While paused, it does nothing.
     */
    public void showSpeakerDisconnectDialogFragment() {
        if (paused) {
            return;
        }
        try {
            // In retry mode, each call shows the search panel. On the second such call the retry
            // mode ends, so the third call takes the exit path. Because the counter is never
            // reset, only the second call ever ends it.
            if (LinkedDeviceControl.retryDisconnect) {
                speakerDisconnectCount++;
                showMainFragment();
                if (speakerDisconnectCount == 2) {
                    LinkedDeviceControl.retryDisconnect = false;
                }
            } else {
                // On the upgrade page, an active upgrade is reset. If sending has failed there,
                // the screen stays open. Otherwise the screen exits.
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
