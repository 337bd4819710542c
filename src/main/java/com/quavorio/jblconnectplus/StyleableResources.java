package com.quavorio.jblconnectplus;

import com.quavorio.ble.jbllink.R;

/** Styleable arrays the connect-plus views read by index (attrs_connectplus.xml keeps the order). */
public final class StyleableResources {
    public static final class Styleable {
        public static final int[] CustomFontTextView = R.styleable.CustomFontTextView;
        public static final int[] CustomSpeakerFrameLayout = R.styleable.CustomSpeakerFrameLayout;
        public static final int[] JblCircleView = R.styleable.JblCircleView;
        public static final int[] MyDragGridView = R.styleable.MyDragGridView;
        public static final int[] EqArcView = R.styleable.EqArcView;
    }

    public static final class styleable {
        public static final int[] CardViewWithShadow = R.styleable.CardViewWithShadow;
    }
}
