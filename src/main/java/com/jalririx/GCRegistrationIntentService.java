/*
 * Fetches a GCM registration token through InstanceID and caches it in private SharedPreferences.
 * getToken reads the sender id from the app's manifest meta-data, fetches the token on an
 * AsyncTask background thread, stores it under the Token key and hands it to a callback. Any
 * failure hands the callback an empty string instead. The intent handler passes the token to
 * Helpshift, while getCachedToken reads back the last stored value without a network call.
 */
package com.jalririx;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.helpshift.Core;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

@Deprecated()
public class GCRegistrationIntentService extends IntentService
{
    public GCRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        final Context context = this.getApplicationContext();

        // Local callback class that captures the application context, so the token can be
        // registered whenever getToken delivers it.
        class GetToken implements GetTokenCallback.Interface {
            public void result(String token) {
                // Register this new token with Helpshift.
                Core.registerDeviceToken(context, token);
            }
        }

        // getToken returns at once; Helpshift registration happens later on the background thread,
        // possibly after onHandleIntent has returned.
        getToken(this, new GetToken());
    }

    ///////////////////////////////////////////////////////////////////
    // Hook to interface with the Helpshift API.

    // Return the cached Token.
    protected static String getCachedToken(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFS,
                Context.MODE_PRIVATE);
        // Returns an empty string when no token has been stored yet, which is the same value
        // failures report.
        return sharedPreferences.getString(KEY, "");
    }

    public static class GetTokenCallback
    {
        public static interface Interface
        {
            void result(String token);
        }
    }

    // Query GCM.
    public static void getToken(final Context context,
                                final GetTokenCallback.Interface callback)
    {
        final String packageName = context.getPackageName();
        try {
            final InstanceID instanceID = InstanceID.getInstance(context);
            final ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    packageName,
                    PackageManager.GET_META_DATA);
            // The sender id comes from the games APP_ID meta-data entry in the application
            // manifest.
            final String senderId = appInfo.metaData.getString("com.google.android.gms.games.APP_ID");

            AsyncTask.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    try {
                        // Locking on the TAG constant serializes concurrent fetches in this class,
                        // so one fetch's cache write and callback finish before the next fetch
                        // starts.
                        synchronized (TAG) {
                            String token = instanceID.getToken(
                                    senderId,
                                    "GCM",
                                    null);
                            final SharedPreferences sharedPreferences =
                                    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                            // The cache is updated before the callback runs, so a callback that
                            // calls getCachedToken already sees the new token.
                            sharedPreferences.edit().putString(KEY, token).apply();
                            Log.d(TAG, "token received");
                            // On success the callback runs on the background thread, not on the UI
                            // thread.
                            callback.result(token);
                        }
                    } catch(IOException e) {
                        Log.e(TAG, "IOException", e);
                        // On a network failure the callback still fires once, with an empty
                        // string.
                        callback.result("");
                    }
                }
            });
        } catch(PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException", e);
            // On this path the callback runs synchronously on the caller's thread, before getToken
            // returns.
            callback.result("");
        }
    }

    // Pass the cached Token to the callback.
    public static void getCachedToken(GetTokenCallback.Interface callback)
    {
        // Requires the current Unity activity to be a GCActivity; the callback is invoked
        // synchronously with the stored value.
        final GCActivity act = (GCActivity)UnityPlayer.currentActivity;
        callback.result(getCachedToken(act.getApplicationContext()));
    }

    ///////////////////////////////////////////////////////////////////
    // Privates.
    private final static String TAG = "GCRegistrationIntentSvc";
    private final static String KEY = "Token";
    private final static String PREFS = "GCM";
}
