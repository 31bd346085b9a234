// Stands in for FastBle's LRU map of connections (com.clj.fastble.utils.BleLruHashMap).
package com.clj.fastble.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Drops the eldest entry past the limit without disconnecting it, unlike FastBle's map.
 */
public class BleLruHashMap<K, V> extends LinkedHashMap<K, V> {
    private final int maxSize;

    public BleLruHashMap(int saveSize) {
        super(saveSize + 1, 0.75f, true);
        maxSize = saveSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxSize;
    }
}
