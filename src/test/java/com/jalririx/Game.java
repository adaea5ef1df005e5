/*
 * Drives GCActivity in Robolectric the way the game would. start launches the activity, and call
 * runs each game call on its own thread, as the C# side does. settle then drains the AsyncTask
 * queue, Helpshift's worker and the main looper, in that order. fireNextAlarm stands in for the
 * system delivering an alarm to GCNotificationService.
 */
package com.jalririx;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.AsyncTask;
import android.os.Looper;

import com.helpshift.util.concurrent.ApiExecutorFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

import java.util.concurrent.FutureTask;

/** The game's side: each call comes from a thread of its own, as Unity's C# calls do. */
final class Game {
	/** Launches GCActivity as Android does, with a Google account on the device when one is named. */
	static ActivityController<GCActivity> start(String googleAccount) throws Exception {
		// With no account on the device, sign-in fails, which the tests use to check the failure
		// path.
		if (googleAccount != null) {
			shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(googleAccount, "com.google"));
		}
		// setup takes the activity through create, start and resume; settle then finishes the
		// background work these started before the test goes on.
		ActivityController<GCActivity> game = Robolectric.buildActivity(GCActivity.class).setup();
		settle();
		return game;
	}

	static void call(Runnable call) throws Exception {
		// The FutureTask catches anything the call throws, and get rethrows it here as an
		// ExecutionException, so a failing call fails the test.
		FutureTask<Void> task = new FutureTask<>(call, null);
		Thread game = new Thread(task, "game");
		game.start();
		// get blocks until the call has returned on its thread; only then is the work it queued
		// drained.
		task.get();
		settle();
	}

	/** The system takes the alarm that is due and starts the service with its intent. */
	static void fireNextAlarm(ShadowAlarmManager alarms) throws Exception {
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// getNextScheduledAlarm removes the alarm it returns, so each call fires the next alarm
		// once; the service starts with the intent saved in the alarm's PendingIntent and start id
		// 1.
		Robolectric.buildService(GCNotificationService.class, shadowOf(alarm.operation).getSavedIntent()).create().startCommand(0, 1);
		settle();
	}

	/** Runs the splash's animations on the main thread until it is gone, or for at most ms of real time. */
	static void waitForSplashToGo(GCActivity act, long ms) throws Exception {
		// The loop ends when the splash field is cleared or the real-time limit passes; running
		// out of time does not fail the run.
		for (long end = System.currentTimeMillis() + ms; act.mSplashScreen != null && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
			// The real sleep lets animation time pass, and idleFor moves the looper clock on by
			// 100 ms on each pass, so timed main-thread steps run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/**
	 * Waits for the work handed to AsyncTask, then for Helpshift's worker thread, then runs what
	 * the main thread was handed.
	 */
	static void settle() throws Exception {
		FutureTask<Void> done = new FutureTask<>(() -> null);
		// The serial executor runs tasks in order, so this empty task completes only after
		// everything queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(done);
		done.get();
		// An empty synchronous task returns only after the Helpshift tasks queued before it have
		// run.
		ApiExecutorFactory.getHandlerExecutor().runSync(() -> {});
		// The main looper is idled last because the background work above may have posted to it.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
