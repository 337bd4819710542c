package com.quavorio.jblconnectplus.core.events;

import com.quavorio.jblconnectplus.core.operations.DeviceOperation;
import com.quavorio.jblconnectplus.core.types.ConnectionState;

/**
 * One event of the speaker engine; an operation's listener is a DeviceEvent whose
 * onStateChanged receives the operation's result.
 */
public class DeviceEvent {
    protected ConnectionState state;
    protected DeviceOperation operation;
    /** What raised the event (e.g. "isBLEConnected"); null when not given. */
    protected String from;

    public DeviceEvent() {
    }

    public DeviceEvent(ConnectionState state) {
        this.state = state;
    }

    public DeviceEvent(ConnectionState state, String from) {
        this.state = state;
        this.from = from;
    }

    public String getFrom() {
        return from;
    }

    public ConnectionState getType() {
        return state;
    }

    public void onStateChanged(ConnectionState state) {
        this.state = state;
    }

    public DeviceOperation getOperation() {
        return operation;
    }

    public void setOperation(DeviceOperation operation) {
        this.operation = operation;
    }
}
