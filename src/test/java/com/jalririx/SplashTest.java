/*
 * Robolectric checks of the splash dialog's lifetime. Each test starts the game, runs three
 * seconds of the main looper's clock, waits, and confirms the splash still shows. It then expects
 * the splash dismissed and cleared from the activity, once after startFadeOut(500) and once with
 * no call at all.
 */
package com.jalririx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	private GCActivity act;
	/**
	 * Keeping the dialog here lets it still be checked after the activity's mSplashScreen turns
	 * null.
	 */
	private GCSplashScreen splash;

	/** Starts the game, runs the splash's fade-in, then checks it still shows after ms of real time. */
	private void fadeInAndWait(long ms) throws Exception {
		act = Game.start(null).get();
		splash = act.mSplashScreen;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Game.waitForSplashToGo(act, ms);
		assertTrue(splash.isShowing());
	}

	@Test
	public void fadeOutWaitsForStartFadeOutThenDismisses() throws Exception {
		fadeInAndWait(1000);
		Game.call(() -> GCSplashScreen.startFadeOut(500));
		Game.waitForSplashToGo(act, 3000);
		assertNull(act.mSplashScreen);
		assertFalse(splash.isShowing());
	}

	@Test
	public void fadesOutByItselfAfterTenSeconds() throws Exception {
		fadeInAndWait(9000);
		Game.waitForSplashToGo(act, 3000);
		assertNull(act.mSplashScreen);
		assertFalse(splash.isShowing());
	}
}
