/*
 * Serializable selectable entry pairing a language title with a checked flag; the no-argument
 * constructor leaves the title null and the flag false.
 */
package com.quavorio.jbl.portable.model;

import java.io.Serializable;

public class LanguageModel implements Serializable {


    private String mTitle;
    private boolean isChecked;

    public LanguageModel() {
    }

    public LanguageModel(String mTitle, boolean isChecked) {
        this.mTitle = mTitle;
        this.isChecked = isChecked;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    @Override
    public String toString() {
        // The leading newline puts each entry on its own line when a list of these models is
        // printed.
        return "\nLanguageModel{" +
                "mTitle='" + mTitle + '\'' +
                ", isChecked=" + isChecked +
                '}';
    }
}
