/*
 * Exposes a view's bottom margin as a getter and setter; a null view reads as 0 and ignores
 * writes.
 */
package com.quavorio.ble.jbllink.pulse2;

import android.view.View;
import android.widget.LinearLayout;

public class MyViewWrapperOfBottomMargin {
    private View mView;

    public MyViewWrapperOfBottomMargin(View mView) {
        this.mView = mView;
    }

    public int getBottomMargin(){
        // The cast throws ClassCastException unless the view's params are
        // LinearLayout.LayoutParams.
        if (mView != null)
            return ((LinearLayout.LayoutParams) mView.getLayoutParams()).bottomMargin;
        else
            return 0;
    }

    public void setBottomMargin(int bottomMargin){
        if (mView == null)
            return;

        ((LinearLayout.LayoutParams) mView.getLayoutParams()).bottomMargin = bottomMargin;
        // A margin change is not applied until the next layout pass.
        mView.requestLayout();
    }
}
