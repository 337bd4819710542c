/*
 * Manages one LE GATT connection. initialize() must succeed before connect(), which opens the
 * link; the callback then starts service discovery on connect and forwards state changes to the
 * connection listener. enableNotification(), requestMtu() and write() work only after services are
 * found, because each first looks up the control service. Notifications and MTU changes then reach
 * the data listener. Every callback is ignored unless it comes from the current gatt field, so a
 * connection that disconnect() has dropped reports nothing more.
 */
package com.quavorio.jblconnectplus.bgservice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.quavorio.sdk.impl.connect.GattController;

/**
 * One GATT connection to a speaker's control service, on Android's BluetoothGatt: it connects,
 * discovers the services, writes frames to the write characteristic and hands on what the speaker
 * notifies.
 */
public class GattConnectionManager {

    /** The connection's state changes and discovered services. */
    public interface GattConnectionListener {
        void onConnectionStateChange(BluetoothGatt gatt, int status, int newState);

        void onServicesDiscovered(int status);

        /**
         * The value passed as newState is the negotiated MTU, because the callback forwards it in
         * that position.
         */
        void onMtuChanged(BluetoothGatt gatt, int status, int newState);
    }

    /** The negotiated MTU and the speaker's notifications. */
    public interface DataListener {
        void onMtuChanged(int mtu);

        void onDataReceived(byte[] data);
    }

    private final Context context;
    private BluetoothAdapter adapter;
    /**
     * This is the single connection this manager answers for. Null means there is no connection,
     * so lookups, writes and MTU requests fail and any late callbacks are dropped.
     */
    private BluetoothGatt gatt;
    private GattConnectionListener listener;
    private DataListener dataListener;

    public GattConnectionManager(Context context) {
        // Only the application context is kept, because the connection and service lookups may
        // outlive the caller's Activity.
        this.context = context.getApplicationContext();
    }

    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
        return adapter != null;
    }

    public void setListener(GattConnectionListener listener) {
        this.listener = listener;
    }

    public void setDataListener(DataListener dataListener) {
        this.dataListener = dataListener;
    }

    public boolean connect(String address) {
        if (adapter == null || address == null) {
            return false;
        }
        // autoConnect false makes a direct attempt, and TRANSPORT_LE forces a BLE link. A true
        // return only means the attempt started; the outcome arrives later in
        // onConnectionStateChange.
        gatt = adapter.getRemoteDevice(address).connectGatt(context, false, callback, android.bluetooth.BluetoothDevice.TRANSPORT_LE);
        return gatt != null;
    }

    /** The app ends the connection: no state change is reported for it. */
    public void disconnect(String address) {
        // The field is cleared before disconnect() and close(), so any callback from the closing
        // connection fails the g != gatt check and listeners hear nothing. A different address,
        // compared ignoring case, leaves the connection alone.
        BluetoothGatt closing = gatt;
        if (closing != null && closing.getDevice().getAddress().equalsIgnoreCase(address)) {
            gatt = null;
            closing.disconnect();
            closing.close();
        }
    }

    public boolean requestMtu(int mtu) {
        // The result is only whether the request was queued; the MTU itself comes back through
        // onMtuChanged.
        return gatt != null && gatt.requestMtu(mtu);
    }

    /** Turns the speaker's notifications on (the notify characteristic and its client configuration). */
    @SuppressWarnings("deprecation")
    public boolean enableNotification() {
        BluetoothGattCharacteristic notify = characteristic(GattController.NOTIFY_UUID);
        // gatt is non-null here, since a characteristic was found through it.
        if (notify == null || !gatt.setCharacteristicNotification(notify, true)) {
            return false;
        }
        BluetoothGattDescriptor config = notify.getDescriptor(GattController.CLIENT_CONFIG_UUID);
        if (config == null) {
            return false;
        }
        // setCharacteristicNotification only changes routing on the phone. Writing the client
        // configuration descriptor is what tells the speaker to start notifying.
        config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return gatt.writeDescriptor(config);
    }

    @SuppressWarnings("deprecation")
    public boolean write(byte[] frame) {
        BluetoothGattCharacteristic write = characteristic(GattController.WRITE_UUID);
        if (write == null) {
            return false;
        }
        write.setValue(frame);
        // Android runs one GATT operation at a time, so this can return false while a descriptor
        // write or an earlier write is still pending.
        return gatt.writeCharacteristic(write);
    }

    private BluetoothGattCharacteristic characteristic(java.util.UUID uuid) {
        // This returns null before service discovery finishes or after disconnect, which makes
        // every caller report false.
        BluetoothGattService service = gatt == null ? null : gatt.getService(GattController.SERVICE_UUID);
        return service == null ? null : service.getCharacteristic(uuid);
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (g != gatt) {
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Discovery is started here, on each connect, before the listener hears of the
                // state change.
                g.discoverServices();
            }
            if (listener != null) {
                listener.onConnectionStateChange(g, status, newState);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (g == gatt && listener != null) {
                listener.onServicesDiscovered(status);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            if (g != gatt) {
                return;
            }
            if (listener != null) {
                // The callback's (mtu, status) order is swapped into the listener's (status,
                // newState) order.
                listener.onMtuChanged(g, status, mtu);
            }
            if (dataListener != null) {
                dataListener.onMtuChanged(mtu);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            if (g == gatt && dataListener != null) {
                dataListener.onDataReceived(value);
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Older platforms call this two-argument form, which reads the value off the
            // characteristic and goes through the same filtered path.
            onCharacteristicChanged(g, characteristic, characteristic.getValue());
        }
    };
}
