/*
 * Runtime permissions: whether the app holds one, asking for it, and whether it was ever asked,
 * which private preferences remember.
 */
package com.elnotro.learnpinyin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {
    private static final String ASKED_PREFS = "PermissionUtils";

    public static boolean checkPermission(String permission) {
        return MainActivity.GetContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, String permission, int requestCode) {
        activity.getSharedPreferences(ASKED_PREFS, Context.MODE_PRIVATE).edit().putBoolean(permission, true).commit();
        activity.requestPermissions(new String[]{permission}, requestCode);
    }

    public static boolean isPermissionNeverAsked(Activity activity, String permission) {
        return !activity.getSharedPreferences(ASKED_PREFS, Context.MODE_PRIVATE).getBoolean(permission, false);
    }
}
