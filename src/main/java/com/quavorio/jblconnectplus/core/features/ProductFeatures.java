/*
 * Keeps, per feature, the set of product ids that have it, filled lazily the first time a lookup
 * runs. isSupported lowercases the id and checks it against that feature's set. The multi-speaker
 * list is a fixed set, checked the same way.
 */
package com.quavorio.jblconnectplus.core.features;

import com.quavorio.jblconnectplus.core.types.FeatureType;
import com.quavorio.sdk.utils.DeviceUtils;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Which connect-plus products (by hex product id) have which feature. */
public class ProductFeatures {
    private static final Map<FeatureType, Set<String>> FEATURES = new EnumMap<>(FeatureType.class);
    /** The products that join PartyBoost (party and stereo with other speakers). */
    private static final Set<String> MULTI_SPEAKER = Set.of(DeviceUtils.JBL_FLIP_4, DeviceUtils.JBL_PULSE_3,
            DeviceUtils.JBL_PULSE_4, DeviceUtils.JBL_FLIP_5, DeviceUtils.JBL_BOOMBOX_2, DeviceUtils.JBL_CHARGE_4_CSR,
            DeviceUtils.JBL_CHARGE_4_QCC, DeviceUtils.JBL_XTREME_2_CSR, DeviceUtils.JBL_XTREME_2_QCC,
            DeviceUtils.JBL_BOOMBOX_CSR, DeviceUtils.JBL_BOOMBOX_QCC);

    /**
     * The early return makes repeat calls do nothing once the map holds entries, so every lookup
     * can call this first.
     */
    public static synchronized void init() {
        if (!FEATURES.isEmpty()) return;
        FEATURES.put(FeatureType.BRIGHTNESS, Set.of(DeviceUtils.JBL_PULSE_3, DeviceUtils.JBL_PULSE_4));
        FEATURES.put(FeatureType.MULTI_FUNCTION_BUTTON_SUPPORT, Set.of(DeviceUtils.JBL_FLIP_4, DeviceUtils.JBL_PULSE_3,
                DeviceUtils.JBL_XTREME_2_CSR, DeviceUtils.JBL_BOOMBOX_CSR));
        // Every multi-speaker product also supports firmware update; the set is a new copy, so
        // changing one leaves the other as it is.
        FEATURES.put(FeatureType.FIRMWARE_UPDATE_SUPPORT, new HashSet<>(MULTI_SPEAKER));
    }

    public static boolean isSupported(String productId, FeatureType feature) {
        init();
        // A null id is unsupported, and init puts a set for each FeatureType value, so get never
        // returns null here.
        return productId != null && FEATURES.get(feature).contains(productId.toLowerCase());
    }

    /**
     * Needs no init, because this set is built with the class.
     */
    public static boolean isMultiSpeakerProduct(String productId) {
        return productId != null && MULTI_SPEAKER.contains(productId.toLowerCase());
    }
}
