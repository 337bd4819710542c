package com.quavorio.jbl.portable.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scroll view of ZoomScrollActivity, which only looks it up.
 */
public class ZoomScrollView extends ScrollView {

    public ZoomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
