package com.quavorio.jblconnectplus.bgservice.command;

/** Sorts the speaker's classic replies ("aa", command, length, payload; in hex) by command. */
public class DeviceCommandHandler {

    public interface FwVersionCallback {
        void onChangedMtu(int mtu);

        /** An acknowledgement (command 00). */
        void onCommandResponse(String data);

        /** The firmware version (command 42). */
        void onFWVersion(String data);

        /** Any other reply or notification. */
        void onNotificationData(String data);

        /** Device info (command 12). */
        void onDeviceInfo(String data);

        /** Usage analytics (command 82). */
        void onDataAnalysis(String data);

        /** Every reply as it came. */
        void onRawData(String data);
    }

    public static void handle(String hex, FwVersionCallback callback) {
        callback.onRawData(hex);
        if (hex.startsWith("aa42")) {
            callback.onFWVersion(hex);
        } else if (hex.startsWith("aa12")) {
            callback.onDeviceInfo(hex);
        } else if (hex.startsWith("aa00")) {
            callback.onCommandResponse(hex);
        } else if (hex.startsWith("aa82")) {
            callback.onDataAnalysis(hex);
        } else {
            callback.onNotificationData(hex);
        }
    }
}
