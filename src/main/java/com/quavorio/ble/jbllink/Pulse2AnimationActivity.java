/*
 * Hosts a Cocos2d-x GL view that draws LED animations for one Pulse2 speaker and sends the user's
 * choices to that speaker as SDK pattern commands. init resolves the speaker from the
 * KEY_DEVICE_HOLDER extra, builds the views and the effect strip, and then either replays the
 * speaker's cached pattern or asks the speaker for it; the reply comes back through
 * deviceListener, doProcessMsg and preSwitchAnimation. Picking an effect goes through
 * switchAnimation, which updates curAnimType, queues the native animation on the GL thread and
 * sends SetTwsLedPatternCommand. Touches are scaled to a 640-unit-wide space for the native side
 * and mapped to a 99-cell LED grid for the speaker. The static fields Instance, curAnimType,
 * animationLevel and musicBandValues are shared with the static and native entry points, which
 * read the device and views through Instance, so those entry points need an activity between init
 * and onDestroy.
 */
package com.quavorio.ble.jbllink;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavorio.ble.jbllink.business.Pulse2AnimationHelper;
import com.quavorio.ble.jbllink.pulse2.AnimationHelper;
import com.quavorio.ble.jbllink.pulse2.AppConfigHelper;
import com.quavorio.ble.jbllink.pulse2.MediaButtonHelper;
import com.quavorio.ble.jbllink.pulse2.MediaButtonReceiver;
import com.quavorio.ble.jbllink.pulse2.MusicHelper;
import com.quavorio.ble.jbllink.pulse2.MyViewAnimation;
import com.quavorio.ble.jbllink.pulse2.MyViewWrapperOfBottomMargin;
import com.quavorio.ble.jbllink.pulse2.UCAnimationItem;
import com.quavorio.jbl.portable.storage.SPHelper;
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity;
import com.quavorio.jbl.portable.ui.activities.tws.TwsDashboardActivity;
import com.quavorio.jbl.portable.ui.fragments.dialogs.DialogFragmentHelper;
import com.quavorio.jbl.portable.utils.UiUtils;
import com.quavorio.log.Logger;
import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.DeviceMgrObserver;
import com.quavorio.sdk.command.tws.ReqTwsLedPatternCommand;
import com.quavorio.sdk.command.tws.SetTwsLedPatternCommand;
import com.quavorio.sdk.control.DeviceListener;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.device.Pulse2Device;
import com.quavorio.sdk.message.BaseMessage;
import com.quavorio.sdk.utils.FileUtil;
import com.quavorio.sdk.utils.MessageID;
import com.quavorio.sdk.utils.StatusCode;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Implements OnClickListener so that a single onClick handles the title buttons, the hand-tips
 * strip, the effect strip and the guide overlays.
 */
public class Pulse2AnimationActivity extends Cocos2dxActivity implements View.OnClickListener {

	private static final String TAG = "Pulse2AnimationActivity";
	public static boolean isPulse2AnimationActivityStarted = false;
	/**
	 * Becomes true one main-loop pass after onResume and false again in deallocate; goBack does
	 * nothing while it is false, and onKeyUp still consumes the back press in that window.
	 */
	private boolean isAnimationLoaded = false;
	/**
	 * Set only when the light theme closes while Canvas is the current animation; an effect item
	 * that is already selected is switched again only while this flag is true.
	 */
	boolean canResetCanvasAnimation = false;
	/**
	 * Armed in onResume and cleared in onPause or by the fallback runnable in
	 * notifyLightThemeClosed, so that runnable disarms the fallback the first time it runs.
	 */
	boolean canReset2DefaultAnimation = false;

	FrameLayout flPulse2TitleBar;
	LinearLayout llHandTips;
	ImageView ivClose;
	ImageView ivShakeDevice;
	ImageView ivSoundDevice;
	ImageView ivCaptureColor;
	ImageView ivHand;
	TextView tvTips;
	ImageView ivSoundEffectState;// 声音特效开关
	HorizontalScrollView hsvEffectList;
	LinearLayout llEffectList;
	LinearLayout llPlayWithPulse2;

	/**
	 * Set in init and cleared in deallocate. The static command helpers below reach
	 * mainPulse2Device and the views through Instance, so they rely on it being set.
	 */
	public static Context context = null;
	public static Pulse2AnimationActivity Instance = null;
	Pulse2AnimationHelper				pulse2AnimationHelper;
	Cocos2dxGLSurfaceView mGLSurfaceView;
	
	public static Pulse2AnimationActivity getInstance(){
		return Instance;
	}

	/**
	 * Resolved in init from the KEY_DEVICE_HOLDER extra; it stays null when no scanned device
	 * matches or when the first match is not a Pulse2Device.
	 */
	Pulse2Device	mainPulse2Device;
	/**
	 * Latest four band levels from the speaker, in MusicBands index order; doProcessMsg writes
	 * them on LED_INTENSITY_LEVEL and getAnimationMusicBandValue reads them.
	 */
	static int[]	musicBandValues = {0,0,0,0};

	/**
	 * Copies the first four entries by position, so values needs at least four elements and any
	 * extra entries are ignored; doProcessMsg passes high pitch, alto, bass and waveform in that
	 * order.
	 */
	public static void setAnimationMusicMode(int[] values){
		musicBandValues[0] = values[0];
		musicBandValues[1] = values[1];
		musicBandValues[2] = values[2];
		musicBandValues[3] = values[3];
	}

	/**
	 * A band of 4 or above is logged and answered with 0 instead of indexing the array; the valid
	 * bands are the MusicBands constants 0 to 3.
	 */
	public static int getAnimationMusicBandValue(int band){
		if (band >= 4) {
			Logger.e(TAG, " getBandValue...ERROR: trying to access out of bounds band value");
			return 0;
		}
		return musicBandValues[band];
	}
	
	/**
	 * Index constants for musicBandValues, in the same order that doProcessMsg uses when it fills
	 * the array.
	 */
	public class MusicBands {
		public static final int HighPitchBand = 0;
		public static final int AltoBand = 1;
		public static final int BassBand = 2;
		public static final int WaveformBand = 3;
	}
	
