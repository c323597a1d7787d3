/*
 * A manifold block fixed to the exhaust port kind. It binds to an ExhaustBrakeBlockEntity through
 * Create's IBE contract, supplies its own body shape and adds one gray line to the inherited item
 * tooltip.
 */
package com.ixtano.content.exhaust;

import com.ixtano.content.PartShapes;
import com.ixtano.content.airflow.ManifoldBlock;
import com.ixtano.content.airflow.PortKind;
import com.ixtano.registry.CEBlockEntities;
import com.ixtano.registry.CELang;
import com.simibubi.create.foundation.block.IBE;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ExhaustBrakeBlock extends ManifoldBlock implements IBE<ExhaustBrakeBlockEntity> {

    public ExhaustBrakeBlock(BlockBehaviour.Properties properties) {
        // Every instance passes the EXHAUST port kind up to the manifold base, so the kind cannot
        // be chosen per block.
        super(properties, PortKind.EXHAUST);
    }

    @Override
    public Class<ExhaustBrakeBlockEntity> getBlockEntityClass() {
        return ExhaustBrakeBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends ExhaustBrakeBlockEntity> getBlockEntityType() {
        return CEBlockEntities.EXHAUST_BRAKE.get();
    }

    @Override
    protected VoxelShape body() {
        // Returns a shared constant, so every exhaust brake uses the same body shape.
        return PartShapes.EXHAUST_BRAKE_BODY;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // Added after the inherited lines, so the brake's own description always comes last in the
        // tooltip.
        tooltip.add(CELang.translate("tooltip.exhaust_brake").style(ChatFormatting.GRAY).component());
    }
}
