/*
 * Shows a bottom-anchored dialog with a title, a message, a confirm button and an optional second
 * button, and it cannot be closed by back or by a tap outside. Setters store text and the
 * second-button flag, initView wires the views, and onResume copies the values in. Since the
 * buttons only notify the DialogListener, the dialog stays up until the caller dismisses it. A
 * recreated instance dismisses itself and builds no view.
 */
package com.quavorio.jbl.portable.ui.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.utils.ScreenUtil;

/**
 * Non-cancelable dialog shown at the bottom of the screen with a title, a message and two buttons.
 */
public class HmRounderDialogFragment extends DialogFragment {
    private String titleStr;
    private String messageStr;
    private String comfirmStr;
    /**
     * Default second-button text, used unless setSubComfirmText replaces it.
     */
    private String subComfirmStr = "Cancel";
    private boolean showSubConfirm;
    private TextView title, message, comfirm, subComfirm;

    private DialogListener mListener;

    public interface DialogListener {
        void onConfirm();

        void onSubConfirm();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ScreenUtil.getScreenWidth(getActivity());
            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Dismisses the dialog when it is recreated from a saved state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On recreation the dialog closes at once, so it never appears again with lost text or
        // listener.
        if (null != savedInstanceState) {
            dismiss();
            return null;
        }
        View rootView = inflater.inflate(R.layout.fragment_hm_rounder_dialog, container, false);
        Dialog dialog = getDialog();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().getAttributes().windowAnimations = R.style.BottomDialogAnimation;
        // With both flags false, only a dismiss() call from code removes the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        title = rootView.findViewById(R.id.title);
        message = rootView.findViewById(R.id.message);
        comfirm = rootView.findViewById(R.id.button1);
        subComfirm = rootView.findViewById(R.id.button2);
        // Neither button closes the dialog, so the listener must call dismiss to end it.
        comfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onConfirm();
                }
            }
        });
        subComfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onSubConfirm();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null title means the restored path returned no view.
        if (null == title) {
            return;
        }
        title.setText(titleStr);
        message.setText(messageStr);
        comfirm.setText(comfirmStr);
        subComfirm.setText(subComfirmStr);
        // The second button shows only if setSubComfirmShow(true) was called before resuming.
        if (showSubConfirm) {
            subComfirm.setVisibility(View.VISIBLE);
        } else {
            subComfirm.setVisibility(View.GONE);
        }
    }

    public void setTitleText(String titleStr) {
        this.titleStr = titleStr;
    }

    public void setMessageText(String messageStr) {
        this.messageStr = messageStr;
    }

    public void setComfirmText(String comfirmStr) {
        this.comfirmStr = comfirmStr;
    }

    public void setSubComfirmText(String subComfirmStr) {
        this.subComfirmStr = subComfirmStr;
    }

    public void setSubComfirmShow(boolean showSubConfirm) {
        this.showSubConfirm = showSubConfirm;
    }

    public void setListener(DialogListener mListener) {
        this.mListener = mListener;
    }
}
