/*
 * Watches Bluetooth broadcasts, starts a time-limited BLE scan after a headset or A2DP profile
 * connects, and starts BackgroundService for a bonded, supported device found in that scan.
 * onReceive stops the service when the adapter turns off. On a profile connect it calls
 * startBleScan, which schedules a 60-second timeout and registers one of two scan callbacks
 * depending on API level. Both callbacks filter results by VID/CRC, bond and support, then either
 * start the service or, while SilentOTAFinishActivity is on top, broadcast
 * "action_reconnected_after_upgrade", and then call stopBleScan. mBluetoothAdapter, set by
 * startBleScan and cleared by stopBleScan, and appContext, refreshed on each broadcast, are shared
 * by all of these paths.
 */
package com.quavorio.jblconnectplus.bgservice;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.quavorio.ble.jbllink.utils.HexHelper;
import com.quavorio.jblconnectplus.bgservice.silentota.SilentOTAFinishActivity;
import com.quavorio.jblconnectplus.engine.utils.DeviceUtils;
import com.quavorio.jblconnectplus.core.log.DebugLog;
import com.quavorio.jblconnectplus.logging.AppLogger;

import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class BluetoothStateReceiver extends BroadcastReceiver {
    private final String tag = BluetoothStateReceiver.class.getSimpleName();
    /**
     * Last profile connection state seen by onReceive; only ever assigned STATE_CONNECTED, stays 0
     * until the first connect, and is passed to the service as the "state" extra.
     */
    private int connectionState;
    /**
     * Set by startBleScan and nulled by stopBleScan; while null, isBondedDevice rejects every
     * device and stopBleScan cannot stop a running scan.
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    private Context appContext;
    /**
     * The timer is created once and reused; a non-null mScanTimeoutTask means a timeout is still
     * pending, and stopBleScan clears it so the next scan schedules a fresh one.
     */
    private Timer mScanTimer;
    private TimerTask mScanTimeoutTask;

    /**
     * Called when the adapter reports STATE_OFF, since the service cannot reach the device without
     * Bluetooth.
     */
    private void stopBackgroundService(Context context) {
        DebugLog.info(tag + " closeService.");
        Intent serviceIntent = new Intent(context, BackgroundService.class);
        context.stopService(serviceIntent);
    }

    /**
     * 判断device是否为已绑定
     */
    private boolean isBondedDevice(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            return false;
        }

        // Bonding is matched by address string against the adapter's bonded set; a null device, an
        // empty address, no adapter or an empty bonded set all give false.
        String macAddress = bluetoothDevice.getAddress();
        if (TextUtils.isEmpty(macAddress)) {
            return false;
        }
        BluetoothAdapter adapter = mBluetoothAdapter;
        if (adapter == null) {
            return false;
        }
        Set<BluetoothDevice> sets = adapter.getBondedDevices();
        if (sets == null || sets.isEmpty()) {
            return false;
        }
        for (BluetoothDevice device : sets) {
            // The comparison is exact and case-sensitive on the address text.
            if (device != null && device.getAddress().equals(macAddress)) {
                return true;
            }
        }
        return false;
    }

    private void startBleScan(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter is stored in the field so stopBleScan and isBondedDevice can use it later.
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter != null) {
            // A disabled adapter returns before the timeout is scheduled, so no timer task is left
            // pending.
            if (!mBluetoothAdapter.isEnabled()) {
                DebugLog.error(tag + " trying to start BLE but got bluetoothAdapter is UNABLE !!!!!");
                return;
            }
            if (mScanTimer == null) mScanTimer = new Timer();
            // The timeout is scheduled only when none is pending, so a second connect does not
            // extend the window: connects at 0 s and 30 s still end the scan at 60 s.
            if (mScanTimeoutTask == null) {
                mScanTimeoutTask = new TimerTask() {
                    public void run() {
                        stopBleScan();
                    }
                };
                // Stop scanning after one minute
                mScanTimer.schedule(mScanTimeoutTask, 60 * 1000);
            }

            // Below Lollipop the legacy startLeScan with leScanCallback is used; otherwise the LE
            // scanner runs in low-latency mode with a null filter list, so every advertisement
            // reaches scanCallback. With no LE scanner nothing scans, but the timeout still fires
            // later.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                DebugLog.info(tag + " startLeScan Enter startBLEScanner.");
                mBluetoothAdapter.startLeScan(leScanCallback);
            } else if (mBluetoothAdapter.getBluetoothLeScanner() != null) {
                ScanSettings settings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
                DebugLog.info(tag + " startScan Enter startBLEScanner, LOLLIPOP.");
                mBluetoothAdapter.getBluetoothLeScanner().startScan(null, settings, scanCallback);
            }
        }
    }

    /**
     * Lollipop-and-later callback; runs the same filter chain as leScanCallback, and also blocks
     * the service start while SilentOTAFinishActivity is on top.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, android.bluetooth.le.ScanResult scanResult) {
            byte[] scanRecord = null;
            BluetoothDevice bluetoothDevice = null;
            String name;
            Map<String, String> deviceNetworkInfo;
            if (scanResult != null) {
                bluetoothDevice = scanResult.getDevice();
                // A result without a scan record is treated like an empty record and dropped
                // below.
                scanRecord = scanResult.getScanRecord() != null ? scanResult.getScanRecord().getBytes() : null;
            }
            if (bluetoothDevice == null || bluetoothDevice.getName() == null || scanRecord == null || scanRecord.length <= 0) {
                return;
            }
            byte scanRecords[] = scanRecord;
            // The raw advertisement is hex-encoded before parsing, and the resulting map is read
            // by the keys PID, VID and CRC.
            deviceNetworkInfo = CommonUtils.parseScanRecord(HexHelper.encodeHexStr(scanRecords));
            String pid = deviceNetworkInfo.get("PID");
            String vid = deviceNetworkInfo.get("VID");
            String crc = deviceNetworkInfo.get("CRC");
            name = bluetoothDevice.getName();

            // Checks run from the advertisement data to the bonded set to the supported-device
            // check, and any failure silently drops the result.
            if (!CommonUtils.isValidVidAndCrc(vid, crc)) {
                return;
            }

            if (!isBondedDevice(scanResult.getDevice())) {
                return;
            }

            if (!DeviceUtils.isSupportedDevice(appContext, scanResult.getDevice().getAddress())) {
                return;
            }

            CommonUtils.isActivityOnTop(SilentOTAFinishActivity.class, appContext);
            // The service starts only when the app is in the background, the one-minute check is
            // false and the OTA finish screen is not on top; the current time is stored under
            // "lastupdatetime" before starting.
            if (!CommonUtils.isAppInForeground(appContext) && !CommonUtils.isWithinOneMinute(appContext)
                && !CommonUtils.isActivityOnTop(SilentOTAFinishActivity.class, appContext)) {
                CommonUtils.putLong(appContext, "lastupdatetime", System.currentTimeMillis());
                DebugLog.info(tag + " PID: " + pid + " vid: " + vid + " crc: " + crc);
                startBackgroundService(name, pid, bluetoothDevice);
                AppLogger.log(tag + " start bg service: " + CommonUtils.isAppInForeground(appContext)
                        + " isInerOneMinute " + CommonUtils.isWithinOneMinute(appContext));
                // Stopping after the first accepted result keeps one scan from starting the
                // service more than once.
                stopBleScan();
            } else if (CommonUtils.isActivityOnTop(SilentOTAFinishActivity.class, appContext)) {
                if (mBluetoothAdapter == null) {
                    // Another result or the timeout may already have nulled the adapter; restoring
                    // it lets stopBleScan below actually stop the scan.
                    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                }
                if (bluetoothDevice.getAddress() != null) {
                    // The reconnected device is handed over by address and as the BluetoothDevice
                    // itself.
                    Intent localIntent = new Intent("action_reconnected_after_upgrade");
                    localIntent.putExtra("macaddress", bluetoothDevice.getAddress());
                    localIntent.putExtra("bluetoothdevice", bluetoothDevice);
                    appContext.sendBroadcast(localIntent);
                    DebugLog.info(tag + " Send broadcast.");
                    stopBleScan();
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            DebugLog.info(tag + " onScanFailed, errorCode: " + errorCode);
        }
    };

    /**
     * Pre-Lollipop callback; unlike scanCallback, its service-start condition does not check
     * whether SilentOTAFinishActivity is on top.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

        public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
            // Nameless devices and empty advertisements are ignored before any parsing.
            if (bluetoothDevice == null || bluetoothDevice.getName() == null
                    || scanRecord == null || scanRecord.length <= 0) {
                return;
            }
            String name;
            Map<String, String> deviceNetworkInfo;
            deviceNetworkInfo = CommonUtils.parseScanRecord(HexHelper.encodeHexStr(scanRecord));
            String pid = deviceNetworkInfo.get("PID");
            String vid = deviceNetworkInfo.get("VID");
            String crc = deviceNetworkInfo.get("CRC");
            name = bluetoothDevice.getName();

            if (!CommonUtils.isValidVidAndCrc(vid, crc)) {
                return;
            }

            if (!isBondedDevice(bluetoothDevice)) {
                return;
            }

            if (!DeviceUtils.isSupportedDevice(appContext, bluetoothDevice.getAddress())) {
                return;
            }
            CommonUtils.isActivityOnTop(SilentOTAFinishActivity.class, appContext);
            if (!CommonUtils.isAppInForeground(appContext) && !CommonUtils.isWithinOneMinute(appContext)) {
                CommonUtils.putLong(appContext, "lastupdatetime", System.currentTimeMillis());
                DebugLog.info(tag + " PID " + pid);
                startBackgroundService(name, pid, bluetoothDevice);
                AppLogger.log(tag + " start bg service " + CommonUtils.isAppInForeground(appContext)
                        + " ---isInerOneMinute " + CommonUtils.isWithinOneMinute(appContext));
                stopBleScan();
            } else if (CommonUtils.isActivityOnTop(SilentOTAFinishActivity.class, appContext)) {
                if (mBluetoothAdapter == null) {
                    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                }

                if (bluetoothDevice.getAddress() != null) {
                    Intent localIntent = new Intent("action_reconnected_after_upgrade");
                    localIntent.putExtra("macaddress", bluetoothDevice.getAddress());
                    localIntent.putExtra("bluetoothdevice", bluetoothDevice);
                    appContext.sendBroadcast(localIntent);
                    DebugLog.info(tag + " Send broadcast.");
                    stopBleScan();
                }
            }

        }
    };

    /**
     * Callers pass the non-null scanned device; a missing appContext means no broadcast has been
     * received yet.
     */
    private void startBackgroundService(String name, String pid, BluetoothDevice bluetoothDevice) {
        if (appContext == null) {
            DebugLog.info(tag + " The context is null, return.");
            return;
        }

        // The running check is by fully qualified class name, so the service is started at most
        // once while it runs.
        if (CommonUtils.isServiceRunning(appContext, "com.quavorio.jblconnectplus.bgservice.BackgroundService") == false) {
            DebugLog.info(tag + " Start Service.");
            Intent startIntent = new Intent(appContext, BackgroundService.class);
            startIntent.putExtra("state", connectionState);
            startIntent.putExtra("devicetitle", name);
            startIntent.putExtra("pid", pid);
            startIntent.putExtra("bluetoothdevice", bluetoothDevice);
            startIntent.putExtra("macaddress", bluetoothDevice.getAddress());
            // From Android O a background app must use startForegroundService, which obliges the
            // service to call startForeground soon after.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                appContext.startForegroundService(startIntent);
            } else {
                appContext.startService(startIntent);
            }
        } else {
            DebugLog.info(tag + " The service is running.");
        }
    }

    /**
     * Synchronized because the timer thread and the scan callbacks can both call it. It cancels
     * any pending timeout, stops whichever scan API startBleScan used, and clears the adapter, so
     * later calls only cancel the timer.
     */
    private synchronized void stopBleScan() {
        if (mScanTimeoutTask != null) {
            mScanTimeoutTask.cancel();
            mScanTimeoutTask = null;
        }

        DebugLog.info(tag + " stopScan start, ");
        if (mBluetoothAdapter != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mBluetoothAdapter.stopLeScan(leScanCallback);
            } else if (mBluetoothAdapter.getBluetoothLeScanner() != null && mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
            }

            mBluetoothAdapter = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        DebugLog.info(tag + " onReceive broadcast = " + action);
        // Refreshed on every broadcast because the scan callbacks and startBackgroundService use
        // this context after onReceive returns.
        appContext = context;

        switch (action) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // A missing extra yields ERROR, which matches no state and does nothing.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_OFF) {
                    stopBackgroundService(context);
                    DebugLog.info(tag + " BluetoothAdapter.STATE_OFF..");
                }
                break;

            case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
            case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED:
                // A missing extra yields -1, which falls to the default branch.
                int stateConnect = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);

                switch (stateConnect) {
                    case BluetoothProfile.STATE_CONNECTED:
                        connectionState = stateConnect;
                        // In the background a scan starts unless the one-minute check is true; in
                        // the foreground it starts only while SilentOTAFinishActivity is running,
                        // for the post-upgrade reconnect broadcast.
                        if (CommonUtils.isAppInForeground(context) == false) {
                            if (CommonUtils.isWithinOneMinute(context) == false) {
                                DebugLog.info(tag + " start ble Scanner.");
                                startBleScan(context);
                            } else {
                                DebugLog.info(tag + "not start ble Scanner, for in inner minute.");
                            }
                        } else {
                            if (CommonUtils.isActivityRunning(SilentOTAFinishActivity.class, context)) {
                                DebugLog.info(tag + " start ble Scanner.");
                                startBleScan(context);
                            }
                        }

                        AppLogger.log(tag + " BluetoothHeadset.STATE_CONNECTED, "
                                + "is app running in foreground: " + CommonUtils.isAppInForeground(context)
                                + " isInerOneMinute(context): " + CommonUtils.isWithinOneMinute(context));

                        break;

                    // Only logged; no scan or service action follows.
                    case BluetoothHeadset.STATE_AUDIO_DISCONNECTED:
                        DebugLog.info(tag + " BluetoothHeadset.STATE_AUDIO_DISCONNECTED..");
                        break;
                    default:
                        break;
                }
                break;

            case BluetoothProfile.EXTRA_STATE:
                // The profile state is read but not acted on
                intent.getIntExtra(BluetoothProfile.EXTRA_STATE, Integer.MIN_VALUE);
                break;
            default:
                break;
        }
    }
}
