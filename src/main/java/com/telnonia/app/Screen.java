/*
 * Immutable description of one navigable screen. It holds a position, a title string resource id,
 * and a fragment class that showScreen instantiates reflectively.
 */
package com.telnonia.app;

import android.support.v4.app.Fragment;

public class Screen
{
	private int position;
	private int title;
	private Class<? extends Fragment> fragmentClass;
	
	public Screen(int position, int title, Class<? extends Fragment> fragmentClass)
	{
		this.position = position;
		this.title = title;
		this.fragmentClass = fragmentClass;
	}

	/**
	 * @return the position
	 */
	public int getPosition()
	{
		return position;
	}

	/**
	 * @return the title
	 */
	public int getTitle()
	{
		return title;
	}

	/**
	 * @return the fragmentClass
	 */
	public Class<? extends Fragment> getFragmentClass()
	{
		return fragmentClass;
	}
}
