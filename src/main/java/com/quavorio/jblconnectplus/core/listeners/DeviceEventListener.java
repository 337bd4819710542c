package com.quavorio.jblconnectplus.core.listeners;

import com.quavorio.jblconnectplus.core.events.DeviceEvent;

/** A screen that receives the engine's events once it has registered itself. */
public interface DeviceEventListener {
    void registerListener(DeviceEventListener listener);

    void onDeviceEvent(DeviceEvent event);
}
