/*
 * Rename dialog for a speaker. It fills an edit box with deviceModel's current name, uses the
 * product name for the PID as the hint, and opens the keyboard shortly after creation; deviceModel
 * must be set before the view is created. OK replaces the base handler: an unchanged name just
 * dismisses. Otherwise, an empty entry falls back to the hint and okAction receives the name while
 * the dialog stays open.
 */
package com.quavorio.ble.jbllink.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.utils.EmojiHelper;
import com.quavorio.ble.jbllink.utils.KeyboardHelper;
import com.quavorio.ble.jbllink.utils.MyUIHelper;
import com.quavorio.ble.jbllink.utils.StringHelper;

public class RenameSpeakerDialogFragment extends BaseDialogFragment {

    EditText etRename;
    boolean bKeyboardShown = false;
    TextView tvRenameTips;
    String deviceName = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_fragment_rename_speaker, container);
        etRename = (EditText) view.findViewById(R.id.etRename);
        etRename.setText(deviceModel.devInfo.DeviceName);
        // Places the cursor at the end of the current name.
        etRename.setSelection(deviceModel.devInfo.DeviceName.length());
        // Snapshot of the starting text, compared on OK to detect a change.
        deviceName = etRename.getText().toString();
        String productName = MyUIHelper.getProductName(deviceModel.devInfo.PID);
        etRename.setHint(productName);
        EmojiHelper.removeEmoji(etRename);
        // Wires Cancel through the base; the OK listener set there is replaced just below.
        OnButtonClicked(view);
        flOK = (FrameLayout) view.findViewById(R.id.flOK);
        flOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etRename.getText().toString();
                if (deviceName.equals(name)) {
                    dismiss();
                } else {
                    if (StringHelper.IsNullOrEmpty(name)) {
                        name = etRename.getHint().toString();
                    }
                    if (null != okAction)
                        okAction.OnAction(name);
                }
            }
        });

        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Requested 200 ms after the view is built rather than immediately.
                KeyboardHelper.showKeyBoard(mActivity, etRename);
            }
        }, 200);
        return view;
    }

    @Override
    public void dismiss() {
        // Also runs for Cancel and for the unchanged-name OK path, since both call dismiss.
        KeyboardHelper.hideKeyBoard(mActivity, etRename);
        super.dismiss();
    }

}
