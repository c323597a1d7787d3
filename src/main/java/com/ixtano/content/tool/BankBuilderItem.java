package com.ixtano.content.tool;

import com.ixtano.content.camshaft.CamshaftBlock;
import com.ixtano.content.crankshaft.CrankshaftBlock;
import com.ixtano.content.cylinder.CylinderBlock;
import com.ixtano.content.cylinder.CylinderBlockEntity;
import com.ixtano.content.head.CylinderHeadBlock;
import com.ixtano.content.head.CylinderHeadBlockEntity;
import com.ixtano.engine.sim.Wear;
import com.ixtano.registry.CEBlocks;
import com.ixtano.registry.CEItems;
import com.ixtano.registry.CELang;
import com.tterrag.registrate.util.entry.ItemEntry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.Nullable;

/**
 * Builds cylinders, heads and cam lines along a whole crankshaft from one click,
 * using the parts in the player's inventory (nothing is taken in creative).
 * Shift-use cycles the layout and the grade.
 */
public class BankBuilderItem extends Item {
	private static final String LAYOUT_TAG = "Layout";
	private static final String PRECISION_TAG = "Precision";

	/** The cylinder arrangements the tool can build, in cycling order. */
	public enum Layout {
		INLINE,
		VEE,
		FLAT,
		W,
		X
	}

	/**
	 * The layout is saved as an ordinal into this array, so reordering or inserting Layout
	 * constants changes the layout of tools already stored.
	 */
	private static final Layout[] LAYOUTS = Layout.values();

	public BankBuilderItem(Item.Properties properties) {
		super(properties);
	}

	/** Reads the layout stored in the item's custom data, INLINE if there is none. */
	public static Layout layout(ItemStack stack) {
		CustomData data = stack.get(DataComponents.CUSTOM_DATA);
		if (data == null) {
			return Layout.INLINE;
		}
		// floorMod, so a negative stored value still maps into LAYOUTS.
		return LAYOUTS[Math.floorMod(data.copyTag().getInt(LAYOUT_TAG), LAYOUTS.length)];
	}

	/** Whether the stored grade is precision. */
	public static boolean precision(ItemStack stack) {
		CustomData data = stack.get(DataComponents.CUSTOM_DATA);
		return data != null && data.copyTag().getBoolean(PRECISION_TAG);
	}

	private static net.minecraft.network.chat.Component gradeName(boolean precision) {
		return CELang.translate(precision ? "tool.bank_builder.grade.precision" : "tool.bank_builder.grade.standard")
			.component();
	}

	private static net.minecraft.network.chat.Component layoutName(Layout layout) {
		return CELang.translate("tool.bank_builder.layout." + layout.name().toLowerCase(java.util.Locale.ROOT)).component();
	}

	/** The build outcome, for the chat line and for tests. */
	public record Result(int throwsFound, int cylinders, int heads, int fitted, int blocked, int missing, int upgraded, int camBlocks) {}

	/** Offsets from a crank throw at which the layout's cam lines run. */
	public static List<BlockPos> camOffsets(Layout layout, Direction.Axis axis, Direction facing) {
		// side and other are the faces a quarter turn either way around the crank axis from
		// facing.
		Direction side = facing.getClockWise(axis);
		Direction other = facing.getCounterClockWise(axis);
		Direction opposite = facing.getOpposite();
		return switch (layout) {
			case INLINE -> List.of(valley(facing, side));
			// A VEE's two cylinders lean to either side of facing, which leaves the cell straight
			// out from the throw free for the cam line.
			case VEE -> List.of(BlockPos.ZERO.relative(facing));
			case FLAT -> List.of(valley(facing, side), valley(opposite, side));
			// X lays four cam lines, one in each diagonal between neighbouring bores.
			case X -> List.of(valley(facing, side), valley(side, opposite),
				valley(opposite, other), valley(other, facing));
			case W -> List.of(valley(facing, side), valley(facing, other));
		};
	}

	/** The diagonal offset one step in each of two directions. */
	private static BlockPos valley(Direction away, Direction plane) {
		return BlockPos.ZERO.relative(away).relative(plane);
	}

	/** One cylinder seat around a throw: the bore direction and an optional sideways lean. */
	public record Seat(Direction bore, @Nullable Direction lean) {
		/** The cylinder position for a throw: one step along the bore, shifted by the lean if there is one. */
		public BlockPos cylinder(BlockPos crankThrow) {
			BlockPos cell = crankThrow.relative(bore);
			return lean == null ? cell : cell.relative(lean);
		}

