/*
 * Checks the bridge between the game and Helpshift: metadata and login reach the SDK, each screen
 * opens Helpshift's activity, nothing happens when init fails, and push tokens are fetched, cached
 * and handed to Helpshift when they change.
 */
package com.jalririx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.iid.InstanceID;
import com.helpshift.support.HSStorage;
import com.helpshift.support.util.Meta;
import com.helpshift.util.HelpshiftContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpshiftTest {
	private final List<String> tokens = new ArrayList<>();

	/**
	 * Returns the live metadata Bundle of the shadow package info, so removing a key here changes
	 * what the next Game.start reads from the manifest.
	 */
	private static Bundle manifestMetaData() {
		String app = RuntimeEnvironment.getApplication().getPackageName();
		return shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(app).applicationInfo.metaData;
	}

	/** What the SDK holds: its storage lives with the context it was first installed with. */
	private static HSStorage helpshiftStorage() {
		return new HSStorage(HelpshiftContext.getApplicationContext());
	}

	/**
	 * A one-element array lets the lambda on the game thread hand the token back.
	 */
	private static String cachedToken() throws Exception {
		String[] token = new String[1];
		Game.call(() -> GCRegistrationIntentService.getCachedToken(t -> token[0] = t));
		return token[0];
	}

	@Test
	public void setupSendsDeviceFieldsMetadataAndTokenWithEveryScreen() throws Exception {
		Game.start(null);
		Game.call(() -> {
			GCHelpshift.hsSetMetadata("level", 12);
			GCHelpshift.hsSetMetadata("guild", "north");
			GCHelpshift.hsSetMetadata("tags", new String[] {"vip", "beta"});
			GCHelpshift.hsLogin("player-1", "Ada");
		});
		Game.call(GCHelpshift::hsShowFAQs);
		JSONObject meta = Meta.getCustomMeta();
		assertEquals(12, meta.getInt("level"));
		assertEquals("north", meta.getString("guild"));
		assertEquals("beta", meta.getJSONArray("tags").getString(1));
		// Device fields such as Build.MODEL are added beside the game's own metadata;
		// "robolectric" is the model Robolectric reports.
		assertEquals("robolectric", meta.getString("Build.MODEL"));
		// The cached push token is sent as metadata under "GCM Token" and is also held as
		// Helpshift's device token.
		assertEquals(cachedToken(), meta.getString("GCM Token"));
		assertEquals(cachedToken(), helpshiftStorage().getDeviceToken());
		assertEquals("player-1", helpshiftStorage().getLoginIdentifier());
	}

	@Test
	public void faqsStartHelpshiftsFaqScreen() throws Exception {
		GCActivity act = Game.start(null).get();
		Game.call(GCHelpshift::hsShowFAQs);
		Intent screen = shadowOf(act).getNextStartedActivity();
		assertEquals("com.helpshift.support.activities.ParentActivity", screen.getComponent().getClassName());
		// The FAQ screen has no support_mode extra, while the conversation screen below carries 1.
		assertFalse(screen.hasExtra("support_mode"));
	}

	@Test
	public void conversationStartsWithThePrefillText() throws Exception {
		GCActivity act = Game.start(null).get();
		Game.call(() -> GCHelpshift.hsShowConversation("My save is gone"));
		Intent screen = shadowOf(act).getNextStartedActivity();
		assertEquals("com.helpshift.support.activities.ParentActivity", screen.getComponent().getClassName());
		assertEquals(1, screen.getIntExtra("support_mode", 0));
		assertEquals("My save is gone", helpshiftStorage().getConversationPrefillText());
	}

	@Test
	public void callsDoNothingBeforeASuccessfulInit() throws Exception {
		// The private static field is reset through reflection; the API key is then removed, so
		// init fails at start.
		Field customMetaData = GCHelpshift.class.getDeclaredField("customMetaData");
		customMetaData.setAccessible(true);
		customMetaData.set(null, null); // as in a fresh process
		manifestMetaData().remove("helpshift.apiKey");
		GCActivity act = Game.start(null).get();
		Game.call(() -> {
			GCHelpshift.hsSetMetadata("level", 12);
			GCHelpshift.hsShowFAQs();
			GCHelpshift.hsShowConversation("My save is gone");
			GCHelpshift.refreshToken(act, "token-1");
		});
		// With init failed, every call is expected to do nothing: no metadata kept, no screen
		// started and the token not passed on.
		assertNull(customMetaData.get(null));
		assertNull(shadowOf(act).getNextStartedActivity());
		// Only inequality is checked, since whatever token the storage holds is not fixed here.
		assertNotEquals("token-1", helpshiftStorage().getDeviceToken());
	}

	@Test
	public void tokenIsFetchedCachedAndHandedOn() throws Exception {
		GCActivity act = Game.start(null).get();
		// Clearing the "GCM" preferences removes the cached token, so getToken must fetch a new
		// one.
		act.getSharedPreferences("GCM", 0).edit().clear().commit();
		Game.call(() -> GCRegistrationIntentService.getToken(act, tokens::add));
		assertEquals(1, tokens.size());
		// The token must equal a direct InstanceID fetch for the same sender id and "GCM" scope.
		assertEquals(InstanceID.getInstance(act).getToken("123456789012", "GCM", null), tokens.get(0));
		assertEquals(tokens.get(0), cachedToken());
	}

	@Test
	public void tokenWithoutSenderIdIsEmpty() throws Exception {
		GCActivity act = Game.start(null).get();
		// With the games APP_ID removed from the manifest metadata, getToken hands the callback an
		// empty string.
		manifestMetaData().remove("com.google.android.gms.games.APP_ID");
		Game.call(() -> GCRegistrationIntentService.getToken(act, tokens::add));
		assertEquals(List.of(""), tokens);
	}

	@Test
	public void refreshedTokenIsRegisteredWithHelpshift() throws Exception {
		GCActivity act = Game.start(null).get();
		String before = cachedToken();
		// The refreshed token is compared with the one held before this step.
		act.getSharedPreferences("com.google.android.gms.iid", 0).edit().clear().commit(); // a new instance
		Robolectric.buildService(GCInstanceIDListenerService.class, new Intent("com.google.android.gms.iid.InstanceID")).create().startCommand(0, 1);
		Intent registration = shadowOf(act.getApplication()).getNextStartedService();
		// The listener starts GCRegistrationIntentService, which fetches and hands on the new
		// token.
		assertEquals(GCRegistrationIntentService.class.getName(), registration.getComponent().getClassName());
		Robolectric.buildIntentService(GCRegistrationIntentService.class, registration).create().handleIntent();
		Game.settle();
		assertNotEquals(before, cachedToken());
		assertEquals(cachedToken(), helpshiftStorage().getDeviceToken());
	}
}
