/*
 * Called when the user declines a permission rationale; NO_LISTENER does nothing, for callers that
 * need no reaction.
 */
package com.telnonia.app.wheel.util.permission;

public interface PermissionCancelListener {

	public static final PermissionCancelListener NO_LISTENER = new PermissionCancelListener() {

		@Override
		public void onCancel() {
		}
	};
	
	public void onCancel();
}
