/*
 * Shows two devices side by side, each with an image, a loading spinner, a name and a channel
 * label, plus a button for swapping channels. swapImages animates between the constraints of the
 * inflated layout and those of a second layout. It then exchanges every left/right view reference
 * and flag, so later left-side calls reach the views that were addressed as right before. The
 * loading and primary flags are the shared state: the image setters and swapImages redraw spinners
 * and labels from them. A call to setLeftPrimary or setRightPrimary therefore shows only after the
 * next image call or swap. The public setters and swapImages, except setSwapChannelListener, run
 * under one lock object.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import androidx.transition.ChangeBounds;
import androidx.transition.TransitionManager;
import androidx.transition.Transition;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.quavorio.ble.jbllink.R;

import java.util.List;

public class PartyBoostStereoLayout extends FrameLayout {

    private ConstraintLayout constraintLayout;

    /**
     * Filled by clone in initView, so it holds the constraints of the layout as first inflated;
     * swapImages reapplies it when swapped turns false.
     */
    private ConstraintSet constraintSetDefault = new ConstraintSet();

    /**
     * Holds only constraints read from the second layout resource; no views are created from it,
     * and it is applied to the already inflated root.
     */
    private ConstraintSet constraintSetSwapped = new ConstraintSet();

    private ImageView ivDeviceL, ivDeviceR;

    private ImageView ivLeftLoader, ivRightLoader;

    private ImageView ivSwapChannel;

    /**
     * Java monitors are reentrant, so setImageDrawables can call setLeftImageDrawable, which locks
     * again, without blocking itself.
     */
    private Object SYNC_DRAWING = new Object();

    /**
     * False while the default constraint set is in force; swapImages flips it before choosing
     * which set to apply.
     */
    private boolean swapped = false;

    /**
     * showLeftLoader(true) and showRightLoader(true) each clear the other flag, so at most one
     * side is marked loading through them.
     */
    private boolean isLeftLoading = false;
    private boolean isRightLoading = false;
    /**
     * Set as complements by setLeftPrimary and setRightPrimary; both start false, so neither label
     * gets the primary suffix until one of those is called.
     */
    private boolean isLeftPrimary = false;
    private boolean isRightPrimary = false;

    private TextView deviceNameLeftTv, deviceNameRightTv;

    /**
     * Channel labels whose text is rewritten from the primary flags, as opposed to the device name
     * views.
     */
    private TextView leftTv, rightTv;

    public PartyBoostStereoLayout(Context context) {
        super(context);
        initView(context);
    }

    public PartyBoostStereoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PartyBoostStereoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The null check keeps the call harmless if the layout lacks the name view; each name is also
     * forced to the bold default typeface.
     */
    private void doSetDeviceNameLeft(String name) {
        if (deviceNameLeftTv != null) {
            deviceNameLeftTv.setText(name);
            deviceNameLeftTv.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    private void doSetDeviceNameRight(String name) {
        if (deviceNameRightTv != null) {
            deviceNameRightTv.setText(name);
            deviceNameRightTv.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    private void doSetLeftImageDrawable(Drawable drawable) {
        ivDeviceL.setImageDrawable(drawable);
    }

    private void doSetLeftImageSrc(Integer resId) {
        ivDeviceL.setImageResource(resId);
    }

    private void doSetRightImageDrawable(Drawable drawable) {
        ivDeviceR.setImageDrawable(drawable);
    }

    private void doSetRightImageSrc(Integer resId) {
        ivDeviceR.setImageResource(resId);
    }

    /**
     * Showing hides and stops the other spinner first, so only one spinner turns at a time; hiding
     * leaves the other side untouched. A new rotation animation is loaded on every show.
     */
    private void doShowLeftLoader(boolean show) {
        synchronized (SYNC_DRAWING) {
            if (show) {
                ivRightLoader.setVisibility(GONE);
                ivRightLoader.clearAnimation();
                ivLeftLoader.setVisibility(View.VISIBLE);
                Animation rotation = AnimationUtils.loadAnimation(this.getContext(), R.anim.rotate_loading);
                ivLeftLoader.startAnimation(rotation);
            } else {

                ivLeftLoader.setVisibility(GONE);
                ivLeftLoader.clearAnimation();
            }

        }
    }

    private void doShowRightLoader(boolean show) {
        synchronized (SYNC_DRAWING) {
            if (show) {
                ivLeftLoader.setVisibility(GONE);
                ivLeftLoader.clearAnimation();
                ivRightLoader.setVisibility(View.VISIBLE);
                Animation rotation = AnimationUtils.loadAnimation(this.getContext(), R.anim.rotate_loading);
                ivRightLoader.startAnimation(rotation);
            } else {
                ivRightLoader.setVisibility(GONE);
                ivRightLoader.clearAnimation();
            }

        }
    }

    /**
     * Inflating with this as the parent puts the layout inside the FrameLayout. The clone must
     * follow the inflate because it copies the constraints of the children just added.
     */
    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_party_boost_stereo, this);
        constraintLayout = view.findViewById(R.id.root_layout);

        constraintSetDefault.clone(constraintLayout);
        constraintSetSwapped.load(context, R.layout.layout_party_boost_stereo2);

        ivDeviceL = view.findViewById(R.id.iv_device_l);
        ivDeviceR = view.findViewById(R.id.iv_device_r);
        ivLeftLoader = view.findViewById(R.id.iv_loading_l);
        ivRightLoader = view.findViewById(R.id.iv_loading_r);
        ivSwapChannel = view.findViewById(R.id.iv_swap_channel);

        deviceNameLeftTv = view.findViewById(R.id.device_name_l_tv);
        deviceNameRightTv = view.findViewById(R.id.device_name_r_tv);
        leftTv = view.findViewById(R.id.tv_label_l);
        rightTv = view.findViewById(R.id.tv_label_r);
    }

    /**
     * Flags move together with their views, so after the swap each flag still describes the same
     * physical view it described before.
     */
    private void swapResources() {
        synchronized (SYNC_DRAWING) {
            ImageView temIv = ivDeviceL;
            ivDeviceL = ivDeviceR;
            ivDeviceR = temIv;

            temIv = ivLeftLoader;
            ivLeftLoader = ivRightLoader;
            ivRightLoader = temIv;

            boolean isLeftLoadingTem = isLeftLoading;
            isLeftLoading = isRightLoading;
            isRightLoading = isLeftLoadingTem;

            boolean isLeftPrimaryTem = isLeftPrimary;
            isLeftPrimary = isRightPrimary;
            isRightPrimary = isLeftPrimaryTem;

            TextView nameTem = deviceNameLeftTv;
            deviceNameLeftTv = deviceNameRightTv;
            deviceNameRightTv = nameTem;

            TextView textTem = leftTv;
            leftTv = rightTv;
            rightTv = textTem;
        }
    }

    /**
     * Kept in a field so the wrapping click handler calls whatever listener was set last.
     */
    private View.OnClickListener mSwapChannelOnClickListener;
    public void setDeviceNameLeft(String left) {
        synchronized (SYNC_DRAWING) {
            doSetDeviceNameLeft(left);
        }
    }

    public void setDeviceNameRight(String right) {
        synchronized (SYNC_DRAWING) {
            doSetDeviceNameRight(right);
        }
    }

    /**
     * A null list is ignored. Index 0 goes to the left and index 1 to the right; further items are
     * ignored. A one-item list updates only the left image and leaves the right as it was.
     */
    public void setImageDrawables(List<Drawable> drawables) {
        synchronized (SYNC_DRAWING) {
            if (drawables == null) {
                return;
            }

            if (drawables.size() > 0) {
                setLeftImageDrawable(drawables.get(0));
            }

            if (drawables.size() > 1) {
                setRightImageDrawable(drawables.get(1));
            }
        }
    }

    public void setImages(List<Integer> srcs) {
        synchronized (SYNC_DRAWING) {
            if (srcs == null) {
                return;
            }

            if (srcs.size() > 0) {
                setLeftImageSrc(srcs.get(0));
            }

            if (srcs.size() > 1) {
                setRightImageSrc(srcs.get(1));
            }
        }
    }

    /**
     * Besides the image, this reapplies the left spinner state and rewrites the left label. For
     * example, with isLeftPrimary true the label becomes the left-channel string, " - ", and the
     * primary string joined.
     */
    public void setLeftImageDrawable(Drawable drawable) {
        synchronized (SYNC_DRAWING) {
            doSetLeftImageDrawable(drawable);
            doShowLeftLoader(isLeftLoading);
            if (isLeftPrimary) {
                leftTv.setText(getResources().getString(R.string.left_channel) + " - " + getResources().getString(R.string._primary));
            } else {
                leftTv.setText(getResources().getString(R.string.left_channel));
            }
        }
    }

    public void setLeftImageSrc(Integer src) {
        synchronized (SYNC_DRAWING) {
            doSetLeftImageSrc(src);
            doShowLeftLoader(isLeftLoading);
            if (isLeftPrimary) {
                leftTv.setText(getResources().getString(R.string.left_channel) + " - " + getResources().getString(R.string._primary));
            } else {
                leftTv.setText(getResources().getString(R.string.left_channel));
            }
        }
    }

    /**
     * Only the flags change here; the labels show the new primary side at the next image setter
     * call or swap.
     */
    public void setLeftPrimary(boolean b) {
        synchronized (SYNC_DRAWING) {
            isLeftPrimary = b;
            isRightPrimary = !b;
        }
    }

    public void setRightImageDrawable(Drawable drawable) {
        synchronized (SYNC_DRAWING) {
            doSetRightImageDrawable(drawable);
            doShowRightLoader(isRightLoading);
            if (isRightPrimary) {
                rightTv.setText(getResources().getString(R.string.right_channel) + " - " + getResources().getString(R.string._primary));
            } else {
                rightTv.setText(getResources().getString(R.string.right_channel));
            }
        }
    }

    public void setRightImageSrc(Integer src) {
        synchronized (SYNC_DRAWING) {

            doSetRightImageSrc(src);
            doShowRightLoader(isRightLoading);
            if (isRightPrimary) {
                rightTv.setText(getResources().getString(R.string.right_channel) + " - " + getResources().getString(R.string._primary));
            } else {
                rightTv.setText(getResources().getString(R.string.right_channel));
            }
        }
    }

    public void setRightPrimary(boolean b) {
        synchronized (SYNC_DRAWING) {
            isRightPrimary = b;
            isLeftPrimary = !b;
        }
    }

    /**
     * A null listener removes the click handler. Otherwise each tap calls the listener, then dims
     * and disables the button, and re-enables it half a second later.
     */
    public void setSwapChannelListener(final OnClickListener listener) {
        mSwapChannelOnClickListener = listener;
        if (mSwapChannelOnClickListener == null) {
            ivSwapChannel.setOnClickListener(null);
            return;
        }
        ivSwapChannel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSwapChannelOnClickListener.onClick(v);
                // Posted, so the disabling runs on the view's message queue after the current
                // click has been handled.
                ivSwapChannel.post(new Runnable() {
                    @Override
                    public void run() {
                        ivSwapChannel.setClickable(false);
                        ivSwapChannel.setAlpha(0.5f);
                    }
                });
                // 500 ms after the tap the button becomes clickable again and returns to full
                // opacity.
                ivSwapChannel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ivSwapChannel.setClickable(true);
                        ivSwapChannel.setAlpha(1f);
                    }
                }, 500);
            }
        });
    }

    /**
     * Recording the flag lets later image calls and swaps restore the spinner. Showing clears the
     * right flag, which matches doShowLeftLoader hiding the right spinner.
     */
    public void showLeftLoader(boolean show) {
        synchronized (SYNC_DRAWING) {
            isLeftLoading = show;
            if (show) {
                isRightLoading = false;
            }
            doShowLeftLoader(show);
        }
    }

    public void showRightLoader(boolean show) {
        synchronized (SYNC_DRAWING) {
            isRightLoading = show;
            if (show) {
                isLeftLoading = false;
            }
            doShowRightLoader(show);
        }
    }

    /**
     * beginDelayedTransition must come before applyTo so the 300 ms ChangeBounds animates the move
     * from old to new positions instead of jumping.
     */
    public void swapImages() {
        synchronized (SYNC_DRAWING) {
            swapped = !swapped;
            if (!swapped) {
                Transition transition = new ChangeBounds();
                transition.setDuration(300);
                TransitionManager.beginDelayedTransition(constraintLayout, transition);
                constraintSetDefault.applyTo(constraintLayout);


            } else {
                Transition transition = new ChangeBounds();
                transition.setDuration(300);
                TransitionManager.beginDelayedTransition(constraintLayout, transition);
                constraintSetSwapped.applyTo(constraintLayout);
            }

            // Spinners are redrawn from the flags while the references still match them, before
            // swapResources exchanges both together.
            doShowLeftLoader(isLeftLoading);
            doShowRightLoader(isRightLoading);

            swapResources();
            // For example, if the right device was primary, swapResources makes isLeftPrimary true
            // and leftTv the former right label, which now reads left channel with the primary
            // suffix.
            if (isLeftPrimary) {
                leftTv.setText(getResources().getString(R.string.left_channel) + " - " + getResources().getString(R.string._primary));
            } else {
                leftTv.setText(getResources().getString(R.string.left_channel));
            }
            if (isRightPrimary) {
                rightTv.setText(getResources().getString(R.string.right_channel) + " - " + getResources().getString(R.string._primary));
            } else {
                rightTv.setText(getResources().getString(R.string.right_channel));
            }

        }

    }
}
