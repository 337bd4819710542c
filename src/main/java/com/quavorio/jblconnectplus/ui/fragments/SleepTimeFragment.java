/*
 * Returns a single padded text view showing the fixed sleep_time string; it reads nothing from the
 * speaker.
 */
package com.quavorio.jblconnectplus.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavorio.ble.jbllink.R;

/** The dashboard page that tells when the speaker switches itself off. */
public class SleepTimeFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(requireContext());
        // setPadding takes pixels, not dp, so the margin's size varies with screen density.
        text.setPadding(32, 32, 32, 32);
        text.setText(R.string.sleep_time);
        return text;
    }
}
