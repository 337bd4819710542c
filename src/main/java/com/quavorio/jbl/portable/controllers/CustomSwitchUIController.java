/*
 * Keeps a Switch in step with a separate trigger view and sends each checked change of the switch
 * to the overridable onSwitchCheckedPerformed hook. Callers set the switch through
 * setSwitchUICheck with a CheckType, and the stored type tells the hook whether the change was
 * only meant to update the UI.
 */
package com.quavorio.jbl.portable.controllers;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

public class CustomSwitchUIController implements View.OnClickListener {

    private Switch toggle;
    private View triggerView;
    /**
     * Stays at its last value between changes, so a later change made directly on the switch
     * reports whatever type was set before it.
     */
    private CheckType currentType = CheckType.ONLY_CHANGE_UI;

    public CustomSwitchUIController(Switch toggle, View triggerView) {
        this.toggle = toggle;
        this.triggerView = triggerView;
        // If either argument is null, no listener is attached and the hook never runs.
        if (toggle != null && triggerView != null) {
            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // isRawCheck is true only while the stored type is ONLY_CHANGE_UI.
                    CustomSwitchUIController.this.onSwitchCheckedPerformed(isChecked,
                            currentType == CheckType.ONLY_CHANGE_UI);
                }
            });
            triggerView.setOnClickListener(this);
        }
    }

    public void setSwitchUICheck(boolean isChecked, CheckType type) {
        currentType = type;
        // When the state already matches, setChecked is skipped, so the hook does not run, but the
        // new type is still stored.
        if (toggle.isChecked() != isChecked) {
            toggle.setChecked(isChecked);
        }
    }

    public void setSwitchType(CheckType type) {
        currentType = type;
    }

    public boolean isChecked() {
        return toggle.isChecked();
    }


    @Override
    public void onClick(View v) {
        // A tap inverts the current state, so each tap flips the switch and leaves the type set to
        // ALSO_PERFORM_FUNCTION.
        boolean isChecked = !toggle.isChecked();
        setSwitchUICheck(isChecked, CheckType.ALSO_PERFORM_FUNCTION);
    }

    protected void onSwitchCheckedPerformed(boolean isChecked, boolean isRawCheck) {
    }

    public enum CheckType {
        ONLY_CHANGE_UI,
        ALSO_PERFORM_FUNCTION
    }
}
