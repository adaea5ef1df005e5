// Stand-in for Google Play services (not served, and a sign-in service): why a connection failed.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SIGN_IN_REQUIRED = 4;

	private final int mErrorCode;

	public ConnectionResult(int errorCode) {
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
