/*
 * Reads raw bytes from the model's input stream into a 512-byte buffer and passes each read on to
 * BluetoothDataManager as one frame, so a frame is whatever a single read returns. The loop stops
 * on end of stream, a zero-length read or a null stream. An IOException also stops it and is
 * logged.
 */
package com.quavorio.jblconnectplus.core.threads;

import com.quavorio.jblconnectplus.core.log.DebugLog;
import com.quavorio.jblconnectplus.engine.managers.BluetoothDataManager;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;

import java.io.IOException;
import java.io.InputStream;

/** Reads the frames a speaker sends over its Bluetooth socket until the socket closes. */
public class SpeakerResponseThread extends Thread {
    private final JBLDeviceModel model;

    public SpeakerResponseThread(JBLDeviceModel model) {
        this.model = model;
    }

    @Override
    public void run() {
        InputStream in = model.getInputStream();
        byte[] buffer = new byte[512];
        try {
            int n;
            while (in != null && (n = in.read(buffer)) > 0) {
                byte[] frame = new byte[n];
                // Copies only the n bytes read, because the next read reuses the buffer.
                System.arraycopy(buffer, 0, frame, 0, n);
                BluetoothDataManager.getInstance().onDataReceived(model, frame);
            }
        } catch (IOException e) {
            DebugLog.log("SpeakerResponseThread closed", e.getMessage());
        }
    }
}
