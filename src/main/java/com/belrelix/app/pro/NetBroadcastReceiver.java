/*
 * Handles connectivity broadcasts by reducing the active network to a single code and passing that
 * code to native code through setNetworkState.
 */
package com.belrelix.app.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetBroadcastReceiver extends BroadcastReceiver{
  private final String TAG = "NetBroadcastReceiver";
   //自定义一个广播接收器监听网络变化
	private static final int NETWORK_NONE = -1;
	private static final int NETWORK_MOBILE = 0;
	private static final int NETWORK_WIFI =  1;

		// 获取网络状态（判断手机的网络类型 是否连接,是否是移动网络,wifi）

		public static int getNetWorkState(Context context) {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			int nInfoType = NETWORK_NONE;
			if (info != null && info.isConnected()) {// 已连接

				if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					nInfoType= NETWORK_WIFI;
				} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
					nInfoType=NETWORK_MOBILE;
				}
				else{
					nInfoType=NETWORK_NONE;
				}
	    	 
	      } else {
	    	  
	    	  nInfoType=NETWORK_NONE;
	      }
	      return nInfoType;

	    }

	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	//msg =1 wifi
	    	//msg =0 MOBILE
	    	//msg =-1 NONE
			int netWorkState = getNetWorkState(context);
			Log.d(TAG, "netWorkState:"+netWorkState);
			// Called on every broadcast, even when the code has not changed since the last one.
			setNetworkState(netWorkState);
	    }
	        
	    public native void setNetworkState(int networkState);
}
