package com.quavorio.jbl.portable.ui.activities;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The pattern list of the light-show editor sits in a scrolling page, so the list itself does not
 * scroll vertically; the page does.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
