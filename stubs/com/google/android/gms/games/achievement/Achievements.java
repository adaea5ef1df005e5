// Stand-in for Google Play Games achievements (not served, and a game's server). Every
// achievement counts TOTAL_STEPS steps: unlock completes it (STATUS_OK); steps only grow, and the
// call that reaches the total answers STATUS_ACHIEVEMENT_UNLOCKED, any other STATUS_OK.
package com.google.android.gms.games.achievement;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

public final class Achievements {
	/**
	 * Every achievement shares one total here, unlike Play Games, where each incremental
	 * achievement has its own total steps set for the game.
	 */
	public static final int TOTAL_STEPS = 100;

	public static final class UpdateAchievementResult {
		private final Status mStatus;

		UpdateAchievementResult(int statusCode) {
			mStatus = new Status(statusCode);
		}

		public Status getStatus() {
			return mStatus;
		}
	}

	public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
		Games.playerData(client).edit().putInt("achievement." + id, TOTAL_STEPS).apply();
		return new PendingResult<>(new UpdateAchievementResult(GamesStatusCodes.STATUS_OK));
	}

	public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps) {
		return updateSteps(client, id, numSteps, false);
	}

	public PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int numSteps) {
		return updateSteps(client, id, numSteps, true);
	}

	private PendingResult<UpdateAchievementResult> updateSteps(GoogleApiClient client, String id, int numSteps, boolean add) {
		SharedPreferences data = Games.playerData(client);
		int before = data.getInt("achievement." + id, 0);
		int after = Math.min(TOTAL_STEPS, Math.max(before, add ? before + numSteps : numSteps));
		data.edit().putInt("achievement." + id, after).apply();
		boolean unlockedNow = before < TOTAL_STEPS && after == TOTAL_STEPS;
		return new PendingResult<>(new UpdateAchievementResult(unlockedNow ? GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED : GamesStatusCodes.STATUS_OK));
	}

	public Intent getAchievementsIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}
}
