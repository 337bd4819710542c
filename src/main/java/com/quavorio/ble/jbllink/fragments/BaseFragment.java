/*
 * Base for activity-hosted fragments. It captures the host activity in onCreate, shows toast
 * messages on the UI thread, and toggles the root view's visibility, running optional showAction
 * and hideAction callbacks. It also keeps an isActive flag in step with the lifecycle. Callers set
 * the actions before calling show or hide, and subclasses override onClick as needed.
 */
package com.quavorio.ble.jbllink.fragments;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.quavorio.ble.jbllink.MyApplication;
import com.quavorio.ble.jbllink.MyAction;
import com.quavorio.ble.jbllink.utils.MyUIHelper;

import java.util.List;

/**
 * 类的描述：Activity为宿主的Fragment的基类
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onCreate and null before that, so showMessage and subclasses must not use it earlier.
     */
    public Activity mActivity;
    public MyAction showAction,hideAction;;
    public boolean isActive;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public void onClick(View view){

    }
    /**
     * 功能描述：显示信息
     */
    public void showMessage(final String errMsg) {
        // Posting to the UI thread lets callers on any thread show a toast.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyUIHelper.ShowToast(mActivity, errMsg);
            }
        });
    }


    /**
     * 功能描述：隐藏当前窗口
     */
    public void hide(){
        // With no view yet, nothing happens and hideAction is not run.
        View view = getView();
        if (view != null) {
            view.setVisibility(View.GONE);
            if(hideAction!=null){
                hideAction.OnAction();
            }
        }
    }

    /**
     * Unlike hide, showAction runs before the view check, so it fires even when there is no view.
     */
    public void show() {
        if (showAction != null) {
            showAction.OnAction();
        }
        View view = getView();
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // isActive is cleared only when the whole app has left the foreground, not whenever this
        // fragment stops; onResume sets it back.
        if (!isAppOnForeground()) {
            isActive = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isActive) {
            isActive = true;
        }
    }

    /**
     * 程序是否在前台运行
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) MyApplication.currentActivity
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Depends on MyApplication.currentActivity being set; the package name is matched against
        // process names below.
        String packageName = MyApplication.currentActivity.getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        // Returns true only for a process named exactly like the package that also has foreground
        // importance; a null list or no match gives false.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

}
