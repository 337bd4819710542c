/*
 * A grid whose items, from dragStartPosition on, can be long-pressed and then dragged to a new
 * slot or dropped on a separate delete view. dispatchTouchEvent sees each press first. On
 * ACTION_DOWN it checks the item, snapshots its icon view into dragBitmap and schedules
 * longPressRunnable. Moving off the icon, lifting or cancelling before dragResponseMS unschedules
 * it. Once it fires, isDragging is set and the snapshot floats in its own WindowManager window;
 * onTouchEvent then sends moves to onDrag, which moves the window, swaps adapter items through
 * handleDragOver and drives scrollRunnable, and sends up or cancel to stopDrag. The adapter must
 * implement DragGridAdapter, and setDeleteView and setMenuBar must be called before a drag, since
 * both views are used without null checks.
 */
package com.quavorio.jblconnectplus.ui.reskinviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.quavorio.ble.jbllink.R;

import java.util.LinkedList;
import java.util.List;

public class MyDragGridView extends GridView {
    public static final String TAG = MyDragGridView.class.getSimpleName();
    /**
     * 长按拖拽响应时间：默认1000ms
     */
    private long dragResponseMS = 1000;
    // item之间的水平间距
    private int horizontalSpacing;
    /**
     * Copy of the width passed to setColumnWidth; onMeasure divides the available width by it when
     * no column count was set.
     */
    private int columnWidth;
    /**
     * Column count that animateReorder uses to find row ends; -1 means not set, and onMeasure then
     * fills it in on the first measure only.
     */
    private int numColumns;
    /**
     * True once setNumColumns has run. The field has no initializer, so a true stored by
     * setNumColumns while the superclass constructor runs is kept, and the constructor reads it
     * afterwards.
     */
    private boolean hasNumColumns;
    // 拖拽模式状态
    private boolean isDragging = false;
    private DragGridAdapter dragAdapter;
    /**
     * Coordinates of the last ACTION_DOWN, relative to this view; longPressRunnable places the
     * floating copy from them.
     */
    private int downY;
    private int downX;
    /**
     * Finger position during a drag, relative to this view. Only onTouchEvent writes these,
     * because the locals of the same name in dispatchTouchEvent shadow them; scrollRunnable
     * compares moveY with the scroll boundaries.
     */
    private int moveX;
    private int moveY;
    // 正在拖拽的position
    private int dragPosition;
    /**
     * Screen coordinates minus view coordinates at ACTION_DOWN; added to later view coordinates to
     * place the floating window on screen.
     */
    private int rawOffsetX;
    private int rawOffsetY;
    /**
     * Finger offset from the top-left of the pressed icon view, scaled by scaleFactor when the
     * window is placed so the finger keeps the same relative spot on the enlarged copy.
     */
    private int pointOffsetX;
    private int pointOffsetY;

    /**
     * Subtracted from the window's y; getStatusBarHeight returns 0, so nothing is subtracted.
     */
    private int statusBarHeight;

    /**
     * The pressed icon view enlarged by scaleFactor, built on each accepted ACTION_DOWN and shown
     * only if the long press completes.
     */
    private Bitmap dragBitmap;
    // 自动滚动步长及位置修正偏移量
    private static final int SCROLL_OFFSET_DP = 20;
    /**
     * Auto-scroll thresholds in view pixels, set at ACTION_DOWN to one fifth and four fifths of
     * the height; in a 1000 px tall grid it scrolls up when moveY < 200 and down when moveY > 800.
     */
    private int upScrollBoundary;
    private int downScrollBoundary;
    private int gridHeight;
    /**
     * Icon sub-view of the pressed item. Its Boolean tag must be true for a drag to start; it is
     * snapshotted, hidden while dragging, and used to cancel the long press when the finger leaves
     * it.
     */
    private View downView = null;
    private View itemView = null;
    /**
     * Non-null only while the floating window exists; onTouchEvent treats a drag as live only when
     * this is set and isDragging is true.
     */
    private ImageView dragImageView;

