package com.ei.cache;

/**
 * Base class of the caches that keep data in memory between activities (see GenericEICache).
 */
public abstract class EICache {

    /**
     * Only subclasses call this constructor.
     */
    protected EICache() {
    }
}
