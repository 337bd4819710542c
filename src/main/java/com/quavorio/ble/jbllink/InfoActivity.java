/*
 * Shows the info screen: the app version, links to the EULA, open-source notices and a privacy
 * page, a tutorial entry, and an optional ambient sounds item that downloads a sound archive. On
 * creation a background thread reads the sound index XML and stores the first item's URL in
 * soundUrl. Tapping the ambient item, or resuming with needsReload set, passes a URL to
 * startDownload, which sets the static downloading flag and runs downloadSounds on a new thread.
 * downloadSounds sends every view change back to the UI through handler. The archive is saved as a
 * temporary zip, renamed, checked by checkZipEntries and unpacked into the music folder.
 */
package com.quavorio.ble.jbllink;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavorio.ble.jbllink.controls.NumberCircleProgressBar;
import com.quavorio.ble.jbllink.business.LinkedDeviceControl;
import com.quavorio.ble.jbllink.business.Pulse2MusicModel_XMLContentHandler;
import com.quavorio.ble.jbllink.io.FileHelper;
import com.quavorio.ble.jbllink.models.Pulse2MusicModel;
import com.quavorio.ble.jbllink.network.NetworkStreamHelper;
import com.quavorio.ble.jbllink.pulse2.MyViewAnimation;
import com.quavorio.ble.jbllink.utils.MyUIHelper;
import com.quavorio.ble.jbllink.utils.DimenUtils;
import com.quavorio.ble.jbllink.utils.UIHelper;
import com.quavorio.ble.jbllink.utils.ZipUtils;
import com.quavorio.jblconnectplus.core.log.DebugLog;
import com.quavorio.jblconnectplus.logging.AppLogger;
import com.quavorio.jblconnectplus.helpers.DeviceImages2;
import com.quavorio.jbl.portable.ui.activities.EulaActivity;
import com.quavorio.jbl.portable.ui.activities.OpenSourceActivity;
import com.quavorio.jbl.portable.ui.activities.PrivacyWebActivity;
import com.quavorio.legallib.LegalConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import legal.LegalLinkHelper;

