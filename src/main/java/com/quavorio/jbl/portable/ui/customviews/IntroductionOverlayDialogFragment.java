/*
 * A full-screen dialog overlay that shows a title, a message and an optional image, and closes
 * through one confirm button. Callers pass the title, message and image through the setters. These
 * values are held in fields and copied into the views only in onResume, after onViewCreated has
 * looked the views up. Pressing the button dismisses the dialog and then calls the DialogListener,
 * if one is set.
 */
package com.quavorio.jbl.portable.ui.customviews;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.quavorio.jbl.portable.R;

public class IntroductionOverlayDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = "IntroductionOverlayDialogFragment";

    private DialogListener mListener;

    private TextView mTitle;
    private TextView mRuleTv;
    private TextView mConfirm;

    /**
     * Empty by default, so an unset title or message clears its text view in onResume.
     */
    private String mMsg="";
    private String titleStr="";

    /**
     * Zero means no image was set, and onResume then leaves the image view's background as the
     * layout defines it.
     */
    private int mImageId =0;

    private View overlayImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A transparent window background keeps the dialog's own background from showing behind
        // the overlay layout.
        this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.introduct_overlay_dialog_nearby_layout, container, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();

        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Set in onStart, once the dialog's window exists, so that the overlay covers the
                // whole screen.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Values from setters called after this point appear only at the next resume.
        mRuleTv.setText(mMsg);
        mTitle.setText(titleStr);
        if (mImageId != 0) {
            overlayImageView.setBackgroundResource(mImageId);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        mTitle = view.findViewById(R.id.overlay_title);
        mConfirm = view.findViewById(R.id.got_it_btn);
        mRuleTv = view.findViewById(R.id.overlay_context);
        overlayImageView = view.findViewById(R.id.overlay_iv);

        mConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.got_it_btn) {
            // The listener runs after dismiss has been requested.
            dismiss();
            if (mListener != null) {
                mListener.onConfirm();
            }
        }
    }

    public void setDialogListener(DialogListener listener) {
        mListener = listener;
    }

    public void setTitle(String title){
        this.titleStr = title;
    }

    public void setMsg(String msg){
        this.mMsg = msg;
    }

    public void setImageId(int imageId){
        this.mImageId = imageId;
    }

    public interface DialogListener {
        void onConfirm();
    }
}
