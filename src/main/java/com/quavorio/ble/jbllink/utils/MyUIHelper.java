/*
 * Maps a product id to its model family, upgrade capabilities, picture, colour and display name,
 * converts battery codes to levels, and wraps starting activities, toasts and view reordering.
 * Four ids are known, and every capability test is built from the four is...Device checks.
 */
package com.quavorio.ble.jbllink.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import com.quavorio.ble.jbllink.BaseActivity;
import com.quavorio.ble.jbllink.R;

public final class MyUIHelper {
	/**
	 * Each product has one fixed id: 35, 36, 38 or 7868.
	 */
	public static boolean isFlipDevice(int pid) {
		return pid == 35;
	}

	public static boolean isXtremeDevice(int pid) {
		return pid == 36;
	}

	public static boolean isPulse2Device(int pid) {
		return pid == 38;
	}

	public static boolean isChargeDevice(int pid) {
		return pid == 7868;
	}

	/**
	 * The four speakers of the link part, all on the legacy serial link.
	 */
	public static boolean isLegacy(int pid) {
		// True for exactly the four known ids; supportsDfu and supportsHelp are both derived from
		// it.
		return isFlipDevice(pid) || isXtremeDevice(pid) || isPulse2Device(pid) || isChargeDevice(pid);
	}

	/** One firmware image, sent as the TRADITIONAL section. */
	public static boolean isTraditionalDevice(int pid) {
		// Every legacy id except Pulse 2, which isMcuDevice covers.
		return isFlipDevice(pid) || isXtremeDevice(pid) || isChargeDevice(pid);
	}

	/** Has an MCU firmware besides the Bluetooth one. */
	public static boolean isMcuDevice(int pid) {
		return isPulse2Device(pid);
	}

	public static boolean supportsDfu(int pid) {
		return isLegacy(pid);
	}

	/** A speaker that has no firmware update here gets the help dialog instead. */
	public static boolean supportsHelp(int pid) {
		// The exact opposite of supportsDfu, so for any id exactly one of the two holds.
		return !isLegacy(pid);
	}

	public static boolean isSmallProduct(int pid) {
		return isFlipDevice(pid);
	}

	public static boolean isSpecialProduct(int pid) {
		return isXtremeDevice(pid);
	}

	/**
	 * The product picture of the card; the colour variant (mid) is not drawn separately.
	 */
	public static int getDeviceBgResId(int pid, int mid) {
		// Any id that is not Xtreme, Pulse 2 or Charge, including unknown ids, falls back to the
		// Flip 3 picture.
		if (isXtremeDevice(pid)) {
			return R.drawable.xtreme_upgrade;
		} else if (isPulse2Device(pid)) {
			return R.drawable.pulse2_upgrade;
		} else if (isChargeDevice(pid)) {
			return R.drawable.charge3_upgrade;
		}
		return R.drawable.flip3_upgrade;
	}

