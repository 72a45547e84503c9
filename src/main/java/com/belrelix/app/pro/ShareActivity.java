/*
 * Forwards its own launching intent, extras and data included, to MainActivity and then finishes.
 */
package com.belrelix.app.pro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class ShareActivity extends Activity {
	private final String TAG = "ShareActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		Intent intent = getIntent();
		intent.setClassName(this,"com.belrelix.app.pro.MainActivity");	
		// setFlags replaces any flags the incoming intent carried.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

} /* end of class ShareActivity */
