package com.ixtano.content.blueprint;

import com.ixtano.engine.CrankGeometry;
import com.ixtano.engine.blueprint.Blueprint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Turns a recorded engine about the vertical axis. Where the turn would reverse the
 * direction of a horizontal crank axle, the engine is mirrored as well, and crank throw
 * angles are carried over to the turned blocks.
 */
public final class BlueprintTurner {
	private BlueprintTurner() {}

	/** The four horizontal turns. */
	public static final List<Rotation> TURNS = List.of(
		Rotation.NONE,
		Rotation.CLOCKWISE_90,
		Rotation.CLOCKWISE_180,
		Rotation.COUNTERCLOCKWISE_90
	);

	/**
	 * The rotation from north to {@code facing}.
	 */
	public static Rotation forFacing(Direction facing) {
		// North and any other direction, including up and down, map to NONE.
		return switch (facing) {
			case EAST -> Rotation.CLOCKWISE_90;
			case SOUTH -> Rotation.CLOCKWISE_180;
			case WEST -> Rotation.COUNTERCLOCKWISE_90;
			default -> Rotation.NONE;
		};
	}

	/**
	 * The mirror to apply with {@code rotation} so a horizontal crank axle keeps pointing
	 * the positive way, or {@link Mirror#NONE} when rotation alone is the right turn.
	 */
	public static Mirror mirrorFor(Blueprint blueprint, Rotation rotation) {
		Direction.Axis axis = crankAxis(blueprint);
		// Only a horizontal axle can be reversed by a horizontal turn. A vertical axle, or no axle
		// at the origin, never needs a mirror.
		if (axis == null || axis == Direction.Axis.Y) return Mirror.NONE;

		Direction positive = Direction.get(Direction.AxisDirection.POSITIVE, axis);
		// With an X axle, CLOCKWISE_180 turns EAST to WEST, so a mirror is needed. CLOCKWISE_90
		// turns it to SOUTH, so none is. With a Z axle, CLOCKWISE_90 turns SOUTH to WEST and needs
		// one.
		boolean flipped = rotation.rotate(positive).getAxisDirection() == Direction.AxisDirection.NEGATIVE;
		if (!flipped) return Mirror.NONE;
		return axis == Direction.Axis.X ? Mirror.FRONT_BACK : Mirror.LEFT_RIGHT;
	}

	@Nullable
	private static Direction.Axis crankAxis(Blueprint blueprint) {
		for (Blueprint.Part part : blueprint.parts()) {
			// Only the part at offset 0, 0, 0 is examined, and the first such part decides.
			if (part.x() != 0 || part.y() != 0 || part.z() != 0) continue;
			BlockState state = BlueprintBuilder.stateOf(part);
			if (state == null) return null;
			return state.getOptionalValue(BlockStateProperties.AXIS).orElse(null);
		}
		return null;
	}

	/** {@link #turn(Blueprint, Rotation, Mirror)} with the mirror from {@link #mirrorFor}. */
	@Nullable
	public static Blueprint turn(Blueprint blueprint, Rotation by) {
		return turn(blueprint, by, mirrorFor(blueprint, by));
	}

