/*
 * Lets the user choose three different security questions from the server's list and answer them.
 * loadQuestions fills questionTexts from GET_QUESTIONS_URL, keyed by questionKeys, and then
 * refreshSelected shows the entries at selectedIndexes, which starts as 0, 1, 2. Tapping a
 * question row calls pickQuestion, which lists the questions not held by the other two rows.
 * submitAnswers checks the answers, posts the keys and answers, and on success passes the server's
 * returned questions to NTLMPwdQAActivity as extras "0" to "2" and "msg0" to "msg2".
 * NTLMPwdQAActivity then shows them and submits the answers to SET_QUESTION_ANSWER_URL.
 */
package com.privomex.accountandsafe;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.parking.utils.ParkingUiHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.HashMap;

public class PwdQAActivity extends Activity {

	/**
	 * Public and static because NTLMPwdQAActivity reads it. Positions in this array are the
	 * indexes stored in selectedIndexes.
	 */
	public static String[] questionKeys = new String[] { "", "", "", "", "",
			"", "", "", "", "", "", "", "" };

	private Context context;
	private PwdQAActivity activity;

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

	private final int questionCount = 3;
	/**
	 * Filled with findViewById in initViews rather than by injection; refreshSelected and
	 * pickQuestion write the chosen question text into these views.
	 */
	private TextView[] questionViews = new TextView[questionCount];

	/**
	 * 所有的问题,key为问题关键字,String为提问文本
	 */
	private HashMap<String, String> questionTexts = new HashMap<String, String>();

	/**
	 * Row i shows the question at questionKeys[selectedIndexes[i]]. pickQuestion keeps the three
	 * values distinct, so no question appears in two rows.
	 */
	private int[] selectedIndexes = new int[] { 0, 1, 2 };

	private void loadQuestions() {
		RequestBody formBody = new FormEncodingBuilder().build();
		HttpUtil.doPostAsync(PwdQAActivity.this,
				ApiUrls.GET_QUESTIONS_URL, formBody, new App.ResultCallback() {
					@Override
					public void onRequestFailed(Request request, IOException e) {

					}

					@Override
					public void onResponse2(String body) {
						Log.d("", "doPostAsync body== " + body);
						JSONObject object = JSON.parseObject(body);
						int result = object.getIntValue("result");
						if (result == 1) {
							JSONObject data = object.getJSONObject("data");
							JSONObject questionsObject = data.getJSONObject("questions");
							for (int i = 0; i< questionKeys.length;i++){
								// Only keys that appear in the response are stored, so
								// questionTexts.size() counts the questions actually loaded;
								// pickQuestion depends on that count.
								if ( questionsObject.getString(questionKeys[i]) != null) {
									questionTexts.put(questionKeys[i], questionsObject.getString(questionKeys[i]));
								}
							}
							refreshSelected();
						}
					}
				});
	}
	
	/**
	 * 为指定位置弹出可选问题列表,排除另外两个位置已选的问题;问题未加载齐时不弹出
	 * @param index
	 */
	private void pickQuestion(final int index) {
		// Returns silently until at least three questions are loaded, which also stops the picker
		// from opening before loadQuestions has finished.
		if (questionTexts.size() < questionCount) {
			return;
		}
		// Holds every loaded question except the two owned by the other rows. For example, with 13
		// loaded and rows on 0, 1, 2, picking for row 0 gives 13 - 3 + 1 = 11 entries, which
		// include row 0's own current question.
		int remainingQuestions = questionTexts.size() - questionCount + 1;
		int counter = 0;
		final String[] questions = new String[remainingQuestions];
		final int[] questionIndexes = new int[remainingQuestions];
		int conflictIndex1 = 0;
		int conflictIndex2 = 0;
		switch (index) {
		case 0:
			conflictIndex1 = 1;
			conflictIndex2 = 2;
			break;
		case 1:
			conflictIndex1 = 0;
			conflictIndex2 = 2;
			break;
		case 2:
			conflictIndex1 = 0;
			conflictIndex2 = 1;
			break;

		}
		// Positions 0 to size-1 of questionKeys are treated as the loaded questions.
		// questionIndexes records each entry's position so the chosen dialog item can be mapped
		// back.
		for (int i = 0; i < questionTexts.size(); i++) {
			if (i != selectedIndexes[conflictIndex1]
					&& i != selectedIndexes[conflictIndex2]) {
				questions[counter] = questionTexts.get(questionKeys[i]);
				questionIndexes[counter] = i;
				counter++;
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("");
		builder.setItems(questions, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int selectedIndex) {
				questionViews[index].setText(questions[selectedIndex]);
				// Stores the questionKeys position, not the dialog position, because the dialog
				// list has gaps where the other rows' questions were skipped.
				selectedIndexes[index] = questionIndexes[selectedIndex];
				dialogInterface.dismiss();
			}
		});
		builder.setCancelable(true);
		builder.setNeutralButton("", null);
		builder.create().show();
	}

