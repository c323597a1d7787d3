/*
 * Pipe block for one PortKind. Its six boolean face properties record which sides are connected.
 * Placement opens faces towards neighbours that accept this kind, and updateShape closes a face
 * when its neighbour stops accepting. A wrench toggles one face and mirrors the change onto an
 * adjacent ManifoldBlock, and onPlace opens facing neighbour pipes back towards a new pipe. The
 * outline is a core plus one arm per open face. It is looked up by a six-bit mask in caches,
 * optionally joined with a subclass body, and passed through Encasing. Any change that is not only
 * visual marks the engine topology dirty.
 */
package com.ixtano.content.airflow;

import com.ixtano.content.CasingStyle;
import com.ixtano.content.Encasing;
import com.ixtano.engine.topology.EngineTopology;
import com.simibubi.create.content.equipment.wrench.IWrenchable;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Pipe, basic model. Shared by intakes and exhausts, which differ in the
 * {@link PortKind} they carry.
 *
 * The shape is a small core with an arm out of each connected face, built from
 * a cache, and can be encased.
 */
public class ManifoldBlock extends Block implements AirflowPort, IWrenchable {

	/**
	 * Maps each direction to the vanilla face property. All six are registered in
	 * createBlockStateDefinition and are read without null checks.
	 */
	public static final Map<Direction, BooleanProperty> CONNECTIONS = connections();

	/** The junction the arms all meet at. */
	private static final VoxelShape CORE = Block.box(5, 5, 5, 11, 11, 11);

	/** One arm per face, each running from the core to the block's edge. */
	private static final Map<Direction, VoxelShape> ARMS = new EnumMap<>(Direction.class);

	static {
		// Units are sixteenths of a block. Each arm is a 6-wide duct from the core's edge out to
		// 14, with a 9-wide flange over the last 2 pixels at the block face.
		ARMS.put(Direction.UP, Shapes.or(
				Block.box(5, 11, 5, 11, 14, 11),
				Block.box(3.5, 14, 3.5, 12.5, 16, 12.5)));
		ARMS.put(Direction.DOWN, Shapes.or(
				Block.box(5, 2, 5, 11, 5, 11),
				Block.box(3.5, 0, 3.5, 12.5, 2, 12.5)));
		ARMS.put(Direction.NORTH, Shapes.or(
				Block.box(5, 5, 2, 11, 11, 5),
				Block.box(3.5, 3.5, 0, 12.5, 12.5, 2)));
		ARMS.put(Direction.SOUTH, Shapes.or(
				Block.box(5, 5, 11, 11, 11, 14),
				Block.box(3.5, 3.5, 14, 12.5, 12.5, 16)));
		ARMS.put(Direction.EAST, Shapes.or(
				Block.box(11, 5, 5, 14, 11, 11),
				Block.box(14, 3.5, 3.5, 16, 12.5, 12.5)));
		ARMS.put(Direction.WEST, Shapes.or(
				Block.box(2, 5, 5, 5, 11, 11),
				Block.box(0, 3.5, 3.5, 2, 12.5, 12.5)));
	}

	// The six faces can only meet in 2^6 ways, so each shape is built once
	// and cached.
	private static final VoxelShape[] SHAPES = new VoxelShape[64];

	/** Same idea once the body adds its box. */
	private final VoxelShape[] withBody = new VoxelShape[64];

	/**
	 * Pipes join only ports and pipes that accept this exact kind, so an intake pipe never links
	 * to an exhaust pipe.
	 */
	private final PortKind kind;

	public ManifoldBlock(BlockBehaviour.Properties properties, PortKind kind) {
		super(properties);
		this.kind = kind;

		BlockState state = defaultBlockState();
		// A new pipe starts with every face closed, unencased and in the plain casing style.
		for (BooleanProperty property : CONNECTIONS.values())
			state = state.setValue(property, false);
		registerDefaultState(state.setValue(Encasing.ENCASED, false)
				.setValue(Encasing.STYLE, CasingStyle.PLAIN));
	}

	private static Map<Direction, BooleanProperty> connections() {
		Map<Direction, BooleanProperty> map = new EnumMap<>(Direction.class);
		map.put(Direction.NORTH, BlockStateProperties.NORTH);
		map.put(Direction.EAST, BlockStateProperties.EAST);
		map.put(Direction.SOUTH, BlockStateProperties.SOUTH);
		map.put(Direction.WEST, BlockStateProperties.WEST);
		map.put(Direction.UP, BlockStateProperties.UP);
		map.put(Direction.DOWN, BlockStateProperties.DOWN);
		return map;
	}

