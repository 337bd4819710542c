/*
 * ViewPager that shows neighbouring pages in its padding and, acting as its own page transformer,
 * enlarges and fades each page by its distance from the centre. The constructor turns off
 * clipping, pads all sides by 10 dp and keeps three pages on each side alive, so the neighbours
 * stay drawn. setPageMargin, the scale and fade switches and setFadeValue only change fields that
 * transformPage reads on its next call. Touch events are consumed without reaching ViewPager's own
 * handling.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import com.quavorio.ble.jbllink.utils.StatusBarUtils;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.quavorio.jblconnectplus.reskin.DisplayUtils;

public class ZoomAndMarginViewPager extends ViewPager implements ViewPager.PageTransformer {
    public static final String TAG = ZoomAndMarginViewPager.class.getSimpleName();

    private float scaleEdge = 0;
    private int marginValue;
    private boolean ifDoAnimation = true;
    private boolean ifDoFade = false;
    private boolean ifScaleEnable = false;
    private float fadeValue = 0.5f;

    public ZoomAndMarginViewPager(Context context) {
        this(context, null);
    }

    public ZoomAndMarginViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this call and the next one, pages drawn outside the client area would be cut off
        // at the padding.
        this.setClipChildren(false);
        this.setClipToPadding(false);
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.setPageTransformer(false, this);
        this.setOffscreenPageLimit(3);
        this.marginValue = StatusBarUtils.dpToPx(context, 10.0f);
        this.setPadding(marginValue, marginValue, marginValue, marginValue);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returns true without calling super, so touches reaching this view are consumed and never
        // reach ViewPager's drag handling.
        return true;
    }

    /*
        *setAnimationEnabled
        *when enabled, transformPage pads, scales and fades the pages.
        * */
    public void setAnimationEnabled(boolean enabled) {
        this.ifDoAnimation = enabled;
    }

    public void setFadeEnabled(boolean enabled) {
        this.ifDoFade = enabled;
    }

    public void setFadeValue(float value) {
        this.fadeValue = value;
    }

    @Override
    public void setPageMargin(int marginValue) {
        // Does not call super: the value becomes the outer padding and, in transformPage, each
        // page's padding, not a gap between pages.
        this.marginValue = marginValue;
        this.setPadding(this.marginValue, this.marginValue, this.marginValue, this.marginValue);
    }

    public void setScaleEnable(boolean scaleEnable) {
        this.ifScaleEnable = scaleEnable;
    }

    @Override
    public void transformPage(View view, float position) {
        if (this.marginValue > 0 && this.ifDoAnimation) {
            // Example: a 30 px margin gives each page 10 px of padding.
            int paddingValue = marginValue / 3;
            view.setPadding(paddingValue, paddingValue, paddingValue, paddingValue);
            // The first in-between position seen is recorded once as the centred page's offset,
            // which the padding moves away from 0; every later position is measured from it.
            if (this.scaleEdge == 0 && position > 0 && position < 1) {
                this.scaleEdge = position;
            }
            float value = position - this.scaleEdge;
            float scale = Math.abs(value);
            // A page one full page or more from the centre only gets the fade alpha, and only when
            // fading is on.
            if (value <= -1 || value >= 1) {
                if (this.ifDoFade) {
                    view.setAlpha(this.fadeValue);
                }
            } else if (value == 0) {
                if (this.ifScaleEnable) {
                    view.setScaleX(1 + this.scaleEdge);
                    view.setScaleY(1 + this.scaleEdge);
                }
                view.setAlpha(1);
            } else {
                // Between the centre and one page away, scale falls linearly from 1 + scaleEdge to
                // 1, and alpha falls from 1 toward fadeValue. Example: scaleEdge 0.1 and value 0.2
                // give scale 1.08 and alpha max(0.5, 0.8) = 0.8.
                if (this.ifScaleEnable) {
                    view.setScaleX(1 + this.scaleEdge * (1 - scale));
                    view.setScaleY(1 + this.scaleEdge * (1 - scale));
                }
                if (this.ifDoFade) {
                    view.setAlpha(Math.max(this.fadeValue, (1 - scale)));
                }
            }
        }
    }
}
