package com.quavorio.jblconnectplus.items;

/** One feature button of the dashboard's feature lists: its icon, its title and what it opens. */
public class FeatureItem {
    public enum FeatureItemType {
        BT_LIST, PARTY_BOOST, STEREO_MODE, PARTY_MODE, POWER_STATUS, BATTERY_SAVER, BASS_BOOST, Light_Show
    }

    public final int icon;
    public final int title;
    public final FeatureItemType type;

    public FeatureItem(int icon, int title, FeatureItemType type) {
        this.icon = icon;
        this.title = title;
        this.type = type;
    }
}
