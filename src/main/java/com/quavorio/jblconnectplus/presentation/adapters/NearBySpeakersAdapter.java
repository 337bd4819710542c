/*
 * Adapter for the PartyBoost nearby list that keeps the speaker list and the last tapped speaker
 * on top of NearbySpeakerAdapter. A tap records the speaker and then tells the screen's listener.
 * setConnecting afterwards marks that speaker as the connecting row, or clears the mark.
 */
package com.quavorio.jblconnectplus.presentation.adapters;

import android.content.Context;

import com.quavorio.jblconnectplus.engine.model.JBLDeviceModel;
import com.quavorio.jblconnectplus.ui.activities.VMPartyboostActivity;
import com.quavorio.jblconnectplus.widget.adapter.NearbySpeakerAdapter;

import java.util.ArrayList;
import java.util.List;

/** The PartyBoost screen's nearby speakers, in NearbySpeakerAdapter's rows; the tapped row shows as connecting. */
public class NearBySpeakersAdapter extends NearbySpeakerAdapter {
    private List<JBLDeviceModel> speakers;
    private JBLDeviceModel selected;

    public NearBySpeakersAdapter(Context context, List<JBLDeviceModel> speakers) {
        super(context);
        setSpeakers(speakers);
    }

    public void setItemClickListener(VMPartyboostActivity.NearBySpeakerClickListener listener) {
        // The screen's listener always gets the position with false. The tapped model is kept here
        // for setConnecting.
        setOnSpeakerClickListener((position, model) -> {
            selected = model;
            listener.onItemClick(position, false);
        });
    }

    public void setSpeakers(List<JBLDeviceModel> speakers) {
        // Null becomes an empty list, so getSpeakers never returns null and the base class is
        // handed a real list.
        this.speakers = speakers == null ? new ArrayList<>() : speakers;
        setDevices(this.speakers);
    }

    public List<JBLDeviceModel> getSpeakers() {
        return speakers;
    }

    public JBLDeviceModel getItem(int position) {
        return speakers.get(position);
    }

    public void setConnecting(boolean connecting) {
        // Before any tap, selected is null, so setConnecting(true) marks no row.
        setConnectingDevice(connecting ? selected : null);
    }
}
