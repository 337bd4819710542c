/*
 * Shows a loading screen while the main speaker finishes connecting, then opens the dashboard.
 * onCreate first sends a linked speaker with no firmware version to the new or old connect screen.
 * If the firmware version is already known, it goes straight to the dashboard. Otherwise EventBus
 * device events drive the flow. Battery, model, firmware-update and device-info events request the
 * firmware version, and FIRMWARE_VERSION_RECEIVED starts updateHandler's retry loop for device
 * feedback. Either RET_FEEDBACK_TONE_UPDATE or the end of that loop opens the dashboard. A
 * broadcast receiver for a GATT reconnect failure sends the user to the can't-connect screen.
 */
package com.quavorio.jblconnectplus.reskin;

import com.quavorio.jblconnectplus.engine.managers.EventBus;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.util.Analytics;
import com.quavorio.jblconnectplus.core.events.DeviceEvent;
import com.quavorio.jblconnectplus.core.listeners.DeviceEventListener;
import com.quavorio.jblconnectplus.core.constants.CommandCodes;
import com.quavorio.sdk.utils.DeviceRole;
import com.quavorio.jblconnectplus.engine.managers.BluetoothDataManager;
import com.quavorio.jblconnectplus.engine.managers.DeviceEventManager;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.ui.activities.NewDashboardActivity;
import com.quavorio.jblconnectplus.ui.customviews.HMPostfixThreeDotsAnimationTextView;
import com.quavorio.jblconnectplus.ui.fragments.BannerFragment;
import com.quavorio.jblconnectplus.utils.PacketBuilder;
import com.wang.avi.AVLoadingIndicatorView;

