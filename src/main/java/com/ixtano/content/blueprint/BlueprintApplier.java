package com.ixtano.content.blueprint;

import com.ixtano.engine.blueprint.Blueprint;
import com.ixtano.engine.blueprint.BlueprintCodec;
import com.ixtano.engine.blueprint.BlueprintDiff;
import com.ixtano.engine.blueprint.BlueprintException;
import com.ixtano.engine.blueprint.BlueprintRules;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Carries a recipe's dials onto a built engine.
 *
 * <p>It does no placing and no deleting: when the engine is built from
 * different blocks than the recipe, it reports the differences instead of
 * writing anything.
 */
public final class BlueprintApplier {

    public enum Status {
        /** Dials written onto the machine. */
        APPLIED,
        /** Already dialed to this — nothing to write. */
        ALREADY_SET,
        /** No machine where you pointed. */
        NO_ENGINE,
        /** The recorder found the engine incomplete. */
        INCOMPLETE,
        /** Built so differently the recipe's dials are not on this thing. */
        DIFFERENT,
        /** The recipe does not decode or failed import rules — nothing to apply. */
        REFUSED
    }

    /** Most differences reported in a DIFFERENT result. */
    public static final int MAX_MISMATCHES = 5;

    public record Result(Status status, int changed, List<BlueprintDiff.Mismatch> mismatches,
                         String detail) {
        static Result of(Status s) { return new Result(s, 0, List.of(), ""); }
    }

    private BlueprintApplier() {}

    /**
     * Decoding and the import rules run before the world is looked at, so a bad recipe is refused
     * without touching any engine. String.valueOf keeps a null exception message from failing the
     * result.
     */
    public static Result apply(Level level, BlockPos clicked, RecordedBlueprint recorded) {
        Blueprint recipe;
        try {
            recipe = BlueprintCodec.decode(recorded.text());
            BlueprintRules.check(recipe, EngineBlueprintPolicy.INSTANCE);
        } catch (BlueprintException e) {
            return new Result(Status.REFUSED, 0, List.of(), String.valueOf(e.getMessage()));
        }
        return apply(level, clicked, recipe);
    }

    /**
     * Put {@code recipe}'s dials on the engine at {@code clicked}. If the build
     * does not match as recorded, the recipe is tried turned and shifted before
     * it is refused as different.
     */
    public static Result apply(Level level, BlockPos clicked, Blueprint recipe) {
        // Records the engine as it stands now, with an empty name and builder. Its origin is where
        // the dial offsets below are measured from.
        BlueprintRecorder.Result now = BlueprintRecorder.record(level, clicked, "", "");
        if (!now.ok()) {
            // Every recorder failure other than INCOMPLETE is reported as NO_ENGINE.
            return Result.of(now.failure() == BlueprintRecorder.Failure.INCOMPLETE
                    ? Status.INCOMPLETE : Status.NO_ENGINE);
        }

        // Attachment kinds the recipe never names are dropped from the live build, so extra
        // attachments are not counted as differences.
        Blueprint actual = comparable(recipe, now.blueprint());
        // At most MAX_MISMATCHES are collected. These are the ones reported if no turned fit is
        // found.
        List<BlueprintDiff.Mismatch> mismatches = BlueprintDiff.compare(recipe, actual, MAX_MISMATCHES);
        if (!mismatches.isEmpty()) {
            Blueprint turned = sameBuildTurned(recipe, actual);
            if (turned == null) {
                return new Result(Status.DIFFERENT, 0, mismatches, "");
            }
            // From here the recipe is in the live build's frame, so dial positions line up with
            // origin.
            recipe = turned;
        }

        BlockPos origin = now.origin();
        int changed = 0;
        for (BlueprintDiff.DialChange change : BlueprintDiff.dialChanges(recipe, actual)) {
            ScrollValueBehaviour behaviour = behaviour(level, origin, change);
            // A dial with no known behaviour, or with no block entity at its position, is skipped
            // and not counted.
            if (behaviour == null) continue;
            behaviour.setValue(change.to());
            changed++;
        }
        // Only dials actually written are counted. Zero means every dial already held its value.
        return new Result(changed > 0 ? Status.APPLIED : Status.ALREADY_SET, changed,
                List.of(), "");
    }

