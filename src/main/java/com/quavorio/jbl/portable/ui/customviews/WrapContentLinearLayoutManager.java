package com.quavorio.jbl.portable.ui.customviews;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.log.Logger;

/**
 * LinearLayoutManager that survives the "inconsistency detected" error a list throws when its data
 * changes during a layout pass (the radio lists change while the speaker reports stations).
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.e("WrapContentLinearLayoutManager", "onLayoutChildren: " + e.getMessage());
        }
    }
}
