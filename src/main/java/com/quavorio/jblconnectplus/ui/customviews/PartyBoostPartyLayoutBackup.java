/*
 * Displays a party group as up to three device images, a "more devices" indicator and a spinning
 * loader inside an inflated ConstraintLayout. Two constraint sets are kept: one cloned from the
 * inflated layout and one loaded from a second layout file. setImages and setImageDrawables apply
 * the second set when there are more than two devices. They then show one image per item for the
 * first three items and reveal the indicator when there are more than three. The loading state is
 * remembered in isLoading, and each image refresh calls showLoader again so the spinner is
 * restarted.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.quavorio.ble.jbllink.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PartyBoostPartyLayoutBackup extends FrameLayout {

    private ImageView ivMaster,ivSlave1,ivSlave2, ivMoreDevice, ivLoading;
    private ConstraintSet constraintSetDefault = new ConstraintSet();
    private ConstraintSet constraintSet = new ConstraintSet();
    private Context mContext;
    private ConstraintLayout constraintLayout;
    /**
     * Records the last showLoader argument so the image setters can restart the animation.
     */
    private AtomicBoolean isLoading = new AtomicBoolean(false);

    public PartyBoostPartyLayoutBackup(Context context) {
        super(context);
        initView(context);
    }

    public PartyBoostPartyLayoutBackup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PartyBoostPartyLayoutBackup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        mContext=context.getApplicationContext();
        constraintLayout = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.layout_party_boost_party, this).findViewById(R.id.root_layout);
        // The clone must come before any applyTo so it keeps the inflated layout's original
        // constraints for restoring later.
        constraintSetDefault.clone(constraintLayout);
        constraintSet.load(context, R.layout.layout_party_boost_party2);
        ivMaster = constraintLayout.findViewById(R.id.iv_master);
        ivSlave1 = constraintLayout.findViewById(R.id.iv_slave1);
        ivSlave2 = constraintLayout.findViewById(R.id.iv_slave2);
        ivMoreDevice = constraintLayout.findViewById(R.id.iv_device_more);
        ivLoading=constraintLayout.findViewById(R.id.iv_loading);
    }

    /**
     * Sizes above two apply the alternate set. For example, 3 applies constraintSet, while 2
     * restores the default set.
     */
    private void layoutImages(int size){
        if (size > 2) {
            constraintSet.applyTo(constraintLayout);
        } else {
            constraintSetDefault.applyTo(constraintLayout);
        }
    }

    /**
     * Sets one image in place for index 0, 1 or 2; other indexes are ignored, and the layout and
     * indicator are not changed.
     */
    public void setImageDrawable(Drawable drawable,int index){
        switch (index) {
            case 0:
                ivMaster.setVisibility(View.VISIBLE);
                ivMaster.setImageDrawable(drawable);
                break;
            case 1:
                ivSlave1.setVisibility(View.VISIBLE);
                ivSlave1.setImageDrawable(drawable);
                break;
            case 2:
                ivSlave2.setVisibility(View.VISIBLE);
                ivSlave2.setImageDrawable(drawable);
                break;
        }
    }

    /**
     * For example, a list of 5 applies the alternate layout, fills all three images and shows the
     * indicator. A list of 3 fills the three images with no indicator. A list of 1 uses the
     * default layout and shows only the master image.
     */
    public void setImageDrawables(List<Drawable> list) {
        if(list == null){
            return;
        }
        layoutImages(list.size());
        // Every image and the indicator are hidden first, so nothing from an earlier, longer list
        // stays on screen.
        ivMaster.setVisibility(View.GONE);
        ivSlave1.setVisibility(View.GONE);
        ivSlave2.setVisibility(View.GONE);
        ivMoreDevice.setVisibility(View.GONE);
        if(list.size() > 0){
            ivMaster.setVisibility(View.VISIBLE);
            ivMaster.setImageDrawable(list.get(0));
        }
        if(list.size() > 1) {
            ivSlave1.setVisibility(View.VISIBLE);
            ivSlave1.setImageDrawable(list.get(1));
        }
        if(list.size() > 2) {
            ivSlave2.setVisibility(View.VISIBLE);
            ivSlave2.setImageDrawable(list.get(2));
        }
        if(list.size() > 3) {
            ivMoreDevice.setVisibility(View.VISIBLE);
        }
        // Restarts the spinner so it keeps rotating after the images and constraints were
        // replaced.
        if(isLoading.get()){
            showLoader(true);
        }
    }


    /**
     * Same steps as setImageDrawables, but each image is set from a drawable resource id.
     */
    public void setImages(List<Integer> idList){
        if(idList == null){
            return;
        }
        layoutImages(idList.size());
        ivMaster.setVisibility(View.GONE);
        ivSlave1.setVisibility(View.GONE);
        ivSlave2.setVisibility(View.GONE);
        ivMoreDevice.setVisibility(View.GONE);
        if(idList.size() > 0){
            ivMaster.setVisibility(View.VISIBLE);
            ivMaster.setImageResource(idList.get(0));
        }
        if(idList.size() > 1) {
            ivSlave1.setVisibility(View.VISIBLE);
            ivSlave1.setImageResource(idList.get(1));
        }
        if(idList.size() > 2) {
            ivSlave2.setVisibility(View.VISIBLE);
            ivSlave2.setImageResource(idList.get(2));
        }
        if(idList.size() > 3) {
            ivMoreDevice.setVisibility(View.VISIBLE);
        }
        if(isLoading.get()){
            showLoader(true);
        }
    }

    /**
     * Sets the indicator directly; the next setImages or setImageDrawables call recomputes it from
     * the list size.
     */
    public void showMoreDeviceIcon(boolean show){
        ivMoreDevice.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showLoader(boolean show){
        if(show){
            // Clearing first makes repeated show calls restart a single fresh rotation.
            ivLoading.clearAnimation();
            ivLoading.setVisibility(View.VISIBLE);
            Animation roundAnimation = AnimationUtils.loadAnimation( this.getContext(),R.anim.rotate_loading);
            ivLoading.startAnimation(roundAnimation);
        }else{
            ivLoading.setVisibility(View.GONE);
            ivLoading.clearAnimation();
        }
        isLoading.set(show);
    }

}
