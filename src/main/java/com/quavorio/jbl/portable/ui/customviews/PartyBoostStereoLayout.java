/*
 * Shows a stereo pair of two speakers side by side: for each side a device image, a spinning
 * loader, a bold name and a channel label, plus a swap button. Callers fill both sides from a list
 * (index 0 left, index 1 right) or one side at a time, and each image setter also reapplies that
 * side's loader state and rewrites its label from the primary flag. swapImages animates between
 * two constraint sets, then exchanges the left and right view references and flags, so every later
 * left call reaches the view that was on the right before. Every public mutator except
 * setSwapChannelListener locks on SYNC_DRAWING.
 */
package com.quavorio.jbl.portable.ui.customviews;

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
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.utils.UiUtils;
import com.quavorio.sdk.device.HmDevice;

import java.util.List;

public class PartyBoostStereoLayout extends FrameLayout {

    private Context mContext;

    private ConstraintLayout constraintLayout;
    /**
     * The default set captures the inflated layout as it is; the swapped set is read from a second
     * layout resource without inflating it, and swapImages applies one or the other.
     */
    private ConstraintSet constraintSetDefault = new ConstraintSet();
    private ConstraintSet constraintSetSwapped = new ConstraintSet();

    /**
     * None of the side views are final: swapResources exchanges them, so a left field names the
     * current logical left side, not a fixed view id.
     */
    private ImageView ivDeviceL;
    private ImageView ivDeviceR;
    private ImageView ivLeftLoader;
    private ImageView ivRightLoader;
    private ImageView ivSwapChannel;
    private TextView deviceNameLeftTv;
    private TextView deviceNameRightTv;
    private TextView leftTv;
    private TextView rightTv;

    /**
     * Java monitors are reentrant, so a locked method may call another locked one, such as
     * doShowLeftLoader from setLeftImageDrawable, without blocking itself.
     */
    private Object SYNC_DRAWING = new Object();

    /**
     * True while constraintSetSwapped is applied; each swapImages call flips it.
     */
    private boolean swapped = false;
    /**
     * The show methods keep at most one of these flags true; swapResources exchanges them together
     * with the loader views.
     */
    private boolean isLeftLoading = false;
    private boolean isRightLoading = false;
    /**
     * Both start false; setLeftPrimary and setRightPrimary set them as opposites. They only reach
     * the labels on the next image setter, icon load or swap.
     */
    private boolean isLeftPrimary = false;
    private boolean isRightPrimary = false;
    private View.OnClickListener mSwapChannelOnClickListener;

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

    private void initView(Context context) {
        mContext = context;

        // With this view as root, the layout's children are attached here and the returned view is
        // this view, so the lookups below search the inflated tree.
        View layout = LayoutInflater.from(mContext).inflate(R.layout.layout_party_boost_stereo, this);

        constraintLayout = layout.findViewById(R.id.root_layout);
        // Must follow inflation, because this clone reads the constraints of the live
        // ConstraintLayout.
        constraintSetDefault.clone(constraintLayout);
        constraintSetSwapped.clone(mContext, R.layout.layout_party_boost_stereo2);

        ivDeviceL = layout.findViewById(R.id.iv_device_l);
        ivDeviceR = layout.findViewById(R.id.iv_device_r);
        ivLeftLoader = layout.findViewById(R.id.iv_loading_l);
        ivRightLoader = layout.findViewById(R.id.iv_loading_r);
        ivSwapChannel = layout.findViewById(R.id.iv_swap_channel);
        deviceNameLeftTv = layout.findViewById(R.id.device_name_l_tv);
        deviceNameRightTv = layout.findViewById(R.id.device_name_r_tv);
        leftTv = layout.findViewById(R.id.tv_label_l);
        rightTv = layout.findViewById(R.id.tv_label_r);

    }

    /**
     * A null list is ignored; one element fills only the left side, and elements past the second
     * are ignored, so a three-item list sets left and right from items 0 and 1.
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

    public void setImages(List<Integer> resourceIds) {
        synchronized (SYNC_DRAWING) {
            if (resourceIds == null) {
                return;
            }
            if (resourceIds.size() > 0) {
                setLeftImageSrc(resourceIds.get(0));
            }
            if (resourceIds.size() > 1) {
                setRightImageSrc(resourceIds.get(1));
            }
        }
    }

    /**
     * Same indexing as setImageDrawables: device 0 goes to the left view, device 1 to the right.
     */
    public void drawDeviceIcon(List<HmDevice> deviceList) {
        synchronized (SYNC_DRAWING) {
            if (deviceList == null) {
                return;
            }
            if (deviceList.size() > 0) {
                loadLeftImageView(deviceList.get(0));
            }
            if (deviceList.size() > 1) {
                loadRightImageView(deviceList.get(1));
            }
        }
    }

    public void setLeftImageDrawable(Drawable drawable) {
        synchronized (SYNC_DRAWING) {
            doSetLeftImageDrawable(drawable);
            doShowLeftLoader(isLeftLoading);
            // With the flag set the label reads the left_channel string, " - ", then the _primary
            // string; otherwise it reads left_channel alone.
            if (isLeftPrimary) {
                leftTv.setText(getResources().getString(R.string.left_channel) + " - " + getResources().getString(R.string._primary));
            } else {
                leftTv.setText(getResources().getString(R.string.left_channel));
            }
        }
    }

