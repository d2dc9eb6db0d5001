/*
 * Collects free-text feedback and a contact value and posts them to the advice endpoint, tagged
 * with source "android". onCreate wires the back and submit views to onClick. It also attaches a
 * TextWatcher that shows the remaining count against maxLength and cuts input that goes past it.
 * Submitting shows a progress dialog that both callbacks dismiss. The screen finishes only when
 * the server's result is 1, and any non-empty response has its msg toasted.
 */
package com.privomex.setting;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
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
import com.privomex.gangwanapp.util.ApiUrls;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

public class FeedbackActivity extends Activity implements View.OnClickListener {
    private EditText feedbackEdit;
    private EditText contactEdit;
    private TextView inputCountText;
    private TextView commitButton;
    private ImageView backButton;
    private String content;
    /**
     * Serves both as the counter's denominator and as the hard cap the watcher enforces.
     */
    private int maxLength = 100;
    private DialogHelper progressDialog;

    /**
     * No local checks are made, so empty feedback or an empty contact is posted as is.
     */
    private void submitFeedback(String content, String mobile) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        RequestBody body = builder.add("advInfo", content)
                .add("mobile", mobile)
                .add("source", "android")
                .build();
        HttpUtil.doPostAsync(this, ApiUrls.SAVE_ADVICE_URL, body, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                progressDialog.dismissProgress();
                Log.d("sggw", "sggwfailed");
                Toast.makeText(FeedbackActivity.this, "提交失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse2(String response) {
                progressDialog.dismissProgress();
                // On a null or empty body the dialog closes without any message.
                if (response != null && !response.equals("")) {
                    JSONObject jsonObj = JSON.parseObject(response);
                    Log.d("sggw", response);
                    // Read as an int, and 1 closes the screen. The msg toast below is shown on
                    // success and on failure alike.
                    if (jsonObj.getIntValue("result") == 1) {
                        finish();
                    }
                    Toast.makeText(FeedbackActivity.this, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    protected void onSubmitted(String content) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.tv_commit:
                String content = feedbackEdit.getText().toString();
                // The contact text goes out as the "mobile" field, untrimmed.
                String connect = contactEdit.getText().toString();
                progressDialog.showProgress("正在提交数据，请稍等.");
                Toast.makeText(FeedbackActivity.this, "请稍候", Toast.LENGTH_SHORT).show();
                submitFeedback(content, connect);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        progressDialog = new DialogHelper(this);
        backButton = (ImageView) findViewById(R.id.back_img);
        backButton.setOnClickListener(this);
        commitButton = (TextView) findViewById(R.id.tv_commit);
        commitButton.setOnClickListener(this);
        contactEdit = (EditText) findViewById(R.id.editText_input_connect);
        inputCountText = (TextView) findViewById(R.id.text_input_num);
        feedbackEdit = (EditText) findViewById(R.id.fb_editText);
        feedbackEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence lastText;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastText = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String textViewStr = feedbackEdit.getText().toString();
                int textContentLength = textViewStr.length();
                if (feedbackEdit.getText().toString().equals("")) {
                }
                // For example, 30 characters show "70/100". During an over-limit edit the count
                // can briefly go negative before the trim below rewrites the text.
                int surplus = maxLength - textContentLength;
                inputCountText.setText(surplus + "/" + maxLength);
                selectionStart = feedbackEdit.getSelectionStart();
                selectionEnd = feedbackEdit.getSelectionEnd();
                // lastText is the same text the onTextChanged call just saw. Past the limit, all
                // excess characters before the cursor are removed in one pass.
                if (lastText.length() > maxLength) {
                    // Example: a paste that reaches 105 characters with the cursor at 50 gives
                    // excess 5 and deleteStart 45. Characters 45 to 50 are removed and the cursor
                    // is placed at 45. With the cursor at 3, deleteStart clamps to 0 and the first
                    // five characters are removed.
                    int excess = lastText.length() - maxLength;
                    int deleteStart = Math.max(0, selectionEnd - excess);
                    // 删除多余输入的字（不会显示出来）
                    editable.delete(deleteStart, deleteStart + excess);
                    int tempSelection = deleteStart;
                    // setText runs this watcher again on the 100-character text. That pass finds
                    // no excess and sets the counter to "0/100", which ends the recursion.
                    feedbackEdit.setText(editable);
                    // keep the cursor inside the shortened text
                    feedbackEdit.setSelection(Math.min(tempSelection, feedbackEdit.length()));
                }
            }
        });
    }
}
