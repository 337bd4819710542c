/*
 * Sending step panel of the upgrade, built like the download panel. init inflates
 * uc_upgrade_step2, looks up the ring, percent label, sending animation and the normal and failed
 * sub-layouts, and wires the retry area to retryAction. show resets the panel to 0%, refreshes the
 * speaker picture for the current device and makes it visible. showFailContent and
 * showNormalContent swap the sub-layouts and the ring color, and updateProgress feeds the ring and
 * the label.
 */
package com.quavorio.ble.jbllink.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.interfaces.ClickAction;
import com.quavorio.ble.jbllink.utils.DimenUtils;
import com.quavorio.jblconnectplus.ui.activities.DashboardActivityRef;

import java.text.DecimalFormat;

public class UCUpgradeStep2 extends LinearLayout implements View.OnClickListener
{
	TextView tvProgress;
	CircleProgressBar cpbSending;
	UCUpgradeSendingFileAnimation ucUpgradeSendingFileAnimation;
	FrameLayout flRetry;
	public ClickAction retryAction;
	LinearLayout flContent, flFailContent;
	FrameLayout flSendFail;

	public UCUpgradeStep2(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	public UCUpgradeStep2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public UCUpgradeStep2(Context context)
	{
		super(context);
		init(context);
	}

	/**
	 * Returns null instead of dereferencing when DashboardActivityRef has no instance.
	 */
	private Tracker getTracker() {
		if(null == DashboardActivityRef.getInstance()) {
			return null;
		}
		return DashboardActivityRef.getInstance().getTracker(DashboardActivityRef.TrackerName.APP_TRACKER);
	}
	
	private void init(Context context)
	{
		LayoutInflater inflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.uc_upgrade_step2, this);
		flContent = (LinearLayout)findViewById(R.id.flContent);
		flFailContent = (LinearLayout)findViewById(R.id.flFailContent);
		flSendFail = (FrameLayout)findViewById(R.id.flSendFail);
		flRetry = (FrameLayout)findViewById(R.id.flRetry);
		flRetry.setOnClickListener(this);
		tvProgress = (TextView)findViewById(R.id.tvProgress);
		cpbSending = (CircleProgressBar)findViewById(R.id.cpbSending);
		ucUpgradeSendingFileAnimation = (UCUpgradeSendingFileAnimation)findViewById(R.id.ucUpgradeSendingFileAnimation);
		int tempSize = DimenUtils.dpToPx(getContext(), 20.0F);
		cpbSending.initCircleProgressBar(Color.rgb(221, 224, 229),Color.rgb(240, 100, 33), Paint.Cap.ROUND, tempSize);
		cpbSending.setMax(100);
	}

	public void hide()
	{
		setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v)
	{
		if (v == flRetry)
		{
			if (retryAction != null)
			{
				// retryAction is an optional public field; when it is unset, a tap on retry does
				// nothing.
				retryAction.perform();
			}
		}
	}

	public void show()
	{
		cpbSending.setProgress(0);
		tvProgress.setText("0%");
		// updateView reads MainActivity.mainDeviceModel, so a device model must be set before show
		// is called.
		ucUpgradeSendingFileAnimation.updateView();
		setVisibility(View.VISIBLE);
	}

	public void showFailContent()
	{
		// Gray (187,187,187) marks failure, and showNormalContent puts the orange (240,100,33)
		// back.
		cpbSending.setCircleProgressColor(Color.rgb(187, 187, 187));
		flContent.setVisibility(View.GONE);
		ucUpgradeSendingFileAnimation.setVisibility(View.GONE);
		flFailContent.setVisibility(View.VISIBLE);
		flSendFail.setVisibility(View.VISIBLE);
		cpbSending.invalidate();
	}

	public void showNormalContent()
	{
		cpbSending.setCircleProgressColor(Color.rgb(240, 100, 33));
		flFailContent.setVisibility(View.GONE);
		flSendFail.setVisibility(View.GONE);
		ucUpgradeSendingFileAnimation.setVisibility(View.VISIBLE);
		flContent.setVisibility(View.VISIBLE);
		// invalidate redraws the ring so the color change shows on screen.
		cpbSending.invalidate();
	}

	public void updateProgress(int progress, int progressTotal)
	{
		// The max is reset on every call, so both arguments must be in the same unit.
		cpbSending.setMax(progressTotal);
		cpbSending.setProgress(progress);
		// Worked example: 300 of 1200 gives 30000.0 / 1200 = 25.0, shown as "25.0%". The pattern
		// keeps one decimal, and a total of 0 yields infinity or NaN rather than throwing.
		double current = progress * 100.0;
		double total = progressTotal;
		DecimalFormat df = new DecimalFormat("######0.0");
		String ps = df.format(current / total) + "%";
		tvProgress.setText(ps);
	}
}
