/*
 * A compound layout that inflates color_mode_view and makes its loop and wheel images click
 * targets. Each click is forwarded to an OnActionListener as ACTION_COLOR_LOOP or
 * ACTION_COLOR_WHEEL, unless clicks were turned off through setClickable. selectColorLoop shows
 * exactly one of the two background images to mark the current mode.
 */
package com.quavorio.jbl.portable.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.model.ClickEventType;
import com.quavorio.jbl.portable.ui.lib.OnActionListener;

public class ColorModeViewPulse4 extends RelativeLayout implements View.OnClickListener {

    private ImageView color_loop_bg;
    private ImageView color_wheel_bg;

    private ImageView color_loop;
    private ImageView color_wheel;
    private boolean colorLoopSelect = false;

    private OnActionListener mOnActionListener;
    /**
     * Its own flag, read by onClick. Overriding isClickable/setClickable means this flag replaces
     * View's built-in clickable state.
     */
    private boolean clickable = true;

    public ColorModeViewPulse4(Context context) {
        super(context);
        init(context);
    }

    public ColorModeViewPulse4(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColorModeViewPulse4(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ColorModeViewPulse4(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }


    @Override
    public boolean isClickable() {
        return clickable;
    }

    @Override
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /**
     * Every constructor calls this. Inflating with attach=true returns this layout, so the lookups
     * find the children just added.
     */
    private void init(Context context){

        View view = LayoutInflater.from(context).inflate(R.layout.color_mode_view,  this, true);

        color_loop_bg = view.findViewById(R.id.color_loop_bg);
        color_loop = view.findViewById(R.id.color_loop);
        color_wheel_bg = view.findViewById(R.id.color_wheel_bg);
        color_wheel = view.findViewById(R.id.color_wheel);
        color_loop.setOnClickListener(this);
        color_wheel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dropping clicks here leaves the child listeners attached while suppressing the
        // callbacks.
        if(!clickable)return;
        switch (view.getId()){
            case R.id.color_loop:
                if(mOnActionListener != null)
                    mOnActionListener.onAction(ClickEventType.ACTION_COLOR_LOOP);
                break;
            case R.id.color_wheel:
                if(mOnActionListener != null)
                    mOnActionListener.onAction(ClickEventType.ACTION_COLOR_WHEEL);
                break;
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden background's layout space, so the layout does
     * not shift when toggling.
     */
    public void selectColorLoop(boolean select){
        colorLoopSelect = select;
        if(colorLoopSelect){
            color_wheel_bg.setVisibility(View.INVISIBLE);
            color_loop_bg.setVisibility(View.VISIBLE);
        }else {
            color_wheel_bg.setVisibility(View.VISIBLE);
            color_loop_bg.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Holds one listener; a null listener makes clicks do nothing.
     */
    public void setOnActionListener(OnActionListener listener){
        mOnActionListener = listener;
    }
}
