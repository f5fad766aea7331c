/*
 * Zips parallel key and value arrays into a map that keeps insertion order.
 */
package com.elralix.android.e7appsdk.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder {

	/** Pairs each key with the value at the same index. */
	public static <V> Map<String, V> buildMap(String[] keys, V[] values) {
		Map<String, V> map = new LinkedHashMap<String, V>();
		// The loop runs over keys, so values must be at least as long; extra values are ignored,
		// and a repeated key keeps its later value.
		for (int i = 0; i < keys.length; i++) {
			map.put(keys[i], values[i]);
		}
		return map;
	}
}
