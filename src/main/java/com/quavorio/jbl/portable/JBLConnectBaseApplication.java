/*
 * Sets up process-wide state when the app starts. onCreate registers a network callback, then
 * loads the bundled product, light-show and package configs into DeviceUtils and DeviceMgr. It
 * starts a background fetch of the CrossAuraCastConfig and begins the downloads for unsupported
 * hardware, app upgrade info, analytics PIDs and legal texts. The static localConfigInitialized
 * flag goes up once DeviceMgr has been initialised, and WelcomeActivity polls it through
 * isLocalConfigInitialized before leaving the splash screen. The cross-aura-cast JSON is cached in
 * shared preferences under the package name plus a suffix, and the network callback reruns the
 * fetch only while that cache is empty.
 */
package com.quavorio.jbl.portable;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.quavorio.jbl.portable.crashlog.CrashExceptionHandler;
import com.quavorio.jbl.portable.model.ProductAnalyticsInfo;
import com.quavorio.jbl.portable.parser.ProductAnalyticsParser;
import com.quavorio.jbl.portable.reskin.ActivityLifecycleMgr;
import com.quavorio.jbl.portable.storage.JBLConnectPreferences;
import com.quavorio.jbl.portable.storage.SPHelper;
import com.quavorio.jbl.portable.ui.activities.addProduct.parser.SupportDevicesParse;
import com.quavorio.jbl.portable.ui.activities.blacklist.UnSupportCodeConfigs;
import com.quavorio.jbl.portable.utils.AppUpgradeUtil;
import com.quavorio.jbl.portable.utils.AppUtils;
import com.quavorio.legallib.LegalManager;
import com.quavorio.log.Logger;
import com.quavorio.rating.RatingInAppMgr;
import com.quavorio.remote.config.RemoteConfig;
import com.quavorio.remote.config.RemoteConfigCallback;
import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.concurrent.BackgroundWorker;
import com.quavorio.sdk.message.LightPackageItem;
import com.quavorio.sdk.message.LightShowPackage;
import com.quavorio.sdk.setting.AppConfig;
import com.quavorio.sdk.setting.CrossAuraCastConfig;
import com.quavorio.sdk.setting.LightShowConfig;
import com.quavorio.sdk.setting.LightShowPackageConfig;
import com.quavorio.sdk.setting.ProductConfig;
import com.quavorio.sdk.utils.DeviceUtils;
import com.quavorio.sdk.utils.JsonUtil;
import com.quavorio.sdk.utils.NetworkUtil;
import com.quavorio.sdk.utils.StringUtility;
import com.quavorio.utils.SharePreferenceHelper;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;

/**
 * Application subclass, so there is one instance per process; its static fields hold the context
 * and the flags that other screens read without a reference to the instance.
 */
public class JBLConnectBaseApplication extends Application {
    private static final String TAG = "JBLConnectBaseApplication";

    /**
     * Set in onCreate to the application context; getAppContext and getJblAppContext both return
     * it, so they yield null if called before onCreate has run.
     */
    private static Context mContext;

    /**
     * Becomes true once DeviceMgr has been initialised with a product config, set by
     * initLocalConfig or by either Volley callback in doInitConfig; being atomic, a write from one
     * thread is visible to a reader on another.
     */
    private static AtomicBoolean localConfigInitialized = new AtomicBoolean(false);

    private LightShowConfig lightShowConfig;
    /**
     * Product list parsed from the bundled asset; doInitConfig replaces it only when a downloaded
     * config parses to a non-null object.
     */
    private ProductConfig localConfig;
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

    /**
     * Process-wide string with an empty default, touched here only through the static getter and
     * setter.
     */
    private static String dashboardDevice = "";

    public static String getDashboardDevice() {
        return dashboardDevice;
    }

