// Stand-in for Google Play Games leaderboards (not served, and a game's server). Each leaderboard
// keeps the player's best score; time span and collection only travel in the screen's intent.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

public final class Leaderboards {
	public static final class SubmitScoreResult {
		public Status getStatus() {
			return new Status(GamesStatusCodes.STATUS_OK);
		}
	}

	public static final class LoadPlayerScoreResult {
		private final LeaderboardScore mScore;

		LoadPlayerScoreResult(LeaderboardScore score) {
			mScore = score;
		}

		public Status getStatus() {
			return new Status(GamesStatusCodes.STATUS_OK);
		}

		public LeaderboardScore getScore() {
			return mScore;
		}
	}

	public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String id, long score) {
		SharedPreferences data = Games.playerData(client);
		// The higher score is always kept here, unlike Play Games, where a leaderboard can be set
		// so that a lower score is better.
		data.edit().putLong("leaderboard." + id, Math.max(score, data.getLong("leaderboard." + id, Long.MIN_VALUE))).apply();
		return new PendingResult<>(new SubmitScoreResult());
	}

	public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String id, int timeSpan, int collection) {
		SharedPreferences data = Games.playerData(client);
		LeaderboardScore score = data.contains("leaderboard." + id) ? new LeaderboardScore(data.getLong("leaderboard." + id, 0)) : null;
		return new PendingResult<>(new LoadPlayerScoreResult(score));
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String id, int timeSpan, int collection) {
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
				.putExtra("com.google.android.gms.games.LEADERBOARD_ID", id)
				.putExtra("com.google.android.gms.games.LEADERBOARD_TIME_SPAN", timeSpan)
				.putExtra("com.google.android.gms.games.LEADERBOARD_COLLECTION", collection);
	}
}
