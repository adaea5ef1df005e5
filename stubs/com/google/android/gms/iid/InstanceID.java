// Stand-in for Google Play services' instance ID (not served; its server is not here). The
// instance's id is made once and kept; a token is derived from it, the sender id and the scope.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
	private final SharedPreferences mPrefs;

	private InstanceID(Context context) {
		mPrefs = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context.getApplicationContext());
	}

	public synchronized String getId() {
		if (!mPrefs.contains("id")) {
			mPrefs.edit().putString("id", UUID.randomUUID().toString()).apply();
		}
		return mPrefs.getString("id", null);
	}

	public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
		if (authorizedEntity == null || authorizedEntity.isEmpty()) {
			throw new IOException("MISSING_SENDER");
		}
		return getId() + ":" + Integer.toHexString((authorizedEntity + "/" + scope).hashCode());
	}
}
