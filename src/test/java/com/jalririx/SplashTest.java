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
	@Test
	public void fadeOutWaitsForStartFadeOutThenDismisses() throws Exception {
		GCActivity act = Game.start(null).get();
		GCSplashScreen splash = act.mSplashScreen;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Game.waitForSplashToGo(act, 1000);
		assertTrue(splash.isShowing());
		Game.call(() -> GCSplashScreen.startFadeOut(500));
		Game.waitForSplashToGo(act, 3000);
		assertNull(act.mSplashScreen);
		assertFalse(splash.isShowing());
	}

	@Test
	public void fadesOutByItselfAfterTenSeconds() throws Exception {
		GCActivity act = Game.start(null).get();
		GCSplashScreen splash = act.mSplashScreen;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Game.waitForSplashToGo(act, 9000);
		assertTrue(splash.isShowing());
		Game.waitForSplashToGo(act, 3000);
		assertNull(act.mSplashScreen);
		assertFalse(splash.isShowing());
	}
}
