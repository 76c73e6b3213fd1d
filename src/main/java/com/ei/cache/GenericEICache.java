package com.ei.cache;

import java.io.Serializable;

/**
 * Generic cache used to save some data between several different activities without
 * the need to pass some data through extras bundle between the activities.
 *
 */
public class GenericEICache extends EICache {

	/**
	 * Lazily created and unsynchronized, so the first getInstance calls should come from a single
	 * thread.
	 */
	private static GenericEICache cache = null;

	/**
	 * Holds only one object; each setObject replaces the previous one.
	 */
	private Serializable object;

	private GenericEICache() {
		super();
	}

	public static GenericEICache getInstance() {
		if (cache == null) {
			cache = new GenericEICache();
		}
		return cache;
	}

	public Serializable getObject() {
		return object;
	}

	public void setObject(Serializable object) {
		this.object = object;
	}

}
