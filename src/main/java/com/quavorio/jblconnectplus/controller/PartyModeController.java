package com.quavorio.jblconnectplus.controller;

import android.content.Context;

/**
 * What the dashboard's party feature lists offer right now: the link, limit, stereo and channel
 * controls, the themes and light show, and whether PartyBoost and the battery saver are on.
 */
public class PartyModeController {
    private static final PartyModeController INSTANCE = new PartyModeController();
    private boolean linkVisible;
    private boolean limitVisible;
    private boolean stereoVisible;
    private boolean channelVisible;
    private boolean themesVisible;
    private boolean lightShowEnabled;
    private boolean partyBoostActive;
    private boolean batterySaver;

    public static PartyModeController getInstance() {
        return INSTANCE;
    }

    public void setLinkVisible(Context context, boolean visible) {
        linkVisible = visible;
    }

    public void setLimitVisible(Context context, boolean visible) {
        limitVisible = visible;
    }

    public void setStereoVisible(Context context, boolean visible) {
        stereoVisible = visible;
    }

    public void setChannelVisible(Context context, boolean visible) {
        channelVisible = visible;
    }

    public void setThemesVisible(Context context, boolean visible) {
        themesVisible = visible;
    }

    public void setLightShowEnabled(Context context, boolean enabled) {
        lightShowEnabled = enabled;
    }

    public void setPartyBoostActive(boolean active) {
        partyBoostActive = active;
    }

    public void setBatterySaver(boolean on) {
        batterySaver = on;
    }

    /** Stereo can be chosen while speakers are linked and the stereo control shows. */
    public boolean isStereoAvailable() {
        return linkVisible && stereoVisible && !limitVisible;
    }

    /** Party can be chosen again while the speakers play in stereo (the channel control shows). */
    public boolean isPartyAvailable() {
        return linkVisible && channelVisible;
    }

    /** The dashboard closed: nothing is offered until it shows again. */
    public void release() {
        linkVisible = limitVisible = stereoVisible = channelVisible = themesVisible = lightShowEnabled = false;
        partyBoostActive = batterySaver = false;
    }
}
