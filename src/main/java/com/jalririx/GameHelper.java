/*
 * Signs the player in to Play Games through a GoogleApiClient. setup must run before onStart,
 * onStop, signOut or beginUserInitiatedSignIn, because those call the client without a null check.
 * The client reports back to this object, and notifyListeners passes each outcome to the per-call
 * listener and then to the persistent one. mConnectOnStart is shared by the lifecycle calls:
 * signOut clears it, so later starts stay signed out, and beginUserInitiatedSignIn sets it again.
 */
package com.jalririx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Play Games sign-in helper. It owns the games client, connects it when the activity starts (if
 * connect-on-start is set) and drops it when the activity stops; every sign-in outcome goes to
 * the listener of the current call and to the persistent one.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	private static final String TAG = "GameHelper";

	/** The games client, for the constructor's clientsToUse. */
	public static final int CLIENT_GAMES = 1;

	/** Returned by the games screens when the player signed out there. */
	public static final int RESULT_RECONNECT_REQUIRED = 10001;

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private Activity mActivity;
	/**
	 * Bit mask of client flags; setup checks only the CLIENT_GAMES bit.
	 */
	private final int mRequestedClients;
	/**
	 * The client is built from these options in setup, so setGamesApiOptions only takes effect if
	 * it is called before setup.
	 */
	private Games.GamesOptions mGamesApiOptions = Games.GamesOptions.builder().build();
	private GoogleApiClient mGoogleApiClient = null;
	private GameHelperListener mListener = null;
	private GameHelperListener mPersistentListener = null;
	private boolean mConnectOnStart = true;
	private int mMaxAutoSignInAttempts = 3;
	private boolean mDebugLog = false;

	public GameHelper(Activity activity, int clientsToUse) {
		mActivity = activity;
		mRequestedClients = clientsToUse;
	}

	public void setGamesApiOptions(Games.GamesOptions options) {
		mGamesApiOptions = options;
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
		// This object is passed twice, once for connection callbacks and once for failures, so
		// onConnected and onConnectionFailed both arrive here.
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity, this, this);
		// With the games bit clear, the client is built with no API added.
		if ((mRequestedClients & CLIENT_GAMES) != 0) {
			builder.addApi(Games.API, mGamesApiOptions);
		}
		mGoogleApiClient = builder.build();
	}

	public void setConnectOnStart(boolean connectOnStart) {
		mConnectOnStart = connectOnStart;
	}

	public void setMaxAutoSignInAttempts(int max) {
		mMaxAutoSignInAttempts = max;
	}

	public void enableDebugLog(boolean enabled) {
		mDebugLog = enabled;
	}

	public void setListener(GameHelperListener listener) {
		mListener = listener;
	}

	public void setPersistentListener(GameHelperListener listener) {
		mPersistentListener = listener;
	}

	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	public boolean isSignedIn() {
		// Returns false before setup, when there is no client yet.
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	public void onStart(Activity activity) {
		// Keeps the activity passed on each start; the client keeps the activity it was built with
		// in setup.
		mActivity = activity;
		// Skips connecting when the client is already connected or when the player signed out,
		// which PlayGamesTest checks across a full stop and restart.
		if (mConnectOnStart && !isSignedIn()) {
			debugLog("onStart: connecting, at most " + mMaxAutoSignInAttempts + " automatic sign-in prompts");
			mGoogleApiClient.connect();
		}
	}

	public void onStop() {
		debugLog("onStop: disconnecting");
		// Disconnects on every stop without touching mConnectOnStart, so the next onStart
		// reconnects unless the player signed out.
		mGoogleApiClient.disconnect();
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		// Only the response code is checked, so any screen that returns RESULT_RECONNECT_REQUIRED
		// disconnects the client; mConnectOnStart stays set, so the next start connects again.
		if (responseCode == RESULT_RECONNECT_REQUIRED) {
			debugLog("onActivityResult: signed out in a games screen");
			mGoogleApiClient.disconnect();
		}
	}

	public void beginUserInitiatedSignIn() {
		// Setting the flag again undoes an earlier signOut for later activity starts.
		mConnectOnStart = true;
		if (isSignedIn()) {
			// When already connected, the listeners are told of success at once and the client is
			// not called.
			notifyListeners(true);
		} else {
			mGoogleApiClient.connect();
		}
	}

	public void signOut() {
		debugLog("signOut");
		// A signed-out player stays signed out when the game comes back to the front.
		mConnectOnStart = false;
		mGoogleApiClient.disconnect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		notifyListeners(true);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		debugLog("onConnectionFailed: " + result.getErrorCode());
		// A failure only notifies the listeners; the ConnectionResult is logged and not acted on.
		notifyListeners(false);
	}

	private void notifyListeners(boolean success) {
		// The array is built on each call, so listeners set after setup are included; the per-call
		// listener always hears first, which is the order PlayGamesTest expects.
		for (GameHelperListener listener : new GameHelperListener[] { mListener, mPersistentListener }) {
			if (listener == null) {
				continue;
			}
			if (success) {
				listener.onSignInSucceeded();
			} else {
				listener.onSignInFailed();
			}
		}
	}

	private void debugLog(String message) {
		if (mDebugLog) {
			Log.d(TAG, message);
		}
	}
}
