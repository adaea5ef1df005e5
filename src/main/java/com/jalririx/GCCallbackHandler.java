/*
 * Matches asynchronous results to the code that asked for them. A caller gets a fresh request code
 * from getRequestCode, which stores its Callback, and passes that code to startActivityForResult
 * or requestPermissions. GCActivity later hands the result here, and take removes the entry, so
 * each callback runs at most once. The table and the counter are static and shared by all threads,
 * so every access goes through synchronized methods.
 */
package com.jalririx;

import android.content.Intent;
import android.util.SparseArray;

/**
 * Keeps the callbacks of screens and permission requests under the request codes they were
 * started with; GCActivity hands each result to the callback registered under its code.
 */
public class GCCallbackHandler {
	/**
	 * A subclass overrides only the kind of result it waits for; the other method returns false,
	 * so a result of the wrong kind counts as not handled.
	 */
	public static class Callback {
		boolean onActivityResult(int resultCode, Intent data) {
			return false;
		}

		public boolean onRequestPermissionsResult(String[] permissions, int[] grantResults) {
			return false;
		}
	}

	// Request codes must fit in 16 bits for startActivityForResult and requestPermissions.
	private static final int MAX_REQUEST_CODE = 0xffff;
	/**
	 * SparseArray has no locking of its own, which is why getRequestCode and take are
	 * synchronized.
	 */
	private static final SparseArray<Callback> sCallbacks = new SparseArray<>();
	private static int sNextRequestCode = 0;

	static synchronized int getRequestCode(Callback callback) {
		int requestCode = sNextRequestCode;
		// Codes run 0, 1, … 65535 and then wrap to 0; put replaces any callback still waiting
		// under a reused code.
		sNextRequestCode = (sNextRequestCode + 1) % (MAX_REQUEST_CODE + 1);
		sCallbacks.put(requestCode, callback);
		return requestCode;
	}

	/**
	 * An unknown code gives null, and removing it changes nothing, so a repeated or foreign result
	 * is ignored.
	 */
	private static synchronized Callback take(int requestCode) {
		Callback callback = sCallbacks.get(requestCode);
		sCallbacks.remove(requestCode);
		return callback;
	}

	static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Callback callback = take(requestCode);
		// Returns false when no callback is registered, for example for results the helper handles
		// on its own.
		return callback != null && callback.onActivityResult(resultCode, data);
	}

	static boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Callback callback = take(requestCode);
		return callback != null && callback.onRequestPermissionsResult(permissions, grantResults);
	}
}
