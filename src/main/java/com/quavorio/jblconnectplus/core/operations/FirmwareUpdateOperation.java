package com.quavorio.jblconnectplus.core.operations;

/**
 * A firmware update in progress on the main speaker; while one is the current operation the
 * engine treats link drops as part of the update.
 */
public abstract class FirmwareUpdateOperation extends DeviceOperation {
    private static volatile boolean running;

    public static boolean isRunning() {
        return running;
    }

    public static void setRunning(boolean isRunning) {
        running = isRunning;
    }
}