	static int animationLevel = -1;// 当前动画的级别
	/**
	 * Name of the animation now shown. It is compared case-insensitively throughout to choose
	 * level remapping, touch handling, sound support and hand tips; switchAnimation sets it from
	 * AnimationHelper.getAnimationType and goBack clears it.
	 */
	public static String curAnimType = "";
	public static String oldAnimType = "";
	/**
	 * Native entry points into the Cocos2d-x scene. Where this class calls them, it queues the
	 * call on mGLSurfaceView rather than calling it from the UI thread.
	 */
	public static native void startAnimation(int ledPatternID);
	public static native void appEnteredBackground();
	public static native void setAnimationShake();
	public static native void deallocatePulse2Animation();
	public static native void setHourglassAnimTime(int levelValue,int seconds);
	/**
	 * Translates the level for the current animation, stores it in animationLevel and sends it as
	 * the payload together with the current animation id. For Rain, 1 maps to 6 and 2 maps to 11,
	 * and other levels pass through; for Wave, 0 and 2 are swapped, so a requested 0 is stored and
	 * sent as 2. Without a speaker nothing is sent, but the translated level is still stored.
	 */
	public static void setAnimationLevel(int level) {
		if (curAnimType.equalsIgnoreCase("Rain")) {
			if (level == 1) {
				level = 6;
			} else if (level == 2) {
				level = 11;
			}
		}
		if (curAnimType.equalsIgnoreCase("Wave")){
			if (level == 0)
				level = 2;
			else if (level == 2)
				level = 0;
		}
		animationLevel = level;
		
		// The level travels as a single byte, so values outside -128 to 127 wrap.
		byte[] strData = { (byte) level };
		
		if(getInstance().mainPulse2Device != null) {
			SetTwsLedPatternCommand setPatterCmd = new SetTwsLedPatternCommand(AnimationHelper.getAnimationId(curAnimType), strData);
			DeviceMgr.INSTANCE.getDeviceController(getInstance().mainPulse2Device).sendCommand(getInstance().mainPulse2Device, setPatterCmd, null);
			Logger.e(TAG, " setAnimationLevel: " + level);
		}
	}
	/**
	 * Queues the native hourglass timer update on the GL thread. It returns silently when there is
	 * no activity or GL view, so a call that arrives after deallocate is dropped.
	 */
	public static void setHourglassTime(final int hourglassLevel,final int newHourglassTimeInSeconds) {
		final Pulse2AnimationActivity activity = Pulse2AnimationActivity.getInstance();
		if (activity == null || activity.mGLSurfaceView == null)
			return;
		
		activity.mGLSurfaceView.queueEvent(new Runnable() {		
			@Override
			public void run() {
				setHourglassAnimTime(hourglassLevel, newHourglassTimeInSeconds);				
			}
		});	
	}
	
	public static native void setCanvasChangeColor(int color);

	public static boolean isCurrentSoundEffectOn = false;// 保存动画之前的声音效果开关状态

	/**
	 * Maps one tap to its LED cell with convertTouchPosToSpeakerPoint and forwards that cell as a
	 * one-entry point list.
	 */
	public static void sendUserTapPosition(int touchX, int touchY) {
		int ptNumber = convertTouchPosToSpeakerPoint(touchX, touchY);
		Logger.e(TAG, " sendUserTapPosition: " + touchX + ", " + touchY + " speakerPoint: " + ptNumber);
		
		setUserActionPoint(ptNumber);//picked position (0 - 98) indicating "point" so we don't have to send entire byte/array
	}
	
	/**
	 * Maps a touch to a cell of an 11-column by 9-row LED grid (cells 0 to 98), and the height
	 * used excludes the title bar. Example with a view 1080 wide, a GL height of 1920 and a title
	 * bar of 160: the height is 1760, and touch (540, 880) gives scaled_X 911 and column floor(911
	 * / 98.2) = 9, then a scaled Y of 1485 and row floor(275 / 195.6) = 1, so the point is 9 + 11
	 * = 20. With no GL view it returns cell 0.
	 */
	private static int convertTouchPosToSpeakerPoint(int touchX, int touchY) {
		if (getInstance().mGLSurfaceView == null)
			return 0;
		
		int mGLView_height = getInstance().mGLSurfaceView.getHeight()-getInstance().flPulse2TitleBar.getHeight();
		
		int mGLView_width = getInstance().mGLSurfaceView.getWidth();
		// Here the touch is divided by this ratio, which expands the coordinate by width / 640
		// before it is bucketed.
		float x_ratio = 640.0f / mGLView_width;
		
		int scaled_X = (int) (touchX / x_ratio);
		
		float x_fac = (float)mGLView_width / 11;
		float y_fac = (float)mGLView_height / 9;
		
		int speakerX = (int) Math.floor(scaled_X / x_fac);
		// the LED grid row counts from the bottom of the view
		int speakerY = (int) Math.floor((mGLView_height - (int) (touchY / x_ratio)) / y_fac); 

		// Row-major cell index with eleven cells per row.
		int point = speakerX + (11*speakerY);	
		
		// Only a one-row overshoot is folded back, so -3 becomes 8 and 104 becomes 93. A point
		// further out stays out of range, and sendUserGesturePositions skips such points.
		if (point < 0)
			point = point + 11;		
		else if (point > 98)
			point = point - 11;		
		return point;
	}

	/**
	 * Builds a 99-entry mask with -1 for untouched cells and 1 for each touched cell, then sends
	 * the whole mask. Repeated touches on one cell collapse into a single mark, and out-of-range
	 * points are dropped. touchYs must be at least as long as touchXs.
	 */
	public static void sendUserGesturePositions(int[] touchXs, int[] touchYs){
		int ptCount = touchXs.length;
		
		// 99 slots, one for each cell of the 11 by 9 grid.
		int[] pickedPoints = new int[99];		
		for (int i=0; i<99; i++)//default: no point picked
			pickedPoints[i] = -1;
		
		Logger.e(TAG, " sendUserGesturePositions length: " + ptCount);
		
		for (int i=0; i<ptCount; i++) {
			int ledPointBitNumber = convertTouchPosToSpeakerPoint(touchXs[i], touchYs[i]);
			if (ledPointBitNumber >= 0 && ledPointBitNumber < 99)
				pickedPoints[ledPointBitNumber] = 1;
		}
		
		for (int i=0; i<99; i++) {//show picked points
			if (pickedPoints[i] == 1)
				Logger.e(TAG, " sendUserGesturePositions: " + i  + ") " + pickedPoints[i]);
		}
		
		setUserActionPoints(pickedPoints);
	}
	
	/**
	 * Single-tap form: a one-element list that holds the cell index.
	 */
	public static void setUserActionPoint(int point) {//user touch
		int[] pickedPoint = new int[1];
		pickedPoint[0] = point;
		setUserActionPoints(pickedPoint);
	}
	
	/**
	 * Sends either a single cell index or the 99-entry mask as the pattern payload for the current
	 * animation. For Rain, Fire and Hourglass it returns before anything is sent. Each int is
	 * narrowed to a byte, so -1 is sent as 0xFF while cells 0 to 98 are unchanged.
	 */
	public static void setUserActionPoints(int[] ledPoints) {
		if (curAnimType.equalsIgnoreCase("Rain") ||
							curAnimType.equalsIgnoreCase("Fire") ||
							curAnimType.equalsIgnoreCase("Hourglass")) {// Not interact with these
			return;
		}
		
		byte[] pickedPoints = new byte[ledPoints.length];
		
		for (int i=0; i<ledPoints.length; i++)			
		    pickedPoints[i] = (byte)ledPoints[i];
		
		if(getInstance().mainPulse2Device != null) {
			SetTwsLedPatternCommand setPatterCmd = new SetTwsLedPatternCommand(AnimationHelper.getAnimationId(curAnimType), pickedPoints);
			DeviceMgr.INSTANCE.getDeviceController(getInstance().mainPulse2Device).sendCommand(getInstance().mainPulse2Device, setPatterCmd, null);
			Logger.e(TAG, " setUserActionPoints");
		}		
	}

	/**
	 * Receive touch positions already scaled to the 640-unit-wide space by the MyAction handlers
	 * set up in initPulse2AnimationHelper.
	 */
	public native void userTouchBegan(int x, int y);
	public native void userTouchMoved(int x, int y);
	public native void userTouchEnded(int x, int y);

