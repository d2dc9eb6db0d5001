/*
 * Lets the user enter a household number and an image captcha, then runs a chain of three
 * asynchronous GET requests: a tenant check, a captcha check and a billing query. The endpoint and
 * charge_type of the billing query depend on the JF_TYPE extra. Each callback starts the next
 * request only when the JSON "result" equals "0". The loading dialog is shown before the first
 * request and dismissed when a step fails or the chain ends. On success the raw response and
 * queryType go to WEQueryResultActivity. The captcha image is fetched in onCreate and again when
 * the refresh text or the image is tapped.
 */
package com.privomex.gangwanapp.water;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
 * 缴费查询Activity
 * 输入户号查询
 */
public class QueryStoreActivity extends Activity implements View.OnClickListener {
    /**
     * All view fields are filled by ViewUtils.inject in onCreate and are null before that call, so
     * nothing may touch them earlier.
     */
    @ViewInject(R.id.upload_btn)
    private Button uploadButton;            //查询按钮

    @ViewInject(R.id.title)
    private TextView titleView;             //标题
    @ViewInject(R.id.refresh_tv)
    private TextView refreshView;           //刷新按钮
    @ViewInject(R.id.yzm_iv)
    private ImageView captchaImage;         //验证码图片
    @ViewInject(R.id.input_no_et)
    private EditText noInput;               //户号
    @ViewInject(R.id.input_yzm_et)
    private EditText captchaInput;          //图形验证码
    @ViewInject(R.id.agree_cb)
    private CheckBox agreeCheckBox;         //协议

    /**
     * Created in onCreate and shared by every step of the query chain; the callback that ends the
     * chain, by failure or by final response, dismisses it.
     */
    private DialogHelper loadingDialog;
    /**
     * Read from the intent in onCreate; verifyCaptcha uses it to pick queryByUserCode for 0 or
     * queryByAccount for 1, and any other value matches neither branch, so no billing query is
     * sent.
     */
    private int queryType = 0;      //缴费类型（JF_TYPE，0 或 1）