		/** The sideways offset, or null for a straight bore. */
		@Nullable
		public Direction lean() {
			return lean;
		}
	}

	/**
	 * The cylinder seats of a layout around the crank. A VEE puts two seats on the
	 * clicked side, leaning to either side of it; the others use one straight seat per face.
	 */
	public static List<Seat> seats(Layout layout, Direction.Axis axis, Direction facing) {
		if (layout == Layout.VEE) {
			// Both VEE seats bore along facing. Only the lean differs, so their heads sit one step
			// further out on either side.
			return List.of(
				new Seat(facing, facing.getClockWise(axis)),
				new Seat(facing, facing.getCounterClockWise(axis)));
		}
		return faces(layout, axis, facing).stream().map(d -> new Seat(d, null)).toList();
	}

	/** The bore directions a layout uses, starting with the clicked one. */
	public static List<Direction> faces(Layout layout, Direction.Axis axis, Direction facing) {
		List<Direction> faces = new ArrayList<>();
		faces.add(facing);
		switch (layout) {
			// INLINE and VEE bore only along the clicked face.
			case INLINE, VEE -> {
			}
			case FLAT -> faces.add(facing.getOpposite());
			case W -> {
				faces.add(facing.getClockWise(axis));
				faces.add(facing.getCounterClockWise(axis));
			}
			case X -> {
				faces.add(facing.getClockWise(axis));
				faces.add(facing.getOpposite());
				faces.add(facing.getCounterClockWise(axis));
			}
		}
		return faces;
	}

