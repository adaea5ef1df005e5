/*
 * Bridges calls from Unity to Google Play Games through the GameHelper kept in the current
 * GCActivity's mGameHelper field. Each operation casts UnityPlayer.currentActivity to GCActivity,
 * moves onto the UI thread, and checks that the helper exists and is signed in; if not, it reports
 * failure at once (false, or -1 for scores). Service replies come back through ResultCallback
 * objects and are reduced to one boolean or long. The achievements and leaderboard screens are
 * started with request codes from GCCallbackHandler, so their activity results reach the small
 * callback classes here. A SharedPreferences flag decides whether the helper connects on start: a
 * failed sign-in clears it, signIn sets it, and signOut can set it either way.
 */
package com.jalririx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.unity3d.player.UnityPlayer;

public class GCGooglePlayGames {
	private static final String TAG = "GCGooglePlayGames";
	/**
	 * The preference file and key are shared by setup, the sign-in methods and SignInCallback. The
	 * flag reads as true when it was never written, so a fresh install tries to connect on start.
	 */
	public static final String PREFS = "GPGS";
	public static final String AUTOLOGIN = "autologin";
	
	/**
	 * These four holder classes only carry the interfaces Unity implements. The screen callbacks
	 * and SignInCallback below add behaviour.
	 */
	public static class IsSignedInCallback {
		public interface Interface {
			public void result(boolean signedIn);
		}
	}
	
	public static class UnlockAchievementCallback {
		public interface Interface {
			public void result(boolean success);
		}
	}
	
	public static class GetScoreCallback {
		public interface Interface {
			public void result(long score);
		}
	}

	public static class SubmitScoreCallback {
		public interface Interface {
			public void result(boolean success);
		}
	}
	
	/**
	 * Registered through GCCallbackHandler by showAchievements. It reports success only for
	 * RESULT_OK, so a cancelled screen or any other result code reports false.
	 */
	public static class ShowAchievementsCallback extends GCCallbackHandler.Callback {
		public interface Interface {
			public void result(boolean success);
		}
		
		private Interface mInterface;
		
		ShowAchievementsCallback(Interface callback) {
			mInterface = callback;
		}
		
		@Override
		boolean onActivityResult(int resultCode, Intent data) {
			mInterface.result(resultCode == Activity.RESULT_OK);
			return true;
		}
	}

	/**
	 * Registered by showLeaderboard. It uses the same RESULT_OK-only rule as
	 * ShowAchievementsCallback.
	 */
	public static class ShowLeaderboardCallback extends GCCallbackHandler.Callback {
		public interface Interface {
			public void result(boolean success);
		}
		
		private Interface mInterface;
		
		ShowLeaderboardCallback(Interface callback) {
			mInterface = callback;
		}
		
		@Override
		boolean onActivityResult(int resultCode, Intent data) {
			mInterface.result(resultCode == Activity.RESULT_OK);
			return true;
		}
	}

	/**
	 * Adapts GameHelper listener events to the Unity interface. signIn installs a fresh instance
	 * on each call, and setPersistentSignInCallback installs one as the persistent listener. With
	 * a null interface, both events only log, so the auto-login flag is not touched either.
	 */
	public static class SignInCallback implements GameHelper.GameHelperListener {
		public interface Interface {
			public void result(boolean success, String playerId, String playerName);
		}
		
		private Interface mInterface;
		
		SignInCallback(Interface callback) {
			mInterface = callback;
		}
		
		@Override
		public void onSignInFailed() {
			Log.d(TAG, "onSignInFailed");
			if (mInterface != null) {
				// Disable auto-login after a failed sign-in.
				Activity act = UnityPlayer.currentActivity;
				SharedPreferences prefs = act.getApplicationContext().getSharedPreferences(GCGooglePlayGames.PREFS, Context.MODE_PRIVATE);
				// Writing false makes the next setup pass false to setConnectOnStart. The app then
				// stops connecting by itself until signIn writes true again.
				prefs.edit().putBoolean(GCGooglePlayGames.AUTOLOGIN, false).apply();
	
				mInterface.result(false, "", "");
			}
		}

