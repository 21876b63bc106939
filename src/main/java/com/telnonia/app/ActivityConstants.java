package com.telnonia.app;

/**
 * 
 * Constants used while starting/finishing activies.
 * 
 * The is no necessity to implement this interface or even use the constants
 */
public interface ActivityConstants
{
	// keys used to store data inside Intent of the calling activity
	public static final String DATA_KEY = "data";
	
	// keys used to store data inside Intent of the called activity
	public static final String MODEL_KEY = "model";
	
	/**
	 * Intent extra keys for pick requests; caller and called activity must use the same strings.
	 */
	public static final String PICK_INCLUSION_KEY = "pick_include";
	public static final String PICK_EXCLUSION_KEY = "pick_exclude";
	public static final String PICK_RESULT_KEY = "pick_result";
	public static final String PICK_KEY = "pick";
}
