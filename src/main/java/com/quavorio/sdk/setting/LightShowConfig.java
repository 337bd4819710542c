/*
 * Light patterns per product. The one-argument lookup returns the patterns of the first product
 * whose pid matches ignoring case, and the two-argument lookup searches that list by pattern id;
 * both return null when nothing matches.
 */
package com.quavorio.sdk.setting;

import java.util.ArrayList;
import java.util.List;

/** The light patterns of the products with pattern lists (LightShowList.json). */
public class LightShowConfig {
    private List<ProductPatterns> products = new ArrayList<>();

    public List<PatternItemConfig> getPatternItemConfig(String pid) {
        for (ProductPatterns product : products) {
            // equalsIgnoreCase is false for a null argument, so a null pid finds no product and
            // gives null.
            if (product.pid.equalsIgnoreCase(pid)) {
                return product.patterns;
            }
        }
        return null;
    }

    /**
     * Example: pid "ab12" matches a product stored as "AB12", then id "p1" matches "P1"; an
     * unknown pid skips the loop.
     */
    public PatternItemConfig getPatternItemConfig(String pid, String id) {
        List<PatternItemConfig> patterns = getPatternItemConfig(pid);
        if (patterns != null) {
            for (PatternItemConfig pattern : patterns) {
                if (pattern.id.equalsIgnoreCase(id)) {
                    return pattern;
                }
            }
        }
        return null;
    }

    static class ProductPatterns {
        String pid;
        List<PatternItemConfig> patterns = new ArrayList<>();
    }

    public static class PatternItemConfig {
        private String id;
        private String themeName;
        /** "#rrggbb" */
        private String defaultColour;

        public String getThemeName() {
            return themeName;
        }

        public String getDefaultColour() {
            return defaultColour;
        }
    }
}
