/*
 * Base response fields: a return value string, an error message and an integer code.
 */
package com.quavorio.ble.jbllink.models;

public class ServerResponseModel {
	public String returnValue;
	public String errMsg;
	public int returnCode;
}
