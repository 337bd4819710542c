/*
 * Compound view that inflates uc_animation_item into itself and shows one animation tile with a
 * title, an image and a background colour. initAnimationItem must be called before the tile is
 * displayed, because it stores the title, the two images and the colour, then draws the unselected
 * state. selectItem and unSelectItem switch between the two looks. A click only runs
 * itemClickAction and never changes the selection.
 */
package com.quavorio.ble.jbllink.pulse2;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavorio.ble.jbllink.MyAction;
import com.quavorio.ble.jbllink.R;

public class UCAnimationItem extends LinearLayout implements View.OnClickListener {
    LinearLayout llAnimationItem;
    FrameLayout flAnimation;
    ImageView ivAnimation;
    TextView tvAnimationTitle;

    /**
     * Neither animId nor animIndex is read or written anywhere in this class.
     */
    public int animId = 0;
    public int animIndex = 0;
    public boolean inSelectionMode = false;

    public MyAction itemClickAction;
    /**
     * Gray used for the title when the tile is not selected.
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

    public UCAnimationItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with this as the root, so the layout's views become children of this
        // LinearLayout.
        mInflater.inflate(R.layout.uc_animation_item, this);

        llAnimationItem = findViewById(R.id.llAnimationItem);
        flAnimation= findViewById(R.id.flAnimation);
        ivAnimation = findViewById(R.id.ivAnimation);
        tvAnimationTitle = findViewById(R.id.tvAnimationTitle);

        llAnimationItem.setOnClickListener(this);
    }

    String animationTitle;
    /**
     * The two image fields are drawable resource ids; animationBgColor is a colour value, not a
     * resource id.
     */
    int animationImgResId, animationImgResId2, animationBgColor;
    public void initAnimationItem(int titleRes, int imgRes, int imgRes2, int bgColor)
    {
        animationTitle = getResources().getString(titleRes);
        animationImgResId = imgRes;
        animationImgResId2 = imgRes2;
        animationBgColor = bgColor;
        unSelectItem();
    }


    /**
     * Unselected: the colour fills only the image frame, the outer area is transparent, the first
     * image is shown and the title is gray.
     */
    public void unSelectItem()
    {
        inSelectionMode = false;
        llAnimationItem.setBackgroundColor(Color.TRANSPARENT);
        flAnimation.setBackgroundColor(animationBgColor);
        ivAnimation.setImageResource(animationImgResId);
        tvAnimationTitle.setTextColor(defaultFontColor);
        tvAnimationTitle.setText(animationTitle);
    }

    /**
     * Selected: the colour moves to the outer item, the frame clears, the second image is shown
     * and the title turns white.
     */
    public void selectItem()
    {
        inSelectionMode = true;
        llAnimationItem.setBackgroundColor(animationBgColor);
        flAnimation.setBackgroundColor(Color.TRANSPARENT);
        ivAnimation.setImageResource(animationImgResId2);
        tvAnimationTitle.setTextColor(Color.WHITE);
        tvAnimationTitle.setText(animationTitle);
    }


    @Override
    public void onClick(View v) {
        // Only clicks on the outer item trigger the action, and the selection state is left for
        // the caller to change.
        if (v == llAnimationItem)
        {
            if (itemClickAction != null)
                itemClickAction.OnAction();
        }

    }



}
