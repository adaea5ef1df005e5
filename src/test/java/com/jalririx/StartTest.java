package com.jalririx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void gameStarts() {
		GCActivity act = Robolectric.setupActivity(GCActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(act, UnityPlayer.currentActivity);
		assertNotNull(act.mGameHelper);
		assertTrue(act.mSplashScreen.isShowing());
	}
}
