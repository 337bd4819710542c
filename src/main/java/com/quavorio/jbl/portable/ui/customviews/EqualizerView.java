/*
 * Adapts a double-based equalizer view to whole numbers. Values going in are widened to double,
 * and values coming back to the listener are cut to int. The constructor sets the three band
 * titles. setListener wraps the caller's int listener in a parent listener that forwards each of
 * the four callbacks.
 */
package com.quavorio.jbl.portable.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;

import com.quavorio.jbl.portable.ui.fragments.eq.view.Equalizer2View;

/**
 * Three-band (bass, mid, treble) equalizer with whole-number values.
 */
public class EqualizerView extends Equalizer2View {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(int[] progress, boolean fromUser);

        void onSeekBlock();

        void onStartTrackingTouch();

        void onStopTrackingTouch(int currentIndex, int[] progress);
    }

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTitles(new String[]{"BASS", "MID", "TREBLE"});
    }

    public void setLevel(int level) {
        setLevel(level, false, false);
    }

    /**
     * Each int widens exactly, so {3, -2, 0} becomes {3.0, -2.0, 0.0}, and the array length is
     * kept.
     */
    public void setValues(int[] values) {
        double[] doubles = new double[values.length];
        for (int i = 0; i < values.length; i++) doubles[i] = values[i];
        setValues(doubles);
    }

    /**
     * The cast truncates toward zero, so 2.7 becomes 2 and -2.7 becomes -2; values are not
     * rounded.
     */
    private static int[] toInts(double[] values) {
        int[] ints = new int[values.length];
        for (int i = 0; i < values.length; i++) ints[i] = (int) values[i];
        return ints;
    }

    /**
     * Each wrapper callback converts any progress array with toInts before forwarding it. A null
     * listener is accepted here and only fails when a callback fires inside the wrapper.
     */
    public void setListener(final OnSeekBarChangeListener listener) {
        setListener(new Equalizer2View.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(double[] progress, boolean fromUser) {
                listener.onProgressChanged(toInts(progress), fromUser);
            }

            @Override
            public void onSeekBlock() {
                listener.onSeekBlock();
            }

            @Override
            public void onStartTrackingTouch() {
                listener.onStartTrackingTouch();
            }

            @Override
            public void onStopTrackingTouch(int currentIndex, double[] progress) {
                listener.onStopTrackingTouch(currentIndex, toInts(progress));
            }
        });
    }
}
