package com.calvorix.datamodel;

/**
 * Interface for Items with id functions.
 * 
 */
public interface BaseItem {
	public long getId();

	public long getApiId();
}
