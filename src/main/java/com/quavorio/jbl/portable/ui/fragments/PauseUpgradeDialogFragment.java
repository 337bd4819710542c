/*
 * Asks whether to pause an upgrade, reusing input_dialog_fragment with its title, message and
 * button texts replaced. Each of the two buttons reports its choice twice. It calls the target
 * fragment's onActivityResult with the target request code, then the optional
 * DialogInterface.OnClickListener, and then dismisses. Pause reports RESULT_OK and the continue
 * view, labelled cancel, reports RESULT_CANCELED.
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

public class PauseUpgradeDialogFragment extends DialogFragment {

    private TextView title;
    private TextView msg;

    private TextView quitTextView;
    private TextView continueTextView;


    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public Dialog getDialog() {
        return super.getDialog();
    }

    /**
     * The listener receives the Activity result code as its "which" argument: RESULT_OK (-1) or
     * RESULT_CANCELED (0). These are not the DialogInterface button constants.
     */
    private DialogInterface.OnClickListener clickListener = null;

    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.input_dialog_fragment, container, false);

        // getDialog must be non-null here, so this fragment has to be shown as a dialog.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A back-press cancel closes the dialog without calling the target fragment or the
        // listener, because only the two buttons report results.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(true);

        title = rootView.findViewById(R.id.text_view_2);
        msg = rootView.findViewById(R.id.text_view_3);

        title.setText(R.string.pause_upgrade_title);
        msg.setText(R.string.pause_upgrade_msg);

        quitTextView = rootView.findViewById(R.id.quit_textview);
        quitTextView.setText(R.string.pause);
        quitTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Callbacks run before dismiss, so getDialog still returns the open dialog when it
                // is passed to the listener.
                if (getTargetFragment() != null) {
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                }
                if (clickListener != null) {
                    clickListener.onClick(getDialog(), Activity.RESULT_OK);
                }
                dismiss();
            }
        });


        continueTextView = rootView.findViewById(R.id.continue_textview);
        continueTextView.setText(R.string.cancel);
        continueTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getTargetFragment() != null) {
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                }
                if (clickListener != null) {
                    clickListener.onClick(getDialog(), Activity.RESULT_CANCELED);
                }
                dismiss();
            }
        });


        return rootView;
    }
}
