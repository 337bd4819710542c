package com.quavorio.jblconnectplus.constants;

public class AppConstants {
    /** Set once a speaker has been shown as the main device. */
    public static final String PREF_LAST_MAIN_DEVICE = "PREF_LAST_MAIN_DEVICE";
}
