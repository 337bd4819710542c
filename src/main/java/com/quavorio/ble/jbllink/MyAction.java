/*
 * No-op implementation of every MyActionInterface overload, so a subclass overrides only the
 * callback arity it actually uses.
 */
package com.quavorio.ble.jbllink;

import com.quavorio.ble.jbllink.interfaces.MyActionInterface;

public class MyAction implements MyActionInterface{
	public void OnAction(){
	};
	public <T> void OnAction(T param){
	};
	public <T> void OnAction(T param1, T param2){
	};
	public <T> void OnAction(T param1, T param2, T param3){
	};
	public <T> void OnAction(T param1, T param2, T param3, T param4){
	}
}