public class ConnectingActivity extends AppCompatActivity
        implements DeviceEventListener
{
    JBLDeviceModel deviceModel;
    AVLoadingIndicatorView loadingView;
    BannerFragment bannerFragment;
    HMPostfixThreeDotsAnimationTextView dotsText;

    /**
     * Counts the device-info requests sent by the current retry loop; it is reset to 0 whenever
     * the loop ends.
     */
    int retryCount = 0;

    /**
     * Keeps the receiver from being registered or unregistered twice.
     */
    private boolean receiverRegistered = false;
    private final ReconnectFailReceiver reconnectFailReceiver = new ReconnectFailReceiver();

    /**
     * Matches only the reconnect-failure action that ReconnectFailReceiver checks for.
     */
    private IntentFilter createReconnectFilter() {
        IntentFilter f = new IntentFilter();
        f.addAction("com.quavorio.bluetooth.le.ACTION_GATT_RECONNECTED_FAIL");
        return f;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Registers before the early finish below, so the unregister in onDestroy still finds a
        // registered receiver.
        registerReconnectReceiver();
        deviceModel = DeviceManager.getInstance().getMainDevice();

        // A linked speaker without firmware info goes to the matching connect screen instead.
        if (deviceModel != null) {
            if (deviceModel.getRole() != DeviceRole.NORMAL
                    && ! deviceModel.isFirmwareVersionFound()) {

                if (deviceModel.isNewPartyStereoFm()) {
                    startActivity(new Intent(ConnectingActivity.this, ConnectNewSpeakerActivity.class));

                } else {
                    startActivity(new Intent(ConnectingActivity.this, ConnectOldSpeakerActivity.class));
                }
                finish();
                return;
            }
        }

        setContentView(R.layout.activity_connecting);

        loadingView = (AVLoadingIndicatorView)findViewById(R.id.loading_view);
        loadingView.show();

        dotsText = (HMPostfixThreeDotsAnimationTextView)findViewById(R.id.
                three_dots);
        // Hidden, so only the loading indicator shows.
        dotsText.setVisibility(View.GONE);

        bannerFragment = (BannerFragment)getSupportFragmentManager().findFragmentById(
                R.id.banner);

        // Fetched again after the layout is set; if the firmware version is already known, the
        // dashboard opens at once and this screen finishes.
        deviceModel = DeviceManager.getInstance().getMainDevice();
        if (deviceModel != null) {
            Analytics.logEvent("dashboard_connecting");
            bannerFragment.setRenameVisible(false);
            bannerFragment.bindDevice(deviceModel);
            if (deviceModel.isFirmwareVersionFound()) {
                Intent intent = new Intent(ConnectingActivity.this, NewDashboardActivity.class);
                startActivity(intent);

                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending retry messages so the loop sends no more requests after the activity is
        // gone.
        updateHandler.removeCallbacksAndMessages(null);
        unregisterReconnectReceiver();
        EventBus.getInstance().unregister(this);
    }

    @Override
    protected void onResume () {

        super.onResume();
        registerEventListener();
    }

    @Override
    public void registerListener(DeviceEventListener listener) {
        EventBus.getInstance().register(listener);
    }

    @Override
    public void onDeviceEvent(DeviceEvent event) {

        switch (event.getType()) {

            case FIRMWARE_VERSION_RECEIVED:
                // Starts the feedback retry loop right away with message 1.
                updateHandler.sendEmptyMessage(1);
                break;

            case RET_FEEDBACK_TONE_UPDATE:
                // Feedback has arrived, so any queued retry is cancelled and the loop cannot reach
                // its own dashboard navigation.
                updateHandler.removeMessages(1);
                bannerFragment.setBatteryLevel(deviceModel.getBatteryPercent());
                new android.os.Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        startActivity(new Intent(ConnectingActivity.this, NewDashboardActivity.class));
                        finish();
                    }
                }, 10);
                break;

            // The labels fall through, so all five events lead to the same firmware request.
            case BATTERY_STATUS_PLUGGED:

            case BATTERY_STATUS_UNPLUGGED:
            case REQ_DEV_INFO_RECEIVED:
            case RET_MODEL_ID:
            case UPDATE_FIRMWARE_VERSION:
                requestFirmwareInfo();
                break;

            // Bluetooth being off and A2DP loss both open the product list.
            case BLUETOOTH_NOT_ENABLED:

            case A2DP_DISCONNECTED:

                startActivity(new Intent(ConnectingActivity.this, ProductListActivity.class));
                break;
        }
    }

    /**
     * Sends REQ_FIRMWARE_VERSION with a 0x00 payload to the main device unless its firmware
     * version is already known, so repeated events stop sending it.
     */
    private void requestFirmwareInfo() {

        deviceModel = DeviceManager.getInstance().getMainDevice();
        if (deviceModel == null) {
            return;
        }
        if (deviceModel != null && deviceModel.isFirmwareVersionFound()) {
            return;
        }

        byte[] command = PacketBuilder.buildPacket(PacketBuilder.REQ_FIRMWARE_VERSION,
                new byte[] { (byte) 0x00 }, false);

        BluetoothDataManager.getInstance().sendCommand(command, deviceModel);
    }

    /**
     * Sends REQ_DEV_INFO with a 0x00 payload to the main device; the retry loop calls it once per
     * pass.
     */
    private void requestDeviceFeedback() {

        deviceModel = DeviceManager.getInstance().getMainDevice();
        if (deviceModel == null) {
            return;
        }

        byte[] command = PacketBuilder.buildPacket(CommandCodes.REQ_DEV_INFO,
                new byte[] { (byte) 0x00 }, false);

        BluetoothDataManager.getInstance().sendCommand(command, deviceModel);
    }

    /**
     * Runs the feedback retry loop; only message 1 is handled.
     */
    Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Re-request once a second, up to 10 times, until the feedback arrives.
                if (deviceModel == null) {
                    retryCount = 0;
                    return;
                }
                // Example: if feedback never arrives, requests go out at 0 s through 9 s, raising
                // retryCount from 1 to 10. At 10 s the count is 10, so the loop falls through and
                // opens the dashboard anyway.
                if (! deviceModel.getFeedBackReceived() && retryCount < 10) {
                    requestDeviceFeedback();
                    retryCount ++;
                    updateHandler.sendEmptyMessageDelayed(1, 1000);
                    return;
                }
                // Reached either when feedback has arrived or when the ten tries are used up.
                retryCount = 0;
                bannerFragment.setBatteryLevel(deviceModel.getBatteryPercent());
                new android.os.Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        startActivity(new Intent(ConnectingActivity.this, NewDashboardActivity.class));
                        finish();
                    }
                }, 10);
            }
        }
    };

    /**
     * When the reconnect-failure broadcast arrives, finishes this screen and opens
     * CanNotConnectActivity.
     */
    private class ReconnectFailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            intent.getStringExtra("Device_Address");
            if ("com.quavorio.bluetooth.le.ACTION_GATT_RECONNECTED_FAIL".equals(action)) {

                finish();
                startActivity(new Intent(ConnectingActivity.this,
                        CanNotConnectActivity.class));
            }
        }
    }

    /**
     * Paired with unregisterReconnectReceiver in onDestroy; the flag makes both calls safe to
     * repeat.
     */
    private void registerReconnectReceiver() {
        if (!receiverRegistered) {
            registerReceiver(reconnectFailReceiver, createReconnectFilter());
            receiverRegistered = true;
        }
    }

    private void unregisterReconnectReceiver() {
        if (receiverRegistered) {
            unregisterReceiver(reconnectFailReceiver);
            receiverRegistered = false;
        }
    }

    private void scheduleTimedChecks() {
        new android.os.Handler().postDelayed(new Runnable() {
            @Override public void run() {
            }
        }, 5000);

        new android.os.Handler().postDelayed(new Runnable() {
            @Override public void run() {
            }
        }, 10000);

        new android.os.Handler().postDelayed(new Runnable() {
            @Override public void run() {
            }
        }, 15000);
    }

    // Back navigation is disabled while connecting.
    @Override
    public void onBackPressed() {
        return;
    }

    /**
     * Called from onResume, so registration repeats on every resume.
     */
    public void registerEventListener () {
        registerListener(this);
    }

}
