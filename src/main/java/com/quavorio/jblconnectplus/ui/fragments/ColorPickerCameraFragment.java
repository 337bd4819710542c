package com.quavorio.jblconnectplus.ui.fragments;

import android.view.View;

import androidx.fragment.app.Fragment;

/** The colour picker's camera screen; its view shows only while the window has the focus. */
public class ColorPickerCameraFragment extends Fragment {
    public void onWindowFocusChanged(boolean hasFocus) {
        if (getView() != null) getView().setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
    }
}
