/*
 * Bridges the engine's speaker models to the SDK link. connect looks the speaker up in the SDK
 * scan list by MAC and registers this object as its connection listener and, when the connector is
 * a DeviceConnectImpl, as the GATT observer of its queued controller; callbacks only reach this
 * class after that. sendCommand writes raw frames out. Status, MTU and incoming-frame callbacks
 * come back as prefixed broadcasts. A disconnect during a firmware update instead arms a one-shot
 * scan listener that reconnects the speaker when its MAC shows up again.
 */
package com.quavorio.jblconnectplus.engine.managers;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import com.quavorio.jblconnectplus.core.operations.FirmwareUpdateOperation;
import com.quavorio.sdk.Command;
import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.command.BaseCommand;
import com.quavorio.sdk.connect.DeviceConnector;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.impl.connect.DeviceConnectImpl;
import com.quavorio.sdk.impl.connect.GattObserver;
import com.quavorio.sdk.impl.connect.QueuedController;
import com.quavorio.sdk.message.BaseMessage;
import com.quavorio.sdk.scan.ScanManager;
import com.quavorio.sdk.utils.DeviceProtocol;

import java.util.Collections;
import java.util.List;

/**
 * The connect-plus engine's link to its speakers, on the SDK transport: it connects the speaker
 * the SDK scan has found under a MAC address, writes classic frames to it, and reports the link
 * and every frame the speaker sends as the com.quavorio.bluetooth.le.* broadcasts
 * JBLDeviceModel listens to (extras Device_Address and EXTRA_DATA).
 */
public class BluetoothLeService implements DeviceConnector.ConnectionListener, GattObserver {
    private static final String PREFIX = "com.quavorio.bluetooth.le.";
    public static int maxReconnectCount = 3;
    private final Context context;

    public BluetoothLeService(Context context) {
        // Keeps the application context, so broadcasts sent from later callbacks hold no caller's
        // activity.
        this.context = context.getApplicationContext();
    }

    /** The scanned speaker with this MAC address (BLE address), or null. */
    public static HmDevice find(String mac) {
        // Before the SDK has a scan manager there is nothing to search, so connect and sendCommand
        // return false.
        if (DeviceMgr.INSTANCE.getScanManager() == null) return null;
        for (HmDevice d : DeviceMgr.INSTANCE.getScanManager().getDeviceList()) {
            // Matching ignores case, so "aa:bb:..." finds a speaker listed as "AA:BB:...". Entries
            // with no BLE address are skipped.
            if (d.getBleAddress() != null && d.getBleAddress().equalsIgnoreCase(mac)) return d;
        }
        return null;
    }

    private QueuedController controller(HmDevice device) {
        DeviceConnector connector = DeviceMgr.INSTANCE.getDeviceConnector(device);
        // Any other connector type yields null. Then connect registers no GATT observer, and
        // incoming frames and MTU callbacks never reach this class.
        return connector instanceof DeviceConnectImpl
                ? ((DeviceConnectImpl) connector).getConnect(device.getPreferredProtocol()) : null;
    }

    public boolean connect(String mac) {
        HmDevice device = find(mac);
        DeviceConnector connector = device == null ? null : DeviceMgr.INSTANCE.getDeviceConnector(device);
        if (connector == null) return false;
        connector.registerConnectionListener(this);
        QueuedController controller = controller(device);
        if (controller != null) controller.registerGattObserver(this);
        // For a link that is already up, the status callback is run directly, so listeners still
        // get the connected broadcasts without a new connection.
        if (device.isConnected()) {
            onStatusChanged(device, BluetoothProfile.STATE_CONNECTED, device.getPreferredProtocol());
        } else {
            connector.connect(device);
        }
        // True only means the speaker and its connector were found, not that the link is up.
        return true;
    }

    public void disconnect(String mac) {
        HmDevice device = find(mac);
        DeviceConnector connector = device == null ? null : DeviceMgr.INSTANCE.getDeviceConnector(device);
        if (connector != null) connector.disconnect(device);
    }

