/*
 * Holds one app's type code, icon, display label and package name, all set in the constructor; the
 * class offers only getters, so callers read these four values but cannot change them.
 */
package com.torterio.cpux.model;

import android.graphics.drawable.Drawable;

public final class AppInfo {

    /**
     * Stored exactly as passed in, with no range check.
     */
    private int appType;

    private Drawable appLogo;

    private String appLabel;

    private String packageName;

    public AppInfo(int appType, Drawable appLogo, String appLabel, String packageName) {
        this.appType = appType;
        this.appLogo = appLogo;
        this.appLabel = appLabel;
        this.packageName = packageName;
    }

    public final int getAppType() {
        return appType;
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
