/*
 * Routes app analytics from UI call sites to two sinks: Firebase Analytics and the singleton
 * HPDataAnalyticManager or SADataAnalyticManager. Each report method filters the device name with
 * LibUtils.getFilterDeviceName and fills a string map. It passes that map to logEvent or
 * logContentEvent and, for settings the manager tracks, records a numeric state in which toggles
 * use 2 for on and 1 for off. Only the Bundle overload of logEvent and reportScreenName call
 * FirebaseAnalytics directly. The static analyticsSource, set by initAWSLib, decides which manager
 * checkUploadInterval asks.
 */
package com.quavorio.firebase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quavorio.log.Logger;
import com.quavorio.utils.LibUtils;
import com.quavorio.utils.SharePreferenceHelper;
import com.ralteto.awsdataanalysisilib.api.IBaseDataAnalytics;
import com.ralteto.awsdataanalysisilib.api.IDataAnalyticsListener;
import com.ralteto.awsdataanalysisilib.imp.BaseDataAnalyticManager;
import com.ralteto.awsdataanalysisilib.imp.HPDataAnalyticManager;
import com.ralteto.awsdataanalysisilib.imp.SADataAnalyticManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import telnodex.model.RequestPayloadDataDeviceAnalytics;

/**
 * Every member is static and the class keeps no instance state, so the mutable fields below are
 * shared by the whole process.
 */
public class FbAwsAnalyticsManager {
    public static final String MODE = "mode";
    /**
     * reportEvent watches for this key so it can filter a caller-supplied device name; the literal
     * "device_name" used by the other report methods holds the same value.
     */
    public static final String DEVICENAME = "device_name";
    private static final String ACTION = "action";
    private static final String ACTION_SOURCE = "action_source";
    public static final String EVENT_KEY_SELECTED_THEME_NAME = "selected_theme_name";
    private static final String CATEGORY = "category";
    private static final String LABEL = "action_label";
    public static final String MUSIC_ON_TIME = "music_on_time";
    public static final String SILENT_TIME = "silent_time";
    public static final String TIMER = "timer";
    public static final String TAG = "FbAwsAnalyticsManager";
    public static boolean isShownUpdateAvailable;
    /**
     * This is the process-wide backend choice read by checkUploadInterval. It starts as HEADPHONE,
     * so before any initAWSLib call interval checks go to HPDataAnalyticManager.
     */
    public static BaseDataAnalyticManager.SOURCE analyticsSource = BaseDataAnalyticManager.SOURCE.HEADPHONE;

    /**
     * Resets analyticsSource to HEADPHONE as well as initialising the HP manager. Calling this
     * after the two-argument form with SMART_AUDIO therefore switches checkUploadInterval back to
     * the HP manager.
     */
    public static void initAWSLib(Context context){
        analyticsSource = BaseDataAnalyticManager.SOURCE.HEADPHONE;
        HPDataAnalyticManager.getInstance().init(context);
    }

    /**
     * Stores source before branching, so a SOURCE value other than HEADPHONE or SMART_AUDIO is
     * kept even though no manager is initialised. checkUploadInterval then treats such a value
     * like HEADPHONE, because its test singles out only SMART_AUDIO.
     */
    public static void initAWSLib(Context context, BaseDataAnalyticManager.SOURCE source){
        analyticsSource = source;
        if(BaseDataAnalyticManager.SOURCE.HEADPHONE == analyticsSource)
            HPDataAnalyticManager.getInstance().init(context);
        else if(BaseDataAnalyticManager.SOURCE.SMART_AUDIO == analyticsSource)
            SADataAnalyticManager.getInstance().init(context);
    }

    /**
     * Both last-upload getters query their own manager directly and ignore analyticsSource, so
     * each returns that manager's JSON whichever backend is currently selected.
     */
    public static String getAwsLastUploadedJson(){
        return HPDataAnalyticManager.getInstance().getLastUploadedJson();
    }

    public static String getSAAwsLastUploadedJson(){
        return SADataAnalyticManager.getInstance().getLastUploadedJson();
    }

    /**
     * Returns false without touching any manager when context is null. Otherwise the SA manager
     * answers only when analyticsSource is SMART_AUDIO, and the HP manager answers in every other
     * case, including a null source.
     */
    public static boolean checkUploadInterval(Context context) {
        if(null == context){
            return false;
        }else{
            if(BaseDataAnalyticManager.SOURCE.SMART_AUDIO == analyticsSource){
                return SADataAnalyticManager.getInstance().checkUploadInterval(context);
            }else{
                return HPDataAnalyticManager.getInstance().checkUploadInterval(context);
            }
        }
    }

    /**
     * Pushes the connected smart-audio device's identity into SADataAnalyticManager. An
     * unsupported device returns before setSupport, so the manager's support flag keeps whatever
     * an earlier call set; initCurrentDevice, by contrast, records false first.
     */
    public static void initCurrentSmartAudioDevice(AwsData myDevice){
        if(!myDevice.isSupport){
            Logger.d(TAG, "initCurrentDevice device is not support");
            return;
        }
        SADataAnalyticManager.getInstance().setSupport(myDevice.isSupport);
        Logger.d(TAG, "initCurrentDevice deviceName: " + myDevice.deviceName + ",myDevice.pid: " + myDevice.pid);
        // pid arrives as a hexadecimal string, for example "1f" becomes 31. There is no catch
        // here, so a non-hex or null pid throws NumberFormatException out of this method after
        // setSupport has already run.
        int pid =  Integer.parseInt(myDevice.pid, 16);
        Logger.d(TAG, "initCurrentDevice pid: " + pid);
        SADataAnalyticManager.getInstance().setCurDevice(myDevice.key,
                pid,myDevice.deviceName, myDevice.mid,
                myDevice.midName, myDevice.fwVersion);
    }

    /**
     * Registers the current headphone with HPDataAnalyticManager and, when the manager reports a
     * newly CREATED record, seeds it with the device's default setting values. setSupport runs
     * before the support check so that an unsupported device explicitly stores false.
     */
    public static void initCurrentDevice(AwsData myDevice){
        HPDataAnalyticManager.getInstance().setSupport(myDevice.isSupport);
        if(!myDevice.isSupport){
            Logger.d(TAG, "initCurrentDevice device is not support");
            return;
        }
        Logger.d(TAG, "initCurrentDevice deviceName: " + myDevice.deviceName + ",myDevice.pid: " + myDevice.pid);
        // -1 doubles as the failure marker: a parse exception leaves it at -1, and so does a pid
        // string of "-1", since hex parsing accepts a sign. Either way the method logs an error
        // and stops before setCurDevice. A valid example is "0A1B", which parses to 2587.
        int pid = -1;
        try{
            pid =  Integer.parseInt(myDevice.pid, 16);
        }catch (NumberFormatException e){

        }
        if(pid == -1) {
            Logger.e(TAG, "initCurrentDevice error: pid is not right");
            return;
        }
        Logger.d(TAG, "initCurrentDevice pid: " + pid);
        // setCurDevice reports whether the manager created a fresh record for this key or matched
        // an existing one, and only that status decides whether defaults are written below.
        IBaseDataAnalytics.CUR_DEVICE_STATUS curDeviceStatus =
                HPDataAnalyticManager.getInstance().setCurDevice(myDevice.key,
                pid,myDevice.deviceName, myDevice.mid,
                myDevice.midName, myDevice.fwVersion);
        // Discovery is logged for every supported device with a usable pid, whether its record is
        // new or not, and before any defaults are written.
        HPDataAnalyticManager.getInstance().logAppDeviceDiscovered();
        // Indices 0 to 9 of analyticsDefaultList map in this fixed order to ANC, ambient aware,
        // talk-thru, auto off, awareness, smart assistant, voice prompt, smart button, smart
        // ambient and PersoniFi. The list must hold at least ten entries; otherwise get throws
        // IndexOutOfBoundsException part-way, after some defaults are already logged.
        if(curDeviceStatus == IBaseDataAnalytics.CUR_DEVICE_STATUS.CREATED){
            Logger.d(TAG, "initCurrentDevice set default values");
            HPDataAnalyticManager.getInstance().logAppANC(myDevice.analyticsDefaultList.get(0));
            HPDataAnalyticManager.getInstance().logAppAmbientAware(myDevice.analyticsDefaultList.get(1));
            HPDataAnalyticManager.getInstance().logAppTalkThru(myDevice.analyticsDefaultList.get(2));
            HPDataAnalyticManager.getInstance().logAppAutoOff(myDevice.analyticsDefaultList.get(3));
            HPDataAnalyticManager.getInstance().logAppAwareness(myDevice.analyticsDefaultList.get(4));
            HPDataAnalyticManager.getInstance().logAppSmartAssistant(myDevice.analyticsDefaultList.get(5));
            HPDataAnalyticManager.getInstance().logAppVoicePrompt(myDevice.analyticsDefaultList.get(6));
            HPDataAnalyticManager.getInstance().logAppSmartButton(myDevice.analyticsDefaultList.get(7));
            HPDataAnalyticManager.getInstance().logAppSmartAmbient(myDevice.analyticsDefaultList.get(8));
            HPDataAnalyticManager.getInstance().logPersoniFi(myDevice.analyticsDefaultList.get(9));
        }
    }

