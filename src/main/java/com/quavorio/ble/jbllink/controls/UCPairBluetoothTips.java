/*
 * Compound view that shows a pairing tip. All three constructors funnel into init, which inflates
 * uc_pair_bluetooth_tips into this LinearLayout and looks up the image and text views by id. It
 * then tints the image and sets the pairing string, so the tip content is fixed when the view is
 * built.
 */
package com.quavorio.ble.jbllink.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavorio.ble.jbllink.R;

public class UCPairBluetoothTips extends LinearLayout
{
	ImageView ivDevice;
	TextView tvTips;
	
	public UCPairBluetoothTips(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	public UCPairBluetoothTips(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public UCPairBluetoothTips(Context context)
	{
		super(context);
		init(context);
	}

	private void init(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.uc_pair_bluetooth_tips, this);
		ivDevice = (ImageView)findViewById(R.id.ivDevice);
		// The filter is fully opaque (alpha 255) with each channel at 0xee, so the device image is
		// drawn in one light gray.
		ivDevice.setColorFilter(Color.argb(255, 0xee, 0xee, 0xee));
		tvTips =(TextView)findViewById(R.id.tvTips);
		tvTips.setText(R.string.jbllink_pair_bluetooth);
		ivDevice.setDrawingCacheEnabled(true);
	}
}
