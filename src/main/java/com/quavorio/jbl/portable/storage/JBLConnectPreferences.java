/*
 * Static helpers that read and write the app's default shared preferences: booleans, strings and
 * ints by key, a string-to-string map kept as one Gson JSON string, and an int array kept as a
 * JSON object. Every write goes through apply(), so it reaches memory at once and disk in the
 * background. The map helpers read the whole stored map, change one entry and write all of it
 * back. So setMapIntoSP and removeMapKeyFromSP rely on getMapFromSP for the current contents.
 */
package com.quavorio.jbl.portable.storage;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JBLConnectPreferences {

    /**
     * Uses the same store and calls as setBoolean, and the caller picks the default when reading
     * back through getFirstTimeLaunchBoolean.
     */
    public static void setFirstTimeLaunchBoolean(String key, boolean value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(key, value)
                .apply();
    }

    public static boolean getFirstTimeLaunchBoolean(String key, Context context, boolean defaultBooleanValue) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(key, defaultBooleanValue);
    }

    public static void setBoolean(String key, boolean value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(key, value)
                .apply();
    }

    /**
     * A key that was never written reads as false.
     */
    public static boolean getBoolean(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(key, false);
    }

    /**
     * Both checks below return false unconditionally, so this is always false.
     */
    public static boolean isLoopOtaEnable(Context context) {
        return isAutoOtaTestEnabled(context) || isLocalOtaTestEnabled(context);
    }

    public static boolean isAutoOtaTestEnabled(Context context) {
        return false;
    }

    public static boolean isLocalOtaTestEnabled(Context context) {
        return false;
    }


    /**
     * Returns str when the key was never written.
     */
    public static String getAnalyticsOTAMac(String key, Context context, String str) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(key, str);
    }

    public static void setAnalyticsOTAMac(String key, Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static String getValueFromKey(String key, Context context, String value) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(key, value);
    }

    public static void setValueWithKey(String key, Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(key, value)
                .apply();
    }

    public static int getIntValueFromKey(String key, Context context, int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(key, defValue);
    }

    public static void setIntValueWithKey(String key, Context context, int value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt(key, value)
                .apply();
    }

    /**
     * Example: with {"a":"1"} stored, setMapIntoSP(key, "b", "2") stores {"a":"1","b":"2"}, and a
     * mapKey that is already present is overwritten.
     */
    public static void setMapIntoSP(String key, String mapKey, String mapValue, Context context) {
        Map<String, String> map = getMapFromSP(key, context);
        // A null map from getMapFromSP means nothing is written.
        if (map == null)
            return;

        map.put(mapKey, mapValue);
        Gson gson = new Gson();
        String json = gson.toJson(map);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, json).apply();
    }

    public static HashMap<String, String> getMapFromSP(String key, Context context) {
        Gson gson = new Gson();
        HashMap<String, String> defaultHashMap = new HashMap<>();
        String json = gson.toJson(defaultHashMap);
        // A key that was never written falls back to the JSON of an empty map, so a fresh key
        // yields an empty HashMap.
        String stringHashMap = PreferenceManager.getDefaultSharedPreferences(context).getString(key, json);
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds a
        // HashMap<String, String> rather than a raw map.
        TypeToken<HashMap<String, String>> token = new TypeToken<HashMap<String, String>>() {
        };
        return gson.fromJson(stringHashMap, token.getType());
    }

    public static void removeMapKeyFromSP(String key, String mapKey, Context context) {
        Map<String, String> map = getMapFromSP(key, context);
        if (map == null)
            return;
        // Removing a mapKey that is absent still rewrites the same JSON.
        map.remove(mapKey);
        Gson gson2 = new Gson();
        String json2 = gson2.toJson(map);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, json2).apply();
    }

    /**
     * Wraps the array in an object under the same key as the preference: key "eq" with {1, 2}
     * stores {"eq":[1,2]}, which is the shape getIntArray expects.
     */
    public static void setIntArray(Context context, String key, int[] array) {
        JSONArray jArray = new JSONArray();
        String isr = "";
        for (int i : array) {
            jArray.put(i);
        }
        JSONObject jObject = new JSONObject();
        try {
            jObject.put(key, jArray);
            isr = jObject.toString();
        } catch (JSONException e) {
            // falls back to storing an empty string
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, isr).apply();
    }

    /**
     * isr is the raw JSON used when the key is absent. It must be an object that holds key,
     * otherwise parsing throws and null is returned.
     */
    public static int[] getIntArray(Context context, String key, String isr) {
        try {
            JSONObject json = new JSONObject(new JSONTokener(PreferenceManager.getDefaultSharedPreferences(context).getString(key, isr)));
            JSONArray jsonArray = json.getJSONArray(key);
            int[] arr = new int[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                // getInt throws JSONException for a non-numeric element, and that ends in null for
                // the whole array.
                arr[i] = jsonArray.getInt(i);
            }
            return arr;
        } catch (JSONException e) {
            return null;
        }
    }

}
