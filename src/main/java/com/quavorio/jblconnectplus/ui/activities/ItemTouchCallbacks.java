package com.quavorio.jblconnectplus.ui.activities;

/** What a drag or swipe on a list row does to the list. */
public class ItemTouchCallbacks {
    public interface ItemActionListener {
        void onItemRemove(int index);

        void onMove(int from, int to);
    }
}
