/*
 * Checks local notifications from scheduling to posting. scheduleNotification stores an entry
 * under the id in GCNotificationService.PREFS and sets an RTC_WAKEUP alarm. When that alarm fires,
 * the entry is dropped, and the notification is posted only if the game is paused and
 * notifications are enabled. Cancelling removes the entry, the alarm and any posted notification,
 * for one id or for all.
 */
package com.jalririx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.SharedPreferences;

import com.jalririx.st.beta.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	private ActivityController<GCActivity> game;
	private SharedPreferences entries;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager posted;

	/**
	 * Every test calls this first; it fills the fields from the launched activity.
	 */
	private void start() throws Exception {
		game = Game.start(null);
		entries = game.get().getSharedPreferences(GCNotificationService.PREFS, 0);
		alarms = shadowOf(game.get().getSystemService(AlarmManager.class));
		posted = shadowOf(game.get().getSystemService(NotificationManager.class));
	}

	private static void scheduleTwo() throws Exception {
		Game.call(() -> {
			GCNotificationService.scheduleNotification(60000, 7, "Energy full", "Come back and play");
			GCNotificationService.scheduleNotification(120000, 8, "Daily reward", "Your chest is ready");
		});
	}

	@Test
	public void scheduledNotificationIsStoredAndPostedWhenItsAlarmFires() throws Exception {
		start();
		long now = System.currentTimeMillis();
		scheduleTwo();
		assertEquals("Energy full", new JSONObject(entries.getString("7", null)).getString(GCNotificationService.TITLE));
		assertEquals(2, alarms.getScheduledAlarms().size());
		assertEquals(AlarmManager.RTC_WAKEUP, alarms.peekNextScheduledAlarm().type);
		// The trigger time is checked to within 1000 ms, because it is measured against a clock
		// read before the call.
		assertEquals(now + 60000, alarms.peekNextScheduledAlarm().triggerAtTime, 1000);
		// Pausing clears isRunning; the first alarm to fire is the 60000 ms one for id 7, leaving
		// entry 8 in place.
		game.pause();
		Game.fireNextAlarm(alarms);
		assertFalse(entries.contains("7"));
		assertTrue(entries.contains("8"));
		Notification shown = posted.getNotification(7);
		assertEquals("Come back and play", shown.extras.getString(Notification.EXTRA_TEXT));
		// The posted notification uses the app's notification_icon drawable.
		assertEquals(R.drawable.notification_icon, shown.getSmallIcon().getResId());
	}

	@Test
	public void firedEntryIsDroppedButNothingPostedWhileTheGameRunsOrNotificationsAreOff() throws Exception {
		start();
		scheduleTwo();
		// The first alarm fires while the game runs and the second while notifications are
		// disabled; both entries go, but nothing is posted.
		Game.fireNextAlarm(alarms);
		game.pause();
		posted.setNotificationsEnabled(false);
		Game.fireNextAlarm(alarms);
		assertEquals(0, entries.getAll().size());
		assertEquals(0, posted.size());
	}

	@Test
	public void rescheduledIdReplacesItsAlarm() throws Exception {
		start();
		Game.call(() -> {
			GCNotificationService.scheduleNotification(60000, 7, "Energy full", "Come back and play");
			GCNotificationService.scheduleNotification(300000, 7, "Energy full", "Come back now");
		});
		// Scheduling the same id again replaces its alarm instead of adding a second one, and the
		// later text is what gets posted.
		assertEquals(1, alarms.getScheduledAlarms().size());
		game.pause();
		Game.fireNextAlarm(alarms);
		assertEquals("Come back now", posted.getNotification(7).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void cancelRemovesEntryAlarmAndShownNotificationOfOneIdOrAll() throws Exception {
		start();
		game.pause();
		Game.call(() -> {
			// A delay of 0 makes id 7 the next alarm; firing it with the game paused posts it, and
			// rescheduling it stores it again.
			GCNotificationService.scheduleNotification(0, 7, "Energy full", "Come back and play");
			GCNotificationService.scheduleNotification(60000, 8, "Daily reward", "Your chest is ready");
			GCNotificationService.scheduleNotification(120000, 9, "Event", "The event starts");
		});
		Game.fireNextAlarm(alarms);
		Game.call(() -> GCNotificationService.scheduleNotification(0, 7, "Energy full", "Come back and play"));
		Game.call(() -> {
			GCNotificationService.cancelNotification(7);
			// An id that was never scheduled is cancelled without error and changes nothing.
			GCNotificationService.cancelNotification(42);
		});
		// No posted notification is left, which shows that cancelling 7 also removed the one
		// already shown.
		assertEquals(0, posted.size());
		assertEquals(java.util.Set.of("8", "9"), entries.getAll().keySet());
		assertEquals(2, alarms.getScheduledAlarms().size());
		Game.call(GCNotificationService::cancelAllNotifications);
		assertEquals(0, entries.getAll().size());
		assertEquals(0, alarms.getScheduledAlarms().size());
	}
}
