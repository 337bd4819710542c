package com.quavorio.ble.jbllink.pulse2;

import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener with no-op callbacks; subclasses override the ones they need.
 */
public class MyAnimatorListener extends AnimatorListenerAdapter {
}
