/*
 * Turns a SeekBar drag into brightness commands. While the thumb is held, a timer sends the raw
 * progress through SppCmdHelper.SetBrightness whenever it changed. On release, a final value is
 * sent and endBrightnessChangeAction fires. onProgressChanged only reports a 0 to 100 percentage
 * to brightnessChangedAction and sends nothing.
 */
package com.quavorio.ble.jbllink.business;

import android.util.Log;
import android.widget.SeekBar;

import com.quavorio.ble.jbllink.bluetooth.SppCmdHelper;
import com.quavorio.ble.jbllink.MyAction;

import java.util.Timer;
import java.util.TimerTask;

public class ChangeBrightnessHelper implements SeekBar.OnSeekBarChangeListener {
	public MyAction brightnessChangedAction;
	public MyAction endBrightnessChangeAction;

	public ChangeBrightnessHelper() {
	}

	SeekBar sbSlider = null;
	Timer timer = null;
	int progress = 0;
	boolean isSliding = false;

	private void setTimer() {
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if (isSliding && progress != sbSlider.getProgress()) {
					progress = sbSlider.getProgress();
					SppCmdHelper.SetBrightness(progress);
					Log.i("hello", "current progress: " + progress);
				}
			}
		};

		// First check runs 1000 ms after touch starts, then every 500 ms, so a drag sends at most
		// two commands per second.
		timer.schedule(task, 1000, 500);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser) {
			// Integer percentage: with max 255, progress 128 gives 12800 / 255 = 50.
			progress = (progress * 100) / seekBar.getMax();

			if (brightnessChangedAction != null) {
				brightnessChangedAction.OnAction(progress);
			} 
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		isSliding = true;
		this.sbSlider = seekBar;
		this.progress = seekBar.getProgress();
		// Keeps a repeated touch start from creating a second timer while one runs.
		if (timer == null) {
			setTimer();
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		isSliding = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		this.progress = seekBar.getProgress();
		SppCmdHelper.SetBrightness(progress);
		// notify that the brightness change has ended
		if (endBrightnessChangeAction != null) {
			endBrightnessChangeAction.OnAction();
		} 
	}
}
