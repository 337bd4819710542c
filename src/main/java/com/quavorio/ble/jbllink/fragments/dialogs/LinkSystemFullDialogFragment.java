/*
 * Dialog that inflates the link-system-full layout and relies on the base OnButtonClicked wiring
 * for its OK and Cancel frames.
 */
package com.quavorio.ble.jbllink.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavorio.ble.jbllink.R;

public class LinkSystemFullDialogFragment extends BaseDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_fragment_link_system_full, container);
        OnButtonClicked(view);
        return view;
    }
}
