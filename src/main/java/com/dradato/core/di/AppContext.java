/*
 * Keeps one static, process-wide map from keys to objects, used as a simple registry. getInstance
 * with a class creates and registers an object on the first lookup for a key and returns that
 * stored object afterwards.
 */
package com.dradato.core.di;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppContext {

    protected static Map<String, Object> contextMap = new ConcurrentHashMap<>();

    /**
     * Replaces the whole map, and the given map is used as it is, so its own thread safety governs
     * concurrent access.
     */
    public static void withContextMap(Map<String, Object> contextMap) {
        AppContext.contextMap = contextMap;
    }

    public static Map<String, Object> fetchContextMap() {
        return contextMap;
    }

    public static <T> T getInstance(String key) {
        T o = null;
        try {
            if (contextMap.containsKey(key)) {
                o = (T) contextMap.get(key);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return o;
    }

    /**
     * Requires a public no-argument constructor. If creation fails, the error is printed, null is
     * returned, and nothing is stored.
     */
    public static <T> T getInstance(String key, Class<T> classToMake) {
        T result = null;
        try {
            if (hasKey(key)) {
                result = (T) contextMap.get(key);
            } else {
                result = classToMake.newInstance();
                AppContext.put(key, result);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            result = null;
        }
        return result;
    }

    public static boolean hasKey(String key) {
        return contextMap.containsKey(key);
    }

    public static void put(String key, Object object) {
        contextMap.put(key, object);
    }
}