	/**
	 * modelId picks a colour variant per product. Any case without a matching branch keeps the
	 * initial dark grey; for example, pid 38 with modelId 3 returns rgb(52, 55, 53).
	 */
	public static int getProductColor(int pid, int modelId) {
		int color = Color.rgb(52, 55, 53);
		switch (modelId) {
		case 1:
			if (isPulse2Device(pid)) {
				color = Color.rgb(67, 64, 62);
			} else if (isChargeDevice(pid)) {
				color = Color.rgb(52, 55, 53);
			} else {
				color = Color.rgb(52, 55, 53);
			}
			break;
		case 2:
			if (isFlipDevice(pid)) {
				color = Color.rgb(211, 33, 42);
			} else if (isXtremeDevice(pid)) {
				color = Color.rgb(238, 42, 67);
			} else if (isPulse2Device(pid)) {
				color = Color.rgb(172, 175, 177);
			} else if (isChargeDevice(pid)) {
				color = Color.rgb(211, 33, 42);
			}
			break;
		case 3:
			if (isFlipDevice(pid)) {
				color = Color.rgb(240, 76, 38);
			} else if (isXtremeDevice(pid)) {
				color = Color.rgb(8, 140, 204);
			} else if (isChargeDevice(pid)) {
				color = Color.rgb(132, 208, 208);
			}
			break;
		case 4:
			if (isFlipDevice(pid)) {
				color = Color.rgb(231, 30, 117);
			} else if (isChargeDevice(pid)) {
				color = Color.rgb(40, 85, 166);
			}
			break;
		case 5:
			if (isFlipDevice(pid)) {
				color = Color.rgb(153, 154, 156);
			} else if (isChargeDevice(pid)) {
				color = Color.rgb(153, 154, 156);
			}
			break;
		case 6:
			if (isFlipDevice(pid)) {
				color = Color.rgb(40, 85, 166);
			} else if (isChargeDevice(pid)) {
				color = Color.rgb(40, 85, 166);
			}
			break;
		case 7:
			if (isFlipDevice(pid)) {
				color = Color.rgb(243, 188, 71);
			} else if (isChargeDevice(pid)) {
				color = Color.rgb(40, 85, 166);
			}
			break;
		case 8:
			if (isFlipDevice(pid)) {
				color = Color.rgb(132, 208, 208);
			} else if (isChargeDevice(pid)) {
				color = Color.rgb(40, 85, 166);
			}
			break;
		case 9:
			if (isChargeDevice(pid)) {
				color = Color.rgb(40, 85, 166);
			}
			break;
		case 10:
			if (isChargeDevice(pid)) {
				color = Color.rgb(40, 85, 166);
			}
			break;
		default:
			color = Color.rgb(52, 55, 53);
			break;
		}
		return color;
	}

	public static String getProductName(int pid) {
		// An unknown id gives an empty string.
		String productName = "";
		if (isFlipDevice(pid)) {
			productName = "JBL Flip3";
		} else if (isXtremeDevice(pid)) {
			productName = "JBL Xtreme";
		} else if (isPulse2Device(pid)) {
			productName = "JBL Pulse 2";
		} else if (isChargeDevice(pid)) {
			productName = "JBL Charge 3";
		}
		return productName;
	}
	
	public static int getBatteryPower(int battery) {
		// Only the listed codes are recognised, and any other value gives level 1. For example,
		// 0x3C (60) gives 4.
		int power = 1;
		if (battery == 0x01) {
			power = 1;
		} else if (battery == 0x0F) {
			power = 1; // 0%-15%
		} else if (battery == 0x1E) {
			power = 2; // 16%-30%
		} else if (battery == 0x2D) {
			power = 3; // 31%-45%
		} else if (battery == 0x3C) {
			power = 4; // 46%-60%
		} else if (battery == 0x4B) {
			power = 5; // 61%-75%
		} else if (battery == 0x64) {
			power = 6; // 76%-100%
		}
		return power;
	}
	
	public static void showActivity(Class<? extends Activity> targetActivity) {
		// Starts from BaseActivity.CurrentBaseActivity, which must be non-null at the time of the
		// call.
		showActivity(BaseActivity.CurrentBaseActivity, targetActivity, false);
	}

	public static void showActivity(Activity activity,
			Class<? extends Activity> targetActivity) {
		showActivity(activity, targetActivity, false);
	}

	public static void showActivity(Class<? extends Activity> targetActivity,
			boolean bClearStack) {
		Intent intent = new Intent(BaseActivity.CurrentBaseActivity,
				targetActivity);
		if (bClearStack)
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		BaseActivity.CurrentBaseActivity.startActivity(intent);
	}

	public static void showActivity(Activity activity,
			Class<? extends Activity> targetActivity, boolean bClearStack) {
		Intent intent = new Intent(activity, targetActivity);
		if (bClearStack)
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	public static void ShowToast(Context context, String txt) {
		// A null context skips the toast instead of throwing.
		if (context != null) {
			Toast.makeText(context, txt, Toast.LENGTH_SHORT).show();
		}
	}

	public static void ShowToastLongShow(Context context, String txt) {
		if (context != null) {
			Toast.makeText(context, txt, Toast.LENGTH_LONG).show();
		}
	}

	public static void brightView2Front(View view) {
		// bringToFront only changes the child order, and the layout and redraw requests make that
		// change visible.
		view.bringToFront();
		view.requestLayout();
		view.invalidate();
	}
}
