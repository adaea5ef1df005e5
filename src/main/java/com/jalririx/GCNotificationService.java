/*
 * Schedules local notifications with AlarmManager and shows them when an alarm fires.
 * scheduleNotification writes the id, due time, title and body as JSON into the "notifications"
 * preferences under the id as a string key. It then sets an RTC_WAKEUP alarm whose PendingIntent
 * starts this service with that JSON as the "data" extra. onStartCommand takes a short wake lock
 * and runs PollTask, which drops the stored entry, posts the notification when allowed, and stops
 * the service. The int id serves as alarm request code, preference key and notification id alike,
 * and cancelAllNotifications walks the preference keys to find the alarms to cancel.
 */
package com.jalririx;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class GCNotificationService extends Service {
	private static final String TAG = "GCNotificationSvc";
	public static final String PREFS = "notifications";
	public static final String ID = "id";
	public static final String TIME = "time";
	public static final String TITLE = "title";
	public static final String BODY = "body";

	/**
	 * Kept in a field so onDestroy can release it early. Each start replaces it with a new lock,
	 * and an earlier lock then relies on its 5-second timeout.
	 */
	PowerManager.WakeLock mWakeLock = null;
	
	private class PollTask extends AsyncTask<Object, Void, Void> {
		@Override
		protected Void doInBackground(Object... params) {
			Context context = (Context) params[0];
			Intent intent = (Intent) params[1];
			String data = intent.getStringExtra("data");
			try {
				JSONObject json = new JSONObject(data);
				int id = json.getInt(ID);
				
				// Clear this notification from our prefs.
				SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
				// The entry is removed before display, so it is gone even when displayNotification
				// later skips showing the notification.
				prefs.edit().remove(id + "").apply();
				

				// Display the notification to the user.
			    displayNotification(context, id, json.getString(TITLE), json.getString(BODY));
			} catch (JSONException e) {
				Log.e(TAG, "JSONException", e);
			}
		    return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// onPostExecute runs on the main thread after the background work. stopSelf then leads
			// to onDestroy, which releases the wake lock.
			stopSelf();
		}
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Hold a wake lock for up to 5 seconds while the notification is processed.
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		mWakeLock.setReferenceCounted(false);
		mWakeLock.acquire(5000);

		new PollTask().execute(GCNotificationService.this, intent);
		// The service is not restarted if it is killed, since the alarm that started it has
		// already fired.
		return START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Release the wake lock since we are done with our work.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	public static void displayNotification(Context context, int id, String title, String body) {
	    // Ignore local notifications if system preferences have them disabled.
		if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
			return;
		}
		
	    // If our app is already running then ignore it.
	    if (GCActivity.isRunning) {
	    	return;
	    }

		Intent intent = new Intent(context, GCActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The id is the request code, so each notification gets its own PendingIntent.
		// FLAG_ONE_SHOT lets it be used once, and CLEAR_TOP brings an existing GCActivity to the
		// front.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_ONE_SHOT);
		
		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
		// getIdentifier returns 0 when the app has no drawable named notification_icon.
		int iconResource = context.getResources().getIdentifier("notification_icon", "drawable", context.getPackageName());
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
				.setContentTitle(title)
				.setContentText(body)
				.setSmallIcon(iconResource)
				.setAutoCancel(true)
				.setSound(defaultSoundUri)
				.setContentIntent(pendingIntent)
				.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting with an id already in use replaces that notification instead of adding another.
		notificationManager.notify(id, notificationBuilder.build());
	}

    /**
     * PendingIntent matching ignores extras. An earlier alarm with the same id therefore matches,
     * and FLAG_UPDATE_CURRENT replaces its data before the cancel and re-set.
     */
    public static void setNotificationAlarm(Context context, long time, int id, String data) {
		AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
		Intent i = new Intent(context, GCNotificationService.class);
		i.putExtra("data", data);
		PendingIntent pi = PendingIntent.getService(context, id, i, PendingIntent.FLAG_UPDATE_CURRENT);

		// Cancel any previous alarm for this id before setting the new one.
		am.cancel(pi);
	    am.set(AlarmManager.RTC_WAKEUP, time, pi);
    }
	
	protected static void scheduleNotification(Context context, long timeRemainingMs, int id, String title, String body) {
	    try {
			JSONObject json = new JSONObject();
			// The delay becomes an absolute wall-clock time. For example, 60,000 ms at a current
			// time of 1,000,000 gives 1,060,000, stored in the JSON and used for the alarm.
			long time = System.currentTimeMillis() + timeRemainingMs;
	
			json.put(ID, id);
			json.put(TIME, time);
			json.put(TITLE, title);
			json.put(BODY, body);
			
			// Store in preferences.
			String data = json.toString();
			SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			// The id is stored as its decimal string, so id 7 becomes key "7". Scheduling the same
			// id again overwrites the earlier entry.
			prefs.edit().putString(id + "", data).apply();

			setNotificationAlarm(context, time, id, data);
	    } catch (JSONException e) {
	    	Log.e(TAG, "JSONException", e);
	    }
	}
	
	/**
	 * Entry point for Unity, which uses the current activity's application context.
	 */
	public static void scheduleNotification(long timeRemainingMs, int id, String title, String body) {
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		scheduleNotification(context, timeRemainingMs, id, title, body);
	}

	/**
	 * With FLAG_NO_CREATE, getService returns null when no matching PendingIntent exists, so
	 * cancelling an unknown id does nothing. The extra-less intent still matches the one built in
	 * setNotificationAlarm.
	 */
	private static void cancelPendingIntent(Context context, AlarmManager am, Intent i, int id) {
		PendingIntent pi = PendingIntent.getService(context, id, i, PendingIntent.FLAG_NO_CREATE);
		if (pi != null) {
			am.cancel(pi);
			pi.cancel();
		}
	}
	
	public static void cancelNotification(int id) {
		Context context = UnityPlayer.currentActivity.getApplicationContext();

		// Remove from preferences.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(id + "").apply();

		AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
		Intent i = new Intent(context, GCNotificationService.class);
		cancelPendingIntent(context, am, i, id);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// This also removes the notification if it is already on screen.
		notificationManager.cancel(id);
	}
	
	public static void cancelAllNotifications() {
		Context context = UnityPlayer.currentActivity.getApplicationContext();

		AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
		Intent i = new Intent(context, GCNotificationService.class);
		
		// Cancel each pending intent.
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		Map<String, ?> map = prefs.getAll();
		for (String key : map.keySet()) {
			// Each key is a decimal id written by scheduleNotification.
			int id = Integer.parseInt(key);
			cancelPendingIntent(context, am, i, id);
		}
		
		// Clear all preferences.
		prefs.edit().clear().apply();
				
		// Clear any existing notifications.
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}
}
