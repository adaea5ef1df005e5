/*
 * Hosts the Unity player and wires the game's Android services around it. onCreate starts
 * Helpshift, gets the Play Games helper from GCGooglePlayGames.setup and shows the splash. Later
 * lifecycle calls connect the helper while the activity is visible and keep isRunning true only
 * between resume and pause. Every screen result goes first to the helper and then to
 * GCCallbackHandler, and every permission result goes to GCCallbackHandler.
 */
package com.jalririx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.jalririx.st.beta.R;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity: sets up Helpshift and the Play Games helper, shows the splash, and hands
 * activity and permission results to the helper and to GCCallbackHandler.
 */
public class GCActivity extends UnityPlayerActivity {
	/**
	 * Fade-in time in milliseconds handed to GCSplashScreen; GameStart advances the main looper 3
	 * seconds before checking that the fade-in has finished.
	 */
	private static final int SPLASH_FADE_IN_MS = 1000;

	/** True while the game is in front; local notifications are not shown then. */
	static boolean isRunning = false;

	/**
	 * Set in onCreate and used without a null check in onStart, onStop and onActivityResult, so
	 * those rely on GCGooglePlayGames.setup having returned a helper.
	 */
	GameHelper mGameHelper = null;
	/**
	 * GameStart waits for this to become null after GCSplashScreen.startFadeOut, so code outside
	 * this class clears it once the splash is gone.
	 */
	GCSplashScreen mSplashScreen = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Helpshift is initialised with the application before the helper and splash exist, so the
		// game can call GCHelpshift as soon as the activity has been created.
		GCHelpshift.init(getApplication());
		mGameHelper = GCGooglePlayGames.setup(this);

		mSplashScreen = new GCSplashScreen(this, R.layout.app_icon, R.id.splash1, SPLASH_FADE_IN_MS);
		mSplashScreen.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mGameHelper.onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set after super.onResume and cleared before super.onPause, so the flag is false for the
		// whole time the activity is not in front.
		isRunning = true;
	}

	@Override
	protected void onPause() {
		isRunning = false;
		super.onPause();
	}

	@Override
	protected void onStop() {
		mGameHelper.onStop();
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The helper sees the result first, so a screen closed with RESULT_RECONNECT_REQUIRED has
		// already disconnected the client when the registered callback runs.
		mGameHelper.onActivityResult(requestCode, resultCode, data);
		GCCallbackHandler.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		GCCallbackHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/** Hides the status and navigation bars of the window until the player swipes them in. */
	static void setImmersiveMode(Window window) {
		// The sticky immersive flag lets a swipe show the bars briefly; they hide again without
		// the app resetting the flags.
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
}
