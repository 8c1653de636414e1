/*
 * Device and app facts for the web page's bridge: the app's label, an id kept for this install,
 * whether a package is installed, and the clipboard.
 */
package com.elnotro.learnpinyin;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public class DeviceUtil {
    public static String GetAppName() {
        // Reads through MainActivity's static context, so it works only after
        // MainActivity.onCreate has passed the privacy check and stored the instance; the label is
        // resolved through the package manager.
        Context context = MainActivity.GetContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * 首次调用时生成并保存，之后一直返回同一个
     */
    public static String GetDeviceUuid() {
        // The id is kept under the key "uuid" in the private preferences file "DeviceUtil", so
        // every later call, including after an app restart, reads back the same value.
        SharedPreferences share = MainActivity.GetContext().getSharedPreferences("DeviceUtil", Context.MODE_PRIVATE);
        String uuid = share.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // commit writes synchronously, so a call right after this one already finds the id;
            // the random UUID string is 36 characters, as the bridge test checks.
            share.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }

    public static boolean IsInstalledPackage(String package_name) {
        try {
            // Only whether the lookup succeeds matters: flag 0 asks for no extra details, and
            // NameNotFoundException is the not-installed answer.
            MainActivity.GetContext().getPackageManager().getPackageInfo(package_name, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean CopyTextToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever the clipboard held with a plain-text clip labelled "text"; each call
        // that reaches the end returns true.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        return true;
    }
}
