/*
 * Runs a wall frame whose block entity holds at most one RecordedBlueprint. Using a blueprint item
 * hangs it, on the server, and uses up the item outside creative mode. An empty hand either takes
 * the blueprint back while sneaking or turns the display, and breaking the frame drops what it
 * held. The four JOIN flags record which neighbours share one sheet; WallSheetJoins recomputes
 * them for the whole group on placement, on a scheduled tick and around a removed frame.
 */
package com.ixtano.content.blueprint;

import com.ixtano.content.WallSheetJoins;
import com.ixtano.registry.CEBlockEntities;
import com.ixtano.registry.CEComponents;
import com.ixtano.registry.CEItems;
import com.mojang.serialization.MapCodec;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A frame on a wall that shows a recorded blueprint as its drawing. A recorded blueprint used on it
 * is hung there; sneaking with an empty hand takes it back, and an empty hand turns the paper.
 * Frames side by side join into one sheet.
 */
public class FramedBlueprintBlock extends DirectionalBlock implements IBE<FramedBlueprintBlockEntity> {
    /**
     * Set by WallSheetJoins, not by the player; each flag says the sheet continues on that side of
     * the paper.
     */
    public static final BooleanProperty JOIN_DOWN = BooleanProperty.create("join_down");
    public static final BooleanProperty JOIN_LEFT = BooleanProperty.create("join_left");
    public static final BooleanProperty JOIN_UP = BooleanProperty.create("join_up");
    public static final BooleanProperty JOIN_RIGHT = BooleanProperty.create("join_right");

    public FramedBlueprintBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A new frame faces NORTH with its join flags as WallSheetJoins.alone sets them.
        registerDefaultState(WallSheetJoins.alone(defaultBlockState().setValue(FACING, Direction.NORTH)));
    }

    /**
     * Both paper directions are worked out by WallSheetJoins, so the frame and the joins agree on
     * which way the paper lies.
     */
    public static Direction paperRight(Direction facing) {
        return WallSheetJoins.paperRight(facing);
    }

    public static Direction paperDown(Direction facing) {
        return WallSheetJoins.paperDown(facing);
    }

    /** The blueprint item that holds this plan. */
    public static ItemStack blueprintItem(RecordedBlueprint plan) {
        // The plan rides on a fresh single item as the BLUEPRINT data component.
        ItemStack stack = new ItemStack(CEItems.BLUEPRINT.get());
        stack.set(CEComponents.BLUEPRINT.get(), plan);
        return stack;
    }

    @Override
    protected MapCodec<? extends DirectionalBlock> codec() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, JOIN_DOWN, JOIN_LEFT, JOIN_UP, JOIN_RIGHT);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces out from the clicked face, so the back of the frame sits against that block.
        return defaultBlockState().setValue(FACING, context.getClickedFace());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The box is given lying flat, 16 by 1 by 16 pixels, and turnedBox turns it to match the
        // facing.
        return WallSheetJoins.turnedBox(state.getValue(FACING), 0, 0, 0, 16, 1, 16);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        RecordedBlueprint plan = stack.get(CEComponents.BLUEPRINT.get());
        FramedBlueprintBlockEntity frame = getBlockEntity(level, pos);
        // An item with no plan, or a position with no frame entity, falls through to the default
        // use, which is useWithoutItem.
        if (plan == null || frame == null) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // A frame that already holds a plan refuses another rather than swapping them.
        if (frame.plan() != null) {
            if (!level.isClientSide)
                player.displayClientMessage(Component.translatable("create_engines.blueprint.frame.full"), true);
            return ItemInteractionResult.FAIL;
        }
        if (!level.isClientSide) {
            // Only the server hangs the plan and shrinks the stack; sidedSuccess gives success on
            // the client and consume on the server.
            frame.hang(plan);
            if (!player.isCreative()) stack.shrink(1);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        FramedBlueprintBlockEntity frame = getBlockEntity(level, pos);
        // An empty frame passes, so an empty-handed click does nothing to it.
        if (frame == null || frame.plan() == null) return InteractionResult.PASS;
        if (!level.isClientSide) {
            // placeItemBackInInventory puts the blueprint in the inventory, or drops it at the
            // player when there is no room.
            if (player.isShiftKeyDown()) player.getInventory().placeItemBackInInventory(frame.take());
            else frame.turnDisplay();
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Only a new frame settles the group; otherwise the join flags that settleGroup sets would
        // call back into it through onPlace.
        if (!oldState.is(this)) WallSheetJoins.settleGroup(level, pos, FramedBlueprintBlock.class);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // A tick scheduled for this frame settles its whole group again.
        WallSheetJoins.settleGroup(level, pos, FramedBlueprintBlock.class);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A state change on the same block, such as new join flags, keeps the frame and its plan,
        // so nothing drops.
        if (state.is(newState.getBlock())) return;
        FramedBlueprintBlockEntity frame = getBlockEntity(level, pos);
        if (frame != null && !level.isClientSide) {
            // take() hands back the held plan as an item, which is empty when the frame holds
            // nothing, and the item is dropped at the frame.
            ItemStack plan = frame.take();
            if (!plan.isEmpty()) Block.popResource(level, pos, plan);
        }
        // The block entity goes only after its plan has been taken out and dropped.
        IBE.onRemove(state, level, pos, newState);
        // Each framed neighbour settles its own group, since removing this frame can split one
        // sheet into two.
        for (Direction side : Direction.values()) {
            if (level.getBlockState(pos.relative(side)).getBlock() instanceof FramedBlueprintBlock)
                WallSheetJoins.settleGroup(level, pos.relative(side), FramedBlueprintBlock.class);
        }
    }

    @Override
    public Class<FramedBlueprintBlockEntity> getBlockEntityClass() {
        return FramedBlueprintBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends FramedBlueprintBlockEntity> getBlockEntityType() {
        return CEBlockEntities.FRAMED_BLUEPRINT.get();
    }
}
