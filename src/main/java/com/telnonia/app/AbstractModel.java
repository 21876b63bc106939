/*
 * Gives model objects an equality based on their numeric id. Two unsaved models, whose ids are
 * both 0, are equal only when they are the same instance.
 */
package com.telnonia.app;

/**
 * 
 * Abstract and default implementations for a model object.
 * All model implementations should extend {@link AbstractModel}.
 * 
 *
 */
public abstract class AbstractModel implements Model
{
	private static final long serialVersionUID = 3366954418015829301L;

	public long id;

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit id into an int by XORing its high and low halves, so any model with id
		// 0 hashes to 31.
		result = prime * result + (int) (id ^ (id >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AbstractModel other = (AbstractModel) obj;
		// Here super.equals is Object identity, so distinct unsaved instances never compare equal.
		if (id == 0 && other.id == 0)
			return super.equals(obj);
		else if (id != other.id)
			return false;
		return true;
	}

	public final long getId()
	{
		return id;
	}
	
	public boolean isDirty()
	{
		return false;
	}
}
