/*
 * Defines the camshaft segment block, a rotated-pillar kinetic block whose shaft runs along its
 * AXIS state. It adds three casing properties from Encasing to each state. Using an item on it
 * goes to Encasing.encase. A wrench first tries Encasing.uncase and falls back to normal wrenching
 * only when that returns null. Every placement or state change, and every removal, marks the
 * engine topology dirty at this position. On removal, casing drops and block-entity cleanup happen
 * first.
 */
package com.ixtano.content.camshaft;

import com.ixtano.content.Encasing;
import com.ixtano.engine.topology.EngineTopology;
import com.ixtano.registry.CEBlockEntities;
import com.ixtano.registry.CELang;
import com.simibubi.create.AllShapes;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A camshaft segment: the shaft cam lobes and compression brakes sit on, geared from the crank.
 * It carries the shaft along its axis, can be cased, and tells the engine topology when it comes
 * or goes. Redstone on it cuts the fuel.
 */
public class CamshaftBlock extends RotatedPillarKineticBlock implements IBE<CamshaftBlockEntity> {

    public CamshaftBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Block's constructor builds the state definition through createBlockStateDefinition
        // before this line runs, so the Encasing properties already exist. setValue on a property
        // missing from the definition would throw.
        registerDefaultState(defaultBlockState()
                .setValue(Encasing.ENCASED, false)
                .setValue(Encasing.STYLE, com.ixtano.content.CasingStyle.PLAIN)
                .setValue(Encasing.WINDOWED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The super call keeps the inherited AXIS property, which every getValue(AXIS) in this
        // class reads.
        super.createBlockStateDefinition(builder);
        builder.add(Encasing.ENCASED, Encasing.STYLE, Encasing.WINDOWED);
    }

    /** Whether this segment carries a cam lobe. */
    public boolean isLobe() {
        // Always false for this block. The method is public and not final, so a subclass can
        // report true instead.
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The same single gray line is added for every stack and flag. Nothing from the stack's
        // own data is shown.
        tooltip.add(CELang.translate("tooltip.camshaft.fuel_cut").style(ChatFormatting.GRAY).component());
    }

    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        // Shafts connect only on the two faces along the axis. For example, with AXIS=X the block
        // connects toward EAST and WEST and toward none of the other four faces.
        return face.getAxis() == state.getValue(AXIS);
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return state.getValue(AXIS);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Encasing.shape gets the state and the bare six-voxel pole for this axis, so the casing
        // properties can decide the outline.
        return Encasing.shape(state, AllShapes.SIX_VOXEL_POLE.get(state.getValue(AXIS)));
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return Encasing.renderShape(state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        return Encasing.encase(stack, state, level, pos, player);
    }

    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        // A null result means Encasing did not act, so the kinetic block's ordinary wrench
        // handling runs instead.
        InteractionResult uncased = Encasing.uncase(state, context);
        return uncased != null ? uncased : super.onWrenched(state, context);
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        // onPlace also fires when only the state changes, such as casing or uncasing. So those
        // changes flag the topology too, not just real placement.
        super.onPlace(state, level, pos, oldState, isMoving);
        EngineTopology.markDirty(level, pos);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Casing drops are handled while the old state still describes the casing. IBE.onRemove
        // then removes the block entity if the block is really leaving. The topology is flagged
        // last.
        Encasing.dropOnRemove(state, level, pos, newState, isMoving);
        IBE.onRemove(state, level, pos, newState);
        EngineTopology.markDirty(level, pos);
    }

    @Override
    public Class<CamshaftBlockEntity> getBlockEntityClass() {
        return CamshaftBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends CamshaftBlockEntity> getBlockEntityType() {
        // The registry entry is resolved on each call through get().
        return CEBlockEntities.CAMSHAFT.get();
    }
}
