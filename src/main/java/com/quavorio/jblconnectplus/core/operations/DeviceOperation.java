package com.quavorio.jblconnectplus.core.operations;

import android.content.Context;

import com.quavorio.jblconnectplus.core.events.DeviceEvent;
import com.quavorio.jblconnectplus.core.types.ConnectionState;

import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;

/** A job the engine runs on a speaker, on a thread of its own, until it ends or is cancelled. */
public abstract class DeviceOperation {
    private Thread thread;
    protected volatile boolean cancelled;
    private DeviceEvent listener;

    protected abstract void run(JBLDeviceModel model);

    /** Runs operation on the model (the context is the app's; the engine needs no other). */
    public void execute(Context context, DeviceOperation operation, JBLDeviceModel model) {
        cancelled = false;
        Thread t = new Thread(() -> operation.run(model), operation.getClass().getSimpleName());
        setThread(t);
        t.start();
    }

    /** The screen's listener, told SUCCESS or FAIL as the operation's frame reaches the speaker or not. */
    public void setListener(DeviceEvent listener) {
        this.listener = listener;
    }

    protected void report(boolean sent) {
        if (listener != null) listener.onStateChanged(sent ? ConnectionState.SUCCESS : ConnectionState.FAIL);
    }

    public void cancel() {
        cancelled = true;
    }

    public Thread getThread() {
        return thread;
    }

    public void setThread(Thread thread) {
        this.thread = thread;
    }
}