	private void initViews() {
		setContentView(R.layout.pwd_qa);
		ViewUtils.inject(this);
		questionViews[0] = (TextView) findViewById(R.id.qa_context_textview1);
		questionViews[1] = (TextView) findViewById(R.id.qa_context_textview2);
		questionViews[2] = (TextView) findViewById(R.id.qa_context_textview3);

		questionViews[0].setText("");
		questionViews[1].setText("");
		questionViews[2].setText("");

		// Attaches ParkingUiHelper's length-limit watcher, with the arguments 20 and 2, to each
		// answer field.
		ParkingUiHelper.addLengthLimitWatcher(context, qa1Edit, 20, 2);
		ParkingUiHelper.addLengthLimitWatcher(context, qa2Edit, 20, 2);
		ParkingUiHelper.addLengthLimitWatcher(context, qa3Edit, 20, 2);

	}

	private void refreshSelected() {
		for (int i = 0; i < 3; i++) {
			// Called after loading so the three rows show the default choices, or whatever
			// pickQuestion has set since.
			questionViews[i].setText(questionTexts.get(questionKeys[selectedIndexes[i]]));
		}
	}
	/**
	 * 提交答案
	 */
	private void submitAnswers() {
		String answer1 = qa1Edit.getText().toString();
		String answer2 = qa2Edit.getText().toString();
		String answer3 = qa3Edit.getText().toString();
		if (answer1.equals("") || answer2.equals("") || answer3.equals("")) {
			Toast.makeText(context, "答案不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}

		// Runs after the empty check, so a one-character answer gets its own message.
		if (answer1.length() < 2 || answer2.length() < 2 || answer3.length() < 2) {
			Toast.makeText(context, "答案最少两个字符！", Toast.LENGTH_SHORT).show();
			return;
		}

		// The three selected keys are added first and then the three answers, each group in row
		// order 0 to 2.
		RequestBody formBody = new FormEncodingBuilder().add("", questionKeys[selectedIndexes[0]])
				.add("", questionKeys[selectedIndexes[1]])
				.add("", questionKeys[selectedIndexes[2]])
				.add("", answer1).add("", answer2).add("", answer3).build();
		HttpUtil.doPostAsync(PwdQAActivity.this,
				ApiUrls.SUB_USER_SET_QUESTION_URL, formBody,

				new App.ResultCallback() {
					@Override
					public void onRequestFailed(Request request, IOException e) {

					}

					@Override
					public void onResponse2(String body) {
						Log.d("", "doPostAsync body== " + body);
						JSONObject object = JSON.parseObject(body);
						int result = object.getIntValue("result");
						if (result == 1) {
							Intent intent = new Intent(activity,
									NTLMPwdQAActivity.class);
							
							// The question set in the reply becomes the extras for
							// NTLMPwdQAActivity. Because index counts only non-empty entries, the
							// extras are numbered from 0 with no gaps.
							JSONObject data = object.getJSONObject("data");
							JSONObject questionsObject = data.getJSONObject("questions");
							int index = 0;
							for (int i = 0; i< questionKeys.length;i++){
								if (questionsObject.getString(questionKeys[i]) != null && !questionsObject.getString(questionKeys[i]).equals("")){
									intent.putExtra("" + index, questionKeys[i]);
									intent.putExtra(String.format("msg%s", index), questionsObject.getString(questionKeys[i]));
									index++;
								}
							}
							startActivity(intent);
							// This screen closes so that going back from NTLMPwdQAActivity does
							// not return to the picker.
							finish();
						} else {

							Toast.makeText(context, object.getString("msg"),	Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * The ids listed here that have no case below are bound but do nothing.
	 */
	@OnClick({ R.id.back_img, R.id.safe_rl, R.id.bind_phon_layout, R.id.bind_mail_layout, R.id.passwd_layout,
			R.id.pay_pwd_layout, R.id.pwd_qa_layout, R.id.confirm, R.id.qa1_rl, R.id.qa2_rl, R.id.qa3_rl })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.qa1_rl:
			pickQuestion(0);
			break;
		case R.id.qa2_rl:
			pickQuestion(1);
			break;
		case R.id.qa3_rl:
			pickQuestion(2);
			break;
		case R.id.confirm:
			submitAnswers();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		activity = this;
		initViews();
		// Must follow initViews, because the load callback writes into questionViews.
		loadQuestions();
	}

}
