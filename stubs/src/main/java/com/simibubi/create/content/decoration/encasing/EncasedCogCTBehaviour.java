// Stand-in for Create's EncasedCogCTBehaviour: casing faces of an encased cog; the faces a shaft leaves through never join.
package com.simibubi.create.content.decoration.encasing;

import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.simpleRelays.encased.EncasedCogwheelBlock;
import com.simibubi.create.foundation.block.connected.CTSpriteShiftEntry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

public class EncasedCogCTBehaviour extends EncasedCTBehaviour {

    /**
     * Every face gets the one casing sprite here, unlike Create's behaviour, which can also take
     * separate sprites for the faces along the cog's axis.
     */
    public EncasedCogCTBehaviour(CTSpriteShiftEntry shift) {
        super(shift);
    }

    @Override
    public boolean connectsTo(BlockState state, BlockState other, BlockAndTintGetter reader, BlockPos pos, BlockPos otherPos,
            Direction face) {
        if (state.getBlock() instanceof IRotate rotate && rotate.getRotationAxis(state) == face.getAxis()
                && state.hasProperty(EncasedCogwheelBlock.TOP_SHAFT) && state.getValue(face.getAxisDirection() == Direction.AxisDirection.POSITIVE
                        ? EncasedCogwheelBlock.TOP_SHAFT : EncasedCogwheelBlock.BOTTOM_SHAFT))
            return false;
        return super.connectsTo(state, other, reader, pos, otherPos, face);
    }
}
