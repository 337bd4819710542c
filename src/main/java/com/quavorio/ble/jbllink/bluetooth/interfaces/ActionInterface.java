/*
 * Callback contract taking zero to four arguments; within one call the sender and all arguments
 * share one inferred type T.
 */
package com.quavorio.ble.jbllink.bluetooth.interfaces;

public interface ActionInterface {

	<T> void OnAction(T sender);
	
	void OnAction();
	
    <T> void OnAction(T sender,T arg1);
    <T> void OnAction(T sender,T arg1,T arg2);
    <T> void OnAction(T sender,T arg1,T arg2,T arg3);
}
