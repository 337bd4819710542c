/*
 * Handles uncaught exceptions by writing a crash report to a timestamped text file before passing
 * the exception to the handler that was the default when this one was created. Each report
 * contains the app's version name and code, every declared field of Build read by reflection, and
 * the stack trace of the exception followed by its causes. Files go into a crash folder under the
 * first external files directory.
 */
package com.quavorio.jbl.portable.crashlog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "CrashExceptionHandler";
    /**
     * Not synchronized, and only the context from the first getInstance call is kept, so later
     * context arguments are ignored.
     */
    private static CrashExceptionHandler instance;

    /**
     * Captured once, at construction.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    /**
     * The map is never cleared, so entries are overwritten by key; HashMap gives the report no
     * fixed key order.
     */
    private Map<String, String> infos = new HashMap<>();

    private CrashExceptionHandler(Context context) {
        init(context);
    }

    public static CrashExceptionHandler getInstance(Context context) {
        if (instance == null) {
            instance = new CrashExceptionHandler(context);
        }
        return instance;
    }

    private void init(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // handleException returns true on every path, so whenever a previous handler exists it
        // runs first and the process is then ended with exit code 10.
        boolean handlerOk = handleException(e, t);
        if (handlerOk && defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
            Process.killProcess(Process.myPid());
            System.exit(10);
        } else {
            defaultHandler.uncaughtException(t, e);
        }
    }

    /**
     * A null exception writes nothing but still reports success.
     */
    private boolean handleException(Throwable e, Thread t) {
        if (e == null) {
            return true;
        }
        collectDeviceInfo(context);
        writeCrashInfoIntoFile(e);
        return true;
    }

    @SuppressLint("DefaultLocale")
    private void writeCrashInfoIntoFile(Throwable e) {
        if (e == null) {
            return;
        }
        StringBuilder crashSb = new StringBuilder();
        // One key=value line per collected entry, written ahead of the stack traces.
        infos.keySet().stream().forEach(key -> crashSb.append(key).append("=").append(infos.get(key)).append("\n"));
        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        e.printStackTrace(pw);
        // After the main trace, prints each cause's full trace in turn, following getCause until
        // it is null.
        Throwable cause = e.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();
        crashSb.append(writer.toString());
        FileOutputStream out = null;
        try {
            File crashFile = createCrashFile(context);
            if (crashFile == null) {
                return;
            }
            out = new FileOutputStream(crashFile);
            out.write(crashSb.toString().getBytes());
        } catch (FileNotFoundException e1) {
            Log.e(TAG, "save crash file error：" + e1.getMessage());
        } catch (Exception e2) {
            Log.e(TAG, "save crash file error：" + e2.getMessage());
        } finally {
            // Closing in finally releases the stream even when the write fails, and close errors
            // are only logged.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e3) {
                    Log.e(TAG, "close crash file stream error:" + e3.getMessage());
                }
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    public File createCrashFile(Context context) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        long timestamp = System.currentTimeMillis();
        // The name is the local time to the second, then the epoch milliseconds, so two crashes in
        // the same second still get different files.
        String filename = format.format(new Date()) + "-" + timestamp + ".txt";
        // The mkdirs results are not checked; if a folder cannot be made, opening the stream
        // fails, and the caller logs that failure.
        File logDir = new File(getLogDirName(context));
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        File crashDir = new File(logDir, "crash");
        if (!crashDir.exists()) {
            crashDir.mkdirs();
        }
        return new File(crashDir.getAbsolutePath() + File.separator + filename);
    }

    private void collectDeviceInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // If the package lookup fails, the error is only logged and Build fields are still
            // collected; a null version name is stored as the text "null".
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = (pi.versionName == null ? "null" : pi.versionName);
                String versionCode = pi.versionCode + "";
                infos.put("versionName", versionName);
                infos.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "collect device info error");
        }

        // One try wraps the whole loop, so the first field that throws, for example one with a
        // null value, stops collecting the fields after it.
        Field[] fields = Build.class.getDeclaredFields();
        try {
            for (Field field : fields) {
                field.setAccessible(true);
                infos.put(field.getName(), field.get(null).toString());
            }
        } catch (Exception e) {
            Log.e(TAG, "收集crash信息时出错。");
        }
    }

    private static String getLogDirName(Context context) {
        // Uses only the first entry of the external files directories and returns an empty string
        // when the array is null or empty.
        File[] files = context.getExternalFilesDirs(null);
        String absolutePath = "";
        if (files != null && files.length > 0) {
            absolutePath = files[0].getAbsolutePath();
        }
        return absolutePath;
    }
}
