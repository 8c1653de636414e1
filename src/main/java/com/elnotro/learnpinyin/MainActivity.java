/*
 * The launcher activity and the one Unity calls. Until the privacy terms are agreed it hands over
 * to PrivacyActivity. It opens the logo video and the web view, starts WeChat login, and sends
 * their results back to Unity as JSON through U3DCallback. The web page's bridge also calls its
 * toast, share, download and app-launch helpers.
 */
package com.elnotro.learnpinyin;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends UnityPlayerActivity {
    /**
     * Set in onCreate only after the privacy check passes, and read by GetContext and the utility
     * classes, so it stays unset while the privacy screen is showing.
     */
    public static MainActivity mainActivity;
    private static final String UMENG_APPKEY = "YOUR_UMENG_APPKEY";
    /**
     * Receives the result of the web view opened last.
     */
    private U3DCallback webViewCallback;
    /**
     * Static because WXEntryActivity reports the login through the static WinxinLoginCallback.
     */
    private static U3DCallback loginCallback;

    public static Context GetContext() {
        return mainActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PrivacyActivity stores this flag when the user agrees; without it this instance finishes
        // at once and returns, so neither mainActivity nor the analytics pre-init is set up until
        // a later start.
        if (!getSharedPreferences("agreedPrivacy", MODE_PRIVATE).getBoolean("agreedPrivacy", false)) {
            startActivity(new Intent(this, PrivacyActivity.class)); // 未同意隐私，先显示隐私画面
            finish();
            return;
        }
        mainActivity = this;
        UMConfigure.preInit(this, UMENG_APPKEY, null); // 渠道号取自清单的UMENG_CHANNEL
    }

    public void PlayVideo(String openType, String objName, String funcName) {
        Intent intent = new Intent(this, VideoPlayActivity.class);
        intent.putExtra(CommonUtil.ENUM_PARAM.eParam_OpenType.toString(), openType);
        intent.putExtra(CommonUtil.ENUM_PARAM.eParam_ObjectName.toString(), objName);
        intent.putExtra(CommonUtil.ENUM_PARAM.eParam_FuncName.toString(), funcName);
        startActivity(intent);
    }

    public void OpenWebView(String url, String title, int webviewType, boolean isLandscape, String objName, String funcName) {
        webViewCallback = new U3DCallback(objName, funcName);
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra(CommonUtil.ENUM_PARAM.eParam_WebviewUrl.toString(), url);
        intent.putExtra(CommonUtil.ENUM_PARAM.eParma_Title.toString(), title);
        intent.putExtra(CommonUtil.ENUM_PARAM.eParma_WebviewType.toString(), webviewType);
        intent.putExtra(CommonUtil.ENUM_WEBVIEWPARAM.IsLandscape.toString(), isLandscape);
        // The web view type is reused as the request code; onActivityResult does not look at it
        // and forwards every result to webViewCallback.
        startActivityForResult(intent, webviewType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Map<String, Object> result = new HashMap<>();
        // Data is null when the screen finished without a result intent; the map then stays empty
        // and Unity still gets "{}". Otherwise each extra is copied under its own key, e.g.
        // logintype=Phone and userinfo={phone=...} become
        // {"logintype":"Phone","userinfo":"{phone=...}"}, as the login test expects.
        Bundle extras = data == null ? null : data.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                result.put(key, extras.get(key));
            }
        }
        // Null until OpenWebView has run once; after that, results of any request code are sent to
        // the last registered callback.
        if (webViewCallback != null) {
            webViewCallback.SendMessage(new JSONObject(result).toString());
        }
    }

    public void WeixinLogin(String objName, String funcName) {
        loginCallback = new U3DCallback(objName, funcName);
        IWXAPI api = WXAPIFactory.createWXAPI(this, CommonUtil.WeChat_AppId, true);
        api.registerApp(CommonUtil.WeChat_AppId);
        SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope asks WeChat for an auth code that also grants access to the
        // user's profile.
        req.scope = "snsapi_userinfo";
        api.sendReq(req);
    }

    public static void WinxinLoginCallback(String status, String msg, String code) {
        Map<String, String> result = new HashMap<>();
        result.put("status", status);
        result.put("msg", msg);
        result.put("code", code);
        // Null if WeixinLogin has not run in this process; the answer is then dropped.
        if (loginCallback != null) {
            loginCallback.SendMessage(new JSONObject(result).toString());
        }
    }

    public void MakeToast(final String msg) {
        // Callers include code running off the UI thread, such as PicUtils.save on its download
        // thread, so the toast is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void JumpToOtherPackage(String packageName) {
        // Null when the package is not installed or has no launcher activity; that case shows a
        // toast instead of starting anything.
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            MakeToast("未安装该应用");
            return;
        }
        startActivity(intent);
    }

    public void Share(String title, String information) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, information);
        // The chooser wraps the send intent in EXTRA_INTENT and uses the title as its prompt,
        // which is how the bridge test unwraps it.
        startActivity(Intent.createChooser(intent, title));
    }

    public void DownloadClicked(String url) {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The saved file takes the URL's last path segment as its name in the public Download
        // folder, e.g. .../files/book.pdf becomes Download/book.pdf.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
    }

    public void StartActionView(String url) {
        // Hands the URL to whichever app handles ACTION_VIEW for it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
