package com.ixtano.content.blueprint;

import com.ixtano.config.CEConfig;
import com.ixtano.content.battery.BatteryBlock;
import com.ixtano.content.head.CylinderHeadBlock;
import com.ixtano.content.plate.MakerPlateBlock;
import com.ixtano.content.plate.MakerPlateBlockEntity;
import com.ixtano.content.rotor.RotorHousingBlock;
import com.ixtano.engine.EngineProviders;
import com.ixtano.engine.blueprint.Blueprint;
import com.ixtano.engine.topology.EngineGearing;
import com.ixtano.engine.topology.EngineLayout;
import com.ixtano.engine.topology.EngineScanner;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.Nullable;

/**
 * Records one engine as a {@link Blueprint}: its members, gearing, claimed blocks and
 * attachments, each stored as an offset from the primary crank.
 */
public final class BlueprintRecorder {

	public static final String DEFAULT_NAME = "Engine";

	private BlueprintRecorder(){}

	public static Result record(Level level, BlockPos clicked, String label, String creator) {
		// Only the first crank seed is scanned. No seed means no engine.
		Set<BlockPos> crank = EngineScanner.crankSeeds(level, clicked);
		EngineLayout layout = crank.isEmpty() ? null :
			EngineScanner.scan(level, crank.iterator().next());

		if (layout == null) return Result.failed(Failure.NO_ENGINE, "");
		if (layout.incomplete()) return Result.failed(Failure.INCOMPLETE, "");

		// Every stored offset is relative to the primary crank. BlueprintTurner looks for the part
		// at 0, 0, 0 to find the crank axis.
		BlockPos origin = layout.primary();

		List<BlockPos> ordered = new ArrayList<>(layout.members());
		// Members come first, then geared blocks, then provider claims. The set keeps a position
		// from being added twice. It also holds the policy-refused blocks, and the full set is
		// handed to the attachment search.
		Set<BlockPos> taken = new HashSet<>(ordered);

		EngineGearing.Result coupled = EngineGearing.find(level, layout,
			CEConfig.MAX_COUPLING_WALK.get()
		);
		for (BlockPos p : coupled.blocks())
			if (taken.add(p)) ordered.add(p);

		// Blocks claimed by engine providers beyond the kinematic network.
		for (BlockPos p : EngineProviders.claimedBlocks(level, layout))
			if (taken.add(p)) ordered.add(p);

		// Bottom-up, then by Z, then by X.
		ordered.sort(Comparator
			.comparingInt((BlockPos p) -> p.getY())
			.thenComparingInt(BlockPos::getZ)
			.thenComparingInt(BlockPos::getX));

		// The sort above makes the part order depend only on positions, not on set iteration
		// order.
		List<Blueprint.Part> parts = new ArrayList<>();
		// Gearing blocks that could not be linked count as skipped from the start.
		int skipped = coupled.unlinked();

		for (BlockPos pos : ordered) {
			BlockState state = level.getBlockState(pos);
			ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
			String key = id.toString();

			// A block the policy disallows is skipped and counted. It does not fail the record.
			if (!EngineBlueprintPolicy.allows(state.getBlock())) {
				skipped++;
				continue;
			}

			int x = pos.getX() - origin.getX();
			int y = pos.getY() - origin.getY();
			int z = pos.getZ() - origin.getZ();

			// Each offset must stay within -127..127 and the part count below 4096. For example, a
			// member 128 blocks east of the crank fails the whole record with TOO_BIG.
			if (Math.abs(x) > 127 || Math.abs(y) > 127 || Math.abs(z) > 127
				|| parts.size() >= 4096) return Result.failed(Failure.TOO_BIG, "");

			Map<String, String> overrides = changedProperties(state);

			// More than 16 non-default properties fails the record, with the block id as the
			// detail.
			if (overrides.size() > 16)
				return Result.failed(Failure.UNSUPPORTED, key);

			parts.add(new Blueprint.Part(
				x,
				y,
				z,
				key,
				overrides,
				dials(level, pos, key)
			));
		}

		// Every member being disallowed counts as no engine.
		if (parts.isEmpty()) return Result.failed(Failure.NO_ENGINE, "");

		// Attachments may use at most 256 slots, and no more than the room left under 4096. With
		// 4000 parts the budget is 96; with 100 parts it is 256.
		int room = 4096 - parts.size();
		EngineAttachments.Found attached = EngineAttachments.find(level, taken, Math.min(256, Math.max(0, room)));
		skipped += attached.overflow();

		for (BlockPos pos : attached.blocks()) {
			BlockState state = level.getBlockState(pos);
			ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
			String key = id.toString();
			int x = pos.getX() - origin.getX();
			int y = pos.getY() - origin.getY();
			int z = pos.getZ() - origin.getZ();
			Map<String, String> overrides = changedProperties(state);

			// Unlike members, an attachment outside the limits is skipped and counted rather than
			// failing the record.
			if (Math.abs(x) > 127 || Math.abs(y) > 127 || Math.abs(z) > 127
				|| parts.size() >= 4096 || overrides.size() > 16) {
				skipped++;
				continue;
			}

			parts.add(new Blueprint.Part(x, y, z, key, overrides, dials(level, pos, key)));
		}

		// The name falls back to any maker plate's; the figures come only from a stamped one.
		MakerPlateBlockEntity figures = plateOn(level, ordered, false);
		// Plates are searched only beside members, geared blocks and claimed blocks, not beside
		// attachments.
		MakerPlateBlockEntity plate = plateOn(level, ordered, true);

		String name = !label.isEmpty() ? label :
			figures != null && !figures.name().isEmpty() ? figures.name() : DEFAULT_NAME;

		return new Result(
			new Blueprint(name, creator, parts, plate == null ? null : plate.figures()),
			null,
			"",
			skipped,
			origin
		);
	}

