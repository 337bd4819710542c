/*
 * Forwards each constructor straight to UCLinkedDevice and calls no init of its own, so it
 * supplies no layout itself. UCLinkedXtremeLeft and UCLinkedXtremeRight pass their layouts after
 * these constructors return.
 */
package com.quavorio.ble.jbllink.controls;

import android.content.Context;
import android.util.AttributeSet;

public class UCLinkedXtreme extends UCLinkedDevice
{
	public UCLinkedXtreme(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public UCLinkedXtreme(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public UCLinkedXtreme(Context context)
	{
		super(context);
	}
}
