/*
 * Builds the app's dialogs and toasts. Static helpers cover a single shared loading dialog, plain
 * and styled alert and confirm dialogs, and input dialogs that can load a captcha image over HTTP.
 * Each instance also holds a progress dialog tied to the context given to the constructor. The
 * loading dialog lives in static fields shared across the app, so showLoading and dismissLoading
 * pair up app-wide, while each DialogHelper owns its own progress dialog. The input dialogs attach
 * their confirm handler after show() and pass the entered text, and for two of them the dialog
 * itself, to a listener interface declared here.
 */
package com.privomex.gangwanapp.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.image.BitmapUtil;
import com.privomex.gangwanapp.net.NetworkUtil;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.DisplayUtil;
import com.privomex.gangwanapp.util.TimeUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * 对话框工具类
 */
public class DialogHelper {
	
	/**
	 * Created on the first showProgress and cleared by dismissProgress; null means no progress
	 * dialog is held.
	 */
	private ProgressDialog progressDialog = null;
	private Context context = null;
	
	public DialogHelper(Context context) {
		this.context = context;
	}

	/**
	 * 在UI线程显示一个Toast
	 * 
	 * @param act
	 * @param msg
	 * @param duration
	 */
	public static void showToastOnUi(final Activity act, final String msg,
			final int duration) {
		// A Toast must be created on the UI thread, so the call is posted to the activity and can
		// be made from any thread.
		act.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(act, msg, duration).show();
			}
		});
	}

	/**
	 * One loading dialog for the whole app; it is null again after dismissLoading.
	 */
	private static AlertDialog loadingDialog;

	/** The screen whose window loadingDialog belongs to: another screen gets a dialog of its own. */
	private static Context loadingContext;

	/**
	 * 显示加载中Dialog
	 * 
	 * @param context
	 */
	public static void showLoading(Context context) {
		// The held dialog is reused only when it was built for this same context, compared by
		// identity. Otherwise a fresh one is built for this context and replaces the held one.
		// setCancelable(false) keeps the back key from closing it.
		if (loadingDialog != null && loadingContext == context) {
			loadingDialog.show();
		} else {
			View dialogLayout = LayoutInflater.from(context).inflate(
					R.layout.indicate_dialog, null);
		
			loadingDialog = new AlertDialog.Builder(context,R.style.AlertDialog).create();
			loadingDialog.setView(dialogLayout);
			loadingDialog.setCancelable(false);
			loadingDialog.show();
			loadingContext = context;
		}
	}
	
	/**
	 * Clearing both fields makes the next showLoading build a new dialog, even for the same
	 * context.
	 */
	public static void dismissLoading(){
		if(loadingDialog != null){
			loadingDialog.dismiss();
			loadingDialog = null;
			loadingContext = null;
		}
	}
	
	
	/**
	 * Fetches a captcha image and puts it into captchaView. context must be an Activity, since
	 * both callbacks cast it to post UI work.
	 */
	private static void loadCaptcha(final Context context, final ImageView captchaView) {
		// The current time, formatted by TimeUtils, is appended to the URL, so the request URL
		// varies with the time of the request.
		String timeStamp = TimeUtils.formatTime(System.currentTimeMillis(), "");
		Request request = new Request.Builder().url(ApiUrls.VERIFY_URL + ""+timeStamp).build();
		App.getOkHttpClient().newCall(request).enqueue(new com.squareup.okhttp.Callback() {
			
			@Override
			public void onResponse(Response response) {
                try {
                	
                	// OkHttp calls back on a background thread: the body is read here, and only
                	// the bitmap decode and setImageBitmap run on the UI thread.
                	final byte[] bytes = response.body().bytes();
                	((Activity) context).runOnUiThread(new Runnable() {					
						@Override
						public void run() {
		                    Bitmap bitmap = BitmapUtil.bytesToBitmap(bytes);
		                    Log.d("", ""+bitmap);
		                    captchaView.setImageBitmap(bitmap);								
						}
					});
                    
                } catch (IOException e) {
                    // If the body fails to read, a toast is shown instead of an image and the view
                    // keeps whatever it showed before.
                    e.printStackTrace();
                    DialogHelper.showToastOnUi((Activity) context,
                            "",
                            Toast.LENGTH_SHORT);
                }				
			}
			
			@Override
			public void onFailure(Request request, IOException e) {
				((Activity) context).runOnUiThread(new Runnable() {				
					@Override
					public void run() {
						// Which toast is shown depends on whether NetworkUtil reports no network
						// at all.
						if (NetworkUtil.getNetworkType(context) == NetworkUtil.TYPE_NONE) {
							Toast.makeText(context, "",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, "",
									Toast.LENGTH_SHORT).show();
						}							
					}
				});					
			}
		});
	}	

	/** A dialog that can't be cancelled shows its buttons: a blank button text gets the short word. */
	private static String orWord(String buttonText, String word) {
		return TextUtils.isEmpty(buttonText) ? word : buttonText;
	}

	/**
	 * 显示提示对话框
	 * 
	 * @param context
	 * @param title
	 * @param message
	 * @param buttonText
	 * @param confirmListener
	 */
	public static void showDialog(Context context, String title,
			String message, String buttonText,
			DialogInterface.OnClickListener confirmListener) {
		try {
			// setCancelable(false) leaves the button as the only way out. Any exception from
			// building or showing is printed, and the dialog is not shown.
			new AlertDialog.Builder(context).setTitle(title)
					.setMessage(message).setCancelable(false)
					.setPositiveButton(orWord(buttonText, "确定"), confirmListener).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示提示对话框
	 * 
	 * @param context
	 * @param title
	 * @param message
	 * @param buttonText
	 * @param confirmListener
	 */
	public static void showStyledDialog(Context context, String title,
			String message, String buttonText,
			DialogInterface.OnClickListener confirmListener, int textSize , int color) {
		try {
			// The message goes in a TextView of its own so its size, in sp, and its color can be
			// set. 10 dp of padding is converted to pixels and applied on every side.
			TextView msgTv = new TextView(context);
			msgTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			msgTv.setTextColor(color);
			msgTv.setText(message);
			int paddingPx = DisplayUtil.dip2px(context, 10.0F);
			msgTv.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
			
			new AlertDialog.Builder(context).setTitle(title)
					.setView(msgTv).setCancelable(false)
					.setPositiveButton(orWord(buttonText, "确定"), confirmListener).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	/**
	 * 显示提示对话框
	 * 
	 * @param context
	 * @param title
	 * @param message
	 * @param confirmButtonText
	 * @param confirmListener
	 * @param cancelButtonText
	 * @param cancelListener
	 */
	public static void showConfirmDialog(Context context, String title,
			String message, String confirmButtonText,
			DialogInterface.OnClickListener confirmListener,
			String cancelButtonText,
			DialogInterface.OnClickListener cancelListener) {
		try {
			// Both buttons use the default handlers, which run the listener and then close the
			// dialog; a null listener just closes it.
			new AlertDialog.Builder(context).setTitle(title)
					.setMessage(message).setCancelable(false)
					.setPositiveButton(orWord(confirmButtonText, "确定"), confirmListener)
					.setNegativeButton(orWord(cancelButtonText, "取消"), cancelListener).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示提示对话框
	 * 
	 * @param context
	 * @param title
	 * @param message
	 * @param confirmButtonText
	 * @param confirmListener
	 * @param cancelButtonText
	 * @param cancelListener
	 */
	public static void showStyledConfirmDialog(Context context, String title,
			String message, String confirmButtonText,
			DialogInterface.OnClickListener confirmListener,
			String cancelButtonText,
			DialogInterface.OnClickListener cancelListener , int textSize , int color) {
		try {
			TextView msgTv = new TextView(context);
			msgTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			msgTv.setTextColor(color);
			msgTv.setText(message);
			int paddingPx = DisplayUtil.dip2px(context, 10.0F);
			msgTv.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);			
			
			// Same message view as showStyledDialog, with a second, negative button added.
			new AlertDialog.Builder(context).setTitle(title)
					.setView(msgTv).setCancelable(false)
					.setPositiveButton(orWord(confirmButtonText, "确定"), confirmListener)
					.setNegativeButton(orWord(cancelButtonText, "取消"), cancelListener).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	

	/**
	 * 显示一个输入对话框用于重设用户名
	 * 
	 * @param context
	 * @param listener
	 */
	public static void showUsernameDialog(final Context context, String text,String hint, boolean clearText,int length,
			final UsernameListener listener) {
		View dialogLayout = LayoutInflater.from(context).inflate(
				R.layout.change_username_dialog_layout, null);
		final EditText et = ((EditText) dialogLayout
				.findViewById(R.id.username_et));
		TextView title = ((TextView) dialogLayout.findViewById(R.id.title));
	
		
		et.setHint(hint);
		// LengthFilter caps the input at length characters. With clearText, the key listener
		// accepts only the digits 0-9, with no sign and no decimal point.
		et.setFilters(new InputFilter[] {new InputFilter.LengthFilter(length) });
		if(clearText){
			et.setKeyListener(new DigitsKeyListener(false, false));
		}		
		title.setText(text);

		// The buttons are created with null handlers, and the positive one is rewired after
		// show(), since getButton returns null before the dialog is shown.
		final AlertDialog dialog = new AlertDialog.Builder(context)
				.setCancelable(true).setView(dialogLayout)
				.setPositiveButton("", null).setNegativeButton("", null)
				.create();

		dialog.show();

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				new OnClickListener() {

					public void onClick(View v) {
						// The dialog closes before the listener gets the trimmed text, so the
						// listener cannot keep it open.
						dialog.dismiss();
						listener.onUsernameConfirm(et.getText().toString().trim());
					}
				});
	}
	
	/**
	 * 显示一个输入对话框,完成内容输入,验证
	 * 
	 * @param context
	 * @param listener
	 */
	public static void showInputVerifyDialog(final Context context, String text,String hint, boolean clearText,String title,int length,
			final InputVerifyListener listener) {
		View dialogLayout = LayoutInflater.from(context).inflate(
				R.layout.input_verify_layout, null);
		final EditText et = ((EditText) dialogLayout
				.findViewById(R.id.username_et));
		TextView tv = ((TextView) dialogLayout.findViewById(R.id.title));
		
		final ImageView img = ((ImageView) dialogLayout
				.findViewById(R.id.img_div));
		
		// The captcha loads as soon as the dialog is built, and tapping the image loads a new one.
		loadCaptcha(context, img);
		
		img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			   loadCaptcha(context, img);
				
			}
		});

		et.setHint(hint);
		et.setFilters(new InputFilter[] {new InputFilter.LengthFilter(length) });
		if(clearText){
		  et.setKeyListener(new DigitsKeyListener(false, false));
		}
		tv.setText(text);

		final AlertDialog dialog = new AlertDialog.Builder(context)
				.setCancelable(true).setView(dialogLayout)
				.setPositiveButton("", null).setNegativeButton("", null)
				.create();

		dialog.show();

		// Replacing the button's click handler skips the default close, so the dialog stays open
		// until the listener dismisses it.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				new OnClickListener() {

					public void onClick(View v) {
						listener.onInputConfirm(et.getText().toString().trim(),dialog);
					}
				});
	}
	
	/**
	 * 显示一个输入对话框,完成内容输入,验证
	 * 
	 * @param context
	 * @param listener
	 */
	public static void showPhoneVerifyDialog(final Context context,String text,boolean clearText,String title,int length,
			final PhoneVerifyListener listener) {
		View dialogLayout = LayoutInflater.from(context).inflate(
				R.layout.input_phone_verify_layout, null);
		final EditText et = ((EditText) dialogLayout
				.findViewById(R.id.username_et));
		
		final ImageView img = ((ImageView) dialogLayout
				.findViewById(R.id.img_div));
		
		final EditText numberEt = ((EditText) dialogLayout
				.findViewById(R.id.phone));
				
		TextView tv = ((TextView) dialogLayout.findViewById(R.id.the_title));
		
		TextView tipTv = ((TextView) dialogLayout.findViewById(R.id.tip));
		
		tv.setText(text);
		
		loadCaptcha(context, img);
		
		// text must have at least two characters, or substring throws before the dialog is shown;
		// the tip shows its first two characters.
		tipTv.setText(text.substring(0,2)+"");
		
		img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			loadCaptcha(context, img);
				
			}
		});

		// Only the code field gets the length cap and the digit filter; the phone field takes
		// input as its layout defines.
		et.setFilters(new InputFilter[] {new InputFilter.LengthFilter(length) });
		if(clearText){
		  et.setKeyListener(new DigitsKeyListener(false, false));
		}		

		final AlertDialog dialog = new AlertDialog.Builder(context)
				.setCancelable(true).setView(dialogLayout)
				.setPositiveButton("", null).setNegativeButton("", null)
				.create();

		dialog.show();

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The code comes first and the phone number second; the dialog is passed
						// so the listener decides when to close it.
						listener.onPhoneConfirm(et.getText().toString().trim(),numberEt.getText().toString().trim(),dialog);

					}
				});
	}	
	
	
	public void dismissProgress() {
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Reuses an existing dialog with the new message. Otherwise it builds a spinner that the back
	 * key can close but a touch outside cannot.
	 */
	public void showProgress(String msg){
		if(progressDialog != null){
			progressDialog.setMessage(msg);
			progressDialog.show();
		}else{
			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(msg);
			progressDialog.show();
		}
	}
	
	/**
	 * Affects only a dialog already held; one built later by showProgress starts out cancelable
	 * again.
	 */
	public void setProgressCancelable(boolean cancelable){
		if(progressDialog != null){
			progressDialog.setCancelable(cancelable);
		}
	}
	
	
	public interface UsernameListener {
		public void onUsernameConfirm(String username);
	}
	
	/**
	 * Receives the trimmed input and the still-open dialog; closing it is left to the implementer.
	 */
	public interface InputVerifyListener{
		public void onInputConfirm(String verify, AlertDialog dialog);
	}
	
	public interface  PhoneVerifyListener{
		public void onPhoneConfirm(String code, String number, AlertDialog dialog);
	}
	
	

}
