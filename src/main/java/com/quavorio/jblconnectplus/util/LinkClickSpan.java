package com.quavorio.jblconnectplus.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/** A link in a text: drawn in the given colour and underlined, a tap calls the listener. */
public class LinkClickSpan extends ClickableSpan {
    private final View.OnClickListener listener;
    private final int color;

    public LinkClickSpan(View.OnClickListener listener, int color) {
        this.listener = listener;
        this.color = color;
    }

    @Override
    public void onClick(View widget) {
        listener.onClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(true);
    }
}
