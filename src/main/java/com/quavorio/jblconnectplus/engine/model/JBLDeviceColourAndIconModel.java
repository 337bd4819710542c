/*
 * Describes how one product and colour is drawn: the product and colour names, gradient start and
 * end strings, an icon resource file name and whether the layout is vertical.
 */
package com.quavorio.jblconnectplus.engine.model;

import android.text.TextUtils;

public class JBLDeviceColourAndIconModel {
	private String productName;
	private String colorName;
	private String gradientS;
	private String gradientE;
	private String speakerIconResourceFileName = null;
	private boolean isVertical = false;
	
	public String getColorName() {
		return colorName;
	}
	public String getGradientE() {
		return gradientE;
	}
	public String getGradientS() {
		return gradientS;
	}
	public String getProductName() {
		return productName;
	}
	
	public String getSpeakerIconResourceFileName() {
		return speakerIconResourceFileName;
	}

	public boolean getVertical() {
		return isVertical;
	}

	public void setColorName(String colorName) {
		this.colorName = colorName;
	}
	public void setGradientE(String gradientE) {
		this.gradientE = gradientE;
	}
	public void setGradientS(String gradientS) {
		this.gradientS = gradientS;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	
	public void setSpeakerIconResourceFileName(String drawableId) {
		this.speakerIconResourceFileName = drawableId;
	}

	/**
	 * Takes a string flag. Only "1" sets isVertical to true; null, empty or any other value leaves
	 * the field unchanged, so this setter cannot clear it once it is true. equalsIgnoreCase on "1"
	 * behaves like plain equals.
	 */
	public void setVertical(String isVertical) {
		if(!TextUtils.isEmpty(isVertical) && isVertical.equalsIgnoreCase("1")) {
			this.isVertical = true;
		}

	}
}
