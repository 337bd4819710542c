/*
 * Shows one padded text view that starts on the searching message and switches to the stereo-ready
 * message when showConnectedState or showConnectionOk is called. The searching flag is kept apart
 * from the text, and the host can read or set it. isStereoReady ignores that flag and reads the
 * main speaker's channel afresh on each call.
 */
package com.quavorio.jblconnectplus.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;

/**
 * Shows the main speaker looking for speakers to join it (searching) until they are joined; the
 * pair is ready for stereo once the main speaker plays one channel.
 */
public class ConnectSpeakerFragment extends Fragment {
    private TextView status;
    /**
     * Starts true and only becomes false through showConnectedState or setSearching.
     */
    private boolean searching = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        status = new TextView(requireContext());
        status.setPadding(32, 32, 32, 32);
        status.setBackgroundColor(0xFFFFFFFF);
        status.setText(R.string.searching_speakers);
        return status;
    }

    public void showConnectedState() {
        searching = false;
        // Before onCreateView the text view is null, so only the flag changes then.
        if (status != null) status.setText(R.string.stereo_ready);
    }

    public void showConnectionOk() {
        showConnectedState();
    }

    public boolean isStereoReady() {
        JBLDeviceModel main = DeviceManager.getInstance().getMainDevice();
        String channel = main == null ? null : main.getLeftRightNoneChannel();
        // For example, LEFT_CHANNEL gives true, none_channel gives false because the match ignores
        // case, and a missing main speaker or a null channel gives false.
        return channel != null && !"NONE_CHANNEL".equalsIgnoreCase(channel);
    }

    public boolean isSearching() {
        return searching;
    }

    public void setSearching(boolean searching) {
        this.searching = searching;
    }
}
