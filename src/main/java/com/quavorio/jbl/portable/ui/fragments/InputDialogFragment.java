/*
 * Shows a two-button dialog and reports the choice in two ways before closing. It calls the target
 * fragment's onActivityResult, then an optional DialogInterface.OnClickListener. The quit button
 * sends RESULT_OK and the continue button sends RESULT_CANCELED.
 */
package com.quavorio.jbl.portable.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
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

public class InputDialogFragment extends DialogFragment {

    private TextView quitTextView, continueTextView;

    /**
     * Optional; when it is null only the target fragment hears the result.
     */
    private DialogInterface.OnClickListener clickListener = null;

    public void setOnClickListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Nullable
    @Override
    public Dialog getDialog() {
        return super.getDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.input_dialog_fragment, container, false);
        // Only the background is made transparent here; gravity and width keep their defaults.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(true);
        quitTextView = view.findViewById(R.id.quit_textview);
        quitTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getTargetFragment() != null) {
                    // Passes the stored target request code with no data Intent.
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                }

                //触发回调接口
                if (clickListener != null) {
                    // The listener receives the still-open dialog, and its which argument is -1
                    // for quit and 0 for continue.
                    clickListener.onClick(getDialog(), Activity.RESULT_OK);
                }


                // Dismisses only after both notifications, so getDialog() above is still non-null.
                dismiss();
            }
        });
        continueTextView = view.findViewById(R.id.continue_textview);
        continueTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getTargetFragment() != null) {
                    // Continue maps to RESULT_CANCELED, the opposite of quit.
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                }
                //触发回调接口
                if (clickListener != null) {
                    clickListener.onClick(getDialog(), Activity.RESULT_CANCELED);
                }
                dismiss();
            }
        });

        return view;
    }

}