	/**
	 * A new blueprint with every part mirrored by {@code flip}, then rotated by
	 * {@code by}; name, builder and figures are kept. Returns the blueprint itself when
	 * there is nothing to turn, and null when a part has no block state or a crank's
	 * throw angle has no whole-step equivalent after the turn.
	 */
	@Nullable
	public static Blueprint turn(Blueprint blueprint, Rotation by, Mirror flip) {
		// Returns the very same instance, not a copy.
		if (by == Rotation.NONE && flip == Mirror.NONE) return blueprint;

		List<Blueprint.Part> parts = new ArrayList<>(blueprint.parts().size());
		for (Blueprint.Part part : blueprint.parts()) {
			BlockState before = BlueprintBuilder.stateOf(part);
			if (before == null) return null;
			// The mirror is applied before the rotation, the same order place() uses. If the two
			// orders differ, blocks end up turned one way and placed another.
			BlockState after = before.mirror(flip).rotate(by);

			int[] at = place(part.x(), part.z(), by, flip);

			// A crank's throw angle turns with its block.
			Map<String, Integer> dials = part.dials();
			// The crank is matched by the block id's suffix, so any namespace's crank_throw
			// qualifies.
			if (part.block().endsWith("crank_throw") && part.dials().containsKey("throw_angle")) {
				Integer turned = throwAngle(part, before, after, by, flip);
				if (turned == null) return null;
				// Copied so the original part's dial map is not changed.
				dials = new TreeMap<>(dials);
				dials.put("throw_angle", turned);
			}

			parts.add(new Blueprint.Part(
				at[0], part.y(), at[1], part.block(),
				BlueprintRecorder.changedProperties(after),
				dials
			));
		}

		return new Blueprint(blueprint.name(), blueprint.builder(), parts, blueprint.figures());
	}

	/** A block's horizontal offset after {@code flip}, then {@code rotation}. */
	public static int[] place(int x, int z, Rotation rotation, Mirror flip) {
		// With CLOCKWISE_90, offset (x=2, z=1) becomes (-1, 2).
		if (flip == Mirror.LEFT_RIGHT) z = -z;      // mirror in the XY plane, across Z=0
		else if (flip == Mirror.FRONT_BACK) x = -x; // mirror in the YZ plane, across X=0

		return switch (rotation) {
			case CLOCKWISE_90 -> new int[]{-z, x};
			case CLOCKWISE_180 -> new int[]{-x, -z};
			case COUNTERCLOCKWISE_90 -> new int[]{z, -x};
			default -> new int[]{x, z};
		};
	}

	/**
	 * The crank's throw angle after the turn, in 15-degree steps. The recorded pin
	 * direction is mirrored and rotated with the block, then measured from the turned
	 * axle's rest direction. Null when either state has no axis or the result is not a
	 * whole step.
	 */
	@Nullable
	private static Integer throwAngle(Blueprint.Part part, BlockState before, BlockState after,
									  Rotation rotation, Mirror flip) {
		Direction.Axis heading = before.getOptionalValue(BlockStateProperties.AXIS).orElse(null);
		Direction.Axis turned = after.getOptionalValue(BlockStateProperties.AXIS).orElse(null);
		if (heading == null || turned == null) return null;

		// The dial counts 15-degree steps, and 24 steps make a full turn.
		double angle = part.dials().get("throw_angle") * 15;

		Vector3f pin = CrankGeometry.featureDirection(heading, (float) angle);
		// The pin goes through the same mirror and rotation formulas as place(), so it stays with
		// its block.
		if (flip == Mirror.LEFT_RIGHT) pin.z = -pin.z;
		else if (flip == Mirror.FRONT_BACK) pin.x = -pin.x;

		pin = switch (rotation) {
			case CLOCKWISE_90 -> new Vector3f(-pin.z, pin.y, pin.x);
			case CLOCKWISE_180 -> new Vector3f(-pin.x, pin.y, -pin.z);
			case COUNTERCLOCKWISE_90 -> new Vector3f(pin.z, pin.y, -pin.x);
			default -> pin;
		};

		double degrees = CrankGeometry.signedAngle(turned,
			CrankGeometry.restDirection(turned), pin);
		// The angle is folded into 0..360. For example, -30 becomes 330, which is step 22.
		degrees = ((degrees % 360) + 360) % 360;

		double steps = degrees / 15.0;
		long rounded = Math.round(steps);
		// The 0.001-step tolerance absorbs float error. Anything farther from a whole step makes
		// the whole turn fail.
		if (Math.abs(steps - rounded) > 0.001) return null; // not a whole step

		// 24 wraps to 0. For example, 359.99 degrees rounds to step 24 and is stored as 0.
		return (int) (rounded % 24L);
	}
}
