/*
 * Shows a bottom-anchored dialog with a title, a message, a confirm button and an optional second
 * button, which can be swapped for a progress bar. Setters store text and flags, initView wires
 * the views on a fresh start, and onResume copies the stored values into them. setShowStopProgress
 * only counts if it is called before the view is built. showCancelProgress works directly on the
 * views, so it needs initView to have run. Button taps go to the DialogListener without
 * dismissing, and any dismissal is reported to the DismissListener.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.utils.ScreenUtil;

/**
 * Dialog shown at the bottom of the screen with a title, a message and two buttons.
 */
public class HmDialogFragment extends DialogFragment {
    private String titleStr;
    private String messageStr;
    private String comfirmStr;
    /**
     * Default second-button text, used unless setSubComfirmText replaces it.
     */
    private String subComfirmStr = "Cancel";
    private boolean showSubComfrim;
    private TextView title, message, comfirm, subComfirm;
    private ProgressBar cancelProgressBar;
    /**
     * Read once in initView; changing it later has no effect on an existing view.
     */
    boolean showStopProgress = false;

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
        // A recreated instance is dismissed with no view, leaving the view fields null for
        // onResume to detect.
        if (null != savedInstanceState) {
            dismiss();
            return null;
        }
        View rootView = inflater.inflate(R.layout.fragment_hm_dialog, container, false);
        Dialog dialog = getDialog();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().getAttributes().windowAnimations = R.style.BottomDialogAnimation;
        // Back can close the dialog but a tap outside cannot; either way onDismiss still runs.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        initView(rootView);
        return rootView;
    }


    public void initView(View rootView) {
        cancelProgressBar = rootView.findViewById(R.id.update_progress);
        title = rootView.findViewById(R.id.title);
        message = rootView.findViewById(R.id.message);
        comfirm = rootView.findViewById(R.id.button1);
        subComfirm = rootView.findViewById(R.id.button2);
        // In progress mode both buttons are hidden from the start.
        if (showStopProgress) {
            showCancelProgress();
        }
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

    public void setShowStopProgress(boolean showStopProgress) {
        this.showStopProgress = showStopProgress;
    }

    /**
     * Uses the view fields directly, so it only works after initView has assigned them. It hides
     * both buttons; onResume does not bring the confirm button back.
     */
    public void showCancelProgress() {
        comfirm.setVisibility(View.GONE);
        subComfirm.setVisibility(View.GONE);
        cancelProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null title means no view was built, so there is nothing to fill.
        if (title == null) {
            return;
        }
        title.setText(titleStr);
        message.setText(messageStr);
        comfirm.setText(comfirmStr);
        subComfirm.setText(subComfirmStr);
        // The second button shows only if it was requested and the progress bar is not visible.
        // For example, with showSubComfrim true and progress showing, it stays hidden.
        if (showSubComfrim && cancelProgressBar.getVisibility() != View.VISIBLE) {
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

    public void setSubComfirmShow(boolean showSubComfrim) {
        this.showSubComfrim = showSubComfrim;
    }

    /** Told when the dialog goes away by any path (a button, back or a tap outside). */
    public interface DismissListener {
        void onDismiss();
    }

    private DismissListener mDismissListener;

    public void setDismissListener(DismissListener dismissListener) {
        mDismissListener = dismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Calls super first so the fragment finishes its own dismissal before the listener runs.
        super.onDismiss(dialog);
        if (mDismissListener != null) {
            mDismissListener.onDismiss();
        }
    }

    public void setListener(DialogListener mListener) {
        this.mListener = mListener;
    }
}
