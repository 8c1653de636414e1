/*
 * Stand-in for Unity's UnityPlayer: Unity is the engine that hosts this app and is not rebuilt
 * here. It keeps the current activity and logs each message sent to the engine.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
