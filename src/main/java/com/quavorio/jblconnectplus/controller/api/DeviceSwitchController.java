package com.quavorio.jblconnectplus.controller.api;

/** The left/right swap control of a stereo pair. */
public interface DeviceSwitchController {
    /** Back to its resting look after a swap was sent. */
    void reset();
}
