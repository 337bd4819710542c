/*
 * Shows a bottom-anchored dialog with a title, an image resource, a message, a confirm button and
 * an optional second button. Setters store the values, initView wires the views, and onResume
 * writes the stored values into them each time the fragment resumes. Unlike the sibling dialogs it
 * has no restored-state check, so a recreated instance builds its view again with the fields at
 * their defaults. Button taps only notify the DialogListener, and dismissing is left to it.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.utils.ScreenUtil;

/**
 * Dialog shown at the bottom of the screen with a title, an image, a message and two buttons.
 */
public class HmLearnMoreDialogFragment extends DialogFragment {
    private String titleStr;
    /**
     * Stays 0 unless setImage is called before the dialog resumes.
     */
    private int imageId;
    private String messageStr;
    private String comfirmStr;
    private String subComfirmStr = "Cancel";
    private boolean showSubComfrim;
    private TextView title, message, comfirm, subComfirm;
    private ImageView image;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No saved-state check here: a recreated dialog is rebuilt and shows whatever the fields
        // hold then, with empty text and no listener.
        View rootView = inflater.inflate(R.layout.fragment_hm_learn_more_dialog, container, false);
        Dialog dialog = getDialog();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().getAttributes().windowAnimations = R.style.BottomDialogAnimation;
        // Back can close the dialog but a tap outside cannot.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        title = rootView.findViewById(R.id.title);
        image = rootView.findViewById(R.id.image);
        message = rootView.findViewById(R.id.message);
        comfirm = rootView.findViewById(R.id.button1);
        subComfirm = rootView.findViewById(R.id.button2);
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
        // There is no null guard, because onCreateView always runs initView before the fragment
        // resumes.
        title.setText(titleStr);
        image.setImageResource(imageId);
        message.setText(messageStr);
        comfirm.setText(comfirmStr);
        subComfirm.setText(subComfirmStr);
        // The second button is hidden unless setSubComfirmShow(true) was called.
        if (showSubComfrim) {
            subComfirm.setVisibility(View.VISIBLE);
        } else {
            subComfirm.setVisibility(View.GONE);
        }
    }

    public void setTitleText(String titleStr) {
        this.titleStr = titleStr;
    }

    /**
     * Takes a drawable resource id; it is applied on the next onResume.
     */
    public void setImage(int imageId) {
        this.imageId=imageId;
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

    public void setListener(DialogListener mListener) {
        this.mListener = mListener;
    }
}
