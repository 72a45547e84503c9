/*
 * Downloads an APK from the "url" extra into proDirectory on external storage and shows progress
 * in a custom notification. It starts the installer only when the file's signatures equal those of
 * the installed app. onHandleIntent runs on the IntentService worker thread: it posts the
 * notification, then streams the file and sends progress, success or failure messages to
 * updateHandler. The handler updates the notification, or checks signatures and installs, or
 * deletes the file on a mismatch. createNotification sets rViews, notification and
 * notificationManager, which the handler needs before it handles any message.
 */
package com.belrelix.app.pro;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.RemoteViews;

import com.bjcontinent.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class UpdateService extends IntentService {

	private final static String TAG = "UpdateService";

	/**
	 * Read buffer size in bytes.
	 */
	final int	perLength = 4096;
	/**
	 * Message codes for updateHandler, tested in its switch.
	 */
	final int 	down_success = 0;
	final int 	down_failed = 1;
	final int 	dwon_progress = 2;
	final String 	apkFileName = "BJContinent.apk";
	/**
	 * A fixed path, so each download overwrites the previous file of the same name.
	 */
	final String apkDirectory	= Environment.getExternalStorageDirectory().getAbsolutePath()+"/proDirectory/";

	private NotificationManager notificationManager;
	private Notification notification;
	private RemoteViews rViews;

	/**
	 * Created while the service is constructed on the main thread, so messages sent from the
	 * worker thread are handled there.
	 */
	private Handler updateHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case down_success:
						// On a signature mismatch all notifications are cleared and the file is
						// removed instead of being installed.
						if (hasSameSignature(apkDirectory+apkFileName)) {
							installNewAndroidAPK(apkDirectory+apkFileName);
						} else {
							Log.e(TAG, "apk signature does not match");
							notificationManager.cancelAll();
							new File(apkDirectory+apkFileName).delete();
						}
						break;
				case dwon_progress:
						Log.d(TAG, "handleMessage progreass:"+msg.obj);
						DownFileInfo obj = (DownFileInfo)msg.obj;
						// The bar's maximum is 100, so obj.progress is a whole percentage.
						rViews.setProgressBar(R.id.progressBar, 100, obj.progress, false); 
						rViews.setTextViewText(R.id.downText, obj.downText);  
						notificationManager.notify(0, notification);//发出通知 
						break;
				case down_failed:
						notificationManager.cancel(0);//取消下载进度显示
						break;
						
				}
				super.handleMessage(msg);
			}
		};

	public UpdateService() {
		super("UpdateService");
	}

	/**
	 * False when the archive cannot be parsed, carries no signatures, or the installed package
	 * cannot be found; otherwise the two signature arrays must match element by element and in
	 * order.
	 */
	private boolean hasSameSignature(String apkPath) {
		PackageManager pm = getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(TAG, "onHandleIntent");
		createNotification();//显示下载通知
                downLoad(intent);
	}


	/**
	 * Progress payload: a whole percentage plus text such as "1.5M/10.0M".
	 */
	private class DownFileInfo{
		int progress;
		String downText;
	}

	private void downLoad(Intent intent) {
		if (null != intent) {
			String requestUrl = intent.getStringExtra("url");
			URL url;
			InputStream in = null;
			FileOutputStream fos = null;
			try {
				url = new URL(requestUrl);
				if (url.equals("")) {
					Log.e(TAG,"url is empty");
				} else {
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// Asks for no transfer encoding, so the content length counts the same bytes
					// that readSize adds up.
					conn.setRequestProperty("Accept-Encoding", "identity");
					conn.connect();
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						Log.d(TAG,"net success");
						in = conn.getInputStream();
						// 获取到文件的大小
						long length = conn.getContentLength();
						byte[] buffer = new byte[perLength];
						File fileDir = new File(apkDirectory);
						if (!fileDir.exists()) {
							fileDir.mkdirs();
						}
						Log.d(TAG,"net success  1111");
						File apkFile = new File(apkDirectory + apkFileName);
						int len = -1;// 本次读取的长度
						long readSize = 0;// 已经读取的长度
						fos = new FileOutputStream(apkFile);
						int oldProgress = 0;
						while ((len = in.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
							readSize += len;
							// Example: 3,000,000 of 10,000,000 bytes gives 30.
							int progress = (int) (readSize * 100 / length);
							Log.d(TAG,"net success  length:"+length);
							Log.d(TAG,""+(readSize*100/length));
							// A message goes out only when the percentage has changed and is even,
							// so 31 is skipped and 32 is sent, giving at most about 50 updates.
							if(length > 0 && progress!=oldProgress && progress%2==0){
								DownFileInfo downFileInfo = new DownFileInfo();
								downFileInfo.progress = progress;
								// readSize 1,572,864 and length 10,485,760 render as "1.5M/10.0M".
								downFileInfo.downText = String.format("%.1f", readSize*1.0/(1024.0*1024.0)) + "M/" + String.format("%.1f", length*1.0/(1024.0*1024.0)) + "M";
								Message message = new Message();
								message.what = dwon_progress;
								message.obj = downFileInfo;
								oldProgress = progress;
								updateHandler.sendMessage(message);
								Log.d(TAG,"net success  progress:"+progress);
							}
						}
						// Both streams are closed before success is posted, so the handler checks
						// a fully written file.
						fos.close();
						in.close();
						Message message = new Message();
						message.what = down_success;
						updateHandler.sendMessage(message);
					} else {
						// Any status other than 200 removes the progress notification and leaves
						// the file untouched.
						Log.e(TAG,"net errcoe:"+conn.getResponseCode());
						updateHandler.sendEmptyMessage(down_failed);
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				updateHandler.sendEmptyMessage(down_failed);
			} catch (IOException e) {
				e.printStackTrace();
				updateHandler.sendEmptyMessage(down_failed);
			} finally {
				try {
					if (fos != null)
						fos.close();
					if (in != null)
						in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			Log.e(TAG,"intent is null");
		}
	}
	/**
	 * Posts notification id 0 with the downloadfile_layout view at 0% and empty text; tapping it
	 * opens MainActivity and auto-cancels it.
	 */
	void createNotification(){
		rViews = new RemoteViews(getPackageName(), R.layout.downloadfile_layout);
		rViews.setProgressBar(R.id.progressBar, 100, 0, false);
		rViews.setTextViewText(R.id.downText, "");
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		Intent intent = new Intent(this, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);
		builder.setSmallIcon(wpp.android.R.drawable.ic_launcher);//首次在状态栏显示的通知图标
        builder.setWhen(System.currentTimeMillis());//设置通知时间
        builder.setAutoCancel(true);//设置这个标志当用户单击面板就可以让通知将自动取消
        builder.setContent(rViews);//以自定义的viewRemote显示
        
        Intent i = new Intent(this,MainActivity.class);
        notification = builder.build();
        notification.contentIntent = pendingIntent;
		notificationManager.notify(0, notification);
	}
	public void installNewAndroidAPK(String fileName){
		try {
			notificationManager.cancelAll();//取消下载进度显示
			Log.e(TAG, "fileName: " + fileName);
			File file = new File(fileName);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri;
			if(Build.VERSION.SDK_INT  > Build.VERSION_CODES.M){
				uri = FileProvider.getUriForFile(this,"com.bjcontinent.app.directory",new File(fileName));
			}else{
				uri = Uri.fromFile(new File(fileName));
			}

			if(Build.VERSION.SDK_INT  > Build.VERSION_CODES.M) {
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
	        startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}
}
