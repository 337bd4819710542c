/*
 * No-op implementation of every ActionInterface overload, so a subclass can override only the
 * callback arity it needs and inherit empty bodies for the rest.
 */
package com.quavorio.ble.jbllink.bluetooth.interfaces;

public class Action implements ActionInterface { 	
	
	public void OnAction(){
		
	}
	
	@Override
	public <T> void OnAction(T sender) {

	}

    @Override
    public <T> void OnAction(T sender,T arg1) {
    }

    @Override
    public <T> void OnAction(T sender,T arg1,T arg2) {
    }

    @Override
    public <T> void OnAction(T sender,T arg1,T arg2,T arg3) {
    }
}
