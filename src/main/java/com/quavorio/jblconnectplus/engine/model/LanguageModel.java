/*
 * Pairs a language title with a checked flag as a serializable list entry.
 */
package com.quavorio.jblconnectplus.engine.model;

import java.io.Serializable;

public class LanguageModel implements Serializable {
	
	/**
	 * Leaves mTitle null and isChecked false until the setters run.
	 */
	public LanguageModel(){
		
	}

	public LanguageModel(String mTitle, boolean isSelected) {
		super();
		this.mTitle = mTitle;
		this.isChecked = isSelected;
	}

	private String mTitle;
	private boolean isChecked;
	
	public String getmTitle() {
		return mTitle;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}
	@Override
	public String toString() {
		// The leading newline puts each entry on its own line when a list of them is printed.
		return "\nLanguageModel{" +
				"mTitle='" + mTitle + '\'' +
				", isChecked=" + isChecked +
				'}';
	}
}
