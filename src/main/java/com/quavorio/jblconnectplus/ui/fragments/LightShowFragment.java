/*
 * Inflates the light-show layout with the colour picker hidden, a switch that mirrors whether the
 * main speaker's light is on, and a camera button that asks for the camera permission. Toggling
 * the switch sends SET_LIGHT_STATUS. The picker is shown or hidden only through the two permission
 * methods and handleBack, and the two header buttons go to handleBack and to the listener's done
 * callback.
 */
package com.quavorio.jblconnectplus.ui.fragments;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.core.constants.CommandCodes;
import com.quavorio.jblconnectplus.engine.managers.BluetoothDataManager;
import com.quavorio.jblconnectplus.engine.managers.DeviceManager;
import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.sdk.utils.PacketFormat;

/** The light-show tab: turns the main speaker's light show on and off, and opens the camera colour picker. */
public class LightShowFragment extends Fragment {
    private Listener listener;
    /**
     * Set in onCreateView; the methods that show or hide the picker rely on it.
     */
    private View colorPicker;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_light_show, container, false);
        colorPicker = view.findViewById(R.id.color_picker_container);
        colorPicker.setVisibility(View.GONE);
        CompoundButton lightSwitch = view.findViewById(R.id.open_light_iv);
        JBLDeviceModel model = DeviceManager.getInstance().getMainDevice();
        // The checked state is set before the listener is attached, so it sends nothing; with no
        // main speaker the switch shows off.
        lightSwitch.setChecked(model != null && !model.isBrightnessOff());
        lightSwitch.setOnCheckedChangeListener((button, on) -> {
            JBLDeviceModel main = DeviceManager.getInstance().getMainDevice();
            if (main != null) {
                main.setBrightnessOff(!on);
                // The model keeps the inverse flag: switching on clears brightnessOff and sends 1,
                // and switching off sets it and sends 0.
                CommandCodes.setCommand(PacketFormat.SET_LIGHT_STATUS, new byte[]{(byte) (on ? 1 : 0)});
                BluetoothDataManager.getInstance().sendCommand(CommandCodes.getCommand(), main);
            }
        });
        view.findViewById(R.id.camera_trigger).setOnClickListener(v ->
                ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.CAMERA}, 1001));
        view.findViewById(R.id.left_button_container).setOnClickListener(v -> handleBack());
        view.findViewById(R.id.right_button_container).setOnClickListener(v -> {
            if (listener != null) listener.onDoneRequested();
        });
        return view;
    }

    /** Back closes an open colour picker first, then cancels the screen. */
    public void handleBack() {
        if (colorPicker.getVisibility() == View.VISIBLE) {
            colorPicker.setVisibility(View.GONE);
            return;
        }
        if (listener != null) listener.onCancelRequested();
        // The activity is finished after the cancel callback whether or not a listener is set.
        requireActivity().finish();
    }

    public void onCameraPermissionGranted() {
        colorPicker.setVisibility(View.VISIBLE);
    }

    public void onCameraPermissionDenied() {
        colorPicker.setVisibility(View.GONE);
    }

    public interface Listener {
        void onCancelRequested();

        void onDoneRequested();
    }
}
