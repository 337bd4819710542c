/*
 * Shows a stereo-mode help page whose close icon pops the back stack of a FragmentManager that the
 * caller supplies through setmmFragmentManager. Without that call, or after re-creation through
 * the framework, the field is null and the close icon does nothing.
 */
package com.quavorio.jbl.portable.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quavorio.jbl.portable.R;

public class StereoModeHelpGuidFragment extends Fragment {
    public static final String TAG = "PartyBleGuideFragment";
    private FragmentManager mFragmentManager;

    public void setmmFragmentManager(FragmentManager mFragmentManager) {
        this.mFragmentManager = mFragmentManager;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class result is discarded; the view inflated below is what this method returns.
        super.onCreateView(inflater, container, null);
        View view = inflater.inflate(R.layout.fragment_stereo_help_guide, container, false);

        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFragmentManager != null) {
                    mFragmentManager.popBackStack();
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
