/*
 * Maps the categories content path straight onto the categories table, so every operation uses the
 * defaults in AbstractView.
 */
package com.telnonia.app.wheel.db.view;

public class CategoriesView extends AbstractView {

	public static final String CONTENT_PATH = "categories";
	public static final CategoriesView VIEW = new CategoriesView();

	@Override
	public String getContentPath() {
		return CONTENT_PATH;
	}
	
	@Override
	protected String getTableName() {
		return TABLE_CATEGORIES;
	}
	
}
