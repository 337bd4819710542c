/*
 * Each header command with its 16-bit id, read alike through the public field or getCommandID; ids
 * 0x00xx carry device info, 0x01xx OTA and 0x02xx analytics.
 */
package com.quavorio.sdk.protocol4.cmd.imp;

/** The command id in the protocol-4 header (bytes 2-3, little-endian). */
public enum HeaderCommandID {
    GET_DEVICE_INFO_0001(0x0001),
    SET_DEVICE_INFO_0002(0x0002),
    NOTIFICATION_TO_APP_0003(0x0003),
    START_OTA(0x0101),
    STOP_OTA(0x0102),
    SEND_OTA(0x0103),
    OTA_NOTIFICATION(0x0104),
    GET_DEVICE_ANALYTICS_DATA_0201(0x0201),
    CLEAN_DEVICE_ANALYTICS_DATA_02FF(0x02FF);

    public final int commandID;

    HeaderCommandID(int commandID) {
        this.commandID = commandID;
    }

    public int getCommandID() {
        return commandID;
    }
}
