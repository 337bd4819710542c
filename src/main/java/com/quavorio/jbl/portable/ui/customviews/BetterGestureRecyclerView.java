/*
 * Adds two things to RecyclerView's touch interception: a switch that stops the list from taking
 * gestures, and a direction check before a drag starts. It tracks one pointer's start point and
 * intercepts a move only when that pointer has moved past the touch slop mostly along an axis the
 * layout manager can scroll. The slop comes from ViewConfiguration and is updated in
 * setScrollingTouchSlop, and the pointer id and start point carry state from DOWN and POINTER_DOWN
 * into later MOVE and POINTER_UP events.
 */
package com.quavorio.jbl.portable.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class BetterGestureRecyclerView extends RecyclerView {

    private Context mContext;
    /**
     * When false, every interception returns false without calling the RecyclerView
     * implementation, so children get all touches.
     */
    private boolean scrollable = true;
    private  String TAG="BetterGestureRecyclerView";

    public BetterGestureRecyclerView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public BetterGestureRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BetterGestureRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Start point of the tracked pointer, rounded to whole pixels and reset whenever the tracked
     * pointer changes.
     */
    private int mInitialTouchX;
    private int mInitialTouchY;
    /**
     * This class keeps its own copy of the slop so that it can do the direction check before
     * delegating.
     */
    private int mTouchSlop;

    /**
     * Id of the pointer tracked for scrolling. Moves are measured from its start.
     */
    private int mScrollPointerId;

    /**
     * Every constructor calls this so that mTouchSlop starts at the default scaled slop.
     */
    private void init(Context context) {
        this.mContext = context;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public boolean isScrollable() {
        return scrollable;
    }

    /**
     * Keeps the local slop in step with the constant given to RecyclerView; an unknown constant
     * leaves mTouchSlop as it was, while the call is still passed to super.
     */
    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        switch (slopConstant) {
            case TOUCH_SLOP_DEFAULT:
                mTouchSlop = vc.getScaledTouchSlop();
                break;

            case TOUCH_SLOP_PAGING:
                mTouchSlop = vc.getScaledPagingTouchSlop();
                break;

            default:
                Log.w(TAG, "setScrollingTouchSlop(): bad argument constant "
                        + slopConstant + "; using default value");
                break;
        }
        Log.w(TAG, "BetterGestureRecyclerView setScrollingTouchSlop()");
        super.setScrollingTouchSlop(slopConstant);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Without a layout manager there is no scroll direction to check, so only the scrollable
        // switch applies.
        if (getLayoutManager() == null) {
            return scrollable && super.onInterceptTouchEvent(e);
        }
        final boolean canScrollHorizontally = getLayoutManager().canScrollHorizontally();
        final boolean canScrollVertically = getLayoutManager().canScrollVertically();
        final int action = e.getActionMasked();
        final int actionIndex = e.getActionIndex();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mScrollPointerId = e.getPointerId(0);
                // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative
                // coordinates, for example 10.6 becomes 11.
                mInitialTouchX = (int) (e.getX() + 0.5f);
                mInitialTouchY = (int) (e.getY() + 0.5f);
                return scrollable && super.onInterceptTouchEvent(e);

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger going down becomes the tracked pointer, and its own position
                // becomes the start point.
                mScrollPointerId = e.getPointerId(actionIndex);
                mInitialTouchX = (int) (e.getX(actionIndex) + 0.5f);
                mInitialTouchY = (int) (e.getY(actionIndex) + 0.5f);
                Log.w(TAG, "BetterGestureRecyclerView onInterceptTouchEvent() ACTION_POINTER_DOWN");
                return scrollable && super.onInterceptTouchEvent(e);

            case MotionEvent.ACTION_MOVE:
                final int index = e.findPointerIndex(mScrollPointerId);
                // The tracked id is missing from this event, so interception is refused rather
                // than measuring from a pointer it does not contain.
                if (index < 0) {
                    Log.w(TAG, "Error processing scroll; pointer index for id "
                            + mScrollPointerId + " not found. Did any MotionEvents get skipped?");
                    return false;
                }

                final int x = (int) (e.getX(index) + 0.5f);
                final int y = (int) (e.getY(index) + 0.5f);
                // The direction check applies only before a drag starts; once dragging, moves go
                // straight to RecyclerView.
                if (getScrollState() != SCROLL_STATE_DRAGGING) {
                    final int dx = x - mInitialTouchX;
                    final int dy = y - mInitialTouchY;
                    boolean startScroll = false;
                    // With a slop of 8, dx=12 and dy=5 on a horizontal list starts a scroll, but
                    // dx=12 and dy=15 does not, so a mostly vertical gesture stays with the
                    // children.
                    if (canScrollHorizontally && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                        startScroll = true;
                    }
                    // Both checks can hold only for a manager that scrolls both ways; a tie where
                    // |dx| equals |dy| starts neither.
                    if (canScrollVertically && Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                        startScroll = true;
                    }

                    Log.w(TAG, "BetterGestureRecyclerView onInterceptTouchEvent() ACTION_MOVE,scrollable::"+scrollable);
                    // Even after the check passes, RecyclerView's own interception logic still has
                    // the final say.
                    return scrollable && startScroll && super.onInterceptTouchEvent(e);
                }
                return scrollable && super.onInterceptTouchEvent(e);

            case MotionEvent.ACTION_POINTER_UP:
                // When the tracked pointer lifts, tracking moves to another pointer and the start
                // point is reset, so the next move is measured from where that pointer is now.
                if (e.getPointerId(actionIndex) == mScrollPointerId) {
                    // Picks index 1 if the lifted pointer was at index 0, otherwise index 0; for
                    // example, lifting index 2 of three moves tracking to index 0.
                    final int newIndex = actionIndex == 0 ? 1 : 0;
                    mScrollPointerId = e.getPointerId(newIndex);
                    mInitialTouchX = (int) (e.getX(newIndex) + 0.5f);
                    mInitialTouchY = (int) (e.getY(newIndex) + 0.5f);
                }
                return scrollable && super.onInterceptTouchEvent(e);

        }
        // Other actions, such as UP and CANCEL, go through the scrollable switch alone.
        return scrollable && super.onInterceptTouchEvent(e);
    }
}
