/*
 * Holds light show state: the active pattern id, a pattern sequence string and a list of
 * PatternItem entries. Each PatternItem stores its id, colour, default colour, status and theme
 * name as strings. parsePatternItem builds an entry from a hex string by fixed character
 * positions, and getPatternItemById finds an entry in the list. The constants give the custom
 * pattern id and two status codes.
 */
package com.quavorio.jblconnectplus.engine.model;

import android.text.TextUtils;

import java.util.List;

public class LightShowSettings {

    public static final String CUSTOM_PATTERN_ID = "08";

    public static final String STATUS_DEFAULT = "01";

    public static final String STATUS_CUSTOM  = "00";

    private String activePatterId;

    private String patternSequence;

    private List<PatternItem> patterns;

    public String getActivePatterId() {
        return activePatterId;
    }

    /**
     * Needs setPatterns to have been called with a non-null list and needs a non-null id, or it
     * throws NullPointerException. Returns the first item whose id equals the argument, or null if
     * none does.
     */
    public PatternItem getPatternItemById(String id) {

        for(PatternItem item : patterns) {

            if(id.equals(item.getId())) {

                return item;
            }

        }

        return null;
    }

    public String getPatternSequence() {
        return patternSequence;
    }

    public List<PatternItem> getPatterns() {
        return patterns;
    }

    public void setActivePatterId(String activePatterId) {
        this.activePatterId = activePatterId;
    }

    public void setPatternSequence(String patternSequence) {
        this.patternSequence = patternSequence;
    }

    public void setPatterns(List<PatternItem> patterns) {
        this.patterns = patterns;
    }

    @Override
    public String toString() {
        return "LightShowSettings{" +
                "activePatterId='" + activePatterId + '\'' +
                ", patternSequence='" + patternSequence + '\'' +
                ", patterns=" + patterns +
                '}';
    }

    public static class PatternItem {

        private String id;
        private String color;
        private String defaultColor;
        private String status;
        private String themeName;

        public String getColor() {
            return color;
        }

        public String getDefaultColor() {
            return defaultColor;
        }

        public String getId() {
            return id;
        }

        public String getStatus() {
            return status;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setDefaultColor(String defaultColor) {
            this.defaultColor = defaultColor;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getThemeName() {
            return themeName;
        }

        public void setThemeName(String themeName) {
            this.themeName = themeName;
        }

        /**
         * Leaves themeName out of the printed form.
         */
        @Override
        public String toString() {
            return "PatternItem{" +
                    "id='" + id + '\'' +
                    ", color='" + color + '\'' +
                    ", defaultColor='" + defaultColor + '\'' +
                    ", status='" + status + '\'' +
                    '}';
        }
    }

    /**
     * Cuts the string by position without checking that it is hex: characters 0-1 are the id, 2-7
     * the colour and 8-9 the status. For "AABBCCDDEE" this gives id "AA", colour "BBCCDD" and
     * status "EE". A shorter string fills only the fields it fully covers: length 9 sets the id
     * and colour, length 3 only the id, and length 1 none. Characters past the tenth are ignored,
     * and defaultColor and themeName are never set here.
     */
    public static PatternItem parsePatternItem(String dataInHexStr) {

        if(TextUtils.isEmpty(dataInHexStr)) {

            return null;
        }

        PatternItem item = new PatternItem();

        if(dataInHexStr.length() >= 2) {
            item.setId(dataInHexStr.substring(0, 2));
        }

        if(dataInHexStr.length() >= 8) {
            item.setColor(dataInHexStr.substring(2, 8));
        }

        if(dataInHexStr.length() >= 10) {
            item.setStatus(dataInHexStr.substring(8, 10));
        }

        return item;
    }
}
