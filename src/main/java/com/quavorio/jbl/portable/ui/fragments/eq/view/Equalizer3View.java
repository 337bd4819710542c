/*
 * Adds overloads that take a level alone and float band values, both handed on to the parent view.
 */
package com.quavorio.jbl.portable.ui.fragments.eq.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Read-only equalizer curve for the dashboard cards.
 */
public class Equalizer3View extends Equalizer2View {

    public Equalizer3View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLevel(int level) {
        // Both flags are passed as false.
        setLevel(level, false, false);
    }

    public void setValues(float[] values) {
        double[] doubles = new double[values.length];
        // Each float is widened to a double before the values are stored.
        for (int i = 0; i < values.length; i++) doubles[i] = values[i];
        setValues(doubles);
    }
}
