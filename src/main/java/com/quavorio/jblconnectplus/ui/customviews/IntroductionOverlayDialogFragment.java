/*
 * Shows a full-screen overlay dialog with a title, a message, an optional image and an optional
 * extra label. The setters only store values in fields, and onResume copies them into the views.
 * Those views are looked up in onViewCreated, so they exist before onResume reads them. A setter
 * called while the dialog is already showing takes effect only on the next resume. Tapping the
 * confirm view dismisses the dialog first and then calls the registered DialogListener, if there
 * is one.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.quavorio.ble.jbllink.R;

public class IntroductionOverlayDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = IntroductionOverlayDialogFragment.class.getSimpleName();

    /**
     * Callback for the confirm tap; it runs after dismiss() has been requested.
     */
    public interface DialogListener {
        void onConfirm();
    }

    private TextView mTitle;

    private TextView mConfirm;

    private TextView mRuleTv;

    private TextView mPrimary;

    private View overlayImageView;

    /**
     * These defaults are what onResume shows when no setter was called: empty title and message,
     * no image change (0), and the extra label hidden.
     */
    private String mMsg = "";
    private String titleStr = "";
    private int mImageId = 0;
    private boolean mShowPrimary = false;

    private DialogListener mListener;

    /**
     * Must run before onResume, because onResume dereferences every field set here; only the
     * confirm view gets this fragment as click listener.
     */
    private void initView(View view) {
        mTitle = view.findViewById(R.id.overlay_title);
        mConfirm = view.findViewById(R.id.got_it_btn);
        mRuleTv = view.findViewById(R.id.overlay_context);
        overlayImageView = view.findViewById(R.id.overlay_iv);
        mConfirm.setOnClickListener(this);
        mPrimary = view.findViewById(R.id.tv);
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the callback means a listener that opens another screen does so with
        // this overlay already on its way out.
        if (v.getId() == R.id.got_it_btn) {
            dismiss();
            if (this.mListener != null) {
                mListener.onConfirm();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A transparent window background means only the inflated layout's own drawing is visible
        // behind the content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View contentView =  inflater.inflate(R.layout.introduct_overlay_dialog_nearby_layout, container, true);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the stored values are written again each time the fragment
        // comes back to the foreground.
        mRuleTv.setText(mMsg);
        mTitle.setText(titleStr);
        // An id of 0 means no image was set, and the layout's own background for the image view is
        // left as it is.
        if (mImageId != 0) {
            overlayImageView.setBackgroundResource(mImageId);
        }
        if (mShowPrimary) {
            mPrimary.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so the rest of the layout does
            // not shift when it is hidden.
            mPrimary.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Stretches the dialog window to fill the screen in both directions, which the
                // overlay needs. Both the dialog and the window are null-checked because either
                // may be absent.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    public void setDialogListener(DialogListener listener) {
        this.mListener = listener;
    }

    public void setTitle(String title) {
        this.titleStr = title;
    }

    public void setMsg(String message) {
        this.mMsg = message;
    }

    public void setImageId(int id) {
        this.mImageId = id;
    }

    public void setShowPrimary(boolean value) {
        this.mShowPrimary = value;
    }
}
