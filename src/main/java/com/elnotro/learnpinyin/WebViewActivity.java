/*
 * Hosts a WebView that shows one URL passed in the launching Intent and reports the outcome to the
 * caller through setResult, with the result code and extras chosen by the page type read from the
 * Intent. onCreate configures the WebView and installs the inner WebViewClient and
 * WebChromeClient. The WebViewClient intercepts "app:" scheme links, keeps the URL history that
 * onBackPressed replays, and starts a load timer whose message reaches mHandler. The
 * WebChromeClient moves HTML5 video into a separate full-screen container and back. Page scripts
 * reach device details and app actions through the object registered as "Android".
 */
package com.elnotro.learnpinyin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.TouchDelegate;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.commonsdk.utils.UMUtils;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class WebViewActivity extends Activity implements View.OnClickListener {
    private WebView webView;
    /**
     * URL loaded at start. Its host decides which http links stay in this WebView, and currentUrl
     * matching it makes Back leave the activity.
     */
    private String initUrl;
    /**
     * Page type, decoded from the Intent's integer extra as an index into the enum's values. It
     * selects the result code and extras used on every exit path.
     */
    private CommonUtil.ENUM_CUSTOMWEBVIEWTPYE webviewtpye;
    /**
     * Milliseconds before the load timer fires. With 6000, a login or buy page still under 30
     * percent progress six seconds after onPageStarted is closed as timed out.
     */
    private long timeout = 6000; // 超时时间
    /**
     * Created only for login and buy pages, and set back to null whenever it is cancelled, so
     * later null checks mean no timer is pending.
     */
    private Timer timer;
    /**
     * Holds the full-screen view from onShowCustomView. Its visibility is what lets show and hide
     * each run only once per switch.
     */
    private FrameLayout videoContainer = null;
    private FrameLayout toolBarView = null;
    private WebChromeClient chromeClient = null;
    /**
     * Callback from the last onShowCustomView, invoked on hide so the WebView gets its inline
     * player back.
     */
    private android.webkit.WebChromeClient.CustomViewCallback myCallBack = null;
    private boolean fullScreenPlaying = false;
    /**
     * False until the first onPageFinished; Back only replays history once this is true.
     */
    private boolean isFinishWebLoading = false; // 当前页面加载完
    /**
     * URL of the last finished page; onPageFinished pushes it onto historyUrl when a new, unlisted
     * URL finishes.
     */
    private String currentUrl; // 当前页面的url
    /**
     * Stack of earlier finished URLs, newest last. Back reloads the last element, and
     * onPageFinished trims the list when a listed URL finishes again.
     */
    private ArrayList<String> historyUrl = new ArrayList<>(); // 页面的url历史
    /**
     * Orientation in effect before full-screen video started, restored in onHideCustomView.
     */
    int _orientation;
    /**
     * Whether the toolbar was visible before full-screen video, so hiding the video can restore
     * it.
     */
    boolean _titleNeedShow;
    /**
     * Data-image URL waiting on the storage permission request; onRequestPermissionsResult saves
     * it and clears it.
     */
    String _picUrl;
    /**
     * Builds the UI from the Intent extras, then configures the WebView. The clients and the
     * JavaScript interface are all set before the final loadUrl(url), so the first real page
     * already has them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        CommonUtil.HideBottomUIMenu(this);
        toolBarView = findViewById(R.id.webview_toolbar);
        videoContainer = findViewById(R.id.videoContainer);
        videoContainer.setVisibility(View.GONE); //全角的视频播放容器
        final Button backBtn = findViewById(R.id.webview_toolbar_backBtn);
        backBtn.setOnClickListener(this);
        final View view = (View) backBtn.getParent();
        // Posted so it runs after layout, when getHitRect returns real bounds. The rect grows 50
        // px up, down and left and 100 px right, so taps near the small back button on its parent
        // also reach it.
        view.post(new Runnable() {
            @Override
            public void run() {
                Rect r = new Rect();
                backBtn.getHitRect(r);
                r.top -= 50; // 扩大上面
                r.bottom += 50; // 扩大下面
                r.left -= 50;
                r.right += 100;
                view.setTouchDelegate(new TouchDelegate(r, backBtn));
            }
        });

        Intent intent = getIntent();
        // A missing extra gives 0, the first enum constant. An integer outside the enum's range
        // throws ArrayIndexOutOfBoundsException here.
        webviewtpye = CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.values()[intent.getIntExtra(CommonUtil.ENUM_PARAM.eParma_WebviewType.toString(), 0)];
        boolean isLandscape = intent.getBooleanExtra(CommonUtil.ENUM_WEBVIEWPARAM.IsLandscape.toString(), false);
        // An orientation is requested only when the current one differs from the wanted one.
        if (isLandscape)
        {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 横屏显示
        }
        else
        {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖屏显示
        }
        String title = intent.getStringExtra(CommonUtil.ENUM_PARAM.eParma_Title.toString());
        // A null or empty title hides the whole toolbar, back button included; the text view is
        // still cleared below.
        if (title == null || title.isEmpty()) {
            toolBarView.setVisibility(View.GONE);
        }
        TextView titleTv = findViewById(R.id.webview_toolbar_title);
        titleTv.getPaint().setFakeBoldText(true);
        if (title != null && title.length() > 0) {
            titleTv.setText(title);
        } else {
            titleTv.setText("");
        }
        String url = intent.getStringExtra(CommonUtil.ENUM_PARAM.eParam_WebviewUrl.toString());

        webView = findViewById(R.id.web_view);
        // If onPageFinished reports this blank page, currentUrl becomes "about:blank", which
        // onPageFinished then refuses to push into history.
        webView.loadUrl("about:blank");

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//启用JS
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//开始js对windows打开的支持
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setGeolocationEnabled(true);

        webView.setWebViewClient(new WebViewClient());
        chromeClient = new WebChromeClient();
        webView.setWebChromeClient(chromeClient);

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 隐藏滚动条
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        // Exposes the @JavascriptInterface methods of AndroidAndJSInterface to page scripts as
        // window.Android.
        webView.addJavascriptInterface(new AndroidAndJSInterface(), "Android");
        // Appends a marker and the app name to the default user agent, so pages can tell they run
        // inside this app.
        webSettings.setUserAgentString(webView.getSettings().getUserAgentString() + " Rong/2.0 app/"+ DeviceUtil.GetAppName());
        webSettings.setSupportZoom(false); //此方法设为false时ZOOM效果失效
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLoadWithOverviewMode(true);
        //支持文件读写
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setAllowFileAccessFromFileURLs(true);
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        }
        // Mixed-content mode exists from API 21 only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // A long press on an image whose URL starts with "data" offers to save it. Returning true
        // consumes the press; every other target returns false and keeps the default handling.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                // If the result is an image.
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                        hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    if (hitTestResult.getExtra().startsWith("data")) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(WebViewActivity.this);
                        alert.setTitle("提示");
                        alert.setMessage("保存图片到本地");
                        alert.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // With the permission granted, the image is saved at once.
                                // Otherwise, when isPermissionNeverAsked returns false, a toast
                                // points to settings. In the remaining case the URL is parked in
                                // _picUrl and onRequestPermissionsResult finishes the save after
                                // the request.
                                if (!PermissionUtils.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    if (!PermissionUtils.isPermissionNeverAsked(WebViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                        SetToast("请在【设置】中开启存储权限");
                                    } else {
                                        _picUrl = hitTestResult.getExtra();
                                        PermissionUtils.requestPermission(WebViewActivity.this,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE,0);
                                    }
                                } else {
                                    PicUtils.saveImage(WebViewActivity.this, hitTestResult.getExtra(), false, -1);
                                }
                            }
                        });
                        alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Canceled.
                            }
                        });
                        alert.create().show();
                        return true;
                    }
                }
                return false;
            }
        });
        // Recorded before loading because shouldOverrideUrlLoading compares link hosts against it
        // from the first page on.
        initUrl = url;
        webView.loadUrl(url);
    }

    /**
     * Back depends on webviewtpye. Login and share-sale pages reload the last history URL when
     * there is one, and otherwise finish with a cancel result. Buy, discount, activity and
     * teaching-video pages finish at once with a "Cancel" extra. Every other type reaches the
     * video and history logic below.
     */
    @Override
    public void onBackPressed() {
        // 处理返回键
        if (webviewtpye == CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.UserLogin) { // 登陆
            // Reloads the newest history entry. onPageFinished then finds that URL in the list and
            // removes it and everything after it. For example, history [A, B] with current C: Back
            // loads B, and on finish B's index 1 is cut, leaving [A] with current B.
            if (isFinishWebLoading && !historyUrl.isEmpty()) { // webview有浏览记录
                // When offline, Back does nothing but show a toast, so the user stays on the
                // current page.
                if (!NetworkUtils.isNetworkConnected(MainActivity.GetContext())) {
                    SetToast("您的网络不太顺畅，请检查网络");
                    return;
                }
                String url = historyUrl.get(historyUrl.size() - 1);
                webView.loadUrl(url);
            } else {
                Intent intent = new Intent();
                intent.putExtra("logintype", "Phone");
                intent.putExtra("iscancel", 1); // 取消登录
                // The request code constant is passed as the result code; the caller tells the
                // page types apart by this value.
                setResult(CommonUtil.Login_RequestCode, intent);
                finish();
            }
            return;
        } else if (webviewtpye == CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.Buy) {
            Intent intent = new Intent();
            intent.putExtra("buyresult", "Cancel");
            setResult(CommonUtil.Buy_RequestCode, intent);
            finish();
            return;
        } else if (webviewtpye == CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.YiZhe) {
            Intent intent = new Intent();
            intent.putExtra("yizheresult", "Cancel"); // 点击叉叉时返回Cancel
            setResult(CommonUtil.Yizhe_RequestCode, intent);
            finish();
            return;
        } else if (webviewtpye == CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.ShareSale) {
            if (isFinishWebLoading && !historyUrl.isEmpty()) { // webview有浏览记录
                if (!NetworkUtils.isNetworkConnected(MainActivity.GetContext())) {
                    SetToast("您的网络不太顺畅，请检查网络");
                    return;
                }
                String url = historyUrl.get(historyUrl.size() - 1);
                webView.loadUrl(url);
                return;
            } else {
                try {
                    Intent intent = new Intent();
                    intent.putExtra("bind", "Cancel"); // 点击叉叉时返回Cancel
                    setResult(CommonUtil.ShareSale_RequestCode, intent);
                    finish();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (webviewtpye == CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.Activity) {
            Intent intent = new Intent();
            intent.putExtra("actiResult", "Cancel");
            setResult(CommonUtil.Activity_RequestCode, intent);
            finish();
            return;
        } else if (webviewtpye == CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.TeachingVideo) {
            Intent intent = new Intent();
            intent.putExtra("msgResult", "Cancel");
            setResult(CommonUtil.TeachingVideo_RequestCode, intent);
            finish();
            return;
        }
        // While video is full screen, Back only leaves full screen and does not navigate.
        if (fullScreenPlaying) { // 全屏播放狀態
            //因为全屏播放下，直接按返回键屏幕会变为竖状态，所以要改回为横屏
            chromeClient.onHideCustomView();
        } else {
            if (isFinishWebLoading) { // 当前页面加载完
                // On the initial page, Back exits even if the history still holds entries.
                if (currentUrl.equals(initUrl)) { // 当webview显示初始页面时，退出webview
                    PushBackBtn();
                } else if (!historyUrl.isEmpty()) { // webview有浏览记录
                    if (!NetworkUtils.isNetworkConnected(MainActivity.GetContext())) {
                        SetToast("您的网络不太顺畅，请检查网络");
                        return;
                    }
                    String url = historyUrl.get(historyUrl.size() - 1);
                    webView.loadUrl(url);
                } else { // 当webview显示初始页面时，退出webview
                    PushBackBtn();
                }
            } else {
                // Before any page has finished loading, Back exits instead of waiting.
                PushBackBtn();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the page's first video element through JavaScript, so playback stops when the
        // activity leaves the foreground.
        PauseVideo();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Looks for the storage permission among the answers, checking grantResults' length before
        // indexing. On a grant it saves the parked _picUrl, which the long-press dialog set before
        // requesting, then clears it.
        for (int i = 0; i < permissions.length; ++i) {
            if(permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                boolean ret = (grantResults.length > i) && (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                if (ret && !_picUrl.isEmpty()) {
                    PicUtils.saveImage(WebViewActivity.this, _picUrl, false, -1);
                    _picUrl = null;
                    return;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When closing in portrait, landscape is requested again before the host is notified.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 横屏显示
        }
        // Sends the "DeviceWebViewClosed" message to the Unity object "DeviceEventHandle" with an
        // empty argument.
        UnityPlayer.UnitySendMessage("DeviceEventHandle", "DeviceWebViewClosed",""); // 通知webview销毁
        historyUrl.clear();
        if (timer != null) {
            timer.cancel();
        }
        // PauseVideo still needs the WebView, so destroy comes last.
        PauseVideo();
        webView.destroy();
    }

    private void PauseVideo() {
        // Acts on the first <video> element only. On a page without one, v is undefined, so the
        // call raises a script error inside the page and the Java side is unaffected.
        webView.loadUrl("javascript: var v=document.getElementsByTagName('video')[0]; v.pause();");
    }

    private void PlayVideo() {
        webView.loadUrl("javascript: var v=document.getElementsByTagName('video')[0]; v.play();");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            // The toolbar button skips onBackPressed's per-type handling and goes straight to
            // PushBackBtn, so no result extras are set.
            case R.id.webview_toolbar_backBtn:
                PushBackBtn();
                break;
        }
    }

    /**
     * Clears history, then calls Activity's own onBackPressed through super. That bypasses the
     * override above and finishes with whatever result was set before.
     */
    private void PushBackBtn() {
        historyUrl.clear();
        super.onBackPressed();
    }

    private void SwitchVideoFullScreen(boolean isFull) {
        if (isFull) {
            toolBarView.setVisibility(View.GONE);
        } else {
            toolBarView.setVisibility(View.VISIBLE);
        }
    }

    /* 设置文字大小使其适应组件大小 */
    private void AdjustTvTextSize(TextView textView, int width, String text) {
        int maxWidth = width - textView.getPaddingLeft() - textView.getPaddingRight() - 10;
        if (maxWidth <= 0) {
            return;
        }
        TextPaint tp = new TextPaint(textView.getPaint());
        float testTextSize = tp.getTextSize();
        while (tp.measureText(text) > maxWidth) {
            testTextSize -= 1;
            tp.setTextSize(testTextSize);
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, testTextSize);
    }


    /**
     * Swaps the page's full-screen view into videoContainer and back, saving toolbar visibility
     * and orientation on show so hide can restore them.
     */
    private class WebChromeClient extends android.webkit.WebChromeClient {
        //视频播放相关的方法
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Runs only while the container is hidden, so a second show request during full-screen
            // play is ignored.
            if (videoContainer.getVisibility() == View.GONE) {
                fullScreenPlaying = true;
                videoContainer.setVisibility(View.VISIBLE);
                videoContainer.addView(view);
                webView.setVisibility(View.GONE);

                myCallBack = callback;
                if (toolBarView.getVisibility() == View.GONE) {
                    _titleNeedShow = false;
                }
                else if (toolBarView.getVisibility() == View.VISIBLE) {
                    _titleNeedShow = true;
                    SwitchVideoFullScreen(true);
                }
                // A portrait start is remembered and switched to landscape; a landscape start is
                // remembered unchanged.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    _orientation = Configuration.ORIENTATION_PORTRAIT;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 横屏显示
                }
                else {
                    _orientation = Configuration.ORIENTATION_LANDSCAPE;
                }
                super.onShowCustomView(view, callback);
            }
        }

        @Override
        public void onHideCustomView() {
            if (videoContainer.getVisibility() == View.VISIBLE) {
                fullScreenPlaying = false;
                // The video is paused before the callback returns the player to the page.
                PauseVideo();
                if (myCallBack != null) {
                    myCallBack.onCustomViewHidden();
                }
                if (_orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 横屏显示
                }
                else if (_orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖屏显示
                }
                // Restores the toolbar from the saved flag. If it was visible, _titleNeedShow is
                // true, so false is passed and the toolbar shows; if it was hidden, true is passed
                // and it stays gone.
                SwitchVideoFullScreen(!_titleNeedShow);
                webView.setVisibility(View.VISIBLE);
                videoContainer.removeAllViews();
                videoContainer.setVisibility(View.GONE);
                super.onHideCustomView();
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

    }

    private class WebViewClient extends android.webkit.WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Only login and buy pages are timed. Any earlier timer is stopped first, so each new
            // page start gets the full timeout.
            if (webviewtpye == CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.UserLogin
                    || webviewtpye == CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.Buy) {
                stopTimer();
                timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        // what 1 marks a timeout and what 2 a load error; mHandler tells the two
                        // apart by this value.
                        message.what = 1;
                        mHandler.sendMessage(message);
                    }
                };
                timer.schedule(timerTask, timeout);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            if (uri.getScheme().equals("app")) {
                // The page's close link. Each listed type finishes with its own cancel extras; any
                // other type finishes with no result set here.
                if (uri.getAuthority().equals("go_back")) { // 点击了叉叉
                    if (webviewtpye == CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.UserLogin) {
                        stopTimer();
                        Intent intent = new Intent();
                        intent.putExtra("logintype", "Phone");
                        intent.putExtra("iscancel", 1); // 取消登录
                        intent.putExtra("isovertime", 0); // 未超时
                        setResult(CommonUtil.Login_RequestCode, intent);
                        finish();
                        return true;
                    } else if (webviewtpye == CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.Buy) {
                        stopTimer();
                        Intent intent = new Intent();
                        intent.putExtra("buyresult", "Cancel");
                        setResult(CommonUtil.Buy_RequestCode, intent);
                        finish();
                        return true;
                    } else if (webviewtpye == CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.Activity) {
                        Intent intent = new Intent();
                        intent.putExtra("actiResult", "Cancel");
                        setResult(CommonUtil.Activity_RequestCode, intent);
                        finish();
                        return true;
                    } else if (webviewtpye == CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.ShareSale) {
                        Intent intent = new Intent();
                        intent.putExtra("bind", "Cancel"); // 点击叉叉时返回Cancel
                        setResult(CommonUtil.ShareSale_RequestCode, intent);
                        finish();
                        return true;
                    } else if (webviewtpye == CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.TeachingVideo) {
                        Intent intent = new Intent();
                        intent.putExtra("msgResult", "Cancel");
                        setResult(CommonUtil.TeachingVideo_RequestCode, intent);
                        finish();
                        return true;
                    }
                    finish();
                    return true;
                } else if (uri.getAuthority().equals("open_discount")) { // 开启益折
                    Intent intent = new Intent();
                    intent.putExtra("yizheresult", "Success");
                    setResult(CommonUtil.Yizhe_RequestCode, intent);
                    finish();
                    return true;
                } else if (webviewtpye == CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.Activity) { // 活动
                    if (uri.getAuthority().equals("hd_video")) {
                        PlayVideo();
                        return true;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("actiResult", uri.getAuthority());
                    setResult(CommonUtil.Activity_RequestCode, intent);
                    finish();
                    return true;
                } else if (uri.getAuthority().equals("bind_weixin")) { // 绑定微信
                    if (webviewtpye == CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.ShareSale) {
                        Intent intent = new Intent();
                        intent.putExtra("bind", "weixin");
                        setResult(CommonUtil.ShareSale_RequestCode, intent);
                        finish();
                        return true;
                    }
                }
            }
            // Login pages handle weixin_login, qq_login and phone_login. Other "app:" authorities
            // continue to the .apk and host checks.
            if (webviewtpye == CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.UserLogin) {
                if (uri.getScheme().equals("app")) {
                    stopTimer();
                    Intent intent = new Intent();
                    if (uri.getAuthority().equals("weixin_login")) {
                        intent.putExtra("logintype", "WeChat");
                        setResult(CommonUtil.Login_RequestCode, intent);
                        finish();
                        return true;
                    } else if (uri.getAuthority().equals("qq_login")) {
                        intent.putExtra("logintype", "QQ");
                        setResult(CommonUtil.Login_RequestCode, intent);
                        finish();
                        return true;
                    } else if (uri.getAuthority().equals("phone_login")) {
                        Set<String> set = uri.getQueryParameterNames();
                        Map<String, String> map = new HashMap<String, String>();
                        for (String key : set) {
                            String value = uri.getQueryParameter(key);
                            map.put(key, value);
                        }
                        intent.putExtra("logintype", "Phone");
                        intent.putExtra("iscancel", 0);
                        intent.putExtra("isovertime", 0);
                        intent.putExtra("userinfo", map.toString());
                        setResult(CommonUtil.Login_RequestCode, intent);
                        finish();
                        return true;
                    }
                }
            } else if (webviewtpye == CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.Buy) {
                if (uri.getScheme().equals("app")) {
                    if (uri.getAuthority().equals("buy")) {
                        stopTimer();
                        Intent intent = new Intent();
                        intent.putExtra("buyresult", "Buy");
                        setResult(CommonUtil.Buy_RequestCode, intent);
                        finish();
                        return true;
                    } else if (uri.getAuthority().equals("restore_records")) {
                        stopTimer();
                        Intent intent = new Intent();
                        intent.putExtra("buyresult", "Restore");
                        setResult(CommonUtil.Buy_RequestCode, intent);
                        finish();
                        return true;
                    }
                }
            } else if (webviewtpye == CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.TeachingVideo) {
                // Any "app:" link on a teaching-video page finishes with its authority as
                // msgResult.
                if (uri.getScheme().equals("app")) {
                    Intent intent = new Intent();
                    intent.putExtra("msgResult", uri.getAuthority());
                    setResult(CommonUtil.TeachingVideo_RequestCode, intent);
                    finish();
                    return true;
                }
            }

            // Links ending in .apk are handed to the system through ACTION_VIEW instead of loading
            // in the WebView.
            if (url.endsWith(".apk")) {
                Intent apkIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(apkIntent);
                return true;
            }
            // 其它站点的网页交给系统浏览器打开，不在带有Android接口的webview中加载
            if (url.startsWith("http") && !uri.getHost().equalsIgnoreCase(Uri.parse(initUrl).getHost())) {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                return true;
            }
            // Returns the default decision, which lets the WebView load the URL itself.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // An SSL error stops the load timer and cancels the request.
            stopTimer();
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            stopTimer();
            // Forwards the error description with what 2, so mHandler closes the activity and can
            // show the text.
            Message message = new Message();
            message.what = 2;
            message.obj = description;
            mHandler.sendMessage(message);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            stopTimer();
            //判断历史url
            if (historyUrl.contains(url)) {
                int index = historyUrl.indexOf(url);
                for (int i = historyUrl.size() - 1; i >= index; i--) {
                    historyUrl.remove(i);
                }
            } else {
                if (currentUrl != null && !currentUrl.equals("about:blank")) {
                    historyUrl.add(currentUrl);
                }
            }
            currentUrl = url;
            isFinishWebLoading = true;
        }

        /**
         * Cancels and purges the timer, then nulls the shared field so onPageStarted and mHandler
         * see no pending timer.
         */
        private void stopTimer() {
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }
    }

    /**
     * Created on the main thread with the no-argument constructor, so messages posted from the
     * Timer thread are handled where UI calls are allowed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
            // A timeout closes the page only below 30 percent progress; at 80 percent a what 1
            // message does nothing and loading continues. An error message always closes.
            if (webView.getProgress() < 30 || msg.what == 2) {
                Intent intent = new Intent();
                int code = 0;
                if (webviewtpye == CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.UserLogin) {
                    code = CommonUtil.Login_RequestCode;
                    intent.putExtra("logintype", "Phone");
                    intent.putExtra("isovertime", 1);
                    intent.putExtra("iscancel", 0); // 非取消登录
                } else if (webviewtpye == CommonUtil.ENUM_CUSTOMWEBVIEWTPYE.Buy) {
                    code = CommonUtil.Buy_RequestCode;
                    intent.putExtra("buyresult", "OverTime");
                } else {
                    if (webView.getProgress() < 30) {
                        MainActivity.mainActivity.MakeToast("连接请求超时");
                    } else if (msg.what == 2) {
                        String errorText = "连接请求超时";
                        if (msg.obj != null) {
                            errorText = msg.obj.toString();
                        }
                        MainActivity.mainActivity.MakeToast(errorText);
                    }
                }
                setResult(code, intent);
                finish();
            }
        }
    };

    public void SetToast(String text)
    {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    private void fullScreen() {
        // Flips between portrait and landscape by requesting the opposite of the current
        // orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public class AndroidAndJSInterface extends Activity{

        //安卓代码与js之间交互的接口,所有要调用的安卓的代码写在这里
        /**
         * 获取渠道号
         * @return
         */
        @JavascriptInterface
        public String GetChannel()
        {
            // Returned unchanged when the channel lookup throws.
            String channel = "default";
            try {
                channel = UMUtils.getChannel(MainActivity.GetContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return channel;
        }

        @JavascriptInterface
        public String GetAppVersion()
        {
            // Returned when the package lookup through UnityPlayer.currentActivity throws.
            String appVersion = "1.0.0";
            try {
                PackageInfo pi = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
                appVersion = pi.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return appVersion;
        }

        @JavascriptInterface
        public String GetSystemVersion()
        {
            return android.os.Build.VERSION.RELEASE;
        }

        /**
         * alias udid or openudid
         * @return
         */
        @JavascriptInterface
        public String GetUdid()
        {
            return DeviceUtil.GetDeviceUuid();
        }

        /**
         * 检查Android权限
         * @return
         */
        @JavascriptInterface
        public boolean CheckPermission(String permission)
        {
            return PermissionUtils.checkPermission(permission);
        }

        @JavascriptInterface
        public String GetSystemModel()
        {
            return android.os.Build.MODEL;
        }

        @JavascriptInterface
        public String GetDeviceid()
        {
            String serialId = android.os.Build.SERIAL;
            // Maps both empty and null serials to "".
            if ("".equals(serialId) || null == serialId)
            {
                serialId = "";
            }
            return  serialId;
        }

        /**
         * @param package_name 包名
         * @return 判断App是否已安装
         */
        @JavascriptInterface
        public boolean IsInstalledPackage(String package_name) {
            return DeviceUtil.IsInstalledPackage(package_name);
        }

        /**
         * 复制粘贴板内容
         * @param param 要复制内容
         */
        @JavascriptInterface
        public boolean CopyTextToClipboard(String param) {
            return DeviceUtil.CopyTextToClipboard(WebViewActivity.this, param);
        }

        @JavascriptInterface
        public void MakeToast(String msg) {
            Toast toast = Toast.makeText(MainActivity.GetContext(), msg, Toast.LENGTH_SHORT);
            toast.show();
        }

        /**
         * 跳转到其它appp
         * @param package_name 包名
         */
        @JavascriptInterface
        public boolean JumpToOtherPackage(String package_name) {
            // A null or empty package name is refused with false and nothing is started.
            if (package_name != null && package_name.length() != 0) {
                MainActivity.mainActivity.JumpToOtherPackage(package_name);
                return true;
            }
            return false;
        }


        /**
         * 分享图片
         * @param share_type 分享类型
         * @param images 图片地址
         */
        @JavascriptInterface
        public void ShareOnH5(final int share_type, final String images) {
            // 保存图片到相册
            PicUtils.saveImage(WebViewActivity.this, images, true, share_type);

        }

        /**
         * 分享
         * @param title 标题
         * @param information 消息内容
         */
        @JavascriptInterface
        public void Share(String title, String information) {
            // Share is silently skipped unless both title and text are non-empty.
            if (title == null || title.length() <= 0
                    || information == null || information.length() <= 0) {
                return;
            }

            MainActivity.mainActivity.Share(title, information);
        }

        /**
         * 保存图片
         * @param share_type 分享类型
         * @param images 图片地址
         */
        @JavascriptInterface
        public void SaveImage(int share_type, final String images) {
            // 保存图片到相册
            PicUtils.saveImage(WebViewActivity.this, images, true, share_type);
        }

        @JavascriptInterface
        public void DownloadClicked(String url) {
            MainActivity.mainActivity.DownloadClicked(url);
        }

        /**
         * 获取网络连接状态
         */
        @JavascriptInterface
        public int GetNetworkType()
        {
            return NetworkUtils.GetNetWorkType(WebViewActivity.this);
        }


        @JavascriptInterface
        public void StartActionView(String url) {
            MainActivity.mainActivity.StartActionView(url);
        }


        /**
         * 向js传递信息
         */
        @JavascriptInterface
        public String GetCustomMsg(String param)
        {
            // Dispatches by method name to the getters above; unknown names return "".
            String ret = "";
            switch (param)
            {
                case "GetChannel":
                    ret = GetChannel();
                    break;
                case "GetAppVersion":
                    ret = GetAppVersion();
                    break;
                case "GetSystemVersion":
                    ret = GetSystemVersion();
                    break;
                case "GetUdid":
                    ret = GetUdid();
                    break;
                case "GetDeviceid":
                    ret = GetDeviceid();
                    break;
                case "GetSystemModel":
                    ret = GetSystemModel();
                    break;
            }

            return ret;
        }

        @Override
        public void onPointerCaptureChanged(boolean hasCapture) {
        }

    }

}
