package com.branerix.erpenterprise.ir.connector.caching;

import com.branerix.erpenterprise.ir.connector.images.CachedImage;

import java.util.Hashtable;

/**
 * A cache of data files or images that notes when an entry is read: each {@link #get(Object)} of a
 * {@link Datafile} or {@link CachedImage} sets its last retrieval time stamp to the current time,
 * which the retention clean-up compares with the retention time.
 *
 * @param <K> the key type
 * @param <V> the type of the cached objects
 */
public class RetentionMap<K, V> extends Hashtable<K, V> {

	private static final long serialVersionUID = 1L;

	/**
	 * Returns the cached object and refreshes its last retrieval time.
	 */
	@Override
	public synchronized V get(Object key) {
		V value = super.get(key);
		long now = System.currentTimeMillis();
		if (value instanceof Datafile) {
			((Datafile) value).setLastRetrievalTimeStamp(now);
		}
		else if (value instanceof CachedImage) {
			((CachedImage) value).setLastRetrievalTimeStamp(now);
		}
		return value;
	}
}
