/*
 * Generic callback taking zero to four arguments of one inferred type T; implementers decide which
 * overloads do anything.
 */
package com.quavorio.ble.jbllink.interfaces;

public interface MyActionInterface {
	public void OnAction();
	public <T> void OnAction(T param);
	public <T> void OnAction(T param1, T param2);
	public <T> void OnAction(T param1, T param2, T param3);
	public <T> void OnAction(T param1, T param2, T param3, T param4);
}
