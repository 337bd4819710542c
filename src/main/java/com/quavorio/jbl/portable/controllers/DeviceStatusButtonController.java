/*
 * Lazily created singleton that holds device feature flags and a map from view names to
 * RecycleButtons. The party, stereo and light show setters store their flag and then update the
 * button registered under that feature's localized resource string. For example,
 * setPartyButtonEnable(context, false) leaves partyState false and the party button disabled and
 * unselected. Disabling party or stereo also clears its selected state. After clear() or
 * setInstance(null), the next getInstance builds a fresh object with every flag false and no
 * buttons registered.
 */
package com.quavorio.jbl.portable.controllers;

import android.content.Context;

import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.customviews.RecycleButton;

import java.util.HashMap;
import java.util.Map;

public class DeviceStatusButtonController {

    /**
     * Declared volatile so that the double-checked locking in getInstance publishes only a fully
     * constructed object to other threads.
     */
    private static volatile DeviceStatusButtonController instance;
    /**
     * Keys must equal the strings the setters look up with context.getString, or those setters
     * will not find the button.
     */
    private Map<String, RecycleButton> recycleBtns;

    /**
     * These flags, like bassboost, battery saver and sleep time, are plain fields with no button
     * attached.
     */
    private boolean powerState;
    private boolean partyBoostState;
    private boolean btlistState;
    private boolean partyState;
    private boolean isPartyButtonEnable;
    private boolean isStereoButtonEnable;
    private boolean isLightShowButtonEnable;
    private boolean StereoState;
    private boolean bassboostState;
    private boolean batterySaverState;
    private boolean sleepTimeState;

    private DeviceStatusButtonController() {
        recycleBtns = new HashMap<>();
    }

    public static DeviceStatusButtonController getInstance() {
        if (instance == null) {
            synchronized (DeviceStatusButtonController.class) {
                if (instance == null) {
                    instance = new DeviceStatusButtonController();
                }
            }
        }
        return instance;
    }

    /**
     * Only drops the static reference; callers still holding the old object keep using it and its
     * buttons.
     */
    public void clear() {
        instance = null;
    }

    /**
     * A null name or button is ignored, and a second button under the same name replaces the
     * first.
     */
    public void addBtnIntoController(String viewName, RecycleButton recycleBtn) {
        if (recycleBtn != null && viewName != null) {
            recycleBtns.put(viewName, recycleBtn);
        }
    }

    /**
     * Returns null for a name that was never registered.
     */
    public RecycleButton getSpecificButton(String viewName) {
        return recycleBtns.get(viewName);
    }

    public boolean isPowerState() {
        return powerState;
    }

    public void setPowerState(boolean powerState) {
        this.powerState = powerState;
    }

    public boolean isPartyBoostState() {
        return partyBoostState;
    }

    public void setPartyBoostState(boolean partyBoostState) {
        this.partyBoostState = partyBoostState;
    }

    public boolean isBtlistState() {
        return btlistState;
    }

    public void setBtlistState(boolean btlistState) {
        this.btlistState = btlistState;
    }

    public boolean isPartyState() {
        return partyState;
    }

    public boolean isPartyButtonEnable() {
        return isPartyButtonEnable;
    }

    public boolean isStereoButtonEnable() {
        return isStereoButtonEnable;
    }

    /**
     * The flag is stored before the button is touched. When disabling, setPartyState(false) also
     * deselects the button, so it is never left selected while disabled.
     */
    public void setPartyButtonEnable(Context context, boolean partyButtonEnable) {
        isPartyButtonEnable = partyButtonEnable;
        if (!partyButtonEnable) {
            setPartyState(context, false);
        }
        RecycleButton partyBtn = getSpecificButton(context.getString(R.string.party_mode));
        if (partyBtn != null) {
            partyBtn.setEnable(partyButtonEnable);
        }
    }

    /**
     * Mirrors the party logic for the stereo flag and the button registered under the stereo_mode
     * string.
     */
    public void setStereoButtonEnable(Context context, boolean stereaButtonEnable) {
        isStereoButtonEnable = stereaButtonEnable;
        if (!stereaButtonEnable) {
            setStereoState(context, false);
        }
        RecycleButton partyBtn = getSpecificButton(context.getString(R.string.stereo_mode));
        if (partyBtn != null) {
            partyBtn.setEnable(stereaButtonEnable);
        }
    }

    public boolean isLightShowButtonEnable() {
        return isLightShowButtonEnable;
    }

    /**
     * Unlike party and stereo, disabling the light show leaves any selection untouched.
     */
    public void setLightShowButtonEnable(Context context, boolean lightshowButtonEnable) {
        isLightShowButtonEnable = lightshowButtonEnable;
        RecycleButton lightshowBtn = getSpecificButton(context.getString(R.string.light_show));
        if (lightshowBtn != null) {
            lightshowBtn.setEnable(lightshowButtonEnable);
        }
    }

    /**
     * The flag is stored even if no button is registered yet, and addBtnIntoController does not
     * resync a button added later.
     */
    public void setPartyState(Context context, boolean partyState) {
        this.partyState = partyState;
        RecycleButton partyBtn = getSpecificButton(context.getString(R.string.party_mode));
        if (partyBtn != null) {
            partyBtn.setSelected(partyState);
        }
    }

    public boolean isStereoState() {
        return StereoState;
    }

    public void setStereoState(Context context, boolean stereoState) {
        StereoState = stereoState;
        RecycleButton stereoBtn = getSpecificButton(context.getString(R.string.stereo_mode));
        if (stereoBtn != null) {
            stereoBtn.setSelected(StereoState);
        }
    }

    public boolean isBassboostState() {
        return bassboostState;
    }

    public void setBassboostState(boolean bassboostState) {
        this.bassboostState = bassboostState;
    }

    public boolean isBatterySaverState() {
        return batterySaverState;
    }

    public void setBatterySaverState(boolean batterySaverState) {
        this.batterySaverState = batterySaverState;
    }

    public boolean isSleepTimeState() {
        return sleepTimeState;
    }

    public void setSleepTimeState(boolean sleepTimeState) {
        this.sleepTimeState = sleepTimeState;
    }

    /**
     * Replaces the singleton without locking, and passing null has the same effect as clear().
     */
    public static void setInstance(DeviceStatusButtonController instance) {
        DeviceStatusButtonController.instance = instance;
    }
}
