/*
 * Card that inflates a layout holding an equalizer curve, a name label, a title label and an
 * image, and exposes those children as public fields so callers can also set them directly.
 * Callers push band values through setEQValues, which redraws the curve. When the custom button
 * area is tapped, the card reports ACTION_EQ_CHANGE to the registered OnActionListener. Both
 * mainContainer and cus_btn_layout use this view as their click handler.
 */
package com.quavorio.jbl.portable.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.model.ClickEventType;
import com.quavorio.jbl.portable.ui.fragments.eq.view.Equalizer3View;
import com.quavorio.jbl.portable.ui.lib.OnActionListener;

public class HMCardEQView extends RelativeLayout implements View.OnClickListener {

    public Equalizer3View eqView;
    public TextView eqName;
    private View rootView;
    private OnActionListener mOnActionListener;
    private ConstraintLayout mainContainer,cus_btn_layout;
    public ImageView eqImageView;
    public TextView tv_title;

    public HMCardEQView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HMCardEQView(Context context) {
        super(context);
        initView(context);
    }

    public HMCardEQView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // With attachToRoot set to true, the returned rootView is this view itself, so each
        // findViewById below searches the children just inflated into it.
        rootView = LayoutInflater.from(context).inflate(R.layout.hm_card_eq_view, this, true);
        mainContainer = rootView.findViewById(R.id.mainContainer);
        cus_btn_layout = rootView.findViewById(R.id.cus_btn_layout);
        eqName = rootView.findViewById(R.id.eqName);
        tv_title = rootView.findViewById(R.id.tv_title);
        eqImageView = rootView.findViewById(R.id.eqImageView);
        eqView = rootView.findViewById(R.id.eq);
        mainContainer.setOnClickListener(this);
        cus_btn_layout.setOnClickListener(this);
    }

    /**
     * The resource id is resolved as a string and set on the eqName label; no image is touched.
     */
    public void setIvTitle(int resId){
        eqName.setText(resId);
    }

    public void setTitle(String title){
        eqName.setText(title);
    }

    public void setEQValues(float[] values){
        // The level is set before the values on every call, and invalidate then asks for this card
        // to be redrawn.
        eqView.setLevel(13);
        eqView.setValues(values);
        invalidate();
    }

    public void setOnActionListener(OnActionListener onActionListener){
        this.mOnActionListener = onActionListener;
    }

    @Override
    public void onClick(View v) {
        // Taps on mainContainer also arrive here but match no case, so they have no effect. The
        // cus_btn_layout branch calls the listener without a null check, so setOnActionListener
        // has to run before the card can be tapped.
        switch (v.getId()){
            case R.id.cus_btn_layout:
                mOnActionListener.onAction(ClickEventType.ACTION_EQ_CHANGE);
                break;
        }
    }
}
