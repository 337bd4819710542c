/*
 * Shows a bottom-anchored, full-width dialog whose title view is its confirm control: tapping it
 * dismisses the dialog and then calls the listener's onConfirm. onCreateView styles the window and
 * wires the title, onStart sizes it to the screen width, and setListener supplies the callback.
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
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.utils.ScreenUtil;

public class HmAMDialogFragment extends DialogFragment {

    private TextView title;

    /**
     * Stays null until setListener is called; a tap then only dismisses the dialog.
     */
    private DialogListener mListener;

    public interface DialogListener {
        void onConfirm();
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
        View view = inflater.inflate(R.layout.fragment_hm_am_dialog, container, false);
        Dialog dialog = getDialog();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().getAttributes().windowAnimations = R.style.BottomDialogAnimation;
        dialog.setCanceledOnTouchOutside(false);
        // The back key cancels without reaching the listener, because only the title tap calls
        // onConfirm; taps outside the dialog are ignored.
        dialog.setCancelable(true);

        initView(view);
        return view;
    }

    private void initView(View view) {
        title = view.findViewById(R.id.title);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal starts before the callback, so the listener runs while the dialog is
                // already closing.
                dismiss();
                if (mListener != null) {
                    mListener.onConfirm();
                }
            }
        });
    }

    public void setListener(DialogListener listener) {
        mListener = listener;
    }
}
