/*
 * Builds synchronized, access-ordered maps that evict their least recently used entry whenever a
 * put leaves more than limit entries, 128 by default.
 */
package com.ixtano.engine.sim;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bounded LRU cache for curves and tables.
 */
final class TableCache {
    static final int LIMIT = 128;

    private TableCache() {
    }

    static <K, V> Map<K, V> create() {
        return create(LIMIT);
    }

    static <K, V> Map<K, V> create(int limit) {
        // The true flag orders entries by access, so a get also marks an entry as recent.
        return Collections.synchronizedMap(new LinkedHashMap<K, V>(16, 0.75f, true) {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > limit;
            }
        });
    }
}
