/*
 * Static helpers for flags kept in the PREFERENCE_NAME preferences file, pid-based device feature
 * checks, version filtering for OTA updates, and a click debounce. The color, popup, ambient and
 * theme helpers each open PREFERENCE_NAME and write with commit. The generic boolean pair instead
 * uses a preferences file named after the key. isOTAVersionSupported passes only when isPIDMatch,
 * isAppVersionMatch and isFirmwareVersionMatch all pass. isFastClick keeps a single static
 * timestamp that every caller shares.
 */
package com.quavorio.jbl.portable.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;

import com.quavorio.jbl.portable.R;
import com.quavorio.log.Logger;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.ota.RemoteOTAConfig;
import com.quavorio.sdk.setting.ProductConfig;
import com.quavorio.sdk.utils.DeviceUtils;

import java.util.ArrayList;

public class Util {

    /**
     * Preferences file used by the selected-color, popup, ambient and custom-theme helpers; the
     * other String fields are keys inside it.
     */
    public static String PREFERENCE_NAME = "JBL3";

    public static String IS_POPUP_SHOWN = "popupShown";

    public static String IS_AMBIENT_ACTIVE = "ambientActive";

    public static String CUSTOM_THEME_STATUS = "customThemeStatus";

    public static String IS_FIRST_NEARBY_CLICKED="first_nearby_clicked" ;

    public static String IS_FIRST_STEREO_MODE_CLICKED = "first_stereo_mode_clicked" ;
    private static final String TAG = "Util";

    public enum TunerFmDabSelection {

        FM("FM"), DAB("DAB");

        private final String selection;

        private TunerFmDabSelection(String str) {
            this.selection = str;
        }

        public String getSelection() {
            return this.selection;
        }

        public static TunerFmDabSelection fromString(String input) {
            // The input is upper-cased first, so "fm" yields FM. Any other text throws
            // IllegalArgumentException, and null throws NullPointerException.
            return TunerFmDabSelection.valueOf(input.toUpperCase());
        }
    }

    public static int getSelectedColor(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // With nothing stored, the default is opaque green as an ARGB int.
        int intValue = prefs.getInt("SelectedColor", Color.parseColor("#00FF00"));
        return intValue;

    }

