package com.ixtano.client;

import com.ixtano.compat.sable.SableCompat;
import com.ixtano.config.CEClientConfig;
import com.ixtano.content.effects.EngineRumble;
import com.ixtano.engine.EngineState;
import com.ixtano.engine.EngineSummary;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Shakes the camera for engines running near the player. Engine blocks report themselves with their
 * distance to the player; an engine not reported again within a short time is forgotten.
 */
public final class CameraRumble {

    /**
     * Utility holder with static state only, so it is never instantiated.
     */
    private CameraRumble() {
    }

    /** A report not repeated inside this many ticks means the engine has gone quiet. */
    private static final long TTL = 2;

    private static final Map<BlockPos, Felt> NEAR = new HashMap<>();
    private static float felt;
    /**
     * Game time of the last settle. MIN_VALUE forces a settle on the first frame.
     */
    private static long settledAt = Long.MIN_VALUE;

    private static final class Felt {
        /** The engine's latest summary, once one has arrived. */
        @Nullable EngineSummary summary;
        double nearest = Double.POSITIVE_INFINITY;
        long seenAt = Long.MIN_VALUE;
    }

    /** Records a block {@code at} of the engine {@code primary}, keeping the nearest distance per tick. */
    public static void member(BlockPos primary, BlockPos at, Level level) {
        Player player = Minecraft.getInstance().player;
        if (player == null || !CEClientConfig.cameraRumble()) {
            return;
        }
        double distance = Math.sqrt(player.getBoundingBox().getCenter()
                .distanceToSqr(SableCompat.worldPosition(level, Vec3.atCenterOf(at))));
        Felt engine = NEAR.get(primary);
        // Out of range: only engines already tracked keep being updated.
        if (distance >= 6 && engine == null) {
            return;
        }
        if (engine == null) {
            NEAR.put(primary, engine = new Felt());
        }
        long now = level.getGameTime();
        // The first report in a tick replaces the old distance, and later reports in the same tick
        // keep the minimum. So nearest is the closest block reported this tick.
        if (engine.seenAt != now) {
            engine.seenAt = now;
            engine.nearest = distance;
        } else {
            engine.nearest = Math.min(engine.nearest, distance);
        }
    }

    /** Attaches the engine's summary, if the engine is being tracked. */
    public static void engine(BlockPos primary, EngineSummary summary) {
        Felt engine = NEAR.get(primary);
        if (engine != null) {
            engine.summary = summary;
        }
    }

    /** Forgets every engine and the current shake. */
    public static void clear() {
        NEAR.clear();
        felt = 0;
        settledAt = Long.MIN_VALUE;
    }

    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }
        long now = minecraft.level.getGameTime();
        // Onset and decay are stepped once per game tick, although this event fires every frame.
        if (now != settledAt) {
            settledAt = now;
            // Scaled by the Screen Effect Scale option.
            felt = EngineRumble.settle(felt,
                    EngineRumble.scaled(wanted(now), distortion(minecraft)));
        }
        if (felt <= 0.0005f) {
            return;
        }
        // The game time is wrapped so the phase stays small.
        double seconds = ((now % 20_000L) + event.getPartialTick()) / 20.0;
        event.setRoll(event.getRoll() + EngineRumble.roll(felt, seconds));
        event.setPitch(event.getPitch() + EngineRumble.pitch(felt, seconds));
    }

    /**
     * Strongest combined intensity of live engines. Stale entries are removed here, and turning
     * the option off clears every engine.
     */
    private static float wanted(long now) {
        if (!CEClientConfig.cameraRumble()) {
            NEAR.clear();
            return 0;
        }
        float worst = 0;
        Iterator<Felt> it = NEAR.values().iterator();
        while (it.hasNext()) {
            Felt engine = it.next();
            // Entries from a later game time are also dropped, which covers game time moving
            // backward.
            if (now - engine.seenAt > TTL || now < engine.seenAt) {
                it.remove();
                continue;
            }
            EngineSummary summary = engine.summary;
            if (summary == null) {
                continue;
            }
            EngineState state = summary.state();
            boolean running = state == EngineState.RUNNING || state == EngineState.OVERLOADED;
            // Load is the share of available torque in use. When no torque is available, load is 0
            // rather than a division by zero.
            float load = summary.availableTorque() > 0
                    ? summary.loadTorque() / summary.availableTorque() : 0;
            float intensity = EngineRumble.strength(engine.nearest, running, summary.cylinders(),
                    summary.rpm(), load, summary.roughness(), summary.sound().compression());
            worst = EngineRumble.together(worst, intensity);
        }
        return worst;
    }

    private static double distortion(Minecraft minecraft) {
        Double effects = minecraft.options.screenEffectScale().get();
        // An unset Screen Effect Scale counts as full strength.
        return effects == null ? 1 : effects;
    }
}
