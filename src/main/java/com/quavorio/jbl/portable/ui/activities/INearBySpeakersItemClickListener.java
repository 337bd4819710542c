/*
 * Callback for a click on a list row, passing its position and new checked state.
 */
package com.quavorio.jbl.portable.ui.activities;

public interface INearBySpeakersItemClickListener {
    void itemClick(int position, boolean isChecked);
}
