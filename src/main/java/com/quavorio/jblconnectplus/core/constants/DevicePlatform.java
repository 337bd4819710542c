package com.quavorio.jblconnectplus.core.constants;

/** The chip platform of a speaker, which decides MTU and party-mode handling. */
public enum DevicePlatform {
    NORMAL, VIMICRO
}
