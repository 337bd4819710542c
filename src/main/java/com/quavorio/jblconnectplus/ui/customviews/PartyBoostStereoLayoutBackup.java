/*
 * A variant of the two-device stereo view with a lock icon on each side instead of names and
 * labels, and with all touch input captured by the container. dispatchTouchEvent,
 * onInterceptTouchEvent and onTouchEvent all report true, so children never handle gestures
 * themselves. On ACTION_DOWN the touch point is hit-tested against the visible lock, which then
 * fires the lock listener. Loading and lock flags are AtomicBooleans that showing one side clears
 * for the other. swapImages toggles the two constraint sets over 500 ms without exchanging view
 * references, then redraws spinners and locks from the flags.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import androidx.transition.ChangeBounds;
import androidx.transition.TransitionManager;
import androidx.transition.Transition;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.core.log.DebugLog;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PartyBoostStereoLayoutBackup extends FrameLayout {

    private ConstraintLayout constraintLayout;

    private ConstraintSet constraintSetDefault = new ConstraintSet();

    private ConstraintSet constraintSetSwapped = new ConstraintSet();

    private ImageView ivDeviceL, ivDeviceR;

    private ImageView ivLeftLoader, ivRightLoader;

    private ImageView ivLeftLock, ivRightLock;

    /**
     * Set through setmLockOnClickListener; onTouchEvent calls it directly, and showLeftLock or
     * showRightLock attach it to the lock each time one is shown.
     */
    private View.OnClickListener mLockOnClickListener;

    /**
     * False while the default constraints are applied; swapImages chooses a set from it and then
     * flips it.
     */
    private boolean swapped = false;

    /**
     * Showing one side's spinner clears the other side's flag, so at most one is true through the
     * show methods.
     */
    private AtomicBoolean isLeftLoading = new AtomicBoolean(false);
    private AtomicBoolean isRightLoading = new AtomicBoolean(false);

    /**
     * Same one-side rule as the loading flags; onTouchEvent uses these to decide which lock to
     * hit-test.
     */
    private AtomicBoolean isLeftLock = new AtomicBoolean(false);
    private AtomicBoolean isRightLock = new AtomicBoolean(false);

    public PartyBoostStereoLayoutBackup(Context context) {
        super(context);
        initView(context);
    }

    public PartyBoostStereoLayoutBackup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PartyBoostStereoLayoutBackup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_party_boost_stereo_backup, this);
        constraintLayout = view.findViewById(R.id.root_layout);

        constraintSetDefault.clone(constraintLayout);
        constraintSetSwapped.load(context, R.layout.layout_party_boost_stereo2_backup);

        ivDeviceL = view.findViewById(R.id.iv_device_l);
        ivDeviceR = view.findViewById(R.id.iv_device_r);
        ivLeftLoader = view.findViewById(R.id.iv_loading_l);
        ivRightLoader = view.findViewById(R.id.iv_loading_r);
        ivLeftLock = view.findViewById(R.id.iv_lock_l);
        ivRightLock = view.findViewById(R.id.iv_lock_r);

        ivLeftLock.setOnClickListener(mLockOnClickListener);

        ivRightLock.setOnClickListener(mLockOnClickListener);

    }

    /**
     * The event is still passed to super so interception and onTouchEvent run, but the parent is
     * always told it was consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 始终返回 true，消费全部触摸事件
        super.dispatchTouchEvent(ev);
        return true;
    }

    /**
     * Applies to the left lock when it is visible, else to the right lock when that is visible;
     * with neither visible nothing changes.
     */
    public void enableLock(boolean enabled) {
        if (ivLeftLock.getVisibility() == View.VISIBLE) {
            ivLeftLock.setEnabled(enabled);
        } else if (ivRightLock.getVisibility() == View.VISIBLE) {
            ivRightLock.setEnabled(enabled);
        }
    }

    public void enableRightLock(boolean enabled) {
        ivRightLock.setEnabled(enabled);
    }

    /**
     * Reports the left lock when it is visible; otherwise the right lock's state is returned,
     * whether or not the right lock is shown.
     */
    public boolean getLockEnable(){
        boolean enable;
        if (ivLeftLock.getVisibility() == View.VISIBLE) {
            enable = ivLeftLock.isEnabled();
        } else {
            enable = ivRightLock.isEnabled();
        }
        return enable;
    }

    /**
     * Returning true sends every gesture to this view's onTouchEvent instead of to the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 拦截所有事件，锁按钮的点击在 onTouchEvent 中处理
        super.onInterceptTouchEvent(ev);
        return true;
    }

    /**
     * Only ACTION_DOWN is acted on, so a lock fires on press, not on release. The raw touch point
     * is compared with the lock's global visible rectangle. The left lock is checked first, and a
     * disabled lock is ignored.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 对于touch事件的处理，如果我们希望这个view不响应某部分区域的touch事件，
        // 则重写onTouchEvent，并返回true即可。
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The result of super is only written to the log; this method returns true in any
            // case.
            boolean isHandled = super.onTouchEvent(event);
            int x = (int)event.getRawX();
            int y = (int)event.getRawY();
            Rect rect = new Rect();
            if (isLeftLock.get()) {
                ivLeftLock.getGlobalVisibleRect(rect);
                if (rect.contains(x,y)) {
                    //如果在左按钮的范围内...
                    DebugLog.d("4 Lock start to onClick. " + isHandled);
                    if (ivLeftLock.isEnabled()) {
                        mLockOnClickListener.onClick(ivLeftLock);
                    }
                } else {
                    //如果在其它区域...
                    DebugLog.d("5 Lock start to onClick. " + isHandled);
                }
            } else if (isRightLock.get()) {
                ivRightLock.getGlobalVisibleRect(rect);
                if (rect.contains(x,y)) {
                    //如果在右按钮的范围内...
                    DebugLog.d("4 Lock start to onClick. " + isHandled);
                    if (ivRightLock.isEnabled()) {
                        mLockOnClickListener.onClick(ivRightLock);
                    }
                } else {
                    //如果在其它区域...
                    DebugLog.d("5 Lock start to onClick. " + isHandled);
                }
            }
        }
        return true;
    }

    /**
     * A null list is ignored. Both images are hidden first and then shown only for supplied items,
     * so a one-item list leaves the right image hidden. The spinner flags are then reapplied.
     */
    public void setImageDrawables(List<Drawable> drawables) {
        if (drawables == null) {
            return;
        }

        ivDeviceR.setVisibility(GONE);
        ivDeviceL.setVisibility(GONE);

        if (drawables.size() > 0) {
            ivDeviceL.setVisibility(VISIBLE);
            setLeftImageDrawable(drawables.get(0));
        }

        if (drawables.size() > 1) {
            ivDeviceR.setVisibility(VISIBLE);
            setRightImageDrawable(drawables.get(1));
        }

        if (isLeftLoading.get()) {
            showLeftLoader(true);
        }

        if (isRightLoading.get()) {
            showRightLoader(true);
        }
    }

    public void setImages(List<Integer> srcs) {
        if (srcs == null) {
            return;
        }

        ivDeviceR.setVisibility(GONE);
        ivDeviceL.setVisibility(GONE);

        if (srcs.size() > 0) {
            ivDeviceL.setVisibility(VISIBLE);
            setLeftImageSrc(srcs.get(0));
        }

        if (srcs.size() > 1) {
            ivDeviceR.setVisibility(VISIBLE);
            setRightImageSrc(srcs.get(1));
        }

        if (isLeftLoading.get()) {
            showLeftLoader(true);
        }

        if (isRightLoading.get()) {
            showRightLoader(true);
        }
    }

    /**
     * Restarts the left spinner if it is marked loading; a spinner that is not marked loading is
     * left as it is.
     */
    public void setLeftImageDrawable(Drawable drawable) {
        ivDeviceL.setImageDrawable(drawable);
        if (isLeftLoading.get()) {
            showLeftLoader(true);
        }
    }

    public void setLeftImageSrc(Integer src) {
        ivDeviceL.setImageResource(src);
        if (isLeftLoading.get()) {
            showLeftLoader(true);
        }
    }

    public void setRightImageDrawable(Drawable drawable) {
        ivDeviceR.setImageDrawable(drawable);
        if (isRightLoading.get()) {
            showRightLoader(true);
        }
    }

    public void setRightImageSrc(Integer src) {
        ivDeviceR.setImageResource(src);
        if (isRightLoading.get()) {
            showRightLoader(true);
        }
    }

    /**
     * Only stores the listener; a lock already on screen receives it when it is next shown, while
     * onTouchEvent reads the field on each press.
     */
    public void setmLockOnClickListener(View.OnClickListener onClickListener) {
        this.mLockOnClickListener = onClickListener;
    }

    /**
     * Showing calls showRightLoader(false) first, whose false branch does not call back, so there
     * is no recursion. The flag is written last, after the views have changed.
     */
    public void showLeftLoader(boolean show) {
        if (show) {
            showRightLoader(false);
            ivLeftLoader.setVisibility(View.VISIBLE);
            Animation rotation = AnimationUtils.loadAnimation(this.getContext(), R.anim.rotate_loading);
            ivLeftLoader.startAnimation(rotation);
        } else {
            ivLeftLoader.setVisibility(GONE);
            ivLeftLoader.clearAnimation();
        }
        isLeftLoading.set(show);
    }

    /**
     * Mirrors showLeftLoader for the lock icons and reattaches the current listener each time the
     * lock is shown.
     */
    public void showLeftLock(boolean show) {
        if (show) {
            showRightLock(false);
            ivLeftLock.setVisibility(View.VISIBLE);
            ivLeftLock.setOnClickListener(mLockOnClickListener);
        } else {
            ivLeftLock.setVisibility(GONE);
        }
        isLeftLock.set(show);
    }

    public void showRightLoader(boolean show) {
        if (show) {
            showLeftLoader(false);
            ivRightLoader.setVisibility(View.VISIBLE);
            Animation rotation = AnimationUtils.loadAnimation(this.getContext(), R.anim.rotate_loading);
            ivRightLoader.startAnimation(rotation);
        } else {
            ivRightLoader.setVisibility(GONE);
            ivRightLoader.clearAnimation();
        }
        isRightLoading.set(show);
    }

    public void showRightLock(boolean show) {
        if (show) {
            showLeftLock(false);
            ivRightLock.setVisibility(View.VISIBLE);
            ivRightLock.setOnClickListener(mLockOnClickListener);
        } else {
            ivRightLock.setVisibility(GONE);
        }
        isRightLock.set(show);
    }

    /**
     * Unlike the other stereo layout, this flips swapped after applying a set, and the view fields
     * are not exchanged, so left methods keep addressing the same view wherever it has moved.
     */
    public void swapImages() {
        if (swapped) {
            Transition transition = new ChangeBounds();
            transition.setDuration(500);
            TransitionManager.beginDelayedTransition(constraintLayout, transition);
            constraintSetDefault.applyTo(constraintLayout);
        } else {
            Transition transition = new ChangeBounds();
            transition.setDuration(500);
            TransitionManager.beginDelayedTransition(constraintLayout, transition);
            constraintSetSwapped.applyTo(constraintLayout);
        }
        swapped = !swapped;
        // Reapplying shown spinners and locks restarts the rotation and reattaches the listener
        // after the constraint change.
        if (isLeftLoading.get()) {
            showLeftLoader(true);
        }
        if (isRightLoading.get()) {
            showRightLoader(true);
        }
        if (isLeftLock.get()) {
            showLeftLock(true);
        }
        if (isRightLock.get()) {
            showRightLock(true);
        }
    }

}