    /**
     * Uploads the SA manager's data only when the shared preference
     * "is_device_disconnected_last_time" is true; it defaults to true when the preference was
     * never written. The flag is cleared before the upload starts, so a repeat call does nothing
     * until the preference is set true again, whether or not this upload succeeds.
     */
    public static void uploadSADataToServer(Context context, final boolean isSupportDeviceDa, final AwsListener awsListener){
        //here will check if there had disconnect event happend.
        boolean isDeviceDisconnectedLastTime = SharePreferenceHelper.INSTANCE.getBoolean(context, "is_device_disconnected_last_time", true);
        Logger.d(TAG, "uploadToServer isDeviceDisconnectedLastTime: " + isDeviceDisconnectedLastTime);
        if(isDeviceDisconnectedLastTime){
            SharePreferenceHelper.INSTANCE.setBoolean(context, "is_device_disconnected_last_time", false);
            // The adapter forwards the manager's upload result to awsListener, skipping it when
            // that is null. It answers the manager's isSupportDeviceDa query with the value
            // captured when this method was called.
            SADataAnalyticManager.getInstance().uploadToServer(context, new IDataAnalyticsListener() {
                @Override
                public void onUploadServer(boolean success) {
                    if(awsListener != null)
                        awsListener.onUploadServer(success);
                }

                @Override
                public boolean isSupportDeviceDa() {
                    return isSupportDeviceDa;
                }
            });
        }
    }

    /**
     * Uses the same gate and preference key as uploadSADataToServer. An SA upload therefore clears
     * the flag for the HP upload, and the reverse also holds.
     */
    public static void uploadToServer(Context context, final boolean isSupportDeviceDa, final AwsListener awsListener){
        //here will check if there had disconnect event happend.
        boolean isDeviceDisconnectedLastTime = SharePreferenceHelper.INSTANCE.getBoolean(context, "is_device_disconnected_last_time", true);
        Logger.d(TAG, "uploadToServer isDeviceDisconnectedLastTime: " + isDeviceDisconnectedLastTime);
        if(isDeviceDisconnectedLastTime){
            SharePreferenceHelper.INSTANCE.setBoolean(context, "is_device_disconnected_last_time", false);
            HPDataAnalyticManager.getInstance().uploadToServer(context, new IDataAnalyticsListener() {
                @Override
                public void onUploadServer(boolean success) {
                    if(awsListener != null)
                        awsListener.onUploadServer(success);
                }

                @Override
                public boolean isSupportDeviceDa() {
                    return isSupportDeviceDa;
                }
            });
        }

    }

    public static void logDeviceInfo(String uuUID){
        HPDataAnalyticManager.getInstance().logDeviceInfo(uuUID);
    }

    public static void logHeadphoneDeviceAnalytics(String uuUID){
        HPDataAnalyticManager.getInstance().logHeadphoneDeviceAnalytics(uuUID);
    }
    /**
     * Takes a RequestPayloadDataDeviceAnalytics payload rather than a string like logDeviceInfo,
     * and hands it to the SA manager.
     */
    public static void logSADeviceInfo(RequestPayloadDataDeviceAnalytics uuUID){
        SADataAnalyticManager.getInstance().logDeviceInfo(uuUID);
    }

    // builds the bundle only, nothing is sent
    private static void logEvent(Context context, String eventAction,  Map<String, String> hm) {
        Bundle bundle = new Bundle();
        for (String key : hm.keySet()) {
            bundle.putString(key, hm.get(key));
        }
    }

    // builds the bundle only, nothing is sent
    public static void logEvent(Context context, String eventAction, String label, Map<String, String> hm) {
        Bundle bundle = new Bundle();
        for (String key : hm.keySet()) {
            bundle.putString(key, hm.get(key));
        }
    }

    /**
     * Sends bundle to FirebaseAnalytics under eventAction exactly as given, so the caller must
     * prepare every parameter itself; label is not added to the bundle.
     */
    public static void logEvent(Context context, String eventAction, String label, Bundle bundle) {
        FirebaseAnalytics.getInstance(context).logEvent(eventAction, bundle);
    }

    /**
     * Content-type values intended for the content_type field that logContentEvent fills.
     */
    public final static String CONTENT_TYPE_AUDIO_MODE_STATUS = "audio_mode";
    public final static String CONTENT_TYPE_SOUND_MODE_STATUS = "sound_mode";
    public final static String CONTENT_TYPE_RENAME_STATUS = "rename";
    public final static String CONTENT_TYPE_SPEAKER_MODEL = "speaker_model";
    public final static String CONTENT_TYPE_BRIGHTNESS = "brightness";
    public final static String CONTENT_TYPE_AUDIO_FEED_BACK_STATUS = "audio_feedback";
    public final static String CONTENT_TYPE_ACTIVE_LIGHT_THEME = "active_light_theme";
    public final static String CONTENT_TYPE_PARTY_BOOST_TOTAL_DEVICE_COUNT = "partyboost_total_device_count";
    public final static String CONTENT_TYPE_OTA_STATUS = "ota";
    public final static String CONTENT_TYPE_OTA_DURATION = "ota_duration";
    public final static String CONTENT_TYPE_SPEAKER_PHONE_STATUS = "speaker_phone";
    public final static String CONTENT_TYPE_MFB_FUNCTION_STATUS = "mfb_function";
    public final static String CONTENT_TYPE_LANGUAGE_SELECTION = "language_selection";

    // builds the bundle only, nothing is sent
    public static void logContentEvent(Context context, String contentType, String itemId) {
        Bundle bundle = null;
        bundle = new Bundle();
        bundle.putString("content_type", contentType);
        bundle.putString("item_id", itemId);
    }

