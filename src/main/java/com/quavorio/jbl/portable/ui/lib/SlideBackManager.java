/*
 * Hooks an activity exposes to swipe-back handling: whether sliding is allowed, edge and progress
 * callbacks, and the activity itself.
 */
package com.quavorio.jbl.portable.ui.lib;

import android.app.Activity;

public interface SlideBackManager {

    boolean supportSlideBack();

    boolean canBeSlideBack();

    void onEdgeTouched(boolean started);

    void onActivityAboutToFinish();

    Activity getSlideActivity();

    void onSliderPercent(int position, float percent);

    int getEdge();
}
