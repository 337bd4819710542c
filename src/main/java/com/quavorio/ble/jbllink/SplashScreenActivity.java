/*
 * Shows a frame-by-frame splash animation, then opens the main screen after a fixed delay.
 * onCreate builds the frame list, starts the image view and schedules a delayed task on the
 * handler. That task opens MainActivity and finishes this screen. onDestroy clears the handler, so
 * leaving the screen early cancels the pending switch.
 */
package com.quavorio.ble.jbllink;

import android.os.Bundle;
import android.os.Handler;

import com.quavorio.ble.jbllink.utils.MyImageView;
import com.quavorio.ble.jbllink.utils.MyImageView.Frame;
import com.quavorio.ble.jbllink.utils.MyUIHelper;

import java.util.ArrayList;

/**
 * Extends BaseActivity, so its onCreate, onResume and onDestroy each call through to the base
 * class.
 */
public class SplashScreenActivity extends BaseActivity {

	/**
	 * Created on the UI thread while the activity is constructed, so it is bound to the main
	 * looper and its delayed task runs on the UI thread, where starting an activity and calling
	 * finish() are allowed.
	 */
	Handler handler = new Handler();
	/**
	 * Bound in onCreate and given its frame list by initImagList.
	 */
	MyImageView ivWel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splashscreen);
		
		// Must be looked up after setContentView, otherwise findViewById finds no view.
		ivWel = (MyImageView) findViewById(R.id.ivWel);
		
		// Runs before ivWel.start(), so the view already holds its frame list when playback
		// begins.
		initImagList();
		ivWel.start();
		
		//进入下一页
		showMainPage();
	}
	
	/**
	 * Builds the ordered frame list for the splash animation and hands it to ivWel. Each
	 * Frame pairs a drawable id with how long that frame is shown.
	 */
	private void initImagList() {
		ArrayList<Frame> imgList = new ArrayList<>();
		// Every frame shares this one display time, so changing it scales the whole animation: the
		// 48 frames added below at 15 each sum to 720.
		int duration = 15;
		// The first six Frame objects all point at wel_01, so each of them that is added to the
		// list repeats that image instead of advancing.
		Frame model_01 = new Frame();
		model_01.resId = R.drawable.wel_01;model_01.durationMs = duration;
		Frame model_02 = new Frame();
		model_02.resId = R.drawable.wel_01;model_02.durationMs = duration;
		Frame model_03 = new Frame();
		model_03.resId = R.drawable.wel_01;model_03.durationMs = duration;
		Frame model_04 = new Frame();
		model_04.resId = R.drawable.wel_01;model_04.durationMs = duration;
		Frame model_05 = new Frame();
		model_05.resId = R.drawable.wel_01;model_05.durationMs = duration;
		Frame model_06 = new Frame();
		model_06.resId = R.drawable.wel_01;model_06.durationMs = duration;

		// From here on, each frame's drawable matches its variable number, for example model_09
		// uses wel_09.
		Frame model_09 = new Frame();
		model_09.resId = R.drawable.wel_09;model_09.durationMs = duration;
		Frame model_10 = new Frame();
		model_10.resId = R.drawable.wel_10;model_10.durationMs = duration;
		Frame model_11 = new Frame();
		model_11.resId = R.drawable.wel_11;model_11.durationMs = duration;
		Frame model_12 = new Frame();
		model_12.resId = R.drawable.wel_12;model_12.durationMs = duration;
		Frame model_13 = new Frame();
		model_13.resId = R.drawable.wel_13;model_13.durationMs = duration;

		Frame model_14 = new Frame();
		model_14.resId = R.drawable.wel_14;model_14.durationMs = duration;
		Frame model_15 = new Frame();
		model_15.resId = R.drawable.wel_15;model_15.durationMs = duration;
		Frame model_16 = new Frame();
		model_16.resId = R.drawable.wel_16;model_16.durationMs = duration;
		Frame model_17 = new Frame();
		model_17.resId = R.drawable.wel_17;model_17.durationMs = duration;
		Frame model_18 = new Frame();
		model_18.resId = R.drawable.wel_18;model_18.durationMs = duration;

		Frame model_19 = new Frame();
		model_19.resId = R.drawable.wel_19;model_19.durationMs = duration;
		Frame model_20 = new Frame();
		model_20.resId = R.drawable.wel_20;model_20.durationMs = duration;
		Frame model_21 = new Frame();
		model_21.resId = R.drawable.wel_21;model_21.durationMs = duration;
		Frame model_22 = new Frame();
		model_22.resId = R.drawable.wel_22;model_22.durationMs = duration;
		Frame model_23 = new Frame();
		model_23.resId = R.drawable.wel_23;model_23.durationMs = duration;

		Frame model_24 = new Frame();
		model_24.resId = R.drawable.wel_24;model_24.durationMs = duration;
		Frame model_25 = new Frame();
		model_25.resId = R.drawable.wel_25;model_25.durationMs = duration;
		Frame model_26 = new Frame();
		model_26.resId = R.drawable.wel_26;model_26.durationMs = duration;
		Frame model_27 = new Frame();
		model_27.resId = R.drawable.wel_27;model_27.durationMs = duration;
		Frame model_28 = new Frame();
		model_28.resId = R.drawable.wel_28;model_28.durationMs = duration;

		Frame model_29 = new Frame();
		model_29.resId = R.drawable.wel_29;model_29.durationMs = duration;
		Frame model_30 = new Frame();
		model_30.resId = R.drawable.wel_30;model_30.durationMs = duration;
		Frame model_31 = new Frame();
		model_31.resId = R.drawable.wel_31;model_31.durationMs = duration;
		Frame model_32 = new Frame();
		model_32.resId = R.drawable.wel_32;model_32.durationMs = duration;
		Frame model_33 = new Frame();
		model_33.resId = R.drawable.wel_33;model_33.durationMs = duration;

		Frame model_34 = new Frame();
		model_34.resId = R.drawable.wel_34;model_34.durationMs = duration;
		Frame model_35 = new Frame();
		model_35.resId = R.drawable.wel_35;model_35.durationMs = duration;
		Frame model_36 = new Frame();
		model_36.resId = R.drawable.wel_36;model_36.durationMs = duration;
		Frame model_37 = new Frame();
		model_37.resId = R.drawable.wel_37;model_37.durationMs = duration;
		Frame model_38 = new Frame();
		model_38.resId = R.drawable.wel_38;model_38.durationMs = duration;
		
		Frame model_39 = new Frame();
		model_39.resId = R.drawable.wel_39;model_39.durationMs = duration;
		Frame model_40 = new Frame();
		model_40.resId = R.drawable.wel_40;model_40.durationMs = duration;
		Frame model_41 = new Frame();
		model_41.resId = R.drawable.wel_41;model_41.durationMs = duration;
		Frame model_42 = new Frame();
		model_42.resId = R.drawable.wel_42;model_42.durationMs = duration;
		Frame model_43 = new Frame();
		model_43.resId = R.drawable.wel_43;model_43.durationMs = duration;
		
		Frame model_44 = new Frame();
		model_44.resId = R.drawable.wel_44;model_44.durationMs = duration;
		Frame model_45 = new Frame();
		model_45.resId = R.drawable.wel_45;model_45.durationMs = duration;
		Frame model_46 = new Frame();
		model_46.resId = R.drawable.wel_46;model_46.durationMs = duration;
		Frame model_48 = new Frame();
		model_48.resId = R.drawable.wel_48;model_48.durationMs = duration;
		Frame model_49 = new Frame();
		model_49.resId = R.drawable.wel_49;model_49.durationMs = duration;
		
		Frame model_50 = new Frame();
		model_50.resId = R.drawable.wel_50;model_50.durationMs = duration;
		Frame model_51 = new Frame();
		model_51.resId = R.drawable.wel_51;model_51.durationMs = duration;
		Frame model_52 = new Frame();
		model_52.resId = R.drawable.wel_52;model_52.durationMs = duration;
		Frame model_53 = new Frame();
		model_53.resId = R.drawable.wel_53;model_53.durationMs = duration;
		Frame model_54 = new Frame();
		model_54.resId = R.drawable.wel_54;model_54.durationMs = duration;
		
		Frame model_55 = new Frame();
		model_55.resId = R.drawable.wel_55;model_55.durationMs = duration;
		Frame model_56 = new Frame();
		model_56.resId = R.drawable.wel_56;model_56.durationMs = duration;
		Frame model_57 = new Frame();
		model_57.resId = R.drawable.wel_57;model_57.durationMs = duration;
		Frame model_58 = new Frame();
		model_58.resId = R.drawable.wel_58;model_58.durationMs = duration;
		Frame model_59 = new Frame();
		model_59.resId = R.drawable.wel_59;model_59.durationMs = duration;
		
		Frame model_60 = new Frame();
		model_60.resId = R.drawable.wel_60;model_60.durationMs = duration;
		Frame model_61 = new Frame();
		model_61.resId = R.drawable.wel_61;model_61.durationMs = duration;
		Frame model_62 = new Frame();
		model_62.resId = R.drawable.wel_62;model_62.durationMs = duration;
		Frame model_63 = new Frame();
		model_63.resId = R.drawable.wel_63;model_63.durationMs = duration;
		Frame model_64 = new Frame();
		model_64.resId = R.drawable.wel_64;model_64.durationMs = duration;
		
		Frame model_65 = new Frame();
		model_65.resId = R.drawable.wel_65;model_65.durationMs = duration;
		Frame model_66 = new Frame();
		model_66.resId = R.drawable.wel_66;model_66.durationMs = duration;
	
		// The list keeps this insertion order when it is handed to setFrames. Frames 01, 02, 03
		// and 06 all show wel_01, so that image holds for four slots, 60 in total, before wel_09
		// appears.
		imgList.add(model_01);
		imgList.add(model_02);
		imgList.add(model_03);
		imgList.add(model_06);
		imgList.add(model_09);
		
		imgList.add(model_10);
		imgList.add(model_11);
		imgList.add(model_12);
		imgList.add(model_13);
		imgList.add(model_15);
		
		imgList.add(model_16);
		imgList.add(model_17);
		imgList.add(model_18);
		imgList.add(model_20);
		imgList.add(model_22);

		imgList.add(model_25);
		imgList.add(model_26);
		imgList.add(model_28);
		imgList.add(model_30);
		imgList.add(model_32);

		imgList.add(model_33);
		imgList.add(model_36);
		imgList.add(model_37);
		imgList.add(model_38);
		imgList.add(model_39);
		
		imgList.add(model_40);
		imgList.add(model_41);
		imgList.add(model_42);
		imgList.add(model_46);
		imgList.add(model_48);
		
		imgList.add(model_49);
		imgList.add(model_50);
		imgList.add(model_51);
		imgList.add(model_52);
		imgList.add(model_53);
		
		imgList.add(model_54);
		imgList.add(model_55);
		imgList.add(model_56);
		imgList.add(model_57);
		imgList.add(model_58);
		
		imgList.add(model_59);
		imgList.add(model_60);
		imgList.add(model_61);
		imgList.add(model_62);
		imgList.add(model_63);
		
		imgList.add(model_64);
		imgList.add(model_65);
		// wel_66 is the last frame added, and 48 frames are in the list at this point.
		imgList.add(model_66);

		// Called once per onCreate, so a recreated activity builds and passes a fresh list.
		ivWel.setFrames(imgList);
	}
	
	@Override
	protected void onResume() {
		// Records this screen as the foreground activity in the shared static field before the
		// superclass resume runs.
		MyApplication.currentActivity = this;
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// A null token removes every pending callback and message on this handler, including the
		// delayed navigation. Without this call, leaving the splash early would still launch
		// MainActivity 2300 ms after creation.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	private void showMainPage(){
		// The 2300 ms delay is fixed and does not depend on the frame durations or on when the
		// animation ends.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs when the delayed task fires, opening MainActivity through MyUIHelper before
				// this activity finishes.
				MyUIHelper.showActivity(MainActivity.class, true);
				// Finishing the splash removes it from the back stack, so pressing back from
				// MainActivity does not return here.
				finish();
			}
		}, 2300);
	}

}
