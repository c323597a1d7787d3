// Stand-in for Ponder's Selection: a set of block positions in a scene, with a readable description.
package net.createmod.ponder.api.scene;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;

public final class Selection {
    private final String description;
    private final Predicate<BlockPos> test;

    public Selection(String description, Predicate<BlockPos> test) {
        this.description = description;
        this.test = test;
    }

    /** The union of this selection and the other; neither is changed. */
    public Selection add(Selection other) {
        return new Selection(description + " + " + other.description, pos -> test.test(pos) || other.test.test(pos));
    }

    public boolean test(BlockPos pos) {
        return test.test(pos);
    }

    @Override
    public String toString() {
        return description;
    }
}
