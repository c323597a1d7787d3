package com.ixtano.engine.sim;

/**
 * One grade of the plant: a feed cut into a product at a heat.
 */
public record RefiningRoute(
        int feedMb,
        int productMb,
        Heat heat,
        /**
         * 0 for a cut that needs no catalyst. Above 0, one catalyst item
         * treats this much feed.
         */
        int catalystFeedMb,
        // Multiplier on the column's rate for this route.
        double speed
) {
    /**
     * These checks keep every division by feedMb and productMb, here and in the column, clear of
     * zero.
     */
    public RefiningRoute {
        if (feedMb <= 0 || productMb <= 0) {
            throw new IllegalArgumentException("a route needs a feed and a product above 0 mB");
        }
        if (catalystFeedMb < 0) {
            throw new IllegalArgumentException("a catalyst cannot serve less than 0 mB");
        }
        if (speed <= 0) {
            throw new IllegalArgumentException("a route's speed must be above 0");
        }
    }

    /** Product per unit of feed. */
    public double yieldRatio() {
        return (double) productMb / feedMb;
    }

    /**
     * mB of feed used to make one bucket of product.
     */
    public double feedPerBucket() {
        // Example: 4 mB of feed to 3 of product takes about 1333 mB of feed per bucket.
        return 1000.0 * feedMb / productMb;
    }

    /**
     * Catalyst items used to make one bucket of product, 0 for a route that
     * needs no catalyst.
     */
    public double catalystPerBucket() {
        // Example: 1333 mB of feed at 500 mB per item is about 2.67 items per bucket.
        return catalystFeedMb == 0 ? 0 : feedPerBucket() / catalystFeedMb;
    }

    public boolean hasCatalyst() {
        return catalystFeedMb > 0;
    }
}
