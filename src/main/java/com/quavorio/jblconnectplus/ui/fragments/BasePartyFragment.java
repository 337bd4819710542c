package com.quavorio.jblconnectplus.ui.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quavorio.jbl.portable.model.SpeakerPartyBoostStatus;
import com.quavorio.jblconnectplus.util.PartyBoostManager;

/**
 * A page of the PartyBoost screen: it shows the speakers for the mode it is given, once its views
 * exist (a mode given earlier is kept until then).
 */
public class BasePartyFragment extends Fragment {
    private SpeakerPartyBoostStatus status;

    public void setStatus(SpeakerPartyBoostStatus status) {
        this.status = status;
        if (getView() != null) onPartyStateChanged(status);
    }

    /** The page has just been shown: it shows its mode again. */
    public void onFragmentShown() {
        setStatus(status);
    }

    /** The channels have been sent: the page shows the mode the speakers are in now. */
    public void initTabAndFragment() {
        setStatus(PartyBoostManager.getInstance().computeStatus());
    }

    public void onPartyStateChanged(SpeakerPartyBoostStatus mode) {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (status != null) onPartyStateChanged(status);
    }
}
