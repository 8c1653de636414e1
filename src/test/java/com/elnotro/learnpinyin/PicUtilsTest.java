/*
 * Robolectric tests of saving pictures from the web view into the public Pictures folder. A fixed
 * byte array, also encoded as a base64 data URL, is saved either by a long press on an image or
 * through the page's JavaScript bridge, and each saved file is read back and compared with it. The
 * permission test follows the first request, the save once it is granted, and the settings toast
 * when it is still missing on a later try. The bridge test also serves the bytes from a local HTTP
 * server to cover the download path on its worker thread.
 */
package com.elnotro.learnpinyin;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.elnotro.learnpinyin.CommonUtil.ENUM_CUSTOMWEBVIEWTPYE;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PicUtilsTest {
    /**
     * The tests only compare the saved files against these bytes, byte for byte.
     */
    private static final byte[] PICTURE = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 1, 2, 3};
    /**
     * NO_WRAP keeps the base64 on one line, so the data URL has no line breaks.
     */
    private static final String DATA_URL = "data:image/png;base64," + Base64.encodeToString(PICTURE, Base64.NO_WRAP);

    private static File[] pictures() {
        // listFiles returns null while the folder does not exist yet, e.g. before any save, which
        // counts as zero pictures.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        return files == null ? new File[0] : files;
    }

    private static void longPressAndConfirm(WebViewActivity page) {
        WebView webView = WebViewActivityTest.webView(page);
        // Tells the long-press handler that an image was pressed and gives its source, here the
        // data URL.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, DATA_URL));
        shadowOf(webView).getOnLongClickListener().onLongClick(webView); // WebView hands performLongClick to its engine
        // Confirms the save dialog; idling the main looper then runs the posted work, such as the
        // toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void longPressSavesTheImageWhenPermitted() throws Exception {
        WebViewActivity page = WebViewActivityTest.open(ENUM_CUSTOMWEBVIEWTPYE.Normal, "").get();
        // With the permission granted up front, the save runs straight after the dialog.
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        longPressAndConfirm(page);
        assertEquals(1, pictures().length);
        assertArrayEquals(PICTURE, Files.readAllBytes(pictures()[0].toPath()));
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(pictures()[0].getPath())); // kept across tests
    }

    @Test
    public void longPressAsksForPermissionOnceThenPointsToSettings() {
        WebViewActivity page = WebViewActivityTest.open(ENUM_CUSTOMWEBVIEWTPYE.Normal, "").get();
        longPressAndConfirm(page);
        // Without the permission, the long press asks for storage and writes nothing yet.
        String[] asked = shadowOf(page).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
        assertEquals(0, pictures().length);
        // Calling the result by hand with a grant should carry out the pending save.
        page.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, pictures().length);

        // The shadow app still does not hold the permission and it has been asked once, so this
        // try only points to settings and saves nothing.
        longPressAndConfirm(page);
        assertEquals("请在【设置】中开启存储权限", ShadowToast.getTextOfLatestToast());
        assertEquals(1, pictures().length);
    }

    @Test
    public void bridgeSavesDataAndDownloadedImages() throws Exception {
        WebViewActivity page = WebViewActivityTest.open(ENUM_CUSTOMWEBVIEWTPYE.Normal, "").get();
        WebViewActivity.AndroidAndJSInterface bridge = (WebViewActivity.AndroidAndJSInterface)
                shadowOf(WebViewActivityTest.webView(page)).getJavascriptInterface("Android");
        // The payload after the comma is not valid base64, so decoding gives null, nothing is
        // written and the failure toast shows.
        bridge.SaveImage(0, "data:image/png;base64,@@not base64@@");
        assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pictures().length);
        bridge.SaveImage(0, DATA_URL);
        assertEquals(1, pictures().length);

        // Port 0 lets the system choose a free port; the handler answers /share.png with the byte
        // array.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/share.png", exchange -> {
            exchange.sendResponseHeaders(200, PICTURE.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(PICTURE);
            }
        });
        server.start();
        try {
            // The download and save run on PicUtils' own thread, so the loop polls up to 100 times
            // at 50 ms, about 5 s, for the second file to appear.
            bridge.ShareOnH5(1, "http://127.0.0.1:" + server.getAddress().getPort() + "/share.png");
            for (int i = 0; i < 100 && pictures().length < 2; i++) {
                Thread.sleep(50);
            }
        } finally {
            // The server is stopped even if waiting throws.
            server.stop(0);
        }
        // The toast was posted from the worker thread; idling the main looper shows it before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pictures().length);
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
        // Both the decoded save and the downloaded one must hold exactly the original bytes.
        for (File file : pictures()) {
            assertArrayEquals(PICTURE, Files.readAllBytes(file.toPath()));
        }
    }
}
