package com.quavorio.jbl.portable.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable span of text, drawn in the given colour, that hands the click to a listener.
 */
public class Clickable extends ClickableSpan {

    private final View.OnClickListener listener;
    private final int color;

    public Clickable(View.OnClickListener listener, int color) {
        this.listener = listener;
        this.color = color;
    }

    @Override
    public void onClick(View widget) {
        listener.onClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(color);
    }
}
