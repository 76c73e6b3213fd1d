/*
 * Keeps a static UUID-to-long map, with timestamp reset and performance logging entry points keyed
 * by UUID.
 */
package com.ei.spidengine.utils;

import java.util.HashMap;
import java.util.UUID;

public class SpidPerformanceWatcher {

	private static java.util.HashMap<UUID,Long> timestamps = new HashMap<UUID,Long>();
	
	public static void resetTimestamp(UUID uuid) {
	}
	
	public static void logPerformance(String compoName, UUID uuid) {
	}
	
}
