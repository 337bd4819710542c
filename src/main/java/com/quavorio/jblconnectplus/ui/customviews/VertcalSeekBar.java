/*
 * SeekBar with one extra public hook, updateThumb, that makes it lay out its thumb again.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class VertcalSeekBar extends SeekBar {


    public VertcalSeekBar(Context context) {
        super(context);
    }

    public VertcalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VertcalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VertcalSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void updateThumb() {
        // Replays onSizeChanged with the current size and a 0 by 0 old size, so SeekBar recomputes
        // its thumb and track positions outside a normal layout pass.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

}
