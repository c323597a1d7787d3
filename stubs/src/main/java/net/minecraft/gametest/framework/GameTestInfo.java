// Stand-in for Minecraft's GameTestInfo: one running game test in its structure; its check runs each tick until it passes, fails or times out.
package net.minecraft.gametest.framework;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.StructureBlockEntity;

import org.jetbrains.annotations.Nullable;

public class GameTestInfo {
    private final String name;
    private final ServerLevel level;
    @Nullable
    private StructureBlockEntity structureBlockEntity;
    private final int timeoutTicks;
    private final Consumer<GameTestInfo> check;
    private boolean chunksLoaded;
    private long startTick;
    private boolean done;
    @Nullable
    private Throwable error;

    public GameTestInfo(String name, ServerLevel level, @Nullable StructureBlockEntity structureBlockEntity, int timeoutTicks,
            Consumer<GameTestInfo> check) {
        this.name = name;
        this.level = level;
        this.structureBlockEntity = structureBlockEntity;
        this.timeoutTicks = timeoutTicks;
        this.check = check;
    }

    /** Starts once the structure's chunks are there, then runs the check each tick. */
    public void tick(GameTestRunner runner) {
        if (done) return;
        // No chunk is checked here: the first tick counts as loaded and starts the clock, while
        // Minecraft's test waits for the structure's chunks first.
        if (!chunksLoaded) {
            chunksLoaded = true;
            startTick = level.getGameTime();
        }
        if (getTick() > timeoutTicks) {
            fail(new IllegalStateException(name + " timed out after " + timeoutTicks + " ticks"));
            return;
        }
        try {
            check.accept(this);
        } catch (RuntimeException | AssertionError e) {
            fail(e);
        }
    }

    public long getTick() {
        return level.getGameTime() - startTick;
    }

    public void succeed() {
        done = true;
    }

    public void fail(Throwable error) {
        this.error = error;
        done = true;
    }

    public boolean isDone() {
        return done;
    }

    @Nullable
    public Throwable getError() {
        return error;
    }
}
