/*
 * Splash screen that shows either a one-time intro video or a static layout, then routes to the
 * legal page or to the main tab. On the video path, afterWelcomeScreen is reached from the
 * player's completion or error listener; on the static path, it is called after one second.
 * afterWelcomeScreen retries every 500 ms until the application reports that its local config is
 * loaded, then starts the next activity and finishes itself. Meanwhile onCreate clears a stored
 * OTA-kill record and warms two color caches off the main thread.
 */
package com.quavorio.jbl.portable;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.quavorio.firebase.FbAwsAnalyticsManager;
import com.quavorio.jbl.portable.storage.JBLConnectPreferences;
import com.quavorio.jbl.portable.ui.activities.LegalInformationActivity;
import com.quavorio.jbl.portable.ui.activities.maintab.MainTabActivity;
import com.quavorio.jbl.portable.utils.BitmapColorUtil;
import com.quavorio.jbl.portable.utils.CardColorUtil;
import com.quavorio.jbl.portable.utils.ScreenUtil;
import com.quavorio.jbl.portable.utils.UiUtils;
import com.quavorio.legallib.LegalManager;
import com.quavorio.log.Logger;
import com.ralteto.awsdataanalysisilib.imp.BaseDataAnalyticManager;

public class WelcomeActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    private static final String TAG = WelcomeActivity.class.getSimpleName();
    boolean isVideoPlayCompleted = false;
    private MediaPlayer mMediaPlayer;
    /**
     * True only between onPause and onResume while a player exists, so onResume restarts only
     * playback that it paused.
     */
    boolean isPaused;
    public static final String FIRST_PLAY_VIDEO = "FIRST_PLAY_VIDEO";
    private SurfaceView mVideoHolder;
    private ImageView mPreviewImage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before any content is set, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        String langLocal = UiUtils.getAppSettingLanguage(this);
        if (!TextUtils.isEmpty(langLocal)) {
            UiUtils.changeLanguage(this, langLocal);
        } else {
            String langLocalSys = UiUtils.getCurrentLanguage(this);
            UiUtils.changeLanguage(this, langLocalSys, false);
        }
        // When this activity is not the root of its task, it finishes at once, so the splash does
        // not open on top of screens that are already running.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        ScreenUtil.setStatusBarColor(this, getWindow(), ContextCompat.getColor(this, R.color.orange_dark_FF5201), false);

        // The stored flag defaults to true, so only the first launch plays the video; it is
        // cleared right after the player is set up, before playback ends.
        if (JBLConnectPreferences.getFirstTimeLaunchBoolean(FIRST_PLAY_VIDEO, this, true)) {

            setContentView(R.layout.activity_welcome_video);
            mVideoHolder = findViewById(R.id.surface_view);
            mPreviewImage = findViewById(R.id.previewImage);

            mMediaPlayer = new MediaPlayer();
            SurfaceHolder holder = mVideoHolder.getHolder();
            holder.addCallback(this);
            showFirstLaunchTips(holder);
            JBLConnectPreferences.setFirstTimeLaunchBoolean(FIRST_PLAY_VIDEO, false, this);
        } else {
            setContentView(R.layout.activity_welcome);
            // A Handler created on the main thread runs afterWelcomeScreen on it after 1000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    afterWelcomeScreen();
                }
            }, 1000);
        }

        String collectedOTAInfo = JBLConnectPreferences.getAnalyticsOTAMac("Kill_App_In_OTA_Process", this, "");
        if(!TextUtils.isEmpty(collectedOTAInfo)){
            // The record format is "count&mac"; only a value with exactly two parts is cleared,
            // and a non-numeric count makes Integer.parseInt throw.
            String []tmp = collectedOTAInfo.split("&");
            if (tmp.length == 2) {
                int diedTimes = Integer.parseInt(tmp[0]);
                String mac = tmp[1];
                JBLConnectPreferences.setAnalyticsOTAMac("Kill_App_In_OTA_Process", WelcomeActivity.this, "");
            }
        }

        // The cache warm-up runs on AsyncTask's background executor, off the main thread, so it
        // does not hold up the splash.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                CardColorUtil.getInstance().initMap();
                BitmapColorUtil.getInstance().initFromLocal(WelcomeActivity.this);
            }
        });
    }

    /**
     * Plays the bundled raw video through mMediaPlayer on the given holder; prepareAsync returns
     * at once, and the listeners attached after it carry the flow forward.
     */
    private void showFirstLaunchTips(SurfaceHolder holder) {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
        }
        Uri video;
        video = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.welcome_splash);
        try {
            mMediaPlayer.setDataSource(this, video);
            try {
                // surfaceCreated sets the display again once the surface exists, which covers an
                // early call here.
                mMediaPlayer.setDisplay(holder);
            } catch (IllegalArgumentException e) {
                // 如果holder为空会异常
            }
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    mMediaPlayer.start();
                    // The preview image stays up until playback has started, so the surface is
                    // never shown blank.
                    mPreviewImage.setVisibility(View.GONE);
                    mVideoHolder.setVisibility(View.VISIBLE);
                }
            });

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    isVideoPlayCompleted = true;
                    Logger.d(TAG, "mMediaPlayer onCompletion afterWelcomeScreen called ");
                    afterWelcomeScreen();
                }
            });

            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    isVideoPlayCompleted = true;
                    Logger.d(TAG, "mMediaPlayer onError afterWelcomeScreen called ");
                    afterWelcomeScreen();
                    // Returning true marks the error as handled, so the completion listener is not
                    // called as well and afterWelcomeScreen runs once on this path.
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retries every 500 ms until JBLConnectBaseApplication.isLocalConfigInitialized is true; for
     * example, if the flag rises 1.2 s after the first call, navigation happens on the third
     * retry. After that, the legal page is opened when LegalManager reports a newer version,
     * otherwise the main tab.
     */
    private void afterWelcomeScreen() {
        Logger.d(TAG, "afterWelcomeScreen called ");
        if (JBLConnectBaseApplication.isLocalConfigInitialized()) {
            if(LegalManager.INSTANCE.isNewVersionAvailable(this)) {
                Logger.d(TAG, "goLegalInfoPage");
                goLegalInfoPage();
            }else {
                Logger.d(TAG, "goProductListPage");
                goProductListPage();
            }
            // The transition applies to the activity just started, so it follows startActivity and
            // comes before finish.
            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
            finish();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "inside run afterWelcomeScreen");
                    afterWelcomeScreen();
                }
            }, 500);
        }
    }

    private void goProductListPage() {
        // AWS analytics is initialised on the main tab paths (here and on the legal consent's accept).
        FbAwsAnalyticsManager.initAWSLib(getApplicationContext(), BaseDataAnalyticManager.SOURCE.SMART_AUDIO);
        Intent it = new Intent(this, MainTabActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(it);
    }

    private void goLegalInfoPage() {

        Intent it = new Intent(this, LegalInformationActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(it);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            isPaused = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMediaPlayer != null && isPaused) {
            mMediaPlayer.start();
            isPaused = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(surfaceHolder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }
}
