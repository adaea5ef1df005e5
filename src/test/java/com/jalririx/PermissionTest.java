/*
 * Checks that requestPermissions reaches the system with the given permissions and that the result
 * comes back to the callback registered under its request code. checkPermission follows the
 * application's actual grants, not the grant array in the result.
 */
package com.jalririx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
	@Test
	public void requestReachesTheSystemAndItsResultTheCallback() throws Exception {
		GCActivity act = Game.start(null).get();
		String[] wanted = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
		List<GCPermissionQuery.RequestPermissionsResultCallback.RequestPermissionsResultParams> results = new ArrayList<>();
		Game.call(() -> GCPermissionQuery.requestPermissions(wanted, results::add));
		ShadowActivity.PermissionsRequest request = shadowOf(act).getLastRequestedPermission();
		assertArrayEquals(wanted, request.requestedPermissions);
		// Making the request grants nothing by itself.
		assertFalse(GCPermissionQuery.checkPermission(Manifest.permission.CAMERA));

		// The grant is made on the shadow application because the result array does not change the
		// application's permission state.
		shadowOf(act.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		int[] grants = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
		act.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
		assertEquals(1, results.size());
		assertArrayEquals(wanted, results.get(0).permissions);
		assertArrayEquals(grants, results.get(0).grantResults);
		assertTrue(GCPermissionQuery.checkPermission(Manifest.permission.CAMERA));
		assertFalse(GCPermissionQuery.checkPermission(Manifest.permission.RECORD_AUDIO));

		// With a null callback, the result is dropped without error and the list keeps its single
		// entry.
		Game.call(() -> GCPermissionQuery.requestPermissions(wanted, null));
		act.onRequestPermissionsResult(shadowOf(act).getLastRequestedPermission().requestCode, wanted, grants);
		assertEquals(1, results.size());
	}
}
