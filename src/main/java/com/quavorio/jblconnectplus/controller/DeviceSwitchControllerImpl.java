package com.quavorio.jblconnectplus.controller;

import android.app.Activity;
import android.view.View;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.controller.api.DeviceSwitchController;

/** The swap control of a dashboard screen (view devices_switch_iv): it flips each time a swap is sent. */
public class DeviceSwitchControllerImpl implements DeviceSwitchController {
    private final Activity activity;

    public DeviceSwitchControllerImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void reset() {
        View swap = activity.findViewById(R.id.devices_switch_iv);
        if (swap != null) swap.setSelected(!swap.isSelected());
    }
}
