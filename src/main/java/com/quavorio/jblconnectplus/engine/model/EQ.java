package com.quavorio.jblconnectplus.engine.model;

import com.quavorio.sdk.command.ReqSimpleEqCommand;
import com.quavorio.sdk.message.SimpleEQSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * A speaker's equalizer: the default (id 1) and the custom 3-band item (id -63, bands 1 bass,
 * 2 mid, 3 treble), which one is active, and the band range (levels -scope..scope).
 */
public class EQ {
    public static final byte DEFAULT_ID = 1;
    public static final byte CUSTOM_ID = -63;
    public byte activeId = DEFAULT_ID;
    public int scope = 2;
    public List<EQItem> items = new ArrayList<>();

    /** The equalizer as the speaker reports it: scope, active id, then each item's id, band count and (band, level) pairs. */
    public EQ(byte[] reply) {
        scope = reply[0];
        activeId = reply[1];
        for (SimpleEQSettings setting : new ReqSimpleEqCommand().parseEQPayload(reply)) {
            EQItem item = new EQItem();
            item.id = setting.getCategoryId();
            for (SimpleEQSettings.Parameter band : setting.getParam()) {
                EQParam param = new EQParam();
                param.id = band.getType();
                param.value = band.getValue();
                item.params.add(param);
            }
            item.number = (byte) item.params.size();
            items.add(item);
        }
    }

    public EQItem getEQItem(byte id) {
        for (EQItem item : items) {
            if (item.id == id) return item;
        }
        return null;
    }

    public EQItem getActiveEQItem() {
        return getEQItem(activeId);
    }

    public EQItem getDefaultEQItem() {
        return getEQItem(DEFAULT_ID);
    }

    public EQItem getCustomEQItem() {
        return getEQItem(CUSTOM_ID);
    }
}
