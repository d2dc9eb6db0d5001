package com.privomex.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.privomex.accountandsafe.NTLMActivity;
import com.privomex.accountandsafe.NTLMPwdQAActivity;
import com.privomex.gangwanapp.R;

/**
 * Screen for the pay-password recovery flow; it only sets its layout, and the security-question
 * route opens NTLMActivity's question screen with TYPE_CHANGE_PAY_PWD.
 */
public class ForgetPwdPassPwdQA extends Activity{
    private ForgetPwdPassPwdQA activity;


    private void initLayout() {
        setContentView(R.layout.activity_forget_pwd_pass_pwd_q);


    }


    /**
     * 密码保护问题
     */
    private void openPwdQaActivity() {
        // Uses the activity field, which is set only in onCreate, so this must not run before
        // onCreate.
        Intent intent = new Intent(activity, NTLMPwdQAActivity.class);
        // NTLMActivity.TYPE_CHANGE_PAY_PWD tells the opened screen which recovery flow it serves.
        intent.putExtra("type", NTLMActivity.TYPE_CHANGE_PAY_PWD);
        startActivity(intent);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        initLayout();
    }
}
