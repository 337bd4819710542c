/*
 * A RelativeLayout that reports a square size, using the smaller of the two sides its normal
 * measure gives.
 */
package com.quavorio.jblconnectplus.ui.reskinviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RelativeLayoutImage extends RelativeLayout {

    public RelativeLayoutImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayoutImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RelativeLayoutImage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public RelativeLayoutImage(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured for the full size first and only the reported size is cut, so a
        // 300×200 measure becomes 200×200.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // 取宽高中较小者, 保持正方形
        if (width > height) {
            width = height;
        } else if (width < height) {
            height = width;
        }
        setMeasuredDimension(width, height);
    }
}
