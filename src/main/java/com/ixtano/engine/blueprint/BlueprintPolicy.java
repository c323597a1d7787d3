package com.ixtano.engine.blueprint;

/**
 * What this server will accept into a print.
 *
 * <p>An interface, so the check in {@link BlueprintRules#check} can run
 * without the game.
 */
public interface BlueprintPolicy {

    /** Whether the block may appear in a print. */
    boolean allowsBlock(String block);

    /** Whether that state may hold that value on that block. */
    boolean allowsState(String block, String key, String value);

    /** The lowest value the dial may hold on this block. */
    int dialMin(String block, String key);

    /** The highest value the dial may hold on this block. */
    int dialMax(String block, String key);
}
