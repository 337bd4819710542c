/*
 * Displays a party group as up to two device images, two name labels and a spinning loader inside
 * an inflated ConstraintLayout. Two constraint sets are kept: one cloned from the inflated layout
 * and one loaded from a second layout file. setImages and setImageDrawables switch to the second
 * set when there are more than two devices. In that case they show only the master image, with the
 * stored master background behind it. The loading state is remembered in isLoading, and each image
 * refresh calls showLoader again so the spinner is restarted.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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

import com.quavorio.ble.jbllink.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PartyBoostPartyLayout extends FrameLayout {

    private ImageView ivMaster, ivSlave1, ivLoading;
    /**
     * constraintSetDefault holds the inflated layout's original constraints, and constraintSet
     * holds those of the second layout file; layoutImages applies one or the other.
     */
    private ConstraintSet constraintSetDefault = new ConstraintSet();
    private ConstraintSet constraintSet = new ConstraintSet();
    private Context mContext;
    private ConstraintLayout constraintLayout;
    /**
     * Remembers the last showLoader argument so that image refreshes can restart the animation.
     */
    private AtomicBoolean isLoading = new AtomicBoolean(false);
    /**
     * 0 means no background is set; it is filled once by setMasterBackground and used only when
     * more than two devices are shown.
     */
    private int masterBackgroundRes = 0;
    private TextView masterDeviceName;
    private TextView slaveDeviceName;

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
        constraintLayout = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.layout_party_boost_party, this).findViewById(R.id.root_layout);
        // Cloning right after inflation, before any applyTo, is what captures the original
        // constraints; cloning later would capture whichever set was applied last.
        constraintSetDefault.clone(constraintLayout);
        constraintSet.load(context, R.layout.layout_party_boost_party2);
        ivMaster = constraintLayout.findViewById(R.id.iv_master);
        ivSlave1 = constraintLayout.findViewById(R.id.iv_slave1);
        ivLoading = constraintLayout.findViewById(R.id.iv_loading);
        masterDeviceName = constraintLayout.findViewById(R.id.master_device_name_tv);
        slaveDeviceName = constraintLayout.findViewById(R.id.slave_device_name_tv);
    }

    /**
     * More than two devices selects the alternate set. For example, size 3 applies constraintSet,
     * while size 2, 1 or 0 restores the default set.
     */
    private void layoutImages(int size) {
        if (size > 2) {
            constraintSet.applyTo(constraintLayout);
        } else {
            constraintSetDefault.applyTo(constraintLayout);
        }
    }


    /**
     * Position 1 labels the master and position 2 the slave. Position 3 puts the name plus the
     * "other speakers" text on the master label and clears the slave label. Any other position is
     * ignored.
     */
    public void setDeviceName(String name,int position) {
        switch (position) {
            case 1:
                masterDeviceName.setText(name);
                masterDeviceName.setTypeface(Typeface.DEFAULT_BOLD);

                break;
            case 2:
                slaveDeviceName.setText(name);
                slaveDeviceName.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case 3:
                int nameLengh=name.length();
                String appendString=" "+getResources().getString(R.string.other_speakers_text);
                SpannableStringBuilder textStr=new SpannableStringBuilder(name+appendString);
                // The color span starts at the end of the name, so only the appended text is
                // colored. For example, for the name "Box" (length 3) the span covers index 3 to
                // the end, which is the space and the appended words.
                textStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darkorange)),nameLengh,textStr.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                masterDeviceName.setText(textStr);
                masterDeviceName.setTypeface(Typeface.DEFAULT_BOLD);
                slaveDeviceName.setText("");
                break;
        }
    }

    /**
     * Sets one image without changing the layout or the background; only index 0 (master) and
     * index 1 (slave) are handled, and other indexes do nothing.
     */
    public void setImageDrawable(Drawable drawable, int index) {
        switch (index) {
            case 0:
                ivMaster.setVisibility(View.VISIBLE);
                ivMaster.setImageDrawable(drawable);
                break;
            case 1:
                ivSlave1.setVisibility(View.VISIBLE);
                ivSlave1.setImageDrawable(drawable);
                break;
        }
    }

    /**
     * isThreeMode forces the alternate layout even for one or two drawables. Which images are
     * visible still follows the list size.
     */
    public void setImageDrawables(List<Drawable> list,boolean isThreeMode) {
        if (list == null) {
            return;
        }
        if(isThreeMode) {
            layoutImages(3);
        }else {
            layoutImages(list.size());
        }
        // Both images are hidden first, so an image left from an earlier, longer list does not
        // stay visible.
        ivMaster.setVisibility(View.GONE);
        ivSlave1.setVisibility(View.GONE);

        if (list.size() > 0) {
            ivMaster.setVisibility(View.VISIBLE);
            ivMaster.setImageDrawable(list.get(0));
        }
        if (list.size() > 1) {
            ivSlave1.setVisibility(View.VISIBLE);
            ivSlave1.setImageDrawable(list.get(1));
        }

        // With three or more items, the second image is set and then hidden again, so only the
        // master shows, with masterBackgroundRes behind it. Otherwise passing 0 removes any master
        // background.
        if (list.size() > 2) {
            ivSlave1.setVisibility(View.GONE);
            ivMaster.setBackgroundResource(masterBackgroundRes);
        }else {
            ivMaster.setBackgroundResource(0);
        }
        if (isLoading.get()) {
            showLoader(true);
        }
    }


    /**
     * Same steps as setImageDrawables but with resource ids; here the layout is chosen only by
     * list size.
     */
    public void setImages(List<Integer> idList) {
        if (idList == null) {
            return;
        }
        layoutImages(idList.size());
        ivMaster.setVisibility(View.GONE);
        ivSlave1.setVisibility(View.GONE);

        if (idList.size() > 0) {
            ivMaster.setVisibility(View.VISIBLE);
            ivMaster.setImageResource(idList.get(0));
        }
        if (idList.size() > 1) {
            ivSlave1.setVisibility(View.VISIBLE);
            ivSlave1.setImageResource(idList.get(1));
        }

        if (idList.size() > 2) {
            ivSlave1.setVisibility(View.GONE);
            ivMaster.setBackgroundResource(masterBackgroundRes);
        } else {
            ivMaster.setBackgroundResource(0);
        }
        if (isLoading.get()) {
            showLoader(true);
        }
    }

    public void setMasterBackground(int res) {
        // Only the first non-zero value is kept and later calls are ignored. Passing 0 leaves the
        // field unset, so a later call can still set it.
        if (masterBackgroundRes == 0) {
            masterBackgroundRes = res;
        }
    }

    public void showLoader(boolean show) {
        if (show) {
            // Clearing before starting means repeated show calls restart one fresh rotation
            // instead of leaving the old one running.
            ivLoading.clearAnimation();
            ivLoading.setVisibility(View.VISIBLE);
            Animation roundAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.rotate_loading);
            ivLoading.startAnimation(roundAnimation);
        } else {
            ivLoading.setVisibility(View.GONE);
            ivLoading.clearAnimation();
        }
        isLoading.set(show);
    }

}
