/*
 * Shares a web page link through the WeChat SDK, either to a chat or to the timeline, and loads
 * images from URLs for display. The constructor registers the app ID and passes the activity's
 * launching intent to the SDK, which calls back into onReq or onResp. onResp finishes the
 * activity. The share popups route button clicks through the static instance to shareWebpage.
 * loadImageInto runs downloadTask on a background thread. That task stores the bytes in imageBytes
 * and posts a status message to handler, which decodes them and sets the image view on the thread
 * that built this object.
 */
package com.privomex.parking.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.rtmap.mapdemo.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 处理接受到的微信界面返回
 */
public class WeChatShare implements IWXAPIEventHandler {
    // IWXAPI 是第三方app和微信通信的openApi接口
    private IWXAPI wxApi;
    /**
     * Supplies the resources, toasts and popup context, and is finished when any WeChat response
     * arrives.
     */
    private Activity activity;
    // 微信分享
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Replaced on each show call, and the click listeners dismiss whichever popup is current at
     * click time.
     */
    private SharePopupWindow sharePopup;
    /**
     * Overwritten by every constructor call, so sendShare always targets the most recently created
     * object.
     */
    private static WeChatShare instance;
    private String shareUrl;
    private String shareTitle;
    private String shareDescription;

    /**
     * Set by showSharePopupWithExtra and reset to null by the handler when an image download
     * fails.
     */
    private String extraText = null;

    public WeChatShare(Activity activity) {
        instance = this;
        this.activity = activity;
        // The third argument asks the SDK to check the app's signature.
        this.wxApi = WXAPIFactory.createWXAPI(this.activity, APP_ID, true);
        this.wxApi.registerApp(APP_ID);
        // If the activity was started with a WeChat result, it is dispatched here to onReq or
        // onResp.
        wxApi.handleIntent(this.activity.getIntent(), this);
    }

