/*
 * Collects pushed notification records by type and, after a short quiet period, posts one system
 * notification per type showing the newest record and a count. init must be called with a Context
 * before anything else, because it creates the list and map that every other method uses.
 * addNotifiDataList files records into mapNotifiData and marks their types as pending in typeList.
 * startNotifiTimer then schedules a single runnable that builds each title with getNotifiTitle and
 * posts it through postNotification. Records stay in the map until remove or clear, so the count
 * grows across batches.
 */
package com.belrelix.app.pro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.bjcontinent.app.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JPushManager {
	private final String TAG = "JPushManager";
	private Context context;
	
	/**
	 * One notification id per category, so each category takes a single slot in the status bar
	 * that later posts replace.
	 */
	private int meetNotifiId;	//会议
	private int workNotifiId;	//工作
	private int trainNotifiId;	//培训
	private int customNotifiId;	//自定义
	private int voteNotifiId;	//投票
	private int atNotifiId;		//@我
	private int newsNotifiId;	//新闻
	private int quickNotifiId;	//快速下达通知
	private int applyNotifiId;	//申请
	private int reportNotifiId;	//汇报
	private int projectNotifiId;//项目
	private int locationNotifiId;//地图巡更
	private int actionStartNotifiId;//行动启动提醒
	
	/**
	 * Types waiting for the next run of the scheduled runnable; emptied after each run.
	 */
	private List<String> typeList;
	/**
	 * All records received per type since the last remove or clear; the list size is the count
	 * shown in the notification.
	 */
	private Map<String,List<NotifiData>> mapNotifiData;

	private static JPushManager _instance = null;
	private JPushManager() {
		handler = new Handler();
	}
	
	/**
	 * Lazily created singleton without synchronization. The Handler made in the constructor is
	 * bound to the Looper of whichever thread calls instance() first, and the posting runnable
	 * runs on that thread.
	 */
	public static JPushManager instance() {
		if (_instance == null) {
			_instance = new JPushManager();
		}
		return _instance;
	}
	
	public void init(Context ctx) {
		context = ctx;
		// Ids are consecutive numbers starting at the current time in seconds; for example, 1000
		// gives meet 1000, work 1001 and so on up to actionStart 1012.
		int time = (int) (new Date().getTime()/1000);
		meetNotifiId = time++;
		workNotifiId = time++;
		trainNotifiId = time++;
		customNotifiId = time++;
		voteNotifiId = time++;
		atNotifiId = time++;
		newsNotifiId = time++;
		quickNotifiId = time++;
		applyNotifiId = time++;
		reportNotifiId = time++;
		projectNotifiId = time++;
		locationNotifiId = time++;
		actionStartNotifiId = time++;
		
		typeList = new ArrayList<String>();
		mapNotifiData = new HashMap<String,List<NotifiData>>();
	}
	
	public void addNotifiDataList(List<NotifiData> notifiDataList) {
		for (NotifiData notifiData : notifiDataList) {
			if (!typeList.contains(notifiData.type)) {
				typeList.add(notifiData.type);
			}
			if (mapNotifiData.containsKey(notifiData.type)) {
				mapNotifiData.get(notifiData.type).add(notifiData);
			} else {
				List<NotifiData> listNotifiData = new ArrayList<NotifiData>();
				listNotifiData.add(notifiData);
				mapNotifiData.put(notifiData.type, listNotifiData);
			}	
		}
		
		// Each call restarts the 500 ms delay, so several batches arriving in quick succession
		// still yield one post per type.
		startNotifiTimer();
	}
	
	private Runnable curRunnable;
	private Handler handler;
	
	private void startNotifiTimer() {
		if (!typeList.isEmpty()) {
			// Dropping the pending runnable before scheduling a new one is what keeps posts to one
			// per type per quiet period.
			if (curRunnable != null) {
				handler.removeCallbacks(curRunnable);
			}
			curRunnable = new Runnable() {
				@Override
				public void run() {
					for (String type : typeList) {
						if (mapNotifiData.containsKey(type)) {
							List<NotifiData> listData = mapNotifiData.get(type);
							if (!listData.isEmpty()) {
								NotifiData notifiData = listData.get(listData.size()-1);
								String strType = notifiData.type;
								// getNotifiTitle must run before the content is read, because for
								// some types it rewrites the record's notifycontent to drop the
								// title line.
								String strTitle = getNotifiTitle(notifiData);
								String strAdd = "";
								String strConetnt = "";
								// Only the newest record is shown; with three stored records the
								// content reads "[3]  " followed by that record's text.
								if (listData.size() > 1) {
									strAdd = "["+listData.size()+"]  ";
									strConetnt = strAdd+notifiData.notifycontent;
								} else {
									strConetnt = notifiData.notifycontent;
								}
								
								//生成通知
								postNotification(strType, strTitle, strConetnt);
								
							}
						}
					}
					// Clears pending types only; the map keeps its records, so a later batch of
					// the same type shows the accumulated count.
					typeList.clear();
				}
			};
			handler.postDelayed(curRunnable, 500);
		}
	}
	
	
	/**
	 * Builds the title from notifytitle, then an action word chosen by actiontype (skipped for
	 * types 5, 6 and 11), then a category word chosen by type. For types 7, 10, 11 and 13 the
	 * content must hold at least two parts separated by "\r\n": the first part is appended to the
	 * title and notifycontent is overwritten with the second. Type 13 replaces the whole title
	 * with that first part. Both type and, where used, actiontype must be decimal strings, or
	 * parseInt throws.
	 */
	private String getNotifiTitle(NotifiData notifiData) {
				
		String strTitle = notifiData.notifytitle+"  ";
		if(!notifiData.type.equals("5") && !notifiData.type.equals("6")&& !notifiData.type.equals("11")){
			switch (Integer.parseInt(notifiData.actiontype)) {
			case 0:
				strTitle+=context.getResources().getString(R.string.launch);
				break;
			case 1:
				strTitle+=context.getResources().getString(R.string.modify);
				break;
			case 2:
				strTitle+=context.getResources().getString(R.string.cancel);
				break;
			case 3:
				strTitle+="向您提交了";
				break;
			case 4:
				strTitle+="通过了您的";
				break;
			case 5:
				strTitle+="驳回了您的";
				break;
			case 6:
				strTitle+="查看了您的";
				break;
			case 7:
				strTitle+="";
				break;
			case 8:
				strTitle+="批复了您的";
				break;
			default:
				break;
			}
		}
		
		switch (Integer.parseInt(notifiData.type)) {
		case 0:
			strTitle+=context.getResources().getString(R.string.meet);
			break;
		case 1:
			strTitle+=context.getResources().getString(R.string.work);
			break;
		case 2:
			strTitle+=context.getResources().getString(R.string.train);
			break;
		case 3:
			strTitle+=context.getResources().getString(R.string.custom);
			break;
		case 4:
			strTitle+=context.getResources().getString(R.string.vote);
			break;
		case 5:
			String strAt = context.getResources().getString(R.string.atme);
			strTitle+=strAt;
			break;
		case 6:
			strTitle+=context.getResources().getString(R.string.news);
			break;
		case 7:
			strTitle += notifiData.notifycontent.split("\r\n")[0];
			notifiData.notifycontent = notifiData.notifycontent.split("\r\n")[1];
			break;
		case 8:
			strTitle+="申请";
			break;
		case 9:
			strTitle+="汇报";
			break;
		case 10:
			strTitle += notifiData.notifycontent.split("\r\n")[0];
			notifiData.notifycontent = notifiData.notifycontent.split("\r\n")[1];
			break;
		case 11:
			strTitle += notifiData.notifycontent.split("\r\n")[0];
			notifiData.notifycontent = notifiData.notifycontent.split("\r\n")[1];
			break;
		case 13:
			break;
		}
		if(notifiData.type.equals("13")){
			strTitle = notifiData.notifycontent.split("\r\n")[0];
			notifiData.notifycontent = notifiData.notifycontent.split("\r\n")[1];
		}
		return strTitle;
	}
		
	/**
	 * Cancelling and then notifying under the category's id replaces any earlier notification of
	 * that type. A tap sends a broadcast with action package name + ".NotifiReceiver" carrying the
	 * type. The id doubles as the PendingIntent request code, so each category keeps its own
	 * PendingIntent, and FLAG_ONE_SHOT lets it fire only once.
	 */
	private void postNotification(String type,String strTitle,String strConetnt) {
		Log.d(TAG, "type:"+type+" strTitle:"+strTitle+"  strConetnt:"+strConetnt);
		
        NotificationCompat.Builder mBuilder;

    	//生成通知
		int notifiId = getNotifiId(type);
    	mBuilder = new NotificationCompat.Builder(context);
    	
    	//设置点击通知时发送的广播
    	Intent intent = new Intent();
    	intent.setAction(context.getPackageName()+".NotifiReceiver");
        intent.putExtra("notifiType", type);
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, notifiId,
                intent,
                PendingIntent.FLAG_ONE_SHOT);
        mBuilder.setContentIntent(contentIntent);
		
        //设置图标、标题、内容等
    	mBuilder.setSmallIcon(R.drawable.icon);
    	mBuilder.setContentTitle(strTitle);
    	mBuilder.setContentText(strConetnt);
    	mBuilder.setWhen(System.currentTimeMillis());
    	
    	//用户点击通知后自动清除
    	mBuilder.setAutoCancel(true);
    	
    	//设置手机状态栏提示
    	mBuilder.setTicker(strConetnt);
    	
    	//设置系统默认效果
    	mBuilder.setDefaults(Notification.DEFAULT_ALL);
    	
		Notification notify = mBuilder.build();
		
		//获取NotificationManager实例
		NotificationManager notifyManager = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		//取消已有通知
    	notifyManager.cancel(notifiId);
    	
    	//发送通知，id需要在应用内唯一，如果前面有发送过相同id的且没被清除的，则会覆盖
    	notifyManager.notify(notifiId, notify);
	}
	
	/**
	 * Types without a case here, such as 11, return 0 and therefore share id 0.
	 */
	private int getNotifiId(String type) {
		int nOutId = 0;
		
		switch (Integer.parseInt(type)) {
		case 0:
			nOutId = meetNotifiId;
			break;
		case 1:
			nOutId = workNotifiId;
			break;
		case 2:
			nOutId = trainNotifiId;
			break;
		case 3:
			nOutId = customNotifiId;
			break;
		case 4:
			nOutId = voteNotifiId;
			break;
		case 5:
			nOutId = atNotifiId;
			break;
		case 6:
			nOutId = newsNotifiId;
			break;
		case 7:
			nOutId = quickNotifiId;
			break;
		case 8:
			nOutId = applyNotifiId;
			break;
		case 9:
			nOutId = reportNotifiId;
			break;
		case 10:
			nOutId = projectNotifiId;
			break;
			
		case 12:
			nOutId = locationNotifiId;
			break;
		case 13:
			nOutId = actionStartNotifiId;
			break;
		}
		
		return nOutId;
	}
	
	/**
	 * Resets the stored records and count for one type; typeList is left as it is.
	 */
	public void remove(String type) {
		mapNotifiData.remove(type);
	}
	
	/**
	 * Drops all pending and stored records and removes every notification this app has posted.
	 */
	public void clear() {
		typeList.clear();
		mapNotifiData.clear();
		
		//获取NotificationManager实例
		NotificationManager notifyManager = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);
		notifyManager.cancelAll();
	}

	/**
	 * Returns the MD5 of the string's bytes, in the platform default charset, as 32 lower-case hex
	 * digits. Returns "" for null or empty input, or when MD5 is unavailable.
	 */
	public static String md5(String string) {
	    if (TextUtils.isEmpty(string)) {
	        return "";
	    }
	    MessageDigest md5 = null;
	    try {
	        md5 = MessageDigest.getInstance("MD5");
	        byte[] bytes = md5.digest(string.getBytes());
	        String result = "";
	        for (byte b : bytes) {
	            // Masking with 0xff turns negative bytes into 0–255, so byte -1 becomes ff rather
	            // than ffffffff. Values below 16 get a leading zero, so 10 becomes 0a.
	            String temp = Integer.toHexString(b & 0xff);
	            if (temp.length() == 1) {
	                temp = "0" + temp;
	            }
	            result += temp;
	        }
	        return result;
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    return "";
	}
}
