/*
 * Handles runtime permission requests and checks for the current Unity activity.
 * requestPermissions wraps the caller's listener in a RequestPermissionsResultCallback and
 * registers it with GCCallbackHandler to get a request code. It then passes that code to the
 * activity's requestPermissions. When GCCallbackHandler later calls onRequestPermissionsResult,
 * the two arrays are packed into a RequestPermissionsResultParams and handed to the listener.
 * checkPermission is a separate synchronous query that needs no callback.
 */
package com.jalririx;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class GCPermissionQuery
{
    private final static String TAG = "GCPermissionQuery";

    /**
     * Adapter that carries a caller's Interface through GCCallbackHandler; the listener may be
     * null, in which case results are dropped but true is still returned.
     */
    public static class RequestPermissionsResultCallback extends GCCallbackHandler.Callback
    {
        public RequestPermissionsResultCallback(Interface callback)
        {
            super();
            mInterface = callback;
        }

        @Override
        public boolean onRequestPermissionsResult(String[] permissions, int[] grantResults)
        {
            if (mInterface != null) {
                mInterface.onRequestPermissionsResultCallback(
                        new RequestPermissionsResultParams(permissions, grantResults));
            }
            return true;
        }

        @SuppressWarnings("WeakerAccess")
        public static class RequestPermissionsResultParams
        {
            /**
             * permissions and grantResults are stored as the references passed in, not copied, and
             * are read as parallel arrays, entry for entry.
             */
            public String[] permissions;

            public int[] grantResults;

            public RequestPermissionsResultParams(String[] permissions, int[] grantResults)
            {
                this.permissions = permissions;
                this.grantResults = grantResults;
            }
        }

        public interface Interface
        {
            void onRequestPermissionsResultCallback(RequestPermissionsResultParams results);
        }

        private Interface mInterface;
    }

    public static void requestPermissions(final String[] permissions,
                                          RequestPermissionsResultCallback.Interface callback)
    {
        // Runtime permission requests only exist from Android M on.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            // Below Android M nothing is requested and the callback is never invoked, so callers
            // must not wait on it there.
            return;
        }

        for (String permission: permissions) {
            Log.d(TAG, "request permission:  " + permission);
        }

        Log.d(TAG, "request callback:  " + (callback != null));

        // The wrapper is registered before the request so the result can be routed back to it; a
        // negative code skips the request, and the listener never hears back.
        final int requestCode = GCCallbackHandler.getRequestCode(
                new RequestPermissionsResultCallback(callback));
        if (requestCode >= 0) {
            UnityPlayer.currentActivity.requestPermissions(permissions, requestCode);
        }
    }

    public static boolean checkPermission(String permission)
    {
        final Context context = UnityPlayer.currentActivity.getApplicationContext();
        // The application context is used, so the answer does not depend on which activity is in
        // front.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
