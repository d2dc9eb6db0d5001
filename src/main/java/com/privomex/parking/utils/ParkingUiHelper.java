/*
 * Static helpers for an Android app: money formatting, grayscale and QR bitmaps, an input length
 * limit, custom toasts, a login check, config and account requests, and a draggable floating image
 * window. The floating-image methods share static state: showFloatingImage or updateFloatingEntry
 * fetches the WindowManager on first use and calls initFloatingView, which inflates the overlay,
 * adds it to the window manager and installs a touch listener. Later calls only change visibility
 * and reload the image. A tap on the image reads the link URL and weakly held activity saved by
 * those methods. loadCelebrationSettings feeds applyCelebrationConfig, whose stored image URLs are
 * read by the getters and updateFloatingEntry.
 */
package com.privomex.parking.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.privomex.cart.ShoppingCartActivity;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.net.NetworkUtil;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.entity.LoginEntity;
import com.privomex.gangwanapp.login.LoginNormalActivity;
import com.privomex.gangwanapp.todaynew.GoodsDetailActivity;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.UserUtil;
import com.privomex.gangwanapp.view.WebViewActivity;
import com.privomex.shake.ShakeActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * All members are static, so the overlay, the shared toast and the cached image URLs persist
 * across activities for the life of the process; view work here must run on the main thread as
 * usual for Android views.
 */
public class ParkingUiHelper {

    // Toast/倒计时配置
    public static final int TIMER_DURATION_MS = 1500;

    /**
     * Divisor that turns a whole percent into a 0-based ratio in percentToRatio.
     */
    private static final float PERCENT_DIVISOR = 100;
    /**
     * Shared between initFloatingView and its touch listener: the listener rewrites x and y while
     * dragging and reapplies these same params.
     */
    private static WindowManager.LayoutParams wmParams;
    /**
     * Assigned only by initFloatingView, so it and rl are non-null exactly when windowManager is
     * non-null.
     */
    private static ImageView other_img;
    private static Toast toast = null;
    /**
     * Timer that hides the shared toast in showBorderedToast; replaced on each call so only the
     * newest countdown runs.
     */
    private static CountDownTimer toastTimer = null;
    /**
     * Doubles as the "overlay created" flag: a non-null value means initFloatingView has already
     * added the overlay window.
     */
    private static WindowManager windowManager = null;
    private static RelativeLayout rl = null;
    private static String xfCelebrationImage = null;
    private static String floatingLinkUrl = null;
    private static String celebrationImage = null;
    /**
     * Weak so the process-wide overlay does not keep a finished activity alive; refreshed on every
     * showFloatingImage and updateFloatingEntry call.
     */
    private static WeakReference<Activity> floatingActivity = null;

    /**
     * Divides by 100 and clamps only the low end, e.g. 50 gives 0.5, -20 gives 0, and 150 gives
     * 1.5 unchanged.
     */
    public static float percentToRatio(int percent) {
        float ratio = percent / PERCENT_DIVISOR;
        return ratio >= 0 ? ratio : 0;
    }


    /**
     * 将彩色图片转换为黑白色
     *
     * @param bmpOriginal 传入的位图
     * @return 返回转换好的位图
     */
    public static Bitmap toGrayscale(Bitmap bmpOriginal) {
        // Returns null rather than throwing when any step fails, for example a null input.
        Bitmap bitmap = null;
        // 得到图片的长和宽
        try {
            // RGB_565 has no alpha channel, so transparent areas of the source come out opaque in
            // the result.
            bitmap = Bitmap.createBitmap(bmpOriginal.getWidth(),
                    bmpOriginal.getHeight(), Bitmap.Config.RGB_565);
            // 创建画布
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            // 创建颜色矩阵
            ColorMatrix cm = new ColorMatrix();
            // 设置饱和度为0（黑白色）
            cm.setSaturation(0);
            // A saturation-0 matrix maps every pixel to its luminance, so drawing through this
            // filter yields the gray copy.
            ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(cm);
            // 在画笔上设置颜色矩阵
            paint.setColorFilter(cmcf);
            // 在画布上绘制位图
            canvas.drawBitmap(bmpOriginal, 0, 0, paint);
        } catch (Exception e) {
            return null;
        }
        return bitmap;
    }

