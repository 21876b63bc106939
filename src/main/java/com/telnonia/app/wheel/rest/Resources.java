/*
 * Holds the REST server root and the users endpoint built from it.
 */
package com.telnonia.app.wheel.rest;

public interface Resources {

	public static final String SERVER_ROOT = "http://localhost/api/index.php/v1/";
	public static final String USERS = SERVER_ROOT + "users";
}
