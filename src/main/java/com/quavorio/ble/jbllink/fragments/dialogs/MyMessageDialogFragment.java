/*
 * Generic message dialog with a title, a message, OK and Cancel labels and an optional result
 * image. The showDialog methods store the texts and options in fields and then show the dialog
 * through a new transaction from the host activity's fragment manager; onCreateView reads those
 * fields to fill the view. The fields are saved to and restored from the instance state, so a
 * recreated dialog shows the same content. Either button dismisses first and then runs okAction or
 * cancelAction.
 */
package com.quavorio.ble.jbllink.fragments.dialogs;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavorio.ble.jbllink.R;

public class MyMessageDialogFragment extends BaseDialogFragment {

    TextView tvTitle, tvMessage;
    View viewSperator;
    TextView tvOK, tvCancel;
    ImageView ivResult;
    boolean isShowImg = false;
    int imgResult;
    String mTitle, mMessage, mOK, mCancel;
    public boolean bEnableOKButton;
    boolean bOnlyOneButton = false;

    /**
     * showDialog needs mActivity to reach the fragment manager before attach, so this constructor
     * supplies it; with the no-argument form, mActivity is only set in onCreate.
     */
    public MyMessageDialogFragment(Activity activity) {
        mActivity = activity;
    }

    public MyMessageDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restored values overwrite the fields; on first creation savedInstanceState is null and
        // the fields keep the values set by showDialog.
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString("mTitle");
            mMessage = savedInstanceState.getString("mMessage");
            mOK = savedInstanceState.getString("mOK");
            mCancel = savedInstanceState.getString("mCancel");
            bOnlyOneButton = savedInstanceState.getBoolean("bOnlyOneButton");
            isShowImg = savedInstanceState.getBoolean("isShowImg");
            imgResult = savedInstanceState.getInt("imgResult");
            bEnableOKButton = savedInstanceState.getBoolean("bEnableOKButton");
        }
        View view = inflater.inflate(R.layout.dialog_fragment_my_message, container);
        initView(view);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreateView.
        outState.putString("mTitle", mTitle);
        outState.putString("mMessage", mMessage);
        outState.putString("mOK", mOK);
        outState.putString("mCancel", mCancel);
        outState.putBoolean("bOnlyOneButton", bOnlyOneButton);
        outState.putBoolean("isShowImg", isShowImg);
        outState.putInt("imgResult", imgResult);
        outState.putBoolean("bEnableOKButton", bEnableOKButton);
    }

    private void initView(View view) {
        ivResult = (ImageView) view.findViewById(R.id.ivResult);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        tvOK = (TextView) view.findViewById(R.id.tvOK);
        tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        flOK = (FrameLayout) view.findViewById(R.id.flOK);
        flCancel = (FrameLayout) view.findViewById(R.id.flCancel);
        viewSperator = view.findViewById(R.id.viewSperator);
        flOK.setOnClickListener(this);
        flCancel.setOnClickListener(this);

        tvTitle.setText(mTitle);
        tvMessage.setText(mMessage);
        tvOK.setText(mOK);
        // One-button mode hides Cancel and its separator, and tvCancel keeps its layout text.
        if (bOnlyOneButton) {
            viewSperator.setVisibility(View.GONE);
            flCancel.setVisibility(View.GONE);
        } else {
            tvCancel.setText(mCancel);
        }

        if (isShowImg) {
            ivResult.setVisibility(View.VISIBLE);
            // imgResult is a drawable resource id.
            ivResult.setImageResource(imgResult);
        } else {
            ivResult.setVisibility(View.GONE);
        }
        // showDialog does not touch bEnableOKButton, so the value is whatever a caller or an
        // earlier one-button call set; false greys out OK.
        enableOKButton(bEnableOKButton);
        setCancelable(false);
    }


    public void enableOKButton(boolean bEnable) {
        if (flOK != null) {
            flOK.setEnabled(bEnable);
            if (bEnable) {
                tvOK.setTextColor(mActivity.getResources().getColor(R.color.dialog_button_color));
            } else {
                tvOK.setTextColor(Color.GRAY);
            }
        }
    }


    /**
     * mActivity must be non-null here, so call this before attach only on an instance built with
     * the activity constructor.
     */
    public void showDialog(String title, String message, String ok, String cancel) {
        mTitle = title;
        mMessage = message;
        mOK = ok;
        mCancel = cancel;
        FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
        // Showing through a transaction commits it, and the base override runs showAction first.
        show(ft, "");
    }

    /**
     * The default labels come from the ok and cancel string resources.
     */
    public void showDialog(String title, String message) {
        showDialog(title, message, mActivity.getString(R.string.ok), mActivity.getString(R.string.cancel));
    }

    /**
     * Forces OK on and the image off. These flags stay set on the instance, so a later showDialog
     * on the same object still shows one button.
     */
    public void showDialogWithOneButton(String title, String message, String ok) {
        bOnlyOneButton = true;
        bEnableOKButton = true;
        isShowImg = false;
        mTitle = title;
        mMessage = message;
        mOK = ok;
        FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
        show(ft, "");
    }

    public void showDialogWithOneButton(String title, String message) {
        showDialogWithOneButton(title, message, mActivity.getString(R.string.ok));
    }

    /**
     * Like the text-only variant but turns the image on; img must be a drawable resource id.
     */
    public void showDialogWithOneButtonAndImg(String title, String message, String ok, int img) {
        bOnlyOneButton = true;
        bEnableOKButton = true;
        isShowImg = true;
        mTitle = title;
        mMessage = message;
        mOK = ok;
        imgResult = img;
        FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
        show(ft, "");
    }

    public void showDialogWithOneButtonAndImg(String title, String message, int img) {
        showDialogWithOneButtonAndImg(title, message, mActivity.getString(R.string.ok), img);
    }

    @Override
    public void onClick(View view) {
        // Both buttons dismiss; flOK and flCancel are the fields assigned in initView.
        dismiss();
        if (view == flOK) {
            if (okAction != null)
                okAction.OnAction();
        } else if (view == flCancel) {
            if (cancelAction != null)
                cancelAction.OnAction();
        }
    }

}
