/*
 * Runs a shake-to-win lottery screen. Each onResume loads the current campaign, compares the
 * server time with its begin and end, fills the winners ticker and rules panel, and only then
 * starts ShakeDetector. A shake stops the detector and plays a sound; when the sound ends, the
 * code checks login and the draw counters before drawLottery asks the server for a prize. Each
 * outcome appears in a PopupWindow that dims the activity, and every dismiss restarts the
 * detector, so shaking is off while a request or popup is pending. Static instance, offProId and
 * hasShared let the static reportShare reach the live screen after a share.
 */
package com.privomex.shake;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.MainActivity;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.net.NetworkUtil;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.DisplayUtil;
import com.privomex.gangwanapp.util.LoginCallback;
import com.privomex.gangwanapp.util.PriceFormatter;
import com.privomex.gangwanapp.util.TimeUtils;
import com.privomex.gangwanapp.util.UserUtil;
import com.privomex.gangwanapp.view.AutoHorizontalScrollTextView;
import com.privomex.gangwanapp.view.WaitingDialog;
import com.privomex.parking.utils.WeChatShare;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ShakeActivity extends Activity
{
    /**
     * Started after campaign data loads and after each popup dismiss or failed draw. Stopped on
     * each shake and in onStop, so a second draw cannot begin while one is running.
     */
    private ShakeDetector shakeListener;
    private Vibrator vibrator;
    @ViewInject(R.id.hand_iv)
    private ImageView shakeimg;
    @ViewInject(R.id.zj_tips_tv)
    private AutoHorizontalScrollTextView textView;
    @ViewInject(R.id.mylp_btn)
    private Button actionBtn;
    private Animation anim;
    private WaitingDialog mWaitingDialog;
    private PopupWindow popupWindow;
    /**
     * Draws left for the user, taken from the campaign data and refreshed from every draw
     * response. A value of zero or less makes a shake show the no-chance popup instead of calling
     * the server.
     */
    private int leftCount;
    /**
     * Set in onCreate and read by the static reportShare for its HTTP context, its toasts and the
     * reload, so it points at the most recently created screen.
     */
    public static Activity instance;
    /**
     * Starts at -1, so no limit applies until the server sends one. While it equals 1, every shake
     * ends in the no-chance popup whatever leftCount holds.
     */
    private int limitCount = -1;
    /**
     * Campaign id from the last successful campaign load. It is sent with each draw, with each
     * share report and to the red-packet screen, and stays empty until that load succeeds.
     */
    public static String offProId = "";
    /**
     * Set to true whenever the share popup is opened from this screen; being static, it outlives
     * the activity instance.
     */
    public static boolean hasShared = false;
    private WeChatShare mWeChatShare;
    /**
     * Share text and link copied from the campaign data. They stay null until loadActivityData
     * succeeds, so sharing before that passes nulls to showSharePopup.
     */
    private String shareTitle, shareDesc, shareLink;
    @ViewInject(R.id.share)
    private TextView shareTv;
    @ViewInject(R.id.scroll)
    private ScrollView gzsScroll;
    @ViewInject(R.id.img1)
    private ImageView gzsClose;

    @ViewInject(R.id.shake_hdsm)
    private ImageView gzsImg;

    @ViewInject(R.id.gznr_ll)
    private LinearLayout gzsContainer;
    @ViewInject(R.id.bottom_rl)
    private RelativeLayout buttomRl;

    /**
     * Builds and shows the prize popup, with type choosing the button label and its action. Type 0
     * opens the gift list, 1 and 3 only close, and 2 opens the share popup and sets hasShared; 2
     * and 3 also turn title and description white. offlineGoods_type picks the picture: "bag" and
     * "super_vip" get their own images, and anything else, including the empty string passed for
     * type 1, gets the not-won image.
     */
    private void showResultDialog(final int type, String title, String text, String imageSrc, String offlineGoods_type)
    {
        View view = LayoutInflater.from(this).inflate(R.layout.shake_result_dialog, null);
        TextView textTitle = (TextView) view.findViewById(R.id.title);

        TextView textDescri = (TextView) view.findViewById(R.id.descri);
        TextView textBtn = (TextView) view.findViewById(R.id.oneBtn);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        ImageView mainimg = (ImageView) view.findViewById(R.id.mainimg);
        ImageView closeimg = (ImageView) view.findViewById(R.id.closeimg);
        RelativeLayout buttonRow = (RelativeLayout) view.findViewById(R.id.rl22);
        textTitle.setText(title);
        textDescri.setText(text);
        if (0 == type)
        {
            textBtn.setText("查看礼品");
        }
        else if (1 == type)
        {
            textBtn.setText("我知道了");
        }
        else if (2 == type)
        {
            textTitle.setTextColor(Color.WHITE);
            textDescri.setTextColor(Color.WHITE);
            textBtn.setText("立即分享");
        }
        else if (3 == type)
        {
            textTitle.setTextColor(Color.WHITE);
            textDescri.setTextColor(Color.WHITE);
            textBtn.setText("我知道了");
        }
        int hh = (int) (DisplayUtil.getScreenWidth(ShakeActivity.this) * 0.6875f);

        // Focusable and not outside-touchable, so taps outside do not close it and the user leaves
        // through its own controls or Back. The transparent background lets the inflated layout
        // draw its own shape.
        popupWindow = new PopupWindow(view);
        popupWindow.setWidth((int) (DisplayUtil.getScreenWidth(this) * 0.85));
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.ShopCategoryPopupWindowAnimation);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // However the popup closes, this restores full window opacity and rearms shake detection,
        // which was stopped when the shake began.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                shakeListener.start();
                setWindowAlpha(ShakeActivity.this, 1f);
            }
        });
        popupWindow.showAtLocation(actionBtn, Gravity.CENTER, 0, 0);
        // Dims the activity's own window to half opacity while the popup is up; the dismiss
        // listener sets it back to 1.
        setWindowAlpha(ShakeActivity.this, 0.5f);

        if ("bag".equals(offlineGoods_type))
        {
            mainimg.setImageResource(R.drawable.shake_res_bag);
        }
        else if ("super_vip".equals(offlineGoods_type))
        {
            mainimg.setImageResource(R.drawable.shake_res_card);
        }
        else
        {
            mainimg.setImageResource(R.drawable.shake_res_not_win);
        }

        // Dismissing also fires the dismiss listener, which rearms detection and restores opacity
        // before the direct start call below.
        closeimg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popupWindow.dismiss();
                shakeListener.start();
            }
        });

        // The picture and the button row run the same type-based actions, so either tap does the
        // same thing; keep both handlers in step when changing one.
        mainimg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (0 == type)
                {
                    popupWindow.dismiss();
                    shakeListener.start();
                    Intent intent = new Intent(ShakeActivity.this, MyGiftActivity.class);
                    intent.putExtra(MyGiftActivity.fromExtraKey, 0);
                    startActivity(intent);
                }
                else if (1 == type)
                {
                    popupWindow.dismiss();
                    shakeListener.start();
                }
                else if (2 == type)
                {
                    popupWindow.dismiss();
                    shakeListener.start();
                    hasShared = true;
                    mWeChatShare.showSharePopup(actionBtn, shareTitle, shareDesc, shareLink);
                }
                else if (3 == type)
                {
                    popupWindow.dismiss();
                    shakeListener.start();
                }
            }
        });

        buttonRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (0 == type)
                {
                    popupWindow.dismiss();
                    shakeListener.start();
                    Intent intent = new Intent(ShakeActivity.this, MyGiftActivity.class);
                    intent.putExtra(MyGiftActivity.fromExtraKey, 0);
                    startActivity(intent);
                }
                else if (1 == type)
                {
                    popupWindow.dismiss();
                    shakeListener.start();
                }
                else if (2 == type)
                {
                    popupWindow.dismiss();
                    shakeListener.start();
                    hasShared = true;
                    mWeChatShare.showSharePopup(actionBtn, shareTitle, shareDesc, shareLink);
                }
                else if (3 == type)
                {
                    popupWindow.dismiss();
                    shakeListener.start();
                }
            }
        });

    }

    /**
     * Rebuilds the scrolling winners ticker from jArray_activity, writing each entry as mobile +
     * "获得" + goods_name followed by five spaces. Two entries A/X and B/Y give "A获得X     B获得Y
     * ". A missing key leaves the ticker untouched, while a null array sets it to an empty string.
     */
    private void showActivityTips(JSONObject jobj)
    {
        if (jobj.containsKey("jArray_activity"))
        {
            JSONArray jsonArray = jobj.getJSONArray("jArray_activity");
            String tips = "";
            if (jsonArray != null)
            {
                int size = jsonArray.size();
                for (int i = 0; i < size; i++)
                {
                    JSONObject jobj2 = jsonArray.getJSONObject(i);
                    tips = tips + jobj2.getString("mobile").trim() + "获得" + jobj2.getString("goods_name").trim() + "     ";
                }

            }

            Log.d("gww", "tips == " + tips);
            textView.setText(tips);
        }
    }

    /**
     * Replaces the rules panel content with one inflated item per key, across all objects in
     * jArray_instructions. The key becomes the heading, and its array values are joined by
     * newlines with the last newline dropped, so ["a","b"] gives "a\nb". An empty array still adds
     * an item with blank text, and a null value adds nothing. A null argument or missing key
     * leaves the current items in place.
     */
    private void showInstructions(JSONObject jobj)
    {
        if (jobj != null)
        {
            if (jobj.containsKey("jArray_instructions"))
            {
                JSONArray jsonArray = jobj.getJSONArray("jArray_instructions");
                int size = jsonArray.size();
                // Cleared before adding, so each reload replaces the items instead of appending
                // duplicates.
                gzsContainer.removeAllViews();

                for (int i = 0; i < size; i++)
                {
                    JSONObject jobj2 = jsonArray.getJSONObject(i);
                    // each entry maps a section title to its lines of text
                    for (Map.Entry<String, Object> entry : jobj2.entrySet())
                    {
                        String title = entry.getKey();
                        String content = "";
                        // The value is cast to JSONArray, so each key in an instructions object
                        // must map to an array.
                        JSONArray ja = (JSONArray) entry.getValue();
                        if (ja != null)
                        {
                            int len = ja.size();
                            for (int j = 0; j < len; j++)
                            {
                                content = content + ja.getString(j) + "\n";
                            }
                            if (content.endsWith("\n"))
                            {
                                content = content.substring(0, content.length() - 1);
                            }

                            View subView = LayoutInflater.from(this).inflate(R.layout.activity_gzs_item, null);

                            TextView titleText = (TextView) subView.findViewById(R.id.title);
                            TextView tipsText = (TextView) subView.findViewById(R.id.tips);
                            titleText.setText(title);
                            tipsText.setText(content);

                            gzsContainer.addView(subView);
                        }
                    }

                }
            }
        }

    }

    /**
     * Reports a completed share of the current campaign (offProId) to the server; it is static and
     * relies on instance having been set by onCreate. A result of 1 reloads the campaign data on
     * that instance, which refreshes the counters and rules; any parse error is only logged.
     */
    public static void reportShare()
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("off_pro_id", offProId);
        params.put("destination", "weixin");
        HttpUtil.doGetAsync(instance, ApiUrls.SHARE_AFTER_SUCCESS_OFF_URL, params, new App.ResultCallback()
        {
            @Override
            public void onRequestFailed(Request request, IOException e)
            {
                Log.d("gww", "onShareSuccess == " + e.toString());

                // The toast appears only when the device has a network, so a failure while offline
                // produces no message here.
                if (NetworkUtil.checkNetwork(instance))
                {
                    Toast.makeText(instance, "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse2(String response)
            {
                Log.d("gww", "onShareSuccess  == " + response);

                JSONObject jsonObj;
                try
                {
                    jsonObj = JSON.parseObject(response);
                    int result = jsonObj.getInteger("result");
                    if (1 == result)
                    {
                        ((ShakeActivity) instance).loadActivityData();
                    }
                }
                catch (Exception e)
                {
                    Log.d("gww", "onShareSuccess == " + e.toString());
                }

            }
        });
    }

    /**
     * Must run after ViewUtils.inject because it uses the injected views. It creates the waiting
     * dialog, the share helper, the hand animation and the shake detector, but does not start the
     * detector, which waits for loadActivityData. The action button is wired by the login state at
     * this moment: a login prompt when logged out, the gift list when logged in.
     */
    private void initViews()
    {
        if (0 == DisplayUtil.getScreenHeight(this))
        {

        }

        mWaitingDialog = new WaitingDialog(this);
        mWeChatShare = new WeChatShare(ShakeActivity.this);
        textView.setSelected(true);
        anim = AnimationUtils.loadAnimation(ShakeActivity.this, R.anim.shake_hand_ro);
        // REVERSE makes each repeat swing the hand back the way it came instead of jumping to the
        // start position.
        anim.setRepeatMode(Animation.REVERSE);
        shakeimg.startAnimation(anim);

        shakeListener = new ShakeDetector(ShakeActivity.this);
        shakeListener.setListener(new ShakeDetector.OnShakeListener()
        {
            @Override
            public void onShake()
            {
                // Detection is stopped first so further shakes during the sound, the request or
                // the popup are ignored; each later path rearms it.
                shakeListener.stop();
                if (null != mWeChatShare)
                    mWeChatShare.dismissPopup();

                mWaitingDialog.setTip("抽奖中");
                mWaitingDialog.show();
                playShakeSoundAndDraw();
            }
        });

        if (!UserUtil.isLoggedIn(this))
        {
            actionBtn.setText("请先登录");
            actionBtn.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    MainActivity.checkLoggedIn(ShakeActivity.this);
                }
            });
        }
        else
        {
            actionBtn.setText("我的礼品");
            actionBtn.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(ShakeActivity.this, MyGiftActivity.class);
                    intent.putExtra(MyGiftActivity.fromExtraKey, 0);
                    startActivity(intent);
                }
            });
        }

    }

    /**
     * Requests one draw for offProId and sorts the reply. Result 1 with specialGoods 1 shows the
     * red-packet popup for "coupon" or a type 0 prize popup otherwise, then refreshes the ticker;
     * result 1 without it shows the type 1 popup. Any other result shows the server message, a
     * login flow or a toast. Detection is rearmed directly on failure, non-1 results and parse
     * errors, and through the popup's dismiss listener on success.
     */
    private void drawLottery()
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("off_pro_id", offProId);
        params.put("source", "android");
        HttpUtil.doGetAsync(this, ApiUrls.COUNT_MONEY_SAVE_URL, params, new App.ResultCallback()
        {
            @Override
            public void onRequestFailed(Request request, IOException e)
            {
                mWaitingDialog.dismiss();
                shakeListener.start();

                Log.d("gww", "startChouJ == " + e.toString());

                if (NetworkUtil.checkNetwork(ShakeActivity.this))
                {
                    Toast.makeText(ShakeActivity.this, "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse2(String response)
            {
                Log.d("gww", "startChouJ  == " + response);
                mWaitingDialog.dismiss();
                playResultSound();
                JSONObject jsonObj;
                try
                {
                    jsonObj = JSON.parseObject(response);
                    JSONObject jobj = jsonObj.getJSONObject("data");
                    // The counters are updated before result is checked, so even a refused draw
                    // brings leftCount and limitCount up to date for the next shake.
                    if (jobj.containsKey("leftCount"))
                    {
                        leftCount = jobj.getIntValue("leftCount");
                    }
                    if (jobj.containsKey("limitCount"))
                    {
                        limitCount = jobj.getIntValue("limitCount");
                    }
                    int result = jsonObj.getInteger("result");
                    if (1 == result)
                    {
                        if (jobj.getInteger("specialGoods") == 1)
                        {
                            String offlineGoods_type = jobj.getString("offlineGoods_type");

                            if ("coupon".equals(offlineGoods_type))
                            {
                                showRedPacketDialog();
                            }
                            else
                            {
                                showResultDialog(0, jobj.getString("goods_title"), jobj.getString("goods_name_sub"), jobj.getString("goods_image"), offlineGoods_type);
                            }

                            showActivityTips(jobj);
                        }
                        else
                        {
                            showResultDialog(1, jobj.getString("goods_title"), jobj.getString("goods_name_sub"), jobj.getString("goods_image"), "");
                        }
                    }
                    else
                    {
                        String msg = jsonObj.getString("msg");
                        if (!TextUtils.isEmpty(msg))
                        {
                            // When the message says a login is needed, a successful login shows
                            // the waiting tip again and repeats the same draw without another
                            // shake or sound.
                            if (UserUtil.isNeedLogin(msg))
                            {
                                UserUtil.loginWithCallback(true, true, true, true, ShakeActivity.this, new LoginCallback()
                                {
                                    @Override
                                    public void onLoginSuccess()
                                    {
                                        mWaitingDialog.setTip("抽奖中");
                                        mWaitingDialog.show();
                                        drawLottery();
                                    }
                                });
                            }
                            else
                            {
                                DialogHelper.showDialog(ShakeActivity.this, "提示", msg, "确定", null);
                            }
                        }
                        else
                        {
                            Toast.makeText(ShakeActivity.this, "未抽到奖品", Toast.LENGTH_SHORT).show();
                        }

                        // Rearms detection for every non-1 result, including while a login or
                        // message dialog is open.
                        shakeListener.start();
                    }
                }
                catch (Exception e)
                {
                    // A parse failure, for example a reply without data, is only logged; detection
                    // is rearmed so the user can shake again.
                    Log.d("gww", "startChouJ == " + e.toString());
                    shakeListener.start();
                }

            }
        });
    }

    /**
     * Called from onResume and from reportShare; shows the loading tip and fetches the campaign
     * with type 1. On result 1 it compares doTime with beginTime and endTime, then either ends the
     * screen through a dialog or applies the campaign.
     */
    private void loadActivityData()
    {
        mWaitingDialog.setTip("载入中");
        mWaitingDialog.show();

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("type", "1");

        HttpUtil.doGetAsync(ShakeActivity.this, ApiUrls.WX_OFFLINE_ACTIVITY_URL, params, new App.ResultCallback()
        {
            @Override
            public void onRequestFailed(Request request, IOException e)
            {
                mWeChatShare.dismissPopup();
                mWaitingDialog.dismiss();

                Log.d("gww", "getInitData == " + e.toString());

                // checkNetwork returning false means the device has no connection, so the message
                // asks the user to check the network; otherwise the server connection is blamed.
                // Both buttons finish the activity.
                if (!NetworkUtil.checkNetwork(ShakeActivity.this))
                {
                    DialogHelper.showDialog(ShakeActivity.this, "提示", "网络不给力哦，请检查网络连接后重试.", "确定", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            finish();
                        }
                    });
                }
                else
                {
                    DialogHelper.showDialog(ShakeActivity.this, "提示", "连接服务器失败，请重新进入.", "确定", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onResponse2(String response)
            {
                mWeChatShare.dismissPopup();
                Log.d("gww", "getInitData  == " + response);

                mWaitingDialog.dismiss();

                JSONObject jsonObj;
                try
                {
                    jsonObj = JSON.parseObject(response);
                    int result = jsonObj.getInteger("result");
                    if (1 == result)
                    {
                        JSONObject jobj = jsonObj.getJSONObject("data");
                        // doTime is compared directly with the values TimeUtils.parseTimeMillis
                        // returns, so the server time must use the same unit. The bounds are
                        // inclusive: a doTime equal to begin or end counts as running.
                        long doTime = jsonObj.getLong("doTime");
                        String start = jobj.getString("beginTime");
                        String end = jobj.getString("endTime");
                        long start_l = TimeUtils.parseTimeMillis(start, "yyyy-MM-dd HH:mm:ss");
                        long end_l = TimeUtils.parseTimeMillis(end, "yyyy-MM-dd HH:mm:ss");
                        if (doTime < start_l)
                        {
                            DialogHelper.showDialog(ShakeActivity.this, "提示", "该活动开始时间为" + start + "，敬请期待！", "确定", new DialogInterface.OnClickListener()
                            {

                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    finish();
                                }
                            });
                        }
                        else if (doTime > end_l)
                        {
                            DialogHelper.showDialog(ShakeActivity.this, "提示", "该活动已经结束！", "确定", new DialogInterface.OnClickListener()
                            {

                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    finish();
                                }
                            });
                        }
                        else
                        {
                            // Only a running campaign reaches this branch, so counters, offProId,
                            // share fields and rules are set only here, and shake detection first
                            // becomes active at its end.
                            showActivityTips(jobj);
                            if (jobj.containsKey("limitCount"))
                                limitCount = jobj.getInteger("limitCount");
                            if (jobj.containsKey("leftCount"))
                                leftCount = jobj.getInteger("leftCount");

                            offProId = jobj.getString("off_pro_id");
                            shareTitle = jobj.getString("title");
                            shareDesc = jobj.getString("desc");
                            shareLink = jobj.getString("link");
                            showInstructions(jobj);
                            shakeListener.start();

                        }

                    }
                }
                catch (Exception e)
                {
                    Log.d("gww", "getInitData == " + e.toString());
                }

            }
        });
    }

    /**
     * Shows the red-packet popup for a coupon win. Tapping its content opens GetedHbActivity with
     * offProId under the key "off_line_id", and the close image only closes. The content area's
     * height is set from the background drawable's proportions so the image fills the popup width.
     */
    private void showRedPacketDialog()
    {
        View view = LayoutInflater.from(this).inflate(R.layout.shake_result_hb_dialog, null);
        LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.ll2);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // decodeResource fills options.outWidth and outHeight with the decoded size, which the
        // height calculation below uses.
        BitmapFactory.decodeResource(getResources(), R.drawable.to_get_hb_bg, options);
        // scale the content height to the background image's aspect ratio at 85% of the screen width
        float screenWidth = DisplayUtil.getScreenWidth(this);
        int scaleWidth = (int) PriceFormatter.multiply(screenWidth, 0.85f);
        int scaleHeight = (int) PriceFormatter.multiply(options.outHeight, scaleWidth);
        // contentHeight = outHeight * scaleWidth / outWidth with the fraction dropped. A 1080 px
        // wide screen gives scaleWidth 918, and a 600 x 800 decoded drawable then gives 800 * 918
        // / 600 = 1224.
        int contentHeight = (int) PriceFormatter.divide(scaleHeight, options.outWidth, 2);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        lp.height = contentHeight;
        contentLayout.setLayoutParams(lp);
        ImageView closeimg = (ImageView) view.findViewById(R.id.closeimg);

        popupWindow = new PopupWindow(view);
        popupWindow.setWidth((int) (DisplayUtil.getScreenWidth(this) * 0.85));
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.ShopCategoryPopupWindowAnimation);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                shakeListener.start();
                setWindowAlpha(ShakeActivity.this, 1f);
            }
        });
        popupWindow.showAtLocation(actionBtn, Gravity.CENTER, 0, 0);
        setWindowAlpha(ShakeActivity.this, 0.5f);

        closeimg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popupWindow.dismiss();
                shakeListener.start();
            }
        });

        // Dismissing fires the dismiss listener, so detection is rearmed even though the user
        // leaves for GetedHbActivity; onStop then stops it.
        contentLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popupWindow.dismiss();
                Intent intent = new Intent(ShakeActivity.this, GetedHbActivity.class);
                intent.putExtra("off_line_id", offProId);
                startActivity(intent);
            }
        });

    }

    /**
     * Shows the no-chance popup, sized the same way as the red-packet popup but from the
     * shake_no_chance drawable. Tapping the content closes it and rearms detection; the layout
     * gets no separate close handler.
     */
    private void showNoChanceDialog()
    {
        View view = LayoutInflater.from(this).inflate(R.layout.shake_result_noc_dialog, null);
        LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.ll2);
        BitmapFactory.Options options = new BitmapFactory.Options();
        BitmapFactory.decodeResource(getResources(), R.drawable.shake_no_chance, options);
        // scale the content height to the background image's aspect ratio at 85% of the screen width
        float screenWidth = DisplayUtil.getScreenWidth(this);
        int scaleWidth = (int) PriceFormatter.multiply(screenWidth, 0.85f);
        int scaleHeight = (int) PriceFormatter.multiply(options.outHeight, scaleWidth);
        int contentHeight = (int) PriceFormatter.divide(scaleHeight, options.outWidth, 2);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        lp.height = contentHeight;
        contentLayout.setLayoutParams(lp);

        popupWindow = new PopupWindow(view);
        popupWindow.setWidth((int) (DisplayUtil.getScreenWidth(this) * 0.85));
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.ShopCategoryPopupWindowAnimation);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                shakeListener.start();
                setWindowAlpha(ShakeActivity.this, 1f);
            }
        });
        popupWindow.showAtLocation(actionBtn, Gravity.CENTER, 0, 0);
        setWindowAlpha(ShakeActivity.this, 0.5f);

        contentLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popupWindow.dismiss();
                shakeListener.start();
            }
        });

    }

    private void startShakeAnim()
    {
        anim.start();
    }

    private void stopShakeAnim()
    {
        anim.cancel();
    }

    /**
     * Plays the shake sound and runs the next step only in its completion callback, so the draw
     * request starts after the sound ends; the player releases itself there. A logged-out user is
     * sent to login with detection rearmed. Otherwise, a limitCount of 1 or a leftCount of zero or
     * less shows the no-chance popup, and only a positive leftCount with any other limitCount
     * calls drawLottery.
     */
    public void playShakeSoundAndDraw()
    {
        MediaPlayer player = MediaPlayer.create(ShakeActivity.this, R.raw.shakeeffect1);
        player.setLooping(false);
        // the draw starts only once the shake sound has finished
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                mp.release();
                if (!UserUtil.isLoggedIn(ShakeActivity.this))
                {
                    mWaitingDialog.dismiss();
                    shakeListener.start();
                    UserUtil.startLogin(ShakeActivity.this, false, false);
                }
                else
                {
                    // Examples: limitCount 1 with leftCount 3 shows no chance, limitCount -1 with
                    // leftCount 0 shows no chance, and limitCount -1 with leftCount 2 draws.
                    if (limitCount == 1)
                    {
                        mWaitingDialog.dismiss();
                        showNoChanceDialog();
                    }
                    else
                    {
                        if (leftCount > 0)
                        {
                            drawLottery();
                        }
                        else
                        {
                            mWaitingDialog.dismiss();
                            showNoChanceDialog();
                        }
                    }
                }
            }
        });
        player.start();
    }

    /**
     * Sets the whole window's alpha, so 0.5 fades this activity behind a popup and 1 restores it.
     * FLAG_DIM_BEHIND is added on every call and not cleared in this class.
     */
    public void setWindowAlpha(Activity act, float f)
    {
        WindowManager.LayoutParams lp = act.getWindow().getAttributes();
        lp.alpha = f;
        act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        act.getWindow().setAttributes(lp);
    }

    /**
     * Plays once and does not wait for the sound to finish. The player releases itself when the
     * sound ends.
     */
    public void playResultSound()
    {
        MediaPlayer player = MediaPlayer.create(ShakeActivity.this, R.raw.shakeeffect2);
        player.setLooping(false);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                mp.release();
            }
        });

        player.start();
    }

    /**
     * Request code 100 with RESULT_OK puts the action button into the same logged-in state that
     * initViews sets: the label changes and tapping opens the gift list. Any other result leaves
     * the button as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100 && resultCode == RESULT_OK)
        {
            actionBtn.setText("我的礼品");
            actionBtn.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(ShakeActivity.this, MyGiftActivity.class);
                    intent.putExtra(MyGiftActivity.fromExtraKey, 0);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Back closes the rules panel first when it is showing; only a second Back leaves the screen.
     */
    @Override
    public void onBackPressed()
    {
        if (gzsScroll != null && gzsScroll.getVisibility() == View.VISIBLE)
        {
            gzsScroll.setVisibility(View.GONE);
        }
        else
        {
            super.onBackPressed();
        }

    }

    /**
     * Handles taps for the ids bound by the annotation during ViewUtils.inject. Back finishes,
     * share opens the share popup and sets hasShared, img1 and shake_hdsm hide and show the rules
     * panel, and share_btn1 finishes with RESULT_OK.
     */
    @OnClick({R.id.back_img, R.id.share, R.id.img1, R.id.shake_hdsm, R.id.share_btn1,R.id.mybag_btn})
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back_img:
            {
                finish();
                break;
            }
            case R.id.share:
            {
                hasShared = true;
                mWeChatShare.showSharePopup(actionBtn, shareTitle, shareDesc, shareLink);
                break;
            }

            case R.id.img1:
            {
                gzsScroll.setVisibility(View.GONE);
                break;
            }
            case R.id.shake_hdsm:
            {

                gzsScroll.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.share_btn1:
            {
                // The result is set before finish so the activity that started this screen
                // receives RESULT_OK.
                setResult(RESULT_OK);
                finish();
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shake_main);

        ViewUtils.inject(this);

        instance = this;

        initViews();


    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Reloads the campaign on every resume, so returning from login, the gift list or a share
     * refreshes counters and rules, and starts detection again if the campaign is running.
     */
    @Override
    protected void onResume()
    {
        Log.d("gww", "onShareSuccess  onResume== ");

        super.onResume();

        loadActivityData();
    }

    /**
     * The hand animation runs only while the activity is visible; onStop cancels it.
     */
    @Override
    protected void onStart()
    {
        startShakeAnim();
        super.onStart();
    }

    /**
     * Stops detection while the screen is hidden so shakes made elsewhere do not start a draw; the
     * reload in onResume starts it again.
     */
    @Override
    protected void onStop()
    {
        stopShakeAnim();
        if (shakeListener != null)
            shakeListener.stop();
        super.onStop();
    }
}
