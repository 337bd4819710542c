package com.quavorio.ble.jbllink;

import android.os.Bundle;
import android.os.Handler;

import com.quavorio.ble.jbllink.utils.MyImageView;
import com.quavorio.ble.jbllink.utils.MyImageView.ImageModel;
import com.quavorio.ble.jbllink.utils.MyUIHelper;

import java.util.ArrayList;

public class SplashScreenActivity extends BaseActivity {

	/**
	 * This is created on the main thread when the activity is built. The delayed runnable in
	 * showMainPage therefore runs on the UI thread, which is where starting an activity and
	 * calling finish() must happen.
	 */
	Handler handler = new Handler();
	MyImageView ivWel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splashscreen);
		
		ivWel = (MyImageView) findViewById(R.id.ivWel);
		
		// ivWel receives its frame list here, before startSlide is called on it on the next line.
		initImagList();
		ivWel.startSlide();
		
		//进入下一页
		showMainPage();
	}
	
	/**
	 * Builds the ordered frame list for the splash animation and hands it to ivWel. Each
	 * ImageModel pairs a drawable id with how long that frame is shown.
	 */
	private void initImagList() {
		ArrayList<ImageModel> imgList = new ArrayList<>();
		// Every frame is given this same duration, so changing this one value retimes the whole
		// slide. At 15 per frame, the 48 frames total 720.
		int duration = 15;
		// model_01 through model_06 all point at the same drawable, wel_01, not at separate
		// images.
		ImageModel model_01 = new ImageModel();
		model_01.nResId = R.drawable.wel_01;model_01.msDuration = duration;
		ImageModel model_02 = new ImageModel();
		model_02.nResId = R.drawable.wel_01;model_02.msDuration = duration;
		ImageModel model_03 = new ImageModel();
		model_03.nResId = R.drawable.wel_01;model_03.msDuration = duration;
		ImageModel model_04 = new ImageModel();
		model_04.nResId = R.drawable.wel_01;model_04.msDuration = duration;
		ImageModel model_05 = new ImageModel();
		model_05.nResId = R.drawable.wel_01;model_05.msDuration = duration;
		ImageModel model_06 = new ImageModel();
		model_06.nResId = R.drawable.wel_01;model_06.msDuration = duration;

		ImageModel model_09 = new ImageModel();
		model_09.nResId = R.drawable.wel_09;model_09.msDuration = duration;
		ImageModel model_10 = new ImageModel();
		model_10.nResId = R.drawable.wel_10;model_10.msDuration = duration;
		ImageModel model_11 = new ImageModel();
		model_11.nResId = R.drawable.wel_11;model_11.msDuration = duration;
		ImageModel model_12 = new ImageModel();
		model_12.nResId = R.drawable.wel_12;model_12.msDuration = duration;
		ImageModel model_13 = new ImageModel();
		model_13.nResId = R.drawable.wel_13;model_13.msDuration = duration;

		ImageModel model_14 = new ImageModel();
		model_14.nResId = R.drawable.wel_14;model_14.msDuration = duration;
		ImageModel model_15 = new ImageModel();
		model_15.nResId = R.drawable.wel_15;model_15.msDuration = duration;
		ImageModel model_16 = new ImageModel();
		model_16.nResId = R.drawable.wel_16;model_16.msDuration = duration;
		ImageModel model_17 = new ImageModel();
		model_17.nResId = R.drawable.wel_17;model_17.msDuration = duration;
		ImageModel model_18 = new ImageModel();
		model_18.nResId = R.drawable.wel_18;model_18.msDuration = duration;

		ImageModel model_19 = new ImageModel();
		model_19.nResId = R.drawable.wel_19;model_19.msDuration = duration;
		ImageModel model_20 = new ImageModel();
		model_20.nResId = R.drawable.wel_20;model_20.msDuration = duration;
		ImageModel model_21 = new ImageModel();
		model_21.nResId = R.drawable.wel_21;model_21.msDuration = duration;
		ImageModel model_22 = new ImageModel();
		model_22.nResId = R.drawable.wel_22;model_22.msDuration = duration;
		ImageModel model_23 = new ImageModel();
		model_23.nResId = R.drawable.wel_23;model_23.msDuration = duration;

		ImageModel model_24 = new ImageModel();
		model_24.nResId = R.drawable.wel_24;model_24.msDuration = duration;
		ImageModel model_25 = new ImageModel();
		model_25.nResId = R.drawable.wel_25;model_25.msDuration = duration;
		ImageModel model_26 = new ImageModel();
		model_26.nResId = R.drawable.wel_26;model_26.msDuration = duration;
		ImageModel model_27 = new ImageModel();
		model_27.nResId = R.drawable.wel_27;model_27.msDuration = duration;
		ImageModel model_28 = new ImageModel();
		model_28.nResId = R.drawable.wel_28;model_28.msDuration = duration;

		ImageModel model_29 = new ImageModel();
		model_29.nResId = R.drawable.wel_29;model_29.msDuration = duration;
		ImageModel model_30 = new ImageModel();
		model_30.nResId = R.drawable.wel_30;model_30.msDuration = duration;
		ImageModel model_31 = new ImageModel();
		model_31.nResId = R.drawable.wel_31;model_31.msDuration = duration;
		ImageModel model_32 = new ImageModel();
		model_32.nResId = R.drawable.wel_32;model_32.msDuration = duration;
		ImageModel model_33 = new ImageModel();
		model_33.nResId = R.drawable.wel_33;model_33.msDuration = duration;

		ImageModel model_34 = new ImageModel();
		model_34.nResId = R.drawable.wel_34;model_34.msDuration = duration;
		ImageModel model_35 = new ImageModel();
		model_35.nResId = R.drawable.wel_35;model_35.msDuration = duration;
		ImageModel model_36 = new ImageModel();
		model_36.nResId = R.drawable.wel_36;model_36.msDuration = duration;
		ImageModel model_37 = new ImageModel();
		model_37.nResId = R.drawable.wel_37;model_37.msDuration = duration;
		ImageModel model_38 = new ImageModel();
		model_38.nResId = R.drawable.wel_38;model_38.msDuration = duration;
		
		ImageModel model_39 = new ImageModel();
		model_39.nResId = R.drawable.wel_39;model_39.msDuration = duration;
		ImageModel model_40 = new ImageModel();
		model_40.nResId = R.drawable.wel_40;model_40.msDuration = duration;
		ImageModel model_41 = new ImageModel();
		model_41.nResId = R.drawable.wel_41;model_41.msDuration = duration;
		ImageModel model_42 = new ImageModel();
		model_42.nResId = R.drawable.wel_42;model_42.msDuration = duration;
		ImageModel model_43 = new ImageModel();
		model_43.nResId = R.drawable.wel_43;model_43.msDuration = duration;
		
		ImageModel model_44 = new ImageModel();
		model_44.nResId = R.drawable.wel_44;model_44.msDuration = duration;
		ImageModel model_45 = new ImageModel();
		model_45.nResId = R.drawable.wel_45;model_45.msDuration = duration;
		ImageModel model_46 = new ImageModel();
		model_46.nResId = R.drawable.wel_46;model_46.msDuration = duration;
		ImageModel model_48 = new ImageModel();
		model_48.nResId = R.drawable.wel_48;model_48.msDuration = duration;
		ImageModel model_49 = new ImageModel();
		model_49.nResId = R.drawable.wel_49;model_49.msDuration = duration;
		
		ImageModel model_50 = new ImageModel();
		model_50.nResId = R.drawable.wel_50;model_50.msDuration = duration;
		ImageModel model_51 = new ImageModel();
		model_51.nResId = R.drawable.wel_51;model_51.msDuration = duration;
		ImageModel model_52 = new ImageModel();
		model_52.nResId = R.drawable.wel_52;model_52.msDuration = duration;
		ImageModel model_53 = new ImageModel();
		model_53.nResId = R.drawable.wel_53;model_53.msDuration = duration;
		ImageModel model_54 = new ImageModel();
		model_54.nResId = R.drawable.wel_54;model_54.msDuration = duration;
		
		ImageModel model_55 = new ImageModel();
		model_55.nResId = R.drawable.wel_55;model_55.msDuration = duration;
		ImageModel model_56 = new ImageModel();
		model_56.nResId = R.drawable.wel_56;model_56.msDuration = duration;
		ImageModel model_57 = new ImageModel();
		model_57.nResId = R.drawable.wel_57;model_57.msDuration = duration;
		ImageModel model_58 = new ImageModel();
		model_58.nResId = R.drawable.wel_58;model_58.msDuration = duration;
		ImageModel model_59 = new ImageModel();
		model_59.nResId = R.drawable.wel_59;model_59.msDuration = duration;
		
		ImageModel model_60 = new ImageModel();
		model_60.nResId = R.drawable.wel_60;model_60.msDuration = duration;
		ImageModel model_61 = new ImageModel();
		model_61.nResId = R.drawable.wel_61;model_61.msDuration = duration;
		ImageModel model_62 = new ImageModel();
		model_62.nResId = R.drawable.wel_62;model_62.msDuration = duration;
		ImageModel model_63 = new ImageModel();
		model_63.nResId = R.drawable.wel_63;model_63.msDuration = duration;
		ImageModel model_64 = new ImageModel();
		model_64.nResId = R.drawable.wel_64;model_64.msDuration = duration;
		
		ImageModel model_65 = new ImageModel();
		model_65.nResId = R.drawable.wel_65;model_65.msDuration = duration;
		ImageModel model_66 = new ImageModel();
		model_66.nResId = R.drawable.wel_66;model_66.msDuration = duration;
	
		// Frames are shown in the order they are added here, not in model-number order. Only the
		// models added to this list appear in the slide. The first four entries (01, 02, 03, 06)
		// all use wel_01, so that image stays on screen for four frames before wel_09.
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
		imgList.add(model_66);

		// The list is passed to ivWel only after every frame has been added, so its order is final
		// at this point.
		ivWel.init(imgList);
	}
	
	@Override
	protected void onResume() {
		// Marks this screen as MyApplication.currentActivity each time it comes to the foreground,
		// before the base class resumes.
		MyApplication.currentActivity = this;
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void showMainPage(){
		// The switch to MainActivity is timed by this fixed 2300 delay, counted from onCreate, and
		// not by the end of the slide. The 48 frames of duration 15 add up to only 720, so the
		// timing of the two does not line up.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				MyUIHelper.showActivity(MainActivity.class, true);
				// finish() takes the splash screen off the back stack, so pressing Back in
				// MainActivity does not return here.
				finish();
			}
		}, 2300);
	}

}
