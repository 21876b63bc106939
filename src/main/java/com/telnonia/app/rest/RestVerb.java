/*
 * HTTP methods RestService sends; a missing one defaults to GET.
 */
package com.telnonia.app.rest;

public enum RestVerb {
	GET, POST, PUT, DELETE
}
