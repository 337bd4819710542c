/*
 * Holds the three views it is given and pushes one level into them: updateBars sets both
 * horizontal bars together, while updateVertical sets the gauge alone, so callers pick which to
 * refresh.
 */
package com.quavorio.jblconnectplus.reskin;

import android.widget.ProgressBar;

import com.quavorio.jblconnectplus.ui.customviews.EQVerticalView;

/** Shows a speaker's battery level (0-100) on the banner's two bars and its upright gauge. */
public class BatteryController {
    private final ProgressBar bar;
    private final ProgressBar barBelowName;
    private final EQVerticalView vertical;

    public BatteryController(ProgressBar bar, ProgressBar barBelowName, EQVerticalView vertical) {
        this.bar = bar;
        this.barBelowName = barBelowName;
        this.vertical = vertical;
    }

    /**
     * The level reaches setProgress unchanged, with no clamping here.
     */
    public void updateBars(int level) {
        bar.setProgress(level);
        barBelowName.setProgress(level);
    }

    public void updateVertical(int level) {
        vertical.setProgress(level);
    }
}
