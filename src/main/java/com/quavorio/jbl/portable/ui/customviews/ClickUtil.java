/*
 * Process-wide singleton that filters repeated clicks and briefly disables views. checkUsefulClick
 * keeps one last id and one time for all callers, so a click on another id always passes and
 * resets the timer.
 */
package com.quavorio.jbl.portable.ui.customviews;

import android.view.View;

import com.quavorio.log.Logger;

public class ClickUtil {
    private static final String TAG = "ClickUtil";
    public int mId = -1;

    public static ClickUtil instance = new ClickUtil();

    private ClickUtil() {

    }

    public static ClickUtil getInstance() {
        return instance;
    }


    private long mFirstClickTime;
    public static long DEFAULT_DELAY =1500;

    /**
     * A click on the same id within delay ms of the last accepted one returns false and leaves the
     * time unchanged; with delay 1500, clicks on id 5 at 0, 1000 and 1600 ms give true, false,
     * true. An id of -1 matches the unset marker and is never filtered.
     */
    public boolean checkUsefulClick(int id,long delay) {
        long currentTime = System.currentTimeMillis();
        if (mId != -1 && mId == id) {
            if (currentTime - mFirstClickTime > delay) {
                Logger.d(TAG,"  longer more than duration");
                mFirstClickTime = currentTime;
                return true;
            } else {
                Logger.d(TAG,"  click fast");
                return false;
            }
        } else {
            Logger.d(TAG,"  click different view");
            mId = id;
            mFirstClickTime = currentTime;
            return true;
        }
    }


    /**
     * Re-enabling is posted to the view's message queue after delay ms; a second call before then
     * posts another re-enable without cancelling the first.
     */
    public void disableViewForAWhile(View view,long delay) {
        view.setEnabled(false);
        view.setFocusableInTouchMode(false);
        Logger.d(TAG,"  disable view = "+view);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
                view.setFocusableInTouchMode(true);
                Logger.d(TAG,"  enable view = "+view);
            }
        }, delay);
    }

    public void disableViewForAWhile(View view) {
        disableViewForAWhile(view,DEFAULT_DELAY);
    }

}
