/*
 * Shows one of three tip panels (turn on Bluetooth, pair, connecting) and polls Bluetooth state
 * while the fragment is shown. show starts a timer whose ticks run checkBLEStatus on the UI
 * thread; onPause and showConnectingView cancel it, and a null mTimer means polling has stopped.
 * Each tick picks a panel from the adapter state and the list of connected A2DP devices. When
 * exactly one device is connected and no connection is under way, it builds a DeviceModel for that
 * device and asks MainActivity.deviceSettings to connect.
 */
package com.quavorio.ble.jbllink.fragments;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quavorio.ble.jbllink.MainActivity;
import com.quavorio.ble.jbllink.business.LinkedDeviceControl;
import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.bluetooth.BluetoothHelper;
import com.quavorio.ble.jbllink.controls.UCConnectingDeviceTips;
import com.quavorio.ble.jbllink.controls.UCOpenBluetoothTips;
import com.quavorio.ble.jbllink.controls.UCPairBluetoothTips;
import com.quavorio.ble.jbllink.models.DeviceModel;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainFragment extends BaseFragment {
    UCPairBluetoothTips ucPairBluetoothTips;
    UCOpenBluetoothTips ucOpenBluetoothTips;
    UCConnectingDeviceTips ucConnectingBLETips;
    EditText etFragmentMainLog;
    boolean bBluetoothEnabled = true;
    /**
     * Non-null only while polling. It is checked inside the tick and in the A2DP callback, so
     * callbacks that arrive after cancelTimer leave the panels alone.
     */
    Timer mTimer = null;
    // 创建一个Handler
    Handler handler = new Handler();

    public void setTimer() {
        // A second show call does not start another timer while one is running.
        if (mTimer == null) {
            mTimer = new Timer();
            TimerTask mTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, so the view work is moved to the
                    // UI thread.
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public synchronized void run() {
                            // Skips ticks while the fragment is hidden or detached, without
                            // stopping the timer.
                            if (!isVisible()) {
                                return;
                            }
                            checkBLEStatus();
                        }

                    });
                }

            };
            // First check after 1000 ms, then every 1500 ms.
            mTimer.schedule(mTask, 1000, 1500);
        }
    }

    private void cancelTimer() {
        if (mTimer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is cleared and setTimer
            // creates a new one.
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void showConnectingView() {
        // Polling stops first so a later tick cannot switch the connecting panel back.
        cancelTimer();
        ucOpenBluetoothTips.setVisibility(View.GONE);
        ucPairBluetoothTips.setVisibility(View.GONE);
        ucConnectingBLETips.setVisibility(View.VISIBLE);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        cancelTimer();
        super.onPause();
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void show() {
        // Polling starts before the view is made visible; the first tick is still 1000 ms away.
        setTimer();
        super.show();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        init(view);
        return view;
    }

    private void init(final View view) {
        ucPairBluetoothTips = (UCPairBluetoothTips) view.findViewById(R.id.ucPairBluetoothTips);
        ucOpenBluetoothTips = (UCOpenBluetoothTips) view.findViewById(R.id.ucOpenBluetoothTips);
        ucConnectingBLETips = (UCConnectingDeviceTips) view.findViewById(R.id.ucConnectingBLETips);
        etFragmentMainLog = (EditText) view.findViewById(R.id.etFragmentMainLog);


    }

    /**
     * Safe to call from any thread because the update is posted through handler; etFragmentMainLog
     * must already be set by onCreateView.
     */
    public void showLog(String log) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                etFragmentMainLog.setText(log);
            }
        });
    }

    public void resetStatus() {
        // Unlike checkBLEStatus, this looks only at the adapter and shows the pair panel whenever
        // Bluetooth is on, without asking A2DP.
        bBluetoothEnabled = BluetoothHelper.isBluetoothEnabled();
        if (!bBluetoothEnabled) {
            ucOpenBluetoothTips.setVisibility(View.VISIBLE);
            ucPairBluetoothTips.setVisibility(View.GONE);
            ucConnectingBLETips.setVisibility(View.GONE);
        }else{
            ucOpenBluetoothTips.setVisibility(View.GONE);
            ucPairBluetoothTips.setVisibility(View.VISIBLE);
            ucConnectingBLETips.setVisibility(View.GONE);
        }
    }

    private void checkBLEStatus() {
        // Returns early if the timer was cancelled between posting this tick and running it.
        if (mTimer == null) {
            return;
        }
        bBluetoothEnabled = BluetoothHelper.isBluetoothEnabled();
        if (!bBluetoothEnabled) {
            if (mTimer != null) {
                ucOpenBluetoothTips.setVisibility(View.VISIBLE);
                ucPairBluetoothTips.setVisibility(View.GONE);
                ucConnectingBLETips.setVisibility(View.GONE);
            }
        } else {// already opened
            // While the connected flag is set, the pair panel is shown first; the A2DP result
            // below may then replace it.
            if(MainActivity.deviceSettings.isDeviceConnected){
                if (mTimer == null) {
                    return;
                }
                ucOpenBluetoothTips.setVisibility(View.GONE);
                ucPairBluetoothTips.setVisibility(View.VISIBLE);
                ucConnectingBLETips.setVisibility(View.GONE);
            }

            //request the A2DP profile.
            BluetoothHelper.getA2DPProfileProxy(mActivity, new BluetoothProfile.ServiceListener() {

                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    List<BluetoothDevice> deviceList = proxy.getConnectedDevices();
                    // The device list is read before the proxy is closed, and the proxy is closed
                    // on every callback.
                    BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
                    // Zero devices shows the pair panel. Exactly one shows the connecting panel
                    // and may start a connect. Two or more leave the panels unchanged.
                    if (deviceList.size() == 0) {
                        if (mTimer != null) {
                            ucOpenBluetoothTips.setVisibility(View.GONE);
                            ucPairBluetoothTips.setVisibility(View.VISIBLE);
                            ucConnectingBLETips.setVisibility(View.GONE);
                        }
                    } else if (deviceList.size() == 1) {
                        // Panels are changed only when the current state differs from
                        // connecting-only.
                        if (!ucConnectingBLETips.isShown() || ucOpenBluetoothTips.isShown() || ucPairBluetoothTips.isShown()) {
                            if (mTimer == null) {
                                return;
                            }
                            ucOpenBluetoothTips.setVisibility(View.GONE);
                            ucPairBluetoothTips.setVisibility(View.GONE);
                            ucConnectingBLETips.setVisibility(View.VISIBLE);
                        }

                        // Each tick would otherwise call connect again (and replace the main
                        // speaker's model) while a connection is in progress or open.
                        if(MainActivity.deviceSettings.isConnectingDevice || LinkedDeviceControl.isConnected()){
                            return;
                        }
                        // The single connected A2DP device becomes the main device model.
                        BluetoothDevice device = deviceList.get(0);
                        DeviceModel deviceModel = new DeviceModel();
                        deviceModel.Device = device;
                        deviceModel.devInfo.DeviceName = device.getName();
                        deviceModel.isMainDevice = true;
                        deviceModel.showAnimation = true;
                        deviceModel.showDownloadIcon = false;
                        deviceModel.devInfo.BatteryPower = 60;
                        // getAddress gives six colon-separated pairs, so this yields twelve
                        // lowercase characters with no separators.
                        deviceModel.devInfo.Mac = device.getAddress().toLowerCase().replace(":", "");
                        deviceModel.timestamp = System.currentTimeMillis();
                        MainActivity.mainDeviceModel = deviceModel;
                        // Cleared before connect; while it stays false, later ticks skip the
                        // pair-panel branch above.
                        MainActivity.deviceSettings.isDeviceConnected = false;
                        MainActivity.deviceSettings.connect(deviceModel);
                    }
                }

                @Override
                public void onServiceDisconnected(int profile) {
                    Log.i("hello", "a2dp onServiceDisconnected");
                }
            });
        }
    }


}