    public final static String EVENT_NAME_NEARBY_SPEAKER_CONNECTING = "nearby_speaker_connecting";
    public final static String EVENT_NAME_NEARBY_SPEAKER_CONNECTED = "nearby_speaker_connected";
    public final static String EVENT_NAME_NEARBY_SPEAKER_DISCOVERIED = "nearby_speaker_discoveried";
    public final static String EVENT_NAME_AUDIO_FEEDBACK_ON = "audio_feedback_on";
    public final static String EVENT_NAME_AUDIO_FEEDBACK_OFF = "audio_feedback_off";
    // dashboard
    public final static String EVENT_NAME_DASHBOARD_CONNECTING = "dashboard_connecting";
    public final static String EVENT_NAME_DASHBOARD_CONNECTED = "dashboard_connected";
    public final static String EVENT_NAME_DASHBOARD_SELECT_COLOR = "dashboard_select_color";
    public final static String EVENT_NAME_DASHBOARD_RESET_COLOR = "dashboard_reset_color";
    public final static String EVENT_NAME_DASHBOARD_RENAME = "dashboard_rename";
    public final static String EVENT_NAME_DASHBOARD_HAMBURGER_MENU = "dashboard_hamburger_menu";
    public final static String EVENT_NAME_DASHBOARD_USER_GUIDE = "dashboard_user_guide";
    public final static String EVENT_NAME_DASHBOARD_LIGHT_OFF = "dashboard_light_off";
    public final static String EVENT_NAME_DASHBOARD_ADJUST_LIGHT = "dashboard_adjust_light";
    public final static String EVENT_NAME_DASHBOARD_EQ = "dashboard_eq";
    public final static String EVENT_NAME_DASHBOARD_LIGHT_SHOW_SELECTION = "dashboard_lightshow_selection";
    public final static String EVENT_NAME_DASHBOARD_PARTY_BOOST = "dashboard_partyboost";
    public final static String EVENT_NAME_DASHBOARD_FEEDBACK_TONE = "dashboard_feedback_tone";
    public final static String EVENT_NAME_DASHBOARD_OTA_CARD = "dashboard_ota";
    // partyboost
    public final static String EVENT_NAME_PARTY_BOOST_STEREO = "partyboost_stereo";
    public final static String EVENT_NAME_PARTY_BOOST_PARTY = "partyboost_party";
    public final static String EVENT_NAME_PARTY_BOOST_HELP = "partyboost_help";
    public final static String EVENT_NAME_PARTY_BOOST_SPEAKER_COUNT = "partyboost_speaker_count";
    public final static String EVENT_NAME_PARTY_BOOST_SWITCH_CHANNEL = "partyboost_switch_channel";
    public final static String EVENT_NAME_PARTY_BOOST_REFRESH_ACTION = "partyboost_refresh_action";
    public final static String EVENT_NAME_PARTY_BOOST_REFRESH_SUCCESSFUL = "partyboost_refresh_successful";
    public final static String EVENT_NAME_PARTY_BOOST_REFRESH_STARTED = "partyboost_refresh_started";
    // rename
    public final static String EVENT_NAME_RENAME_SUCCESS = "rename_success";
    public final static String EVENT_NAME_RENAME_FAILED = "rename_failed";
    // ota
    public final static String EVENT_NAME_OTA_STARTED = "ota_started";
    public final static String EVENT_NAME_OTA_FAILED = "ota_failed";
    public final static String EVENT_NAME_OTA_SUCCESS = "ota_success";
    public final static String EVENT_NAME_OTA_CANCELLED = "ota_cancelled";
    //sound mode
    public final static String EVENT_NAME_SOUND_MODE_INDOOR = "sound_mode_indoor";
    public final static String EVENT_NAME_SOUND_MODE_OUTDOOR = "sound_mode_outdoor";
    // speaker phone
    public final static String EVENT_NAME_SPEAKER_PHONE_ON = "speaker_phone_on";
    public final static String EVENT_NAME_SPEAKER_PHONE_OFF = "speaker_phone_off";
    // mfb function
    public final static String EVENT_NAME_MFB_FUNCTION_VOICE_ASSISTANCE = "mfb_function_voice_assistance";
    public final static String EVENT_NAME_MFB_FUNCTION_PLAY_PAUSE = "mfb_function_play_pause";

    /**
     * Parameter keys for event maps, used alongside the action_label and device_name keys that the
     * report methods fill.
     */
    public final static String EVENT_KEY_FEEDBACK_NAME = "feedback_name";
    public final static String EVENT_KEY_TONE_STATUS = "tone_status";
    public final static String EVENT_KEY_EQ_STATUS = "eq_status";
    public final static String EVENT_KEY_APP_FEEDBACK = "app_feedback";
    public final static String EVENT_KEY_PRODUCT_NAME = "product_name";
    public final static String EVENT_KEY_FIRMWARE_VERSION = "firmware_version";
    public final static String EVENT_KEY_TOTAL_DEVICE_COUNT = "total_device_count";
    public final static String EVENT_KEY_SERVER_VERSION = "server_version";

    /**
     * Answers to the rating prompt; reportAppRatingSelected forwards whatever string it receives
     * as the item_id of an app_rating content event.
     */
    public final static String RATING_GO_STORE = "go_store";
    public final static String RATING_POPUP = "popup";
    public final static String RATING_CANCEL = "cancel";
    public final static String RATING_NEVER = "never";

