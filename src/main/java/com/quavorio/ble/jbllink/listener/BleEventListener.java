package com.quavorio.ble.jbllink.listener;

import android.view.View;

import com.quavorio.jblconnectplus.items.FeatureItem;

/** A dashboard that hears taps on its feature buttons and changes of the Bluetooth state. */
public interface BleEventListener {
    void onFeatureClicked(FeatureItem.FeatureItemType type, View view);

    default void onBleStateChanged() {
    }
}
