package com.ixtano.content.cylinder;

import com.ixtano.content.crankshaft.CrankThrowBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A cylinder item that, when sneak-clicked onto a face of a crank throw near one of
 * the throw's edges, places diagonally beside the clicked spot. Any other click
 * places as usual.
 */
public class CylinderItem extends BlockItem {
    /**
     * How far from the crank's centre the cursor must sit, along the side axis, to
     * count as a click toward that side.
     */
    public static final double EDGE = 0.25;

    public CylinderItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Nullable
    @Override
    public BlockPlaceContext updatePlacementContext(BlockPlaceContext context) {
        Direction face = context.getClickedFace();
        // A click that replaces the clicked block, or any click without sneaking, keeps vanilla
        // placement.
        if (context.replacingClickedOnBlock() || !context.isSecondaryUseActive()) {
            return context;
        }
        // When not replacing, the clicked position is the cell beside the clicked block, so
        // stepping back against the face lands on the clicked block itself.
        BlockPos crankPos = context.getClickedPos().relative(face.getOpposite());
        BlockState crank = context.getLevel().getBlockState(crankPos);
        if (!(crank.getBlock() instanceof CrankThrowBlock)) {
            return context;
        }
        // Only a click toward an edge of the throw moves the placement to that side;
        // every other click keeps the usual placement.
        Direction.Axis axis = crank.getValue(BlockStateProperties.AXIS);
        // The offset is measured from the crank's centre, so each component runs from about -0.5
        // to 0.5 across the clicked face.
        Direction side = side(axis, face, context.getClickLocation().subtract(Vec3.atCenterOf(crankPos)));
        if (side == null) {
            return context;
        }
        BlockPos target = context.getClickedPos().relative(side);
        // The target sits one step along the face from the crank and one step toward the side,
        // which is diagonal to the throw. The clicked face is kept for the new position.
        BlockPlaceContext moved = BlockPlaceContext.at(context, target, face);
        return moved.canPlace() ? moved : null;
    }

    /**
     * The side a click points toward, along the axis perpendicular to both the crank
     * axis and the clicked face; {@code hit} is the click relative to the crank's
     * centre. {@code null} for a click on the crank's end faces or within
     * {@link #EDGE} of the centre.
     */
    @Nullable
    public static Direction side(Direction.Axis axis, Direction face, Vec3 hit) {
        // A click on the crank's end face has no side.
        if (face.getAxis() == axis) {
            return null;
        }
        // Rotating the face about the crank axis yields the one axis perpendicular to both. For
        // example, with an X crank and the UP face the side axis is Z.
        Direction positive = Direction.get(Direction.AxisDirection.POSITIVE,
                face.getClockWise(axis).getAxis());
        double distance = hit.get(positive.getAxis());
        // The bound is inclusive. A component of exactly 0.25 gives no side, and 0.3 gives the
        // positive side.
        if (Math.abs(distance) <= EDGE) {
            return null;
        }
        return distance > 0 ? positive : positive.getOpposite();
    }
}
