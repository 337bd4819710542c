/*
 * Base for dialogs with optional OK and Cancel views and four MyAction hooks. Subclasses pass
 * their view to OnButtonClicked to wire flOK and flCancel, and callers assign okAction,
 * cancelAction, dismissAction and showAction. Each button dismisses the dialog before running its
 * action, then ignores later taps. Both show overloads skip showing while the activity is
 * finishing, yet still run showAction. onDismiss clears showAction before running dismissAction.
 */
package com.quavorio.jbl.portable.ui.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quavorio.ble.jbllink.MyAction;
import com.quavorio.jbl.portable.R;

public class BaseDialogFragment extends DialogFragment implements View.OnClickListener {

    public FrameLayout flOK;
    public FrameLayout flCancel;
    View view;
    public MyAction okAction;
    public MyAction cancelAction;
    public MyAction dismissAction;
    public MyAction showAction;
    public FragmentActivity mActivity;

    /**
     * One-shot guards: after the first tap on a button its flag stays false for the life of this
     * instance, so further taps are ignored.
     */
    boolean bOKButtonClickable = true;
    boolean bCancelButtonClickable = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mActivity is only set here; before onCreate it is null, and both show overloads treat
        // null as not finishing.
        mActivity = getActivity();
        setCancelable(false);
        super.onCreate(savedInstanceState);
    }

    protected void OnButtonClicked(View v) {
        // Either view may be absent from the subclass layout; a missing one is simply left
        // unwired.
        flOK = v.findViewById(R.id.flOK);
        flCancel = v.findViewById(R.id.flCancel);
        if (flOK != null) {
            flOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!bOKButtonClickable) return;

                    // The dialog is dismissed before okAction runs, so dismissAction fires from
                    // onDismiss before or around the OK action, not after it.
                    dismiss();
                    if (okAction != null) {
                        okAction.OnAction();
                    }
                    bOKButtonClickable = false;
                }
            });
        }
        if (flCancel != null) {
            flCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!bCancelButtonClickable) return;

                    dismiss();
                    if (cancelAction != null) {
                        cancelAction.OnAction();
                    }
                    bCancelButtonClickable = false;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The dialog is shown only if there is no activity yet or it is not finishing; showAction
        // runs in either case.
        if (mActivity == null || !mActivity.isFinishing()) {
            super.show(manager, tag);
        }
        if (showAction != null) {
            showAction.OnAction();
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        if (showAction != null) {
            showAction.OnAction();
        }
        // When showing is skipped, 0 is returned in place of a back stack id, and showAction has
        // already run.
        if (mActivity != null && mActivity.isFinishing()) return 0;
        return super.show(transaction, tag);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Exceptions from the base dismissal or from dismissAction are caught and printed, so
        // dismissal never throws to the caller.
        try {
            super.onDismiss(dialog);
            // Clearing showAction means a later show of this instance runs no show hook unless one
            // is assigned again.
            showAction = null;
            if (dismissAction != null) {
                dismissAction.OnAction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
