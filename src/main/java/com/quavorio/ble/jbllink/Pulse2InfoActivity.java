/*
 * Builds the info screen: app version, links to open-source, EULA and privacy pages, a tutorial
 * entry, and an optional ambient sound pack download. On creation a worker thread reads a remote
 * XML index with SAX and stores the first entry's music URL in ambientSoundUrl. Tapping the
 * ambient row passes that URL to startDownload, which runs downloadAndExtract on another thread.
 * Progress and results return to the UI through mainHandler. A finished download is renamed from
 * the temporary zip to the final zip, unzipped into the music folder, and the row fades out. The
 * static downloading flag stops a second download from starting while one runs, and the static
 * pendingResume flag makes onResume fetch the index again and start a download through
 * messageHandler.
 */
package com.quavorio.ble.jbllink;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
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

import androidx.lifecycle.ViewModelProvider;

import com.quavorio.ble.jbllink.business.Pulse2MusicModel_XMLContentHandler;
import com.quavorio.ble.jbllink.controls.NumberCircleProgressBar;
import com.quavorio.ble.jbllink.io.FileHelper;
import com.quavorio.ble.jbllink.models.Pulse2MusicModel;
import com.quavorio.ble.jbllink.network.NetworkStreamHelper;
import com.quavorio.ble.jbllink.pulse2.AppConfigHelper;
import com.quavorio.ble.jbllink.pulse2.MyViewAnimation;
import com.quavorio.ble.jbllink.utils.DimenUtils;
import com.quavorio.ble.jbllink.utils.UIHelper;
import com.quavorio.ble.jbllink.utils.ZipUtils;
import com.quavorio.jbl.portable.BaseActivity;
import com.quavorio.jbl.portable.BaseViewModelFactory;
import com.quavorio.jbl.portable.utils.UiUtils;
import com.quavorio.jbl.portable.ui.activities.EulaActivity;
import com.quavorio.jbl.portable.ui.activities.OpenSourceActivity;
import com.quavorio.jbl.portable.ui.activities.PrivacyWebActivity;
import com.quavorio.legallib.LegalConfig;
import com.quavorio.log.LogHelper;
import com.quavorio.sdk.device.Pulse2Device;

import legal.LegalLinkHelper;

