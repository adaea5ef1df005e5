/*
 * Robolectric checks of start-up. Normally the activity becomes Unity's current one, Helpshift
 * gets its settings, the games helper signs in and the splash shows its first image. A stored
 * auto-login of false leaves the helper built but signed out, and missing manifest metadata must
 * still leave a helper built.
 */
package com.jalririx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.helpshift.model.AppInfoModel;
import com.helpshift.model.InfoModelFactory;
import com.jalririx.st.beta.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void gameStartsWithHelpshiftSignInAndSplash() throws Exception {
		GCActivity act = Game.start("ada.player@gmail.com").get();
		assertSame(act, UnityPlayer.currentActivity);

		AppInfoModel helpshift = InfoModelFactory.getInstance().appInfoModel;
		assertEquals("0123456789abcdef0123456789abcdef", helpshift.getApiKey());
		assertEquals("placeholder.helpshift.com", helpshift.getDomainName());

		assertTrue(act.mGameHelper.isSignedIn());

		// getLatestDialog returns the last dialog shown, so this also fails if any dialog opened
		// after the splash.
		assertSame(act.mSplashScreen, ShadowDialog.getLatestDialog());
		assertTrue(act.mSplashScreen.isShowing());
		ImageView image = act.mSplashScreen.findViewById(R.id.splash1);
		assertEquals(R.drawable.splash1, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void helperDoesNotConnectOnStartWithAutoLoginOff() throws Exception {
		// commit stores the value synchronously, so auto-login is already off before Game.start
		// runs.
		RuntimeEnvironment.getApplication().getSharedPreferences(GCGooglePlayGames.PREFS, 0).edit().putBoolean(GCGooglePlayGames.AUTOLOGIN, false).commit();
		GCActivity act = Game.start("ada.player@gmail.com").get();
		assertNotNull(act.mGameHelper);
		assertFalse(act.mGameHelper.isSignedIn());
	}

	@Test
	public void gameStartsWithoutHelpshiftWhenTheManifestHasNoMetaData() throws Exception {
		// This removes the app's metadata from Robolectric's package info before start-up, which
		// must still build the games helper.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.jalririx.st.beta").applicationInfo.metaData = null;
		assertNotNull(Game.start(null).get().mGameHelper);
	}
}
