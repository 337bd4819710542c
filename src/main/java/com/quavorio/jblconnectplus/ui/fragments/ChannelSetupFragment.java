/*
 * Builds a white vertical panel in code with a title and two buttons. Each button writes its
 * channel to the main speaker through DeviceManager and then asks the listener to close the
 * screen. The host must call setListener before a click, or the choice is still sent but nothing
 * closes the fragment.
 */
package com.quavorio.jblconnectplus.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;

/** Lets the user choose the main speaker's stereo channel, then closes. */
public class ChannelSetupFragment extends Fragment {
    public static final String TAG = "ChannelSetupFragment";
    private ChannelSetupListener listener;

    /**
     * Its one method has an empty default, so a host may implement the interface without closing
     * anything.
     */
    public interface ChannelSetupListener {
        /** The channel is chosen; a screen that shows the fragment closes it. */
        default void closeFragment() {
        }
    }

    public void setListener(ChannelSetupListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFFFFFFF);
        TextView title = new TextView(requireContext());
        title.setText(R.string.choose_channel);
        layout.addView(title);
        layout.addView(channelButton(R.id.left_button_container, R.string.left_channel, "LEFT_CHANNEL"));
        layout.addView(channelButton(R.id.right_button_container, R.string.right_channel, "RIGHT_CHANNEL"));
        return layout;
    }

    /**
     * The id argument is a resource id reused as the button's view id, and channel is the literal
     * string handed to DeviceManager.setChannel, here LEFT_CHANNEL or RIGHT_CHANNEL.
     */
    private Button channelButton(int id, int text, String channel) {
        Button button = new Button(requireContext());
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(v -> {
            if (DeviceManager.getInstance().getMainDevice() != null) {
                DeviceManager.getInstance().setChannel(DeviceManager.getInstance().getMainDevice(), channel);
            }
            // The listener is called even when there is no main speaker and nothing was sent, so
            // the screen still closes.
            if (listener != null) listener.closeFragment();
        });
        return button;
    }
}
