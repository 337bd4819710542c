/*
 * Flip tile whose every constructor inflates the uc_linked_flip_left layout through init right
 * after the superclass constructor, so the inherited view fields are bound as soon as construction
 * returns.
 */
package com.quavorio.ble.jbllink.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.quavorio.ble.jbllink.R;

public class UCLinkedFlipLeft extends UCLinkedFlip {
	public UCLinkedFlipLeft(Context context) {
		super(context);
		init(context, R.layout.uc_linked_flip_left);
	}

	public UCLinkedFlipLeft(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, R.layout.uc_linked_flip_left);
	}

	public UCLinkedFlipLeft(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, R.layout.uc_linked_flip_left);
	}
}
