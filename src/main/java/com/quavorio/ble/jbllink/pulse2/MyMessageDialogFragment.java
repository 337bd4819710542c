/*
 * Shows a non-cancelable dialog with a title, a message, one or two buttons and an optional image.
 * Each showDialog variant stores its text and flags in fields and then calls show(); the view is
 * built later, in onCreateView, where initView copies those fields into the widgets. The fields
 * must therefore be set before show() is called. A click on either button dismisses the dialog
 * first and then runs the inherited okAction or cancelAction, if one is set.
 */
package com.quavorio.ble.jbllink.pulse2;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jbl.portable.ui.fragments.dialogs.BaseDialogFragment;

public  class MyMessageDialogFragment extends BaseDialogFragment {
    /**
     * Text held until initView copies it into the views; mCancel is not applied in one-button
     * mode.
     */
    String mTitle, mMessage, mOK,mCancel;

    ImageView ivResult;
    /**
     * Drawable resource id, applied only when isShowImg is true.
     */
    int imgResult;
    boolean isShowImg = false;
    TextView tvTitle, tvMessage, tvOK,tvCancel;
    View viewSperator;

    /**
     * Keeps the activity in the inherited mActivity field, which supplies the fragment manager for
     * show() and the resources for strings and colours.
     */
    public MyMessageDialogFragment(FragmentActivity activity)
    {
        super();
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_my_message,container);
        initView(view);
        return view;
    }

    private void initView(View view)
    {
        ivResult = view.findViewById(R.id.ivResult);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvMessage = view.findViewById(R.id.tvMessage);
        tvOK = view.findViewById(R.id.tvOK);
        tvCancel = view.findViewById(R.id.tvCancel);
        flOK = view.findViewById(R.id.flOK);
        flCancel = view.findViewById(R.id.flCancel);
        viewSperator = view.findViewById(R.id.viewSperator);

        flOK.setOnClickListener(this);
        flCancel.setOnClickListener(this);

        tvTitle.setText(mTitle);
        tvMessage.setText(mMessage);
        tvOK.setText(mOK);
        // One-button mode hides both the separator and the cancel frame, so mCancel is never
        // written to tvCancel.
        if (bOnlyOneButton) {
            viewSperator.setVisibility(View.GONE);
            flCancel.setVisibility(View.GONE);
        } else
            tvCancel.setText(mCancel);

        if (isShowImg) {
            ivResult.setVisibility(View.VISIBLE);
            ivResult.setImageResource(imgResult);
        } else {
            ivResult.setVisibility(View.GONE);
        }

        // Applies the flag now that flOK exists, so a value set before the view was built still
        // takes effect.
        enableOKButton(bEnableOKButton);

        // With this off, the back key and taps outside do not close the dialog; only the two
        // buttons do.
        setCancelable(false);
    }

    public boolean bEnableOKButton = true;
    /**
     * Does nothing while flOK is null, that is, before the view is inflated; before that point,
     * set bEnableOKButton instead. An enabled button uses the dialog_button_color resource, a
     * disabled one gray.
     */
    public void enableOKButton(boolean bEnable)
    {
        if (flOK != null) {
            flOK.setEnabled(bEnable);

            if (bEnable)
                tvOK.setTextColor(mActivity.getResources().getColor(R.color.dialog_button_color));
            else
                tvOK.setTextColor(Color.GRAY);
        }
    }

    /**
     * Only the four texts are set here, so bOnlyOneButton, isShowImg and bEnableOKButton keep
     * whatever an earlier call on this instance left in them. The fragment is shown with an empty
     * tag.
     */
    public void showDialog(String title, String message, String ok, String cancel) {

        mTitle = title;
        mMessage = message;
        mOK = ok;
        mCancel = cancel;
        show(mActivity.getSupportFragmentManager().beginTransaction(), "");

    }

    /**
     * Fills in the ok and cancel string resources as the button labels.
     */
    public void showDialog(String title, String message) {
        showDialog(title,message, mActivity.getString(R.string.ok), mActivity.getString(R.string.cancel));
    }

    boolean bOnlyOneButton = false;
    /**
     * Resets all three flags explicitly, so any state left from an earlier image or
     * disabled-button call is cleared.
     */
    public void showDialogWithOneButton(String title, String message, String ok) {

        bOnlyOneButton = true;
        bEnableOKButton = true;
        isShowImg = false;
        mTitle = title;
        mMessage = message;
        mOK = ok;
        show(mActivity.getSupportFragmentManager().beginTransaction(), "");

    }

    public void showDialogWithOneButton(String title, String message) {

        showDialogWithOneButton(title,message, mActivity.getString(R.string.ok));
    }

    /**
     * Same as the plain one-button form, but it turns the image on with imgRes.
     */
    public void showDialogWithOneButtonAndImg(String title, String message, String ok, int imgRes) {

        bOnlyOneButton = true;
        bEnableOKButton = true;
        isShowImg = true;
        mTitle = title;
        mMessage = message;
        mOK = ok;
        imgResult = imgRes;
        show(mActivity.getSupportFragmentManager().beginTransaction(), "");

    }

    public void showDialogWithOneButtonAndImg(String title, String message, int imgRes) {

        showDialogWithOneButtonAndImg(title, message, mActivity.getString(R.string.ok), imgRes);
    }

    @Override
    public void onClick(View v) {
        // Dismisses before either action runs; a click on any other view only dismisses.
        dismiss();
        if (v == flOK) {
            if (okAction != null)
                okAction.OnAction();
        } else if (v == flCancel) {
            if (cancelAction != null)
                cancelAction.OnAction();
        }

    }

}
