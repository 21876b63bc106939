/*
 * Serializable pairing of a category and a task with an enabled flag, shown by the task's text.
 */
package com.telnonia.app.wheel.model;

import java.io.Serializable;

public class ImportExport  implements Serializable {
	private static final long serialVersionUID = -3653220883478008588L;
	public Category category;
	public Task task;
	public boolean enabled = true;

	@Override
	public String toString() {
		return task.text;
	}
}
