/*
 * Sending-file animation panel. init inflates uc_upgrade_sending_file, sizes this view to a third
 * of the display width and looks up the arrow and speaker images. startAnimation attaches
 * sending_arrow_animation to the arrow, and stopAnimation clears it and grays the arrow.
 * updateView picks the speaker picture from the PID of MainActivity.mainDeviceModel, which must be
 * set before the call.
 */
package com.quavorio.ble.jbllink.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavorio.ble.jbllink.MainActivity;
import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.utils.MyUIHelper;

public class UCUpgradeSendingFileAnimation extends LinearLayout
{
	ImageView ivSendingArrow, ivSpeaker;
	Animation animation;
	public UCUpgradeSendingFileAnimation(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	public UCUpgradeSendingFileAnimation(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public UCUpgradeSendingFileAnimation(Context context)
	{
		super(context);
		init(context);
	}
	
	private void init(Context context)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.uc_upgrade_sending_file, this);
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Integer division: a 1080 px wide display gives 360 px, while the height stays
		// MATCH_PARENT.
		params.width = width / 3;
		view.setLayoutParams(params);
		ivSendingArrow = (ImageView)findViewById(R.id.ivSendingArrow);
		ivSpeaker = (ImageView)findViewById(R.id.ivSpeaker);
	}
	
	public void startAnimation()
	{
		animation = AnimationUtils.loadAnimation(getContext(), R.anim.sending_arrow_animation);
		ivSendingArrow.setAnimation(animation);
	}
	
	public void stopAnimation()
	{
		ivSendingArrow.clearAnimation();
		// The gray arrow marks the stopped state, the same image the download animation uses when
		// it stops.
		ivSendingArrow.setImageResource(R.drawable.gray_arrow1);
	}
	
	public void updateView()
	{
		// The checks run in order and the first matching PID wins; a PID that matches none leaves
		// the current speaker image in place.
		if (MyUIHelper.isFlipDevice(MainActivity.mainDeviceModel.devInfo.PID))
		{
			ivSpeaker.setImageResource(R.drawable.flip3_upgrade);
		}
		else if (MyUIHelper.isXtremeDevice(MainActivity.mainDeviceModel.devInfo.PID))
		{
			ivSpeaker.setImageResource(R.drawable.xtreme_upgrade);
		}
		else if (MyUIHelper.isPulse2Device(MainActivity.mainDeviceModel.devInfo.PID))
		{
			ivSpeaker.setImageResource(R.drawable.pulse2_upgrade);
		}
	    else if (MyUIHelper.isChargeDevice(MainActivity.mainDeviceModel.devInfo.PID)){
	        ivSpeaker.setImageResource(R.drawable.charge3_upgrade);
	    }
	}
}
