// Stand-in for Google Play services (not served, and a sign-in service): a call's status code.
package com.google.android.gms.common.api;

public final class Status {
	private final int mStatusCode;

	public Status(int statusCode) {
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}
}
