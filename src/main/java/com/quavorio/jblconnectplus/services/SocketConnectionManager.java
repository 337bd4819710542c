/*
 * A lazily created single instance owns at most one RFCOMM socket at a time: connect closes any
 * earlier socket, opens a new one on a background thread and reports success or failure to the one
 * registered listener. stopConnecting and closeFailed share the socket field under the instance
 * lock.
 */
package com.quavorio.jblconnectplus.services;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/** Opens the serial (SPP) socket to a TWS speaker and tells the hub when it is connected. */
public class SocketConnectionManager {
    /**
     * The standard Serial Port Profile service UUID.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static SocketConnectionManager instance;
    private OnConnectedListener listener;
    private BluetoothSocket socket;

    public interface OnConnectedListener {
        void onConnected(boolean onConnected);
    }

    /**
     * Synchronized so concurrent first calls share one instance.
     */
    public static synchronized SocketConnectionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SocketConnectionManager();
        }
        return instance;
    }

    public void setOnConnectedListener(OnConnectedListener listener) {
        this.listener = listener;
    }

    /** Connects on a thread of its own; the listener hears the outcome. */
    public void connect(final BluetoothDevice device) {
        stopConnecting();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean connected;
                BluetoothSocket s = null;
                try {
                    s = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    // The earlier socket is closed and the new one stored under the lock, so
                    // stopConnecting from another thread can close this socket while connect() is
                    // still blocking, which makes it throw.
                    synchronized (SocketConnectionManager.this) {
                        stopConnecting();
                        socket = s;
                    }
                    s.connect();
                    connected = true;
                } catch (IOException | SecurityException e) {
                    connected = false;
                    // closeFailed clears the field only if it still holds this socket, which
                    // leaves a newer attempt's socket alone.
                    closeFailed(s);
                }
                // The listener runs on this worker thread, not on the main thread.
                if (listener != null) listener.onConnected(connected);
            }
        }).start();
    }

    private synchronized void closeFailed(BluetoothSocket s) {
        if (s == null) return;
        try {
            s.close();
        } catch (IOException ignored) {
        }
        if (socket == s) socket = null;
    }

    public synchronized void stopConnecting() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
    }
}
