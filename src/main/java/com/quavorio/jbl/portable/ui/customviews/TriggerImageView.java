package com.quavorio.jbl.portable.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quavorio.jbl.portable.R;

/**
 * The round image of a RecycleButton; its background follows the button type.
 */
public class TriggerImageView extends AppImageView {

    private RecycleButton.ButtonType buttonType;

    public TriggerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background is picked again on every draw. With no button type set, the
        // trigger_button background is used.
        if (buttonType == RecycleButton.ButtonType.LIGHT_SHOW) {
            setBackgroundResource(R.drawable.light_show_button_gradient_circular_texture);
        } else {
            setBackgroundResource(R.drawable.trigger_button);
        }
        setScaleType(ImageView.ScaleType.CENTER);
    }

    /**
     * This does not invalidate the view, so the new background shows on the next draw.
     */
    public void setButtonType(RecycleButton.ButtonType buttonType) {
        this.buttonType = buttonType;
    }
}