    public static void setSelectedColor(Context mContext, int colorCode) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("SelectedColor", colorCode);
        // commit writes synchronously, so the value is stored before this returns.
        editor.commit();
    }

    public static boolean isPopUpShown(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        boolean booleanValue = prefs.getBoolean(IS_POPUP_SHOWN, false);
        return booleanValue;
    }

    public static void setPopUpShown(Context mContext, boolean isPopupShown) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_POPUP_SHOWN, isPopupShown);
        editor.commit();
    }

    public static boolean isAmbientActive(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        boolean booleanValue = prefs.getBoolean(IS_AMBIENT_ACTIVE, false);
        return booleanValue;
    }

    public static void setAmbientActive(Context mContext, boolean isActive) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_AMBIENT_ACTIVE, isActive);
        editor.commit();
    }

    public static void setCustomThemeStatus(Context mContext, ArrayList<String> themeStatus) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String themeStatusString = "";
        // Every entry is followed by a comma: ["a", "b"] becomes "a,b,", and an empty list stores
        // "".
        for (int i = 0; i < themeStatus.size(); i++) {
            themeStatusString = themeStatusString + themeStatus.get(i) + ",";
        }
        editor.putString(CUSTOM_THEME_STATUS, themeStatusString);
        editor.commit();
    }

    public static ArrayList getCustomThemeStatus(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        String status = prefs.getString(CUSTOM_THEME_STATUS, "");
        ArrayList themeStatusList = new ArrayList(3);
        if (!status.equalsIgnoreCase("")) {
            // split drops the trailing empty string, so "a,b," yields ["a", "b"]; an entry that
            // itself contains a comma comes back as two entries.
            String[] themeStatusArray = status.split(",");

            for (int n = 0; n < themeStatusArray.length; n++) {
                themeStatusList.add(themeStatusArray[n]);
            }
        }
        return themeStatusList;
    }

    public static void goHome(Context context) {
        // Opens the launcher home screen; FLAG_ACTIVITY_NEW_TASK lets this start from a
        // non-Activity Context.
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    public static boolean hasFeatureOuterIndoor(HmDevice hmDevice) {
        // False for a null device or null pid; otherwise the answer comes from DeviceUtils'
        // feature list for the pid.
        if (hmDevice == null || hmDevice.getDevicePid() == null) return false;
        String pid = hmDevice.getDevicePid();
        return DeviceUtils.isSupportedFeature(pid, "OUTER_IN_DOOR");
    }

    public static boolean hasFeatureRemoveHFP(HmDevice hmDevice) {
        if (hmDevice == null || hmDevice.getDevicePid() == null) return false;
        String pid = hmDevice.getDevicePid();
        return DeviceUtils.isSupportedFeature(pid, "REMOVE_HFP");
    }

    /**
     * 是否支持低音
     *
     * @param hmDevice
     * @return
     */
    public static boolean hasFeatureBassVolume(HmDevice hmDevice) {
        if (hmDevice == null || hmDevice.getDevicePid() == null) return false;
        String pid = hmDevice.getDevicePid();
        return DeviceUtils.isSupportedFeature(pid, "BASS_VOLUME");
    }

    /**
     * 产品名字
     * @param hmDevice
     * @return
     */
    public static String getProductName(HmDevice hmDevice){
        // Returns "" only for a null device; otherwise returns the device's name as it is, which
        // may itself be null or empty.
        String productName="";
        if(hmDevice==null){
            return productName;
        }
        productName=hmDevice.getDeviceName();
        return productName;
    }
    /**
     * 固件版本
     * @param hmDevice
     * @return
     */
    public static String getFirmwareVersion(HmDevice hmDevice){
        // Returns "" only for a null device; otherwise returns the device's firmware string
        // unchanged.
        String firmwareVersion="";
        if(hmDevice==null){
            return firmwareVersion;
        }
        firmwareVersion=hmDevice.getFirmwareVer();
        return firmwareVersion;
    }

    /**
     * 截取版本号的后缀
     */
    public static String subStringPostfixForFirmwareVersion(String version){
        if(version==null)return null;
        //如果点的个数大于三，则获取从0开始到最后一个点的子版本；如：1.0.9.1.correct,输出1.0.9.1
        String rules=".";
        int count=0;
        for (int i=0;i<version.length();i++){
            if(version.charAt(i)== rules.charAt(0)){
                count++;
            }
        }
        if (count>3){
            version=version.substring(0,version.lastIndexOf("."));
        }
        return version;
    }

    /**
     * 保存
     *
     * @param name
     * @param boo
     * @param context
     */
    public static void setSharedPreferencesBoolean(Context context, String name, boolean boo) {
        // The key also names the preferences file, so each flag lives in its own file; apply
        // writes asynchronously, unlike the commit used by the helpers above.
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(name, boo);
        edit.apply();
    }

    /**
     * 获取保存的值
     *
     * @param name
     * @param context
     * @return boo
     */

    public static boolean getSharedPreferencesBoolean(Context context, String name,boolean defaultValue) {
        // Reads from the same per-key file that setSharedPreferencesBoolean writes.
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        boolean boo = sharedPreferences.getBoolean(name, defaultValue);
        return boo;
    }

    public static int getMasterBackgroundResID(String productPid) {
      // Two pids share the vertical image and one uses the horizontal image; 0 means no
      // background, and a null pid throws in the switch.
      switch (productPid){
          case "1f31":
          case "1f56":
              return R.drawable.party_generic_vertical;

          case "1f53":
              return  R.drawable.party_generic_horizontal;

          default:
              return  0;
      }
    }

    // 不足两位时前面补0
    public static String addZeroForNum(String str) {
        // Strings of length 2 or more are returned unchanged. "7" becomes "07". For "", the first
        // pass sets dValue to 2 and gives "0", which repeats the loop; the second pass sets dValue
        // to 1 and gives "00".
        int strLength = str.length();
        int dValue;
        if (strLength < 2) {
            do {
                dValue = 2 - strLength;
                StringBuffer stringBuffer = new StringBuffer();
                str = stringBuffer.append("0").append(str).toString();
                strLength = str.length();
            } while (dValue > 1);
        }
        return str;
    }

    public static boolean isOTAVersionSupported(String pid, String firmwareVersion, RemoteOTAConfig ota) {
        if (ota == null) {
            return false;
        }
        // The product's dynamic pid from the OTA config replaces its plain pid only when the
        // product entry has a non-empty dynamic OTA URL. A null ota is rejected above.
        String targetPid = ota.getPid();
        ProductConfig.ProductItem productItem = DeviceUtils.getProductItem(pid);
        if (productItem == null || productItem.getDynamicOTAUrl() == null || productItem.getDynamicOTAUrl().isEmpty()) {
            //do nothing
        } else {
            targetPid = ota.getDynamicPid();
        }
        if (!isPIDMatch(pid, targetPid)) {
            return false;
        }
        if (!isAppVersionMatch(ota.getAppVerGreaterThan())) {
            return false;
        }
        if (!isFirmwareVersionMatch(firmwareVersion, ota.getFwVerGreaterThan())) {
            return false;
        }
        return true;
    }

    // 判断PID 是否匹配
    public static boolean isPIDMatch(String spoeasPid, String targetPid) {
        // An empty targetPid matches any device; otherwise a non-empty pid must equal it ignoring
        // case.
        if (TextUtils.isEmpty(targetPid)) {
            return true;
        }
        if (!TextUtils.isEmpty(spoeasPid)
                && !TextUtils.isEmpty(targetPid)
                && spoeasPid.equalsIgnoreCase(targetPid)) {
            return true;
        }
        return false;
    }

    // 判断App版本是否支持，true 匹配
    public static boolean isAppVersionMatch(String filterAppVersion) {
        // An empty filter always passes; otherwise the fixed version string below is compared with
        // the filter, and only a positive result from VersionHelper passes.
        if (TextUtils.isEmpty(filterAppVersion)) {
            return true;
        }
        String currentAppVersion = "6.9.12";
        if (TextUtils.isEmpty(currentAppVersion)) {
            return false;
        }
        return VersionHelper.isNewVersion(currentAppVersion, filterAppVersion) > 0;
    }

    // 判断 当前固件版本是否匹配
    public static boolean isFirmwareVersionMatch(String currentFirmwareVersion, String filterFirmwareVersion) {
        // An empty filter always passes; when a filter is set, an empty current firmware version
        // fails.
        if (TextUtils.isEmpty(filterFirmwareVersion)) {
            return true;
        }
        if (TextUtils.isEmpty(currentFirmwareVersion)) {
            return false;
        }
        return VersionHelper.isNewVersion(currentFirmwareVersion, filterFirmwareVersion) > 0;
    }

    // 判断是否新版本
    public static boolean hasNewFirmware(String currentFirmwareVersion, String newFirmwareVersion) {
        // Returns false if either version is empty; otherwise only a positive VersionHelper result
        // counts.
        if (TextUtils.isEmpty(currentFirmwareVersion) || TextUtils.isEmpty(newFirmwareVersion)) {
            return false;
        }
        return VersionHelper.isNewVersion(currentFirmwareVersion, newFirmwareVersion) > 0;
    }

    /**
     * 快速点击
     */
    private static long lastClickTime;

    public static boolean isFastClick() {

        long time = System.currentTimeMillis();

        // lastClickTime starts at 0, so the first call is never fast. For example, with
        // lastClickTime 1000, a call at 1300 gives 300 < 500, so it returns true and leaves the
        // stamp unchanged. A call at 1600 gives 600, so it returns false and sets the stamp to
        // 1600.
        boolean flag = time - lastClickTime < 500;

        if (!flag) {

            lastClickTime = time;

        }

        // If the clock moves backwards, the difference is negative and would count as fast;
        // pulling the stamp down to now means later calls are measured from the current time.
        if (lastClickTime > time) {

            lastClickTime = time;

        }

        Logger.d("ClickHelper", "ClickHelper:" + flag);

        return flag;

    }
}
