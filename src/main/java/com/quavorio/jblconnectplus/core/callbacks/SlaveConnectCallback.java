package com.quavorio.jblconnectplus.core.callbacks;

/** Told whether a speaker asked to join has connected. */
public interface SlaveConnectCallback {
    void onResult(boolean connected);
}