    /**
     * 创建二维码位图
     *
     * @param url    需要生成二维码的字符串
     * @param width  二维码图片的宽度
     * @param height 二维码图片的高度
     */
    public static Bitmap createQrCode(String url, int width, int height)
            throws WriterException {
        // ZXing may return a matrix larger than requested, for example when the requested size is
        // too small for the code.
        BitMatrix matrix = new MultiFormatWriter().encode(url,
                BarcodeFormat.QR_CODE, width, height);
        // Reading the size back from the matrix keeps the pixel array and bitmap the same size as
        // the matrix.
        width = matrix.getWidth();
        height = matrix.getHeight();
        // 二维矩阵转为一维像素数组,也就是一直横着排了
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    // Only set modules are written as opaque black; the rest stay 0, which in
                    // ARGB_8888 is fully transparent, not white.
                    pixels[y * width + x] = 0xff000000;
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        // Stride equals width because the array is packed row after row with no padding.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    public static String getXfCelebrationImage() {
        return xfCelebrationImage;
    }

    /**
     * 修改金额的方法。
     *
     * @param amount 输入一个long类型的数字，以分为单位。
     * @return 返回的是中国习惯的金额的表示形式，如：1234560为：12,345.60
     */
    public static String formatMoney(Long amount) {
        try {
            String s = amount.toString();
            s.matches("\\-?[0-9]+");// 判断是否为数字
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The amount is in cents. Trace for 1234560: m is "1234560", the integer part "12345" is
        // copied right to left as "543,21", reversed to "12,345", then ".60" is appended, giving
        // "12,345.60".
        String m = amount.toString();
        // The sign is stripped here and added back at the end, so grouping works on digits only;
        // -7 yields "-0.07".
        int isNeg = 0;// 是否是负数
        if (m.charAt(0) == '-') {
            isNeg = 1;
            m = m.substring(1);
        }

        StringBuffer buffer = new StringBuffer();
        // One or two digits are pure cents: 5 becomes "0.05" and 42 becomes "0.42".
        if (m.length() == 1) {
            buffer.append("0.0").append(m);
        } else if (m.length() == 2) {
            buffer.append("0." + m);
        } else {
            String dot = m.substring(0, m.length() - 2);
            // Walks the integer part from its last digit, adding a comma before the 4th, 7th and
            // later digits; the buffer is reversed afterwards at the final step.
            for (int i = 1; i <= dot.length(); i++) {
                if ((i - 1) % 3 == 0 && i != 1) {
                    buffer.append(",");
                }
                buffer.append(dot.substring(dot.length() - i, dot.length() - i + 1));
            }
            buffer.reverse().append(".").append(m.substring(m.length() - 2));
        }
        return isNeg == 1 ? "-" + buffer.toString() : buffer.toString();
    }

    // 应用彩蛋配置
    public static void applyCelebrationConfig(Activity activity, String response) {
        try {
            JSONObject jo = JSON.parseObject(response);
            // getIntValue yields 0 for a missing key, so each flag is enabled only when the field
            // is exactly 1.
            if (1 == jo.getIntValue("celebration")) {
                UserUtil.setCelebrationEnabled(activity, true);
            } else {
                UserUtil.setCelebrationEnabled(activity, false);
            }
            if (1 == jo.getIntValue("xf_celebration_app")) {
                UserUtil.setXfCelebrationEnabled(activity, true);
            } else {
                UserUtil.setXfCelebrationEnabled(activity, false);
            }
            // Both URLs are overwritten on every successful parse and become null when their keys
            // are absent.
            celebrationImage = jo.getString("celebration_image");
            xfCelebrationImage = jo.getString("xf_celebration_image");
        } catch (Exception e) {
            // On any parse failure only the celebration flag is cleared; the other flag and the
            // stored image URLs keep their previous values.
            UserUtil.setCelebrationEnabled(activity, false);
        }
    }

    /**
     * The link and activity are recorded before the empty check, so even a call with no image
     * changes what a later tap opens.
     */
    public static void showFloatingImage(final Activity activity, String imgUrl, String url) {
        floatingLinkUrl = url;
        floatingActivity = new WeakReference<Activity>(activity);
        if (imgUrl == null || TextUtils.isEmpty(imgUrl)) {
            return;
        }

        // First use creates the overlay; after this the overlay is reused and only its visibility
        // and image change.
        if (windowManager == null) {
            windowManager = (WindowManager) App.getInstance().getSystemService(Context.WINDOW_SERVICE);
            initFloatingView(activity);
        }
        // Caching the shown URL here makes it visible to getXfCelebrationImage and to later
        // updateFloatingEntry calls.
        xfCelebrationImage = imgUrl;
        if (xfCelebrationImage == null) {
            rl.findViewById(R.id.other_img).setVisibility(View.GONE);
        } else {
            rl.setVisibility(View.VISIBLE);
            other_img.setVisibility(View.VISIBLE);
            // Picasso loads asynchronously, scales to 100 by 100 and center-crops to fill that
            // square before setting the image.
            Picasso.with(activity).load(imgUrl).
                    resize(100, 100)
                    .centerCrop()
                    .into(other_img);
        }
    }

    /**
     * Clears the link URL, so a tap opens the shake page unless showFloatingImage runs again
     * afterwards.
     */
    public static void updateFloatingEntry(final Activity activity, boolean state) {
        floatingLinkUrl = null;
        floatingActivity = new WeakReference<Activity>(activity);
        // When hiding and no overlay exists yet, nothing is done; hiding never creates the
        // overlay.
        if (state || windowManager != null) {

            // Hide path: the image and its container are both hidden before the preference check
            // below.
            if (!state && windowManager != null) {
                rl.findViewById(R.id.other_img).setVisibility(View.GONE);
                rl.setVisibility(View.GONE);
            } else if (state && windowManager != null && isOnGoodsOrCartPage(activity)) {
                rl.setVisibility(View.VISIBLE);
            }
            // The remaining steps depend on the stored preference; when it is off only the
            // visibility change above has effect.
            if (UserUtil.isFloatingEntryEnabled(App.getInstance())) {
                if (windowManager == null) {
                    windowManager = (WindowManager) App.getInstance().getSystemService(Context.WINDOW_SERVICE);
                    initFloatingView(activity);
                }
                if (state) {

                    // On goods or cart pages the image is only re-shown, not reloaded, and only if
                    // a URL is cached.
                    if (isOnGoodsOrCartPage(activity)) {
                        if (xfCelebrationImage != null) {
                            other_img.setVisibility(View.VISIBLE);
                        }
                    } else {
                        other_img.setVisibility(View.VISIBLE);
                        getCelebrationImage();
                        // Scales the image to a fixed width by screen width (100, 150 at 720 px,
                        // 220 at 1080 px) keeping aspect ratio; a 300x450 source on a 1080 px
                        // screen becomes 220x330.
                        Transformation transformation = new Transformation() {
                            @Override
                            public Bitmap transform(Bitmap source) {
                                Resources r = activity.getResources();
                                int width = r.getDisplayMetrics().widthPixels;
                                int den = 100;
                                if (width >= 720) {
                                    den = 150;
                                }
                                if (width >= 1080) {
                                    den = 220;
                                }
                                Log.d("fefeg", source.getWidth() + " " + source.getHeight());
                                int desiredWidth = den;
                                // Guards the aspect-ratio division against a zero-width source.
                                if (source.getWidth() != 0) {
                                    int desiredHeight = (int) ((double) source.getHeight() / source.getWidth() * desiredWidth);
                                    // Very wide images can truncate to zero height, e.g. 1000x1 at
                                    // width 100 gives 0.1, which becomes 0; the source is returned
                                    // unscaled.
                                    if (desiredHeight == 0 || desiredWidth == 0) {
                                        return source;
                                    }

                                    Bitmap result = Bitmap.createScaledBitmap(source, desiredWidth, desiredHeight, false);
                                    // Picasso requires a transformation that returns a new bitmap
                                    // to recycle the source itself.
                                    if (result != source) {
                                        // Same bitmap is returned if sizes are the same
                                        source.recycle();
                                    }
                                    return result;
                                } else {
                                    return source;
                                }
                            }

                            @Override
                            public String key() {
                                // The key is constant, so Picasso's cache treats every instance of
                                // this transformation as the same regardless of the chosen width.
                                return "transformation desiredWidth";
                            }
                        };

                        // Loads the URL cached by applyCelebrationConfig or showFloatingImage
                        // through the scaling transformation.
                        Picasso.with(activity).load(xfCelebrationImage).transform(transformation).into(other_img);
                    }
                    rl.setVisibility(View.VISIBLE);
                } else {
                    rl.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * The context must be an Activity and the id must exist in its layout, otherwise the cast or
     * setText throws.
     */
    public static void setTextViewText(Context context, int tvId, String text) {
        TextView tv = (TextView) ((Activity) context).findViewById(tvId);
        tv.setText(text);
    }

    // 添加长度限制
    public static void addLengthLimitWatcher(final Context context, final EditText editText, final int maxLength, final int nameWatchKey) {
        // After each edit, text over maxLength loses the character just before the cursor: with
        // limit 4, typing at the end of "abcd" gives "abcde", cursor 5, so delete(4, 5) restores
        // "abcd".
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int selectionStart = editText.getSelectionStart();
                int selectionEnd = editText.getSelectionEnd();
                // True means the text is too long, despite the name.
                boolean isValid = s.length() > maxLength;
                if (isValid) {
                    s.delete(selectionStart - 1, selectionEnd);
                    // setTextKeepState keeps the cursor position; the deletion above fires this
                    // watcher again, and that nested call sees a length within the limit.
                    editText.setTextKeepState(s);
                }
                // A positive key turns on a color hint: red while under 2 characters, black
                // otherwise.
                if (nameWatchKey > 0) {
                    if (s.length() < 2) {
                        editText.setTextColor(context.getResources().getColor(R.color.red));
                    } else {
                        editText.setTextColor(context.getResources().getColor(R.color.black));
                    }
                }
            }
        });
    }

    /**
     * Reuses one Toast created with the first caller's context; each call inflates a fresh layout,
     * centers it and shows it briefly.
     */
    public static void showToast(Context context, String message) {
        if (toast == null) {
            toast = new Toast(context);
        }
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater
                .inflate(R.layout.new_toast_layout, null);
        toast.setView(layout);

        TextView tv_mas = (TextView) layout.findViewById(R.id.message);
        tv_mas.setText(message);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void setViewText(View view, int resId, String message) {
        TextView tv_mas = (TextView) view.findViewById(resId);
        tv_mas.setText(message);
    }

    /**
     * Returns false at once when no user is stored and shows a confirm dialog; the login outcome
     * reaches the activity through onActivityResult with request code 0.
     */
    public static boolean ensureLoggedIn(final Activity activity) {
        if (UserUtil.getLoginUser(activity) == null) {
            DialogHelper.showConfirmDialog(activity, "提示", "你尚未登录，是否现在登录?", "登录", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(activity, LoginNormalActivity.class);
                    activity.startActivityForResult(intent, 0);
                }
            }, "取消", null);
            return false;
        } else {
            return true;
        }


    }

    /**
     * Scans from the last character. An empty string returns true, a sign such as "-1" returns
     * false, null throws, and Character.isDigit also accepts non-ASCII digits.
     */
    public static boolean isNumeric(String s) {
        for (int i = s.length(); --i >= 0; ) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }


    public static String getCelebrationImage() {
        return celebrationImage;
    }

    // 刷新用户金币
    public static void fetchCoinBalance(final Activity activity) {
        // Requests member info with no parameters; when result is 1 the coin count is stored as
        // text, e.g. 250 becomes "250".
        HashMap<String, String> params = new HashMap<String, String>();
        HttpUtil.doGetAsync(activity, ApiUrls.MEMBER_INFO_URL, params, new App.ResultCallback() {

            @Override
            public void onRequestFailed(com.squareup.okhttp.Request request, IOException e) {
                Log.d("gww", "e.toString()2 == " + e.toString());
                // The failure toast appears only when NetworkUtil.checkNetwork returns true for
                // this activity.
                if (NetworkUtil.checkNetwork(activity)) {
                    Toast.makeText(activity, "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onResponse2(String response) {
                try {
                    JSONObject jo = JSON.parseObject(response);
                    if (1 == jo.getIntValue("result")) {
                        JSONObject data = jo.getJSONObject("data");

                        // A missing coins field reads as 0 and is stored as "0".
                        String userCoins = "" + data.getIntValue("coins");
                        UserUtil.setCoins(activity, userCoins);
                    } else {
                        // Any other result shows the server's msg; parse errors fall to the empty
                        // catch below and are dropped.
                        Toast.makeText(activity, jo.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {

                }
            }

        });
    }

    /**
     * Same shared toast as showToast, but with a black rounded background, a 1 px black stroke and
     * default gravity.
     */
    public static void showBorderedToast(Context context, String message) {
        if (toast == null) {
            toast = new Toast(context);
        }
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater
                .inflate(R.layout.new_toast_layout, null);
        GradientDrawable shape = new GradientDrawable();
        shape.setStroke(1, Color.parseColor("#FF000000"));
        shape.setCornerRadius(3);
        shape.setColor(Color.parseColor("#FF000000"));
        layout.setBackgroundDrawable(shape);
        TextView tv_mas = (TextView) layout.findViewById(R.id.message);
        toast.setView(layout);
        tv_mas.setText(message);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
        // Whether or not a timer exists, a fresh 1500 ms countdown starts, so the toast is
        // cancelled 1500 ms after the latest call even when calls overlap.
        if (toastTimer == null) {
            // The tick interval equals the duration, so onTick does nothing useful and only
            // onFinish matters.
            toastTimer = new CountDownTimer(1500, 1500) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    toast.cancel();
                }
            };
        } else {
            toastTimer.cancel();
            toastTimer = new CountDownTimer(1500, 1500) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    toast.cancel();
                }
            };
        }
        toastTimer.start();

    }

    /**
     * getLocalClassName is relative to the app package, so both the relative and the
     * package-prefixed forms are compared against a full class name; for package com.x and class
     * com.x.a.B, "com.x." plus "a.B" matches.
     */
    private static boolean isActivityClass(Activity activity, String type) {
        return activity.getLocalClassName().equals(type) || (activity.getPackageName() + "." + activity.getLocalClassName()).equals(type);
    }

    /**
     * 登录
     */
    public static boolean loginWithSavedCredentials(final Activity activity) {
        // Posts the saved username and password and returns false at once because the request is
        // asynchronous; success is seen only through the stored profile fields and the toast.
        RequestBody formBody = new FormEncodingBuilder()
                .add("username", UserUtil.getUserName(activity))
                .add("password", UserUtil.getPassword(activity))
                .add("loginSource", "android")
                .add("remeber", "1")
                .add("code", "")
                .build();
        HttpUtil.doPostAsync(activity, ApiUrls.LOGIN_SAFE_URL, formBody, new App.ResultCallback() {

            @Override
            public void onRequestFailed(Request request, IOException e) {

            }

            @Override
            public void onResponse2(String json) {
                Log.d("gww", "doPostAsync body== " + json);
                LoginEntity loginEntity = JSON.parseObject(json, LoginEntity.class);
                // Here a result of "0" means success, unlike fetchCoinBalance, where 1 is success;
                // failed logins and request errors are ignored.
                if ("0".equals(loginEntity.getResult())) {
                    UserUtil.setUsername(activity, loginEntity.getUsername());
                    UserUtil.setUserId(activity, loginEntity.getUser_id());
                    UserUtil.setMobile(activity, loginEntity.getMobile());
                    UserUtil.setEmail(activity, loginEntity.getEmail());
                    Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();
                }

            }
        });
        return false;

    }

    // 获取彩蛋配置
    public static void loadCelebrationSettings(final Activity activity) {
        // 获取彩蛋配置
        HttpUtil.doGetAsync(activity, ApiUrls.SERVER_TIME_URL, (HashMap<String, String>) null, new App.ResultCallback() {

            @Override
            public void onRequestFailed(Request request, IOException e) {
                // A failed config request disables the celebration flag.
                UserUtil.setCelebrationEnabled(activity, false);
            }

            @Override
            public void onResponse2(String response) {
                applyCelebrationConfig(activity, response);
            }
        });
        // Sets App.isPaused and App.isFirstLaunch from the data object; exactly 1 means true. A
        // missing data object throws inside the try, leaving both flags unchanged.
        HttpUtil.doGetAsync(activity, ApiUrls.SIGN_PARKING_COUPON_INFO_URL, (HashMap<String, String>) null, new App.ResultCallback() {

            @Override
            public void onRequestFailed(Request request, IOException e) {

            }

            @Override
            public void onResponse2(String response) {
                try {
                    JSONObject jo = JSON.parseObject(response);
                    if (1 == jo.getJSONObject("data").getIntValue("celebration_app")) {
                        App.isPaused = true;
                    } else {
                        App.isPaused = false;
                    }
                    if (1 == jo.getJSONObject("data").getIntValue("sign_parking_coupon")) {
                        App.isFirstLaunch = true;
                    } else {
                        App.isFirstLaunch = false;
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * A non-empty link from showFloatingImage wins; otherwise the tap opens ShakeActivity.
     */
    private static void openShakePage(Activity activity) {
        if (!TextUtils.isEmpty(floatingLinkUrl)) {
            WebViewActivity.openUrl(floatingLinkUrl, activity);
        } else {
            Intent intent = new Intent(activity, ShakeActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * True when the activity is the goods detail or shopping cart page, matched by class name.
     */
    private static boolean isOnGoodsOrCartPage(Activity activity) {
        return isActivityClass(activity, GoodsDetailActivity.class.getName()) || isActivityClass(activity, ShoppingCartActivity.class.getName());
    }

    /**
     * Requires windowManager to be set first. The layout is inflated with the application context
     * so the overlay is not tied to one activity.
     */
    private static void initFloatingView(final Activity activity) {
        rl = (RelativeLayout) ((LayoutInflater) App.getInstance().getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.handlayout, null);

        other_img = (ImageView) rl.findViewById(R.id.other_img);
        wmParams = new WindowManager.LayoutParams();

        // 设置window type
        if (Build.VERSION.SDK_INT > 19) {
            // Above API 19 the overlay uses TYPE_TOAST; older versions use TYPE_PHONE.
            wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;

        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // 设置图片格式，效果为背景透明
        wmParams.format = PixelFormat.RGBA_8888;
        // 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        wmParams.y = size.y / 4;  //y轴固定
        // rl has not been measured at this point, so getWidth() returns 0 and x starts at the full
        // screen width.
        wmParams.x = size.x - rl.getWidth(); //x轴随屏幕的位置动态调整悬浮球的位置

        // 设置悬浮球的触摸(点击)事件
        other_img.setOnTouchListener(new View.OnTouchListener() {
            // Raw finger position and window position at ACTION_DOWN; each move is applied as a
            // delta from these.
            int downRawX;
            int downRawY;
            int startX;
            int startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        downRawX = (int) event.getRawX();
                        downRawY = (int) event.getRawY();
                        startX = wmParams.x;
                        startY = wmParams.y;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        int diffRawX = (int) event.getRawX() - downRawX;
                        int diffRawY = (int) event.getRawY() - downRawY;
                        // Drag example: down at raw (500, 400) with the window at (1080, 480),
                        // then a move to (450, 430), gives x 1030 and y 510.
                        wmParams.x = diffRawX + startX;
                        wmParams.y = diffRawY + startY;
                        windowManager.updateViewLayout(rl, wmParams);
                        break;

                    case MotionEvent.ACTION_UP:
                        // A release within 5 px of the down point on both axes counts as a tap
                        // rather than a drag.
                        if (Math.abs(event.getRawX() - downRawX) < 5f && Math.abs(event.getRawY() - downRawY) < 5f) {
                            Activity current = floatingActivity != null ? floatingActivity.get() : null;
                            // A tap is ignored once the recorded activity is finishing or has been
                            // garbage collected.
                            if (current != null && !current.isFinishing()) {
                                openShakePage(current);
                            }
                        }
                        break;
                }

                // Every event is consumed, so click handling happens only through the tap test
                // above.
                return true;
            }
        });
        wmParams.windowAnimations = android.R.style.Animation_Toast;
        // The overlay is added once here; later code only toggles its visibility or moves it.
        windowManager.addView(rl, wmParams);


    }
}
