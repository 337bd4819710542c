/*
 * Static UI helpers for an Android app: screen metrics and unit conversion, product-image loading
 * through Glide, and the app's language setting. Most image loaders look up a product entry by pid
 * in DeviceUtils, take its image URL for mid, size the request from dp arguments or from the
 * view's current size, and key Glide's cache with the product's image version. When no URL is
 * found they show the errorID drawable instead. The language helpers keep a value in SPHelper
 * under KEY_LANGUAGE and convert between two-letter codes, the native display names in the LA_
 * constants, and a Locale that is applied to the Context's Resources.
 */
package com.quavorio.jbl.portable.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.signature.ObjectKey;
import com.quavorio.jbl.portable.storage.SPHelper;
import com.quavorio.log.Logger;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.setting.ProductConfig;
import com.quavorio.sdk.utils.DeviceUtils;

import java.util.Locale;

/**
 * UI Utils
 */
public class UiUtils {
    private static final String TAG = "UiUtils";
    public static final int DEVICE_NEARBY_DIAMETER = 80;
    public static final int DEVICE_PANEL_DIAMETER = 242;
    public static final int DEVICE_DASHBOARD_DIMEN = 220;

    /**
     * Reads versionName for this app's own package; any exception is printed and null is returned,
     * so callers must handle null.
     */
    public static String getAppVersionName(Context context) {
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取屏幕宽高
     *
     * @param context
     * @return
     */
    public static int[] getScreenSize(Context context) {
        // Index 0 holds widthPixels and index 1 holds heightPixels.
        int[] size = new int[2];
        DisplayMetrics dm = getScreenDisplayMetrics(context);
        size[0] = dm.widthPixels;
        size[1] = dm.heightPixels;
        return size;
    }

    /**
     * 获取屏幕密度参数
     *
     * @param context
     * @return
     */
    public static DisplayMetrics getScreenDisplayMetrics(Context context) {
        // This reads the default display's own metrics, not the Resources metrics that dip2px,
        // sp2px and the image loaders use.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * dp 转 px
     *
     * @param context
     * @param dpVal
     * @return
     */
    public static int dip2px(Context context, float dpVal) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: at density
        // 2.75, 10dp gives 27.5 + 0.5 = 28.0, so 28 px rather than 27.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpVal * scale + 0.5f);
    }

    /**
     * Uses scaledDensity, which also follows the user's font-size setting, and returns the
     * unrounded float; for example 14sp at scaledDensity 3.0 gives 42.0.
     */
    public static float sp2px(Context context, float spVal) {
        final float fScale = context.getResources().getDisplayMetrics().scaledDensity;
        return spVal * fScale;
    }

    /**
     * 加载 Product 图标
     *
     * @param context
     * @param imageView
     * @param hmDevice  设备
     * @param errorID   错误显示的图片ID
     */
    public static void loadProductIconWrapContent(Context context, ImageView imageView, HmDevice hmDevice, int errorID) {
        // Passing 0 for both dp sizes makes loadProductIcon keep the ImageView's current width and
        // height as the request size.
        String pid = hmDevice.getDevicePid();
        String mid = hmDevice.getDeviceMid();
        loadProductIcon(context, imageView, pid, mid, errorID, 0, 0);
    }

    /**
     * Delegates to the String-based loadProductIcon with the device's pid and mid; hmDevice must
     * not be null.
     */
    public static void loadProductIcon(Context context, ImageView imageView, HmDevice hmDevice, int errorID, int nHDp, int nVDp) {
        String pid = hmDevice.getDevicePid();
        String mid = hmDevice.getDeviceMid();
        loadProductIcon(context, imageView, pid, mid, errorID, nHDp, nVDp);
    }

    /**
     * Same flow as the String-based loadProductIcon, except that it asks the product entry for its
     * small image URL for mid.
     */
    public static void loadProductIconSmall(Context context, ImageView imageView, HmDevice hmDevice, int errorID, int nHDp, int nVDp) {
        String pid = hmDevice.getDevicePid();
        String mid = hmDevice.getDeviceMid();
        String url = "";
        ProductConfig.ProductItem productItem = null;
        // Both pid and mid must be non-empty and the pid must have a product entry; otherwise url
        // stays empty and the error drawable is shown.
        if (!TextUtils.isEmpty(pid) && !TextUtils.isEmpty(mid)) {
            productItem = DeviceUtils.getProductItem(pid);
            if (productItem != null) {
                url = productItem.getSmallImageUrl(mid);
            }
        }

        // The default size is the view's current size, which is 0 before layout. The dp values
        // replace it only when both are positive: for example, 60 by 40 dp at density 3.0 requests
        // 180 by 120 px.
        int width = imageView.getWidth(), height = imageView.getHeight();
        if (nVDp > 0 && nHDp > 0) {
            width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, nHDp, context.getResources().getDisplayMetrics());
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, nVDp, context.getResources().getDisplayMetrics());
        }
        if (!TextUtils.isEmpty(url)) {
            // productItem cannot be null here, because url only becomes non-empty after the entry
            // is found. Its image version is part of the cache key, so a changed version loads
            // afresh instead of reusing a bitmap cached for the same URL.
            GlideApp.with(context)
                    .load(url)
                    .signature(new ObjectKey(productItem.getImageVersion()))
                    .error(errorID)
                    .fitCenter()
                    .override(width, height)
                    .into(imageView);
        } else {
            imageView.setImageDrawable(context.getDrawable(errorID));
        }
    }

    /**
     * Unlike the product loaders, both dp values are always converted, with no fallback to the
     * view's own size and no error drawable.
     */
    public static void loadLocalIcon(Context context, ImageView imageView, int localIconid, int nHDp, int nVDp) {
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, nHDp, context.getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, nVDp, context.getResources().getDisplayMetrics());
        GlideApp.with(context)
                .load(localIconid)
                .override(width, height)
                .fitCenter()
                .into(imageView);
    }

    /**
     * 加载 Product 图标
     *
     * @param context
     * @param imageView
     * @param pid       设备 PID
     * @param mid       设备 MID
     * @param errorID   错误显示的图片ID
     * @param nHDp      水平宽度
     * @param nVDp      垂直高度
     */
    public static void loadProductIcon(Context context, ImageView imageView, String pid, String mid, int errorID, int nHDp, int nVDp) {
        // url stays empty unless pid and mid are both non-empty and DeviceUtils has an entry for
        // the pid.
        String url = "";
        ProductConfig.ProductItem productItem = null;
        if (!TextUtils.isEmpty(pid) && !TextUtils.isEmpty(mid)) {
            productItem = DeviceUtils.getProductItem(pid);
            if (productItem != null) {
                url = productItem.getImageUrl(mid);
            }
        }
        Logger.d(TAG, " loadProductIcon url = " + url);
        // Same sizing rule as loadProductIconSmall: the view size is used unless both dp values
        // are positive.
        int width = imageView.getWidth(), height = imageView.getHeight();
        if (nVDp > 0 && nHDp > 0) {
            width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, nHDp, context.getResources().getDisplayMetrics());
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, nVDp, context.getResources().getDisplayMetrics());
        }
        // error(errorID) covers a failed download, while the else branch covers having no URL at
        // all.
        if (!TextUtils.isEmpty(url)) {
            GlideApp.with(context)
                    .load(url)
                    .signature(new ObjectKey(productItem.getImageVersion()))
                    .error(errorID)
                    .fitCenter()
                    .override(width, height)
                    .into(imageView);
        } else {
            imageView.setImageDrawable(context.getDrawable(errorID));
        }
    }

    /**
     * The caller supplies url; pid and mid only pick the version string from DeviceUtils that
     * becomes the cache signature.
     */
    public static void loadProductIconOtherDevices(Context context, ImageView imageView, String pid, String mid, int errorID, int nHDp, int nVDp, String url) {
        int width = imageView.getWidth(), height = imageView.getHeight();
        if (nVDp > 0 && nHDp > 0) {
            width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, nHDp, context.getResources().getDisplayMetrics());
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, nVDp, context.getResources().getDisplayMetrics());
        }
        if (!TextUtils.isEmpty(url)) {
            String version = DeviceUtils.getAuracastProductIconVersion(pid, mid);
            // A missing version becomes the empty string, so ObjectKey always receives a non-null
            // key.
            if (TextUtils.isEmpty(version)) {
                version = "";
            }
            // errorID also serves as the placeholder here, so the same drawable shows while
            // loading and after a failure.
            GlideApp.with(context)
                    .load(url)
                    .signature(new ObjectKey(version))
                    .error(errorID)
                    .placeholder(errorID)
                    .fitCenter()
                    .override(width, height)
                    .into(imageView);
        } else {
            imageView.setImageDrawable(context.getDrawable(errorID));
        }
    }

    /**
     * With no override, Glide sizes the request from the ImageView's layout.
     */
    public static void loadProductIcon(Context context, ImageView imageView, String pid, String mid, int errorID) {
        String url = "";
        ProductConfig.ProductItem productItem = null;
        if (!TextUtils.isEmpty(pid) && !TextUtils.isEmpty(mid)) {
            productItem = DeviceUtils.getProductItem(pid);
            if (productItem != null) {
                url = productItem.getImageUrl(mid);
            }
        }
        if (!TextUtils.isEmpty(url)) {
            GlideApp.with(context)
                    .load(url)
                    .signature(new ObjectKey(productItem.getImageVersion()))
                    .error(errorID)
                    .fitCenter()
                    .into(imageView);
        } else {
            imageView.setImageDrawable(context.getDrawable(errorID));
        }
    }

    /**
     * 高度为 (屏幕高度 - 200dp) / 2，最大不超过 240dp
     *
     * @param context
     */
    public static int getDashboardDeviceImageHeight(Context context) {
        // Uses the Resources metrics. For example, at heightPixels 2400 and density 3.0: (2400 -
        // 600) / 2 = 900, which is above the 240dp cap of 720, so 720 is returned. At 1280 px and
        // density 2.0: (1280 - 400) / 2 = 440, which is below 480, so 440 is returned.
        int nHeight = (context.getResources().getDisplayMetrics().heightPixels - dip2px(context, 200)) / 2;
        if (nHeight > dip2px(context, 240)) {
            return dip2px(context, 240);
        }
        return nHeight;
    }

    /**
     * Each LA_ value is a language's own name for itself, used as a title; KEY_LANGUAGE is the
     * SPHelper key for the chosen language.
     */
    public static final String KEY_LANGUAGE = "KEY_LANGUAGE", LA_ENGLISH = "English",
            LA_FRENCH = "Français", LA_KOREAN = "한국어", LA_ITALIAN = "Italiano",
            LA_JAPANESE = "日本語", LA_SPANISH = "Español", LA_RUSSIAN = "P\u0443\u0441\u0441\u043a\u0438\u0439",
            LA_CHINESE = "中文", LA_DUTCH = "Nederlands", LA_GERMAN = "Deutsch",
            LA_PORTUGUESE = "Português";

    /**
     * Reads KEY_LANGUAGE, passing the default locale's language code to SPHelper as the fallback.
     * A null value, an empty value or an exception all yield "".
     */
    public static String getAppSettingLanguage(Context mContext) {
        String str = "";
        try {
            str = SPHelper.getString(mContext, KEY_LANGUAGE, Locale.getDefault().getLanguage());
            Logger.d("StaLanguage", "lan test SPHelper.getString language = " + str);
            if (str == null || TextUtils.isEmpty(str)) {
                str = "";
            }
        } catch (Exception e) {
            Logger.d("StaLanguage", "Error getting language " + e.getMessage());
            str = "";
        }
        return str;
    }

    /**
     * Unlike getAppSettingLanguage this never returns empty: it tries the stored value first, then
     * the default locale's language, then "en".
     */
    public static String getCurrentLanguage(Context mContext) {
        String language = "";
        try {
            language = SPHelper.getString(mContext, KEY_LANGUAGE, Locale.getDefault().getLanguage());
            Logger.d("StaLanguage", "lan test SPHelper.getString language = " + language);
        } catch (Exception e) {
            Logger.e("StaLanguage", "Error getting language" + e.getMessage());
        }
        // language can still be "" here if SPHelper threw, which sends control to the Locale
        // fallback.
        if (language != null && !TextUtils.isEmpty(language)) {
            return language;
        }
        language = Locale.getDefault().getLanguage();
        Logger.d("StaLanguage", "lan test Locale.getDefault() language = " + language);
        if (!TextUtils.isEmpty(language)) {
            return language;
        } else {
            return "en";
        }
    }

    /**
     * save true stores the value through the two-argument overload before applying it; false only
     * updates this Context's Resources.
     */
    public static void changeLanguage(Context context, String title, boolean save) {
        if (save) {
            changeLanguage(context, title);
        } else {
            doResLanguage(context, title);
        }
    }

    private static void doResLanguage(Context context, String title) {
        try {
            Resources resources = context.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            Logger.d("StaLanguage", title);
            // The argument is read as a language code. For example, "fr" becomes LA_FRENCH, and
            // the chain below turns that into fr_FR. Any code not among the ten listed, "en"
            // included, becomes LA_ENGLISH and so Locale.ENGLISH. A null argument throws inside
            // getTitleByLanguage and ends in the catch, with the configuration left unchanged.
            title = getTitleByLanguage(title);
            if (!TextUtils.isEmpty(title)) {
                Locale locale = Locale.ENGLISH;
                if (title.equals(LA_DUTCH)) {
                    locale = new Locale("nl", "NL");
                } else if (title.equals(LA_FRENCH)) {
                    locale = new Locale("fr", "FR");
                } else if (title.equals(LA_GERMAN)) {
                    locale = new Locale("de", "DE");
                } else if (title.equals(LA_ITALIAN)) {
                    locale = new Locale("it", "IT");
                } else if (title.equals(LA_JAPANESE)) {
                    locale = new Locale("ja", "JP");
                } else if (title.equals(LA_KOREAN)) {
                    locale = new Locale("ko", "KR");
                } else if (title.equals(LA_PORTUGUESE)) {
                    locale = new Locale("pt", "PT");
                } else if (title.equals(LA_RUSSIAN)) {
                    locale = new Locale("ru", "RU");
                } else if (title.equals(LA_CHINESE)) {
                    locale = Locale.SIMPLIFIED_CHINESE;
                } else if (title.equals(LA_SPANISH)) {
                    locale = new Locale("es", "ES");
                }
                Logger.d("StaLanguage", title);
                config.locale = locale;
            } else {
                config.locale = Locale.getDefault();
            }
            // Resources fetched through this object after this call use the new locale.
            resources.updateConfiguration(config, dm);
            Logger.d("StaLanguage", "changed " + config.locale);
        } catch (Exception e) {
            Logger.d("StaLanguage:", e.toString());
        }
    }

    public static boolean isLangSelected(Context context, String title) {
        // Compares the stored or default code with the code for title, ignoring case: title
        // LA_FRENCH maps to "fr", so this is true when the current language is "fr".
        String currentLanguage = getCurrentLanguage(context);
        if (currentLanguage.equalsIgnoreCase(getLanguageByTitle(title))) {
            return true;
        }
        return false;
    }

    public static void changeLanguage(Context context, String title) {
        // getCurrentLanguage, isLangSelected and doResLanguage all treat the stored value as a
        // two-letter code such as "de".
        SPHelper.putString(context, KEY_LANGUAGE, title);
        doResLanguage(context, title);
    }

    /**
     * Exact, case-sensitive match on two-letter codes; "zh" gives LA_CHINESE, and any other input
     * gives LA_ENGLISH. A null argument throws NullPointerException.
     */
    public static String getTitleByLanguage(String language) {
        String lanS = LA_ENGLISH;
        if (language.equals("nl")) {
            lanS = LA_DUTCH;
        } else if (language.equals("fr")) {
            lanS = LA_FRENCH;
        } else if (language.equals("de")) {
            lanS = LA_GERMAN;
        } else if (language.equals("it")) {
            lanS = LA_ITALIAN;
        } else if (language.equals("ja")) {
            lanS = LA_JAPANESE;
        } else if (language.equals("ko")) {
            lanS = LA_KOREAN;
        } else if (language.equals("pt")) {
            lanS = LA_PORTUGUESE;
        } else if (language.equals("ru")) {
            lanS = LA_RUSSIAN;
        } else if (language.equals("zh")) {
            lanS = LA_CHINESE;
        } else if (language.equals("es")) {
            lanS = LA_SPANISH;
        }
        return lanS;
    }

    /**
     * Inverse of getTitleByLanguage: a title outside the LA_ constants yields "en", and a null
     * title throws.
     */
    public static String getLanguageByTitle(String title) {
        String language = "en";
        if (title.equals(LA_DUTCH)) {
            language = "nl";
        } else if (title.equals(LA_FRENCH)) {
            language = "fr";
        } else if (title.equals(LA_GERMAN)) {
            language = "de";
        } else if (title.equals(LA_ITALIAN)) {
            language = "it";
        } else if (title.equals(LA_JAPANESE)) {
            language = "ja";
        } else if (title.equals(LA_KOREAN)) {
            language = "ko";
        } else if (title.equals(LA_PORTUGUESE)) {
            language = "pt";
        } else if (title.equals(LA_RUSSIAN)) {
            language = "ru";
        } else if (title.equals(LA_CHINESE)) {
            language = "zh";
        } else if (title.equals(LA_SPANISH)) {
            language = "es";
        }
        return language;
    }

    /**
     * Maps the same titles to lowercase English language names, with "english" as the default for
     * any other title.
     */
    public static String getFBLanguageByTitle(String title) {
        String language = "english";
        if (title.equals(LA_DUTCH)) {
            language = "dutch";
        } else if (title.equals(LA_FRENCH)) {
            language = "french";
        } else if (title.equals(LA_GERMAN)) {
            language = "german";
        } else if (title.equals(LA_ITALIAN)) {
            language = "italian";
        } else if (title.equals(LA_JAPANESE)) {
            language = "japanese";
        } else if (title.equals(LA_KOREAN)) {
            language = "korean";
        } else if (title.equals(LA_PORTUGUESE)) {
            language = "portuguese";
        } else if (title.equals(LA_RUSSIAN)) {
            language = "russian";
        } else if (title.equals(LA_CHINESE)) {
            language = "chinese";
        } else if (title.equals(LA_SPANISH)) {
            language = "spanish";
        }
        return language;
    }

    public static String getProductNameByPID(String pid) {
        // Returns null for an empty pid or a pid without a product entry; otherwise returns the
        // entry's device name.
        if (TextUtils.isEmpty(pid) || TextUtils.isEmpty(pid)) {
            return null;
        }
        ProductConfig.ProductItem productItem = DeviceUtils.getProductItem(pid);
        if (productItem == null) {
            return null;
        }
        return productItem.getDeviceName();
    }
}
