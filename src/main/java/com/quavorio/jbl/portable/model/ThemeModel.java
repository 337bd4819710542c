/*
 * Serializable mutable record for one theme. It holds an id and name, default and current colours
 * as ints, a default status string, an image reference, a list of animation frames, and a
 * customized selection with its pattern id. Callers fill it through setters. The list getters hand
 * out the live lists, so changes made through them alter this model directly.
 */
package com.quavorio.jbl.portable.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ThemeModel implements Serializable {
    private int DEFAULT_COLOUR;

    private String DEFAULT_STATUS;

    public String getDefaultStatus() {
        return DEFAULT_STATUS;
    }

    public void setDefaultStatus(String DEFAULT_STATUS) {
        this.DEFAULT_STATUS = DEFAULT_STATUS;
    }

    private String THEME_ID;
    private String THEME_NAME;
    private int CURRENT_COLOUR;
    private String IMG_DRAWABLE;
    private boolean IS_CURRENT_THEME;
    private boolean isAnimating;
     /**
      * The 3 is only an initial capacity: the list starts empty and can grow past three entries.
      * Like the frame list below, it is package-private, so code in the same package can reach it
      * directly.
      */
     ArrayList<String> mCustomizedSelectedValuesList = new ArrayList<String>( 3 );
    ArrayList<String> mAnimationDrawableList = new ArrayList<>();
    private String mCustomizedPatternIdStr;

    public boolean isAnimating() {
        return isAnimating;
    }

    public void setAnimating(boolean animating) {
        isAnimating = animating;
    }

    public ArrayList<String> getAnimationDrawableList() {
        return mAnimationDrawableList;
    }

    public void setAnimationDrawableList(ArrayList<String> mAnimationDrawableList) {
        // Stores the given list itself rather than a copy, so later changes to the caller's list
        // show up here. Passing null makes the getter return null and toString print null.
        this.mAnimationDrawableList = mAnimationDrawableList;
    }

    public ArrayList<String> getCustomizedSelectedValues() {
        return mCustomizedSelectedValuesList;
    }

    public void setCustomizedSelectedValues(ArrayList<String> mCustomizedSelectedValues) {
        this.mCustomizedSelectedValuesList = mCustomizedSelectedValues;
    }

    public String getCustomizedPatternIdStr() {
        return mCustomizedPatternIdStr;
    }

    public void setCustomizedPatternIdStr(String mSelecteRBGValues) {
        this.mCustomizedPatternIdStr = mSelecteRBGValues;
    }

    public int getDefaultColour() {
        return DEFAULT_COLOUR;
    }

    public void setDefaultColour(int DEFAULT_COLOUR) {
        this.DEFAULT_COLOUR = DEFAULT_COLOUR;
    }

    public String getThemeId() {
        return THEME_ID;
    }

    public void setThemeId(String THEME_ID) {
        this.THEME_ID = THEME_ID;
    }

    public String getThemeName() {
        return THEME_NAME;
    }

    public void setThemeName(String THEME_NAME) {
        this.THEME_NAME = THEME_NAME;
    }

    public int getCurrentColour() {
        return CURRENT_COLOUR;
    }

    public void setCurrentColour(int CURRENT_COLOUR) {
        this.CURRENT_COLOUR = CURRENT_COLOUR;
    }

    public String getImgDrawable() {
        return IMG_DRAWABLE;
    }

    @Override
    public String toString() {
        // Colours go through Integer.toHexString, so -65536 prints as ffff0000 and any negative
        // value shows its two's-complement hex. The pattern id is printed under the label
        // mSelecteRBGValues.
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

    public void setImgDrawable(String IMG_DRAWABLE) {
        this.IMG_DRAWABLE = IMG_DRAWABLE;
    }

}