public class InfoActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = InfoActivity.class.getSimpleName();
	/**
	 * Set in onCreate to the most recently created instance.
	 */
	public static InfoActivity current;
	/**
	 * When true, the next onResume fetches the sound index again and starts a download with its
	 * URL, then clears the flag.
	 */
	public static boolean needsReload = false;
	public static final String SOUND_INDEX_URL = "https://storage.vendor.example/Pulse2/sound/sound_files_index.xml";
	public static final String TEST_SOUND_INDEX_URL = "https://storage.vendor.example/Testing/Pulse2/sound/sound_files_index.xml";
	/**
	 * Static, so it spans instances. It makes startDownload refuse a second concurrent download
	 * and is cleared on completion, on failure and in onBackPressed.
	 */
	static boolean downloading = false;
	/**
	 * Read by showSpeakerDisconnectDialogFragment to choose between finishing and starting
	 * discovery.
	 */
	boolean paused;

	LinearLayout tutorialLayout, ambientLayout;
	ImageView placeholderIcon, tutorialIcon, ambientIcon;

	NumberCircleProgressBar ambientProgress;
	FrameLayout ambientFrame;
	TextView ambientText, versionText;

	/**
	 * Stays empty until the index fetch in onCreate finds a non-empty URL. While it is empty,
	 * tapping the ambient item does nothing because startDownload returns early.
	 */
	String soundUrl;
	final String fileExtension;

	String tmpZipPath;
	String zipPath ;
	String wavePath;
	
	public InfoActivity() {
		soundUrl = "";
		fileExtension = ".mp3";
		tmpZipPath = AppConfigHelper.AppMusicPath + "/music_tmp.zip";
		zipPath = AppConfigHelper.AppMusicPath + "/music.zip";
		// "Wave".toLowerCase() yields "wave", so this is the music folder plus "/wave.mp3". If
		// this file exists, initView hides the ambient item.
		wavePath = AppConfigHelper.AppMusicPath + "/" + "Wave".toLowerCase() + ".mp3";
	}
	/**
	 * Runs on the thread that created the activity. For what == 0 it calls startDownload, which
	 * touches views, with the URL carried in msg.obj.
	 */
	Handler messageHandler = new Handler()
	{
        @Override
        public void handleMessage(Message msg) 
        {
            if(msg.what == 0)
            {
            	String url = (String)msg.obj;
				startDownload(url);
            }
        }
    };

	private TextView openButton;
	private TextView eulaText;
	private TextView privacyText;


	private void startDownload(final String url) {

		// A null or empty URL, or a download already running, makes this a no-op, so the progress
		// view appears only when a download really starts.
		if (downloading || TextUtils.isEmpty(url)) return;
		downloading = true;

		ambientProgress.setVisibility(View.VISIBLE);
		ambientIcon.setVisibility(View.GONE);
		ambientProgress.setProgressTextColor(Color.WHITE);

		// Network and unzip work stay off the UI thread; downloadSounds posts each view change
		// back through handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadSounds(url);
			}
		}).start();
	}

	Handler handler = new Handler();

	private void downloadSounds(final String url) {
		downloading = true;

		// Old files are cleared only when a finished zip exists, so a leftover temp file on its
		// own is not deleted here.
		if (FileHelper.IsFileExit(zipPath)) {
			FileHelper.DeleteFile(tmpZipPath, false);
			FileHelper.DeleteFile(zipPath, false);
		}

		try {
			if (url != null && !url.equals("")) {
				NetworkStreamHelper.DownloadFile(url, tmpZipPath, new MyAction() {

					@Override
					public <T> void OnAction(T max, T progress) {

						// Both values arrive as the generic T and are converted through their
						// string form; for example, max 2048 and progress 512 give a 512/2048
						// update.
						int total = Integer.valueOf(max.toString());
						// Stored in a field because the posted runnable reads it later, when it
						// may already hold a newer value.
						InfoActivity.this.progress = Integer.valueOf(progress.toString());
						DebugLog.log(TAG + " " + InfoActivity.this.progress + "/" + total);
						
						handler.post(new Runnable() {
							
							@Override
							public void run() {

								// The maximum is updated only when it differs, so the bar's range
								// follows the total reported by the downloader.
								if (total != ambientProgress.getMax()) {
									ambientProgress.setMax(total);
								}
								ambientProgress.setProgress(InfoActivity.this.progress);
							}
						});
					}
				}, new MyAction() {

					@Override
					public void OnAction() {
						downloading = false;
						// In the completion callback the temp file is renamed to music.zip before
						// it is checked and unpacked into the music folder.
						FileHelper.MoveFile(tmpZipPath, zipPath);

						String fullSoundPath = AppConfigHelper.AppMusicPath;
						try {
							checkZipEntries(zipPath, fullSoundPath);
							ZipUtils.unzip(zipPath, fullSoundPath);
						} catch (Exception e) {
							// If the check or the unzip throws, both zip files are deleted and the
							// icon comes back, leaving the ambient item visible so it can be
							// tapped again.
							FileHelper.DeleteFile(tmpZipPath, false);
							FileHelper.DeleteFile(zipPath, false);
							e.printStackTrace();
							handler.post(new Runnable() {

								@Override
								public void run() {
									ambientProgress.setVisibility(View.GONE);
									ambientIcon.setVisibility(View.VISIBLE);
								}
							});
							return;
						} 

						handler.post(new Runnable() {

							@Override
							public void run() {
								ambientProgress.setVisibility(View.GONE);
								ambientIcon.setVisibility(View.VISIBLE);
								// On success the item fades out over 500 ms and is then set to
								// GONE.
								MyViewAnimation.fadeOut(ambientLayout, 500, new MyAction() {
									
									@Override
									public void OnAction() {
										ambientLayout.setVisibility(View.GONE);

									}
								});
							}
						});
					}
				});
			}	
		} catch (Exception e) {
			// Errors thrown while starting the download delete the files, clear the flag and
			// restore the icon, as the completion failure path does.
			e.printStackTrace();
			FileHelper.DeleteFile(tmpZipPath, false);
			FileHelper.DeleteFile(zipPath, false);
		
			downloading = false;
			handler.post(new Runnable() {

				@Override
				public void run() {
					ambientProgress.setVisibility(View.GONE);
					ambientIcon.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	/**
	 * Opens the archive and resolves every entry name against the canonical destination. Any entry
	 * whose canonical path is neither the destination itself nor inside it throws IOException
	 * before unzip runs. Example: with destination /music, "../x.mp3" resolves to /x.mp3 and is
	 * rejected, while "a/wave.mp3" becomes /music/a/wave.mp3 and passes.
	 */
	private static void checkZipEntries(String zipFile, String destDir) throws IOException {
		File base = new File(destDir).getCanonicalFile();
		String basePath = base.getPath();
		// Matching against the path plus a separator stops a sibling folder such as /music2/a from
		// passing the prefix /music.
		String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		ZipFile zip = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				String name = entries.nextElement().getName();
				String target = new File(base, name).getCanonicalPath();
				if (!target.equals(basePath) && !target.startsWith(basePrefix)) {
					throw new IOException("Zip entry outside target folder: " + name);
				}
			}
		} finally {
			// Closed in finally so the file is released whether or not an entry was rejected.
			zip.close();
		}
	}

	/**
	 * Parses the index XML directly from SOUND_INDEX_URL with the SAX handler and returns the
	 * first model's musicUrl. It returns null if parsing fails and an empty string if the list is
	 * null or empty; both callers treat either result as no URL.
	 */
	private String fetchSoundIndexUrl(){
		Pulse2MusicModel_XMLContentHandler rssHandler = new Pulse2MusicModel_XMLContentHandler();
		try{
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            SAXParser saxParser = saxParserFactory.newSAXParser();
            saxParser.parse(SOUND_INDEX_URL, rssHandler);
		} catch (Exception err) {
            DebugLog.log(TAG + " InfoActivity------" +err);
            return null;
        }

        ArrayList<Pulse2MusicModel> items = rssHandler.getPulse2MusicModelList();
        if (items != null && !items.isEmpty()) {
            return items.get(0).musicUrl;    
        }

        return "";
	}

	private void initView() {

		tutorialLayout = (LinearLayout) findViewById(R.id.llTutorial);
		ambientLayout = (LinearLayout) findViewById(R.id.llAmbientSounds);

		tutorialIcon = (ImageView) findViewById(R.id.ivTutorial);
		ambientIcon = (ImageView) findViewById(R.id.ivAmbientSounds);

		ambientProgress = (NumberCircleProgressBar) findViewById(R.id.ncpAmbientSounds);
		// The range starts at 0 to 100; downloadSounds replaces the maximum with the real total.
		ambientProgress.initNumberCircleProgressBar(100, 0, true, 40, 0, Color.argb(100, 0xFF, 0xFF, 0xFF), 0, DimenUtils.dpToPx(this, 23), NumberCircleProgressBar.NumberCircleProgressBarFillMode.rotate);

		ambientFrame = (FrameLayout) findViewById(R.id.flAmbientSounds);
		ambientText = (TextView) findViewById(R.id.tvAmbientSounds);
		

		
		tutorialLayout.setOnClickListener(this);
		ambientLayout.setOnClickListener(this);
		
		versionText = (TextView) findViewById(R.id.tvAppVersion);
		versionText.setText(getString(R.string.app_version) + ": " + UIHelper.getAppVersionName(this));
		// Text sizing and ambient visibility are applied only when MainActivity has an instance
		// and a locale with a language; otherwise the layout keeps its defaults.
		if(MainActivity.instance!=null){
			if(MainActivity.currentLocale!=null&&MainActivity.currentLocale.getLanguage()!=null){
				// Text size depends on the language: German and Spanish get 20sp, Korean and Dutch
				// 18sp, and all others 24sp.
				if(MainActivity.currentLocale.getLanguage().equalsIgnoreCase("de")||MainActivity.currentLocale.getLanguage().equalsIgnoreCase("es")){
					ambientText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				}else if(MainActivity.currentLocale.getLanguage().equalsIgnoreCase("ko")||MainActivity.currentLocale.getLanguage().equalsIgnoreCase("nl")){
					ambientText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				}else{
					ambientText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
				}
				// The ambient item is offered only when ambient is enabled, a main device is known
				// and its PID is a Pulse 2 device, and only while the wave file is missing.
				if(LinkedDeviceControl.Instance.ambientEnabled && MainActivity.mainDeviceModel!=null && MyUIHelper.isPulse2Device(MainActivity.mainDeviceModel.devInfo.PID)){
					
					//check if the wave exists. if not - set visible
					if (FileHelper.IsFileExit(wavePath)) {
						ambientLayout.setVisibility(View.GONE); //hide ambient layout
					}else{
						ambientLayout.setVisibility(View.VISIBLE); //show ambient layout
					}
				} else{
					ambientLayout.setVisibility(View.GONE); //hide ambient layout
				}
				
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Clears the static flag so that it does not carry over to a later instance.
		downloading = false;
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view == tutorialLayout) {
			TutorialActivity.fromInfoActivity = true;
			MyUIHelper.showActivity(TutorialActivity.class);
		} else if (view == ambientLayout) {

			// Uses whatever the index fetch in onCreate has stored so far; an empty soundUrl makes
			// this a no-op.
			startDownload(soundUrl);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		eulaText = (TextView) findViewById(R.id.eula_text);
		TextPaint paint = eulaText.getPaint();
		paint.setColor(getResources().getColor(R.color.white));
		paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
		eulaText.setOnClickListener(eulaListener);

		openButton = (TextView) findViewById(R.id.open_btn);
		TextPaint paint2 = openButton.getPaint();
		paint2.setColor(getResources().getColor(R.color.white));
		paint2.setFlags(Paint.UNDERLINE_TEXT_FLAG);
		openButton.setOnClickListener(openSourceListener);

		privacyText = (TextView) findViewById(R.id.privacy_text);
		TextPaint paint3 = privacyText.getPaint();
		paint3.setColor(getResources().getColor(R.color.white));
		paint3.setFlags(Paint.UNDERLINE_TEXT_FLAG);
		privacyText.setOnClickListener(privacyListener);
		current = this;
		BaseActivity.CurrentBaseActivity = this;

		// The index fetch runs on its own thread; initView below runs without waiting for it.
		new Thread() {

			@Override
			public void run() {

				String url = fetchSoundIndexUrl();
				if (!TextUtils.isEmpty(url)) {
					soundUrl = url;
				}
			}
		}.start();

		initView();
	}

	@Override
	protected void onPause() {
		paused = true;
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		super.onPause();

	}

	@Override
	protected void onResume() {
		paused = false;
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		MyApplication.currentActivity = this;
		// The URL goes through messageHandler so that startDownload runs on the UI thread. The
		// flag is cleared right away, not when the fetch finishes.
		if (needsReload) {
			
			new Thread() {

				@Override
				public void run() {

					String url = fetchSoundIndexUrl();
					if (!TextUtils.isEmpty(url)) {
						
						Message msg = new Message();
						msg.what = 0;
						msg.obj = url;
						messageHandler.sendMessage(msg);
					}
				}
			}.start();
			needsReload = false;
		}
		super.onResume();
	}

	/**
	 * While paused, finishes itself and any running Pulse2AnimationActivity. While visible, logs
	 * and starts discovery through DeviceImages2 instead.
	 */
	public void showSpeakerDisconnectDialogFragment() {


		if (paused) {

			if (Pulse2AnimationActivity.Instance != null) {
				Pulse2AnimationActivity.Instance.finish();
			}

			finish();
		} else {
			AppLogger.info(TAG + " showSpeakerDisconnectDialogFragment");

			AppLogger.info(TAG + "  start DiscoveryActivity");

			DeviceImages2.startDiscovery(this);
		}
	}

	private View.OnClickListener openSourceListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(InfoActivity.this, OpenSourceActivity.class);
			startActivity(intent);

		}
	};

	private View.OnClickListener eulaListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(InfoActivity.this, EulaActivity.class);
			startActivity(intent);

		}
	};
	
	private View.OnClickListener privacyListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The privacy URL is resolved for the current locale. With no URL the tap is ignored;
			// otherwise the URL is passed to PrivacyWebActivity under "KEY_PRIVACY_URL".
			String url = LegalLinkHelper.INSTANCE.getUrl(InfoActivity.this, LegalConfig.Type.PRIVACY, getResources().getConfiguration().locale);
			if (TextUtils.isEmpty(url)) {
				return;
			}
			Intent intent = new Intent(InfoActivity.this, PrivacyWebActivity.class);
			intent.putExtra("KEY_PRIVACY_URL", url);
			startActivity(intent);

		}
	};

	/**
	 * Latest progress count, written by the download thread and read by the posted UI runnables.
	 */
	int progress = 0;
}
