/*
 * Shows the grid of known speakers and decides when to leave it for a device's dashboard.
 * DeviceManager owns the device list, and refreshDeviceList pushes it into MyGridAdapter whenever
 * broadcasts, the delayed data check, the repeating refresh timer or EventBus device events report
 * a change. jumpToDashboard chooses a path by product type: multi-speaker products either start a
 * BLE engine model setup or open the dashboard when the device is already the main device, while
 * TWS products connect through SocketConnectionManager. Shared flags (isDataChecking,
 * shouldAutoJump, isDiscoveryStarted, mIsConnecting, isTwsDeviceRunning) hold back early or
 * repeated jumps, and onResume carries out jumps that were requested while the static
 * DashboardActivityRef.isResumed flag was false.
 */
package com.quavorio.jblconnectplus.reskin;

import com.quavorio.jbl.portable.ui.activities.ConnectingActivity;
import com.quavorio.jbl.portable.ui.activities.InfoActivity;
import com.quavorio.jbl.portable.ui.activities.NewDashboardActivity;
import com.quavorio.jbl.portable.ui.activities.ProductsGuideActivity;
import com.quavorio.jbl.portable.reskin.ActivityLifecycleMgr;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quavorio.ble.jbllink.MainActivity;
import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.TutorialActivity;
import com.quavorio.ble.jbllink.bluetooth.BluetoothUtils;
import com.quavorio.ble.jbllink.utils.PermissionUtils;
import com.quavorio.ble.jbllink.utils.StatusBarUtils;
import com.quavorio.jbl.portable.JBLConnectBaseApplication;
import com.quavorio.jblconnectplus.core.constants.BorderDimens;
import com.quavorio.sdk.utils.DeviceRole;
import com.quavorio.jblconnectplus.core.events.DeviceEvent;
import com.quavorio.jblconnectplus.core.listeners.DeviceEventListener;
import com.quavorio.jblconnectplus.core.log.DebugLog;
import com.quavorio.jblconnectplus.core.network.ConnectionChecker;
import com.quavorio.jblconnectplus.common.operations.ScanDevicesOperation;
import com.quavorio.jblconnectplus.common.products.ColourIconRepository;
import com.quavorio.jblconnectplus.core.features.ProductFeatures;
import com.quavorio.jblconnectplus.constants.AppConstants;
import com.quavorio.jblconnectplus.engine.managers.AudioModeManager;
import com.quavorio.jblconnectplus.engine.managers.ConnectionManager;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.managers.EventBus;
import com.quavorio.jblconnectplus.engine.model.HarmanDevice;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.engine.utils.ProductIdUtils;
import com.quavorio.jblconnectplus.lists.adapters.MyGridAdapter;
import com.quavorio.jblconnectplus.logging.AppLogger;
import com.quavorio.jblconnectplus.navigation.FragmentNavigator;
import com.quavorio.jblconnectplus.prefs.PreferenceStore;
import com.quavorio.jblconnectplus.util.Analytics;
import com.quavorio.jbl.portable.utils.AppUpgradeUtil;
import com.quavorio.jblconnectplus.services.BackgroundSyncManager;
import com.quavorio.jblconnectplus.helpers.DeviceImages2;
import com.quavorio.jblconnectplus.services.SocketConnectionManager;
import com.quavorio.jblconnectplus.ui.activities.DashboardActivityRef;
import com.quavorio.jblconnectplus.ui.fragments.BluetoothAwareFragment;
import com.quavorio.jblconnectplus.ui.reskinviews.EqArcView;
import com.quavorio.jblconnectplus.ui.reskinviews.MyDragGridView;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Listens for clicks on the two header controls, the settings icon and the "not listed" text, and
 * keeps its latest instance in sInstance for getInstance.
 */
public class ProductListActivity extends DashboardActivityRef implements View.OnClickListener{

    private static final String TAG = ProductListActivity.class.getSimpleName();
    private static final int REQUEST_CODE_CONTAINER = 1;
    /**
     * Assigned in onCreate; getInstance returns whatever instance was created last.
     */
    private static ProductListActivity sInstance;
    /**
     * Registration flags let onDestroy unregister only the receivers that were actually
     * registered, since unregistering an unregistered receiver throws.
     */
    private boolean isReceiverRegistered;
    /**
     * Set only when the data check finds an empty device list and registers newDeviceReceiver.
     */
    private boolean isNewDeviceReceiverRegistered;
    private Context context;
    private MyDragGridView gridView;
    private MyGridAdapter adapter;
    private boolean isLoading = false;
    private boolean isPaused = false;
    /**
     * Message code that MessageHandler turns into a grid selection; startRevealTransition posts it
     * 450 ms after opening the connecting screen.
     */
    private static final int MSG_SCROLL_TO_SELECTED = 0x102;
    /**
     * Bound to the main looper, so its messages run on the UI thread whichever thread sends them.
     */
    private MessageHandler mHandler = new MessageHandler(Looper.getMainLooper());
    /**
     * True means a TWS socket connect may start; jumpToDashboard clears it and it comes back after
     * 5000 ms or when the socket reports a connection, so repeated taps inside that window start
     * no second connect.
     */
    private boolean mIsConnecting = true;
    private ImageView imageView;
    /**
     * Intent extra key checked in onResume; when its value equals SCREEN_MSG_ACTION_DISCOVERY the
     * discovery fragment is shown once and the extra is removed.
     */
    public static final String SCREEN_MSG_ACTION = "screen_msg_action";
    public static final String SCREEN_MSG_ACTION_DISCOVERY = "screen_msg_action_discovery";
    private TextView myProductsText;
    private TextView pleaseChooseText;
    private TextView notListButton;
    /**
     * Gates the BLE engine setup in jumpToDashboard: it is cleared before each setup and set back
     * to true only by a SUCCESS_DEVICE_FOUND event while resumed, so one setup runs per round.
     */
    private boolean isDiscoveryStarted = true;
    /**
     * Grid index of the tapped item, or of the main device when startRevealTransition clicks it
     * itself; MSG_SCROLL_TO_SELECTED restores this selection.
     */
    private int selectedPosition;
    /**
     * The grid item view of the last tap; it stays null until the first tap, which sends
     * startRevealTransition down its self-click path.
     */
    private View revealView = null;
    /**
     * Fallback reveal center in window coordinates, captured once from the first grid item's icon
     * on the first layout pass.
     */
    private int revealCenterX;
    private int revealCenterY;
    private boolean isRevealPositionSaved;
    /**
     * Back presses are ignored until one of the auto-jump paths clears this, which happens only
     * when the FragmentNavigator manager exists and the device list is non-empty.
     */
    private boolean isBackBlocked = true;
    /**
     * Set whenever the app leaves for a dashboard; the next onResume clears it and restarts
     * discovery, which the socket connect callback stops.
     */
    private boolean isTwsDeviceRunning = false;
    /**
     * Records a jump requested while the activity was not resumed; onResume consumes it and jumps
     * to the last online device.
     */
    private boolean shouldAutoJump = false;
    private Timer refreshTimer = null;
    private TimerTask refreshTask = null;
    /**
     * Period of the refresh timer: 15 * 1000 = 15000 ms between device online checks.
     */
    private final int refreshIntervalMs = 15 * 1000;
    /**
     * Stays true until AppConstants.DATA_CHECK_DELAY has passed after startDataCheck; while true,
     * the non-reveal dashboard opening and startRevealTransition do nothing.
     */
    private boolean isDataChecking = true;

