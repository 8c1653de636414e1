/*
 * Holds a Unity GameObject name and method name, and forwards a string to that method through
 * UnityPlayer.UnitySendMessage.
 */
package com.elnotro.learnpinyin;

import com.unity3d.player.UnityPlayer;

public class U3DCallback {
    private String gameObjectName;
    private String methodName;

    public U3DCallback(String sObjectName, String sMethodName){
        this.gameObjectName = sObjectName;
        this.methodName = sMethodName;
    }

    public void SendMessage( String sCallbackMsg ) {
        UnityPlayer.UnitySendMessage(this.gameObjectName, this.methodName, sCallbackMsg);//调用Unity侧方法
    }
}
