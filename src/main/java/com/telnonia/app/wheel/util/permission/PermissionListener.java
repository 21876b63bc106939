/*
 * Turns a permission result into one of two abstract callbacks, but only for results whose code
 * matches the one given at construction. An empty result and any single denial both count as
 * denied.
 */
package com.telnonia.app.wheel.util.permission;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

public abstract class PermissionListener implements ActivityCompat.OnRequestPermissionsResultCallback {
	
	private final PermissionRequestCode requestCode;
	
	public PermissionListener(PermissionRequestCode requestCode) {
		this.requestCode = requestCode;
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		// Results for other request codes are ignored, and neither callback is called.
		if (this.requestCode.getCode() == requestCode) {
			if (permissions.length == 0 || grantResults.length == 0) {
			    // If user interaction was interrupted, the permission request is cancelled and you
			    // receive empty arrays.
				onPermissionsDenied(requestCode);
			} else {
				boolean allGranted = true;
				// One denied permission is enough to report the whole request as denied. For
				// example, grants {GRANTED, DENIED} lead to onPermissionsDenied.
				for (int result : grantResults) {
					if (result != PackageManager.PERMISSION_GRANTED) {
						allGranted = false;
						break;
					}
				}
				if (allGranted) {
					onPermissionsGranted(requestCode);
				} else {
					onPermissionsDenied(requestCode);
				}
			}
		}
    }

	protected abstract void onPermissionsDenied(int requestCode);
	protected abstract void onPermissionsGranted(int requestCode);
}
