/*
 * Maps device light-animation themes between numeric ids and names, and picks which themes a
 * Pulse2Device offers. getAnimationList decides from the device's firmware string and MCU version.
 * getAnimationId and getAnimationType convert a chosen name to its id and back, and they are
 * inverses for the ten named themes. Unrecognised input falls back to PulseTheme_None (-1) or
 * animation_None.
 */
package com.quavorio.ble.jbllink.pulse2;

import android.text.TextUtils;

import com.quavorio.sdk.device.Pulse2Device;

import java.util.ArrayList;

public class AnimationHelper {
    /**
     * Theme ids run from 0 to 9, with -1 meaning no theme; each id pairs with the animation_ name
     * that has the same suffix.
     */
    public final static int PulseTheme_None = -1;
    public final static int PulseTheme_Firework = 0;
    public final static int PulseTheme_Traffic = 1;
    public final static int PulseTheme_Star = 2;
    public final static int PulseTheme_Wave = 3;
    public final static int PulseTheme_Firefly = 4;
    public final static int PulseTheme_Rain = 5;
    public final static int PulseTheme_Fire = 6;
    public final static int PulseTheme_Canvas = 7;
    public final static int PulseTheme_Hourglass = 8;
    public final static int PulseTheme_Equalizer = 9;
    /**
     * Returned by getAnimationType for an id that matches no theme.
     */
    public static final String animation_None = "";
    public static final String animation_Firework = "Firework";
    public static final String animation_Traffic = "Traffic";
    public static final String animation_Star = "Star";
    public static final String animation_Wave = "Wave";
    public static final String animation_Firefly = "Firefly";
    public static final String animation_Rain = "Rain";
    public static final String animation_Fire = "Fire";
    public static final String animation_Canvas = "Canvas";
    public static final String animation_Hourglass = "Hourglass";
    public static final String animation_Equalizer = "Equalizer";

    /**
     * Returns the themes in display order. The list is empty when there is no device or its
     * firmware version string is null or empty, so callers get an empty list rather than null.
     */
    public static ArrayList<String> getAnimationList(Pulse2Device dev) {
        ArrayList<String> listAnimation = new ArrayList<String>();
        if (dev == null || TextUtils.isEmpty(dev.getFirmwareVer())) {
            return listAnimation;
        }
        // MCU version 0x3E or lower gets eight themes without Equalizer and Wave. Anything higher,
        // e.g. 0x3F, gets those two first, followed by the same eight in the same order.
        int mcu = dev.getMcuVersion();
        if (mcu <= 0x3E) {
            listAnimation.add(AnimationHelper.animation_Fire);
            listAnimation.add(AnimationHelper.animation_Rain);
            listAnimation.add(AnimationHelper.animation_Firefly);
            listAnimation.add(AnimationHelper.animation_Star);
            listAnimation.add(AnimationHelper.animation_Firework);
            listAnimation.add(AnimationHelper.animation_Hourglass);
            listAnimation.add(AnimationHelper.animation_Traffic);
            listAnimation.add(AnimationHelper.animation_Canvas);
        } else {
            listAnimation.add(AnimationHelper.animation_Equalizer);
            listAnimation.add(AnimationHelper.animation_Wave);
            listAnimation.add(AnimationHelper.animation_Fire);
            listAnimation.add(AnimationHelper.animation_Rain);
            listAnimation.add(AnimationHelper.animation_Firefly);
            listAnimation.add(AnimationHelper.animation_Star);
            listAnimation.add(AnimationHelper.animation_Firework);
            listAnimation.add(AnimationHelper.animation_Hourglass);
            listAnimation.add(AnimationHelper.animation_Traffic);
            listAnimation.add(AnimationHelper.animation_Canvas);
        }
        return listAnimation;
    }



    /**
     * Matching is whole-string and case-insensitive, so "fire" yields 6 and does not match
     * Firework, while an unrecognised name yields -1. The argument must be non-null, since
     * equalsIgnoreCase is called on it.
     */
    public static int getAnimationId(String animation) {
        if (animation.equalsIgnoreCase(AnimationHelper.animation_Firework)) {
            return PulseTheme_Firework;
        } else if (animation.equalsIgnoreCase(AnimationHelper.animation_Traffic)) {
            return PulseTheme_Traffic;
        } else if (animation.equalsIgnoreCase(AnimationHelper.animation_Star)) {
            return PulseTheme_Star;
        } else if (animation.equalsIgnoreCase(AnimationHelper.animation_Wave)) {
            return PulseTheme_Wave;
        } else if (animation.equalsIgnoreCase(AnimationHelper.animation_Firefly)) {
            return PulseTheme_Firefly;
        } else if (animation.equalsIgnoreCase(AnimationHelper.animation_Rain)) {
            return PulseTheme_Rain;
        } else if (animation.equalsIgnoreCase(AnimationHelper.animation_Fire)) {
            return PulseTheme_Fire;
        } else if (animation.equalsIgnoreCase(AnimationHelper.animation_Canvas)) {
            return PulseTheme_Canvas;
        } else if (animation.equalsIgnoreCase(AnimationHelper.animation_Hourglass)) {
            return PulseTheme_Hourglass;
        } else if (animation.equalsIgnoreCase(AnimationHelper.animation_Equalizer)) {
            return PulseTheme_Equalizer;
        }
        return PulseTheme_None;
    }

    /**
     * Reverses getAnimationId: 6 gives "Fire", and -1 or any id outside 0 to 9 gives
     * animation_None. Names come back in the constants' capitalisation, so a round trip normalises
     * case, e.g. "rain" → 5 → "Rain".
     */
    public static String getAnimationType(int id) {
        if (id == PulseTheme_Firework) {
            return AnimationHelper.animation_Firework;
        } else if (id == PulseTheme_Traffic) {
            return AnimationHelper.animation_Traffic;
        } else if (id == PulseTheme_Star) {
            return AnimationHelper.animation_Star;
        } else if (id == PulseTheme_Wave) {
            return AnimationHelper.animation_Wave;
        } else if (id == PulseTheme_Firefly) {
            return AnimationHelper.animation_Firefly;
        } else if (id == PulseTheme_Rain) {
            return AnimationHelper.animation_Rain;
        } else if (id == PulseTheme_Fire) {
            return AnimationHelper.animation_Fire;
        } else if (id == PulseTheme_Canvas) {
            return AnimationHelper.animation_Canvas;
        } else if (id == PulseTheme_Hourglass) {
            return AnimationHelper.animation_Hourglass;
        } else if (id == PulseTheme_Equalizer) {
            return AnimationHelper.animation_Equalizer;
        }
        return animation_None;
    }

}
