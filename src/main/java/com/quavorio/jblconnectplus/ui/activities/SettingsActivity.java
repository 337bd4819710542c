/*
 * Settings screen for the current main speaker: it shows the speaker's name, image and firmware
 * status, offers two toggles (answer calls and sound feedback), lets the user rename the speaker
 * inline, and sends the matching device operations. onCreate binds the views, takes a snapshot of
 * the main device from DeviceManager into mainDevice and builds the toggles and the
 * operation/listener pairs; onResume registers with EventBus and starts the firmware and feature
 * checks. Device replies arrive in onDeviceEvent, which updates state and posts messages to
 * uiHandler so the toggles are redrawn on the main thread. While the screen slides, the speaker
 * image is scaled and moved toward the image of a PartyboostDashboardActivity on top.
 */
package com.quavorio.jblconnectplus.ui.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.transition.TransitionManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.engine.utils.DeviceUtils;
import com.quavorio.ble.jbllink.utils.StatusBarUtils;
import com.quavorio.jblconnectplus.constants.AppConstants;
import com.quavorio.jblconnectplus.widget.ToggleSwitchHelper;
import com.quavorio.jblconnectplus.engine.managers.AudioModeManager;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.managers.EventBus;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceColourAndIconModel;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.core.types.ConnectionState;
import com.quavorio.jblconnectplus.core.types.FeatureType;
import com.quavorio.jblconnectplus.core.listeners.DeviceEventListener;
import com.quavorio.jblconnectplus.core.log.DebugLog;
import com.quavorio.jblconnectplus.core.network.ConnectionChecker;
import com.quavorio.jblconnectplus.core.operations.FeedbackOperation;
import com.quavorio.jblconnectplus.core.operations.FirmwareUpdateOperation2;
import com.quavorio.jblconnectplus.core.operation.HfpStatusOperation;
import com.quavorio.jblconnectplus.core.operations.RenameOperation;
import com.quavorio.jblconnectplus.core.operation.SetFeedbackOperation;
import com.quavorio.jblconnectplus.common.products.ColourIconRepository;
import com.quavorio.jblconnectplus.core.features.ProductFeatures;
import com.quavorio.jblconnectplus.core.events.DeviceEvent;
import com.quavorio.jblconnectplus.logging.AppLogger;
import com.quavorio.jblconnectplus.prefs.PreferenceStore;
import com.quavorio.jblconnectplus.swipe.view.base.BaseSlideActivity;
import com.quavorio.jblconnectplus.util.Analytics;
import com.quavorio.jblconnectplus.common.DensityUtils;
import com.quavorio.jbl.portable.reskin.ActivityLifecycleMgr;
import com.quavorio.jblconnectplus.reskin.ProductListActivity;

import java.util.List;

/**
 * Every clickable row routes through onClick. As a DeviceEventListener, the activity is registered
 * with EventBus in onResume and unregistered in onDestroy; the firmware and feedback listeners
 * also call onDeviceEvent directly.
 */
public class SettingsActivity extends BaseSlideActivity implements View.OnClickListener, DeviceEventListener {

    private static final String TAG = SettingsActivity.class.getSimpleName();
    /**
     * Holds the literal default until loadDeviceName replaces it, so with no main device the label
     * and edit field show this default. It is overwritten by commitRename with the trimmed edited
     * name.
     */
    private String deviceName = "JBL Flip5";
    /**
     * Starts true and is recomputed only by applyFirmwareUpdateState; onClick opens the upgrade
     * screen only while it is true.
     */
    private boolean firmwareUpdateAvailable = true;
    /**
     * Snapshot taken in onCreate and refreshed in requestFirmwareVersion. Several methods read
     * DeviceManager directly instead, so this field and the live main device can differ.
     */
    private JBLDeviceModel mainDevice = null;
    /**
     * Copy of the device image inside the overlay container that updatePartyboostTransition moves
     * and scales during a slide, while deviceImageOriginal stays as the hidden placeholder.
     */
    private ImageView deviceImageCp;
    private View deviceImageContainer;
    private View deviceImageOriginal;
    /**
     * Display width in pixels, used as the full slide distance: progress / screenWidth gives the
     * 0..1 transition fraction.
     */
    private int screenWidth;
    private RenameOperation renameOperation;
    /**
     * The firmware and feedback listeners forward to onDeviceEvent and are compared by identity
     * there to tell their FAIL/SUCCESS events apart from rename results; the rename listener only
     * records state.
     */
    private DeviceEvent renameOperationListener;
    private DeviceEvent firmwareOperationListener;
    private DeviceEvent feedbackOperationListener;
    private FirmwareUpdateOperation2 firmwareVersionOperation;
    private FeedbackOperation feedbackToneOperation;

    /**
     * Message codes for uiHandler. The first two carry a Boolean in obj; the third is empty and is
     * sent delayed.
     */
    private static final int MSG_HFP_UPDATE = 21;
    private static final int MSG_FEEDBACK_UPDATE = 22;
    private static final int MSG_REQUEST_FEEDBACK = 23;

