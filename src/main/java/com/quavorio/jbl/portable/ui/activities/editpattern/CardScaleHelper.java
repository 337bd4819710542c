/*
 * attachToRecyclerView installs a card snap helper and a scroll listener on the list. Each time
 * scrolling stops, the listener finds the snapped card's adapter position and calls OnSwap, but
 * only if that position differs from currentItemPos. setCurrentItemPos needs attachToRecyclerView
 * to have run first, because it scrolls the stored list.
 */
package com.quavorio.jbl.portable.ui.activities.editpattern;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps a horizontal card list to one card at a time and reports the card it settles on.
 */
public class CardScaleHelper {

    public interface OnSwapListener {
        void OnSwap(int position);
    }

    private final CardLinearSnapHelper snapHelper = new CardLinearSnapHelper();
    private RecyclerView recyclerView;
    private OnSwapListener onSwapListener;
    /**
     * Starts at 0, so settling on the first card before any other has been reported does not call
     * OnSwap.
     */
    private int currentItemPos = 0;

    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        snapHelper.attachToRecyclerView(recyclerView);
        // Each call adds another listener, so attaching twice would report every change twice.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // Dragging and settling states are skipped; only the card the list finally rests
                // on counts.
                if (newState != RecyclerView.SCROLL_STATE_IDLE || rv.getLayoutManager() == null) {
                    return;
                }
                View snapView = snapHelper.findSnapView(rv.getLayoutManager());
                // NO_POSITION results when nothing is snapped or when the snapped view no longer
                // has an adapter position.
                int position = snapView == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(snapView);
                // Suppresses repeats: settling again on the same card calls nothing.
                if (position != RecyclerView.NO_POSITION && position != currentItemPos) {
                    currentItemPos = position;
                    if (onSwapListener != null) {
                        onSwapListener.OnSwap(position);
                    }
                }
            }
        });
    }

    public void setOnSwapListener(OnSwapListener onSwapListener) {
        this.onSwapListener = onSwapListener;
    }

    public void setCurrentItemPos(int currentItemPos) {
        // The position is stored before scrolling, so a later idle state on that card is not
        // reported as a swap.
        this.currentItemPos = currentItemPos;
        recyclerView.scrollToPosition(currentItemPos);
    }
}
