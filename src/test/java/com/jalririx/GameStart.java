/*
 * Plays one whole session against GCActivity in a single test and prints a line after each step.
 * Each line starts with the number of the job it exercises, so the numbers do not appear in order:
 * job 3 comes after job 7, and job 8 comes after job 10. The steps share one activity, so earlier
 * steps set up later ones, for example the sign-in that the achievement and score calls need.
 */
package com.jalririx;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.helpshift.support.HSStorage;
import com.helpshift.support.util.Meta;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * The start: launches GCActivity as Android does and plays the game's C# side once for each job,
 * printing what comes back. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	@Test
	public void play() throws Exception {
		ActivityController<GCActivity> game = Game.start("ada.player@gmail.com");
		GCActivity act = game.get();
		ShadowActivity screen = shadowOf(act);
		// Records the state right after launch: the Unity current activity, whether the helper
		// signed in during start, and whether the splash is up.
		print("0 GCActivity started: current activity " + (UnityPlayer.currentActivity == act) + ", helper signed in " + act.mGameHelper.isSignedIn() + ", splash showing " + act.mSplashScreen.isShowing());

		// The persistent callback is set before signIn, so that sign-in prints both the per-call
		// line and the persistent line.
		Game.call(() -> GCGooglePlayGames.setPersistentSignInCallback((ok, id, name) -> print("1 persistent sign-in callback -> " + ok + " " + id + " " + name)));
		Game.call(() -> GCGooglePlayGames.signIn(true, (ok, id, name) -> print("1 signIn(implicit) -> " + ok + " " + id + " " + name)));
		Game.call(() -> GCGooglePlayGames.isSignedIn(signedIn -> print("2 isSignedIn -> " + signedIn)));
		// Called on the test thread, not through Game.call, because it returns its value instead
		// of taking a callback.
		print("2 isAutoLoginEnabled -> " + GCGooglePlayGames.isAutoLoginEnabled());

		Game.call(() -> GCGooglePlayGames.unlock("ach_first_win", ok -> print("4 unlock(ach_first_win) -> " + ok)));
		// setSteps to 40 and then increment by 60 bring the same achievement to 100 steps in
		// total.
		Game.call(() -> GCGooglePlayGames.setSteps("ach_collector", 40, ok -> print("4 setSteps(ach_collector, 40) -> " + ok)));
		Game.call(() -> GCGooglePlayGames.increment("ach_collector", 60, ok -> print("4 increment(ach_collector, 60) -> " + ok)));

		Game.call(() -> GCGooglePlayGames.showAchievements(ok -> print("5 showAchievements -> " + ok)));
		// The started intent is taken off the shadow's list, and receiveResult then feeds the
		// result to GCActivity.onActivityResult with its request code.
		Intent shown = screen.getNextStartedActivity();
		print("5 started " + shown.getAction());
		screen.receiveResult(shown, Activity.RESULT_OK, null);
		// settle runs anything the result callback posted before the next call.
		Game.settle();
		Game.call(() -> GCGooglePlayGames.showLeaderboard("lb_high_score", 2, true, ok -> print("6 showLeaderboard -> " + ok)));
		shown = screen.getNextStartedActivity();
		print("6 started " + shown.getAction() + " for " + shown.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
		// A cancelled screen is reported as false, which PlayGamesTest checks.
		screen.receiveResult(shown, Activity.RESULT_CANCELED, null);
		Game.settle();

		Game.call(() -> GCGooglePlayGames.submitScore("lb_high_score", 1200, ok -> print("7 submitScore(lb_high_score, 1200) -> " + ok)));
		Game.call(() -> GCGooglePlayGames.getScore("lb_high_score", 2, true, score -> print("7 getScore(lb_high_score) -> " + score)));
		// A leaderboard with no submitted score gives -1, per PlayGamesTest.
		Game.call(() -> GCGooglePlayGames.getScore("lb_fastest_lap", 2, true, score -> print("7 getScore(lb_fastest_lap) -> " + score)));

		// signOut(false, false) leaves the stored auto-login flag as it was, which the next line
		// prints.
		Game.call(() -> GCGooglePlayGames.signOut(false, false));
		Game.call(() -> GCGooglePlayGames.isSignedIn(signedIn -> print("3 signOut(false, false) -> signed in " + signedIn + ", auto-login " + GCGooglePlayGames.isAutoLoginEnabled())));
		Game.call(() -> GCGooglePlayGames.signIn(false, (ok, id, name) -> print("1 signIn(explicit) -> " + ok + " " + id + " " + name)));

		// Metadata and login are set before any screen opens, so the FAQ and conversation screens
		// both carry them.
		Game.call(() -> {
			GCHelpshift.hsSetMetadata("level", 12);
			GCHelpshift.hsSetMetadata("guild", "north");
			GCHelpshift.hsSetMetadata("tags", new String[] {"vip", "beta"});
			GCHelpshift.hsLogin("player-1", "Ada");
		});
		Game.call(GCHelpshift::hsShowFAQs);
		shown = screen.getNextStartedActivity();
		print("9 hsShowFAQs started " + shown.getComponent().getClassName() + " with metadata " + Meta.getCustomMeta());
		Game.call(() -> GCHelpshift.hsShowConversation("My save is gone"));
		shown = screen.getNextStartedActivity();
		print("10 hsShowConversation started " + shown.getComponent().getClassName() + " with prefill '" + new HSStorage(act).getConversationPrefillText() + "' and metadata " + Meta.getCustomMeta());
		// The token was handed to Helpshift during start, before any of the lines above.
		print("8 token held by Helpshift: " + new HSStorage(act).getDeviceToken());

		Game.call(() -> {
			GCNotificationService.scheduleNotification(60000, 7, "Energy full", "Come back and play");
			GCNotificationService.scheduleNotification(120000, 8, "Daily reward", "Your chest is ready");
		});
		AlarmManager alarms = act.getSystemService(AlarmManager.class);
		print("11 scheduled: " + act.getSharedPreferences(GCNotificationService.PREFS, 0).getAll().keySet() + ", alarms " + shadowOf(alarms).getScheduledAlarms().size());
		NotificationManager notifications = act.getSystemService(NotificationManager.class);
		// The game is still in front here, so the alarm's entry is dropped and nothing is posted.
		Game.fireNextAlarm(shadowOf(alarms));
		print("11 alarm fired while the game is in front: posted " + shadowOf(notifications).size() + ", entries left " + act.getSharedPreferences(GCNotificationService.PREFS, 0).getAll().keySet());
		// Pausing clears GCActivity.isRunning, so the second alarm posts its notification.
		game.pause();
		Game.fireNextAlarm(shadowOf(alarms));
		print("11 alarm fired with the game paused: posted " + shadowOf(notifications).getAllNotifications().stream().map(n -> n.extras.getString(Notification.EXTRA_TITLE)).collect(Collectors.toList()) + ", entries left " + act.getSharedPreferences(GCNotificationService.PREFS, 0).getAll().keySet());
		game.resume();
		Game.call(() -> GCNotificationService.scheduleNotification(60000, 9, "Energy full", "Come back and play"));
		// Cancelling id 9 removes its stored entry and its alarm, leaving the counts printed next.
		Game.call(() -> GCNotificationService.cancelNotification(9));
		print("12 cancelNotification(9): entries " + act.getSharedPreferences(GCNotificationService.PREFS, 0).getAll().keySet() + ", alarms " + shadowOf(alarms).getScheduledAlarms().size() + ", posted " + shadowOf(notifications).size());
		Game.call(() -> {
			GCNotificationService.scheduleNotification(60000, 10, "Energy full", "Come back and play");
			GCNotificationService.cancelAllNotifications();
		});
		print("12 cancelAllNotifications: entries " + act.getSharedPreferences(GCNotificationService.PREFS, 0).getAll().keySet() + ", alarms " + shadowOf(alarms).getScheduledAlarms().size() + ", posted " + shadowOf(notifications).size());

		String[] wanted = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
		Game.call(() -> GCPermissionQuery.requestPermissions(wanted, result -> print("13 permissions result -> " + Arrays.toString(result.permissions) + " " + Arrays.toString(result.grantResults))));
		ShadowActivity.PermissionsRequest request = screen.getLastRequestedPermission();
		print("13 system asked for " + Arrays.toString(request.requestedPermissions));
		// The shadow grant changes what checkPermission sees; the grant array below only reaches
		// the callback.
		shadowOf(act.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// Calls the activity directly, as the system would after the dialog, with the code the
		// request was made under.
		act.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		print("13 checkPermission(CAMERA) -> " + GCPermissionQuery.checkPermission(Manifest.permission.CAMERA) + ", (RECORD_AUDIO) -> " + GCPermissionQuery.checkPermission(Manifest.permission.RECORD_AUDIO));

		Game.call(() -> GCRegistrationIntentService.getToken(act, token -> print("14 getToken -> " + token)));
		Game.call(() -> GCRegistrationIntentService.getCachedToken(token -> print("14 getCachedToken -> " + token)));

		act.getSharedPreferences("com.google.android.gms.iid", 0).edit().clear().commit(); // Play services gives the app a new instance
		// The listener service reacts to the token refresh by starting the registration service,
		// whose intent is taken from the shadow application.
		Robolectric.buildService(GCInstanceIDListenerService.class, new Intent("com.google.android.gms.iid.InstanceID")).create().startCommand(0, 1);
		Intent registration = shadowOf(act.getApplication()).getNextStartedService();
		print("15 onTokenRefresh started " + registration.getComponent().getShortClassName());
		// handleIntent runs the intent service's work on this thread, so the new token is fetched
		// before settle.
		Robolectric.buildIntentService(GCRegistrationIntentService.class, registration).create().handleIntent();
		Game.settle();
		Game.call(() -> GCRegistrationIntentService.getCachedToken(token -> print("15 new token " + token + ", held by Helpshift: " + new HSStorage(act).getDeviceToken())));

		// Three seconds covers the 1000 ms fade-in.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		print("16 splash faded in, showing " + act.mSplashScreen.isShowing());
		// A reference is kept because the activity's field becomes null once the fade-out has
		// finished.
		GCSplashScreen splash = act.mSplashScreen;
		Game.call(() -> GCSplashScreen.startFadeOut(500));
		Game.waitForSplashToGo(act, 3000);
		print("16 startFadeOut(500): splash showing " + splash.isShowing() + ", GCActivity.mSplashScreen " + act.mSplashScreen);
	}

	private static void print(String line) {
		System.out.println(line);
	}
}