	/** Shift-use in the air cycles the layout. */
	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		if (!player.isShiftKeyDown()) {
			return InteractionResultHolder.pass(stack);
		}
		cycle(stack, level, player);
		return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		Level level = context.getLevel();
		Player player = context.getPlayer();
		// Without a player there is no inventory to build from.
		if (player == null) {
			return InteractionResult.PASS;
		}
		ItemStack stack = context.getItemInHand();
		if (player.isShiftKeyDown()) {
			cycle(stack, level, player);
			return InteractionResult.sidedSuccess(level.isClientSide);
		}
		// Only the server builds. The client still returns success, so both sides agree the use
		// was handled.
		if (!level.isClientSide) {
			// A recorded blueprint in the off-hand is built instead of the selected layout.
			com.ixtano.content.blueprint.RecordedBlueprint plan =
				com.ixtano.content.blueprint.BlueprintItem.recorded(player.getOffhandItem());
			if (plan != null) {
				com.ixtano.content.blueprint.BlueprintItem.buildFor(level, context, plan, player);
			} else {
				build(level, context.getClickedPos(), context.getClickedFace(), layout(stack),
					precision(stack), player);
			}
		}
		return InteractionResult.sidedSuccess(level.isClientSide);
	}

	/** Steps to the next layout and tells the player. */
	private static void cycle(ItemStack stack, Level level, Player player) {
		// Both use and useOn call this on the client too. Only the server changes the stack and
		// sends the message.
		if (level.isClientSide) {
			return;
		}
		Layout next = LAYOUTS[(layout(stack).ordinal() + 1) % LAYOUTS.length];
		// Wrapping back to INLINE flips the grade.
		boolean grade = precision(stack) ^ next == Layout.INLINE;
		CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
			tag.putInt(LAYOUT_TAG, next.ordinal());
			tag.putBoolean(PRECISION_TAG, grade);
		});
		player.displayClientMessage(
			CELang.translate("tool.bank_builder.layout", layoutName(next), gradeName(grade)).component(),
			true);
		level.playSound(null, player.blockPosition(), SoundEvents.UI_BUTTON_CLICK.value(),
			SoundSource.PLAYERS, 0.5f, 1.4f);
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
		tooltip.add(CELang
			.translate("tool.bank_builder.layout", layoutName(layout(stack)), gradeName(precision(stack)))
			.component().copy().withStyle(ChatFormatting.AQUA));
		tooltip.add(CELang.translate("tool.bank_builder.hint").component().copy().withStyle(ChatFormatting.DARK_GRAY));
		tooltip.add(CELang.translate("tooltip.bank_builder.blueprint").component().copy()
			.withStyle(ChatFormatting.DARK_GRAY));
	}

	/** Builds a bank on the clicked crankshaft and reports the outcome to the player. */
	private static void build(Level level, BlockPos clicked, Direction face, Layout layout, boolean precision, Player player) {
		BlockState clickedState = level.getBlockState(clicked);
		if (!(clickedState.getBlock() instanceof CrankshaftBlock)) {
			tell(player, CELang.translate("tool.bank_builder.no_crank").component(), ChatFormatting.RED);
			return;
		}
		Direction.Axis axis = clickedState.getValue(BlockStateProperties.AXIS);
		// An end face of the crank aims the bore up, or north for a vertical crank.
		Direction facing = face.getAxis() == axis ? (axis == Direction.Axis.Y ? Direction.NORTH : Direction.UP)
			: face;
		Result result = build(level, clicked, facing, layout, precision, player, player.isCreative());
		if (result.throwsFound() == 0) {
			tell(player, CELang.translate("tool.bank_builder.no_throws").component(), ChatFormatting.RED);
			return;
		}
		tell(player,
			CELang.translate("tool.bank_builder.built", result.cylinders(), result.heads(), result.throwsFound())
				.component(),
			(result.missing() > 0 || result.blocked() > 0) ? ChatFormatting.GOLD : ChatFormatting.GREEN);
		if (result.upgraded() > 0) {
			player.displayClientMessage(
				CELang.translate("tool.bank_builder.upgraded", result.upgraded()).component().copy()
					.withStyle(ChatFormatting.GRAY), false);
		}
		if (result.camBlocks() > 0) {
			player.displayClientMessage(
				CELang.translate("tool.bank_builder.cams", result.camBlocks()).component().copy()
					.withStyle(ChatFormatting.GRAY), false);
			if (player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
				com.ixtano.advancement.CETriggers.EVENT.get().trigger(serverPlayer,
					com.ixtano.advancement.Milestone.CAMS_LAID);
			}
		}
		if (result.blocked() > 0) {
			player.displayClientMessage(
				CELang.translate("tool.bank_builder.blocked", result.blocked()).component().copy()
					.withStyle(ChatFormatting.GRAY), false);
		}
		if (result.missing() > 0) {
			player.displayClientMessage(
				CELang.translate("tool.bank_builder.missing", result.missing()).component().copy()
					.withStyle(ChatFormatting.GRAY), false);
		}
		// The sound and milestone need a placed or upgraded block. Fitting parts alone does not
		// count.
		if (result.cylinders() + result.heads() + result.upgraded() > 0) {
			level.playSound(null, clicked, SoundEvents.NETHERITE_BLOCK_PLACE, SoundSource.BLOCKS, 0.8f, 1.2f);
			if (player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
				com.ixtano.advancement.CETriggers.EVENT.get().trigger(serverPlayer,
					com.ixtano.advancement.Milestone.BANK_BUILT);
			}
		}
	}

	/** Builds a standard-grade bank. */
	public static Result build(Level level, BlockPos anchor, Direction facing, Layout layout, Player player, boolean creative) {
		// Standard grade, so nothing already in place is upgraded.
		return build(level, anchor, facing, layout, false, player, creative);
	}

	/**
	 * Builds and fills every seat on every throw of the crank through {@code anchor}.
	 * With {@code precision}, precision parts are preferred, and standard cylinders,
	 * heads, injectors and pistons already in place are upgraded, the old part going
	 * back to the player.
	 */
	public static Result build(Level level, BlockPos anchor, Direction facing, Layout layout, boolean precision, Player player, boolean creative) {
		// The anchor must be a block with an AXIS property, since getValue fails otherwise. The
		// private build checks for a crankshaft before calling this.
		Direction.Axis axis = level.getBlockState(anchor).getValue(BlockStateProperties.AXIS);
		List<Seat> seats = seats(layout, axis, facing);
		List<BlockPos> throwPositions = new ArrayList<>();
		int limit = com.ixtano.config.CEConfig.MAX_CRANK_SEGMENTS.get();
		// Walk back to the start of the crank, then collect its throws going forward.
		BlockPos origin = anchor;
		// Both walks are capped by MAX_CRANK_SEGMENTS. A crank longer than the cap is only partly
		// covered, counting from wherever the backward walk stopped.
		for (int n = 0; n < limit && isCrank(level.getBlockState(origin.relative(axis, -1)), axis); n++) {
			origin = origin.relative(axis, -1);
		}
		// Only segments reporting isThrow become throws. A crank with no throws yields throwsFound
		// 0 and builds nothing.
		for (int n = 0; n < limit && isCrank(level.getBlockState(origin), axis); n++, origin = origin.relative(axis, 1)) {
			if (level.getBlockState(origin).getBlock() instanceof CrankshaftBlock crank && crank.isThrow()) {
				throwPositions.add(origin);
			}
		}

		Supplies supplies = new Supplies(player, creative);
		int cylinders = 0, heads = 0, fitted = 0, blocked = 0, missing = 0;
		// counts[0]: parts fitted, counts[1]: parts upgraded
		int[] counts = new int[2];
		for (BlockPos throwPos : throwPositions) {
			for (Seat seat : seats) {
				Direction bore = seat.bore();
				BlockPos at = seat.cylinder(throwPos);
				BlockPos headAt = at.relative(bore);
				BlockState cylState = level.getBlockState(at);
				// A matching cylinder already in place is kept and only needs permission. Any
				// other block must be replaceable before a new cylinder goes in.
				if (cylState.getBlock() instanceof CylinderBlock && cylState.getValue(CylinderBlock.FACING) == bore) {
					if (!com.ixtano.content.BuildPermission.mayBuild(player, level, at)) {
						blocked++;
						continue;
					}
				} else {
					if (!canBuildOn(level, at, player)) {
						blocked++;
						continue;
					}
					// Precision mode accepts only a precision cylinder. Standard mode prefers a
					// standard one and falls back to precision.
					Block cylBlock = precision
						? supplies.takeBlock(CEBlocks.PRECISION_CYLINDER.get())
						: supplies.takeBlock(CEBlocks.CYLINDER.get(), CEBlocks.PRECISION_CYLINDER.get());
					if (cylBlock == null) {
						missing++;
						continue;
					}
					cylState = cylBlock.defaultBlockState().setValue(CylinderBlock.FACING, bore);
					level.setBlockAndUpdate(at, cylState);
					cylinders++;
				}

				// A cylinder that has thrown its rod is neither upgraded nor filled.
				boolean thrown = level.getBlockEntity(at) instanceof CylinderBlockEntity neckBody
					&& neckBody.showsThrown();

				if (!thrown && precision) {
					if (cylState.getBlock() instanceof CylinderBlock worn && !worn.precision()) {
						Block tuned = supplies.takeBlock(CEBlocks.PRECISION_CYLINDER.get());
						if (tuned != null) {
							BlockState upgradedState = tuned.defaultBlockState();
							// Carry the old block's state over to the new one.
							for (Property<?> property : cylState.getProperties()) {
								upgradedState = copy(cylState, upgradedState, property);
							}
							BlockSwap.keepingContents(level, at, upgradedState);
							// The player gets back a fresh standard cylinder item. Nothing from
							// the removed block travels with it.
							supplies.giveBack(new ItemStack(CEBlocks.CYLINDER.get()));
							cylState = upgradedState;
							counts[1]++;
						}
					}
				}

				if (!thrown) {
					fillCylinder(level, at, cylState, supplies, precision, counts);
				}

				BlockState headState = level.getBlockState(headAt);
				if (headState.getBlock() instanceof CylinderHeadBlock && headState.getValue(CylinderHeadBlock.FACING) == bore) {
					if (!com.ixtano.content.BuildPermission.mayBuild(player, level, headAt)) {
						blocked++;
						// A blocked or missing head skips the injector, spark plug and gasket for
						// this seat. The cylinder below has already been filled.
						continue;
					}
				} else {
					if (!canBuildOn(level, headAt, player)) {
						blocked++;
						continue;
					}
					Block headBlock = precision
						? supplies.takeBlock(CEBlocks.PRECISION_CYLINDER_HEAD.get())
						: supplies.takeBlock(CEBlocks.CYLINDER_HEAD.get(), CEBlocks.PRECISION_CYLINDER_HEAD.get());
					if (headBlock == null) {
						missing++;
						continue;
					}
					headState = headBlock.defaultBlockState().setValue(CylinderHeadBlock.FACING, bore);
					level.setBlockAndUpdate(headAt, headState);
					heads++;
				}

				// A broken or warped head is not upgraded.
				boolean broken = level.getBlockEntity(headAt) instanceof CylinderHeadBlockEntity deadHead
					&& (deadHead.showsBroken() || deadHead.showsWarped());

				if (!broken && precision && headState.getBlock() instanceof CylinderHeadBlock plainHead
					&& !plainHead.precision()) {
					Block tuned = supplies.takeBlock(CEBlocks.PRECISION_CYLINDER_HEAD.get());
					if (tuned != null) {
						BlockState upgradedState = tuned.defaultBlockState();
						for (Property<?> property : headState.getProperties()) {
							upgradedState = copy(headState, upgradedState, property);
						}
						BlockSwap.keepingContents(level, headAt, upgradedState);
						supplies.giveBack(new ItemStack(CEBlocks.CYLINDER_HEAD.get()));
						headState = upgradedState;
						counts[1]++;
					}
				}

				// headState is a cylinder head on every path that reaches here: the existing one,
				// a freshly placed one, or the upgraded one.
				if (!headState.getValue(CylinderHeadBlock.HAS_INJECTOR)) {
					ItemEntry<Item> chosen = precision
						? supplies.takeItem(CEItems.PRECISION_INJECTOR, CEItems.FUEL_INJECTOR)
						: supplies.takeItem(CEItems.FUEL_INJECTOR, CEItems.PRECISION_INJECTOR);
					if (chosen != null) {
						headState = headState.setValue(CylinderHeadBlock.HAS_INJECTOR, true)
							.setValue(CylinderHeadBlock.FINE_INJECTOR, chosen == CEItems.PRECISION_INJECTOR);
						level.setBlockAndUpdate(headAt, headState);
						counts[0]++;
					}
				} else if (precision && !headState.getValue(CylinderHeadBlock.FINE_INJECTOR)) {
					// Swap a standard injector for a precision one and hand the old one back.
					if (supplies.takeItem(CEItems.PRECISION_INJECTOR) != null) {
						level.setBlockAndUpdate(headAt, headState.setValue(CylinderHeadBlock.FINE_INJECTOR, true));
						supplies.giveBack(CEItems.FUEL_INJECTOR.asStack());
						counts[1]++;
					}
				}

				// The state is re-read because the injector step may have just rewritten the
				// block.
				BlockState afterInjector = level.getBlockState(headAt);
				if (afterInjector.getBlock() instanceof CylinderHeadBlock
					&& !afterInjector.getValue(CylinderHeadBlock.HAS_SPARK_PLUG)
					&& supplies.takeExtra(CEItems.SPARK_PLUG.get())) {
					level.setBlockAndUpdate(headAt,
						afterInjector.setValue(CylinderHeadBlock.HAS_SPARK_PLUG, true));
					counts[0]++;
				}

				// Fit the first gasket found, best material first.
				if (level.getBlockEntity(headAt) instanceof CylinderHeadBlockEntity gasketHead
					&& !gasketHead.showsBroken() && !gasketHead.hasGasketItem()) {
					// The array order is the preference order: copper, rubber, cardboard, stock.
					// Only the first one found is fitted.
					for (ItemEntry<Item> entry : new ItemEntry[]{
						CEItems.COPPER_GASKET, CEItems.RUBBER_GASKET, CEItems.CARDBOARD_GASKET, CEItems.STOCK_GASKET
					}) {
						if (supplies.takeExtra(entry.get())) {
							gasketHead.fit(com.ixtano.content.WearService.gasketOf(entry.asStack()), 0.0);
							counts[0]++;
							break;
						}
					}
				}
			}
		}

		int[] cams = layCams(level, throwPositions, axis, camOffsets(layout, axis, facing), supplies, player);
		// blocked and missing include the cam cells. upgraded counts swaps of cylinders, heads,
		// injectors and pistons.
		return new Result(throwPositions.size(), cylinders, heads, fitted + counts[0], blocked + cams[1],
			missing + cams[2], counts[1], cams[0]);
	}

	/**
	 * Lays camshaft blocks along each cam line across the throws, with a cam lobe
	 * beside every throw. Nothing is laid unless the player holds an unworn cam lobe.
	 * Returns {laid, blocked, missing}.
	 */
	private static int[] layCams(Level level, List<BlockPos> throwPositions, Direction.Axis axis, List<BlockPos> camLines, Supplies supplies, Player player) {
		int[] laid = new int[3];
		// hasExtra scans the real inventory even for a free supply. So cams are laid only when an
		// unworn cam lobe is actually carried, in creative too.
		if (throwPositions.isEmpty() || !supplies.hasExtra(CEBlocks.CAM_LOBE.get().asItem())) {
			return laid;
		}
		for (BlockPos line : camLines) {
			BlockPos lobeStart = throwPositions.get(0).offset(line);
			BlockPos lobeEnd = throwPositions.get(throwPositions.size() - 1).offset(line);
			// Throws were collected walking toward the positive end of the axis, so this
			// difference is never negative. Throws at x=10 and x=14 on an X crank give steps = 4,
			// which is five cells, both ends included. A single throw gives 0, which is one cell.
			int steps = axis.choose(lobeEnd.getX() - lobeStart.getX(), lobeEnd.getY() - lobeStart.getY(),
				lobeEnd.getZ() - lobeStart.getZ());
			for (int n = 0; n <= steps; n++) {
				BlockPos cell = lobeStart.relative(axis, n);
				BlockState state = level.getBlockState(cell);
				// Camshaft already lying on the same axis is skipped and not counted as laid,
				// blocked or missing.
				if (state.getBlock() instanceof CamshaftBlock && state.getValue(BlockStateProperties.AXIS) == axis) {
					continue;
				}
				// A cell gets a lobe only when it sits at this line's offset from a throw. Cells
				// between throws get plain camshaft.
				boolean lobe = throwPositions.contains(cell.subtract(line));
				if (!canBuildOn(level, cell, player)) {
					laid[1]++;
					continue;
				}
				Block camBlock = supplies.takeExtraBlock(lobe ? CEBlocks.CAM_LOBE.get() : CEBlocks.CAMSHAFT.get());
				if (camBlock == null) {
					laid[2]++;
					continue;
				}
				level.setBlockAndUpdate(cell, camBlock.defaultBlockState().setValue(BlockStateProperties.AXIS, axis));
				laid[0]++;
			}
		}
		return laid;
	}

	/**
	 * Only properties the new block also has are copied. The type parameter ties the property's
	 * value type to setValue.
	 */
	private static <T extends Comparable<T>> BlockState copy(BlockState from, BlockState to, Property<T> property) {
		return to.hasProperty(property)
			? to.setValue(property, from.getValue(property))
			: to;
	}

	/**
	 * Fits a missing piston and rod. With precision, a standard piston is swapped
	 * for a forged one, unless the cylinder is seized, and the old piston goes back
	 * with its wear.
	 */
	private static void fillCylinder(
		Level level,
		BlockPos at,
		BlockState cylinderState,
		Supplies supplies,
		boolean precision,
		int[] counts) {
		boolean changed = false;
		BlockState original = cylinderState;
		boolean pistonSwapped = false;
		if (!cylinderState.getValue(CylinderBlock.HAS_PISTON)) {
			ItemEntry<Item> piston = precision
				? supplies.takeItem(CEItems.FORGED_PISTON, CEItems.PISTON)
				: supplies.takeItem(CEItems.PISTON, CEItems.FORGED_PISTON);
			if (piston != null) {
				cylinderState = cylinderState.setValue(CylinderBlock.HAS_PISTON, true)
					.setValue(CylinderBlock.FORGED_PISTON, piston == CEItems.FORGED_PISTON);
				counts[0]++;
				changed = true;
			}
		} else if (precision && !cylinderState.getValue(CylinderBlock.FORGED_PISTON)
			&& !(level.getBlockEntity(at) instanceof CylinderBlockEntity seizedBody && seizedBody.showsSeized())
			&& supplies.takeItem(CEItems.FORGED_PISTON) != null) {
			cylinderState = cylinderState.setValue(CylinderBlock.FORGED_PISTON, true);
			supplies.giveBack(com.ixtano.content.WearService.withWear(CEItems.PISTON.asStack(),
				level.getBlockEntity(at) instanceof CylinderBlockEntity standardBody ? standardBody.pistonWear() : 0));
			counts[1]++;
			pistonSwapped = true;
			changed = true;
		}

		// Any rod kind is accepted, standard first, whatever the grade.
		ItemEntry<Item> rod = cylinderState.getValue(CylinderBlock.HAS_ROD) ? null
			: supplies.takeItem(CEItems.CONNECTING_ROD, CEItems.HEAVY_CONNECTING_ROD, CEItems.LIGHT_CONNECTING_ROD);
		if (rod != null) {
			cylinderState = cylinderState.setValue(CylinderBlock.HAS_ROD, true);
			counts[0]++;
			changed = true;
		}

		// Nothing changed, so the block is not rewritten and WearService is not told.
		if (!changed) {
			return;
		}
		level.setBlockAndUpdate(at, cylinderState);
		// WearService gets both the state before any change and the final state.
		com.ixtano.content.WearService.partsChanged(level, at, original, cylinderState);
		// The rod kind is stored on the block entity once the new state is in the world.
		if (rod != null && level.getBlockEntity(at) instanceof CylinderBlockEntity body) {
			body.setRodKind(
				rod == CEItems.HEAVY_CONNECTING_ROD ? Wear.Rod.HEAVY
					: rod == CEItems.LIGHT_CONNECTING_ROD ? Wear.Rod.LIGHT : Wear.Rod.STANDARD);
		}
		if (pistonSwapped && level.getBlockEntity(at) instanceof CylinderBlockEntity body) {
			body.resetPiston();
		}
	}

	private static boolean isCrank(BlockState state, Direction.Axis axis) {
		return state.getBlock() instanceof CrankshaftBlock
			&& state.getValue(BlockStateProperties.AXIS) == axis;
	}

	/** Whether the position is in the world, replaceable and the player may build there. */
	private static boolean canBuildOn(Level level, BlockPos pos, Player player) {
		return level.isInWorldBounds(pos)
			&& level.getBlockState(pos).canBeReplaced()
			&& com.ixtano.content.BuildPermission.mayBuild(player, level, pos);
	}

	private static void tell(Player player, net.minecraft.network.chat.Component message, ChatFormatting color) {
		player.displayClientMessage(message.copy().withStyle(color), true);
	}

	/**
	 * Where the parts come from. In survival only new parts are taken from the
	 * inventory; a free supply hands parts out without taking anything.
	 */
	private static final class Supplies {
		private final Player player;
		private final boolean free;

		Supplies(Player player, boolean free) {
			this.player = player;
			this.free = free;
		}

		/** The first of the candidates that could be supplied, or null. */
		@SafeVarargs
		@Nullable
		private ItemEntry<Item> takeItem(ItemEntry<Item>... candidates) {
			for (ItemEntry<Item> entry : candidates) {
				// A free supply always answers with the first candidate. Creative therefore gets
				// the preferred part for the grade without searching.
				if (free) {
					return entry;
				}
				// Only parts WearService counts as new are taken. Worn parts in the inventory are
				// ignored.
				if (take(stack -> entry.isIn(stack) && com.ixtano.content.WearService.isNew(stack))) {
					return entry;
				}
			}
			return null;
		}

		/** The first of the candidate blocks that could be supplied, or null. */
		@Nullable
		private Block takeBlock(Block... candidates) {
			for (Block block : candidates) {
				if (free) {
					return block;
				}
				if (take(stack -> stack.is(block.asItem()) && com.ixtano.content.WearService.isNew(stack))) {
					return block;
				}
			}
			return null;
		}

		/** Whether the inventory holds an unworn stack of the item. */
		private boolean hasExtra(Item item) {
			Inventory inventory = player.getInventory();
			for (int i = 0; i < inventory.getContainerSize(); i++) {
				if (inventory.getItem(i).is(item)
					&& com.ixtano.content.WearService.wearOf(inventory.getItem(i)) <= 0d) {
					return true;
				}
			}
			return false;
		}

		/** Takes one unworn item; a free supply still needs one present but keeps it. */
		private boolean takeExtra(Item item) {
			if (!hasExtra(item)) {
				return false;
			}
			// A free supply answers true without shrinking anything. Spark plugs, gaskets and cam
			// blocks therefore still need one unworn item present in creative, unlike takeItem and
			// takeBlock.
			return free || take(s -> s.is(item)
				&& com.ixtano.content.WearService.wearOf(s) <= 0d);
		}

		@Nullable
		private Block takeExtraBlock(Block block) {
			return takeExtra(block.asItem()) ? block : null;
		}

		/** Returns a removed part to the inventory, unless the supply is free. */
		private void giveBack(ItemStack stack) {
			if (!free) {
				// In creative nothing was taken, so nothing is returned.
				player.getInventory().placeItemBackInInventory(stack);
			}
		}

		private boolean take(java.util.function.Predicate<ItemStack> match) {
			Inventory inventory = player.getInventory();
			for (int i = 0; i < inventory.getContainerSize(); i++) {
				ItemStack stack = inventory.getItem(i);
				if (!stack.isEmpty() && match.test(stack)) {
					// One item is taken from the first matching slot in inventory order.
					stack.shrink(1);
					return true;
				}
			}
			return false;
		}
	}
}
