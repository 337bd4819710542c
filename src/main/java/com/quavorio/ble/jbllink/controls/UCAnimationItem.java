/*
 * Selectable list item that shows an image and a title in one of two looks. selectItem fills the
 * whole item with the stored color and shows the second image with white text. unSelectItem puts
 * that color only behind the image and shows the first image with gray text. initAnimationItem
 * stores the title, both images and the color, then leaves the item unselected, and taps on the
 * item are handed to itemClickAction.
 */
package com.quavorio.ble.jbllink.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.interfaces.ClickAction;

public class UCAnimationItem extends LinearLayout implements View.OnClickListener{
    LinearLayout llAnimationItem;
    FrameLayout flAnimation;
    ImageView ivAnimation;
    TextView tvAnimationTitle;

    int animationImgResId, animationImgResId2;
    int animationBgColor;
    String animationTitle;
    public int animId = 0;
    public int animIndex = 0;
    public boolean inSelectionMode = false;
    public ClickAction itemClickAction;

    /**
     * Title color used in the unselected look; the selected look uses white.
     */
    int defaultFontColor = Color.rgb(145, 152, 162);

    public UCAnimationItem(Context context) {
        super(context);
        init(context);
    }

    public UCAnimationItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UCAnimationItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.uc_animation_item, this);

        llAnimationItem = (LinearLayout)findViewById(R.id.llAnimationItem);
        flAnimation = (FrameLayout)findViewById(R.id.flAnimation);
        ivAnimation = (ImageView)findViewById(R.id.ivAnimation);
        tvAnimationTitle = (TextView)findViewById(R.id.tvAnimationTitle);

        // Only the outer layout gets this listener, so onClick ignores taps reported for any other
        // view.
        llAnimationItem.setOnClickListener(this);
    }

    /**
     * Must run before selectItem or unSelectItem, which read the stored title, image ids and
     * color; the title is resolved to a string once, here.
     */
    public void initAnimationItem(int animationTitleResId, int animationImgResId, int animationImgResId2, int animationBgColor){
        animationTitle = getResources().getString(animationTitleResId);
        this.animationImgResId = animationImgResId;
        this.animationImgResId2 = animationImgResId2;
        this.animationBgColor = animationBgColor;

        unSelectItem();
    }

    @Override
    public void onClick(View arg0) {
        if(arg0 == llAnimationItem){
            // With no action set, a tap does nothing.
            if(itemClickAction != null)
                itemClickAction.onItemClick();
        }
    }

    public void selectItem(){
        inSelectionMode = true;
        llAnimationItem.setBackgroundColor(animationBgColor);
        flAnimation.setBackgroundColor(Color.TRANSPARENT);
        ivAnimation.setImageResource(animationImgResId2);
        tvAnimationTitle.setTextColor(Color.WHITE);
        tvAnimationTitle.setText(animationTitle);
    }

    public void unSelectItem(){
        inSelectionMode = false;
        llAnimationItem.setBackgroundColor(Color.TRANSPARENT);
        flAnimation.setBackgroundColor(animationBgColor);

        ivAnimation.setImageResource(animationImgResId);
        tvAnimationTitle.setTextColor(defaultFontColor);
        tvAnimationTitle.setText(animationTitle);
    }

}
