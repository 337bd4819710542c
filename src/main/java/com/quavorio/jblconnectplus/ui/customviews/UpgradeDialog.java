package com.quavorio.jblconnectplus.ui.customviews;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.core.log.DebugLog;
import com.quavorio.jblconnectplus.logging.AppLogger;

public class UpgradeDialog extends Dialog implements View.OnClickListener {
    private Dialog mDialog;
    private View mActionView;
    private String mUrl;

    public UpgradeDialog(@NonNull Context context) {
        super(context);
        init();
    }

    public UpgradeDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        init();
    }

    protected UpgradeDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    private void init() {
        mDialog = new Dialog(getContext(), R.style.HarmanBottomDialogStyle);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_upgrade_dialog, null);
        mActionView = contentView.findViewById(R.id.upgrade_dialog_action_text);
        // This object is the click listener, and onClick dispatches on the tapped view's id.
        mActionView.setOnClickListener(this);
        mDialog.setContentView(contentView);
        mDialog.setCancelable(false);
        mDialog.getWindow().setGravity(Gravity.CENTER);
    }

    private void toDownload() {
        // setUrl must be called before the action is tapped; otherwise the tap only logs and
        // nothing opens.
        if (mUrl == null) {
            AppLogger.log("google upgrade url is NULL!");
            return;
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // NEW_TASK lets the activity start even when the dialog's context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri content_url = Uri.parse(mUrl);
        intent.setData(content_url);
        getContext().startActivity(intent);
    }

    public void hideDialog() {
        if (mDialog == null) {
            DebugLog.error("mDialog == null on hideDialog");
            return;
        }
        if (mDialog.isShowing()) {
            // dismiss() removes the window; showDialog can still show the dialog again.
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upgrade_dialog_action_text: {
                toDownload();
                break;
            }
            default: {
                //do nothing
                break;
            }
        }
    }

    /**
     * Callable from JavaScript once this object is registered with a WebView; such calls arrive on
     * a WebView thread, not the UI thread.
     */
    @JavascriptInterface
    public void openGoogleHome() {

        try {
            String packageName = "com.google.android.apps.chromecast.app";
            PackageManager pm = getContext().getPackageManager();
            Intent app = pm.getLaunchIntentForPackage(packageName);
            // Any exception thrown while launching drops into the store-page fallback below.
            getContext().startActivity(app);
        } catch (Exception e) {
            // app not installed: open its store page instead
            e.printStackTrace();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.chromecast.app"));
            getContext().startActivity(intent);
        }
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void showDialog() {
        if (mDialog == null) {
            DebugLog.error("mDialog == null on showDialog");
            return;
        }
        // Together with the check in hideDialog, this makes repeated show or hide calls do
        // nothing.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }
}