    /**
     * Left-pads with zeros until the length is 2, for example "5" becomes "05" and "1f" or "abc"
     * is returned unchanged; used for the hex MID passed to the engine model. A null argument
     * throws NullPointerException from length().
     */
    public static String padToTwoDigits(String inputString) {
        while (inputString.length() < 2) {
            inputString = "0" + inputString;
        }
        return inputString;
    }

    /**
     * When not resumed, this never jumps. It only records shouldAutoJump, unless the top activity
     * is one of those accepted by isTopActivityAllowed, and onResume performs the deferred jump.
     * When the FragmentNavigator manager is null, the resumed check is skipped and the jump goes
     * ahead.
     */
    private void autoJumpToDashboard(Intent intent) {
        // A null or empty list returns before any flag is touched, so back presses stay blocked.
        List<HarmanDevice> result = DeviceManager.getInstance().getDeviceList();
        if (result == null || result.size() == 0) {
            return;
        }

        if (FragmentNavigator.getInstance().getFragmentManager() != null) {
            // The back stack count is only logged; the decision below depends on the resumed state
            // alone.
            int count = FragmentNavigator.getInstance().getFragmentManager().getBackStackEntryCount();
            Log.d(TAG,"count = "+count);
            if (!isResumed) {
                if (!isTopActivityAllowed()) {
                    shouldAutoJump = true;
                }
                isBackBlocked = false;
                return;
            } else {
                shouldAutoJump = false;
                isBackBlocked = false;
            }
        }

        String latestDeviceMacAddress = null;
        // The optional "latestDeviceMac" extra narrows the choice to that device, compared
        // case-insensitively; without it any online device can be picked.
        if (intent != null && intent.getExtras() != null && intent.getStringExtra("latestDeviceMac") != null) {
            latestDeviceMacAddress = intent.getStringExtra("latestDeviceMac");
        }
        HarmanDevice myDevice = null;
        // Take the last online device, restricted to the given mac address if there is one
        for (HarmanDevice s : result) {
            if (s.isOnline()) {
                if (latestDeviceMacAddress == null) {
                    myDevice = s;
                } else if (s.getDeviceMac() != null && latestDeviceMacAddress.equalsIgnoreCase(s.getDeviceMac())) {
                    myDevice = s;
                }
            }
        }

        // Nothing happens when no online device matched, for example when the extra names a device
        // that is offline.
        if (myDevice != null) {
            if (myDevice.isOnline()) {
                DebugLog.log(TAG + " jump to dashboard in autoJumpToDashboard");
                jumpToDashboard(myDevice);
            }
        }
    }

