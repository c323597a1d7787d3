/*
 * Records, per viewer name, how many refining routes, fuel pages and part pages that viewer's
 * plugin registered, so they can be looked up later. Each getter answers -1 for a viewer that has
 * reported nothing yet. The maps are concurrent, so a report and a read may happen on different
 * threads.
 */
package com.ixtano.client.compat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What each viewer registered at runtime, keyed by viewer name; -1 when a viewer
 * has reported nothing.
 */
public final class CompatStatus {
    private static final Map<String, Integer> REFINING_ROUTES = new ConcurrentHashMap<>();
    private static final Map<String, Integer> FUEL_PAGES = new ConcurrentHashMap<>();
    private static final Map<String, Integer> PART_PAGES = new ConcurrentHashMap<>();

    private CompatStatus() {}

    public static void refiningRoutesRegistered(String viewer, int routes) {
        REFINING_ROUTES.put(viewer, routes);
    }

    public static int refiningRoutes(String viewer) {
        return REFINING_ROUTES.getOrDefault(viewer, -1);
    }

    /**
     * A repeated call for the same viewer replaces both earlier counts.
     */
    public static void pagesRegistered(String viewer, int fuels, int parts) {
        FUEL_PAGES.put(viewer, fuels);
        PART_PAGES.put(viewer, parts);
    }

    public static int fuelPages(String viewer) {
        return FUEL_PAGES.getOrDefault(viewer, -1);
    }

    public static int partPages(String viewer) {
        return PART_PAGES.getOrDefault(viewer, -1);
    }
}
