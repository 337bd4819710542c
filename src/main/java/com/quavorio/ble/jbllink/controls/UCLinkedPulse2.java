/*
 * Each of the three view constructors chains to the matching UCLinkedDevice constructor. It then
 * hands the context and the uc_linked_pulse2 layout resource to the inherited init, so every way
 * of creating the view gets the same layout.
 */
package com.quavorio.ble.jbllink.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.quavorio.ble.jbllink.R;

public class UCLinkedPulse2 extends UCLinkedDevice
{
	public UCLinkedPulse2(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, R.layout.uc_linked_pulse2);
	}

	public UCLinkedPulse2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, R.layout.uc_linked_pulse2);
	}

	public UCLinkedPulse2(Context context)
	{
		super(context);
		init(context, R.layout.uc_linked_pulse2);
	}
}
