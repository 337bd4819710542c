/*
 * The setters only store values, which onCreateView reads when the view is built, so they must be
 * called before the dialog is shown; later calls do not change a view that already exists. Each
 * button calls its matching callback method, or dismisses the dialog when no callback is set.
 */
package com.quavorio.jblconnectplus.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.quavorio.ble.jbllink.R;

/** A dialog with a title, a text, a confirm button and an optional second button. */
public class AlertDialogFragment extends DialogFragment {
    /**
     * With a callback set, neither button dismisses the dialog itself; the callback has to do that
     * if it is wanted.
     */
    public interface Callback {
        void onConfirm();

        void onSubConfirm();
    }

    private String title;
    private String content;
    private String confirmText;
    private String subConfirmText;
    private boolean subConfirmVisible;
    private Callback callback;

    public void setTitleText(String title) {
        this.title = title;
    }

    public void setContentText(String content) {
        this.content = content;
    }

    public void setConfirmText(String text) {
        confirmText = text;
    }

    public void setSubConfirmText(String text) {
        subConfirmText = text;
    }

    public void setSubConfirmVisible(boolean visible) {
        subConfirmVisible = visible;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.connectplus_alert_dialog, container, false);
        ((TextView) view.findViewById(R.id.alert_dialog_title)).setText(title);
        ((TextView) view.findViewById(R.id.alert_dialog_content)).setText(content);
        TextView confirm = view.findViewById(R.id.alert_dialog_confirm);
        TextView subConfirm = view.findViewById(R.id.alert_dialog_sub_confirm);
        // A null text keeps the layout's own button label.
        if (confirmText != null) confirm.setText(confirmText);
        if (subConfirmText != null) subConfirm.setText(subConfirmText);
        // The second button is hidden unless setSubConfirmVisible(true) was called, since the flag
        // starts false; GONE also frees its layout space.
        subConfirm.setVisibility(subConfirmVisible ? View.VISIBLE : View.GONE);
        confirm.setOnClickListener(v -> {
            if (callback != null) callback.onConfirm(); else dismiss();
        });
        subConfirm.setOnClickListener(v -> {
            if (callback != null) callback.onSubConfirm(); else dismiss();
        });
        return view;
    }
}
