// Stand-in for Google Play Games services (not served, and a game's server that is not here).
// Each player's achievements and scores are kept in this device's preferences, under the player.
package com.google.android.gms.games;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {
	public static final Api<GamesOptions> API = new Api<>();
	public static final Players Players = new Players();
	public static final Achievements Achievements = new Achievements();
	public static final Leaderboards Leaderboards = new Leaderboards();

	public static final class GamesOptions {
		public static Builder builder() {
			return new Builder();
		}

		public static final class Builder {
			/**
			 * The flag is ignored here, unlike Play Games, where it decides whether a popup shows
			 * while connecting.
			 */
			public Builder setShowConnectingPopup(boolean showConnectingPopup) {
				return this;
			}

			public GamesOptions build() {
				return new GamesOptions();
			}
		}
	}

	/** The signed-in player's records on the stand-in server. */
	public static SharedPreferences playerData(GoogleApiClient client) {
		String playerId = Players.getCurrentPlayer(client).getPlayerId();
		return client.getContext().getSharedPreferences("games." + playerId, Context.MODE_PRIVATE);
	}
}
