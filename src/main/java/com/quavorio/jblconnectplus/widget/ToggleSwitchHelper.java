package com.quavorio.jblconnectplus.widget;

import android.view.View;
import android.widget.Switch;

/**
 * A settings row with a switch: a tap on the row or the switch flips it and calls onToggled; the
 * screen sets the shown state with setState.
 */
public class ToggleSwitchHelper {
    public enum ToggleUpdateMode {
        /** Shows the state without calling onToggled. */
        ONLY_CHANGE_UI,
        /** Shows the state and calls onToggled, as a tap does. */
        CHANGE_UI_AND_NOTIFY
    }

    private final Switch toggle;

    public ToggleSwitchHelper(Switch toggle, View row) {
        this.toggle = toggle;
        toggle.setClickable(false);
        View.OnClickListener flip = v -> setState(!toggle.isChecked(), ToggleUpdateMode.CHANGE_UI_AND_NOTIFY);
        row.setOnClickListener(flip);
        toggle.setOnClickListener(v -> setState(toggle.isChecked(), ToggleUpdateMode.CHANGE_UI_AND_NOTIFY));
    }

    public void setState(boolean on, ToggleUpdateMode mode) {
        toggle.setChecked(on);
        if (mode == ToggleUpdateMode.CHANGE_UI_AND_NOTIFY) onToggled(on);
    }

    protected void onToggled(boolean on) {
    }
}
