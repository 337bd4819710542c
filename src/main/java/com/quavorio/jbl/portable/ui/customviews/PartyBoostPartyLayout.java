/*
 * Shows a master speaker image and one slave image with their name labels, switching between two
 * constraint sets. The default set is a snapshot of the inflated layout and is used for up to two
 * items; the alternate set, loaded from layout_party_boost_party2, is used for three or more items
 * or when forced. The three list setters share one rule: hide both images, show them by count, and
 * for more than two show only the master on masterBackgroundRes. The spinner state is kept in
 * isLoading and re-applied after each list update.
 */
package com.quavorio.jbl.portable.ui.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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

import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.utils.UiUtils;
import com.quavorio.sdk.device.HmDevice;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PartyBoostPartyLayout extends FrameLayout {
    private ConstraintLayout constraintLayout;
    private ConstraintSet constraintSetDefault = new ConstraintSet();
    private ConstraintSet constraintSet = new ConstraintSet();
    private ImageView ivMaster;
    private ImageView ivSlave1;
    private ImageView ivLoading;
    private TextView masterDeviceName;
    private TextView slaveDeviceName;
    private Context mContext;
    /**
     * This records whether the spinner is on so that list updates can start it again.
     */
    private AtomicBoolean isLoading = new AtomicBoolean(false);
    /**
     * The master image gets this background only when more than two items are shown; 0 means none
     * has been set.
     */
    private int masterBackgroundRes = 0;

    public PartyBoostPartyLayout(Context context) {
        super(context);
        initView(context);
    }

    public PartyBoostPartyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PartyBoostPartyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context.getApplicationContext();
        View view = LayoutInflater.from(context).inflate(R.layout.layout_party_boost_party, this);
        constraintLayout = view.findViewById(R.id.root_layout);
        // The snapshot is taken before either set is applied, so it holds the layout as inflated.
        constraintSetDefault.clone(constraintLayout);
        constraintSet.clone(context, R.layout.layout_party_boost_party2);
        ivMaster = constraintLayout.findViewById(R.id.iv_master);
        ivSlave1 = constraintLayout.findViewById(R.id.iv_slave1);
        ivLoading = constraintLayout.findViewById(R.id.iv_loading);
        masterDeviceName = constraintLayout.findViewById(R.id.master_device_name_tv);
        slaveDeviceName = constraintLayout.findViewById(R.id.slave_device_name_tv);
    }

    public void setImageDrawable(Drawable drawable, int position) {
        // Positions other than 0 and 1 are ignored; unlike the list setters, this changes neither
        // the layout nor the other image.
        switch (position) {
            case 0: {
                ivMaster.setVisibility(VISIBLE);
                ivMaster.setImageDrawable(drawable);
                break;
            }
            case 1: {
                ivSlave1.setVisibility(VISIBLE);
                ivSlave1.setImageDrawable(drawable);
                break;
            }
        }
    }

    /**
     * A null list does nothing. forceLargest picks the alternate set for any size; e.g. with two
     * drawables both images show in that layout with no master background.
     */
    public void setImageDrawables(List<Drawable> imageList, boolean forceLargest) {
        if (imageList != null) {
            if (forceLargest) {
                layoutImages(3);
            } else {
                layoutImages(imageList.size());
            }
            ivMaster.setVisibility(GONE);
            ivSlave1.setVisibility(GONE);
            if (imageList.size() > 0) {
                ivMaster.setVisibility(VISIBLE);
                ivMaster.setImageDrawable(imageList.get(0));
            }
            if (imageList.size() > 1) {
                ivSlave1.setVisibility(VISIBLE);
                ivSlave1.setImageDrawable(imageList.get(1));
            }
            // With three or more items only the master stays visible; passing 0 to
            // setBackgroundResource in the other case removes any background.
            if (imageList.size() > 2) {
                ivSlave1.setVisibility(GONE);
                ivMaster.setBackgroundResource(masterBackgroundRes);
            } else {
                ivMaster.setBackgroundResource(0);
            }
            // The spinner is started again so a loading state set earlier lasts through the
            // update.
            if (isLoading.get()) {
                showLoader(true);
            }
        }
    }

    public void setImages(List<Integer> imageList) {
        if (imageList != null) {
            layoutImages(imageList.size());
            ivMaster.setVisibility(GONE);
            ivSlave1.setVisibility(GONE);
            if (imageList.size() > 0) {
                ivMaster.setVisibility(VISIBLE);
                ivMaster.setImageResource(imageList.get(0));
            }
            if (imageList.size() > 1) {
                ivSlave1.setVisibility(VISIBLE);
                ivSlave1.setImageResource(imageList.get(1));
            }
            if (imageList.size() > 2) {
                ivSlave1.setVisibility(GONE);
                ivMaster.setBackgroundResource(masterBackgroundRes);
            } else {
                ivMaster.setBackgroundResource(0);
            }
            if (isLoading.get()) {
                showLoader(true);
            }
        }
    }

    /**
     * The same count rule applies here, with isOtherSpeakers forcing the alternate layout; icons
     * go through UiUtils.loadProductIcon at 242x242 with default_speaker passed in.
     */
    public void drawDeviceIcon(List<HmDevice> deviceList, boolean isOtherSpeakers) {
        if (deviceList != null) {
            if (isOtherSpeakers) {
                layoutImages(3);
            } else {
                layoutImages(deviceList.size());
            }
            ivMaster.setVisibility(GONE);
            ivSlave1.setVisibility(GONE);

            if (deviceList.size() > 0) {
                ivMaster.setVisibility(VISIBLE);
                int width = 242;
                int height = 242;
                UiUtils.loadProductIcon(mContext,ivMaster,deviceList.get(0), R.drawable.default_speaker, width, height);
            }
            if (deviceList.size() > 1) {
                ivSlave1.setVisibility(VISIBLE);
                int width = 242;
                int height = 242;
                UiUtils.loadProductIcon(mContext,ivSlave1,deviceList.get(1), R.drawable.default_speaker, width, height);
            }
            if (deviceList.size() > 2) {
                ivSlave1.setVisibility(GONE);
                ivMaster.setBackgroundResource(masterBackgroundRes);
            } else {
                ivMaster.setBackgroundResource(0);
            }
            if (isLoading.get()) {
                showLoader(true);
            }
        }

    }

    public void showLoader(boolean flag) {
        if (flag) {
            // Clearing first means a call while already loading restarts the rotation from the
            // beginning.
            ivLoading.clearAnimation();
            ivLoading.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_loading);
            ivLoading.startAnimation(animation);
        } else {
            ivLoading.setVisibility(View.GONE);
            ivLoading.clearAnimation();
        }
        isLoading.set(flag);
    }

    private void layoutImages(int count) {
        // Three or more items use the alternate set; zero to two use the default snapshot.
        if (count > 2) {
            constraintSet.applyTo(constraintLayout);
        } else {
            constraintSetDefault.applyTo(constraintLayout);
        }
    }

    public void setDeviceName(String name, int type) {
        switch (type) {
            case 1://main
                masterDeviceName.setText(name);
                masterDeviceName.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case 2://slave
                slaveDeviceName.setText(name);
                slaveDeviceName.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case 3://name followed by the other speakers text
                // The span starts at the name's length, so the space and the other-speakers text
                // turn dark orange; e.g. for "Flip" it starts at index 4. With an empty name the
                // whole text is coloured. SPAN_EXCLUSIVE_INCLUSIVE also colours text later added
                // at the end. Types other than 1 to 3 change nothing.
                String styleText = name + " " + getResources().getString(R.string.other_speakers_text);
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(styleText);
                int start = 0;
                if (!TextUtils.isEmpty(name)) {
                    start = name.length();
                }
                ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.darkorange));//darkorange text color
                spannableStringBuilder.setSpan(span, start, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                masterDeviceName.setText(spannableStringBuilder);
                masterDeviceName.setTypeface(Typeface.DEFAULT_BOLD);
                // The slave label is cleared so only the master line shows text.
                slaveDeviceName.setText("");
                break;
        }
    }


    /**
     * The slave slot stays in place but dimmed while no second speaker fills it.
     */
    public void setEmptySlotVisible(boolean visible) {
        // Passing true sets 30% opacity; false restores full opacity.
        ivSlave1.setAlpha(visible ? 0.3f : 1f);
    }

    public void setMasterBackground(int res) {
        // Only the first non-zero res is kept and later calls are ignored, while a 0 argument
        // leaves it unset; the value takes effect on the next list update with more than two
        // items.
        if(masterBackgroundRes==0) {
            masterBackgroundRes = res;
        }
    }
}