	/**
	 * The first maker plate found facing away from one of the members, or null. With
	 * {@code stampedOnly}, only plates whose figures are stamped count.
	 */
	private static @Nullable MakerPlateBlockEntity plateOn(Level level, List<BlockPos> members, boolean stampedOnly) {
		for (BlockPos pos : members) {
			for (Direction side : Direction.values()) {
				BlockPos at = pos.relative(side);
				BlockState state = level.getBlockState(at);
				// A plate counts only when its FACING equals the side it sits on, meaning it faces
				// away from the block it is mounted to.
				if (!(state.getBlock() instanceof MakerPlateBlock)
					|| state.getValue(BlockStateProperties.FACING) != side) continue;

				if (level.getBlockEntity(at) instanceof MakerPlateBlockEntity plate
					&& (!stampedOnly || plate.figures().stamped())) return plate;
			}
		}
		return null;
	}

	public record Result(@Nullable Blueprint blueprint, @Nullable Failure failure, String detail, int skipped,
				  @Nullable BlockPos origin){
		public boolean ok() {
			return blueprint != null;
		}

		static Result failed(Failure failure, String detail) {
			return new Result(null, failure, detail, 0, null);
		}
	}

	public enum Failure{
		NO_ENGINE,
		INCOMPLETE,
		TOO_BIG,
		UNSUPPORTED
	}

	/**
	 * The properties whose value differs from the block's default, as name to value
	 * name. Looks-only battery properties, the glow of heads and housings and the waterlogging of fluid-system blocks are
	 * left out.
	 */
	static Map<String, String> changedProperties(BlockState state) {
		Block block = state.getBlock();
		BlockState standard = block.defaultBlockState();
		Map<String, String> changed = new TreeMap<>();

		// TreeMap keeps the property names sorted, so the same state always yields the same map.
		for (Property<?> property : state.getProperties()) {
			if (BatteryBlock.isOnlyForLooks(state, property)) continue;

			// The glow of a running engine's heads and housings is not part of the build.
			if (property == BlockStateProperties.LIT
				&& (block instanceof CylinderHeadBlock || block instanceof RotorHousingBlock)) continue;

			if (property == BlockStateProperties.WATERLOGGED
				&& EngineAttachments.isFluidSystem(state)) continue;

			if (state.getValue(property).equals(standard.getValue(property))) continue;

			changed.put(property.getName(), valueName(state, property));
		}

		return changed;
	}

	private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
		// The property's own value name is stored, not toString, so it can be parsed back by the
		// same property.
		return property.getName(state.getValue(property));
	}

	/** The values of the dials declared for the block, read from its block entity; dials
	 *  without a behaviour there are left out. */
	private static Map<String, Integer> dials(Level level, BlockPos pos, String blockId) {
		Map<String, Integer> captured = new TreeMap<>();
		List<EngineDials.Dial> declared = EngineDials.of(blockId);

		// Blocks with no declared dials never touch the block entity.
		if (declared.isEmpty()) return captured;

		BlockEntity entity = level.getBlockEntity(pos);
		if (entity == null) return captured;

		for (EngineDials.Dial dial : declared) {
			ScrollValueBehaviour behaviour = dial.on(entity);
			if (behaviour != null) captured.put(dial.name(), behaviour.getValue());
		}

		return captured;
	}
}