    /** Writes one classic frame (0xAA, command, length, payload). */
    public boolean sendCommand(String mac, byte[] frame) {
        HmDevice device = find(mac);
        DeviceConnector connector = device == null ? null : DeviceMgr.INSTANCE.getDeviceConnector(device);
        // Returns false for an unknown MAC, a connector of another type, a null frame or a speaker
        // that is not connected. The frame bytes are passed on unchanged.
        if (!(connector instanceof DeviceConnectImpl) || frame == null || !device.isConnected()) return false;
        ((DeviceConnectImpl) connector).sendCommand(device, new BaseCommand(frame) {
        }, null);
        return true;
    }

    /** The SDK link negotiates its MTU when it connects; the change is reported as it was. */
    public void requestMtu(String mac) {
        HmDevice device = find(mac);
        if (device != null && device.isConnected()) onMtuChanged(device, device.getMtu());
    }

    public void requestMtuWithRetry(String mac, int mtu) {
        requestMtu(mac);
    }

    private Intent intent(String action, HmDevice device) {
        // Device_Address is put without the prefix, while EXTRA_DATA is put with it (see
        // broadcast).
        return new Intent(PREFIX + action).putExtra("Device_Address", device.getBleAddress());
    }

    private void broadcast(String action, HmDevice device, byte[] data) {
        context.sendBroadcast(intent(action, device).putExtra(PREFIX + "EXTRA_DATA", data));
    }

    @Override
    public void onStatusChanged(HmDevice device, int status, DeviceProtocol protocol) {
        if (status == BluetoothProfile.STATE_CONNECTED) {
            // Both actions go out together; the engine hears services discovered right after
            // connected, with no separate discovery step here.
            context.sendBroadcast(intent("ACTION_GATT_CONNECTED", device));
            context.sendBroadcast(intent("ACTION_GATT_SERVICES_DISCOVERED", device));
        } else if (status == BluetoothProfile.STATE_DISCONNECTED && FirmwareUpdateOperation.isRunning()) {
            // the speaker restarts on its new firmware: the engine keeps it (a reconnect), and it
            // connects again when the scan sees it back
            context.sendBroadcast(intent("ACTION_GATT_RECONNECTED", device));
            reconnectWhenSeen(device.getBleAddress());
        } else if (status == BluetoothProfile.STATE_DISCONNECTED) {
            context.sendBroadcast(intent("ACTION_GATT_DISCONNECTED", device));
        }
    }

    private void reconnectWhenSeen(String mac) {
        // The reconnect listener only watches BLE scan results.
        List<DeviceProtocol> ble = Collections.singletonList(DeviceProtocol.PROTOCOL_BLE);
        DeviceMgr.INSTANCE.getScanManager().addScanListener(ble, new ScanManager.ScanListener() {
            @Override
            public void onScanResult(HmDevice device) {
                // Results for other speakers are ignored; the listener stays registered until this
                // MAC is seen.
                if (!mac.equalsIgnoreCase(device.getBleAddress())) return;
                // The listener is removed before connecting, so a second sighting of the same
                // speaker does not start another connect.
                DeviceMgr.INSTANCE.getScanManager().removeScanListener(ble, this);
                connect(mac);
            }

            @Override
            public void onDeviceOffline(HmDevice device) {
            }

            @Override
            public void onScanFailed(int errorCode, String message) {
            }
        }, null);
    }

    @Override
    public void onDataReceived(BaseMessage message) {
    }

    @Override
    public void onConnectChanged(HmDevice device, int status, String msg) {
    }

    @Override
    public void onMtuChanged(HmDevice device, int mtu) {
        // The EXTRA_DATA extra carries the int 0, not the mtu value received.
        context.sendBroadcast(intent("ACTION_MTU_CHANGE", device).putExtra(PREFIX + "EXTRA_DATA", 0));
    }

    @Override
    public void onCharacteristicWrite(HmDevice device, Command sentCommand, String content, int status) {
    }

    /** Every frame the speaker sends goes out as ACTION_DATA_AVAILABLE. */
    @Override
    public void onCharacteristicChanged(HmDevice device, Command receivedCommand, Command sentCommand, BaseMessage message) {
        // A callback with no received command sends nothing; otherwise the command's bytes become
        // EXTRA_DATA.
        if (receivedCommand != null) broadcast("ACTION_DATA_AVAILABLE", device, receivedCommand.data());
    }

    @Override
    public void onCharacteristicRead(HmDevice device, String content) {
    }
}
