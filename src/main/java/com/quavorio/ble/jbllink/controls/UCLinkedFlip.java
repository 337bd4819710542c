/*
 * Shared base type for the Flip tiles; it adds nothing to UCLinkedDevice and inflates no layout,
 * leaving that to its subclasses.
 */
package com.quavorio.ble.jbllink.controls;

import android.content.Context;
import android.util.AttributeSet;

public class UCLinkedFlip extends UCLinkedDevice {
	public UCLinkedFlip(Context context) {
		super(context);
	}

	public UCLinkedFlip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UCLinkedFlip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