    /** The recipe turned and shifted onto the actual build, or null if it is not this build. */
    @org.jetbrains.annotations.Nullable
    static Blueprint sameBuildTurned(Blueprint recipe, Blueprint actual) {
        // The anchor is the live part at the origin. Without one there is nothing to shift a
        // turned recipe onto.
        Blueprint.Part anchor = actual.parts().stream()
                .filter(p -> p.x() == 0 && p.y() == 0 && p.z() == 0)
                .findFirst().orElse(null);
        if (anchor == null) return null;
        for (net.minecraft.world.level.block.Rotation rotation : BlueprintTurner.TURNS) {
            // The unturned, unmirrored case is skipped because the direct comparison already
            // failed.
            if (rotation == net.minecraft.world.level.block.Rotation.NONE
                    && BlueprintTurner.mirrorFor(recipe, rotation)
                    == net.minecraft.world.level.block.Mirror.NONE) continue;
            Blueprint turned = BlueprintTurner.turn(recipe, rotation);
            // A different part count cannot be the same build, so no shift is tried.
            if (turned == null || turned.parts().size() != actual.parts().size()) continue;
            for (Blueprint.Part candidate : turned.parts()) {
                if (!candidate.block().equals(anchor.block())) continue;
                if (!candidate.state().equals(anchor.state())) continue;
                // Moves the candidate onto the origin. For example, a candidate at (2, 0, -1)
                // shifts every part by (-2, 0, 1).
                Blueprint shifted = shifted(turned, -candidate.x(), -candidate.y(), -candidate.z());
                if (BlueprintDiff.sameBuild(shifted, actual)) return shifted;
            }
        }
        return null;
    }

    private static Blueprint shifted(Blueprint b, int dx, int dy, int dz) {
        List<Blueprint.Part> parts = new ArrayList<>();
        for (Blueprint.Part part : b.parts()) {
            parts.add(new Blueprint.Part(part.x() + dx, part.y() + dy, part.z() + dz,
                    part.block(), part.state(), part.dials()));
        }
        return new Blueprint(b.name(), b.builder(), parts, b.figures());
    }

    /**
     * The recording reduced to the kinds of parts the recipe names: Create
     * blocks, fluid systems, black boxes and transmissions are left out of the
     * comparison unless the recipe contains some of that kind.
     */
    static Blueprint comparable(Blueprint recipe, Blueprint actual) {
        boolean hasCreate = recipe.parts().stream()
                .anyMatch(p -> p.block().startsWith("create:"));
        boolean hasFluids = recipe.parts().stream()
                .anyMatch(p -> EngineAttachments.isFluidSystemId(p.block()));
        boolean hasBlackBox = recipe.parts().stream()
                .anyMatch(p -> EngineAttachments.isBlackBoxId(p.block()));
        boolean hasTransmission = recipe.parts().stream()
                .anyMatch(p -> EngineAttachments.isTransmissionId(p.block()));
        // If the recipe names all four kinds, nothing is filtered and the recording is returned as
        // is.
        if (hasCreate && hasFluids && hasBlackBox && hasTransmission) return actual;

        List<Blueprint.Part> kept = actual.parts().stream()
                .filter(p -> hasCreate || !p.block().startsWith("create:"))
                .filter(p -> hasFluids || !EngineAttachments.isFluidSystemId(p.block()))
                .filter(p -> hasBlackBox || !EngineAttachments.isBlackBoxId(p.block()))
                .filter(p -> hasTransmission || !EngineAttachments.isTransmissionId(p.block()))
                .toList();
        return new Blueprint(actual.name(), actual.builder(), kept, actual.figures());
    }

    private static @org.jetbrains.annotations.Nullable ScrollValueBehaviour behaviour(
            Level level, BlockPos origin, BlueprintDiff.DialChange change) {
        var dial = EngineDials.find(change.block(), change.dial());
        var be = level.getBlockEntity(origin.offset(change.x(), change.y(), change.z()));
        // Null when the block has no such dial or no block entity stands at that position.
        return (dial == null || be == null) ? null : dial.on(be);
    }
}
