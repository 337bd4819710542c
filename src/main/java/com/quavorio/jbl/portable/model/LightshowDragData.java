package com.quavorio.jbl.portable.model;

import android.graphics.drawable.Drawable;

/**
 * What a dragged light-show pattern carries: its image and the tag of the cell it came from.
 */
public class LightshowDragData {
    private Drawable drawable;
    private String tag;

    public Drawable getDrawable() { return drawable; }

    public void setDrawable(Drawable drawable) { this.drawable = drawable; }

    public String getTag() { return tag; }

    public void setTag(String tag) { this.tag = tag; }
}
