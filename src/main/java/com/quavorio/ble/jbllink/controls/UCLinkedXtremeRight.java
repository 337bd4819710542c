/*
 * Right-hand variant of UCLinkedXtreme. Each constructor first runs the UCLinkedXtreme
 * constructor, which calls no init itself, then calls the inherited init with
 * uc_linked_xtreme_right, whichever way the view is created.
 */
package com.quavorio.ble.jbllink.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.quavorio.ble.jbllink.R;

public class UCLinkedXtremeRight extends UCLinkedXtreme
{
	public UCLinkedXtremeRight(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, R.layout.uc_linked_xtreme_right);
	}

	public UCLinkedXtremeRight(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, R.layout.uc_linked_xtreme_right);
	}

	public UCLinkedXtremeRight(Context context)
	{
		super(context);
		init(context, R.layout.uc_linked_xtreme_right);
	}
}
