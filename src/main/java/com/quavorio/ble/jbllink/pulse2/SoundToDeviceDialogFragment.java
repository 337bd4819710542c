/*
 * Dialog fragment that inflates the sound-to-device layout and passes its root view to the
 * inherited OnButtonClicked, which sets up its buttons. It has no fields of its own.
 */
package com.quavorio.ble.jbllink.pulse2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jbl.portable.ui.fragments.dialogs.BaseDialogFragment;

public class SoundToDeviceDialogFragment extends BaseDialogFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_soud_to_device,container);
        initView(view);
        return view;
    }

    private void initView(View view)
    {
        OnButtonClicked(view);
    }

}
