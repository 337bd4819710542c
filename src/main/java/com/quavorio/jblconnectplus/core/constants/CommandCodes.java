package com.quavorio.jblconnectplus.core.constants;

import com.quavorio.jblconnectplus.utils.PacketBuilder;
import com.quavorio.sdk.utils.PacketFormat;

/** Command ids of the classic frames, and the frame last set up for sending. */
public class CommandCodes {
    public static final byte REQ_DEV_INFO = 0x11;
    /** The 3-band EQs (default and custom, with their levels) are the speaker's simple EQ. */
    public static final byte EQ_MODE = PacketFormat.REQ_SIMPLE_EQ;
    public static final byte CMD_SET_EQ = PacketFormat.SET_SIMPLE_EQ;
    public static final byte CMD_FEEDBACK_TONE = PacketFormat.SET_FEEDBACK_STATUS;
    public static final byte LIGHT_STATUS = PacketFormat.REQ_LIGHT_STATUS;
    public static final byte PARTYBOOST_SWITCH = PacketFormat.SET_LINK_MODE;

    private static byte[] command;

    public static synchronized void setCommand(byte cmd, byte[] payload) {
        command = PacketBuilder.buildPacket(cmd, payload, false);
    }

    public static synchronized byte[] getCommand() {
        return command;
    }
}
