/*
 * Flip tile that inflates the uc_linked_flip_right layout in each of its three constructors, so
 * the fields bound in init are ready once construction returns; only the layout resource differs
 * from the left tile.
 */
package com.quavorio.ble.jbllink.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.quavorio.ble.jbllink.R;

public class UCLinkedFlipRight extends UCLinkedFlip {
	public UCLinkedFlipRight(Context context) {
		super(context);
		init(context, R.layout.uc_linked_flip_right);
	}

	public UCLinkedFlipRight(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, R.layout.uc_linked_flip_right);
	}

	public UCLinkedFlipRight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, R.layout.uc_linked_flip_right);
	}
}
