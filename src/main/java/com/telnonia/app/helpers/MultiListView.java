/*
 * Serializable parallel arrays holding each row's label, id and checked state at one index.
 */
package com.telnonia.app.helpers;

import java.io.Serializable;

public class MultiListView implements Serializable {
	private static final long serialVersionUID = 1865710038840204260L;
	public String[] labels;
	public Long[] ids; 
	public boolean[] checked;
}
