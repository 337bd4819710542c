/*
 * Sends frames through the model's write characteristic and decodes incoming classic frames. Each
 * frame gets a header check, its payload is cut to the length byte, and a case per command stores
 * the value on the model and posts the matching event through ConnectionManager. Device-info
 * replies go on to devInfo, which picks the field by token. A model joins DeviceManager's map once
 * its characteristic is known, and bindSocket puts the socket's streams on the model for the
 * reader thread.
 */
package com.quavorio.jblconnectplus.engine.managers;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;

import com.quavorio.jblconnectplus.core.log.DebugLog;
import com.quavorio.jblconnectplus.core.types.ConnectionState;
import com.quavorio.jblconnectplus.engine.model.EQ;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.sdk.utils.DeviceRole;
import com.quavorio.sdk.utils.PacketFormat;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Writes frames to a speaker's model and reads the speaker's replies into it. */
public class BluetoothDataManager {
    private static final BluetoothDataManager INSTANCE = new BluetoothDataManager();

    public static BluetoothDataManager getInstance() {
        return INSTANCE;
    }

    public boolean sendCommand(byte[] frame, JBLDeviceModel model) {
        // False with no model, else whatever the model's write returns; operations turn this into
        // SUCCESS or FAIL.
        return model != null && model.writeCharacteristic(frame);
    }

    /** A model that has found its services joins the engine's models. */
    public void processCharacteristic(JBLDeviceModel model, BluetoothGattCharacteristic characteristic) {
        model.setReadCharacteristic(characteristic);
        // Keyed by MAC key, so a model found again replaces the earlier entry.
        DeviceManager.getInstance().getDevices().put(model.getMacKey(), model);
    }

    public void bindSocket(JBLDeviceModel model, BluetoothSocket socket) {
        try {
            model.setInputStream(socket.getInputStream());
            // If getOutputStream throws, the input stream already set stays on the model.
            model.setOutputStream(socket.getOutputStream());
        } catch (IOException e) {
            DebugLog.error("bindSocket", e);
        }
    }

    /** One classic frame from the speaker (0xAA, command, length, payload). */
    public void onDataReceived(JBLDeviceModel model, byte[] frame) {
        if (model == null || frame == null || frame.length < 3 || frame[0] != (byte) 0xAA) return;
        // The payload is the bytes after the three header bytes, at most as many as the length
        // byte says and never past the frame's end; for AA 12 05 00 C1 03 61 62, length 5 gives p
        // = 00 C1 03 61 62.
        byte[] p = Arrays.copyOfRange(frame, 3, Math.min(frame.length, 3 + (frame[2] & 0xFF)));
        ConnectionManager events = ConnectionManager.getInstance();
        switch (frame[1]) {
            case 0x12: // device info: index, token, value
                if (p.length < 3) return;
                // p[0], the index, is skipped; in the example above the token is C1 and the value
                // 03 61 62.
                devInfo(model, p[1] & 0xFF, Arrays.copyOfRange(p, 2, p.length));
                break;
            case PacketFormat.REP_VER:
                StringBuilder version = new StringBuilder();
                // Each byte becomes unpadded hex, joined with dots, so 01 0A 10 gives "1.a.10".
                for (byte b : p) version.append(version.length() > 0 ? "." : "").append(Integer.toHexString(b & 0xFF));
                model.setmFirmwareVersion(version.toString());
                model.setFirmwareVersionFound(true);
                events.postState(ConnectionState.FIRMWARE_VERSION_RECEIVED);
                break;
            case PacketFormat.RET_SIMPLE_EQ: // the EQs and which one is active
                if (p.length < 2) return;
                model.setEQ(new EQ(p));
                model.setEQReceived(true);
                events.postState(ConnectionState.RET_EQ);
                break;
            case PacketFormat.REP_FEEDBACK_STATUS:
                // Any nonzero first byte means on, and an empty payload means off; the HFP case
                // below reads its byte the same way.
                model.setFeedBackStatusRequired(p.length > 0 && p[0] != 0);
                model.setFeedBackReceived(true);
                events.postState(ConnectionState.RET_FEEDBACK_TONE_UPDATE);
                break;
            case PacketFormat.REP_HFP_STATUS:
                model.setHFPStatus(p.length > 0 && p[0] != 0);
                model.setHFPStatusReceived(true);
                events.postState(ConnectionState.RET_HFP_UPDATE);
                break;
            case PacketFormat.RET_BRIGHTNESS:
                // The first byte read unsigned, 0 to 255, or 0 when the payload is empty.
                model.setBrightness(p.length > 0 ? p[0] & 0xFF : 0);
                model.setBrightnessReceived(true);
                events.postState(ConnectionState.NOTIFY_BRIGHTNESS);
                break;
            case PacketFormat.RET_LIGHT_STATUS:
                // The light counts as off only when the first byte is 0, so an empty payload
                // leaves it marked on.
                model.setBrightnessOff(p.length > 0 && p[0] == 0);
                model.setBrightnessStatusReceived(true);
                events.postState(ConnectionState.NOTIFY_BRIGHTNESS_status);
                break;
            case PacketFormat.RET_LINK_MODE:
            case 0x16: // party role
                // Both the link-mode reply and 0x16 set the role from the first byte, and neither
                // posts an event.
                if (p.length > 0) model.setRole(DeviceRole.getRole(p[0]));
                break;
            default:
                DebugLog.log("BluetoothDataManager frame", Integer.toHexString(frame[1] & 0xFF));
        }
    }

    private void devInfo(JBLDeviceModel model, int token, byte[] value) {
        // Every value here has at least one byte, because onDataReceived needs three payload bytes
        // before calling, so reading value[0] stays in range.
        switch (token) {
            case 0xC1: // name, length first
                // The stated length is capped to the bytes present: value 03 61 62 says 3 but
                // holds 2, giving "ab".
                model.setDeviceName(new String(value, 1, Math.min(value[0] & 0xFF, value.length - 1), StandardCharsets.UTF_8));
                break;
            case 0x42: // product id
                // Two bytes give four lowercase hex digits, so 1F 28 gives "1f28".
                if (value.length >= 2) model.setProductId(String.format("%02x%02x", value[0], value[1]));
                break;
            case 0x43: // model id
                model.setModelId(String.format("%02x", value[0]));
                break;
            case 0x44: // battery: level, top bit charging
                model.setChargingState((value[0] & 0x80) != 0);
                // The low seven bits are the percent, so B2 gives charging at 50 percent.
                model.setBatteryPercent(value[0] & 0x7F);
                // the first after connecting completes the device info, which the app acknowledges
                // (the speaker answers that with its device info once more: no new acknowledgement)
                if (!model.isRetDevInfosFound()) {
                    model.setReceiveDevInfoByCmd(true);
                    model.setBatteryInfoFound(true);
                }
                break;
            case 0x46: // audio channel: 0 both, 1 left, 2 right
                // Any value other than 1 or 2 leaves no channel (null).
                model.setLeftRightNoneChannel(value[0] == 1 ? "LEFT_CHANNEL" : value[0] == 2 ? "RIGHT_CHANNEL" : null);
                break;
            default:
                break;
        }
    }
}