		@Override
		public void onSignInSucceeded() {
			Log.d(TAG, "onSignInSucceeded");
			// This assumes the current Unity activity is a GCActivity; any other activity type
			// makes the cast throw.
			GCActivity act = (GCActivity) UnityPlayer.currentActivity;
			GameHelper gameHelper = act.mGameHelper;
			if (mInterface != null) {
				if (gameHelper != null && gameHelper.isSignedIn()) {
					Player player = Games.Players.getCurrentPlayer(gameHelper.getApiClient());
					if (player != null) {
						mInterface.result(true, player.getPlayerId(), player.getDisplayName());
						return;
					}
				}
				// A success event without a readable current player counts as failure. Signing out
				// keeps the helper's state consistent with the false result sent next.
				if (gameHelper != null) {
					gameHelper.signOut();
				}
				
				mInterface.result(false, "", "");
			}
		}
	}

	/**
	 * Builds a GameHelper for the games client only. isAutoLoginEnabled is read once here, so the
	 * stored flag at creation time decides whether this helper connects when the activity starts.
	 */
	public static GameHelper setup(GCActivity act) {
		// create the helper for the games client
	    GameHelper gameHelper = new GameHelper(act, GameHelper.CLIENT_GAMES);

	    // don't show the connecting popup
	    gameHelper.setGamesApiOptions(Games.GamesOptions.builder().setShowConnectingPopup(false).build());
	    // No listener is passed at setup. Sign-in events reach Unity only after signIn or
	    // setPersistentSignInCallback attaches a SignInCallback.
	    gameHelper.setup(null);
  
	    gameHelper.setConnectOnStart(isAutoLoginEnabled());
	    gameHelper.setMaxAutoSignInAttempts(0);
	    gameHelper.enableDebugLog(false);
	    return gameHelper;
	}
	
	
	/**
	 * The answer is delivered on the UI thread, never synchronously. It is false when the helper
	 * has not been created.
	 */
	public static void isSignedIn(final IsSignedInCallback.Interface callback) {
		final GCActivity act = (GCActivity) UnityPlayer.currentActivity;
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			    callback.result(act.mGameHelper != null ? act.mGameHelper.isSignedIn() : false);
			}
		});
	}

	/**
	 * The default is true, matching the default read by signIn.
	 */
	public static boolean isAutoLoginEnabled() {
		Activity act = UnityPlayer.currentActivity;
		boolean result = act.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(AUTOLOGIN, true);
		Log.d(TAG, "isAutoLoginEnabled: " + result);
		return result;
	}
	
	/**
	 * Does nothing when mGameHelper is still null, so it has to run after the activity holds its
	 * helper.
	 */
	public static void setPersistentSignInCallback(final SignInCallback.Interface callback) {
		final GCActivity act = (GCActivity) UnityPlayer.currentActivity;
		GameHelper gameHelper = act.mGameHelper;
		if (gameHelper != null) {
			gameHelper.setPersistentListener(new SignInCallback(callback));
		}
	}

	/**
	 * With implicitLogin true, a sign-in flow starts only if auto-login was enabled and the player
	 * is not signed in; otherwise the current state is reported at once. For example, autoLogin
	 * false and signed out gives result(false, "", "") with no UI. With implicitLogin false, a
	 * user-initiated sign-in always starts.
	 */
	public static void signIn(final boolean implicitLogin, final SignInCallback.Interface callback) {
		final GCActivity act = (GCActivity) UnityPlayer.currentActivity;

	    // Read the stored auto-login state, then enable auto-login for the next start.
		SharedPreferences prefs = act.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// The old value is read before the write below, so the implicit path sees the state from
		// before this call. The write re-enables auto-login whatever the outcome, and a later
		// failure clears it again through SignInCallback.
		boolean autoLogin = prefs.getBoolean(AUTOLOGIN, true);
		prefs.edit().putBoolean(AUTOLOGIN, true).apply();
		
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameHelper gameHelper = act.mGameHelper;
				// When the helper is missing, neither a sign-in flow nor the callback happens.
				if (gameHelper != null) {
					// Route sign-in events to this call's callback.
				    boolean signedIn = gameHelper.isSignedIn();
				    gameHelper.setListener(new SignInCallback(callback));
				    
				    if (implicitLogin) {
				    	// Login implicitly
				    	if (autoLogin && !signedIn) {
				    		gameHelper.beginUserInitiatedSignIn();
						} else {
							// Report the current state; sign out if no player is available.
							String playerId = "";
							String playerName = "";
							if (signedIn) {
								Player player = Games.Players.getCurrentPlayer(gameHelper.getApiClient());
								if (player != null) {
									playerId = player.getPlayerId();
									playerName = player.getDisplayName();
								} else {
									gameHelper.signOut();
									signedIn = false;
								}
							}
							callback.result(signedIn, playerId, playerName);
						}
				    } else {
				    	// Login explicitly
				    	gameHelper.beginUserInitiatedSignIn();
				    }
				}
			}
		});
	}
	
	
	/**
	 * The preference is written synchronously, before the sign-out queued on the UI thread. For
	 * example, signOut(true, false) stops the next start from connecting, while signOut(false, x)
	 * leaves the stored flag as it is.
	 */
	public static void signOut(final boolean setAutoLoginStatus, final boolean autoLoginStatus) {
		final GCActivity act = (GCActivity) UnityPlayer.currentActivity;

		if (setAutoLoginStatus) {
			UnityPlayer.currentActivity.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(AUTOLOGIN, autoLoginStatus).apply();
		}
		
	    act.runOnUiThread(new Runnable() {
	    	public void run() {
				GameHelper gameHelper = act.mGameHelper;
				// Signing out is skipped when the player is not signed in, so repeated calls are
				// harmless.
				if (gameHelper != null && gameHelper.isSignedIn()) {
					gameHelper.signOut();
				}
	    	}
	    });
	}

	
	/**
	 * Unlocks the achievement id through unlockImmediate. The callback runs later from the service
	 * reply, or on the UI thread right away with false when nobody is signed in.
	 */
	public static void unlock(final String id, final UnlockAchievementCallback.Interface callback) {
		final GCActivity act = (GCActivity) UnityPlayer.currentActivity;
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameHelper gameHelper = act.mGameHelper;
				if (gameHelper != null && gameHelper.isSignedIn()) {
					Games.Achievements.unlockImmediate(gameHelper.getApiClient(), id).setResultCallback(
							new ResultCallback<Achievements.UpdateAchievementResult>(){
	
						@Override
						public void onResult(@NonNull Achievements.UpdateAchievementResult updateAchievementResult) {
							int status = updateAchievementResult.getStatus().getStatusCode();
							// An unlocked achievement and STATUS_OK both count as success; any
							// other code reports false.
							callback.result(status == GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED || status == GamesStatusCodes.STATUS_OK);
						}
					});
				} else {
					callback.result(false);
				}
			}
		});
	}
	
	
	/**
	 * Sets the achievement's completed steps to numSteps through setStepsImmediate. The status is
	 * mapped to a boolean the same way as in unlock.
	 */
	public static void setSteps( final String id, final int numSteps, final UnlockAchievementCallback.Interface callback) {
		final GCActivity act = (GCActivity) UnityPlayer.currentActivity;
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameHelper gameHelper = act.mGameHelper;
				if (gameHelper != null && gameHelper.isSignedIn()) {
					Games.Achievements.setStepsImmediate(gameHelper.getApiClient(), id, numSteps).setResultCallback(
							new ResultCallback<Achievements.UpdateAchievementResult>(){
	
						@Override
						public void onResult(@NonNull Achievements.UpdateAchievementResult updateAchievementResult) {
							int status = updateAchievementResult.getStatus().getStatusCode();
							callback.result(status == GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED || status == GamesStatusCodes.STATUS_OK);
						}
					});
				} else {
					callback.result(false);
				}
			}
		});
	}
	
	
	/**
	 * Adds incrementAmount steps to the achievement through incrementImmediate. The success
	 * mapping and not-signed-in handling match unlock.
	 */
	public static void increment(final String id, final int incrementAmount, final UnlockAchievementCallback.Interface callback) {
		final GCActivity act = (GCActivity) UnityPlayer.currentActivity;
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameHelper gameHelper = act.mGameHelper;
				if (gameHelper != null && gameHelper.isSignedIn()) {
					Games.Achievements.incrementImmediate(gameHelper.getApiClient(), id, incrementAmount).setResultCallback(
							new ResultCallback<Achievements.UpdateAchievementResult>(){
	
						@Override
						public void onResult(@NonNull Achievements.UpdateAchievementResult updateAchievementResult) {
							int status = updateAchievementResult.getStatus().getStatusCode();
							callback.result(status == GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED || status == GamesStatusCodes.STATUS_OK);
						}
					});
				} else {
					callback.result(false);
				}
			}
		});
	}
	
	
	/**
	 * When signed in, the result arrives only after the achievements screen closes, through the
	 * request code GCCallbackHandler assigned to the new ShowAchievementsCallback. When not signed
	 * in, false is reported right away.
	 */
	public static void showAchievements(final ShowAchievementsCallback.Interface callback) {
		final GCActivity act = (GCActivity) UnityPlayer.currentActivity;
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameHelper gameHelper = act.mGameHelper;
				if (gameHelper != null && gameHelper.isSignedIn()) {
					Intent intent = Games.Achievements.getAchievementsIntent(gameHelper.getApiClient());
					int requestCode = GCCallbackHandler.getRequestCode(new ShowAchievementsCallback(callback));
					UnityPlayer.currentActivity.startActivityForResult(intent, requestCode);
				} else {
					callback.result(false);
				}
			}
		});
	}
	

	public static void showLeaderboard(final String id, final int timeSpan, final boolean showSocial, final ShowLeaderboardCallback.Interface callback) {
		final GCActivity act = (GCActivity) UnityPlayer.currentActivity;
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameHelper gameHelper = act.mGameHelper;
				if (gameHelper != null && gameHelper.isSignedIn()) {
					// timeSpan is passed through unchanged. showSocial picks collection 1 (social)
					// or 0 (public), following the LeaderboardVariant numbering.
					Intent intent = Games.Leaderboards.getLeaderboardIntent(gameHelper.getApiClient(), id, timeSpan, showSocial ? 1 : 0);
					int requestCode = GCCallbackHandler.getRequestCode(new ShowLeaderboardCallback(callback));
					UnityPlayer.currentActivity.startActivityForResult(intent, requestCode);
				} else {
					callback.result(false);
				}
			}
		});
	}

	
	/**
	 * Reads the signed-in player's raw score on leaderboard id for the given span and collection.
	 * -1 stands for no helper, not signed in, a non-OK status, or no score entry.
	 */
	public static void getScore(final String id, final int timeSpan, final boolean showSocial, final GetScoreCallback.Interface callback) {
		final GCActivity act = (GCActivity) UnityPlayer.currentActivity;
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameHelper gameHelper = act.mGameHelper;
				if (gameHelper != null && gameHelper.isSignedIn()) {
					PendingResult<Leaderboards.LoadPlayerScoreResult> result = Games.Leaderboards.loadCurrentPlayerLeaderboardScore(gameHelper.getApiClient(), id, timeSpan, showSocial ? 1 : 0);
					result.setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
						@Override
	                	public void onResult(@NonNull Leaderboards.LoadPlayerScoreResult result) {
							// A null score with STATUS_OK means the player has no entry for this
							// span and collection, and it also reports -1.
							if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK && result.getScore() != null) {
								callback.result(result.getScore().getRawScore());
							} else {
								callback.result(-1);
							}
	                	}
					});
				} else {
					callback.result(-1);
				}
			}
		});
	}
	

	/**
	 * Submits score through submitScoreImmediate. Only STATUS_OK counts as success, so any other
	 * code reports false.
	 */
	public static void submitScore(final String id, final long score, final SubmitScoreCallback.Interface callback) {
		final GCActivity act = (GCActivity) UnityPlayer.currentActivity;
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameHelper gameHelper = act.mGameHelper;
				if (gameHelper != null && gameHelper.isSignedIn()) {
					PendingResult<Leaderboards.SubmitScoreResult> result = Games.Leaderboards.submitScoreImmediate(gameHelper.getApiClient(), id, score);
					result.setResultCallback(new ResultCallback<Leaderboards.SubmitScoreResult>() {
						@Override
						public void onResult(@NonNull Leaderboards.SubmitScoreResult result) {
							callback.result(result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK);
						}
					});
				} else {
					callback.result(false);
				}
			}
		});
	}
}
