/*
 * Holds a process-wide registry from pattern objects to subscriber lists. subscribe and
 * unSubscribe change it under the class lock. notify and notifyError call every current subscriber
 * of a pattern from a copy of its list, outside that lock, on the caller's thread.
 */
package com.ei.utils;

import java.util.HashMap;
import java.util.Vector;

public class ObserverService {

	/**
	 * Keys match by equals and hashCode; a key stays only while its list is non-empty, because
	 * unSubscribe drops the key when its last subscriber leaves.
	 */
	private static HashMap<Object, Vector<ObserverInterface>> observers = new HashMap<Object, Vector<ObserverInterface>>();

	public interface ObserverInterface {
		public void notifyObserver(Object From);

		public void notifyError(Object From);
	}

	/**
	 * A subscriber already in the list (by equals) is not added a second time.
	 */
	public static synchronized void subscribe(Object pattern, ObserverInterface sub) {
		if (observers.containsKey(pattern)) {
			if (!observers.get(pattern).contains(sub)) {
				observers.get(pattern).add(sub);
			}
		} else {
			Vector<ObserverInterface> vec = new Vector<ObserverInterface>();
			vec.add(sub);
			observers.put(pattern, vec);
		}
	}

	public static synchronized void unSubscribe(Object pattern, ObserverInterface sub) {
		if(observers.containsKey(pattern)){
			Vector<ObserverInterface> list = observers.get(pattern);
			if(list.contains(sub)) {
				// Dropping the last subscriber removes the whole entry instead of leaving an empty
				// list.
				if(list.size() == 1){
					observers.remove(pattern);
				} else {
					list.remove(sub);
				}
			}
		}
	}

	public static synchronized void unSubscribe(ObserverInterface sub) {
		// Iterating a copied key array, because unSubscribe(key, sub) may remove entries and would
		// break an iterator over the live key set.
		for(Object key : observers.keySet().toArray()) {
			Vector<ObserverInterface> listInterfaces = observers.get(key);
			if(listInterfaces.contains(sub)) {
				unSubscribe(key, sub);
			}
		}
	}

	/**
	 * A copy of the subscribers of a pattern, taken under the lock, so a subscriber may
	 * unsubscribe, even from inside its callback, while delivery goes on.
	 */
	private static synchronized Vector<ObserverInterface> subscribersOf(Object pattern) {
		return observers.containsKey(pattern) ? new Vector<>(observers.get(pattern)) : new Vector<ObserverInterface>();
	}

	public static void notify(Object pattern) {
		for (ObserverInterface inter : subscribersOf(pattern)) {
			inter.notifyObserver(pattern);
		}
	}

	public static void notifyError(Object pattern) {
		for (ObserverInterface inter : subscribersOf(pattern)) {
			inter.notifyError(pattern);
		}
	}
}
