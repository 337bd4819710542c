/*
 * Download step panel of the upgrade. init inflates uc_upgrade_step1, finds the progress ring,
 * percent text, arrow animation and the normal and failed sub-layouts, and wires the retry area to
 * retryAction. show resets the panel to 0% and makes it visible, and hide removes it from layout.
 * showFailContent and showNornalContent swap the two sub-layouts and the ring color, and
 * updateProgress drives both the ring and the percent label.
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

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.interfaces.ClickAction;
import com.quavorio.ble.jbllink.utils.DimenUtils;

import java.text.DecimalFormat;

public class UCUpgradeStep1 extends LinearLayout implements View.OnClickListener
{
	FrameLayout flDownloading, flRetry;
	TextView tvProgress;
	CircleProgressBar cpbDownloading;
	UCUpgradeDownloadingFileAnimation ucUpgradeDownloadingFileAnimation;
	LinearLayout mDownloadingView;
	LinearLayout mDownloadFailView;
	FrameLayout flLoadFail;
	public ClickAction retryAction;

	public UCUpgradeStep1(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	public UCUpgradeStep1(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public UCUpgradeStep1(Context context)
	{
		super(context);
		init(context);
	}

	private void init(Context context)
	{
		LayoutInflater inflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.uc_upgrade_step1, this);
		flDownloading = (FrameLayout)findViewById(R.id.flDownloading);
		flRetry = (FrameLayout)findViewById(R.id.flRetry);
		flRetry.setOnClickListener(this);
		tvProgress = (TextView)findViewById(R.id.tvProgress);
		cpbDownloading = (CircleProgressBar)findViewById(R.id.cpbDownloading);
		ucUpgradeDownloadingFileAnimation = (UCUpgradeDownloadingFileAnimation)findViewById(R.id.ucUpgradeDownloadingFileAnimation);
		mDownloadingView = (LinearLayout)findViewById(R.id.mDownloadingView);
		mDownloadFailView = (LinearLayout)findViewById(R.id.mDownloadFailView);
		flLoadFail = (FrameLayout)findViewById(R.id.flLoadFail);
		int tempSize = DimenUtils.dpToPx(getContext(), 20.0F);
		// The ring uses a light gray and the orange (240,100,33) that showNornalContent restores
		// after a failure.
		cpbDownloading.initCircleProgressBar(Color.rgb(221, 224, 229), Color.rgb(240, 100, 33),Paint.Cap.ROUND, tempSize);
		cpbDownloading.setMax(100);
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
			// retryAction is an optional public field; when it is unset, a tap on retry does
			// nothing.
			if (retryAction != null)
			{
				retryAction.perform();
			}
		}
	}

	public void show()
	{
		// The reset comes before the panel becomes visible, so progress left from an earlier run
		// is not shown.
		cpbDownloading.setProgress(0);
		tvProgress.setText("0%");
		setVisibility(View.VISIBLE);
	}

	public void showFailContent()
	{
		cpbDownloading.setCircleProgressColor(Color.rgb(187, 187, 187));
		mDownloadingView.setVisibility(View.GONE);
		ucUpgradeDownloadingFileAnimation.setVisibility(View.GONE);
		mDownloadFailView.setVisibility(View.VISIBLE);
		flLoadFail.setVisibility(View.VISIBLE);
		// invalidate requests a redraw so the ring picks up the gray color.
		cpbDownloading.invalidate();
	}

	public void showNornalContent()
	{
		cpbDownloading.setCircleProgressColor(Color.rgb(240, 100, 33));
		mDownloadFailView.setVisibility(View.GONE);
		flLoadFail.setVisibility(View.GONE);
		mDownloadingView.setVisibility(View.VISIBLE);
		ucUpgradeDownloadingFileAnimation.setVisibility(View.VISIBLE);
		cpbDownloading.invalidate();
	}

	public void updateProgress(int progress, int progressTotal)
	{
		// The max is replaced on every call, so progress and progressTotal must be in the same
		// unit.
		cpbDownloading.setMax(progressTotal);
		cpbDownloading.setProgress(progress);
		// The percent is computed in double: 512 of 2048 gives 51200.0 / 2048 = 25.0, shown as
		// "25.0%". A progressTotal of 0 yields infinity or NaN instead of throwing.
		double current = progress * 100.0;
		double total = progressTotal;
		// The pattern always prints one decimal and at least one integer digit, so 1 of 3 gives
		// "33.3%".
		DecimalFormat df = new DecimalFormat("######0.0");
		String ps = df.format(current / total) + "%";
		tvProgress.setText(ps);
	}
}
