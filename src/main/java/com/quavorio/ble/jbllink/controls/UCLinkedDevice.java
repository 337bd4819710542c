/*
 * Renders one linked speaker as a tile. A factory picks a concrete subclass by device type, that
 * subclass inflates its layout through init, and setDeviceModel then binds a DeviceModel whose
 * device info drives the background, name, channel label, battery bar and button visibility.
 * Clicks flow through onClick to the delete, rename and device listeners, or to dialogs on
 * MainActivity.instance. A java.util.Timer hides the unlink button after a delay and posts back
 * through the view's Handler, which the charging-icon and battery methods also use so they can be
 * called off the UI thread. The align methods rewrite margins and gravity of the name, channel,
 * delete and download views for the various product layouts.
 */
package com.quavorio.ble.jbllink.controls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavorio.ble.jbllink.MainActivity;
import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.business.LinkedDeviceControl;
import com.quavorio.ble.jbllink.interfaces.ClickAction;
import com.quavorio.ble.jbllink.interfaces.OnDeviceClickedListener;
import com.quavorio.ble.jbllink.models.DeviceModel;
import com.quavorio.ble.jbllink.utils.MyUIHelper;
import com.quavorio.ble.jbllink.utils.DimenUtils;
import com.quavorio.jblconnectplus.constants.AppConstants;
import com.quavorio.jblconnectplus.core.log.DebugLog;
import com.quavorio.jblconnectplus.logging.AppLogger;
import com.quavorio.jblconnectplus.prefs.PreferenceStore;

import java.util.Timer;
import java.util.TimerTask;

public class UCLinkedDevice extends LinearLayout implements View.OnClickListener {
    private static final String TAG = UCLinkedDevice.class.getSimpleName();
    /**
     * Static, so it is shared by every tile; onClick sets it to true on any click and nothing in
     * this class resets it.
     */
    public static boolean deviceClicked = false;
    /**
     * Type last passed to getLinkedDevice, overwritten on every factory call, so with several
     * tiles it reflects only the newest one.
     */
    public static LinkedDeviceType devType;
    ImageView batteryFlash;
    ImageView ivDelete;
    ImageView ivDeviceBg;
    ImageView ivDownload;
    ImageView ivLightTheme;
    public LinearLayout layoutBattery;
    FrameLayout layoutDevice;
    public LinearLayout layoutRename;
    public ClickAction lightThemeButtonClickedAction;
    public LinearLayout linkucDevice;
    OnDeleteButtonClickedListener mOnDeleteButtonClickedListener;
    OnDeviceClickedListener mOnDeviceClickedListener;
    OnRenameEditClickedListener mOnRenameEditClickedListener;
    TextView tvChannel;
    TextView tvDeviceName;
    ProgressBar ucBatteryProgressBar;
    /**
     * Set by setDeviceModel; setChannelAlign2Left/Right and the battery methods dereference it and
     * its devInfo without checks, so bind a model before calling them.
     */
    DeviceModel mDeviceModel = null;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the view, normally the UI thread; timer callbacks and battery updates go through it.
     */
    Handler handler = new Handler();
    /**
     * Non-null only while an unlink-hide countdown is pending; showAndHideUnlinkButton uses null
     * to decide whether to start a new one.
     */
    Timer timer = null;
    static boolean isShow = true;

    public enum LinkedDeviceType {
        FlipLeft,
        FlipRight,
        XtremeLeft,
        XtremeRight,
        Pulse2,
        ChargeLeft,
        ChargeRight
    }

    public interface OnDeleteButtonClickedListener {
        void OnDeleteButtonClicked(DeviceModel deviceModel);
    }

    public interface OnRenameEditClickedListener {
        void OnRenameEditClicked(DeviceModel deviceModel);
    }

    public UCLinkedDevice(Context context) {
        super(context);
    }