    public void loadLeftImageView(HmDevice hmDevice) {
        synchronized (SYNC_DRAWING) {
            // Loads the icon into whichever view is currently the left one, then reapplies the
            // left loader and label just as the drawable setter does.
            UiUtils.loadProductIcon(mContext, ivDeviceL, hmDevice, R.drawable.default_speaker, 242, 242);
            doShowLeftLoader(isLeftLoading);
            if (isLeftPrimary) {
                leftTv.setText(getResources().getString(R.string.left_channel) + " - " + getResources().getString(R.string._primary));
            } else {
                leftTv.setText(getResources().getString(R.string.left_channel));
            }
        }
    }

    public void loadRightImageView(HmDevice hmDevice) {
        synchronized (SYNC_DRAWING) {
            UiUtils.loadProductIcon(mContext, ivDeviceR, hmDevice, R.drawable.default_speaker, 242, 242);
            doShowRightLoader(isRightLoading);
            if (isRightPrimary) {
                rightTv.setText(getResources().getString(R.string.right_channel) + " - " + getResources().getString(R.string._primary));
            } else {
                rightTv.setText(getResources().getString(R.string.right_channel));
            }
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

    private void doSetLeftImageDrawable(Drawable drawable) {
        ivDeviceL.setImageDrawable(drawable);
    }

    private void doSetRightImageDrawable(Drawable drawable) {
        ivDeviceR.setImageDrawable(drawable);
    }

    public void setLeftImageSrc(Integer resourceId) {
        synchronized (SYNC_DRAWING) {
            doSetLeftImageSrc(resourceId);
            doShowLeftLoader(isLeftLoading);
            if (isLeftPrimary) {
                leftTv.setText(getResources().getString(R.string.left_channel) + " - " + getResources().getString(R.string._primary));
            } else {
                leftTv.setText(getResources().getString(R.string.left_channel));
            }
        }
    }

    public void setRightImageSrc(Integer resourceId) {
        synchronized (SYNC_DRAWING) {
            doSetRightImageSrc(resourceId);
            doShowRightLoader(isRightLoading);
            if (isRightPrimary) {
                rightTv.setText(getResources().getString(R.string.right_channel) + " - " + getResources().getString(R.string._primary));
            } else {
                rightTv.setText(getResources().getString(R.string.right_channel));
            }
        }
    }

    /**
     * The Integer is unboxed for setImageResource, so a null resourceId throws
     * NullPointerException.
     */
    private void doSetLeftImageSrc(Integer resourceId) {
        ivDeviceL.setImageResource(resourceId);
    }

    private void doSetRightImageSrc(Integer resourceId) {
        ivDeviceR.setImageResource(resourceId);
    }

    /**
     * Showing the left loader also clears the right flag, and doShowLeftLoader hides the right
     * spinner, so only one side spins; passing false hides only the left one and leaves the right
     * state alone.
     */
    public void showLeftLoader(boolean bIsLeftLoading) {
        synchronized (SYNC_DRAWING) {
            isLeftLoading = bIsLeftLoading;
            if (bIsLeftLoading) {
                isRightLoading = false;
            }
            doShowLeftLoader(isLeftLoading);
        }
    }

    public void showRightLoader(boolean bIsRightLoading) {
        synchronized (SYNC_DRAWING) {
            isRightLoading = bIsRightLoading;
            if (bIsRightLoading) {
                isLeftLoading = false;
            }
            doShowRightLoader(isRightLoading);
        }
    }

    private void doShowLeftLoader(boolean bIsLeftLoading) {
        synchronized (SYNC_DRAWING) {
            // A fresh rotate animation is loaded on each show; hiding calls clearAnimation so the
            // rotation stops along with the visibility change.
            if (bIsLeftLoading) {
                ivRightLoader.setVisibility(GONE);
                ivRightLoader.clearAnimation();
                ivLeftLoader.setVisibility(VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_loading);
                ivLeftLoader.startAnimation(animation);
            } else {
                ivLeftLoader.setVisibility(GONE);
                ivLeftLoader.clearAnimation();
            }
        }
    }

    private void doShowRightLoader(boolean bIsRightLoading) {
        synchronized (SYNC_DRAWING) {
            if (bIsRightLoading) {
                ivLeftLoader.setVisibility(GONE);
                ivLeftLoader.clearAnimation();
                ivRightLoader.setVisibility(VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_loading);
                ivRightLoader.startAnimation(animation);
            } else {
                ivRightLoader.setVisibility(GONE);
                ivRightLoader.clearAnimation();
            }
        }
    }

    public void setDeviceNameLeft(String deviceName) {
        synchronized (SYNC_DRAWING) {
            doSetDeviceNameLeft(deviceName);
        }
    }

    public void setDeviceNameRight(String deviceName) {
        synchronized (SYNC_DRAWING) {
            doSetDeviceNameRight(deviceName);
        }
    }

    /**
     * The null check lets a missing name view skip silently; every name set here is drawn bold.
     */
    private void doSetDeviceNameLeft(String deviceName) {
        if (deviceNameLeftTv != null) {
            deviceNameLeftTv.setText(deviceName);
            deviceNameLeftTv.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }


    private void doSetDeviceNameRight(String deviceName) {
        if (deviceNameRightTv != null) {
            deviceNameRightTv.setText(deviceName);
            deviceNameRightTv.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    public void swapImages() {
        synchronized (SYNC_DRAWING) {
            // Flipping first picks the target set: the first call applies constraintSetSwapped,
            // the second returns to constraintSetDefault.
            swapped = !swapped;
            if (!swapped) {
                // beginDelayedTransition has to run before applyTo so the constraint change is
                // animated over 300 ms instead of jumping.
                Transition transition1 = new AutoTransition();
                transition1.setDuration(300);
                TransitionManager.beginDelayedTransition(constraintLayout, transition1);
                constraintSetDefault.applyTo(constraintLayout);
            } else {
                Transition transition2 = new AutoTransition();
                transition2.setDuration(300);
                TransitionManager.beginDelayedTransition(constraintLayout, transition2);
                constraintSetSwapped.applyTo(constraintLayout);
            }

            // Loaders are reapplied before swapResources, with flags and views still paired as
            // they were; both are exchanged together, so that pairing survives the swap.
            doShowLeftLoader(isLeftLoading);
            doShowRightLoader(isRightLoading);

            swapResources();

            // Labels are rewritten after the exchange. Example: with the left side primary,
            // isRightPrimary is true after the swap, and rightTv, the label view that was leftTv,
            // reads right_channel with the primary suffix.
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

    /**
     * Exchanges the image, loader, name and label references and the loading and primary flags;
     * the swap button and the two constraint sets stay as they are.
     */
    private void swapResources() {
        synchronized (SYNC_DRAWING) {
            ImageView imgTmp;
            imgTmp = ivDeviceL;
            ivDeviceL = ivDeviceR;
            ivDeviceR = imgTmp;

            imgTmp = ivLeftLoader;
            ivLeftLoader = ivRightLoader;
            ivRightLoader = imgTmp;

            boolean isLeftLoadingTmp = isLeftLoading;
            isLeftLoading = isRightLoading;
            isRightLoading = isLeftLoadingTmp;

            boolean isPrimaryTmp = isLeftPrimary;
            isLeftPrimary = isRightPrimary;
            isRightPrimary = isPrimaryTmp;

            TextView deviceNameLeftTmp = deviceNameLeftTv;
            deviceNameLeftTv = deviceNameRightTv;
            deviceNameRightTv = deviceNameLeftTmp;

            TextView leftTmp = leftTv;
            leftTv = rightTv;
            rightTv = leftTmp;

        }
    }

    /**
     * The caller's listener runs first. Disabling and dimming are posted to run after the current
     * click, and a second post restores the button 500 ms later, so taps in that window do not
     * fire. Swapping the layout is up to the listener, which must call swapImages itself.
     */
    public void setSwapChannelListener(View.OnClickListener onClickListener) {
        mSwapChannelOnClickListener = onClickListener;
        if (mSwapChannelOnClickListener == null) {
            ivSwapChannel.setOnClickListener(null);
        } else {
            ivSwapChannel.setOnClickListener(v -> {
                mSwapChannelOnClickListener.onClick(v);
                ivSwapChannel.post(() -> {
                    ivSwapChannel.setClickable(false);
                    ivSwapChannel.setAlpha(0.5f);
                });

                ivSwapChannel.postDelayed(() -> {
                    ivSwapChannel.setClickable(true);
                    ivSwapChannel.setAlpha(1f);
                }, 500);
            });
        }
    }


    /**
     * An empty side stays in place but dimmed while no speaker plays that channel.
     */
    public void setLeftEmpty(boolean empty) {
        // Only the device image is dimmed, to 0.3 alpha; the name, label and loader of that side
        // stay as they are.
        synchronized (SYNC_DRAWING) {
            ivDeviceL.setAlpha(empty ? 0.3f : 1f);
        }
    }

    /**
     * Same as setLeftEmpty for whichever view is currently on the right.
     */
    public void setRightEmpty(boolean empty) {
        synchronized (SYNC_DRAWING) {
            ivDeviceR.setAlpha(empty ? 0.3f : 1f);
        }
    }

    /**
     * Both flags are always set as opposites, so exactly one side is primary afterwards; the label
     * text is not refreshed here.
     */
    public void setLeftPrimary(boolean isPrimaryLeft) {
        synchronized (SYNC_DRAWING) {
            isLeftPrimary = isPrimaryLeft;
            isRightPrimary = !isPrimaryLeft;
        }
    }

    public void setRightPrimary(boolean isPrimaryRight) {
        synchronized (SYNC_DRAWING) {
            isRightPrimary = isPrimaryRight;
            isLeftPrimary = !isPrimaryRight;
        }
    }

}
