/*
 * Inflates the lamp layout and starts the seek bar at the main speaker's stored brightness. On
 * every change it stores the new value in the model and sends a SET_BRIGHTNESS packet with it to
 * that speaker.
 */
package com.quavorio.jblconnectplus.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.core.constants.CommandCodes;
import com.quavorio.jblconnectplus.engine.managers.BluetoothDataManager;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.sdk.utils.PacketFormat;

/** The lamp tab: sets the main speaker's lamp brightness. */
public class LampFragment extends Fragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lamp, container, false);
        SeekBar seekBar = view.findViewById(R.id.seekBar);
        JBLDeviceModel model = DeviceManager.getInstance().getMainDevice();
        // The progress is set before the listener is attached, so showing the stored value sends
        // no command; with no main speaker the bar keeps its layout default.
        if (model != null) seekBar.setProgress(model.getBrightness());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // fromUser is not checked, so progress set in code after this point also sends a
                // command.
                JBLDeviceModel main = DeviceManager.getInstance().getMainDevice();
                if (main != null) {
                    main.setBrightness(progress);
                    // The packet is staged in CommandCodes and read back by getCommand on the next
                    // line, so the two calls must stay together. The cast keeps the low eight
                    // bits: progress 200 goes out as the byte 0xC8.
                    CommandCodes.setCommand(PacketFormat.SET_BRIGHTNESS, new byte[]{(byte) progress});
                    BluetoothDataManager.getInstance().sendCommand(CommandCodes.getCommand(), main);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        return view;
    }
}
