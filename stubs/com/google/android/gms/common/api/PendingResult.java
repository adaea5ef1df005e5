// Stand-in for Google Play services (not served, and a sign-in service): the stand-in computes
// each result when called, so the callback gets it at once.
package com.google.android.gms.common.api;

public final class PendingResult<R> {
	private final R mResult;

	public PendingResult(R result) {
		mResult = result;
	}

	public void setResultCallback(ResultCallback<? super R> callback) {
		callback.onResult(mResult);
	}
}
