/*
 * Inflates the rename dialog with the current name filled in. Cancel just dismisses, and OK trims
 * the text and hands it to rename. rename runs a RenameOperation on the main speaker and waits for
 * its state callback before reporting to the target fragment and dismissing.
 */
package com.quavorio.jblconnectplus.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.core.events.DeviceEvent;
import com.quavorio.jblconnectplus.core.operations.RenameOperation;
import com.quavorio.jblconnectplus.core.types.ConnectionState;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;

/**
 * Asks for a new speaker name and renames the main speaker; once the speaker has taken the name
 * the target fragment gets RESULT_OK for its request code and the dialog closes.
 */
public class RenameDialogFragment extends DialogFragment {
    private String deviceName;

    /**
     * This must be set before onCreateView, because it fills the field and is compared with the
     * new name.
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_rename_speaker, container, false);
        EditText name = view.findViewById(R.id.etRename);
        name.setText(deviceName);
        view.findViewById(R.id.flCancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.flOK).setOnClickListener(v -> rename(name.getText().toString().trim()));
        return view;
    }

    private void rename(String name) {
        // With nothing to send (an empty or unchanged name, or no main speaker) the dialog just
        // closes. For example, with deviceName Flip, entering " Flip " trims to Flip and closes
        // without renaming.
        if (TextUtils.isEmpty(name) || name.equals(deviceName) || DeviceManager.getInstance().getMainDevice() == null) {
            dismiss();
            return;
        }
        RenameOperation operation = new RenameOperation();
        operation.setName(name);
        operation.setListener(new DeviceEvent() {
            @Override
            public void onStateChanged(ConnectionState state) {
                // The callback may arrive on another thread, so the UI work is posted to the main
                // looper.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (state == ConnectionState.SUCCESS && getTargetFragment() != null) {
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                    }
                    // Any state other than SUCCESS also closes the dialog, without a result.
                    // isAdded skips a dialog that is already removed, and the state-loss variant
                    // allows dismissal after the host has saved its state.
                    if (isAdded()) dismissAllowingStateLoss();
                });
            }
        });
        operation.execute(getContext(), operation, DeviceManager.getInstance().getMainDevice());
    }
}
