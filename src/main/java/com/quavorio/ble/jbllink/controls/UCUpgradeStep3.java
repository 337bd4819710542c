/*
 * A panel that shows the outcome of a firmware transfer. It inflates its layout once and sets up a
 * green progress ring. showUpgradeSuccessContent and showUpgradeProblemContent switch it into
 * success or problem mode by setting icons, texts, ring colour and an OK tag of 1 or 0. onClick
 * reads that tag to pick which callback to run, so one of the two show methods must be called
 * before the OK area can be tapped.
 */
package com.quavorio.ble.jbllink.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.quavorio.ble.jbllink.MainActivity;
import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.interfaces.ClickAction;
import com.quavorio.ble.jbllink.utils.MyUIHelper;
import com.quavorio.ble.jbllink.utils.DimenUtils;
import com.quavorio.jblconnectplus.util.Analytics;
import com.quavorio.jblconnectplus.ui.activities.DashboardActivityRef;

import java.util.HashMap;
import java.util.Map;

public class UCUpgradeStep3 extends LinearLayout implements View.OnClickListener {
	/**
	 * Callbacks set by the owner and chosen by the OK tag; a null callback makes the tap do
	 * nothing.
	 */
	public ClickAction upgradeSuccessAction, upgradeProblemAction;
	ImageView ivUpgradeSuccess, ivUpgradeProblem;
	CircleProgressBar cpbDone;
	TextView tvUpgradeStatus, tvUpgradeStatusTips_1, tvUpgradeStatusTips_2, tvOK;
	private TextView tvUpgradeStatusTips_3;
	/**
	 * The third tip's layout text and typeface, kept so that either mode can undo the bold text
	 * that charge devices get on success.
	 */
	private CharSequence tips3DefaultText;
	private Typeface tips3DefaultTypeface;
	FrameLayout flOK;

	public UCUpgradeStep3(Context context) {
		super(context);
		init(context);
	}