    /**
     * Records a newly added EQ preset: the filtered device name and the lowercased eqName go into
     * an add_eq event. The HP manager then gets EQ id 5, the same id reportSelectedNewEQ treats as
     * the custom preset, followed by logAppEQChange. A null eqName throws at the first log line.
     */
    public static void reportNewEQ(Context context, String deviceName, String eqName, Activity activity, String screenClassName){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        // Lowercasing uses the default locale here, as in most methods; only the action_source
        // value in reportAwarenessLevel pins Locale.ENGLISH.
        Logger.d(TAG, "reportNewEQ:" + eqName.toLowerCase() + "deviceName:" + deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("action_label", eqName.toLowerCase());
        hm.put("device_name", myDeviceName);
        logEvent(context, "add_eq", hm);
        logContentEvent(context, "add_eq", myDeviceName);
        HPDataAnalyticManager.getInstance().logAppEQ(5);
        HPDataAnalyticManager.getInstance().logAppEQChange();
    }

    /**
     * Works like reportNewEQ but for an edited preset: no EQ id is set, and only logAppEQChange
     * reaches the HP manager.
     */
    public static void reportModifyEQ(Context context, String deviceName, String eqName, Activity activity, String screenClassName){
        Logger.d(TAG, "reportModifyEQ:" + eqName.toLowerCase());
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("action_label", eqName.toLowerCase());
        hm.put("device_name", myDeviceName);
        logEvent(context, "modify_eq", hm);
        logContentEvent(context, "modify_eq", myDeviceName);
        HPDataAnalyticManager.getInstance().logAppEQChange();
    }

    /**
     * Wraps one item's name, category and id into a one-element Parcelable array under "items",
     * copying the category into both item_category and item_category2. The outer bundle is built
     * here but not passed on.
     */
    private static void logTestEvent(Context context, String item_name, String item_category, String item_id) {
        Bundle bundle = null;
        Bundle bundle_product = new Bundle();
        bundle_product.putString("item_name", item_name);
        bundle_product.putString("item_category", item_category);
        bundle_product.putString("item_category2", item_category);
        bundle_product.putString("item_id", item_id);
        Bundle[] products = new Bundle[1];
        products[0] = bundle_product;
        bundle = new Bundle();
        bundle.putParcelableArray("items", products);
    }

    /**
     * defId 5 is the custom slot: it labels the selection eq_custom whatever eqName says and goes
     * through reportEQCustom. Any other id logs select_eq and an eq_<name> event. Both paths then
     * reuse hm for an eq_id event.
     */
    public static void reportSelectedNewEQ(Context context, String deviceName, String eqName, int defId, Activity activity, String screenClassName){
        Logger.d(TAG, "reportSelectedNewEQ" + eqName.toLowerCase());
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();

        if(defId == 5){
            hm.put("action_label", "eq_custom");
            logContentEvent(context, "select_eq", "eq_custom");
            reportEQCustom(context, myDeviceName, eqName.toLowerCase());
        }else{
            hm.put("action_label", eqName.toLowerCase());
            logContentEvent(context, "select_eq", eqName.toLowerCase());
            hm.put("device_name", myDeviceName);
            logEvent(context, "select_eq", hm);
            reportEQ(context, eqName, myDeviceName);
        }
        // Overwrites the label set above. For defId 2 and eqName "Jazz", select_eq carries
        // action_label jazz and device_name, and eq_id then carries action_label "2" and
        // device_name. For defId 5, hm never received device_name, so eq_id carries only
        // action_label "5".
        hm.put("action_label", String.valueOf(defId));
        logEvent(context, "eq_id", hm);

        // The raw defId goes to the HP manager, so built-in preset ids and custom id 5 share a
        // single numbering there.
        HPDataAnalyticManager.getInstance().logAppEQ(defId);
        HPDataAnalyticManager.getInstance().logAppEQChange();
    }

    /**
     * Builds the event name from the preset name, for example "Bass Boost" gives "eq_bass boost"
     * with the space kept; the caller's already filtered name is filtered again here.
     */
    private static void reportEQ(Context context, String eqName, String deviceName){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("device_name", myDeviceName);
        logEvent(context, "eq_" + eqName.toLowerCase(), hm);
    }

    /**
     * eqName is accepted, but the event name and label are fixed to eq_custom, so every custom
     * preset produces the same event.
     */
    private static void reportEQCustom(Context context, String deviceName, String eqName){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("action_label", "eq_custom");
        hm.put("device_name", myDeviceName);
        logEvent(context, "eq_custom", hm);
    }

    /**
     * The HP manager is told first, with 2 for on and 1 for off. Then come anc_toggle with its
     * source, two content events, and anc_on or anc_off. The map keeps ancPosition's case while
     * the content event lowercases it, so a null ancPosition throws there.
     */
    public static void reportANCToggle(Context context, String deviceName, boolean toggledOn, String ancPosition){
        HPDataAnalyticManager.getInstance().logAppANC(toggledOn?2:1);

        Logger.d(TAG, "reportANCToggle:" + toggledOn);
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("action_label", toggledOn?"on":"off");
        hm.put("action_source", ancPosition);
        hm.put("device_name",myDeviceName);
        logEvent(context, "anc_toggle", hm);
        logContentEvent(context, "anc_toggle", toggledOn?"on":"off");
        logContentEvent(context, "anc_toggle_source", ancPosition.toLowerCase());
        if(toggledOn){
            reportANCOn(context, myDeviceName);
        }else{
            reportANCOff(context, myDeviceName);
        }
    }

    private static void reportANCOn(Context context, String deviceName){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("device_name", myDeviceName);
        logEvent(context, "anc_on", hm);
    }

    private static void reportANCOff(Context context, String deviceName){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("device_name", myDeviceName);
        logEvent(context, "anc_off", hm);
    }

    /**
     * The label and the content item differ only by a space: left at level 3 gives "left: 3" in
     * the map and "left:3" as item_id. No HP manager call is made here; reportAwarenessLevel
     * records the on/off state instead.
     */
    public static void reportAwarenessLevelChanged(Context context, String deviceName, int level, boolean isLeft, Activity activity, String screenClassName){
        Logger.d(TAG, "reportAwarenessLevelChanged:" + (isLeft?"left":"right") + ": " + level);
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("action_label", (isLeft?"left":"right") + ": " + level);
        hm.put("device_name", myDeviceName);
        logContentEvent(context, "awareness_level_change", (!isLeft?"right":"left") + ":" + level);
        logEvent(context, "awareness_level_change", hm);
    }

    /**
     * Maps a level word to a sub-event and to the HP awareness state: "off" gives 1, and "low",
     * "medium" or "high" give 2. Matching uses the raw levelString and is case-sensitive, so "Low"
     * is lowercased into the label yet matches no branch, sends no sub-event and is recorded as 1.
     */
    public static void reportAwarenessLevel(Context context, String deviceName, String levelString, String ascAthetic, Activity activity, String screenClassName){
        Logger.d(TAG, "reportAwarenessLevel:" + levelString);
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("action_label", levelString.toLowerCase());
        hm.put("action_source", ascAthetic.toLowerCase(Locale.ENGLISH));
        hm.put("device_name", myDeviceName);
        logEvent(context, "awareness_level", hm);
        logContentEvent(context, "awareness_level", levelString.toLowerCase());
        logContentEvent(context, "awareness_level_source", ascAthetic.toLowerCase());
        boolean isOn = false;
        if(levelString.equals("off")){
            reportAwarenessLevelOff(context, myDeviceName);
        }else if(levelString.equals("low")){
            reportAwarenessLevelLow(context, myDeviceName);
            isOn = true;
        }else if(levelString.equals("medium")){
            reportAwarenessLevelMedium(context, myDeviceName);
            isOn = true;
        }else if(levelString.equals("high")){
            reportAwarenessLevelHigh(context, myDeviceName);
            isOn = true;
        }

        HPDataAnalyticManager.getInstance().logAppAwareness(isOn?2:1);
    }

    private static void reportAwarenessLevelOff(Context context, String deviceName){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("device_name", myDeviceName);
        logEvent(context, "awareness_level_off", hm);
    }

    private static void reportAwarenessLevelLow(Context context, String deviceName){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("device_name", myDeviceName);
        logEvent(context, "awareness_level_low", hm);
    }

    private static void reportAwarenessLevelMedium(Context context, String deviceName){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("device_name", myDeviceName);
        logEvent(context, "awareness_level_medium", hm);
    }

    private static void reportAwarenessLevelHigh(Context context, String deviceName){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("device_name", myDeviceName);
        logEvent(context, "awareness_level_high", hm);
    }

    /**
     * modeId 1 is talk-thru, 2 is ambient aware and anything else is off;
     * reportAmbientSoundControl uses 2 and 3 for the same modes. The chosen mode sets its own HP
     * state to 2 and the other to 1, so the two are never recorded as both on, and off sets both
     * to 1.
     */
    public static void reportAmbientAwareMode(Context context, String deviceName, int modeId, String ascAthetic){
        String modeString;
        if(modeId == 1){
            modeString = "talk_thru";
        }else if(modeId == 2){
            modeString = "ambient_aware";
        }else{
            modeString = "off";
        }
        Logger.d(TAG, "reportAmbientAwareMode:" + modeString);
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("action_label", modeString.toLowerCase());
        hm.put("device_name", myDeviceName);
        // action_source keeps the caller's case while the source content event below lowercases
        // it, so a null ascAthetic throws at that point.
        hm.put("action_source", ascAthetic);
        logEvent(context, "ambient_aware_mode", hm);
        logContentEvent(context, "ambient_aware_mode_source", ascAthetic.toLowerCase());
        // modeString always holds one of the three literals assigned above, so exactly one branch
        // runs.
        if(modeString.equals("off")){
            logContentEvent(context, "ambient_aware_mode", "off");
            reportAAmodeOff(context, myDeviceName);
            HPDataAnalyticManager.getInstance().logAppAmbientAware(1);
            HPDataAnalyticManager.getInstance().logAppTalkThru(1);
        }else if(modeString.equals("talk_thru")){
            logContentEvent(context, "ambient_aware_mode", "talk thru");
            reportAAmodeTalkThru(context, myDeviceName);
            HPDataAnalyticManager.getInstance().logAppTalkThru(2);
            HPDataAnalyticManager.getInstance().logAppAmbientAware(1);
        }
        else if(modeString.equals("ambient_aware")){
            logContentEvent(context, "ambient_aware_mode", "ambient aware");
            reportAAmodeAmbientAware(context, myDeviceName);
            HPDataAnalyticManager.getInstance().logAppAmbientAware(2);
            HPDataAnalyticManager.getInstance().logAppTalkThru(1);
        }
    }

    /**
     * Reports the same way as reportAmbientAwareMode with a shifted id scheme: 2 is talk-thru, 3
     * is ambient aware, and 1 or any other value is off. Both methods emit the same event names,
     * so the id scheme does not show in the output.
     */
    public static void reportAmbientSoundControl(Context context, String deviceName, int modeId, String ascAthetic){
        String modeString;
        if(modeId == 2){
            modeString = "talk_thru";
        }else if(modeId == 3){
            modeString = "ambient_aware";
        }else{
            modeString = "off";
        }
        Logger.d(TAG, "reportAmbientAwareMode:" + modeString);
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("action_label", modeString.toLowerCase());
        hm.put("device_name", myDeviceName);
        hm.put("action_source", ascAthetic);
        logEvent(context, "ambient_aware_mode", hm);
        logContentEvent(context, "ambient_aware_mode_source", ascAthetic.toLowerCase());
        // No default case is needed, because modeString can only hold the three values assigned
        // above.
        switch (modeString){
            case "off":
                logContentEvent(context, "ambient_aware_mode", "off");
                reportAAmodeOff(context, myDeviceName);
                HPDataAnalyticManager.getInstance().logAppAmbientAware(1);
                HPDataAnalyticManager.getInstance().logAppTalkThru(1);
                break;
            case "talk_thru":
                logContentEvent(context, "ambient_aware_mode", "talk thru");
                reportAAmodeTalkThru(context, myDeviceName);
                HPDataAnalyticManager.getInstance().logAppTalkThru(2);
                HPDataAnalyticManager.getInstance().logAppAmbientAware(1);
                break;
            case "ambient_aware":
                logContentEvent(context, "ambient_aware_mode", "ambient aware");
                reportAAmodeAmbientAware(context, myDeviceName);
                HPDataAnalyticManager.getInstance().logAppAmbientAware(2);
                HPDataAnalyticManager.getInstance().logAppTalkThru(1);
                break;
        }
    }

    /**
     * Like the other single-event helpers here, this filters the name its caller already filtered
     * and builds one event that carries only device_name.
     */
    private static void reportAAmodeOff(Context context, String deviceName){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("device_name", myDeviceName);
        logEvent(context, "aamode_off", hm);
    }

    private static void reportAAmodeTalkThru(Context context, String deviceName){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("device_name", myDeviceName);
        logEvent(context, "aamode_talk_thru", hm);
    }

    private static void reportAAmodeAmbientAware(Context context, String deviceName){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("device_name", myDeviceName);
        logEvent(context, "aamode_ambient_aware", hm);
    }

    /**
     * Records HP state 2 for talk-thru, matched ignoring case, and 3 for ambient aware, matched
     * exactly. Anything else, including "off" or "Ambient_Aware", records 0 and sends no content
     * event.
     */
    public static void reportSmartAmbient(Context context, String deviceName, String modeString){
        Logger.d(TAG, "reportSmartAmbient:" + modeString);
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("action_label", modeString.toLowerCase());
        hm.put("device_name", myDeviceName);
        logEvent(context, "smart_ambient_mode", hm);
        int modeId = 0;
        if(modeString.equalsIgnoreCase("talk_thru")){
            logContentEvent(context, "smart_ambient_mode", "talk thru");
            modeId = 2;
        }else if(modeString.equals("ambient_aware")){
            logContentEvent(context, "smart_ambient_mode", "ambient aware");
            modeId = 3;
        }
        HPDataAnalyticManager.getInstance().logAppSmartAmbient(modeId);
    }

    /**
     * A value of "start", "success" or "fail" selects a true_note sub-event. Only "start" also
     * informs the HP manager, so calibration outcomes are not passed to it.
     */
    public static void reportAutoCal(Context context, String deviceName, String value, Activity activity, String screenClassName){
        Logger.d(TAG, "reportAutoCal:" + value);
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("action_label", value);
        hm.put("device_name", myDeviceName);
        logEvent(context, "true_note", hm);
        if(value.equals("start")){
            reportTrueNoteStart(context, myDeviceName);
            HPDataAnalyticManager.getInstance().logAppAutoCalibration();
        }else if(value.equals("success")){
            reportTrueNoteSuccess(context, myDeviceName);
        }else if(value.equals("fail")){
            reportTrueNoteFail(context, myDeviceName);
        }
    }

    private static void reportTrueNoteStart(Context context, String deviceName){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("device_name", myDeviceName);
        logEvent(context, "true_note_start", hm);
    }

    private static void reportTrueNoteSuccess(Context context, String deviceName){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("device_name", myDeviceName);
        logEvent(context, "true_note_success", hm);
    }

    private static void reportTrueNoteFail(Context context, String deviceName){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("device_name", myDeviceName);
        logEvent(context, "true_note_fail", hm);
    }

    /**
     * The raw value selects the sub-event by exact match on started, completed or skipped, while
     * the label and the content item use the lowercased value. "Started" is therefore labelled
     * started but sends no tutorial_started.
     */
    public static void reportCoachMarks(Context context, String deviceName, String value, Activity activity, String screenClassName){
        Logger.d(TAG, "tutorial:" + value);
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("action_label", value.toLowerCase());
        hm.put("device_name", myDeviceName);
        logEvent(context, "tutorial", hm);
        if(value.equals("started")){
            reportTutorialStart(context, myDeviceName);
        }else if(value.equals("completed")){
            reportTutorialComplete(context, myDeviceName);
        }else if(value.equals("skipped")){
            reportTutorialSkipped(context, myDeviceName);
        }
        logContentEvent(context, "tutorial", value.toLowerCase());
    }

    private static void reportTutorialStart(Context context, String deviceName){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("device_name", myDeviceName);
        logEvent(context, "tutorial_started", hm);
    }

    private static void reportTutorialComplete(Context context, String deviceName){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("device_name", myDeviceName);
        logEvent(context, "tutorial_completed", hm);
    }

    private static void reportTutorialSkipped(Context context, String deviceName){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("device_name", myDeviceName);
        logEvent(context, "tutorial_skipped", hm);
    }

    /**
     * The HP state follows toggledOn alone. Toggling on with a null timer still records 2, while
     * the event path takes the disable branch and reports the timer as "never".
     */
    public static void reportAutoOffToggle(Context context, String deviceName, boolean toggledOn, String timer){
        Logger.d(TAG, "reportAutoOffToggle:" + toggledOn);
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("action_label", toggledOn?"on":"off");
        hm.put("device_name", myDeviceName);
        logEvent(context, "auto_off_toggle", hm);
        logContentEvent(context, "auto_off_toggle", toggledOn?"on":"off");
        if(toggledOn && (timer != null)){
            reportAutoOffEnable(context, myDeviceName, timer);
        }else{
            reportAutoOffDisable(context, myDeviceName);
        }
        HPDataAnalyticManager.getInstance().logAppAutoOff(toggledOn?2:1);
    }

    /**
     * Builds two events with the same name rather than one combined map: the first carries
     * device_name and the second only timer.
     */
    private static void reportAutoOffEnable(Context context, String deviceName,  String timer){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("device_name", myDeviceName);
        logEvent(context, "auto_off_enable", hm);
        HashMap<String, String> hmTimer = new HashMap<String, String>();
        hmTimer.put("timer", timer);
        logEvent(context, "auto_off_enable", hmTimer);
    }

    /**
     * Mirrors reportAutoOffEnable, with the timer fixed to "never".
     */
    private static void reportAutoOffDisable(Context context, String deviceName){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("device_name", myDeviceName);
        logEvent(context, "auto_off_disable", hm);
        HashMap<String, String> hmTimer = new HashMap<String, String>();
        hmTimer.put("timer", "never");
        logEvent(context, "auto_off_disable", hmTimer);
    }

    /**
     * No HP manager call is made for this setting; only the toggle event, its content event and an
     * on or off sub-event are built.
     */
    public static void reportPlayPauseAutomationToggle(Context context, String deviceName, boolean toggledOn){
        Logger.d(TAG, "reportPlayPauseAutomationToggle:" + toggledOn);
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("action_label", toggledOn?"on":"off");
        hm.put("device_name", myDeviceName);
        logEvent(context, "play_pause_automation_toggle", hm);
        logContentEvent(context, "play_pause_automation_toggle", toggledOn?"on":"off");
        if(toggledOn){
            reportPlayPauseAutomationEnable(context, myDeviceName);
        }else{
            reportPlayPauseAutomationDisable(context, myDeviceName);
        }
    }

    private static void reportPlayPauseAutomationEnable(Context context, String deviceName){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("device_name", myDeviceName);
        logEvent(context, "play_pause_automation_on", hm);
    }

    private static void reportPlayPauseAutomationDisable(Context context, String deviceName){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("device_name", myDeviceName);
        logEvent(context, "play_pause_automation_off", hm);
    }

    /**
     * Has the same shape as reportANCToggle without a source: toggle event, content event, on or
     * off sub-event, then HP voice-prompt state 2 or 1.
     */
    public static void reportVoicePromptToggle(Context context, String deviceName, boolean toggledOn, Activity activity, String screenClassName){
        Logger.d(TAG, "reportVoicePromptToggle:" + toggledOn);
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("action_label", toggledOn?"on":"off");
        hm.put("device_name", myDeviceName);
        logEvent(context, "voice_prompt_toggle", hm);
        logContentEvent(context, "voice_prompt_toggle", toggledOn?"on":"off");
        if(toggledOn){
            reportVoicePromptOn(context, myDeviceName);
        }else{
            reportVoicePromptOff(context, myDeviceName);
        }
        HPDataAnalyticManager.getInstance().logAppVoicePrompt(toggledOn?2:1);
    }

    private static void reportVoicePromptOn(Context context, String deviceName){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("device_name", myDeviceName);
        logEvent(context, "voice_prompt_on", hm);
    }

    private static void reportVoicePromptOff(Context context, String deviceName){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("device_name", myDeviceName);
        logEvent(context, "voice_prompt_off", hm);
    }

    /**
     * Only an exact "ambient_aware" counts as ambient aware, with HP value 2. Every other modeName
     * is reported as noise cancellation with HP value 3. A null modeName throws at the equals call
     * after the map event is built.
     */
    public static void reportSmartButtonChange(Context context, String deviceName, String modeName, Activity activity, String screenClassName){
        Logger.d(TAG, "reportSmartButtonChange:" + modeName);
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("action_label", modeName);
        hm.put("device_name", myDeviceName);
        logEvent(context, "smart_button_select", hm);
        if(modeName.equals("ambient_aware")){
            logContentEvent(context, "smart_button_select", "ambient aware");
            reportSButtonAmbientAware(context, myDeviceName);
            HPDataAnalyticManager.getInstance().logAppSmartButton(2);
        }else{
            logContentEvent(context, "smart_button_select", "noise cancellation");
            reportSButtonNoiseCancellation(context, myDeviceName);
            HPDataAnalyticManager.getInstance().logAppSmartButton(3);
        }
    }

    private static void reportSButtonAmbientAware(Context context, String deviceName){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("device_name", myDeviceName);
        logEvent(context, "smart_button_ambient_aware", hm);
    }

    private static void reportSButtonNoiseCancellation(Context context, String deviceName){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("device_name", myDeviceName);
        logEvent(context, "smart_button_noise_cancellation", hm);
    }

    /**
     * A null type returns after logging, before any event is built. The enum maps to an event name
     * and an HP assistant id: OFF 1, ALEX 2, GA 3, XIAOWEI 4, NATIVE 5. A constant outside these
     * leaves eventName empty and sends id 0.
     */
    public static void reportAssistantTypeChange(Context context, String deviceName, EnumFBVAEventType enumFBVAEventType, Activity activity, String screenClassName){
        Logger.d(TAG, "reportAssistantTypeChange:" + enumFBVAEventType);
        if(enumFBVAEventType == null){
            return;
        }
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("device_name", myDeviceName);
        logEvent(context, "voice_assistant_select", hm);
        String eventName = "";
        int assistantId = 0;
        if(enumFBVAEventType == EnumFBVAEventType.OFF){
            logContentEvent(context, "voice_assistant_select", "off");
            eventName = "voice_assistant_off";
            assistantId = 1;
        }else if(enumFBVAEventType == EnumFBVAEventType.GA){
            logContentEvent(context, "voice_assistant_select", "google assistant");
            eventName = "voice_assistant_google";
            assistantId = 3;
        }else if(enumFBVAEventType == EnumFBVAEventType.ALEX){
            logContentEvent(context, "voice_assistant_select", "amazon alexa");
            eventName = "voice_assistant_alexa";
            assistantId = 2;
        }else if(enumFBVAEventType == EnumFBVAEventType.XIAOWEI) {
            logContentEvent(context, "voice_assistant_select", "xiaowei");
            eventName = "voice_assistant_xiaowei";
            assistantId = 4;
        }else if(enumFBVAEventType == EnumFBVAEventType.NATIVE) {
            logContentEvent(context, "voice_assistant_select", "native");
            eventName = "voice_assistant_native";
            assistantId = 5;
        }
        // eventName is passed both as the event name and as the screen-class argument.
        reportVoiceAssistant(context, myDeviceName, eventName, eventName);
        HPDataAnalyticManager.getInstance().logAppSmartAssistant(assistantId);
    }

    /**
     * typeString becomes the event name directly, with only device_name attached.
     */
    private static void reportVoiceAssistant
            (Context context, String deviceName, String typeString, String screenClassName){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("device_name", myDeviceName);
        logEvent(context, typeString, hm);
    }

    /**
     * The caller's event string is used verbatim as the event name, with only the filtered
     * device_name attached.
     */
    public static void reportVoiceAssistantHotword(Context context, String deviceName, String event, String screenClassName){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("device_name", myDeviceName);
        logEvent(context, event, hm);
    }

    /**
     * Generic entry point that returns quietly on a null context or action. Otherwise it copies
     * hashMap so the caller's map is never changed, passing device_name values through
     * getFilterDeviceName. A null or empty map still produces an event with no parameters.
     */
    public static void reportEvent(Context context, String eventCategoryAction, HashMap<String, String> hashMap) {
        Logger.d(TAG, " reportEvent, categoryEventName: "+ eventCategoryAction + " labelList: "+ hashMap);
        if ((eventCategoryAction == null) || (context == null)) {
            return;
        }

        HashMap<String, String> hm = new HashMap<>();
        if ((hashMap != null) && !hashMap.isEmpty()) {
            for (Map.Entry<String, String> mentry : hashMap.entrySet()) {
                String key = mentry.getKey();
                String value = mentry.getValue();
                // HashMap allows a null key, which is copied as is; the null check keeps
                // key.equals from throwing.
                if ((null != key) && (key.equals(DEVICENAME))) {
                    value = LibUtils.getFilterDeviceName(value);
                }
                hm.put(key, value);
            }
        }
        logEvent(context, eventCategoryAction, hm);

        Logger.d(TAG, " reportEvent,  hm: "+ hm.toString());
    }

    /**
     * Unlike the other content reporters, this one checks every argument and logs an error instead
     * of letting a null reach the bundle.
     */
    public static void reportSelectContent(Context context, String contentKey, String contentValue){
        Logger.d(TAG, " reportSelectContent, contentKey: "+ contentKey + " contentValue: "+ contentValue);
        if(context == null || contentKey == null || contentValue == null){
            Logger.e(TAG, " there is null value, fail to report content. ");
            return;
        }
        logContentEvent(context, contentKey, contentValue);
    }

    public static void reportFaqUsage(Context context, String deviceName, String value){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("action_label", value);
        hm.put("device_name",myDeviceName);
        logEvent(context, "faq_usage hm", hm);
    }

    /**
     * When getFilterDeviceName yields null, the label becomes "unknown" while device_name is
     * stored as null.
     */
    public static void reportDeviceConnect(Context context, String deviceName){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        Logger.d(TAG, "reportDeviceConnect:" + myDeviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("action_label", myDeviceName!=null?myDeviceName:"unknown");
        hm.put("device_name", myDeviceName);
        logEvent(context, "device_connect", hm);
    }

    /**
     * Same as reportDeviceConnect, but with the device_disconnect event.
     */
    public static void reportDeviceDisconnect(Context context, String deviceName){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        Logger.d(TAG, "reportDeviceDisconnect:" + myDeviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("action_label", myDeviceName!=null?myDeviceName:"unknown");
        hm.put("device_name", myDeviceName);
        logEvent(context, "device_disconnect", hm);
    }

    /**
     * The filtered name is both the action_label and the content item_id, with no null
     * substitution here.
     */
    public static void reportDeviceModule(Context context, String deviceName){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        Logger.d(TAG, "reportDeviceModule:" + myDeviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("action_label", myDeviceName);
        logEvent(context, "device_module", hm);
        logContentEvent(context, "device_module", myDeviceName);
    }

    /**
     * The three unsupported-device reporters differ only in event name, and none of them calls a
     * manager.
     */
    public static void reportTopNClickDevice(Context context, String deviceName){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        Logger.d(TAG, "reportTopNClickDevice:" + myDeviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("device_name", myDeviceName);
        logEvent(context, "unsupported_topn_click_device", hm);
    }

    public static void reportTopNClickQSG(Context context, String deviceName){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        Logger.d(TAG, "reportTopNClickQSG:" + myDeviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("device_name", myDeviceName);
        logEvent(context, "unsupported_topn_click_qsg", hm);
    }

    public static void reportTopNClickSupport(Context context, String deviceName){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        Logger.d(TAG, "reportTopNClickSupport:" + myDeviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("device_name", myDeviceName);
        logEvent(context, "unsupported_topn_click_support", hm);
    }

    /**
     * Builds only the device_module content event, the same one reportDeviceModule adds, without
     * its event map.
     */
    public static void reportTopNEnterModel(Context context, String deviceName){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        Logger.d(TAG, "reportTopNEnterModel:" + myDeviceName);
        logContentEvent(context, "device_module", myDeviceName);
    }

    /**
     * value is lowercased, so it must be non-null; the volume arrives already formatted as a
     * string.
     */
    public static void reportVolumn(Context context, String deviceName, String value){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        Logger.d(TAG, "reportVolumn:" + value + "deviceName:" + myDeviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("action_label", value.toLowerCase());
        hm.put("device_name", myDeviceName);
        logEvent(context, "device_volume", hm);
    }

    public static void reportDeviceColor(Context context, String deviceName, String value){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        Logger.d(TAG, "reportDeviceColor:" + value);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("action_label", value.toLowerCase());
        hm.put("device_name", myDeviceName);
        logEvent(context, "device_color", hm);
        logContentEvent(context, "device_color", value.toLowerCase());
    }

    /**
     * Process-wide once-flag, set before the event is built and never cleared in this class. Only
     * the first call per process reports firmware_version, whichever device it names.
     */
    public static boolean isFirwareVersionShowned = false;
    public static void reportFirmwareVersion(Context context, String deviceName, String value, Activity activity, String screenClassName){
        if(!isFirwareVersionShowned){
            isFirwareVersionShowned = true;
            String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
            HashMap<String, String> hm = new HashMap<String, String>();
            hm.put("action_label", value==null?"unknown":value);
            hm.put("device_name", myDeviceName);
            logEvent(context, "firmware_version", hm);
        }
    }

    /**
     * Content events are sent only for none, talk_thru and ambient_aware, with underscores turned
     * into spaces; other values get just the gesture_left map. reportGestureRight instead forwards
     * any lowercased value as item_id.
     */
    public static void reportGestureLeft(Context context, String deviceName, String value){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("action_label", value.toLowerCase());
        hm.put("device_name", myDeviceName);
        logEvent(context, "gesture_left", hm);
        if(value.equals("none")){
            logContentEvent(context, "gesture_left", "none");
        }else if(value.equals("talk_thru")){
            logContentEvent(context, "gesture_left", "talk thru");
        }else if(value.equals("ambient_aware")){
            logContentEvent(context, "gesture_left", "ambient aware");
        }
    }

    public static void reportGestureRight(Context context, String deviceName, String value){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("action_label", value.toLowerCase());
        hm.put("device_name", myDeviceName);
        logEvent(context, "gesture_right", hm);
        logContentEvent(context, "gesture_right", value.toLowerCase());
    }

    /**
     * presetId goes through reportAwsDJStagePreset here and in the off variant, so the HP manager
     * records the preset as the current EQ even when the switcher turns off.
     */
    public static void reportClubStageSwitcherOn(Context context, String deviceName, int presetId){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("device_name", myDeviceName);
        logEvent(context, "club_stage_switcher_on", hm);
        logContentEvent(context, "club_stage_switcher", "on");
        reportAwsDJStagePreset(presetId);
    }

    public static void reportClubStageSwitcherOff(Context context, String deviceName, int presetId){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("device_name", myDeviceName);
        logEvent(context, "club_stage_switcher_off", hm);
        logContentEvent(context, "club_stage_switcher", "off");
        reportAwsDJStagePreset(presetId);
    }

    /**
     * djSignatureName must be non-null because it is lowercased for both the label and the content
     * item.
     */
    public static void reportDJSignature(Context context, String deviceName, String djSignatureName, int presetId){
        Logger.d(TAG, "reportDJSignature:" + presetId + ",djSignatureName: " + djSignatureName);
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("action_label", djSignatureName.toLowerCase());
        hm.put("device_name", myDeviceName);
        logEvent(context, "club_dj_signature", hm);
        logContentEvent(context, "club_dj_signature", djSignatureName.toLowerCase());
        reportAwsDJStagePreset(presetId);
    }

    /**
     * Marks the start of an OTA update in the HP manager; a null value is labelled "unknown"
     * instead of throwing.
     */
    public static void reportFirmwareUpdateStarted(Context context, String deviceName, String value){
        Logger.d(TAG, "reportFirmwareUpdateStarted:" + value);
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("action_label", value==null?"unknown":value);
        hm.put("device_name", myDeviceName);
        logEvent(context, "firmware_update_begun", hm);
        logContentEvent(context, "firmware_update", "update begun");
        HPDataAnalyticManager.getInstance().logOTATriggered();
    }

    /**
     * otaMode 2 means fast and any other value means normal, which selects both the content item
     * and the event name, firmware_update_fast or firmware_update_normal. No HP manager call is
     * made.
     */
    public static void reportFirmwareUpgradeSpeedMode(Context context, String deviceName, final int otaMode){
        Logger.d(TAG, "reportFirmwareUpgradeSpeedMode:" + otaMode + " deviceName: "+deviceName);
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        String otaStatus = "firmware_update_normal";
        if(otaMode == 2){
            otaStatus = "firmware_update_fast";
            logContentEvent(context, "ota_mode", "fast");
        }
        else{
            logContentEvent(context, "ota_mode", "normal");
        }
        HashMap<String, String> hmOta = new HashMap<String, String>();
        hmOta.put("device_name", myDeviceName);
        logEvent(context, otaStatus, hmOta);
    }

    /**
     * Completion is not reported to the HP manager here; reportOTADuration sends logOTASuccess
     * together with the duration.
     */
    public static void reportFirmwareUpdateComplete(Context context, String deviceName, String value){
        Logger.d(TAG, "reportFirmwareUpdateComplete:" + value);
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("action_label", value==null?"unknown":value);
        hm.put("device_name", myDeviceName);
        logEvent(context, "firmware_update_finished", hm);
        logContentEvent(context, "firmware_update", "update finished");
    }

    /**
     * A null value becomes "reason unknown", otherwise the lowercased reason is used; the HP
     * manager then records the failure.
     */
    public static void reportFirmwareUpdateFailed(Context context, String deviceName, String value){
        Logger.d(TAG, "reportFirmwareUpdateFailed:" + value);
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("action_label", value==null?"reason unknown":value.toLowerCase() );
        hm.put("device_name", myDeviceName);
        logEvent(context, "firmware_update_failed", hm);
        logContentEvent(context, "firmware_update", "update failed");
        HPDataAnalyticManager.getInstance().logOTAFail();
    }

    /**
     * minute is used as given: the label reads like "8min", and the content bucket is the first
     * threshold that minute does not exceed.
     */
    public static void reportOTADuration(Context context, String deviceName, int otaMode, int minute, String firmwareVersion){
        Logger.d(TAG, "reportOTADuration:" + minute);
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("action_label", minute + "min");
        hm.put("device_name", myDeviceName);
        hm.put("firmware_version", firmwareVersion);
        logEvent(context, "firmware_update_duration", hm);

        // Up to 3 gives "less than 3min", then up to 7, 12, 17, 22 and 27 give about 5, 10, 15, 20
        // and 25 minutes, and anything above gives "more than 27min". For example, 8 gives "about
        // 10min", and zero or a negative value gives "less than 3min".
        if(minute <= 3) {
            logContentEvent(context, "firmware_update_duration",  "less than 3min");
        }else if(minute <= 7) {
            logContentEvent(context, "firmware_update_duration",  "about 5min");
        }else if(minute <= 12) {
            logContentEvent(context, "firmware_update_duration",  "about 10min");
        }else if(minute <= 17) {
            logContentEvent(context, "firmware_update_duration",  "about 15min");
        }else if(minute <= 22) {
            logContentEvent(context, "firmware_update_duration",  "about 20min");
        }else if(minute <= 27) {
            logContentEvent(context, "firmware_update_duration",  "about 25min");
        }else {
            logContentEvent(context, "firmware_update_duration",  "more than 27min");
        }
        // The HP manager receives the exact minute and mode, not the bucket.
        HPDataAnalyticManager.getInstance().logOTASuccess(otaMode, minute);
    }

    /**
     * The three tone helpers write a local log line and forward only to the HP manager; of their
     * arguments, only toneMode and second reach it.
     */
    public static void logToneTriggered(Context context, String deviceName, String value){
        Logger.d(TAG, "logToneTriggered:" + value);
        HPDataAnalyticManager.getInstance().logToneTriggered();
    }

    public static void logToneSuccess(Context context, String deviceName, int toneMode, int second, String firmwareVersion){
        Logger.d(TAG, "logToneSuccess:" + second);
        HPDataAnalyticManager.getInstance().logToneSuccess(toneMode, second);
    }

    public static void logToneFail(Context context, String deviceName, String value){
        Logger.d(TAG, "logToneFail:" + value);
        HPDataAnalyticManager.getInstance().logToneFail();
    }

    /**
     * A null value becomes "language unknown" in the label but is passed unchanged as the content
     * item_id. device_name is added only when the filtered name is non-empty.
     */
    public static void reportLanguageSelected(Context context, String deviceName, String value){
        Logger.d(TAG, "reportLanguageSelected:" + value);
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("action_label", value!=null?value:"language unknown");
        if(!TextUtils.isEmpty(myDeviceName)){
            hm.put("device_name", myDeviceName);
        }
        logEvent(context, "language_select", hm);
        logContentEvent(context, "language_select", value);
    }

    /**
     * The preset id is recorded through logAppEQ before logAppDJStageChange, so DJ stage presets
     * share the EQ id channel with reportSelectedNewEQ.
     */
    private static void reportAwsDJStagePreset(int eqId){
        HPDataAnalyticManager.getInstance().logAppEQ(eqId);
        Logger.d(TAG, "reportAwsDJStagePreset eqId: "+ eqId);
        HPDataAnalyticManager.getInstance().logAppDJStageChange();
    }

    public static void reportTriggerFindMyBuds(Context context, String deviceName){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("device_name", myDeviceName);
        logEvent(context, "find_my_buds", hm);
        HPDataAnalyticManager.getInstance().logAppFindMyBuds();
    }

    public static void reportAppRatingPopup(Context context, String deviceName){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("device_name", myDeviceName);
        logEvent(context, "app_rating_popup", hm);
    }

    /**
     * string is used verbatim as the item_id under content type app_rating.
     */
    public static void reportAppRatingSelected(Context context, String string){
        logContentEvent(context, "app_rating", string);
    }

    /**
     * Calls FirebaseAnalytics directly, passing activity's local class name as the screen class;
     * activity must be non-null because it supplies both the instance and that name.
     */
    public static void reportScreenName(Activity activity, String screenName){
        FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, screenName, activity.getLocalClassName());
    }

    /**
     * modeId 2 gives content item on and 1 gives off; any other value builds no content event and
     * reaches only the HP manager.
     */
    public static void reportPersoniFiStatus(Context context, int modeId){
        HPDataAnalyticManager.getInstance().logPersoniFi(modeId);
        if(modeId == 2){
            logContentEvent(context, "personifi", "on");
        }else if(modeId == 1){
            logContentEvent(context, "personifi", "off");
        }
        Logger.d(TAG, "reportPersoniFiStatus: "+ modeId);
        HPDataAnalyticManager.getInstance().logPersoniFi(modeId);
    }

    public static void reportPeroniFiStartSetup(Context context, String deviceName){
        String myDeviceName = LibUtils.getFilterDeviceName(deviceName);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("device_name", myDeviceName);
        logEvent(context, "personifi_start_setup", hm);
        HPDataAnalyticManager.getInstance().logPersonifiStartSetup();
    }

    /**
     * Takes no context and sends only the HP setup record, with nothing built for Firebase.
     */
    public static void reportPersoniFiSetup(){
        HPDataAnalyticManager.getInstance().logAppPersoniFiSetup();
        Logger.d(TAG, "reportPersoniFiSetup completed");
    }

    /**
     * The content item uses the lowercased status, but the switch matches the raw string.
     * "Started" therefore builds a content event with no HP call, and a null status throws at
     * toLowerCase.
     */
    public static void reportPersoniFiProfileStatus(Context context, String status){
        Logger.d(TAG, "reportPersoniFiProfileStatus: "+ status);
        logContentEvent(context, "personifi_profile", status.toLowerCase());
        switch (status)
        {
            case "started":
                HPDataAnalyticManager.getInstance().logProfileStarted();
                break;
            case "completed":
                HPDataAnalyticManager.getInstance().logProfileCompleted();
                break;
            case "cancelled":
                HPDataAnalyticManager.getInstance().logProfileCanceled();
                break;
        }
    }

    /**
     * Follows the same pattern for the hearing test, with its own content type and HP methods.
     */
    public static void reportPersoniFiHTStatus(Context context, String status){
        Logger.d(TAG, "reportPersoniFiHTStatus: "+ status);
        logContentEvent(context, "personifi_hearing_test", status.toLowerCase());
        switch (status)
        {
            case "started":
                HPDataAnalyticManager.getInstance().logHearingTestStarted();
                break;
            case "completed":
                HPDataAnalyticManager.getInstance().logHearingTestCompleted();
                break;
            case "cancelled":
                HPDataAnalyticManager.getInstance().logHearingTestCanceled();
                break;
        }
    }

    //----------------page---------------//
    public static final String SCREEN_DASHBOARD = "Control Panel";
    /**
     * Screen-name strings. Several constants share a value: dashboard and control panel, settings
     * and app settings, the two EQ settings names, and privacy policy and privacy statement. Those
     * screens cannot be told apart by name.
     */
    public static final String SCREEN_CONTROL_PANEL = "Control Panel";
    public static final String SCREEN_DEVICE_SEARCH = "Device searching";
    public static final String SCREEN_HOW_TO_PAIR = "How to pair";
    public static final String SCREEN_HOW_TO_PAIR_NEXT = "How to pair next";
    public static final String SCREEN_CONNECT = "Connect";
    public static final String SCREEN_EQ_MORE = "EQ more";
    public static final String SCREEN_EQ_MANAGER = "EQ Manager";
    public static final String SCREEN_EQ_SETTING = "EQ settings";
    public static final String SCREEN_EQ_Edit = "EQ Edit";
    public static final String SCREEN_EDIT_EQ = "Edit EQ";
    public static final String SCREEN_EQ_START = "EQ Start";
    public static final String SCREEN_TRUNOTE = "TruNote";
    public static final String SCREEN_INFO = "Information";
    public static final String SCREEN_LANGUAGE_SELECT = "Language select";
    public static final String SCREEN_SOUNDX_QUESTION = "Soundx question";
    public static final String SCREEN_SOUNDX_READY = "Soundx ready";
    public static final String SCREEN_SOUNDX_ADVANCED_TUNING = "Soundx advanced tuning";
    public static final String SCREEN_SOUNDX_REAL_TIME_NOISE_LEVEL = "Soundx real-time noise level";
    public static final String SCREEN_SOUNDX_SWITCH_ON_OFF = "Soundx switch on-off";
    public static final String SCREEN_AMBIENT_AWARENESS = "Ambient awareness";
    public static final String SCREEN_SETTINGS = "App settings";
    public static final String SCREEN_APP_SETTINGS = "App settings";
    public static final String SCREEN_AUTO_OFF = "Auto off";
    public static final String SCREEN_BT_SETTINGS = "Phone's Bt settings";
    public static final String SCREEN_PROGRAMMABLE_SMART_BUTTON = "Programmable smart button";
    public static final String SCREEN_WALK_THROUGH  = "WalkThrough";
    public static final String SCREEN_FAQ  = "FAQ";
    public static final String SCREEN_EQ_SETTINGS = "EQ settings";
    public static final String SCREEN_UPDATE_DEVICE = "Update device";
    public static final String SCREEN_MY_PRODUCTS = "My products";
    public static final String SCREEN_LICENCE_AGREE = "Licence agree";
    public static final String SCREEN_STANDBY = "Standby";
    public static final String SCREEN_EULA = "EULA";
    public static final String SCREEN_UPGRADE = "Upgrade";
    public static final String SCREEN_JBL_DOT_COM = "JBL.com";
    public static final String SCREEN_TIPS = "Tips";
    public static final String SCREEN_TUTORIAL = "Tutorial";
    public static final String SCREEN_PRODUCT_HELP = "Product help";
    public static final String SCREEN_PRODUCTS_GUIDE = "Products guide";
    public static final String SCREEN_PRIVACY_POLICY = "Harman privacy statement";
    public static final String SCREEN_DO_IT_LATER = "Do it later";
    public static final String SCREEN_PRIVACY_STATEMENT = "Harman privacy statement";
    public static final String SCREEN_OPEN_SOURCE = "Open Source licenses";
    public static final String SCREEN_VOICE_ASSISTANT = "Voice assistant";
    public static final String SCREEN_VOICE_ASSISTANT_TUTORIAL = "Voice assistant tutorial";
    public static final String SCREEN_LAUNCH = "Launch";
}
