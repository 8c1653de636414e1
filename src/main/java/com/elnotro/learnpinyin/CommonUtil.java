/*
 * Shared names of the app: the intent extra keys, the web view types with the result codes that
 * each type's page answers with, the WeChat app id, and the full-screen helper.
 */
package com.elnotro.learnpinyin;

import android.app.Activity;
import android.view.View;

public class CommonUtil {
    public enum ENUM_PARAM {
        eParam_ObjectName,
        eParam_FuncName,
        eParam_OpenType,
        eParam_WebviewUrl,
        eParma_Title,
        eParma_WebviewType,
    }

    public enum ENUM_WEBVIEWPARAM {
        IsLandscape,
    }

    public enum ENUM_CUSTOMWEBVIEWTPYE {
        Normal, // 普通网页
        UserLogin,
        Buy,
        YiZhe,
        ShareSale,
        Activity,
        TeachingVideo,
    }

    public static final int Login_RequestCode = 20000;
    public static final int Buy_RequestCode = 20001;
    public static final int Yizhe_RequestCode = 20002;
    public static final int ShareSale_RequestCode = 20003;
    public static final int Activity_RequestCode = 20004;
    public static final int TeachingVideo_RequestCode = 20005;

    public static final String WeChat_AppId = "YOUR_WECHAT_APP_ID";

    /**
     * 隐藏虚拟按键，并且全屏
     */
    public static void HideBottomUIMenu(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
