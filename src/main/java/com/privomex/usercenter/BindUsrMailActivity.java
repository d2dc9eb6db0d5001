/*
 * Binds an email address in two steps. First it asks the server to send a code to the typed
 * address, then it posts the address with the entered code. A successful send disables the send
 * button and starts a once-a-second Timer countdown. The timer runs on its own thread and hands
 * every button change to the UI thread, and the button is re-enabled only when the count runs out.
 * A successful bind saves the address through UserInfoUtil and shows the server's message in a
 * dialog whose button closes the screen.
 */
package com.privomex.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.http.HttpUtil;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.UserInfoUtil;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class BindUsrMailActivity extends Activity {
    /**
     * context and activity both hold this screen and are set in onCreate before initViews attaches
     * any listener, so the callbacks that use them find them set.
     */
    private Context context;
    private Button   sendCodeButton;
    private EditText mailEdit;
    private EditText codeEdit;
    private Activity activity;
    private String mail;
    /**
     * The running countdown timer; it is set back to null when a countdown ends.
     */
    private Timer t;
    /**
     * Countdown value shown on the send button. It is decremented only inside UI-thread runnables
     * and restored to 100 when a countdown ends.
     */
    private int  tt  = 100;
    private final int timeoutSeconds = 20;

    private void initViews(){
        setContentView(R.layout.cha_usr_mail_layout);
        sendCodeButton = (Button)findViewById(R.id.send_verfy_btn);
        codeEdit = (EditText)findViewById(R.id.yzm_et);
        mailEdit = (EditText)findViewById(R.id._mail_edit);

        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindUsrMailActivity.this.finish();
            }
        });
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindMail();
            }
        });
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode();
            }
        });
    }

    private void sendVerifyCode(){
        String m= mailEdit.getText().toString();
        // Only an exactly empty address is rejected; whitespace-only input is sent.
        if (m.equals("")){
            Toast.makeText(context,"",Toast.LENGTH_SHORT).show();
        }else{
            RequestBody formBody = new FormEncodingBuilder()
                    .add("email", m)
                    .build();
            HttpUtil.postBody(this,ApiUrls.SEND_MAIL_CODE,formBody,new App.HttpCallback(){
                @Override
                public void onFailure(Request request, IOException e) {

                }

                @Override
                public void onSuccess(String response) {
                    // Any parse error or missing field is caught and printed, which leaves the
                    // button enabled and shows no message.
                    try {
                        Log.d("","doPostAsync body== "+response);
                        JSONObject json = JSON.parseObject(response);
                        // This endpoint reports success as result 1, unlike the order screens that
                        // compare against "0".
                        if (json.getIntValue("result")==1){
                            Toast.makeText(context,"邮箱验证码已经发送，请登录邮箱查收",Toast.LENGTH_SHORT).show();

                            // The button stays disabled until the countdown re-enables it, which
                            // blocks repeat sends while the count runs.
                            sendCodeButton.setEnabled(false);
                            sendCodeButton.setText("");

                            // counts down once a second until the button can be used again
                            t = new Timer();
                            // Fires at once and then every 1000 ms. Ticks show 100, 99 and so on
                            // down to 1. The tick that finds tt at 0 re-enables the button,
                            // restores tt to 100 and cancels the timer, about 100 seconds in all.
                            t.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (tt<=0){
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                sendCodeButton.setText("");
                                                sendCodeButton.setEnabled(true);
                                                tt=100;
                                                t.cancel();
                                                t = null;
                                            }
                                        });
                                    }else{
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Post-decrement: the label shows the current value,
                                                // then tt drops by one.
                                                sendCodeButton.setText(""+tt--+"");
                                            }
                                        });
                                    }
                                }
                            },0L,1000L);
                        }else {
                            Toast.makeText(context,json.getString("msg"),Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){e.printStackTrace();}
                }
            });
        }
    }

    private void bindMail(){
        // Declared final because the callback below reads it to store the bound address.
        final String m= mailEdit.getText().toString();
        String code = codeEdit.getText().toString();
        RequestBody formBody = new FormEncodingBuilder()
                .add("email", m)
                .add("vcode", code)
                .build();
        HttpUtil.postBody(this,ApiUrls.BIND_MAIL,formBody,new App.HttpCallback(){
            @Override
            public void onFailure(Request request, IOException e) {
                Toast.makeText(context,"",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                Log.d("","doGetAsync body== "+response);
                JSONObject json = JSON.parseObject(response);
                // Only 1 stores the address locally. -1 shows the server message without storing
                // it, and any other result shows nothing and leaves the screen open.
                int re = json.getIntValue("result");
                if (re ==1){
                    UserInfoUtil.setEmail(activity,m);
                    // In both the 1 and -1 branches the dialog's button finishes this screen.
                    DialogHelper.showMessage(activity, "", json.getString("msg"), "", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {finish();}
                    });
                }else if (re==-1){
                    DialogHelper.showMessage(activity, "", json.getString("msg"), "", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {finish();}
                    });
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        initViews();

    }
}
