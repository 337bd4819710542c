/*
 * Builds a composite button from an inflated layout: an image that takes taps and a name label,
 * both faded or not according to an enabled flag. init inflates the layout, looks up both views,
 * passes the button type to the image, routes image taps to the registered listener and applies
 * the initial look. The flag starts false, so each new button looks disabled until setEnable(true)
 * stores the flag and repaints through refreshEnableUIState.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.quavorio.ble.jbllink.R;

public class RecycleButton extends RelativeLayout {
    public enum ButtonType {
        NORMAL, UPDATE, LIGHT_SHOW
    }

    private TextView mNameTv;
    /**
     * Starts false, so the refreshEnableUIState call at the end of init draws the disabled look.
     */
    private boolean isEnable = false;
    private TriggerImageView mImageView;
    private ButtonType buttonType = ButtonType.NORMAL;
    private OnTriggerButtonClickListener mTriggerButtonClickListener;

    public RecycleButton(Context context) {
        super(context);
        init();
    }

    /**
     * buttonType must be assigned before init because init hands it to the image view; every other
     * constructor leaves it at NORMAL.
     */
    public RecycleButton(Context context, ButtonType buttonType) {
        super(context);
        this.buttonType = buttonType;
        init();
    }

    public RecycleButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecycleButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public RecycleButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                         int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.layout_recycle_button, this);
        mImageView = findViewById(R.id.trigger_image);
        mImageView.setButtonType(buttonType);
        mNameTv = findViewById(R.id.recycle_button_name);
        // Only taps on the image reach the listener; taps elsewhere on the layout are not routed,
        // and with no listener set a tap is dropped.
        mImageView.setOnClickListener(new OnClickListener() {
                                          @Override
                                          public void onClick(View view) {
                                              if (mTriggerButtonClickListener != null) {
                                                  mTriggerButtonClickListener.OnTriggerButtonClick();
                                              }
                                          }
                                      }
        );
        refreshEnableUIState();
    }

    /**
     * LIGHT_SHOW fades the whole image view and switches its clickability, while the other types
     * only change the image's pixel alpha and are never made unclickable here.
     */
    private void refreshEnableUIState() {
        if (!isEnable) {
            if (buttonType == ButtonType.LIGHT_SHOW) {
                //功能中心灯光秀功能简化,功能项置灰,不可点击
                mImageView.setAlpha(0.3f);
                mImageView.setViewClickable(false);
            } else {
                // 76 out of 255 is about 0.3, matching the 0.3f used for the label.
                mImageView.setImageAlpha(76);
            }
            mNameTv.setAlpha(0.3f);
        } else {
            if (buttonType == ButtonType.LIGHT_SHOW) {
                mImageView.setAlpha(1f);
                mImageView.setViewClickable(true);
            } else {
                mImageView.setImageAlpha(255);
            }
            // For every type the enabled branch ends with the image at full alpha.
            mImageView.setImageAlpha(0xFF);
            mNameTv.setAlpha(1f);
        }
    }

    public boolean isEnable() {
        return this.isEnable;
    }

    public void setButtonName(String strIdOfName) {
        if (mNameTv == null) {
            return;
        }
        mNameTv.setText(strIdOfName);
    }

    public void setCenterImage(int resId) {
        if (mImageView == null) {
            return;
        }
        mImageView.setImageResource(resId);
    }

    /**
     * Repaints at once, so calling it with the current value just reapplies the same look.
     */
    public void setEnable(boolean isEnable) {
        this.isEnable = isEnable;
        refreshEnableUIState();
    }

    /**
     * Passing null clears the listener, after which image taps are ignored.
     */
    public void setOnTriggerButtonClickListener(OnTriggerButtonClickListener onTriggerButtonClickListener) {
        mTriggerButtonClickListener = onTriggerButtonClickListener;
    }

    public interface OnTriggerButtonClickListener {
        void OnTriggerButtonClick();
    }
}
