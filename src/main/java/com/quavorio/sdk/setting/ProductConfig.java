/*
 * The supported products and, for each, its features, EQ and guide settings, OTA file locations
 * and colours. OTA and auto-upgrade file names become URLs through remoteUrl, which reads the host
 * from the app config. Every per-colour getter goes through color, which falls back to the first
 * colour.
 */
package com.quavorio.sdk.setting;

import com.quavorio.sdk.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/** The supported products (product_list_config.json). */
public class ProductConfig {
    private List<ProductItem> productItems = new ArrayList<>();

    public List<ProductItem> getProductItems() {
        return productItems;
    }

    public static class ProductItem {
        private String pid;
        private String platform;
        private String deviceName;
        private List<String> features = new ArrayList<>();
        /**
         * Starts as "" rather than null, as does presetEqPath.
         */
        private String extraViewType = "";
        private String orientation;
        private String presetEqPath = "";
        private String eqConfig;
        private String playTimeBoostConfig;
        private String qsgUrl;
        /** File names of the OTA configs under AppConfig.remoteProductConfigHost + pid + "/". */
        private String otaUrl;
        private String autoUpgradeUrl;
        private String dynamicOTAUrl;
        private String imageVersion;
        /** One entry a colour (model id). */
        private List<ColorItem> colors = new ArrayList<>();

        public String getPid() {
            return pid;
        }

        public String getPlatform() {
            return platform;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public List<String> getFeatures() {
            return features;
        }

        public String getExtraViewType() {
            return extraViewType;
        }

        public String getOrientation() {
            return orientation;
        }

        public String getPresetEqPath() {
            return presetEqPath;
        }

        public String getEqConfig() {
            return eqConfig;
        }

        public String getPlayTimeBoostConfig() {
            return playTimeBoostConfig;
        }

        public String getQsgUrl() {
            return qsgUrl;
        }

        /**
         * The pid comes from the caller, not from this item. Example: host "H/", pid "1234" and
         * otaUrl "ota.json" give "H/1234/ota.json".
         */
        public String getOtaUrl(String pid) {
            return remoteUrl(pid, otaUrl);
        }

        public String getAutoUpgradeUrl(String pid) {
            return remoteUrl(pid, autoUpgradeUrl);
        }

        private static String remoteUrl(String pid, String file) {
            // Null or empty names come back unchanged, and a name starting with "http" is taken as
            // a full URL; the host is joined with no separator, so it must end with one.
            if (file == null || file.isEmpty() || file.startsWith("http")) {
                return file;
            }
            return DeviceUtils.getAppConfig().getRemoteProductConfigHost() + pid + "/" + file;
        }

        /**
         * Unlike the OTA and auto-upgrade getters, this returns the stored text as it is, with no
         * host added.
         */
        public String getDynamicOTAUrl() {
            return dynamicOTAUrl;
        }

        public String getImageVersion() {
            return imageVersion;
        }

        public String getImageUrl(String mid) {
            ColorItem color = color(mid);
            return color == null ? null : color.imageUrl;
        }

        public String getSmallImageUrl(String mid) {
            ColorItem color = color(mid);
            return color == null ? null : color.smallImageUrl;
        }

        public String getStartColor(String mid) {
            ColorItem color = color(mid);
            return color == null ? null : color.startColor;
        }

        public String getEndColor(String mid) {
            ColorItem color = color(mid);
            return color == null ? null : color.endColor;
        }

        /**
         * Returns "" when there are no colours, where the other colour getters return null.
         */
        public String getColorName(String mid) {
            ColorItem color = color(mid);
            return color == null ? "" : color.name;
        }

        /** The colour of this model id, else the first colour. */
        private ColorItem color(String mid) {
            // Model ids match ignoring case. Example: with colours A1 then B2, "b2" gives B2, "C3"
            // gives A1, and an empty list gives null.
            for (ColorItem color : colors) {
                if (color.mid.equalsIgnoreCase(mid)) {
                    return color;
                }
            }
            return colors.isEmpty() ? null : colors.get(0);
        }
    }

    static class ColorItem {
        String mid;
        String name;
        String imageUrl;
        String smallImageUrl;
        String startColor;
        String endColor;
    }
}
