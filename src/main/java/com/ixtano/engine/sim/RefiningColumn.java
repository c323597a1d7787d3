package com.ixtano.engine.sim;

/**
 * A distillation column: how much feed it works each tick, the fraction of an
 * mB it could not yet work carried over to the next tick.
 *
 * The yield is {@link RefiningRoute#yieldRatio()} and the heat is
 * {@link RefiningRoute#heat()}.
 */
public final class RefiningColumn {
    /** Feed worked per tick for each block of width squared times height. */
    public static final double RATE_PER_BLOCK = 0.25;

    /** The widths a column exists at. */
    public static final int MIN_WIDTH = 1;
    public static final int MAX_WIDTH = 3;

    private static final double MAX_BANKED = 1.0;

    private double carry;
    /** Product left over from cuts, not yet a whole mB. */
    private long productRemainder;
    /** Catalyst booked but not yet spent against feed. */
    private long catalystCredit;

    /**
     * What held a tick of the column back.
     */
    public enum Limit {
        /** Nothing held the column back. */
        NONE,
        NO_FEED,
        /** Heat below what the route needs. */
        COLD,
        /** No catalyst for a catalysed route. */
        NO_CATALYST,
        /** The product tank has no room. */
        PRODUCT_FULL,
        NO_COMPRESSION,
        NO_BED
    }

    /**
     * What one tick of the column did.
     */
    public record Step(int feedUsed, int productMade, int catalystUsed, Limit limit) {
    }

    /**
     * Scales with the cross-section times the height. Example: width 3 and height 2 give 0.25 * 9
     * * 2 = 4.5 mB per tick before balance. Out-of-range sizes throw.
     */
    public static double ratePerTick(int width, int height) {
        if (width < MIN_WIDTH || width > MAX_WIDTH || height < 1) {
            throw new IllegalArgumentException("a column is 1 to 3 blocks wide and at least 1 tall");
        }
        return RATE_PER_BLOCK * width * width * height * Balance.refiningSpeed;
    }

    /** Catalyst booked but not yet spent. */
    public long catalystCredit() {
        return catalystCredit;
    }

    public void reset() {
        carry = 0;
        productRemainder = 0;
        catalystCredit = 0;
    }

    /**
     * Runs one tick of the column.
     *
     * @param route the route being run
     * @param liveHeat the heat the column gets
     * @param feedAvailable feed in mB that can be drawn
     * @param productRoom room left in the product tank, in mB
     * @param catalystItems catalyst items that can be spent
     */
    public Step tick(RefiningRoute route, int width, int height, Heat liveHeat, int feedAvailable, int productRoom,
            int catalystItems) {
        // A cold or starved column drops its carry, so fractions never pile up while it is idle.
        if (!liveHeat.satisfies(route.heat())) {
            carry = 0;
            return new Step(0, 0, 0, Limit.COLD);
        }
        if (feedAvailable <= 0) {
            carry = 0;
            return new Step(0, 0, 0, Limit.NO_FEED);
        }

        // The most feed whose product still fits the tank.
        long byProduct = maxFeedForRoom(route, productRoom);
        if (byProduct <= 0) {
            return new Step(0, 0, 0, Limit.PRODUCT_FULL);
        }

        // The most feed the booked credit and the catalyst items can cover.
        long byCatalyst = Long.MAX_VALUE;
        if (route.hasCatalyst()) {
            // Each item covers catalystFeedMb of feed on top of what is already booked.
            byCatalyst = catalystCredit + (long) catalystItems * route.catalystFeedMb();
            if (byCatalyst <= 0) {
                carry = 0;
                return new Step(0, 0, 0, Limit.NO_CATALYST);
            }
        }

        double rate = carry + ratePerTick(width, height) * route.speed() * liveHeat.speedFor(route.heat());
        // Only whole mB are worked. Example: a rate of 2.7 works 2 and carries 0.7.
        long wanted = (long) Math.floor(rate);
        long feed = wanted;
        Limit limit = Limit.NONE;
        // The tightest gate that bites names the limit.
        if (feedAvailable < feed) {
            // The checks run feed, product, catalyst in that order, so on a tie the later gate
            // names the limit.
            feed = feedAvailable;
            limit = Limit.NO_FEED;
        }
        if (byProduct < feed) {
            feed = byProduct;
            limit = Limit.PRODUCT_FULL;
        }
        if (byCatalyst < feed) {
            feed = byCatalyst;
            limit = Limit.NO_CATALYST;
        }

        int catalystUsed = 0;
        if (route.hasCatalyst()) {
            if (feed > catalystCredit) {
                // Spends just enough whole items to cover what the credit lacks, rounding up.
                // Example: credit 2, feed 10 and 4 mB per item use 2 items, booking 10 and leaving
                // 0 after the feed.
                catalystUsed = (int) ((feed - catalystCredit + route.catalystFeedMb() - 1) / route.catalystFeedMb());
                catalystCredit += (long) catalystUsed * route.catalystFeedMb();
            }
            catalystCredit -= feed;
        }
        // The product fraction that is not a whole mB yet is kept for the next cut.
        long numerator = feed * route.productMb() + productRemainder;
        // Example: 3 mB of feed at 4 feed to 3 product makes 9 / 4 = 2 mB, and 1 is kept.
        int made = (int) (numerator / route.feedMb());
        productRemainder = numerator % route.feedMb();
        // Whatever of the rate was not worked carries over, capped at 1 mB.
        carry = Math.min(1.0, rate - feed);
        return new Step((int) feed, made, catalystUsed, limit);
    }

    /**
     * The most feed a cut may take so that the product it makes, with the
     * booked remainder, fits in {@code productRoom} mB. 0 when there is no room.
     */
    private long maxFeedForRoom(RefiningRoute route, int productRoom) {
        if (productRoom <= 0) {
            return 0;
        }
        // Largest feed f with f * productMb + productRemainder < (productRoom + 1) * feedMb.
        long bound = (productRoom + 1L) * route.feedMb() - productRemainder - 1L;
        return Math.max(0, bound / route.productMb());
    }

}
