package com.quavorio.ble.jbllink.fragments;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the pages embedded in the main screen: the host activity, and the hooks the host calls
 * when it resets the page or brings it up.
 */
public class BaseActivity extends Fragment implements View.OnClickListener {
    protected FragmentActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onClick(View v) {
    }

    /** Back to the page's first state. */
    public void resetState() {
    }

    /** Called when the host hides its other content to show this page. */
    public void onHidden() {
    }
}
