/*
 * Robolectric tests that drive MainActivity the way Unity would and check what reaches Unity, read
 * back from log entries under the tag "Unity". startMain first agrees to the privacy terms, so
 * MainActivity stays open and its static instance is set. Each test then calls one entry point and
 * follows the activity it starts: the logo video, a login web page whose result is fed back by
 * hand, simulated WeChat answers delivered to WXEntryActivity, and the bridge helpers' intents,
 * download requests and toasts.
 */
package com.elnotro.learnpinyin;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.VideoView;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.elnotro.learnpinyin.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Starts MainActivity as it is once the privacy terms are agreed. */
    static MainActivity startMain() {
        // A fresh privacy screen; clicking agree stores the flag and starts MainActivity.
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        privacy.findViewById(R.id.btn_agree).performClick();
        // Building MainActivity from the intent the privacy screen started means onCreate passes
        // its check and sets mainActivity.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(privacy).getNextStartedActivity()).setup().get();
    }

    /** The messages that reached Unity, as the stand-in logs them. */
    static String unityLog() {
        StringBuilder log = new StringBuilder();
        // Joins every message logged under "Unity" so far, one per line, so the tests match with
        // contains rather than equality.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }

    @Test
    public void logoVideoPlaysThenTellsUnity() {
        MainActivity main = startMain();
        main.PlayVideo("logo", "Logo", "OnLogoEnd");
        // Built from the intent PlayVideo started, so the screen receives the open type, object
        // and function extras.
        VideoPlayActivity video = Robolectric.buildActivity(VideoPlayActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        VideoView view = video.findViewById(R.id.video_view);
        // For open type "logo" the video view is expected to play the app's raw logo resource.
        assertEquals("android.resource://com.elnotro.learnpinyin/" + R.raw.logo, shadowOf(view).getVideoURIString());
        // Calls the completion callback directly, as the player would at the end of the video; the
        // screen should then send Logo.OnLogoEnd() to Unity and finish.
        video.onCompletion(null);
        assertTrue(unityLog().contains("Logo.OnLogoEnd()"));
        assertTrue(video.isFinishing());
    }

    @Test
    public void webViewLoginResultReachesUnity() {
        MainActivity main = startMain();
        // UserLogin's ordinal is both the web view type and the request code given to
        // startActivityForResult.
        main.OpenWebView("https://server.example/login", "登录", CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.UserLogin.ordinal(), false, "Login", "OnLogin");
        Intent intent = shadowOf(main).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.web_view);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "app://phone_login?phone=13800000000");
        assertTrue(page.isFinishing());
        // Robolectric does not pass results back on its own, so the page's result code and intent
        // are handed to MainActivity.onActivityResult here.
        shadowOf(main).receiveResult(intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        String log = unityLog();
        // The whole log is the failure message, so a failed match shows what Unity actually
        // received.
        assertTrue(log, log.contains("Login.OnLogin({"));
        assertTrue(log, log.contains("\"logintype\":\"Phone\""));
        assertTrue(log, log.contains("\"userinfo\":\"{phone=13800000000}\""));
    }

    @Test
    public void weChatLoginAnswersReachUnity() {
        MainActivity main = startMain();
        main.WeixinLogin("WeChat", "OnWeChat");
        // ERR_OK with a code should reach Unity as status "1" with that code.
        answerAsWeChat(main, BaseResp.ErrCode.ERR_OK, "authcode");
        assertTrue(unityLog(), unityLog().contains("\"status\":\"1\""));
        assertTrue(unityLog().contains("\"code\":\"authcode\""));
        // A user cancel should arrive as status "2"; its code is null.
        answerAsWeChat(main, BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertTrue(unityLog().contains("\"status\":\"2\""));
        // A request from WeChat (the app opened from WeChat) only closes the screen.
        Bundle request = new Bundle();
        new LaunchFromWX.Req().toBundle(request);
        sendAsWeChat(main, request);
    }

    private static void answerAsWeChat(MainActivity main, int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle bundle = new Bundle();
        // toBundle writes the response in the SDK's bundle layout, the form that WXEntryActivity
        // decodes.
        resp.toBundle(bundle);
        sendAsWeChat(main, bundle);
    }

    private static void sendAsWeChat(MainActivity main, Bundle bundle) {
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = main.getPackageName();
        args.bundle = bundle;
        // send starts the target activity in this package; Robolectric records that start on the
        // application, so it is read from there.
        MMessageActV2.send(main, args);
        Intent intent = shadowOf(main.getApplication()).getNextStartedActivity();
        // Added by hand because the SDK accepts an incoming intent only when it carries this token
        // value.
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        // Whatever the message, the entry screen must finish once it has handled it.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void bridgeHelpersGiveTheirIntentsAndToasts() {
        MainActivity main = startMain();
        main.Share("标题", "内容");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // createChooser keeps the send intent in EXTRA_INTENT and the title in EXTRA_TITLE.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("内容", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("标题", chooser.getStringExtra(Intent.EXTRA_TITLE));

        main.StartActionView("https://server.example/page");
        assertEquals("https://server.example/page", shadowOf(main).getNextStartedActivity().getDataString());

        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "com.example.other";
        other.activityInfo.name = "com.example.other.Start";
        Intent otherLaunch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.other");
        // Registers a launcher activity for the other package so getLaunchIntentForPackage finds
        // it.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(otherLaunch, other);
        main.JumpToOtherPackage("com.example.other");
        assertEquals("com.example.other.Start", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // No launcher entry is registered for this package, so the toast replaces the start.
        main.JumpToOtherPackage("com.example.missing");
        assertEquals("未安装该应用", ShadowToast.getTextOfLatestToast());

        main.DownloadClicked("https://server.example/files/book.pdf");
        DownloadManager manager = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // The first queued request is the one DownloadClicked just made.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(0));
        assertEquals("https://server.example/files/book.pdf", request.getUri().toString());
        // The destination name is the URL's last path segment.
        assertTrue(request.getDestination().getPath().endsWith("Download/book.pdf"));

        main.MakeToast("你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
    }
}