    public UCLinkedDevice(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UCLinkedDevice(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Creates the tile for a device type and records that type in devType; the returned view has
     * already inflated its layout in its constructor. A null type matches no branch and yields
     * null.
     */
    public static UCLinkedDevice getLinkedDevice(Context context, LinkedDeviceType type) {
        UCLinkedDevice view = null;
        devType = type;
        if (type == LinkedDeviceType.FlipLeft || type == LinkedDeviceType.FlipRight) {
            view = new UCLinkedFlipLeft(context);
        } else if (type == LinkedDeviceType.XtremeLeft || type == LinkedDeviceType.XtremeRight) {
            view = new UCLinkedXtremeLeft(context);
        } else if (type == LinkedDeviceType.Pulse2) {
            view = new UCLinkedPulse2(context);
        } else if (type == LinkedDeviceType.ChargeLeft || type == LinkedDeviceType.ChargeRight) {
            view = new UCLinkedChargeLeft(context);
        }
        return view;
    }

    /**
     * Inflates layoutId into this view and binds the child views; every subclass constructor calls
     * it. The layout must contain layoutDevice and tvChannel, which are used without null checks,
     * while the light-theme button is optional.
     */
    public void init(Context context, int layoutId) {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, this);
        this.layoutDevice = (FrameLayout) findViewById(R.id.layoutDevice);
        this.ivDeviceBg = (ImageView) findViewById(R.id.ivDeviceBg);
        this.ivDelete = (ImageView) findViewById(R.id.ivDelete);
        this.batteryFlash = (ImageView) findViewById(R.id.charging_icon_imageView);
        this.ivDownload = (ImageView) findViewById(R.id.ivDownload);
        try {
            // A layout without ivLightTheme makes findViewById return null and the listener call
            // throw; the catch swallows that and leaves the field null, which hideLightThemeButton
            // checks for.
            this.ivLightTheme = (ImageView) findViewById(R.id.ivLightTheme);
            this.ivLightTheme.setOnClickListener(this);
        } catch (Exception e) {
        }
        this.tvChannel = (TextView) findViewById(R.id.tvChannel);
        this.tvDeviceName = (TextView) findViewById(R.id.tvDeviceName);
        this.ucBatteryProgressBar = (ProgressBar) findViewById(R.id.ucBatteryProgressBar);
        this.layoutRename = (LinearLayout) findViewById(R.id.layoutRename);
        this.layoutBattery = (LinearLayout) findViewById(R.id.layoutBattery);
        this.linkucDevice = (LinearLayout) findViewById(R.id.ll_uc_linked);
        // Taps on the device area reach the last branch of onClick, since this view matches
        // neither the download nor the light-theme button.
        this.layoutDevice.setOnClickListener(this);
        // Placeholder text until refreshView calls updateChannel.
        this.tvChannel.setText("L/R");
    }

    public void bring2Front() {
        MyUIHelper.brightView2Front(this);
    }

    /**
     * Handles clicks from the device area, the download button and the light-theme button, which
     * all register this view as their listener.
     */
    @Override
    public void onClick(View v) {
        deviceClicked = true;
        if (v == this.ivDownload) {
            // Nothing happens while no main device or its info is known; otherwise a product ID
            // that supports help opens the help dialog and any other opens the upgrade dialog.
            if (!(MainActivity.mainDeviceModel == null || MainActivity.mainDeviceModel.devInfo == null)) {
                if (MyUIHelper.supportsHelp(MainActivity.mainDeviceModel.devInfo.PID)) {
                    MainActivity.instance.showHelpDialog();
                } else {
                    MainActivity.instance.showDeviceUpgradeDialog();
                }
            }
        } else if (v == this.ivLightTheme) {
            if (this.lightThemeButtonClickedAction != null) {
                this.lightThemeButtonClickedAction.performClick();
            }
        } else if (this.mOnDeviceClickedListener != null) {
            DeviceModel deviceModel = getDeviceModel();
            showAndHideUnlinkButton(deviceModel);
            this.mOnDeviceClickedListener.OnDeviceClicked(deviceModel);
        }
    }

    /**
     * Reveals the delete button for a non-main device and starts the hide countdown. A second tap
     * while the countdown runs does not restart it, so the button hides five seconds after the
     * first tap, not the last.
     */
    private void showAndHideUnlinkButton(DeviceModel model) {
        if (model == null) {
            return;
        }
        if (model.isMainDevice) {
            return;
        }
        model.showUnlinkButton = true;
        this.ivDelete.setVisibility(View.VISIBLE);
        if (this.timer == null) {
            setTimer(model);
        }
    }

    // Hides the unlink button again after 5 seconds.
    private void setTimer(final DeviceModel model) {
        this.timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                // The TimerTask runs on the timer's own thread; cancelling first stops the 1 ms
                // repeat scheduled below, so the task runs once.
                UCLinkedDevice.this.timer.cancel();
                UCLinkedDevice.this.timer = null;
                // View changes must happen on the thread that owns the view, so the hide is posted
                // through the handler.
                UCLinkedDevice.this.handler.post(new Runnable() {
                    public void run() {
                        if (model != null) {
                            model.showUnlinkButton = false;
                            UCLinkedDevice.this.ivDelete.setVisibility(View.GONE);
                        }
                    }
                });
            }
        };
        // First run after 5000 ms; the 1 ms period never fires again because the task cancels the
        // timer.
        this.timer.schedule(task, 5000, 1);
    }

    public void setOnDeviceClickedListener(OnDeviceClickedListener listener) {
        this.mOnDeviceClickedListener = listener;
    }

    public void setOnRenameEditClickedListener(OnRenameEditClickedListener listener) {
        this.mOnRenameEditClickedListener = listener;
    }

    public void setOnDeleteButtonClickedListener(OnDeleteButtonClickedListener listener) {
        this.mOnDeleteButtonClickedListener = listener;
    }

    /**
     * Binding a model redraws the tile at once; a null model leaves the current views as they are.
     */
    public void setDeviceModel(DeviceModel deviceModel) {
        this.mDeviceModel = deviceModel;
        refreshView();
    }

    /**
     * Sets the top margin of the inner linked layout to 20 dp; this and the two methods below need
     * MainActivity.instance to be set and the layout's parent to be a LinearLayout, because of the
     * LayoutParams cast.
     */
    public void setLinkedUCDeviceCenterX() {
        LayoutParams params = (LayoutParams) this.linkucDevice.getLayoutParams();
        params.topMargin = DimenUtils.dpToPx(MainActivity.instance, 20.0f);
        this.linkucDevice.setLayoutParams(params);
    }

    public void setLinkedUCDeviceCenter() {
        LayoutParams params = (LayoutParams) this.linkucDevice.getLayoutParams();
        params.topMargin = DimenUtils.dpToPx(MainActivity.instance, 30.0f);
        this.linkucDevice.setLayoutParams(params);
    }

    /**
     * Pushes the inner layout down to 106 dp and clears its bottom margin, unlike the 20 and 30 dp
     * variants, which keep it.
     */
    public void setLinkedUCDevice() {
        LayoutParams params = (LayoutParams) this.linkucDevice.getLayoutParams();
        params.topMargin = DimenUtils.dpToPx(MainActivity.instance, 106.0f);
        params.bottomMargin = 0;
        this.linkucDevice.setLayoutParams(params);
    }

    /**
     * Centres the rename area and shifts it right with a 40 dp left margin; the right margin is
     * cleared so a value left by an Align2Left call does not pull it back.
     */
    public void setXtremeDeviceNameAlign2Right() {
        LayoutParams params = (LayoutParams) this.layoutRename.getLayoutParams();
        params.gravity = Gravity.CENTER;
        params.leftMargin = DimenUtils.dpToPx(getContext(), 40.0f);
        params.rightMargin = 0;
        this.layoutRename.setLayoutParams(params);
    }

    /**
     * Same as setXtremeDeviceNameAlign2Right but with a 60 dp left margin.
     */
    public void setXtremeDeviceNameAlign2RightX() {
        LayoutParams params = (LayoutParams) this.layoutRename.getLayoutParams();
        params.gravity = Gravity.CENTER;
        params.leftMargin = DimenUtils.dpToPx(getContext(), 60.0f);
        params.rightMargin = 0;
        this.layoutRename.setLayoutParams(params);
    }

    public void setXtremeDeviceNameAlign2Left() {
        AppLogger.log(TAG + " setXtremeDeviceNameAlign2Left");
        LayoutParams params = (LayoutParams) this.layoutRename.getLayoutParams();
        params.gravity = Gravity.CENTER;
        params.rightMargin = DimenUtils.dpToPx(getContext(), 60.0f);
        params.leftMargin = 0;
        this.layoutRename.setLayoutParams(params);
    }

    /**
     * Moves the channel label, delete and download buttons and the name to the left side: the
     * channel gets a 60 dp right margin, the name a 40 dp right margin, and the opposing margins
     * are zeroed.
     */
    public void setXtremeDeviceNameAndBatteryIndicatorAlign2Left() {
        AppLogger.log(TAG + " setXtremeDeviceNameAndBatteryIndicatorAlign2Left");
        LayoutParams params1 = (LayoutParams) this.tvChannel.getLayoutParams();
        params1.gravity = Gravity.CENTER_HORIZONTAL;
        params1.rightMargin = DimenUtils.dpToPx(getContext(), 60.0f);
        params1.leftMargin = 0;
        this.tvChannel.setLayoutParams(params1);
        setDeleteButtonAlign2Left();
        setXtremeDownloadButtonAlign2Left();
        LayoutParams params = (LayoutParams) this.layoutRename.getLayoutParams();
        params.gravity = Gravity.CENTER;
        params.rightMargin = DimenUtils.dpToPx(getContext(), 40.0f);
        params.leftMargin = 0;
        this.layoutRename.setLayoutParams(params);
    }

    /**
     * Mirror of the left variant; setDownloadButtonAlign2Right changes only gravity, so a left
     * margin set earlier by setXtremeDownloadButtonAlign2Left remains in effect.
     */
    public void setXtremeDeviceNameAndBatteryIndicatorAlign2Right() {
        AppLogger.log(TAG + " setXtremeDeviceNameAndBatteryIndicatorAlign2Right");
        LayoutParams params1 = (LayoutParams) this.tvChannel.getLayoutParams();
        params1.gravity = Gravity.CENTER_HORIZONTAL;
        params1.leftMargin = DimenUtils.dpToPx(getContext(), 60.0f);
        params1.rightMargin = 0;
        this.tvChannel.setLayoutParams(params1);
        setDeleteButtonAlign2Right();
        setDownloadButtonAlign2Right();
        LayoutParams params = (LayoutParams) this.layoutRename.getLayoutParams();
        params.gravity = Gravity.CENTER;
        params.leftMargin = DimenUtils.dpToPx(getContext(), 40.0f);
        params.rightMargin = 0;
        this.layoutRename.setLayoutParams(params);
    }

    /**
     * Centres the channel and name with zero side margins and puts the delete button top right;
     * the download button is not moved.
     */
    public void setXtremeDeviceNameAndBatteryIndicatorAlign2Center() {
        AppLogger.log(TAG + " setXtremeDeviceNameAndBatteryIndicatorAlign2Center");
        setChannelAlign2Center();
        setDeleteButtonAlign2Right();
        LayoutParams params = (LayoutParams) this.layoutRename.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.leftMargin = DimenUtils.dpToPx(getContext(), 0.0f);
        params.rightMargin = 0;
        this.layoutRename.setLayoutParams(params);
    }

    /**
     * Pins the channel at 100 dp and the name at 80 dp from the left edge, and puts the delete and
     * download buttons top left.
     */
    public void setChargeDeviceNameAndBatteryIndicatorAlign2Left() {
        AppLogger.log(TAG + " setXtremeDeviceNameAndBatteryIndicatorAlign2Left");
        LayoutParams params1 = (LayoutParams) this.tvChannel.getLayoutParams();
        // Only the left margin is set, so a right margin from an earlier call is kept.
        params1.gravity = Gravity.LEFT;
        params1.leftMargin = DimenUtils.dpToPx(getContext(), 100.0f);
        this.tvChannel.setLayoutParams(params1);
        setDeleteButtonAlign2Left();
        setXtremeDownloadButtonAlign2Left();
        LayoutParams params = (LayoutParams) this.layoutRename.getLayoutParams();
        params.gravity = Gravity.LEFT;
        params.leftMargin = DimenUtils.dpToPx(getContext(), 80.0f);
        this.layoutRename.setLayoutParams(params);
    }

    /**
     * Right-edge counterpart, with margins of 100 dp for the channel and 75 dp for the name.
     */
    public void setChargeDeviceNameAndBatteryIndicatorAlign2Right() {
        AppLogger.log(TAG + " setXtremeDeviceNameAndBatteryIndicatorAlign2Right");
        LayoutParams params1 = (LayoutParams) this.tvChannel.getLayoutParams();
        // Any left margin set earlier is left in place.
        params1.gravity = Gravity.RIGHT;
        params1.rightMargin = DimenUtils.dpToPx(getContext(), 100.0f);
        this.tvChannel.setLayoutParams(params1);
        setDeleteButtonAlign2Right();
        setDownloadButtonAlign2Right();
        LayoutParams params = (LayoutParams) this.layoutRename.getLayoutParams();
        params.gravity = Gravity.RIGHT;
        params.rightMargin = DimenUtils.dpToPx(getContext(), 75.0f);
        this.layoutRename.setLayoutParams(params);
    }

    /**
     * Left-aligns the rename area with a 60 dp left margin; its right margin and the other views
     * are untouched.
     */
    public void setCharge3DeviceNameAlign2Left() {
        AppLogger.log(TAG + " setXtremeDeviceNameAlign2Left");
        LayoutParams params = (LayoutParams) this.layoutRename.getLayoutParams();
        params.gravity = Gravity.LEFT;
        params.leftMargin = DimenUtils.dpToPx(getContext(), 60.0f);
        this.layoutRename.setLayoutParams(params);
    }

    public void hideLightThemeButton() {
        if (this.ivLightTheme != null) {
            this.ivLightTheme.setVisibility(View.GONE);
        }
    }

    public void setXtremeDownloadButtonAlign2Left() {
        AppLogger.log(TAG + " setXtremeDownloadButtonAlign2Left");
        // The download and delete buttons must be inside a FrameLayout for this cast.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.ivDownload.getLayoutParams();
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // The 15 dp inset keeps the button off the left edge; no right margin is cleared here.
        params.leftMargin = DimenUtils.dpToPx(getContext(), 15);
        this.ivDownload.setLayoutParams(params);
    }

    /**
     * Changes gravity only; margins set earlier remain.
     */
    public void setDownloadButtonAlign2Right() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.ivDownload.getLayoutParams();
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        this.ivDownload.setLayoutParams(params);
    }

    /**
     * Right-aligned and vertically centred, rather than pinned to the top like the other download
     * placements.
     */
    public void setDownloadButtonAlign2RightAndCV() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.ivDownload.getLayoutParams();
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        this.ivDownload.setLayoutParams(params);
    }

    public void setDeleteButtonAlign2Left() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.ivDelete.getLayoutParams();
        params.gravity = Gravity.TOP | Gravity.LEFT;
        this.ivDelete.setLayoutParams(params);
    }

    public void setDeleteButtonAlign2Right() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.ivDelete.getLayoutParams();
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        this.ivDelete.setLayoutParams(params);
    }

    /**
     * The left margin depends on the product ID: 55 dp for small products, 70 dp for special or
     * help-capable ones, otherwise 0. For example, a help-capable ID that is not small gives 70
     * dp. Needs a bound model with devInfo.
     */
    public void setChannelAlign2Left() {
        LayoutParams params = (LayoutParams) this.tvChannel.getLayoutParams();
        params.gravity = Gravity.LEFT;

        int leftMargin = 0;
        if(MyUIHelper.isSmallProduct(mDeviceModel.devInfo.PID)){
            leftMargin = 55;
        }else if(MyUIHelper.isSpecialProduct(mDeviceModel.devInfo.PID) || MyUIHelper.supportsHelp(mDeviceModel.devInfo.PID)){
            leftMargin = 70;
        }
        AppLogger.log(TAG + " setChannelAlign2Left leftMargin=" + leftMargin);
        params.leftMargin = DimenUtils.dpToPx(getContext(), leftMargin);
        this.tvChannel.setLayoutParams(params);
    }

    /**
     * Same margin table as setChannelAlign2Left, applied to the right margin; the left margin is
     * not reset.
     */
    public void setChannelAlign2Right() {
        LayoutParams params = (LayoutParams) this.tvChannel.getLayoutParams();
        params.gravity = Gravity.RIGHT;
        int rightMargin = 0;
        if(MyUIHelper.isSmallProduct(mDeviceModel.devInfo.PID)){
            rightMargin = 55;
        }else if(MyUIHelper.isSpecialProduct(mDeviceModel.devInfo.PID) || MyUIHelper.supportsHelp(mDeviceModel.devInfo.PID)){
            rightMargin = 70;
        }
        AppLogger.log(TAG + " setChannelAlign2Right leftMargin=" + rightMargin);
        params.rightMargin = DimenUtils.dpToPx(getContext(), rightMargin);
        this.tvChannel.setLayoutParams(params);
    }

    /**
     * Changes gravity only, so margins from the left and right variants stay applied.
     */
    public void setChannelAlign2Center() {
        LayoutParams params = (LayoutParams) this.tvChannel.getLayoutParams();
        params.gravity = Gravity.CENTER;
        this.tvChannel.setLayoutParams(params);
    }

    public DeviceModel getDeviceModel() {
        return this.mDeviceModel;
    }

    /**
     * Redraws the tile from mDeviceModel: the background from PID and MID, main-device styling,
     * the channel label, delete visibility, the name and the battery bar, then rewires the delete
     * and download listeners.
     */
    public void refreshView() {
        if (this.mDeviceModel == null) {
            return;
        }
        // Everything below dereferences mDeviceModel.devInfo without a check.
        this.ivDeviceBg.setImageDrawable(getResources().getDrawable(MyUIHelper.getDeviceBgResId(this.mDeviceModel.devInfo.PID, this.mDeviceModel.devInfo.MID)));
        // Only the main device gets the orange name, a possible download icon and a rename
        // listener; other tiles are black and have no download icon.
        if (this.mDeviceModel.isMainDevice) {
            AppLogger.log(TAG + " refreshView mDeviceModel is main device");
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            this.ivDelete.setVisibility(View.INVISIBLE);
            PreferenceStore.save(AppConstants.PREF_LAST_MAIN_DEVICE, getContext());
            this.ivDownload.setVisibility(this.mDeviceModel.showDownloadIcon ? View.VISIBLE : View.GONE);
            this.tvDeviceName.setTextColor(Color.rgb(241, 100, 29));
            // The rename listener reads mDeviceModel when clicked, so it reports whichever model
            // is bound at that moment.
            this.layoutRename.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (UCLinkedDevice.this.mOnRenameEditClickedListener != null) {
                        UCLinkedDevice.this.mOnRenameEditClickedListener.OnRenameEditClicked(UCLinkedDevice.this.mDeviceModel);
                    }
                }
            });
        } else {
            AppLogger.log(TAG + " refreshView not main device");
            this.tvDeviceName.setTextColor(Color.BLACK);
            this.ivDownload.setVisibility(View.GONE);
        }
        // True only for a non-main device whose showUnlinkButton flag is set.
        if (!(this.mDeviceModel.isMainDevice || !this.mDeviceModel.showUnlinkButton)) {
            this.ivDelete.setVisibility(View.VISIBLE);
        }
        updateChannel(this.mDeviceModel);
        // This runs after the main-device branch, so showUnlinkButton alone decides the button's
        // final visibility.
        this.ivDelete.setVisibility(this.mDeviceModel.showUnlinkButton ? View.VISIBLE : View.GONE);
        this.tvDeviceName.setText(this.mDeviceModel.devInfo.DeviceName);
        setBatteryStatusColor();
        // A fresh listener is set on each refresh; it stamps the click time and clears
        // unlinkPending on the model before telling the delete listener, if any.
        this.ivDelete.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                UCLinkedDevice.this.mDeviceModel.lastDeleteClickTime = System.currentTimeMillis();
                UCLinkedDevice.this.mDeviceModel.unlinkPending = false;
                if (UCLinkedDevice.this.mOnDeleteButtonClickedListener != null) {
                    UCLinkedDevice.this.mOnDeleteButtonClickedListener.OnDeleteButtonClicked(UCLinkedDevice.this.mDeviceModel);
                }
            }
        });
        // Download taps go to onClick, which opens the help or upgrade dialog.
        this.ivDownload.setOnClickListener(this);
        AppLogger.log(TAG + " refreshView end");
    }

    /**
     * Chooses the channel label from the channel mode in LinkedDeviceControl. Mode 0 clears the
     * text for channel settings 0, 1 and 2. Mode 1 uses the device's ActiveChannel: 1 shows the
     * left-channel string, 2 the right-channel string and 0 clears it. Any other mode or channel
     * value leaves the previous text, such as the L/R placeholder, in place.
     */
    private void updateChannel(DeviceModel deviceModel) {
        int channelMode = LinkedDeviceControl.Instance.mChannelMode;
        this.tvChannel.setVisibility(View.VISIBLE);
        int channel = 0;
        String channelString = "";
        if (channelMode == 0) {
            channel = LinkedDeviceControl.Instance.getChannelSetting();
            if (channel == 0) {
                this.tvChannel.setText(channelString);
            } else if (channel == 1) {
                this.tvChannel.setText(channelString);
            } else if (channel == 2) {
                this.tvChannel.setText(channelString);
            }
        } else if (channelMode == 1) {
            channel = deviceModel.devInfo.ActiveChannel;
            if (channel == 0) {
                this.tvChannel.setText(channelString);
            } else if (channel == 1) {
                channelString = getResources().getString(R.string.left_channel);
                this.tvChannel.setText(channelString);
            } else if (channel == 2) {
                channelString = getResources().getString(R.string.right_channel);
                this.tvChannel.setText(channelString);
            }
        }
    }

    /**
     * Colours and fills the battery bar from devInfo.BatteryPower: 15 or less is red, 16 to 30 is
     * orange and anything above 30 is green.
     */
    public void setBatteryStatusColor() {
        int batterPower = this.mDeviceModel.devInfo.BatteryPower;
        // Values above 100 keep only their low seven bits; for example, 178 & 127 = 50, which then
        // shows as a green bar at 50.
        if (batterPower > 100) {
            batterPower &= 127;
        }
        DebugLog.log(TAG + " batterPower = " + batterPower);
        Resources res = getResources();
        if (batterPower <= 15) {
            this.ucBatteryProgressBar.setProgressDrawable(res.getDrawable(R.drawable.progressbar_red));
        } else if (batterPower > 15 && batterPower <= 30) {
            this.ucBatteryProgressBar.setProgressDrawable(res.getDrawable(R.drawable.progressbar_orange));
        } else if (batterPower > 30) {
            this.ucBatteryProgressBar.setProgressDrawable(res.getDrawable(R.drawable.progressbar_green));
        }
        this.ucBatteryProgressBar.getProgressDrawable().setBounds(this.ucBatteryProgressBar.getProgressDrawable().getBounds());
        // A maximum of 100 makes the progress value a percentage.
        this.ucBatteryProgressBar.setMax(100);
        this.ucBatteryProgressBar.setProgress(batterPower);
    }

    /** The charging flash beside the battery bar; callable from any thread. */
    public void startBatteryChargingAnimation() {
        this.handler.post(() -> this.batteryFlash.setVisibility(View.VISIBLE));
    }

    /**
     * Posted through the handler like the start call, so it may be called from any thread.
     */
    public void stopBatteryChargingAnimation() {
        this.handler.post(() -> this.batteryFlash.setVisibility(View.GONE));
    }

    /**
     * Posts a battery refresh that runs only if the bound model is the main device when the
     * runnable executes; mDeviceModel must be non-null by then.
     */
    public void setMainDevBatteryStatusColor() {
        this.handler.post(new Runnable() {
            public void run() {
                if (UCLinkedDevice.this.mDeviceModel.isMainDevice) {
                    UCLinkedDevice.this.setBatteryStatusColor();
                }
            }
        });
    }
}
