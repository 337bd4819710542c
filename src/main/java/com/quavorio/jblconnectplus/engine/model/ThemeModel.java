/*
 * Holds serializable state for one light theme: ids and names as strings, current and default
 * colours as ints, an image drawable name, an animating flag, a customised pattern id and two
 * string lists. The list getters return the lists themselves, and the list setters store the given
 * reference, so edits on either side are shared with the model.
 */
package com.quavorio.jblconnectplus.engine.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ThemeModel implements Serializable{

    private String DEFAULT_STATUS;
    private String THEME_ID;
    private String THEME_NAME;
    private int CURRENT_COLOUR;
    private String IMG_DRAWABLE;
    private int DEFAULT_COLOUR;
    private boolean IS_CURRENT_THEME;
    private boolean isAnimating;
    /**
     * The 3 is only an initial capacity; the list starts empty and can grow past three entries.
     */
    ArrayList<String> mCustomizedSelectedValuesList = new ArrayList<>(3);

    private String mCustomizedPatternIdStr;

    /**
     * Package-private, like the list above, so classes in this package can reach it without the
     * accessors.
     */
    ArrayList<String> mAnimationDrawableList = new ArrayList<>();

    public ArrayList<String> getAnimationDrawableList() {
        return mAnimationDrawableList;
    }

    public int getCurrentColour() {
        return CURRENT_COLOUR;
    }

    public String getCustomizedPatternIdStr() {
        return mCustomizedPatternIdStr;
    }

    public ArrayList<String> getCustomizedSelectedValues() {
        return mCustomizedSelectedValuesList;
    }

    public int getDefaultColour() {
        return DEFAULT_COLOUR;
    }

    public String getDefaultStatus() {
        return DEFAULT_STATUS;
    }

    public String getImgDrawable() {
        return IMG_DRAWABLE;
    }

    public String getThemeId() {
        return THEME_ID;
    }

    public String getThemeName() {
        return THEME_NAME;
    }

    public boolean isAnimating() {
        return isAnimating;
    }

    public void setAnimating(boolean animating) {
        isAnimating = animating;
    }

    public void setAnimationDrawableList(ArrayList<String> animationDrawableList) {
        mAnimationDrawableList = animationDrawableList;
    }

    public void setCurrentColour(int currentColor) {
        this.CURRENT_COLOUR = currentColor;
    }

    public void setCustomizedPatternIdStr(String customizedPatternIdStr) {
        this.mCustomizedPatternIdStr = customizedPatternIdStr;
    }

    /**
     * Stores the given reference, so a null argument makes getCustomizedSelectedValues return
     * null.
     */
    public void setCustomizedSelectedValues(ArrayList<String> selectedValues) {
        this.mCustomizedSelectedValuesList = selectedValues;
    }

    public void setDefaultColour(int defaultColour) {
        this.DEFAULT_COLOUR = defaultColour;
    }

    public void setDefaultStatus(String defaultStatus) {
        this.DEFAULT_STATUS = defaultStatus;
    }

    public void setImgDrawable(String imgDrawable) {
        this.IMG_DRAWABLE = imgDrawable;
    }

    public void setThemeId(String themeId) {
        this.THEME_ID = themeId;
    }

    public void setThemeName(String themeName) {
        this.THEME_NAME = themeName;
    }

    @Override
    public String toString() {
        // Integer.toHexString prints the colours as unsigned hex without leading zeros, so
        // 0xFF00FF00 prints as ff00ff00 and 0x0000FF prints as ff.
        return "ThemeModel{" +
                "DEFAULT_COLOUR=" + Integer.toHexString(DEFAULT_COLOUR) +
                ", DEFAULT_STATUS='" + DEFAULT_STATUS + '\'' +
                ", THEME_ID='" + THEME_ID + '\'' +
                ", THEME_NAME='" + THEME_NAME + '\'' +
                ", CURRENT_COLOUR=" + Integer.toHexString(CURRENT_COLOUR) +
                ", IMG_DRAWABLE='" + IMG_DRAWABLE + '\'' +
                ", IS_CURRENT_THEME=" + IS_CURRENT_THEME +
                ", isAnimating=" + isAnimating +
                ", mCustomizedSelectedValuesList=" + mCustomizedSelectedValuesList +
                ", mSelecteRBGValues='" + mCustomizedPatternIdStr + '\'' +
                ", mAnimationDrawableList=" + mAnimationDrawableList +
                '}';
    }
}
