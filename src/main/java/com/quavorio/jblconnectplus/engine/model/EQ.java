package com.quavorio.jblconnectplus.engine.model;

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

    public EQ() {
        items.add(item(DEFAULT_ID));
        items.add(item(CUSTOM_ID));
    }

    private static EQItem item(byte id) {
        EQItem item = new EQItem();
        item.id = id;
        item.number = 3;
        for (byte band = 1; band <= 3; band++) {
            EQParam param = new EQParam();
            param.id = band;
            item.params.add(param);
        }
        return item;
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
