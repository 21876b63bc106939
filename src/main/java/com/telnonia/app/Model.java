package com.telnonia.app;

import android.content.Context;

import java.io.Serializable;

/**
 * 
 * Base interface for DAO/Model objects
 * 
 *
 */
public interface Model extends Serializable
{
	/**
	 * Being Serializable, every field of an implementation must be serializable or transient, or
	 * serialization throws.
	 */
	boolean isDirty();
	
	/**
	 * Deletes this model. If successful the instance can be still used but it's not associated to any record anymore.
	 * @param ctx
	 */
	void delete(Context ctx);
	
	/**
	 * Saves into database this model. If object already exists performs an update
	 *
	 * @param ctx
	 */
	void save(Context ctx);
	
	/**
	 * Returns the number that identifies this model in the database table. If the model is transient, e.g. not yet saved
	 * a 0 value is expected
	 * @return the identifier of this model
	 */
	long getId();
}
