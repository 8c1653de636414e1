package com.elnotro.learnpinyin;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnotro.learnpinyin.CommonUtil.ENUM_CUSTOMWEBVIEWTPYE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    static final String URL = "https://server.example/h5/index.html";

    /** Opens the web view as Unity does, through MainActivity.OpenWebView. */
    static ActivityController<WebViewActivity> open(ENUM_CUSTOMWEBVIEWTPYE type, String title) {
        // Uses a new MainActivity on each call, so every page has its own parent holding a fresh
        // web view callback.
        MainActivity main = MainActivityTest.startMain();
        main.OpenWebView(URL, title, type.ordinal(), false, "Web", "OnWebResult");
        // setup runs create, start and resume; the controller is returned so a test can drive
        // later lifecycle steps, as closingTellsUnity does.
        return Robolectric.buildActivity(WebViewActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    static WebView webView(WebViewActivity page) {
        return page.findViewById(R.id.web_view);
    }

    private static WebViewClient client(WebViewActivity page) {
        return shadowOf(webView(page)).getWebViewClient();
    }

    @Test
    public void pageOpensWithItsTitle() {
        WebViewActivity page = open(ENUM_CUSTOMWEBVIEWTPYE.Normal, "拼音乐园").get();
        // The page loads the URL passed in the intent.
        assertEquals(URL, shadowOf(webView(page)).getLastLoadedUrl());
        assertEquals("拼音乐园", ((TextView) page.findViewById(R.id.webview_toolbar_title)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.webview_toolbar).getVisibility());
        // The engine's user agent is kept, and " app/学拼音" is appended to its end.
        assertTrue(webView(page).getSettings().getUserAgentString().endsWith(" app/学拼音"));

        WebViewActivity untitled = open(ENUM_CUSTOMWEBVIEWTPYE.Normal, "").get();
        // An empty title, like a null one, hides the toolbar.
        assertEquals(View.GONE, untitled.findViewById(R.id.webview_toolbar).getVisibility());
        WebViewActivity noTitle = open(ENUM_CUSTOMWEBVIEWTPYE.Normal, null).get();
        assertEquals(View.GONE, noTitle.findViewById(R.id.webview_toolbar).getVisibility());
    }

    @Test
    public void appLinksSetTheResultTypeByType() {
        Object[][] cases = {
                {ENUM_CUSTOMWEBVIEWTPYE.UserLogin, "weixin_login", "logintype", "WeChat", CommonUtil.Login_RequestCode},
                {ENUM_CUSTOMWEBVIEWTPYE.UserLogin, "qq_login", "logintype", "QQ", CommonUtil.Login_RequestCode},
                {ENUM_CUSTOMWEBVIEWTPYE.UserLogin, "phone_login?token=t1", "userinfo", "{token=t1}", CommonUtil.Login_RequestCode},
                {ENUM_CUSTOMWEBVIEWTPYE.UserLogin, "go_back", "iscancel", 1, CommonUtil.Login_RequestCode},
                {ENUM_CUSTOMWEBVIEWTPYE.Buy, "buy", "buyresult", "Buy", CommonUtil.Buy_RequestCode},
                {ENUM_CUSTOMWEBVIEWTPYE.Buy, "restore_records", "buyresult", "Restore", CommonUtil.Buy_RequestCode},
                {ENUM_CUSTOMWEBVIEWTPYE.Buy, "go_back", "buyresult", "Cancel", CommonUtil.Buy_RequestCode},
                {ENUM_CUSTOMWEBVIEWTPYE.YiZhe, "open_discount", "yizheresult", "Success", CommonUtil.Yizhe_RequestCode},
                {ENUM_CUSTOMWEBVIEWTPYE.ShareSale, "bind_weixin", "bind", "weixin", CommonUtil.ShareSale_RequestCode},
                {ENUM_CUSTOMWEBVIEWTPYE.ShareSale, "go_back", "bind", "Cancel", CommonUtil.ShareSale_RequestCode},
                {ENUM_CUSTOMWEBVIEWTPYE.Activity, "lottery", "actiResult", "lottery", CommonUtil.Activity_RequestCode},
                {ENUM_CUSTOMWEBVIEWTPYE.TeachingVideo, "lesson3", "msgResult", "lesson3", CommonUtil.TeachingVideo_RequestCode},
        };
        for (Object[] c : cases) {
            WebViewActivity page = open((ENUM_CUSTOMWEBVIEWTPYE) c[0], "").get();
            // true means the client handled the link itself instead of letting the web view load
            // it.
            assertTrue(client(page).shouldOverrideUrlLoading(webView(page), "app://" + c[1]));
            assertTrue(c[1].toString(), page.isFinishing());
            // phone_login returns its query parameters as the map string {token=t1}, and go_back
            // on a login page gives iscancel as the integer 1 rather than a string.
            assertEquals(c[1].toString(), c[3], shadowOf(page).getResultIntent().getExtras().get((String) c[2]));
            // The result code is the type's fixed code from CommonUtil, e.g. 20001 for Buy, not
            // the request code OpenWebView used.
            assertEquals(c[4], shadowOf(page).getResultCode());
        }

        WebViewActivity activity = open(ENUM_CUSTOMWEBVIEWTPYE.Activity, "").get();
        // On an Activity page, hd_video is handled in place: the screen stays open and loads a
        // script ending in "v.play();" through loadUrl.
        client(activity).shouldOverrideUrlLoading(webView(activity), "app://hd_video");
        assertFalse(activity.isFinishing());
        assertTrue(shadowOf(webView(activity)).getLastLoadedUrl().endsWith("v.play();"));

        // Links on the opened page's site stay in the web view; other sites open in the browser.
        WebViewActivity page = open(ENUM_CUSTOMWEBVIEWTPYE.Normal, "").get();
        assertFalse(client(page).shouldOverrideUrlLoading(webView(page), "https://server.example/h5/next.html"));
        assertTrue(client(page).shouldOverrideUrlLoading(webView(page), "https://other.example/"));
        // The other site goes out through an ACTION_VIEW intent that carries the URL.
        assertEquals("https://other.example/", shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    public void backCancelsTypeByTypeAndGoesBackInHistory() {
        // Each row gives the type, the extra key and the value a back press on the first page
        // should return.
        Object[][] cases = {
                {ENUM_CUSTOMWEBVIEWTPYE.UserLogin, "iscancel", 1},
                {ENUM_CUSTOMWEBVIEWTPYE.Buy, "buyresult", "Cancel"},
                {ENUM_CUSTOMWEBVIEWTPYE.YiZhe, "yizheresult", "Cancel"},
                {ENUM_CUSTOMWEBVIEWTPYE.ShareSale, "bind", "Cancel"},
                {ENUM_CUSTOMWEBVIEWTPYE.Activity, "actiResult", "Cancel"},
                {ENUM_CUSTOMWEBVIEWTPYE.TeachingVideo, "msgResult", "Cancel"},
        };
        for (Object[] c : cases) {
            WebViewActivity page = open((ENUM_CUSTOMWEBVIEWTPYE) c[0], "").get();
            page.onBackPressed();
            assertTrue(page.isFinishing());
            assertEquals(c[0].toString(), c[2], shadowOf(page).getResultIntent().getExtras().get((String) c[1]));
        }

        WebViewActivity page = open(ENUM_CUSTOMWEBVIEWTPYE.Normal, "").get();
        // Reporting two finished pages, URL and then URL?page=2, gives the screen a history to go
        // back through.
        client(page).onPageFinished(webView(page), URL);
        client(page).onPageFinished(webView(page), URL + "?page=2");
        ConnectivityManager connectivity = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, back should show the warning and still go back to the previous
        // page rather than close the screen.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        page.onBackPressed();
        assertEquals("您的网络不太顺畅，请检查网络", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        assertEquals(URL, shadowOf(webView(page)).getLastLoadedUrl());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Loading about:blank changes the last loaded URL, so the next check shows that back
        // loaded URL again.
        webView(page).loadUrl("about:blank");
        page.onBackPressed();
        assertFalse(page.isFinishing());
        assertEquals(URL, shadowOf(webView(page)).getLastLoadedUrl());
        // Back on the first page leaves the screen.
        client(page).onPageFinished(webView(page), URL);
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void slowPagesTimeOutAndLoadErrorsShowTheirDescription() throws Exception {
        WebViewActivity login = open(ENUM_CUSTOMWEBVIEWTPYE.UserLogin, "").get();
        WebViewActivity buy = open(ENUM_CUSTOMWEBVIEWTPYE.Buy, "").get();
        client(login).onPageStarted(webView(login), URL, null);
        client(buy).onPageStarted(webView(buy), URL, null);
        // Polls up to 100 times at 100 ms, about 10 s, and idles the main looper each time so the
        // work the timers post can run.
        for (int i = 0; i < 100 && !(login.isFinishing() && buy.isFinishing()); i++) { // the 6 s timers run on their own thread
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(login.isFinishing());
        // A login page times out with the integer isovertime 1, and a buy page with buyresult
        // "OverTime".
        assertEquals(1, shadowOf(login).getResultIntent().getIntExtra("isovertime", 0));
        assertTrue(buy.isFinishing());
        assertEquals("OverTime", shadowOf(buy).getResultIntent().getStringExtra("buyresult"));

        // The description shows once the page is past 30% (the provider stands in for the engine's progress).
        WebViewActivity page = open(ENUM_CUSTOMWEBVIEWTPYE.Normal, "").get();
        // Reflection replaces the web view's private provider field with a proxy.
        Field field = WebView.class.getDeclaredField("mProvider");
        field.setAccessible(true);
        Object provider = field.get(webView(page));
        Class<?> providerType = Class.forName("android.webkit.WebViewProvider");
        // Only getProgress is answered, with 50; every other call goes to the saved provider, so
        // the web view keeps working.
        field.set(webView(page), Proxy.newProxyInstance(providerType.getClassLoader(), new Class<?>[]{providerType},
                (proxy, method, args) -> method.getName().equals("getProgress") ? 50 : method.invoke(provider, args)));
        // Uses the onReceivedError form that takes an int code, so the toast should show the
        // description string exactly as passed.
        client(page).onReceivedError(webView(page), -2, "net::ERR_NAME_NOT_RESOLVED", URL);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void fullScreenVideoTakesOverTheScreen() {
        WebViewActivity page = open(ENUM_CUSTOMWEBVIEWTPYE.Normal, "视频").get();
        WebChromeClient chrome = shadowOf(webView(page)).getWebChromeClient();
        FrameLayout container = page.findViewById(R.id.videoContainer);
        final boolean[] hidden = {false};
        // The callback records that the screen asked the page to leave full screen.
        chrome.onShowCustomView(new View(page), () -> hidden[0] = true);
        // While the custom view shows, it is the container's only child, and the web view and
        // toolbar are hidden.
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, container.getChildCount());
        assertEquals(View.GONE, webView(page).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.webview_toolbar).getVisibility());

        // Hiding runs the callback and also brings back the toolbar, since this page has a title.
        chrome.onHideCustomView();
        assertTrue(hidden[0]);
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(View.VISIBLE, webView(page).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.webview_toolbar).getVisibility());
    }

    @Test
    public void closingTellsUnity() {
        // Running pause, stop and destroy should send DeviceEventHandle.DeviceWebViewClosed() to
        // Unity.
        open(ENUM_CUSTOMWEBVIEWTPYE.Normal, "").pause().stop().destroy();
        assertTrue(MainActivityTest.unityLog().contains("DeviceEventHandle.DeviceWebViewClosed()"));
    }

    @Test
    public void bridgeAnswersThePage() {
        WebViewActivity page = open(ENUM_CUSTOMWEBVIEWTPYE.Normal, "").get();
        WebViewActivity.AndroidAndJSInterface bridge =
                (WebViewActivity.AndroidAndJSInterface) shadowOf(webView(page)).getJavascriptInterface("Android");
        // GetCustomMsg answers by command name; each command below returns a string.
        assertEquals("official", bridge.GetCustomMsg("GetChannel"));
        assertEquals("1.0.3", bridge.GetCustomMsg("GetAppVersion"));
        String udid = bridge.GetCustomMsg("GetUdid");
        assertEquals(36, udid.length());
        // GetUdid gives a 36-character id, and the same one again on the next call.
        assertEquals(udid, bridge.GetCustomMsg("GetUdid"));
        assertEquals(Build.VERSION.RELEASE, bridge.GetCustomMsg("GetSystemVersion"));
        assertEquals(Build.MODEL, bridge.GetCustomMsg("GetSystemModel"));
        assertEquals(Build.SERIAL, bridge.GetCustomMsg("GetDeviceid"));

        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // CheckPermission follows the granted set: storage was granted just above, the camera
        // never was.
        assertTrue(bridge.CheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertFalse(bridge.CheckPermission(Manifest.permission.CAMERA));
        assertTrue(bridge.IsInstalledPackage(page.getPackageName()));
        assertFalse(bridge.IsInstalledPackage("com.example.none"));

        // The text should reach the clipboard unchanged, tone marks included.
        assertTrue(bridge.CopyTextToClipboard("ā á ǎ à"));
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ā á ǎ à", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ConnectivityManager connectivity = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Same codes as GetNetWorkType: WiFi gives 1 and no active network gives 0.
        assertEquals(1, bridge.GetNetworkType());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(0, bridge.GetNetworkType());

        // An empty package name is refused with false.
        assertFalse(bridge.JumpToOtherPackage(""));
        bridge.Share("", "内容");
        // Share with an empty title starts nothing on MainActivity.
        assertNull(shadowOf(MainActivity.mainActivity).getNextStartedActivity());
    }
}
