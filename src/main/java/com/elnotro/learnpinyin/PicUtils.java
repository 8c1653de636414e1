/*
 * Saves a picture from the web page into the public Pictures folder, where the media scanner
 * lists it in the album, and can then share it to WeChat. The picture is a data URL, decoded
 * here, or an http(s) address, downloaded off the UI thread.
 */
package com.elnotro.learnpinyin;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Base64;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class PicUtils {
    /**
     * @param image     data:image/...;base64,... 或 http(s) 图片地址
     * @param isShare   保存后是否分享到微信
     * @param shareType 微信的分享场景：0 会话，1 朋友圈
     */
    public static void saveImage(final Activity activity, final String image, final boolean isShare, final int shareType) {
        // A data URL is decoded right away on the caller's thread; anything else is treated as an
        // address to fetch, which would block the UI thread, so it goes to a new thread.
        if (image.startsWith("data:")) {
            save(activity, decode(image), isShare, shareType);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // save also runs on this worker thread, so its toast relies on MakeToast posting
                // to the UI thread.
                save(activity, download(image), isShare, shareType);
            }
        }).start();
    }

    private static byte[] decode(String dataUrl) {
        // Only the part before the first comma is checked, and it must end with ";base64"; e.g.
        // "data:image/png;base64,AAAA" decodes "AAAA", while a URL with no comma or without that
        // marker yields null and so the failure toast.
        int comma = dataUrl.indexOf(',');
        if (comma < 0 || !dataUrl.substring(0, comma).endsWith(";base64")) {
            return null;
        }
        try {
            // Invalid base64 makes Base64.decode throw IllegalArgumentException, which is turned
            // into null, as the bad-data test expects.
            return Base64.decode(dataUrl.substring(comma + 1), Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static byte[] download(String address) {
        // try-with-resources closes the stream on every path; any IOException, including a
        // malformed URL or an unreachable host, gives null.
        try (InputStream in = new URL(address).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            // Copies in 8 KB chunks until read reports the end of the stream with -1.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    private static void save(Activity activity, byte[] bytes, boolean isShare, int shareType) {
        File file = null;
        // Null or empty bytes skip the write entirely, so file stays null and only the failure
        // toast runs.
        if (bytes != null && bytes.length > 0) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            try {
                dir.mkdirs();
                // createTempFile puts a unique part between "IMG_" and ".png", so repeated saves
                // never overwrite each other; the suffix is ".png" whatever the bytes are.
                file = File.createTempFile("IMG_", ".png", dir);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(bytes);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Resetting to null makes the save count as failed, so neither the media scan nor
                // the share runs.
                file = null;
            }
        }
        MainActivity.mainActivity.MakeToast(file != null ? "图片已保存到相册" : "图片保存失败");
        if (file == null) {
            return;
        }
        // Registers the new file with the media store so the gallery lists it.
        MediaScannerConnection.scanFile(activity, new String[]{file.getPath()}, null, null);
        if (isShare) {
            // The share sends the decoded or downloaded bytes themselves, not the path of the
            // saved file.
            WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bytes));
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "img" + System.currentTimeMillis();
            req.message = msg;
            req.scene = shareType;
            IWXAPI api = WXAPIFactory.createWXAPI(activity, CommonUtil.WeChat_AppId, true);
            api.sendReq(req);
        }
    }
}
