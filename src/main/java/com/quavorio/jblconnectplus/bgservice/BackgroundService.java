/*
 * A foreground service that keeps a notification up for a connected speaker and drives the silent
 * firmware-upgrade prompts. Each start command reads the product id, address and device from the
 * intent and asks for the A2DP proxy. It registers the upgrade receiver once and posts the
 * connected notification through startForeground. The receiver switches to an upgrade-available
 * notification, opens the upgrade info screen when the upgrade is confirmed, or stops the service.
 * The proxy callback stops the service when BackgroundServiceManager rejects the device. onDestroy
 * cancels the notification, unregisters the receiver and releases the manager.
 */
package com.quavorio.jblconnectplus.bgservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.bgservice.silentota.SilentUpgradeInfoActivity;
import com.quavorio.jblconnectplus.core.log.DebugLog;
import com.quavorio.jbl.portable.WelcomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackgroundService extends Service {
    private final String TAG = BackgroundService.class.getSimpleName();
    /**
     * Both notifications use this id, so posting the upgrade notification with startForeground
     * replaces the connect one.
     */
    private static int notificationId = 110;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    private String deviceName = "";
    private String productId = "";
    private String macAddress = "";
    private BluetoothAdapter bluetoothAdapter = null;
    private BluetoothDevice bluetoothDevice = null;
    private List<BluetoothDevice> connectedDevices = new ArrayList<>();
    private boolean receiverRegistered = false;
    public static BackgroundService instance;

    /**
     * Double-checked locking: the second null check inside the lock keeps two threads from each
     * creating an instance.
     */
    public static BackgroundService getInstance(){
        if(instance == null)
        {
            synchronized (BackgroundService.class) {
                if(instance == null)
                    instance = new BackgroundService();
            }
        }
        return instance;
    }

    /**
     * Called asynchronously after getProfileProxy. It copies the A2DP connected list and closes
     * the proxy at once, since only that list is needed. Without a device from an intent it stops
     * there. Otherwise an unsupported device clears all notifications and stops the service.
     */
    private BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            connectedDevices = proxy.getConnectedDevices();
            bluetoothAdapter.closeProfileProxy(profile, proxy);
            Log.i(TAG, " BackgroundService, mDeviceList: " + connectedDevices.size());
            if (bluetoothDevice == null) {
                return;
            }

            if (!BackgroundServiceManager.getInstance().isDeviceSupported(getBaseContext(), bluetoothDevice, productId)) {
                notificationManager.cancelAll();
                stopSelf();
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
        }
    };

    /**
     * Reads product and firmware details from the manager's current device and logs one analytics
     * event with parameters and one without.
     */
    private void reportOtaCompleted() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("product_name", CommonUtils.getProductName(BackgroundServiceManager.getInstance().getCurrentDevice().getProductId()));
        params.put("firmware_version", BackgroundServiceManager.getInstance().getCurrentDevice().getFirmwareVersion());
        CommonUtils.logEventWithParams(this, "silent_ota_completed_clicked", params);
        CommonUtils.logEvent(this, "silent_ota", "clicked");
    }

    private final BroadcastReceiver upgradeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, " ACTION, " + action);
            switch (action) {
                // Sent by other parts of the app. It swaps the shown notification for the
                // upgrade-available one.
                case "finshed_upgrade":
                    showUpdateNotification();
                    break;
                case "finshed_upgrade_text":
                    showUpgradeInfo();
                    notificationManager.cancelAll();
                    CommonUtils.resetUpgradeState(getApplicationContext());
                    break;
                // Sent when the user taps the upgrade notification or its action button, both
                // built in showUpdateNotification. It does the same work as the text action, in a
                // different order.
                case "finshed_upgrade_ok":
                    showUpgradeInfo();
                    CommonUtils.resetUpgradeState(getApplicationContext());
                    notificationManager.cancelAll();
                    break;
                case "exist_service":
                    stopSelf();
                    break;
                default:
                    break;
            }
        }
    };

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("exist_service");
        intentFilter.addAction("finshed_upgrade");
        intentFilter.addAction("finshed_upgrade_text");
        intentFilter.addAction("finshed_upgrade_ok");
        registerReceiver(upgradeReceiver, intentFilter);
        // The flag keeps repeated start commands from registering twice and lets onDestroy
        // unregister only what was registered.
        receiverRegistered = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");

        // Fetched once per service. It is null on hardware without Bluetooth, and the profile
        // query below is then skipped.
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        // After a sticky restart the intent is null, so the fields keep their earlier values,
        // which start as empty strings.
        if (intent != null) {
            productId = intent.getStringExtra("pid");
            macAddress = intent.getStringExtra("macaddress");
            bluetoothDevice = intent.getParcelableExtra("bluetoothdevice");
            deviceName = bluetoothDevice.getName();

            DebugLog.log(this.TAG + " connectDeviceTitle: "
                    + deviceName + " productID: " + productId + " deviceAddress: " + macAddress + " device: " + bluetoothDevice);
        }

        if (bluetoothAdapter!=null) {
            bluetoothAdapter.getProfileProxy(this, profileListener, BluetoothProfile.A2DP);
        }

        if (!receiverRegistered) {
            registerReceivers();
        }

        // Runs on every start command, so even a restart without an intent shows the notification,
        // using the last name or the default.
        showConnectNotification(deviceName);
        Log.i(TAG, " BackgroundService---mBluetoothAdapter----->" + bluetoothAdapter);
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand with a null intent.
        return Service.START_STICKY;
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Tapping opens WelcomeActivity in a new task. A null or empty name is replaced in the field
     * itself, so later notifications also use the default.
     */
    private void showConnectNotification(String connectedDevice) {
        Log.d(TAG, "sendNotification.");
        Intent intent = new Intent(this, WelcomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        if (deviceName == null || deviceName.equals("")) {
            deviceName = "JBL Speaker";
        }
        notificationBuilder = new NotificationCompat.Builder(this, "default");
        notificationBuilder
                .setContentTitle(deviceName + " "
                        + this.getString(R.string.silent_ota_connected_msg))
                .setSmallIcon(R.mipmap.app_icon) // 设置该通知图标
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent);

        notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8, a notification needs a channel. The channel id set here overrides the
        // "default" id given to the builder, and creating an existing channel again does not add a
        // second one.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            String NOTIFICATION_CHANNEL_ID = "10001";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "My Channel", importance);
            notificationChannel.enableLights(true);
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            notificationManager.createNotificationChannel(notificationChannel);
            startForeground(notificationId, notificationBuilder.build());
        } else {
            startForeground(notificationId, notificationBuilder.build());
        }
    }

    private void showUpdateNotification() {
        Log.d(TAG, " updateNotification, start. ");
        Intent defaultIntent = new Intent("finshed_upgrade_ok");
        // Request code 1 keeps this PendingIntent separate from the connect one, which uses code
        // 0. FLAG_UPDATE_CURRENT refreshes an existing one; from Android 12 a PendingIntent must
        // say whether it is mutable.
        PendingIntent defaultPendingIntent = PendingIntent.getBroadcast(this, 1, defaultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // This builder gets no channel id until the Android 8 branch below sets one.
        notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder
                .setContentTitle(deviceName + " "
                        + this.getString(R.string.silent_ota_new_firmware_avaliable))
                .addAction(R.mipmap.app_icon, this.getString(R.string.open_app_to_continue), defaultPendingIntent)
                .setSmallIcon(R.mipmap.app_icon) // 设置该通知图标
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setContentIntent(defaultPendingIntent);

        notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            String NOTIFICATION_CHANNEL_ID = "10001";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "My Channel", importance);
            notificationChannel.enableLights(true);
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            notificationManager.createNotificationChannel(notificationChannel);
            Log.d(TAG, " updateNotification, end. ");
            // Calling startForeground again with the same id swaps the visible notification
            // without a second one appearing.
            startForeground(notificationId, notificationBuilder.build());
        } else {
            startForeground(notificationId, notificationBuilder.build());
        }
    }

    /**
     * Logs the completion events, then starts the info screen from the service context, which
     * requires FLAG_ACTIVITY_NEW_TASK.
     */
    private void showUpgradeInfo() {
        DebugLog.log(TAG + " Show UpgradeInfo. ");
        reportOtaCompleted();
        Intent intent = new Intent(this, SilentUpgradeInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        DebugLog.log(TAG + " onDestroy, ");
        super.onDestroy();
        // Stays null if no notification was ever built, for example when the service is destroyed
        // before any start command.
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
        if (receiverRegistered) {
            unregisterReceiver(upgradeReceiver);
            receiverRegistered = false;
        }
        // Releases the manager's state on every destroy, whatever the reason for stopping.
        BackgroundServiceManager.getInstance().release();
    }
}
