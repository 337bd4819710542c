/*
 * Title bar with a logo area and an info area. init inflates uc_title_bar, registers this view as
 * the click listener on both areas and hides the red-dot image. onClick tells the two areas apart
 * by reference: it runs the caller-set logoLongClickAction for the logo and opens InfoActivity for
 * info. showRedDot toggles the dot afterwards.
 */
package com.quavorio.ble.jbllink.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavorio.ble.jbllink.InfoActivity;
import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.interfaces.ClickAction;
import com.quavorio.ble.jbllink.utils.MyUIHelper;

public class UCTitleBar extends LinearLayout implements View.OnClickListener
{
	FrameLayout flLogo, flInfo;
	ImageView ivRedDot;
	public ClickAction logoLongClickAction;
	
	public UCTitleBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public UCTitleBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.uc_title_bar, this);
		
		flLogo = (FrameLayout)findViewById(R.id.flLogo);
		ivRedDot = (ImageView)findViewById(R.id.ivRedDot);
		flInfo = (FrameLayout)findViewById(R.id.flInfo);
		
		flLogo.setOnClickListener(this);
		flInfo.setOnClickListener(this);
		
		// The dot starts GONE, so it takes no layout space until showRedDot(true) is called.
		ivRedDot.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v)
	{
		if (v == flLogo) 
		{
			// The action is a public field that may never be set, and it is run on an ordinary
			// click; when it is unset, a logo tap does nothing.
			if (logoLongClickAction != null)
			{
				logoLongClickAction.perform();
			}
		}
		else if (v== flInfo) 
		{
			MyUIHelper.showActivity(InfoActivity.class);
		}
	}

	public void showRedDot(boolean show)
	{
		ivRedDot.setVisibility(show? View.VISIBLE:View.GONE);
	}
}
