/*
 * Activity base that, when enabled, offers each touch event to a swipe helper before normal
 * dispatch. The helper is created in onCreate and lives until finish, which aborts any swipe and
 * drops it, so the forwarding methods check for null. The SlideBackManager hooks are defaults:
 * sliding allowed, edge 0 and empty callbacks.
 */
package com.quavorio.jbl.portable.ui.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.quavorio.jbl.portable.BaseActivity;
import com.quavorio.jbl.portable.BaseViewModel;

/**
 * 滑动返回功能的activity基类
 */
public abstract class SwipeBackActivity<T extends BaseViewModel> extends BaseActivity<T> implements SlideBackManager {
    private static final String TAG = "SwipeBackActivity";
    private SwipeIntercept mSwipeBackHelper;
    /**
     * False by default, so touches bypass the helper until setSwipeBackEnabled(true) is called.
     */
    private boolean mEnabled;

    public SwipeBackActivity() {
        mEnabled = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once; a helper that is already present is kept.
        if (mSwipeBackHelper == null) {
            mSwipeBackHelper = new ActivitySwipeHelper(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mEnabled && mSwipeBackHelper != null) {
            // A consumed event returns true and never reaches the activity's views; otherwise
            // normal dispatch proceeds.
            return mSwipeBackHelper.processTouchEvent(ev) ? true : super.dispatchTouchEvent(ev);
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    //设置是否可以滑动返回
    public void setSwipeBackEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void scrollToFinish() {
        if (mSwipeBackHelper != null) {
            mSwipeBackHelper.scrollToFinish();
        }
    }

    public void scrollToEnter(boolean enter) {
        if (mSwipeBackHelper != null) {
            mSwipeBackHelper.scrollToEnter(enter);
        }
    }

    //是否在执行动画
    public boolean getIsSlideAnimPlaying() {
        if (mSwipeBackHelper == null) {
            // Without a helper, before onCreate or after finish, this reports an animation as
            // playing.
            return true;
        } else {
            return mSwipeBackHelper.getIsSlideAnimPlaying();
        }
    }

    /**
     * 在activity结束时释放资源
     */
    @Override
    public void finish() {
        if (mSwipeBackHelper != null) {
            // Aborts any swipe before the reference is dropped and the activity finishes.
            mSwipeBackHelper.finishSwipeImmediately();
            mSwipeBackHelper = null;
        }
        super.finish();
    }

    @Override
    public boolean supportSlideBack() {
        return true;
    }

    @Override
    public boolean canBeSlideBack() {
        return true;
    }

    @Override
    public void onEdgeTouched(boolean started) {

    }

    @Override
    public void onActivityAboutToFinish() {

    }

    @Override
    public Activity getSlideActivity() {
        return this;
    }

    @Override
    public void onSliderPercent(int inActivityId, float percent) {

    }

    @Override
    public int getEdge() {
        // Default edge value of 0 for the slide-back manager.
        return 0;
    }
}
