package com.quavorio.jblconnectplus.pinpoint;

/**
 * The app's name for the Pinpoint helper: support check and endpoint id.
 */
public class PinpointManager {
    public static PinpointHelper getInstance() {
        return PinpointHelper.getInstance();
    }
}
