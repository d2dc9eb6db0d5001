/*
 * Collects a chosen reason and free text for one order and posts them to the refund endpoint. The
 * reason dialog writes its pick into the type button's label, and submitRefund reads that label
 * back, so the button is the only place the choice is kept. A progress dialog is shown before the
 * post and dismissed in both callbacks. When the result is "0" the screen returns RESULT_OK and
 * closes; otherwise it stays open and shows the server's "msg".
 */
package com.privomex.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.util.ApiUrls;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;

import java.io.IOException;

public class RefundActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.back_img)
	private ImageView backImg;

	@ViewInject(R.id.to_regi_btn)
	private Button typeButton;
	@ViewInject(R.id.evaluate_et)
	private EditText evaluateEdit;
	@ViewInject(R.id.upload_btn)
	private Button uploadButton;

	/**
	 * Read from the launching intent's "orderId" extra in onCreate, so it is null when the intent
	 * carries no such extra.
	 */
	private String orderId;
	private DialogHelper loader;

	@Override
	@OnClick({ R.id.back_img, R.id.to_regi_btn, R.id.upload_btn })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.upload_btn:
			// The progress dialog is shown before the request starts and both callbacks dismiss
			// it, so any new exit path from the request must dismiss it too.
			loader.showProgress("");
			submitRefund();
			break;
		case R.id.to_regi_btn:
			showTypeDialog();
			break;
		}
	}

	private void submitRefund() {
		String refundType = typeButton.getText().toString();
		String evaluateContet = evaluateEdit.getText().toString().trim();
		// Reason and text are joined with "<>": reason "A" and text "abc" give "A<>abc". Only the
		// text is trimmed, and if no reason was picked, the button's current label is sent as the
		// reason.
		String content = String.format("%s<>%s", refundType, evaluateContet);
		FormEncodingBuilder params = new FormEncodingBuilder();
		params.add("orderId", orderId);
		params.add("drawBack_content", content);
		HttpUtil.doPostAsync(this, ApiUrls.REFUND_URL, params.build(), new App.ResultCallback() {
			@Override
			public void onRequestFailed(Request request, IOException e) {
				Log.d("", "e.toString() == " + e.toString());
				loader.dismissProgress();
				Toast.makeText(RefundActivity.this, "", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onResponse2(String res) {
				Log.d("", "RefundActivity uploadData jsonObj == " + res);
				JSONObject jsonObj = JSON.parseObject(res);
				// The value is compared through toString, so a numeric 0 and a string "0" both
				// count as success.
				if ("0".equals(jsonObj.get(
						"result").toString())) {
					Toast.makeText(RefundActivity.this, "提交退款成功.",
							Toast.LENGTH_LONG).show();
					// Only this branch sets RESULT_OK, so the caller can tell an accepted request
					// from any other exit.
					setResult(Activity.RESULT_OK);
					RefundActivity.this.finish();
				} else {
					Toast.makeText(RefundActivity.this,
							jsonObj.get("msg").toString(), Toast.LENGTH_LONG)
							.show();
				}
				loader.dismissProgress();
			}
		});
	}

	private void showTypeDialog() {
		final String[] reasons = { "", "", "",
				"" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setItems(reasons, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// which indexes reasons, so the picked entry becomes the label that submitRefund
				// sends as the reason.
				typeButton.setText(reasons[which]);
			}
		});
		builder.setCancelable(true);
		builder.setNeutralButton("", null);
		builder.create().show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refund_activity);
		// Injection must come after setContentView so the annotated fields and the click binding
		// find their views in the inflated layout.
		ViewUtils.inject(this);
		loader = new DialogHelper(this);
		orderId = getIntent().getStringExtra("orderId");
	}

}
