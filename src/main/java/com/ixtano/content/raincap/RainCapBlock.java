package com.ixtano.content.raincap;

import com.ixtano.content.airflow.PortKind;
import com.ixtano.content.airflow.PortOpeningBlock;
import com.ixtano.registry.CEBlockEntities;
import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A rain cap: a small cowl that sits on the outward face of an exhaust port.
 * <p>
 * The {@link BlockPlaceContext} already names the clicked face, so {@link #getStateForPlacement}
 * refuses any placement that is not against the open face of a {@link PortKind#EXHAUST} port, and
 * the cap breaks off when that port goes.
 */
public class RainCapBlock extends DirectionalBlock implements IWrenchable, IBE<RainCapBlockEntity>
{
	public static final DirectionProperty FACING = DirectionalBlock.FACING;
	/** The outline for each way the cap can face, in block pixels. */
	private static final VoxelShape[] SHAPES = new VoxelShape[6];

	static
	{
		SHAPES[Direction.UP.ordinal()] = Block.box(3.5, 0, 3.5, 12.5, 3, 12.5);
		SHAPES[Direction.DOWN.ordinal()] = Block.box(3.5, 13, 3.5, 12.5, 16, 12.5);
		SHAPES[Direction.NORTH.ordinal()] = Block.box(3.5, 3.5, 13, 12.5, 12.5, 16);
		SHAPES[Direction.SOUTH.ordinal()] = Block.box(3.5, 3.5, 0, 12.5, 12.5, 3);
		SHAPES[Direction.EAST.ordinal()] = Block.box(0, 3.5, 3.5, 3, 12.5, 12.5);
		SHAPES[Direction.WEST.ordinal()] = Block.box(13, 3.5, 3.5, 16, 12.5, 12.5);
	}

	public RainCapBlock(BlockBehaviour.Properties properties)
	{
		super(properties);
		registerDefaultState(defaultBlockState().setValue(FACING, Direction.UP));
	}

	/**
	 * Whether the cap can hang off the outward side of an exhaust port. The port sits at
	 * {@code pos - facing}, so the cap sits at {@code pos} pointing the same way. Only an exhaust
	 * port counts.
	 */
	public static boolean sitsOnOutlet(LevelReader level, BlockPos pos, Direction facing)
	{
		// The port sits one block back against the facing. Its own facing must match, so that its
		// open face points at the cap.
		var behind = level.getBlockState(pos.relative(facing.getOpposite()));
		return behind.getBlock() instanceof PortOpeningBlock outlet
			&& outlet.kind() == PortKind.EXHAUST
			&& behind.getValue(PortOpeningBlock.FACING) == facing;
	}

	/** Snap to the clicked face, and refuse when it is not an exhaust port's open face. */
	@Nullable
	public BlockState getStateForPlacement(BlockPlaceContext context)
	{
		var face = context.getClickedFace();
		// Returning null refuses the placement, so a cap is placed only on an exhaust port's open
		// face.
		return sitsOnOutlet(context.getLevel(), context.getClickedPos(), face)
			? defaultBlockState().setValue(FACING, face)
			: null;
	}

	/** Stays snapped: if the port behind it goes, the cap comes off with it. */
	protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos)
	{
		return sitsOnOutlet(level, pos, state.getValue(FACING));
	}

	protected void neighborChanged(BlockState state, Level level, BlockPos pos, net.minecraft.world.level.block.Block neighborBlock, BlockPos neighborPos, boolean movedByPiston)
	{
		super.neighborChanged(state, level, pos, neighborBlock, neighborPos, movedByPiston);
		// Only the server checks. The true flag drops the cap as an item rather than deleting it.
		if (!level.isClientSide && !canSurvive(state, level, pos))
			level.destroyBlock(pos, true);
	}

	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context)
	{
		return SHAPES[state.getValue(FACING).ordinal()];
	}

	protected RenderShape getRenderShape(BlockState state)
	{
		return RenderShape.MODEL;
	}

	protected BlockState rotate(BlockState state, Rotation rotation)
	{
		return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
	}

	protected BlockState mirror(BlockState state, Mirror mirror)
	{
		// Mirroring is done as the rotation the mirror gives for the current facing.
		return state.rotate(mirror.getRotation(state.getValue(FACING)));
	}

	protected void createBlockStateDefinition(StateDefinition.Builder<net.minecraft.world.level.block.Block, BlockState> builder)
	{
		builder.add(new Property[]{FACING});
	}

	protected com.mojang.serialization.MapCodec<? extends DirectionalBlock> codec()
	{
		throw new UnsupportedOperationException();
	}

	public Class<RainCapBlockEntity> getBlockEntityClass()
	{
		return RainCapBlockEntity.class;
	}

	public BlockEntityType<? extends RainCapBlockEntity> getBlockEntityType()
	{
		return CEBlockEntities.RAIN_CAP.get();
	}
}
