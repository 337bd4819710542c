/*
 * Image view whose background drawable is chosen from the button type on every draw: a light-show
 * texture, no background for updates, and the trigger drawable for any other type, including null.
 * setButtonType only stores the type, so a change appears on the next draw.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.ui.reskinviews.AppImageView;

public class TriggerImageView extends AppImageView {

    public TriggerImageView(Context context) {
        super(context);
    }

    public TriggerImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TriggerImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private RecycleButton.ButtonType buttonType;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (buttonType == RecycleButton.ButtonType.LIGHT_SHOW){
            setBackgroundResource(R.drawable.light_show_button_gradient_circular_texture);
        } else if (buttonType == RecycleButton.ButtonType.UPDATE){
            setBackgroundResource(0);
        } else {
            setBackgroundResource(R.drawable.trigger_button);
        }
        // Reapplied on each pass so the image stays centred without being scaled to the view.
        setScaleType(ImageView.ScaleType.CENTER);


    }

    public void setButtonType(RecycleButton.ButtonType buttonType) {
        this.buttonType = buttonType;
    }
}
