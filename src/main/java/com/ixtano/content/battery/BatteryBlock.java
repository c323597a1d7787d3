/*
 * Defines the battery block. Its state holds a charge level from 0 to 4 and five join flags
 * (north, east, south, west, up) that record which neighbours are batteries, and its hitbox is
 * chosen from the four horizontal flags. Placement, neighbour updates, rotation and mirroring keep
 * the flags in step with the world. Placing a battery marks the neighbouring bank lookups stale
 * through BatteryBank.forget, removing one also marks its own, and both mark the engine topology
 * dirty. The wrench flips the cell's reserve flag, item use goes to WearService first, and
 * comparators read the bank signal from the block entity.
 */
package com.ixtano.content.battery;

import com.ixtano.content.NewPartRequirement;
import com.ixtano.content.WearService;
import com.ixtano.engine.sim.BatteryTier;
import com.ixtano.engine.topology.EngineTopology;
import com.ixtano.registry.CEBlockEntities;
import com.ixtano.registry.CELang;
import com.simibubi.create.api.schematic.requirement.SpecialBlockItemRequirement;
import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.content.schematics.requirement.ItemRequirement;
import com.simibubi.create.foundation.block.IBE;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.UnaryOperator;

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
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A battery cell. Connected cells form a bank; the wrench toggles a cell's reserve.
 */
