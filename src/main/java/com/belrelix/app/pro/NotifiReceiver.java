/*
 * Handles taps on posted notifications by opening MainActivity with the tapped type. It then
 * resets that type's stored records, so the next notification of that type counts from one.
 */
package com.belrelix.app.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotifiReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("notifiType")) {
			String type = intent.getStringExtra("notifiType");
			Intent intentNew = new Intent(context,MainActivity.class);
	        intentNew.putExtra("notifiType", type);
	        // NEW_TASK is required to start an activity from a receiver context, and SINGLE_TOP
	        // reuses MainActivity if it is already on top.
	        intentNew.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        context.startActivity(intentNew);
	        
	        JPushManager.instance().remove(type);
		}
	}
}
