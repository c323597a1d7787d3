/*
 * Measures how hard each output shaft of a differential is being held back and whether the two
 * outputs or an output and the input are joined outside the box. `read` goes through every member
 * of the box's kinetic network and sums its stress onto the left or right output. `entry` assigns
 * each member to an output by following `source` links back to the box, caching answers in a map
 * that lives for one `read` call. `tied` runs a breadth-first search that starts at the positive
 * output and never enters the box.
 */
package com.ixtano.content.differential;

import com.ixtano.engine.LoadedBlocks;
import com.ixtano.engine.sim.DifferentialSplit;
import com.simibubi.create.content.kinetics.KineticNetwork;
import com.simibubi.create.content.kinetics.RotationPropagator;
import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Reads the loads on a differential's output shafts and whether an output is
 * tied back to the input.
 */
final class DifferentialLoads {

	/**
	 * Longest source chain followed per member; a chain that runs out leaves the member with no
	 * face, so its stress is ignored.
	 */
	private static final int MAX_WALK = 512;

	/**
	 * Once this many positions have been seen, the search gives up and reports no tie.
	 */
	private static final int MAX_LOOP_SEARCH = 4096;

	record Loads(double left, double right) {
		static final Loads NONE = new Loads(0, 0);
	}

	private DifferentialLoads() {}

	static Loads read(DifferentialBlockEntity differential, Direction.Axis outputs) {
		if (differential.getLevel() == null || !differential.hasNetwork())
			return Loads.NONE;

		KineticNetwork network = differential.getOrCreateNetwork();
		if (network == null)
			return Loads.NONE;

		// Maps a position to the face it is driven through, or null; shared by all `entry` calls
		// in this read so a chain is walked once.
		Map<BlockPos, Direction> entries = new HashMap<>();
		double leftStress = 0;
		double rightStress = 0;

		for (Map.Entry<KineticBlockEntity, Float> member : network.members.entrySet()) {
			KineticBlockEntity be = member.getKey();
			if (be == differential || be.isRemoved() || member.getValue() == null)
				continue;

			Direction side = entry(differential, be, entries);
			if (side == null || side.getAxis() != outputs)
				continue;

			// The member's network value times its absolute speed, e.g. 2 at speed 64 gives 128.
			double stress = Math.abs(member.getValue()) * Math.abs(be.getTheoreticalSpeed());
			// Non-finite readings are skipped.
			if (!Double.isFinite(stress))
				continue;

			// Offroad wheel mounts: airborne wheels and brakes change the load.
			if (OffroadWheel.isMount(be)) {
				if (OffroadWheel.airborne(be))
					stress = DifferentialSplit.airborneStress(stress, be.getTheoreticalSpeed());
				// Brake stress comes from the redstone signal at the block above the mount and is
				// added even when the wheel is airborne.
				stress += DifferentialSplit.brakeStress(
					be.getLevel().getSignal(be.getBlockPos().above(), Direction.UP),
					be.getTheoreticalSpeed());
			}

			// The positive side is the right output.
			if (side.getAxisDirection() == Direction.AxisDirection.POSITIVE)
				rightStress += stress;
			else
				leftStress += stress;
		}

		double input = Math.abs(differential.getTheoreticalSpeed());
		DifferentialBlockEntity.Shares shares = differential.shares();

		// Each output turns at the input speed times its current share, so input 64, left share
		// 0.5 and left stress 128 give a load of 128 / 32 = 4.
		double left = torque(leftStress, input * shares.left());
		double right = torque(rightStress, input * shares.right());
		return new Loads(left, right);
	}

	/**
	 * Zero, negative or non-finite speeds yield 0 instead of dividing.
	 */
	private static double torque(double stress, double speed) {
		return speed > 0 && Double.isFinite(speed)
			? stress / speed
			: 0;
	}

	/**
	 * Finds the face through which the member is driven from the box by walking
	 * its source chain. Results are cached for every block on the walked path.
	 */
	@Nullable
	private static Direction entry(DifferentialBlockEntity differential, KineticBlockEntity member,
								   Map<BlockPos, Direction> entries) {
		BlockPos origin = differential.getBlockPos();

		List<BlockPos> path = new ArrayList<>();
		Direction found = null;
		BlockPos source = null;

		KineticBlockEntity at = member;
		for (int depth = 0; depth < MAX_WALK && at != null; depth++,
				at = LoadedBlocks.blockEntity(differential.getLevel(), source) instanceof KineticBlockEntity next ? next : null) {
			BlockPos pos = at.getBlockPos();

			// A cached position settles the member, including a cached null.
			if (entries.containsKey(pos)) {
				found = entries.get(pos);
				break;
			}

			path.add(pos);

			source = at.source;
			if (source == null)
				break;

			if (source.equals(origin)) {
				BlockPos delta = pos.subtract(origin);
				// The last block before the box is adjacent to it, so its offset is one unit, e.g.
				// (1, 0, 0) gives EAST.
				found = Direction.fromDelta(delta.getX(), delta.getY(), delta.getZ());
				break;
			}
		}

		// Every block on the walked path shares the same answer.
		for (BlockPos seen : path)
			entries.put(seen, found);
		return found;
	}

	/**
	 * Whether the positive output shaft connects to the other output or to the
	 * input without passing through the box.
	 */
	static boolean tied(DifferentialBlockEntity differential, Direction input, Direction.Axis outputs) {
		Level level = differential.getLevel();
		if (level == null)
			return false;
		BlockPos origin = differential.getBlockPos();

		// Search from the positive output.
		Direction start = Direction.fromAxisAndDirection(outputs, Direction.AxisDirection.POSITIVE);

		// Reaching the negative output's neighbour or the input's neighbour counts as a tie.
		Set<BlockPos> others = Set.of(origin.relative(start.getOpposite()), origin.relative(input));

		if (!(LoadedBlocks.blockEntity(level, origin.relative(start)) instanceof KineticBlockEntity first)
			|| !RotationPropagator.isConnected(differential, first))
			return false;

		Set<BlockPos> seen = new HashSet<>();
		seen.add(origin);
		seen.add(first.getBlockPos());

		ArrayDeque<KineticBlockEntity> queue = new ArrayDeque<>();
		queue.add(first);

		while (!queue.isEmpty() && seen.size() < MAX_LOOP_SEARCH) {
			KineticBlockEntity at = queue.poll();

			for (BlockPos near : neighbours(at)) {
				// Connections through the box itself do not count.
				if (near.equals(origin))
					continue;

				if (!(LoadedBlocks.blockEntity(level, near) instanceof KineticBlockEntity next)
					|| !RotationPropagator.isConnected(at, next))
					continue;

				// Checked before `seen`, so a target is recognised even if it was already visited.
				if (others.contains(near))
					return true;

				if (seen.add(near))
					queue.add(next);
			}
		}
		return false;
	}

	/**
	 * Returns the six adjacent positions plus any further propagation locations the block
	 * declares; duplicates are filtered by `seen`.
	 */
	private static List<BlockPos> neighbours(KineticBlockEntity be) {
		List<BlockPos> list = new ArrayList<>();
		BlockPos pos = be.getBlockPos();

		// Faces a shaft does not present simply fail the connection test, so
		// this never under-generates.
		for (Direction direction : Direction.values())
			list.add(pos.relative(direction));

		BlockState state = be.getBlockState();
		if (state.getBlock() instanceof IRotate rotate)
			be.addPropagationLocations(rotate, state, list);

		return list;
	}

}
