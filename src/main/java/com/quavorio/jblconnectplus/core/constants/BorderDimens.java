package com.quavorio.jblconnectplus.core.constants;

/**
 * Sizes of the lamp drawn on the light-show screens (Pulse4MainActivity scales them to the
 * screen), its brightness range, and keys the speaker screens share, and the speakers' chip platforms.
 */
public class BorderDimens {
    public static float BORDER_WIDTH = 292.34f;
    public static float BORDER_HEIGHT = 450.89f;
    public static float BORDER_RADIUS = 146.17f;
    public static final float SCALE = 1f;
    public static final int MIN_VALUE = 0;
    public static final int MAX_VALUE = 100;

    public static final String SAVED_AUDIO_MODE_KEY = "saved_audio_mode";
    public static final String EXTRA_HIDE_NEARBY = "extra_hide_nearby";
    public static final String KEY_SHOW_TUTORIAL = "key_show_tutorial";

    /** The MTU asked of speakers on the VIMICRO platform. */
    public static final int VIMICRO_MTU = 200;
    /** Hex product ids of the speakers on the VIMICRO platform. */
    private static final java.util.Set<String> VIMICRO = java.util.Set.of("1f28", "1f56", "1f53");

    public static boolean isVimicroProduct(String productId) {
        return productId != null && VIMICRO.contains(productId.toLowerCase());
    }

    public static DevicePlatform platformOf(String productId) {
        return isVimicroProduct(productId) ? DevicePlatform.VIMICRO : DevicePlatform.NORMAL;
    }
}