    /**
     * 获取验证码
     */
    private void loadCaptcha() {
        // Hides the refresh text while the request is in flight; each callback path below either
        // shows it again or leaves it hidden once an image is displayed.
        refreshView.setVisibility(View.INVISIBLE);
        // A formatted form of the current time is appended to the captcha URL.
        String timeStamp = TimeUtils.formatTime(System.currentTimeMillis(), "");
        Request request = new Request.Builder()
                .url(ApiUrls.VERIFY_URL + timeStamp)
                .build();
        // enqueue runs the call off the main thread, and OkHttp invokes these callbacks on a
        // worker thread, which is why every view change is posted through runOnUiThread.
        App.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                QueryStoreActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshView.setVisibility(View.VISIBLE);
                        // Connectivity is checked only to choose which of two toasts to show; in
                        // both cases the refresh text is already visible for a retry.
                        if (!NetworkUtil.checkNetwork(QueryStoreActivity.this)) {
                            Toast.makeText(QueryStoreActivity.this, "", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(QueryStoreActivity.this, "", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // The body is read on the worker thread because reading may block or throw
                    // IOException; only decoding and display move to the UI thread.
                    final byte[] bytes = response.body().bytes();
                    QueryStoreActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bmp = BitmapUtil.bytesToBitmap(bytes);
                            // A null bitmap means the bytes could not be decoded as an image, so
                            // the refresh text is shown and the user can fetch again.
                            if (bmp != null) {
                                captchaImage.setImageBitmap(bmp);
                                refreshView.setVisibility(View.INVISIBLE);
                            } else {
                                refreshView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } catch (IOException e) {
                    // A failed body read is handled like a network failure, so the refresh text
                    // becomes visible again.
                    QueryStoreActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshView.setVisibility(View.VISIBLE);
                        }
                    });
                    e.printStackTrace();
                    DialogHelper.showToastOnUi(QueryStoreActivity.this, "", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * 第三步
     * 查询账户缴费信息（按户号查询，charge_type=5）
     *
     * @param usercode
     */
    private void queryByUserCode(String usercode) {
        // Step three for queryType 0: sends the household number, charge_type 5 and the logged-in
        // user name to ELECTRIC_PRE_SECOND_URL.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("usercode", usercode);
        params.put("charge_type", "5");
        params.put("username", UserUtil.getUserName(this));
        HttpUtil.doGetAsync(QueryStoreActivity.this, ApiUrls.ELECTRIC_PRE_SECOND_URL, params, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                loadingDialog.dismissProgress();
                Log.d("", "e.toString() == " + e.toString());
            }

            @Override
            public void onResponse2(String response) {
                // The dialog is dismissed before parsing because this is the last request of the
                // chain, whatever its result.
                loadingDialog.dismissProgress();
                Log.d("", "gresponse == " + response);
                JSONObject json = JSON.parseObject(response);
                // The result is compared by its string form, so a JSON number 0 and a JSON string
                // "0" both count as success.
                if ("0".equals(json.get("result").toString())) {     //成功
                    Intent intent = new Intent(QueryStoreActivity.this, WEQueryResultActivity.class);
                    intent.putExtra("result", response);
                    intent.putExtra("JF_TYPE", queryType);
                    // Started with request code 0, but onActivityResult only delegates to super,
                    // so nothing returned by the result screen is used here.
                    startActivityForResult(intent, 0);
                } else {
                    // On failure the server's own "msg" text is shown.
                    Toast.makeText(QueryStoreActivity.this, json.get("msg").toString(), Toast.LENGTH_LONG).show();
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
    private void verifyTenant(final String account, final String captcha) {
        // Step one: checks the household number with chargetype -1; the dialog stays open on
        // success because the chain continues in verifyCaptcha.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("usercode", account);
        params.put("chargetype", "-1");
        HttpUtil.doGetAsync(QueryStoreActivity.this, ApiUrls.VERIFY_SEARCH_USER_URL, params, new App.ResultCallback() {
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
                    // The account and captcha are carried forward unchanged, since each step needs
                    // the values typed at submit time.
                    verifyCaptcha(account, captcha);
                } else {
                    loadingDialog.dismissProgress();
                    Toast.makeText(QueryStoreActivity.this, "租户编号不正确", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 第三步
     * 查询账户缴费信息（按户号查询）
     * <p/>
     * usercode 户号
     * charge_type=6
     *
     * @param usercode
     */
    private void queryByAccount(String usercode) {
        // Step three for queryType 1: same flow as queryByUserCode, but sends charge_type 6 to
        // WATER_PRE_SECOND_URL.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("usercode", usercode);
        params.put("charge_type", "6");
        params.put("username", UserUtil.getUserName(this));
        HttpUtil.doGetAsync(QueryStoreActivity.this, ApiUrls.WATER_PRE_SECOND_URL, params, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                loadingDialog.dismissProgress();
                Log.d("", "e.toString() == " + e.toString());
            }

            @Override
            public void onResponse2(String response) {
                loadingDialog.dismissProgress();
                Log.d("", "wresponse == " + response);
                JSONObject json = JSON.parseObject(response);
                if ("0".equals(json.get("result").toString())) {     //成功
                    Intent intent = new Intent(QueryStoreActivity.this, WEQueryResultActivity.class);
                    intent.putExtra("result", response);
                    intent.putExtra("JF_TYPE", queryType);
                    startActivityForResult(intent, 0);
                } else {
                    Toast.makeText(QueryStoreActivity.this, json.get("msg").toString(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 第二步
     * 验证码校验（图片验证码）
     * result=0，校验通过
     *
     * @param account
     */
    private void verifyCaptcha(final String account, final String captcha) {
        // Step two: sends the typed captcha as "code" to VERIFY_CODE_URL; the dialog stays open on
        // success because a billing query follows.
        HashMap<String, String> params = new HashMap<>();
        params.put("code", captcha);
        params.put("code_name", "");
        HttpUtil.doGetAsync(QueryStoreActivity.this, ApiUrls.VERIFY_CODE_URL, params, new App.ResultCallback() {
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
                    if (queryType == 0) {
                        queryByUserCode(account);
                    } else if (queryType == 1) {
                        queryByAccount(account);
                    }
                } else {
                    loadingDialog.dismissProgress();
                    Toast.makeText(QueryStoreActivity.this, "验证码不正确", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Only delegates to super; the result of WEQueryResultActivity is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The OnClick annotation binds these ids to this method through ViewUtils.inject.
     */
    @Override
    @OnClick({R.id.back_img, R.id.upload_btn, R.id.refresh_tv, R.id.jfphone_tip, R.id.yzm_iv})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.refresh_tv:
            case R.id.yzm_iv:
                loadCaptcha();
                break;
            case R.id.upload_btn:    //提交查询
                // Checked in order: household number, then captcha, then keyboard hidden, then
                // agreement; the first failing check shows a toast and stops before any request.
                String account = noInput.getText().toString().trim();
                String captcha = captchaInput.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    Toast.makeText(QueryStoreActivity.this, "", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(captcha)) {
                    Toast.makeText(QueryStoreActivity.this, "", Toast.LENGTH_SHORT).show();
                    return;
                }
                //关闭软键盘
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(uploadButton.getWindowToken(), 0);

                if (!agreeCheckBox.isChecked()) {
                    Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Shown once here and dismissed by whichever step ends the chain.
                loadingDialog.showProgress("正在查询，请稍等.");

                //第一步验证租户信息
                verifyTenant(account, captcha);
                break;
            // Opens ARTICLE_URL in the in-app web view.
            case R.id.jfphone_tip:      //打开网页
                Intent intent = new Intent(QueryStoreActivity.this, WebViewActivity.class);
                intent.putExtra("url", ApiUrls.ARTICLE_URL);
                intent.putExtra("title", "");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_store);
        ViewUtils.inject(this);

        // Defaults to 0 when the extra is absent, which selects the charge_type 5 query.
        queryType = getIntent().getIntExtra("JF_TYPE", 0);      //缴费类型，默认0
        if (queryType == 0) {
            titleView.setText("");
        } else if (queryType == 1) {
            titleView.setText("");
        }
        // Must exist before any click starts a query, because every callback calls dismissProgress
        // on it.
        loadingDialog = new DialogHelper(this);
        loadCaptcha();
    }
}
