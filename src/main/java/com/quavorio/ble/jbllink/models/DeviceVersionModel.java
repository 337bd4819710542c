/*
 * Parses a version string into numeric fields according to the product ID, and compares two
 * versions field by field. Dotted strings are split on '.'; undotted ones are cut at fixed widths,
 * one character per field for isFlipDevice, isXtremeDevice or isChargeDevice products, two for
 * isPulse2Device. Any other product yields null.
 */
package com.quavorio.ble.jbllink.models;

import com.quavorio.ble.jbllink.utils.MyUIHelper;
import com.quavorio.ble.jbllink.utils.StringHelper;

public class DeviceVersionModel {
	public int major_version;
	public int minor_version;
	public int revision_version;
	public int build_version;
	public int mcu_version;
	public int hw_version;

	public static DeviceVersionModel getDeviceVersionModel(int pid,
			String version, boolean MCUVersion) {
		if (StringHelper.IsNullOrEmpty(version)) {
			return null;
		}

		DeviceVersionModel mVersionModel = new DeviceVersionModel();
		int ver = version.indexOf(".");
		// Radix for Integer.valueOf: "1A" is 26 when MCUVersion is set and throws
		// NumberFormatException otherwise.
		int type = MCUVersion ? 16 : 10;
		if (ver == -1) {
			if (MyUIHelper.isFlipDevice(pid) || MyUIHelper.isXtremeDevice(pid) || MyUIHelper.isChargeDevice(pid)) {
				// Example: "1234" gives major 1, minor 2, revision 3, build 4; fewer than four
				// characters makes substring throw.
				mVersionModel.major_version = Integer.valueOf(
						version.substring(0, 1), type);
				mVersionModel.minor_version = Integer.valueOf(
						version.substring(1, 2), type);
				mVersionModel.revision_version = Integer.valueOf(
						version.substring(2, 3), type);
				mVersionModel.build_version = Integer.valueOf(
						version.substring(3, 4), type);
			} else if (MyUIHelper.isPulse2Device(pid)) {
				// Example: "01020304" gives major 1, minor 2, mcu 3, hw 4; revision and build stay
				// 0.
				mVersionModel.major_version = Integer.valueOf(version.substring(0, 2), type);
				mVersionModel.minor_version = Integer.valueOf(version.substring(2, 4), type);
				mVersionModel.mcu_version   = Integer.valueOf(version.substring(4, 6), type);
				mVersionModel.hw_version    = Integer.valueOf(version.substring(6, 8), type);
			} else {
				mVersionModel = null;
			}
		} else {
			// Escaped because split takes a regex; fewer than four parts, e.g. "1.2.3", makes
			// vs[3] throw.
			String[] vs = version.split("\\.");
			if (MyUIHelper.isPulse2Device(pid)) {
				mVersionModel.major_version     = Integer.valueOf(vs[0], type);
				mVersionModel.minor_version     = Integer.valueOf(vs[1], type);
				mVersionModel.mcu_version       = Integer.valueOf(vs[2], type);
				mVersionModel.hw_version        = Integer.valueOf(vs[3], type);
			} else if (MyUIHelper.isFlipDevice(pid) || MyUIHelper.isXtremeDevice(pid) || MyUIHelper.isChargeDevice(pid)) {
				mVersionModel.major_version     = Integer.valueOf(vs[0], type);
				mVersionModel.minor_version     = Integer.valueOf(vs[1], type);
				mVersionModel.revision_version  = Integer.valueOf(vs[2], type);
				mVersionModel.build_version     = Integer.valueOf(vs[3], type);
			} else {
				mVersionModel = null;
			}
		}

		return mVersionModel;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		else {
			// The cast assumes obj is a DeviceVersionModel; any other type throws
			// ClassCastException.
			DeviceVersionModel model = (DeviceVersionModel) obj;
			if (this.major_version == model.major_version
					&& this.minor_version == model.minor_version
					&& this.revision_version == model.revision_version
					&& this.build_version == model.build_version
					&& this.mcu_version == model.mcu_version
					&& this.hw_version == model.hw_version)
			return true;
		}
		return false;
	}
}
