// Stand-in for Create's FluidTankBlock: a fluid tank block, each one its own tank here, with a window shape; a fluid container used on it pours in or fills up.
package com.simibubi.create.content.fluids.tank;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

public class FluidTankBlock extends Block implements IBE<FluidTankBlockEntity> {
    public static final EnumProperty<Shape> SHAPE = EnumProperty.create("shape", Shape.class);

    public FluidTankBlock(Properties properties) {
        super(properties);
        // SHAPE never leaves its default here. In Create the shape follows the block's place in
        // the tank multiblock, and a wrench toggles the windows.
        registerDefaultState(defaultBlockState().setValue(SHAPE, Shape.WINDOW));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(SHAPE);
    }

    /** Heat from below changes the boiler. */
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        if (!level.isClientSide)
            withBlockEntityDo(level, pos, FluidTankBlockEntity::updateBoilerTemperature);
    }

    /** An item that holds fluid pours what it holds into the tank; an empty one is filled from the tank. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // Only items with a fluid-handler capability are handled here; Create also empties and
        // fills items such as potions through its own item emptying and filling.
        IFluidHandlerItem item = FluidUtil.getFluidHandler(stack).orElse(null);
        if (item == null || !(level.getBlockEntity(pos) instanceof FluidTankBlockEntity be))
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (level.isClientSide)
            return ItemInteractionResult.SUCCESS;
        IFluidHandler tank = be.getTankInventory();
        FluidStack held = item.drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.SIMULATE);
        FluidStack moved;
        if (!held.isEmpty()) {
            moved = item.drain(held.copyWithAmount(tank.fill(held, IFluidHandler.FluidAction.SIMULATE)), IFluidHandler.FluidAction.EXECUTE);
            tank.fill(moved, IFluidHandler.FluidAction.EXECUTE);
        } else {
            FluidStack stored = tank.drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.SIMULATE);
            moved = tank.drain(item.fill(stored, IFluidHandler.FluidAction.SIMULATE), IFluidHandler.FluidAction.EXECUTE);
            item.fill(moved, IFluidHandler.FluidAction.EXECUTE);
        }
        return moved.isEmpty() ? ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION : ItemInteractionResult.SUCCESS;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        IBE.onRemove(state, level, pos, newState);
    }

    @Override
    public Class<FluidTankBlockEntity> getBlockEntityClass() {
        return FluidTankBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends FluidTankBlockEntity> getBlockEntityType() {
        return AllBlockEntityTypes.FLUID_TANK.get();
    }

    public enum Shape implements StringRepresentable {
        PLAIN, WINDOW, WINDOW_NW, WINDOW_SW, WINDOW_NE, WINDOW_SE;

        @Override
        public String getSerializedName() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }
}