	public PortKind kind() {
		return kind;
	}

	@Override
	public boolean acceptsPipe(BlockState state, Direction side, PortKind kind) {
		// The side is ignored, so any face accepts a pipe of the matching kind.
		return kind == this.kind;
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		CONNECTIONS.values().forEach(builder::add);
		builder.add(Encasing.ENCASED, Encasing.STYLE);
	}

	@Override
	@Nullable
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		BlockState state = defaultBlockState();
		for (Direction face : Direction.values()) {
			// The neighbour is asked about its opposite face, because that is the side it sees
			// this block from.
			BlockState neighbour = context.getLevel().getBlockState(context.getClickedPos().relative(face));
			// Connect to every neighbour that accepts a pipe of this kind.
			if (Pipes.accepts(neighbour, face.getOpposite(), kind))
				state = state.setValue(CONNECTIONS.get(face), true);
		}
		return state;
	}

	@Override
	protected BlockState rotate(BlockState state, Rotation rotation) {
		// Values are read from the original state and written into turned, so a face that was
		// already moved cannot be copied twice. For example, a clockwise turn sends the NORTH
		// value to EAST and the EAST value to SOUTH.
		BlockState turned = state;
		for (Direction face : Direction.values())
			turned = turned.setValue(CONNECTIONS.get(rotation.rotate(face)),
					state.getValue(CONNECTIONS.get(face)));
		return turned;
	}

	@Override
	protected BlockState mirror(BlockState state, Mirror mirror) {
		// The same copy pattern as rotate. UP and DOWN map to themselves, so they keep their
		// values.
		BlockState turned = state;
		for (Direction face : Direction.values())
			turned = turned.setValue(CONNECTIONS.get(mirror.mirror(face)),
					state.getValue(CONNECTIONS.get(face)));
		return turned;
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
		// Each bit is set by the face's ordinal: DOWN 0, UP 1, NORTH 2, SOUTH 3, WEST 4, EAST 5.
		// With north and south open, mask = 4 | 8 = 12, one of the 64 cache slots.
		int mask = 0;
		for (Direction face : Direction.values())
			if (state.getValue(CONNECTIONS.get(face)))
				mask |= 1 << face.ordinal();

		VoxelShape shape = pipeShape(mask);

		// Merge in the body, if any, and cache the result per mask.
		VoxelShape body = body();
		if (body != null) {
			// withBody is per instance because body() can differ by subclass, while SHAPES is
			// static and shared by every ManifoldBlock.
			VoxelShape joined = withBody[mask];
			if (joined == null)
				withBody[mask] = joined = Shapes.or(shape, body).optimize();
			shape = joined;
		}

		// The pipe-and-body shape is handed to Encasing.shape together with the state.
		return Encasing.shape(state, shape);
	}

	/**
	 * The pipe itself, before it is encased. Overridden by anything that wants
	 * a different footprint.
	 */
	protected VoxelShape pipeShape(int mask) {
		// The shared table is filled lazily. Unlike the withBody and wide caches, these entries
		// are stored without optimize.
		VoxelShape shape = SHAPES[mask];
		if (shape == null) {
			shape = CORE;
			for (Direction face : Direction.values())
				if ((mask & (1 << face.ordinal())) != 0)
					shape = Shapes.or(shape, ARMS.get(face));
			SHAPES[mask] = shape;
		}
		return shape;
	}

	/**
	 * Extra solid added to the pipe's shape. Null for none.
	 */
	@Nullable
	protected VoxelShape body() {
		return null;
	}

	@Override
	protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
			Player player, InteractionHand hand, BlockHitResult ray) {
		// Only the basic pipe takes casing.
		if (!(this instanceof PlainManifoldBlock))
			return super.useItemOn(stack, state, level, pos, player, hand, ray);
		// When encasing does not handle the item, it returns PASS_TO_DEFAULT_BLOCK_INTERACTION and
		// the normal item use goes ahead.
		ItemInteractionResult result = Encasing.encase(stack, state, level, pos, player);
		return result == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
				? super.useItemOn(stack, state, level, pos, player, hand, ray)
				: result;
	}

	@Override
	public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
		// A null from uncase falls back to the default sneak-wrench behaviour.
		InteractionResult uncased = Encasing.uncase(state, context);
		return uncased != null ? uncased : IWrenchable.super.onSneakWrenched(state, context);
	}

	@Override
	protected BlockState updateShape(BlockState state, Direction face, BlockState neighbour, LevelAccessor level,
			BlockPos pos, BlockPos neighbourPos) {
		BooleanProperty connection = CONNECTIONS.get(face);
		// This only ever closes a face. A newly placed neighbour does not open one here; opening
		// happens on placement, by wrench, or through onPlace and attachNeighbours.
		if (state.getValue(connection) && !Pipes.accepts(neighbour, face.getOpposite(), kind))
			return state.setValue(connection, false);
		return state;
	}

	@Override
	public InteractionResult onWrenched(BlockState state, UseOnContext context) {
		// On an encased pipe, the wrench tries to remove the casing before it toggles any face.
		InteractionResult uncased = Encasing.uncase(state, context);
		if (uncased != null)
			return uncased;

		Level level = context.getLevel();
		BlockPos pos = context.getClickedPos();

		// The face toggled is the one nearest the click.
		Vec3 hit = context.getClickLocation().subtract(Vec3.atCenterOf(pos));
		// The hit is taken relative to the block centre. A click at +0.5 on x with small y and z
		// picks EAST.
		Direction face = Direction.getNearest(hit.x, hit.y, hit.z);
		BooleanProperty connection = CONNECTIONS.get(face);

		BlockPos neighbourPos = pos.relative(face);
		BlockState neighbour = level.getBlockState(neighbourPos);
		// Closing a face is always allowed. Opening one requires the neighbour to accept this
		// kind.
		boolean open = state.getValue(connection);

		// Refuse to open a face towards something that does not accept a pipe.
		if (!open && !Pipes.accepts(neighbour, face.getOpposite(), kind))
			return InteractionResult.FAIL;

		if (!level.isClientSide) {
			// Flag 3 notifies the neighbours and sends the change to clients.
			level.setBlock(pos, state.setValue(connection, !open), 3);
			// Keep a neighbouring pipe's matching face in step.
			if (neighbour.getBlock() instanceof ManifoldBlock) {
				BooleanProperty other = CONNECTIONS.get(face.getOpposite());
				// The neighbour's face is changed only if it still equals this face's old value,
				// which means it would be out of step after the flip.
				if (neighbour.getValue(other) == open)
					level.setBlock(neighbourPos, neighbour.setValue(other, !open), 3);
			}
			IWrenchable.playRotateSound(level, pos);
		}
		// Returns SUCCESS on the client and CONSUME on the server.
		return InteractionResult.sidedSuccess(level.isClientSide);
	}

	/**
	 * Whether a state change only altered the look of the block.
	 */
	protected boolean onlyLookChanged(BlockState state, BlockState other) {
		// By default every state change counts as real, so neighbour syncing and topology marking
		// always run.
		return false;
	}

	@Override
	protected void onPlace(BlockState state, net.minecraft.world.level.Level level, BlockPos pos,
			BlockState oldState, boolean moving) {
		super.onPlace(state, level, pos, oldState, moving);
		// A look-only change skips both the neighbour syncing below and markDirty.
		if (onlyLookChanged(state, oldState))
			return;

		// Connected neighbouring pipes open their face back towards this one.
		if (!level.isClientSide && !oldState.is(this)) {
			// The guard above limits this to a fresh placement; a property change on the same
			// block does not reach it. Only faces this pipe already has open are synced to
			// neighbour pipes.
			for (Direction face : Direction.values()) {
				if (!state.getValue(CONNECTIONS.get(face)))
					continue;

				BlockPos neighbourPos = pos.relative(face);
				BlockState neighbour = level.getBlockState(neighbourPos);
				BooleanProperty other = CONNECTIONS.get(face.getOpposite());

				if (neighbour.getBlock() instanceof ManifoldBlock && !neighbour.getValue(other))
					level.setBlock(neighbourPos, neighbour.setValue(other, true), 3);
			}
		}

		// Runs for every change that is not only visual, including face toggles.
		EngineTopology.markDirty(level, pos);
	}

	@Override
	protected void onRemove(BlockState state, net.minecraft.world.level.Level level, BlockPos pos,
			BlockState newState, boolean moving) {
		Encasing.dropOnRemove(state, level, pos, newState, moving);

		super.onRemove(state, level, pos, newState, moving);

		// Uses the same look-only test as onPlace, so a swap that is only visual leaves the
		// topology alone.
		if (!onlyLookChanged(state, newState))
			EngineTopology.markDirty(level, pos);
	}

}
