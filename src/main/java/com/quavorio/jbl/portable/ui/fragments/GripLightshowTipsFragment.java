/*
 * Shows a bottom-anchored, full-width tips dialog for Grip light shows that closes from its close
 * button and reports every dismissal to a listener. newInstance stores the isGripDevice flag in
 * the arguments. onCreateView styles the window and wires the close button, and onDismiss calls
 * the listener's onConfirm. The listener lives only in a field set through setListener, not in the
 * arguments, so it has to be set again on any new instance.
 */
package com.quavorio.jbl.portable.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.utils.ScreenUtil;

public class GripLightshowTipsFragment extends DialogFragment implements View.OnClickListener {

    private final static String TAG = "GripLightshowTipsFragment";

    private final static String IS_GRIP_DEVICE = "IS_GRIP_DEVICE";


    /**
     * Called from onDismiss; while it is null, dismissals are not reported.
     */
    private DialogListener mListener;

    public interface DialogListener {
        void onConfirm();
    }

    /**
     * putBoolean takes a primitive, so a null isGripDevice throws NullPointerException while it is
     * being unboxed.
     */
    public static GripLightshowTipsFragment newInstance(Boolean isGripDevice) {
        GripLightshowTipsFragment fragment = new GripLightshowTipsFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_GRIP_DEVICE, isGripDevice);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ScreenUtil.getScreenWidth(getActivity());
            ScreenUtil.getScreentHeight(getActivity());
            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lightshow_tips_grip, container, false);
        Dialog dialog = getDialog();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().getAttributes().windowAnimations = R.style.BottomDialogAnimation;
        // Taps outside the dialog keep it open; the back key cancels it, and that still reaches
        // onDismiss.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        initView(view);
        return view;
    }
        
    private void initView(View view) {
        // The close control is the only view registered, so onClick does not check which view was
        // tapped.
        view.findViewById(R.id.color_picker_x).setOnClickListener(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // dismissAllowingStateLoss also works after the host has saved its state, where dismiss
        // would throw IllegalStateException.
        dismissAllowingStateLoss();
    }


    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onConfirm();
        }
    }

    public void setListener(DialogListener listener) {
        this.mListener = listener;
    }

}
