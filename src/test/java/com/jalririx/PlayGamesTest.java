/*
 * Checks the Play Games bridge against a signed-in or accountless device: sign-in reports and the
 * auto-login flag, sign-out that survives a restart, achievements, screens routed by request code,
 * and scores per leaderboard. Each call runs through Game.call, so callbacks have already run when
 * the asserts are reached.
 */
package com.jalririx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
	private final List<Object> results = new ArrayList<>();

	private void signIn(boolean implicit) throws Exception {
		Game.call(() -> GCGooglePlayGames.signIn(implicit, (ok, id, name) -> results.add(ok + " " + id + " " + name)));
	}

	/**
	 * Written straight into the preferences before Game.start, so the sign-in attempt during start
	 * reads it.
	 */
	private static void setAutoLogin(boolean on) {
		RuntimeEnvironment.getApplication().getSharedPreferences(GCGooglePlayGames.PREFS, 0).edit().putBoolean(GCGooglePlayGames.AUTOLOGIN, on).commit();
	}

	@Test
	public void signInReportsThePlayerToTheCallAndThePersistentCallback() throws Exception {
		setAutoLogin(false);
		Game.start("ada.player@gmail.com");
		Game.call(() -> GCGooglePlayGames.setPersistentSignInCallback((ok, id, name) -> results.add("persistent " + ok + " " + name)));
		signIn(false);
		assertEquals(2, results.size());
		// The id is a "g" followed by word characters, and the name is the account's local part.
		assertTrue(results.get(0).toString().matches("true g\\w+ ada\\.player"));
		assertEquals("persistent true ada.player", results.get(1));
	}

	@Test
	public void failedSignInReportsEmptyStringsAndTurnsAutoLoginOff() throws Exception {
		Game.start(null);
		signIn(false);
		// A failure reports false with an empty id and an empty name, hence two spaces in the
		// string.
		assertEquals(List.of("false  "), results);
		assertFalse(GCGooglePlayGames.isAutoLoginEnabled());
	}

	@Test
	public void implicitSignInDecidesOnTheFlagReadBeforeItIsWritten() throws Exception {
		setAutoLogin(false);
		GCActivity act = Game.start("ada.player@gmail.com").get();
		// With the flag off, an implicit sign-in fails but switches the flag on, so the second
		// implicit sign-in connects.
		signIn(true);
		assertEquals(List.of("false  "), results);
		assertFalse(act.mGameHelper.isSignedIn());
		assertTrue(GCGooglePlayGames.isAutoLoginEnabled());
		signIn(true);
		assertTrue(act.mGameHelper.isSignedIn());
	}

	@Test
	public void isSignedInFollowsTheHelperAndAutoLoginIsOnUntilWritten() throws Exception {
		// With no flag stored, auto-login counts as on, so start signs the account in.
		assertTrue(Game.start("ada.player@gmail.com").get().mGameHelper.isSignedIn());
		assertTrue(GCGooglePlayGames.isAutoLoginEnabled());
		Game.call(() -> GCGooglePlayGames.isSignedIn(results::add));
		Game.call(() -> GCGooglePlayGames.signOut(false, false));
		Game.call(() -> GCGooglePlayGames.isSignedIn(results::add));
		assertEquals(List.of(true, false), results);
	}

	@Test
	public void signOutLastsAndWritesTheFlagOnlyWhenAsked() throws Exception {
		ActivityController<GCActivity> game = Game.start("ada.player@gmail.com");
		Game.call(() -> GCGooglePlayGames.signOut(false, false));
		// A full pause, stop, restart cycle does not sign the player back in, because signOut
		// cleared the helper's connect-on-start flag.
		game.pause().stop().restart().start().resume();
		assertFalse(game.get().mGameHelper.isSignedIn());
		assertTrue(GCGooglePlayGames.isAutoLoginEnabled());
		Game.call(() -> GCGooglePlayGames.signOut(true, false));
		assertFalse(GCGooglePlayGames.isAutoLoginEnabled());
	}

	@Test
	public void achievementsSucceedOnUnlockAndOnEachStepThatCounts() throws Exception {
		Game.start("ada.player@gmail.com");
		Game.call(() -> GCGooglePlayGames.unlock("ach_first_win", results::add));
		Game.call(() -> GCGooglePlayGames.setSteps("ach_collector", 40, results::add));
		Game.call(() -> GCGooglePlayGames.increment("ach_collector", 60, results::add));
		Game.call(() -> GCGooglePlayGames.signOut(false, false));
		Game.call(() -> GCGooglePlayGames.unlock("ach_first_win", results::add));
		// Achievement calls after sign-out report false.
		assertEquals(List.of(true, true, true, false), results);
	}

	@Test
	public void achievementsScreenReportsResultOk() throws Exception {
		GCActivity act = Game.start("ada.player@gmail.com").get();
		Game.call(() -> GCGooglePlayGames.showAchievements(results::add));
		ShadowActivity.IntentForResult screen = shadowOf(act).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", screen.intent.getAction());
		shadowOf(act).receiveResult(screen.intent, Activity.RESULT_OK, null);
		assertEquals(List.of(true), results);
	}

	@Test
	public void screenClosedWithReconnectRequiredSignsTheHelperOut() throws Exception {
		GCActivity act = Game.start("ada.player@gmail.com").get();
		Game.call(() -> GCGooglePlayGames.showAchievements(results::add));
		// RESULT_RECONNECT_REQUIRED makes the screen callback report false and leaves the helper
		// disconnected.
		shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), GameHelper.RESULT_RECONNECT_REQUIRED, null);
		assertEquals(List.of(false), results);
		assertFalse(act.mGameHelper.isSignedIn());
	}

	@Test
	public void eachScreenResultReachesTheCallbackOfItsRequestCode() throws Exception {
		GCActivity act = Game.start("ada.player@gmail.com").get();
		Game.call(() -> GCGooglePlayGames.showLeaderboard("lb_high_score", 2, true, ok -> results.add("leaderboard " + ok)));
		Game.call(() -> GCGooglePlayGames.showAchievements(ok -> results.add("achievements " + ok)));
		Intent achievements = shadowOf(act).getNextStartedActivityForResult().intent; // the latest first
		Intent leaderboard = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals("lb_high_score", leaderboard.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
		// The results are delivered in the reverse order of the requests, and each still reaches
		// the callback of its own request code.
		shadowOf(act).receiveResult(achievements, Activity.RESULT_OK, null);
		shadowOf(act).receiveResult(leaderboard, Activity.RESULT_CANCELED, null);
		assertEquals(List.of("achievements true", "leaderboard false"), results);
	}

	@Test
	public void scoresAreStoredPerLeaderboardAndReadBack() throws Exception {
		Game.start("ada.player@gmail.com");
		Game.call(() -> GCGooglePlayGames.submitScore("lb_high_score", 1200, results::add));
		Game.call(() -> GCGooglePlayGames.getScore("lb_high_score", 2, true, results::add));
		Game.call(() -> GCGooglePlayGames.getScore("lb_fastest_lap", 2, true, results::add));
		Game.call(() -> GCGooglePlayGames.signOut(false, false));
		Game.call(() -> GCGooglePlayGames.submitScore("lb_high_score", 1300, results::add));
		Game.call(() -> GCGooglePlayGames.getScore("lb_high_score", 2, true, results::add));
		// A leaderboard with no score and any score read while signed out both give -1, and a
		// submit while signed out gives false.
		assertEquals(List.of(true, 1200L, -1L, false, -1L), results);
	}
}
