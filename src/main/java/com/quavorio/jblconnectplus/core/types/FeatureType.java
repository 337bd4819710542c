package com.quavorio.jblconnectplus.core.types;

/** Features a product may support. */
public enum FeatureType {
    BRIGHTNESS, MULTI_FUNCTION_BUTTON_SUPPORT, FIRMWARE_UPDATE_SUPPORT
}
