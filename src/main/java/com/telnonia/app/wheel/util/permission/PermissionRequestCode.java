package com.telnonia.app.wheel.util.permission;

/**
 * Request codes of the permission requests, one per feature that asks.
 */
public enum PermissionRequestCode {
	EXPORT_TASKS(101);

	private final int code;

	PermissionRequestCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
