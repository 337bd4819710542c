/*
 * A button built from a tappable image and a name label, inflated from layout_recycle_button; taps
 * on the image are forwarded to an OnTriggerButtonClickListener. The enabled flag starts false, so
 * a new button is drawn dimmed until setEnable(true). Dimming depends on ButtonType: LIGHT_SHOW
 * fades the whole image view and switches its clickability, while NORMAL only lowers the image
 * alpha and taps still reach the listener.
 */
package com.quavorio.jbl.portable.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavorio.jbl.portable.R;

public class RecycleButton extends RelativeLayout {

    public enum ButtonType {
        NORMAL,
        LIGHT_SHOW,
    }

    /**
     * init hands this type to the image view, so it has to be set first; only the ButtonType
     * constructor does that, and every other constructor leaves NORMAL.
     */
    private ButtonType buttonType = ButtonType.NORMAL;

    private TriggerImageView mImageView;
    private TextView mNameTv;
    private boolean isEnable = false;
    private OnTriggerButtonClickListener mTriggerButtonClickListener;

    public RecycleButton(Context context) {
        super(context);
        init();
    }

    public RecycleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecycleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public RecycleButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public RecycleButton(Context context, ButtonType btnType) {
        super(context);
        this.buttonType = btnType;
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.layout_recycle_button, this);
        mImageView = findViewById(R.id.trigger_image);
        mImageView.setButtonType(this.buttonType);
        mNameTv = findViewById(R.id.recycle_button_name);
        // The listener is read at tap time, so one set after init still works; with none set, the
        // tap does nothing.
        mImageView.setOnClickListener(v -> {
            if (mTriggerButtonClickListener != null) {
                mTriggerButtonClickListener.OnTriggerButtonClick();
            }
        });

        refreshEnableUIState();
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        this.isEnable = enable;
        refreshEnableUIState();
    }

    private void refreshEnableUIState() {
        if (!isEnable) {
            if (buttonType == ButtonType.LIGHT_SHOW) {
                mImageView.setAlpha(0.3f);
                mImageView.setViewClickable(false);
            } else {
                // setImageAlpha takes 0 to 255, and 0.3f * 255 = 76.5, which the cast truncates to
                // 76.
                mImageView.setImageAlpha((int) (0.3f * 255));
            }
            mNameTv.setAlpha(0.3f);
        } else {
            if (buttonType == ButtonType.LIGHT_SHOW) {
                mImageView.setAlpha(1f);
                mImageView.setViewClickable(true);
            } else {
                mImageView.setImageAlpha((int) (1f * 255));
            }
            mImageView.setImageAlpha((int) (1f * 255));
            mNameTv.setAlpha(1f);
        }
    }

    public void setButtonName(String name) {
        if (mNameTv == null) return;
        mNameTv.setText(name);
    }

    public void setCenterImage(int resourceId) {
        if (mImageView == null) return;
        mImageView.setImageResource(resourceId);
    }

    public void setOnTriggerButtonClickListener(OnTriggerButtonClickListener listener) {
        this.mTriggerButtonClickListener = listener;
    }

    public interface OnTriggerButtonClickListener {
        void OnTriggerButtonClick();
    }
}
