/*
 * Downloads one file over HTTP to a local path on a worker thread, making up to ten attempts that
 * resume from the bytes already written. Callers set the URL, save path and listener, optionally
 * call initProgress, then call start. The worker advances totalLength and downloadedLength and
 * posts to a Handler bound to the looper of the thread that built the downloader: message 0 turns
 * the counters into a percentage, 1 shows a retry-or-cancel dialog after the last failed attempt,
 * and 2 hands the path to the listener and zeroes both counters.
 */
package com.privomex.gangwanapp.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.privomex.gangwanapp.net.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloader {
	private static final String TAG = "DownLoadProgress";
	private String url = null;
	private String savePath = null;
	private Context context = null;
	private ProgressDialog progressDialog = null;
	private DownloadListener listener = null;
	/**
	 * These byte counts survive a failed attempt, so the next attempt resumes at downloadedLength.
	 */
	private int totalLength = 0;
	private int downloadedLength = 0;
	private int maxRetries = 10;
	private HttpURLConnection connection = null;
	
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(progressDialog != null) {
					// For example, 512000 of 2048000 bytes gives 25, on the 0–100 scale set in
					// initProgress.
					progressDialog.setProgress(downloadedLength * 100 / totalLength);
				}
				break;
				
			case 1:
				if(progressDialog != null)
					progressDialog.dismiss();
				int netType = NetworkUtil.getNetworkType(context);
				// 网络类型为2时表示无网络
				if (netType == NetworkUtil.TYPE_NONE) {
					showErrorDialog("网络不给力哦，请检查网络连接...");
				} else {
					showErrorDialog("下载失败，请重试...");
				}
				break;
			case 2:
				// Runs on the handler's thread and calls the listener directly, so setListener
				// must come before start.
				listener.onDownloadCompleted(savePath);
				totalLength = 0;
				downloadedLength = 0;
				if(progressDialog != null){
					progressDialog.cancel();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	public ApkDownloader(Context context) {
		this.context = context;
	}
	
	private void showErrorDialog(String msg){
		new AlertDialog.Builder(context).setTitle("温馨提示").setMessage(msg)
		.setPositiveButton("重试", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Restarts with the counters kept, so the new attempts continue from the saved
				// bytes.
				start();
				dialog.dismiss();
				
			}
		})
		.setNegativeButton("取消", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onDownloadCancelled();
				// Zeroing here makes a later start begin a fresh download rather than resume.
				totalLength = 0;
				downloadedLength = 0;
				dialog.dismiss();
				
			}
		})
		.setCancelable(false)
		.create().show();	
	}
	
	/**
	 * Makes one attempt, either a range request or a fresh one that takes the size from the
	 * response and recreates the file. Each chunk is written at its offset and counted at once, so
	 * an IOException mid-stream leaves downloadedLength at the next byte to fetch.
	 */
	private boolean doDownload() throws IOException {
		URL url = new URL(this.url);
		connection = (HttpURLConnection) url.openConnection();
		connection.setDoInput(true);
		connection.setRequestMethod("GET");
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setRequestProperty("Charset", "UTF-8");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		
		// 断点续传
		if (downloadedLength > 0) {
			connection.setRequestProperty("Range", "bytes=" + downloadedLength
					+ "-" + totalLength);
		}
		
		connection.setInstanceFollowRedirects(false);
		connection.connect();
		
		File localFile = new File(savePath);
		if (downloadedLength <= 0) {
			// getContentLength gives -1 when the size is unknown, and then the file is not
			// pre-sized below.
			totalLength = connection.getContentLength();
			if (localFile.exists()) {
				localFile.delete();
				localFile.createNewFile();
			}
		}
		
		RandomAccessFile raf = new RandomAccessFile(localFile, "rwd");
		InputStream is = null;
		try {
			if (totalLength > 0) {
				raf.setLength(totalLength);
			}
			raf.seek(downloadedLength);
			byte[] buffer = new byte[2*1024];
			int len;
			is = connection.getInputStream();
			int step = 0;
			while((len = is.read(buffer)) != -1) {
				raf.write(buffer, 0, len);
				downloadedLength += len;
				step ++;
				Log.d(TAG,"len55=="+ len);
				// With 2 KB reads this posts progress about every 10 KB.
				if (step % 5 == 0) {
					handler.sendEmptyMessage(0);
				}
			}
		} finally {
			// The nested finally closes the file even when closing the stream throws.
			try {
				if (is != null) {
					is.close();
				}
			} finally {
				raf.close();
			}
		}
		return true;
	}
	
	public void start() {
		if (progressDialog != null) {
			progressDialog.show();
		}
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				int retried = 0;
				// Attempts run while retried is 0 to 9, and success posts message 2. A failure at
				// index 9 posts message 1, so ten failures end in the error dialog.
				while (retried < maxRetries) {
					Log.d(TAG,"--------"+"第"+ retried+"次下载开始"+"-------------");
					try {
						doDownload();
						if (connection != null) {
							connection.disconnect();
						}
						handler.sendEmptyMessage(2);
						break;
					} catch (Exception e) {
						Log.e(TAG, e.toString());
						if (connection != null) {
							connection.disconnect();
						}
						if (retried == maxRetries-1) {
							handler.sendEmptyMessage(1);
							break;
						}
					}
					retried++;
				}
			}
		}).start();
	}
	
	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * Start shows the dialog only if this was called first.
	 */
	public void initProgress(String title, String message) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(message);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgress(0);
		progressDialog.setMax(100);
	}
	
	public DownloadListener getListener() {
		return listener;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getUrl() {
		return url;
	}

	public String getSavePath() {
		return savePath;
	}

	public interface DownloadListener {
		public void onDownloadCancelled();
		public void onDownloadCompleted(String savePath);
	}
}
