package com.ixtano.api;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * A snapshot of an engine's layout, as handed to source providers.
 *
 * @param primary the primary crankshaft block
 * @param axis the axis the crankshaft runs along
 * @param segments the crankshaft segments
 * @param members every block that belongs to the engine
 */
public record EngineBuild(BlockPos primary, Direction.Axis axis, List<BlockPos> segments, Set<BlockPos> members) {
}