public class BatteryBlock extends Block implements IWrenchable, IBE<BatteryBlockEntity>,
    SpecialBlockItemRequirement {
    /**
     * Schematic placement asks for whatever NewPartRequirement.block gives for this state, not a
     * plain copy of the block item.
     */
    @Override
    public ItemRequirement getRequiredItems(BlockState state, BlockEntity blockEntity) {
        return NewPartRequirement.block(state);
    }

    /** 0 (flat) → 4 (full). */
    public static final IntegerProperty CHARGE = IntegerProperty.create("charge", 0, 4);

    /**
     * Fixed at construction; the one-argument constructor gives PLAIN.
     */
    public BatteryTier tier() {
        return tier;
    }

    /** Whether another battery stands on that side. */
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;
    /**
     * There is no DOWN flag, so a battery below is never recorded: joinFor returns null for DOWN,
     * updateShape then defers to the default, and joined skips that side.
     */
    public static final BooleanProperty UP = BlockStateProperties.UP;

    /** The join property for a side. DOWN has none. */
    public static @Nullable BooleanProperty joinFor(Direction d) {
        // The switch covers all six Direction values, so DOWN is the only null result.
        return switch (d) {
            case NORTH -> NORTH;
            case EAST -> EAST;
            case SOUTH -> SOUTH;
            case WEST -> WEST;
            case UP -> UP;
            case DOWN -> null;
        };
    }

    /**
     * True when the property only changes how a battery looks.
     */
    public static boolean isOnlyForLooks(BlockState state, Property<?> property) {
        // These properties are the shared vanilla NORTH..UP properties used by many blocks, so the
        // block check matters: the same property on any other block returns false.
        return state.getBlock() instanceof BatteryBlock
            && (property == CHARGE || property == NORTH || property == EAST
                || property == SOUTH || property == WEST || property == UP);
    }

    /**
     * Topology recomputations caused by battery blocks; read by tests.
     */
    private static final AtomicInteger TOPOLOGY = new AtomicInteger();

    /**
     * Counts battery placements and removals that reached EngineTopology.markDirty; same-block
     * state changes are not counted.
     */
    public static int topologyForTests() {
        return TOPOLOGY.get();
    }

    /**
     * One shape per mask of joined sides: bit 0 north, 1 east, 2 south, 3 west. A joined
     * side reaches the block edge; the others are inset by two pixels.
     */
    private static final VoxelShape[] SHAPES = new VoxelShape[16];
    static {
        // Worked example: m = 5 (north and south joined) gives box(2,0,0,14,16,16), inset two
        // pixels in x and flush to both z edges.
        for (int m = 0; m < 16; m++) {
            SHAPES[m] = Block.box(
                (m & 8) != 0 ? 0 : 2, 0, (m & 1) != 0 ? 0 : 2,
                (m & 2) != 0 ? 16 : 14, 16, (m & 4) != 0 ? 16 : 14);
        }
    }

    public static VoxelShape shapeOf(boolean n, boolean e, boolean s, boolean w) {
        // Builds the mask from the four flags; north and west joined gives 1 | 8 = 9.
        return SHAPES[(n ? 1 : 0) | (e ? 2 : 0) | (s ? 4 : 0) | (w ? 8 : 0)];
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // UP does not affect the shape; every variant is full height.
        return shapeOf(state.getValue(NORTH), state.getValue(EAST), state.getValue(SOUTH), state.getValue(WEST));
    }

    private final BatteryTier tier;

    public BatteryBlock(BlockBehaviour.Properties props) {
        this(props, BatteryTier.PLAIN);
    }

    public BatteryBlock(BlockBehaviour.Properties props, BatteryTier tier) {
        super(props);
        this.tier = tier;
        // All joins start false; getStateForPlacement then sets them from the world.
        registerDefaultState(defaultBlockState()
            .setValue(CHARGE, 0)
            .setValue(NORTH, false).setValue(EAST, false)
            .setValue(SOUTH, false).setValue(WEST, false).setValue(UP, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(CHARGE, NORTH, EAST, SOUTH, WEST, UP);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The new cell's joins come from the batteries already standing around it.
        return joined(defaultBlockState(), context.getLevel(), context.getClickedPos());
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction side, BlockState neighbour,
                                     LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // Called once per changed side, so only that side's flag is rewritten.
        BooleanProperty band = joinFor(side);
        if (band == null) return super.updateShape(state, side, neighbour, level, pos, neighbourPos);
        // A side joins only to another battery.
        return state.setValue(band, neighbour.getBlock() instanceof BatteryBlock);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Rotation and mirroring only move the horizontal joins; CHARGE and UP keep their values.
        return turned(state, rotation::rotate);
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return turned(state, mirror::mirror);
    }

    /** Move the horizontal joins with the face they were on. */
    private static BlockState turned(BlockState state, UnaryOperator<Direction> to) {
        // Reads every value from the untouched state and writes into out, so one side's new value
        // never feeds another. Example: a clockwise quarter turn puts the old north flag on east
        // and the old east flag on south, both read from state.
        BlockState out = state;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            out = out.setValue(joinFor(to.apply(d)), state.getValue(joinFor(d)));
        }
        return out;
    }

    /** Read the world: a side joins where a battery already stands; unloaded sides are left as they are. */
    public static BlockState joined(BlockState state, Level level, BlockPos pos) {
        for (Direction d : Direction.values()) {
            BooleanProperty band = joinFor(d);
            if (band == null || !state.hasProperty(band)) continue;
            BlockPos n = pos.relative(d);
            // An unloaded side keeps the flag it already had in the given state (false for a fresh
            // placement), and its chunk is not fetched.
            if (!level.isLoaded(n)) continue;
            state = state.setValue(band, level.getBlockState(n).getBlock() instanceof BatteryBlock);
        }
        return state;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        super.onPlace(state, level, pos, oldState, moving);
        // Same block before and after means only the state changed (charge or joins), which does
        // not change the group, so no topology work is done.
        if (oldState.is(state.getBlock())) return;
        TOPOLOGY.incrementAndGet();
        // Forget the neighbours' banks too: the cell put here may have joined them into one group.
        for (Direction d : Direction.values()) BatteryBank.forget(level, pos.relative(d));
        // Runs after the neighbours' looks are marked stale.
        EngineTopology.markDirty(level, pos);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // Forget BEFORE onRemove: this removes the block entity, and the look dies with it.
        if (!newState.is(state.getBlock())) {
            BatteryBank.forget(level, pos);
            for (Direction d : Direction.values()) BatteryBank.forget(level, pos.relative(d));
        }
        IBE.onRemove(state, level, pos, newState);
        // A same-block replacement is only a state change: the group stays as it was, so no look
        // was forgotten above and topology is left alone.
        if (newState.is(state.getBlock())) return;
        TOPOLOGY.incrementAndGet();
        EngineTopology.markDirty(level, pos);
    }

    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // Only a cell with a battery block entity is toggled; otherwise the default wrench
        // behaviour applies.
        if (level.getBlockEntity(pos) instanceof BatteryBlockEntity battery) {
            // The toggle and message happen on the server only; the client still reports success
            // so both sides agree on the result.
            if (!level.isClientSide()) {
                battery.setReserve(!battery.isReserve());
                IWrenchable.playRotateSound(level, pos);
                // The message goes to the action bar, and only when the wrench was used by a
                // player.
                if (context.getPlayer() != null) {
                    context.getPlayer().displayClientMessage(
                        CELang.translate(
                            battery.isReserve() ? "battery.reserve.on" : "battery.reserve.off")
                            .component(), true);
                }
            }
            // sidedSuccess gives SUCCESS on the client and CONSUME on the server.
            return InteractionResult.sidedSuccess(level.isClientSide());
        }
        return IWrenchable.super.onWrenched(state, context);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack,
            BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        ItemInteractionResult worn =
            WearService.onBattery(stack, level, pos, player, hand);
        // Any result from WearService other than passing on ends the interaction there.
        if (worn != ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) return worn;
        return super.useItemOn(stack, state, level, pos, player, hand, hit);
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        // Comparators can read every battery cell.
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // The value comes from the block entity's bankSignal; a cell without its block entity
        // reads 0.
        return level.getBlockEntity(pos) instanceof BatteryBlockEntity battery ? battery.bankSignal() : 0;
    }

    @Override
    public Class<BatteryBlockEntity> getBlockEntityClass() {
        return BatteryBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends BatteryBlockEntity> getBlockEntityType() {
        // Must match getBlockEntityClass so IBE lookups find BatteryBlockEntity.
        return CEBlockEntities.BATTERY.get();
    }
}
