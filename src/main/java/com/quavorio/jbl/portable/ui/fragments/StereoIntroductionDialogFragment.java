/*
 * Shows an introduction dialog anchored at the bottom of a transparent window. onCreateView styles
 * the dialog window, blocks dismissal by outside touches and makes the shadowLayout view dismiss
 * on tap. onStart, which runs after the view is created, then stretches the window to the full
 * screen width with wrap-content height.
 */
package com.quavorio.jbl.portable.ui.fragments;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.utils.ScreenUtil;

public class StereoIntroductionDialogFragment extends DialogFragment {


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is not shown as a dialog, so the resize is
        // skipped then.
        if (dialog != null) {
            int width = ScreenUtil.getScreenWidth(getActivity());
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stereo_introduction_dialog, container, false);
        Dialog dialog = getDialog();
        // A fully transparent colour (alpha zero) leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().getAttributes().windowAnimations = R.style.BottomDialogAnimation;
        // Outside touches are ignored, while the back key can still cancel because the dialog
        // stays cancelable.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        initView(view);
        return view;
    }

    private void initView(View v) {
        v.findViewById(R.id.shadowLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
