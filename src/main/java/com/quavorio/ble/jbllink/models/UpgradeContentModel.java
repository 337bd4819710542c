/*
 * One text point in an UpgradeModel's content list.
 */
package com.quavorio.ble.jbllink.models;

public class UpgradeContentModel {
	public String point;
}
