/*
 * Stand-in for Unity's UnityPlayerActivity: Unity is the engine that hosts this app and is not
 * rebuilt here. It only makes itself UnityPlayer's current activity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
