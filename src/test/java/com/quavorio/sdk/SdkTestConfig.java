package com.quavorio.sdk;

import android.content.Context;

import com.quavorio.sdk.command.BaseCommand;
import com.quavorio.sdk.command.BaseCommandForLongBytes;
import com.quavorio.sdk.setting.LightShowPackageConfig;
import com.quavorio.sdk.setting.ProductConfig;
import com.quavorio.sdk.utils.DeviceUtils;
import com.quavorio.sdk.utils.HexUtil;
import com.quavorio.sdk.utils.JsonUtil;
import com.quavorio.sdk.utils.PacketFormat;
import com.quavorio.sdk.utils.StringUtility;

/** The bundled configs loaded as the application loads them, and device frames for the tests. */
public final class SdkTestConfig {
    private SdkTestConfig() {
    }

    public static ProductConfig load(Context context) {
        ProductConfig config = JsonUtil.getJson().fromJson(
                StringUtility.readAssetsFile(context, "product_list_config.json"), ProductConfig.class);
        DeviceUtils.setSupportProductList(config);
        DeviceUtils.setLightShowPackageConfig(JsonUtil.getJson().fromJson(
                StringUtility.readAssetsFile(context, "LightShowPackageConfig.json"), LightShowPackageConfig.class));
        return config;
    }

    public static byte[] hex(String s) {
        return HexUtil.hexStringToByteArray(s.replace(" ", ""));
    }

    /** A frame from the device, read as the transport reads it (long frames by their command). */
    public static Command frame(String s) {
        byte[] b = hex(s);
        return PacketFormat.LONG_BYTES_COMMAND.contains(b[1]) ? new BaseCommandForLongBytes(b) : new BaseCommand(b) {
        };
    }
}
