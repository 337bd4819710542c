package com.quavorio.sdk;

import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.message.BaseMessage;

public interface Command {
    byte[] getPayload();

    void setPayload(byte[] payload);

    /**
     * payloadLen is always derived from the payload's size, and is 0 when it is null; assigning
     * payloadLen has no effect.
     */
    default int getPayloadLen() {
        return getPayload() != null ? getPayload().length : 0;
    }

    default void setPayloadLen(int value) {
    }

    byte getIdentifier();

    void setIdentifier(byte identifier);

    byte getCommand();

    void setCommand(byte command);

    Command next();

    boolean hasNext();

    boolean isFinished();

    boolean isChangeCommand();

    byte[] data();

    String dataHexString();

    BaseMessage onReceive(HmDevice device, Command receivedCommand);

    void setExtraInfo(String key, Object info);

    Object getExtraInfo(String key);

    boolean isDfuCommand();
}
