/*
 * Responds to each Instance ID token refresh by starting GCRegistrationIntentService with a plain
 * intent that carries no extras.
 */
package com.jalririx;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

@Deprecated
public class GCInstanceIDListenerService extends InstanceIDListenerService {
	private static final String TAG = "GCInstanceIDListenerSvc";

	@Override
	public void onTokenRefresh() {
	    Intent intent = new Intent(this, GCRegistrationIntentService.class);
	    startService(intent);
	}
}
