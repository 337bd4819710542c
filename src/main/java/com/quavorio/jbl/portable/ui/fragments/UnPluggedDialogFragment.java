/*
 * Shows a dialog that the back key cannot close and that the user leaves through a single got-it
 * view. Tapping that view takes three steps in order. It reports RESULT_OK to any target fragment,
 * then calls the listener given to setOnClickListener with BUTTON_POSITIVE, then dismisses. The
 * listener is a plain field, so it must be set again after the framework re-creates the fragment.
 */
package com.quavorio.jbl.portable.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.quavorio.jbl.portable.R;

public class UnPluggedDialogFragment extends DialogFragment {

    private TextView gotItTextView;
    private DialogInterface.OnClickListener clickListener = null;

    /**
     * The framework re-creates fragments through a public no-argument constructor.
     */
    public UnPluggedDialogFragment() {
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public Dialog getDialog() {
        return super.getDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The empty onBackPressed override swallows the back key even though the dialog is marked
        // cancelable in onCreateView.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unplugded_dialog, container, false);
        Dialog dialog = getDialog();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.onBackPressed();

        gotItTextView = (TextView) view.findViewById(R.id.unplugged_got_it_txt_view);
        gotItTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is notified before the listener runs, and both happen before dismiss,
                // while getDialog still returns the dialog.
                if (getTargetFragment() != null) {
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                }
                if (clickListener != null) {
                    clickListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
                }
                dismiss();
            }
        });

        return view;
    }

}
