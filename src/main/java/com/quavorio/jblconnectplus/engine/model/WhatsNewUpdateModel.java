/*
 * Holds the what's-new bullet points for one locale, kept in the order they were added.
 */
package com.quavorio.jblconnectplus.engine.model;

import java.util.ArrayList;

public class WhatsNewUpdateModel {
    private String locale;
    private ArrayList<String> points = new ArrayList<>();
    private int index = 0;
    /**
     * index counts addPoint calls, so while points changes only through here, each insert lands at
     * the end: adding "a" then "b" gives ["a","b"] with index 2.
     */
    public void addPoint(String pointValue){
        points.add(index,pointValue);
        index += 1;
    }
    public ArrayList<String> getPoints() {
        return points;
    }
    public void setLocale(String locale) {
        this.locale = locale;
    }
    public String getLocale() {
        return locale;
    }
}