    /**
     * Alpha applied to labels that setControlsDisabled dims; 1.0f restores them.
     */
    public static final float DISABLED_ALPHA = 0.45f;
    private Dialog renameDialog;
    private int statusBarHeight = 0;
    private TextView deviceNameView;
    private ImageView deviceImageView;
    private Switch answerCallsSwitch;
    private Switch soundFeedbackSwitch;
    private TextView firmwareButtonView;
    private ToggleSwitchHelper answerCallsToggle;
    private ToggleSwitchHelper soundFeedbackToggle;
    private TextView soundFeedbackLabel;
    private TextView firmwareTitleView;
    private TextView firmwareCurrentView;
    private EditText nameEditText;
    private ImageButton clearNameButton;
    private View renameBackgroundLayout;
    private View rootLayout;
    private View firmwareRow;
    private View answerCallsRow;
    private View backButtonView;
    /**
     * Created with the no-argument constructor while the activity is built, so it runs on that
     * thread's looper (the main thread), which lets device callbacks hand off UI changes safely.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HFP_UPDATE:
                    // obj is the Boolean boxed in onDeviceEvent; the toggle is redrawn with
                    // ONLY_CHANGE_UI, the same mode refreshDeviceViews uses to mirror device
                    // state.
                    boolean isHFPON = (boolean) msg.obj;
                    answerCallsToggle.setState(isHFPON, ToggleSwitchHelper.ToggleUpdateMode.ONLY_CHANGE_UI);
                    break;
                case MSG_FEEDBACK_UPDATE:
                    boolean isFeedbackON = (boolean) msg.obj;
                    soundFeedbackToggle.setState(isFeedbackON, ToggleSwitchHelper.ToggleUpdateMode.ONLY_CHANGE_UI);
                    // A feedback reply re-enables the dimmed controls whatever the current
                    // connection state is.
                    setControlsDisabled(false);
                    break;
                // Sent 1000 ms after a feedback change to read the status back through
                // feedbackToneOperation, whose listener then reports to onDeviceEvent.
                case MSG_REQUEST_FEEDBACK:
                    DebugLog.info(TAG + " start handler to request feedback tone");
                    if (DeviceManager.getInstance().getMainDevice() != null) {
                        feedbackToneOperation.execute(SettingsActivity.this, feedbackToneOperation, DeviceManager.getInstance().getMainDevice());
                    }
                    break;
            }
        }
    };

    /**
     * Links the operation and its listener in both directions. The listener stores the new state
     * and passes itself to onDeviceEvent, so the firmware result is handled in the shared switch.
     * It must run before requestFirmwareVersion executes firmwareVersionOperation.
     */
    private void setupFirmwareVersionOperation() {
        firmwareVersionOperation = new FirmwareUpdateOperation2();
        firmwareOperationListener = new DeviceEvent() {
            @Override
            public void onStateChanged(ConnectionState connectionState) {
                this.state = connectionState;
                onDeviceEvent(this);
            }
        };
        firmwareVersionOperation.setListener(firmwareOperationListener);
        firmwareOperationListener.setOperation(firmwareVersionOperation);
    }

    /**
     * Unlike the firmware and feedback listeners, this one only stores the state and never calls
     * onDeviceEvent.
     */
    private void setupRenameOperation() {
        renameOperation = new RenameOperation();
        renameOperationListener = new DeviceEvent() {
            @Override
            public void onStateChanged(ConnectionState connectionState) {
                this.state = connectionState;
            }
        };
        renameOperation.setListener(renameOperationListener);
        renameOperationListener.setOperation(renameOperation);
    }

    private void setupFeedbackToneOperation() {
        feedbackToneOperation = new FeedbackOperation();
        feedbackOperationListener = new DeviceEvent() {
            @Override
            public void onStateChanged(ConnectionState connectionState) {
                this.state = connectionState;
                onDeviceEvent(this);
            }
        };
        feedbackToneOperation.setListener(feedbackOperationListener);
        feedbackOperationListener.setOperation(feedbackToneOperation);
    }

    /**
     * Copies deviceName into the label and the edit field, with the cursor placed at the end, then
     * sets both toggles from the device status without sending any command. answerCallsToggle and
     * soundFeedbackToggle must already exist.
     */
    private void refreshDeviceViews() {
        deviceNameView.setText(deviceName);
        nameEditText.setText(deviceName);
        nameEditText.setSelection(nameEditText.getText().length());
        updateDeviceImage();
        answerCallsToggle.setState(isHfpOn(), ToggleSwitchHelper.ToggleUpdateMode.ONLY_CHANGE_UI);
        soundFeedbackToggle.setState(isFeedbackOn(), ToggleSwitchHelper.ToggleUpdateMode.ONLY_CHANGE_UI);
    }

    /**
     * Checks connectivity at call time and passes the result on; NO_INTERNET and
     * INTERNET_AVAILABLE events skip this check and pass fixed values instead.
     */
    private void fetchFirmwareVersion() {
        applyFirmwareUpdateState(ConnectionChecker.isInternetAvailable(this));
    }

    /**
     * Saves the firmware-update preference on every call. An update counts as available only when
     * a device exists, the internet is reachable, the device reports an update and BLE is
     * connected. For example, with internet but isBleIsNotConnect() true, the result is false and
     * the row becomes unclickable.
     */
    private void applyFirmwareUpdateState(boolean isInternetAvailable) {
        PreferenceStore.save(AppConstants.KEY_FIRMWARE_UPDATE, this);
        firmwareUpdateAvailable = mainDevice != null && isInternetAvailable
                && mainDevice.isFirmwareUpdateAvailable() && !mainDevice.isBleIsNotConnect();
        updateFirmwareRow(firmwareUpdateAvailable);
    }

