/*
 * Exposes an engine block to ComputerCraft computers as a peripheral whose Lua functions report
 * the engine's current readings. Each function calls view(), which looks the engine up again at
 * the block's position, and answers null when there is nothing to read. getEngine gathers every
 * reading into one table through table(). Equality and the hash code both follow the identity of
 * the wrapped block entity, so two wrappers over the same block entity count as one peripheral.
 */
package com.ixtano.compat.computercraft;

import com.ixtano.api.EngineApi;
import com.ixtano.api.EngineView;

import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.peripheral.IPeripheral;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * A CC peripheral over any engine block, reading the values of the engine API's view.
 */
public final class EnginePeripheral implements IPeripheral {

    /**
     * Every engine block kind reports this same type, so Lua code cannot tell a crankshaft from a
     * cylinder by type alone.
     */
    public static final String TYPE = "create_engines_engine";

    private final BlockEntity block;

    public EnginePeripheral(BlockEntity block) {
        this.block = block;
    }

    @Override public String getType() { return TYPE; }

    @Override public Object getTarget() { return block; }

    @Override
    public boolean equals(@Nullable IPeripheral other) {
        // Compares block entities by reference, not by position, so a new block entity placed at
        // the same spot gives an unequal peripheral.
        return other instanceof EnginePeripheral p && p.block == block;
    }

    /**
     * Sends plain equality to the peripheral overload so both agree, and a non-peripheral object
     * is never equal.
     */
    @Override public boolean equals(Object other) { return other instanceof IPeripheral p && equals(p); }

    /**
     * Uses the identity hash to match the reference comparison in equals.
     */
    @Override public int hashCode() { return System.identityHashCode(block); }

    /** Looked up fresh every call; null when the block is gone or no engine is there. */
    private @Nullable EngineView view() {
        Level level = block.getLevel();
        BlockPos pos = block.getBlockPos();
        // A block entity with no level, or one marked removed, has no engine behind it, so the
        // lookup is skipped rather than run at a stale position.
        if (level == null || block.isRemoved()) return null;
        return EngineApi.viewAt(level, pos).orElse(null);
    }

    /**
     * With mainThread = true, ComputerCraft runs the call on the server thread, where the world
     * lookup in view() is made.
     */
    @LuaFunction(mainThread = true)
    public final @Nullable Map<String, Object> getEngine() {
        return table(view());
    }

    @LuaFunction(mainThread = true)
    public final @Nullable String getStatus() {
        EngineView view = view();
        // Locale.ROOT keeps the lower-casing the same on every server, so RUNNING always becomes
        // "running".
        return view == null ? null : view.status().name().toLowerCase(Locale.ROOT);
    }

    @LuaFunction(mainThread = true)
    public final @Nullable Float getRpm() {
        EngineView view = view();
        // The boxed return type lets a missing engine reach Lua as nil instead of a zero reading.
        return view == null ? null : view.rpm();
    }

    @LuaFunction(mainThread = true)
    public final @Nullable Float getAvailableTorque() {
        EngineView view = view();
        return view == null ? null : view.availableTorque();
    }

    @LuaFunction(mainThread = true)
    public final @Nullable Float getLoadTorque() {
        EngineView view = view();
        return view == null ? null : view.loadTorque();
    }

    @LuaFunction(mainThread = true)
    public final @Nullable Integer getCylinders() {
        EngineView view = view();
        return view == null ? null : view.cylinders();
    }

    @LuaFunction(mainThread = true)
    public final @Nullable Integer getFiring() {
        EngineView view = view();
        return view == null ? null : view.firing();
    }

    @LuaFunction(mainThread = true)
    public final @Nullable Float getTemperature() {
        EngineView view = view();
        return view == null ? null : view.temperature();
    }

    @LuaFunction(mainThread = true)
    public final @Nullable Float getOilCondition() {
        EngineView view = view();
        return view == null ? null : view.oilCondition();
    }

    @LuaFunction(mainThread = true)
    public final @Nullable Float getBoost() {
        EngineView view = view();
        return view == null ? null : view.boost();
    }

    @LuaFunction(mainThread = true)
    public final @Nullable String getHealth() {
        EngineView view = view();
        return view == null ? null : view.health();
    }

    @LuaFunction(mainThread = true)
    public final @Nullable String getCause() {
        EngineView view = view();
        return view == null ? null : view.cause();
    }

    /**
     * Builds an insertion-ordered map with one key for each single getter, holding the same values
     * and the same lower-cased status. Returns null for a null view, so getEngine gives nil as
     * well.
     */
    static @Nullable Map<String, Object> table(@Nullable EngineView view) {
        if (view == null) return null;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("status", view.status().name().toLowerCase(Locale.ROOT));
        map.put("rpm", view.rpm());
        map.put("availableTorque", view.availableTorque());
        map.put("loadTorque", view.loadTorque());
        map.put("cylinders", view.cylinders());
        map.put("firing", view.firing());
        map.put("temperature", view.temperature());
        map.put("oilCondition", view.oilCondition());
        map.put("boost", view.boost());
        map.put("health", view.health());
        map.put("cause", view.cause());
        return map;
    }
}