	public UCUpgradeStep3(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public UCUpgradeStep3(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	/**
	 * Returns the dashboard activity's app tracker, or null when no dashboard activity is
	 * registered.
	 */
	private Tracker getTracker(){
		if(DashboardActivityRef.getActivity()==null){
			return null;
		}
		return DashboardActivityRef.getActivity().getTracker(DashboardActivityRef.TrackerName.APP_TRACKER);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.uc_upgrade_step3, this);
		ivUpgradeSuccess = (ImageView) findViewById(R.id.ivUpgradeSuccess);
		ivUpgradeProblem = (ImageView) findViewById(R.id.ivUpgradeProblem);
		cpbDone = (CircleProgressBar) findViewById(R.id.cpbDone);
		tvUpgradeStatus = (TextView) findViewById(R.id.tvUpgradeStatus);
		tvUpgradeStatusTips_1 = (TextView) findViewById(R.id.tvUpgradeStatusTips_1);
		tvUpgradeStatusTips_2 = (TextView) findViewById(R.id.tvUpgradeStatusTips_2);
		tvUpgradeStatusTips_3 = (TextView) findViewById(R.id.tvUpgradeStatusTips_3);
		// Captured right after inflation, before any mode has changed the third tip.
		tips3DefaultText = tvUpgradeStatusTips_3.getText();
		tips3DefaultTypeface = tvUpgradeStatusTips_3.getTypeface();
		tvOK = (TextView) findViewById(R.id.tvOK);
		flOK = (FrameLayout) findViewById(R.id.flOK);
		flOK.setOnClickListener(this);

		// A 20 dp size converted to pixels for the screen density, passed to the ring with the
		// success green.
		int dpValue = DimenUtils.dpToPx(getContext(), 20.0F);
		cpbDone.initCircleProgressBar(Color.rgb(122, 201, 129), Color.rgb(122, 201, 129), Paint.Cap.ROUND, dpValue);
		// A maximum of 100 lets progress values be read as percentages.
		cpbDone.setMax(100);

	}

	public void hide() {
		setVisibility(GONE);
	}

	@Override
	public void onClick(View v) {
		if (v == flOK) {
			// The tag holds 1 after success mode and 0 after problem mode. Any value other than 1
			// runs the problem action.
			int okTasgType = Integer.valueOf(tvOK.getTag().toString());
			if (okTasgType == 1) {
				if (upgradeSuccessAction != null)
					upgradeSuccessAction.perform();
			} else {
				if (upgradeProblemAction != null)
					upgradeProblemAction.perform();
			}
		}
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void showUpgradeProblemContent() {
		cpbDone.setCircleProgressColor(Color.rgb(155, 124, 135));

		ivUpgradeSuccess.setVisibility(GONE);
		ivUpgradeProblem.setVisibility(VISIBLE);
		tvUpgradeStatus.setText(R.string.transfer_failed);
		tvUpgradeStatusTips_1.setText(R.string.transfer_failed_tips_1);
		// Clearing tip 2 and restoring tip 3 removes text left over from an earlier success view.
		tvUpgradeStatusTips_2.setText("");
		tvUpgradeStatusTips_3.setText(tips3DefaultText);
		tvUpgradeStatusTips_3.setTypeface(tips3DefaultTypeface);
		tvOK.setTag(0);
	}

	public void showUpgradeSuccessContent() {
		cpbDone.setCircleProgressColor(Color.rgb(122, 201, 129));

		ivUpgradeSuccess.setVisibility(VISIBLE);
		ivUpgradeProblem.setVisibility(GONE);
		tvUpgradeStatus.setText(R.string.transfer_success);
		tvUpgradeStatusTips_1.setText(R.string.transfer_success_tips_1);
		tvUpgradeStatusTips_2.setText(R.string.transfer_success_tips_2);

		// Charge devices get their own wording. Tip 1 takes tip 3's current colour, and tip 2 is
		// hidden but still keeps its space in the layout.
		if (MyUIHelper.isChargeDevice(MainActivity.mainDeviceModel.devInfo.PID)) {
			tvUpgradeStatus.setText(R.string.charge3_only_upgrade_successful);
			tvUpgradeStatusTips_1.setText(R.string.charge3_only_successful_tips_1);
			tvUpgradeStatusTips_1.setTextColor(tvUpgradeStatusTips_3.getCurrentTextColor());
			tvUpgradeStatusTips_2.setVisibility(View.INVISIBLE);
			tvUpgradeStatusTips_3.setText(R.string.charge3_only_successful_tips_3);
			tvUpgradeStatusTips_3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));		}else{
			// Undoes the charge-only changes, so a success view shown after a charge device's view
			// looks standard.
			tvUpgradeStatusTips_1.setTextColor(getResources().getColor(R.color.green));
			tvUpgradeStatusTips_2.setVisibility(VISIBLE);
			tvUpgradeStatusTips_3.setText(tips3DefaultText);
			tvUpgradeStatusTips_3.setTypeface(tips3DefaultTypeface);
		}
		// Marks the OK button so onClick runs the success action.
		tvOK.setTag(1);
		// Only the first matching device check logs. Each match sends a generic "ota" success
		// event and an "ota_success" event carrying a product name. A device that matches none of
		// the checks logs nothing.
		if(MyUIHelper.isFlipDevice(MainActivity.mainDeviceModel.devInfo.PID)){
			Analytics.logEvent("ota", "success");

			Map<String, String> eventValue = new HashMap<>();
			eventValue.put("product_name", "JBL Flip 3");
			Analytics.logEvent("ota_success", eventValue);
		}else if(MyUIHelper.isXtremeDevice(MainActivity.mainDeviceModel.devInfo.PID)){
			Analytics.logEvent("ota", "success");

			Map<String, String> eventValue = new HashMap<>();
			eventValue.put("product_name", "JBL Xtreme");
			Analytics.logEvent("ota_success", eventValue);
		}else if(MyUIHelper.isPulse2Device(MainActivity.mainDeviceModel.devInfo.PID)){
			Analytics.logEvent("ota", "success");

			Map<String, String> eventValue = new HashMap<>();
			eventValue.put("product_name", "JBL Pulse 2");
			Analytics.logEvent("ota_success", eventValue);
		}else if (MyUIHelper.isChargeDevice(MainActivity.mainDeviceModel.devInfo.PID)) {
			Analytics.logEvent("ota", "success");

			Map<String, String> eventValue = new HashMap<>();
			eventValue.put("product_name", "JBL Charge 3 TWS");
			Analytics.logEvent("ota_success", eventValue);
		}
	}
}