    /**
     * True while no reorder animation runs: animateReorder's listener sets it false on start and
     * true on end, and handleDragOver swaps only while it is true, so no swap starts during an
     * animation.
     */
    private boolean isAnimating = true;
    // region 拖拽缩放效果
    private float scaleFactor = 1.2f;
    /**
     * Duration of the shrink shown over the delete view; the reorder animation uses its own 300
     * ms.
     */
    private int animationDuration = 200;
    private View deleteView;
    /**
     * Lowest adapter position that can start a drag or receive a dragged item; earlier positions
     * stay fixed. Set by the dragStartPosition attribute or setDragStartPosition.
     */
    private int dragStartPosition = 7;

    /**
     * Whether the floating copy carries the shrink-toward-delete animation, so onDrag starts or
     * clears it only on entering or leaving the delete view.
     */
    private boolean isScaled = false;
    // endregion
    private boolean vibrateEnabled = false;
    private Vibrator vibrator;
    /**
     * Bound to the looper of the constructing thread; the long-press and scroll runnables are
     * posted to it.
     */
    private Handler handler = new Handler();
    /**
     * The floating window: windowParams holds its screen position and dragLayout wraps
     * dragImageView; createDragView creates all three and removeDragView drops them.
     */
    private WindowManager.LayoutParams windowParams;
    private WindowManager windowManager;
    private FrameLayout dragLayout;
    /**
     * Its measured height, along with 20 dp, is subtracted from screen positions to bring them
     * into this grid's coordinates.
     */
    private RelativeLayout menuBar;

    public MyDragGridView(Context context) {
        this(context, null);
    }

