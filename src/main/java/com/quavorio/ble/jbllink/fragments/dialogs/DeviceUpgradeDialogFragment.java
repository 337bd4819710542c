/*
 * Firmware upgrade prompt. It shows a device-type image and a time text, an OK button whose
 * enabled state is preset by callers, and a tappable area that opens UpgradeDetailActivity.
 * Callers set deviceType, upgradgeTime and bEnableOKButton before the view is created, because
 * initView reads them once. Unlike the base dialog, this one is made cancelable.
 */
package com.quavorio.ble.jbllink.fragments.dialogs;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.UpgradeDetailActivity;
import com.quavorio.ble.jbllink.utils.MyUIHelper;

public class DeviceUpgradeDialogFragment extends BaseDialogFragment {

    /**
     * onClick compares against these fields, which initView assigns; they are separate from the
     * base-class fields of the same names.
     */
    FrameLayout flOK, flCancel;
    TextView tvOK;
    ImageView ivTypeShow;
    /**
     * Drawable resource id passed straight to setImageResource.
     */
    public int deviceType;
    TextView tvUpgradeSpeakerTip3_time, tvUpgrade1;
    LinearLayout upgrade_layout;
    public String upgradgeTime;

    public boolean bEnableOKButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_device_upgrade, container);
        setCancelable(true);
        initView(view);
        return view;
    }

    private void initView(View view) {
        flOK = (FrameLayout) view.findViewById(R.id.flOK);
        flCancel = (FrameLayout) view.findViewById(R.id.flCancel);
        tvOK = (TextView) view.findViewById(R.id.tvOK);
        ivTypeShow = (ImageView) view.findViewById(R.id.ivTypeShow);
        tvUpgradeSpeakerTip3_time = (TextView) view.findViewById(R.id.tvUpgradeSpeakerTip3_time);
        upgrade_layout = (LinearLayout) view.findViewById(R.id.upgrade_layout);
        tvUpgrade1 = (TextView) view.findViewById(R.id.tvUpgrade1);
        // setFlags replaces every paint flag with underline alone, and the next line adds
        // antialiasing back.
        tvUpgrade1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvUpgrade1.getPaint().setAntiAlias(true);
        tvUpgrade1.setTextColor(Color.RED);
        enableOKButton(bEnableOKButton);
        typeImgShow(deviceType, upgradgeTime);
        flOK.setOnClickListener(this);
        flCancel.setOnClickListener(this);
        upgrade_layout.setOnClickListener(this);
    }

    public void typeImgShow(int image, String text) {
        ivTypeShow.setImageResource(image);
        tvUpgradeSpeakerTip3_time.setText(text);
    }

    public void typeImgShow(int image) {
        ivTypeShow.setImageResource(image);
    }

    public void enableOKButton(boolean bEnable) {
        // Before initView runs, flOK is null and this call does nothing, so callers set
        // bEnableOKButton for the state to apply at creation.
        if (flOK != null) {
            flOK.setEnabled(bEnable);
            if (bEnable) {
                tvOK.setTextColor(mActivity.getResources().getColor(R.color.dialog_button_color));
            } else {
                tvOK.setTextColor(Color.GRAY);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Every click dismisses first. OK then runs okAction, the upgrade area opens
        // UpgradeDetailActivity, and Cancel only dismisses.
        dismiss();
        if (view == flOK && okAction != null)
            okAction.OnAction();
        if (view == upgrade_layout) {
            MyUIHelper.showActivity(UpgradeDetailActivity.class);
            dismiss();
        }

    }
}
