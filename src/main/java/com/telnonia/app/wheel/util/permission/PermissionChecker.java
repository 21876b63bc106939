/*
 * Checks a fragment's runtime permissions and, when any are missing, asks for them. It either
 * requests them at once or first shows a rationale dialog, whose OK button requests them and whose
 * Cancel button calls the cancel listener. The grant outcome arrives later through the fragment's
 * permission-result callback, matched by the request code's number.
 */
package com.telnonia.app.wheel.util.permission;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.telnonia.app.wheel.R;

public class PermissionChecker {
	
	/**
	 * Returns true only when every listed permission is already granted. False means a request or
	 * dialog is pending, or the fragment has no activity, so the caller must wait for the result
	 * callback. With no permissions passed, the loop does nothing and the result is true.
	 */
	public static boolean checkAndRequestPermissions(final Fragment fragment, final PermissionRequestCode requestCode, 
			String description, final PermissionCancelListener cancelListener, final String... permissions) {
        
		boolean result = false;
		FragmentActivity activity = fragment.getActivity();
		if (activity != null) {
			boolean hasAllPemissions = true;
			boolean displayRationaleUi = false;
	        for (String permission : permissions) {
				if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
					hasAllPemissions = false;
					// When user had previously denied the permission
					if (fragment.shouldShowRequestPermissionRationale(permission)) {
						displayRationaleUi = true;
						// Stops at the first missing permission that needs a rationale, since one
						// dialog covers the whole set; hasAllPemissions is already false.
						break;
					}
				}
			}
	        
	        if (displayRationaleUi) {
				new AlertDialog.Builder(activity)
				        .setIcon(android.R.drawable.ic_dialog_alert)
				        .setTitle(R.string.permission_title)
				        .setMessage(description)
				        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int whichButton) {
				            	// Requests all listed permissions, including those already
				            	// granted.
				            	fragment.requestPermissions(permissions, requestCode.getCode());
				            }

				        })
				        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int whichButton) {
				            	// Runs only when the rationale dialog is cancelled; a direct
				            	// request never calls the cancel listener.
				            	cancelListener.onCancel();
				            }
				        })
				        .show();
			} else if (!hasAllPemissions) {
				// Request missing permissions
				fragment.requestPermissions(permissions, requestCode.getCode());
			} else {
				// We already have all needed permissions
				result = true;
			}
		}
		
		// Stays false on every path except the all-granted one.
		return result;
    }
}
