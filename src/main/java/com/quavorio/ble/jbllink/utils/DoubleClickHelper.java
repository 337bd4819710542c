/*
 * Handles a press that must be repeated to take effect. The first press shows a tip and records
 * the time, and a second press soon after runs the action, or finishes the activity when there is
 * no action.
 */
package com.quavorio.ble.jbllink.utils;

import android.app.Activity;
import android.widget.Toast;

import com.quavorio.ble.jbllink.MyAction;

import java.util.Date;

public class DoubleClickHelper {
	/**
	 * Null while waiting for a first press, otherwise the time of that press. It is static, so all
	 * callers share it.
	 */
	static Date date=null;//时间变量用于存取系统当前时间，确保按两次间隔时间不能过长 
	
	/** 
	 * 双击按钮，返回按钮事件 
	 */ 
	public static void OnDoubleClick(Activity activity,String backTips,MyAction doubleClickAction) { 
		if(date==null){//对date时间对象初始化 
			//获取当前系统时间 
			date = new Date(); 
			Toast.makeText(activity, backTips, Toast.LENGTH_SHORT).show(); 
		}else{ 
			Date nd = new Date();//获取当前系统时间 
			nd = new Date(nd.getTime()-date.getTime()); //获取两次按键时间差
		    // Integer division, so 2999 ms gives 2 and counts as a double press, while 3000 ms
		    // gives 3 and starts a new wait.
		    if(nd.getTime()/1000<=2) { 
		    	date=null;
			    // With a null action the activity is finished.
			    if(doubleClickAction!=null)doubleClickAction.OnAction();
			    else activity.finish(); 
		    }else{
		    	date=null;
		    	date = new Date(); 
				Toast.makeText(activity, backTips, Toast.LENGTH_SHORT).show(); 
		    }
		}
	}
}
