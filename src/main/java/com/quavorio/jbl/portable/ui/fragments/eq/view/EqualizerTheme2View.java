package com.quavorio.jbl.portable.ui.fragments.eq.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The custom-EQ curve on a theme-2 preset card.
 */
public class EqualizerTheme2View extends Equalizer3View {

    public EqualizerTheme2View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
