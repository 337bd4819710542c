/*
 * Base for dialog fragments: a title-less, transparent, non-cancelable dialog with optional OK and
 * Cancel frames and four callbacks. Subclasses inflate a layout and call OnButtonClicked to wire
 * flOK and flCancel. Each of these dismisses the dialog and then runs its action, at most once.
 * showAction runs when the dialog is shown and is cleared on dismissal, after which dismissAction
 * runs.
 */
package com.quavorio.ble.jbllink.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.MyAction;
import com.quavorio.ble.jbllink.models.DeviceModel;

public class BaseDialogFragment extends DialogFragment implements View.OnClickListener{

    View view;
    public MyAction okAction, cancelAction, showAction,dismissAction;
    FrameLayout flOK, flCancel;
    /**
     * Each flag turns false after its first click, so a second tap before the dialog disappears
     * does nothing; nothing here sets them back.
     */
    boolean bOKButtonClickable = true, bCancelButtonClickable = true;
    public Activity mActivity;
    public DeviceModel deviceModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Captured before super.onCreate; it is null if the fragment is not attached.
        mActivity = getActivity();
        // Subclasses may turn this back on, as DeviceUpgradeDialogFragment does in onCreateView.
        setCancelable(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View view){

    }


    /**
     * A layout without flOK or flCancel simply skips that button.
     */
    protected void OnButtonClicked(View view) {
        flOK = (FrameLayout) view.findViewById(R.id.flOK);
        flCancel = (FrameLayout) view.findViewById(R.id.flCancel);

        if (flOK != null)
            flOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bOKButtonClickable) {
                        // Dismissal comes before the action, so the action runs while the dialog
                        // is already closing.
                        dismiss();
                        if (okAction != null)
                            okAction.OnAction();
                        bOKButtonClickable = false;
                    }
                }
            });

        if (flCancel != null)
            flCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bCancelButtonClickable) {
                        dismiss();
                        if (cancelAction != null)
                            cancelAction.OnAction();
                        bCancelButtonClickable = false;
                    }
                }
            });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = super.onCreateDialog(savedInstanceState);
        dlg.requestWindowFeature(STYLE_NO_TITLE);
        Window win = dlg.getWindow();
        // The transparent window background lets the inflated layout draw its own shape.
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        return dlg;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        if (showAction != null)
            showAction.OnAction();
    }

    /**
     * This overload runs showAction before the transaction is shown, whereas the FragmentManager
     * overload above runs it after.
     */
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        if (showAction != null)
            showAction.OnAction();
        return super.show(transaction, tag);
    }

    public void onDismiss(DialogInterface dialog) {
        // Exceptions from dismissal or from dismissAction are printed and swallowed, so closing
        // the dialog does not throw.
        try {
            super.onDismiss(dialog);
            // Cleared so that a reused instance does not run it again on the next show unless it
            // is reassigned.
            showAction = null;
            if (dismissAction != null)
                dismissAction.OnAction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
