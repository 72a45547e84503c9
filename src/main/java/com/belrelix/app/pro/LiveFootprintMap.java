/*
 * Shows a live map of users' positions on an AMap 2D map, one marker per user, with a round avatar
 * icon whose frame reflects online state. The first set of users arrives as comma-separated
 * parallel extras in the launching intent and is placed once the map reports it has loaded. Later
 * positions arrive by broadcast and go through setFootprint, which adds, animates or removes a
 * marker. The marker list, the id lists and the per-user maps must stay in step, keyed by the user
 * id stored in each marker's snippet. A handler refits the camera to all markers after eight
 * seconds without map interaction.
 */
package com.belrelix.app.pro;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.bjcontinent.app.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself for every map callback, and most callbacks restart the camera-refit countdown.
 */
public class LiveFootprintMap extends Activity implements 
		AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter, AMap.OnMarkerClickListener,
		AMap.OnMapClickListener, AMap.OnCameraChangeListener, AMap.OnMapLoadedListener {
	
	private static final String TAG = "LiveFootprintMap";
	/**
	 * Pixel margin kept between the fitted marker bounds and the map edge.
	 */
	private static final int PADDING = 30;
	/**
	 * Idle time before the camera refits, and also the interval between repeated refits.
	 */
	private static final long DELAY_TIME = 8000;   // unit : millisecond

	private MapView mapView;
	private AMap aMap;
	
	/**
	 * Ids that currently have a marker, kept in step with markerList by addMarker and
	 * removeMarker.
	 */
	private ArrayList<String> userIdList;
	/**
	 * Each marker's snippet holds its user id, which findMarker matches against.
	 */
	private ArrayList<Marker> markerList;
	/**
	 * Ids whose icon is currently drawn with the online frame.
	 */
	private ArrayList<String> onlineUserIdList;
	/**
	 * Distance in metres from the first accepted step, or from the last rejected jump, used as the
	 * baseline for spotting bad fixes.
	 */
	private Map<String,Float> userOffsetMap;
	/**
	 * Most recent animator per user, so a new update or onDestroy can cancel it.
	 */
	private Map<String, ValueAnimator> userAnimMap;
	/**
	 * Target of each user's latest accepted position, used as the start of the next animation.
	 */
	private Map<String, LatLng> userLastLatLngMap;
	/**
	 * Downloaded avatar per user, possibly null on failure, kept so the icon can be redrawn when
	 * online state changes.
	 */
	private Map<String, Bitmap> bitmapMap;
	/**
	 * Filled from the first UPDATE_MY_FOOTPRINT broadcast; connectivity changes are ignored until
	 * then.
	 */
	private String myUserId = "";
	/**
	 * Last clicked marker, so a tap on the empty map can hide its info window.
	 */
	private Marker currentMarker = null;
	/**
	 * Only the first marker ever added moves the camera immediately.
	 */
	private boolean footprintInit = true;
	
	/**
	 * Raw comma-separated values from the intent; index i of every list describes the same user,
	 * and they are split only once the map has loaded.
	 */
	private String userIds;
    private String nicknames;
    private String profilePhotoUrls;
    private String longitudes;
    private String latitudes;
    private String addresss;
    private String speeds;
    private String onlines;
    private String times;
    
    private ConnectivityManager mConnectivityManager;
	private NetworkInfo netInfo;
    
    /**
     * The no-argument Handler binds to the creating thread's looper, so the runnable and the map
     * calls inside it run on the UI thread.
     */
    private Handler handler = new Handler();
    
    // Periodically fits the camera to all markers
    private Runnable runnable = new Runnable(){
		@Override
		public void run() {
		    // With no markers the runnable does not repost itself, so refitting stops until
		    // updateMapSchedule is called again.
		    if (!markerList.isEmpty()) {
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				 
                for (Marker marker : markerList) {
                    LatLng ll = marker.getPosition();
                    builder.include(ll);
                }
				
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), PADDING));
		    	
		    	// Reposting keeps the camera refitted every DELAY_TIME while markers exist.
		    	handler.postDelayed(this, DELAY_TIME);
		    }
		}
    };
    
    /**
     * Debounces the refit: each call cancels the pending run and starts a fresh eight-second
     * countdown.
     */
    private void updateMapSchedule()
    {
    	Log.i(TAG, "updateMapSchedule");
    	// Removing first keeps at most one pending run; otherwise every interaction would add
    	// another repeating chain.
    	handler.removeCallbacks(runnable);
    	handler.postDelayed(runnable, DELAY_TIME);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_footprints_map);
		
		// Keeps the display on while the map is visible.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mapView = (MapView) findViewById(R.id.map);
		// The MapView needs the activity's lifecycle calls forwarded; onResume, onPause,
		// onSaveInstanceState and onDestroy do the rest.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
	
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnMapClickListener(this);
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMapLoadedListener(this);
		
		userIdList = new ArrayList<String>();
		markerList = new ArrayList<Marker>();
		userOffsetMap = new HashMap<String,Float>();
		userAnimMap = new HashMap<String, ValueAnimator>();
		userLastLatLngMap = new HashMap<String, LatLng>();
		bitmapMap = new HashMap<String, Bitmap>();
		onlineUserIdList = new ArrayList<String>();
		
		// Stored for onMapLoaded, because markers are added only after the map reports it is
		// ready.
		Intent intent = getIntent();
        userIds = intent.getStringExtra("userIds");
        nicknames = intent.getStringExtra("nicknames");
        profilePhotoUrls = intent.getStringExtra("profilePhotoUrls");
        longitudes = intent.getStringExtra("longitudes");
        latitudes = intent.getStringExtra("latitudes");
        addresss = intent.getStringExtra("addresss");
        speeds = intent.getStringExtra("speeds");
        onlines = intent.getStringExtra("onlines");
        times = intent.getStringExtra("times");
        
	}
	
	@Override
	public void onMapLoaded() {
		Log.i(TAG, "onMapLoaded");
		// Example: userIds "a,b" with longitudes "116.3,0" gives len 2, but only user a gets a
		// marker, because b's longitude is "0".
		if (!userIds.isEmpty()) {
	    	String[] userIdList = userIds.split(",");  
	        String[] nicknameList = nicknames.split(","); 
	        String[] profilePhotoUrlList = profilePhotoUrls.split(","); 
	        String[] longitudeList = longitudes.split(","); 
	        String[] latitudeList = latitudes.split(","); 
	        String[] addressList = addresss.split(","); 
	        String[] speedList = speeds.split(","); 
	        String[] onlineList = onlines.split(","); 
	        String[] timeList = times.split(","); 
	        
	        int len = userIdList.length;
	        Log.i(TAG, "onMapLoaded: len = " + len);
	        // One list of a different length skips every user. Java's split drops trailing empty
	        // strings, so an empty last field such as "x,y," yields two elements instead of three
	        // and triggers this.
	        if (nicknameList.length != len || profilePhotoUrlList.length != len
	        		|| longitudeList.length != len || latitudeList.length != len
	        		|| addressList.length != len || speedList.length != len
	        		|| onlineList.length != len || timeList.length != len) {
	        	return;
	        }
	        
	        String longitude, latitude;
	        for (int i = 0; i < len; i++) {
	        	longitude = longitudeList[i];
	    		latitude = latitudeList[i];
	    		
	        	// A literal "0" marks a user with no fix; the comparison is on strings, so "0.0"
	        	// still passes.
	        	if (!longitude.equals("0") && !latitude.equals("0")) {
	        		Log.i(TAG, "onMapLoaded: addMarker userId = " + userIdList[i]);
	        		addMarker(userIdList[i], nicknameList[i], profilePhotoUrlList[i], 
	        				longitudeList[i], latitudeList[i], addressList[i], 
	        				onlineList[i], timeList[i]);
	        	}
	        }
			
		} else {
			Log.d(TAG, "onMapLoaded: userIds is empty.");
		}
	}
	
	/**
	 * Returns true only when both the marker and a cached avatar exist. Callers change
	 * onlineUserIdList only on true, so the state is tried again on a later update if the download
	 * had not finished.
	 */
	private boolean enableAvatar(boolean enabled, String userId)
	{
		boolean ret;
		Log.i(TAG, "enableAvatar: enable = " + enabled + ", userId = " + userId);
		Marker marker = findMarker(userId);
		if (marker != null) {
			Bitmap bitmap = bitmapMap.get(userId);
			if (bitmap != null) {
				Bitmap roundBitmap = toRoundBitmap(bitmap);
				Bitmap frameBitmap = attachBackgroundBitmap(roundBitmap, enabled);
				marker.setIcon(BitmapDescriptorFactory.fromBitmap(frameBitmap));
				aMap.invalidate();
				ret = true;
			} else {
				ret = false;
			}
		} else {
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Known user with a "0" coordinate: removed. Known user with coordinates: moved. Unknown user
	 * with coordinates: added. Unknown user with a "0" coordinate: ignored.
	 */
	public void setFootprint(String userId, String nickname, String profilePhotoUrl,
    		String longitude, String latitude, String address, String speed, String online, String time) {
		
		Log.i(TAG, "setFootprint userId = " + userId);
		
		boolean found = false;
		String id;
		
		int count = userIdList.size();
    	// Linear search of the registered ids; findMarker would find the same user by snippet.
    	for (int i = 0; i < count; i++) {
    		id = userIdList.get(i);
    		if (userId.equals(id)) {
    			found = true;
    			break;
    		}
    	}
    	if (found) {
    		if (longitude.equals("0") || latitude.equals("0")) {
    			Log.i(TAG, nickname + " is leave!");
    			removeMarker(userId);
    		} else {
    			if (longitude.equals("0") || latitude.equals("0")) {
                     // do nothing
    			} else {
    				updateMarker(userId, longitude, latitude, address, speed, online, time);
    			}
    		}
    	} else {
    		if (longitude.equals("0") || latitude.equals("0")) {
    			 // do nothing
    		} else {
    			addMarker(userId, nickname, profilePhotoUrl, longitude, latitude, address, online, time);
    		}
    	}
    }
	
	/**
	 * Clears the marker, both lists, the last position and the online flag. The userOffsetMap,
	 * userAnimMap and bitmapMap entries are kept, so a user who comes back is judged against the
	 * old step baseline.
	 */
	private void removeMarker(String userId)
	{
		Log.i(TAG, "removeMarker: userId = " + userId);
		Marker marker = findMarker(userId);
		if (marker != null) {
	    	userIdList.remove(userId);
	    	markerList.remove(marker);
	    	marker.remove();
	    	aMap.invalidate();
	    	userLastLatLngMap.remove(userId);
	    	if (onlineUserIdList.contains(userId)) {
	    		onlineUserIdList.remove(userId);
	    	}
	    } else {
	    	Log.e(TAG, "Remove marker error!");
	    }
	}
	
	/**
	 * Applies the online change first, then moves the marker according to speed; a parse failure
	 * after the online step leaves that change in place.
	 */
	private void updateMarker(String userId, String longitude, String latitude, String address, String speed, String online, String time)
	{
		Log.i(TAG, "updateMarker: userId = " + userId
				+ ", longitude = " + longitude
				+ ", latitude = " + latitude 
				+ ", speed = " + speed
				+ ", online = " + online
				+ ", time = " + time);
		ValueAnimator anim = null;
		
		Marker marker = findMarker(userId);
		if (marker != null) {
			try {
				 // Online strings other than "1" and "0" leave the frame unchanged.
				 if (online.equals("1")) {
		    			if (!onlineUserIdList.contains(userId)) {
		    				if (enableAvatar(true, userId)) {
		    					onlineUserIdList.add(userId);
		    				}
		    			}
		    	} else if (online.equals("0")) {
		    			if (onlineUserIdList.contains(userId)) {
		    				if (enableAvatar(false, userId)) {
		    					onlineUserIdList.remove(userId);
		    				}
		    			}
			     } 
				 
				// The start point comes from addMarker or the previous update; without it there is
				// nothing to animate from.
				if (!userLastLatLngMap.containsKey(userId)) {
					Log.e(TAG, "Invalid user's last LatLng.");
					return;
				}
				if (userAnimMap.containsKey(userId)) {
		            anim = userAnimMap.get(userId);
				}
				
				// A non-numeric speed or coordinate throws here or just below, and the catch at
				// the end drops the whole movement.
				float s_data = Float.parseFloat(speed);
				LatLng startLatLng = userLastLatLngMap.get(userId);
				LatLng endLatLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
				// Speeds below 0.00001 count as stopped. If an animation is still running, the
				// marker glides to the new point in 500 ms; otherwise it jumps straight there.
				if (s_data < 0.00001) {
					Log.i(TAG, userId + " is stoped.");
					if (anim != null && anim.isRunning()) {
						Log.e(TAG, "moveMarker: cancel previous anim. Because is stop.");
						anim.cancel();
						// Cancelling leaves the marker mid-way, and the new animation starts from
						// the previous target, so the marker snaps back to that point before
						// gliding.
						startMarkerAnim(userId, startLatLng, endLatLng, 500);
					} else {
					    marker.setPosition(new LatLng(endLatLng.latitude, endLatLng.longitude));
					    aMap.invalidate();
					}
				    userLastLatLngMap.put(userId, endLatLng);
				} else {
					// Snapping to the previous target makes the drawn position match the new
					// animation's start point.
					if (anim != null && anim.isRunning()) {
						Log.e(TAG, "moveMarker: cancel previous anim.");
						anim.cancel();
					    marker.setPosition(new LatLng(startLatLng.latitude, startLatLng.longitude));
					    aMap.invalidate();
					}
					
					// Location.distanceBetween writes the distance in metres into results[0].
					float[] results = new float[1];
					Location.distanceBetween(startLatLng.latitude, startLatLng.longitude, 
							endLatLng.latitude, endLatLng.longitude, results);
					
					Log.i(TAG, "moveMarker: s = " + results[0]);
					
					float lastS;
					// Example: if the baseline is 10 m, a 90 m step exceeds 80 m and is rejected.
					// The 90 m becomes the new baseline and the rejected point becomes the last
					// position, so the next update measures from there. Accepted steps leave the
					// baseline unchanged.
					if (userOffsetMap.containsKey(userId)) {
						lastS = userOffsetMap.get(userId);
						// A jump far larger than the previous step is treated as a bad fix
						if (results[0] > (8.0f*lastS)) { 
							Log.e(TAG, "moveMarker: lastS = " + lastS);
							Log.e(TAG, "Invalid LatLng.");
							userOffsetMap.put(userId, results[0]);
							userLastLatLngMap.put(userId, endLatLng);
							return;
						}
					} else {
						userOffsetMap.put(userId, results[0]);
					} 
					
					// Distance divided by speed gives seconds when speed is in metres per second.
					// Example: 50 m at 5 gives 10 s, which is 10000 ms.
					float duration = (results[0] / s_data);
					long durationTime = (long) (duration * 1000);
					Log.i(TAG, "moveMarker: durationTime = " + durationTime);
						
					startMarkerAnim(userId, startLatLng, endLatLng, durationTime);
					
					// The new target becomes the start of the next update, even before this
					// animation finishes.
					userLastLatLngMap.put(userId, endLatLng);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "updateMarker: marker is null.");
		}
	}
	
	/**
	 * The snippet carries the user id that findMarker depends on; the title is the text
	 * getInfoWindow shows.
	 */
	private void addMarker(String userId, String nickname, String profilePhotoUrl,
		          String longitude, String latitude, String address, String online, String time)
	{
		Log.i(TAG, "addMarker: userId = " + userId 
				+ ", online = " + online
				+ ", time = " + time);
		Marker marker = findMarker(userId);
		if (marker != null) {
	    	Log.e(TAG, "Add marker error!");
	    } else {
	    	 // Marked online at once, although the icon stays the default one until ImageTask
	    	 // draws the framed avatar.
	    	 userIdList.add(userId);
	    	 if (online.equals("1")) {
	    		 onlineUserIdList.add(userId);
	    	 }
	    	 
	    	 MarkerOptions markerOptions = new MarkerOptions();
	    	 String text = "";
	    	 if (online.equalsIgnoreCase("1")) {
				text = nickname;
			} else {
				// Offline users show the nickname followed by two spaces and the time in
				// parentheses.
				text = nickname + "  " + "(" + time + ")";
			}
	    	 markerOptions.snippet(userId).title(text);
	    	 
	    	 LatLng ll = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
			 markerOptions.position(ll);
			 
			 // Seeds the start point that the first updateMarker call animates from.
			 userLastLatLngMap.put(userId, ll);
			 
			 marker = aMap.addMarker(markerOptions);
			  
			 markerList.add(marker);
			 
			 // The avatar downloads in the background, and onPostExecute replaces the icon if the
			 // marker still exists.
			 new ImageTask(userId, profilePhotoUrl, online).execute();
			 
			 // Bounds built from a single point centre the camera on the first user.
			 if (footprintInit) {
				 footprintInit = false;
				 LatLngBounds.Builder builder = new LatLngBounds.Builder();
				 builder.include(ll);
				 aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), PADDING));
			 }
			 
			 aMap.invalidate();
	    }
	}
	
	/**
	 * Linear scan comparing each marker's snippet with the id; returns null when no marker
	 * matches.
	 */
	private Marker findMarker(String userId)
	{
		Marker marker = null;
		
		int count = markerList.size();
    	for (int i = 0; i < count; i++) {
    		marker = markerList.get(i);
    		if (userId.equals(marker.getSnippet())) {
    			return marker;
    		}
    	}
    	
    	return null;
	}
	
	/**
	 * Animates from start to end at constant speed. Every frame sets the marker position on the UI
	 * thread, and the animator is stored so the next update can cancel it.
	 */
	private void startMarkerAnim(String userId, LatLng startLatLng, LatLng endLatLng, long duration)
	{ 
		final Marker marker = findMarker(userId);
		if (marker != null) {
	        ValueAnimator anim = ValueAnimator.ofObject(new LatLngEvaluator(),
	                startLatLng, endLatLng);

	        anim.setInterpolator(new LinearInterpolator());
	        anim.setDuration(duration);
	        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

	            @Override
	            public void onAnimationUpdate(ValueAnimator animation) {
	                LatLng latlng = (LatLng) animation.getAnimatedValue();
	                marker.setPosition(new LatLng(latlng.latitude, latlng.longitude));
	                aMap.invalidate();
	            }
	        });
	        
	        anim.start();
	        
	        userAnimMap.put(userId, anim);
		}
	 }
	
	/**
	 * Footprint broadcasts are delivered only from senders holding
	 * LocationService.FOOTPRINT_PERMISSION. The receiver lives only between onResume and onPause,
	 * so updates sent while hidden are not received.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		updateMapSchedule();
		
		IntentFilter filterFootprint = new IntentFilter();
		filterFootprint.addAction("UPDATE_MY_FOOTPRINT");
		filterFootprint.addAction("UPDATE_OTHER_FOOTPRINT");
		filterFootprint.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(footprintReceiver, filterFootprint, LocationService.FOOTPRINT_PERMISSION, null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops refitting while the map is not visible; onResume schedules it again.
		handler.removeCallbacks(runnable);
		this.unregisterReceiver(footprintReceiver);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		mapView.onDestroy();
		
		// Cancelling stops update listeners from moving markers after the map view has been
		// destroyed.
		for (ValueAnimator anim : userAnimMap.values()) {
			    anim.cancel();
			    Log.d(TAG, "LiveFootprintMap: onDestroy --> cancel anim.");
		}
		userAnimMap.clear();
		markerList.clear();
		bitmapMap.clear();
		
		// A configuration change recreates the screen in this process; only leaving it ends the process.
		if (isFinishing()) {
			System.exit(0);
		}
	}
	
	public void backBtnClicked(View v) {
		Log.i(TAG, "backBtnClicked");
		finish();
	}
	
	/**
	 * Returns "JUMP" under "KEY" to the caller through the activity result.
	 */
	public void jumpBtnClicked(View v) {
		Log.i(TAG, "jumpBtnClicked");
		Intent i=new Intent();
        i.putExtra("KEY", "JUMP");
        setResult(RESULT_OK,i);
		finish();
	}
	
	/**
	 * Same as jumpBtnClicked, but the result value is "CLOSE".
	 */
	public void closeBtnClicked(View v) {
		Log.i(TAG, "closeBtnClicked");
		Intent i=new Intent();
        i.putExtra("KEY", "CLOSE");
        setResult(RESULT_OK,i);
		finish();
	}
	
	/**
	 * Returning false leaves the map's default click handling, such as showing the info window, in
	 * place.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		updateMapSchedule();
		currentMarker = marker;
		return false;
	}
	
	/**
	 * Each camera movement restarts the countdown, so the refit does not pull the view away while
	 * someone is panning.
	 */
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		updateMapSchedule();
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		updateMapSchedule();
	}

	/**
	 * Returning null here lets getInfoWindow supply the whole window.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}
	
	@Override
	public View getInfoWindow(Marker marker) {
		// The title is the nickname, with a timestamp added for offline users.
		String title = marker.getTitle();
		
		View infoWindow = getLayoutInflater()
				.inflate(R.layout.custom_info_footprint_window, null);
		TextView titleTextView = (TextView) infoWindow.findViewById(me.iwf.photopicker.R.id.title);
		titleTextView.setText(title);
		
		return infoWindow;
	}
	
	/**
	 * Tapping the empty map closes the info window of the last clicked marker.
	 */
	@Override
	public void onMapClick(LatLng latLng) {
		updateMapSchedule();
		if (currentMarker != null) {
			if (currentMarker.isInfoWindowShown()) {
				currentMarker.hideInfoWindow();
			}
		}
	}
	
	@Override
	public void onInfoWindowClick(Marker marker) {
		updateMapSchedule();
		if (marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
		}
	}
	
	/**
	 * Both footprint actions carry one user's fields as extras and go through setFootprint;
	 * connectivity changes only toggle this device's own avatar frame.
	 */
	private BroadcastReceiver footprintReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "LiveFootprintMap receive action: " + action);
            if (action.equals("UPDATE_MY_FOOTPRINT") || action.equals("UPDATE_OTHER_FOOTPRINT")) {
	        	String userId = intent.getStringExtra("USER_ID");
	        	String nickname = intent.getStringExtra("NICKNAME");
	        	String profilePhotoUrl = intent.getStringExtra("PROFILE_PHOTO_URL");
	        	String longitude = intent.getStringExtra("longitude");
	    		String latitude = intent.getStringExtra("latitude");
	    		String address = intent.getStringExtra("address");
	    		String speed = intent.getStringExtra("speed");
	    		String online = intent.getStringExtra("online");
	    		String time = intent.getStringExtra("time");
	    		// Only the first UPDATE_MY_FOOTPRINT sets the own id; later ones leave it
	    		// unchanged.
	    		if ((myUserId.isEmpty() && action.equals("UPDATE_MY_FOOTPRINT"))) {
	    			myUserId = userId;
	    		}
	    		Log.i(TAG, "receive: userId = " + userId 
	    				+ ", nickname = " + nickname 
	    	            + ", profilePhotoUrl = " + profilePhotoUrl
	    				+ ", longitude = " + longitude
	    				+ ", latitude = " + latitude
	    				+ ", address = " + address
	    				+ ", speed = " + speed
	    				+ ", online = " + online
	    				+ ", time = " + time);
	        	setFootprint(userId, nickname, profilePhotoUrl, longitude, latitude, address, speed, online, time);
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            	 // Until the own id is known, there is no marker to update.
            	 if (!myUserId.isEmpty()) {
	            	mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	          		netInfo = mConnectivityManager.getActiveNetworkInfo(); 
	          		boolean online = false;
	          		// Online means there is an active network that reports itself available.
	          		if (netInfo != null && netInfo.isAvailable()) {
	          			online = true;
	          		}
	          		Log.i(TAG, "LiveFootprintMap: onReceive online = " + online);
	        		if (online) {
	        			if (!onlineUserIdList.contains(myUserId)) {
	        				if (enableAvatar(true, myUserId)) {
	        					onlineUserIdList.add(myUserId);
	        				}
	        			}
	        		} else {
	        			if (onlineUserIdList.contains(myUserId)) {
	        				if (enableAvatar(false, myUserId)) {
	        					onlineUserIdList.remove(myUserId);
	        				}
	        			}
	        		}
            	 }
            }
        }
    };
    
    public void onClickKMessage(View view) {
        Log.i(TAG, "onClickKMessage");
    }
    
    /**
     * Draws the frame drawable stretched to 1.1 times the avatar size, then draws the avatar inset
     * 5% on each side. Example: a 60×60 avatar gives a 66×66 icon, with the avatar at
     * (3,3)–(63,63).
     */
    private Bitmap attachBackgroundBitmap(Bitmap bitmap, boolean online)
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap((int)(width*1.1), (int)(height*1.1), Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(output);
		canvas.drawARGB(0, 0, 0, 0);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// Online and offline states use different frame drawables.
		Bitmap bitmapArrow = BitmapFactory.decodeResource(getResources(), online ? R.drawable.maps : R.drawable.maps2);
		Rect dstArrowRect = new Rect(0, 0, output.getWidth(), output.getHeight());
		canvas.drawBitmap(bitmapArrow, null, dstArrowRect, paint);
		// Avatar centered inside the enlarged frame
		Rect dstAvatarRect = new Rect((int)(width*0.05), 
				(int)(height*0.05), 
				(int)(width*1.05), 
				(int)(height*1.05));
		canvas.drawBitmap(bitmap, null, dstAvatarRect, paint);
		return output;
	}
	
	/**
	 * Draws a rounded rectangle with radius half the width, then SRC_IN keeps avatar pixels only
	 * inside that shape, and the result is scaled to 60%. Example: 100×100 becomes a circle of
	 * radius 50, scaled to 60×60.
	 */
	public Bitmap toRoundBitmap(Bitmap bitmap)
    {
            int width, height;
            height = bitmap.getHeight();
            width = bitmap.getWidth();  

            Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(output);
           
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, width, height);
            final RectF rectF = new RectF(rect);
            // Integer division happens before the float conversion, so an odd width such as 101
            // gives a radius of 50.
            final float roundPx = width / 2;
            
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            
            Matrix matrix = new Matrix();
    		matrix.postScale(0.6f, 0.6f);
    		Bitmap resizeBmp = Bitmap.createBitmap(output, 0, 0, output.getWidth(), output.getHeight(), matrix, true);
    		
            return resizeBmp;
    }
	
	/**
	 * Interpolates latitude and longitude separately. At fraction 0.5, the points (39.0, 116.0)
	 * and (39.2, 116.4) give (39.1, 116.2).
	 */
	public class LatLngEvaluator implements TypeEvaluator {

	        @Override
	        public Object evaluate(float fraction, Object startValue,
	                Object endValue) {
	            LatLng startLatLng = (LatLng) startValue;
	            LatLng endLatlng = (LatLng) endValue;

	            double lat = startLatLng.latitude
	                    + ((fraction) * (endLatlng.latitude - startLatLng.latitude));
	            double lng = startLatLng.longitude
	                    + ((fraction) * (endLatlng.longitude - startLatLng.longitude));

	            LatLng latlng = new LatLng(lat, lng);

	            return latlng;
	        }
	 }
	
	/**
	 * Downloads the avatar URL given to the constructor on a background thread, ignoring the
	 * execute arguments, and applies the result on the UI thread.
	 */
	public class ImageTask extends AsyncTask<String, Void, Bitmap> {   
        private String userId;
        private String profilePhotoUrl;
        private boolean online;
		
		public ImageTask(String userId, String profilePhotoUrl, String online) {
			this.userId = userId;
			this.profilePhotoUrl = profilePhotoUrl;
			// "1" in any case counts as online; any other value selects the offline frame.
			this.online = online.equalsIgnoreCase("1");
		}
		
        @Override
        protected void onPreExecute() {   
           super.onPreExecute();   
        }   
        
        @Override
        protected Bitmap doInBackground(String ... params) {     
            Bitmap bmp=null;   
            
            InputStream is;
            HttpURLConnection conn = null;
            try {
                URL myFileUrl = new URL(profilePhotoUrl);
                conn = (HttpURLConnection)myFileUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();
                is = conn.getInputStream();
                // decodeStream returns null for data it cannot decode, so bmp can be null even
                // without an exception.
                bmp = BitmapFactory.decodeStream(is);
                is.close();
                
                Log.v(TAG, "image download finished." + profilePhotoUrl);
             } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                Log.v(TAG, "getbitmap bmp fail---");
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            
            return bmp;   
        }   
        
        @Override
        protected void onPostExecute(Bitmap result) {   
            super.onPostExecute(result);   
       
            // Stored even when null; enableAvatar then returns false for this user until another
            // download succeeds.
            bitmapMap.put(userId, result);

            Marker marker = findMarker(userId);
            // The user may have been removed while the download ran; in that case the bitmap is
            // cached but not drawn.
            if (marker != null) {
            	if (result != null) {
            		Bitmap roundBitmap = toRoundBitmap(result);
	            	Bitmap frameBitmap = attachBackgroundBitmap(roundBitmap, online);
	        		marker.setIcon(BitmapDescriptorFactory.fromBitmap(frameBitmap));
	        		aMap.invalidate();
            	}
        	} else {
        		Log.i(TAG, "onPostExecute ERROR! url = " + profilePhotoUrl);
        	}
        }   
    }   
	
	public native void startKMessage(String userId);
	public native void startMeetup(String userId);
	
}