    /**
     * Closes the inline editor in every case. getEditedName returns null for an empty field and ""
     * for whitespace, and both count as empty here, so "   " restores the old label and sends
     * nothing.
     */
    private void commitRename() {
        renameBackgroundLayout.setVisibility(View.INVISIBLE);
        deviceNameView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(getEditedName())) {
            deviceNameView.setText(deviceName);
            return;
        }
        // Only a non-empty trimmed name reaches deviceName and the device.
        deviceName = getEditedName();
        deviceNameView.setText(deviceName);
        sendRenameRequest();
    }

    /**
     * Reads the edited name again, giving the same trimmed value commitRename stored. Without a
     * main device it opens the product list instead. The operation is marked as current only after
     * execute.
     */
    private void sendRenameRequest() {
        if (DeviceManager.getInstance().getMainDevice() == null) {
            DebugLog.error(TAG + " rename failed because the main device model is NULL !!!");
            openProductList();
            return;
        }
        renameOperation.setName(getEditedName());
        AppLogger.log(TAG + "Rename to " + getEditedName());
        renameOperation.execute(SettingsActivity.this, renameOperation, DeviceManager.getInstance().getMainDevice());
        DeviceManager.getInstance().getMainDevice().setCurrentOperation(renameOperation);
    }

    /**
     * Builds a new operation and listener for each toggle. The local model is updated right after
     * execute without waiting for the reply; a later RET_HFP_UPDATE event redraws the toggle from
     * that model.
     */
    private void sendHfpStatus(boolean status) {
        JBLDeviceModel mainDevice = DeviceManager.getInstance().getMainDevice();
        if (mainDevice == null) {
            return;
        }
        HfpStatusOperation hfpOperation = new HfpStatusOperation();
        DeviceEvent listener = new DeviceEvent() {
            @Override
            public void onStateChanged(ConnectionState connectionState) {
                this.state = connectionState;
            }
        };
        hfpOperation.setListener(listener);
        listener.setOperation(hfpOperation);
        hfpOperation.setValue(status);
        hfpOperation.execute(SettingsActivity.this, hfpOperation, mainDevice);
        mainDevice.setHFPStatus(status);
    }

    /**
     * Works like sendHfpStatus, but also schedules MSG_REQUEST_FEEDBACK one second later to read
     * the applied status back from the speaker.
     */
    private void sendFeedbackToneStatus(boolean status) {
        JBLDeviceModel mainDevice = DeviceManager.getInstance().getMainDevice();
        if (mainDevice == null) {
            DebugLog.error(TAG + " try to sendFeedbackToDevice but main device is NULL !!");
            return;
        }
        SetFeedbackOperation sFeedbackOP = new SetFeedbackOperation(status);
        DeviceEvent mOperationListener = new DeviceEvent() {
            @Override
            public void onStateChanged(ConnectionState connectionState) {
                this.state = connectionState;
            }
        };
        sFeedbackOP.setListener(mOperationListener);
        mOperationListener.setOperation(sFeedbackOP);
        sFeedbackOP.setValue(status);
        sFeedbackOP.execute(SettingsActivity.this, sFeedbackOP, mainDevice);
        mainDevice.setFeedBackStatusRequired(status);
        uiHandler.sendEmptyMessageDelayed(MSG_REQUEST_FEEDBACK, 1000);
    }

    private void updateFirmwareRow(boolean isUpdateAvailable) {
        // The view is shown with the version when one exists, and hidden otherwise.
        if (mainDevice != null && !TextUtils.isEmpty(mainDevice.getmFirmwareVersion())) {
            firmwareCurrentView.setText(getString(R.string.current_firmware_version) + " : " + mainDevice.getmFirmwareVersion());
            firmwareCurrentView.setVisibility(View.VISIBLE);
        } else {
            firmwareCurrentView.setVisibility(View.GONE);
        }
        // When an update exists, the row shows a download icon and becomes clickable. Otherwise
        // setCompoundDrawables(null...) removes any icon and clicks are ignored.
        if (isUpdateAvailable) {
            firmwareTitleView.setText(R.string.software_update_available);
            firmwareButtonView.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.download), null);
            firmwareRow.setClickable(true);
        } else {
            firmwareTitleView.setText(R.string.sw);
            firmwareButtonView.setCompoundDrawables(null, null, null, null);
            firmwareRow.setClickable(false);
        }
    }

    /**
     * Product and model IDs are parsed as hex, so "1F" becomes 31; a non-hex ID makes parseInt
     * throw. A built-in image is tried first, then the colour/icon repository. Both image views
     * get the same drawable so the sliding copy matches the visible image.
     */
    private void updateDeviceImage() {
        if (mainDevice == null) {
            return;
        }
        String productId = mainDevice.getProductId();
        String modelId = mainDevice.getModelId();
        int pId = Integer.parseInt(productId, 16);
        int mId = Integer.parseInt(modelId, 16);
        if (DeviceUtils.getDeviceImageRes(pId, mId) != -1) {
            deviceImageView.setImageDrawable(getResources().getDrawable(DeviceUtils.getDeviceImageRes(pId, mId)));
            deviceImageCp.setImageDrawable(getResources().getDrawable(DeviceUtils.getDeviceImageRes(pId, mId)));
        } else {
            // The model ID is padded with ProductListActivity.padToTwoDigits before the lookup;
            // the product ID is passed unchanged.
            JBLDeviceColourAndIconModel findColourIcon = ColourIconRepository.getColourAndIcon(productId, ProductListActivity.padToTwoDigits(modelId));
            if (findColourIcon != null) {
                int iconResId = resolveIconResId(findColourIcon);
                // resolveIconResId returns 0 when no resource matches; in that case the current
                // images are kept.
                if (iconResId > 0) {
                    deviceImageView.setImageResource(iconResId);
                    deviceImageCp.setImageResource(iconResId);
                }
            }
        }
    }

    /**
     * INVISIBLE, not GONE, is used for the feedback switch and firmware button so the layout does
     * not shift. The answer-calls row is left untouched, and only the name label is actually
     * disabled; the other views are just dimmed or hidden.
     */
    private void setControlsDisabled(boolean disabled) {
        if (disabled) {
            deviceNameView.setEnabled(false);
            deviceNameView.setAlpha(DISABLED_ALPHA);
            soundFeedbackLabel.setAlpha(DISABLED_ALPHA);
            soundFeedbackSwitch.setVisibility(View.INVISIBLE);
            firmwareTitleView.setAlpha(DISABLED_ALPHA);
            firmwareCurrentView.setAlpha(DISABLED_ALPHA);
            firmwareButtonView.setVisibility(View.INVISIBLE);
        } else {
            deviceNameView.setEnabled(true);
            deviceNameView.setAlpha(1.0f);
            soundFeedbackLabel.setAlpha(1.0f);
            soundFeedbackSwitch.setVisibility(View.VISIBLE);
            firmwareTitleView.setAlpha(1.0f);
            firmwareCurrentView.setAlpha(1.0f);
            firmwareButtonView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs only when the top activity is a live PartyboostDashboardActivity. Example with
     * screenWidth 1000, settImg 200, pbImg 300 and progress 500: scaleProgress is 0.5,
     * scaledImgMaxWidth is 250 and scale is 1 + (1.5 - 1) × 0.5 = 1.25.
     */
    private void updatePartyboostTransition(int progress) {
        PartyboostDashboardActivity act;
        Activity topActivity = ActivityLifecycleMgr.getInstance().getTopActivity();
        if (null != topActivity && (!topActivity.isFinishing()) && (topActivity instanceof PartyboostDashboardActivity)) {
            act = (PartyboostDashboardActivity) topActivity;
        } else {
            return;
        }
        final int pbImg = act.getDeviceImageWidth();
        final int settImg = getResources().getDimensionPixelSize(R.dimen.settings_device_img_container_diameter);
        final int[] pbLocation = act.getDeviceImageLocation();

        //image scale
        float scaleProgress = (float) progress / (float) screenWidth;

        //image scaled size
        float scaledImgMaxWidth = (float) settImg + (float) (pbImg - settImg) * scaleProgress;
        // Caps the width at the dashboard size in case progress goes past screenWidth.
        scaledImgMaxWidth = scaledImgMaxWidth >= (float) pbImg ? (float) pbImg : scaledImgMaxWidth;

        //settings image center x
        float settImgCenterX = (screenWidth - scaledImgMaxWidth) / 2.0f;

        //placeholder position
        int[] deviceImageOriginal_location = new int[2];
        deviceImageOriginal.getLocationInWindow(deviceImageOriginal_location);

        //target x is dependent on progress
        float x_end = settImgCenterX - (float) progress - (((float) settImg / 2.0f + settImgCenterX - (float) (pbLocation[0] + pbImg / 2)) * scaleProgress);
        // Moves linearly from the placeholder's window y to the dashboard image y, adds half the
        // size growth scaled by progress, and subtracts statusBarHeight.
        float y_end = deviceImageOriginal_location[1] + (pbLocation[1] - deviceImageOriginal_location[1]) * scaleProgress + ((float) (pbImg - settImg) / 2.0f) * scaleProgress - statusBarHeight;

        // The placeholder is hidden so that only the moving copy is visible during the slide.
        deviceImageOriginal.setVisibility(View.INVISIBLE);
        deviceImageContainer.setX(x_end);
        deviceImageContainer.setY(y_end);

        float scale = 1 + (((float) pbImg / (float) settImg) - 1) * scaleProgress;
        deviceImageContainer.setScaleX(scale);
        deviceImageContainer.setScaleY(scale);

        // The dashboard receives the same y and scale, with x shifted by one screen width, so both
        // images move together.
        act.animateDeviceImage(screenWidth + x_end, y_end, scale);

        deviceImageContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the party panel only once the dashboard's decor view has no positive horizontal
     * translation, meaning its slide has finished.
     */
    private void finishPartyboostTransition() {
        Activity act = ActivityLifecycleMgr.getInstance().getTopActivity();
        if (act != null && !act.isFinishing() && act instanceof PartyboostDashboardActivity) {
            if (act.getWindow().getDecorView().getTranslationX() <= 0) {
                ((PartyboostDashboardActivity) act).showPartyPanel();
            }
        }
    }

    /**
     * Starts the product list without finishing this activity; callers return right after.
     */
    private void openProductList() {
        startActivity(new Intent(this, ProductListActivity.class));
    }

    /**
     * Calls the inherited animateIn(true) 300 ms after onCreate, through a Handler on the main
     * thread.
     */
    private void scheduleKeyboardShow() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animateIn(true);
            }
        }, 300);
    }

    /**
     * Without a main device the default name is kept.
     */
    private void loadDeviceName() {
        if (mainDevice == null) {
            return;
        }
        deviceName = mainDevice.getDeviceName();
    }

    /**
     * Returns the trimmed text of the name field, or null if it is empty.
     */
    private String getEditedName() {
        Editable editable = nameEditText.getText();
        if (editable == null) {
            return null;
        }
        String name = editable.toString();
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // Emptiness is tested before trimming, so "  " gives "" instead of null; callers use
        // TextUtils.isEmpty, which treats both the same.
        return name.trim();
    }

    /**
     * Returns the feedback tone status
     */
    private boolean isFeedbackOn() {
        // Returns false without a device, so the toggle then shows off.
        JBLDeviceModel device = getMainDevice();
        if (device != null) {
            return device.getFeedBackOperationStatus();
        }
        return false;
    }

    /**
     * Refreshes the mainDevice snapshot first. The version request is sent only when the product
     * supports firmware updates and the LE link is up; the operation is set as current before
     * execute.
     */
    private void requestFirmwareVersion() {

        AppLogger.log(TAG + " GET FIRMWARE VERSION CALLED :");
        mainDevice = DeviceManager.getInstance().getMainDevice();
        if (mainDevice == null) {
            return;
        }
        if (ProductFeatures.isSupported(mainDevice.getProductId(), FeatureType.FIRMWARE_UPDATE_SUPPORT) && mainDevice.isLEConected()) {
            mainDevice.setCurrentOperation(firmwareVersionOperation);
            firmwareVersionOperation.execute(SettingsActivity.this, firmwareVersionOperation, DeviceManager.getInstance().getMainDevice());
        }
    }

    /**
     * Returns HFP status
     */
    private boolean isHfpOn() {
        JBLDeviceModel device = getMainDevice();
        if (device != null) {
            return device.getHFPStatus();
        }
        return false;
    }

    /**
     * Asks only while no feedback status has been received. A background thread waits 300 ms and
     * then calls the static requestStatus; if the wait is interrupted, it prints the stack trace
     * and still sends the request.
     */
    private void requestFeatures() {
        if (mainDevice != null && !mainDevice.getFeedBackReceived()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    SetFeedbackOperation.requestStatus();
                }
            }).start();
        }
    }

    /**
     * Returns null if the manager or its main device is missing; isHfpOn and isFeedbackOn rely on
     * this to return false.
     */
    private JBLDeviceModel getMainDevice() {
        DeviceManager deviceManager = DeviceManager.getInstance();
        if (deviceManager == null) {
            return null;
        }
        return deviceManager.getMainDevice();
    }

    @Override
    public int getSlideDirection() {
        // 0 is also the direction onSlideProgress treats as complete once progress reaches
        // screenWidth.
        return 0;
    }

    /**
     * Looks in drawable first and falls back to mipmap on a miss. getIdentifier returns 0 when
     * neither type has the name.
     */
    private int resolveIconResId(JBLDeviceColourAndIconModel colourAndIconModel) {
        String iconFileName = colourAndIconModel.getSpeakerIconResourceFileName();
        int resId = getResources().getIdentifier(iconFileName, "drawable", getPackageName());

        if (resId == 0) {
            resId = getResources().getIdentifier(iconFileName, "mipmap", getPackageName());
        } else {
            resId = getResources().getIdentifier(iconFileName, "drawable", getPackageName());
        }
        return resId;
    }

    /**
     * Opens the EQ screen with a scene transition built from this activity.
     */
    private void openEq() {
        startActivity(new Intent(getApplicationContext(), EQActivity.class), ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    private void openProductHelp() {
        startActivity(new Intent(this, ProductHelpActivity.class));
    }

    /**
     * Does nothing without a main device.
     */
    private void openTour() {
        if (mainDevice == null) {
            return;
        }
        mainDevice.getProductId();
        startActivity(new Intent(this, PartyboostTutorialActivity.class));
    }

    /**
     * Finishes through the inherited transition instead of super.onBackPressed, then hides the
     * keyboard if the name field is visible and attached to a window.
     */
    @Override
    public void onBackPressed() {
        finishWithTransition();
        if (nameEditText.getVisibility() == View.VISIBLE && nameEditText.getWindowToken() != null) {
            hideKeyboard(nameEditText);
        }
    }

    /**
     * Before each navigation case, the keyboard is hidden when the name field is visible and has a
     * window token, because hideSoftInputFromWindow needs that token.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_view_settings_back:
                if (nameEditText.getVisibility() == View.VISIBLE && nameEditText.getWindowToken() != null) {
                    hideKeyboard(nameEditText);
                }
                finishWithTransition();
                break;
            case R.id.relative_layout_product_help:
                if (nameEditText.getVisibility() == View.VISIBLE && nameEditText.getWindowToken() != null) {
                    hideKeyboard(nameEditText);
                }
                openProductHelp();
                break;
            case R.id.relative_layout_take_tour:
                if (nameEditText.getVisibility() == View.VISIBLE && nameEditText.getWindowToken() != null) {
                    hideKeyboard(nameEditText);
                }
                openTour();
                break;
            case R.id.relative_layout_eq:
                if (nameEditText.getVisibility() == View.VISIBLE && nameEditText.getWindowToken() != null) {
                    hideKeyboard(nameEditText);
                }
                openEq();
                break;
            // All three firmware views share this case; the click takes effect only while
            // firmwareUpdateAvailable is true, and the preference is saved before the upgrade
            // screen opens.
            case R.id.relative_layout_firmware:
            case R.id.liner_layout_firmware:
            case R.id.text_view_firmware:
                if (firmwareUpdateAvailable) {
                    PreferenceStore.save(AppConstants.KEY_FIRMWARE_UPDATE, this);
                    if (nameEditText.getVisibility() == View.VISIBLE && nameEditText.getWindowToken() != null) {
                        hideKeyboard(nameEditText);
                    }
                    startActivity(new Intent(this, UpgradeInfoActivity.class));
                }
                break;
            case R.id.small_cross_view:
                // Clearing the field sends nothing; afterTextChanged returns early on empty text.
                nameEditText.setText("");
                break;
            case R.id.deviceName:
                //showing the rename control buttons
                renameBackgroundLayout.setVisibility(View.VISIBLE);
                view.setVisibility(View.INVISIBLE);
                //showing keyboard
                InputMethodManager mgr = (InputMethodManager) this.nameEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(this.nameEditText, 0);

                // The field is filled with the current name, cursor at the end, only when it holds
                // no usable text, so a name being edited is kept.
                if (TextUtils.isEmpty(getEditedName())) {
                    this.nameEditText.requestFocus();
                    this.nameEditText.setText(deviceName);
                    nameEditText.setSelection(nameEditText.getText().length());
                }
                break;
        }
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Reuses a dialog that has not been dismissed yet. It cannot be cancelled by back or by
     * touching outside; "got it" dismisses it and drops the reference, so the next call builds a
     * new one.
     */
    public void showRenameDialog() {
        String title = getResources().getString(R.string.rename_title);
        String text = getResources().getString(R.string.rename_text);
        if (renameDialog == null) {
            renameDialog = new Dialog(this);
        }
        renameDialog.setContentView(R.layout.custom_alert_dialog);
        renameDialog.setCanceledOnTouchOutside(false);
        renameDialog.setCancelable(false);

        TextView renameTitle = (TextView) renameDialog.findViewById(R.id.custom_alert_dialog_title_text);
        TextView renameText = (TextView) renameDialog.findViewById(R.id.custom_alert_dialog_body_text);
        TextView renameGotIt = (TextView) renameDialog.findViewById(R.id.custom_alert_got_it);
        View Icon = renameDialog.findViewById(R.id.custom_alert_dialog_icon);
        Icon.setVisibility(View.GONE);
        renameGotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                renameDialog.dismiss();
                renameDialog = null;
            }
        });
        // Above API 22 the title goes in the custom title view; on 22 and below that view is
        // hidden and the dialog window title is used.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            renameTitle.setText(title);
        } else
        {
            renameTitle.setVisibility(View.GONE);
            renameDialog.setTitle(title);
        }
        renameText.setText(text);

        renameDialog.show();
    }

    /**
     * The order matters: views are bound before use, mainDevice is read before loadDeviceName, and
     * both toggles are built before refreshDeviceViews calls setState on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_settings);

        StatusBarUtils.setStatusBarColor(this, getWindow(), androidx.core.content.ContextCompat.getColor(this, R.color.gray_dee2e6), true);

        // Both values feed the slide math in updatePartyboostTransition.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        statusBarHeight = DensityUtils.getStatusBarHeight(this);

        deviceImageCp = (ImageView) findViewById(R.id.deviceImageCp);
        deviceImageContainer = (View) findViewById(R.id.rl_deviceImage_cp);
        deviceImageOriginal = (View) findViewById(R.id.rl_deviceImage);

        mainDevice = DeviceManager.getInstance().getMainDevice();

        //Help panel init
        View view = findViewById(R.id.relative_layout_product_help);
        view.setOnClickListener(this);
        view = findViewById(R.id.relative_layout_take_tour);
        view.setOnClickListener(this);
        view = findViewById(R.id.relative_layout_eq);
        view.setOnClickListener(this);

        backButtonView = findViewById(R.id.image_view_settings_back);
        backButtonView.setOnClickListener(this);
        deviceNameView = (TextView) findViewById(R.id.deviceName);
        deviceImageView = (ImageView) findViewById(R.id.deviceImage);
        answerCallsSwitch = (Switch) findViewById(R.id.toggle_boom_answer_calls);
        soundFeedbackSwitch = (Switch) findViewById(R.id.toggle_boom_sound_feedback);
        firmwareButtonView = (TextView) findViewById(R.id.text_view_firmware);
        soundFeedbackLabel = (TextView) findViewById(R.id.text_view_boom_sound_feedback);
        firmwareTitleView = (TextView) findViewById(R.id.text_view_firmware_title);
        firmwareCurrentView = (TextView) findViewById(R.id.text_view_firmware_current);
        nameEditText = (EditText) findViewById(R.id.speaker_name_edit_text);
        clearNameButton = (ImageButton) findViewById(R.id.small_cross_view);
        renameBackgroundLayout = (View) findViewById(R.id.rename_bg_layout);
        rootLayout = findViewById(R.id.rl_settings_activity);
        firmwareRow = findViewById(R.id.relative_layout_firmware);
        answerCallsRow = findViewById(R.id.relative_layout_boom_answer_calls);
        View firmwareRedView = findViewById(R.id.liner_layout_firmware);
        firmwareRedView.setOnClickListener(this);
        deviceNameView.setOnClickListener(this);
        clearNameButton.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        firmwareRow.setOnClickListener(this);

        nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, final int actionId, KeyEvent event) {
                // Done hides the keyboard, commits the rename and shows the rename dialog, even
                // when an empty name was reverted. True is returned for every action, so all of
                // them are consumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard(view);
                    commitRename();
                    showRenameDialog();
                }
                return true;
            }
        });

        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    return;
                }
                String targetString = s.toString();
                if (TextUtils.isEmpty(targetString)) {
                    return;
                }
                // getBytes uses the platform default charset, so a multi-byte character counts for
                // more than one unit.
                byte[] nameByte = targetString.getBytes();
                if (nameByte == null) {
                    return;
                }
                // Keep the name within 16 bytes by dropping the last character
                if (nameByte.length > 16) {
                    // setText runs this watcher again, so characters are removed one per pass
                    // until the name fits. For example, 17 ASCII characters become 16 in one pass,
                    // and 15 ASCII characters plus one 3-byte character (18 bytes) drop to 15. The
                    // last character is removed wherever the cursor is.
                    String string = targetString.substring(0, targetString.length() - 1);
                    nameEditText.setText(string);
                    nameEditText.setSelection(nameEditText.getText().length());
                }
            }
        });

        final View answerCallsContainer = findViewById(R.id.relative_layout_boom_answer_calls);
        // Sends the HFP command on each user toggle. Analytics are logged only with a connected
        // main device, and usage is recorded in every case.
        answerCallsToggle = new ToggleSwitchHelper(answerCallsSwitch, answerCallsContainer) {
            @Override
            protected void onToggled(boolean on) {
                super.onToggled(on);
                sendHfpStatus(on);
                if (DeviceManager.getInstance().getMainDevice() != null) {
                    Analytics.setProperty("speaker_phone", on ? "on" : "off");
                    Analytics.logEvent(on ? "speaker_phone_on" : "speaker_phone_off");
                }
                AudioModeManager.getInstance().recordUsage(AudioModeManager.AudioMode.HFPToggle, 1);
            }
        };

        final View soundFeedbackContainer = findViewById(R.id.relative_layout_boom_sound_feedback);
        // Hides the keyboard first, then sends the feedback command, which also schedules the
        // status read-back.
        soundFeedbackToggle = new ToggleSwitchHelper(soundFeedbackSwitch, soundFeedbackContainer) {
            @Override
            protected void onToggled(boolean on) {
                if(nameEditText.getVisibility() == View.VISIBLE && nameEditText.getWindowToken()!= null){
                    hideKeyboard(nameEditText);
                }
                super.onToggled(on);
                sendFeedbackToneStatus(on);
                if (DeviceManager.getInstance().getMainDevice() != null) {
                    Analytics.setProperty("audio_feedback", on ? "on" : "off");
                    Analytics.logEvent(on ? "audio_feedback_on" : "audio_feedback_off");
                }
                AudioModeManager.getInstance().recordUsage(AudioModeManager.AudioMode.ToneToggle, 1);
            }
        };

        firmwareButtonView.setOnClickListener(this);
        loadDeviceName();
        refreshDeviceViews();

        // The root stays hidden until the first layout pass; then it is shown, sliding is
        // disabled, and the listener removes itself so this runs only once.
        rootLayout.setVisibility(View.INVISIBLE);
        ViewTreeObserver viewTreeObserver = rootLayout.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    rootLayout.setVisibility(View.VISIBLE);
                    setSlideEnabled(false);
                    rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
        scheduleKeyboardShow();
        // These pairs are built after the views are filled; they are first used from onResume or
        // from device events.
        setupRenameOperation();
        setupFirmwareVersionOperation();
        setupFeedbackToneOperation();

        // Without a received HFP status the row stays as laid out until RET_HFP_UPDATE reveals it.
        if (mainDevice != null && mainDevice.getHFPStatusReceived()) {
            answerCallsRow.setVisibility(View.VISIBLE);
        }

        if (mainDevice != null) {
            // Dims and hides controls while BLE is not connected; a feedback reply re-enables
            // them.
            setControlsDisabled(mainDevice.isBleIsNotConnect());
        }

        Analytics.trackScreen("SpeakerDetail Screen", this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a main device the product list opens and nothing is registered.
        if (DeviceManager.getInstance().getMainDevice() == null) {
            DebugLog.error(TAG + " main device NULL!!!! could be disconnected!");
            openProductList();
            return;
        }
        ActivityManager mActivityManager = null;
        mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (mActivityManager != null) {
            // When another activity is at the top of the task, this resume does not register for
            // events or start checks.
            List<ActivityManager.RunningTaskInfo> taskInfo = mActivityManager.getRunningTasks(1);
            if (taskInfo.isEmpty() == false && !taskInfo.get(0).topActivity.getClassName().equalsIgnoreCase(getComponentName().getClassName())) {
                DebugLog.info(TAG + " topActivity is not current activity, ignore this onResume");
                return;
            }
        }
        registerListener(this);
        fetchFirmwareVersion();
        requestFeatures();
    }

    @Override
    public void onSlideProgress(int direction, float progress) {
        super.onSlideProgress(direction, progress);
        updatePartyboostTransition((int) progress);

        if (direction == 0 && progress >= screenWidth) {
            deviceImageContainer.setVisibility(View.GONE);
            finishPartyboostTransition();
        } else if (direction == 1 && progress <= 0) {
            deviceImageContainer.setVisibility(View.GONE);
            deviceImageOriginal.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void registerListener(final DeviceEventListener listener) {
        EventBus.getInstance().register(listener);
    }

    @Override
    public void onDeviceEvent(DeviceEvent result) {
        AppLogger.log(TAG + " onEngineResult --->" + result.getType());
        switch (result.getType()) {
            case UPDATE_FIRMWARE_VERSION:
                // Refreshes the mainDevice snapshot and may send the version request.
                requestFirmwareVersion();

                break;

            case RET_HFP_UPDATE:
                // Uses the snapshot field, not DeviceManager, and stops if it is null.
                final JBLDeviceModel mainDeviceModel = mainDevice;
                if (mainDeviceModel == null) {
                    DebugLog.info(TAG + " received ACK but got mainDeviceModel null!");
                    return;
                }
                // The first time an HFP status arrives, the answer-calls row is shown with an
                // animated transition of the banner layout.
                if (mainDeviceModel.getHFPStatusReceived() && answerCallsRow.getVisibility() != View.VISIBLE) {
                    ViewGroup functionBannerLayout = (ViewGroup) findViewById(R.id.function_banners_layout);
                    TransitionManager.beginDelayedTransition(functionBannerLayout);
                    View answerCallsView = findViewById(R.id.relative_layout_boom_answer_calls);
                    answerCallsView.setVisibility(View.VISIBLE);
                }

                boolean isHFPON = mainDeviceModel.getHFPStatus();
                DebugLog.info(TAG + " received ACK with SetHFPOperation for value is " + isHFPON);
                Message msg2 = new Message();
                msg2.what = MSG_HFP_UPDATE;
                msg2.obj = isHFPON;
                // The value is boxed into obj and read back in uiHandler.
                uiHandler.sendMessage(msg2);
                break;

            case RET_FEEDBACK_TONE_UPDATE:
                final JBLDeviceModel mainDeviceModel2 = mainDevice;
                if (mainDeviceModel2 == null) {
                    DebugLog.info(TAG + " received ACK but got mainDeviceModel null!");
                    return;
                }
                // The device's stored feedback status is sent to the UI, and that message also
                // re-enables the controls.
                boolean isFeedbackON = mainDeviceModel2.getFeedBackOperationStatus();
                DebugLog.info(TAG + " received ACK with SetFeedbackToneOperation for value is " + isFeedbackON);
                Message msg = new Message();
                msg.what = MSG_FEEDBACK_UPDATE;
                msg.obj = isFeedbackON;
                uiHandler.sendMessage(msg);
                break;
            case SEND_FEATURES_COMMAND:
                // Asks for the feedback status again unless it has already been received.
                requestFeatures();
                break;
            case BLUETOOTH_NOT_ENABLED:
            // Losing Bluetooth or the audio link sends the user to the product list.
            case A2DP_DISCONNECTED:
                openProductList();
                break;
            // FAIL and SUCCESS events are recorded as rename outcomes unless the firmware or
            // feedback listener produced them.
            case FAIL:
                if (result == firmwareOperationListener || result == feedbackOperationListener) {
                    break;
                }
                DebugLog.info(TAG + " Settings Activity Failed");
                // Rename analytics are posted to the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.setProperty("rename", "failed");
                        Analytics.logEvent("rename_failed");
                    }
                });
                break;
            case SUCCESS:
                if (result == firmwareOperationListener || result == feedbackOperationListener) {
                    break;
                }
                DebugLog.info(TAG + " Settings Activity Success");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.setProperty("rename", "success");
                        Analytics.logEvent("rename_success");
                    }
                });
                break;

            case START_CONNECTION_CHECK_TIMER:
                // Sets a global static flag read elsewhere in the app.
                AppConstants.isConnectionCheckTimerStarted = true;
                break;

            case NO_INTERNET:
                // Uses the reported connectivity instead of checking again; false makes the
                // firmware row unclickable.
                applyFirmwareUpdateState(false);
                break;

            case INTERNET_AVAILABLE:
                applyFirmwareUpdateState(true);
                break;

            case FIRMWARE_VERSION_RECEIVED:
                // A new version is shown after checking connectivity live.
                fetchFirmwareVersion();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Removes a pending feedback read-back so it cannot execute after destroy, then leaves
        // EventBus.
        uiHandler.removeMessages(MSG_REQUEST_FEEDBACK);
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onSlideReset() {
        super.onSlideReset();
        // Hides the root when a slide is reset; the layout listener from onCreate has already
        // removed itself.
        rootLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSlideEnabledChanged(boolean enable) {
        // Passes the change to the base class without extra handling.
        super.onSlideEnabledChanged(enable);
    }
}
