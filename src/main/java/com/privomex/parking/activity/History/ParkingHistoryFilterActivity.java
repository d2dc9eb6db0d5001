/*
 * Lets the user pick a start date, an end date and one of their plate numbers, then opens the
 * payment history list with these as intent extras. onCreate lays out the views first and then
 * requests the user's plate list; the plate list and the spinner adapter are only built when that
 * response arrives. One managed date dialog serves both date fields, and pickerTarget tells its
 * callback which field to fill. The spinner hides the prompt entry at index 0 from its drop-down,
 * so drop-down positions are offset by one against plateNos, and the OK handler applies the same
 * offset when it reads the selection.
 */
package com.privomex.parking.activity.History;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.UserUtil;
import com.privomex.parking.base.acivity.ParkingBaseActivity;
import com.privomex.parking.utils.SgLog;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ParkingHistoryFilterActivity extends ParkingBaseActivity {

	public static final String TAG = "sggw " + ParkingHistoryFilterActivity.class.getSimpleName() + " ";
	
	private TextView startTimeView;
	
    private TextView endTimeView;
	/**
	 * 1 sends the next picked date to the start field and 2 to the end field; while it is still
	 * -1, onDateSet stores nothing.
	 */
	private int pickerTarget = -1;
	
	/**
	 * Raw picker values with a zero-based month, which the OK handler turns into the query
	 * strings.
	 */
	private DateHolder startDateParts ;
	private DateHolder endDateParts ;
	/**
	 * The OK handler checks only whether these are null, to tell whether a date was picked at all.
	 */
	private Date startDate = null;
	private Date endDate = null;

	/**
	 * All four date fields use this one id, so showDialog builds the picker once through
	 * onCreateDialog and then reuses it, and pickerTarget is set just before each call.
	 */
	private static int dateDialogId = 0;
	
	private Spinner carSpinner;
	
	private PlateSpinnerAdapter carAdapter;
	
	private List<String> plateNos;
	
	/**
	 * True only when the server returned at least one plate; it decides whether the searchno extra
	 * is sent.
	 */
	private boolean hasPlateNos = false;
	
	/**
	 * Root view of the drop-down that the last row click hid; the touch listeners make it visible
	 * again before the spinner reopens.
	 */
	private View openedDropDown = null;
	
	
	public ParkingHistoryFilterActivity(){
		startDateParts = new DateHolder();
		endDateParts = new DateHolder();
		plateNos = new ArrayList<String>();
	}
	
	/**
	 * Asynchronous GET keyed by the stored user name. The response handler appends to plateNos
	 * without clearing it and is reached once, from onCreate.
	 */
	private void loadPlateNoHistory(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userName", UserUtil.getUserName(getApplicationContext()));
	    HttpUtil.doGetAsync(this, ApiUrls.KEYTOP_PLATE_NOS_URL, params,
				new App.ResultCallback() {
					@Override
					public void onRequestFailed(Request request, IOException e) {
						Toast.makeText(context,
								R.string.parking_connect_failed_please_again,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse2(String response) {
						
						JSONObject jobject = JSON.parseObject(response);
						SgLog.logPair(TAG, "getPlateNoHistory " + response);
						JSONArray jarray = (JSONArray)jobject.getJSONArray("platenos");
			
						// Index 0 is the prompt; the adapter shifts every drop-down position by
						// one to skip it.
						plateNos.add("请选择车辆");
						// Plates are listed only when the stored user name is non-empty; otherwise
						// only the prompt remains and the placeholder branch below runs.
						if(UserUtil.getUserName(getApplicationContext())!=null
								&& !UserUtil.getUserName(getApplicationContext()).equals("")){
							for (int i = 0; i < jarray.size(); i++) {
								String plateNo = jarray.get(i).toString();
								plateNos.add(plateNo);
							}
						}
						
						carSpinner = (Spinner)findViewById(R.id._select_car_spinner);
						carAdapter = new PlateSpinnerAdapter<String>(
								context,
								R.layout.parking_mycar_filter_item,
								plateNos);
					
						carSpinner.setAdapter(carAdapter);
						
						carSpinner.setOnTouchListener(
								new View.OnTouchListener() {
									@Override
									public boolean onTouch(View v, MotionEvent event) {
										if(openedDropDown !=null){
											openedDropDown.setVisibility(View.VISIBLE);
										}
										// Returning false lets the spinner go on to handle the
										// touch itself.
										return false;
									}
								});
						
						// With no selection, getView shows index 0, so the closed spinner shows
						// the prompt until the user picks a row.
						carSpinner.setSelection(AdapterView.INVALID_POSITION);
						
						// A touch anywhere in the car row makes the spinner focusable and enabled
						// and opens its drop-down.
						findViewById(R.id.layout_car).setOnTouchListener(
								new View.OnTouchListener() {
									@Override
									public boolean onTouch(View v, MotionEvent event) {
										carSpinner.setFocusableInTouchMode(true);
										carSpinner.setFocusable(true);
										carSpinner.requestFocus();
										carSpinner.setEnabled(true);
										carSpinner.performClick();
										if(openedDropDown !=null)
											openedDropDown.setVisibility(View.VISIBLE);
										return false;
									}
								});
						// For example, two plates give a prompt, plate A and plate B, size 3, so
						// the list is kept; an empty array leaves size 1.
						if (plateNos.size() > 1) {
							hasPlateNos = true;
						}else{
							hasPlateNos = false;
							// The prompt is replaced by two copies of the placeholder, so getCount
							// (size minus one) shows exactly one row.
							plateNos.clear();
							
							plateNos.add("车辆空空如也");
							plateNos.add("车辆空空如也");	
							carAdapter.notifyDataSetChanged();
							carSpinner.setSelection(AdapterView.INVALID_POSITION);
						}
					}
				});
	}
	
	private void initViews(){
		setContentView(R.layout.parking_history_filter_layout);
		startTimeView = (TextView)findViewById(R.id.start_time);
		startTimeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickerTarget = 1;
				showDialog(dateDialogId);
			}
		});
		
		endTimeView = (TextView)findViewById(R.id.end_time);
		endTimeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickerTarget = 2;
				showDialog(dateDialogId);
			}
		});
		
		findViewById(R.id.layout_endtime).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickerTarget = 2;
				showDialog(dateDialogId);
			}
		});
		
		findViewById(R.id.layout_starttime).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickerTarget = 1;
				showDialog(dateDialogId);
			}
		});
		
		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The start time begins at 00:00:00 and the end time runs to 23:59:59, so the
				// whole end day is included. The +1 turns the picker's zero-based month into a
				// calendar month, so picker month 0 is written as 1. Each string is empty when its
				// date was never picked.
				String startTime = (startDate == null)? "" : 
					(startDateParts.year + "-" + 
					(startDateParts.month + 1) + "-" + 
					startDateParts.day + " 00:00:00");
				String endTime = (endDate == null) ? "" :
					(endDateParts.year + "-" +
					(endDateParts.month + 1) +"-" + 
					endDateParts.day +
					" 23:59:59");
				
				// the spinner only exists once the plate numbers have been loaded
				String searchNo = (carSpinner == null || carSpinner.getSelectedItemPosition() < 0)? "" : 
					(plateNos.get(carSpinner.getSelectedItemPosition() + 1));

				Intent intent = new Intent(context, PayHistoryActivity.class);
				// searchno is sent only when real plates exist, so a placeholder is never used as
				// a search value.
				if(hasPlateNos){
					intent.putExtra("searchno", searchNo);
				}
				intent.putExtra("starttime", startTime);
				intent.putExtra("endtime",
						endTime);

				startActivity(intent);
				// Finishing keeps the filter screen off the back stack behind the results.
				finish();
			}
		});
		
		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PayHistoryActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	private void goBackToHistory(){
		Intent intent = new Intent(context, PayHistoryActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		// initViews must come first, because the response handler looks up the spinner in the
		// content that initViews sets.
		loadPlateNoHistory();
	}
	
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		// The picker starts on the current date when it is first built; later openings reuse the
		// same dialog.
		Calendar c = Calendar.getInstance();
		DatePickerDialog dpDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
				// The parsed Date only marks that a date was picked; the query text comes from the
				// DateHolder parts set below.
				String dateString = year + "-" + monthOfYear + "-" + dayOfMonth;
				if(pickerTarget == 1){
					try {
						startDate = format.parse(dateString);
						
						startTimeView.setText( year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
						startDateParts.setDate(year, monthOfYear, dayOfMonth);
						
					} catch (ParseException e) {
						// On a parse failure the field's Date, label and parts keep their previous
						// values.
						e.printStackTrace();
					}
				}else if(pickerTarget == 2){
					try {
						endDate = format.parse(dateString);
						
						endTimeView.setText( year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
						endDateParts.setDate(year, monthOfYear, dayOfMonth);
						
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

		return dpDialog;
	}
	

	private class DateHolder{
		int year;
		int month;
		int day;
		
		public DateHolder(){
		}
		void setDate(int y , int m, int d){
			year = y;
			month = m;
			day = d;
		}
	}

	/**
	 * Hides the index-0 prompt from the drop-down, but shows it in the closed spinner until a row
	 * is selected.
	 */
	private class PlateSpinnerAdapter<T> extends ArrayAdapter<T> {

		private View clickedView = null;
		private HideDropDownHandler hideHandler = new HideDropDownHandler();
		
        private LayoutInflater inflater;
		public PlateSpinnerAdapter(Context context, int textViewResourceId,
				List<T> objects) {
			super(context, textViewResourceId, objects);
			inflater = (LayoutInflater)context.getSystemService(
	                Context.LAYOUT_INFLATER_SERVICE);
		}
		
		
		/**
		 * Message 1 hides the drop-down root a second time, 100 ms after a row click.
		 */
		private class HideDropDownHandler extends Handler{
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 1:
					if(clickedView !=null)
						clickedView.setVisibility(View.GONE);
					break;
				}
			}
		}
		
		// the first entry is the prompt, so the drop-down shows the list shifted by one
		@Override
		public int getCount() {
			return plateNos.size() - 1;
		}
		
		private class ViewHolder {
			private TextView textView;
			private int position;
		}
        
		/**
		 * Holds the most recently bound row; the click handler reads the clicked view's own tag
		 * instead.
		 */
		private ViewHolder holder;
		
		@Override
		public View getDropDownView(final int position, View convertView,
				ViewGroup parent) {
			View hView=convertView;
		    if (hView==null) {
		       hView = inflater.inflate(R.layout.parking_please_select_spinner_item, null);
		       holder = new ViewHolder();
		       holder.textView = (TextView) hView.findViewById(R.id.textView61);

		       hView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewHolder holder = (ViewHolder) v.getTag();
				    // holder.position is the drop-down index; the plate it stands for is plateNos
				    // at position + 1.
				    carSpinner.setSelection(holder.position);
				   
				  	carAdapter.notifyDataSetChanged();
				  	// hide the drop-down now and once more after a short delay,
				  	// so the selection is applied before it disappears
				  	clickedView = v.getRootView();
				  	openedDropDown = clickedView;
				  	
				  	hideHandler.sendEmptyMessageDelayed(1,100);
				  	
				  	v.getRootView().setVisibility(View.GONE);
				}
		       });
		       hView.setTag(holder);
		    }else{
		       holder = (ViewHolder) hView.getTag();
		    }
		    holder.textView = (TextView) hView.findViewById(R.id.text1);
		    // Drop-down position 0 displays plateNos[1], the first real plate.
		    holder.textView.setText(plateNos.get(position+1));
		    holder.position = position;
		    return hView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// For example, with row 1 selected it renders plateNos[2]; with no selection it
			// renders the prompt at index 0.
			int truePosition = carSpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION ? 0 : position + 1;
			return super.getView(truePosition, convertView, parent);
		}
	       
	}
	
    /**
     * 响应“返回”按键：加载上一个页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to the history list and then passes the key on to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	goBackToHistory();
        }
        return super.onKeyDown(keyCode, event);
    }
	
}
