// Stand-in for Google Play Games services (not served): the signed-in account's player, with an
// id derived from the account name and that name's part before '@' to show.
package com.google.android.gms.games;

import android.accounts.Account;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Players {
	public Player getCurrentPlayer(GoogleApiClient client) {
		Account account = client.getAccount();
		if (account == null) {
			return null;
		}
		String playerId = "g" + Integer.toHexString(account.name.hashCode());
		return new Player(playerId, account.name.split("@")[0]);
	}
}
