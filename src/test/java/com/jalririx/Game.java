package com.jalririx;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.helpshift.util.concurrent.ApiExecutorFactory;

import java.util.concurrent.FutureTask;

/** The game's side: each call comes from a thread of its own, as Unity's C# calls do. */
final class Game {
	static void call(Runnable call) throws Exception {
		FutureTask<Void> task = new FutureTask<>(call, null);
		Thread game = new Thread(task, "game");
		game.start();
		task.get();
		settle();
	}

	/**
	 * Waits for the work handed to AsyncTask, then for Helpshift's worker thread, then runs what
	 * the main thread was handed.
	 */
	static void settle() throws Exception {
		FutureTask<Void> done = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(done);
		done.get();
		ApiExecutorFactory.getHandlerExecutor().runSync(() -> {});
		shadowOf(Looper.getMainLooper()).idle();
	}
}
