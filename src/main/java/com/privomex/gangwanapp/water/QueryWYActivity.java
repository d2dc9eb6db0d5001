/*
 * Property-fee query screen that needs a tenant number, an SMS code and an image captcha. A
 * separate button asks the server to send the SMS code for the typed tenant number. Submitting
 * runs four chained GET requests in fixed order: tenant check, SMS code check, image captcha check
 * and the billing query. Each callback moves on only when the JSON "result" is "0". The progress
 * dialog is shown before the first request and dismissed on a network failure, on a rejected step
 * or at the final response, and success opens WYQueryResultActivity with the raw response. The
 * image captcha is fetched in onCreate and when the refresh text or the image is tapped.
 */
package com.privomex.gangwanapp.water;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.net.NetworkUtil;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.image.BitmapUtil;
import com.privomex.gangwanapp.util.TimeUtils;
import com.privomex.gangwanapp.util.UserUtil;
import com.privomex.gangwanapp.view.WebViewActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;

/**
 * 物业缴费Activity
 */
public class QueryWYActivity extends Activity implements View.OnClickListener {
    /**
     * All view fields are filled by ViewUtils.inject in onCreate and are null before it.
     */
    @ViewInject(R.id.upload_btn)
    private Button uploadButton;            //查询按钮
    /**
     * Disabled after a successful SMS send and enabled again when sending fails or the server
     * rejects it; this class never disables it before the request.
     */
    @ViewInject(R.id.sjyzm_btn)
    private Button phoneCodeButton;         //获取手机验证码

    @ViewInject(R.id.xmname_tv)
    private TextView projectNameView;       //项目名
    @ViewInject(R.id.refresh_tv)
    private TextView refreshView;           //刷新按钮
    @ViewInject(R.id.input_no_et)
    private EditText noInput;               //租户编号
    @ViewInject(R.id.input_yzm_et)
    private EditText captchaInput;          //手机验证码
    @ViewInject(R.id.input_txyzm_et)
    private EditText imageCaptchaInput;     //图形验证码
    @ViewInject(R.id.agree_cb)
    private CheckBox agreeCheckBox;         //协议
    @ViewInject(R.id.txyzm_iv)
    private ImageView imageCaptchaView;     //验证码图片

    /**
     * Shared by the SMS send and by every step of the query chain; the callback that ends either
     * flow dismisses it.
     */
    private DialogHelper loadingDialog;

