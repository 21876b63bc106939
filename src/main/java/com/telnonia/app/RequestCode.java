package com.telnonia.app;

/**
 * Request codes must differ within one calling activity to tell results apart.
 */
public interface RequestCode
{
	// for calling an edit activity
	static final int EDIT_ACTIVITY = 1001;
	
}