import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class Pulse2InfoActivity extends BaseActivity<Pulse2ViewModel> implements View.OnClickListener {
    private static final String TAG = Pulse2InfoActivity.class.getSimpleName();
    /**
     * Set true in onPause and false in onResume.
     */
    boolean paused;

    /**
     * Static and read once: when true, the next onResume of any instance refetches the index and
     * starts a download, then clears it.
     */
    public static boolean pendingResume = false;

    LinearLayout llTutorial;
    LinearLayout llAmbientSounds;
    ImageView ivTutorial;
    ImageView ivAmbientSounds;
    NumberCircleProgressBar progressBar;
    FrameLayout flAmbientSounds;
    TextView tvAmbientSounds, tvAppVersion;

    final String mp3Extension = ".mp3";
    /**
     * The download is written here first and only renamed to zipPath after the completion callback
     * runs, so zipPath never holds a partial transfer.
     */
    String tmpZipPath = AppConfigHelper.AppMusicPath + "/music_tmp.zip";
    String zipPath = AppConfigHelper.AppMusicPath + "/music.zip";
    /**
     * If this file exists, initView hides the ambient sounds row; it is built from the music
     * folder, the lowercased word and the mp3 extension.
     */
    String wavePath = AppConfigHelper.AppMusicPath + "/" + "Wave".toLowerCase() + mp3Extension;

    /**
     * Static, so it is shared by every instance of this screen; it is set before the worker thread
     * starts and cleared on completion, on a thrown exception, or on back press.
     */
    static boolean downloading = false;

    /**
     * Points at the most recently created instance; onDestroy clears it only if it still refers to
     * the one being destroyed.
     */
    public static Pulse2InfoActivity instance;

    private TextView openButton, eulaText, privacyText;
    /**
     * Created with the activity, so runnables posted here run on the main thread; worker threads
     * use it for every view change.
     */
    Handler mainHandler = new Handler();
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String url = (String) msg.obj;
                    startDownload(url);
                    break;
            }
        }
    };
    private View.OnClickListener openSourceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Pulse2InfoActivity.this, OpenSourceActivity.class);
            startActivity(intent);
        }
    };
    private View.OnClickListener eulaListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Pulse2InfoActivity.this, EulaActivity.class);
            startActivity(intent);
        }
    };
    private View.OnClickListener privacyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The privacy URL is looked up for the app's current language; when the lookup yields
            // null or empty, the tap does nothing.
            String langCode =UiUtils.getCurrentLanguage(Pulse2InfoActivity.this);
            Locale locale = new Locale(langCode, "", "");
            String latestKey = LegalLinkHelper.INSTANCE.getUrl(Pulse2InfoActivity.this, LegalConfig.Type.PRIVACY, locale);
            LogHelper.log(TAG, "url is " + latestKey);
            LogHelper.log(TAG, "Local is " + locale);
            if (TextUtils.isEmpty(latestKey)) {
                return;
            }
            Intent intent = new Intent(Pulse2InfoActivity.this, PrivacyWebActivity.class);
            intent.putExtra("KEY_PRIVACY_URL", latestKey);
            startActivity(intent);
        }
    };

    /**
     * Left empty, so anything delivered to this callback has no effect on the screen.
     */
    @Override
    public void onChanged(Object o) {
    }

    @SuppressLint({"ClickableViewAccessibility", "SourceLockedOrientationActivity"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language is applied before setContentView so the inflated layout picks up strings
        // for that locale.
        String langCode =UiUtils.getCurrentLanguage(Pulse2InfoActivity.this);
        UiUtils.changeLanguage(this, langCode);
        setContentView(R.layout.activity_pulse2_info);
        eulaText = findViewById(R.id.eula_text);
        TextPaint textPaint = eulaText.getPaint();
        textPaint.setColor(getResources().getColor(R.color.white));
        // setFlags replaces the whole flag set of the paint, leaving underline as the only flag.
        textPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        eulaText.setOnClickListener(eulaListener);
        openButton = findViewById(R.id.open_btn);
        TextPaint textPaint1 = openButton.getPaint();
        textPaint1.setColor(getResources().getColor(R.color.white));
        textPaint1.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        openButton.setOnClickListener(openSourceListener);
        privacyText = findViewById(R.id.privacy_text);
        TextPaint textPaint2 = privacyText.getPaint();
        textPaint2.setColor(getResources().getColor(R.color.white));
        textPaint2.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyText.setOnClickListener(privacyListener);
        instance = this;
        // The index fetch does network I/O, so it runs off the main thread; a null or empty result
        // leaves ambientSoundUrl unchanged at its previous value.
        new Thread() {
            @Override
            public void run() {
                String url = fetchSoundUrl();
                if (!TextUtils.isEmpty(url)) {
                    ambientSoundUrl = url;
                }
            }
        }.start();
        initView();
    }

    /**
     * Stays empty until the first fetch succeeds; an empty value makes startDownload return
     * without doing anything.
     */
    String ambientSoundUrl ="";
    int downloadProgress = 0;

    /**
     * Returns at once if a download is already running or the URL is empty; otherwise it sets the
     * flag on the calling thread before the worker starts, so a quick second tap is rejected.
     */
    private void startDownload(final String url) {
        if (downloading || TextUtils.isEmpty(url))
            return;
        downloading = true;
        progressBar.setVisibility(View.VISIBLE);
        ivAmbientSounds.setVisibility(View.GONE);
        progressBar.setProgressTextColor(Color.WHITE);
        Thread downloadThread = new Thread(new Runnable() {
            public void run() {
                downloadAndExtract(url);
            }
        });
        downloadThread.start();
    }

    /**
     * Runs on the worker thread; the remaining work and cleanup happen inside the callbacks passed
     * to DownloadFile.
     */
    private void downloadAndExtract(String url) {
        downloading = true;

        // Both files are removed only when a final zip from an earlier run exists; a lone stale
        // temporary file is left for the download to write over.
        if (FileHelper.IsFileExit(zipPath)) {
            FileHelper.DeleteFile(tmpZipPath, false);
            FileHelper.DeleteFile(zipPath, false);
        }

        try {
            if (url != null && !url.equals("")) {
                NetworkStreamHelper.DownloadFile(url, tmpZipPath, new MyAction() {
                    @Override
                    public <T> void OnAction(T max, T progress) {
                        // Both values arrive as a generic type and are parsed via toString, e.g.
                        // max 2048000 and progress 512000 show a quarter-filled bar.
                        int maxValue = Integer.valueOf(max.toString());
                        downloadProgress = Integer.valueOf(progress.toString());
                        LogHelper.log(TAG, " " + downloadProgress + "/" + maxValue);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The maximum is reset only when the reported total differs from
                                // the current one.
                                if (progressBar.getMax() != maxValue) {
                                    progressBar.setMax(maxValue);
                                }
                                progressBar.setProgress(downloadProgress);
                            }
                        });
                    }
                }, new MyAction() {
                    @Override
                    public void OnAction() {
                        // Cleared before the move and unzip, so another download may start while
                        // extraction is still running.
                        downloading = false;
                        FileHelper.MoveFile(tmpZipPath, zipPath);
                        String tempDirectory = AppConfigHelper.AppMusicPath;
                        try {
                            ZipUtils.unzip(zipPath, tempDirectory);
                        } catch (Exception e) {
                            // On an unzip failure both zips are deleted, the icon comes back and
                            // the method returns, so the row stays visible for a retry.
                            FileHelper.DeleteFile(tmpZipPath, false);
                            FileHelper.DeleteFile(zipPath, false);
                            e.printStackTrace();
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    ivAmbientSounds.setVisibility(View.VISIBLE);
                                }
                            });
                            return;
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                ivAmbientSounds.setVisibility(View.VISIBLE);
                                // After a 500 ms fade the row is set to GONE, so it no longer
                                // takes space or clicks.
                                MyViewAnimation.fadeOut(llAmbientSounds, 500, new MyAction() {
                                    @Override
                                    public void OnAction() {
                                        llAmbientSounds.setVisibility(View.GONE);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        } catch (final Exception e) {
            // Handles exceptions thrown by the DownloadFile call itself: partial files are
            // removed, the flag is reset and the icon returns.
            e.printStackTrace();
            FileHelper.DeleteFile(tmpZipPath, false);
            FileHelper.DeleteFile(zipPath, false);
            downloading = false;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    ivAmbientSounds.setVisibility(View.VISIBLE);
                }
            });
        }
    }


    /**
     * Returns null if creating or running the parser fails, an empty string if the index has no
     * entries, and otherwise the musicUrl of the first entry; callers treat null and empty alike
     * through TextUtils.isEmpty.
     */
    private String fetchSoundUrl() {
        String url = "https://storage.example/Pulse2/sound/sound_files_index.xml";

        SAXParserFactory factory;
        factory = SAXParserFactory.newInstance();

        SAXParser saxParser;

        Pulse2MusicModel_XMLContentHandler mySaxHandler = new Pulse2MusicModel_XMLContentHandler();

        ArrayList<Pulse2MusicModel> entries;
        try {
            saxParser = factory.newSAXParser();
            // This overload takes a URI string, so the parser opens and reads the remote document
            // itself and blocks until parsing ends.
            saxParser.parse(url, mySaxHandler);
        } catch (Exception e) {
            LogHelper.log(TAG, " InfoActivity------" + e);
            return null;
        }
        entries = mySaxHandler.getPulse2MusicModelList();
        if (entries != null && !entries.isEmpty())
            return entries.get(0).musicUrl;
        return "";
    }

    private void initView() {
        llTutorial = (LinearLayout) findViewById(R.id.llTutorial);
        llAmbientSounds = (LinearLayout) findViewById(R.id.llAmbientSounds);
        ivTutorial = (ImageView) findViewById(R.id.ivTutorial);
        ivAmbientSounds = (ImageView) findViewById(R.id.ivAmbientSounds);
        progressBar = (NumberCircleProgressBar) findViewById(R.id.ncpAmbientSounds);
        progressBar.initNumberCircleProgressBar(100, 0, true, 40, 0, Color.argb(100, 255, 255, 255), 0, DimenUtils.dpToPx(this, 23.0F), NumberCircleProgressBar.NumberCircleProgressBarFillMode.rotate);
        flAmbientSounds = (FrameLayout) findViewById(R.id.flAmbientSounds);
        tvAmbientSounds = (TextView) findViewById(R.id.tvAmbientSounds);
        llTutorial.setOnClickListener(this);
        llAmbientSounds.setOnClickListener(this);
        tvAppVersion = (TextView) findViewById(R.id.tvAppVersion);
        tvAppVersion.setText(getString(R.string.app_version) + ": " + UIHelper.getAppVersionName(getApplicationContext()));
        Configuration configuration = getResources().getConfiguration();
        Locale locale = configuration.locale;
        // Text size follows the language: 20sp for German or Spanish, 18sp for Korean or Dutch,
        // and 24sp for all others.
        if (locale.getLanguage().equalsIgnoreCase("de") || locale.getLanguage().equalsIgnoreCase("es")) {
            tvAmbientSounds.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        } else if (locale.getLanguage().equalsIgnoreCase("ko") || locale.getLanguage().equalsIgnoreCase("nl")) {
            tvAmbientSounds.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        } else {
            tvAmbientSounds.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        }
        // Shown only when mainDevice is non-null, connected and a Pulse2Device, and the wave file
        // is absent; e.g. a connected Pulse2 without that file shows the row, while any other
        // device hides it.
        llAmbientSounds.setVisibility(mainDevice != null && mainDevice.isConnected() && mainDevice instanceof Pulse2Device && !FileHelper.IsFileExit(wavePath) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected Pulse2ViewModel createViewModel() {
        // The view model is scoped to this activity's ViewModelStore and built by the shared
        // factory.
        return new ViewModelProvider(getViewModelStore(), BaseViewModelFactory.getInstance()).get(Pulse2ViewModel.class);
    }

    @Override
    public void onClick(View view) {
        if (view == llTutorial) {
            // The static flag is set before the tutorial starts so that screen can read where it
            // was opened from.
            TutorialActivity.fromInfoActivity = true;
            startActivity(new Intent(this, TutorialActivity.class));
        } else if (view == llAmbientSounds) {
            // Uses whatever URL the background fetch stored; if that fetch has not finished or
            // failed, the tap does nothing.
            startDownload(ambientSoundUrl);
        }
    }

    @Override
    protected void onPause() {
        paused = true;
        // The same fade pair is applied on both pause and resume so transitions in and out of this
        // screen look alike.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        super.onPause();
    }

    @Override
    protected void onResume() {
        paused = false;
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // The index is fetched again on a worker thread and the URL is handed to messageHandler,
        // so startDownload still runs on the main thread.
        if (pendingResume) {
            new Thread() {
                @Override
                public void run() {
                    String url = fetchSoundUrl();
                    if (!TextUtils.isEmpty(url)) {
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = url;
                        messageHandler.sendMessage(msg);
                    }
                }
            }.start();
            // Cleared right after the thread is started, not when the fetch ends, so a failed
            // fetch is not retried on later resumes.
            pendingResume = false;
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Resetting the shared flag lets a later instance start a new download.
        downloading = false;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced the static reference, so it is cleared only
        // when it still points to this one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
