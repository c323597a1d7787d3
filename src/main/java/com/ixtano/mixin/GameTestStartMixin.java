package com.ixtano.mixin;

import net.minecraft.gametest.framework.GameTestInfo;
import net.minecraft.gametest.framework.GameTestRunner;
import net.minecraft.gametest.framework.StructureUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.StructureBlockEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Holds a game test's start until every chunk of its structure area ticks
 * blocks and has its entities loaded.
 */
@Mixin(GameTestInfo.class)
public abstract class GameTestStartMixin {

    @Shadow @Final private ServerLevel level;
    @Shadow private StructureBlockEntity structureBlockEntity;
    @Shadow private boolean chunksLoaded;
    @Shadow private long startTick;

    @Shadow public abstract boolean isDone();

    /**
     * Runs at HEAD so that cancelling skips the whole tick, including the start check.
     */
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true, require = 1)
    private void ixtano$waitForBlockEntities(GameTestRunner runner, CallbackInfo ci) {
        // Once chunks are loaded, the test is done, or there is no structure block, the original
        // tick runs unchanged.
        if (chunksLoaded || isDone() || structureBlockEntity == null) return;
        // Every chunk the structure box touches must both tick blocks and have entities loaded. A
        // single missing chunk holds back the whole test.
        boolean ready = StructureUtils.getStructureBoundingBox(structureBlockEntity)
                .intersectingChunks()
                .allMatch(chunkPos -> level.shouldTickBlocksAt(chunkPos.toLong())
                        && level.areEntitiesLoaded(chunkPos.toLong()));
        if (!ready) {
            // Push the start back by the tick spent waiting and skip this tick.
            startTick++;
            ci.cancel();
        }
    }
}
