/*
 * Dialog fragment that shows a title, a message, a confirm button and an optional second button.
 * Callers set the texts and the visibility of the second button through setters before showing it.
 * onResume copies the stored values into the views that onViewCreated found, so a setter called
 * while the dialog is already showing takes effect only at the next resume. Each button dismisses
 * the dialog first and then notifies the DialogListener. onStart sizes the window to 310 dp wide,
 * or to full screen width on narrow screens.
 */
package com.quavorio.jbl.portable.ui.customviews;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.utils.ScreenUtil;

public class HMIosStyleDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String TAG = "HMIosStyleDialogFragment";

    private DialogListener mListener;
    private TextView mTitle;
    private TextView mConfirm;
    private TextView mSubConfirm;
    private View mSubConfirmBtnContainer;
    private TextView mRuleTv;
    /**
     * This defaults to false, so the second button stays hidden unless setSubConfirmButton is
     * called.
     */
    private boolean ifShowSubConfirm;
    private String subConfirmStr = "";
    private String mMsg = "";
    private String okText = "";
    private String titleStr = "";

    public interface DialogListener {
        void onSubConfirm();
        void onConfirm();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A transparent window background means only the inflated layout's own shape and
        // background are visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return inflater.inflate(R.layout.ios_style_dialog, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width;
            // Example: on a screen 300 dp wide, the dialog takes the full screen width in pixels.
            // On a screen 360 dp wide, it takes 310 dp converted to pixels. In both cases the
            // height wraps the content.
            if (ScreenUtil.getScreenWidthDp(getContext()) < 310 && getActivity() != null) {
                width = ScreenUtil.getScreenWidth(getActivity());
            } else {
                width = (int) ScreenUtil.dip2px(getContext(), 310);
            }
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onViewCreated, so the view fields are already assigned when the
        // stored strings are copied in.
        mRuleTv.setText(mMsg);
        mConfirm.setText(okText);
        mTitle.setText(titleStr);
        if (ifShowSubConfirm) {
            mSubConfirmBtnContainer.setVisibility(View.VISIBLE);
        } else {
            mSubConfirmBtnContainer.setVisibility(View.GONE);
        }
        mSubConfirm.setText(subConfirmStr);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View rootView) {
        mTitle = (TextView) rootView.findViewById(R.id.dialog_title);
        mConfirm = (TextView) rootView.findViewById(R.id.friendly_name_confirm);
        mSubConfirm = (TextView) rootView.findViewById(R.id.dialog_sub_confirm_btn);
        mRuleTv = (TextView) rootView.findViewById(R.id.rename_dialog_rules);
        mSubConfirmBtnContainer = rootView.findViewById(R.id.dialog_sub_confirm_container);
        mConfirm.setOnClickListener(this);
        mSubConfirm.setOnClickListener(this);
    }

    /**
     * Setting the text also makes the button visible. hideSubConfirmButton hides it again but
     * keeps the stored text.
     */
    public void setSubConfirmButton(String btn) {
        ifShowSubConfirm = true;
        this.subConfirmStr = btn;
    }


    public void hideSubConfirmButton() {
        ifShowSubConfirm = false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.friendly_name_confirm:
                // The dialog is dismissed before the callback runs, and the listener is optional.
                // Both buttons follow this same order.
                dismiss();
                if (mListener != null) {
                    mListener.onConfirm();
                }
                break;
            case R.id.dialog_sub_confirm_btn:
                dismiss();
                if (mListener != null) {
                    mListener.onSubConfirm();
                }
                break;
            default:
                break;
        }
    }

    public void setDialogListener(DialogListener listener) {
        this.mListener = listener;
    }

    public void setTitle(String title){
        this.titleStr = title;
    }

    public void setOkText(String okText) {
        this.okText = okText;
    }

    public void setMsg(String msg) {
        this.mMsg = msg;
    }
}
