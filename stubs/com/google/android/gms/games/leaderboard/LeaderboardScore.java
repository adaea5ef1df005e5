// Stand-in for Google Play Games leaderboards (not served): a player's score.
package com.google.android.gms.games.leaderboard;

public final class LeaderboardScore {
	private final long mRawScore;

	LeaderboardScore(long rawScore) {
		mRawScore = rawScore;
	}

	public long getRawScore() {
		return mRawScore;
	}
}
