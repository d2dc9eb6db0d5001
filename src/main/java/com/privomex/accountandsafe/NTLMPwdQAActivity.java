/*
 * Shows three security questions and posts the user's answers to them. The questions come from one
 * of two places. If intent extras "0" to "2" and "msg0" to "msg2" are present (PwdQAActivity sends
 * them after saving a new set), they are shown as given. Otherwise they are fetched from
 * GET_USER_QUESTION_URL by user name, email and phone. selectedKeys and questionTexts are filled
 * by whichever loading path runs, and submitAnswers later reads selectedKeys as the form field
 * names. isDirectFlow picks the endpoint and what happens after a successful reply.
 */
package com.privomex.accountandsafe;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.login.BindPhoneActivity;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.UserUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

public class NTLMPwdQAActivity extends Activity{

	/**  无验证用户问题请求, **/
	public static final int TYPE_NAMED = 1;
	
	private Context context;
	private NTLMPwdQAActivity activity;

	// 问题组
	@ViewInject(R.id.qa1_rl)
	private RelativeLayout qa1Layout;
	@ViewInject(R.id.qa2_rl)
	private RelativeLayout qa2Layout;
	@ViewInject(R.id.qa3_rl)
	private RelativeLayout qa3Layout;
	@ViewInject(R.id.qa1_edit)
	private EditText qa1Edit;
	@ViewInject(R.id.qa2_edit)
	private EditText qa2Edit;
	@ViewInject(R.id.qa3_edit)
	private EditText qa3Edit;
	@ViewInject(R.id.qa_context_textview1)
	private TextView contextView1;
	@ViewInject(R.id.qa_context_textview2)
	private TextView contextView2;
	@ViewInject(R.id.qa_context_textview3)
	private TextView contextView3;
	/**
	 * Slot i holds the question key whose answer is typed into the i-th edit field; submitAnswers
	 * uses these keys as the form field names.
	 */
	private String[] selectedKeys = new String[3];
	/**
	 * Parallel to selectedKeys: slot i is the question text shown above the i-th edit field.
	 */
	private String[] questionTexts = new String[3];
	
	/** 为false时问题由上一页面传入*/
	private boolean isDirectFlow = true;
	/** 无验证用户的用户名*/
	private String name;
	/**
	 * Copied from the intent extra "type" in onCreate, and -1 when that extra is absent.
	 * TYPE_NAMED switches the lookup to the user name alone and sends a successful verification on
	 * to ChaUsrLoginPwdActivity.
	 */
	private int type = -1;
	
	
	/**
	 * 显示问题
	 */
	private void showQuestions(){
		contextView1.setText(questionTexts[0]);
		contextView2.setText(questionTexts[1]);
		contextView3.setText(questionTexts[2]);
	}
	
