package com.quavorio.jblconnectplus.engine.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quavorio.jblconnectplus.core.events.DeviceEvent;
import com.quavorio.jblconnectplus.core.listeners.DeviceEventListener;
import com.quavorio.jblconnectplus.core.operations.DeviceOperation;

/**
 * Hands the engine's events to the screen that registered last (one screen at a time, as the
 * screens re-register when they resume), on the main thread; keeps the running operation.
 */
public class EventBus {
    private static final EventBus INSTANCE = new EventBus();
    private final Handler main = new Handler(Looper.getMainLooper());
    private DeviceEventListener listener;
    private DeviceOperation currentOperation;
    private Context context;

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
        ConnectionManager.getInstance().watchAdapter(this.context);
    }

    public Context getContext() {
        return context;
    }

    public void register(DeviceEventListener listener) {
        this.listener = listener;
    }

    /** Drops the listener if it is still the registered one; a screen registered since keeps the events. */
    public void unregister(DeviceEventListener listener) {
        if (this.listener == listener) this.listener = null;
    }

    public void post(DeviceEvent event) {
        main.post(() -> {
            if (listener != null) listener.onDeviceEvent(event);
        });
    }

    public DeviceOperation getCurrentOperation() {
        return currentOperation;
    }

    public void setCurrentOperation(DeviceOperation operation) {
        currentOperation = operation;
    }
}
