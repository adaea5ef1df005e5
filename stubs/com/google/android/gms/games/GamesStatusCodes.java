// Stand-in for Google Play Games services (not served): the status codes its results carry.
package com.google.android.gms.games;

public final class GamesStatusCodes {
	public static final int STATUS_OK = 0;
	public static final int STATUS_ACHIEVEMENT_UNLOCKED = 3003;
}
