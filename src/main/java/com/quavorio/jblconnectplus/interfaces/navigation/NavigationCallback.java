package com.quavorio.jblconnectplus.interfaces.navigation;

/** A screen that can hand over to the speaker's dashboard. */
public interface NavigationCallback {
    void navigateToDashboard();
}
