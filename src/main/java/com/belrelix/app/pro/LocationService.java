/*
 * Background service that asks the AMap location client for fixes and rebroadcasts each good fix
 * as an UPDATE_MY_FOOTPRINT broadcast, together with the user details the service was started
 * with. onCreate registers for updates, onStartCommand fills in the user fields, and onDestroy
 * unregisters and releases the client. It is only started, never bound, since onBind returns null.
 */
package com.belrelix.app.pro;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

public class LocationService extends Service implements AMapLocationListener {
	public static final String TAG = "LocationService";
	
	/**
	 * Broadcast action and extra keys; every extra put by this service is a String, including
	 * coordinates and speed.
	 */
	public static final String UPDATE_MY_FOOTPRINT = "UPDATE_MY_FOOTPRINT";
	public static final String UPDATE_OTHER_FOOTPRINT = "UPDATE_OTHER_FOOTPRINT";
	public static final String UPDATE_FOOTPRINT_ONLINE = "UPDATE_FOOTPRINT_ONLINE";
	public static final String USER_ID = "USER_ID";
	public static final String NICKNAME = "NICKNAME";
	public static final String PROFILE_PHOTO_URL = "PROFILE_PHOTO_URL";
	public static final String LONGITUDE = "longitude";
	public static final String LATITUDE = "latitude";
	public static final String STATUS = "status";
	public static final String ADDRESS = "address";
	public static final String SPEED = "speed";
	public static final String TIME = "time";
	public static final String ONLINE = "online";
	/** Signature permission that guards the app's own footprint receivers. */
	public static final String FOOTPRINT_PERMISSION = "com.bjcontinent.app.permission.FOOTPRINT";
	
	/**
	 * Updates are requested at most every MIN_INTERVAL_TIME milliseconds (one second), and only
	 * after moving at least this many metres.
	 */
	public static final float LOCATION_UPDATE_MIN_DISTANCE = 5.0f;
	private static final long MIN_INTERVAL_TIME = 1000;
	
	/**
	 * Set by onStartCommand. onCreate registers for updates first, so a fix that arrives before
	 * the first onStartCommand is broadcast with null values.
	 */
	private String userId;
	private String nickname;
	private String profilePhotoUrl;
	private String online;
	
	/** Location Manager Proxy for Amap Location API **/
	private LocationManagerProxy locationManagerProxy;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is only logged, and the user fields keep whatever they held. Returning
        // START_REDELIVER_INTENT asks the system to restart the service with the last delivered
        // intent if the process is killed.
        if (intent == null) {
            Log.e(TAG, "onStartCommand: intent is null");
            return START_REDELIVER_INTENT;
        } else {
            userId = intent.getStringExtra(USER_ID);
            nickname = intent.getStringExtra(NICKNAME);
            profilePhotoUrl = intent.getStringExtra(PROFILE_PHOTO_URL);
            online = intent.getStringExtra(ONLINE);
            Log.i(TAG, "userId = " + userId + ", nickname = " + nickname 
            		+ ", profilePhotoUrl = " + profilePhotoUrl
                    + ", isOnline = " + online);
        }
        return START_REDELIVER_INTENT;
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");
		
		/** Amap Location **/
		locationManagerProxy = LocationManagerProxy.getInstance(this);

		/**
		 * 设置true表示混合定位中包含gps定位，false表示纯网络定位
		 * 第一个参数是定位provider，第二个参数是最短时间间隔(毫秒)，第三个参数距离间隔单位是米，第四个参数是定位监听者
		 */
		locationManagerProxy.setGpsEnable(true);
		locationManagerProxy.requestLocationData("lbs",
						MIN_INTERVAL_TIME,
						LOCATION_UPDATE_MIN_DISTANCE,
						this);
	}
	
	/**
	 * The plain Android LocationListener callbacks must be implemented but are left empty; only
	 * the AMapLocation overload below does any work.
	 */
	@Override
	public void onLocationChanged(Location location) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			// An error code of 0 marks a usable fix; any other code is only logged and nothing is
			// broadcast.
			if(location.getAMapException().getErrorCode() == 0){
				double longitude = location.getLongitude();
				double latitude = location.getLatitude();
				String address = location.getAddress();
				String speed = String.valueOf(location.getSpeed());
				// time is always sent as an empty string.
				String time = "";
				
				String longitudeStr = String.valueOf(longitude);
				String latitudeStr = String.valueOf(latitude);
				
				Log.i(TAG, "onLocationChanged: longitudeStr = " + longitudeStr 
						+ ", latitudeStr = " + latitudeStr + ", address = " 
						+ address + ", speed = " + speed);
				
				Intent intent = new Intent(UPDATE_MY_FOOTPRINT);
				intent.putExtra(USER_ID, userId);
				intent.putExtra(NICKNAME, nickname);
				intent.putExtra(PROFILE_PHOTO_URL, profilePhotoUrl);
				intent.putExtra(LONGITUDE, longitudeStr);
				intent.putExtra(LATITUDE, latitudeStr);
				intent.putExtra(ADDRESS, address);
				intent.putExtra(SPEED, speed);
				intent.putExtra(ONLINE, online);
				intent.putExtra(TIME, time);
				// Delivered to this app's receivers of the current user only.
				intent.setPackage(getPackageName());
				sendBroadcastAsUser(intent, android.os.Process.myUserHandle());
			} else {
				Log.e("TAG", "Amap Location ERR:"+location.getAMapException().getErrorCode());
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing this listener before destroy stops further callbacks into the finished service.
		if (locationManagerProxy != null) {
			locationManagerProxy.removeUpdates(this);
			locationManagerProxy.destroy();
		}
		locationManagerProxy = null;
		System.exit(0);
	}
}
