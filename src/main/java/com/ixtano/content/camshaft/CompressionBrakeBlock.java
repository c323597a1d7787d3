/*
 * Defines the compression brake camshaft section. Its outline joins the shaft pole with the brake
 * shape for the block's axis and passes the result through the encasing shape. It renders through
 * the normal block model, gives its item one tooltip line and uses the compression brake block
 * entity type.
 */
package com.ixtano.content.camshaft;

import com.ixtano.content.Encasing;
import com.ixtano.content.PartShapes;
import com.ixtano.registry.CEBlockEntities;
import com.ixtano.registry.CELang;
import com.simibubi.create.AllShapes;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A camshaft section with a compression brake, drawn as a plain block model.
 */
public class CompressionBrakeBlock extends CamshaftBlock {
    /**
     * Built once for the three axes and indexed by axis ordinal.
     */
    private static final VoxelShape[] SHAPES = shapes();

    private static VoxelShape[] shapes() {
        VoxelShape[] shapes = new VoxelShape[3];
        for (Direction.Axis axis : Direction.Axis.values()) {
            shapes[axis.ordinal()] = Shapes.or(
                    AllShapes.SIX_VOXEL_POLE.get(axis),
                    PartShapes.COMPRESSION_BRAKE[axis.ordinal()]);
        }
        return shapes;
    }

    public CompressionBrakeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Encasing.shape(state, SHAPES[state.getValue(AXIS).ordinal()]);
    }

    /**
     * MODEL has the static block model drawn. The block is not a CamLobeBlock, so CamshaftVisual
     * would give it the plain shaft model and no lobes.
     */
    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Replaces rather than extends the hover text, since the superclass method is not called.
        tooltip.add(CELang.translate("tooltip.compression_brake")
                .style(ChatFormatting.GRAY)
                .component());
    }

    @Override
    public BlockEntityType<? extends CamshaftBlockEntity> getBlockEntityType() {
        // Returns the compression brake type in place of the camshaft one.
        return CEBlockEntities.COMPRESSION_BRAKE.get();
    }
}