    public static void setDashboardDevice(String dashboardDevice) {
        JBLConnectBaseApplication.dashboardDevice = dashboardDevice;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getMainActivity asks this manager for the top activity, so it is initialised before any
        // activity can start.
        ActivityLifecycleMgr.getInstance().init(this);
        // Stored before the helpers below call getAppContext or getJblAppContext, which would
        // otherwise return null.
        mContext = getApplicationContext();

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                // getNetworkCapabilities can return null if the network has already gone away,
                // hence the null check below.
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                if (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    Logger.i(TAG,"internet connected");

                    String crossAuraCastJSONStr = SharePreferenceHelper.INSTANCE.getString(JBLConnectBaseApplication.this, getPackageName() + "_CrossAuraCast_Config","");

                    // An empty cache means no downloaded config has been stored yet, so the fetch
                    // is retried now that the internet is reachable; once a remote copy is cached,
                    // later connections skip the download.
                    if(TextUtils.isEmpty(crossAuraCastJSONStr)) {
                        Logger.i(TAG,"internet connected fetching cross auracast json from cloud");
                        initCrossAuraCastConfig();
                    }
                }
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                super.onCapabilitiesChanged(network, capabilities);
                // The capabilities arrive as a parameter here, so no null check is needed; the
                // empty-cache test keeps repeated capability changes from refetching once a copy
                // is stored.
                if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    Logger.i(TAG,"internet connection changed");

                    String crossAuraCastJSONStr = SharePreferenceHelper.INSTANCE.getString(JBLConnectBaseApplication.this, getPackageName() + "_CrossAuraCast_Config","");

                    if(TextUtils.isEmpty(crossAuraCastJSONStr)) {
                        Logger.i(TAG,"internet connected fetching cross auracast json from cloud");
                        initCrossAuraCastConfig();
                    }
                }
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
            }
        });


        // Runs synchronously on the main thread and sets localConfigInitialized, so the flag is
        // normally up before the first activity polls it.
        initLocalConfig();
        // Fetched once at startup regardless of connectivity; the network callback above may start
        // another fetch if this one leaves the cache empty.
        initCrossAuraCastConfig();

        UnSupportCodeConfigs.Companion.requestUnsupportedDevices(getAppContext(), "https://appstorage.vendor-cloud.example/jbl_portable/hw_detect/v1/hw_detect_config.json");

        SupportDevicesParse.INSTANCE.init(getJblAppContext());

        // Only a callback is set here, and only after the legal terms were agreed: onSuccess hands
        // the RatingInAppAndroid2 remote string to RatingInAppMgr, and a failure is ignored.
        if (JBLConnectPreferences.getBoolean("legal_info_agreed", getApplicationContext())){
            RemoteConfig.getInstance().setCallback(new RemoteConfigCallback() {
                @Override
                public void onSuccess() {
                    RatingInAppMgr.getInstance().init(
                            getApplicationContext(),
                            null,
                            RemoteConfig.getInstance().getString("RatingInAppAndroid2"));
                }

                @Override
                public void onFailure() {

                }
            });
        }

        init();
    }

    /** The app's foreground activity (the newest one still alive), or null. */
    public Activity getMainActivity() {
        return ActivityLifecycleMgr.getInstance().getTopActivity();
    }

    public static Context getAppContext() {
        return mContext;
    }

    public static boolean isLocalConfigInitialized(){
        return localConfigInitialized.get();
    }


    /**
     * Starts the remaining startup work; the upgrade check is skipped when there is no network at
     * launch, while the app config, analytics download and legal setup are started either way.
     */
    private void init() {


        if (NetworkUtil.isNetworkConnected(getApplicationContext())){
            AppUpgradeUtil.startDownloadAppUpgradeInfo("https://storage.vendor.example/JBLConnectPlus/AppUpdateConfig/AppUpdateConfig_Product.xml");
        }

        initAppConfig();
        startDownloadAnalyticsConfig("https://appstorage.vendor-cloud.example/jbl_portable/app_configs/DAConfig_Product.xml");

        LegalManager.INSTANCE.init(
                getApplicationContext(),
                "https://storage.vendor.example/release/legal/android2/legal_global.json",
                "4.0.0");
        initAppLaunchSeqNum();

        // Clears the battery-health dismissal on each process start.
        JBLConnectPreferences.setBoolean("battery_health_status_closed", false,JBLConnectBaseApplication.this);


    }

    /**
     * Keeps a launch counter in preferences as "count:millis" and raises it once per process
     * start. Example: a stored "41:<time>" gives sequenceNum 41, which becomes 42 and is written
     * back with the current time. An empty value, or one that does not split into exactly two
     * parts on ':', counts as 0, so the next value is 1; a non-numeric count makes
     * Integer.parseInt throw.
     */
    private void initAppLaunchSeqNum() {

        int sequenceNum = 0;
        String sequenceNumTimestamp = "";
        Long currTimestamp = System.currentTimeMillis();

        //check for no entry in shared preference, may be its a fresh app launch
        //in case of fresh app launch add the entry into preference
        String appLaunchSeqNum = SPHelper.getString(getAppContext(), "KEY_APP_LAUNCH_SEQ_NUM_TIMESTAMP", "");
        Logger.d(TAG,"initAppLaunchSeqNum Sequence number from Preference is " + " "+appLaunchSeqNum);
        {
            //read the sequence number from preference
            if(appLaunchSeqNum.isEmpty()) {
                sequenceNum =  0;
            }
            else{
                String[] sp = appLaunchSeqNum.split(":");
                if(sp.length == 2) {
                    sequenceNum = Integer.parseInt(sp[0]);
                }
            }
            //reset sequence to 0 if it reaches the max_value
            if(sequenceNum == Integer.MAX_VALUE){
                sequenceNum = 0;
            }
            //increment the sequence number
            sequenceNum++;
            //create the formatted sequence number with timestamp
            sequenceNumTimestamp = new StringBuilder().append(sequenceNum).append(":").append(currTimestamp).toString();
            Logger.d(TAG,"initAppLaunchSeqNum : Its Fresh App Launch, so increment the app launch sequence number to " + sequenceNumTimestamp);
            //update the incremented the sequence number in preference
            SPHelper.putString(getAppContext(), "KEY_APP_LAUNCH_SEQ_NUM_TIMESTAMP",
                    sequenceNumTimestamp);

        }



    }


    /**
     * Parses the bundled AppConfig.json and overrides its two remote product config hosts before
     * publishing it to DeviceUtils; when the asset reads as empty, nothing is published.
     */
    private void initAppConfig() {

        String localConfig = StringUtility.readAssetsFile(this,"AppConfig.json");
        if (!TextUtils.isEmpty(localConfig)) {
            AppConfig appConfig = JsonUtil.getJson().fromJson(localConfig, AppConfig.class);
            String remoteConfigHost = "https://storage.vendor.example/release/portable/";
            appConfig.setRemoteProductConfigHost(remoteConfigHost);
            remoteConfigHost = "https://appstorage.vendor-cloud.example/jbl_portable/ota/";
            appConfig.setRemoteProductConfigHostNew(remoteConfigHost);
            DeviceUtils.setAppConfig(appConfig);
        }

    }

    /**
     * Downloads the cross-aura-cast support list on BackgroundWorker's executor and falls back to
     * the cached preference copy when the request yields nothing. A downloaded body is written to
     * the cache only after it parses to a non-null config. If the body fails to parse, the cached
     * copy is parsed instead. The config's host is set to the URL's directory before it is handed
     * to DeviceUtils.
     */
    private void initCrossAuraCastConfig() {
        BackgroundWorker.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String crossAuraCastRemoteConfigURL = "";


                // The SET_AURACAST_RC preference chooses between two hosted list URLs.
                if(JBLConnectPreferences.getBoolean("SET_AURACAST_RC", JBLConnectBaseApplication.this)){
                    crossAuraCastRemoteConfigURL = "https://appstorage-stage.vendor-cloud.example/cross_auracast/release_candidate/portable_support_list.json";
                } else {
                    crossAuraCastRemoteConfigURL = "https://appstorage.vendor-cloud.example/cross_auracast/portable_support_list.json";
                }


                // Returns the body as a string, so the download finishes before the next line; an
                // empty result sends the code to the cached copy.
                String remoteConfig = AppUtils.INSTANCE.request(crossAuraCastRemoteConfigURL);

                String crossAuraCastJSONStr = null;


                if(!TextUtils.isEmpty(remoteConfig)) {
                    crossAuraCastJSONStr = remoteConfig;
                } else {
                    crossAuraCastJSONStr = SharePreferenceHelper.INSTANCE.getString(JBLConnectBaseApplication.this, getPackageName() + "_CrossAuraCast_Config","");
                    if(TextUtils.isEmpty(crossAuraCastJSONStr)) {
                        crossAuraCastJSONStr = null;
                    }
                }

                if(!TextUtils.isEmpty(crossAuraCastJSONStr)) {

                    CrossAuraCastConfig crossAuraCastConfig = null;
                    try {
                        URL url = new URL(crossAuraCastRemoteConfigURL);
                        String host = url.toString();
                        // Cuts the file name off the URL, so "a/b/list.json" becomes "a/b"; the
                        // slash is added back when the host is set below.
                        host = host.substring(0, host.lastIndexOf("/"));

                        try {
                            crossAuraCastConfig = JsonUtil.getJson().fromJson(crossAuraCastJSONStr, CrossAuraCastConfig.class);
                            if (crossAuraCastConfig != null && !TextUtils.isEmpty(remoteConfig)) {
                                SharePreferenceHelper.INSTANCE.setString(JBLConnectBaseApplication.this, getPackageName() + "_CrossAuraCast_Config", remoteConfig);
                            }
                        } catch (JsonParseException e) {
                            // When the download was the bad input, this retries with the cached
                            // copy; when the cache itself was the input, the same text is parsed
                            // again, and if that fails too, the config stays null.
                            try {
                                crossAuraCastJSONStr = SharePreferenceHelper.INSTANCE.getString(JBLConnectBaseApplication.this, getPackageName() + "_CrossAuraCast_Config", "");
                                if(!TextUtils.isEmpty(crossAuraCastJSONStr)) {
                                    crossAuraCastConfig = JsonUtil.getJson().fromJson(crossAuraCastJSONStr, CrossAuraCastConfig.class);
                                }
                            }catch (JsonSyntaxException e2){
                                Logger.e(TAG, "Error parsing cross auracast data from preference :: " + e2.getMessage());
                            }

                            Logger.e(TAG, "Error parsing cross auracast data :: " + e.getMessage());
                        }


                        // A null config, from a failed parse or a body of "null", leaves
                        // DeviceUtils unchanged.
                        if (crossAuraCastConfig != null) {
                            crossAuraCastConfig.setCrossAuraCastHost(host + "/");
                            DeviceUtils.setCrossAuraCastConfig(crossAuraCastConfig);
                        }
                    }catch (MalformedURLException e){
                    }
                }
            }
        });
    }

    /**
     * Loads the bundled product list, light-show list and light-show package config, then
     * initialises DeviceMgr and raises localConfigInitialized. Each config is parsed only while
     * its field or its DeviceUtils slot is still null, so a second call reuses what is already
     * loaded. The product JSON is also stored under KEY_DEVICE_FEATURES_CONFIG in SPHelper.
     */
    private void initLocalConfig() {

        String deviceConfig = null;
        if (TextUtils.isEmpty(deviceConfig)){
            deviceConfig = StringUtility.readAssetsFile(this,"product_list_config.json");
        }

        SPHelper.putString(getApplicationContext(), "KEY_DEVICE_FEATURES_CONFIG", deviceConfig);


        if (localConfig == null) {
            localConfig = JsonUtil.getJson().fromJson(deviceConfig, ProductConfig.class);
        }

        if (lightShowConfig == null) {
            String lightShowConfig = StringUtility.readAssetsFile(this, "LightShowList.json");
            this.lightShowConfig = JsonUtil.getJson().fromJson(lightShowConfig, LightShowConfig.class);
            DeviceUtils.setSupportLightShowConfig(this.lightShowConfig);
        }

        if (DeviceUtils.getLightShowPackageConfig() == null) {
            String packageCfgJson = StringUtility.readAssetsFile(this, "LightShowPackageConfig.json");
            LightShowPackageConfig packageConfig = JsonUtil.getJson().fromJson(packageCfgJson, LightShowPackageConfig.class);
            DeviceUtils.setLightShowPackageConfig(packageConfig);
            // The global LightShowPackage and LightPackageItem lists are taken from the package
            // config entries for PID "2050"; if the asset cannot be parsed, packageConfig is null
            // and this call throws.
            LightShowPackage.Companion.setAllPackages(packageConfig.findPackageListByPid("2050"));
            LightPackageItem.Companion.setAllPatterns(packageConfig.findPatternListByPid("2050"));
        }

        DeviceMgr.INSTANCE.init(getApplicationContext(), localConfig);
        initBluetoothConfig();
        // Set last, after DeviceMgr and its AppConfig are in place, because WelcomeActivity waits
        // on this flag before navigating.
        localConfigInitialized.set(true);
    }

    /**
     * Loads the product config from a URL through Volley. A response that parses replaces
     * localConfig, while a parse failure or a network error keeps the current one. In every
     * callback DeviceMgr is initialised and localConfigInitialized is set, so anything waiting on
     * the flag is released even when the download fails.
     */
    private void doInitConfig(String url) {

        JsonObjectRequest deviceRequest = new JsonObjectRequest(Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String resp = response.toString();
                        ProductConfig productConfig = null;
                        try {
                            productConfig = JsonUtil.getJson().fromJson(resp, ProductConfig.class);
                        } catch (Exception ignore) {
                        }
                        if (productConfig != null) {
                            localConfig = productConfig;
                        }

                        DeviceMgr.INSTANCE.init(getApplicationContext(), localConfig);
                        initBluetoothConfig();
                        localConfigInitialized.set(true);

                        // On a parse failure this serialises the previous localConfig, so any
                        // successful response rewrites the cache.
                        SPHelper.putString(getApplicationContext(), "KEY_DEVICE_FEATURES_CONFIG", JsonUtil.getJson().toJson(localConfig));

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DeviceMgr.INSTANCE.init(getApplicationContext(), localConfig);
                        initBluetoothConfig();
                        localConfigInitialized.set(true);
                    }
                });
        deviceRequest.setShouldCache(true);
        // Each call builds a new request queue for this single request.
        Volley.newRequestQueue(getApplicationContext()).add(deviceRequest);
    }

    /**
     * Copies whatever AppConfig DeviceUtils holds at the moment of the call into DeviceMgr.
     */
    private void initBluetoothConfig() {
        DeviceMgr.INSTANCE.setAppConfig(DeviceUtils.getAppConfig());
    }

    /**
     * Downloads the analytics XML on BackgroundWorker's executor, SAX-parses it with
     * ProductAnalyticsParser and publishes the PID of each entry through
     * DeviceUtils.setSupportedAwsPIDs. Any failure (bad URL, I/O or parse) is logged and the
     * publish is skipped.
     */
    public void startDownloadAnalyticsConfig(String urlStr) {
        BackgroundWorker.getExecutor().execute(() -> {

            ProductAnalyticsParser productAnalyticsParser = new ProductAnalyticsParser();

            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                try {
                    // keep the remote XML from pulling in external entities
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (Exception ignore) {
                }
                SAXParser parser = factory.newSAXParser();
                URL url = new java.net.URL(urlStr);
                URLConnection c = url.openConnection();
                // try-with-resources closes the stream even when parsing throws.
                try (InputStream in = c.getInputStream()) {
                    parser.parse(in, productAnalyticsParser);
                }
                List<ProductAnalyticsInfo> list = productAnalyticsParser.getList();
                Logger.d("JBLConnectBaseApplication", list.toString());

                // Sized to the entry count; PIDs are kept in document order, duplicates included.
                ArrayList<String> supportedPossToPIDs = new ArrayList<>(list.size());
                for (ProductAnalyticsInfo info : list) {
                    supportedPossToPIDs.add(info.getPid());
                }
                Logger.d("JBLConnectBaseApplication", supportedPossToPIDs.toString());
                DeviceUtils.setSupportedAwsPIDs(supportedPossToPIDs);

            } catch (Exception e) {
                Logger.e(TAG, "", e);
            }
        });

    }

    /**
     * Lazily creates the app's crash handler.
     */
    private Thread.UncaughtExceptionHandler getUncaughtExceptionHandler() {
        // Cached after the first call, so CrashExceptionHandler.getInstance runs at most once per
        // application instance.
        if (uncaughtExceptionHandler == null) {
            uncaughtExceptionHandler = CrashExceptionHandler.getInstance(this);
        }
        return uncaughtExceptionHandler;
    }

    /**
     * Returns the same static context as getAppContext.
     */
    public static Context getJblAppContext() {
        return mContext;
    }
}
