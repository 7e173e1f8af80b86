package com.torterio.cpux.model;

import android.graphics.drawable.Drawable;

/**
 * Immutable holder: fields are assigned only in the constructor, there are no setters, and null
 * arguments are stored without any check.
 */
public final class AppInfo {

    private int appId;

    private Drawable appLogo;

    private String appLabel;

    private String packageName;

    public AppInfo(int appId, Drawable appLogo, String appLabel, String packageName) {
        this.appId = appId;
        this.appLogo = appLogo;
        this.appLabel = appLabel;
        this.packageName = packageName;
    }

    public final int getAppId() {
        return appId;
    }

    public final Drawable getAppLogo() {
        return appLogo;
    }

    public final String getAppLabel() {
        return appLabel;
    }

    public final String getPackageName() {
        return packageName;
    }
}