	/**
	 * Created together with the activity on the main thread, so runnables posted to it run on the
	 * UI thread.
	 */
	Handler				handler		= new Handler();
	final String		musicFileExt	= ".mp3";
	/**
	 * True from onPause until the next onResume; while it is true, notifyLightThemeClosed skips
	 * the default-animation fallback.
	 */
	boolean				bActivityPaused = false;
	
	
	/**
	 * Leaves the animation screen. It is ignored until onResume's posted runnable has set
	 * isAnimationLoaded; after that it clears both animation type names and finishes into
	 * TwsDashboardActivity. Without a GL view it skips clearing the names and the queued step.
	 */
	public void goBack(){
		if (!isAnimationLoaded)
			 return;
		if (mGLSurfaceView == null) {
			showMainActivity();
			return;
		}
		curAnimType = "";
		oldAnimType = "";

		// The queued runnable runs on the GL thread after any events already queued, and it only
		// logs.
		mGLSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				Logger.e(TAG, " EXIT finished " + " deallocatePulse2Animation");
			}
		});
		
		showMainActivity();
	}	
	
	/**
	 * Back is handled on key-up: music stops, goBack runs, and the event is consumed even when
	 * goBack ignores it.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			MusicHelper.stopMusic();
			goBack();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Teardown order: the media receiver is released, music stops, the device observer is removed,
	 * and then deallocate clears the statics before super.onDestroy runs.
	 */
	@Override
	protected void onDestroy() {
		unRegisterMediaButtonReceiver();
		Logger.e(TAG, " EXIT started " + " onDestroy");
		
		MusicHelper.stopMusic();
		
		DeviceMgr.INSTANCE.unregisterObserver(deviceMgrObserver);
		
		deallocate();
		
		super.onDestroy();
		
		Logger.e(TAG, " EXIT finished " + " onDestroy");
	}

	/**
	 * Clears the static Instance and context so that getInstance returns null afterwards;
	 * setHourglassTime and the touch actions check for that and stop.
	 */
	private void deallocate(){
		context = null;
		Instance = null;
		pulse2AnimationHelper = null;

		if (mGLSurfaceView != null){
			mGLSurfaceView.clearAnimation();
			mGLSurfaceView = null;
		}
		isAnimationLoaded = false;
	}
	
	/**
	 * Finishes this screen first, then starts TwsDashboardActivity from this context.
	 */
	private void showMainActivity(){
		finish();
		Intent intent = new Intent(this, TwsDashboardActivity.class);
		startActivity(intent);
	}

	/**
	 * Hands the speaker's connect address to Pulse2InfoActivity under the same KEY_DEVICE_HOLDER
	 * key that this screen reads; it is reached from the download-sound dialog and needs
	 * mainPulse2Device to be non-null.
	 */
	private void showSpeakerInfo() {
		Intent intent = new Intent(this, Pulse2InfoActivity.class);
		intent.putExtra("KEY_DEVICE_HOLDER", mainPulse2Device.getConnectAddress());
		startActivity(intent);
	}

	/**
	 * Installs the static MediaStateChangedAction before registering, so a media state change
	 * calls toggleSoundEffect directly, without the animation-type check that the sound button
	 * applies.
	 */
	private void registerMediaButtonReceiver() {
		MediaButtonReceiver.MediaStateChangedAction = new MyAction() {
			@Override
			public <T> void OnAction(T param) {
				toggleSoundEffect();//toggle sound effect on media state change
			}
		};
		MediaButtonHelper.registerMediaButtonReceier(this);
		// 注册一个MediaButtonReceiver，以便切换animation 的声音
	}

	private void unRegisterMediaButtonReceiver() {
		MediaButtonHelper.unRegisterMediaButtonReceier(this);
		// 注销MediaButtonReceiver
	}

	/**
	 * Applies the saved language before the superclass runs, so resources loaded afterwards use
	 * it.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this));
		Logger.d(TAG, " onCreate");

		super.onCreate(arg0);
	}

	/**
	 * Activity setup: creates the music folder, publishes this instance, resolves the speaker,
	 * builds the views and the touch bridge, and then syncs with the speaker's current pattern.
	 */
	@Override
	public void init() { // 程序入口
		Logger.e(TAG, " init");
		super.init();
		// The ambient sounds live in the app's Music folder (pulse2 AppConfigHelper.AppMusicPath).
		AppConfigHelper.createAppPath(this);
		context = this;
		Instance = this;
		
		// Accepts either a BLE address or a device MAC, compared case-insensitively. The first
		// matching device ends the search even when it is not a Pulse2Device, and in that case
		// mainPulse2Device stays null.
		String deviceMac = getIntent().getStringExtra("KEY_DEVICE_HOLDER");
		// Any exception during the lookup is discarded and leaves mainPulse2Device as it was.
		try {
			if (!TextUtils.isEmpty(deviceMac)){
				for (HmDevice device : DeviceMgr.INSTANCE.getScanManager().getDeviceList()){
					if (deviceMac.equalsIgnoreCase(device.getBleAddress()) ||
								deviceMac.equalsIgnoreCase(device.getDeviceMAC())){
						if (device instanceof Pulse2Device){
							mainPulse2Device = (Pulse2Device) device;
						}
						break;
					}
				}
			}
		}catch (Exception e){}


		// The views must exist before the helper, which receives mGLSurfaceView, and before the
		// speaker sync, which works on llEffectList.
		initView();
		initPulse2AnimationHelper();
		
		if (getInstance().mainPulse2Device != null) {
			final byte id = getInstance().mainPulse2Device.getLedPatternId();
			// A non-negative cached pattern id is replayed after 50 ms on the UI handler.
			// Otherwise the speaker is asked for its pattern, and its RET_LED_PATTERN_INFO reply
			// reaches preSwitchAnimation through doProcessMsg.
			if (id >= 0) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						preSwitchAnimation(id);
					}
				}, 50);
			}else{
				ReqTwsLedPatternCommand reqPatternCmd= new ReqTwsLedPatternCommand();
				DeviceMgr.INSTANCE.getDeviceController(getInstance().mainPulse2Device).sendCommand(getInstance().mainPulse2Device, reqPatternCmd, null);
			}
		}
		
	}

	/**
	 * Wires the helper's touch callbacks to the native touch entry points. Each callback parses
	 * the two values, drops touches whose y lies below the GL view height minus the title bar
	 * height, and scales both axes by 640 / view width; with a view 1080 wide, (540, 900) becomes
	 * (320, 533).
	 */
	private void initPulse2AnimationHelper() {
		Logger.i(TAG, " initPulse2AnimationHelper");
		pulse2AnimationHelper = new Pulse2AnimationHelper(this, mGLSurfaceView);

		pulse2AnimationHelper.userTouchBeganAction = new MyAction() {

			@Override
			public <T> void OnAction(T touchX, T touchY) {
				if(Pulse2AnimationActivity.getInstance() == null 
						|| getInstance().mGLSurfaceView == null
						|| getInstance().flPulse2TitleBar == null) {
					return;
				}
				// The generic values are read through toString, so a value whose text is not an
				// integer throws NumberFormatException here.
				int x = Integer.valueOf(touchX.toString());
				int y = Integer.valueOf(touchY.toString());
				
				float nTitleBarHeight = getInstance().flPulse2TitleBar.getHeight();
				int nGLSurfaceViewHeight = getInstance().mGLSurfaceView.getHeight();
				// The cutoff is a strip as tall as the title bar, measured up from the bottom edge
				// of the GL view.
				if(y > (nGLSurfaceViewHeight - nTitleBarHeight))
				{
					return ;
				}	
				float x_ratio = 640.0f / getInstance().mGLSurfaceView.getWidth();
				
				int x_scaled = (int) (x * x_ratio);				
				int y_scaled = (int) (y * x_ratio);

				userTouchBegan(x_scaled, y_scaled);
			}
		};

		pulse2AnimationHelper.userTouchMovedAction = new MyAction() {
			@Override
			public <T> void OnAction(T touchX, T touchY) {
				if(Pulse2AnimationActivity.getInstance() == null 
						|| getInstance().mGLSurfaceView == null
						|| getInstance().flPulse2TitleBar == null) {
					return;
				}
				int x = Integer.valueOf(touchX.toString());
				int y = Integer.valueOf(touchY.toString());
				
				float nTitleBarHeight = getInstance().flPulse2TitleBar.getHeight();
				int nGLSurfaceViewHeight = getInstance().mGLSurfaceView.getHeight();
				if(y > (nGLSurfaceViewHeight - nTitleBarHeight))
				{
					return ;
				}	
				float x_ratio = 640.0f / getInstance().mGLSurfaceView.getWidth();
				
				int x_scaled = (int) (x * x_ratio);				
				int y_scaled = (int) (y * x_ratio);
				
				userTouchMoved(x_scaled, y_scaled);
			}
		};

		pulse2AnimationHelper.userTouchEndedAction = new MyAction() {

			@Override
			public <T> void OnAction(T touchX, T touchY) {
				if(Pulse2AnimationActivity.getInstance() == null 
						|| getInstance().mGLSurfaceView == null
						|| getInstance().flPulse2TitleBar == null) {
					return;
				}
				int x = Integer.valueOf(touchX.toString());
				int y = Integer.valueOf(touchY.toString());
				
				float nTitleBarHeight = getInstance().flPulse2TitleBar.getHeight();
				int nGLSurfaceViewHeight = getInstance().mGLSurfaceView.getHeight();
				if(y > (nGLSurfaceViewHeight - nTitleBarHeight))
				{
					return ;
				}
				float x_ratio = 640.0f / getInstance().mGLSurfaceView.getWidth();
				
				int x_scaled = (int) (x * x_ratio);				
				int y_scaled = (int) (y * x_ratio);	
				
				userTouchEnded(x_scaled, y_scaled);
				// Lifting a finger also hides the hand tips and moves the guide from step 3 to 4,
				// or closes it at step 4; this runs through the UI handler because it changes
				// views.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						hideHandTipsAnimation();
						if (cur_puse2_guide_step == 3) {
							showPuse2Guide4();
						}else if (cur_puse2_guide_step == 4) {
							hidePuse2Guide();
						}
					}
				});
			}
		};
	}

	/**
	 * Flips ambient sound. If it is on, it is turned off; if it is off, it starts only when
	 * <AppMusicPath>/<type in lower case>.mp3 exists (Rain looks for rain.mp3), and otherwise the
	 * button stays unselected. The final state is saved in isCurrentSoundEffectOn so that
	 * showToggleMusicButton can restore it for the next animation.
	 */
	private void toggleSoundEffect(){
		if (ivSoundEffectState.isSelected()) {// 当前声音特效 是开的 则 关掉音乐 和 开关状态置为false
			MusicHelper.stopMusic();
			ivSoundEffectState.setSelected(false);
		} else {//当前声音特效是close的， 则看animation 有没有相应的音乐，没有 就不播放。有的话 开启音乐
			String musicFile = AppConfigHelper.AppMusicPath + "/" + curAnimType.toLowerCase() + musicFileExt;

			if (!FileUtil.isFileExist(musicFile)) {
			    // 不存在音乐
				ivSoundEffectState.setSelected(false);			
			} else {// 存在音乐
				MusicHelper.startMusic(this, curAnimType);
				ivSoundEffectState.setSelected(true);
			}
		}
		isCurrentSoundEffectOn = ivSoundEffectState.isSelected();
	}

	private void initView() {
		setContentView(R.layout.activity_pulse2_animation);
		mGLSurfaceView = (Cocos2dxGLSurfaceView) findViewById(R.id.game_gl_surfaceview);
		
		flPulse2TitleBar = (FrameLayout)findViewById(R.id.flPulse2TitleBar);
		flPulse2TitleBar.setClickable(false);
		flPulse2TitleBar.setLongClickable(false);
		ivClose = (ImageView) findViewById(R.id.iv_close);
		ivShakeDevice = (ImageView) findViewById(R.id.ivShakeDevice);
		ivSoundDevice = (ImageView) findViewById(R.id.ivSoundDevice);
		ivCaptureColor = (ImageView) findViewById(R.id.ivCaptureColor);
		llHandTips = (LinearLayout) findViewById(R.id.llHandTips);
		ivHand = (ImageView) findViewById(R.id.ivHand);
		tvTips = (TextView) findViewById(R.id.tvTips);
		llHandTips.setOnClickListener(this);
		
		ivClose.setOnClickListener(this);
		ivShakeDevice.setOnClickListener(this);
		ivSoundDevice.setOnClickListener(this);
		ivCaptureColor.setOnClickListener(this);
		
		ivSoundEffectState = (ImageView) findViewById(R.id.ivSoundEffectState);
		ivSoundEffectState.setSelected(false);// 默认声音关闭
		// Only Fire, Rain, Firefly, Star and Wave react. When their sound file is missing, the tap
		// opens the download dialog instead of toggling, and that dialog's action leads to
		// Pulse2InfoActivity.
		ivSoundEffectState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (curAnimType.equalsIgnoreCase("Fire") || curAnimType.equalsIgnoreCase("Rain")
							|| curAnimType.equalsIgnoreCase("Firefly") ||curAnimType.equalsIgnoreCase("Star")
							||curAnimType.equalsIgnoreCase("Wave")) {// 只有这些动画支持声音特效
					String musicFile = AppConfigHelper.AppMusicPath + "/" + curAnimType.toLowerCase() + musicFileExt;
					if (!FileUtil.isFileExist(musicFile)) {// 音乐特效库中没有相应的音乐
						DialogFragmentHelper.showDownloadAmbientSoundDialogFragment(getInstance(), new MyAction() {
							@Override
							public void OnAction() {
								showSpeakerInfo();
							}
						});
					} else {
						toggleSoundEffect();
					}
				}
			}
		});
		
		hsvEffectList = (HorizontalScrollView) findViewById(R.id.hsvEffectList);
		// Records the last scroll direction from the sign of distanceX, and a distance of zero
		// counts as rightward.
		GestureDetector.SimpleOnGestureListener scrollListener = new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY) {
				scroll2Right = distanceX >= 0;
				return true;
			}
		};
		final GestureDetector gd = new GestureDetector(scrollListener);
		// Returning false lets the HorizontalScrollView keep handling the same events, so the
		// detector only observes them.
		hsvEffectList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gd.onTouchEvent(event);
				return false;
			}
		});
		// 获取横向的LinearLayout，并为其设置OnClick监听
		llEffectList = (LinearLayout) findViewById(R.id.llEffectList);
		// A click on the strip itself, rather than on one of its items, moves the guide on from
		// step 1.
		llEffectList.setOnClickListener(this);
		llPlayWithPulse2 = (LinearLayout) findViewById(R.id.llPlayWithPulse2);
		llPlayWithPulse2.setOnClickListener(this);
		
		initEffectList();
		initPulse2Guide();// Set Pulse2 Animation Guide
	}
	
	FrameLayout  flTutorial_title_bar;
	FrameLayout  flTutorial_light_theme;
	FrameLayout  flTutorial_1_top;
	FrameLayout  flTutorial_2_top;
	FrameLayout  flTutorial_3_4_bottom;
	TextView  tvTutorial_3_4_bottom;
	/**
	 * Guide step: 0 means no guide, and 1 to 4 are the overlays shown in turn by showPuse2Guide1
	 * to showPuse2Guide4; touch-end events and onClick move it on.
	 */
	int cur_puse2_guide_step = 0;
	/**** 初始化Pulse2动画引导*****/
	private void initPulse2Guide() {
		// The guide runs only while the preference first_show_pulse2_animation is true, which is
		// its default when absent, and hidePuse2Guide writes false. The overlay views are bound
		// only in this branch; otherwise cur_puse2_guide_step stays 0, and each guide call is
		// gated on a step from 1 to 4.
		if(SPHelper.getBoolean(this, "first_show_pulse2_animation", true)) {
			  flTutorial_title_bar = (FrameLayout)findViewById(R.id.flTutorial_title_bar);
			  flTutorial_light_theme = (FrameLayout)findViewById(R.id.flTutorial_light_theme);
			  flTutorial_1_top = (FrameLayout)findViewById(R.id.flTutorial_1_top);
			  flTutorial_2_top = (FrameLayout)findViewById(R.id.flTutorial_2_top);
			  flTutorial_3_4_bottom = (FrameLayout)findViewById(R.id.flTutorial_3_4_bottom);
			  tvTutorial_3_4_bottom = (TextView)findViewById(R.id.tvTutorial_3_4_bottom);
			  
			  flTutorial_title_bar.setOnClickListener(this);
			  flTutorial_light_theme.setOnClickListener(this);
			  flTutorial_1_top.setOnClickListener(this);
			  flTutorial_2_top.setOnClickListener(this);
			  flTutorial_3_4_bottom.setOnClickListener(this);
			  
			  showIvSoundEffectState();//show ivSoundEffectState
			  showPuse2Guide1();
		}
	}
	
	private void showPuse2Guide1(){
		flTutorial_title_bar.setVisibility(View.GONE);
		flTutorial_light_theme.setVisibility(View.GONE);
		flTutorial_1_top.setVisibility(View.VISIBLE);
		// Alpha is set to 0 before the fade-in, so the overlay appears from fully transparent.
		flTutorial_1_top.setAlpha(0);
		flTutorial_2_top.setVisibility(View.GONE);
		flTutorial_3_4_bottom.setVisibility(View.GONE);
		
		cur_puse2_guide_step = 1;
		
		MyViewAnimation.fadeIn(flTutorial_1_top, null);
	}
	
	/**
	 * Step 2: the light-theme overlay and the second overlay are shown only in the fade-out
	 * callback of the first overlay, so the first overlay has faded out before they fade in.
	 */
	private void showPuse2Guide2(){
		flTutorial_title_bar.setVisibility(View.GONE);
		flTutorial_3_4_bottom.setVisibility(View.GONE);
		
		cur_puse2_guide_step = 2;
		
		MyViewAnimation.fadeOut(flTutorial_1_top, new MyAction() {			
			@Override
			public void OnAction() {
				flTutorial_1_top.setVisibility(View.GONE);
				
				flTutorial_light_theme.setVisibility(View.VISIBLE);
				flTutorial_light_theme.setAlpha(0);
				flTutorial_2_top.setVisibility(View.VISIBLE);
				flTutorial_2_top.setAlpha(0);
				
				MyViewAnimation.fadeIn(flTutorial_light_theme, null);
				MyViewAnimation.fadeIn(flTutorial_2_top, null);
			}
		});
	}
	
	/**
	 * Shows the sound button only for Fire, Rain, Firefly, Star and Wave; showToggleMusicButton
	 * may afterwards force it visible when a sound file exists.
	 */
	private void showIvSoundEffectState(){
		if (curAnimType.equalsIgnoreCase("Fire")|| curAnimType.equalsIgnoreCase("Rain")
				|| curAnimType.equalsIgnoreCase("Firefly") ||curAnimType.equalsIgnoreCase("Star")
				||curAnimType.equalsIgnoreCase("Wave")){
			ivSoundEffectState.setVisibility(View.VISIBLE);
		} else {
			ivSoundEffectState.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Step 3: the bottom text asks the user to interact by touch and the tips margin is set to 0.
	 * Once the step-2 overlays have faded out, the title bar, light-theme and bottom overlays fade
	 * in from transparent.
	 */
	private void showPuse2Guide3(){
		flTutorial_1_top.setVisibility(View.GONE);
		
		cur_puse2_guide_step = 3;

		tvTutorial_3_4_bottom.setText(R.string.interact_with_the_light_show_through_touch);
		((LinearLayout.LayoutParams)tvTips.getLayoutParams()).bottomMargin = 0;
		
		showIvSoundEffectState();

		MyViewAnimation.fadeOut(flTutorial_light_theme, null);
		MyViewAnimation.fadeOut(flTutorial_2_top, new MyAction() {			
			@Override
			public void OnAction() {
				flTutorial_2_top.setVisibility(View.GONE);
				
				flTutorial_title_bar.setVisibility(View.VISIBLE);
				flTutorial_title_bar.setAlpha(0);
				flTutorial_light_theme.setVisibility(View.VISIBLE);
				flTutorial_light_theme.setAlpha(0);
				flTutorial_3_4_bottom.setVisibility(View.VISIBLE);
				flTutorial_3_4_bottom.setAlpha(0);
				
				MyViewAnimation.fadeIn(flTutorial_title_bar, null);
				MyViewAnimation.fadeIn(flTutorial_light_theme, null);
				MyViewAnimation.fadeIn(flTutorial_3_4_bottom, null);
			}
		});
	}
	
	/**
	 * Step 4: the bottom text switches to the ambient-sound hint and the tips are pushed 50 dp
	 * below their slot; the three overlays fade out and then fade back in.
	 */
	private void showPuse2Guide4(){
		flTutorial_title_bar.setVisibility(View.VISIBLE);
		flTutorial_light_theme.setVisibility(View.VISIBLE);
		flTutorial_1_top.setVisibility(View.GONE);
		flTutorial_2_top.setVisibility(View.GONE);
		flTutorial_3_4_bottom.setVisibility(View.VISIBLE);
		
		cur_puse2_guide_step = 4;
		
		tvTutorial_3_4_bottom.setText(R.string.turn_on_or_off_ambient_sound);
		((LinearLayout.LayoutParams)tvTips.getLayoutParams()).bottomMargin = -UiUtils.dip2px(this, 50.0f);

		showIvSoundEffectState();
		
		MyViewAnimation.fadeOut(flTutorial_title_bar, null);
		MyViewAnimation.fadeOut(flTutorial_light_theme, null);
		MyViewAnimation.fadeOut(flTutorial_3_4_bottom, new MyAction() {			
			@Override
			public void OnAction() {
				MyViewAnimation.fadeIn(flTutorial_title_bar, null);
				MyViewAnimation.fadeIn(flTutorial_light_theme, null);
				MyViewAnimation.fadeIn(flTutorial_3_4_bottom, null);
			}
		});
	}
	
	/**
	 * Ends the guide: the step returns to 0 and first_show_pulse2_animation is saved as false so
	 * later launches skip the guide. The remaining overlays are hidden once their fade-out
	 * finishes.
	 */
	private void hidePuse2Guide(){
		flTutorial_1_top.setVisibility(View.GONE);
		flTutorial_2_top.setVisibility(View.GONE);
		
		cur_puse2_guide_step = 0;
		
		tvTutorial_3_4_bottom.setText(R.string.turn_on_or_off_ambient_sound);
		((LinearLayout.LayoutParams)tvTips.getLayoutParams()).bottomMargin = 0;
		
		showIvSoundEffectState();
		
		SPHelper.putBoolean(this, "first_show_pulse2_animation", false);
		
		MyViewAnimation.fadeOut(flTutorial_title_bar, null);
		MyViewAnimation.fadeOut(flTutorial_light_theme, null);
		MyViewAnimation.fadeOut(flTutorial_3_4_bottom, new MyAction() {			
			@Override
			public void OnAction() {
				flTutorial_title_bar.setVisibility(View.GONE);
				flTutorial_light_theme.setVisibility(View.GONE);
				flTutorial_3_4_bottom.setVisibility(View.GONE);
			}
		});
	}
	
	float lightThemeOffset = 0;
	/**
	 * Last horizontal scroll direction on the effect strip, set by the gesture detector in
	 * initView.
	 */
	boolean scroll2Right = true;
	
	/**
	 * With Canvas current, it only allows the active item to be selected again. Otherwise, if the
	 * screen is resumed and the fallback is armed, it posts a switch that sets Firework, calls
	 * switchAnimation with id 0 and disarms the fallback.
	 */
	public void notifyLightThemeClosed(){
		if(curAnimType.equalsIgnoreCase("Canvas"))
			canResetCanvasAnimation = true;		
		else {
			canResetCanvasAnimation = false;			
			if (!bActivityPaused && canReset2DefaultAnimation) {
				handler.post(new Runnable() {					
					@Override
					public void run() {
						canReset2DefaultAnimation = false;
						curAnimType = "Firework";
						switchAnimation(0);					
					}
				});
			}
		}
	}
	
	/**
	 * Central switch: returns early for id 9 on firmware version 62 or lower, and needs
	 * mainPulse2Device to be non-null. It stops music, marks the matching strip item selected,
	 * queues startAnimation on the GL thread, and then notifies the speaker and refreshes the tips
	 * and the sound button.
	 */
	private void switchAnimation(final int animId) {
		
		Logger.e(TAG, " animId : " + animId);
		Logger.e(TAG, " mcu    : " + mainPulse2Device.getMcuVersion());
		
		if (mainPulse2Device.getMcuVersion() <= 62 && animId == 9)//block speaker without new animation
			return;

		// Music is stopped before the switch; showToggleMusicButton starts it again for the new
		// type when a file exists and sound was on.
		MusicHelper.stopMusic();

		// curAnimType changes only when an item carries animId. An id that no item carries keeps
		// the previous type while all items are unselected.
		for (int k = 0; k < llEffectList.getChildCount(); k++) {
			UCAnimationItem item = (UCAnimationItem) llEffectList.getChildAt(k);
			if (item.animId == animId) {
				curAnimType = AnimationHelper.getAnimationType(animId);
				item.selectItem();
			} else {
				item.unSelectItem();
			}
		}
		// Without a GL view the method stops here, so neither the speaker command nor the tips are
		// updated.
		if (mGLSurfaceView == null)
			return;
		mGLSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				Pulse2AnimationActivity.startAnimation(animId);
			}
		});
		
		animationItemClick();
		showToggleMusicButton();
	}

	/**
	 * Decides the sound button from the file on disk. If the current type's .mp3 exists, the
	 * button is shown and the saved isCurrentSoundEffectOn state is replayed, starting music when
	 * it was on; without the file the button is unselected and music stops.
	 */
	private void showToggleMusicButton(){
		String musicFile = AppConfigHelper.AppMusicPath + "/" + curAnimType.toLowerCase() + musicFileExt;
		showIvSoundEffectState();
		
		if (FileUtil.isFileExist(musicFile)) {// Sound effect library 里有对应的音乐
			ivSoundEffectState.setVisibility(View.VISIBLE);
			if (isCurrentSoundEffectOn) {// 重新播放之前的声音效果则开启
				ivSoundEffectState.setSelected(true);
				MusicHelper.startMusic(this, curAnimType);
			} else {// 不开启则关闭
				ivSoundEffectState.setSelected(false);
			}
		} else {
			ivSoundEffectState.setSelected(false);
			MusicHelper.stopMusic();
		}
		oldAnimType = null;
	}

	/**
	 * Shows the hint strip with a tap, swipe or draw icon chosen by animation type, keeps the
	 * previous icon and text for any other type, and hides the strip again after 3000 ms.
	 */
	private void showHandTips(){
		llHandTips.setVisibility(View.VISIBLE);
		if (curAnimType.equalsIgnoreCase("Firework")
				|| curAnimType.equalsIgnoreCase("Traffic")
				|| curAnimType.equalsIgnoreCase("Star")) {
			ivHand.setImageResource(R.drawable.tap_guesture_icon);
			tvTips.setText(R.string.tap_to_add);
		} else if (curAnimType.equalsIgnoreCase("Rain")
				|| curAnimType.equalsIgnoreCase("Equalizer")
				|| curAnimType.equalsIgnoreCase("Wave")
				|| curAnimType.equalsIgnoreCase("Fire")
				|| curAnimType.equalsIgnoreCase("Hourglass")) {
			ivHand.setImageResource(R.drawable.swipe_guesture_icon);
			tvTips.setText(R.string.swipe_to_scale);
		} else if(curAnimType.equalsIgnoreCase("Firefly")
					|| curAnimType.equalsIgnoreCase("Canvas") ){
			ivHand.setImageResource(R.drawable.draw_guesture_icon);
			tvTips.setText(R.string.draw_to_create);
		}
		
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				hideHandTipsAnimation();
			}
		}, 3*1000);
	}
	
	
	// 当user 选择animation 的时候 展示动作提示和声音开关，并通知音箱切换animation
	private void animationItemClick() {
		((LinearLayout.LayoutParams)tvTips.getLayoutParams()).bottomMargin = 0;
		// Setting bottomMargin to 0 first makes the tips visible before showHandTips chooses their
		// content.
		showHandTips();
		showToggleMusicButton();

		// Pattern command with a null payload that carries only the animation id for curAnimType.
		if (getInstance().mainPulse2Device != null) {
			SetTwsLedPatternCommand setPatterCmd = new SetTwsLedPatternCommand(AnimationHelper.getAnimationId(curAnimType), null);
			DeviceMgr.INSTANCE.getDeviceController(getInstance().mainPulse2Device).sendCommand(getInstance().mainPulse2Device, setPatterCmd, null);
		}
		
	}

	/**
	 * Title, selected icon, unselected icon and colour for each item, filled by initEffectList in
	 * effect-strip order.
	 */
	int[] animTitle;
	int[] effectOn;
	int[] effectOff;
	String[] colorArray;

	/**
	 * 初始化动画items 根据制定的长度 循环add横向的linearlayout 里面
	 */
	ArrayList<String> effectList;

	/**
	 * Builds one UCAnimationItem for each entry of AnimationHelper.getAnimationList. Entry i takes
	 * the i-th title, icons and colour, so these arrays need at least as many entries as the list,
	 * in the same order. Firmware 62 or lower gets the eight-entry arrays and newer firmware the
	 * ten-entry ones.
	 */
	private void initEffectList() {
		effectList = AnimationHelper.getAnimationList(this.mainPulse2Device);

		if (mainPulse2Device != null && mainPulse2Device.getMcuVersion() <= 62) {//older firmware - no equalizer or wave
			animTitle = new int[] {
				R.string.fire, R.string.rain, R.string.firefly, R.string.stars,
				R.string.fireworks, R.string.hourglass, R.string.traffic, R.string.canvas};
			
			effectOn = new int[] {
					R.drawable.fire_1, R.drawable.rain_1, R.drawable.firefly_1, R.drawable.star_1,
					R.drawable.fireworks_1, R.drawable.hourglass_1,R.drawable.traffic_1, R.drawable.canvas_1};
			
			effectOff = new int[] {
					R.drawable.fire_2, R.drawable.rain_2, R.drawable.firefly_2, R.drawable.star_2,
					R.drawable.fireworks_2, R.drawable.hourglass_2,R.drawable.traffic_2, R.drawable.canvas_2};
			
			colorArray = new String[] {
					"#f59043", "#f389a9", "#6c9c5b", "#386493", "#b16696", "#ead496", "#57528b", "#f16c6c"};
		}else{
			animTitle = new int[] {
				R.string.equalizer ,R.string.waves,R.string.fire, R.string.rain, R.string.firefly, R.string.stars,
				R.string.fireworks, R.string.hourglass, R.string.traffic, R.string.canvas};
			
			effectOn = new int[] {
					R.drawable.equalizer_1,R.drawable.wave_1,R.drawable.fire_1, R.drawable.rain_1,
					R.drawable.firefly_1, R.drawable.star_1, R.drawable.fireworks_1, R.drawable.hourglass_1,
					R.drawable.traffic_1, R.drawable.canvas_1};
			
			effectOff = new int[] {
					R.drawable.equalizer_2,R.drawable.wave_2,R.drawable.fire_2, R.drawable.rain_2, R.drawable.firefly_2,
					R.drawable.star_2,R.drawable.fireworks_2, R.drawable.hourglass_2,R.drawable.traffic_2,
					R.drawable.canvas_2};
			
			colorArray = new String[] {
				"#9ebdcb","#5bbbe7", "#f59043", "#f389a9", "#6c9c5b", "#386493", "#b16696", "#ead496", "#57528b", "#f16c6c"};			
		}

		for (int i = 0; i < effectList.size(); i++) {
			final UCAnimationItem uc = new UCAnimationItem(this);
			uc.initAnimationItem(animTitle[i], effectOn[i], effectOff[i],
					Color.parseColor(colorArray[i]));
			// animId comes from the entry's name and animIndex from its position;
			// preSwitchAnimation uses animIndex to scroll to the item.
			uc.animId = AnimationHelper.getAnimationId(effectList.get(i));
			uc.animIndex = i;
			// On an item tap, a partly hidden item is scrolled into view by its hidden width plus
			// a third of its width (width 300 with 180 visible scrolls by 220). The guide moves on
			// from step 1, and then the animation switches. An item that is already selected
			// switches again only while canResetCanvasAnimation is set.
			uc.itemClickAction = new MyAction() {

				@Override
				public void OnAction() {
					Rect rMask = new Rect();
					uc.getGlobalVisibleRect(rMask);// 获取当前控件的可视区域
					int ucWidth = uc.getWidth();
					int rMaskWidth = rMask.width();

					if (ucWidth > rMaskWidth) {// 图标不能完全显示
						hsvEffectList.smoothScrollBy(ucWidth - rMaskWidth+ (ucWidth / 3), 0);
					}
					
					if (cur_puse2_guide_step == 1)
						showPuse2Guide2();

					if (uc.inSelectionMode) {
						if (canResetCanvasAnimation)
							switchAnimation(uc.animId);
					} else {
						switchAnimation(uc.animId);
					}
				}
			};
			llEffectList.addView(uc);
		}
	}

	/**
	 * Marks the screen paused, disarms the default-animation fallback, tells the native scene on
	 * the GL thread that the app is going to background, and stops receiving speaker messages; the
	 * device-manager observer stays registered until onDestroy.
	 */
	@Override
	protected void onPause() {
		this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

		bActivityPaused = true;
		canReset2DefaultAnimation = false;

		if (mGLSurfaceView != null)//just sanity check
			mGLSurfaceView.queueEvent(new Runnable() {
				@Override
				public void run() {
					Pulse2AnimationActivity.appEnteredBackground();
					Logger.e(TAG, " finished " + " appEnteredBackground");
				}
			});

		if (mainPulse2Device != null)
			DeviceMgr.INSTANCE.getDeviceController(mainPulse2Device).unregisterGlobalListener(deviceListener);
		super.onPause();
	}
	
	/**
	 * Both reads and change notifications go through doProcessMsg. The listener is registered in
	 * onResume and removed in onPause, so speaker updates are handled only between those two
	 * calls.
	 */
	private DeviceListener	deviceListener = new DeviceListener() {//receive device info
		@Override
		public void onRead(HmDevice device, StatusCode code, BaseMessage msg) {
			doProcessMsg(device, code, msg);
		}

		@Override
		public void onChanged(HmDevice device, StatusCode code, BaseMessage msg) {
			doProcessMsg(device, code, msg);
		}
	};
	
	/**
	 * Leaves for MainTabActivity when Bluetooth or location is turned off, or when A2DP drops for
	 * this speaker; network changes are ignored.
	 */
	private DeviceMgrObserver deviceMgrObserver = new DeviceMgrObserver() {
		@Override
		public void onBtEnabled(boolean enabled) {
			if (!enabled){//bluetooth is turned off, jump out of app.
				MainTabActivity.backToMainTabActivity(getApplicationContext());
				finish();
			}
		}

		// Only a disconnect whose MAC matches this speaker counts; music stops and the SDK
		// connection to the speaker is dropped before the screen leaves.
		@Override
		public void onA2DPConnected(String mac, boolean isConnected) {// Disconnect
			if (mainPulse2Device!=null){
				if (isConnected == false
						&& mac.equalsIgnoreCase(mainPulse2Device.getDeviceMAC())) {
					MusicHelper.stopMusic();
					DeviceMgr.INSTANCE.getDeviceConnector(mainPulse2Device).disconnect(mainPulse2Device);
					MainTabActivity.backToMainTabActivity(getApplicationContext());
					finish();
				}
			}
		}

		@Override
		public void onNetworkEnabled(boolean enabled) {
		}
		
		@Override
		public void onLocationEnabled(boolean enabled) {
			if (!enabled){//location is turned off, jump out of app.
				MainTabActivity.backToMainTabActivity(getApplicationContext());
				finish();
			}
		}
	};

	/**
	 * Fades in and closes at once when there is no connected A2DP speaker. Otherwise it registers
	 * the speaker listener, the device observer and the media receiver, and resets the flags for
	 * this resume.
	 */
	@Override
	protected void onResume() {
		this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		super.onResume();
		
		Logger.d(TAG, "onResume mainPulse2Device: "+mainPulse2Device);
		// Without the speaker (none named in KEY_DEVICE_HOLDER) the screen closes as without A2DP.
		if (mainPulse2Device == null || !mainPulse2Device.isA2dpConnected()){//no speaker or a2dp connection is not ready, close the animation, back to Main Page.
			MainTabActivity.backToMainTabActivity(getApplicationContext());
			finish();
			return;
		}
		
		//Real-time update the speaker status
		DeviceMgr.INSTANCE.getDeviceController(mainPulse2Device).registerGlobalListener(deviceListener);
		DeviceMgr.INSTANCE.registerObserver(deviceMgrObserver);
		registerMediaButtonReceiver();
		
		bActivityPaused = false;
		// isAnimationLoaded goes false now and becomes true from a 0 ms post that runs after the
		// current main-loop work, so goBack ignores back presses until then.
		isAnimationLoaded = false;
		canReset2DefaultAnimation = true;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isAnimationLoaded = true;
			}
		}, 0);
	}
	
	/**
	 * Slides the tips up from -height to 0 over 500 ms by animating the bottom margin through
	 * MyViewWrapperOfBottomMargin; if the margin is already 0, the tips count as shown and it
	 * returns.
	 */
	private void showHandTipsAnimation() {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)tvTips.getLayoutParams();
		if(layoutParams.bottomMargin == 0)
			return;
		int[] bottomMargins = new int[] {-tvTips.getHeight(), 0};
		ObjectAnimator objectAnimator = ObjectAnimator.ofInt(new MyViewWrapperOfBottomMargin(tvTips), "bottomMargin", bottomMargins);
		objectAnimator.setDuration(500);
		objectAnimator.start();
	}
	
	/**
	 * Reverse slide from 0 to -height over 500 ms, where any negative margin counts as already
	 * hidden. Tapping the strip toggles between the two slides based on the sign of the margin.
	 */
	private void hideHandTipsAnimation() {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)tvTips.getLayoutParams();
		if(layoutParams.bottomMargin < 0)
			return;
		int[] bottomMargins = new int[] {0, -tvTips.getHeight()};
		ObjectAnimator objectAnimator = ObjectAnimator.ofInt(new MyViewWrapperOfBottomMargin(tvTips), "bottomMargin", bottomMargins);
		objectAnimator.setDuration(500);
		objectAnimator.start();
	}

	/**
	 * Handles the views registered with this listener. The close button stops music and goes back,
	 * and the three feature buttons move the guide on from step 2 and open their dialogs. The
	 * guide overlays, the effect strip and the play row each move the guide on from the step they
	 * belong to.
	 */
	@Override
	public void onClick(View v) {
		if(v == llHandTips) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)tvTips.getLayoutParams();
			if(layoutParams.bottomMargin < 0)
				showHandTipsAnimation();
			else 
				hideHandTipsAnimation();
		}
		else if(v == ivClose) {
			MusicHelper.stopMusic();
			goBack();
		}
		else if(v == ivShakeDevice) {
			if (cur_puse2_guide_step == 2)
				showPuse2Guide3();
			
			DialogFragmentHelper.showShakeDeviceDialogFragment(this);
		}
		else if(v == ivSoundDevice) {
			if (cur_puse2_guide_step == 2)
				showPuse2Guide3();
			
			DialogFragmentHelper.showBlowDeviceDialogFragment(this);
		}
		else if(v == ivCaptureColor) {
			if (cur_puse2_guide_step == 2)
				showPuse2Guide3();
			
			DialogFragmentHelper.showCaptureColorDialogFragment(this);
		}else if(v == flTutorial_title_bar) {
			if (cur_puse2_guide_step == 3)
				showPuse2Guide4();
			else if (cur_puse2_guide_step == 4)
				hidePuse2Guide();
		}else if(v == flTutorial_light_theme) {
			if (cur_puse2_guide_step == 2)
				showPuse2Guide3();
			else if (cur_puse2_guide_step == 3)
				showPuse2Guide4();
			else if (cur_puse2_guide_step == 4)
				hidePuse2Guide();
		}else if(v == flTutorial_1_top || v == llEffectList) {
			if (cur_puse2_guide_step == 1)
				showPuse2Guide2();
		}else if(v == flTutorial_2_top || v == llPlayWithPulse2) {
			if (cur_puse2_guide_step == 2)
				showPuse2Guide3();
		}else if(v == flTutorial_3_4_bottom) {
			if (cur_puse2_guide_step == 3)
				showPuse2Guide4();
			else if (cur_puse2_guide_step == 4)
				hidePuse2Guide();
		}
	}

	/**
	 * Acts only on successful messages from this speaker, matched by MAC. A pattern report replays
	 * the device's pattern id through preSwitchAnimation, intensity levels refresh
	 * musicBandValues, and a colour-sniff result is pushed to the native canvas on the GL thread;
	 * failures and other speakers are ignored.
	 */
	private void doProcessMsg(HmDevice device, StatusCode code, BaseMessage msg){
		if (code == StatusCode.STATUS_SUCCESS) {
			if(mainPulse2Device.getDeviceMAC().equalsIgnoreCase(device.getDeviceMAC())) {
					if (msg.getMsgID() == MessageID.RET_LED_PATTERN_INFO) {
						final byte id = mainPulse2Device.getLedPatternId();
						preSwitchAnimation(id);
					}else if(msg.getMsgID() == MessageID.LED_INTENSITY_LEVEL){
						setAnimationMusicMode(new int[]{mainPulse2Device.getHighPitch(), mainPulse2Device.getAlto(), mainPulse2Device.getBass(), mainPulse2Device.getWaveform()});
					}else if(msg.getMsgID() == MessageID.LED_COLOR_SNIFFER && mGLSurfaceView != null){
						// native animation calls run on the GL thread
						final int color = mainPulse2Device.getCanvasColor();
						mGLSurfaceView.queueEvent(new Runnable() {
							@Override
							public void run() {
								setCanvasChangeColor(color);
							}
						});
					}
			}
		}
	}

	/**
	 * Posts its work to the UI thread because it changes views. While Hourglass is current and id
	 * 8 arrives, it only retimes the hourglass: animationLevel 0, 1, 2 and 3 give 60, 180, 300 and
	 * 600 seconds, and any other level keeps 60. Otherwise it switches animation and scrolls the
	 * strip to animIndex times item width, so index 3 at width 200 scrolls to 600.
	 */
	private void preSwitchAnimation(final int animId){
		runOnUiThread(new Runnable() {
			@Override public void run() {
				if(curAnimType.equalsIgnoreCase("Hourglass") && 
						animId == 8) {
					int totalSeconds = 60;
					switch (animationLevel) {
					case 0:
						totalSeconds = 60;
						break;
					case 1:
						totalSeconds = 60*3;
						break;
					case 2:
						totalSeconds = 60*5;
						break;
					case 3:
						totalSeconds = 60*10;
						break;
					default:
						break;
					}
					setHourglassTime(animationLevel, totalSeconds);
				}
				else {
					switchAnimation(animId);
					for (int k = 0; k < llEffectList.getChildCount(); k++) {
						UCAnimationItem uc = (UCAnimationItem) llEffectList.getChildAt(k);
						if (uc.animId == animId) {
							int offset = uc.animIndex * uc.getWidth();
							hsvEffectList.scrollTo(offset, 0);
							break;
						}
					}
				}
			}
		});
	}
}
