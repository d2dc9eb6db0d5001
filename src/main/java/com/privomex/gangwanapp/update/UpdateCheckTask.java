/*
 * Checks a server for a newer build of the installed app each time the timer runs it, and offers
 * any such build in a dialog that downloads the package with ApkDownloader and opens the system
 * installer. run works on the timer's thread: it fetches JSON, compares the server's version code
 * with the installed versionCode, and sends the details to a Handler that builds the dialog on the
 * thread that created the task. The checking flag stops runs from overlapping. It is cleared on
 * failed checks, on a cancelled download, and by reset after a completed download, while finding
 * no newer version cancels the task.
 */
package com.privomex.gangwanapp.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.NetworkUtil;
import com.privomex.gangwanapp.util.ApiUrls;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class UpdateCheckTask extends TimerTask
{
	public static final String SAVE_DIR = "/gwwg/";
	private static final int MSG_SHOW_UPDATE = 0;
	private final String TAG = "ApkUpdateTimerTask";

	private Context context = null;
	private ApkDownloader downloader = null;

	/**
	 * Set at the start of run and left set while the dialog or download is pending, so later timer
	 * runs do nothing.
	 */
	private boolean checking = false;

	/**
	 * Set on completion, and reset clears checking only after this.
	 */
	private boolean downloadDone = false;
	/**
	 * Overwritten by each successful response and read later by the cancel button.
	 */
	private int forceUpdate = 0;//强制升级为1

	//请求更新接口
	public static String UPDATE_URL = ApiUrls.BASE_URL + "app/getAppVersionInfo_new.htm?appType=" + "android";

	/**
	 * 构造函数
	 *
	 * @param context
	 */
	public UpdateCheckTask(Context context)
	{
		super();
		this.context = context;
		downloader = new ApkDownloader(this.context);
	}

	/**
	 * 获取app当前的versionCode
	 *
	 * @return 返回当前app的versionCode
	 */
	public int getVersionCode() throws PackageManager.NameNotFoundException
	{
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
		return packageInfo.versionCode;
	}

	/**
	 * 获取保存至本地的apk文件名...
	 *
	 * @param path
	 * @return
	 */
	public String getFileName(String path)
	{
		// Walks back from the last ".apk" to the nearest '/' or '=' and keeps the rest of the
		// string. For example, "h/d/app.apk" gives "app.apk" and "get?f=a.apk" gives "a.apk".
		// Without ".apk" the start stays 0 and the whole path comes back.
		int tempindex = path.lastIndexOf(".apk");
		int startIndex = 0;
		for (int i = tempindex - 1; i >= 0; --i)
		{
			if (path.charAt(i) == '/' || path.charAt(i) == '=')
			{
				startIndex = i + 1;
				break;
			}
		}
		return path.substring(startIndex, path.length());
	}

	/**
	 * 启动安装
	 *
	 * @param uri
	 */
	public void startInstall(Uri uri)
	{
		try
		{
			Log.d(TAG, " Start update apk Dialog..... " + uri);
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(uri, "application/vnd.android.package-archive");
			// NEW_TASK lets the installer start from a context that need not be an Activity, and
			// any failure is only logged.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
		catch (Exception e)
		{
			Log.d(TAG, e.toString());
		}
	}

	/**
	 * 显示升级提示框
	 *
	 * @param apkPath
	 * @param apkSize
	 * @param versionName
	 * @param updateContent
	 */
	public void showUpdateDialog(final String apkPath, long apkSize, String versionName, String updateContent)
	{
		// When the path or version name is null or the size is 0, this only logs.
		if (apkPath != null && apkSize != 0 && versionName != null)
		{

			//update str
			String information = "";
			if (TextUtils.isEmpty(updateContent)) {
				information = (forceUpdate == 0 ? "发现新版本，快来体验吧！\n新版本信息：\n" : "发现新版本，快来体验吧！\n新版本信息：\n");
			} else {
				information = updateContent+"\n新版本信息：\n";
			}


			//file size condition
			double tempSize = apkSize / 1024.0;
			// For example, 15360 formats as "15.0", while 512 gives ".5" under "#.0", so a leading
			// zero is added to make "0.5".
			DecimalFormat df = new DecimalFormat("#.0");
			String strSize = df.format(tempSize);
			if (strSize != null && strSize.startsWith(".")) {
				strSize="0"+strSize;
			}

			//update information
			information += "版本号："+versionName+"\n文件大小："+strSize+"M .";

			//弹出提示框
			new AlertDialog.Builder(context)
					.setTitle("升级提示").setMessage(information)
					.setCancelable(false)
					.setPositiveButton("升级", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							// Connectivity is checked only when the user accepts. With no network
							// only a toast appears and checking stays set.
							int netType = NetworkUtil.getNetworkType(context);
							Log.d("zyu:sg", "sggw: dlg netType " + netType);
							// 网络类型为2时表示无网络
							if (netType != NetworkUtil.TYPE_NONE)
							{
								downloader.setUrl(apkPath);
								String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + SAVE_DIR;
								File fileDir = new File(filePath);
								if (!fileDir.exists())
								{
									fileDir.mkdir();
								}
								// mkdir creates only the last directory level. The file lands at
								// storage root plus SAVE_DIR plus the name taken from the URL.
								downloader.setSavePath(filePath + getFileName(apkPath));
								downloader.setListener(new ApkDownloader.DownloadListener()
								{
									@Override
									public void onDownloadCompleted(String savePath)
									{
										Log.d("DownLoadProgress", "=====onDownloadCompleted=====");
										// Marking the download done lets a later reset allow
										// another check.
										startInstall(Uri.fromFile(new File(savePath)));
										downloadDone = true;
									}

									@Override
									public void onDownloadCancelled()
									{
										// Clearing checking here lets the next timer run check
										// again.
										checking = false;
									}
								});
								// Must come before start, which shows the progress dialog only if
								// it exists.
								downloader.initProgress(
										"升级新版本",
										"正在下载新版" + context.getString(R.string.app_name) + "，请稍候...");
								downloader.start();
							}
							else
							{
								Log.d(TAG, "Download update apk fail ! There is no net to donwload .....");
								Toast.makeText(context, "网络已断开，请检查网络连接！", Toast.LENGTH_LONG).show();
							}
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							// On a forced update, declining finishes the screen, so context must
							// be an Activity here.
							if (1 == forceUpdate) {
								((Activity)context).finish();
							}
						}
					}).create().show();

		}
		else
		{
			Log.d(TAG, "apkPath == " + apkPath + " apkSize == " + apkSize + " versionName == " + versionName);
			Log.d(TAG, "Start update Dialog fail, something is null.....");
		}
	}

	/**
	 * 对URL参数进行编码
	 *
	 * @param url
	 * @return
	 */
	public String encodeUrl(String url)
	{
		String[] reStr = url.split("/");
		for (int i = 1; i < reStr.length; i++)
		{
			try
			{
				reStr[i] = URLEncoder.encode(reStr[i], "GB2312");
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			reStr[0] = reStr[0] + "/" + reStr[i];
		}
		reStr[0] = reStr[0].replaceAll("\\+", "%20");
		return reStr[0];
	}

	public void reset()
	{
		// Does nothing until a download has completed, so calling it earlier leaves runs blocked.
		if (downloadDone)
		{
			downloadDone = false;
			checking = false;
		}
	}

	/**
	 * 在主线程中弹出升级提示框...
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				// Builds the dialog on the handler's thread from the Bundle that run filled.
				case MSG_SHOW_UPDATE:
					Bundle data = msg.getData();
					String apkPath = data.getString("apkPath");
					long apkSize = data.getLong("apkSize");
					String versionName = data.getString("versionName");
					String updateContent = data.getString("updateContent");
					showUpdateDialog(apkPath, apkSize, versionName, updateContent);
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void run()
	{
		if (!checking)
		{
			checking = true;
			Log.d("zyu:sg", "sggw netType :" + NetworkUtil.getNetworkType(context));
			// This is a blocking request with 12-second timeouts, and null means no response.
			byte[] bytes = NetworkUtil.doHttpGet(UPDATE_URL, 12000, 12000);
			if (bytes == null)
			{
				checking = false;
				Log.d(TAG, "Connect server fail ,method \"doHttpGet\" return null..... ");
			}
			else
			{
				try
				{
					String jsonString = new String(bytes, "UTF-8");

					Log.d(TAG, " Get Json string from server : " + jsonString);
					Log.d("zyu:sg", "sggw:" + jsonString);
					JSONObject root = new JSONObject(jsonString);
					String result = root.getString("result");
					// Only result "0" goes on, and any other value just clears checking.
					if ("0".equals(result))
					{
						String apkVersionCode = root.getString("apkVersionCode");
						String apkVersionName = root.getString("apkVersionName");
						String apkSize = root.getString("apkSize");

						forceUpdate = root.getInt("force_update");
						String apkPath = root.getString("apkPath");
						String updateContent = root.optString("updateContent");
						// Turns literal backslash-n sequences from the server into real line
						// breaks.
						if (updateContent.contains("\\n")) {
							updateContent = updateContent.replace("\\n", "\n");
						}
						int currentVersion = getVersionCode();
						Log.d(TAG, "Current apk version is ： " + currentVersion);
						Log.d(TAG, "sggw  Current apk version is ： " + currentVersion + " versionCode " + apkVersionCode);
						// A non-numeric version code throws, and the last catch clears checking.
						if (Integer.valueOf(apkVersionCode) > currentVersion)
						{
							Log.d(TAG, "Check update apk success ! ");
							Message msg = new Message();
							Bundle data = new Bundle();
							data.putString("apkPath", apkPath);
							data.putLong("apkSize", Long.valueOf(apkSize));
							data.putString("versionName", apkVersionName);
							data.putString("updateContent", updateContent);

							msg.setData(data);
							msg.what = MSG_SHOW_UPDATE;
							handler.sendMessage(msg);
						}
						else
						{
							Log.d(TAG, "Check update apk fail ! ");
							// Stops future runs of this task while checking stays set.
							cancel();
						}
					}
					else
					{
						checking = false;
					}
				} catch (JSONException e)
				{
					checking = false;
					Log.e(TAG, e.toString());
				} catch (PackageManager.NameNotFoundException e)
				{
					Log.e(TAG, e.toString());
				} catch (Exception e)
				{
					checking = false;
					Log.e(TAG, e.toString());
				}
			}
		}
	}
}
