/*
 * Two-tab picker between light show (mode 0) and lamp (mode 1). A tap on either layout picks that
 * mode, redraws both tabs and then tells the listener. setLampMode redraws without telling anyone,
 * so a state learned elsewhere can be shown. setLampEnabled dims and blocks both layouts together.
 * The constructor needs all six view ids in the given root, since it sets click listeners on the
 * layouts at once.
 */
package com.quavorio.jblconnectplus.lightcontrol;

import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;

import com.quavorio.jblconnectplus.core.log.DebugLog;

/** The light show / lamp picker: 0 is light show, 1 is lamp. */
public class LampSettings implements View.OnClickListener {
    /**
     * Alpha used for the unselected icon and for both layouts while the picker is disabled.
     * Selected or enabled parts are drawn at 1.
     */
    private static final float DIMMED_ALPHA = 0.4f;
    private final String tag;
    private final ViewGroup lightShowLayout;
    private final View lightShowIconView;
    private final View lightShowTextView;
    private final ViewGroup lampLayout;
    private final View lampIconView;
    private final View lampTextView;
    private LampModeListener listener;

    public LampSettings(String tag, View root) {
        this.tag = tag;
        lightShowLayout = root.findViewById(com.quavorio.ble.jbllink.R.id.layout_light_show);
        lightShowIconView = root.findViewById(com.quavorio.ble.jbllink.R.id.iv_light_show);
        lightShowTextView = root.findViewById(com.quavorio.ble.jbllink.R.id.tv_light_show);
        lampLayout = root.findViewById(com.quavorio.ble.jbllink.R.id.layout_lamp);
        lampIconView = root.findViewById(com.quavorio.ble.jbllink.R.id.iv_lamp);
        lampTextView = root.findViewById(com.quavorio.ble.jbllink.R.id.tv_lamp);
        lightShowLayout.setOnClickListener(this);
        lampLayout.setOnClickListener(this);
    }

    public void setListener(LampModeListener listener) {
        this.listener = listener;
    }

    /** Shows the mode; animate decides whether the change animates. The listener is not told. */
    public void setLampMode(int mode, boolean animate) {
        // Each layout gets its own delayed transition, so the alpha and visibility changes below
        // animate inside both.
        if (animate) {
            TransitionManager.beginDelayedTransition(lightShowLayout);
            TransitionManager.beginDelayedTransition(lampLayout);
        }
        // Only 1 means lamp, and any other value shows as light show. For example, 1 shows the
        // lamp icon at full alpha with only the lamp label visible, while 0 or 5 do the reverse.
        boolean lamp = mode == 1;
        lightShowIconView.setAlpha(lamp ? DIMMED_ALPHA : 1f);
        lampIconView.setAlpha(lamp ? 1f : DIMMED_ALPHA);
        lightShowTextView.setVisibility(lamp ? View.GONE : View.VISIBLE);
        lampTextView.setVisibility(lamp ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only the lamp layout maps to 1, and the light-show layout maps to 0. The tab is redrawn
        // before the listener hears of it. A repeat tap on the tab already chosen is still
        // reported.
        int mode = v == lampLayout ? 1 : 0;
        DebugLog.log(tag + " lamp mode " + mode);
        setLampMode(mode, true);
        if (listener != null) {
            listener.onTabSelected(mode);
        }
    }

    /** The picker takes taps only while the lamp is enabled (PartyBoost on); it dims while not. */
    public void setLampEnabled(boolean enabled) {
        lightShowLayout.setEnabled(enabled);
        lampLayout.setEnabled(enabled);
        lightShowLayout.setAlpha(enabled ? 1f : DIMMED_ALPHA);
        lampLayout.setAlpha(enabled ? 1f : DIMMED_ALPHA);
    }

    public interface LampModeListener {
        void onTabSelected(int pos);
    }
}
