package com.ixderex.util;

import android.app.Application;

/**
 * Holds the app status (see AppStatus). SplashActivity creates it and sets STATUS_NORMAL; after the
 * process was killed a restored screen finds no manager, or status -1, and restarts through Splash.
 */
public class AppStatusManager {
    private static AppStatusManager instance;
    private int appStatus = AppStatus.STATUS_FORCE_KILLED;

    private AppStatusManager() {
    }

    public static void init(Application application) {
        if (instance == null) {
            instance = new AppStatusManager();
        }
    }

    /** Null until init has run in this process. */
    public static AppStatusManager getInstance() {
        return instance;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }
}