    /**
     * Copies input to output in 1024-byte chunks until read returns -1. Neither stream is closed
     * or flushed here.
     */
    private static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Encodes the bitmap as PNG, which is lossless, so the quality value of 100 has no effect.
     * With recycle true the bitmap is freed and must not be used again by the caller.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        if (recycle) {
            bitmap.recycle();
        }
        byte[] result = bos.toByteArray();
        try {
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the whole stream into memory and closes it, so the caller must not reuse the stream
     * afterwards.
     */
    public static byte[] readStream(InputStream inStream) throws IOException {
        ByteArrayOutputStream bops = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        while ((len = inStream.read(data)) != -1) {
            bops.write(data, 0, len);
        }
        bops.close();
        inStream.close();
        return bops.toByteArray();
    }

    /**
     * Downloads and decodes the image in one blocking call. It returns null on any IOException, or
     * when the bytes are not a decodable image.
     */
    public static Bitmap downloadBitmap(String url) {
        final int IO_BUFFER_SIZE = 1024;
        Bitmap result = null;
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(new URL(url)
                    .openStream(), IO_BUFFER_SIZE);
            ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            BufferedOutputStream out = new BufferedOutputStream(dataStream,
                    IO_BUFFER_SIZE);
            copyStream(in, out);
            out.flush();
            final byte[] data = dataStream.toByteArray();
            result = BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Needs at least one constructed WeChatShare, because it delegates to the static instance.
     */
    private static void sendShare(int share_scence, String title, String description, String url) {
        instance.shareWebpage(share_scence, title, description, url);
    }

    /**
     * Makes a transaction ID that is unique per millisecond. For example, type "webpage" at time
     * 1234 ms gives "webpage1234".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    /**
     * Downloads synchronously from the imageUrl field with a 2-second read timeout. As a side
     * effect it stores the raw bytes in imageBytes. It returns the decoded bitmap, or null on a
     * non-200 status or an IOException.
     */
    private Bitmap fetchImage(String url) {
        try {
            URL imageUrl = new URL(this.imageUrl);
            HttpURLConnection conn = (HttpURLConnection) imageUrl
                    .openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(2000);
            if (conn.getResponseCode() == 200) {
                InputStream inputStream = conn.getInputStream();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = -1;
                while ((len = inputStream.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, len);
                }
                this.imageBytes = byteArrayOutputStream.toByteArray();
                byteArrayOutputStream.close();
                inputStream.close();
                Bitmap bitmap = BitmapFactory.decodeByteArray(this.imageBytes, 0,
                        this.imageBytes.length);
                return bitmap;
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * State shared by the background download and the handler: downloadTask writes imageBytes, and
     * the handler decodes it into bitmap and shows it in imageView.
     */
    private Bitmap bitmap = null;
    private byte[] imageBytes;
    private String imageUrl;
    private ImageView imageView;

    /**
     * Message 1 means the image bytes were downloaded, and 2 means the download failed. Both paths
     * end in the image view given to loadImageInto showing the image. Failure falls back to the
     * launcher icon and clears extraText.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // A success message with no bytes leaves the view unchanged.
            if (msg.what == 1) {
                if (WeChatShare.this.imageBytes != null) {
                    WeChatShare.this.bitmap = BitmapFactory.decodeByteArray(
                            WeChatShare.this.imageBytes, 0, WeChatShare.this.imageBytes.length);
                    // Runs on the handler's thread, not the download thread, so touching the view
                    // is allowed here.
                    WeChatShare.this.imageView.setImageBitmap(WeChatShare.this.bitmap);
                }
            } else if (msg.what == 2) {
                extraText = null;
                WeChatShare.this.bitmap = BitmapFactory.decodeResource(
                        WeChatShare.this.activity.getResources(), R.drawable.ic_launcher);
                WeChatShare.this.imageView.setImageBitmap(WeChatShare.this.bitmap);
            }
        }

        ;
    };

    /**
     * Returns null instead of throwing when the status is not 200, so callers must check the
     * result.
     */
    public InputStream openStream2(String url) throws IOException {
        HttpURLConnection conn = null;
        conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(10000);
        conn.setRequestMethod("GET");
        InputStream inStream = null;
        if (conn.getResponseCode() == 200) {
            inStream = conn.getInputStream();
        }
        return inStream;
    }

    /**
     * Blocks on the network in whichever thread calls run(); loadImageInto calls it from a new
     * thread while holding this object's lock. A 200 response read to the end posts message 1, and
     * any other status or an IOException posts message 2.
     */
    Runnable downloadTask = new Runnable() {

        @Override
        public void run() {
            HttpURLConnection conn = null;
            try {
                URL imageUrl = new URL(WeChatShare.this.imageUrl);
                conn = (HttpURLConnection) imageUrl
                        .openConnection();
                conn.setRequestMethod("GET");
                conn.setReadTimeout(2000);
                if (conn.getResponseCode() == 200) {
                    InputStream inputStream = conn.getInputStream();
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    while ((len = inputStream.read(buffer)) != -1) {
                        byteArrayOutputStream.write(buffer, 0, len);
                    }
                    WeChatShare.this.imageBytes = byteArrayOutputStream.toByteArray();
                    byteArrayOutputStream.close();
                    inputStream.close();
                    Message msg = new Message();
                    msg.what = 1;
                    WeChatShare.this.handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 2;
                    WeChatShare.this.handler.sendMessage(msg);
                }
            } catch (IOException e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.what = 2;
                WeChatShare.this.handler.sendMessage(msg);
            } finally {
                if (conn != null) {
                    // Releases the connection on both the success and the failure path.
                    conn.disconnect();
                }
            }
        }

    };

    /**
     * Does nothing if no popup has been shown yet.
     */
    public void dismissPopup() {
        if (sharePopup != null) {
            sharePopup.dismiss();
        }
    }


    /**
     * Only the timeline and session scene constants send anything, and any other scene value
     * returns silently. Both branches build the same link message but scale the launcher icon to a
     * different thumbnail size: 150x150 for the timeline and 50x50 for a chat. The scaled bitmap
     * is recycled once it has been encoded.
     */
    public void shareWebpage(int targetScene, String title, String description, String url) {
        if (targetScene == SendMessageToWX.Req.WXSceneTimeline) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;
            msg.thumbData = bitmapToBytes(
                    Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                            activity.getResources(), R.drawable.ic_launcher),
                            150, 150, true), true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            // sendReq returning true only means the request was handed to WeChat. The outcome
            // arrives later in onResp.
            if (wxApi.sendReq(req)) {
                Toast.makeText(activity, "即将跳转到微信", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "跳转微信失败，请重试...", Toast.LENGTH_SHORT).show();
            }
        } else if (targetScene == SendMessageToWX.Req.WXSceneSession) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;
            msg.thumbData = bitmapToBytes(
                    Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                            activity.getResources(), R.drawable.ic_launcher),
                            50, 50, true), true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = targetScene;
            if (wxApi.sendReq(req)) {
                Toast.makeText(activity, "即将跳转到微信", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "跳转微信失败，请重试...", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Each call builds a new popup and listener; the captured title, description and url go to
     * sendShare. Scene 0 and scene 1 are matched against the SDK constants in shareWebpage.
     */
    public void showSharePopup(View parent, final String title, final String description,
                               final String url) {
        View.OnClickListener itemsOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the share starts, whichever button was pressed.
                sharePopup.dismiss();
                switch (v.getId()) {
                    case com.privomex.gangwanapp.R.id.sharde_friend:
                        sendShare(0, title, description, url);
                        break;
                    case com.privomex.gangwanapp.R.id.share_q:
                        sendShare(1, title, description, url);
                        break;
                }
            }
        };
        this.sharePopup = new SharePopupWindow(this.activity, itemsOnClick);
        this.sharePopup.showAtLocation(parent.getRootView(),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Stores extraText, then behaves like showSharePopup except that the title for scene 1 is
     * changed.
     */
    public void showSharePopupWithExtra(View parent, final String title, final String description, final String url, String extraText) {

        this.extraText = extraText;

        View.OnClickListener itemsOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
                switch (v.getId()) {
                    case com.privomex.gangwanapp.R.id.sharde_friend:
                        sendShare(0, title, description, url);
                        break;
                    case com.privomex.gangwanapp.R.id.share_q:
                        // Puts both texts in the title, so title "A" with description "B" gives "A
                        // B".
                        sendShare(1, title + " " + description, description, url);
                        break;
                }
            }
        };
        this.sharePopup = new SharePopupWindow(this.activity, itemsOnClick);
        this.sharePopup.showAtLocation(parent.getRootView(),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    /**
     * The view is assigned immediately, outside the lock, so the result shows in the view from the
     * latest call. The lock makes overlapping downloads run one at a time.
     */
    public void loadImageInto(String imageUrl, ImageView imageView) {
        this.imageUrl = imageUrl;
        this.imageView = imageView;
        final String url = imageUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (WeChatShare.this) {
                    // Reassigns the URL inside the lock so that downloadTask reads this call's URL
                    // even if another call changed the field in the meantime.
                    WeChatShare.this.imageUrl = url;
                    downloadTask.run();
                }
            }
        }).start();
    }

    /**
     * Blocks with 10-second connect and read timeouts. It returns the decoded bitmap, or null when
     * reading or decoding fails.
     */
    public Bitmap loadBitmapFromUrl(String path) throws IOException {
        InputStream inputStream = null;
        HttpURLConnection conn = null;
        conn = (HttpURLConnection) new URL(path).openConnection();
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(10000);
        conn.setRequestMethod("GET");
        if (conn.getResponseCode() == 200) {
            inputStream = conn.getInputStream();
        }

        if (inputStream != null) {
            try {
                byte[] data = readStream(inputStream);
                if (data != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
                            data.length);
                    return bitmap;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            inputStream.close();
        } else {
            // A non-200 status is reported as an unchecked exception rather than as null.
            throw new RuntimeException("stream is null");
        }
        return null;
    }

    // 微信请求回调
    @Override
    public void onReq(BaseReq arg0) {
        // Only logs incoming requests from WeChat.
        Log.d("JSInterface", "===resp.errCode===" + arg0);
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("JSInterface", "===resp.errCode===" + resp.errCode);
        // Every response closes the activity, whatever errCode says.
        activity.finish();
    }
}
