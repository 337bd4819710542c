/*
 * Reads and writes one boolean under the key "disConnectOnUpgrade2" in a private SharedPreferences
 * file whose name the caller supplies.
 */
package com.quavorio.ble.jbllink.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class DisConnectOnUpgrade2Helper {
	public static boolean getIsDisConnectOnUpgrade2(Activity activity,String fileName){
		boolean isDisConnectOnUpgrade2=false;
		SharedPreferences sharedPreferences=activity.getSharedPreferences(fileName,Context.MODE_PRIVATE);
		// Returns false when the key has never been written.
		isDisConnectOnUpgrade2 = sharedPreferences.getBoolean("disConnectOnUpgrade2",isDisConnectOnUpgrade2);
		return isDisConnectOnUpgrade2;
	}
	public static void SetDisConnectOnUpgrade2(Activity activity,String fileName,boolean isDisConnectOnUpgrade2){
		SharedPreferences sharedPreferences=activity.getSharedPreferences(fileName,Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean("disConnectOnUpgrade2", isDisConnectOnUpgrade2);
		// commit writes synchronously before returning; its result is ignored.
		editor.commit();
	}
}
