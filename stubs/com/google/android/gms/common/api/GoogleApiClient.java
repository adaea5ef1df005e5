// Stand-in for Google Play services (not served, and a sign-in service that is not here). The
// client signs in with the Google account on the device (AccountManager, type com.google) and
// fails with SIGN_IN_REQUIRED when there is none; callbacks run within connect().
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final GoogleApiClient mClient;

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			mClient = new GoogleApiClient(context, callbacks, failedListener);
		}

		// Nothing here shows a popup while connecting, so the options change nothing.
		public <O> Builder addApi(Api<O> api, O options) {
			return this;
		}

		public GoogleApiClient build() {
			return mClient;
		}
	}

	private final Context mContext;
	private final ConnectionCallbacks mCallbacks;
	private final OnConnectionFailedListener mFailedListener;
	private Account mAccount = null;

	private GoogleApiClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		mContext = context.getApplicationContext();
		mCallbacks = callbacks;
		mFailedListener = failedListener;
	}

	/**
	 * In this stub the callbacks run synchronously, unlike Play services, where connect() returns
	 * at once and the callbacks come later on the main thread.
	 */
	public void connect() {
		Account[] accounts = AccountManager.get(mContext).getAccountsByType("com.google");
		if (accounts.length == 0) {
			mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
			return;
		}
		mAccount = accounts[0];
		mCallbacks.onConnected(null);
	}

	public void disconnect() {
		mAccount = null;
	}

	public boolean isConnected() {
		return mAccount != null;
	}

	public Context getContext() {
		return mContext;
	}

	/** The signed-in account, or null; the games stand-in makes its player from it. */
	public Account getAccount() {
		return mAccount;
	}
}
