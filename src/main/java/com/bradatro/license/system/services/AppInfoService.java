/*
 * Reads the installed package's versionCode through the PackageManager.
 */
package com.bradatro.license.system.services;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Facts about the installed app.
 */
public class AppInfoService {

    /**
     * The versionCode of the installed package.
     */
    public static int getAppVersion(Context context) {
        try {
            // Flags 0, because only the basic package info is needed to read versionCode.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup uses the app's own package name. A NameNotFoundException is rethrown
            // unchecked with its text in the message, so callers need no catch.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