    public MyDragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the drag options from the MyDragGridView styleable, then fetches system services only
     * outside the layout editor.
     */
    public MyDragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyDragGridView);
        scaleFactor = a.getFloat(R.styleable.MyDragGridView_dragScaleFactor, 1.2f);
        animationDuration = a.getInteger(R.styleable.MyDragGridView_dragSwapDuration, 200);
        dragStartPosition = a.getInteger(R.styleable.MyDragGridView_dragStartPosition, 7);
        isLastDraggable = a.getBoolean(R.styleable.MyDragGridView_dragAllowLast, false);
        vibrateEnabled = a.getBoolean(R.styleable.MyDragGridView_dragVibrate, false);
        a.recycle();

        if (!isInEditMode()) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            statusBarHeight = getStatusBarHeight(context);
        }

        // -1 marks the count as unset so onMeasure computes it from columnWidth.
        if (!hasNumColumns)
            numColumns = -1;
    }

    private static int getStatusBarHeight(Context context) {
        return 0;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The superclass receives the adapter first, so a wrong adapter is already installed when
        // the exception is thrown; a null adapter throws too, while the editor preview accepts any
        // adapter.
        super.setAdapter(adapter);
        if (isInEditMode())
            return;
        if (adapter instanceof DragGridAdapter) {
            dragAdapter = (DragGridAdapter) adapter;
        } else {
            throw new IllegalStateException("the adapter must be implements DragGridAdapter");
        }
    }

    private boolean isPointInItemText(View itemView, int x, int y) {
        if (itemView == null)
            return false;
        int left = itemView.getLeft();
        int textTop = itemView.getTop() + itemView.findViewById(R.id.text_view_item_connected_before_device_name).getHeight();
        int right = left + itemView.getWidth();
        int textBottom = textTop + itemView.getHeight();
        return x >= left && x <= right && y >= textTop && y <= textBottom;
    }

    /**
     * 手指滑动时, 拖拽item跟随移动
     *
     * @param x, y
     */
    private void onDrag(int x, int y) {
        // Finger position, minus the finger's offset inside the item scaled by scaleFactor, plus
        // the view-to-screen offset. For example, x=300, pointOffsetX=40, scaleFactor=1.2 and
        // rawOffsetX=0 place the window at 252.
        windowParams.x = (int) (x - pointOffsetX * scaleFactor + rawOffsetX);
        // Same placement as x, also less the status-bar height.
        windowParams.y = (int) (y - pointOffsetY * scaleFactor + rawOffsetY - statusBarHeight);

        windowManager.updateViewLayout(dragLayout, windowParams);
        // 隐藏正在拖拽的item
        dragAdapter.setHiddenPosition(dragPosition);
        // May swap the item under the finger into the dragged slot.
        handleDragOver(x, y);
        // Removing before posting keeps a single scroll chain running, however many moves arrive.
        handler.removeCallbacks(scrollRunnable);
        handler.post(scrollRunnable);

        // Over the delete view the copy shrinks to half size about its centre and shifts by a
        // quarter of the parent's size right and down; fillAfter holds that state until the finger
        // leaves.
        if (isPointInView(deleteView, x, y)) {
            if (!isScaled) {
                ScaleAnimation scale = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                TranslateAnimation translate = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.25f,
                        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.25f);
                AnimationSet amSet = new AnimationSet(false);
                amSet.addAnimation(scale);
                amSet.addAnimation(translate);
                amSet.setDuration(animationDuration);
                amSet.setFillAfter(true);
                dragImageView.clearAnimation();
                dragImageView.startAnimation(amSet);

                isScaled = true;
            }
        } else {
            if (isScaled) {
                // Clearing the animation returns the copy to full size at once.
                dragImageView.clearAnimation();
                isScaled = false;
            }
        }
    }

    /**
     * 拖拽到上下边界时自动滚动
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            int scrollY = 0;
            if (getFirstVisiblePosition() == 0 || getLastVisiblePosition() == getCount() - 1) {
                handler.removeCallbacks(scrollRunnable);
            }
            if (moveY > downScrollBoundary) {
                scrollY = SCROLL_OFFSET_DP;
                handler.postDelayed(scrollRunnable, 25);
            } else if (moveY < upScrollBoundary) {
                scrollY = -SCROLL_OFFSET_DP;
                handler.postDelayed(scrollRunnable, 25);
            } else {
                handler.removeCallbacks(scrollRunnable);
            }
            smoothScrollBy(scrollY, 10);
        }
    };

    /**
     * 在拖拽过程中, 调用adapter数据交换
     *
     * @param x, y
     */
    private void handleDragOver(int x, int y) {
        // INVALID_POSITION when the finger is over no item.
        int position = pointToPosition(x, y);
        // Positions before dragStartPosition, and the last one unless isLastDraggable, are never
        // swap targets.
        if (position < dragStartPosition) return;
        if (getAdapter() != null) {
            if (position == getAdapter().getCount() - 1 && !isLastDraggable) return;
        }
        if (position != dragPosition && position != AdapterView.INVALID_POSITION) {
            if (isAnimating) {
                // The data moves at once, but the animation and the dragPosition update wait for
                // the next pre-draw, when the children already show the new order. For example,
                // dragging 8 over 9 exchanges them and hides 9; after layout, animateReorder(8, 9)
                // slides cell 8 in from the right and dragPosition becomes 9.
                dragAdapter.exchange(dragPosition, position);
                dragAdapter.setHiddenPosition(position);
                final ViewTreeObserver observer = getViewTreeObserver();
                observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removed first so the listener runs for one frame only.
                        observer.removeOnPreDrawListener(this);
                        animateReorder(dragPosition, position);
                        dragPosition = position;
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Does nothing unless a floating window exists; nulling dragImageView also ends onTouchEvent's
     * drag handling.
     */
    private void removeDragView() {
        if (dragImageView != null) {
            windowManager.removeView(dragLayout);
            dragLayout = null;
            dragImageView = null;
            windowParams = null;
        }
    }

    /**
     * 手指抬起时, 判断手指触点坐标是否落在DeleteView上
     */
    private void stopDrag(int x, int y) {
        // Makes the child at dragPosition visible again; the adapter's hidden slot is cleared
        // before the copy is removed.
        View view = getChildAt(dragPosition - getFirstVisiblePosition());
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        hideDeleteView();
        dragAdapter.setHiddenPosition(-1);
        removeDragView();
        // x and y are view coordinates compared with the delete view's corrected bounds; on a hit
        // the adapter deletes the item at its final position.
        if (isPointInView(deleteView, x, y)) {
            isScaled = false;
            dragAdapter.delete(dragPosition);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before children get the event, so the long press is timed even when an item
        // consumes the touch; each path still passes the event on to the superclass.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                dragPosition = pointToPosition(downX, downY);
                // A press starts nothing when it lands before dragStartPosition, on the last item
                // unless allowed, on no item, or on the last visible position.
                if (dragPosition < dragStartPosition) return super.dispatchTouchEvent(ev);
                if (getAdapter() != null) {
                    if (dragPosition == getAdapter().getCount() - 1 && !isLastDraggable)
                        return super.dispatchTouchEvent(ev);
                }
                if (dragPosition == AdapterView.INVALID_POSITION)
                    return super.dispatchTouchEvent(ev);
                if (dragPosition == getLastVisiblePosition())
                    return super.dispatchTouchEvent(ev);

                // Child index is the adapter position minus the first visible position.
                itemView = getChildAt(dragPosition - getFirstVisiblePosition());
                downView = itemView.findViewById(R.id.relative_layout_item_connected_before_breathing_icon);
                Object tag = downView.getTag();
                // The icon's tag must be a Boolean; false keeps the item from being dragged.
                if (!(Boolean) tag)
                    return super.dispatchTouchEvent(ev);

                // The drag begins only if nothing cancels this within dragResponseMS.
                handler.postDelayed(longPressRunnable, dragResponseMS);

                // Calculate the original position of dragView
                int[] location = new int[2];
                downView.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];
                // The icon's screen position, less the menu bar height and 20 dp, gives its
                // approximate place in this grid. A screen y of 620, a menu bar of 80 and 20 dp =
                // 60 px give 480, so a press at downY 500 gives pointOffsetY 20.
                y -= menuBar.getMeasuredHeight();
                int offsetDp = dip2px(getContext(), SCROLL_OFFSET_DP);
                y -= offsetDp;
                pointOffsetY = downY - y;
                pointOffsetX = downX - x;
                // Adding these later turns view coordinates into screen coordinates for the
                // window.
                rawOffsetY = (int) (ev.getRawY() - downY);
                rawOffsetX = (int) (ev.getRawX() - downX);
                upScrollBoundary = getHeight() / 5;
                downScrollBoundary = getHeight() * 4 / 5;

                // create dragView bitmap
                downView.setDrawingCacheEnabled(true);
                Bitmap bitmap = downView.getDrawingCache();

                int bmpWidth = bitmap.getWidth();
                int bmpHeight = bitmap.getHeight();
                dragBitmap = Bitmap.createScaledBitmap(bitmap,
                        (int) (bmpWidth * scaleFactor),
                        (int) (bmpHeight * scaleFactor), true);
                downView.destroyDrawingCache();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) ev.getX();
                int moveY = (int) ev.getY();
                // Leaving the icon before the delay ends cancels the pending long press.
                if (!isPointInView(downView, moveX, moveY)) {
                    handler.removeCallbacks(longPressRunnable);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Lifting or cancelling stops a pending long press and any scroll chain.
                handler.removeCallbacks(longPressRunnable);
                handler.removeCallbacks(scrollRunnable);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While a drag is live, each event is consumed, and returning true keeps it from GridView
        // scrolling and item clicks.
        if (isDragging && dragImageView != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    moveX = (int) ev.getX();
                    moveY = (int) ev.getY();
                    onDrag(moveX, moveY);
                    break;
                case MotionEvent.ACTION_UP:
                    stopDrag((int) ev.getX(), (int) ev.getY());
                    isDragging = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A point outside every view, so a cancelled drag deletes nothing.
                    stopDrag(Integer.MIN_VALUE, Integer.MIN_VALUE);
                    isDragging = false;
                    break;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 记录GridView的高度
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        gridHeight = b - t;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Computed only while numColumns is -1, so later width changes keep the first result. At
        // 1000 px with no padding, columnWidth 300 and spacing 60, 1000/300 = 3, but 3·300 + 2·60
        // = 1020 > 1000, so the loop drops to 2. A columnWidth of 0 or less gives 2.
        if (numColumns == -1) {
            int columns;
            if (columnWidth > 0) {
                int availableSpace = Math.max(MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight(), 0);
                columns = availableSpace / columnWidth;
                // A column wider than the space still yields one column.
                if (columns <= 0) {
                    columns = 1;
                } else {
                    while (columns != 1 && (columns * columnWidth + (columns - 1) * horizontalSpacing) > availableSpace) {
                        columns--;
                    }
                }
            } else {
                columns = AUTO_FIT;
            }

            this.numColumns = columns == AUTO_FIT ? 2 : columns;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Whether the adapter's last position can start a drag or take a dragged item; set from
     * dragAllowLast.
     */
    private boolean isLastDraggable = false;

    /**
     * 判断坐标是否落在targetView范围内
     *
     * @param x float类型
     * @param y float类型
     */
    private boolean isPointInView(View targetView, float x, float y) {
        if (targetView == null)
            return false;
        int[] location = new int[2];
        targetView.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        top -= menuBar.getMeasuredHeight();
        int offsetDp = dip2px(getContext(), SCROLL_OFFSET_DP);
        top -= offsetDp;
        int right = left + targetView.getMeasuredWidth();
        int bottom = top + targetView.getMeasuredHeight();
        return y >= top && y <= bottom && x >= left
                && x <= right;
    }

    /**
     * 创建移动的拖拽item
     */
    private synchronized void createDragView(Bitmap bitmap, int x, int y) {
        removeDragView();

        windowParams = new WindowManager.LayoutParams();
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;

        windowParams.x = (int) (x - pointOffsetX * scaleFactor + rawOffsetX);
        windowParams.y = (int) (y - pointOffsetY * scaleFactor + rawOffsetY - statusBarHeight);

        windowParams.alpha = 1.0f;

        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        dragImageView = new ImageView(getContext());
        dragImageView.setImageBitmap(bitmap);

        dragLayout = new FrameLayout(getContext());
        dragLayout.addView(dragImageView);
        windowManager.addView(dragLayout, windowParams);
    }

    /**
     * 指定中间动画交换的过渡动画
     */
    private AnimatorSet createTranslateAnimator(View view, float startX, float toX, float startY, float toY) {
        // Returns an unstarted set moving translationX and translationY together; animateReorder
        // ends both at 0 so views slide from an offset into their laid-out cells.
        ObjectAnimator translateX = ObjectAnimator.ofFloat(view, "translationX", startX, toX);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(view, "translationY", startY, toY);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translateX, translateY);
        return animatorSet;
    }

    /**
     * Fires after dragResponseMS unless cancelled: marks the drag live, optionally vibrates 50 ms,
     * shows the delete view, hides the pressed icon and its adapter slot, and opens the floating
     * copy at the press point.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            isDragging = true;
            if (vibrateEnabled)
                vibrator.vibrate(50);
            showDeleteView();
            dragAdapter.setHiddenPosition(dragPosition);
            downView.setVisibility(View.INVISIBLE);
            createDragView(dragBitmap, downX, downY);
        }
    };

    private void showDeleteView() {
        deleteView.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_scale_on);
        deleteView.setAnimation(anim);
    }

    private void hideDeleteView() {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_scale_off);
        deleteView.setAnimation(anim);
        deleteView.setVisibility(View.GONE);
    }

    /**
     * @Description: 排序动画效果
     */
    private void animateReorder(int oldPosition, int newPosition) {
        // After the adapter swap each cell between the two positions holds a neighbour's item;
        // this slides each in from that neighbour's cell. Moving forward, cells old..new-1 start
        // one width right, or at a row end from the next row's start. Moving backward, cells
        // new+1..old start one width left, or at a row start from the previous row's end. With 4
        // columns, 2 to 5 gives cells 2 and 4 +width and cell 3 -3·width, +height.
        int start;
        int end;
        boolean isForward = newPosition > oldPosition;
        List<Animator> resultList = new LinkedList<>();
        if (isForward) {
            start = oldPosition;
            end = newPosition;
        } else {
            start = newPosition + 1;
            end = oldPosition + 1;
        }

        for (int i = start; i < end; ++i) {
            View view = getChildAt(i - getFirstVisiblePosition());
            // One off-screen cell cancels the whole animation and leaves isAnimating unchanged.
            if (view == null) return;
            if (isForward) {
                if ((i + 1) % numColumns == 0) {
                    resultList.add(createTranslateAnimator(view, -view.getWidth() * (numColumns - 1), 0, view.getHeight(), 0));
                } else {
                    resultList.add(createTranslateAnimator(view, view.getWidth(), 0, 0, 0));
                }
            } else {
                // (i + numColumns) % numColumns equals i % numColumns here, 0 at a row's first
                // column.
                if ((i + numColumns) % numColumns == 0) {
                    resultList.add(createTranslateAnimator(view, view.getWidth() * (numColumns - 1), 0, -view.getHeight(), 0));
                } else {
                    resultList.add(createTranslateAnimator(view, -view.getWidth(), 0, 0, 0));
                }
            }
        }
        AnimatorSet resultSet = new AnimatorSet();
        resultSet.playTogether(resultList);
        resultSet.setDuration(300);
        resultSet.setInterpolator(new AccelerateDecelerateInterpolator());
        resultSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = true;
            }
        });
        resultSet.start();
    }

    /**
     * 拖拽回调, 由GridView的adapter实现
     */
    public interface DragGridAdapter {
        /**
         * The adapter owns the data: setHiddenPosition marks a slot drawn empty, with -1 clearing
         * it; exchange moves an item between positions; delete removes the item dropped on the
         * delete view.
         */
        void setHiddenPosition(int position);

        void exchange(int oldPosition, int newPosition);

        void delete(int position);
    }

    public static int dip2px(Context context, float dpValue) {
        // Rounds to the nearest pixel: 20 dp at density 2.625 is 52.5 + 0.5, giving 53.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void setHorizontalSpacing(int horizontalSpacing) {
        super.setHorizontalSpacing(horizontalSpacing);
        // Kept for onMeasure's column fit.
        this.horizontalSpacing = horizontalSpacing;
    }

    public void setDragStartPosition(int startPosition) {
        this.dragStartPosition = startPosition;
    }

    @Override
    public void setColumnWidth(int columnWidth) {
        super.setColumnWidth(columnWidth);
        // Kept for onMeasure's column fit.
        this.columnWidth = columnWidth;
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // Marks the count as explicit; passing AUTO_FIT, which GridView defines as -1, still lets
        // onMeasure compute it.
        this.hasNumColumns = true;
        this.numColumns = numColumns;
    }

    public void setDeleteView(View deleteView) {
        // Drop target for deletion; must be set before the first drag.
        this.deleteView = deleteView;
    }

    public void setMenuBar(RelativeLayout menuBar) {
        this.menuBar = menuBar;
    }

    /**
     * 设置响应拖拽的毫秒数, 默认是1000毫秒
     */
    public void setDragResponseMS(long dragResponseMS) {
        // Read on each ACTION_DOWN, so a change applies from the next press.
        this.dragResponseMS = dragResponseMS;
    }
}
