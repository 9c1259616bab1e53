package com.ixderex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import com.ixderex.vivancut1.SplashActivity;

import java.lang.ref.WeakReference;

/**
 * Global handler for uncaught exceptions: logs the exception and restarts the app at
 * SplashActivity in a new process. init runs on every screen; only the latest screen is kept.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;
    private WeakReference<Activity> mActivity;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context, Activity activity) {
        mContext = context;
        mActivity = new WeakReference<>(activity);
        // Keep the system's handler only once; later calls would otherwise find this handler.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
        try {
            Activity activity = mActivity.get();
            Context context = activity != null ? activity : mContext;
            Intent intent = new Intent(context, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // The restart failed: let the system handle the crash.
            if (mDefaultHandler != null) {
                mDefaultHandler.uncaughtException(thread, ex);
            }
            return;
        }
        Process.killProcess(Process.myPid());
    }
}