    /**
     * Routes one device: null refreshes the grid; an offline device refreshes the grid and, if it
     * is the add tile, shows discovery; an online multi-speaker product whose broadcast data
     * carries a "Role" goes down the engine path; any other online device goes down the socket
     * path when ConnectionManager reports it as TWS and is otherwise left alone. It is reached
     * from grid taps, both receivers, the data check and onResume.
     */
    private void jumpToDashboard(HarmanDevice myDevice) {

        if (myDevice == null) {
            DebugLog.log(TAG + " jump to dashboard myDevice == null");
            refreshDeviceList();
            return;
        }

        DebugLog.log(TAG + " jump to dashboard myDevice online = " + myDevice.isOnline());
        if (myDevice.isOnline()) {
            // The parsed broadcast map supplies the role; a multi-speaker product without a "Role"
            // entry falls through to the TWS check instead of the engine path.
            Map map = DeviceManager.getInstance().parseBroadcastData(myDevice.getBroadcastData());
            String role = (String) map.get("Role");
            // The PID int becomes lowercase hex before ProductIdUtils formats it, for example PID
            // 31 gives "1f".
            if (ProductFeatures.isMultiSpeakerProduct(ProductIdUtils.formatProductId(Integer.toHexString(myDevice.PID))) && role != null) {
                // 1:N
                DebugLog.log(TAG + " jump to dashboard myDevice 1:N");
                // No main device yet, so the engine model is set up right away for the tapped
                // device.
                if (DeviceManager.getInstance().getMainDevice() == null) {
                    DebugLog.log(TAG + " jump to dashboard JBLDeviceManager.getInstance().getMainDevice() == null and isStarted = " + isDiscoveryStarted);
                    if (isDiscoveryStarted) {
                        // Cleared before the setup so another tap or broadcast cannot start a
                        // second setup before SUCCESS_DEVICE_FOUND re-arms it.
                        setDiscoveryStarted(false);

                        final BluetoothDevice device = BluetoothUtils.getRemoteDevice(myDevice.getDeviceMac());
                        final ScanDevicesOperation scanDevicesOperation = ConnectionManager.getInstance().getScanDevicesOperation();
                        DeviceRole currentRole = DeviceRole.getRole(role);
                        DebugLog.log(TAG + " jump to dashboard device = " + device + " scanDevicesOperation = " + scanDevicesOperation);
                        if (device != null && scanDevicesOperation != null) {
                            DebugLog.log(TAG + " jump to dashboard initializeDeviceEngineModelBLE ");
                            // MID is also sent as hex and padded, for example MID 5 becomes "05";
                            // the parsed broadcast map and role go along with the product id.
                            DeviceManager.getInstance().initializeDeviceEngineModelBLE(device, context,
                                    true, ProductIdUtils.formatProductId(Integer.toHexString(myDevice.PID)),
                                    padToTwoDigits(Integer.toHexString(myDevice.MID)),
                                    currentRole, scanDevicesOperation, true,map);
                        } else {
                            DebugLog.log(TAG + " jump to dashboard initializeDeviceEngineModelBLE case9");
                        }
                    } else {
                        DebugLog.log(TAG + " jump to dashboard isStarted = false ");
                    }
                } else {
                    DebugLog.log(TAG + " jump to dashboard JBLDeviceManager.getInstance().getMainDevice() not null");
                    // The device MAC is compared case-insensitively with the address of the main
                    // device's BluetoothDevice.
                    if (myDevice.getDeviceMac().equalsIgnoreCase(DeviceManager.getInstance().getMainDevice().bluetoothDevice.getAddress())) {
                        DebugLog.log(TAG + " jump to dashboard and bluetoothDevice mac address equals with main device");
                        // Products picked out by the BorderDimens product check go through the
                        // reveal transition; the rest open the dashboard directly.
                        if (BorderDimens.isVimicroProduct(ProductIdUtils.formatProductId(Integer.toHexString(myDevice.PID)))) {
                            DebugLog.log(TAG + " jump to dashboard is vimicro");
                            startRevealTransition(revealView);
                        } else {
                            DebugLog.log(TAG + " jump to dashboard is not vimicro and isDataChecking = " + isDataChecking);
                            // Direct opening waits for the data check to finish; a tap before then
                            // only logs and does nothing.
                            if (!isDataChecking) {
                                shouldAutoJump = false;
                                // Opening the dashboard sets isTwsDeviceRunning so the next
                                // onResume restarts discovery, and clears the fragment stack so
                                // the grid shows on return.
                                DeviceImages2.openDashboard(context, true);
                                isTwsDeviceRunning = true;
                                popAllFragmentsAndShowGrid();
                            } else {
                                DebugLog.log(TAG + " jump to dashboard is not vimicro and case8");
                            }
                        }
                    } else {
                        // another device selected: the app's dashboard of the previous one has already
                        // closed (it sits above this hub), so the new one is set up here
                        DebugLog.log(TAG + " jump to dashboard  bluetoothDevice not the main device");
                        DebugLog.log(TAG + " jump to dashboard check isStarted = " + isDiscoveryStarted);
                        if (isDiscoveryStarted) {
                            setDiscoveryStarted(false);
                            final BluetoothDevice device = BluetoothUtils.getRemoteDevice(myDevice.getDeviceMac());
                            final ScanDevicesOperation scanDevicesOperation = ConnectionManager.getInstance().getScanDevicesOperation();
                            DeviceRole currentRole = DeviceRole.getRole(role);
                            DebugLog.log(TAG + " jump to dashboard bluetoothDevice not the main device device = " + device + " and scanDevicesOperation = " + scanDevicesOperation);
                            if (device != null && scanDevicesOperation != null) {
                                DebugLog.log(TAG + " jump to dashboard new Handler");
                                // Setup for the newly chosen device runs on the main looper 300 ms
                                // later with the device, role and map captured from this call.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        DebugLog.log(TAG + " jump to dashboard initializeDeviceEngineModelBLE2");
                                        DeviceManager.getInstance().initializeDeviceEngineModelBLE(device, context,
                                                true, ProductIdUtils.formatProductId(Integer.toHexString(myDevice.PID)),
                                                padToTwoDigits(Integer.toHexString(myDevice.MID)),
                                                currentRole, scanDevicesOperation, true,map);
                                    }
                                }, 300);
                            } else {
                                DebugLog.log(TAG + " jump to dashboard initializeDeviceEngineModelBLE2 case2");
                            }
                        } else {
                            DebugLog.log(TAG + " jump to dashboard initializeDeviceEngineModelBLE2 case3");
                        }
                    }
                }
            } else if (ConnectionManager.getInstance().isTwsProduct(myDevice.PID)){
                //TWS device
                DebugLog.log(TAG + " jump to dashboard myDevice TWS and mIsConnecting = " + mIsConnecting);
                // Only one socket connect may start per window; see mIsConnecting.
                if (mIsConnecting) {
                    mIsConnecting = false;
                    final BluetoothDevice device = BluetoothUtils.getRemoteDevice(myDevice.getDeviceMac());
                    DebugLog.log(TAG + " jump to dashboard myDevice TWS and device = " + device);
                    if (device != null) {
                        SocketConnectionManager.getInstance(context).connect(device);
                    } else {
                        DebugLog.log(TAG + " jump to dashboard myDevice TWS and device = null");
                    }
                    // A Handler without a looper binds to the calling thread's looper; after 5000
                    // ms it re-arms connecting even if no connection was reported.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mIsConnecting = true;
                        }
                    }, 5000);
                } else {
                    DebugLog.log(TAG + " jump to dashboard myDevice TWS and mIsConnecting2 = " + mIsConnecting);
                }
            }
        } else {
            DebugLog.log(TAG + " jump to dashboard initializeDeviceEngineModelBLE2 case4");
            // An offline device gets a grid refresh so its tile shows its current state.
            refreshDeviceList();
            // The entry whose MAC equals the plus string resource acts as the add tile; message 1
            // shows the discovery fragment, and removing queued copies first keeps repeated taps
            // to one show.
            if (myDevice.getDeviceMac().equals(context.getString(R.string.plus))) {
                DebugLog.log(TAG + " jump to dashboard initializeDeviceEngineModelBLE2 case5");
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessage(1);
                DebugLog.log("4 test ota");
            } else {
                DebugLog.log(TAG + " jump to dashboard initializeDeviceEngineModelBLE2 case6");
            }
        }
    }

    /**
     * After AppConstants.DATA_CHECK_DELAY this clears isDataChecking, then either waits for a new
     * device broadcast when the list is empty or applies the same resumed gating as
     * autoJumpToDashboard and jumps to the last online device. It runs from onCreate and from
     * ALL_ACCESS_GRANTED.
     */
    private void startDataCheck() {
        DebugLog.log(TAG + " dataCheck log point!");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isDataChecking = false;
                List<HarmanDevice> result = DeviceManager.getInstance().getDeviceList();
                if (result == null || result.size() == 0) {
                    isNewDeviceReceiverRegistered = true;
                    // Registering newDeviceReceiver lets the first device that becomes active
                    // trigger autoJumpToDashboard; the flag makes onDestroy unregister it.
                    registerReceiver(newDeviceReceiver, new IntentFilter("Harman_New_Device_Active"));

                } else {
                    if (FragmentNavigator.getInstance().getFragmentManager() != null) {
                        FragmentNavigator.getInstance().getFragmentManager().getBackStackEntryCount();
                        if (!isResumed) {
                            if (!isTopActivityAllowed()) {
                                shouldAutoJump = true;
                            }
                            isBackBlocked = false;
                            // Not resumed: the jump is either recorded for onResume or dropped
                            // when the top activity is accepted by isTopActivityAllowed.
                            return;
                        } else {
                            shouldAutoJump = false;
                            isBackBlocked = false;
                        }
                    }

                    HarmanDevice myDevice = null;
                    // Take the last online device in the list
                    for (HarmanDevice s : result) {
                        if (s.isOnline()) {
                            myDevice = s;
                        }
                    }
                    if (myDevice != null) {
                        if (myDevice.isOnline()) {
                            DebugLog.log(TAG + " jump to dashboard in dataCheck");
                            jumpToDashboard(myDevice);
                        }
                    }
                }
            }
        }, AppConstants.DATA_CHECK_DELAY);
    }

    /**
     * Calls the manager's public noteStateNotSaved through reflection to reset its saved-state
     * flag, so the immediate pops that follow are not refused after state was saved. Any failure,
     * including a null manager, is printed and ignored.
     */
    private void forceNoteStateNotSaved(FragmentManager fragmentManager) {
        try {
            Method method = fragmentManager.getClass().getMethod("noteStateNotSaved");
            method.setAccessible(true);
            method.invoke(fragmentManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each device-updated broadcast refreshes the grid; when the "isAdded" extra is true it jumps
     * at once if resumed, or records a deferred jump when this activity is the top activity but
     * not resumed.
     */
    private BroadcastReceiver deviceUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshDeviceList();
            if (intent.getExtras() != null && intent.getExtras().getBoolean("isAdded")) {
                // set auto navigate to dashboard activity on the basis of resume flag
                if (isResumed == true) {
                    autoJumpToDashboard(intent);
                } else {
                    Activity currentTopActivity = ActivityLifecycleMgr.getInstance().getTopActivity();
                    if (currentTopActivity != null && currentTopActivity instanceof ProductListActivity) {
                            if (!isResumed){
                                shouldAutoJump = true;
                            }
                    }
                }
            }
        }
    };

    /**
     * Registered by startDataCheck only when the list was empty, so the first new-device-active
     * broadcast can jump straight to that device using its "latestDeviceMac" extra.
     */
    private BroadcastReceiver newDeviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            autoJumpToDashboard(intent);
        }
    };

    public static ProductListActivity getInstance() {
        return sInstance;
    }

    /**
     * Returns true when the top activity is MainActivity, TutorialActivity or the dashboard. In those cases no deferred auto-jump is recorded, so returning from
     * them does not trigger one. A null top activity gives false.
     */
    private boolean isTopActivityAllowed() {
        Activity currentTopActivity = ActivityLifecycleMgr.getInstance().getTopActivity();
        if (currentTopActivity != null && (currentTopActivity instanceof MainActivity || currentTopActivity instanceof TutorialActivity
                || currentTopActivity instanceof NewDashboardActivity)) {
            return true;
        }
        DebugLog.log(TAG + "popBackStackAfteronPause = true for activity null? == " + (currentTopActivity == null));
        return false;
    }

    /**
     * A null or empty list leaves the adapter's devices as they were and only notifies, so the
     * grid keeps its last set of tiles.
     */
    private void refreshDeviceList() {
        List<HarmanDevice> result = DeviceManager.getInstance().getDeviceList();
        if (result != null && !result.isEmpty()) {
            if (adapter != null) {
                DebugLog.log("setOnline vResult = " + result);
                DebugLog.debug("setOnline 1");
                adapter.setDevices(result, context);
                adapter.notifyDataSetChanged();
            }

        } else {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            DebugLog.debug("setOnline 2");
            DebugLog.log("2 test ota");
        }
    }

    /**
     * Adds the BluetoothDisabled fragment with fade animations only when the container holds no
     * fragment, so repeated calls don't stack copies.
     */
    private void showBluetoothDisabledFragment() {
        String fragmentName = "BluetoothDisabled";
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            DashboardActivityRef.getInstance().replaceFragmentWithCustomAnimations(fragmentName, null,true,R.animator.fadin,R.animator.fadeout,R.animator.fadin,R.animator.fadeout);
        }
    }

    /**
     * Empties the FragmentNavigator back stack, then shows the grid. Exceptions, including a null
     * manager, are printed and ignored, and the grid is still made visible.
     */
    private void popAllFragmentsAndShowGrid() {
        FragmentManager fragmentManager=FragmentNavigator.getInstance().getFragmentManager();
        forceNoteStateNotSaved(fragmentManager);
        try {
            // One pop runs before the loop, and the loop then pops until the count reads 0.
            fragmentManager.popBackStackImmediate();
            int count = fragmentManager.getBackStackEntryCount();
            while (count > 0) {
                fragmentManager.popBackStackImmediate();
                count = fragmentManager.getBackStackEntryCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The grid starts INVISIBLE in initView, and this is where it becomes visible.
        gridView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 equals REQUEST_CODE_CONTAINER, and result code 0 is
        // Activity.RESULT_CANCELED; other results, such as 2020 from the connecting screen, only
        // reach super.
        if (requestCode == 1) {
            if (resultCode == 0) {
                checkBluetoothState(R.id.container);
            }
        }
    }

    /**
     * Order matters: context and sInstance are set before initView because initView passes context
     * to the adapter, and views exist before the device-updated receiver is registered because the
     * receiver refreshes the adapter and reads the grid.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        StatusBarUtils.setStatusBarColor(this, getWindow(), ContextCompat.getColor(this, R.color.white), true);
        isActivityCreated=true;
        context = this;
        sInstance = this;
        initView();
        isReceiverRegistered = true;
        registerReceiver(deviceUpdatedReceiver, new IntentFilter("Harman_Device_Updated"));
        // When the socket reports a connection, this re-arms connecting, stops discovery, replaces
        // any MainActivity instance with a fresh one and clears the fragment stack on the UI
        // thread, since runOnUiThread runs directly on the UI thread and posts otherwise.
        SocketConnectionManager.getInstance(this).setOnConnectedListener(new SocketConnectionManager.OnConnectedListener() {
            @Override
            public void onConnected(boolean onConnected) {
                AppLogger.log(TAG+"socket test  onConnected  &&&&&&&&="+onConnected);
                if (onConnected) {
                    mIsConnecting = true;
                    isTwsDeviceRunning = true;
                    ConnectionManager.getInstance().stopDiscovery();
                    if (MainActivity.instance != null) {
                        MainActivity.instance.finishAfterTransition();
                        MainActivity.instance = null;
                    }

                    AppLogger.log(TAG+"socket test isDataChecking  &&&&&&&&=  "+ isDataChecking);
                        shouldAutoJump = false;
                        startActivity(new Intent(ProductListActivity.this.context,MainActivity.class));
                        isTwsDeviceRunning = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                popAllFragmentsAndShowGrid();
                            }
                        });
                }
            }
        });

        // A saved audio mode is stored as "gain&MODE", for example "3&NAME" replays gain 3 with
        // AudioMode.valueOf("NAME"); only values with exactly two parts are replayed, and the key
        // is then emptied so the replay happens once.
        String values = PreferenceStore.getString(BorderDimens.SAVED_AUDIO_MODE_KEY, this, "");
        if(!TextUtils.isEmpty(values)){
           String[] newValues = values.split("&");
           if(newValues.length == 2){
               int gain = Integer.parseInt(newValues[0]);
               String mode = newValues[1];
               AudioModeManager.getInstance().recordUsage(AudioModeManager.AudioMode.valueOf(mode), gain);
               PreferenceStore.putString(BorderDimens.SAVED_AUDIO_MODE_KEY, this, "");

               for (String str:newValues){
                   System.out.println("----------save values-------------------->"+str);
               }
           }
        }


        // Upgrade info is downloaded only when ConnectionChecker reports a network.
        if (ConnectionChecker.isNetworkAvailable(this)) {
            AppUpgradeUtil.startDownloadAppUpgradeInfo("https://storage.example/AppUpdateConfig/AppUpdateConfig_Product.xml");
        }

        DebugLog.log(TAG + " getIntent().getExtras() is " + getIntent().getExtras());
        // Discovery and the data check start here only when Bluetooth is on and both permissions
        // are held; otherwise the ALL_ACCESS_GRANTED event starts them later.
        if (ConnectionManager.getInstance().isBluetoothEnabled() && PermissionUtils.hasLocationPermission(this)&& PermissionUtils.hasBluetoothPermission(this)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("UnableToBack", isBackBlocked);
            replaceFragmentWithAnimation("DiscoveryFragment", null, true);
            startDataCheck();
        }
        // BackgroundSyncManager.sync runs on AsyncTask's shared executor, off the main thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BackgroundSyncManager.getInstance().sync();
            }
        });
    }


    /**
     * Unregisters only the receivers whose flags are set, stops the refresh timer and leaves the
     * EventBus before the base class tears down.
     */
    @Override
    protected void onDestroy() {
        if (isReceiverRegistered) {
            unregisterReceiver(deviceUpdatedReceiver);
        }

        if (isNewDeviceReceiverRegistered) {
            unregisterReceiver(newDeviceReceiver);
        }
        stopRefreshTimer();
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes onResume read SCREEN_MSG_ACTION from the newest intent rather than the
        // one that created the activity.
        setIntent(intent);
    }


    /**
     * Binds the header views, wires MyDragGridView to the adapter, delete view and title bar, and
     * hides the grid until popAllFragmentsAndShowGrid shows it.
     */
    private void initView() {
        myProductsText = (TextView) findViewById(R.id.my_products);
        pleaseChooseText = (TextView) findViewById(R.id.please_choose);
        notListButton = (TextView) findViewById(R.id.not_list);
        notListButton.setOnClickListener(this);
        findViewById(R.id.image_view_settings_menu).setOnClickListener(this);
        EqArcView deleteView = (EqArcView) findViewById(R.id.delete_view);
        gridView = (MyDragGridView) findViewById(R.id.grid_view_dashboard);
        adapter = new MyGridAdapter();
        List<HarmanDevice> result = DeviceManager.getInstance().getDeviceList();
        adapter.setDevices(result, context);
        adapter.setTitleLayout((RelativeLayout) findViewById(R.id.relative_layout_dashboard_title));
        adapter.setImageView(imageView);
        gridView.setDeleteView(deleteView);
        final RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.relative_layout_dashboard_title);
        gridView.setMenuBar(titleLayout);
        // A tap stores the position and the tapped view for the reveal transition, then routes the
        // device through jumpToDashboard.
        adapter.setOnItemClickListener(new MyGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                selectedPosition = position;
                revealView = view;
                HarmanDevice myDevice = adapter.devices.get(position);
                DebugLog.log(TAG + " jump to dashboard in itemClick");
                jumpToDashboard(myDevice);
            }
        });
        gridView.setAdapter(adapter);

        gridView.setVisibility(View.INVISIBLE);

        ViewTreeObserver observer = gridView.getViewTreeObserver();
        if (observer.isAlive()) {
            // The listener removes itself on the first layout pass, so the reveal center is
            // measured at most once.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Remember the center of the first item's icon as the default reveal origin
                    if (!isRevealPositionSaved && gridView.getChildCount() > 0) {
                        View firstItem = gridView.getChildAt(0);
                        if (firstItem != null) {
                            View revealView = firstItem.findViewById(R.id.relative_layout_item_connected_before_breathing_icon);
                            DebugLog.log(TAG + " grid view global reveal and revealView is  " + (revealView == null) + " null");
                            int[] location = new int[2];
                            revealView.getLocationInWindow(location);
                            // The center is the icon's window position plus half its size, for
                            // example location (100, 400) with size 80 by 60 gives (140, 430).
                            revealCenterX = location[0] + revealView.getWidth() / 2;
                            revealCenterY = location[1] + revealView.getHeight() / 2;
                            isRevealPositionSaved = true;
                        }
                    }
                }
            });
        }
    }

    /**
     * Handles two message codes on the main looper: 1 shows the discovery fragment, and
     * MSG_SCROLL_TO_SELECTED selects selectedPosition in the grid.
     */
    private class MessageHandler extends Handler {
        MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    DebugLog.log("1 test ota");
                    replaceFragmentWithAnimation("DiscoveryFragment", null, true);
                    break;

                case MSG_SCROLL_TO_SELECTED:
                    DebugLog.log(TAG + "product list smooth scroll to position = " + selectedPosition);
                    gridView.setSelection(selectedPosition);
                    break;
            }
        }
    }

    /**
     * Re-arms or blocks the BLE engine setup path in jumpToDashboard; SUCCESS_DEVICE_FOUND sets it
     * back to true.
     */
    public void setDiscoveryStarted(boolean isDiscoveryStarted) {
        DebugLog.trace();
        this.isDiscoveryStarted = isDiscoveryStarted;
    }

    /**
     * Runs an animation resource with a linear interpolator and keeps its end state through
     * setFillAfter; a null view is skipped after loading.
     */
    private void playAnimation(View view, int animation) {
        android.view.animation.Animation operAnimation = android.view.animation.AnimationUtils.loadAnimation(this, animation);
        operAnimation.setInterpolator(new LinearInterpolator());
        operAnimation.setFillAfter(true);
        if (view != null) {
            view.startAnimation(operAnimation);
        }
    }

    /**
     * Creates the timer and task only when they are absent, so repeated onResume calls schedule
     * one task. The task runs on the Timer's background thread 1 ms after scheduling and then
     * every 15000 ms, and posts grid refreshes to the UI thread only while resumed.
     */
    private void startRefreshTimer() {
        if (refreshTimer == null) {
            refreshTimer = new Timer();
        }
        if (refreshTask == null) {
            refreshTask = new TimerTask() {
                @Override
                public void run() {
                    for (HarmanDevice device : DeviceManager.getInstance().getDeviceList()) {
                        JBLDeviceModel mainDeviceEngineModel = DeviceManager.getInstance().getMainDevice();
                        // The main device's entry is matched by MAC key with case-sensitive equals
                        // and forced online on every tick.
                        if (mainDeviceEngineModel != null && mainDeviceEngineModel.getMacKey().equals(device.getDeviceMac())){
                            device.setOnline(true);
                            if (isResumed){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshDeviceList();
                                    }
                                });
                            }
                        } else if (device.isOnline()) {
                            long lastTimeFound = device.getLastTimeFound();
                            long currentTimeMillis = System.currentTimeMillis();
                            long deltaDevicesFoundTime = currentTimeMillis - lastTimeFound;
                            // Seconds since the device was last seen, for example a gap of 100000
                            // ms gives 100 s, which passes the 90 s limit below.
                            long second = TimeUnit.MILLISECONDS.toSeconds(deltaDevicesFoundTime);
                            DebugLog.log("----------Device AD Package Lass See Timer----------->" + second + "-----name----->" + device.getDeviceName() + "----mac--->" + device.getDeviceMac());
                            // Vimicro devices not seen for more than 90 seconds are marked offline
                            if (second > 90) {
                                if (BorderDimens.isVimicroProduct(ProductIdUtils.formatProductId(Integer.toHexString(device.PID)))){
                                    final HarmanDevice harmanDevice = DeviceManager.getInstance().getDevice(device.getDeviceMac());
                                    // Offline marking happens only while resumed; a paused
                                    // activity leaves stale devices online until a later tick.
                                    if (isResumed == true){
                                        harmanDevice.setOnline(false);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                refreshDeviceList();
                                            }
                                        });

                                    }
                                }
                            }
                        }
                    }
                }
            };

            if (refreshTimer != null) {
                refreshTimer.schedule(refreshTask, 1, refreshIntervalMs);
            }
        }
    }

    /**
     * Cancels the task and then the timer and nulls both, because a cancelled Timer cannot be
     * scheduled again and startRefreshTimer must build new ones.
     */
    private void stopRefreshTimer() {
        if (refreshTask != null) {
            while (!refreshTask.cancel()) {
                // wait the task cancel
            }
            refreshTask = null;
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Does nothing while the data check is pending. With no tapped view, it clicks the main
     * device's item after 500 ms, which re-enters jumpToDashboard through onItemClick with a real
     * view. Otherwise it opens ConnectingActivity with the circle reveal origin and radius.
     */
    private void startRevealTransition(View viewPosition) {
        DebugLog.log(TAG + " jump to dashboard isDataChecking = " + isDataChecking + " , revealView = " + viewPosition + " , myGridAdapter = " + adapter);
        if (isDataChecking) return;
        shouldAutoJump = false;
        if (viewPosition == null) {
            if (adapter != null) {
                // selectedPosition becomes the main device entry's index in the adapter's list, or
                // -1 when that entry is missing.
                selectedPosition = adapter.devices.indexOf(DeviceManager.getInstance().getDevice(DeviceManager.getInstance().getMainDevice().getMacKey()));
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View detectView = adapter.getItemView(selectedPosition);
                        DebugLog.log(TAG + " jump to dashboard detectView = " + detectView);
                        if (detectView != null){
                            // Clicking the item re-enters onItemClick, which stores the view as
                            // revealView and calls jumpToDashboard again.
                            adapter.getItemView(selectedPosition).performClick();
                        }
                    }
                },500);
            }
        } else {
            int[] l = new int[2];
            viewPosition.getLocationInWindow(l);
            int x = l[0] + viewPosition.getWidth() / 2;
            int y = l[1] + viewPosition.getHeight() / 2;
            Intent intent = new Intent(this, ConnectingActivity.class);
            intent.putExtra("KEY_DEVICE_HOLDER", DeviceManager.getInstance().getMainDevice().getMacKey());
            // A view not yet placed reports (0, 0), so the center saved on first layout is used
            // instead.
            if (x == 0 && y == 0) {
                x = revealCenterX;
                y = revealCenterY;
            }

            intent.putExtra("extra_circle_reveal_x", x);
            intent.putExtra("extra_circle_reveal_y", y);
            // The start radius is half the view width, for example a 120 px view gives 60.
            intent.putExtra("extra_circle_reveal_radius", viewPosition.getWidth() / 2);
            intent.putExtra("extra_circle_origin_reveal_x", revealCenterX);
            intent.putExtra("extra_circle_origin_reveal_y", revealCenterY);
            startActivityForResult(intent, 2020);
            isTwsDeviceRunning = true;
            // The grid selection is restored 450 ms after the connecting screen is launched, and
            // the fragment stack is cleared so the grid shows on return.
            mHandler.sendEmptyMessageDelayed(MSG_SCROLL_TO_SELECTED, 450);
            popAllFragmentsAndShowGrid();
        }
    }

    /**
     * Re-reads header texts and invalidates the grid, then does the rest only when this activity
     * tops the running task: it marks resumed, registers for events, performs a deferred jump,
     * restarts discovery after a dashboard, honours the discovery intent extra and starts the
     * refresh timer.
     */
    @Override
    protected void onResume() {
        super.onResume();
        myProductsText.setText(R.string.discovered_speaker);
        pleaseChooseText.setText(R.string.please_choose);
        notListButton.setText(R.string.not_list);
        if (adapter != null) {
            adapter.notifyDataSetInvalidated();
        }

        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (am != null) {
            // getRunningTasks(1) returns at most the top task; if its top activity is another
            // class, the method returns early, so isResumed stays false and no listener, jump or
            // timer is started.
            List taskList = am.getRunningTasks(1);
            if (!taskList.isEmpty() && !((ActivityManager.RunningTaskInfo) taskList.get(0)).topActivity.getClassName().equalsIgnoreCase(getComponentName().getClassName())) {
                DebugLog.log(TAG + " topActivity is not current activity, ignore this onResume");
                return;
            }
        }

        DebugLog.log(TAG + " lifecycle onResume");
        // This static flag is what the receivers, the data check and the refresh timer read to
        // choose between jumping now and deferring.
        DashboardActivityRef.isResumed = true;
        checkBluetoothState(R.id.container);
        registerListener(this);
        updateScreenState();

        JBLDeviceModel model = DeviceManager.getInstance().getMainDevice();
        // A main device waiting for reboot gets its grid tile refreshed on every resume.
        if (model != null && model.isWaitingForReboot()){
            refreshDeviceList();
        }

        // The deferred jump ignores any "latestDeviceMac" extra and takes the last online device
        // in the list.
        if (shouldAutoJump) {
            shouldAutoJump = false;
            if (FragmentNavigator.getInstance().getFragmentManager() != null) {
                FragmentNavigator.getInstance().getFragmentManager().getBackStackEntryCount();
            }
            List<HarmanDevice> result = DeviceManager.getInstance().getDeviceList();
            if (result == null || result.size() == 0) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                DebugLog.debug("setOnline 3");
                DebugLog.log("3 test ota");
            } else {
                HarmanDevice myDevice = null;
                // Take the last online device in the list
                for (HarmanDevice s : result) {
                    if (s.isOnline()) {
                        myDevice = s;
                    }
                }
                if (myDevice != null) {
                    if (myDevice.isOnline()) {
                        DebugLog.log(TAG + " jump to dashboard in onResumed");
                        jumpToDashboard(myDevice);
                    }
                }
            }
        }
        DebugLog.log(TAG + " ---------Discovery is Running---------------------> isTWSDeviceRunning = " + isTwsDeviceRunning);
        // Discovery stopped by the socket connection is restarted here once, after returning from
        // a dashboard.
        if (isTwsDeviceRunning) {
            isTwsDeviceRunning = false;
            ConnectionManager.getInstance().startDiscovery();
        }
        if (getIntent().getStringExtra(SCREEN_MSG_ACTION) != null && getIntent().getStringExtra(SCREEN_MSG_ACTION).equals(SCREEN_MSG_ACTION_DISCOVERY)) {
            DebugLog.log(TAG + " SCREEN_MSG_ACTION_DISCOVERY, replaceFragmentWithAnimation. ");
            replaceFragmentWithAnimation("DiscoveryFragment", null, true);
            getIntent().removeExtra(SCREEN_MSG_ACTION);
        }
        // The timer is not stopped in onPause; it keeps running until onDestroy, and the resumed
        // checks inside it limit what it changes.
        startRefreshTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the static flag makes receivers and the data check record shouldAutoJump
        // instead of jumping.
        DashboardActivityRef.isResumed = false;
        DebugLog.log(TAG + " lifecycle onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        DebugLog.log(TAG + " lifecycle onStop");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        DebugLog.log(TAG + " lifecycle onAttachedToWindow");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        DebugLog.log(TAG + " lifecycle onWindowFocusChanged " + hasFocus);
    }

    @Override
    public void setStatusBarColor(int desiredColor) {
        StatusBarUtils.setStatusBarColor(this, getWindow(), ContextCompat.getColor(this, desiredColor), false);
    }

    @Override
    public void registerListener(DeviceEventListener deviceEventListener) {
        EventBus.getInstance().register(this);
    }

    /**
     * BLUETOOTH_NOT_SUPPORTED finishes and ends the process, BLUETOOTH_ENABLED informs a
     * BluetoothAwareFragment in the container and re-initializes the EventBus, ALL_ACCESS_GRANTED
     * repeats the onCreate discovery start, and SUCCESS_DEVICE_FOUND may open the dashboard.
     */
    @Override
    public void onDeviceEvent(DeviceEvent deviceEventResult) {
        switch (deviceEventResult.getType()) {
            case BLUETOOTH_NOT_ENABLED:
                checkBluetoothState(R.id.container);
                break;
            case BLUETOOTH_NOT_SUPPORTED:
                finishAfterTransition();
                System.exit(0);
                break;
            case BLUETOOTH_ENABLED:
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                // Only a fragment in the container that implements BluetoothAwareFragment is told
                // that Bluetooth is now on.
                if (fragment != null && fragment instanceof BluetoothAwareFragment) {
                    ((BluetoothAwareFragment) fragment).onBluetoothStateChanged(true);
                }
                EventBus.getInstance().initialize(JBLConnectBaseApplication.getAppContext());
                break;
            case ALL_ACCESS_GRANTED:
                Bundle bundle = new Bundle();
                bundle.putBoolean("UnableToBack", isBackBlocked);
                replaceFragmentWithAnimation("DiscoveryFragment", null, true);
                startDataCheck();
                break;
            case SUCCESS_DEVICE_FOUND:
                if (DeviceManager.getInstance().getDevices() != null) {
                    DeviceManager.getInstance().updateDeviceList();
                    Map devices = DeviceManager.getInstance().getDevices();
                    DebugLog.log(TAG + " onEngineResult: SUCCESS, devices list length = " + devices.size());
                    // The dashboard path needs a non-empty device map, a main device and a nonzero
                    // connected count; the animation preference is written even when the activity
                    // is not resumed.
                    if (!devices.isEmpty() && DeviceManager.getInstance().getMainDevice() != null && DeviceManager.getInstance().getConnectedDeviceCount() != 0) {
                        PreferenceStore.putBoolean("ANIMATION_STATUS", true, DashboardActivityRef.getInstance());
                        if (isResumed) {
                            // Any socket connect still in progress is stopped once a device has
                            // been found.
                            SocketConnectionManager.getInstance(this).stopConnecting();
                            JBLDeviceModel deviceModel = DeviceManager.getInstance().getMainDevice();
                            String fromValue = deviceEventResult.getFrom();
                            // Events whose "from" value is "isBLEConnected" skip opening the
                            // dashboard but still log analytics and re-arm discovery.
                            if (fromValue == null || !fromValue.equals("isBLEConnected")) {
                                if (BorderDimens.isVimicroProduct(deviceModel.getProductId())) {
                                    startRevealTransition(revealView);
                                } else {
                                    if (!isDataChecking) {
                                        shouldAutoJump = false;
                                        DeviceImages2.openDashboard(context, true);
                                        isTwsDeviceRunning = true;
                                        popAllFragmentsAndShowGrid();
                                    }
                                }
                            }


                            //Send app event - Update speaker model
                            if (deviceModel != null) {
                                Analytics.logEvent("speaker_model", ColourIconRepository.getProductName(deviceModel.getProductId()));
                            }

                            // Re-arming lets the next tap or broadcast run another engine setup in
                            // jumpToDashboard.
                            setDiscoveryStarted(true);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The settings icon opens InfoActivity and the "not listed" text opens ProductsGuideActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_view_settings_menu:
                startActivity(new Intent(this,InfoActivity.class));
                break;
            case R.id.not_list:
                startActivity(new Intent(this,ProductsGuideActivity.class));
                break;
        }
    }

    @Override
    public void onDialogDismissed(String dialogTag, boolean cancelled, boolean showToast) {}


    /**
     * Back does nothing while isBackBlocked holds. Otherwise, after super runs, an empty or
     * missing navigator back stack calls DeviceImages2.exitApp, and a non-empty one pops one more
     * entry.
     */
    @Override
    public void onBackPressed() {
        if (isBackBlocked){
            return;
        }
        super.onBackPressed();
        if (FragmentNavigator.getInstance().getFragmentManager() != null){
            if (FragmentNavigator.getInstance().getFragmentManager().getBackStackEntryCount() == 0) {
                DeviceImages2.exitApp(this);
            } else {
                FragmentNavigator.getInstance().getFragmentManager().popBackStack();
            }
        }else {
           DeviceImages2.exitApp(this);
        }
    }
}