	/**
	 * 获取安全问题
	 * @param userName
	 * @param email
	 * @param phone
	 */
	private void requestQuestions(String userName, String email,
			String phone) {
		// For a TYPE_NAMED user, onCreate passes empty strings for email and phone, so only
		// userName carries a value.
		RequestBody formBody = new FormEncodingBuilder().add("userName",userName).add("email", email).add("mobile", phone).build();
		HttpUtil.doPostAsync(NTLMPwdQAActivity.this,ApiUrls.GET_USER_QUESTION_URL, formBody, new App.ResultCallback() {

			@Override
			public void onRequestFailed(Request request, IOException e) {
				Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse2(String body) {
				Log.d("", "doGetAsync body== " + body);
				JSONObject object = JSON.parseObject(body);
				// fastjson's getIntValue gives 0 when "result" is missing, and then neither branch
				// below runs.
				int result = object.getIntValue("result");
				if (result == -1) {
					// A result of -1 means there are no questions to answer, so the server's
					// message is shown and confirming the dialog closes this screen.
					DialogHelper.showDialog(activity, "提示", object.getString("msg"), "确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});
				} else if (result == 1) {
					JSONObject data = object.getJSONObject("data");
					JSONObject questionsObject = data.getJSONObject("questions");
					int index = 0;
					// Walks questionKeys in its own order and keeps only keys with non-empty text.
					// For example, if positions 2, 5 and 9 have text, they fill slots 0, 1 and 2,
					// so the display order follows questionKeys, not the response.
					for (int i = 0; i< PwdQAActivity.questionKeys.length; i++){
						if (questionsObject.getString(PwdQAActivity.questionKeys[i]) != null && !questionsObject.getString(PwdQAActivity.questionKeys[i]).equals("")){
							selectedKeys[index] = PwdQAActivity.questionKeys[i];
							questionTexts[index] = questionsObject.getString(PwdQAActivity.questionKeys[i]);
							showQuestions();
							index++;
						}
					}
				}
			}
		});
	}
	
	private void initView(){
		setContentView(R.layout.ntlm_pwd_qa);
		// The injected views are null until this call, so the setText calls must come after it.
		ViewUtils.inject(this);
		contextView1.setText("");
		contextView2.setText("");
		contextView3.setText("");

	}
	
	
	private void confirm(){
		submitAnswers();
	}
	
	/** 提交问题的答案,再判断问题答案是否正确*/
	private void submitAnswers(){
		String answer1 = qa1Edit.getText().toString();
		String answer2 = qa2Edit.getText().toString();
		String answer3 = qa3Edit.getText().toString();
		// Only exactly empty answers are rejected here; the text is not trimmed, so an answer made
		// only of spaces is sent.
		if (answer1.equals("") || answer2.equals("") || answer3.equals("")){
			Toast.makeText(context, "答案不能为空！",Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Each answer is sent under its question's key, so the three answers stay paired with the
		// questions shown above them.
		RequestBody formBody = new FormEncodingBuilder().add(selectedKeys[0],
				answer1).add(selectedKeys[1], answer2)
				.add(selectedKeys[2], answer3).build();
		// The verify endpoint is used when questions were fetched here; the set endpoint is used
		// when they arrived as extras from PwdQAActivity.
		HttpUtil.doPostAsync(NTLMPwdQAActivity.this, isDirectFlow ? ApiUrls.QUESTION_ANSWER_VERIFY_URL : ApiUrls.SET_QUESTION_ANSWER_URL, formBody, new App.ResultCallback() {
					@Override
					public void onRequestFailed(Request request, IOException e) {

					}

					@Override
					public void onResponse2(String body) {
						Log.d("", "doPostAsync body== " + body);
						JSONObject object = JSON.parseObject(body);
						int result = object.getIntValue("result");
						if (result == 1) {
							if(isDirectFlow){
								// After a successful verification, named users go on to change
								// their login password and everyone else goes to phone binding;
								// either way this screen closes.
								if (type == TYPE_NAMED) {
									Intent intent = new Intent(activity,
											ChaUsrLoginPwdActivity.class);
									intent.putExtra("type", 1);
									startActivity(intent);
									finish();
								} else {
									Intent intent = new Intent(activity,
											BindPhoneActivity.class);
									startActivity(intent);
									finish();
								}
							}else{
								// In the set flow the server's message is shown, and confirming it
								// records locally that the user now has security questions before
								// closing.
								DialogHelper.showDialog(context, "提示", object.getString("msg"), "确定", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog,int which) {
										UserUtil.setHasSecurityQuestion(context, true);
										finish();
									}
								});
								
							}
							
						} else {

							// For any result other than 1, the server's message is shown and the
							// user stays on the screen to try again.
							Toast.makeText(context, object.getString("msg"),	Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	
	/**
	 * Several ids are bound to this handler, but only the back and confirm ids do anything.
	 */
	@OnClick({ R.id.back_img, R.id.safe_rl, R.id.bind_phon_layout, R.id.bind_mail_layout, R.id.passwd_layout,
			R.id.pay_pwd_layout, R.id.pwd_qa_layout, R.id.confirm })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.confirm:
			confirm();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		context = this;
		type = getIntent().getIntExtra("type",-1);

		if(type == TYPE_NAMED){
			name = getIntent().getStringExtra("name");
		}
		
		initView();
		// Only extra "1" is checked to choose between the two flows. Keys "0" and "2" and the
		// message texts are read without being checked.
		if (getIntent().getStringExtra("1") != null
				&& !getIntent().getStringExtra("1").equals("")) {
			isDirectFlow = false;
			selectedKeys[0] = getIntent().getStringExtra("0");
			selectedKeys[1] = getIntent().getStringExtra("1");
			selectedKeys[2] = getIntent().getStringExtra("2");
			questionTexts[0] = getIntent().getStringExtra("msg0");
			questionTexts[1] = getIntent().getStringExtra("msg1");
			questionTexts[2] = getIntent().getStringExtra("msg2");
			showQuestions();
		}else {
			if(type == TYPE_NAMED){
				requestQuestions(name,"","");
			}else{
				requestQuestions(UserUtil.getUserName(this),UserUtil.getEmail(this),UserUtil.getPhone(this));
			}
		}
	}
	

}
