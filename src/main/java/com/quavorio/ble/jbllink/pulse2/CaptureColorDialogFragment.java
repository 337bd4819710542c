/*
 * Dialog fragment that inflates the capture-color layout into the given container and passes the
 * root view to the inherited OnButtonClicked; it adds no other behaviour of its own.
 */
package com.quavorio.ble.jbllink.pulse2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jbl.portable.ui.fragments.dialogs.BaseDialogFragment;

public class CaptureColorDialogFragment extends BaseDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_capture_color, container);
        initView(view);
        return view;
    }

    private void initView(View view) {
        OnButtonClicked(view);
    }
}
