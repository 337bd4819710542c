/*
 * Seek bar from 0 to 100 whose position picks a colour between two resource colours. Every
 * progress change reports the blended colour through onColorChanging, and releasing the thumb
 * reports the final one through onColorSelected. Callbacks go to a single listener set by
 * setOnColorSelectListener.
 */
package com.quavorio.jblconnectplus.ui.reskinviews;

import androidx.core.graphics.ColorUtils;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.quavorio.ble.jbllink.R;

public class LampSeekbar extends AppCompatSeekBar {
    private ColorSelectListener mListener;
    public int mStartColor, mEndColor;
    private Context mContext;

    public LampSeekbar(Context context) {
        super(context);
        this.setupView(context);
    }

    public LampSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setupView(context);
    }

    public LampSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setupView(context);
    }

    private void setupView(Context context) {
        this.mContext = context;

        this.setProgressDrawable(context.getDrawable(R.drawable.progress_drawable_lamp));
        this.setSplitTrack(false);
        this.setThumb(this.mContext.getDrawable(R.drawable.thumb_lamp2));
        this.setThumbOffset(0);

        // With max 100, each progress step moves the blend by 1%.
        this.setMax(100);

        this.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mListener != null) {
                    // Fires for every progress change, whether from the user or from code.
                    // Progress 25 of 100 gives a 0.25 blend, one quarter of the way from
                    // mStartColor to mEndColor.
                    mListener.onColorChanging(ColorUtils.blendARGB(
                            mStartColor,
                            mEndColor,
                            (float) progress * 1.0f / (float) getMax())
                    );
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reports the colour for the progress at release, using the same blend as
                // onColorChanging.
                if (mListener != null) {
                    mListener.onColorSelected(ColorUtils.blendARGB(
                            mStartColor,
                            mEndColor,
                            (float) getProgress() * 1.0f / (float) getMax())
                    );
                }
            }
        });

        // The endpoints are read here but are public fields, so callers can replace them. New
        // values take effect on the next callback.
        mStartColor = mContext.getResources().getColor(R.color.seekbar_start_color);
        mEndColor = mContext.getResources().getColor(R.color.seekbar_end_color);
        System.out.println("mEndColor - mStartColor = " + (mEndColor - mStartColor));
    }

    public void setOnColorSelectListener(ColorSelectListener listener) {
        this.mListener = listener;
    }

    public ColorSelectListener getOnColorSelectListener() {
        return this.mListener;
    }

    public interface ColorSelectListener {
        void onColorSelected(int selectedColor);

        void onColorChanging(int changingColor);
    }

}
