/*
 * Builds a vertical column of buttons in code, one per FeatureItem, each with the item's title,
 * its icon on the left and its type as the view tag. A click passes that type and the clicked view
 * to the BleEventListener. Items given through setItems take precedence; when none are set,
 * scenarioItems builds the list from the Scenario argument.
 */
package com.quavorio.jblconnectplus.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.listener.BleEventListener;
import com.quavorio.jblconnectplus.items.FeatureItem;
import com.quavorio.jblconnectplus.items.FeatureItem.FeatureItemType;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the dashboard's feature buttons; without items set, the page of its "Scenario"
 * argument: Remote (speaker list), PartyBoost (PartyBoost, stereo, party) or SpeakerModes
 * (battery saver, light show).
 */
public class FeatureListFragment extends Fragment {
    private List<FeatureItem> items;
    private BleEventListener listener;

    /**
     * This must be called before onCreateView to take effect, since the buttons are built only
     * there; a null list falls back to the scenario items.
     */
    public void setItems(List<FeatureItem> items) {
        this.items = items;
    }

    /**
     * The listener is read at click time, so setting it after the view exists still works; with
     * none set, clicks do nothing.
     */
    public void setListener(BleEventListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(requireContext());
        list.setOrientation(LinearLayout.VERTICAL);
        for (FeatureItem item : items != null ? items : scenarioItems()) {
            Button button = new Button(requireContext());
            // The tag carries the item's type, so code that holds only the view can tell which
            // feature it is.
            button.setTag(item.type);
            button.setText(item.title);
            button.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
            button.setOnClickListener(v -> {
                if (listener != null) listener.onFeatureClicked(item.type, v);
            });
            list.addView(button);
        }
        return list;
    }

    private List<FeatureItem> scenarioItems() {
        List<FeatureItem> scenario = new ArrayList<>();
        // Missing arguments or a missing key give the empty name, which matches no case, as does
        // any unknown name. The list then comes back empty and the page shows no buttons.
        String name = getArguments() == null ? "" : getArguments().getString("Scenario", "");
        switch (name) {
            case "Remote":
                scenario.add(new FeatureItem(R.drawable.link, R.string.speaker_list, FeatureItemType.BT_LIST));
                break;
            case "PartyBoost":
                scenario.add(new FeatureItem(R.drawable.partyboost_active, R.string.partyboost, FeatureItemType.PARTY_BOOST));
                scenario.add(new FeatureItem(R.drawable.stereo_active_icon, R.string.switch_stereo, FeatureItemType.STEREO_MODE));
                scenario.add(new FeatureItem(R.drawable.party_active_icon, R.string.switch_party, FeatureItemType.PARTY_MODE));
                break;
            case "SpeakerModes":
                scenario.add(new FeatureItem(R.drawable.batterysaver_selector, R.string.battery_saver, FeatureItemType.BATTERY_SAVER));
                scenario.add(new FeatureItem(R.drawable.light_show_button_gradient_circular_texture, R.string.light_show, FeatureItemType.Light_Show));
                break;
        }
        return scenario;
    }
}
