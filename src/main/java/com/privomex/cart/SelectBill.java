/*
 * Lets the user choose no invoice, or an invoice for a person or a unit with a title, and returns
 * the choice to the caller as result extras. onCreate reads the incoming title, type and position,
 * and applySelection paints the buttons, tick marks and radio buttons from billType. Button clicks
 * and the radio group listener update billType. The upload button checks the title and sends
 * title, type and the unchanged position back with RESULT_OK, while the back image returns
 * RESULT_CANCELED.
 */
package com.privomex.cart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.privomex.gangwanapp.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SelectBill extends Activity {
	public static final String EXTRA_TITLE = "title_key";
	public static final String EXTRA_TYPE = "type_key";
	public static final String EXTRA_TYPE_POSITION = "TYPE_POSITION_KEY";
	@ViewInject(R.id.no_bill)
	private Button noBillButton;
	@ViewInject(R.id.bill_selected)
	private ImageView noBillSelected;
	@ViewInject(R.id.zz_bill)
	private Button zzBillButton;
	@ViewInject(R.id.zz_selected)
	private ImageView zzBillSelected;
	@ViewInject(R.id.bill_content_llt)
	private LinearLayout billContentLayout;
	@ViewInject(R.id.bill_unit_radiogroup)
	private RadioGroup unitRadioGroup;
	@ViewInject(R.id.bill_content_edit)
	private EditText billContentEdit;
	@ViewInject(R.id.upload_btn1)
	private Button uploadButton;
	@ViewInject(R.id.bill_personal_radio)
	private RadioButton personalRadio;
	@ViewInject(R.id.bill_unit_radio)
	private RadioButton unitRadio;
	// -1: no invoice, 0: personal, 1: unit
	private int billType;
	private String billTitle;
	/**
	 * Taken from the starting intent and returned unchanged in the result.
	 */
	private int billPosition;

	/**
	 * Any billType other than -1, 0 or 1 leaves every view as it was. For -1 only the buttons,
	 * ticks and content area change, and the radio buttons keep their last state.
	 */
	private void applySelection() {
		if (billType == -1) {
			noBillButton.setSelected(true);
			noBillSelected.setVisibility(View.VISIBLE);
			zzBillButton.setSelected(false);
			zzBillSelected.setVisibility(View.INVISIBLE);
			billContentLayout.setVisibility(View.GONE);
		} else if (billType == 1) {
			noBillButton.setSelected(false);
			noBillSelected.setVisibility(View.INVISIBLE);
			zzBillButton.setSelected(true);
			zzBillSelected.setVisibility(View.VISIBLE);
			billContentLayout.setVisibility(View.VISIBLE);
			personalRadio.setChecked(false);
			unitRadio.setChecked(true);
		} else if (billType == 0) {
			noBillButton.setSelected(false);
			noBillSelected.setVisibility(View.INVISIBLE);
			zzBillButton.setSelected(true);
			zzBillSelected.setVisibility(View.VISIBLE);
			billContentLayout.setVisibility(View.VISIBLE);
			personalRadio.setChecked(true);
			unitRadio.setChecked(false);
		}
	}

	@OnClick({ R.id.no_bill, R.id.zz_bill, R.id.upload_btn1, R.id.back_img })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.no_bill:
			billType = -1;
			applySelection();
			break;

		case R.id.zz_bill:
			// If neither radio button is checked, billType keeps its earlier value, for example -1
			// after the no-invoice button was pressed.
			int radioButtonId = unitRadioGroup.getCheckedRadioButtonId();
			if (radioButtonId == R.id.bill_unit_radio) {
				billType = 1;
			} else if (radioButtonId == R.id.bill_personal_radio) {
				billType = 0;
			}
			noBillButton.setSelected(false);
			noBillSelected.setVisibility(View.INVISIBLE);
			zzBillButton.setSelected(true);
			zzBillSelected.setVisibility(View.VISIBLE);
			billContentLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.upload_btn1:
			// The selected state of the no-invoice button, not billType, decides which branch
			// runs. The title "*" is sent when no invoice is wanted.
			if (noBillButton.isSelected()) {
				billType = -1;
				billTitle = "*";
			} else {
				billTitle = billContentEdit.getText().toString();
				// An empty title stops here with a toast and the activity stays open, so no result
				// is set.
				if (TextUtils.isEmpty(billTitle)) {
					Toast.makeText(this, "请输入发票抬头", Toast.LENGTH_LONG).show();
					return;
				}
				int checkedRadioButtonId = unitRadioGroup
						.getCheckedRadioButtonId();
				if (checkedRadioButtonId == R.id.bill_unit_radio) {
					billType = 1;
				} else if (checkedRadioButtonId == R.id.bill_personal_radio) {
					billType = 0;
				}
			}
			Intent data = new Intent();
			data.putExtra(EXTRA_TITLE, billTitle);
			data.putExtra(EXTRA_TYPE, billType);
			data.putExtra(EXTRA_TYPE_POSITION, billPosition);
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.back_img: {
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		}

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must come before ViewUtils.inject, which finds the annotated fields in
		// this layout. Reading the extras and calling applySelection after that keeps those fields
		// non-null.
		setContentView(R.layout.activity_select_bill);
		ViewUtils.inject(this);
		billTitle = getIntent().getStringExtra(EXTRA_TITLE);
		// A missing type defaults to -1 (no invoice) and a missing position defaults to 0.
		billType = getIntent().getIntExtra(EXTRA_TYPE, -1);
		billPosition = getIntent().getIntExtra(EXTRA_TYPE_POSITION, 0);
		applySelection();
		if (TextUtils.isEmpty(billTitle)) {
			billContentEdit.setText("");
		} else {
			billContentEdit.setText(billTitle);
		}
		// The listener is attached after applySelection, so the setChecked calls made while
		// restoring the initial state do not reach it. Later checks overwrite billType with 0 or
		// 1.
		unitRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.bill_unit_radio) {
							billType = 1;
						} else if (checkedId == R.id.bill_personal_radio) {
							billType = 0;
						}
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
