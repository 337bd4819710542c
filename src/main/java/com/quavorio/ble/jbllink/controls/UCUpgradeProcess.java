/*
 * Progress panel for one upgrade step, chosen by the step passed to the constructor. Step 1 adds a
 * download arrow, step 2 a sending animation, and step 3 an orange Done label whose tap runs
 * doneClickAction. Every case shares a CircleProgressBar built in code with max 100. The getters
 * and setters pass straight through to that bar, and updateFailed recolors it gray and stops the
 * step's animation. Any other step value adds only the bar.
 */
package com.quavorio.ble.jbllink.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.interfaces.ClickAction;
import com.quavorio.ble.jbllink.utils.DimenUtils;

public class UCUpgradeProcess extends LinearLayout
{
	CircleProgressBar pbProgress;
	LinearLayout llProgress;
	FrameLayout flProgress;
	UCUpgradeDownloadingFileAnimation ucUpgradeDownloadingFile;
	UCUpgradeSendingFileAnimation ucUpgradeSendingFile;
	LinearLayout llIv;
    public ClickAction doneClickAction;
    
	public UCUpgradeProcess(Context context, int step)
	{
		super(context);
		init(context, step);
	}

	private void init(Context context, int step)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.process_fragment, this);
		llIv = (LinearLayout) view.findViewById(R.id.ll_iv);
		llProgress = (LinearLayout)view.findViewById(R.id.ll_progress);
		pbProgress=new CircleProgressBar(context);
		// 20 dp converted to pixels for the current density, passed to the bar with a light gray,
		// an orange and round caps.
		int tempSize = DimenUtils.dpToPx(getContext(), 20.0F);
		pbProgress.initCircleProgressBar(Color.rgb(0xdd, 0xdd, 0xdd), Color.rgb(0xf6, 0x6b, 0x00), Paint.Cap.ROUND, tempSize);
		pbProgress.setMax(100);
		llProgress.addView(pbProgress);
		
		if (step == 1)
		{
			ucUpgradeDownloadingFile = new UCUpgradeDownloadingFileAnimation(context);
			llIv.addView(ucUpgradeDownloadingFile);
			pbProgress.setProgress(0);
			// Clearing the listener keeps taps on the image area inert while a step is still
			// working.
			llIv.setOnClickListener(null);
		}
		else if(step == 2)
		{
			ucUpgradeSendingFile = new UCUpgradeSendingFileAnimation(context);
			llIv.addView(ucUpgradeSendingFile);
			pbProgress.setProgress(0);
			llIv.setOnClickListener(null);
		}
		else if(step ==3)
		{
			final TextView tvDone = new TextView(context);
			tvDone.setText(getResources().getString(R.string.done));
			tvDone.setTextColor(Color.rgb(0xf6, 0x6b, 0x00));
			tvDone.setTextSize(30.0f);
			llIv.addView(tvDone);
			llIv.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (doneClickAction != null) 
					{
						doneClickAction.perform();
					}
				}
			});
			
			// Step 3 is the finished state, so the bar shows full against its max of 100.
			pbProgress.setProgress(100);
		}
	}
	
	public int getProgress()
	{
		return pbProgress.getProgress();
	}
	
	public void setProcessMax(int max)
	{
		pbProgress.setMax(max);
	}
	
	public void setProgress(int progress)
	{
		pbProgress.setProgress(progress);
	}
	
	public void updateFailed(Context context, int step, int progress)
	{
		// step must match the constructor's step, because only that step's animation field was
		// created and the other one is still null.
		int tempSize = DimenUtils.dpToPx(getContext(), 20.0F);
		// Re-initialising with two grays replaces the orange, so the bar reads as failed at the
		// given progress.
		pbProgress.initCircleProgressBar(Color.rgb(0xdd, 0xdd, 0xdd), Color.rgb(187, 187, 187), Paint.Cap.ROUND, tempSize);
		pbProgress.setProgress(progress);
		
		if (step == 1)
		{
			ucUpgradeDownloadingFile.stopAnimation();
		}
		else if(step ==2)
		{
			ucUpgradeSendingFile.stopAnimation();
		}
	}
}