    /**
     * 获取验证码
     */
    private void loadImageCaptcha() {
        // Hidden while the captcha request runs and shown again by any failure path below.
        refreshView.setVisibility(View.INVISIBLE);
        // A formatted form of the current time is appended to the captcha URL.
        String timeStamp = TimeUtils.formatTime(System.currentTimeMillis(), "");
        Request request = new Request.Builder()
                .url(ApiUrls.VERIFY_URL + timeStamp)
                .build();
        // Callbacks arrive on an OkHttp worker thread, so views are changed only inside
        // runOnUiThread.
        App.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                QueryWYActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshView.setVisibility(View.VISIBLE);
                        if (!NetworkUtil.checkNetwork(QueryWYActivity.this)) {
                            Toast.makeText(QueryWYActivity.this, "", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(QueryWYActivity.this, "", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // Reading the body can throw IOException, so it is done on the worker thread
                    // before decoding on the UI thread.
                    final byte[] bytes = response.body().bytes();
                    QueryWYActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bmp = BitmapUtil.bytesToBitmap(bytes);
                            // A null bitmap means the bytes were not a decodable image; the
                            // refresh text is then shown for another try.
                            if (bmp != null) {
                                imageCaptchaView.setImageBitmap(bmp);
                                refreshView.setVisibility(View.INVISIBLE);
                            } else {
                                refreshView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } catch (IOException e) {
                    QueryWYActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshView.setVisibility(View.VISIBLE);
                        }
                    });
                    e.printStackTrace();
                    DialogHelper.showToastOnUi(QueryWYActivity.this, "", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * 发送验证码（手机）
     * chargetype=2
     *
     * @param code 租户编号
     */
    private void sendPhoneCode(String code) {
        // Sends the tenant number as "code" with chargetype 2 to LIFE_PAY_SEND_CODE_URL.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("code", code);
        params.put("chargetype", "2");

        HttpUtil.doGetAsync(QueryWYActivity.this, ApiUrls.LIFE_PAY_SEND_CODE_URL, params, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                loadingDialog.dismissProgress();
                phoneCodeButton.setEnabled(true);
                Toast.makeText(QueryWYActivity.this, "", Toast.LENGTH_LONG).show();
                Log.d("", "e.toString() == " + e.toString());
            }

            @Override
            public void onResponse2(String response) {
                loadingDialog.dismissProgress();
                Log.d("", "response32 == " + response);
                JSONObject json = JSON.parseObject(response);
                // Both outcomes show the server's "msg" in a dialog; only the button state
                // differs, so the user can ask again only after a failure.
                if ("0".equals(json.get("result").toString())) {     //发送成功
                    phoneCodeButton.setEnabled(false);
                    DialogHelper.showDialog(QueryWYActivity.this, "", json.getString("msg"), "", null);
                } else {
                    phoneCodeButton.setEnabled(true);       //可以继续点击发送
                    DialogHelper.showDialog(QueryWYActivity.this, "", json.getString("msg"), "", null);
                }
            }
        });
    }

    /**
     * 第四步
     * 查询物业费缴费信息（按户号查询）
     *
     * @param usercode   租户编号
     * @param searchcode 手机验证码
     */
    private void queryByUserCode(String usercode, String searchcode) {
        // Step four: sends the tenant number, the SMS code as searchcode, the user name and fixed
        // charge_type, billtype, city and company values to RENTAL_AFT_SECOND_URL.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("usercode", usercode);
        params.put("charge_type", "5");
        params.put("billtype", "0");
        params.put("city", "nn");
        params.put("company", "hy");
        params.put("searchcode", searchcode);
        params.put("username", UserUtil.getUserName(this));
        HttpUtil.doGetAsync(QueryWYActivity.this, ApiUrls.RENTAL_AFT_SECOND_URL, params, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                loadingDialog.dismissProgress();
                Log.d("", "e.toString() == " + e.toString());
            }

            @Override
            public void onResponse2(String response) {
                // Dismissed before parsing because this is the last request of the chain.
                loadingDialog.dismissProgress();
                Log.d("", "gresponse == " + response);
                JSONObject json = JSON.parseObject(response);
                // The result is compared by its string form, so a JSON number 0 and a string "0"
                // both count as success.
                if ("0".equals(json.get("result").toString())) {     //成功
                    Intent intent = new Intent(QueryWYActivity.this, WYQueryResultActivity.class);
                    intent.putExtra("result", response);
                    // Started with request code 0; this class does not override onActivityResult,
                    // so any returned result is not used.
                    startActivityForResult(intent, 0);
                } else {
                    Toast.makeText(QueryWYActivity.this, "", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 第一步
     * 校验租户信息
     * result=0，成功
     *
     * @param account
     */
    private void verifyTenant(final String account, final String phoneCode, final String imgCaptcha) {
        // Step one: checks the tenant number with chargetype -1; the dialog stays open on success
        // because the SMS code check follows.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("usercode", account);
        params.put("chargetype", "-1");
        HttpUtil.doGetAsync(QueryWYActivity.this, ApiUrls.VERIFY_SEARCH_USER_URL, params, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                loadingDialog.dismissProgress();
                Log.d("", "e.toString() == " + e.toString());
            }

            @Override
            public void onResponse2(String response) {
                Log.d("", "response12 == " + response);
                JSONObject json = JSON.parseObject(response);
                if ("0".equals(json.get("result").toString())) {     //校验租户是否存在成功
                    verifyPhoneCode(account, phoneCode, imgCaptcha);
                } else {
                    loadingDialog.dismissProgress();
                    Toast.makeText(QueryWYActivity.this, "租户编号不正确", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 第二步
     * 校验手机验证码
     * <p/>
     * 参数：
     * searchcode=手机验证码
     * usercode=租户编号
     *
     * @param account
     */
    private void verifyPhoneCode(final String account, final String phoneCode, final String imgCaptcha) {
        // Step two: the SMS code is checked together with the tenant number before the image
        // captcha is checked.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("searchcode", phoneCode);
        params.put("usercode", account);

        HttpUtil.doGetAsync(QueryWYActivity.this, ApiUrls.VERIFY_SEARCH_CODE_URL, params, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                loadingDialog.dismissProgress();
                Log.d("", "e.toString() == " + e.toString());
            }

            @Override
            public void onResponse2(String response) {
                Log.d("", "responseph == " + response);
                JSONObject json = JSON.parseObject(response);
                if ("0".equals(json.get("result").toString())) {     //校验手机验证码成功
                    // All three typed values are passed on, because the final query still needs
                    // the SMS code.
                    verifyImageCaptcha(account, phoneCode, imgCaptcha);
                } else {
                    loadingDialog.dismissProgress();
                    Toast.makeText(QueryWYActivity.this, "手机验证码不正确", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 第三步
     * 验证码校验（图片验证码）
     * result=0，校验通过
     *
     * @param account
     */
    private void verifyImageCaptcha(final String account, final String phoneCode, final String imgCaptcha) {
        // Step three: the image captcha is the last gate before the billing query and is checked
        // after the SMS code.
        HashMap<String, String> params = new HashMap<>();
        params.put("code", imgCaptcha);
        params.put("code_name", "");
        HttpUtil.doGetAsync(QueryWYActivity.this, ApiUrls.VERIFY_CODE_URL, params, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                loadingDialog.dismissProgress();
                Log.d("", "e.toString() == " + e.toString());
            }

            @Override
            public void onResponse2(String response) {
                Log.d("", "iresponse == " + response);
                JSONObject json = JSON.parseObject(response);
                if ("0".equals(json.get("result").toString())) {     //验证码校验成功
                    // The SMS code goes on as searchcode; the image captcha is not needed after
                    // this point.
                    queryByUserCode(account, phoneCode);
                } else {
                    loadingDialog.dismissProgress();
                    Toast.makeText(QueryWYActivity.this, "图形验证码不正确", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The OnClick annotation binds these ids to this method through ViewUtils.inject.
     */
    @Override
    @OnClick({R.id.back_img, R.id.sjyzm_btn, R.id.upload_btn, R.id.refresh_tv, R.id.jfphone_tip, R.id.txyzm_iv})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.upload_btn:           //提交查询
                // Checked in order: tenant number, SMS code, image captcha, then the agreement
                // box; the first failing check shows a toast and stops before any request.
                String account = noInput.getText().toString().trim();
                String phoneCode = captchaInput.getText().toString().trim();
                String imgCaptcha = imageCaptchaInput.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    Toast.makeText(QueryWYActivity.this, "", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(phoneCode)) {
                    Toast.makeText(QueryWYActivity.this, "请输入手机验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(imgCaptcha)) {
                    Toast.makeText(QueryWYActivity.this, "", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!agreeCheckBox.isChecked()) {
                    Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Shown once here and dismissed by whichever step ends the chain.
                loadingDialog.showProgress("正在查询，请稍等.");

                //第一步验证租户信息
                verifyTenant(account, phoneCode, imgCaptcha);
                break;
            case R.id.refresh_tv:
            case R.id.txyzm_iv:
                loadImageCaptcha();
                break;
            // Opens ARTICLE_URL in the in-app web view.
            case R.id.jfphone_tip:          //打开网页
                Intent intent = new Intent(QueryWYActivity.this, WebViewActivity.class);
                intent.putExtra("url", ApiUrls.ARTICLE_URL);
                intent.putExtra("title", "");
                startActivity(intent);
                break;
            case R.id.sjyzm_btn:             //获取手机验证码
                // Requesting an SMS code needs only the tenant number; the other fields are not
                // checked here.
                String account2 = noInput.getText().toString().trim();
                if (TextUtils.isEmpty(account2)) {
                    Toast.makeText(QueryWYActivity.this, "", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Dismissed in both callbacks of sendPhoneCode.
                loadingDialog.showProgress("正在获取手机验证码，请稍等.");
                sendPhoneCode(account2);        //发送短信验证码
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_wy);
        ViewUtils.inject(this);

        // Must exist before any click, because every request callback calls dismissProgress on it.
        loadingDialog = new DialogHelper(this);
        loadImageCaptcha();
    }
}
